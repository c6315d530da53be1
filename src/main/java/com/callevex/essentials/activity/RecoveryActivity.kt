/*
 * Fetches a recovery list from the web service with RxJava, shows it in a RecyclerView and opens a
 * detail screen for the tapped item. onCreate sets the layout, then init builds the shared state
 * and starts apiCallForRecovery; the response fills data, which setAdapter and onClicks both read,
 * so neither can run before a successful response. A broadcast with action "NO_INTERNET", listened
 * for only while the activity is resumed, calls callInterruptedApi, which repeats the fetch if
 * LOAD_API marks it as the last call started. Error statuses send the user to logout, block
 * handling or close the screen.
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
import com.callevex.essentials.adapter.RecoveryAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.Recovery
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Activity to display a list of recoveries.
 */
class RecoveryActivity : AppCompatActivity(), OnClicks {

    // Filter for BroadcastReceiver
    private lateinit var filter: IntentFilter

    // BroadcastReceiver that retries the interrupted API call
    private lateinit var receiver: BroadcastReceiver

    // Constants to identify API calls
    private var API_CALL_REQUEST_FOR_RECOVERY = 1
    /**
     * Records which call was last started: 0 before any call, then API_CALL_REQUEST_FOR_RECOVERY,
     * so callInterruptedApi knows what to repeat.
     */
    private var LOAD_API = 0

    private val TAG = "RecoveryActivity"

    // To hold the response from the recovery API
    private lateinit var data: Recovery

    // Holds the RxJava subscriptions
    private lateinit var mCompositeDisposable: CompositeDisposable

    // Progress dialog
    private lateinit var dialog: Dialog

    // Utility class for common functions
    private lateinit var cUtils: CommonUtils

    /**
     * The layout must be set first, because init and onClick both look up views with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery)

        // Set header text
        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = getString(R.string.menu_recovery)

        /**
         * Call Init method to initialize variables.
         */
        init()

        /**
         * Call onClick method to handle click events.
         */
        onClick()
    }

    /**
     * Initialize all variables and components.
     */
    private fun init() {
        // Use the CommonUtils singleton.
        cUtils = CommonUtils

        // Create instance of CompositeDisposable.
        mCompositeDisposable = CompositeDisposable()

        // Initialize the filter for BroadcastReceiver.
        filter = IntentFilter()
        // This action is the only one the receiver listens for.
        filter.addAction("NO_INTERNET")

        // Initialize BroadcastReceiver.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A receiver registered without a handler runs on the main thread, so this retry
                // can build views and dialogs directly.
                callInterruptedApi()
            }
        }

        /**
         * Call apiCallForRecovery method to fetch recovery data.
         */
        apiCallForRecovery()
    }

    /**
     * Handle click events.
     */
    private fun onClick() {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Call the interrupted API.
     */
    private fun callInterruptedApi() {
        // Nothing in this class sets LOAD_API back, so once apiCallForRecovery has run, every
        // later broadcast repeats the fetch.
        if (LOAD_API == API_CALL_REQUEST_FOR_RECOVERY) {
            /**
             * Call apiCallForRecovery method to fetch recovery data.
             */
            apiCallForRecovery()
        }
    }

    /**
     * Make API call for fetching recovery data.
     */
    private fun apiCallForRecovery() {
        // The marker is set before the network check, so a call skipped while offline can still be
        // retried by a later broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_RECOVERY
        val llRecoveryActivity = findViewById<LinearLayout>(R.id.llRecoveryActivity)

        // When there is no network, the method stops here: no dialog is created and no request is
        // made.
        if (cUtils.isNetworkAvailableWithDialog(this, llRecoveryActivity)) {
            dialog = cUtils.createDialog(this)

            val requestInterface = RequestInterface.create(this)

            try {
                val observable = requestInterface.ApiCallForRecovery(
                    cUtils.getApiToken(this)
                )

                // The request runs on an IO thread and both callbacks run on the main thread, so
                // they can touch views. Adding the subscription to the composite lets onDestroy
                // cancel it.
                mCompositeDisposable.add(
                    observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe({ tResponse ->
                            Log.d(
                                TAG, "ApiCallForRecovery>> Result>> " +
                                        tResponse.body()
                            )

                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }

                            data = tResponse.body()!!

                            val showData = data.show
                            // The toast appears only when show is "true" in any letter case; a
                            // null or empty show skips it. In that case message must be non-null.
                            if (showData != null && !showData.equals("", ignoreCase = true)) {
                                if (showData.equals("true", ignoreCase = true)) {
                                    val message = data.message!!
                                    cUtils.showToast(this, message, Toast.LENGTH_SHORT)
                                }
                            }

                            val status = data.status!!
                            // With status "200" and an empty or null list, the RecyclerView is
                            // left as it was.
                            if (status.isNotEmpty() && status.equals("200")) {
                                val dataList = data.data
                                if (dataList != null && dataList.size > 0) {
                                    /**
                                     * Call setAdapter method to display data.
                                     */
                                    setAdapter()
                                }
                            } else {
                                // A status that matches none of these constants is ignored.
                                when {
                                    status.equals(Constant.AUTHENTICATION) -> {
                                        cUtils.userLogout(this)
                                    }
                                    status.equals(Constant.BLOCK_USER) -> {
                                        cUtils.userBlock(this)
                                    }
                                    status.equals(Constant.RENEW_SUBSCRIPTION_PLAN) -> {
                                        finish()
                                    }
                                }
                            }
                        }, { throwable ->
                            throwable.message

                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }

                            // A failure in the stream dismisses the dialog and shows the generic
                            // error dialog inside the activity's root layout.
                            cUtils.DisplaySomethingWrongDialog(
                                this, findViewById<LinearLayout>(
                                    R.id.llRecoveryActivity)
                            )
                        })
                )
            } catch (e: Exception) {
                // This catch covers exceptions thrown while building or subscribing to the call;
                // stream errors go to the error callback above.
                e.message

                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                cUtils.DisplaySomethingWrongDialog(
                    this, findViewById<LinearLayout>(
                        R.id.llRecoveryActivity)
                )
            }
        }
    }

    /**
     * Set the adapter to display data in RecyclerView.
     */
    private fun setAdapter() {
        // Only called after data.data was checked to be non-null with at least one item.
        val adapter = RecoveryAdapter(this, data.data!!)
        // Each call builds a new adapter and layout manager, so a retried fetch replaces the whole
        // list.
        val mLayoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {}
        val rvRecovery: RecyclerView = findViewById(R.id.rvRecovery)
        rvRecovery.layoutManager = mLayoutManager
        rvRecovery.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        try {
            // Registration pairs with the unregister calls in onPause and onStop; an exception
            // here is swallowed.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // The try is needed because onStop unregisters again after onPause. The second call
            // throws for a receiver that is no longer registered.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels a pending request, so its callbacks never run against a destroyed
        // activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onClicks(position: Int) {
        val bundle = Bundle()
        // The item at position is written as JSON under SLUG_RECOVERY, and RecoveryDetailsActivity
        // parses it back into RecoveryData with Gson.
        bundle.putString(Constant.SLUG_RECOVERY, Gson().toJson(data.data!![position]))
        val i = Intent(this@RecoveryActivity, RecoveryDetailsActivity::class.java).putExtras(bundle)
        startActivity(i)
    }
}
