/*
 * Displays a chat thread in a RecyclerView, with one row layout for sent messages and another for
 * received ones. getItemViewType picks the type from each item's align field, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder casts the holder back to its
 * class to fill in the message text and time. Both holders read messageListDataSet by position at
 * bind time. So replacing or editing that public list must be followed by a notify call on the
 * adapter before the rows change.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.ChatListDataSet

import java.util.ArrayList

class ChatListAdapter(context: Context, messageListDataSet: ArrayList<ChatListDataSet>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext = context
    var messageListDataSet: ArrayList<ChatListDataSet> = messageListDataSet

    companion object {
        private var VIEW_TYPE_MESSAGE_SENT = 1
        private var VIEW_TYPE_MESSAGE_RECEIVED = 2
    }

    override fun getItemCount(): Int {
        return messageListDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Only an align of exactly "right" counts as sent, since the comparison is
            // case-sensitive. Any other value, such as "Right" or "left", shows as received.
            messageListDataSet[position].align.equals("right") -> VIEW_TYPE_MESSAGE_SENT
            else -> VIEW_TYPE_MESSAGE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MESSAGE_SENT -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_chat_sent,
                        parent, false
                    )
                SentMessageHolder(view)
            }
            VIEW_TYPE_MESSAGE_RECEIVED -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_chat_receive,
                        parent, false
                    )
                ReceivedMessageHolder(view)
            }
            else -> {
                // This branch cannot be reached while getItemViewType returns only the two
                // constants. A new view type needs a branch here and in onBindViewHolder, whose
                // when ignores unknown types.
                throw NullPointerException()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolder).bind(position)
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceivedMessageHolder).bind(position)
        }
    }

    /**
     * Sent and received holders differ only in the layout inflated for them. Both layouts must
     * contain text_message_body and text_message_date, or findViewById returns nothing.
     */
    private inner class SentMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var messageText: TextView = itemView.findViewById<TextView>(R.id.text_message_body)
        internal var timeText: TextView = itemView.findViewById<TextView>(R.id.text_message_date)

        internal fun bind(position: Int) {
            messageText.text = messageListDataSet[position].message.toString()
            timeText.text = messageListDataSet[position].time.toString()
        }
    }

    private inner class ReceivedMessageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var messageText: TextView = itemView.findViewById<TextView>(R.id.text_message_body)
        internal var timeText: TextView = itemView.findViewById<TextView>(R.id.text_message_date)

        internal fun bind(position: Int) {
            messageText.text = messageListDataSet[position].message.toString()
            timeText.text = messageListDataSet[position].time.toString()
        }
    }
}
