package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.FoodNutritionDayList

import java.util.ArrayList

/**
 * The days of the selected week; the day at selectedPosition is marked. The context must implement
 * OnClicks, or construction throws ClassCastException.
 */
class FoodNutritionWeekAdapter(val context: Context, val list: ArrayList<FoodNutritionDayList>) : RecyclerView.Adapter<FoodNutritionWeekAdapter.Holder>() {

    var listener = context as OnClicks
    var selectedPosition = 0

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var llRow = v.findViewById<LinearLayout>(R.id.llRow)
        var tvDay = v.findViewById<TextView>(R.id.tvDay)
    }

    /**
     * Marks the day at pos and redraws every row. The activity calls this after refilling the list
     * for a new week, so the full refresh also drops rows the new week no longer has.
     */
    fun setClickPosition(pos: Int) {
        selectedPosition = pos
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_food_week, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvDay.text = list[position].name
        // Both branches set the colours because rows are recycled.
        val selected = position == selectedPosition
        holder.llRow.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.colorPrimary else R.color.white))
        holder.tvDay.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.black))
        holder.llRow.setOnClickListener {
            // The selection is stored before the callback, because onClicks redraws the strip
            // (notifyDataSetChanged) as its first step.
            selectedPosition = holder.adapterPosition
            listener.onClicks(holder.adapterPosition)
        }
    }
}
