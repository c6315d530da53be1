/*
 * Collects an email address, checks it locally, and sends a forgot-password request through
 * RequestInterface on an io thread, handling the reply on the main thread. A tap on
 * cvResetPassword runs isValidate, which calls apiCallForForgotPassword only for a non-empty,
 * well-formed address. That call records LOAD_API first, so a "NO_INTERNET" broadcast received
 * while the receiver is registered (from onResume until onPause) can replay it through
 * callInterruptedApi. The reply's status decides whether the screen closes or the user is logged
 * out or blocked. Subscriptions are held in mCompositeDisposable until onDestroy.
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
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : AppCompatActivity() {
    private val TAG = "ForgotPasswordActivity"
    // Marker stored in LOAD_API to say which request to replay after a NO_INTERNET broadcast.
    private var API_CALL_REQUEST_FOR_FORGOT_PASSWORD = 1
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var cUtils: CommonUtils
    private lateinit var dialog: Dialog
    // Last request attempted; 0 means none yet, so a broadcast before any attempt does nothing.
    private var LOAD_API: Int = 0
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        tvHeader.text = getString(R.string.fp_title)
        init()
        onClick()
    }

    private fun init() {

        ivBack.visibility = View.VISIBLE
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        // Only this action triggers the receiver below, which onResume registers.
        filter.addAction("NO_INTERNET")

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
    }

    private fun callInterruptedApi() {
        // Replays only when the forgot-password call was the last one attempted, e.g. LOAD_API 1
        // matches the marker 1.
        if (LOAD_API == API_CALL_REQUEST_FOR_FORGOT_PASSWORD) {
            apiCallForForgotPassword()
        }
    }

    private fun onClick() {
        ivBack.setOnClickListener {
            finish()
        }

        cvResetPassword.setOnClickListener {
            isValidate()
        }

    }

    // Checks run in order: empty field first, then email format; either failure shows a toast with
    // duration 8000 and returns before any request is made.
    private fun isValidate() {
        if (CommonUtils.isEmpty(etUsername)) {
            cUtils.showToast(this, getString(R.string.fp_empty_email), 8000)
            return
        } else if (!cUtils.isEmailValid(cUtils.getText(etUsername))) {
            cUtils.showToast(this, getString(R.string.fp_valid_email), 8000)
            return
        }
        // Clears any error left on the field before sending.
        etUsername.error = null
        apiCallForForgotPassword()
    }

    private fun apiCallForForgotPassword() {
        // Set before the network check, so a later NO_INTERNET broadcast can replay the request
        // even if the check below fails.
        LOAD_API = API_CALL_REQUEST_FOR_FORGOT_PASSWORD
        if (cUtils.isNetworkAvailableWithDialog(this, llForgotPassword)) {
            // The progress dialog exists only once the network check passes; the success, error
            // and catch paths below each dismiss it.
            dialog = cUtils.createDialog(this)
            val mApiInterface = RequestInterface.create(this)
            try {
                // Network work runs on the io scheduler and the callbacks on the main thread;
                // adding the subscription to the composite lets onDestroy cancel a pending call.
                mCompositeDisposable.add(
                        mApiInterface.ApiCallForForgotPassword(
                                cUtils.getText(etUsername)
                        )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe({ response ->
                                    Log.d(TAG, "ApiCallForForgotPassword>> Result>> " + response.body())
                                    if (dialog != null && dialog.isShowing) {
                                        dialog.dismiss()
                                    }
                                    if (response.body() != null) {
                                        // The server message is toasted only when the show flag
                                        // equals "true", ignoring case.
                                        if (response.body()!!.show != null && !response.body()!!.show!!.equals("") && response.body()!!.show.equals("true", true)) {
                                            cUtils.showToast(
                                                    this,
                                                    response.body()!!.message!!,
                                                    Toast.LENGTH_SHORT
                                            )
                                        }

                                        // Status "200" closes the screen; otherwise the status is
                                        // compared case-sensitively with Constant.AUTHENTICATION
                                        // and Constant.BLOCK_USER and handed to CommonUtils; any
                                        // other status leaves the screen open.
                                        if (!response.body()!!.status.isNullOrEmpty() && response.body()!!.status.equals("200")) {
                                            finish()
                                        } else if (response.body()!!.status.equals(
                                                        Constant.AUTHENTICATION,
                                                        false
                                                )
                                        ) {
                                            cUtils.userLogout(this)
                                        } else if (response.body()!!.status.equals(
                                                        Constant.BLOCK_USER,
                                                        false
                                                )
                                        ) {
                                            cUtils.userBlock(this)
                                        }
                                    }
                                }, {
                                    // On a stream error the dialog is closed and a generic failure
                                    // dialog is shown over llForgotPassword.
                                    if (dialog != null && dialog.isShowing) {
                                        dialog.dismiss()
                                    }
                                    cUtils.DisplaySomethingWrongDialog(
                                            this,
                                            llForgotPassword
                                    )
                                })
                )
            } catch (e: Exception) {
                e.message
                // Handles exceptions thrown while building or subscribing to the request, with the
                // same dialog handling as the error callback.
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llForgotPassword)
            }
        }
    }

    override fun onResume() {
        try {
            // Any exception from registering is caught and ignored, so the screen still resumes.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // Unregistering here stops replays while the screen is paused; an exception from
                // unregistering is caught and ignored.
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
                // Unregistering again on stop throws if onPause already unregistered; that
                // exception is caught here.
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels any request still in flight so its callbacks do not run against a destroyed
        // activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
