/*
 * Shows a list of ProfileCategory items as cards, each with a Glide-loaded image, a name and a
 * description. The hosting context is also the click target: tapping a card calls its OnClicks
 * callback with the row's index, and the host uses that index to look up the entry in the same
 * list it passed in.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.ProfileCategory

import java.util.ArrayList

class MyProfileAdapter(val context:Context,val list:ArrayList<ProfileCategory>): RecyclerView.Adapter<MyProfileAdapter.Holder>() {

    /**
     * The context must implement OnClicks, or this cast throws ClassCastException as soon as the
     * adapter is built.
     */
    var listener = context as OnClicks

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val cvRow = v.findViewById<CardView>(R.id.cvRow)
        val imgMain = v.findViewById<ImageView>(R.id.imgMain)
        val tvNameTag = v.findViewById<TextView>(R.id.tvNameTag)
        val tvDescriptionTag = v.findViewById<TextView>(R.id.tvDescriptionTag)
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): MyProfileAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_profile, parent, false))
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyProfileAdapter.Holder, position: Int) {

        Glide.with(context).load(list[position].image).into(holder.imgMain)
        holder.tvNameTag.text = list[position].name
        holder.tvDescriptionTag.text = list[position].description

        holder.cvRow.setOnClickListener {
            // adapterPosition is read when the tap happens, so it gives the row's current index;
            // it is RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener.onClicks(holder.adapterPosition)
        }

    }
}
