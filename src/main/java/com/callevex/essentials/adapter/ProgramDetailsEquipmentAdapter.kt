/*
 * Lists the equipment a program needs, as a read-only row of an icon and a name. It has no click
 * handling and no callbacks, so the host only needs to supply the list.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.model.Equipment

class ProgramDetailsEquipmentAdapter (val context: Context, val list:ArrayList<Equipment>) : RecyclerView.Adapter<ProgramDetailsEquipmentAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramDetailsEquipmentAdapter.Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_program_details_equipment, parent, false);
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide loads the icon asynchronously and replaces any pending request left on a recycled
        // view.
        Glide.with(context).load(list.get(holder.adapterPosition).icon).into(holder.ivBG)
        holder.tvName.text=list.get(holder.adapterPosition).name
    }

    inner class Holder(v: View) :  RecyclerView.ViewHolder(v){
        val tvName=v.findViewById<TextView>(R.id.tvName)
        val ivBG=v.findViewById<ImageView>(R.id.ivBG)
    }
}
