/*
 * Drives the live-chat screen against BackendStub: messages are seeded through RequestInterface
 * with blockingFirst, so they are stored before the screen asks for them, and the screen's rows
 * are then compared with BackendStub.chatMessages. The row helper reads one row's text and side,
 * and every wait goes through AppTest.idleUntil, because answers arrive on another thread and are
 * handled on the main looper. Beyond sending and refreshing, the tests cover a refresh with the
 * network off and a screen destroyed before its first answer arrives.
 */
package com.callevex.essentials

import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.ChatActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.webservice.RequestInterface
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /** A row (the last by default): its message and the side it is drawn on. */
    private fun row(list: RecyclerView, at: Int = list.adapter!!.itemCount - 1): Pair<String, Int> {
        // A RecyclerView binds only rows near its viewport, so the row is scrolled to and the main
        // looper run before its holder is looked up; otherwise findViewHolderForAdapterPosition
        // can answer null and the !! throws.
        list.scrollToPosition(at)
        AppTest.idleFor(0)
        val row = list.findViewHolderForAdapterPosition(at)!!.itemView as LinearLayout
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK drops vertical bits such as
        // CENTER_VERTICAL, so a row laid out with START or END compares equal to Gravity.START or
        // Gravity.END.
        return row.findViewById<TextView>(R.id.text_message_body).text.toString() to (row.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
    }

    @Test
    fun chatShowsSendsAndRefreshes() {
        val profile = AppTest.logIn(ATHLETE, PASSWORD)
        repeat(21) {   // more than a page of 20: the chat asks for no page, so all of them show
            RequestInterface.create(profile).ApiCallForSendChats(CommonUtils.getApiToken(profile), "Set ${it + 1} done").blockingFirst()
        }
        val chat = AppTest.menu(profile, R.string.menu_live_chat) as ChatActivity
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        // The counts below are built on this size: stored.size + 1 after the send from the screen,
        // stored.size + 2 after the one from another device.
        val stored = AppTest.backend.chatMessages(ATHLETE)
        assertNotNull(FontAwesome.Icon.faw_paper_plane.typeface.getTypeface(chat))   // the send icon's font
        AppTest.idleUntil("the chat list") { list.adapter!!.itemCount == stored.size }
        assertEquals(stored.first().message to Gravity.START, row(list, 0))     // the oldest, the coach's, on the left
        assertEquals(stored.last().message to Gravity.END, row(list))           // the newest, mine, on the right

        chat.findViewById<EditText>(R.id.edtMessage).setText("See you at training, coach.")
        chat.findViewById<View>(R.id.sendMessage).performClick()
        // The wait ends only at exactly one row more than stored, so a reload that appended to the
        // rows already shown would time out rather than pass.
        AppTest.idleUntil("the message sent and the list reloaded") { list.adapter!!.itemCount == stored.size + 1 }
        assertEquals("See you at training, coach.", AppTest.backend.chatMessages(ATHLETE).last().message)
        assertEquals("See you at training, coach." to Gravity.END, row(list))  // mine, on the right
        assertEquals("", chat.findViewById<EditText>(R.id.edtMessage).text.toString())

        // a message sent from another device shows after a refresh, without doubling the list
        RequestInterface.create(chat).ApiCallForSendChats(CommonUtils.getApiToken(chat), "Sent from my phone").blockingFirst()
        chat.findViewById<View>(R.id.ivRefresh).performClick()
        // The exact count stored.size + 2 is the check against doubling: a refresh that added the
        // fetched list to the old rows would never reach it.
        AppTest.idleUntil("the refresh") { list.adapter!!.itemCount == stored.size + 2 }
        assertEquals("Sent from my phone" to Gravity.END, row(list))

        // Spaces alone count as empty, so the send is refused with a toast and the backend's count
        // stays at stored.size + 2.
        chat.findViewById<EditText>(R.id.edtMessage).setText("   ")
        chat.findViewById<View>(R.id.sendMessage).performClick()
        assertEquals("Please enter message", AppTest.lastToast())
        assertEquals(stored.size + 2, AppTest.backend.chatMessages(ATHLETE).size)
    }

    @Test
    fun anOfflineRefreshLeavesNoOldRows() {
        val chat = AppTest.menu(AppTest.logIn(ATHLETE, PASSWORD), R.string.menu_live_chat) as ChatActivity
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        AppTest.idleUntil("the chat rows") { list.childCount > 0 }
        // With the default network inactive the screen sees no connection; the refresh must then
        // empty the list instead of keeping the rows of the first load.
        shadowOf(chat.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        chat.findViewById<View>(R.id.ivRefresh).performClick()
        AppTest.idleFor(1_000)
        assertEquals(0, list.childCount)
    }

    @Test
    fun leavingBeforeTheChatComesTouchesNothing() {
        AppTest.logIn(ATHLETE, PASSWORD)
        // The screen is resumed but the main looper is not run, so its request is still unanswered
        // when it is destroyed on the next line.
        val screen = Robolectric.buildActivity(ChatActivity::class.java).create().start().resume()
        screen.pause().stop().destroy()
        AppTest.idleAWhile()   // time for the answer
        // The answer, handled during idleAWhile after destroy, must leave chatListDataSet empty.
        assertTrue(screen.get().chatListDataSet.isEmpty())
    }

    companion object {
        const val ATHLETE = "athlete@callevex.test"
        const val PASSWORD = "Athlete#2024"
    }
}
