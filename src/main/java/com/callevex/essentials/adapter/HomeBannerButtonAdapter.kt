/*
 * Shows the banner's buttons as text rows taken from BannerButton.name. A tap passes the button's
 * position to the hosting context through onBannerButtonClick.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnBannerButtonClick
import com.callevex.essentials.model.BannerButton

import java.util.ArrayList

/** The context must implement OnBannerButtonClick, or construction throws ClassCastException. */
class HomeBannerButtonAdapter(val context: Context, val list: ArrayList<BannerButton>) : RecyclerView.Adapter<HomeBannerButtonAdapter.Holder>() {

    var listener = context as OnBannerButtonClick

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName = v.findViewById<TextView>(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_home_button, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvName.text = list[position].name
        // Only the TextView takes the click, not the whole row; the position is read at tap time
        // and is -1 while a layout change is pending.
        holder.tvName.setOnClickListener {
            listener.onBannerButtonClick(holder.adapterPosition)
        }
    }
}
