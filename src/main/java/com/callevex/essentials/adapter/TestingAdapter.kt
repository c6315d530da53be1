/*
 * Lets the user edit one TestingData per row. Each row shows the name, and its distance, time and
 * reps EditTexts have watchers, set once per holder, that copy each change into the matching field
 * of the item at the holder's current position. onBindViewHolder puts the stored values back into
 * the fields, which fires those watchers with the same values. The list passed in therefore always
 * holds what has been typed.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.TestingData

import java.util.ArrayList

/** Each test with distance, time and reps inputs that write back into its TestingData as typed. */
class TestingAdapter(val context: Context, val list: ArrayList<TestingData>) : RecyclerView.Adapter<TestingAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvName = v.findViewById<TextView>(R.id.tvName)
        var etDistance = v.findViewById<EditText>(R.id.etDistance)
        var etTime = v.findViewById<EditText>(R.id.etTime)
        var etReps = v.findViewById<EditText>(R.id.etReps)

        init {
            // Bound once per holder, so a recycled row writes to the item it currently shows.
            etDistance.addTextChangedListener(RowTextWatcher {
                // A row being removed or laid out can still get text events while its position is
                // -1 (NO_POSITION); the check keeps list[-1] from throwing.
                if (adapterPosition != RecyclerView.NO_POSITION) list[adapterPosition].distance = it
            })
            etTime.addTextChangedListener(RowTextWatcher {
                if (adapterPosition != RecyclerView.NO_POSITION) list[adapterPosition].time = it
            })
            etReps.addTextChangedListener(RowTextWatcher {
                if (adapterPosition != RecyclerView.NO_POSITION) list[adapterPosition].reps = it
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_testing, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvName.text = list[position].name
        // setText fires the watcher set up in init with the item's own value, while
        // adapterPosition already equals position, so binding writes nothing new.
        holder.etDistance.setText(list[position].distance)
        holder.etTime.setText(list[position].time)
        holder.etReps.setText(list[position].reps)
    }
}
