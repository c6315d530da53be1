/*
 * Loads a list of mindset items from the server and shows it in a vertical RecyclerView, with a
 * header, a back button and a progress dialog while the request runs. init builds the shared
 * CompositeDisposable and a receiver for "NO_INTERNET" broadcasts, then starts the request. The
 * response can show a toast and, depending on its status string, fill the list, log the user out,
 * block them or close the screen. Tapping a row turns that item into JSON and opens
 * MindsetDetailsActivity with it. The receiver is registered only while the activity is resumed,
 * and pending requests are disposed in onDestroy.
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.MindsetAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.Mindset
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mindset.*

import retrofit2.Response

/**
 * onClicks reads data.data by position, so positions must line up with the list handed to
 * MindsetAdapter in setAdapter.
 */
class MindsetActivity : AppCompatActivity(), OnClicks {

    private val TAG = "MindsetActivity"
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private lateinit var dialog: Dialog
    private lateinit var data: Mindset
    /**
     * Holds the request last started. callInterruptedApi retries only when it equals
     * API_CALL_REQUEST_FOR_MINDSET (1), and nothing here sets it back to 0.
     */
    private var LOAD_API = 0
    private var API_CALL_REQUEST_FOR_MINDSET = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mindset)

        tvHeader.text = getString(R.string.menu_mindset)

        init()
        onClick()
    }

    /**
     * This must run before onResume, because the receiver and filter it builds are registered
     * there.
     */
    fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // The intent's contents are ignored, so any "NO_INTERNET" broadcast re-runs the pending
        // request.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        apiCallForMindset()
    }

    private fun onClick() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_MINDSET) {
            apiCallForMindset()
        }
    }

    /*
     *Api Calling Process for MindsetActivity
     */
    private fun apiCallForMindset() {
        // This is set before the network check, so the request counts as pending even when
        // offline, and a later broadcast can retry it.
        LOAD_API = API_CALL_REQUEST_FOR_MINDSET
        if (cUtils.isNetworkAvailableWithDialog(this, llMindsetActivity)) {
            // A new dialog is created on each attempt and replaces the field, so both callbacks
            // dismiss the dialog of the latest attempt.
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(this)
            try {
                // The call runs on the io scheduler and results arrive on the main thread, so
                // views can be touched. Adding the subscription to the composite lets onDestroy
                // cancel it.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForMindset(cUtils.getApiToken(this@MindsetActivity))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<Response<Mindset>> {
                            override fun accept(response: Response<Mindset>) {
                                Log.d(
                                    TAG,
                                    "ApiCallForMindset>> Result>> " + response.body().toString()
                                )
                                if (dialog.isShowing()) {
                                    dialog.dismiss()
                                }

                                data = response.body()!!
                                if (data != null) {
                                    val show = data.show
                                    // Matching ignores case, so a show of "TRUE" toasts the
                                    // message, while null, "" or "false" does not.
                                    if (show != null && !show.equals("") && show.equals("true", true)) {
                                        cUtils.showToast(
                                            this@MindsetActivity,
                                            data.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }

                                    val status = data.status!!
                                    // The comparison is case-sensitive. A "200" with a null or
                                    // empty list leaves the RecyclerView untouched.
                                    if (status.length > 0 && status.equals("200", false)) {
                                        if (data.data != null && data.data!!.size > 0) {
                                            setAdapter()
                                        }
                                    } else if (status.equals(Constant.AUTHENTICATION, false)) {
                                        cUtils.userLogout(this@MindsetActivity)
                                    } else if (status.equals(Constant.BLOCK_USER, false)) {
                                        cUtils.userBlock(this@MindsetActivity)
                                    } else if (status.equals(Constant.RENEW_SUBSCRIPTION_PLAN, false)) {
                                        // The renew-subscription status simply closes this screen.
                                        finish()
                                    }
                                }
                            }
                        }, object : Consumer<Throwable> {
                            // Any failure of the request ends here: the dialog is dismissed and a
                            // generic error dialog is shown inside llMindsetActivity.
                            override fun accept(e: Throwable?) {
                                e!!.message
                                if (dialog.isShowing()) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(
                                    this@MindsetActivity,
                                    llMindsetActivity
                                )
                            }
                        })
                )
            } catch (e: Exception) {
                // This catches exceptions thrown while building or subscribing the call, not
                // errors delivered by the observable.
                e.message
                if (dialog.isShowing()) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@MindsetActivity, llMindsetActivity)
            }
        }
    }

    private fun setAdapter() {
        val mindsetAdapter = MindsetAdapter(this, data.data!!)
        rvMindset.layoutManager = object : LinearLayoutManager(
            this@MindsetActivity,
            LinearLayoutManager.VERTICAL,
            false
        ) {}
        rvMindset.adapter = mindsetAdapter
        // The adapter is freshly attached, so every successful response replaces the previous list
        // with the new data.
        mindsetAdapter.notifyDataSetChanged()
    }

    override fun onClicks(position: Int) {
        val bundle = Bundle()
        val gson = Gson()
        // Only the tapped item is serialized. MindsetDetailsActivity receives it as a JSON string
        // under Constant.SLUG_MINDSET.
        val json = gson.toJson(data.data!!.get(position))
        bundle.putString(Constant.SLUG_MINDSET, json)
        startActivity(Intent(this, MindsetDetailsActivity::class.java).putExtras(bundle))
    }

    override fun onResume() {
        try {
            // Registering here pairs with the unregister in onPause. Exceptions are swallowed, so
            // a failed registration only leaves retries disabled.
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

    override fun onStop() {
        try {
            // By the time onStop runs, onPause has usually unregistered the receiver already, so
            // this call throws IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any request still in flight so its callbacks don't touch views after
        // destruction. A disposed composite rejects new additions.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
