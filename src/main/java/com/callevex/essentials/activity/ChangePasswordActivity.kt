/*
 * Lets a signed-in user change their password: it checks three input fields locally, then posts
 * the current and new password with the stored API token and acts on the status the server
 * returns. Clicking update runs the checks and then the request, and a broadcast receiver re-runs
 * the same request when a "NO_INTERNET" broadcast arrives while the screen is resumed. A progress
 * dialog is shown from just before the request until either callback dismisses it. The
 * pending-call marker, the dialog and the disposable container are shared by the click handler,
 * the receiver and the lifecycle methods.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ChangePassword
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = "ChangePasswordActivity"
    private lateinit var dialog: Dialog
    /**
     * Marker value that LOAD_API takes once a password change has been attempted; LOAD_API starts
     * at 0, so a broadcast before any attempt does nothing.
     */
    private var API_CALL_REQUEST_FOR_CHANGEPASSWORD: Int = 1
    private var LOAD_API: Int = 0
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = resources.getString(R.string.menu_change_password)
        initView()
    }

    private fun initView() {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.visibility = View.VISIBLE
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        // Only this custom action is listened for, and only between onResume and onPause, when the
        // receiver is registered.
        filter.addAction("NO_INTERNET")
        // Retries the pending API call when the connectivity broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        onClick()
    }

    /**
     * Repeats the request only if apiCallForChangePassword has run at least once, since that is
     * what sets LOAD_API to 1.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_CHANGEPASSWORD) {
            apiCallForChangePassword()
        }
    }

    private fun onClick() {
        findViewById<CardView>(R.id.cardUpdate).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    /**
     * Checks stop at the first failure in this order: old, new, confirm, then match, so only one
     * toast appears per click.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cardUpdate -> {
                val edtOldPassword = findViewById<EditText>(R.id.edtOldPassword)
                if (cUtils.isEmpty(edtOldPassword)) {
                    cUtils!!.showToast(this@ChangePasswordActivity, getString(R.string.cp_err_enter_old_pswd), Toast.LENGTH_SHORT)
                    return
                }

                val edtNewPassword = findViewById<EditText>(R.id.edtNewPassword)
                if (cUtils.isEmpty(edtNewPassword)) {
                    cUtils!!.showToast(this@ChangePasswordActivity, getString(R.string.cp_err_enter_new_pswd), Toast.LENGTH_SHORT)
                    return
                }

                val edtConfirmPassword = findViewById<EditText>(R.id.edtConfirmPassword)
                if (cUtils.isEmpty(edtConfirmPassword)) {
                    cUtils!!.showToast(this@ChangePasswordActivity, getString(R.string.cp_err_enter_current_pswd), Toast.LENGTH_SHORT)
                    return
                }

                // The new password is trimmed here and the confirmation is trimmed in the
                // comparison, so "abc " and "abc" count as a match.
                val new_password: String = edtNewPassword.text.toString().trim()
                val conf_password: String = edtConfirmPassword.text.toString()
                if (new_password != conf_password.trim()) {
                    cUtils!!.showToast(this@ChangePasswordActivity, getString(R.string.cp_err_pswd_doesnt_match), Toast.LENGTH_SHORT)
                    return
                }

                // Clears any error marker still shown on the old-password field before sending.
                edtOldPassword.error = null

                apiCallForChangePassword()
            }
            R.id.ivBack -> finish()
        }
    }

    private fun apiCallForChangePassword() {
        // Set before the network check, so an attempt made while offline can still be retried by
        // the receiver.
        LOAD_API = API_CALL_REQUEST_FOR_CHANGEPASSWORD

        // When the network helper reports no connection, nothing else runs: no dialog is created
        // and no request is sent.
        if (cUtils!!.isNetworkAvailableWithDialog(this@ChangePasswordActivity, findViewById<LinearLayout>(R.id.llChangePassword))) {
            // Created here and dismissed in the success callback, the error callback or the catch
            // below, whichever runs.
            dialog = cUtils!!.createDialog(this)

            val mApiInterface = RequestInterface.Factory.create(this@ChangePasswordActivity)
            try {
                val mJsonObject = JsonObject()
                mJsonObject.addProperty("api_token", cUtils.getApiToken(this@ChangePasswordActivity))
                val edtOldPassword = findViewById<EditText>(R.id.edtOldPassword)
                mJsonObject.addProperty("current_password", edtOldPassword.text.toString())
                val edtNewPassword = findViewById<EditText>(R.id.edtNewPassword)
                // Sent trimmed, as the match check compared it.
                mJsonObject.addProperty("new_password", cUtils.getText(edtNewPassword))

                // The request runs on the IO scheduler and both callbacks run on the main thread,
                // so they can touch views and show toasts.
                mCompositeDisposable.add(mApiInterface.ApiCallForChangePassword(mJsonObject!!)!!
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<ChangePassword>> {
                            override fun accept(mChangePasswordResponse: Response<ChangePassword>) {
                                if (dialog != null && dialog!!.isShowing)
                                    dialog!!.dismiss()

                                // Retrofit returns a null body for a non-success HTTP response, in
                                // which case only the dialog dismissal above takes effect.
                                val mResult: ChangePassword? = mChangePasswordResponse.body()
                                Log.d(TAG, "ApiCallForChangePassword>> Result>> ${mChangePasswordResponse.body()}")

                                if (mResult != null) {
                                    // The server message is toasted only when the show flag equals
                                    // "true", ignoring case; it is independent of the status
                                    // branches below.
                                    if (mResult!!.getShow() != null && mResult!!.getShow() != "") {
                                        if (mResult!!.getShow().equals("true", true)) {
                                            cUtils!!.showToast(this@ChangePasswordActivity, mResult!!.getMessage()!!, Toast.LENGTH_SHORT)
                                        }
                                    }

                                    // Status "200" closes the screen; the two constants hand off
                                    // to logout or block handling, and any other status leaves the
                                    // user on this screen.
                                    if (mResult!!.getStatus() != null && mResult!!.getStatus()!!.isNotEmpty() && mResult!!.getStatus() == "200") {
                                        finish()
                                    } else if (mResult!!.getStatus() == Constant.AUTHENTICATION) {
                                        cUtils!!.userLogout(this@ChangePasswordActivity)
                                    } else if (mResult!!.getStatus() == Constant.BLOCK_USER) {
                                        cUtils!!.userBlock(this@ChangePasswordActivity)
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            // Network or parsing failures end up here: the dialog is dismissed and
                            // a generic error dialog is shown against the root layout.
                            override fun accept(throwable: Throwable) {
                                throwable.message
                                if (dialog != null && dialog!!.isShowing)
                                    dialog!!.dismiss()

                                cUtils!!.DisplaySomethingWrongDialog(this@ChangePasswordActivity, findViewById<LinearLayout>(R.id.llChangePassword))
                            }
                        }))
            } catch (e: Exception) {
                // Catches exceptions thrown while the request is being built and subscribed,
                // before any callback could run.
                e.message
                if (dialog != null && dialog!!.isShowing)
                    dialog!!.dismiss()
                cUtils!!.DisplaySomethingWrongDialog(this@ChangePasswordActivity, findViewById<LinearLayout>(R.id.llChangePassword))
            }
        }
    }

    override fun onResume() {
        try {
            // Registration is wrapped so a failure here does not stop the resume from completing.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // After this unregisters in onPause, the same call in onStop throws because the
            // receiver is no longer registered, and the catch swallows it.
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels a request still in flight, so its callbacks do not run against a
        // destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
