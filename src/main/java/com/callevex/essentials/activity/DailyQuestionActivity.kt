/*
 * Shows a server-supplied list of daily questions, collects one answer per question and posts the
 * answers back as JSON. onCreate calls initView, which seeds ten answer slots, builds a
 * NO_INTERNET receiver and starts the question fetch; the fetch hands the returned items and the
 * answer list to the adapter. The submit card reads that same answer list, checks that every entry
 * is filled, then posts it. LOAD_API records which request ran last so the receiver, registered in
 * onResume and unregistered in onPause/onStop, can repeat it. Requests run on the io scheduler
 * with results delivered on the main thread, and their disposables are released in onDestroy.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.adapter.DailyQuestionsAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.DailyQuestion
import com.callevex.essentials.model.DailyQuestionAnswer
import com.callevex.essentials.model.DailyQuestionData
import com.callevex.essentials.model.DailySelectQuestionAnswer
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import retrofit2.Response

class DailyQuestionActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG: String = "DailyQuestionActivity"
    /**
     * Request codes stored in LOAD_API; callInterruptedApi maps 1 back to the question fetch and 2
     * back to the answer submit.
     */
    private val API_CALL_REQUEST_FOR_DAILY_QUESTIONS = 1
    private val API_CALL_REQUEST_FOR_DAILY_QUESTIONS_ANSWER = 2
    private lateinit var dialog: Dialog
    /**
     * Stays 0 until a request starts, and callInterruptedApi matches no branch for 0, so a
     * broadcast before any request does nothing.
     */
    private var LOAD_API = 0
    private var dailyQuestionData = ArrayList<DailyQuestionData>()
    /**
     * Filled with exactly ten entries by initView and passed to the adapter as the same list
     * object, so changes to its entries are what apiCallForDailyQuestionAnswer later validates and
     * sends.
     */
    var dailySelectQuestionAnswer = ArrayList<DailySelectQuestionAnswer>()
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_question)
        findViewById<TextView>(R.id.tvHeader).text =
            getString(R.string.title_daily_questions)
        initView()
        AllViewOnClick()
    }

    private fun initView() {
        // Always ten slots, whatever number of questions the server returns; submit checks all
        // ten, so each needs a non-empty answer before any request goes out.
        for (i in 1..10) {
            // Each slot is keyed by its index as a string ("1" to "10") and starts with empty
            // strings in its other two fields.
            dailySelectQuestionAnswer.add(DailySelectQuestionAnswer(i.toString(), "", ""))
        }
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        // Receiver that retries the last interrupted API call on a NO_INTERNET broadcast
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Only created here; it receives nothing until onResume registers it with the filter.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        // Runs before AllViewOnClick, so LOAD_API is already 1 when the click listeners are
        // attached.
        apiCallForDailyQuestion()
    }

    /**
     * Repeats whichever request set LOAD_API last, including one that failed or never started
     * because the network check failed.
     */
    private fun callInterruptedApi() {
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_DAILY_QUESTIONS -> {
                apiCallForDailyQuestion()
            }
            API_CALL_REQUEST_FOR_DAILY_QUESTIONS_ANSWER -> {
                apiCallForDailyQuestionAnswer()
            }
        }
    }

    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this@DailyQuestionActivity)
        findViewById<CardView>(R.id.cardSubmit).setOnClickListener(this@DailyQuestionActivity)
    }

    /**
     * Back closes the screen without sending anything; submit first validates the answers and may
     * return without a request.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.cardSubmit -> {
                apiCallForDailyQuestionAnswer()
            }
        }
    }

    private fun apiCallForDailyQuestion() {
        // Set before the network check, so if the check fails, a later NO_INTERNET broadcast still
        // retries this fetch.
        this.LOAD_API = this.API_CALL_REQUEST_FOR_DAILY_QUESTIONS
        val context = this
        // When this check returns false nothing else happens here; the only path that resends the
        // request is the broadcast receiver.
        if (cUtils.isNetworkAvailableWithDialog(context, findViewById(R.id.llDailyQuestion))) {

            // Each call replaces the dialog field, and the callbacks read the field when they run,
            // so they dismiss whichever dialog was created most recently.
            dialog = cUtils.createDialog(this@DailyQuestionActivity)

            val ri: RequestInterface = RequestInterface.Factory.create(context)
            try {
                mCompositeDisposable.add(
                    ri.ApiCallForDailyQuestions(
                        cUtils.getApiToken(
                            this@DailyQuestionActivity
                        )
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<DailyQuestion>> {
                            // Runs on the main thread because of observeOn, so it can update views
                            // and show toasts directly.
                            override fun accept(apiResponse: Response<DailyQuestion>) {

                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                Log.d(
                                    TAG,
                                    "ApiCallForDailyQuestion>> Result>> " + "" + apiResponse.body()
                                )

                                val response: DailyQuestion? = apiResponse.body()!!
                                if (response != null) {
                                    // The message toast appears only when show is non-empty and
                                    // equals "true" ignoring case, e.g. "TRUE" or "True"; this
                                    // happens whatever the status is.
                                    if (response.show != null && response.show!!.isNotEmpty()) {
                                        if (response.show.equals("true", true)) {
                                            cUtils.showToast(
                                                this@DailyQuestionActivity,
                                                response.message!!,
                                                Toast.LENGTH_SHORT
                                            )
                                        }
                                    }
                                    // Only status "200" updates the title and list; the
                                    // authentication and blocked-user codes hand off to
                                    // CommonUtils, and any other status does nothing beyond the
                                    // optional toast.
                                    if (response.status!!.isNotEmpty() && response.status == "200") {

                                        findViewById<TextView>(R.id.tvTitle).text =
                                            response.heading
                                        // With null or empty data the previous list stays and
                                        // setAdapter is not called, so the screen keeps whatever
                                        // it showed before.
                                        if (response.data != null && response.data!!.size > 0) {
                                            dailyQuestionData = response.data!!
                                            setAdapter()
                                        }
                                    } else if (response.status == Constant.AUTHENTICATION) {
                                        cUtils.userLogout(this@DailyQuestionActivity)
                                    } else if (response.status == Constant.BLOCK_USER) {
                                        cUtils.userBlock(this@DailyQuestionActivity)
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            // Dismisses the loading dialog and shows the generic error dialog;
                            // LOAD_API keeps its value, so a NO_INTERNET broadcast can still
                            // retry.
                            override fun accept(t: Throwable) {
                                val message = t.message

                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                cUtils.DisplaySomethingWrongDialog(
                                    this@DailyQuestionActivity, findViewById(R.id.llDailyQuestion)
                                )

                            }
                        })
                )
            } catch (e: Exception) {
                // Catches exceptions raised while building or subscribing to the request, not
                // errors delivered later by the stream, which go to the Throwable consumer.
                val message = e.message

                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                cUtils.DisplaySomethingWrongDialog(
                    this@DailyQuestionActivity, findViewById(R.id.llDailyQuestion)
                )
            }
        }
    }

    private fun apiCallForDailyQuestionAnswer() {
        // Holds one property per slot, named after the entry's question field with its answer as
        // the value, e.g. {"1":"yes","2":"no",...}.
        val jsonAnswer = JsonObject()
        for (item in dailySelectQuestionAnswer) {

            // Stops at the first empty answer, so no request is sent and LOAD_API keeps its
            // earlier value.
            if (item.answer.isNullOrEmpty()) {
                cUtils.showToast(
                    this@DailyQuestionActivity, getString(R.string.valid_question_answer),
                    3000
                )

                return
            }
            jsonAnswer.addProperty(item.question, item.answer)
        }

        // Set only after every answer passes validation, so a retry never resends an incomplete
        // set.
        this.LOAD_API = this.API_CALL_REQUEST_FOR_DAILY_QUESTIONS_ANSWER
        val context = this
        if (cUtils.isNetworkAvailableWithDialog(context, findViewById(R.id.llDailyQuestion))) {

            dialog = cUtils.createDialog(this@DailyQuestionActivity)
            val ri: RequestInterface = RequestInterface.Factory.create(context)

            try {
                // The request body has the shape {"api_token": token, "answers": {...}}, with the
                // answers object built in the loop above.
                val genObject = JsonObject()
                genObject.addProperty("api_token", cUtils.getApiToken(this@DailyQuestionActivity))
                genObject.add("answers", jsonAnswer)
                mCompositeDisposable.add(
                    ri.ApiCallForDailyQuestionsAnswer(genObject)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<DailyQuestionAnswer>> {
                            override fun accept(apiResponse: Response<DailyQuestionAnswer>) {

                                Log.d(
                                    TAG,
                                    "ApiCallForDailyQuestionAnswer>> Result>> " + "" + apiResponse.body()
                                )

                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                val response: DailyQuestionAnswer? = apiResponse.body()!!
                                if (response != null) {
                                    if (response.show != null && response.show!!.isNotEmpty()) {
                                        if (response.show.equals("true", true)) {
                                            cUtils.showToast(
                                                this@DailyQuestionActivity,
                                                response.message!!,
                                                Toast.LENGTH_SHORT
                                            )
                                        }
                                    }
                                    if (response.status!!.isNotEmpty() && response.status == "200") {
                                        // The shared refresh listener, when one is set, is
                                        // notified before this screen finishes, so the previous
                                        // screen can reload after a successful submit.
                                        if (CommonUtils.mOnRefreshActivity != null) {
                                            if (!CommonUtils.mOnRefreshActivity!!.equals("")) {
                                                CommonUtils.mOnRefreshActivity!!.onRefreshActivity()
                                            }
                                        }
                                        // The screen closes only on status "200"; on any other
                                        // status the user stays here and can submit again.
                                        finish()
                                    } else if (response.status == Constant.AUTHENTICATION) {
                                        cUtils.userLogout(this@DailyQuestionActivity)
                                    } else if (response.status == Constant.BLOCK_USER) {
                                        cUtils.userBlock(this@DailyQuestionActivity)
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                val message = t.message

                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                cUtils.DisplaySomethingWrongDialog(
                                    this@DailyQuestionActivity, findViewById(R.id.llDailyQuestion)
                                )
                            }
                        })
                )
            } catch (e: Exception) {
                val message = e.message

                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                cUtils.DisplaySomethingWrongDialog(
                    this@DailyQuestionActivity, findViewById(R.id.llDailyQuestion)
                )
            }
        }
    }

    private fun setAdapter() {
        // The adapter gets the live answer list rather than a copy, which is how answers chosen in
        // the list reach the submit method.
        val adapter = DailyQuestionsAdapter(
            this@DailyQuestionActivity, dailyQuestionData, dailySelectQuestionAnswer
        )
        // A vertical, non-reversed layout manager is set on every call, replacing any earlier one
        // along with the adapter.
        findViewById<RecyclerView>(R.id.rvDailyQuestion).layoutManager =
            object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvDailyQuestion).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        try {
            // Registration happens on resume, so broadcast retries only run while the screen is in
            // the foreground.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            val message = e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // Both onPause and onStop unregister; the second call fails because the receiver is no
            // longer registered, and the catch absorbs that exception.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val message = e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val message = e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels pending requests, so their callbacks no longer run after the activity
        // is destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
