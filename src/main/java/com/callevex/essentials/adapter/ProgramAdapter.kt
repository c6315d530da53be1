/*
 * Shows program groups as a vertical list. Each row holds the group title and a nested two-column
 * grid of that group's programs. Every bind creates a fresh ProgramChildAdapter and layout manager
 * for the inner list. It passes the row's index so that a tapped cell can report both the group
 * and the program.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.ProgramData

class ProgramAdapter (val context: Context, val list:ArrayList<ProgramData>) : RecyclerView.Adapter<ProgramAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramAdapter.Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_parent_program, parent, false);
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.tvTitle.text=list[holder.adapterPosition].text
        // ProgramChildAdapter casts the same context to OnParentChildClick, so the host must
        // implement that as well.
        val adapter = ProgramChildAdapter(context, list[position].programs,position)
        // A vertical, non-reversed grid of two columns, so programs fill left to right and then
        // wrap.
        holder.rvChildProgram.layoutManager =
            object : GridLayoutManager(context,2, RecyclerView.VERTICAL,false){}

        holder.rvChildProgram.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    inner class Holder(v: View) :  RecyclerView.ViewHolder(v){
        val tvTitle=v.findViewById<TextView>(R.id.tvTitle)
        val rvChildProgram=v.findViewById<RecyclerView>(R.id.rvChildProgram)
    }
}
