/*
 * A single shared object holding the app's fixed strings: endpoint paths that sit under one base
 * URL, preference and extra key names, program slugs and display titles, push notification payload
 * keys, and status codes stored as strings. It also holds a few mutable vars (screen size, menu
 * click state, ON_GREATE_WORK). Because it is a Kotlin object, these vars are process-wide state
 * that every reader and writer shares, with no synchronization.
 */
package com.callevex.essentials.global

object Constant {

    /**
     * Both start at 0, so any code that reads them before they are assigned gets zero.
     */
    var width:Int = 0
    var height:Int = 0

    // API base URL
      val BASE_URL = "https://fitness-api.example/api/v1/"

    /**
     * These paths have no leading slash. Under standard relative URL resolution they are appended
     * after the base URL's trailing slash, so "login" lands under the base's version path. A
     * leading slash would drop that path.
     */
    const val REGISTER = "register"
    const val LOGIN = "login"
    const val ChangePassword = "change-password"
    const val FORGOT_PASSWORD = "forgot-password"
    const val SUBSCRIPTION = "subscription"
    const val GETPROFILE = "profile"
    /**
     * This holds the same string as GETPROFILE, so the two cannot be told apart by their value.
     */
    const val UPDATE_PROFILE = "profile"
    const val VIDEO_DETAILS = "program-video"
    const val CONTACT_US = "contact-us"
    const val CONFIGS = "configs"
    const val QUESTION = "questions"
    const val FITNESS = "fitness"
    const val FITNESS_DETAILS = "fitness/detail"
    const val WORKOUT = "workout"
    const val WORKOUT_EXERCISES = "workout/exercise"
    const val DESCRIPTION = "description"
    const val QUESTIONANSWER = "question/answer"
    const val MINDSET = "mindset"

    val PREFERENCE_IS_LOGIN = "isLogin"
    val PREFERENCE_USER_DETAIL = "UserDetails"
    val PREFERENCE_CONFIGS = "preference_configs"
    /**
     * This is a var, unlike most keys here, so any code can reassign it for all later readers.
     */
    var PREFERENCE_DEVICE_TYPE = "A"
    var PREFERENCE_DEVICE_TOKEN = "device_token"
    var PREFERENCE_DEVICE_ID = "DeviceID"
    var PREF_FCM_TOKEN = "fcmToken"
    val SECRET_KEY = "secret_key"
    val PUBLIC_KEY = "public_key"
    const val IMAGE = "image"

    /**
     * This is mutable shared state: the flag starts false and both strings start empty until some
     * caller writes them.
     */
    var isMenuClick = false
    var afterClick = ""
    var beforeClick = ""
    const val CHATS = "chats"
    const val SEND_CHATS = "chats/send"

    const val PROGRAM = "program"
    const val PROGRAM_DETAILS = "program-detail"

    const val DAILY_QUESTION = "daily-question"
    const val DAILY_QUESTION_ANSWER = "daily-question/answer"

    const val NUTRITION = "nutrition"
    const val FOOD_NUTRITION = "nutrition/food"
    const val DRINK_NUTRITION = "nutrition/drink"
    const val FOOD_NUTRITION_DETAILS = "nutrition/food/detail"

    const val TESTIMONIALS = "testimonials"
    const val TESTING = "testing"

    const val RECOVERY = "recovery"

    const val NOTIFICATION = "notification"
    const val READ_NOTIFICATION = "notification/read"

    val PREF_BLOCK_USER_IMAGE = "block_image"

    //PlayerDetails
    val PLAYER_NUMBER = "PlayerNumber"
    val PLAYER_POSITION = "PlayerPosition"
    val PLAYER_DETAILS = "PlayerDetails"
    val SUBSCRIPTION_ID = "subscription_id"

    //Question
    val QUESTION_RANGE = "question_range"
    val QUESTION_ANSWER = "question_answer"

    //Nutrition
    val NUTRITION_TITLE = "Nutrition"

    //Google Doc URL
    val GOOGLE_DOC_URL = "https://docs.google.com/viewer?embedded=true&url="

    // Program Type
    const val TITLE = "title"
    const val PROGRAM_TYPE = "type"
    /**
     * These values repeat SLUG_REHAB, SLUG_BODY_WEIGHT and SLUG_GYM. Changing one without the
     * matching slug makes the two stop being equal.
     */
    const val PROGRAM_TYPE_BODY_WEIGHT = "body-weight"
    const val PROGRAM_TYPE_GYM = "gym"
    const val PROGRAM_TYPE_REHAB = "rehab"

    val SLUG_TESTING = "testing"
    val SLUG_FITNESS = "fitness"
    val SLUG_REHAB = "rehab"
    val SLUG_BODY_WEIGHT = "body-weight"
    val SLUG_GYM = "gym"
    val SLUG_MINDSET = "mindset"
    val SLUG_RECOVERY = "recovery"
    val SLUG_NUTRITION = "nutrition"
    val SLUG_EXTRA_EXCERCISES = "extra-exercises"
    /**
     * These are display titles, not slugs. For example, REHAB reads "Pre/Post Rehab" while
     * SLUG_REHAB is "rehab".
     */
    val REHAB = "Pre/Post Rehab"
    val BODY_WEIGHT = "Body Weight"
    val GYM = "Gym"
    val PROGRAM_TITLE = "Program"
    val PROGRAM_DETAILS_DATA = "Program_Details_Data"


    //Extra Exercises
     const val EXTRA_EXERCISES = "extra-exercises"
     const val EXTRA_EXERCISES_DETAILS = "extra-exercises/detail"
     const val EXTRA_EXERCISES_VIDEO_DETAILS = "extra-exercises/video"

    //Home Page
    val HOME_PAGE_TYPE_NEXT_LEVEL = "next_level"
    val HOME_PAGE_TYPE_FEATURE_PROGRAM = "feature_program"
    val HOME_PAGE_TYPE_SECTION_2 = "section2"
    val HOME_PAGE_TYPE_SECTION_3 = "section3"
    val HOME_PAGE_TYPE_LETS_PLAY = "lets_play"

    val  RESUME_WORKOUT= "resume_workout"
    val  RESTART_CIRCUIT= "restart_circuit"
    val  QUITE_WORKOUT= "quite_workout"

    val FEEDBACK = "feedback"
    val WORKOUT_ADAPTER = "workout_adapter"

    //Food Detail

    val FOOD_DATA = "food_data"

    /**
     * This starts empty and is a var, so its value is whatever was last written anywhere.
     */
    var ON_GREATE_WORK = ""


                                    // Push Notification
    val PUSH_NOTIFICATION = "pushNotification"
    /**
     * TITLE, NOTIFICATION_TITLE and HEADER_TITLE all equal "title". NOTIFICATION_TYPE and
     * PROGRAM_TYPE both equal "type". Putting two of these into one bundle would overwrite the
     * first value.
     */
    val NOTIFICATION_TITLE = "title"
    val NOTIFICATION_MESSAGE = "message"
    val NOTIFICATION_TYPE = "type"
    val NOTIFICATION_ENTITY_ID = "entityId"
    val NOTIFICATION_SENDER_ID = "senderId"
    val NOTIFICATION_ID = "notificationId"
    val NOTIFICATION_BADGE = "badge"
    val NOTIFICATION_COUNT = "notificationCount"
    val IS_FROM_NOTIFICATION = "notification"
    val IS_FROM_FCM = "FCM"

    //Extra Exercise
    val EXTREA_EXERCISES = "extra_exercises"
    val PURCHASE_EXTREA_EXERCISES = "purchase_extra_exercises"
    val OTHER_EXTREA_EXERCISES = "other_extra_exercises"

    //Extra Exercise is from
    val Is_FROM_EXTREA_EXERCISES = "ExtraExercise"

    val HEADER_TITLE = "title"

     //Error Code
    val AUTHENTICATION = "401"
    val BLOCK_USER = "403"
    val RENEW_SUBSCRIPTION_PLAN = "498"

}
