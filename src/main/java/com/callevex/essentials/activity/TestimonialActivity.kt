/*
 * Shows testimonials in a two-column grid filled from a Retrofit request that returns an RxJava
 * stream of Response<Testimonials>. init builds the no-internet receiver and the adapter, then
 * calls apiCallForTestimonial. apiCallForTestimonial records itself in LOAD_API, checks
 * connectivity and shows a loading dialog. It then subscribes on the io scheduler and delivers
 * results on the main thread. The success consumer closes the dialog, may show the server message
 * and routes on the status field, while the error consumer shows a generic error dialog.
 * Subscriptions collect in mCompositeDisposable, which onDestroy disposes, and the receiver is
 * registered only from onResume until onPause.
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
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callevex.essentials.R
import com.callevex.essentials.adapter.TestimonialAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.Testimonials
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_testimonial.*

import retrofit2.Response

class TestimonialActivity : AppCompatActivity() {
    private val TAG = "TestimonialActivity"
    /**
     * Holds the id of the last request started and is 0 before any; callInterruptedApi compares it
     * with API_CALL_REQUEST_FOR_TESTIMONIAL to decide whether to retry.
     */
    private var LOAD_API = 0
    private var API_CALL_REQUEST_FOR_TESTIMONIAL = 1
    private lateinit var mCompositeDisposable: CompositeDisposable

    private lateinit var cUtils: CommonUtils
    private lateinit var dialog: Dialog
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    private lateinit var testimonialAdapter: TestimonialAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_testimonial)
        tvHeader.text = resources.getString(R.string.menu_testimonials)
        init()
        onClick()
    }

    private fun init() {
        cUtils = CommonUtils
        // Must exist before apiCallForTestimonial runs at the end of init, because that call adds
        // its subscription here.
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Retries the interrupted request when the no-internet broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // The adapter is attached before the request starts, so a successful response can go
        // straight into it through fillTestimonia.
        testimonialAdapter = TestimonialAdapter(this@TestimonialActivity)
        // A span count of 2 lays out two testimonials per row, scrolling vertically.
        rcvTestimonial.layoutManager =
                GridLayoutManager(this@TestimonialActivity, 2, RecyclerView.VERTICAL, false)
        rcvTestimonial.adapter = testimonialAdapter

        apiCallForTestimonial()
    }

    fun onClick() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_TESTIMONIAL) {
            apiCallForTestimonial()
        }
    }

    private fun apiCallForTestimonial() {
        // Set before the connectivity check, so a NO_INTERNET broadcast retries even when this
        // attempt stops at the check.
        LOAD_API = API_CALL_REQUEST_FOR_TESTIMONIAL
        if (cUtils.isNetworkAvailableWithDialog(
                        this@TestimonialActivity,
                        coordinatorTestimonial
                )
        ) {

            dialog = cUtils.createDialog(this)
            // The Retrofit service is built again on every attempt, including each retry from the
            // receiver.
            val requestInterface = RequestInterface.Factory
                    .create(this@TestimonialActivity)
            try {
                // subscribeOn(io) runs the network call off the main thread, and
                // observeOn(mainThread) delivers both consumers on the UI thread, where they touch
                // the dialog and the adapter.
                mCompositeDisposable.add(requestInterface.ApiCallForTestMonial()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<Testimonials>> {
                            override fun accept(response: Response<Testimonials>?) {
                                Log.d(
                                        TAG,
                                        "ApiCallForTestimonial>> Result>> $response"
                                )
                                // The dialog is closed before the body is examined, so it closes
                                // whatever status comes back.
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }

                                // Retrofit's body() is null for a non-2xx HTTP response, and in
                                // that case nothing happens beyond the closed dialog.
                                val result = response!!.body()
                                if (result != null) {
                                    // The toast appears only when show equals "true" in any letter
                                    // case, so "TRUE" shows it while "false" or null skips it;
                                    // this check is independent of the status branch below.
                                    if (result.show != null && result.show != "" && result.show.equals(
                                                    "true",
                                                    ignoreCase = true
                                            )
                                    ) run {
                                        cUtils.showToast(
                                                this@TestimonialActivity,
                                                result.message!!,
                                                Toast.LENGTH_SHORT
                                        )
                                    }
                                    // Status "200" fills the grid from data; otherwise the status
                                    // is compared with the authentication and block codes from
                                    // Constant, and any other value leaves the screen unchanged.
                                    if (result.status != null && result.status != "" && result.status == "200") {
                                        testimonialAdapter.fillTestimonia(result.data!!)
                                    } else if (result.status.equals(Constant.AUTHENTICATION)) {
                                        cUtils.userLogout(this@TestimonialActivity)
                                    } else if (result.status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this@TestimonialActivity)
                                    }
                                }
                            }

                        }, object : Consumer<Throwable> {
                            // Runs when the stream errors, for example when the request cannot
                            // reach the server; the dialog is closed and the generic error dialog
                            // is shown.
                            override fun accept(t: Throwable?) {
                                t?.message
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(
                                        this@TestimonialActivity,
                                        coordinatorTestimonial
                                )
                            }

                        })
                )
            } catch (e: Exception) {
                // This catches only exceptions thrown while building and subscribing the chain;
                // errors from the request itself go to the Throwable consumer above.
                e.message
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(
                        this@TestimonialActivity,
                        coordinatorTestimonial
                )
            }
        }
    }


    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (e: java.lang.Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // onPause has already unregistered the receiver, so this second call throws
            // IllegalArgumentException and the catch absorbs it.
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: java.lang.Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any pending response, so neither consumer touches the dialog or
        // adapter after the activity is destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
