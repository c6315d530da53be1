/*
 * Shows a web page whose address comes from the configuration JSON stored in preferences, loading
 * it into a WebView once the network check passes. onCreate sets the header and calls initView,
 * which parses the stored config, prepares the intent filter and receiver, wires the back button
 * and starts the first load. LOAD_API records which request was last attempted, so a "NO_INTERNET"
 * broadcast received while the screen is resumed reruns that load through callInterruptedApi. The
 * receiver is registered in onResume and unregistered in onPause and onStop. The dialog from
 * createDialog is dismissed when the page finishes or when the load throws.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs

import io.reactivex.disposables.CompositeDisposable

class AboutPlayActivity : AppCompatActivity(), View.OnClickListener {



    private val TAG = "AboutPlayActivity"
    /**
     * Value stored in LOAD_API to mark the About page load; callInterruptedApi compares against it
     * to decide whether to retry.
     */
    private var API_CALL_REQUEST_FOR_ABOUT_PLAY = 1

    /**
     * Starts at 0, meaning nothing attempted yet, so callInterruptedApi does nothing until
     * apiCallForAboutPlay has run once.
     */
    private var LOAD_API = 0

    /**
     * Keeps its initial value when the stored config has no data block.
     */
    var AboutPlayUrl: String = ""

    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter

    private lateinit var dialog: Dialog
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var cUtils: CommonUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_play)

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = resources.getString(R.string.menu_about_play)

        initView()
    }

    private fun initView() {

        val mResponse = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        val cf: Configs = Gson().fromJson<Configs>(mResponse, object : TypeToken<Configs>() {}.type)


        // The !! is only reached after the null check, so a config without data skips the
        // assignment instead of throwing.
        if (cf.data != null)
            AboutPlayUrl = cf.data!!.about_us.toString()

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()



        filter = IntentFilter().apply {
            addAction("NO_INTERNET")
        }


        // Ignores the intent's contents; any matching broadcast just triggers a retry of the last
        // attempted load.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        AllViewOnClick()
        apiCallForAboutPlay()
    }


    private fun AllViewOnClick() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.ivBack->{
                finish()
            }


        }
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_ABOUT_PLAY) {
            apiCallForAboutPlay()
        }
    }

    private fun apiCallForAboutPlay() {

        // Set before the network check, so a load skipped while offline is still remembered and
        // retried on the next broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_ABOUT_PLAY

        // When the check fails, no dialog is created and the WebView is left untouched.
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById<CoordinatorLayout>(R.id.coordinatorAboutPlay))) {
            dialog = cUtils.createDialog(this)


            try {
                findViewById<WebView>(R.id.webViewAboyPlay).requestFocus()
                findViewById<WebView>(R.id.webViewAboyPlay).settings.javaScriptEnabled = true
                findViewById<WebView>(R.id.webViewAboyPlay).loadUrl(AboutPlayUrl)
                // Every link the page navigates to is loaded in this same WebView, and returning
                // true tells the WebView the navigation was handled here.
                findViewById<WebView>(R.id.webViewAboyPlay).webViewClient = object : WebViewClient() {


                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        view.loadUrl(url)
                        return true
                    }
                    // Closing the dialog here ties it to the first page that finishes loading.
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
                cUtils.DisplaySomethingWrongDialog(this, findViewById<CoordinatorLayout>(R.id.coordinatorAboutPlay))
            }



        }
    }


    override fun onResume() {
        try {
            // Any exception is swallowed so that super.onResume still runs.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }

        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // onStop repeats the unregister done in onPause. The catch absorbs the exception from
            // unregistering a receiver that is no longer registered.
            if (receiver != null) unregisterReceiver(receiver)

        } catch (e: Exception) {
            e.message
        }

        super.onStop()
    }


}
