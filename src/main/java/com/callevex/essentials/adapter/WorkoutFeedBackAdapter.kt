package com.callevex.essentials.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnWorkoutDialogClick
import com.callevex.essentials.model.WorkoutFeedBackList

import java.util.ArrayList

/**
 * The reasons in the quit-workout dialog. The activity must implement OnWorkoutDialogClick, or
 * construction throws ClassCastException.
 */
class WorkoutFeedBackAdapter(val activity: Activity, val list: ArrayList<WorkoutFeedBackList>) : RecyclerView.Adapter<WorkoutFeedBackAdapter.Holder>() {

    var listener = activity as OnWorkoutDialogClick

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvReason = v.findViewById<TextView>(R.id.tvReason)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_workout_feedback, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvReason.text = list[position].reason
        holder.tvReason.setOnClickListener {
            // The dialog is dismissed first, as the dialog's own buttons do, then the chosen
            // reason is submitted.
            CommonUtils.qwDialog.dismiss()
            listener.onWorkoutDialogClick(true, Constant.WORKOUT_ADAPTER, list[position].reason ?: "")
        }
    }
}
