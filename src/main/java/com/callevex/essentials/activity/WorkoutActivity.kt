/*
 * Runs a timed workout screen: it plays each exercise video of a program in a loop, counts down
 * the program's minutes, and reports the workout to the server when the clock ends or when the
 * user finishes through the dialogs. initView reads the program from the intent and the feedback
 * reasons from stored configs, then shows the first video and starts the countdown. onClick moves
 * between videos or pauses into dialogs from CommonUtils, and their choices come back through the
 * two onWorkoutDialogClick callbacks. Those callbacks set the shared status and feedBackReason
 * fields, which the two API methods send. A NO_INTERNET broadcast, registered while the screen is
 * resumed, repeats the last submission once one has been attempted.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.StrictMode
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.interfaces.OnWorkoutDialogClick
import com.callevex.essentials.model.Configs
import com.callevex.essentials.model.ProgramDetailsData
import com.callevex.essentials.model.Video
import com.callevex.essentials.model.WorkoutFeedBackList
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_workout.*

class WorkoutActivity : AppCompatActivity(), View.OnClickListener,
    OnWorkoutDialogClick, TextToSpeech.OnInitListener {

    // Created once in onCreate and attached to the video view by each playVideo call, where it is
    // kept hidden.
    private var mediaController: MediaController? = null
    var isFrom = ""
    // Speaker toggle state; true while the current exercise is being read aloud, and reset by
    // ttsListener when the speech ends.
    private var isVolumeEnable: Boolean = false
    // Index into mWorkoutVideo of the exercise on screen; onClick keeps it between 0 and size - 1.
    private var position: Int = 0
    // Time left at the last tick, kept so that a paused workout can resume from the point where it
    // stopped.
    private var milliLeft: Long = 0
    private lateinit var dialog: Dialog
    private var timer: CountDownTimer? = null
    private lateinit var cUtils: CommonUtils
    private lateinit var programDetailsData: ProgramDetailsData
    private var receiver: BroadcastReceiver? = null
    private var filter = IntentFilter()
    private val mCompositeDisposable = CompositeDisposable()
    private var mWorkoutVideo = ArrayList<Video>()
    private var mWorkoutFeedBackList = ArrayList<WorkoutFeedBackList>()
    // LOAD_API takes this value once a submission starts; callInterruptedApi compares against it,
    // so a lost connection repeats only a call that was actually made.
    private var API_CALL_REQUEST_FOR_WORKOUT = 1
    private var LOAD_API: Int = 0
    private val TAG = "WorkoutActivity"
    private var programId = ""
    private var ages = ""
    // Result code sent with a submission: "1" for a finished workout, "2" for a quit with a
    // feedback reason. The success handler opens GreatWorkActivity only for "1".
    private var status = "1"
    private var feedBackReason = ""
    // Starts as one minute in milliseconds, and initView multiplies it by the program's minute
    // count, so it ends as the full workout length; 5 minutes gives 300000.
    private var minute: Long = 60000
    private lateinit var textToSpeech: TextToSpeech

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout)
        if (mediaController == null) {
            mediaController = MediaController(this)
        }
        // initView must run before AllViewOnClick, which uses the TextToSpeech created at the end
        // of initView.
        initView()
        AllViewOnClick()
    }

    private fun initView() {
        cUtils = CommonUtils
        filter.addAction("NO_INTERNET")
        // Any broadcast matching the NO_INTERNET filter retries the last submission; the receiver
        // is registered only between onResume and onPause.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // Configs are stored as JSON in preferences; only their workout feedback list is kept, for
        // the quit dialog.
        val configs = Gson().fromJson<Configs>(
            Preferences.getPreference(
                this,
                Constant.PREFERENCE_CONFIGS
            ), object : TypeToken<Configs>() {

            }.type
        )
        if (configs.data != null) {
            mWorkoutFeedBackList = configs.data!!.workout_feedback_list
        }

        // Without the program details extra, the isInitialized check below skips loading the
        // videos and starting the timer.
        if (intent != null) {
            if (intent.hasExtra(Constant.PROGRAM_DETAILS_DATA)) {
                programDetailsData = intent.getParcelableExtra(Constant.PROGRAM_DETAILS_DATA)
            }
            if (intent.hasExtra("isFrom")) {
                isFrom = intent.getStringExtra("isFrom");
            }
        }
        ivPrevious.setImageBitmap(
            cUtils.IconicsBitmap(
                this,
                FontAwesome.Icon.faw_chevron_left, ContextCompat.getColor(this, R.color.white)
            )
        )
        ivNext.setImageBitmap(
            cUtils.IconicsBitmap(
                this,
                FontAwesome.Icon.faw_chevron_right, ContextCompat.getColor(this, R.color.white)
            )
        )
        ivDetails.setImageBitmap(
            cUtils.IconicsBitmap(
                this,
                FontAwesome.Icon.faw_info, ContextCompat.getColor(this, R.color.white)
            )
        )
        ivStop.setImageBitmap(
            cUtils.IconicsBitmap(
                this,
                FontAwesome.Icon.faw_pause, ContextCompat.getColor(this, R.color.white)
            )
        )
        ivSpeaker.setImageBitmap(
            cUtils.IconicsBitmap(
                this,
                FontAwesome.Icon.faw_volume_up, ContextCompat.getColor(this, R.color.white)
            )
        )

        if (::programDetailsData.isInitialized) {
            programId = programDetailsData.id.toString()
            ages = programDetailsData.age.toString()

            // Extra exercises keep their length in workout_minutes and other programs in minutes;
            // both paths load the videos, show the first one and start the countdown.
            if (isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                if (programDetailsData.workout_minutes != null) {
                    // For example, workout_minutes "10" gives 60000 * 10 = 600000 ms, a 10:00
                    // countdown.
                    minute = minute * Integer.parseInt(programDetailsData.workout_minutes.toString())

                    if (programDetailsData.video != null && !programDetailsData.video!!.isEmpty() && programDetailsData.video!!.size > 0) {
                        mWorkoutVideo = programDetailsData.video!!
                        setWorkoutData(position)
                    }
                    // The countdown starts even when the program has no videos, but only when a
                    // minute count is present.
                    setTimer(minute)

                }
            } else {
                if (programDetailsData.minutes != null) {
                    minute = minute * Integer.parseInt(programDetailsData.minutes.toString());

                    if (programDetailsData.video != null && !programDetailsData.video!!.isEmpty() && programDetailsData.video!!.size > 0) {
                        mWorkoutVideo = programDetailsData.video!!
                        setWorkoutData(position)

                    }
                    setTimer(minute)
                }
            }

        }

        // TextToSpeech reports readiness later through onInit on this activity.
        try {
            textToSpeech = TextToSpeech(this, this)
        } catch (e: Exception) {

        }

    }

    private fun callInterruptedApi() {
        // LOAD_API stays 0 until one of the API methods runs, so a broadcast that arrives before
        // then does nothing.
        if (LOAD_API == API_CALL_REQUEST_FOR_WORKOUT) {
            if (isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                apiCallForWorkoutExercise()
            } else {
                apiCallForWorkout()
            }
        }
    }

    // Starts a fresh countdown with one-second ticks for the given length and keeps it in timer,
    // so that pause and back can cancel it. Resuming passes milliLeft; restarting passes the full
    // minute.
    private fun setTimer(minute: Long) {
        timer = object : CountDownTimer(minute, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Saved on every tick, so a pause can later resume from here to within a second.
                milliLeft = millisUntilFinished
                tvMinutes.text = timeString(millisUntilFinished)
            }

            // When time runs out, the workout is submitted with whatever status and reason the
            // fields hold: "1" and empty unless a dialog has changed them.
            override fun onFinish() {

                if (isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                    apiCallForWorkoutExercise()
                } else {
                    apiCallForWorkout()
                }
            }
        }.start()
    }

    private fun AllViewOnClick() {
        ivPrevious.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        ivStop.setOnClickListener(this)
        ivDetails.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivSpeaker.setOnClickListener(this)
        // Registers the listener that turns the speaker toggle back off after each spoken phrase.
        textToSpeech.setOnUtteranceProgressListener(ttsListener)
    }


    // Shows the exercise at the given index and starts its video. It greys out the Previous or
    // Next button at the first or last index, and fills the up-next text with the next exercise's
    // name and reps unless this one is last. Any exception, such as an index outside the list, is
    // swallowed and stops the update at the step that failed.
    private fun setWorkoutData(position: Int) {
        if (programDetailsData.video != null && !programDetailsData.video!!.isEmpty() && programDetailsData.video!!.size > 0) {
            try {
                mWorkoutVideo = programDetailsData.video!!
                tvName.text = mWorkoutVideo.get(position).name
                tvReps.text = mWorkoutVideo.get(position).reps + " reps"

                playVideo(mWorkoutVideo.get(position).video.toString())

                // At index 0 there is no earlier exercise, so Previous gets the light grey
                // background.
                if (position - 1 == -1) {
                    ivPrevious.background =
                        resources.getDrawable(R.drawable.radius_couner_light_gray, null)
                } else {
                    ivPrevious.background =
                        resources.getDrawable(R.drawable.radius_couner_black, null)
                }

                // With 3 videos, index 2 is the last (2 + 1 == 3), so Next turns grey and the
                // up-next labels hide; at index 1 they show video 2.
                if (position + 1 != mWorkoutVideo.size) {
                    ivNext.background = resources.getDrawable(R.drawable.radius_couner_black, null)
                    tvUpNext.visibility = View.VISIBLE
                    tvNextName.visibility = View.VISIBLE
                    tvNextName.text =
                        mWorkoutVideo.get(position + 1)
                            .name + " - " + mWorkoutVideo.get(position + 1).reps + " reps"
                } else {
                    ivNext.background =
                        resources.getDrawable(R.drawable.radius_couner_light_gray, null)
                    tvUpNext.visibility = View.INVISIBLE
                    tvNextName.visibility = View.INVISIBLE
                }


            } catch (e: Exception) {

            }


        }
    }

    // Loads the URL into the video view and shows a spinner until the player is prepared; playback
    // then loops until another video is loaded.
    private fun playVideo(url: String) {
        progressBar.visibility = View.VISIBLE
        mediaController!!.setVisibility(View.GONE)
        try {
            videoview.setMediaController(mediaController)
            videoview.setVideoPath(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        videoview.requestFocus()
        videoview.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mPlayer: MediaPlayer) {
                progressBar.visibility = View.GONE
                // Looping keeps the current exercise playing for as long as the user stays on it.
                mPlayer.isLooping = true
                videoview.start()

                // Buffering info events come from the prepared player, so this listener can only
                // be attached here.
                mPlayer.setOnInfoListener(object : MediaPlayer.OnInfoListener,
                    MediaPlayer.OnPreparedListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {

                        // Show Your ProgressBar when Buffering start from here
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progressBar.visibility = View.VISIBLE
                        }

                        // Hide your ProgressBar when Buffering End from here
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progressBar.visibility = View.GONE
                        }
                        // Returning false marks the info event as not handled here.
                        return false
                    }

                    override fun onPrepared(mp: MediaPlayer?) {

                    }
                })
            }
        })

        // On a playback error the spinner is hidden; returning false leaves VideoView to apply its
        // own error handling.
        videoview.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                progressBar.visibility = View.GONE
                return false
            }
        })
    }


    // Formats milliseconds as whole minutes plus the seconds left over. For example, 125000 ms
    // gives 2 minutes with 5000 ms left, shown as "02: 05".
    private fun timeString(millisUntilFinished: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(
            millisUntilFinished -
                    TimeUnit.MINUTES.toMillis(minutes)
        )
        return String.format(Locale.getDefault(), "%02d: %02d", minutes, seconds)
    }


    // Submits the program workout: it builds the JSON body from programId, ages, feedBackReason
    // and status, shows a progress dialog, runs the request on the IO scheduler and handles the
    // reply on the main thread. When the network check fails, nothing is sent, and that check
    // shows its own dialog.
    private fun apiCallForWorkout() {
        // Set before the network check, so a later NO_INTERNET broadcast repeats this call even if
        // this attempt stops at the check.
        LOAD_API = API_CALL_REQUEST_FOR_WORKOUT
        val context: Context = this@WorkoutActivity
        if (cUtils.isNetworkAvailableWithDialog(context, coordinatorWorkout)) {
            dialog = cUtils.createDialog(this)
            val apiService = RequestInterface.Factory.create(context)
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("api_token", cUtils.getApiToken(this))
                jsonObject.addProperty("program_id", programId)
                jsonObject.addProperty("ages", ages)
                jsonObject.addProperty("reason", feedBackReason)
                jsonObject.addProperty("status", status)

                // the api token is left out of the log
                Log.d(TAG, "ApiCallForWorkout>> Parameter>> " + jsonObject.entrySet().filter { it.key != "api_token" })
                val call = apiService.ApiCallForWorkout(jsonObject)
                // Added to the composite so that onDestroy disposes of a request still in flight.
                mCompositeDisposable.add(
                    call.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response ->

                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val mResult = response.body()
                                Log.d(
                                    TAG,
                                    "ApiCallForWorkout>> Result>> " + response.body().toString()
                                )

                                if (mResult != null) {

                                    val informationShow = mResult.show
                                    // The server's message is shown as a toast only when its show
                                    // flag is "true" in any letter case.
                                    if (informationShow != null && !informationShow.equals("") && informationShow.equals(
                                            "true",
                                            ignoreCase = true
                                        )
                                    ) {

                                        cUtils.showToast(
                                            this@WorkoutActivity,
                                            mResult.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }

                                    // This local status is the server's reply code; it is distinct
                                    // from the activity's status field, which is read below
                                    // through this@WorkoutActivity.
                                    val status = mResult.status
                                    if (status!!.length > 0 && status.equals(
                                            "200"
                                        )
                                    ) {

                                        // Only a finished workout ("1") goes on to the
                                        // congratulation screen; a quit with feedback ("2") just
                                        // closes the screen.
                                        if (this@WorkoutActivity.status.equals("1")) {
                                            startActivity(Intent(
                                                this@WorkoutActivity,
                                                GreatWorkActivity::class.java
                                            ))
                                        }

                                        finish()


                                    } else if (status.equals(Constant.AUTHENTICATION)) {
                                        // Authentication and blocked-user codes hand the session
                                        // to the logout and block handling in CommonUtils.
                                        cUtils.userLogout(this@WorkoutActivity)
                                    } else if (status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this@WorkoutActivity)
                                    }
                                }
                            }
                        ) { throwable ->
                            throwable.message

                            // Network or parsing failures close the progress dialog and show the
                            // generic error dialog; there is no retry unless NO_INTERNET is
                            // broadcast.
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }

                            cUtils.DisplaySomethingWrongDialog(this, coordinatorWorkout)
                        }
                )
            } catch (e: Exception) {
                // Errors while building or starting the request are handled the same way as a
                // failed response.
                e.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(context, coordinatorWorkout)

            }

        }
    }


    // Follows the same flow as apiCallForWorkout for extra exercises, but sends programId as
    // exercise_id, leaves out ages and calls a different endpoint.
    private fun apiCallForWorkoutExercise() {
        LOAD_API = API_CALL_REQUEST_FOR_WORKOUT
        val context: Context = this@WorkoutActivity
        if (cUtils.isNetworkAvailableWithDialog(context, coordinatorWorkout)) {
            dialog = cUtils.createDialog(this)
            val apiService = RequestInterface.Factory.create(context)
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("api_token", cUtils.getApiToken(this))
                jsonObject.addProperty("exercise_id", programId)
                jsonObject.addProperty("reason", feedBackReason)
                jsonObject.addProperty("status", status)

                // the api token is left out of the log
                Log.d(
                    TAG,
                    "ApiCallForWorkout>> Parameter>> " + jsonObject.entrySet().filter { it.key != "api_token" }
                )
                val call = apiService.ApiCallForWorkoutExercises(jsonObject)
                mCompositeDisposable.add(
                    call.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response ->

                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val mResult = response.body()
                                Log.d(
                                    TAG,
                                    "ApiCallForWorkout>> Result>> " + response.body().toString()
                                )

                                if (mResult != null) {

                                    val informationShow = mResult.show
                                    if (informationShow != null && !informationShow.equals("") && informationShow.equals(
                                            "true",
                                            ignoreCase = true
                                        )
                                    ) {

                                        cUtils.showToast(
                                            this@WorkoutActivity,
                                            mResult.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }

                                    val status = mResult.status
                                    if (status!!.length > 0 && status.equals(
                                            "200"
                                        )
                                    ) {

                                        if (this@WorkoutActivity.status.equals("1")) {
                                            startActivity(Intent(
                                                this@WorkoutActivity,
                                                GreatWorkActivity::class.java
                                            ))
                                        }

                                        finish()


                                    } else if (status.equals(Constant.AUTHENTICATION)) {
                                        cUtils.userLogout(this@WorkoutActivity)
                                    } else if (status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this@WorkoutActivity)
                                    }
                                }
                            }
                        ) { throwable ->


                            throwable.message

                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }

                            cUtils.DisplaySomethingWrongDialog(
                                this@WorkoutActivity,
                                coordinatorWorkout
                            )
                        }
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(
                    this@WorkoutActivity,
                    coordinatorWorkout
                )
            }

        }
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivNext -> {
                // Next moves forward only while a later video exists; on the last one the tap does
                // nothing.
                if (position < 0) {
                    position = 0
                } else {
                    if (position + 1 != mWorkoutVideo.size) {
                        position = position + 1
                        setWorkoutData(position)
                    }
                }
            }
            R.id.ivPrevious -> {
                // Previous stops at index 0.
                if (position > 0) {
                    position = position - 1
                    setWorkoutData(position)
                } else {
                    position = 0
                }
            }
            R.id.ivStop -> {
                // Pausing stops the clock; option 3 of the resume dialog restarts it from the
                // value left in milliLeft.
                timer?.cancel()
                cUtils.showResumeWorkoutDialog(this@WorkoutActivity)
            }
            R.id.ivDetails -> {
                // is_parent is parsed as a number; details open only when it is above zero, and
                // they receive the current video as JSON together with the isFrom tag.
                if (Integer.parseInt(programDetailsData.video!!.get(position).is_parent!!) > 0) {
                    val bundle = Bundle()
                    val gson = Gson()
                    val details = gson.toJson(programDetailsData.video!!.get(position))
                    bundle.putString("isFrom", isFrom)
                    bundle.putString("program-detail", details)
                    startActivity(
                        Intent(
                            this@WorkoutActivity,
                            WorkoutDetailsActivity::class.java
                        ).putExtras(bundle)
                    )
                }
            }

            R.id.ivSpeaker -> {
                // Turning the toggle off only resets it and does not stop speech in progress.
                // Turning it on reads the current exercise's name followed directly by its reps
                // and " reps", replacing any queued speech.
                if (isVolumeEnable) {
                    isVolumeEnable = false
                    ivSpeaker.background = resources.getDrawable(R.drawable.radius_couner_black, null);
                } else {
                    isVolumeEnable = true
                    ivSpeaker.background = resources.getDrawable(R.drawable.radius_couner_blue, null);
                    textToSpeech.speak(
                        mWorkoutVideo.get(position).name + mWorkoutVideo.get(position).reps + " reps",
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        "onFinished"
                    );
                }
            }

            R.id.ivBack -> {
                // As onBackPressed: a clock left running would send the workout as done later.
                timer?.cancel()
                finish()
            }

        }
    }

    // Called once the engine created in initView is ready; on success, speech is set to US
    // English.
    override fun onInit(status: Int) {
        if (status != TextToSpeech.ERROR) {
            textToSpeech.language = Locale.US
        }
    }

    // Handles the resume dialog's buttons: 1 asks to confirm a restart, 2 opens the
    // restart-circuit dialog, and 3 resumes the countdown from milliLeft. Other counts or tags are
    // ignored.
    override fun onWorkoutDialogClick(buttonCountClick: Int, isFrom: String, reason: String) {

        if (isFrom.equals(Constant.RESUME_WORKOUT)) {
            if (buttonCountClick == 1) {
                showDialogYesNo()
            } else if (buttonCountClick == 2) {
                cUtils.showRestartCircuitDialog(this)
            } else if (buttonCountClick == 3) {
                // timer stays null only when no countdown was ever started, so a program without a
                // minute count never resumes one.
                if (timer != null) {
                    setTimer(milliLeft)
                }
            }
        }
    }


    // Handles yes/no answers from the follow-up dialogs, which are told apart by the isFrom tag.
    // The parameter isFrom shadows the activity's field, which is reached here as this.isFrom.
    // Each branch sets status and feedBackReason before any submission, so the request body
    // reflects the choice.
    override fun onWorkoutDialogClick(isPositive: Boolean, isFrom: String, reason: String) {

        if (isFrom.equals(Constant.RESTART_CIRCUIT)) {

            // A "no" on restart-circuit leads on to the quit dialog with the configured feedback
            // reasons; a "yes" submits the workout as finished.
            if (!isPositive) {
                feedBackReason = ""
                status = "1"
                cUtils.showQuiteWorkoutDialog(this@WorkoutActivity, mWorkoutFeedBackList)
            } else {
                feedBackReason = ""
                status = "1"
                if (this.isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                    apiCallForWorkoutExercise()
                } else {
                    apiCallForWorkout()
                }

            }

        } else if (isFrom.equals(Constant.QUITE_WORKOUT)) {
            // A "yes" on the quit dialog only resets the fields; a "no" opens the feedback dialog.
            if (isPositive) {
                feedBackReason = ""
                status = "1"
            } else {
                status = "1"
                feedBackReason = ""
                cUtils.showFeedBackDialog(this@WorkoutActivity)
            }
        } else if (isFrom.equals(Constant.FEEDBACK)) {
            // A confirmed feedback submits status "2" with the chosen reason. The outer check
            // tests the dialog-tag parameter and the inner one tests the activity's own isFrom
            // field, which picks the endpoint.
            if (isPositive) {
                status = "2"
                feedBackReason = reason
                if (!isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                    if (this.isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                        apiCallForWorkoutExercise()
                    } else {
                        apiCallForWorkout()
                    }
                }
            } else {
                status = "1"
                feedBackReason = ""
            }
        } else if (isFrom.equals(Constant.WORKOUT_ADAPTER)) {

            // A positive answer here also quits with the given reason, choosing the endpoint from
            // the activity's isFrom.
            if (isPositive) {
                status = "2"
                feedBackReason = reason
                if (this.isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                    apiCallForWorkoutExercise()
                } else {
                    apiCallForWorkout()
                }
            } else {
                status = "1"
                feedBackReason = ""
            }
        }
    }


    // Registered here and removed in onPause, so retries happen only while the screen is in front.
    override fun onResume() {

        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }

        super.onResume()
    }

    override fun onPause() {

        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }

        super.onPause()
    }

    override fun onStop() {
        // onPause has already unregistered the receiver; the catch absorbs the exception Android
        // throws for a receiver that is not registered.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }

        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any request still running, so its callbacks do not touch the finished
        // activity; shutdown releases the speech engine.
        mCompositeDisposable.dispose()
        textToSpeech.shutdown()
        super.onDestroy()
    }


    // The timer is cancelled so that its onFinish does not submit the workout after the screen is
    // left.
    public override fun onBackPressed() {
        super.onBackPressed()
        if (timer != null) {
            timer!!.cancel()
        }


    }

    // Asks to confirm a restart. Yes restarts the countdown from the full length in minute, not
    // from milliLeft, and closes the resume dialog held in CommonUtils as rwDialog. No only closes
    // this dialog and leaves the clock stopped.
    fun showDialogYesNo() {
        val cDialog = Dialog(this, R.style.TransparentProgressDialog)
        cDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        cDialog.setContentView(R.layout.dialog_common)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        cDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        cDialog.window!!.attributes.windowAnimations = R.style.DialogAnimationOutUpInUp
        // Outside taps and Back cannot close it, so one of the two buttons must be chosen.
        cDialog.setCanceledOnTouchOutside(false)
        cDialog.setCancelable(false)
        cDialog.show()
        val tvMsg = cDialog.findViewById<TextView>(R.id.tvMsg)
        val tvNoButton = cDialog.findViewById<TextView>(R.id.tvNegative)
        val tvYesButton = cDialog.findViewById<TextView>(R.id.tvPositive)
        val llEmpty = cDialog.findViewById<LinearLayout>(R.id.llEmpty)
        tvMsg.text = getString(R.string.msg_restart_circuit)
        tvNoButton.text = getString(R.string.no)
        tvYesButton.text = getString(R.string.yes)
        tvNoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cDialog.dismiss()
            }
        })

        tvYesButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cDialog.dismiss()
                if (timer != null) {
                    setTimer(minute)
                }

                if (cUtils.rwDialog != null && cUtils.rwDialog.isShowing) {
                    cUtils.rwDialog.dismiss()

                }
            }
        })
    }


    // Only onDone acts; start and error events are ignored, so after a speech error the speaker
    // toggle stays on.
    val ttsListener: UtteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {

        }

        // Speech fires this callback only because speak() passes an utterance id. It turns the
        // speaker toggle back off once the text has been read, on the main thread, since the
        // engine calls this on its own thread.
        override fun onDone(utteranceId: String) {
            runOnUiThread {
                isVolumeEnable = false
                ivSpeaker.background = resources.getDrawable(R.drawable.radius_couner_black, null)
            }
        }

        override fun onError(utteranceId: String) {}
    }


}
