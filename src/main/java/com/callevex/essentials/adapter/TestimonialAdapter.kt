/*
 * Shows testimonials as rows with an image, a name and a comment. It starts with an empty list, so
 * the RecyclerView draws nothing until fillTestimonia swaps in the loaded list and redraws.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.model.TestimonialList

import java.util.ArrayList

/** Starts empty; fillTestimonia supplies the list once it has loaded. */
class TestimonialAdapter(val context: Context) : RecyclerView.Adapter<TestimonialAdapter.Holder>() {

    /**
     * A var so that fillTestimonia can replace it; it starts empty, so getItemCount returns 0
     * before the first fill.
     */
    var list = ArrayList<TestimonialList>()

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var ivBG = v.findViewById<ImageView>(R.id.ivBG)
        var tvName = v.findViewById<TextView>(R.id.tvName)
        var tvComment = v.findViewById<TextView>(R.id.tvComment)
    }

    /** Replaces the shown list and redraws; the activity does not notify on its own. */
    fun fillTestimonia(list: ArrayList<TestimonialList>) {
        // Keeps the caller's list object as it is, so later changes the caller makes to that list
        // show only after another notify.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_testimonial, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide loads the images value into ivBG, and the into call replaces any load still
        // pending for a recycled row.
        Glide.with(context).load(list[position].images).into(holder.ivBG)
        holder.tvName.text = list[position].name
        holder.tvComment.text = list[position].comments
    }
}
