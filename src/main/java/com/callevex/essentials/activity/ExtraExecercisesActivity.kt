/*
 * Shows a screen of extra exercises, split into a purchased group and an "other" group, both
 * filled from a single web request. onCreate reads the profile extra for the header, builds the
 * disposable container and a receiver for "NO_INTERNET" broadcasts, and then fires the request.
 * The response decides whether each section is visible and fills each visible one with a
 * two-column grid. LOAD_API remembers the last request started, so the receiver, registered in
 * onResume and unregistered in onPause and onStop, can repeat that request when the broadcast
 * arrives. Tapping an item opens the details screen with that item's id, its name and the list it
 * came from.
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.callevex.essentials.R
import com.callevex.essentials.adapter.OtherExtraExercisesAdapter
import com.callevex.essentials.adapter.PuchaseExtraExercisesAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnOtherExtraExercisesClicks
import com.callevex.essentials.interfaces.OnPurchaseExtraExercisesClicks
import com.callevex.essentials.model.ExtraExercises
import com.callevex.essentials.model.ExtraExercisesOtherData
import com.callevex.essentials.model.ExtraExercisesPurchaseData
import com.callevex.essentials.model.ProfileCategory
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_extra_execercises.*

import retrofit2.Response

class ExtraExecercisesActivity : AppCompatActivity(), View.OnClickListener,
        OnPurchaseExtraExercisesClicks, OnOtherExtraExercisesClicks {

    /**
     * Log tag used for the response trace in apiCallForExtraExercises.
     */
    val TAG = ExtraExecercisesActivity::class.java.simpleName
    /**
     * Set only when the launching intent carries the extra, so every read must first check
     * isInitialized.
     */
    lateinit private var profile: ProfileCategory
    lateinit private var cUtils: CommonUtils
    lateinit private var mCompositeDisposable: CompositeDisposable
    /**
     * Assigned only once the network check passes, and each dismiss happens inside that same
     * branch.
     */
    lateinit private var dialog: Dialog
    lateinit private var filter: IntentFilter
    lateinit private var receiver: BroadcastReceiver
    /**
     * Request id that callInterruptedApi compares against LOAD_API to choose which call to repeat.
     */
    private var API_CALL_REQUEST_FOR_EXTRA_EXERCISE = 1
    /**
     * Zero means no request has started yet, and callInterruptedApi then does nothing.
     */
    private var LOAD_API: Int = 0
    /**
     * Replaced by the lists from the response, and the click callbacks index into them by adapter
     * position, so they must stay the same lists the adapters were built from.
     */
    var purchaseExtraExercisesData = arrayListOf<ExtraExercisesPurchaseData>()
    var otherExtraExercisesData = arrayListOf<ExtraExercisesOtherData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_execercises)
        initView()
        AllViewOnClick()
    }

    private fun initView() {

        // With no extra the header keeps the text from the layout, because the check below skips
        // the assignment.
        if (intent != null && intent.hasExtra(Constant.EXTREA_EXERCISES)) {
            profile = intent.getParcelableExtra(Constant.EXTREA_EXERCISES)
        }

        if (::profile.isInitialized) {
            tvHeader.text = profile.name
        }

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        // The receiver only reacts to this one action.
        filter.addAction("NO_INTERNET")

        // The receiver is only created here and takes effect once onResume registers it.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // The first request runs during onCreate, before the receiver is registered.
        apiCallForExtraExercises()
    }

    private fun AllViewOnClick() {
        ivBack.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Only the back arrow has a listener, and it closes the screen.
        when (v!!.id) {
            R.id.ivBack -> finish()
        }
    }

    /**
     * Repeats whichever request LOAD_API names; with only id 1 defined, any other value is
     * ignored.
     */
    private fun callInterruptedApi() {
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_EXTRA_EXERCISE -> apiCallForExtraExercises()
            else -> {
            }

        }
    }

    private fun apiCallForExtraExercises() {
        // Recorded before the network check, so a later NO_INTERNET broadcast retries even when
        // this attempt stops at the check.
        LOAD_API = API_CALL_REQUEST_FOR_EXTRA_EXERCISE

        // When no network is available, no dialog is created and no request is sent.
        if (cUtils.isNetworkAvailableWithDialog(this, llExtraExecercises)) {
            dialog = cUtils.createDialog(this)

            val ri: RequestInterface = RequestInterface.Factory.create(this)
            try {
                // The request runs on the io scheduler and delivers its result on the main thread
                // so views can be updated, and it is added to the container so onDestroy can
                // cancel it.
                mCompositeDisposable!!.add(ri.ApiCallForExtraEercises(cUtils.getApiToken(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<Response<ExtraExercises>> { response ->
                            Log.d(TAG, "ApiCallForExtraExercises>> Result>> " + response.body())
                            // The progress dialog is dismissed before the body is read, whatever
                            // the status turns out to be.
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            val mExerciseResponse = response.body()!!


                            if (mExerciseResponse != null) {

                                // A toast appears only when show equals "true" ignoring case, so
                                // "TRUE" shows it and "false" or an empty value does not.
                                if (mExerciseResponse.show != null && mExerciseResponse.show != "") {
                                    if (mExerciseResponse.show.equals("true", true)) {
                                        cUtils.showToast(
                                                this@ExtraExecercisesActivity,
                                                mExerciseResponse.message!!,
                                                Toast.LENGTH_SHORT
                                        )

                                    }
                                }

                                // Status "200" fills the lists, the authentication code logs the
                                // user out, the block code blocks the user, and the renew-plan
                                // code closes the screen; any other status leaves the screen
                                // unchanged.
                                if (mExerciseResponse.status!!.length > 0 && mExerciseResponse.status.equals(
                                                "200"
                                        )
                                ) {

                                    if (mExerciseResponse.data != null && !mExerciseResponse.equals(
                                                    ""
                                            ) && !mExerciseResponse.equals("{}")
                                    ) {

                                        val mdata = mExerciseResponse.data
                                        // A section is shown only when its list has items; for
                                        // example, three purchased items become a visible header
                                        // and a two-column grid of two rows, while an empty or
                                        // null list hides both.
                                        if (mdata.purchase != null && !mdata.purchase!!.isEmpty() && mdata.purchase!!.size > 0) {
                                            tvPurchase.visibility = View.VISIBLE
                                            rvPurchaseExercises.visibility = View.VISIBLE
                                            purchaseExtraExercisesData = mdata.purchase!!
                                            setPurchaseAdapter()
                                        } else {
                                            tvPurchase.visibility = View.GONE
                                            rvPurchaseExercises.visibility = View.GONE
                                        }

                                        // Decided independently of the purchased section, so
                                        // either group can be visible without the other.
                                        if (mdata.other != null && !mdata.other!!.isEmpty() && mdata.other!!.size > 0) {
                                            tvOther.visibility = View.VISIBLE
                                            rvOtherExercises.visibility = View.VISIBLE
                                            otherExtraExercisesData = mdata.other!!
                                            setOtherAdapter()
                                        } else {
                                            tvOther.visibility = View.GONE
                                            rvOtherExercises.visibility = View.GONE
                                        }


                                    }

                                } else if (mExerciseResponse.status!!.equals(Constant.AUTHENTICATION)) {
                                    cUtils.userLogout(this)
                                } else if (mExerciseResponse.status!!.equals(Constant.BLOCK_USER)) {
                                    cUtils.userBlock(this)
                                } else if (mExerciseResponse.status!!.equals(Constant.RENEW_SUBSCRIPTION_PLAN)) {
                                    finish()
                                }

                            }
                        }, Consumer<Throwable> { e ->
                            e.message
                            // On a stream error the progress dialog is closed and the generic
                            // failure dialog is shown in its place.
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils!!.DisplaySomethingWrongDialog(this, llExtraExecercises)
                        })


                )
            } catch (e: Exception) {
                e.message
                // Covers exceptions thrown while building or subscribing to the request, which are
                // handled the same way as stream errors.
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(this, llExtraExecercises)
            }
        }
    }

    private fun setPurchaseAdapter() {
        // Each call builds a fresh adapter over the current list and attaches a vertical grid with
        // two columns.
        val mAdapter = PuchaseExtraExercisesAdapter(this, purchaseExtraExercisesData!!)
        rvPurchaseExercises.layoutManager = object : GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false) {}
        rvPurchaseExercises.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    private fun setOtherAdapter() {
        val mAdapter = OtherExtraExercisesAdapter(this, otherExtraExercisesData!!)
        rvOtherExercises.layoutManager = object : GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false) {}
        rvOtherExercises.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Passes "Purchase" as isFrom together with the item's id and name, all read from the
     * purchased list at the tapped position.
     */
    override fun onPurchaseExtraExercisesClicks(position: Int) {
        val bundle = Bundle()
        bundle.putString("isFrom", "Purchase")
        bundle.putString("ExerciseId", purchaseExtraExercisesData[position].id)
        bundle.putString("ExerciseName", purchaseExtraExercisesData[position].name)
        startActivity(Intent(this@ExtraExecercisesActivity, ExtraExercisesDetailsActivity::class.java).putExtras(bundle))
    }

    /**
     * Same as the purchased case, but passes "Other" and reads from the other list.
     */
    override fun onOtherExtraExercisesClicks(position: Int) {
        val bundle = Bundle()
        bundle.putString("isFrom", "Other")
        bundle.putString("ExerciseId", otherExtraExercisesData[position].id)
        bundle.putString("ExerciseName", otherExtraExercisesData[position].name)
        startActivity(Intent(this@ExtraExecercisesActivity, ExtraExercisesDetailsActivity::class.java).putExtras(bundle))
    }


    override fun onResume() {
        try {
            // Registering on every resume pairs with the unregister in onPause, and the try block
            // absorbs any failure.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null)
                // onStop unregisters again after onPause already did, and Android throws
                // IllegalArgumentException for a receiver that is not registered, which the catch
                // absorbs.
                unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }

        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null)
                unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels a request that may still be in flight, so its callback does not update the views
        // of a destroyed screen.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
