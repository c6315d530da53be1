package com.callevex.essentials

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.callevex.essentials.stub.BackendStub
import com.callevex.essentials.webservice.RequestInterface
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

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
}
