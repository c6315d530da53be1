/*
 * Fetches a list of fitness programs from the web service, shows it in a vertical list, and opens
 * a detail screen when a program is tapped. onCreate calls init, which creates the disposable
 * container, builds a receiver for the "NO_INTERNET" broadcast and starts the first fetch.
 * onResume registers the receiver and onPause and onStop unregister it, so reruns happen only
 * while the screen is in front. The response is stored in the data field, which the success
 * handler, setAdapter and onParentChildClick all read. onDestroy disposes the container, which
 * drops any request still in flight.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.FitnessAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnParentChildClick
import com.callevex.essentials.model.Fitness
import com.callevex.essentials.model.FitnessData
import com.callevex.essentials.model.FitnessPrograms
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class FitnessActivity : AppCompatActivity(), OnParentChildClick {

    private val TAG: String = "FitnessActivity"
    private lateinit var cUtils: CommonUtils
    private lateinit var dialog: Dialog
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    /**
     * Holds which request was last started. callInterruptedApi compares it with
     * API_CALL_REQUEST_FOR_FITNESS (1), so the initial 0 reruns nothing.
     */
    private var LOAD_API = 0
    private var API_CALL_REQUEST_FOR_FITNESS = 1
    private lateinit var data: Fitness

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness)

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = getString(R.string.menu_fiteness)

        init()
        onClick()
    }

    override fun onResume() {
        try {
            // Any exception from registering is swallowed so the resume still completes.
            registerReceiver(receiver, filter)
        } catch (ex: Exception) {
            ex.message
        }
        super.onResume()
    }

    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Retries the interrupted request when connectivity is reported again
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        apiCallForFitness()
    }

    private fun onClick() {
        val ivBack: ImageView = findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_FITNESS) {
            apiCallForFitness()
        }
    }

    private fun apiCallForFitness() {
        // Set before the network check, so a call skipped for lack of network is still marked and
        // gets rerun by the next broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_FITNESS
        val llFitnessActivity: LinearLayout = findViewById(R.id.llFitnessActivity)
        // When this check fails, nothing else happens here and the call waits for a broadcast to
        // be repeated.
        if (cUtils.isNetworkAvailableWithDialog(this, llFitnessActivity)) {
            // A new progress dialog is created on each call. The success handler, the error
            // handler and the catch block each dismiss it.
            dialog = cUtils.createDialog(this)
            val apiInterface = RequestInterface.create(this)
            try {
                // The request runs on the io scheduler and its results arrive on the main thread,
                // so the handlers can touch views. Adding it to the container lets onDestroy
                // cancel it.
                mCompositeDisposable.add(
                    apiInterface.ApiCallForFitness(
                        cUtils.getApiToken(this)
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { result: Response<Fitness> ->
                                Log.d(TAG, "ApiCallForTesting>> Result>> " + result.body())
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                //Handle Response
                                data = result.body()!!
                                // A toast with the server message is shown only when show equals
                                // "true", ignoring case. A null or empty flag skips it.
                                val show = data.show
                                if (show != null && show != "") {
                                    if (show.equals("true", ignoreCase = true)) {
                                        cUtils.showToast(this, data.message!!, Toast.LENGTH_SHORT)
                                    }
                                }

                                //Handle Response
                                val status = data.status!!
                                // Example: status "307" opens DailyQuestionActivity and closes
                                // this screen, while "200" fills the list. Other statuses are
                                // matched against the Constant values. A status matching none of
                                // them only leaves the dialog dismissed.
                                if (status.isNotEmpty() && status == "307") {
                                    startActivity(
                                        Intent(
                                            this,
                                            DailyQuestionActivity::class.java
                                        )
                                    )
                                    finish()
                                } else if (status.isNotEmpty() && status == "200") {
                                    // A null or empty list leaves the RecyclerView without an
                                    // adapter, so no rows and no clicks.
                                    if (data.data != null && data.data!!.size > 0) {
                                        setAdapter()
                                    }
                                } else if (status == Constant.AUTHENTICATION) {
                                    cUtils.userLogout(this)
                                } else if (status == Constant.BLOCK_USER) {
                                    cUtils.userBlock(this)
                                } else if (status == Constant.RENEW_SUBSCRIPTION_PLAN) {
                                    finish()
                                }

                            }
                        ) { error ->
                            error.message
                            // Stream errors land here and show the shared error dialog anchored to
                            // the screen layout.
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils.DisplaySomethingWrongDialog(this, llFitnessActivity)
                        }
                )
            } catch (ex: Exception) {
                // This catch covers exceptions thrown while building or subscribing to the
                // request. Errors emitted by the stream go to the error handler above.
                ex.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llFitnessActivity)
            }
        }
    }

    private fun setAdapter() {
        val adapter = FitnessAdapter(this, data.data!!)
        val layoutManager: RecyclerView.LayoutManager =
            object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {}
        val rvFitness: RecyclerView = findViewById(R.id.rvFitness)
        rvFitness.layoutManager = layoutManager
        rvFitness.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onParentChildClick(parentPosition: Int, childPosition: Int) {
        // Both positions index straight into data.data and its programs list, so they must be in
        // range for the loaded response.
        val model: FitnessData = data.data!![parentPosition]
        val childModel: FitnessPrograms = model.programs[childPosition]
        // When is_redirect is "true" (any case), the tapped program is serialized to JSON under
        // "fitness/detail" and the parent text is passed as the header title. Otherwise a
        // no-access toast is shown.
        if (childModel.is_redirect.equals("true", ignoreCase = true)) {
            val bundle = Bundle()
            val gson = Gson()
            bundle.putString("fitness/detail", gson.toJson(data.data!![parentPosition].programs[childPosition]))
            bundle.putString(Constant.HEADER_TITLE, data.data!![parentPosition].text)
            startActivity(Intent(this, FitnessDetailsActivity::class.java).putExtras(bundle))
        } else {
            cUtils.showToast(this, getString(R.string.msg_no_access), Toast.LENGTH_LONG)
        }
    }

    override fun onPause() {
        try {
            // The receiver is unregistered here and again in onStop.
            unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // After onPause has already unregistered the receiver, this call throws
            // IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any pending subscription, so its handlers do not run against a
        // destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
