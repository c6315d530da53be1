/*
 * Drives the questionnaire screens end to end under Robolectric and checks what the backend
 * stores. A paid sign-up reaches the lets-play questions, whose three free-text answers lead on to
 * three range answers and then to My profile. The backend keeps all six answers, keyed "1" to "6"
 * in screen order, and marks the profile completed. A blank answer, or a range above 10 or not a
 * number, keeps the user on the screen with a toast and stores nothing. The daily questions come
 * in front of Fitness, which is opened again once all ten answers are sent.
 */
package com.callevex.essentials

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.CongratulationActivity
import com.callevex.essentials.activity.DailyQuestionActivity
import com.callevex.essentials.activity.FitnessActivity
import com.callevex.essentials.activity.LetsPlayActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.QuestionAnswerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestionnaireTest {

    /**
     * Types answers[i] into the etAnswer field of row i, so answers must be given in row order.
     * There must be at least as many answers as rows shown, or the index goes out of bounds; extra
     * answers are ignored.
     */
    private fun answer(rv: RecyclerView, vararg answers: String) =
        AppTest.rows(rv).forEachIndexed { i, row -> row.findViewById<EditText>(R.id.etAnswer).setText(answers[i]) }

    @Test
    fun letsPlayAnswersCompleteTheProfile() {
        val email = AppTest.signUpPaid()
        val congratulation = AppTest.launch(CongratulationActivity::class.java)
        congratulation.findViewById<android.view.View>(R.id.cardNext).performClick()
        val letsPlay = AppTest.next(congratulation) as LetsPlayActivity
        val rv = letsPlay.findViewById<RecyclerView>(R.id.rvLetsPlay)
        // The question list arrives asynchronously, so the rows only exist once the adapter is
        // set.
        AppTest.idleUntil("the questions") { rv.adapter != null }
        answer(rv, "Win the league", "No", "Three")
        letsPlay.findViewById<android.view.View>(R.id.cardNext).performClick()

        val ranges = AppTest.next(letsPlay) as QuestionAnswerActivity
        answer(ranges.findViewById(R.id.rvQuestionAnswer), "7", "0", "10")
        ranges.findViewById<android.view.View>(R.id.cardNext).performClick()
        // The answers are sent before MyProfileActivity is opened, so the test waits for a
        // recorded start rather than idling a fixed time.
        AppTest.idleUntil("the answers to be sent") { shadowOf(ranges).peekNextStartedActivity() != null }

        assertTrue(AppTest.next(ranges) is MyProfileActivity)
        // Lets-play answers take ids 1 to 3 and the range answers take 4 to 6; for example the
        // range "0" is stored under "5".
        assertEquals(mapOf("1" to "Win the league", "2" to "No", "3" to "Three", "4" to "7", "5" to "0", "6" to "10"),
            AppTest.backend.answers(email))
        assertTrue(AppTest.backend.user(email)!!.profileCompleted)
    }

    @Test
    fun everyAnswerIsRequiredAndRangesStayWithinTen() {
        val email = AppTest.signUpPaid()
        val letsPlay = AppTest.launch(LetsPlayActivity::class.java)
        val rv = letsPlay.findViewById<RecyclerView>(R.id.rvLetsPlay)
        AppTest.idleUntil("the questions") { rv.adapter != null }
        // The blank second answer alone must block the whole page.
        answer(rv, "Win the league", "", "Three")
        letsPlay.findViewById<android.view.View>(R.id.cardNext).performClick()
        assertEquals("All Question answer field are required.", AppTest.lastToast())
        assertNull(shadowOf(letsPlay).nextStartedActivity)

        answer(rv, "Win the league", "No", "Three")
        letsPlay.findViewById<android.view.View>(R.id.cardNext).performClick()
        val ranges = AppTest.next(letsPlay) as QuestionAnswerActivity
        // The other test accepted 0 and 10, so 11 is just past the top of the allowed range.
        answer(ranges.findViewById(R.id.rvQuestionAnswer), "7", "11", "10")
        ranges.findViewById<android.view.View>(R.id.cardNext).performClick()
        AppTest.idleFor(500)
        assertEquals(ranges.getString(R.string.qa_valid_entry), AppTest.lastToast())
        for (notANumber in listOf(" ", "x")) {
            // Clearing the toasts makes the next assertion see the toast from this click and not
            // the one left by the previous attempt.
            ShadowToast.reset()
            answer(ranges.findViewById(R.id.rvQuestionAnswer), "7", notANumber, "10")
            ranges.findViewById<android.view.View>(R.id.cardNext).performClick()
            assertEquals(ranges.getString(R.string.qa_valid_entry), AppTest.lastToast())
        }
        assertNull(shadowOf(ranges).nextStartedActivity)
        // The valid lets-play page was accepted, yet nothing is stored, so those answers are only
        // sent together with valid ranges.
        assertTrue(AppTest.backend.answers(email).isEmpty())
    }

    @Test
    fun dailyQuestionsAreAskedFirstThenTheScreenReopens() {
        val email = AppTest.signUpPaid()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 1)           // "fitness"
        val fitness = AppTest.next(profile)
        AppTest.idleUntil("the daily questions") { shadowOf(fitness).peekNextStartedActivity() != null }
        // Fitness finishes itself as it hands over to the daily questions.
        assertTrue(fitness.isFinishing)

        val daily = AppTest.next(fitness) as DailyQuestionActivity
        val rv = daily.findViewById<RecyclerView>(R.id.rvDailyQuestion)
        AppTest.idleUntil("the daily list") { rv.adapter != null }
        // Nine filled answers and a blank tenth: one empty field is enough for the validation
        // toast.
        answer(rv, *Array(9) { "Fine ${it + 1}" }, "")
        daily.findViewById<android.view.View>(R.id.cardSubmit).performClick()
        assertEquals(daily.getString(R.string.valid_question_answer), AppTest.lastToast())

        answer(rv, *Array(10) { "Fine ${it + 1}" })
        daily.findViewById<android.view.View>(R.id.cardSubmit).performClick()
        AppTest.idleUntil("the answers to be stored") { daily.isFinishing }
        // The answers are stored as "1" to "10", mapped to "Fine 1" to "Fine 10" in row order.
        assertEquals((1..10).associate { "$it" to "Fine $it" }, AppTest.backend.dailyAnswers(email))
        // Once the answers are stored, FitnessActivity is started again, read here from the
        // profile screen's shadow.
        assertEquals(FitnessActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }
}
