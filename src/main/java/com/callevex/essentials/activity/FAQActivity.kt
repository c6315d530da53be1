/*
 * Shows a FAQ web page in a WebView, taking its address from configuration JSON saved in
 * preferences. onCreate sets the header and calls initView, which parses that JSON, builds a
 * receiver for "NO_INTERNET" broadcasts, wires the back button and starts the load. LOAD_API
 * records which load was last requested, so the receiver can repeat it. The receiver is registered
 * in onResume and unregistered in both onPause and onStop.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs

import io.reactivex.disposables.CompositeDisposable

class FAQActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = "FAQActivity"

    var faqUrl = ""
    private var mCompositeDisposable: CompositeDisposable? = null
    private var API_CALL_REQUEST_FOR_FAQ = 1
    /**
     * Starts at 0, so a NO_INTERNET broadcast before apiCallForFAQ runs does nothing; after the
     * first call it equals API_CALL_REQUEST_FOR_FAQ, and each broadcast repeats the load.
     */
    private var LOAD_API: Int = 0
    private lateinit var dialog: Dialog;
    private lateinit var cUtils: CommonUtils
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        findViewById<TextView>(R.id.tvHeader).text = resources.getString(R.string.menu_faq)
        initView()
    }


    private fun initView() {

        val preferences = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        // If the parsed configuration has no data, faqUrl keeps its initial value and that is what
        // the WebView loads.
        val configs: Configs = Gson().fromJson(preferences, object : TypeToken<Configs>() {}.type)
        if (configs.data != null) {
            faqUrl = configs.data!!.faq.toString()
        }

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        // Created here so they exist before onResume registers the receiver, since onCreate always
        // runs before onResume.
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        AllViewOnClick()

        apiCallForFAQ()
    }

    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    /**
     * Retries only when the last requested load was the FAQ load.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_FAQ) {
            apiCallForFAQ()
        }
    }

    private fun apiCallForFAQ() {

        // Set before the network check, so a load skipped for lack of network is still marked for
        // retry.
        LOAD_API = API_CALL_REQUEST_FOR_FAQ

        // With no network, nothing is loaded and no dialog is created.
        if (cUtils.isNetworkAvailableWithDialog(this@FAQActivity, findViewById<LinearLayout>(R.id.coordinatorFAQ))) {
            // Kept in a field so that onPageFinished and the catch block can dismiss it later.
            dialog = cUtils.createDialog(this@FAQActivity)
            try {

                findViewById<WebView>(R.id.webViewFAQ).requestFocus()
                findViewById<WebView>(R.id.webViewFAQ).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.webViewFAQ).loadUrl(faqUrl)


                // Each link URL is loaded into this same WebView, and returning true tells the
                // WebView not to handle the navigation itself.
                findViewById<WebView>(R.id.webViewFAQ).webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        view.loadUrl(url)
                        return true
                    }

                    // Runs for every finished page, including pages reached through links; it
                    // dismisses the dialog only while it is still showing.
                    override fun onPageFinished(view: WebView, url: String) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss()
                        }
                    }
                }

            } catch (e: Exception) {
                e.message

                // Any exception while setting up the WebView closes the dialog and shows the error
                // dialog instead.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@FAQActivity, findViewById<LinearLayout>(R.id.coordinatorFAQ))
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
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // onPause has normally unregistered the receiver already, so this call throws and the
            // catch absorbs it.
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }
}
