/*
 * Renders Ingredients as a numbered list of plain text rows, with no click handling.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.Ingredients

import java.util.ArrayList

open class NutritionFoodIngredientsAdapter (val context:Context, val list:ArrayList<Ingredients>): RecyclerView.Adapter<NutritionFoodIngredientsAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle = v.findViewById<TextView>(R.id.tvTitle)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): NutritionFoodIngredientsAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_ingredients, parent, false))
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Numbers start at 1 and come from the adapter position, not from the item: position 2
        // with the name Salt shows "3) Salt". The numbering therefore follows list order.
        holder.tvTitle.text = ""+(position+1).toString()+") "+list[position].name


    }


}
