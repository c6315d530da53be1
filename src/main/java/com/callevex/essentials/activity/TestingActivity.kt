/*
 * Shows a list of test entries fetched from the server and sends the edited values back when Save
 * is tapped. init builds a broadcast receiver for the "NO_INTERNET" action and starts the first
 * load. onResume and onPause register and unregister that receiver. LOAD_API records which request
 * ran last, so a broadcast can repeat it. A successful load stores the rows in arrayTesting and
 * binds them through setAdapter. Save serializes that same list and, on success, reloads it. Every
 * request goes into mCompositeDisposable, which onDestroy disposes.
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.adapter.TestingAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.SaveTesting
import com.callevex.essentials.model.Testing
import com.callevex.essentials.model.TestingData
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import retrofit2.Response

class TestingActivity : AppCompatActivity() {

    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var cUtils: CommonUtils
    private lateinit var filter: IntentFilter
    private lateinit var dialog: Dialog
    /**
     * Starts at 0 and becomes API_CALL_REQUEST_FOR_TESTING (1) or
     * API_CALL_REQUEST_FOR_SAVE_TESTING (2) when a request begins; it is read only by
     * callInterruptedApi.
     */
    private var LOAD_API: Int = 0
    private val TAG = "TestingActivity"

    private val API_CALL_REQUEST_FOR_TESTING = 1
    private val API_CALL_REQUEST_FOR_SAVE_TESTING = 2

    private var receiver: BroadcastReceiver? = null
    /**
     * Assigned only by a load that returns a non-empty data list. The same list object goes to
     * TestingAdapter, and save later serializes it, so save sends whatever values the rows hold at
     * that moment.
     */
    lateinit var arrayTesting: ArrayList<TestingData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testing)
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.mp_testing_title)
        init()
        onClick()
    }

    override fun onResume() {
        // Registration lasts only while the activity is resumed. Any exception is swallowed here
        // and in onPause, such as unregistering a receiver that is not registered.
        try {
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

    override fun onDestroy() {
        // Disposing cancels requests still in flight, so their callbacks do not run against a
        // destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    fun init(){
        findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvSave).text = getString(R.string.mp_testing_save)
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")

        // Retries whichever request was last attempted
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // The first load runs only after the receiver exists, so an interruption during it can
        // already be retried once the activity resumes.
        apiCallForTesting()
    }

    private fun onClick(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            apiCallForSaveTesting()
        }
    }

    private fun callInterruptedApi() {
        // While LOAD_API is still 0, neither branch matches and the broadcast does nothing.
        when {
            LOAD_API == API_CALL_REQUEST_FOR_TESTING ->
                apiCallForTesting()
            LOAD_API == API_CALL_REQUEST_FOR_SAVE_TESTING ->
                apiCallForSaveTesting()

        }
    }

    private fun apiCallForTesting(){
        // This is set before the network check, so a request refused for lack of network is still
        // the one a later NO_INTERNET broadcast retries.
        LOAD_API = API_CALL_REQUEST_FOR_TESTING
        if (cUtils.isNetworkAvailableWithDialog(this@TestingActivity, findViewById(R.id.llTestingActivity))) {
            dialog = cUtils.createDialog(this)

            val apiInterface = RequestInterface.Factory.create(this@TestingActivity)

            try {
                // subscribeOn puts the request on the IO scheduler wherever it appears in the
                // chain, and observeOn delivers both callbacks on the main thread, where the
                // dialog and views are touched.
                mCompositeDisposable.add(apiInterface.ApiCallForTesting(cUtils.getApiToken(this@TestingActivity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<Testing>> { response ->
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        val mTesting = response.body()
                        Log.d(TAG, "ApiCallForTesting>> Result>> " + response.body())
                        if (mTesting != null) {

                            // A toast appears only when show equals "true" ignoring case, for
                            // example "TRUE"; a null or empty show skips it.
                            if (mTesting.show != null && !mTesting.show.equals("")) {
                                if (mTesting.show.equals("true", true)) {
                                    cUtils.showToast(this, mTesting.message!!, Toast.LENGTH_SHORT)
                                }
                            }

                            // A success needs status exactly "200". The other statuses are checked
                            // in order: an authentication status logs out, a block status blocks
                            // the user, and a renew-subscription status closes the screen. Any
                            // other status does nothing.
                            if (mTesting.status!!.isNotEmpty() && (mTesting.status.equals("200"))) {

                                // A null or empty data list leaves arrayTesting and the displayed
                                // list as they were.
                                if(mTesting.data!=null && mTesting.data.size>0){
                                    arrayTesting = mTesting.data
                                    setAdapter()
                                }
                            } else if (mTesting.status.equals(Constant.AUTHENTICATION)) {
                                cUtils.userLogout(this)
                            } else if(mTesting.status.equals(Constant.BLOCK_USER)) {
                                cUtils.userBlock(this)
                            } else if(mTesting.status!!.equals(Constant.RENEW_SUBSCRIPTION_PLAN)){
                                finish()
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        val message = throwable.message
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        // Network or parsing failures reach this callback. The dialog is closed
                        // before the generic error is shown.
                        cUtils.DisplaySomethingWrongDialog(this@TestingActivity,findViewById(R.id.llTestingActivity))
                    }))
            } catch (e: Exception) {

                // This catches exceptions thrown while building the request. It mirrors the error
                // callback.
                val message = e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@TestingActivity,findViewById(R.id.llTestingActivity))
            }
        }
    }

    private fun apiCallForSaveTesting() {
        // Saving marks itself as the request to retry, so an interruption during save repeats the
        // save, not the load.
        LOAD_API = API_CALL_REQUEST_FOR_SAVE_TESTING
        if (cUtils.isNetworkAvailableWithDialog(
                this@TestingActivity,
                findViewById(R.id.llTestingActivity)
            )
        ) {
            dialog = cUtils.createDialog(this)

            val apiInterface = RequestInterface.Factory.create(this)

            try {
                val mJsonObject = JsonObject()
                val mJsonarray = JsonArray()

                // If no load has succeeded yet, reading the lateinit arrayTesting throws, and the
                // catch below shows the error dialog. Each row becomes one object, so three rows
                // yield a three-element array.
                for(mTesting in arrayTesting){
                    val jsonObject = JsonObject()
                    jsonObject.addProperty(
                        "test_id",
                        mTesting.id
                    )
                    jsonObject.addProperty("distance", mTesting.distance)
                    jsonObject.addProperty("time", mTesting.time)
                    jsonObject.addProperty("reps", mTesting.reps)
                    mJsonarray.add(jsonObject)
                }

                // The resulting body looks like {"api_token": token, "testing": [{"test_id": id,
                // "distance": d, "time": t, "reps": r}, ...]}.
                mJsonObject.addProperty(
                    "api_token",
                    cUtils.getApiToken(this)
                )
                mJsonObject.add("testing", mJsonarray)

                Log.d(TAG, "ApiCallForLogin>> Parameter>> $mJsonarray")

                // This is an overload of the load call that takes the JSON body and returns a
                // SaveTesting response.
                mCompositeDisposable.add(apiInterface.ApiCallForTesting(mJsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Response<SaveTesting>> { response ->
                        Log.d(TAG, "ApiCallForTesting>> Result>> " + response.body())
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        val mTesting = response.body()

                        if (mTesting != null) {

                            if (mTesting.show != null && !mTesting.show.equals("")) {
                                if (mTesting.show.equals("true", true)) {
                                    cUtils.showToast(this, mTesting.message!!, Toast.LENGTH_SHORT)
                                }
                            }

                            if (mTesting.status!!.isNotEmpty() && (mTesting.status.equals("200"))) {

                                // After a successful save the list is fetched again, which also
                                // sets LOAD_API back to the load request.
                                apiCallForTesting()
                            } else if (mTesting.status.equals(Constant.AUTHENTICATION)) {
                                cUtils.userLogout(this)
                            } else if(mTesting.status.equals(Constant.BLOCK_USER)) {
                                cUtils.userBlock(this)
                            } else if(mTesting.status!!.equals(Constant.RENEW_SUBSCRIPTION_PLAN)){
                                finish()
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        val message = throwable.message
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }

                        cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llTestingActivity))
                    }))
            } catch (e: Exception) {

                val message = e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llTestingActivity))
            }
        }
    }

    private fun setAdapter(){
        // Each call builds a new adapter and layout manager, so a reload replaces the previous
        // binding instead of updating it.
        val adapter = TestingAdapter(this,arrayTesting)
        findViewById<RecyclerView>(R.id.rvTesting).layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false){}
        findViewById<RecyclerView>(R.id.rvTesting).adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
