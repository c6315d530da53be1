package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.model.DailyQuestionData
import com.callevex.essentials.model.DailySelectQuestionAnswer

import java.util.ArrayList

/**
 * Each question with a free-text answer, written into answers[position].answer as it is typed.
 * answers holds the activity's fixed slots "1".."10"; a question past the last slot has nowhere
 * to keep its answer.
 */
class DailyQuestionsAdapter(val context: Context, val list: ArrayList<DailyQuestionData>, val answers: ArrayList<DailySelectQuestionAnswer>) : RecyclerView.Adapter<DailyQuestionsAdapter.Holder>() {

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var tvQuestion = v.findViewById<TextView>(R.id.tvQuestion)
        var etAnswer = v.findViewById<EditText>(R.id.etAnswer)

        init {
            // Bound once per holder, so a recycled row writes to the item it currently shows.
            etAnswer.addTextChangedListener(RowTextWatcher {
                if (adapterPosition != RecyclerView.NO_POSITION) answers.getOrNull(adapterPosition)?.answer = it
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_daily_question, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tvQuestion.text = list[position].question
        holder.etAnswer.setText(answers.getOrNull(position)?.answer)
    }
}
