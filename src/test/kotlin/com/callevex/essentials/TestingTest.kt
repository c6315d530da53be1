/*
 * Exercises the testing screen reached from row 0 of My profile. The screen loads the test list,
 * saves the entered results and shows them again on the next visit. Saving stores one result per
 * test row, with blanks kept as empty strings. A lapsed subscription closes the screen with a
 * toast, and a load started offline shows a snackbar whose Retry loads the list once the network
 * is back.
 */
package com.callevex.essentials

import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.TestingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestingTest {

    /** My profile -> "testing", with the tests loaded. */
    private fun openTesting(): Pair<TestingActivity, RecyclerView> {
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 0)
        val testing = AppTest.next(profile) as TestingActivity
        val rv = testing.findViewById<RecyclerView>(R.id.rvTesting)
        AppTest.idleUntil("the tests") { rv.adapter != null }
        return testing to rv
    }

    /**
     * The EditText with the given id in the given row of the list.
     */
    private fun field(rv: RecyclerView, row: Int, id: Int) = AppTest.rows(rv)[row].findViewById<EditText>(id)

    @Test
    fun resultsAreSavedAndShownAgain() {
        val email = AppTest.signUpPaid()
        val (testing, rv) = openTesting()
        assertEquals(listOf("20 m sprint", "Vertical jump", "Push-ups in 60 s", "Yo-Yo test"),
            AppTest.rows(rv).map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        field(rv, 0, R.id.etDistance).setText("20")
        field(rv, 0, R.id.etTime).setText("3.2")
        field(rv, 2, R.id.etReps).setText("35")
        testing.findViewById<TextView>(R.id.tvSave).performClick()
        // Saving finishes asynchronously, and the success toast marks the end.
        AppTest.idleUntil("the results to be saved") { AppTest.lastToast() == "Your test results have been saved." }
        // One record per test, written as testId, distance, time and reps; for example row 0 gives
        // "1 20 3.2 " with empty reps. Sorting makes the check independent of the order in which
        // they were stored.
        assertEquals(listOf("1 20 3.2 ", "2   ", "3   35", "4   "),
            AppTest.backend.testResults(email).map { "${it.testId} ${it.distance} ${it.time} ${it.reps}" }.sorted())

        val (_, again) = openTesting()
        // A fresh screen shows the saved values.
        assertEquals("3.2", field(again, 0, R.id.etTime).text.toString())
        assertEquals("35", field(again, 2, R.id.etReps).text.toString())
    }

    @Test
    fun lapsedSubscriptionClosesTheTests() {
        AppTest.logIn()                                                         // the seeded account has lapsed
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 0)
        val testing = AppTest.next(profile)
        // The subscription check finishes the screen instead of showing the tests.
        AppTest.idleUntil("the subscription check") { testing.isFinishing }
        assertTrue(AppTest.lastToast()!!.contains("subscription has lapsed"))
    }

    @Test
    fun offlineLoadIsRetried() {
        AppTest.signUpPaid()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        val network = shadowOf(profile.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Turned off before the screen opens, so its first load runs offline.
        network.setDefaultNetworkActive(false)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 0)
        val testing = AppTest.next(profile)
        val rv = testing.findViewById<RecyclerView>(R.id.rvTesting)
        AppTest.idleFor(1_000)
        assertEquals(testing.getString(R.string.no_internet), testing.window.decorView.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // Nothing was loaded while offline.
        assertNull(rv.adapter)
        network.setDefaultNetworkActive(true)
        // Retry after the network is back loads the list.
        testing.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        AppTest.idleUntil("the tests after Retry") { rv.adapter != null }
    }
}
