/*
 * Shows the drink category of nutrition. onCreate sets the header from the NUTRITION_TITLE extra,
 * then init builds the disposable container and the "NO_INTERNET" receiver and sends the request
 * at once, and onClick wires the back arrow and the two link cards. A successful response fills
 * pdfUrl and shopUrl, and each card reads its field only when it is tapped. LOAD_API records which
 * request last ran, so the receiver can replay it through callInterruptedApi, and it listens only
 * between onResume and onPause. A status other than "200" leads to logout, blocking or closing the
 * screen, as the constants decide.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The drink category of nutrition: its PDF and its shop link, both opened in the viewer the
 * device has for them.
 */
class DrinkNutritionActivity : AppCompatActivity() {

    private val TAG = "DrinkNutritionActivity"
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog
    private var pdfUrl = ""
    private var shopUrl = ""
    private var API_CALL_REQUEST_FOR_DRINK_NUTRITION = 1
    /**
     * Set to 1 by apiCallForDrinkNutrition before its network check, so a call that found no
     * network is still replayed by callInterruptedApi; it stays 0 only until init runs.
     */
    private var LOAD_API = 0

    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drink_nutrition)
        var nutritionTitle = ""
        // Without the extra, the header is a single space followed by the title_nutrition string;
        // with "Drink" it is "Drink " followed by that string.
        if (intent != null && intent.hasExtra(Constant.NUTRITION_TITLE)) {
            nutritionTitle = intent.getStringExtra(Constant.NUTRITION_TITLE)!!
        }
        findViewById<TextView>(R.id.tvHeader).text = nutritionTitle + " " + getString(R.string.title_nutrition)
        // init assigns the lateinit filter and receiver that onResume registers, and starts the
        // first request.
        init()
        onClick()
    }

    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        // The filter matches only the "NO_INTERNET" action, and the receiver ignores the intent's
        // content and always retries.
        filter.addAction("NO_INTERNET")
        // Retries the interrupted request when the connectivity broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        apiCallForDrinkNutrition()
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<CardView>(R.id.cardPdf).setOnClickListener { openUrl(pdfUrl) }
        findViewById<CardView>(R.id.cardShop).setOnClickListener { openUrl(shopUrl) }
    }

    private fun openUrl(url: String) {
        // With no app for the URL, startActivity throws and the tap is ignored.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.message
        }
    }

    private fun callInterruptedApi() {
        // Replays only when the last request was the drink nutrition call, which is the only one
        // this screen starts.
        if (LOAD_API == API_CALL_REQUEST_FOR_DRINK_NUTRITION) {
            apiCallForDrinkNutrition()
        }
    }

    private fun apiCallForDrinkNutrition() {
        LOAD_API = API_CALL_REQUEST_FOR_DRINK_NUTRITION
        // When this check returns false, nothing is sent; LOAD_API is already 1, so a later
        // NO_INTERNET broadcast tries again.
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById<LinearLayout>(R.id.llDrinkNutrition))) {
            // A new dialog is created for every request and is dismissed by whichever branch ends
            // it: result, error or the catch below.
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(this)
            try {
                // The call runs on the io scheduler, and its result arrives on the main thread, so
                // the view updates below run on the UI thread.
                mCompositeDisposable.add(requestInterface.ApiCallForDrinkNutrition(cUtils.getApiToken(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        val response = result.body()
                        Log.d(TAG, "ApiCallForDrinkNutrition>> Result>> " + response)

                        if (response != null) {
                            if (response.show.equals("true", true)) {
                                cUtils.showToast(this, response.message!!, Toast.LENGTH_SHORT)
                            }
                            // status is compared as a string; any status not listed here leaves
                            // the cards and the screen as they are.
                            if (response.status == "200") {
                                // A null link becomes "", so the emptiness check below hides its
                                // card.
                                pdfUrl = response.pdf ?: ""
                                shopUrl = response.shop_url ?: ""
                                // Each link shows only when the server gave one.
                                findViewById<CardView>(R.id.cardPdf).visibility = if (pdfUrl.isEmpty()) View.GONE else View.VISIBLE
                                findViewById<CardView>(R.id.cardShop).visibility = if (shopUrl.isEmpty()) View.GONE else View.VISIBLE
                            } else if (response.status == Constant.AUTHENTICATION) {
                                cUtils.userLogout(this)
                            } else if (response.status == Constant.BLOCK_USER) {
                                cUtils.userBlock(this)
                            } else if (response.status == Constant.RENEW_SUBSCRIPTION_PLAN) {
                                finish()
                            }
                        }
                    }, { error ->
                        error.message
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // Any failed request ends the same way: dismiss the dialog, then show the
                        // error dialog on llDrinkNutrition.
                        cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llDrinkNutrition))
                    })
                )
            } catch (e: Exception) {
                // Catches anything thrown while building or subscribing to the request, and
                // handles it like the onError branch.
                e.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llDrinkNutrition))
            }
        }
    }

    override fun onResume() {
        try {
            // Registration here and removal in onPause keep retries to the time the screen is in
            // the foreground.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when registration in onResume failed; the catch lets onPause
            // go on.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }
}
