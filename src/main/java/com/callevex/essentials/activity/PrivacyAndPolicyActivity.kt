/*
 * Shows the terms document in a WebView, with a progress dialog kept up until a page finishes
 * loading. It uses the same retry pattern as the plan list: LOAD_API records the last started
 * load, and a NO_INTERNET broadcast received while resumed starts that load again through
 * callInterruptedApi. Nothing is added to mCompositeDisposable, since no request here goes through
 * RxJava.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant

import io.reactivex.disposables.CompositeDisposable

class PrivacyAndPolicyActivity : AppCompatActivity() {

    private val TAG = "PrivacyAndPolicyActivity"
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog
    private lateinit var cUtils: CommonUtils
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    /**
     * Request code stored in LOAD_API; while LOAD_API is still 0 a NO_INTERNET broadcast does
     * nothing.
     */
    private var API_CALL_REQUEST_FOR_PRIVACY_POLICY = 1
    private var LOAD_API = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_and_policy)
        initView()
    }

    private fun initView() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // retry the request that was interrupted by the connection loss
                callInterruptedApi()
            }
        }

        apiCallForPrivacyPolicy()
    }

    private fun callInterruptedApi() {
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_PRIVACY_POLICY -> {
                apiCallForPrivacyPolicy()
            }
        }
    }

    // Loads the terms document into the web view through the Google Docs viewer
    private fun apiCallForPrivacyPolicy() {
        // Recorded before the network check, so a load refused for lack of a connection can be
        // retried later.
        LOAD_API = API_CALL_REQUEST_FOR_PRIVACY_POLICY
        if (cUtils.isNetworkAvailableWithDialog(this,findViewById<LinearLayout>(R.id.coordinatorPP))) {
            // Dismissed in onPageFinished, or in the catch if setting up the view fails.
            dialog = cUtils.createDialog(this@PrivacyAndPolicyActivity)
            try {
                findViewById<WebView>(R.id.webViewPP).requestFocus()
                findViewById<WebView>(R.id.webViewPP).settings.setJavaScriptEnabled(true)
                val viewerUrl =
                    Constant.GOOGLE_DOC_URL + "https://app.example/frontend/terms-condition.pdf"
                findViewById<WebView>(R.id.webViewPP).loadUrl(viewerUrl)
                // The client is set right after loadUrl, but loading continues after this method
                // returns, so the first page's onPageFinished still reaches this client.
                findViewById<WebView>(R.id.webViewPP).webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        // Returning true after loading the URL here keeps every link the viewer
                        // follows inside this WebView instead of handing it to another app.
                        view.loadUrl(url)
                        return true
                    }

                    // May run once for each page loaded; the isShowing check makes the later calls
                    // harmless.
                    override fun onPageFinished(view: WebView, url: String) {
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                }
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@PrivacyAndPolicyActivity,
                    findViewById<LinearLayout>(R.id.coordinatorPP)
                )
            }
        }
    }

    /**
     * The receiver only listens between onResume and onPause.
     */
    override fun onResume() {
        try {
            registerReceiver(receiver, filter);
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

    /**
     * Once onPause has unregistered the receiver, this call throws and the catch absorbs it.
     */
    override fun onStop() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }
}
