/*
 * Loads the subscription plans from the server, shows them in an endless horizontal pager, and
 * opens account creation for the plan the user picks. onCreate calls init, which reads the player
 * extras, sets up the NO_INTERNET receiver and starts apiCallForAppPlanList. A successful response
 * replaces arrayPlanList and goes through setPlan, which builds the adapter and moves to the
 * standard plan. LOAD_API records which request was last started, so callInterruptedApi can start
 * it again when the receiver fires. The receiver is registered in onResume and unregistered in
 * onPause, so a retry can only start while the screen is in the foreground.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager
import com.callevex.essentials.R
import com.callevex.essentials.adapter.PlanListAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.SubScriptionPlanList
import com.callevex.essentials.model.Subscription
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PlanListActivity : AppCompatActivity(), OnClicks {

    private val TAG = "PlanListActivity"
    private lateinit var mCommonUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog
    private var arrayPlanList = ArrayList<SubScriptionPlanList>()
    private lateinit var adapter: PlanListAdapter
    /**
     * Request code kept in LOAD_API; 0 in LOAD_API means no request has been started yet, so
     * callInterruptedApi does nothing.
     */
    private var REQUEST_FOR_APIPLANLIST = 1
    private var LOAD_API = 0
    /**
     * The three player values are only passed on, unchanged, to CreateAccountActivity in onClicks.
     */
    private var number: String = ""
    private var position: String = ""
    private var details: String = ""
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_list)

        val tvTitle = findViewById<TextView>(R.id.tvHeader)
        tvTitle.text = resources.getString(R.string.menu_our_plan)

        init()
        onClick()
    }

    private fun init() {
        // If an extra is present but null, toString on the next two extras gives the text "null"
        // instead of leaving "".
        if (intent.hasExtra(Constant.PLAYER_NUMBER)) number =
            intent.getStringExtra(Constant.PLAYER_NUMBER) as String
        if (intent.hasExtra(Constant.PLAYER_POSITION)) position =
            intent.getStringExtra(Constant.PLAYER_POSITION).toString()
        if (intent.hasExtra(Constant.PLAYER_DETAILS)) details =
            intent.getStringExtra(Constant.PLAYER_DETAILS).toString()

        mCommonUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Each NO_INTERNET broadcast received while resumed restarts whatever LOAD_API names;
        // LOAD_API is not reset after a successful load, so a later broadcast reloads the plans
        // again.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // retry the request that was interrupted by the connection loss
                callInterruptedApi()
            }
        }

        apiCallForAppPlanList()
    }

    private fun callInterruptedApi() {
        when (LOAD_API) {
            REQUEST_FOR_APIPLANLIST -> {
                apiCallForAppPlanList()
            }
        }
    }

    private fun onClick() {
        val btnBack = findViewById<ImageView>(R.id.ivBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun apiCallForAppPlanList() {
        // Set before the network check, so a load refused for lack of a connection can still be
        // retried by the receiver.
        LOAD_API = REQUEST_FOR_APIPLANLIST
        // Every attempt starts from an empty list, and a pager already showing it is told so. If
        // the response carries no plans, the list stays empty and the pager is not rebuilt.
        arrayPlanList.clear()
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()

        if (mCommonUtils.isNetworkAvailableWithDialog(
                this@PlanListActivity,
                findViewById<LinearLayout>(R.id.coordinator_ourPlan)
            )
        ) {

            // A new progress dialog for each attempt; the result handlers below dismiss it if it
            // is still showing.
            dialog = mCommonUtils.createDialog(this@PlanListActivity)
            val request = RequestInterface.Factory.create(this)
            try {
                // The call runs on the IO scheduler and its result is handled on the main thread
                // so the views can be touched. Adding it to mCompositeDisposable lets onDestroy
                // cancel it, so no handler runs after the activity is gone.
                mCompositeDisposable.add(
                    request.ApiCallForSubscription()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer { result ->
                            Log.d(TAG, "ApiCallForAppPlanList>> Result>> $result")
                            if (result.body() != null) {
                                val response: Subscription = result.body()!!
                                // The server can ask for its message to be shown: only when show
                                // is exactly "true" and a message is present.
                                if (response.show != null && !response.show.equals("") && response.show.equals(
                                        "true"
                                    ) && response.message != null
                                ) {
                                    mCommonUtils.showToast(
                                        this@PlanListActivity,
                                        response.message!!,
                                        Toast.LENGTH_SHORT
                                    )
                                }
                                // Status is compared as text, so a status of 200 and one of "200"
                                // both lead to the plan list.
                                if (response.status.toString().length > 0 && response.status.toString().equals("200")) {
                                    val data_list = response.data
                                    if (data_list != null && data_list.size > 0) {
                                        // The list is replaced, not filled, so the adapter created
                                        // in setPlan is built on this new list.
                                        arrayPlanList = response.data as ArrayList<SubScriptionPlanList>
                                        setPlan()
                                    } else {
                                        if (dialog != null && dialog.isShowing) {
                                            dialog.dismiss()
                                        }
                                    }
                                } else {
                                    // Statuses other than 200 that match neither AUTHENTICATION
                                    // nor BLOCK_USER only close the dialog.
                                    if (response.status.equals(Constant.AUTHENTICATION)) {
                                        //logout user
                                        mCommonUtils.userLogout(this@PlanListActivity)
                                    } else if (response.status.equals(Constant.BLOCK_USER)) {
                                        //block user
                                        mCommonUtils.userBlock(this@PlanListActivity)
                                    } else {
                                        if (dialog != null && dialog.isShowing) {
                                            dialog.dismiss()
                                        }
                                    }
                                }
                            } else {
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                            }
                        }, Consumer { error ->
                            error.message
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            mCommonUtils.DisplaySomethingWrongDialog(
                                this@PlanListActivity,
                                findViewById<LinearLayout>(R.id.coordinator_ourPlan)
                            )
                        })
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                mCommonUtils.DisplaySomethingWrongDialog(
                    this@PlanListActivity,
                    findViewById<LinearLayout>(R.id.coordinator_ourPlan)
                )
            }
        }
    }

    private fun setPlan() {
        // A new adapter is built on every successful load instead of reusing an old one.
        adapter = PlanListAdapter(this@PlanListActivity, arrayPlanList)
        findViewById<HorizontalInfiniteCycleViewPager>(R.id.pagerForShowPlans).adapter = adapter
        adapter.notifyDataSetChanged()

        // The first plan whose is_standard is "1" becomes the page shown. For plans with flags
        // "0", "1", "1" the pager moves to index 1; with no "1" it stays where the adapter starts.
        for (i in 0 until arrayPlanList.size) {
            if (arrayPlanList.get(i).is_standard.equals("1")) {
                findViewById<HorizontalInfiniteCycleViewPager>(R.id.pagerForShowPlans)
                    .setCurrentItem(i)
                break
            }
        }
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * The parameter position shadows the field, so the field is read through this.position. The
     * index is used directly on arrayPlanList.
     */
    override fun onClicks(position: Int) {
        val b = Bundle()
        b.putString(Constant.PLAYER_NUMBER, number)
        b.putString(Constant.SUBSCRIPTION_ID, arrayPlanList.get(position).id)
        b.putString(Constant.PLAYER_POSITION, this.position)
        b.putString(Constant.PLAYER_DETAILS, details)
        startActivity(
            Intent(
                this@PlanListActivity,
                CreateAccountActivity::class.java
            )
                .putExtras(b)
        )
    }

    override fun onResume() {
        try {
            // Wrapped in try so a failing registration does not stop the resume.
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
     * After onPause has already unregistered the receiver, this second call throws, and the catch
     * absorbs it.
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
        // Cancels any request still pending, so its handlers never run against a destroyed
        // activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
