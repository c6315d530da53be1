package com.callevex.essentials

import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherSavesConfigsAndShowsHome() {
        val home = AppTest.startApp()
        assertTrue(Preferences.getPreference(home, Constant.PREFERENCE_CONFIGS).contains("home_page"))
        assertEquals(4, home.findViewById<ViewPager>(R.id.viewPagerHomePage).adapter!!.count)
    }

    @Test
    fun paidSignUpLogsIn() {
        val email = AppTest.signUpPaid()
        assertTrue(AppTest.backend.user(email) != null)
    }
}
