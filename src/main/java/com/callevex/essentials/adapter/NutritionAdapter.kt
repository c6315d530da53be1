/*
 * Displays NutritionData entries as rows with a name and a Glide-loaded image. Taps go to the
 * hosting context through OnClicks, with the row's adapter position as the index. The class is
 * open, so it can be subclassed.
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
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.NutritionData

import java.util.ArrayList

open class NutritionAdapter(val context:Context, val list:ArrayList<NutritionData>): RecyclerView.Adapter<NutritionAdapter.Holder>() {

    /**
     * The context must implement OnClicks, or this cast throws ClassCastException when the adapter
     * is created.
     */
    var listener = context as OnClicks

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var imgNutrition = v.findViewById<ImageView>(R.id.ivNutrition)
        var tvNutrition = v.findViewById<TextView>(R.id.tvNutrition)
        var llNutrition = v.findViewById<LinearLayout>(R.id.llNutrition)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): NutritionAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_nutritions, parent, false))
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.tvNutrition.text = list[position].name
        // Glide ties the load to the given context's lifecycle and targets the recycled ImageView,
        // replacing any earlier request still pending on it.
        Glide.with(context).load(list[position].image).into(holder.imgNutrition)

        holder.llNutrition.setOnClickListener {

            listener.onClicks(holder.adapterPosition)

        }



    }


}
