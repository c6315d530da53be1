/*
 * Walks from my profile into the program categories, the program list with its week groups, the
 * program details, the exercise video and the workout timer. Each test first signs up a paid user
 * and answers the daily questions. Helpers click rows through AppTest.clickRow and wait for each
 * screen's adapter before going on. leave() runs a started screen through its whole life at once,
 * so the last test can check that answers arriving later leave those screens untouched.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.ProgramActivity
import com.callevex.essentials.activity.ProgramDetailsActivity
import com.callevex.essentials.activity.ProgramDetailsVideoActivity
import com.callevex.essentials.activity.WorkoutTimerActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ProgramDetailsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class ProgramTest {

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** My profile's category at [category] -> the program list, its week groups laid out. */
    private fun openPrograms(profile: MyProfileActivity, category: Int): Pair<ProgramActivity, List<android.view.View>> {
        // The category index is a row of the profile list: 2 opens rehab, 3 body weight and 4 gym,
        // as the first test pairs them.
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), category)
        val programs = AppTest.next(profile) as ProgramActivity
        val rv = programs.findViewById<RecyclerView>(R.id.rvProgram)
        AppTest.idleUntil("the programs") { rv.adapter != null }
        // Each row of rvProgram is a week group holding its own rvChildProgram list.
        return programs to AppTest.rows(rv)
    }

    /** Opens the week-1 program for ages 10-13 and waits for its details. */
    private fun openDetails(programs: ProgramActivity, weeks: List<android.view.View>): ProgramDetailsActivity {
        // The first row of the first week group is the one opened.
        AppTest.clickRow(weeks[0].findViewById(R.id.rvChildProgram), 0)
        val details = AppTest.next(programs) as ProgramDetailsActivity
        AppTest.idleUntil("the program details") { details.findViewById<RecyclerView>(R.id.rvVideos).adapter != null }
        return details
    }

    @Test
    fun eachProgramTypeOpensItsDetailsVideoAndWorkout() {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        // Each category is opened in turn and its details checked; last() keeps the gym details
        // for the checks that follow.
        val details = listOf(Triple(2, Constant.REHAB, "Rehab activation 10-13"),
                Triple(3, Constant.BODY_WEIGHT, "Body weight basics 10-13"), Triple(4, Constant.GYM, "Gym technique 10-13")).map { (category, header, name) ->
            val (programs, weeks) = openPrograms(profile, category)
            assertEquals(header, text(programs, R.id.tvHeader))
            openDetails(programs, weeks).also { assertEquals(name, text(it, R.id.tvType)) }
        }.last()
        // The gym program: videos Warm-up jog, Squat, Goblet squat, Push-up; equipment dumbbells and mat.
        assertEquals(listOf("Dumbbells", "Mat"), AppTest.rows(details.findViewById(R.id.rvEquipment)).map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        // Row 1 of the videos is Squat, as the comment above lists them.
        AppTest.clickRow(details.findViewById(R.id.rvVideos), 1)
        val video = AppTest.next(details) as ProgramDetailsVideoActivity
        val comments = video.findViewById<RecyclerView>(R.id.rvComments)
        AppTest.idleUntil("the exercise") { comments.adapter != null }
        assertEquals("Squat", text(video, R.id.tvHeader))
        // The values are sets, reps, tempo, time and rest, and the time shows "-".
        assertEquals(listOf("3", "12", "3-1-1", "-", "60 s"), listOf(R.id.tvSets, R.id.tvReps, R.id.tvTempo, R.id.tvTime, R.id.tvRest).map { text(video, it) })
        assertEquals("1) Keep your heels on the floor.", AppTest.rows(comments)[0].findViewById<TextView>(R.id.tvComment).text.toString())

        details.findViewById<android.view.View>(R.id.cardStartWorkout).performClick()
        val start = shadowOf(details).nextStartedActivity
        assertEquals(WorkoutTimerActivity::class.java.name, start.component!!.className)
        // The timer receives the loaded program details parcelable, and its id is "201".
        assertEquals("201", start.getParcelableExtra<ProgramDetailsData>(Constant.PROGRAM_DETAILS_DATA)!!.id)
    }

    @Test
    fun closedProgramsAndPlainVideosOpenNothing() {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        val (programs, weeks) = openPrograms(profile, 4)
        // The second week's second row has is_redirect "false", so it only toasts the no-access
        // message.
        AppTest.clickRow(weeks[1].findViewById(R.id.rvChildProgram), 1)         // is_redirect "false"
        assertEquals(programs.getString(R.string.msg_no_access), AppTest.lastToast())
        assertNull(shadowOf(programs).nextStartedActivity)

        val details = openDetails(programs, weeks)
        AppTest.clickRow(details.findViewById(R.id.rvVideos), 0)              // the warm-up: is_parent "0"
        assertNull(shadowOf(details).nextStartedActivity)
    }

    /** Taps [row] of [list] on [from] and leaves the screen it opens at once; answers that screen. */
    private fun leave(from: Activity, list: RecyclerView, row: Int): Activity {
        AppTest.clickRow(list, row)
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The screen goes from create to destroy with no idling in between, so a request started
        // in create can only be answered after destroy.
        return Robolectric.buildActivity(type, intent).create().start().resume().pause().stop().destroy().get()
    }

    @Test
    fun offlineTheWorkoutWaitsForItsDetailsAndTheVideoStillPlays() {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val (programs, weeks) = openPrograms(AppTest.launch(MyProfileActivity::class.java), 4)
        val details = openDetails(programs, weeks)
        AppTest.clickRow(details.findViewById(R.id.rvVideos), 1)
        // The exercise intent is captured while online so its screen can be launched after the
        // network goes off.
        val exercise = shadowOf(details).nextStartedActivity
        shadowOf(programs.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)

        // The details are opened again offline, and their start-workout card starts nothing
        // because the details never loaded.
        AppTest.clickRow(weeks[0].findViewById(R.id.rvChildProgram), 0)
        val unloaded = AppTest.next(programs)
        unloaded.findViewById<android.view.View>(R.id.cardStartWorkout).performClick()
        assertNull(shadowOf(unloaded).nextStartedActivity)

        val video = Robolectric.buildActivity(ProgramDetailsVideoActivity::class.java, exercise).setup().get()
        val player = shadowOf(video.findViewById<VideoView>(R.id.videoView))
        // onPrepared is called through the shadow to play the prepared player; START shows the
        // video starts with no network.
        player.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(ShadowVideoView.START, player.currentVideoState)
    }

    @Test
    fun leavingBeforeTheAnswerLeavesTheScreensAlone() {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        val (programs, weeks) = openPrograms(profile, 4)
        val details = openDetails(programs, weeks)
        val left = listOf(leave(profile, profile.findViewById(R.id.rcvForProfile), 4),
            leave(programs, weeks[0].findViewById(R.id.rvChildProgram), 0), leave(details, details.findViewById(R.id.rvVideos), 1))
        AppTest.idleAWhile()   // time for the answers
        // The profile started nothing after its left screen.
        assertNull(shadowOf(profile).nextStartedActivity)
        // Each left screen's list adapter is still null, so no answer was bound after destroy.
        assertEquals(listOf(null, null, null),
            listOf(R.id.rvProgram, R.id.rvVideos, R.id.rvComments).mapIndexed { i, list -> left[i].findViewById<RecyclerView>(list).adapter })
    }
}
