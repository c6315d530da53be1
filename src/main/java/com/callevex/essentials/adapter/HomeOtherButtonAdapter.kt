/*
 * Shows OtherButton names in the same row_home_button layout the banner buttons use. Each tap
 * reports this adapter's type string together with the position, so one OnOtherButtonClick handler
 * can serve several button lists and tell them apart.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnOtherButtonClick
import com.callevex.essentials.model.OtherButton

import java.util.ArrayList

/**
 * type is handed back unchanged with every tap. The context must implement OnOtherButtonClick, or
 * construction throws ClassCastException.
 */
class HomeOtherButtonAdapter(val context: Context, val list: ArrayList<OtherButton>, val type: String) : RecyclerView.Adapter<HomeOtherButtonAdapter.Holder>() {

    var listener = context as OnOtherButtonClick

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
        holder.tvName.setOnClickListener {
            // type stays fixed for the adapter's life, while the position comes from
            // adapterPosition at tap time.
            listener.onOtherButtonClick(type, holder.adapterPosition)
        }
    }
}
