/*
 * Lists a program's videos, each as a thumbnail loaded through Glide with its name. A tap on a row
 * reports the row's index to the host context through OnClicks, the same interface PlanListAdapter
 * uses.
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
import com.callevex.essentials.model.Video

class ProgramDetailsVideoAdapter(val context: Context, val list:ArrayList <Video>) : RecyclerView.Adapter<ProgramDetailsVideoAdapter.Holder>() {
   val listener:OnClicks
    init {
        // Throws ClassCastException at construction if the context does not implement OnClicks.
        listener = context as OnClicks
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramDetailsVideoAdapter.Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_program_details_videos, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(list.get(holder.adapterPosition).video_image).into(holder.ivBG)
        holder.tvName.text= list.get(holder.adapterPosition).name
        holder.llRow.setOnClickListener {
            // The position is read when the tap happens, so it follows moves since binding. It is
            // -1 if the row was removed before a layout.
            listener.onClicks(holder.adapterPosition)
        }

    }

    inner class Holder(v: View) :  RecyclerView.ViewHolder(v){
        val llRow = v.findViewById<LinearLayout>(R.id.llRow)
        val tvName = v.findViewById<TextView>(R.id.tvName)
        val ivBG = v.findViewById<ImageView>(R.id.ivBG)
    }
}
