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
import com.callevex.essentials.activity.LoginActivity
import com.callevex.essentials.activity.SplashActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.stub.BackendStub
import com.callevex.essentials.webservice.RequestInterface
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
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

    /** Gives an answer on its way time to arrive and be handled (or, where it was dropped, not to be). */
    fun idleAWhile() = repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Runs [block] with the app pointed at a server of its own, which answers a path with the body
     * [answer] gives it (null: a 503 without a body); then points it back at the stand-in.
     */
    fun <T> served(answer: (String) -> String?, block: () -> T): T {
        val server = MockWebServer()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.requestUrl.encodedPath().trim('/'))
                ?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(503)
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val base = System.getProperty(RequestInterface.BASE_URL_SETTING)
        System.setProperty(RequestInterface.BASE_URL_SETTING, server.url("/").toString())
        try {
            return block()
        } finally {
            System.setProperty(RequestInterface.BASE_URL_SETTING, base)
            server.shutdown()
        }
    }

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
        // A start is a new process: the side menu's shared state begins as Constant declares it.
        Constant.afterClick = ""
        Constant.beforeClick = ""
        Constant.isMenuClick = false
        val splash = launch(SplashActivity::class.java)
        idleFor(3_000)
        idleUntil("the splash to open Home") { shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash) as HomeActivity
    }

    /** Logs in through the login screen (the configs loaded first); answers the screen it opened. */
    fun logIn(email: String = "athlete@callevex.test", password: String = "Athlete#2024"): Activity {
        startApp()
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<android.view.View>(R.id.llLogin).performClick()
        idleUntil("login") { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    /** Taps the side-menu item labelled [label] on [screen] (a DrawerActivity); answers the screen it opened. */
    fun menu(screen: Activity, label: Int): Activity {
        val rv = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvDrawerMenu)
        val at = (rv.adapter as com.callevex.essentials.adapter.DrawerAdapter).list.indexOf(screen.getString(label))
        rv.scrollToPosition(at)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        return next(screen)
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

    /** Lays [rv] out tall enough for all its rows and answers their views, in adapter order. */
    fun rows(rv: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
        val n = rv.adapter!!.itemCount
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(n * 2000, android.view.View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, n * 2000)
        return (0 until n).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Taps row [position] of [rv] where it listens for taps (the row or the first view inside it that does). */
    fun clickRow(rv: androidx.recyclerview.widget.RecyclerView, position: Int) {
        fun clickable(v: android.view.View): android.view.View? = if (v.hasOnClickListeners()) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        clickable(rows(rv)[position])!!.performClick()
    }

    /** The texts shown in [view] and inside it, in layout order. */
    fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers today's daily questions through their screen (content behind "307" needs them first). */
    fun answerDailyQuestions() {
        val daily = launch(com.callevex.essentials.activity.DailyQuestionActivity::class.java)
        val rv = daily.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvDailyQuestion)
        idleUntil("the daily questions") { rv.adapter != null }
        rows(rv).forEach { it.findViewById<EditText>(R.id.etAnswer).setText("Fine") }
        daily.findViewById<android.view.View>(R.id.cardSubmit).performClick()
        idleUntil("the daily answers") { daily.isFinishing }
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
