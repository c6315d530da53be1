/*
 * Builds a nested list. Each FitnessData row shows its text and hosts a two-column vertical grid
 * of its programs, filled by FitnessChildAdapter. A tap on a program cell reaches the hosting
 * context through OnParentChildClick as the pair (parent row, child position), which names the
 * program as list[parent].programs[child]. The child adapter is made again on each bind, so a
 * recycled grid never keeps the programs of the week it showed before.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnParentChildClick
import com.callevex.essentials.model.FitnessData
import com.callevex.essentials.model.FitnessPrograms

/** Fitness weeks (text), each with a two-column grid of its programs, as ProgramAdapter does. */
class FitnessAdapter(val context: Context, val list: ArrayList<FitnessData>) : RecyclerView.Adapter<FitnessAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_parent_fitness, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvTitle.text = list[position].text
        // position is passed down so that child clicks can name their parent row.
        holder.rvChildFitness.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        holder.rvChildFitness.adapter = FitnessChildAdapter(context, list[position].programs, position)
    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val rvChildFitness = v.findViewById<RecyclerView>(R.id.rvChildFitness)
    }
}

/**
 * The programs of one fitness week. The context must implement OnParentChildClick, or
 * construction throws ClassCastException.
 */
class FitnessChildAdapter(val context: Context, val list: ArrayList<FitnessPrograms>, val parentPosition: Int) : RecyclerView.Adapter<FitnessChildAdapter.Holder>() {

    val listener = context as OnParentChildClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_child_fitness, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(list[position].images).into(holder.ivBG)
        holder.tvAge.text = list[position].age_text
        holder.llRow.setOnClickListener {
            // holder.adapterPosition is this cell's index within its week's programs, read when
            // the cell is tapped.
            listener.onParentChildClick(parentPosition, holder.adapterPosition)
        }
    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val llRow = v.findViewById<LinearLayout>(R.id.llRow)
        val ivBG = v.findViewById<ImageView>(R.id.ivBG)
        val tvAge = v.findViewById<TextView>(R.id.tvAge)
    }
}
