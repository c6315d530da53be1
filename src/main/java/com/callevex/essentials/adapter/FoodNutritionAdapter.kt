/*
 * Lists food nutrition items as rows with an image, a name and a dish name; Glide loads
 * FoodNutritionFood.image into the background. A tap on a row reaches the hosting context as the
 * row's position through onFoodNutritionClick.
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
import com.callevex.essentials.interfaces.OnFoodNutritionClick
import com.callevex.essentials.model.FoodNutritionFood

import java.util.ArrayList

/** The context must implement OnFoodNutritionClick, or construction throws ClassCastException. */
class FoodNutritionAdapter(val context: Context, val list: ArrayList<FoodNutritionFood>) : RecyclerView.Adapter<FoodNutritionAdapter.Holder>() {

    var listener = context as OnFoodNutritionClick

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var llRow = v.findViewById<LinearLayout>(R.id.llRow)
        var ivBG = v.findViewById<ImageView>(R.id.ivBG)
        var tvName = v.findViewById<TextView>(R.id.tvName)
        var tvDishName = v.findViewById<TextView>(R.id.tvDishName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_food_nutrition, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(list[position].image).into(holder.ivBG)
        holder.tvName.text = list[position].name
        holder.tvDishName.text = list[position].dish_name
        // The whole row takes the click. adapterPosition is read when the row is tapped, so it
        // matches the list after inserts or removals, and it is -1 (NO_POSITION) during a pending
        // layout change.
        holder.llRow.setOnClickListener {
            listener.onFoodNutritionClick(holder.adapterPosition)
        }
    }
}
