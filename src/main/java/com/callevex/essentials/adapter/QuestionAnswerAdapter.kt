package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.QuestionRange

import java.util.ArrayList

/**
 * Each range question with a number input that writes QuestionRange.answer as it is typed. The
 * activity checks on submit that every answer is a number from 0 to 10.
 */
class QuestionAnswerAdapter(val context: Context, val list: ArrayList<QuestionRange>) : RecyclerView.Adapter<QuestionAnswerAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvQuestion = v.findViewById<TextView>(R.id.tvQuestion)
        var etAnswer = v.findViewById<EditText>(R.id.etAnswer)

        init {
            // Bound once per holder, so a recycled row writes to the item it currently shows.
            etAnswer.addTextChangedListener(RowTextWatcher {
                if (adapterPosition != RecyclerView.NO_POSITION) list[adapterPosition].answer = it
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_question_answer, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvQuestion.text = list[position].question
        holder.etAnswer.setText(list[position].answer)
    }
}
