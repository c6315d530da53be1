/*
 * Renders Method entries as numbered step text rows, one per list entry, with no click handling.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.Method

import java.util.ArrayList

open class NutritionFoodMethodAdapter (val context:Context, val list:ArrayList<Method>): RecyclerView.Adapter<NutritionFoodMethodAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvStep = v.findViewById<TextView>(R.id.tvStep)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): NutritionFoodMethodAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_methods, parent, false))
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The step number is position + 1 and sits on its own line above the detail: position 0
        // with the detail "Boil water" shows "Step :1", then "Boil water" on the next line.
        holder.tvStep.text = "Step :"+(position+1).toString()+"\n"+list[position].detail


    }


}
