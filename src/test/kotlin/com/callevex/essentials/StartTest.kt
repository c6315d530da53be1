/*
 * Covers the launcher. The splash screen fetches the configs, stores them and opens a screen
 * chosen by login state, profile answers, session validity, blocking and push extras.
 * AppTest.served replaces the backend's replies for the length of a block, which lets failedStart
 * reach the error snackbar and its Retry path. Other tests check that a splash left before its
 * delay opens nothing, and that the device id comes from Settings.Secure.ANDROID_ID.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.callevex.essentials.activity.BlockUserActivity
import com.callevex.essentials.activity.ChatActivity
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.LetsPlayActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.NotificationActivity
import com.callevex.essentials.activity.SplashActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** The launcher again (the app restarted, or opened from a push with [extras]); answers the screen it opened. */
    private fun restart(extras: Intent = Intent()): Activity {
        val splash = AppTest.launch(SplashActivity::class.java, extras)
        // Runs past the splash delay before waiting for the started screen.
        AppTest.idleFor(3_000)
        AppTest.idleUntil("the splash to open a screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return AppTest.next(splash)
    }

    /**
     * Builds push extras as a notification would deliver them; type selects the target screen and
     * may be null.
     */
    private fun push(type: String?) = Intent().putExtra(Constant.IS_FROM_NOTIFICATION, Constant.IS_FROM_FCM)
        .putExtra(Constant.NOTIFICATION_TITLE, "Coach").putExtra(Constant.NOTIFICATION_MESSAGE, "Training at six")
        .putExtra(Constant.NOTIFICATION_TYPE, type).putExtra(Constant.NOTIFICATION_ENTITY_ID, null as String?)

    /**
     * Null until a snackbar is shown, which makes it usable as a wait condition.
     */
    private fun snackbar(screen: Activity): String? =
        screen.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    /** A splash that has run its delay and shown the snackbar of a failed start. */
    private fun failedStart(): Activity = AppTest.launch(SplashActivity::class.java).also { splash ->
        AppTest.idleFor(3_000)
        AppTest.idleUntil("the failed start") { snackbar(splash) != null }
        // Both a missing body and a refused status must end in the generic error text.
        assertEquals(splash.getString(R.string.something_wrong), snackbar(splash))
    }

    @Test
    fun launcherSavesConfigsAndShowsHome() {
        val home = AppTest.startApp()
        // The configs are saved as received, with the home page part among them.
        assertTrue(Preferences.getPreference(home, Constant.PREFERENCE_CONFIGS).contains("home_page"))
        assertEquals("pk_test_standin", Preferences.getPreference(home, Constant.PUBLIC_KEY))
        // The block image address from the configs is stored too.
        assertTrue(Preferences.getPreference(home, Constant.PREF_BLOCK_USER_IMAGE).endsWith("media/blocked.png"))
        // The home pager shows four pages.
        assertEquals(4, home.findViewById<ViewPager>(R.id.viewPagerHomePage).adapter!!.count)
    }

    @Test
    fun paidSignUpLogsIn() {
        val email = AppTest.signUpPaid()
        assertTrue(AppTest.backend.user(email) != null)
    }

    @Test
    fun loggedInStartRefreshesProfileAndRoutesByIt() {
        AppTest.signUpPaid()
        assertTrue(restart() is LetsPlayActivity)                // a new player has not answered yet
        val app = RuntimeEnvironment.getApplication()
        // Removing the flag logs the user out before the next login.
        Preferences.removePreference(app, Constant.PREFERENCE_IS_LOGIN)

        AppTest.logIn()
        // Makes the cached profile stale, so the restart must fetch it again.
        val stale = Preferences.getPreference(app, Constant.PREFERENCE_USER_DETAIL).replace("Alex Rowan", "Old Name")
        Preferences.setPreference(app, Constant.PREFERENCE_USER_DETAIL, stale)
        assertTrue(restart() is MyProfileActivity)               // profile completed
        // The name comes back from the backend, so the cache was refreshed on start.
        assertEquals("Alex Rowan", CommonUtils.getUserDetails(app).name)
    }

    @Test
    fun expiredSessionLogsOutAndBlockedUserIsShownTheBlock() {
        val app = AppTest.logIn()
        // Replaces the stored API token with one the backend will not accept.
        val expired = Preferences.getPreference(app, Constant.PREFERENCE_USER_DETAIL)
            .replace(CommonUtils.getApiToken(app), "expired")
        Preferences.setPreference(app, Constant.PREFERENCE_USER_DETAIL, expired)
        assertTrue(restart() is HomeActivity)
        // An expired session clears the login flag and falls back to Home.
        assertFalse(Preferences.getPreference_boolean(app, Constant.PREFERENCE_IS_LOGIN))

        AppTest.logIn("blocked@callevex.test", "Blocked#2024")
        assertTrue(restart() is BlockUserActivity)
        // A blocked user is logged out as well as shown the block screen.
        assertFalse(Preferences.getPreference_boolean(app, Constant.PREFERENCE_IS_LOGIN))
    }

    @Test
    fun pushOpensNotificationOrChatByType() {
        AppTest.logIn()
        // Type "1" opens the notification screen with the title and message passed on.
        val notification = restart(push("1"))
        assertTrue(notification is NotificationActivity)
        assertEquals("Coach", notification.intent.getStringExtra(Constant.NOTIFICATION_TITLE))
        assertEquals("Training at six", notification.intent.getStringExtra(Constant.NOTIFICATION_MESSAGE))
        // Type "2" opens chat.
        assertTrue(restart(push("2")) is ChatActivity)
        assertTrue(restart(push(null)) is MyProfileActivity)      // a push without a type
    }

    @Test
    fun refusedOrEmptyConfigsAndProfileOfferRetry() {
        // The bare read only makes AppTest.backend exist before the splash launches.
        AppTest.backend
        AppTest.served({ null }) { failedStart() }                        // configs without a body
        val refused = """{"status":"500","show":"false","message":""}"""
        // A status of "500" counts as a refusal, like the missing body above.
        val splash = AppTest.served({ refused }) { failedStart() }
        splash.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        // Without a login, Retry ends at Home.
        AppTest.idleUntil("Home") { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(AppTest.next(splash) is HomeActivity)

        val configs = Preferences.getPreference(AppTest.logIn(), Constant.PREFERENCE_CONFIGS)   // as the stand-in sent them
        // The configs succeed but every other request, the profile included, is refused, so this
        // failure comes from the profile step.
        val again = AppTest.served({ if (it == Constant.CONFIGS) configs else refused }) { failedStart() }
        again.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        AppTest.idleUntil("the profile") { shadowOf(again).peekNextStartedActivity() != null }
        // Once Retry succeeds, the logged-in user reaches My profile.
        assertTrue(AppTest.next(again) is MyProfileActivity)
    }

    @Test
    fun splashLeftWithinItsDelayOpensNothing() {
        AppTest.backend
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is destroyed before its delay runs out.
        splash.pause().stop().destroy()
        AppTest.idleFor(3_000)
        AppTest.idleAWhile()   // an answer would have come
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun deviceIdIsTheStoredAndroidId() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67")
        // The first call reads ANDROID_ID.
        assertEquals("5f3a9c0d1e2b4a67", CommonUtils.getDeviceId(app))
        assertEquals("5f3a9c0d1e2b4a67", CommonUtils.getDeviceId(app))   // now from the preference
    }
}
