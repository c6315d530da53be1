/*
 * Lists recovery entries in the same row_image_name layout as the mindset list: front_image is
 * loaded into the background by Glide, with the name on top. A tap on a row reports its position
 * to the hosting context through onClicks.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.RecoveryData

import java.util.ArrayList

/** The context must implement OnClicks, or construction throws ClassCastException. */
class RecoveryAdapter(val context: Context, val list: ArrayList<RecoveryData>) : RecyclerView.Adapter<RecoveryAdapter.Holder>() {

    var listener = context as OnClicks

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var llRow = v.findViewById<LinearLayout>(R.id.llRow)
        var ivBG = v.findViewById<ImageView>(R.id.ivBG)
        var tvName = v.findViewById<TextView>(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_image_name, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(list[position].front_image).into(holder.ivBG)
        holder.tvName.text = list[position].name
        holder.llRow.setOnClickListener {
            // adapterPosition is taken at tap time rather than captured from position, so a
            // recycled or shifted row reports its current index.
            listener.onClicks(holder.adapterPosition)
        }
    }
}
