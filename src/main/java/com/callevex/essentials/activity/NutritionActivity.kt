/*
 * Loads nutrition categories from the server and shows them in a vertical list, opening a food or
 * drink screen when an item is tapped. onCreate sets the header, then init builds the disposable
 * container and a receiver for the "NO_INTERNET" action and starts the request. LOAD_API records
 * which request was last started, so the receiver knows what to reissue. The receiver is
 * registered in onResume and unregistered on pause or stop, and onDestroy disposes any pending
 * subscription. The status in the response body decides between filling the list, logging out,
 * blocking the user or closing the screen.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.R
import com.callevex.essentials.adapter.NutritionAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.NutritionData
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NutritionActivity : AppCompatActivity(), OnClicks {

    private val TAG = "NutritionActivity"
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog
    lateinit var arrayNutrition: ArrayList<NutritionData>
    /**
     * Identifier for the nutrition request, compared with LOAD_API to decide whether a broadcast
     * should retry.
     */
    private var API_CALL_REQUEST_FOR_NUTRITION = 1
    /**
     * Last request started; it stays 0 until apiCallForNutrition runs, so a broadcast before that
     * retries nothing.
     */
    private var LOAD_API = 0

    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nutrition)
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.title_nutrition)
        init()
        onClick()
    }

    /**
     * The receiver and the disposable container are created before the request starts, because the
     * request adds its subscription to mCompositeDisposable.
     */
    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Retries the interrupted request when the connectivity broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        apiCallForNutrition()
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    /**
     * The nutrition request is the only one known here, so a retry happens only when LOAD_API
     * equals 1.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_NUTRITION) {
            apiCallForNutrition()
        }
    }

    private fun apiCallForNutrition() {
        // This is set before the network check, so a later "NO_INTERNET" broadcast still retries
        // the call when the check fails.
        LOAD_API=API_CALL_REQUEST_FOR_NUTRITION
        // With no network, no progress dialog is created and no request is made.
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById(R.id.llNutrition))) {
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(this)
            try {
                // The request runs on the IO scheduler and its results arrive on the main thread,
                // so the callbacks can update views and dialogs. Adding it to the composite lets
                // onDestroy cancel it.
                mCompositeDisposable.add(requestInterface.ApiCallForNutrition(cUtils.getApiToken(this@NutritionActivity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->

                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        val response = result.body()
                        Log.d(TAG, "ApiCallForNutrition>> Result>> " + response)

                        if (response != null) {
                            // The server can ask for its message to be shown; "TRUE" also matches
                            // because the comparison ignores case.
                            if (response.show != null && response.show != "" && response.show.equals("true", true)) {
                                cUtils.showToast(this, response.message!!, Toast.LENGTH_SHORT)
                            }
                            // Status is compared as a string. "200" with non-null data replaces
                            // arrayNutrition and rebuilds the list, and any status not matched
                            // below leaves the screen unchanged.
                            if (response.status == "200") {
                                if (response.data != null) {
                                    arrayNutrition = response.data
                                    setAdapter()
                                }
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
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // Any error from the request or its parsing closes the progress dialog and
                        // shows the generic error dialog.
                        cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNutrition))
                    })
                )
            } catch (e: Exception) {
                // This is reached when building or subscribing to the request throws right away,
                // and it uses the same cleanup as the error callback.
                e.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNutrition))
            }

        }
    }

    private fun setAdapter() {
        // A new adapter and a new layout manager are installed on each successful load.
        val adapter = NutritionAdapter(this, arrayNutrition)
        findViewById<RecyclerView>(R.id.rvNutrition).layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvNutrition).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * position indexes arrayNutrition, which is set only after a successful load. Slugs other than
     * "food" or "drink" open nothing. The category name is passed under Constant.NUTRITION_TITLE.
     */
    override fun onClicks(position: Int) {
        val bundle = Bundle()
        bundle.putString(Constant.NUTRITION_TITLE, arrayNutrition[position].name)
        if (arrayNutrition[position].slug == "food") startActivity(Intent(this, FoodNutritionActivity::class.java).putExtras(bundle))
        else if (arrayNutrition[position].slug == "drink") startActivity(Intent(this, DrinkNutritionActivity::class.java).putExtras(bundle))
    }

    override fun onResume() {
        try {
            // Broadcasts are received only while the screen is in the foreground, and a failure to
            // register is ignored.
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

    /**
     * Exceptions from unregistering are caught and discarded, so calling this after onPause has
     * already unregistered does not crash.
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

    override fun onDestroy() {
        // Cancels a pending request so its callbacks do not run against the destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
