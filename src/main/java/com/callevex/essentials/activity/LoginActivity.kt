/*
 * Runs the login screen: it checks the email and password fields, posts them with the device token
 * and device type to the login API on an IO thread, and handles the reply on the main thread. A
 * "200" reply stores the serialized user details and a logged-in flag before the screen closes.
 * LOAD_API records the last API attempted, so the "NO_INTERNET" receiver, registered only while
 * the activity is resumed, can repeat the login call. Every request subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy.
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Login
import com.callevex.essentials.model.LoginData
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginActivity : AppCompatActivity() {

    private val TAG: String = "LoginActivity"
    /**
     * Marker value that callInterruptedApi compares with LOAD_API to decide whether the login call
     * should be repeated.
     */
    private var API_CALL_REQUEST_FOR_LOGIN = 1
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog

    //BroadCast
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    /**
     * Stays 0 until apiCallForLogin runs, so a broadcast that arrives before any login attempt
     * triggers nothing.
     */
    private var LOAD_API: Int = 0
    private lateinit var loginData: LoginData

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        init()
        onClick()
    }

    private fun init() {

        findViewById<ImageView>(R.id.ivBack).setVisibility(View.VISIBLE)
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")

        // Any broadcast matching the filter, meaning the "NO_INTERNET" action, leads to a retry
        // through callInterruptedApi.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
    }

    private fun onClick() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.llLogin).setOnClickListener {
            isValidate()
        }

        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            startActivity(Intent(applicationContext, ForgotPasswordActivity::class.java))
        }

        findViewById<TextView>(R.id.tvCreateAccount).setOnClickListener {
            startActivity(Intent(applicationContext, SelectPlayActivity::class.java))
        }
    }

    /**
     * Checks run in order and stop at the first failure, which gets a field error and a toast; for
     * example, an empty email never reaches the password check. The request is sent only when
     * every check passes.
     */
    private fun isValidate() {

        if (cUtils.isEmpty(findViewById<EditText>(R.id.etUsername))) {
            findViewById<EditText>(R.id.etUsername).setError(getString(R.string.login_empty_email))
            cUtils.showToast(this, getString(R.string.login_empty_email), Toast.LENGTH_LONG)
        } else if (!cUtils.isEmailValid(cUtils.getText(findViewById<EditText>(R.id.etUsername)))) {
            findViewById<EditText>(R.id.etUsername).setError(getString(R.string.login_valid_email))
            cUtils.showToast(this, getString(R.string.login_valid_email), Toast.LENGTH_LONG)
        } else if (CommonUtils.isEmpty(findViewById<EditText>(R.id.etPassword))) {
            // Clears any error an earlier failed attempt left on the email field, since the email
            // has now passed its checks.
            findViewById<EditText>(R.id.etUsername).setError(null)
            findViewById<EditText>(R.id.etPassword).setError(getString(R.string.login_enter_password))
            cUtils.showToast(this, getString(R.string.login_enter_password), Toast.LENGTH_LONG)
        } else {
            findViewById<EditText>(R.id.etUsername).setError(null)
            findViewById<EditText>(R.id.etPassword).setError(null)
            apiCallForLogin()
        }
    }

    /* Call Interrupted APIs Method */
    private fun callInterruptedApi() {

        if (LOAD_API == API_CALL_REQUEST_FOR_LOGIN) {
            apiCallForLogin()
        }
    }

    /* Api Call For Login Method */
    private fun apiCallForLogin() {
        // Set before the network check, so the attempt is recorded even when that check fails and
        // a later broadcast can repeat it.
        LOAD_API = API_CALL_REQUEST_FOR_LOGIN

        if (cUtils.isNetworkAvailableWithDialog(this, findViewById<FrameLayout>(R.id.llLoginActivity))) {
            // A new dialog is created on each call; both the success path and the error path
            // dismiss it if it is still showing.
            dialog = cUtils.createDialog(this)

            val ri = RequestInterface.Factory.create(this)
            try {
                val params = JsonObject()
                params.addProperty("device_token", Preferences.getPreference(this, Constant.PREF_FCM_TOKEN))
                params.addProperty("device_type", Constant.PREFERENCE_DEVICE_TYPE)
                params.addProperty("email", findViewById<EditText>(R.id.etUsername).text.toString())
                params.addProperty("password", findViewById<EditText>(R.id.etPassword).text.toString())

                // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread)
                // lets the callbacks touch views and the dialog; adding the subscription to the
                // composite lets onDestroy cancel it.
                mCompositeDisposable.add(ri.ApiCallForLogin(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            val login: Login? = response.body()

                            Log.d(TAG, "ApiCallForLogin>> Result>> " + response.body())
                            if (login != null) {

                                // The server message is toasted only when show equals "true",
                                // ignoring case, whatever the status is.
                                if (login.show != null && !login.show.equals("") && login.show.equals("true", true)) {
                                    cUtils.showToast(this, login.message!!, Toast.LENGTH_SHORT)
                                }
                                // Only status "200" with data that is neither empty nor "{}" logs
                                // the user in: the LoginData is stored as JSON, the login flag is
                                // set, then checkMyProfile runs and the screen finishes.
                                if (login.status!!.length > 0 && login.status.equals("200")) {
                                    if (login.data != null && !login.data.equals("") && !login.data.equals("{}")) {
                                        loginData = login.data!!
                                        val jsonUserDetail = Gson().toJson(loginData)

                                        Preferences.setPreference(this@LoginActivity, Constant.PREFERENCE_USER_DETAIL, jsonUserDetail)
                                        Preferences.setPreference(this@LoginActivity, Constant.PREFERENCE_IS_LOGIN, true)
                                        cUtils!!.checkMyProfile(this@LoginActivity!!)
                                        finish()
                                    }
                                } else if (login.status.equals(Constant.AUTHENTICATION)) {
                                    cUtils!!.userLogout(this@LoginActivity!!)
                                } else if (login.status.equals(Constant.BLOCK_USER)) {
                                    cUtils!!.userBlock(this@LoginActivity!!)
                                }
                            }
                        }, { throwable ->
                            val error = throwable.message
                            // Request failures end here: the dialog is dismissed and a generic
                            // error dialog is shown inside the root layout.
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils!!.DisplaySomethingWrongDialog(this, findViewById<FrameLayout>(R.id.llLoginActivity))
                        })
                )
            } catch (e: Exception) {
                // Catches exceptions thrown while the parameters or the subscription are built,
                // before any response arrives, and handles them the same way as request failures.
                val error = e.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils!!.DisplaySomethingWrongDialog(this, findViewById<FrameLayout>(R.id.llLoginActivity))
            }
        }
    }

    override fun onResume() {
        try {
            // Registering on each resume pairs with unregistering on pause, so broadcasts are
            // handled only while the screen is in front.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            val error = e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val error = e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // onStop usually follows onPause, where the receiver is already unregistered;
            // unregistering it again throws IllegalArgumentException, which this catch absorbs.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            val error = e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any login request still running, so its callbacks cannot touch the
        // dialog or views after the activity is destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
