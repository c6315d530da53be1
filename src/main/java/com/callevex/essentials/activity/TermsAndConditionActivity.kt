/*
 * Shows the terms-and-conditions page in a WebView, using a URL read from a Configs object that
 * initView parses from JSON saved in preferences. initView sets up the back button and a receiver
 * for the "NO_INTERNET" action, then calls apiCallForTandC. apiCallForTandC records itself in
 * LOAD_API and checks connectivity through CommonUtils; if a network is available, it opens a
 * loading dialog and loads the URL. The receiver is registered in onResume and unregistered in
 * onPause and again in onStop, so a broadcast that arrives while the screen is in front reruns the
 * load through callInterruptedApi.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_terms_and_condition.*

class TermsAndConditionActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mCompositeDisposable: CompositeDisposable
    private val TAG = "TermsAndConditionActivity"
    // Holds the id of the last request started and is 0 before any, so callInterruptedApi does
    // nothing until apiCallForTandC has run once.
    private var LOAD_API = 0
    private var API_CALL_REQUEST_FOR_T_AND_C = 1
    private lateinit var cUtils: CommonUtils
    private lateinit var dialog: Dialog

    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    // Stays at its default when the stored configs carry no data section.
    var termsConditionsUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        tvHeader.text = resources.getString(R.string.menu_terms_condition)

        initView()

    }

    private fun initView() {
        var strPref: String? =
                Preferences.getPreference(this@TermsAndConditionActivity, Constant.PREFERENCE_CONFIGS)
        // The result is declared non-null, so configs JSON must already be saved in preferences
        // before this screen opens.
        val configs: Configs = Gson().fromJson(
                strPref,
                object : TypeToken<Configs?>() {}.type
        )

        configs.data?.let {
            termsConditionsUrl = configs.data.terms_conditions.toString()
        }

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Retries the interrupted request when the no-internet broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        AllViewOnClick()
        apiCallForTandC()
    }

    private fun AllViewOnClick() {
        ivBack.setOnClickListener(this)
    }


    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.ivBack -> finish()
        }
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_T_AND_C) {
            apiCallForTandC()
        }
    }


    private fun apiCallForTandC() {
        // Set before the connectivity check, so a later NO_INTERNET broadcast retries this load
        // even when this attempt stops at the check.
        LOAD_API = API_CALL_REQUEST_FOR_T_AND_C
        // Nothing below runs when this returns false; the WebView and dialog are left untouched.
        if (cUtils.isNetworkAvailableWithDialog(
                        this@TermsAndConditionActivity,
                        coordinatorTandC
                )
        ) {
            // The dialog is closed either by onPageFinished or by the catch block if setup throws.
            dialog = cUtils.createDialog(this)
            try {
                webViewTandC.requestFocus()
                webViewTandC.getSettings().setJavaScriptEnabled(true)

                webViewTandC.loadUrl(termsConditionsUrl)
                webViewTandC.setWebViewClient(object : WebViewClient() {
                    // Loading the link in the same view and returning true keeps every followed
                    // link inside this WebView rather than handing it to another app.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        view.loadUrl(url)
                        return true
                    }

                    // Hides the loading dialog once the page is shown
                    override fun onPageFinished(view: WebView, url: String) {
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss();
                        }
                    }
                });
            } catch (e: Exception) {
                // The exception message is read and discarded; the user sees only the generic
                // error dialog shown below.
                e.message
                if (dialog != null) {
                    if (dialog!!.isShowing)
                        dialog!!.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@TermsAndConditionActivity, coordinatorTandC)
            }
        }
    }

    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // This is the first of two unregister calls, one here and one in onStop.
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // By the time onStop runs, onPause has already unregistered the receiver, so this call
            // throws IllegalArgumentException and the catch absorbs it.
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }
}
