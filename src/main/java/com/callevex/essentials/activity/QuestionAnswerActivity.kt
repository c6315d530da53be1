/*
 * Shows range questions passed in by the launching intent, checks that each has a whole-number
 * answer from 0 to 10, and posts them with the earlier step answers to the server. The intent
 * supplies the QuestionRange list shown through the adapter and a JSON string of earlier answers,
 * which cardNext merges into one JsonObject. The request runs on the IO scheduler and its result
 * is handled on the main thread: status "200" opens MyProfileActivity in a fresh task, while the
 * authentication and block statuses hand off to CommonUtils. While the activity is resumed, a
 * "NO_INTERNET" broadcast replays the request if it was the last one started.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.adapter.QuestionAnswerAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.QuestionRange
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_question_answer.*

class QuestionAnswerActivity : AppCompatActivity(), View.OnClickListener {
    // Holds the id of the last API call started, so the broadcast receiver knows what to repeat;
    // it stays 0 until a submission is attempted.
    private var LOAD_API = 0
    // Starts empty, so with no intent extra the adapter shows nothing and cardNext does nothing;
    // the list read at submit time is the same object handed to the adapter.
    private var questionRange: ArrayList<QuestionRange> = ArrayList()
    lateinit var cUtils: CommonUtils
    private var mCompositeDisposable: CompositeDisposable? = null
    private val API_CALL_REQUEST_FOR_QUESTIONS_ANSWER = 1
    private val TAG = "QuestionAnswerActivity"
    // JSON object text of answers from the previous step; keeps its default when the intent lacks
    // the extra.
    private var lestPlayAnswer = ""
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private lateinit var adapter: QuestionAnswerAdapter
    // Created only just before a request is sent; both result callbacks and the catch dismiss it,
    // so it must be assigned before subscribing.
    private lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer)

        val tvHeader: TextView = findViewById(R.id.tvHeader)
        tvHeader.text = getString(R.string.title_questining_answer)
        initView()


    }

    private fun initView() {
        if (intent.hasExtra(Constant.QUESTION_RANGE)) {
            questionRange = intent.getParcelableArrayListExtra(Constant.QUESTION_RANGE)!!
        }
        if (intent.hasExtra(Constant.QUESTION_ANSWER)) {
            lestPlayAnswer = intent.getStringExtra(Constant.QUESTION_ANSWER)!!
        }

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        // Only the "NO_INTERNET" action is matched, so the receiver below reacts to that broadcast
        // alone.
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")


        // Retries the last interrupted API call when connectivity is reported
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        // Calls the no-argument overload, which only wires the two listeners; the taps themselves
        // arrive in onClick(View).
        onClick()

        adapter = QuestionAnswerAdapter(this, questionRange)
        rvQuestionAnswer.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvQuestionAnswer.adapter = adapter
    }

    private fun onClick() {

        ivBack.setOnClickListener(this)
        cardNext.setOnClickListener(this)
    }


    // Does nothing until a question-answer request has been started at least once, since LOAD_API
    // is set only inside apiCallForQuestionAnswer.
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_QUESTIONS_ANSWER) {
            apiCallForQuestionAnswer()
        }
    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cardNext -> {
                if (questionRange.isNotEmpty() && questionRange.size > 0) {
                    apiCallForQuestionAnswer()
                }
            }
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun apiCallForQuestionAnswer() {

        // Set before validation, so a replay from the receiver runs the whole method again,
        // validation included.
        LOAD_API = API_CALL_REQUEST_FOR_QUESTIONS_ANSWER

        // The step-one answers handed over as {"id":"answer",...} go with the range answers.
        var questionAnswer = Gson().fromJson(lestPlayAnswer, JsonObject::class.java) ?: JsonObject()
        for (answer in questionRange) {
            if (answer.answer == null || answer.answer!!.isEmpty()) {
                cUtils.showToast(this, "All Question answer field are required.", Toast.LENGTH_SHORT)
                return
            } else {
                // Keys are the question ids as text; an id already present in the step-one answers
                // is replaced by the range answer.
                questionAnswer.addProperty(answer.id.toString(), answer.answer.toString())
            }
        }
        // Every answer must be a number from 0 to 10
        for (range: QuestionRange in questionRange) {
            var number: Int = -1
            try {
                var numberString: String = range.answer.toString()
                numberString = numberString.trim()
                number = numberString.toInt()
            } catch (e: NumberFormatException) {
            }
            // The range is inclusive: "0" and "10" pass, while "11", "-1" or an answer that is not a
            // number (left at -1) shows qa_valid_entry and sends nothing.
            if (!(number in 0..10)) {
                cUtils.showToast(this, getString(R.string.qa_valid_entry), 2000)
                return
            }
        }
        // When the check fails nothing is sent, but LOAD_API is already set, so a later
        // "NO_INTERNET" broadcast can call this method again.
        if (cUtils.isNetworkAvailableWithDialog(this, llLestPlay)) {
            dialog = cUtils.createDialog(this)

            val requestInterface = RequestInterface.Factory.create(
                this
            )
            try {


                Log.d(TAG, "ApiCallForQuestionAnswer>> Parameter>> $questionAnswer")

                val lestPlay = JsonObject()

                // The body sent is {"api_token": token, "answers": {id: answer, ...}}.
                lestPlay.addProperty("api_token", cUtils.getApiToken(this))
                lestPlay.add("answers", questionAnswer)

                Log.d(TAG, "QueAns>> Param $lestPlay")
                // subscribeOn puts the network call on the IO pool and observeOn delivers both
                // callbacks on the main thread; keeping the disposable lets onDestroy cancel it.
                mCompositeDisposable!!.add(
                    requestInterface.ApiCallForQuestionAnswer(lestPlay).observeOn(
                        AndroidSchedulers.mainThread()
                    )
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->
                            Log.d(TAG, "QueAns>> Result>> " + result.body().toString())
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            var response = result.body()
                            if (response != null) {
                                if (response!!.show != null && response!!.show!!.isNotEmpty()) {
                                    // The server message is shown only when show equals "true",
                                    // ignoring case, whatever the status.
                                    if (response!!.show.equals("true", true)) {
                                        cUtils.showToast(this, response.message!!, Toast.LENGTH_SHORT)
                                    }
                                }
                                // Status "200" starts MyProfileActivity with NEW_TASK and
                                // CLEAR_TASK and then closes this task's activities, so back
                                // cannot return here.
                                if (response!!.status!!.isNotEmpty() && response!!.status.equals("200")) {
                                    Constant.isMenuClick = true
                                    Constant.afterClick =
                                        this.getString(R.string.menu_my_profile)
                                    startActivity(
                                        Intent(
                                            this@QuestionAnswerActivity,
                                            MyProfileActivity::class.java
                                        ).setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        )
                                    )
                                    finishAffinity()

                                } else if (response!!.status.equals(Constant.AUTHENTICATION)) {

                                    cUtils.userLogout(this)
                                } else if (response!!.status.equals(
                                        Constant.BLOCK_USER
                                    )
                                ) {

                                    cUtils.userBlock(this)
                                }
                            }
                        },
                            { error ->
                                error.message
                                // A failed request, for example a network error, dismisses the
                                // progress dialog and shows the generic error dialog on
                                // llLestPlay.
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(this, llLestPlay)
                            })
                )

            } catch (e: Exception) {
                // Catches exceptions thrown while building the request or subscribing; failures
                // during the request itself reach the error callback instead.
                e.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llLestPlay)
            }

        }
    }


    override fun onResume() {
        try {
            // Registration here pairs with unregistering in onPause, so broadcasts are handled
            // only while the screen is in the foreground.
            registerReceiver(receiver, filter)
        } catch (e: java.lang.Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            e.message
        }

        super.onPause()
    }


    override fun onStop() {
        try {
            // onPause has normally unregistered the receiver already, so this call can throw
            // IllegalArgumentException, which the catch absorbs.
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            e.message
        }

        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels a request still in flight, so its callbacks never run against a
        // destroyed activity.
        mCompositeDisposable?.dispose()
        super.onDestroy()
    }

}
