/*
 * Fills the cells of one group's program grid with a background image loaded through Glide and an
 * age label. A tap forwards two indexes to the host context: parentPosition, fixed when this
 * adapter is built, and the cell's current adapter position.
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
import com.callevex.essentials.interfaces.OnParentChildClick
import com.callevex.essentials.model.Programs

class ProgramChildAdapter  (val context: Context, val list:ArrayList <Programs>,val parentPosition:Int) : RecyclerView.Adapter<ProgramChildAdapter.Holder>() {

    /**
     * Throws ClassCastException at construction unless the context implements OnParentChildClick.
     */
    val listener:OnParentChildClick = context as OnParentChildClick
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramChildAdapter.Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_child_program, parent, false);
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide clears any earlier request on a recycled ImageView before it loads into it.
        Glide.with(context).load(list.get(holder.adapterPosition).images).into(holder.ivBG)
        holder.tvAge.text=list.get(holder.adapterPosition).age_text
        holder.llRow.setOnClickListener {
            // The position is read when the tap happens, not when the cell is bound, so it
            // reflects moves made since binding. It is NO_POSITION (-1) if the item was removed
            // while a layout was pending.
            listener.onParentChildClick(parentPosition,holder.adapterPosition)
        }
    }

    inner class Holder(v: View) :  RecyclerView.ViewHolder(v){
        var llRow=v.findViewById<LinearLayout>(R.id.llRow)
        var ivBG=v.findViewById<ImageView>(R.id.ivBG)
        var tvAge=v.findViewById<TextView>(R.id.tvAge)
    }
}
