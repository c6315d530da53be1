/*
 * Lists comments in a RecyclerView, with one row_program_details_video_comment row for each
 * Comments item, prefixed by its 1-based number.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.Comments

import java.util.ArrayList

class CommentAdapter(val context: Context, val list: ArrayList<Comments>) :
    RecyclerView.Adapter<CommentAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.row_program_details_video_comment, parent, false
        )
        return Holder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Position 0 shows as "1) " followed by the comment, and position 4 as "5) ".
        holder.tvComment.text = "" + (position + 1) + ") " + list[position].comment
    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvComment: TextView

        init {
            // The TextView is looked up once when the holder is created, not on every bind.
            tvComment = v.findViewById<TextView>(R.id.tvComment)
        }
    }
}
