/*
 * Drives the side menu of the app's screens under Robolectric, reading each entry's title from
 * rvDrawerMenu and tapping entries by title. The tap helper clicks the row whose title matches,
 * then pops the host's next started intent and reduces it to a class name, so each test can set
 * titles against the screens they should open. The logged-out and logged-in menus are checked
 * separately, and logout is checked through its confirm dialog and the login preferences it
 * clears. Because reading nextStartedActivity removes that intent from the queue, each tap sees
 * only the start its own click caused.
 */
package com.callevex.essentials

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.AboutPlayActivity
import com.callevex.essentials.activity.ChangePasswordActivity
import com.callevex.essentials.activity.ChatActivity
import com.callevex.essentials.activity.ContactActivity
import com.callevex.essentials.activity.FAQActivity
import com.callevex.essentials.activity.FitnessActivity
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.LoginActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.NotificationListActivity
import com.callevex.essentials.activity.ProgramActivity
import com.callevex.essentials.activity.SelectPlayActivity
import com.callevex.essentials.activity.ShopActivity
import com.callevex.essentials.activity.TestimonialActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    private fun menu(host: Activity) = host.findViewById<RecyclerView>(R.id.rvDrawerMenu)

    /**
     * Titles come back in row order, and that order is both asserted and used by tap to find a
     * row's position.
     */
    private fun labels(host: Activity) = AppTest.rows(menu(host)).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    /** Taps the entry and answers the name of the screen it started (null: none). */
    private fun tap(host: Activity, label: String): String? {
        // indexOf picks the first row with this title, so if two entries shared a title, the tap
        // would always land on the first one.
        AppTest.clickRow(menu(host), labels(host).indexOf(label))
        // The short class name keeps a leading dot, so only the text after the last dot is kept,
        // for example "LoginActivity"; null means the click started nothing.
        return shadowOf(host).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.')
    }

    @Test
    fun loggedOutMenuOpensItsScreens() {
        AppTest.startApp()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val host = home.get()
        // The whole list is compared, so an added, removed or reordered entry fails here.
        assertEquals(listOf("Home", "About Play", "Shop", "FAQ", "Testimonials", "Contact Us", "Login", "Sign Up"), labels(host))
        assertNull(tap(host, "Home"))                             // the screen that is up
        // The title is the assertion message, so a failure names the entry whose screen was wrong.
        mapOf("About Play" to AboutPlayActivity::class, "Shop" to ShopActivity::class, "FAQ" to FAQActivity::class,
            "Testimonials" to TestimonialActivity::class, "Contact Us" to ContactActivity::class, "Login" to LoginActivity::class
        ).forEach { (label, screen) -> assertEquals(label, screen.simpleName, tap(host, label)) }
        assertNull(tap(host, "Login"))                            // Login is up: the tap only closes the menu
        home.pause().resume()                                     // back from Login: the menu's place rolls back
        // Once Home is resumed, the same Login entry starts LoginActivity again.
        assertEquals("LoginActivity", tap(host, "Login"))
        assertEquals("SelectPlayActivity", tap(host, "Sign Up"))
        // Sign Up finishes the host Home screen as well as opening the plan choice.
        assertTrue(host.isFinishing)
    }

    @Test
    fun loggedInMenuOpensItsScreens() {
        // The returned host is the screen that holds the logged-in menu and the user name header.
        val host = AppTest.logIn()
        assertEquals("Alex Rowan", host.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals(listOf("Home", "My Profile", "Fitness", "Rehab", "Body Weight", "Gym", "Change Password", "Shop",
            "Notifications", "Live Chat", "FAQ", "Testimonials", "About Play", "Contact Us", "Logout"), labels(host))
        mapOf("Fitness" to FitnessActivity::class, "Change Password" to ChangePasswordActivity::class,
            "Shop" to ShopActivity::class, "Notifications" to NotificationListActivity::class, "Live Chat" to ChatActivity::class,
            "FAQ" to FAQActivity::class, "Testimonials" to TestimonialActivity::class, "About Play" to AboutPlayActivity::class,
            "Contact Us" to ContactActivity::class
        ).forEach { (label, screen) -> assertEquals(label, screen.simpleName, tap(host, label)) }
        // These three entries all open ProgramActivity and differ only in the "type" extra, so the
        // intent is inspected directly rather than through tap's class name.
        mapOf("Rehab" to "rehab", "Body Weight" to "body-weight", "Gym" to "gym").forEach { (label, type) ->
            AppTest.clickRow(menu(host), labels(host).indexOf(label))
            val program = shadowOf(host).nextStartedActivity
            assertEquals(ProgramActivity::class.java.name, program.component!!.className)
            assertEquals(type, program.getStringExtra("type"))
        }
        // The host here is not Home, so the Home entry really starts HomeActivity.
        assertEquals("HomeActivity", tap(host, "Home"))
        // A fresh Home screen is built to check that My Profile also opens from Home's own menu.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("MyProfileActivity", tap(home, "My Profile"))
    }

    @Test
    fun logoutAsksThenClearsTheSession() {
        val host = AppTest.logIn()
        tap(host, "Logout")
        // The negative button must leave the session alone and start nothing.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvNegative).performClick()
        assertTrue(Preferences.getPreference_boolean(host, Constant.PREFERENCE_IS_LOGIN))
        assertNull(shadowOf(host).nextStartedActivity)

        // The dialog is asked for a second time, this time to confirm.
        tap(host, "Logout")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to logout?", dialog.findViewById<TextView>(R.id.tvMsg).text.toString())
        dialog.findViewById<TextView>(R.id.tvPositive).performClick()
        assertFalse(dialog.isShowing)
        // Confirming clears the login flag and the stored user detail, then sends the user to
        // HomeActivity.
        assertFalse(Preferences.getPreference_boolean(host, Constant.PREFERENCE_IS_LOGIN))
        assertEquals("", Preferences.getPreference(host, Constant.PREFERENCE_USER_DETAIL))
        assertEquals(HomeActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertNull(tap(home, "Home"))                             // Home is up: its entry only closes the menu
    }
}
