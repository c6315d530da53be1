/*
 * Lists side-menu labels as plain text rows. A tap on a label reaches the hosting context as that
 * label's index in list.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnClick

import java.util.ArrayList

/** Side-menu labels. The context must implement OnClick, or construction throws ClassCastException. */
class DrawerAdapter(val context: Context, val list: ArrayList<String>) : RecyclerView.Adapter<DrawerAdapter.Holder>() {

    var listener = context as OnClick

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle = v.findViewById<TextView>(R.id.tvTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_drawer_menu, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvTitle.text = list[position]
        holder.tvTitle.setOnClickListener {
            // adapterPosition is read at tap time, so the index follows later changes to the list;
            // it is -1 (NO_POSITION) while a layout change is pending.
            listener.onClick(holder.adapterPosition)
        }
    }
}
