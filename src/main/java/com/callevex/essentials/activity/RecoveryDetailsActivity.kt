package com.callevex.essentials.activity

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.RecoveryData

/**
 * Activity to display details of a recovery.
 */
class RecoveryDetailsActivity : AppCompatActivity() {

    // To hold the recovery data
    private lateinit var data: RecoveryData

    // Progress dialog
    private lateinit var dialog: Dialog

    private val TAG = "RecoveryDetailsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_details)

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
        // Throws unless the activity was started with extras, as RecoveryActivity.onClicks does.
        val bundle = intent.extras!!
        dialog = CommonUtils.createDialog(this)
        // Stays up until the WebView reports a finished page.
        dialog.show()

        // Get the recovery data from the intent extras.
        val str = bundle.getString(Constant.SLUG_RECOVERY)
        // Expects the JSON of one RecoveryData written by RecoveryActivity.onClicks.
        data = Gson().fromJson(str, RecoveryData::class.java)

        // Log the recovery data for debugging purposes.
        Log.d(TAG, "RecoveryData>>$data")

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = data.name

        /**
         * Call setValues method to display data.
         */
        setValues()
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
     * Display the data in the views.
     */
    private fun setValues() {
        val ivBG = findViewById<ImageView>(R.id.ivBG)
        // A null or empty image URL hides the image instead of loading it.
        if (data.page_image.isNullOrEmpty()) {
            ivBG.visibility = View.GONE
        } else {
            ivBG.visibility = View.VISIBLE
            Glide.with(this)
                .load(data.page_image)
                .into(ivBG)
        }

        // Load the HTML data into the WebView.
        val webView = findViewById<WebView>(R.id.webView)
        // Throws if detail is null.
        val detail = data.detail!!
        // Every "&#39;" entity becomes an apostrophe before the HTML is loaded.
        webView.loadDataWithBaseURL(
            null,
            detail.replace("&#39;", "'"),
            "text/html",
            "UTF-8",
            null
        )
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links open inside this WebView with every "#39;" made an apostrophe; returning true
                // stops the default handling of the original URL.
                view.loadUrl(url.replace("#39;", "'"))
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Runs after every page load, including followed links, so the check avoids
                // dismissing twice.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }
}
