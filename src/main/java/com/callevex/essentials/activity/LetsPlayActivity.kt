/*
 * Loads a list of questions from the server, shows them in a vertical list, and when the user taps
 * Next, checks that every question has an answer before passing the answers and ranges on to
 * QuestionAnswerActivity. onCreate inflates the screen, and initView sets up the header icons, a
 * "NO_INTERNET" receiver and the click listeners, then fires the request. A successful response
 * replaces questionText and questionRange, which onClick later reads back. The same QuestionText
 * objects are handed to the adapter, and onClick reads each one's answer. LOAD_API records which
 * request a "NO_INTERNET" broadcast should repeat, and the subscription is disposed in onDestroy.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.adapter.LetsPlayAdapter
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Question
import com.callevex.essentials.model.QuestionRange
import com.callevex.essentials.model.QuestionText
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class LetsPlayActivity : DrawerActivity(), View.OnClickListener {

    private var receiver: BroadcastReceiver? = null
    private var filter = IntentFilter()
    /**
     * Holds the question request's subscription so onDestroy can dispose it and stop callbacks
     * from touching views after the activity is gone.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Assigned only in apiCallForQuestion, which must run before either subscribe callback or the
     * catch block reads it.
     */
    private lateinit var dialog: Dialog
    private lateinit var lpAdapter: LetsPlayAdapter
    /**
     * Replaced as a whole by a successful response; while it stays empty, tapping Next does
     * nothing.
     */
    private var questionText = ArrayList<QuestionText>()
    private var questionRange = ArrayList<QuestionRange>()

    private val TAG = LetsPlayActivity::class.java.simpleName
    /**
     * LOAD_API is set to this value when the question request starts, and callInterruptedApi
     * compares against it to decide whether to retry.
     */
    private var API_CALL_REQUEST_FOR_QUESTIONS = 1
    private var LOAD_API = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into llContent, the container from DrawerActivity, so super.onCreate must run
        // first.
        this.layoutInflater.inflate(R.layout.activity_lets_play, findViewById<LinearLayout>(R.id.llContent))
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.title_lets_paly)
        initView()
    }

    private fun initView() {
        // Logged-in users get a back arrow that finishes the screen; everyone else gets the menu
        // icon.
        if (Preferences.getPreference_boolean(
                this@LetsPlayActivity,
                Constant.PREFERENCE_IS_LOGIN
            )
        ) {
            findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivMenu).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMenu).visibility = View.VISIBLE
        }

        filter.addAction("NO_INTERNET")
        // Created here but registered only in onResume, so broadcasts trigger a retry only while
        // the screen is resumed.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        AllViewOnClick()
        // The first fetch happens once at creation, not in onResume, so returning to this screen
        // does not reload the questions.
        apiCallForQuestion()
    }


    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<CardView>(R.id.cardNext).setOnClickListener(this)
    }


    private fun callInterruptedApi() {
        // LOAD_API becomes 1 at the first request and is never reset, so every later "NO_INTERNET"
        // broadcast refetches and rebuilds the list, even after a success.
        if (LOAD_API == API_CALL_REQUEST_FOR_QUESTIONS) {
            apiCallForQuestion()
        }
    }


    override fun onClick(v: View) {

        when (v.id) {

            R.id.ivBack -> {
                finish()
            }

            R.id.cardNext -> {
                // An empty list, for example when the response carried no text, makes Next a
                // silent no-op.
                if (questionText.isNotEmpty() && questionText.size > 0) {


                    // Answers are keyed by question id as a string, so ids 3 and 7 answered "5"
                    // and "2" give {"3":"5","7":"2"}.
                    var questionsAns: JSONObject = JSONObject();

                    for (i in 0 until questionText.size) {

                        // The first blank or null answer shows a toast and returns, so nothing is
                        // sent unless every question is answered.
                        if (questionText[i].answer==null || questionText[i].answer!!.isEmpty()){
                            cUtils.showToast(
                                this,
                                "All Question answer field are required.",
                                Toast.LENGTH_SHORT
                            )
                            return
                        }else{
                            questionsAns.put(questionText[i].id.toString(),questionText[i].answer.toString())
                        }
                    }

                    val bundle = Bundle()
                    // The ranges go along unchanged from the response, so the next screen receives
                    // an empty list if the server sent none.
                    bundle.putParcelableArrayList(Constant.QUESTION_RANGE, questionRange)
                    bundle.putString(Constant.QUESTION_ANSWER, questionsAns.toString())
                    startActivity(
                        Intent(this@LetsPlayActivity, QuestionAnswerActivity::class.java)
                            .putExtras(bundle).setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )

                    )
                }
            }


        }

    }

    private fun apiCallForQuestion() {
        // Set before the network check, so a request skipped for lack of network can still be
        // retried by the broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_QUESTIONS
        // With no network, the request is skipped, and the helper is given llLestPlay for whatever
        // it shows.
        if (cUtils.isNetworkAvailableWithDialog(this@LetsPlayActivity, findViewById<LinearLayout>(R.id.llLestPlay))) {


            // A new dialog is created for each call, and the success callback, the error callback
            // and the catch block each dismiss it if it is showing.
            dialog = cUtils.createDialog(this@LetsPlayActivity)
            val requestInterface =
                RequestInterface.Factory.create(this@LetsPlayActivity)
            try {
                val data = JsonObject()

                // The API token is the only parameter in the request body.
                data.addProperty("api_token", cUtils.getApiToken(this@LetsPlayActivity))

                Log.d(TAG, "ApiCallForQuestion>> Parameter>> $data")
                // The request runs on the io scheduler, and both callbacks run on the main thread
                // so they can update views and show toasts.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForQuestion(data)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(
                            Schedulers.io()
                        )
                        .subscribe(
                            //This method executes if application gets data successfully through API
                            Consumer { response ->

                                if (dialog != null) {
                                    if (dialog.isShowing) dialog.dismiss()
                                }

                                val stDetails: Question? = response.body()
                                Log.d(
                                    TAG,
                                    "ApiCallForLogin>> Result>> " + response.body().toString()
                                )
                                if (stDetails != null) {

                                    // The server's message is toasted only when show equals
                                    // "true", ignoring case, and is shown whatever the status is.
                                    if (stDetails.show != null && !stDetails.show!!
                                            .isEmpty() && stDetails.show.equals("true", true)
                                    ) {
                                        cUtils.showToast(
                                            this@LetsPlayActivity,
                                            stDetails.message!!, Toast.LENGTH_SHORT
                                        )
                                    }

                                    // Success is a status string equal to "200"; the other handled
                                    // statuses either log the user out or block them, and any
                                    // other value is ignored.
                                    if (stDetails.status!!.isNotEmpty() && stDetails.status == "200") {



                                        if (stDetails.data != null) {

                                            if (stDetails.data!!.text!=null
                                                && stDetails.data!!.text!!.isNotEmpty()
                                                && stDetails.data!!.text!!.size > 0
                                            ) {
                                                // Each list is replaced only when the response has a
                                                // non-empty one, so an empty or missing list keeps
                                                // the previous contents.
                                                questionText = stDetails.data!!.text!!
                                            }
                                            if (stDetails.data!!.range!=null
                                                &&stDetails.data!!.range!!.isNotEmpty()
                                                && stDetails.data!!.range!!.size > 0
                                            ) {
                                                questionRange = stDetails.data!!.range!!
                                            }

                                            // The adapter and layout manager are rebuilt on every
                                            // success, so a retry replaces the list, including any
                                            // answers already entered.
                                            lpAdapter = LetsPlayAdapter(
                                                this@LetsPlayActivity,
                                                questionText
                                            )
                                            findViewById<RecyclerView>(R.id.rvLetsPlay).layoutManager =
                                                LinearLayoutManager(
                                                    this@LetsPlayActivity,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            findViewById<RecyclerView>(R.id.rvLetsPlay).adapter = lpAdapter
                                        }


                                    } else if (stDetails.status == Constant.AUTHENTICATION) {
                                        cUtils.userLogout(this@LetsPlayActivity)
                                    } else if (stDetails.status == Constant.BLOCK_USER) {
                                        cUtils.userBlock(this@LetsPlayActivity)
                                    }
                                }

                            },  //Consumer block end here

                            // Executes when the API call fails
                            Consumer { e ->
                                e.message

                                // A failed request only dismisses the dialog and shows the generic
                                // error; questionText keeps its last value.
                                if (dialog != null) {
                                    if (dialog.isShowing) dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(
                                    this@LetsPlayActivity,
                                    findViewById<LinearLayout>(R.id.llLestPlay)
                                )
                            }

                        ) /* End of subscribe */


                ) /* End of mCompositeDisposable */


            } catch (e: Exception) {
                // Catches exceptions thrown while the request is being built or subscribed, which
                // is handled the same way as an asynchronous failure.
                e.message

                if (dialog != null) {
                    if (dialog.isShowing) dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@LetsPlayActivity,findViewById<LinearLayout>(R.id.llLestPlay))
            }

        }

    }


    override fun onResume() {
        try {
            // The exception is swallowed, so a failed registration leaves the screen without
            // automatic retries.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // The receiver is unregistered in both onPause and onStop.
                unregisterReceiver(receiver)
            }

        } catch (e: Exception) {
            e.message
        }
        super.onPause()

    }

    override fun onStop() {
        try {
            if (receiver != null) {
                // The onPause unregister runs first, so this second call normally throws because
                // the receiver is no longer registered, and the catch swallows it.
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any request still in flight, so its callbacks never reach the
        // destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
