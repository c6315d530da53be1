/*
 * Shows the shop link from the stored configs in a WebView and retries loading it when a
 * "NO_INTERNET" broadcast arrives. initView parses the configs, sets up the helper, filter and
 * receiver, then makes the first load through apiCallForShop. That method records itself in
 * LOAD_API, checks the network through CommonUtils, shows the dialog from createDialog and loads
 * the URL with JavaScript on, and the WebViewClient dismisses that dialog once a page finishes.
 * The receiver is registered only between onResume and onPause, and on each broadcast
 * callInterruptedApi repeats the load when LOAD_API says the shop was the last request.
 */
package com.callevex.essentials.activity

import android.annotation.SuppressLint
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

class ShopActivity : AppCompatActivity(), View.OnClickListener {

    private val API_CALL_REQUEST_FOR_SHOP = 1
    /**
     * Holds the id of the last requested load, 0 until apiCallForShop first runs;
     * callInterruptedApi compares it with API_CALL_REQUEST_FOR_SHOP.
     */
    private var LOAD_API = 0
    var shopUrl: String = ""
    private lateinit var dialog: Dialog
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = resources.getString(R.string.menu_shop)
        initView()
        AllViewOnClick()
    }


    private fun initView() {
        val stringConfigs = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        val configs = Gson().fromJson<Configs>(stringConfigs,
                object : TypeToken<Configs>() {

                }.type)

        if (configs?.data != null) {
            // shopUrl is set only when configs carry data and a shop link; otherwise it stays ""
            // and that is what loads.
            shopUrl = configs.data?.shop_link ?: ""
        }
        // Must be assigned before apiCallForShop below, which reads this lateinit field first
        // thing.
        cUtils = CommonUtils

        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        apiCallForShop()
    }

    private fun callInterruptedApi() {
        /*** Here we get posiion and acrodingly call that api*/
        if (LOAD_API == API_CALL_REQUEST_FOR_SHOP) {
            apiCallForShop()
        }
    }

    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun apiCallForShop() {
        LOAD_API = API_CALL_REQUEST_FOR_SHOP
        val mCtx: Context = this
        // When the check fails nothing loads and no dialog is created; the next attempt comes from
        // the receiver.
        if (cUtils.isNetworkAvailableWithDialog(mCtx, findViewById<LinearLayout>(R.id.llShop))) {
            dialog = cUtils.createDialog(this)
            try {
                findViewById<WebView>(R.id.webView).requestFocus()
                findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

                findViewById<WebView>(R.id.webView).loadUrl(shopUrl)
                findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                    // Loading every clicked URL in the same view and returning true keeps
                    // navigation inside this WebView.
                    override fun shouldOverrideUrlLoading(wView: WebView, url: String): Boolean {
                        wView.loadUrl(url)
                        return true
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        if (dialog != null) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                // Any exception while setting up or loading closes an open dialog before the error
                // dialog is shown.
                cUtils.DisplaySomethingWrongDialog(mCtx, findViewById<LinearLayout>(R.id.llShop))
            }
        }
    }

    override fun onResume() {
        try {
            // Registering here and unregistering in onPause limit retries to while the screen is
            // in the foreground; the try blocks swallow failures such as unregistering a receiver
            // that is not registered.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }
}
