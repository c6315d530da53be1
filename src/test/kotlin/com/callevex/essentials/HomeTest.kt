/*
 * Checks the home page's banner pager, its dot indicator and the bottom buttons, whose set depends
 * on the shown page and on login. buttons reads the rows of rvBottomButton as TextViews. Logged
 * out, page 0 shows the sign-up caption and three plan buttons, the other pages show two buttons,
 * and the second button opens SelectPlayActivity with a SUBSCRIPTION_ID that depends on the page.
 * Logged in, the first button opens the profile. A last test opens the home screens with stored
 * configs that are missing or lack their home_page.
 */
package com.callevex.essentials

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.callevex.essentials.AppTest.rows
import com.callevex.essentials.AppTest.texts
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.HomeActivity1
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.SelectPlayActivity
import com.callevex.essentials.activity.ShopActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.google.gson.JsonParser
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Every row is cast to TextView, so a row of another view type fails with ClassCastException.
     */
    private fun buttons(home: Activity) = rows(home.findViewById(R.id.rvBottomButton)).map { it as TextView }

    @Test
    fun loggedOutHomeShowsBannersAndItsButtonsOpenSignUpWithTheirPlan() {
        val home = AppTest.startApp()
        val pager = home.findViewById<ViewPager>(R.id.viewPagerHomePage)
        val dots = home.findViewById<SpringDotsIndicator>(R.id.spring_dots_indicator)
        assertEquals(4, pager.adapter!!.count)
        // The indicator keeps its dots in a single LinearLayout child, whose dot count must match
        // the four pages.
        assertEquals(4, (0 until dots.childCount).map { dots.getChildAt(it) }.filterIsInstance<LinearLayout>().single().childCount)
        assertEquals(listOf("Take your game to the next level",
            "Programs for every position\nCoaches in your pocket\nTrack every test\n"), texts(pager).take(2))
        val signUp = home.findViewById<TextView>(R.id.tvSignUpTitle)
        assertEquals("Sign up now", signUp.text.toString())
        assertEquals(View.VISIBLE, signUp.visibility)
        assertEquals(listOf("Basic", "Standard", "Premium"), buttons(home).map { it.text.toString() })

        // Pages 1-3 show the other buttons and no sign-up caption.
        pager.currentItem = 2
        assertEquals(View.GONE, signUp.visibility)
        assertEquals(listOf("Let's play", "Go premium"), buttons(home).map { it.text.toString() })
        buttons(home)[1].performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SelectPlayActivity::class.java.name, started.component!!.className)
        // On page 2 the second button carries plan "3", while on page 0 below it carries "2".
        assertEquals("3", started.getStringExtra(Constant.SUBSCRIPTION_ID))

        pager.currentItem = 0
        assertEquals(View.VISIBLE, signUp.visibility)
        buttons(home)[1].performClick()
        // Here the started screen is built through AppTest.next, so the extra is read from the new
        // activity's own intent.
        val signUpScreen = AppTest.next(home)
        assertTrue(signUpScreen is SelectPlayActivity)
        assertEquals("2", signUpScreen.intent.getStringExtra(Constant.SUBSCRIPTION_ID))
    }

    @Test
    fun loggedInHomeButtonsOpenTheProfile() {
        AppTest.logIn()
        val home = AppTest.launch(HomeActivity::class.java)
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.tvSignUpTitle).visibility)
        buttons(home)[0].performClick()
        assertEquals(MyProfileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeOpensEmptyWithoutStoredConfigsOrTheirHomePage() {
        val app = AppTest.startApp()
        // The stored configs are parsed so that a copy without home_page can be written back.
        val configs = JsonParser.parseString(Preferences.getPreference(app, Constant.PREFERENCE_CONFIGS)).asJsonObject
        configs.getAsJsonObject("data").remove("home_page")
        // Both the empty value and the home_page-less configs must leave each home variant without
        // a pager adapter rather than failing.
        for (stored in listOf("", configs.toString())) {
            Preferences.setPreference(app, Constant.PREFERENCE_CONFIGS, stored)
            for (type in listOf(HomeActivity::class.java, HomeActivity1::class.java))
                assertNull(AppTest.launch(type).findViewById<ViewPager>(R.id.viewPagerHomePage).adapter)
        }
        // The shop in the same side menu opens too, with no address to load.
        Preferences.setPreference(app, Constant.PREFERENCE_CONFIGS, "")
        assertEquals("", AppTest.launch(ShopActivity::class.java).shopUrl)
    }
}
