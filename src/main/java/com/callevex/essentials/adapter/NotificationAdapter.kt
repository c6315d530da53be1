/*
 * Lists NotificationData entries as cards showing the title, creation date and message, with read
 * entries tinted differently from unread ones. The context passed in must implement
 * OnNotificationClick and receives the tapped row's index, which it can use to find the entry in
 * the same list.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnNotificationClick
import com.callevex.essentials.model.NotificationData

import java.util.ArrayList

class NotificationAdapter(val context: Context, val list: ArrayList<NotificationData>) : RecyclerView.Adapter<NotificationAdapter.Holder>(){

    /**
     * A context that lacks OnNotificationClick makes this cast throw ClassCastException when the
     * adapter is constructed.
     */
    var listener = context as OnNotificationClick

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle = v.findViewById(R.id.tvTitle) as TextView
        var tvDate = v.findViewById(R.id.tvDate) as TextView
        var tvMessage = v.findViewById(R.id.tvMessage) as TextView
        var cardNotification = v.findViewById(R.id.cardNotification) as CardView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return  Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_notification, parent, false))

    }
    override fun onBindViewHolder(holder: NotificationAdapter.Holder, position: Int) {

        holder.tvTitle.text = list[position].title
        holder.tvDate.text = list[position].created_at
        holder.tvMessage.text = list[position].description

        // is_read is compared as a string, so only exactly "1" counts as read; "0", null or any
        // other value gets the white, unread style.
        if(list[position].is_read=="1"){

            holder.cardNotification.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grayFullTrans))

        }else{

            // White is set explicitly because a recycled card may still carry the gray of a read
            // row bound to it earlier.
            holder.cardNotification.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))

        }

        holder.cardNotification.setOnClickListener {
            // The index sent is the position this row had when it was bound, captured by the
            // lambda.
            listener.onNotificationClick(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
