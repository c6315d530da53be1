/*
 * Lists ExtraExercisesOtherData entries as rows with a name and a Glide-loaded image, and reports
 * taps to the hosting context through OnOtherExtraExercisesClicks. The reported index refers to
 * the list passed in, so the host can fetch the tapped entry from it.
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
import com.callevex.essentials.interfaces.OnOtherExtraExercisesClicks
import com.callevex.essentials.model.ExtraExercisesOtherData

import java.util.ArrayList

class OtherExtraExercisesAdapter(val context:Context, val list:ArrayList<ExtraExercisesOtherData>): RecyclerView.Adapter<OtherExtraExercisesAdapter.Holder>() {

    /**
     * The context must implement OnOtherExtraExercisesClicks, or this cast throws
     * ClassCastException when the adapter is constructed.
     */
    var listener = context as OnOtherExtraExercisesClicks

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var ivExtraExecercises = v.findViewById<ImageView>(R.id.ivExtraExecercises)
        var tvExtraExecercises = v.findViewById<TextView>(R.id.tvExtraExecercises)
        var llExtraExecercises = v.findViewById<LinearLayout>(R.id.llExtraExecercises)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): OtherExtraExercisesAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_extra_exercises, parent, false))
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {


        holder.tvExtraExecercises.text = list[position].name
        Glide.with(context).load(list[position].image).into(holder.ivExtraExecercises)

        holder.llExtraExecercises.setOnClickListener {

            // The index passed is the position this row was bound with, captured by the lambda; it
            // is not read from adapterPosition at the time of the tap.
            listener.onOtherExtraExercisesClicks(position)

        }

    }


}
