/*
 * Shows each SessionDetail as its description followed by a stack of inflated lines, one for each
 * entry in its detail list. Each line's five TextViews are filled through string resources that
 * take the entry's value as their format argument. The rows only display data; no clicks or edits
 * flow back.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.SessionDetail

import java.util.ArrayList

/** Each session: its description, then one line per Details entry (sets, distance, tempo, time, rest). */
class FitnessDetailsAdapter(val context: Context, val list: ArrayList<SessionDetail>) : RecyclerView.Adapter<FitnessDetailsAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvDescription = v.findViewById<TextView>(R.id.tvDescription)
        var llDetails = v.findViewById<LinearLayout>(R.id.llDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_fitness_session, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvDescription.text = list[position].description
        // Emptied first, because a recycled row still holds the lines of the session it showed.
        holder.llDetails.removeAllViews()
        for (detail in list[position].detail) {
            // llDetails is passed as the parent so the line gets its layout params, but
            // attachToRoot is false, so addView below is the one place where the line joins the
            // container.
            val v = LayoutInflater.from(context).inflate(R.layout.row_fitness_detail, holder.llDetails, false)
            // Each value is passed as the format argument of its own string resource, so the
            // wording of a line lives in the resources and not here.
            v.findViewById<TextView>(R.id.tvSets).text = context.getString(R.string.row_sets, detail.sets)
            v.findViewById<TextView>(R.id.tvDistance).text = context.getString(R.string.row_distance, detail.distance)
            v.findViewById<TextView>(R.id.tvTempo).text = context.getString(R.string.row_tempo, detail.tempo)
            v.findViewById<TextView>(R.id.tvTime).text = context.getString(R.string.row_time, detail.time)
            v.findViewById<TextView>(R.id.tvRest).text = context.getString(R.string.row_rest, detail.rest)
            holder.llDetails.addView(v)
        }
    }
}
