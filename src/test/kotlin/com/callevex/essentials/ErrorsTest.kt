/*
 * Checks how screens react when a backend call is refused or cannot reach the server. A blocked
 * account is sent to a block screen it cannot leave with Back. An offline contact form shows a
 * no-internet snackbar whose Retry sends the message once the network is back. A call against a
 * bad base address shows a something-wrong snackbar whose Retry loads the list. The helpers find
 * the Material snackbar's text and action views in the decor view, and every async result is
 * awaited with AppTest.idleUntil.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.ChatTest.Companion.ATHLETE
import com.callevex.essentials.ChatTest.Companion.PASSWORD
import com.callevex.essentials.activity.BlockUserActivity
import com.callevex.essentials.activity.ContactActivity
import com.callevex.essentials.activity.NotificationListActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.webservice.RequestInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorsTest {

    /** The snackbar's text on [screen], or null when none shows. */
    private fun snackbar(screen: Activity): String? =
        screen.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    private fun retry(screen: Activity) =
        screen.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()

    @Test
    fun blockedUserSeesTheBlockScreenAndCannotGoBack() {
        val list = AppTest.menu(AppTest.logIn("blocked@callevex.test", "Blocked#2024"), R.string.menu_notification)
        // peek leaves the queued intent in place so AppTest.next can still take it.
        AppTest.idleUntil("the 403") { shadowOf(list).peekNextStartedActivity() != null }
        val blocked = AppTest.next(list) as BlockUserActivity
        // The block answer logs the user out and stores the block image address that the screen
        // then loads.
        assertFalse(Preferences.getPreference_boolean(blocked, Constant.PREFERENCE_IS_LOGIN))
        assertTrue(Preferences.getPreference(blocked, Constant.PREF_BLOCK_USER_IMAGE).endsWith("media/blocked.png"))
        AppTest.idleUntil("the block image") { blocked.findViewById<ImageView>(R.id.ivBlockImage).drawable != null }
        blocked.onBackPressed()
        // Back on the block screen does not finish it, so the user stays there.
        assertFalse(blocked.isFinishing)
    }

    @Test
    fun offlineSubmitOffersRetryThatSendsIt() {
        val form = AppTest.launch(ContactActivity::class.java)
        val network = shadowOf(form.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The shadow connectivity manager reports no active network from here until it is switched
        // back on.
        network.setDefaultNetworkActive(false)
        form.findViewById<EditText>(R.id.etName).setText("Sam")
        form.findViewById<EditText>(R.id.etEmail).setText("sam@example.test")
        form.findViewById<EditText>(R.id.etContactNumber).setText("01234")
        form.findViewById<EditText>(R.id.etMessage).setText("Sent once back online")
        form.findViewById<View>(R.id.cardSubmit).performClick()
        // One simulated second is enough for a send attempt, yet the backend must hold no such
        // message.
        AppTest.idleFor(1_000)
        assertEquals(form.getString(R.string.no_internet), snackbar(form))
        assertFalse(AppTest.backend.contactMessages().any { it.message == "Sent once back online" })

        network.setDefaultNetworkActive(true)
        retry(form)
        // The form finishing is the sign that the resent message succeeded.
        AppTest.idleUntil("the resent message") { form.isFinishing }
        assertTrue(AppTest.backend.contactMessages().any { it.message == "Sent once back online" })
    }

    @Test
    fun failedCallShowsSomethingWrongAndRetryLoads() {
        val profile = AppTest.logIn(ATHLETE, PASSWORD)
        val base = System.getProperty(RequestInterface.BASE_URL_SETTING)
        System.setProperty(RequestInterface.BASE_URL_SETTING, base + "gone/")        // a path the stand-in doesn't serve
        // The try/finally restores the base address even when the wait fails, so later requests,
        // including Retry below, go to the served path again.
        val screen = try {
            AppTest.menu(profile, R.string.menu_notification).also { s ->
                AppTest.idleUntil("the failed call") { snackbar(s) != null }
            }
        } finally {
            System.setProperty(RequestInterface.BASE_URL_SETTING, base)
        }
        assertEquals(screen.getString(R.string.something_wrong), snackbar(screen))
        retry(screen)
        val list = (screen as NotificationListActivity).findViewById<RecyclerView>(R.id.rvNotification)
        // Retry succeeds once the list adapter holds ten notifications.
        AppTest.idleUntil("the list after Retry") { list.adapter?.itemCount == 10 }
    }
}
