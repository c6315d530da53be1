/*
 * Loads one extra exercise from the server, using the id passed in the launching intent, and lets
 * the user start its workout or, if it is not purchased, see a pay-now dialog. initView reads the
 * extras and starts the request. The RxJava success callback fills data, programDetailsData,
 * is_purchase, content and isRedirectUrl, which the start button and the video click handler read
 * later. Two-column grids show the exercise's videos and equipment. While the activity is resumed,
 * a receiver for the "NO_INTERNET" action replays the request named in LOAD_API, and every
 * subscription is held in one CompositeDisposable that is disposed in onDestroy.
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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.ProgramDetailsEquipmentAdapter
import com.callevex.essentials.adapter.ProgramDetailsVideoAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.ExtraExercisesDetails
import com.callevex.essentials.model.ProgramDetailsData
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ExtraExercisesDetailsActivity : AppCompatActivity(),OnClicks {
    val TAG = ExtraExercisesDetailsActivity::class.java.simpleName
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private var API_CALL_REQUEST_FOR_EXTRA_EXERCISE_DETAILS = 1
    /**
     * LOAD_API holds the code of the last request started; it starts at 0, so a broadcast that
     * arrives before any request has begun matches nothing in callInterruptedApi.
     */
    private var LOAD_API = 0
    var exerciseId=""
    var exerciseName=""
    var isFrom=""
    var isRedirectUrl=""
    /**
     * Purchase state is kept as text and compared with the exact string "true"; until setValues
     * replaces the default "false", tapping the start button opens the pay dialog.
     */
    var is_purchase="false"
    var content=""
    /**
     * Assigned only in setValues, just before is_purchase; the start button reads it only after
     * is_purchase has become "true", so it is set by then.
     */
    lateinit var programDetailsData: ProgramDetailsData
    lateinit var data: ExtraExercisesDetails
    private lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_exercises_details)
        initView()
        AllViewOnClick()
    }

    private fun initView() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Any broadcast that matches filter leads to callInterruptedApi.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // "isFrom", "ExerciseId" and "ExerciseName" are read with !!, so the launching intent has
        // to supply all three strings.
        val b = intent.extras!!
        if (b != null) {
            isFrom = b.getString("isFrom")!!
            exerciseId = b.getString("ExerciseId")!!
            exerciseName = b.getString("ExerciseName")!!
            findViewById<TextView>(R.id.tvHeader).setText(exerciseName)

            apiCallForProgramDetails()
        }
    }

    private fun AllViewOnClick() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        // When purchased, WorkoutTimerActivity gets the Parcelable program data plus the
        // extra-exercises origin tag; otherwise the pay dialog gets isRedirectUrl and content,
        // both still empty if setValues has not filled them.
        findViewById<CardView>(R.id.cardStartWorkout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if(is_purchase=="true"){
                    var bb = Bundle()
                    bb.putString("isFrom", Constant.Is_FROM_EXTREA_EXERCISES)
                    bb.putParcelable(Constant.PROGRAM_DETAILS_DATA, programDetailsData)
                    startActivity(Intent(this@ExtraExercisesDetailsActivity, WorkoutTimerActivity::class.java).putExtras(bb))
                }else{
                    cUtils.showPayNowDialog(this@ExtraExercisesDetailsActivity,isRedirectUrl,content)
                }
            }
        })
    }

    /**
     * Repeats the request only when it was the last one recorded, so broadcasts for other work are
     * ignored.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_EXTRA_EXERCISE_DETAILS) {
            apiCallForProgramDetails()
        }
    }


    /**
     * LOAD_API is set before the network check so that callInterruptedApi can still repeat this
     * request when this attempt stops at that check.
     */
    fun apiCallForProgramDetails() {
        LOAD_API = API_CALL_REQUEST_FOR_EXTRA_EXERCISE_DETAILS

        if (cUtils.isNetworkAvailableWithDialog(this@ExtraExercisesDetailsActivity,findViewById(R.id.llExtraExecercisesDetailsActivity))) {

            // The progress dialog created here is dismissed on both the success and the error
            // path, and in the catch block below.
            dialog = cUtils.createDialog(this@ExtraExercisesDetailsActivity)

            val requestInterface =
                RequestInterface.Factory.create(this@ExtraExercisesDetailsActivity)
            try {
                mCompositeDisposable.add(
                    requestInterface.ApiCallForExtraEerciseDetails(cUtils.getApiToken(this@ExtraExercisesDetailsActivity),exerciseId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->
                            Log.d(TAG, "ApiCallForTesting>> Result>> " + result.body())
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            data = result.body()!!
                            if (data != null) {
                                val show = data.show
                                if (show != null && show != "") {
                                    // The comparison ignores case, so "TRUE" also shows the server
                                    // message as a short toast.
                                    if (show.equals("true", true)) {
                                        cUtils.showToast(
                                            this@ExtraExercisesDetailsActivity,
                                            data.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }
                                val status = data.status!!
                                // Only status "200" fills the screen. Each grid gets its adapter
                                // only when its list has items, so an empty video list leaves
                                // rvVideos with no adapter and no item to click.
                                if (status.isNotEmpty() && status == "200") {
                                    if (data.data != null && !data.data!!.equals("") && !data.data!!.equals("{}")) {
                                        setValues()
                                    }
                                    if (data.data != null && data.data!!.video!!.size > 0)
                                        setVideos()

                                    if (data.data != null && data.data!!.equipment!!.size > 0)
                                        setEquipment()

                                } else if (status == Constant.AUTHENTICATION) {
                                    cUtils.userLogout(this@ExtraExercisesDetailsActivity)
                                } else if (status == Constant.BLOCK_USER) {
                                    cUtils.userBlock(this@ExtraExercisesDetailsActivity)
                                }
                            }
                        }, { error ->
                            error.message
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils
                                .DisplaySomethingWrongDialog(this@ExtraExercisesDetailsActivity,findViewById(R.id.llExtraExecercisesDetailsActivity))
                        })
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this@ExtraExercisesDetailsActivity,findViewById(R.id.llExtraExecercisesDetailsActivity))
            }
        }
    }


    /**
     * The whole body is in one try, so a null field stops filling at that point. For example, a
     * null redirect_url leaves is_purchase and the button label set, while isRedirectUrl stays ""
     * and the name and description are never shown. content is read only for unpurchased items.
     */
    private fun setValues() {
        try{
            programDetailsData = data.data!!

            is_purchase = programDetailsData.is_purchase!!
            if(is_purchase.equals("true")){
                findViewById<TextView>(R.id.tvName).setText(getString(R.string.pd_start_workout))
            }else{
                content = programDetailsData.purchase_message!!
                findViewById<TextView>(R.id.tvName).setText(getString(R.string.pd_pay_now))
            }
            isRedirectUrl= programDetailsData.redirect_url!!
            findViewById<TextView>(R.id.tvType).setText(programDetailsData.name)
            findViewById<TextView>(R.id.tvDescription).setText(programDetailsData.brief_description)
        } catch (e: Exception) {
        }
    }

    private fun setEquipment() {
        val mAdapter = ProgramDetailsEquipmentAdapter(this@ExtraExercisesDetailsActivity, data.data!!.equipment!!)
        // Two-column vertical grid; the adapter is new on each call, so a repeated request
        // replaces the list instead of adding to it.
        var mLayoutManager = object : GridLayoutManager(this@ExtraExercisesDetailsActivity, 2, RecyclerView.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvEquipment).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rvEquipment).adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }


    private fun setVideos() {
        // The adapter gets this activity, which implements onClicks, presumably so that a tapped
        // video reaches onClicks below.
        val mAdapter = ProgramDetailsVideoAdapter(this@ExtraExercisesDetailsActivity, data.data!!.video!!)
        var mLayoutManager = object : GridLayoutManager(this@ExtraExercisesDetailsActivity, 2, RecyclerView.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvVideos).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rvVideos).adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    /**
     * position indexes data.data's video list. A video opens only when the string form of is_play
     * is exactly "true"; for example, false or null does nothing. The video is passed to
     * ProgramDetailsVideoActivity as Gson JSON under "program-detail".
     */
    override fun onClicks(position: Int) {
        if(data.data!!.video!![position].is_play.toString().equals("true")){
            var bundle = Bundle()
            val gson = Gson()
            var json = gson.toJson(data.data!!.video!![position])
            bundle.putString("isFrom", Constant.Is_FROM_EXTREA_EXERCISES)
            bundle.putString("program-detail",json)
            startActivity(Intent(this@ExtraExercisesDetailsActivity,ProgramDetailsVideoActivity::class.java).putExtras(bundle))
        }

    }

    /**
     * Registering in onResume limits the retry broadcasts to the time the screen is in the
     * foreground; a failure to register is swallowed.
     */
    override fun onResume() {

        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    /**
     * Unregistering stops the retry broadcasts as soon as the screen leaves the foreground.
     */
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
     * onStop normally follows onPause, so the receiver is usually already unregistered here; the
     * IllegalArgumentException that follows is caught and ignored.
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
        // Disposing cancels any request still in flight, so its callbacks do not touch this
        // destroyed activity's views or dialog.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
