/*
 * Runs the sign-up path under Robolectric: the position choice, the plan pager, the account form
 * with its field-by-field checks, the terms page, payment and the congratulation video. Payment is
 * controlled through Stripe.paymentProcessor. Left null, the payment is refused and nothing is
 * registered; set to a lambda, it yields a token and the user is created as paid and logged in.
 * The processor is shared state, so both tests that set it clear it in a finally block. Other
 * tests cover losing the network on the plan list, and leaving screens while their work is still
 * pending, after which nothing may be opened.
 */
package com.callevex.essentials

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import com.callevex.essentials.activity.CongratulationActivity
import com.callevex.essentials.activity.CreateAccountActivity
import com.callevex.essentials.activity.LetsPlayActivity
import com.callevex.essentials.activity.LoginActivity
import com.callevex.essentials.activity.PlanListActivity
import com.callevex.essentials.activity.SelectPlayActivity
import com.callevex.essentials.activity.TermsAndConditionActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.stripe.android.Stripe
import com.stripe.android.model.Token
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Test
    fun signUpFromPositionThroughPlanToCongratulation() {
        AppTest.startApp()
        val login = AppTest.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvCreateAccount).performClick()
        val select = AppTest.next(login) as SelectPlayActivity
        // The seventh position button carries both the number "7" and the position "Right Winger"
        // forward to the plans.
        select.findViewById<View>(R.id.ivPlay7).performClick()
        val plans = AppTest.next(select) as PlanListActivity
        assertEquals("Right Winger", plans.intent.getStringExtra(Constant.PLAYER_POSITION))

        val pager = plans.findViewById<ViewPager>(R.id.pagerForShowPlans)
        // The plans load asynchronously, and the pager has no adapter until they arrive.
        AppTest.idleUntil("the plans") { pager.adapter != null }
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)                        // the standard plan
        // ViewPager holds only the pages near the current one as children, and their child order
        // need not follow page position, so the Standard page is found by its name.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.planName).text == "Standard" }
        page.findViewById<View>(R.id.cardGetStarted).performClick()
        val form = AppTest.next(plans) as CreateAccountActivity
        assertEquals("7", form.intent.getStringExtra(Constant.PLAYER_NUMBER))
        // Choosing Standard passes on subscription id "2".
        assertEquals("2", form.intent.getStringExtra(Constant.SUBSCRIPTION_ID))
        assertTrue(form.findViewById<TextView>(R.id.tvTitle).text.startsWith("Right Winger - "))

        form.findViewById<View>(R.id.llTnC).performClick()
        val terms = AppTest.next(form) as TermsAndConditionActivity
        // The terms are loaded as a web page whose address ends with the terms path.
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.webViewTandC)).lastLoadedUrl.endsWith("pages/terms-conditions.html"))

        val email = "winger.${System.nanoTime()}@example.test"
        AppTest.fillSignUp(form, email, "Secret#1")
        form.findViewById<View>(R.id.cardNext).performClick()    // the payment service answers unpaid
        // The latest dialog is the loading one, and its dismissal marks the end of the refused
        // payment.
        AppTest.idleUntil("the payment refusal") { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(form).nextStartedActivity)
        // A refused payment must register no user at all.
        assertNull(AppTest.backend.user(email))

        // The lambda builds a token from the last four card digits, so the payment succeeds.
        Stripe.paymentProcessor = { Token("tok_test_" + it.number.takeLast(4)) }
        try {
            form.findViewById<View>(R.id.cardNext).performClick()
            AppTest.idleUntil("registration") { shadowOf(form).peekNextStartedActivity() != null }
        } finally {
            // Cleared even if the wait fails, so no later test finds payments accepted.
            Stripe.paymentProcessor = null
        }
        val user = AppTest.backend.user(email)!!
        assertTrue(user.paid)
        assertEquals("2" to "7", user.subscriptionId to user.playNumber)
        // The picked birth date is stored in year-month-day form.
        assertEquals("2000-05-17", user.birthDate)
        // Registration also logs the user in, through the stored flag.
        assertTrue(Preferences.getPreference_boolean(form, Constant.PREFERENCE_IS_LOGIN))
        val congratulation = AppTest.next(form) as CongratulationActivity
        assertTrue(shadowOf(congratulation.findViewById<VideoView>(R.id.videoView)).videoURIString.endsWith("media/congratulation.mp4"))
        congratulation.findViewById<View>(R.id.cardNext).performClick()
        assertTrue(AppTest.next(congratulation) is LetsPlayActivity)
    }

    @Test
    fun signUpFormChecksEachField() {
        AppTest.startApp()
        val form = AppTest.launch(CreateAccountActivity::class.java, Intent().putExtra(Constant.SUBSCRIPTION_ID, "2"))
        // Clicks Next and expects the toast for the first field that is still missing or invalid,
        // so the steps below must follow the form's check order.
        fun next(expected: String) {
            form.findViewById<View>(R.id.cardNext).performClick()
            assertEquals(expected, AppTest.lastToast())
        }
        fun type(id: Int, text: String) = form.findViewById<EditText>(id).setText(text)
        // Opens the date picker, sets the date and confirms it; idling for zero runs the tasks
        // that the confirmation posted.
        fun birth(date: Calendar) {
            form.findViewById<View>(R.id.cardDateBirth).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
            AppTest.idleFor(0)
        }
        next("Please enter your name.")
        type(R.id.etName, "Sam Player"); next("Please enter your e-mail address.")
        // An address with nothing after the @ fails the format check.
        type(R.id.etEmail, "sam@"); next("Please enter a valid e-mail address.")
        type(R.id.etEmail, "sam@example.test"); next("Please enter your mobile number.")
        // Five digits are refused, and the ten-digit number below is accepted.
        type(R.id.etMobile, "01234"); next("Please enter a valid mobile number.")
        type(R.id.etMobile, "0123456789"); next("Please enter your password.")
        type(R.id.etPassword, "Secret#1"); next("Please select your date of birth.")
        val tenYearsAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -10) }
        // One day later than ten years ago, the date is refused and the birth field is left empty;
        // exactly ten years ago is accepted.
        birth((tenYearsAgo.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) })   // a day short of 10
        assertEquals("You must be at least 10 years old.", AppTest.lastToast())
        assertEquals("", form.findViewById<TextView>(R.id.tvDateBirth).text.toString())
        birth(tenYearsAgo); next("Please enter the card holder name.")
        type(R.id.etCardHolderName, "Sam Player"); next("Please enter the card number.")
        type(R.id.etCardNumber, "4242424242424242"); next("Please enter a valid 16-digit card number.")
        type(R.id.etCardNumber, "4242 4242 4242 4241"); next("Please select the expiry month.")
        // Spinner selection listeners are called from a posted task, so the looper is run before
        // Next.
        form.findViewById<Spinner>(R.id.spinnerMonth).setSelection(12); AppTest.idleFor(0); next("Please select the expiry year.")
        form.findViewById<Spinner>(R.id.spinnerYear).setSelection(2); AppTest.idleFor(0); next("Please enter the CVV.")
        // Two digits fail the CVV length check, and three pass.
        type(R.id.etCVV, "12"); next("The CVV must have 3 digits.")
        type(R.id.etCVV, "123"); next("Please accept the Terms and Conditions.")
        form.findViewById<CheckBox>(R.id.cbTnC).isChecked = true
        next("Please enter valid card")                           // the check digit is wrong
    }

    @Test
    fun plansRetriedOfflineLeaveNoStalePageAndReloadOnRetry() {
        AppTest.startApp()
        val plans = AppTest.launch(PlanListActivity::class.java, Intent().putExtra(Constant.PLAYER_NUMBER, "7"))
        val pager = plans.findViewById<ViewPager>(R.id.pagerForShowPlans)
        AppTest.idleUntil("the plans") { pager.adapter != null }
        // The shadow connectivity manager lets the test switch the default network off and on.
        val network = shadowOf(plans.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        network.setDefaultNetworkActive(false)
        plans.sendBroadcast(Intent("NO_INTERNET"))               // the connection-loss broadcast
        // Gives the receiver time to react to the broadcast.
        AppTest.idleFor(1_000)
        (0 until pager.childCount).forEach { pager.getChildAt(it).findViewById<View>(R.id.cardGetStarted).performClick() }
        // While offline, no plan page may start the account form.
        assertNull(shadowOf(plans).nextStartedActivity)

        network.setDefaultNetworkActive(true)
        // Retry is the snackbar's action, and the network is back first so the reload can succeed.
        plans.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        // Waiting for three plans and laid-out pages makes sure the pager was filled again.
        AppTest.idleUntil("the plans again") { pager.adapter!!.count == 3 && pager.childCount > 0 }
        pager.getChildAt(0).findViewById<View>(R.id.cardGetStarted).performClick()
        // The reloaded first page leads to the form again.
        assertTrue(AppTest.next(plans) is CreateAccountActivity)
    }

    @Test
    fun congratulationVideoThatFailsClosesTheLoading() {
        AppTest.startApp()
        val screen = AppTest.launch(CongratulationActivity::class.java)
        // Launching shows the loading dialog while the video prepares.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // Calls the VideoView's error listener directly with an unknown media error, as a failing
        // video would.
        shadowOf(screen.findViewById<VideoView>(R.id.videoView)).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertFalse(loading.isShowing)
    }

    @Test
    fun signUpLeftWhileRegisteringOpensNothing() {
        AppTest.startApp()
        // Built with a controller so the test can drive its lifecycle by hand.
        val form = Robolectric.buildActivity(CreateAccountActivity::class.java, Intent().putExtra(Constant.SUBSCRIPTION_ID, "2")).setup()
        AppTest.fillSignUp(form.get(), "leaver.${System.nanoTime()}@example.test", "Secret#1")
        Stripe.paymentProcessor = { Token("tok_test_" + it.number.takeLast(4)) }
        try {
            form.get().findViewById<View>(R.id.cardNext).performClick()
        } finally {
            Stripe.paymentProcessor = null
        }
        // The form is destroyed before any pending registration work has been run.
        form.pause().stop().destroy()
        // Lets pending replies arrive after the screen is gone.
        AppTest.idleAWhile()
        assertNull(shadowOf(form.get()).nextStartedActivity)
        // No login flag may be stored for a screen that was left.
        assertFalse(Preferences.getPreference_boolean(form.get(), Constant.PREFERENCE_IS_LOGIN))
    }
}
