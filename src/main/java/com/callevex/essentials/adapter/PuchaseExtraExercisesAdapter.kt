/*
 * Lists extra exercises available for purchase, each row showing a name and an image loaded
 * through Glide. A tap reports the row's index to the host context, which must implement
 * OnPurchaseExtraExercisesClicks. Unlike the other adapters here, the index is the one captured at
 * bind time.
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
import com.callevex.essentials.interfaces.OnPurchaseExtraExercisesClicks
import com.callevex.essentials.model.ExtraExercisesPurchaseData

class PuchaseExtraExercisesAdapter(val context: Context, val list:ArrayList<ExtraExercisesPurchaseData>): RecyclerView.Adapter<PuchaseExtraExercisesAdapter.Holder>() {
    var listener:OnPurchaseExtraExercisesClicks
    init {
        // Throws ClassCastException at construction if the context lacks the interface.
        listener=context as OnPurchaseExtraExercisesClicks
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuchaseExtraExercisesAdapter.Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_extra_exercises, parent, false);
        return Holder(view)
    }
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvExtraExecercises.text=list[position].name
        Glide.with(context).load(list[position].image).into(holder.ivExtraExecercises)
        holder.llExtraExecercises.setOnClickListener {
            // The bind-time position stays correct only while every change to the list is followed
            // by a notify call that rebinds the affected rows.
            listener.onPurchaseExtraExercisesClicks(position)
        }
    }
    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Each lookup is assigned to a non-null type, so inflating a layout that lacks one of these
     * ids fails with a NullPointerException when the holder is created.
     */
    inner class Holder( v: View) : RecyclerView.ViewHolder(v) {
        var ivExtraExecercises: ImageView = v.findViewById(R.id.ivExtraExecercises)
        var tvExtraExecercises: TextView = v.findViewById(R.id.tvExtraExecercises)
        var llExtraExecercises: LinearLayout = v.findViewById(R.id.llExtraExecercises)

    }
}
