/*
 * Shows a spoken and on-screen countdown before a workout, then opens WorkoutActivity with the
 * program data and isFrom value this screen received. initView loads the countdown image from the
 * configs JSON stored in Preferences, reads the optional intent extras, sets up US-English
 * text-to-speech and schedules the first tick on the handler. Each tick goes through
 * countDownTimer, which posts one Runnable 1.5 s ahead. That Runnable lowers counter, speaks and
 * shows it, and schedules the next tick until counter reaches zero. onStop clears every pending
 * post and onRestart schedules a fresh tick, so the count pauses while the screen is hidden.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs
import com.callevex.essentials.model.ProgramDetailsData

import java.util.Locale
import java.util.concurrent.TimeUnit

class WorkoutTimerActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var handler: Handler
    var isFrom = ""

    private lateinit var textToSpeech: TextToSpeech
    private lateinit var cUtils: CommonUtils
    private lateinit var runnable: Runnable
    /**
     * Starts at 4 and is lowered before it is shown, so the user sees and hears 3, 2, 1, 0; the
     * tick that finds it at 0 opens the workout instead. It is not reset in onRestart, so a paused
     * count resumes from its last value.
     */
    private var counter = 4

    private var countdownImage = ""
    /**
     * Set only when the intent carries PROGRAM_DETAILS_DATA. Every later read checks isInitialized
     * first, and without the extra the workout is opened with no program data.
     */
    private lateinit var programDetailsData: ProgramDetailsData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_workout_timer)
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.title_start_workout)

        initView()
    }

    private fun initView() {
        val configs = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        val item: Configs = Gson().fromJson(configs, object : TypeToken<Configs>() {}.type)
        if (item.data != null) {
            countdownImage = item.data.countdown_image.toString()
        }

        Glide.with(this)
            .load(countdownImage)
            .into(findViewById<ImageView>(R.id.imgWorkout))

        if (intent != null) {
            if (intent.hasExtra(Constant.PROGRAM_DETAILS_DATA)) {
                programDetailsData =
                    intent.getParcelableExtra(Constant.PROGRAM_DETAILS_DATA)
            }
            if (intent.hasExtra("isFrom")) {
                isFrom = intent.getStringExtra("isFrom")
            }
        }

        cUtils = CommonUtils

        textToSpeech = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { i ->
            if (i != TextToSpeech.ERROR) {
                textToSpeech.language = Locale.US
            }
        })

        if (::programDetailsData.isInitialized) {
            findViewById<TextView>(R.id.tvWorkoutDetails).text =
                programDetailsData.workout_detail_1 + "\n" + programDetailsData.workout_detail_2
        }

        AllViewOnClick()

        handler = Handler()

        // The first tick waits 1 s here plus 1.5 s in countDownTimer. So 3 appears at about 2.5 s,
        // then 2, 1 and 0 follow every 1.5 s, and the workout opens at about 8.5 s.
        handler.postDelayed(Runnable { countDownTimer() }, 1000)
    }

    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.ivBack) {
            finish()
        }
    }

    private fun countDownTimer() {
        runnable = Runnable {
            if (counter > 0) {
                // QUEUE_FLUSH drops any utterance still waiting, so a slow engine speaks only the
                // newest number rather than falling behind the screen.
                counter--
                textToSpeech.speak("" + counter, TextToSpeech.QUEUE_FLUSH, null, null)
                findViewById<TextView>(R.id.tvCountTimer).text = counter.toString()
                findViewById<TextView>(R.id.tvFullBodyCountTimer).text = "Full Body Workout " + counter.toString()
                // Each tick schedules exactly one successor by building a new Runnable and
                // reassigning runnable, which is the object the else branch removes.
                countDownTimer()
            } else {
                handler.removeCallbacks(runnable)
                val bundle = Bundle()
                bundle.putString("isFrom", isFrom)
                if (::programDetailsData.isInitialized) {
                    bundle.putParcelable(Constant.PROGRAM_DETAILS_DATA, programDetailsData)
                }
                // isFrom is always forwarded, but the program data is forwarded only if it
                // arrived. finish then takes the timer off the back stack, so Back from the
                // workout skips it.
                startActivity(Intent(this, WorkoutActivity::class.java).putExtras(bundle))
                finish()
            }
        }
        handler.postDelayed(runnable, 1500)
    }

    private fun timeString(millisUntilFinished: Long): String {
        return "" + String.format(
            Locale.getDefault(), "%2d",
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        )
    }

    override fun onStop() {
        // Removes the delayed start as well as a pending tick, so nothing opens the workout while
        // the screen is away; onRestart starts the count again.
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        handler.postDelayed(Runnable { countDownTimer() }, 1000)
    }

    override fun onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.shutdown()
        }
        super.onDestroy()
    }
}
