/*
 * Exercises the notification list and push messages under Robolectric. The list tests log in as
 * the athlete, open the list from the menu, page through it by scrolling, and compare rows with
 * the notifications AppTest.backend holds: read colouring, which screen a tap opens, one request
 * for a pending page, and a retry after going offline. The push tests build the messaging service
 * directly, feed it RemoteMessages made from a Bundle, and read what was posted from the shadow
 * NotificationManager. They then replay each notification's content intent through the splash
 * screen to see where it lands.
 */
package com.callevex.essentials

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.ChatTest.Companion.ATHLETE
import com.callevex.essentials.ChatTest.Companion.PASSWORD
import com.callevex.essentials.activity.ChatActivity
import com.callevex.essentials.activity.NotificationActivity
import com.callevex.essentials.activity.NotificationListActivity
import com.callevex.essentials.activity.SplashActivity
import com.callevex.essentials.fcm.MyFirebaseMessagingService
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    /**
     * Scrolling first makes the holder for [at] exist. The idle lets layout run, because
     * findViewHolderForAdapterPosition answers null for a row that is not laid out, and the !!
     * turns that into a failure here.
     */
    private fun row(list: RecyclerView, at: Int): View {
        list.scrollToPosition(at)
        AppTest.idleFor(0)
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    /** Logs in and opens the notification list at its first page. */
    private fun openList(): Pair<NotificationListActivity, RecyclerView> {
        val screen = AppTest.menu(AppTest.logIn(ATHLETE, PASSWORD), R.string.menu_notification) as NotificationListActivity
        val list = screen.findViewById<RecyclerView>(R.id.rvNotification)
        // The first page holds 10 rows; the tests that page further expect 12 in all, so the next
        // page adds 2.
        AppTest.idleUntil("the first page") { list.adapter?.itemCount == 10 }
        return screen to list
    }

    /** Scrolls to the list end, up a little, and to the end again, with no answer let in between. */
    private fun endTwice(list: RecyclerView) {
        // 100_000 pixels is far more than the list's height, so each large step reaches the end
        // and fires the end-of-list load again before the looper runs.
        list.scrollBy(0, 100_000)
        list.scrollBy(0, -100)
        list.scrollBy(0, 100_000)
    }

    /**
     * Rows are CardViews and show read state only by background colour: white while unread and
     * grayFullTrans once read, as the assertions below expect.
     */
    private fun colour(row: View) = (row as CardView).cardBackgroundColor.defaultColor

    /**
     * The title, message and type keys become the RemoteMessage data. Type "1" routes to the
     * detail screen and "2" to the chat, as the push tests assert.
     */
    private fun push(service: MyFirebaseMessagingService, message: String, type: String) =
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "Coach"); putString("message", message); putString("type", type)
        }))

    /** Taps [posted] as the system does; answers the screen that the splash routes the push to. */
    private fun tap(posted: android.app.Notification): Activity {
        // savedIntent is the Intent the PendingIntent wraps, so launching the splash with it
        // stands in for the system handling the tap.
        val splash = AppTest.launch(SplashActivity::class.java, shadowOf(posted.contentIntent).savedIntent)
        // Three seconds are advanced before the wait, so any delayed routing in the splash has run
        // by the time the started activity is checked.
        AppTest.idleFor(3_000)
        AppTest.idleUntil("the splash to route the push") { shadowOf(splash).peekNextStartedActivity() != null }
        return AppTest.next(splash)
    }

    @Test
    fun pagedListMarksReadAndOpens() {
        val profile = AppTest.logIn(ATHLETE, PASSWORD)
        val screen = AppTest.menu(profile, R.string.menu_notification) as NotificationListActivity
        val list = screen.findViewById<RecyclerView>(R.id.rvNotification)
        AppTest.idleUntil("the first page") { list.adapter?.itemCount == 10 }
        // The first end-scroll asks for the next page, taking the row count from 10 to 12.
        list.scrollBy(0, 100_000)
        AppTest.idleUntil("the second page") { list.adapter!!.itemCount == 12 }
        list.scrollBy(0, 100_000)                                   // past the end: an empty page
        // screen.isScroll turning false and the latest dialog closing together mark the empty page
        // as answered.
        AppTest.idleUntil("the empty page") { !screen.isScroll && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.VISIBLE, list.visibility)
        val grey = ContextCompat.getColor(screen, R.color.grayFullTrans)
        assertEquals(grey, colour(row(list, 11)))                      // the oldest, read before

        // newest first: row 0 is the newest (type 1: the detail screen); type 2 opens the chat
        val newest = AppTest.backend.notifications(ATHLETE).last()
        assertEquals(ContextCompat.getColor(screen, R.color.white), colour(row(list, 0)))
        row(list, 0).performClick()
        // Waiting for the next activity also covers the read mark: the backend entry and the row
        // colour are both checked right after it.
        AppTest.idleUntil("the read mark") { shadowOf(screen).peekNextStartedActivity() != null }
        assertTrue(AppTest.backend.notifications(ATHLETE).last().read)
        assertEquals(grey, colour(row(list, 0)))
        val detail = AppTest.next(screen) as NotificationActivity
        assertEquals(newest.title, detail.findViewById<TextView>(R.id.tvNotificationTitle).text.toString())
        assertEquals(newest.description, detail.findViewById<TextView>(R.id.tvNotificationDesc).text.toString())

        // Reversing the backend list turns backend order into row order. For example, with 12
        // entries and the newest type "2" at backend index 9, the reversed index and the row
        // tapped is 2.
        row(list, AppTest.backend.notifications(ATHLETE).asReversed().indexOfFirst { it.type == "2" }).performClick()
        AppTest.idleUntil("the chat") { shadowOf(screen).peekNextStartedActivity() != null }
        assertTrue(AppTest.next(screen) is ChatActivity)
    }

    @Test
    fun thePendingPageIsAskedOnceAndEachDialogCloses() {
        val (screen, list) = openList()
        // Dialogs shown before the scrolls are counted, so that only the ones this test opens are
        // checked to be closed.
        val dialogs = ShadowDialog.getShownDialogs().size
        endTwice(list)
        // Two end-scrolls leave pageNumber at "1", so the second one is not counted as a further
        // page while the first is pending.
        assertEquals("1", screen.pageNumber)
        list.findViewHolderForAdapterPosition(9)!!.itemView.performClick()    // a row read while the page loads
        // 12 rows means the second page was added once, and every dialog opened since the count
        // must be closed.
        AppTest.idleUntil("both answers and no dialog left") {
            list.adapter!!.itemCount == 12 && ShadowDialog.getShownDialogs().drop(dialogs).none { it.isShowing }
        }
    }

    @Test
    fun aPageMissedOfflineComesOnRetry() {
        val (screen, list) = openList()
        // setDefaultNetworkActive(false) on the shadow ConnectivityManager makes the screen see no
        // connection when its end-scroll fires.
        val network = shadowOf(screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        network.setDefaultNetworkActive(false)
        endTwice(list)
        AppTest.idleFor(1_000)
        network.setDefaultNetworkActive(true)
        // The snackbar's action view is tapped once the network is back, so the page missed
        // offline is asked for again.
        screen.window.decorView.findViewById<TextView>(R.id.snackbar_action).performClick()    // Retry
        AppTest.idleUntil("the missed page") { list.adapter!!.itemCount == 12 }
    }

    @Test
    fun pushTokenIsSentAndAMessageOpensTheAppAtIt() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The token arrives before login, and the test expects login to store it as the user's
        // deviceToken in the backend.
        service.onNewToken("push-token-1")
        val profile = AppTest.logIn(ATHLETE, PASSWORD)
        assertEquals("push-token-1", AppTest.backend.user(ATHLETE)!!.deviceToken)

        push(service, "New plan is up", "1")
        val manager = profile.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also asserts that exactly one notification was posted for this one push.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Coach", shadowOf(posted).contentTitle)
        assertEquals("New plan is up", shadowOf(posted).contentText)

        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // The content intent targets the splash with IS_FROM_FCM under IS_FROM_NOTIFICATION, which
        // lets the splash tell a push tap from a normal start.
        assertEquals(Constant.IS_FROM_FCM, intent.getStringExtra(Constant.IS_FROM_NOTIFICATION))
        val shown = tap(posted) as NotificationActivity
        assertEquals("New plan is up", shown.findViewById<TextView>(R.id.tvNotificationDesc).text.toString())
        assertTrue(Preferences.getPreference_boolean(shown, Constant.PREFERENCE_IS_LOGIN))
    }

    @Test
    fun eachPushOpensItsOwnScreen() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val profile = AppTest.logIn(ATHLETE, PASSWORD)
        push(service, "Kit check", "1")
        val second = System.currentTimeMillis() / 1000
        // The second push is delayed into the next second so the two notifications get different
        // ids. With one id, the second would replace the first and the pair below could not be
        // destructured.
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20)   // ids are the send time in seconds
        push(service, "New chat message", "2")

        val manager = profile.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sorting by text puts "Kit check" before "New chat message", which fixes which
        // notification lands in which name.
        val (kitCheck, chat) = shadowOf(manager).allNotifications.sortedBy { shadowOf(it).contentText.toString() }
        // Tapping the chat first and the kit check second shows that each notification keeps its
        // own intent rather than the latest one.
        assertTrue(tap(chat) is ChatActivity)
        val shown = tap(kitCheck) as NotificationActivity
        assertEquals("Kit check", shown.findViewById<TextView>(R.id.tvNotificationDesc).text.toString())
    }
}
