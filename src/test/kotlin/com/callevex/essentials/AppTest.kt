package com.callevex.essentials

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.callevex.essentials.activity.CongratulationActivity
import com.callevex.essentials.activity.CreateAccountActivity
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.SplashActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.stub.BackendStub
import com.callevex.essentials.webservice.RequestInterface
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** What the tests share: the backend stand-in (one per test run) and ways to drive the screens. */
object AppTest {

    val backend: BackendStub by lazy {
        BackendStub().also { System.setProperty(RequestInterface.BASE_URL_SETTING, it.start()) }
    }

    /** Runs the main looper until [done] holds (the stand-in answers on another thread). */
    fun idleUntil(what: String, done: () -> Boolean) {
        backend
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets the main looper's clock run on, as for a delayed post. */
    fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T {
        backend
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the screen that [from] started last, as the system would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no screen was started from ${from.javaClass.simpleName}", intent)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The text of the last toast the app showed (its toasts carry their own layout). */
    fun lastToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_msg)?.text?.toString()

    /** The launcher, as a user starts the app: the splash loads the configs and opens Home. */
    fun startApp(): HomeActivity {
        val splash = launch(SplashActivity::class.java)
        idleFor(3_000)
        idleUntil("the splash to open Home") { shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash) as HomeActivity
    }

    private val accounts = AtomicInteger()

    /**
     * Signs a new user up through the sign-up form, paid: the Stripe stand-in is set to pay here,
     * among the tests, and back to unpaid after. Answers the user's e-mail; the user is logged in.
     */
    fun signUpPaid(password: String = "Secret#1"): String {
        startApp()
        val email = "player${accounts.incrementAndGet()}.${System.nanoTime()}@example.test"
        val form = launch(CreateAccountActivity::class.java, Intent()
            .putExtra(Constant.PLAYER_NUMBER, "7").putExtra(Constant.PLAYER_POSITION, "Winger")
            .putExtra(Constant.PLAYER_DETAILS, "Wide and fast").putExtra(Constant.SUBSCRIPTION_ID, "2"))
        fillSignUp(form, email, password)
        Stripe.paymentProcessor = { Token("tok_test_" + it.number.takeLast(4)) }
        try {
            form.findViewById<android.view.View>(R.id.cardNext).performClick()
            idleUntil("registration") { shadowOf(form).peekNextStartedActivity() != null }
        } finally {
            Stripe.paymentProcessor = null
        }
        assertEquals(CongratulationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        return email
    }

    /** Fills the sign-up form with a valid entry (a Visa test number, expiry next year). */
    fun fillSignUp(form: CreateAccountActivity, email: String, password: String) {
        form.findViewById<EditText>(R.id.etName).setText("Sam Player")
        form.findViewById<EditText>(R.id.etEmail).setText(email)
        form.findViewById<EditText>(R.id.etMobile).setText("0123456789")
        form.findViewById<EditText>(R.id.etPassword).setText(password)
        form.findViewById<android.view.View>(R.id.cardDateBirth).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 4, 17)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        form.findViewById<EditText>(R.id.etCardHolderName).setText("Sam Player")
        form.findViewById<EditText>(R.id.etCardNumber).setText("4242 4242 4242 4242")
        form.findViewById<Spinner>(R.id.spinnerMonth).setSelection(12)
        form.findViewById<Spinner>(R.id.spinnerYear).setSelection(2)
        form.findViewById<EditText>(R.id.etCVV).setText("123")
        form.findViewById<android.widget.CheckBox>(R.id.cbTnC).isChecked = true
        shadowOf(Looper.getMainLooper()).idle()
    }
}
