/*
 * Checks the content screens. The testimonials list comes from the side menu. The shop, FAQ, about
 * and terms pages load addresses built from the base URL system property. The shop loads on Retry
 * after starting offline. Several screens are launched directly with extras, and their content is
 * checked against those extras. Helpers read a screen's header text and the last URL loaded into a
 * WebView through its shadow, which is null until a load happens.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.callevex.essentials.AppTest.next
import com.callevex.essentials.AppTest.rows
import com.callevex.essentials.AppTest.texts
import com.callevex.essentials.activity.CreateAccountActivity
import com.callevex.essentials.activity.HomeActivity1
import com.callevex.essentials.activity.PrivacyAndPolicyActivity
import com.callevex.essentials.activity.SelectPlayActivity
import com.callevex.essentials.activity.ShopActivity
import com.callevex.essentials.activity.VideoActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.Video
import com.callevex.essentials.webservice.RequestInterface
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    /**
     * The base is read from the RequestInterface.BASE_URL_SETTING system property on every use,
     * and the !! fails the test if it is unset.
     */
    private val base get() = System.getProperty(RequestInterface.BASE_URL_SETTING)!!

    private fun header(screen: Activity) = screen.findViewById<TextView>(R.id.tvHeader).text.toString()

    private fun loaded(screen: Activity, id: Int) = shadowOf(screen.findViewById<WebView>(id)).lastLoadedUrl

    @Test
    fun testimonialsFromTheSideMenu() {
        val page = AppTest.menu(AppTest.startApp(), R.string.menu_testimonials)
        assertEquals("Testimonials", header(page))
        val list = page.findViewById<RecyclerView>(R.id.rcvTestimonial)
        AppTest.idleUntil("the testimonials") { list.adapter!!.itemCount > 0 }
        // Each row becomes the list of its visible texts, in layout order.
        val rows = rows(list).map { texts(it) }
        assertEquals(3, rows.size)
        // A row reads author first, then the quote.
        assertEquals(listOf("Maria, 15", "I got faster in six weeks and made the first team."), rows[0])
        assertEquals("Lena's dad", rows[2][0])
    }

    @Test
    fun webPagesLoadTheirAddressFromTheConfigs() {
        val home = AppTest.startApp()
        // Each Triple holds a menu label, the WebView id on the screen it opens, and the page
        // name. The header must equal the label's string.
        for ((label, id, page) in listOf(Triple(R.string.menu_shop, R.id.webView, "shop"),
                Triple(R.string.menu_faq, R.id.webViewFAQ, "faq"), Triple(R.string.menu_about_play, R.id.webViewAboyPlay, "about-us"))) {
            val screen = AppTest.menu(home, label)
            assertEquals(home.getString(label), header(screen))
            assertEquals("$base" + "pages/$page.html", loaded(screen, id))
        }
        // The account form is launched with player and subscription extras, and its terms row then
        // opens the terms page checked below.
        val form = AppTest.launch(CreateAccountActivity::class.java, Intent()
            .putExtra(Constant.PLAYER_NUMBER, "7").putExtra(Constant.PLAYER_POSITION, "Winger")
            .putExtra(Constant.PLAYER_DETAILS, "Wide and fast").putExtra(Constant.SUBSCRIPTION_ID, "2"))
        form.findViewById<View>(R.id.llTnC).performClick()
        val terms = next(form)
        assertEquals("Terms and Conditions", header(terms))
        assertEquals(base + "pages/terms-conditions.html", loaded(terms, R.id.webViewTandC))
    }

    @Test
    fun shopOpenedOfflineLoadsOnRetry() {
        AppTest.startApp()
        // The activity is built without setup so the network can be turned off before onCreate,
        // and the very first load sees no connection.
        val controller = Robolectric.buildActivity(ShopActivity::class.java)
        val network = shadowOf(controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        network.setDefaultNetworkActive(false)
        val shop = controller.setup().get()
        AppTest.idleFor(1_000)
        // Null here means nothing was loaded while offline.
        assertNull(loaded(shop, R.id.webView))
        network.setDefaultNetworkActive(true)
        shop.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()
        AppTest.idleUntil("the shop after Retry") { loaded(shop, R.id.webView) != null }
        assertEquals(base + "pages/shop.html", loaded(shop, R.id.webView))
    }

    @Test
    fun screensNothingStartsShowWhatTheirExtrasSay() {
        // The privacy screen loads a fixed address that does not use the base URL.
        val privacy = AppTest.launch(PrivacyAndPolicyActivity::class.java)
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https://app.example/frontend/terms-condition.pdf",
            loaded(privacy, R.id.webViewPP))

        val clip = Video("2", "10", "Squat", base + "media/video-2.mp4", null, "true", "1", "12")
        // The clip travels as Gson JSON under the "program-video" extra. The screen's header and
        // the VideoView's URI come from its name and media address.
        val video = AppTest.launch(VideoActivity::class.java, Intent().putExtra("program-video", Gson().toJson(clip)))
        assertEquals("Squat", header(video))
        assertEquals(base + "media/video-2.mp4", shadowOf(video.findViewById<VideoView>(R.id.videoView)).videoURIString)

        AppTest.startApp()
        val home = AppTest.launch(HomeActivity1::class.java)
        // The home pager holds four pages.
        assertEquals(4, home.findViewById<ViewPager>(R.id.viewPagerHomePage).adapter!!.count)
        val buttons = rows(home.findViewById(R.id.rcvBottomButton))
        // Each bottom button has exactly one text, and single() fails otherwise.
        assertEquals(listOf("Basic", "Standard", "Premium"), buttons.map { texts(it).single() })
        // Tapping the third button, Premium, starts SelectPlayActivity with subscription id "3".
        buttons[2].performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SelectPlayActivity::class.java.name, started.component!!.className)
        assertEquals("3", started.getStringExtra(Constant.SUBSCRIPTION_ID))
    }
}
