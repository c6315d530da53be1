/*
 * Shows the session list for one fitness program. onCreate calls init, which reads the program
 * passed as JSON under the "fitness/detail" extra and then requests its details through
 * RequestInterface on an IO thread, handling the reply on the main thread. A 200 reply with
 * sessions fills the RecyclerView via setAdapter, while the other status codes it checks show the
 * no-data text, log the user out or block them. LOAD_API records the last call started, so that a
 * NO_INTERNET broadcast, received only while the screen is resumed, can repeat it.
 */
package com.callevex.essentials.activity

import android.app.Activity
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

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.FitnessDetailsAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.FitnessDetails
import com.callevex.essentials.model.FitnessPrograms
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class FitnessDetailsActivity : AppCompatActivity() {

    private lateinit var cUtils : CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private val TAG: String = "FitnessDetailsActivity"
    private lateinit var dialog: Dialog
    private var API_CALL_REQUEST_FOR_FITNESS_DETAILS = 1
    /**
     * Stays 0 until apiCallForFitnessDetails first runs and sets it to
     * API_CALL_REQUEST_FOR_FITNESS_DETAILS, so a broadcast arriving before any attempt triggers
     * nothing.
     */
    private var LOAD_API: Int = 0
    /**
     * Holds the latest response body; setAdapter reads it, so it must be assigned before that
     * call.
     */
    private lateinit var data: FitnessDetails
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    /**
     * Its week and ages are sent as request parameters, so it must be parsed before
     * apiCallForFitnessDetails runs.
     */
    private lateinit var fitness: FitnessPrograms


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness_details)
        init()
        onClick()
    }

    /**
     * Builds the receiver and filter that onResume registers, then parses the program and starts
     * the first request.
     */
    fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Retries the last interrupted API call when a NO_INTERNET broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        if (intent != null && intent.hasExtra(Constant.HEADER_TITLE)) {
            findViewById<TextView>(R.id.tvHeader).setText(intent.getStringExtra(Constant.HEADER_TITLE))
        }
        val extras = intent.extras!!
        if (extras != null) {
            // Gson maps the JSON string under this key into FitnessPrograms; the key must match
            // the one the launching screen writes.
            val jsonString = extras.getString("fitness/detail")
            val gson = Gson()
            fitness = gson.fromJson<FitnessPrograms>(jsonString, FitnessPrograms::class.java)
            Log.d(TAG, "FitnessData>>" + fitness)
            apiCallForFitnessDetails()
        }
    }

    fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Invoked by the NO_INTERNET receiver. With LOAD_API at 0 nothing happens; once it holds 1,
     * which equals API_CALL_REQUEST_FOR_FITNESS_DETAILS, the details request is sent again.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_FITNESS_DETAILS) {
            apiCallForFitnessDetails()
        }
    }

    fun apiCallForFitnessDetails() {
        // Set before the network check, so a call blocked by a missing connection stays marked as
        // pending for the retry.
        LOAD_API = API_CALL_REQUEST_FOR_FITNESS_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(
                this,
                findViewById(R.id.llFitnessDetailsActivity)
            )
        ) {
            // The loading dialog is created only when the network is available; the success
            // handler, the error handler and the catch block each dismiss it if it is showing.
            dialog = cUtils.createDialog(this)
            val apiService = RequestInterface.create(this)
            try {
                // subscribeOn(Schedulers.io()) keeps the request off the main thread,
                // observeOn(mainThread) delivers results where views may be touched, and adding
                // the subscription to mCompositeDisposable lets onDestroy cancel it.
                mCompositeDisposable.add(
                    apiService.ApiCallForFitnessDetails(cUtils.getApiToken(this), fitness.week, fitness.ages)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<FitnessDetails>> {
                            override fun accept(response: Response<FitnessDetails>) {
                                Log.d(TAG, "ApiCallForTesting>> Result>> " + response.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                data = response.body() ?: throw NullPointerException()
                                if (data != null) {
                                    // The server message is toasted only when show equals "true",
                                    // in any letter case.
                                    if (data.show != null && !data.show.equals("") && data.show.equals("true", ignoreCase = true)) {
                                        cUtils.showToast(this@FitnessDetailsActivity, data.message!!, Toast.LENGTH_SHORT)
                                    }
                                    // Status "200" with at least one session fills the list and
                                    // hides the no-data text, while null data or zero sessions
                                    // shows it. Constant.AUTHENTICATION and Constant.BLOCK_USER
                                    // hand off to CommonUtils, and any other status leaves the
                                    // screen as it is.
                                    if (data.status!!.isNotEmpty() && data.status.equals("200")) {
                                        if (data.data != null && data.data!!.session_detail.size > 0) {
                                            setAdapter()
                                            findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                                        } else {
                                            findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                                        }
                                    } else if (data.status.equals(Constant.AUTHENTICATION)) {
                                        cUtils.userLogout(this@FitnessDetailsActivity)
                                    } else if (data.status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this@FitnessDetailsActivity)
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            // Failed requests or failed response parsing end here; the dialog is
                            // closed and a generic error dialog is shown on the root layout.
                            override fun accept(throwable: Throwable) {
                                val errorMessage = throwable.message
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(this@FitnessDetailsActivity, findViewById(R.id.llFitnessDetailsActivity))
                            }
                        })
                )
            } catch (e: Exception) {
                // Exceptions thrown while building or subscribing the request chain are handled
                // the same way as the error consumer.
                val errorMessage = e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(
                    this,
                    findViewById(R.id.llFitnessDetailsActivity)
                )
            }
        }
    }

    private fun setAdapter() {
        // A new adapter is built on every successful response, replacing any list shown before.
        val adapter = FitnessDetailsAdapter(this, data.data!!.session_detail)
        val layoutManager: RecyclerView.LayoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvFitnessDetails).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvFitnessDetails).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Registering here and unregistering in onPause limits NO_INTERNET retries to the time the
     * screen is in front.
     */
    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            val errorMsg = e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val errorMsg = e.message
        }
        super.onPause()
    }

    /**
     * onStop follows onPause, so the receiver is usually already unregistered; the try/catch
     * absorbs the exception unregisterReceiver throws in that case.
     */
    override fun onStop() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val errorMsg = e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any request still in flight, so its consumers do not touch the views
        // of a destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
