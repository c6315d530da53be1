/*
 * Walks the mindset, recovery and nutrition screens reached from My profile against BackendStub. A
 * test first signs up a paying user with AppTest.signUpPaid, opens a category through category,
 * then an item through open, which waits for the list to fill before tapping; each new screen is
 * the one the previous screen started, read back with AppTest.next. The checks cover the HTML
 * handed to WebViews, which image and media buttons show, the URLs of started intents and of the
 * video dialog, audio through ShadowMediaPlayer, and screens destroyed before their answers
 * arrive.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.AppTest.next
import com.callevex.essentials.AppTest.rows
import com.callevex.essentials.AppTest.texts
import com.callevex.essentials.activity.FoodNutritionDetailsActivity
import com.callevex.essentials.activity.MindsetActivity
import com.callevex.essentials.activity.MindsetDetailsActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.NutritionActivity
import com.callevex.essentials.activity.RecoveryActivity
import com.callevex.essentials.activity.RecoveryDetailsActivity
import com.callevex.essentials.global.Constant
import com.callevex.essentials.webservice.RequestInterface
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ContentTest {

    /** Opens the profile category [name] as the user does (My profile, tap the category). */
    private fun category(name: String): Activity {
        val profile = AppTest.launch(MyProfileActivity::class.java)
        val list = profile.findViewById<RecyclerView>(R.id.rcvForProfile)
        // The tapped row is the first whose texts include name; if none does, indexOfFirst gives
        // -1 and rows(list)[-1] throws.
        AppTest.clickRow(list, rows(list).indexOfFirst { name in texts(it) })
        return next(profile)
    }

    /** Waits for the list [id] of [screen] to fill from the stand-in, taps row [index] and opens what it started. */
    private fun open(screen: Activity, id: Int, index: Int): Activity {
        val list = screen.findViewById<RecyclerView>(id)
        // An adapter not yet set counts as zero items, so the wait also covers the time before the
        // first answer.
        AppTest.idleUntil("the list") { list.adapter?.itemCount ?: 0 > 0 }
        AppTest.clickRow(list, index)
        return next(screen)
    }

    /**
     * Media and page links are expected as paths under the base URL the app is pointed at, so base
     * + "media/mind-focus.pdf" is the full address; the !! fails if no base was set.
     */
    private val base get() = System.getProperty(RequestInterface.BASE_URL_SETTING)!!

    private fun header(screen: Activity) = screen.findViewById<TextView>(R.id.tvHeader).text.toString()

    @Test
    fun mindsetDetailsShowTextImageAndTheirMedia() {
        // The first mindset item carries text, image, video, PDF and audio, so all four media
        // views must show.
        AppTest.signUpPaid()
        val list = category("Mindset")
        val details = open(list, R.id.rvMindset, 0) as MindsetDetailsActivity
        AppTest.idleUntil("the details") { header(details) == "Match-day focus" }
        assertEquals("<p>A five-minute routine to settle nerves before kick-off.</p>",
            shadowOf(details.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        for (id in listOf(R.id.imgPage, R.id.ivPlay, R.id.ivPdf, R.id.ivAudio))
            assertEquals(View.VISIBLE, details.findViewById<View>(id).visibility)

        details.findViewById<View>(R.id.ivPdf).performClick()
        val pdf = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        assertEquals(base + "media/mind-focus.pdf", pdf.dataString)

        details.findViewById<View>(R.id.ivPlay).performClick()
        // The video plays in a dialog, so its VideoView is read from the latest dialog shown.
        val video = ShadowDialog.getLatestDialog().findViewById<VideoView>(R.id.videoview)
        assertEquals(base + "media/mind-focus.mp4", shadowOf(video).videoPath)

        val audio = DataSource.toDataSource(base + "media/mind-focus.wav")
        // ShadowMediaPlayer needs media info registered for a data source before it is prepared;
        // MediaInfo(500, 0) gives a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(audio, ShadowMediaPlayer.MediaInfo(500, 0))
        details.findViewById<View>(R.id.ivAudio).performClick()
        AppTest.idleUntil("the audio") { details.mp.isPlaying }
        assertEquals(audio, shadowOf(details.mp).dataSource)

        // An item without a video shows no play button.
        val other = open(list, R.id.rvMindset, 1)
        // open is called on list again, so next answers the screen started by this second tap.
        AppTest.idleUntil("the second item") { header(other) == "Bouncing back" }
        assertEquals(View.GONE, other.findViewById<View>(R.id.ivPlay).visibility)
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.ivPdf).visibility)
    }

    @Test
    fun lapsedSubscriptionClosesTheContentLists() {
        // Only logged in, without the paid sign-up, each of the three list screens must finish
        // itself with the lapsed-subscription toast.
        AppTest.logIn()
        for (type in listOf(MindsetActivity::class.java, RecoveryActivity::class.java, NutritionActivity::class.java)) {
            val list = AppTest.launch(type)
            AppTest.idleUntil("498 to close ${type.simpleName}") { list.isFinishing }
            assertEquals("Your subscription has lapsed. Please renew your plan to continue.", AppTest.lastToast())
        }
    }

    @Test
    fun recoveryDetailsShowTextAndImage() {
        AppTest.signUpPaid()
        val list = category("Recovery")
        // Row 1 has an image and row 2 has none, so ivBG goes from VISIBLE to GONE between the two
        // detail screens.
        val details = open(list, R.id.rvRecovery, 1)
        assertEquals("Cool-down stretch", header(details))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ivBG).visibility)
        assertEquals("<p>Ten minutes of gentle stretching after every session. Don't skip it.</p>",
            shadowOf(details.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
        val noImage = open(list, R.id.rvRecovery, 2)
        assertEquals("Foam rolling", header(noImage))
        assertEquals(View.GONE, noImage.findViewById<View>(R.id.ivBG).visibility)

        // A colour and a percent sign in the text reach the page as they are.
        val html = "<p style=\"color:#2e7d32\">Sleep 100% of the night.</p>"
        // The screen takes its item as JSON under Constant.SLUG_RECOVERY; Gson builds it so the
        // quotes in the HTML are escaped.
        val own = AppTest.launch(RecoveryDetailsActivity::class.java,
            Intent().putExtra(Constant.SLUG_RECOVERY, Gson().toJson(mapOf("name" to "Sleep", "detail" to html))))
        // The "#" and "%" in the HTML must not be altered: the data handed to loadDataWithBaseURL
        // equals it character for character.
        assertEquals(html, shadowOf(own.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun leavingContentScreensDropsTheirAnswersAndStopsTheAudio() {
        AppTest.signUpPaid()
        // Left before the stand-in answers (nothing runs the main looper until settle): the
        // answers change nothing on the closed screens.
        val mindset = Robolectric.buildActivity(MindsetActivity::class.java).create().start().resume().pause().stop().destroy()
        // Built with the same create-to-destroy chain, the dish screen is also destroyed with its
        // recipe request unanswered.
        val dish = Robolectric.buildActivity(FoodNutritionDetailsActivity::class.java,
            Intent().putExtra(Constant.FOOD_DATA, """{"id":"4","name":"Dinner"}""")).create().start().resume().pause().stop().destroy()
        // The answers now arrive and are handled; the closed screens must show no adapter and an
        // empty chef name.
        AppTest.idleAWhile()
        assertNull(mindset.get().findViewById<RecyclerView>(R.id.rvMindset).adapter)
        assertEquals("", dish.get().findViewById<TextView>(R.id.tvChef).text.toString())

        // Left while its audio plays: the player is released.
        val details = Robolectric.buildActivity(MindsetDetailsActivity::class.java,
            Intent().putExtra(Constant.SLUG_MINDSET, """{"slug":"match-day-focus"}""")).setup()
        AppTest.idleUntil("the details") { header(details.get()) == "Match-day focus" }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/mind-focus.wav"), ShadowMediaPlayer.MediaInfo(500, 0))
        details.get().findViewById<View>(R.id.ivAudio).performClick()
        AppTest.idleUntil("the audio") { details.get().mp.isPlaying }
        details.pause().stop().destroy()
        // ShadowMediaPlayer reaches State.END only once release has been called, so destroying the
        // screen must release its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(details.get().mp).state)
    }

    @Test
    fun foodPlanWeeksDaysAndDishDetails() {
        AppTest.signUpPaid()
        val food = open(category("Nutrition"), R.id.rvNutrition, 0)
        assertEquals("Food Nutrition", header(food))
        val tabs = food.findViewById<TabLayout>(R.id.tabWeek)
        // The week tabs are added only when the plan arrives.
        AppTest.idleUntil("the weeks") { tabs.tabCount > 0 }
        assertEquals(listOf("Week 1", "Week 2"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // A Retry from a no-internet snackbar, sent after the plan has loaded, adds no weeks.
        food.sendBroadcast(Intent("NO_INTERNET"))
        AppTest.idleAWhile()
        // Still two tabs after the broadcast is handled: a repeated load must not add the weeks
        // again.
        assertEquals(2, tabs.tabCount)
        val date = food.findViewById<TextView>(R.id.tvDate)
        val days = food.findViewById<RecyclerView>(R.id.rvWeek)
        val dishes = food.findViewById<RecyclerView>(R.id.rvFood)
        // The second text of each dish row is taken as its name.
        fun dishNames() = rows(dishes).map { texts(it)[1] }
        assertEquals("Training week", date.text.toString())
        assertEquals(listOf("Monday", "Tuesday", "Wednesday"), rows(days).map { texts(it).single() })
        assertEquals(listOf("Oats with berries", "Chicken rice bowl", "Salmon with sweet potato"), dishNames())

        // Week 2 has days of two and three dishes: the grid follows each change of size.
        tabs.getTabAt(1)!!.select()
        // Selecting week 2 changes the caption and the days at once, with Thursday's two dishes
        // shown first.
        assertEquals("Match week", date.text.toString())
        assertEquals(listOf("Thursday", "Friday", "Saturday"), rows(days).map { texts(it).single() })
        assertEquals(listOf("Oats with berries", "Chicken rice bowl"), dishNames())
        // Saturday has three dishes and Friday two, so the grid grows from 2 to 3 rows and shrinks
        // back, each time with the exact names.
        AppTest.clickRow(days, 2)
        assertEquals(listOf("Oats with berries", "Banana and peanut butter toast", "Salmon with sweet potato"), dishNames())
        AppTest.clickRow(days, 1)
        assertEquals(listOf("Banana and peanut butter toast", "Salmon with sweet potato"), dishNames())

        AppTest.clickRow(dishes, 1)
        val dish = next(food)
        assertEquals("Dinner", header(dish))
        // The header comes with the tapped dish, but the recipe fields fill only after the details
        // answer, so the chef's name is awaited.
        AppTest.idleUntil("the recipe") { dish.findViewById<TextView>(R.id.tvChef).text.isNotEmpty() }
        assertEquals(listOf("Salmon with sweet potato", "2 people", "30 min", "Chef Leo"),
            listOf(R.id.tvTitle, R.id.tvServe, R.id.tvTime, R.id.tvChef).map { dish.findViewById<TextView>(it).text.toString() })
        // Each row's texts are joined with single spaces and compared as whole lines.
        fun lines(id: Int) = rows(dish.findViewById(id)).map { texts(it).joinToString(" ") }
        assertEquals(listOf("Dinner", "Match eve"), lines(R.id.rvRoutine))
        assertEquals(listOf("1) 2 salmon fillets", "2) 2 sweet potatoes", "3) Green beans"), lines(R.id.rvIngredients))
        assertEquals(3, lines(R.id.rvMethods).size)
        assertTrue(lines(R.id.rvMethods)[2].endsWith("Serve with green beans."))
    }

    @Test
    fun drinkNutritionOpensItsPdfAndShop() {
        AppTest.signUpPaid()
        val nutrition = category("Nutrition")
        val drink = open(nutrition, R.id.rvNutrition, 1)
        assertEquals("Drink Nutrition", header(drink))
        val pdf = drink.findViewById<View>(R.id.cardPdf)
        // The PDF card becomes visible only once the drink answer has arrived, so its visibility
        // is what is awaited.
        AppTest.idleUntil("the drink links") { pdf.visibility == View.VISIBLE }
        pdf.performClick()
        assertEquals(base + "media/hydration-guide.pdf", shadowOf(drink).nextStartedActivity.dataString)
        drink.findViewById<View>(R.id.cardShop).performClick()
        val shop = shadowOf(drink).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shop.action)
        assertEquals(base + "pages/shop.html", shop.dataString)
    }
}
