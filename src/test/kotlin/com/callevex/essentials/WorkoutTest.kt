/*
 * Plays the gym workout flow under Robolectric: a new paid user with answered daily questions
 * opens a program, runs the countdown and steps through the workout, whose record the backend
 * keeps. Pause, end and quit open dialogs held in the CommonUtils fields rwDialog, rcDialog,
 * qwDialog and fBDialog, which the tests click through in that order. A finished or completed
 * workout is stored with status "1" and opens GreatWork; a quit is stored with status "2" and its
 * reason, and opens nothing. Several tests drive screens through Robolectric controllers to leave
 * them mid-countdown or mid-load, then check that nothing is opened or filled afterwards.
 */
package com.callevex.essentials

import android.app.Activity
import android.app.Dialog
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.GreatWorkActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.ProgramActivity
import com.callevex.essentials.activity.WorkoutActivity
import com.callevex.essentials.activity.WorkoutDetailsActivity
import com.callevex.essentials.activity.WorkoutTimerActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.stub.WorkoutRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun click(d: Dialog, id: Int) = d.findViewById<View>(id).performClick()
    /**
     * All stored workout records, filtered to the given user's email.
     */
    private fun records(email: String) = AppTest.backend.workoutRecords().filter { it.email == email }

    /**
     * A new paid user opens My profile -> Gym -> week 1, ages 10-13 (program 201, 25 minutes:
     * Warm-up jog, Squat, Goblet squat, Push-up) -> Start workout, and the countdown 3-2-1-0 runs out.
     */
    private fun startWorkout(): Pair<String, WorkoutActivity> {
        val (email, details) = openCountdown()
        val timer = AppTest.next(details) as WorkoutTimerActivity
        // The countdown screen shows the program's notes.
        assertEquals("Focus on form, not weight.\nA coach or parent should watch.", text(timer, R.id.tvWorkoutDetails))
        // Six seconds in, the countdown shows 1; three more seconds end it and open the workout.
        AppTest.idleFor(6_000)
        assertEquals("1", text(timer, R.id.tvCountTimer))
        AppTest.idleFor(3_000)
        return email to AppTest.next(timer) as WorkoutActivity
    }

    /** Up to Start workout on the program's details, which starts the countdown. */
    private fun openCountdown(): Pair<String, Activity> {
        val email = AppTest.signUpPaid()
        // Daily questions are asked before fitness screens, so they are answered first.
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        // Row 4 of My profile is the menu named "Gym" on the great-work screen.
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 4)
        val programs = AppTest.next(profile) as ProgramActivity
        AppTest.idleUntil("the programs") { programs.findViewById<RecyclerView>(R.id.rvProgram).adapter != null }
        // The first row of the programs holds its own child list, and its first child is the
        // program opened here.
        AppTest.clickRow(AppTest.rows(programs.findViewById(R.id.rvProgram))[0].findViewById(R.id.rvChildProgram), 0)
        val details = AppTest.next(programs)
        // The details are ready once the videos list has an adapter.
        AppTest.idleUntil("the program details") { details.findViewById<RecyclerView>(R.id.rvVideos).adapter != null }
        click(details, R.id.cardStartWorkout)
        return email to details
    }

    /** Pause -> End workout -> Quit workout: the dialog with the reasons. */
    private fun quitDialog(workout: WorkoutActivity): Dialog {
        click(workout, R.id.ivStop)
        // Each dialog is read from its CommonUtils field after the click that shows it.
        click(CommonUtils.rwDialog, R.id.cardEndWorkout)
        click(CommonUtils.rcDialog, R.id.cardQuiteWorkout)
        return CommonUtils.qwDialog
    }

    @Test
    fun workoutPlaysItsExercisesAndEndsInGreatWork() {
        val (email, workout) = startWorkout()
        assertEquals("Warm-up jog", text(workout, R.id.tvName))
        // The next-up line pairs the following exercise with its reps.
        assertEquals("Squat - 12 reps", text(workout, R.id.tvNextName))
        click(workout, R.id.ivNext)
        assertEquals("Squat", text(workout, R.id.tvName))
        assertEquals("Goblet squat - 8 reps", text(workout, R.id.tvNextName))
        click(workout, R.id.ivSpeaker)
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() as TextToSpeech).lastSpokenText
        // The speaker reads out the current exercise and its reps.
        assertTrue(spoken, spoken.startsWith("Squat") && spoken.endsWith("12 reps"))
        click(workout, R.id.ivPrevious)
        assertEquals("Warm-up jog", text(workout, R.id.tvName))
        click(workout, R.id.ivNext)

        click(workout, R.id.ivDetails)
        val info = AppTest.next(workout) as WorkoutDetailsActivity
        val comments = info.findViewById<RecyclerView>(R.id.rvComments)
        // The exercise info loads asynchronously.
        AppTest.idleUntil("the exercise info") { comments.adapter != null }
        assertEquals("Squat", text(info, R.id.tvName))
        // Comments are numbered from 1, so row 1 shows "2)".
        assertEquals("2) Knees follow your toes.", AppTest.rows(comments)[1].findViewById<TextView>(R.id.tvComment).text.toString())

        // The workout clock keeps running while the info screen is in front.
        AppTest.idleFor(60_000)
        val left = text(workout, R.id.tvMinutes)
        // Starting from 25 minutes, a minute later the display still begins with 2 but no longer
        // reads 25: 00.
        assertTrue(left, left.startsWith("2") && left != "25: 00")
        click(workout, R.id.ivStop)                                             // pause: the clock stops
        AppTest.idleFor(30_000)
        // While paused, the clock stays where it was.
        assertEquals(left, text(workout, R.id.tvMinutes))
        click(CommonUtils.rwDialog, R.id.cardRW)                                // resume where it stopped
        // Once resumed, the remaining time runs out.
        AppTest.idleFor(24 * 60_000L)
        AppTest.idleUntil("the workout to be sent") { shadowOf(workout).peekNextStartedActivity() != null }

        // The time field varies, so it is blanked before comparing; status "1" marks a finished
        // workout.
        assertEquals(listOf(WorkoutRecord(email, "program", "201", "10-13", "", "1", "")), records(email).map { it.copy(time = "") })
        val great = AppTest.next(workout) as GreatWorkActivity
        assertEquals("Great Work,Sam Player!", text(great, R.id.tvUserName))
        assertEquals("Gym", text(great, R.id.tvMenuName))
        // Opening GreatWork also finishes the workout screen.
        assertTrue(workout.isFinishing)
    }

    @Test
    fun restartThenCancelledQuitThenMarkAsCompleted() {
        val (email, workout) = startWorkout()
        AppTest.idleFor(120_000)
        click(workout, R.id.ivStop)
        click(CommonUtils.rwDialog, R.id.cardRestartCircuit)
        val confirm = ShadowDialog.getLatestDialog()
        // Restarting asks for confirmation first.
        assertEquals(workout.getString(R.string.msg_restart_circuit), confirm.findViewById<TextView>(R.id.tvMsg).text.toString())
        click(confirm, R.id.tvPositive)
        AppTest.idleFor(1_000)
        // One second after confirming, the clock reads 24: 59, so it restarted from 25: 00.
        assertEquals("24: 59", text(workout, R.id.tvMinutes))
        // Confirming also closes the pause dialog.
        assertFalse(CommonUtils.rwDialog.isShowing)

        val quit = quitDialog(workout)
        // The quit dialog lists four reasons.
        assertEquals(4, quit.findViewById<RecyclerView>(R.id.rvWorkoutFeedBack).adapter!!.itemCount)
        click(quit, R.id.cardCancel)                                            // back to End workout
        // Cancel returns to the end-workout dialog.
        assertTrue(CommonUtils.rcDialog.isShowing)
        click(CommonUtils.rcDialog, R.id.cardMarkAsCompleted)
        AppTest.idleUntil("the workout to be sent") { shadowOf(workout).peekNextStartedActivity() != null }
        assertEquals(GreatWorkActivity::class.java.name, shadowOf(workout).nextStartedActivity.component!!.className)
        // Marking as completed stores the same status as a finished workout.
        assertEquals(listOf("1"), records(email).map { it.status })
    }

    @Test
    fun quitWithAReasonFromTheList() {
        val (email, workout) = startWorkout()
        // Row 2 of the reasons is taken as the quit reason.
        AppTest.clickRow(quitDialog(workout).findViewById(R.id.rvWorkoutFeedBack), 2)
        AppTest.idleUntil("the quit to be sent") { records(email).isNotEmpty() && workout.isFinishing }
        assertEquals(listOf("2" to "Felt pain or discomfort"), records(email).map { it.status to it.reason })
        // A quit only closes the workout; nothing is opened.
        assertNull(shadowOf(workout).nextStartedActivity)
    }

    @Test
    fun quitWithAReasonOfTheirOwn() {
        val (email, workout) = startWorkout()
        click(quitDialog(workout), R.id.cardFeedBack)
        click(CommonUtils.fBDialog, R.id.cardSubmit)
        // An empty own reason is refused.
        assertEquals("Please enter text", AppTest.lastToast())
        CommonUtils.fBDialog.findViewById<EditText>(R.id.etFeedBack).setText("My knee hurts")
        click(CommonUtils.fBDialog, R.id.cardSubmit)
        AppTest.idleUntil("the quit to be sent") { records(email).isNotEmpty() && workout.isFinishing }
        assertEquals(listOf("2" to "My knee hurts"), records(email).map { it.status to it.reason })
        assertNull(shadowOf(workout).nextStartedActivity)
    }

    @Test
    fun leavingTheCountdownStartsNoWorkout() {
        val (_, details) = openCountdown()
        // Built from the intent the details screen started, so its lifecycle can be driven by
        // hand.
        val countdown = Robolectric.buildActivity(WorkoutTimerActivity::class.java, shadowOf(details).nextStartedActivity).setup()
        AppTest.idleFor(500)
        click(countdown.get(), R.id.ivBack)
        countdown.pause().stop().destroy()                                      // as the system does after finish()
        // Well past the countdown's end, nothing may have been opened.
        AppTest.idleFor(10_000)
        assertNull(shadowOf(countdown.get()).nextStartedActivity)
    }

    @Test
    fun leavingTheWorkoutStopsItsClock() {
        val (_, workout) = startWorkout()
        AppTest.idleFor(10_000)
        click(workout, R.id.ivBack)
        assertTrue(workout.isFinishing)
        // Read after leaving; the clock must not change from here on.
        val left = text(workout, R.id.tvMinutes)
        AppTest.idleFor(60_000)                   // a clock left running would send the workout as done
        assertEquals(left, text(workout, R.id.tvMinutes))
    }

    @Test
    fun countdownGoesOnWhenTheUserComesBack() {
        val (_, details) = openCountdown()
        val countdown = Robolectric.buildActivity(WorkoutTimerActivity::class.java, shadowOf(details).nextStartedActivity).setup()
        AppTest.idleFor(3_000)
        // Three seconds in, the countdown shows 3.
        assertEquals("3", text(countdown.get(), R.id.tvCountTimer))
        countdown.pause().stop()                                                // the user switches away
        // While stopped, the countdown does not run out.
        AppTest.idleFor(10_000)
        assertNull(shadowOf(countdown.get()).nextStartedActivity)
        countdown.restart().resume()
        AppTest.idleFor(9_000)
        // After resuming, the countdown reaches 0 and speaks it.
        assertEquals("0", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() as TextToSpeech).lastSpokenText)
        assertEquals(WorkoutActivity::class.java.name, shadowOf(countdown.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun countdownWithoutProgramDetailsOpensTheWorkout() {
        AppTest.startApp()
        // Launched with no extras at all.
        val timer = AppTest.launch(WorkoutTimerActivity::class.java)
        AppTest.idleFor(9_000)
        assertTrue(AppTest.next(timer) is WorkoutActivity)
    }

    @Test
    fun leavingTheExerciseInfoBeforeItLoads() {
        val (_, workout) = startWorkout()
        click(workout, R.id.ivNext)
        click(workout, R.id.ivDetails)
        // Created, started and resumed by hand without idling, so its data has not loaded yet.
        val info = Robolectric.buildActivity(WorkoutDetailsActivity::class.java, shadowOf(workout).nextStartedActivity).create().start().resume()
        info.pause().stop().destroy()
        AppTest.idleAWhile()   // the answer arrives
        // The late answer must not fill the list of a destroyed screen.
        assertNull(info.get().findViewById<RecyclerView>(R.id.rvComments).adapter)
    }
}
