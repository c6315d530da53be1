/*
 * Declares each server endpoint as a Retrofit method that returns an RxJava2 Observable of
 * Response, so a caller sees the HTTP status and the parsed body together. The request is made
 * when the Observable is subscribed. create and Factory.create build the client: Gson turns JSON
 * into the model classes, and the call adapter wraps each call as an Observable. Endpoint paths
 * come from Constant. Parameters travel as query strings in the GETs, as JSON bodies, as form
 * fields, or as multipart parts.
 */
package com.callevex.essentials.webservice;

import android.content.Context;

import com.callevex.essentials.global.Constant;
import com.callevex.essentials.model.ChangePassword;
import com.callevex.essentials.model.ChatListData;
import com.callevex.essentials.model.Configs;
import com.callevex.essentials.model.ContactUs;
import com.callevex.essentials.model.DailyQuestion;
import com.callevex.essentials.model.DailyQuestionAnswer;
import com.callevex.essentials.model.DrinkNutrition;
import com.callevex.essentials.model.ExtraExercises;
import com.callevex.essentials.model.ExtraExercisesDetails;
import com.callevex.essentials.model.Fitness;
import com.callevex.essentials.model.FitnessDetails;
import com.callevex.essentials.model.FoodNutrition;
import com.callevex.essentials.model.FoodNutritionDetails;
import com.callevex.essentials.model.ForgotPassword;
import com.callevex.essentials.model.Login;
import com.callevex.essentials.model.MessageSendData;
import com.callevex.essentials.model.Mindset;
import com.callevex.essentials.model.MindsetDetails;
import com.callevex.essentials.model.Notification;
import com.callevex.essentials.model.NotificationRead;
import com.callevex.essentials.model.Nutrition;
import com.callevex.essentials.model.Program;
import com.callevex.essentials.model.ProgramDetails;
import com.callevex.essentials.model.ProgramVideo;
import com.callevex.essentials.model.Question;
import com.callevex.essentials.model.QuestionAnswer;
import com.callevex.essentials.model.Recovery;
import com.callevex.essentials.model.Register;
import com.callevex.essentials.model.SaveTesting;
import com.callevex.essentials.model.Subscription;
import com.callevex.essentials.model.Testimonials;
import com.callevex.essentials.model.Testing;
import com.google.gson.JsonObject;

import java.util.HashMap;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The app's server calls. Declared in Java so that each screen may type a response as it does
 * (Response&lt;ProgramVideo&gt; in one, Response&lt;ProgramVideo?&gt; in another): Java's types are
 * platform types to Kotlin. Screens create it as RequestInterface.create(context) or
 * RequestInterface.Factory.create(context).
 */
public interface RequestInterface {

    /** The setting that points the app at its server; Constant.BASE_URL when unset. */
    String BASE_URL_SETTING = "essentials.baseUrl";

    /**
     * Shortcut to Factory.create. Each call builds a new Retrofit instance and nothing is cached
     * here, so a caller that wants one client must keep the returned instance.
     */
    static RequestInterface create(Context context) {
        return Factory.create(context);
    }

    /**
     * The private constructor leaves Factory as a holder for its static create method only.
     */
    final class Factory {
        private Factory() {
        }

        public static RequestInterface create(Context context) {
            // The property is read on every create call, so a change affects only clients built
            // afterwards. Retrofit's baseUrl throws IllegalArgumentException unless the URL ends
            // in a slash, whichever source supplies it.
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_SETTING, Constant.INSTANCE.getBASE_URL()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RequestInterface.class);
        }
    }

    /**
     * Configs, and below it subscription and testimonials, take no parameters at all, not even
     * api_token.
     */
    @GET(Constant.CONFIGS)
    Observable<Response<Configs>> ApiCallForConfigs();

    /**
     * api_token travels as a query parameter here and in most GETs. Retrofit leaves out a query
     * parameter whose value is null rather than sending it empty.
     */
    @GET(Constant.GETPROFILE)
    Observable<Response<Login>> ApiCallForGetProfile(@Query("api_token") String apiToken);

    /**
     * Gson serialises the JsonObject body as it is, so the keys the server expects are chosen by
     * whoever builds the object.
     */
    @POST(Constant.LOGIN)
    Observable<Response<Login>> ApiCallForLogin(@Body JsonObject params);

    @POST(Constant.REGISTER)
    Observable<Response<Register>> ApiCallForRegister(@Body JsonObject params);

    @FormUrlEncoded
    @POST(Constant.FORGOT_PASSWORD)
    Observable<Response<ForgotPassword>> ApiCallForForgotPassword(@Field("email") String email);

    @POST(Constant.ChangePassword)
    Observable<Response<ChangePassword>> ApiCallForChangePassword(@Body JsonObject params);

    /**
     * Each map entry becomes a part named by its key; image is a ready-made part that carries its
     * own name and filename. Retrofit skips a null image part but throws if the map, or any value
     * in it, is null.
     */
    @Multipart
    @POST(Constant.UPDATE_PROFILE)
    Observable<Response<Login>> ApiCallForProfileUpdate(@PartMap HashMap<String, RequestBody> fields,
                                                        @Part MultipartBody.Part image);

    @POST(Constant.CONTACT_US)
    Observable<Response<ContactUs>> ApiCallForContactUs(@Body JsonObject params);

    @GET(Constant.SUBSCRIPTION)
    Observable<Response<Subscription>> ApiCallForSubscription();

    /**
     * Question and QuestionAnswer both POST JSON bodies, while the daily questions are fetched by
     * a GET with the token in the query.
     */
    @POST(Constant.QUESTION)
    Observable<Response<Question>> ApiCallForQuestion(@Body JsonObject params);

    @POST(Constant.QUESTIONANSWER)
    Observable<Response<QuestionAnswer>> ApiCallForQuestionAnswer(@Body JsonObject params);

    @GET(Constant.DAILY_QUESTION)
    Observable<Response<DailyQuestion>> ApiCallForDailyQuestions(@Query("api_token") String apiToken);

    @POST(Constant.DAILY_QUESTION_ANSWER)
    Observable<Response<DailyQuestionAnswer>> ApiCallForDailyQuestionsAnswer(@Body JsonObject params);

    @GET(Constant.FITNESS)
    Observable<Response<Fitness>> ApiCallForFitness(@Query("api_token") String apiToken);

    /**
     * week and ages are plain strings, so the caller formats any number itself; a null for either
     * is dropped from the URL.
     */
    @GET(Constant.FITNESS_DETAILS)
    Observable<Response<FitnessDetails>> ApiCallForFitnessDetails(@Query("api_token") String apiToken,
                                                                  @Query("week") String week,
                                                                  @Query("ages") String ages);

    /**
     * The response nests Programs inside ProgramData inside Program, and all three levels are
     * parcelled together.
     */
    @GET(Constant.PROGRAM)
    Observable<Response<Program>> ApiCallForProgram(@Query("api_token") String apiToken,
                                                    @Query("type") String type);

    @GET(Constant.PROGRAM_DETAILS)
    Observable<Response<ProgramDetails>> ApiCallForProgramDetails(@Query("api_token") String apiToken,
                                                                  @Query("type") String type,
                                                                  @Query("week") String week,
                                                                  @Query("ages") String ages);

    /**
     * Main-program and extra-exercise videos share the ProgramVideo response type. Only this call
     * sends the singular key age, while the detail lists use ages.
     */
    @GET(Constant.VIDEO_DETAILS)
    Observable<Response<ProgramVideo>> ApiCallForVideoDetails(@Query("api_token") String apiToken,
                                                              @Query("video_id") String videoId,
                                                              @Query("age") String age);

    @GET(Constant.EXTRA_EXERCISES_VIDEO_DETAILS)
    Observable<Response<ProgramVideo>> ApiCallForExtraExercisesVideoDetails(@Query("api_token") String apiToken,
                                                                            @Query("video_id") String videoId);

    /**
     * The extra-exercise list and its details are separate calls; the details call takes
     * exercise_id, and the video call above takes video_id.
     */
    @GET(Constant.EXTRA_EXERCISES)
    Observable<Response<ExtraExercises>> ApiCallForExtraEercises(@Query("api_token") String apiToken);

    @GET(Constant.EXTRA_EXERCISES_DETAILS)
    Observable<Response<ExtraExercisesDetails>> ApiCallForExtraEerciseDetails(@Query("api_token") String apiToken,
                                                                             @Query("exercise_id") String exerciseId);

    @GET(Constant.MINDSET)
    Observable<Response<Mindset>> ApiCallForMindset(@Query("api_token") String apiToken);

    /**
     * Concatenation is allowed in the annotation because Constant.MINDSET is a compile-time
     * constant. Query parameters appear in the URL in parameter order, so slug comes before
     * api_token.
     */
    @GET(Constant.MINDSET + "/detail")
    Observable<Response<MindsetDetails>> ApiCallForMindsetDetails(@Query("slug") String slug,
                                                                  @Query("api_token") String apiToken);

    @GET(Constant.RECOVERY)
    Observable<Response<Recovery>> ApiCallForRecovery(@Query("api_token") String apiToken);

    /**
     * Nutrition, food and drink are three separate GETs that each need only the token; the food
     * details call adds food_id.
     */
    @GET(Constant.NUTRITION)
    Observable<Response<Nutrition>> ApiCallForNutrition(@Query("api_token") String apiToken);

    @GET(Constant.FOOD_NUTRITION)
    Observable<Response<FoodNutrition>> ApiCallForFoodNutrition(@Query("api_token") String apiToken);

    @GET(Constant.DRINK_NUTRITION)
    Observable<Response<DrinkNutrition>> ApiCallForDrinkNutrition(@Query("api_token") String apiToken);

    @GET(Constant.FOOD_NUTRITION_DETAILS)
    Observable<Response<FoodNutritionDetails>> ApiCallForFoodNutritionDetails(@Query("api_token") String apiToken,
                                                                              @Query("food_id") String foodId);

    @GET(Constant.TESTIMONIALS)
    Observable<Response<Testimonials>> ApiCallForTestMonial();

    /**
     * ApiCallForTesting is overloaded: this one GETs the test list, and the JsonObject one below
     * POSTs to the same path. Java picks the overload by argument type, so a bare null argument is
     * ambiguous between them.
     */
    @GET(Constant.TESTING)
    Observable<Response<Testing>> ApiCallForTesting(@Query("api_token") String apiToken);

    @POST(Constant.TESTING)
    Observable<Response<SaveTesting>> ApiCallForTesting(@Body JsonObject params);

    /**
     * Workout, workout-exercise and testing saves all decode into SaveTesting, so they share one
     * response shape.
     */
    @POST(Constant.WORKOUT)
    Observable<Response<SaveTesting>> ApiCallForWorkout(@Body JsonObject params);

    @POST(Constant.WORKOUT_EXERCISES)
    Observable<Response<SaveTesting>> ApiCallForWorkoutExercises(@Body JsonObject params);

    /**
     * Paging is set by the page_size and page_number strings. A response whose data list is null
     * stays distinct from an empty one when Notification is parcelled.
     */
    @GET(Constant.NOTIFICATION)
    Observable<Response<Notification>> ApiCallForNotification(@Query("api_token") String apiToken,
                                                              @Query("page_size") String pageSize,
                                                              @Query("page_number") String pageNumber);

    @FormUrlEncoded
    @POST(Constant.READ_NOTIFICATION)
    Observable<Response<NotificationRead>> ApiCallForReadNotification(@Field("api_token") String apiToken,
                                                                      @Field("notification_id") String notificationId);

    /**
     * Chats page the same way as notifications, with the same page_size and page_number query
     * keys.
     */
    @GET(Constant.CHATS)
    Observable<Response<ChatListData>> ApiCallForChats(@Query("api_token") String apiToken,
                                                       @Query("page_size") String pageSize,
                                                       @Query("page_number") String pageNumber);

    /**
     * Sending a message posts form fields and decodes the reply into MessageSendData, a different
     * type from the ChatListDataSet entries that the list call returns.
     */
    @FormUrlEncoded
    @POST(Constant.SEND_CHATS)
    Observable<Response<MessageSendData>> ApiCallForSendChats(@Field("api_token") String apiToken,
                                                              @Field("message") String message);
}
