/*
 * Shows Routine entries as a plain list of names, one text row per item, inflated from
 * row_routine, with no click handling.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.Routine

import java.util.ArrayList

open class NutritionFoodRoutineAdapter (val context:Context, val list:ArrayList<Routine>): RecyclerView.Adapter<NutritionFoodRoutineAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle = v.findViewById<TextView>(R.id.tvTitle)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): NutritionFoodRoutineAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_routine, parent, false))
    }
    /**
     * The row count reads the list directly, so any code that changes the list must notify the
     * adapter before the rows update.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvTitle.text = list[position].name


    }


}
