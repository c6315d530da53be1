/*
 * Checks the login screen and the flows around it: field checks, a wrong password, a successful
 * login and what it saves, forgot password, and login answers with status 401 or 403. The logIn
 * helper fills both fields, clicks, and returns the latest toast right away. That catches
 * field-check messages, which show at once, while server answers are awaited with
 * AppTest.idleUntil. The last test leaves forgot password while its request is in flight and
 * checks that nothing happens after.
 */
package com.callevex.essentials

import android.view.View
import android.widget.EditText
import com.callevex.essentials.activity.BlockUserActivity
import com.callevex.essentials.activity.ForgotPasswordActivity
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.LoginActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun logIn(login: LoginActivity, email: String, password: String): String? {
        login.findViewById<EditText>(R.id.etUsername).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.llLogin).performClick()
        // Read right after the click, so only a message shown at once is caught here.
        return AppTest.lastToast()
    }

    @Test
    fun loginSavesTheUserAndOpensTheProfile() {
        val screen = AppTest.logIn("athlete@callevex.test", "Athlete#2024")
        assertTrue(screen is MyProfileActivity)
        assertTrue(Preferences.getPreference_boolean(screen, Constant.PREFERENCE_IS_LOGIN))
        assertEquals("Alex Rowan", CommonUtils.getUserDetails(screen).name)
        // The saved API token must match the one the backend holds for this user.
        assertEquals(AppTest.backend.user("athlete@callevex.test")!!.apiToken, CommonUtils.getApiToken(screen))
    }

    @Test
    fun loginChecksItsFieldsAndShowsTheRefusal() {
        val login = AppTest.launch(LoginActivity::class.java)
        // The e-mail is checked for being empty, then for its form, and only then is the password
        // checked.
        assertEquals("Please enter your e-mail address.", logIn(login, "", "x"))
        assertEquals("Please enter a valid e-mail address.", logIn(login, "athlete@", "x"))
        assertEquals("Please enter your password.", logIn(login, "athlete@callevex.test", ""))
        logIn(login, "athlete@callevex.test", "Wrong#2024")
        AppTest.idleUntil("the refusal") { AppTest.lastToast() == "The e-mail or password is incorrect." }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(Preferences.getPreference_boolean(login, Constant.PREFERENCE_IS_LOGIN))
    }

    @Test
    fun forgotPasswordRefusesUnknownAndAcceptsKnownEmail() {
        val login = AppTest.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val forgot = AppTest.next(login) as ForgotPasswordActivity
        val email = forgot.findViewById<EditText>(R.id.etUsername)
        forgot.findViewById<View>(R.id.cvResetPassword).performClick()
        assertEquals("Please enter your e-mail address.", AppTest.lastToast())

        email.setText("nobody@callevex.test")
        forgot.findViewById<View>(R.id.cvResetPassword).performClick()
        AppTest.idleUntil("the refusal") { AppTest.lastToast() == "No account is registered with this e-mail address." }
        // A refused address keeps the screen open, while an accepted one finishes it with a
        // confirming toast.
        assertFalse(forgot.isFinishing)

        email.setText("athlete@callevex.test")
        forgot.findViewById<View>(R.id.cvResetPassword).performClick()
        AppTest.idleUntil("the reset") { forgot.isFinishing }
        assertEquals("We have sent password reset instructions to athlete@callevex.test.", AppTest.lastToast())
    }

    @Test
    fun loginRefusedAsExpiredLogsOutAndAsBlockedShowsTheBlock() {
        val home = AppTest.startApp()
        val statuses = ArrayDeque(listOf("401", "403"))               // the stand-in answers a login 200 or 400 only
        // Each served answer takes the next status in order: the first login gets 401 and the
        // second gets 403, after which removeFirstOrNull gives null.
        AppTest.served({ statuses.removeFirstOrNull()?.let { """{"status":"$it","show":"false","message":""}""" } }) {
            val login = AppTest.menu(home, R.string.menu_login) as LoginActivity
            logIn(login, "athlete@callevex.test", "Athlete#2024")
            AppTest.idleUntil("the logout") { shadowOf(login).peekNextStartedActivity() != null }
            // The 401 logs the user out and starts HomeActivity.
            val again = AppTest.next(login) as HomeActivity
            assertFalse(Preferences.getPreference_boolean(again, Constant.PREFERENCE_IS_LOGIN))
            assertTrue(AppTest.menu(again, R.string.menu_login) is LoginActivity)   // the menu's Login opens it again

            val blocked = AppTest.launch(LoginActivity::class.java)
            logIn(blocked, "blocked@callevex.test", "Blocked#2024")
            // The 403 on the second login starts the block screen.
            AppTest.idleUntil("the block") { shadowOf(blocked).peekNextStartedActivity() != null }
            assertEquals(BlockUserActivity::class.java.name, shadowOf(blocked).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun forgotPasswordLeftWhileSendingDoesNothingAfter() {
        // Only the evaluation of AppTest.backend matters here, and its value is discarded.
        AppTest.backend
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        forgot.get().findViewById<EditText>(R.id.etUsername).setText("athlete@callevex.test")
        forgot.get().findViewById<View>(R.id.cvResetPassword).performClick()
        forgot.pause().stop().destroy()
        // Earlier toasts are cleared, so a null lastToast proves nothing was shown after destroy.
        ShadowToast.reset()
        AppTest.idleAWhile()
        assertNull(AppTest.lastToast())
        assertFalse(forgot.get().isFinishing)
    }
}
