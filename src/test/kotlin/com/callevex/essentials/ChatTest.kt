package com.callevex.essentials

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.ChatActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.webservice.RequestInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /** The last row: its message and the side it is drawn on. */
    private fun lastRow(list: RecyclerView): Pair<String, Int> {
        val row = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView as LinearLayout
        return row.findViewById<TextView>(R.id.text_message_body).text.toString() to (row.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
    }

    @Test
    fun chatShowsSendsAndRefreshes() {
        val chat = AppTest.menu(AppTest.logIn(ATHLETE, PASSWORD), R.string.menu_live_chat) as ChatActivity
        val list = chat.findViewById<RecyclerView>(R.id.rvMessage)
        val stored = AppTest.backend.chatMessages(ATHLETE)
        AppTest.idleUntil("the chat list") { list.adapter!!.itemCount == stored.size }
        assertEquals(stored.last().message to Gravity.START, lastRow(list))        // the coach's, on the left

        chat.findViewById<EditText>(R.id.edtMessage).setText("See you at training, coach.")
        chat.findViewById<View>(R.id.sendMessage).performClick()
        AppTest.idleUntil("the message sent and the list reloaded") { list.adapter!!.itemCount == stored.size + 1 }
        assertEquals("See you at training, coach.", AppTest.backend.chatMessages(ATHLETE).last().message)
        assertEquals("See you at training, coach." to Gravity.END, lastRow(list))  // mine, on the right
        assertEquals("", chat.findViewById<EditText>(R.id.edtMessage).text.toString())

        // a message sent from another device shows after a refresh, without doubling the list
        RequestInterface.create(chat).ApiCallForSendChats(CommonUtils.getApiToken(chat), "Sent from my phone").blockingFirst()
        chat.findViewById<View>(R.id.ivRefresh).performClick()
        AppTest.idleUntil("the refresh") { list.adapter!!.itemCount == stored.size + 2 }
        assertEquals("Sent from my phone" to Gravity.END, lastRow(list))

        chat.findViewById<EditText>(R.id.edtMessage).setText("   ")
        chat.findViewById<View>(R.id.sendMessage).performClick()
        assertEquals("Please enter message", AppTest.lastToast())
        assertEquals(stored.size + 2, AppTest.backend.chatMessages(ATHLETE).size)
    }

    companion object {
        const val ATHLETE = "athlete@callevex.test"
        const val PASSWORD = "Athlete#2024"
    }
}
