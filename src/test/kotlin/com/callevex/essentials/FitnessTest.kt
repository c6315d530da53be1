/*
 * Checks the fitness weeks reached from row 1 of the profile list, each week holding a nested list
 * of age programs. openFitness signs up a paid user, answers the daily questions, opens the weeks
 * and waits for their adapter. An open week starts the details screen with its sessions, and a
 * closed week only shows a no-access toast. A separate test destroys the screen before the weeks
 * arrive and checks that the late answer changes nothing.
 */
package com.callevex.essentials

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.FitnessActivity
import com.callevex.essentials.activity.FitnessDetailsActivity
import com.callevex.essentials.activity.MyProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FitnessTest {

    /** My profile -> "fitness": the weeks, each with its age programs. */
    private fun openFitness(): Pair<FitnessActivity, RecyclerView> {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 1)
        val fitness = AppTest.next(profile) as FitnessActivity
        val weeks = fitness.findViewById<RecyclerView>(R.id.rvFitness)
        AppTest.idleUntil("the fitness weeks") { weeks.adapter != null }
        return fitness to weeks
    }

    @Test
    fun openWeekShowsItsSessions() {
        val (fitness, weeks) = openFitness()
        // Each week row holds its own rvChildFitness list, which the click goes through.
        val week1 = AppTest.rows(weeks)[0]
        assertEquals("Week 1 - Base fitness", week1.findViewById<TextView>(R.id.tvTitle).text.toString())
        AppTest.clickRow(week1.findViewById(R.id.rvChildFitness), 1)            // ages 14-17

        val details = AppTest.next(fitness) as FitnessDetailsActivity
        // The details screen carries the week title as its header, and its sessions load
        // asynchronously.
        assertEquals("Week 1 - Base fitness", details.findViewById<TextView>(R.id.tvHeader).text.toString())
        val sessions = details.findViewById<RecyclerView>(R.id.rvFitnessDetails)
        AppTest.idleUntil("the sessions") { sessions.adapter != null }
        assertEquals(listOf("Session 1 - Tempo runs", "Session 2 - Repeated sprints"),
            AppTest.rows(sessions).map { it.findViewById<TextView>(R.id.tvDescription).text.toString() })
    }

    @Test
    fun closedWeekShowsNoAccess() {
        val (fitness, weeks) = openFitness()
        AppTest.clickRow(AppTest.rows(weeks)[1].findViewById(R.id.rvChildFitness), 1)   // is_redirect "false"
        assertEquals(fitness.getString(R.string.msg_no_access), AppTest.lastToast())
        // A closed week starts no screen.
        assertNull(shadowOf(fitness).nextStartedActivity)
    }

    @Test
    fun leavingBeforeTheWeeksComeTouchesNothing() {
        AppTest.signUpPaid()
        AppTest.answerDailyQuestions()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 1)
        // The full lifecycle runs down to destroy before any idling, so the weeks answer only
        // arrives afterwards.
        val fitness = Robolectric.buildActivity(FitnessActivity::class.java, shadowOf(profile).nextStartedActivity)
            .create().start().resume().pause().stop().destroy().get()
        AppTest.idleAWhile()   // time for the answer
        assertNull(fitness.findViewById<RecyclerView>(R.id.rvFitness).adapter)
        assertNull(shadowOf(fitness).nextStartedActivity)
    }
}
