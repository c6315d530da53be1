/*
 * Loads the list of programs for one program type from the web service, shows it in a list and
 * acts on the returned status code. onCreate sets the header, and init reads the type from the
 * launching intent and starts the request. The parsed response is kept in data, which setAdapter
 * and onParentChildClick read later, so both depend on a successful load. A receiver for the
 * "NO_INTERNET" action is registered in onResume and unregistered in onPause; when it fires, the
 * request recorded in LOAD_API is run again. The request subscription goes into a composite
 * disposable that is disposed in onDestroy.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.ProgramAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnParentChildClick
import com.callevex.essentials.model.Program
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProgramActivity : AppCompatActivity(), OnParentChildClick {

    /**
     * Request code written to LOAD_API when the program request starts, so callInterruptedApi
     * knows which call to repeat.
     */
    private var API_CALL_REQUEST_FOR_PROGRAM = 1
    /**
     * Zero matches no request code, so a broadcast that arrives before any request has started
     * does nothing.
     */
    private var LOAD_API: Int = 0

    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var dialog: Dialog


    private val TAG = "ProgramActivity"
    private var Type = ""

    /**
     * Must be set by a successful response before setAdapter or onParentChildClick read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var data: Program

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program)
        // This header text is replaced in init according to the program type.
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_body_weight)
        init()
        onClick()
    }

    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Fires for every broadcast matching the filter, that is the "NO_INTERNET" action, and
        // repeats the last recorded request.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // Both !! throw NullPointerException if the activity is started without extras or without
        // PROGRAM_TYPE; the value is sent with the request and passed on to the detail screen.
        Type = intent.extras!!.getString(Constant.PROGRAM_TYPE)!!
        Log.d(TAG, "ProgramType>>$Type")

        // The match is exact and case-sensitive, so "rehab" gives Constant.REHAB, while "Rehab" or
        // "yoga" falls to PROGRAM_TITLE.
        when (Type) {
            "gym" -> findViewById<TextView>(R.id.tvHeader).text = Constant.GYM
            "rehab" -> findViewById<TextView>(R.id.tvHeader).text = Constant.REHAB
            "body-weight" -> findViewById<TextView>(R.id.tvHeader).text =
                Constant.BODY_WEIGHT
            else -> findViewById<TextView>(R.id.tvHeader).text = Constant.PROGRAM_TITLE
        }
        apiCallForProgramDetails()
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun callInterruptedApi() {
        // Only the program request code is handled; any other value is ignored.
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_PROGRAM -> {
                apiCallForProgramDetails()
            }
        }
    }

    /**--------------------------------------------------------------------------------------------------
     * Loads the program list for the current type
     * --------------------------------------------------------------------------------------------------*/
    private fun apiCallForProgramDetails() {

        // Recorded before the network check, so a later "NO_INTERNET" broadcast can still repeat
        // this call when the check fails.
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM

        // When this check returns false, no request is made and the method returns.
        if (cUtils.isNetworkAvailableWithDialog(
                this@ProgramActivity,
                findViewById<LinearLayout>(R.id.llProgramActivity)
            )
        ) {

            // A new dialog is assigned on every call, so the dismiss checks below act on the most
            // recent one.
            dialog = cUtils.createDialog(this@ProgramActivity)

            val requestInterface: RequestInterface =
                RequestInterface.create(this@ProgramActivity)

            try {
                // The call runs on the io scheduler and results come back on the main thread, so
                // the callbacks below can update views and start activities.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForProgram(
                        cUtils.getApiToken(this@ProgramActivity),
                        Type
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result ->
                            Log.d(TAG, "ApiCallForProgram>> Result>> " + result.body())
                            if (dialog.isShowing)
                                dialog.dismiss()

                            // The !! requires a non-null response body.
                            data = result.body()!!

                            // A toast appears only when show equals "true" in any letter case, so
                            // "TRUE" shows it and "false" does not; message must then be non-null.
                            if (data.show != null && data.show != "") {
                                if (data.show.equals("true", true)) {
                                    cUtils.showToast(
                                        this@ProgramActivity,
                                        data.message!!,
                                        Toast.LENGTH_SHORT
                                    )
                                }
                            }

                            when {
                                // Branches are checked in order and only the first match runs;
                                // "307" opens DailyQuestionActivity and closes this screen.
                                data.status!!.isNotEmpty() && data.status == "307" -> {
                                    val intent = Intent(
                                        this@ProgramActivity,
                                        DailyQuestionActivity::class.java
                                    )
                                    startActivity(intent)
                                    finish()
                                }

                                // The list is filled only for "200" with a non-null data list.
                                data.status!!.isNotEmpty() && data.status == "200" -> {
                                    if (data.data != null && !data.equals("") && !data.equals("{}")) {
                                        setAdapter()
                                    }
                                }

                                // Any status that matches none of these branches leaves the screen
                                // unchanged.
                                data.status == Constant.AUTHENTICATION -> {
                                    cUtils.userLogout(this@ProgramActivity)
                                }

                                data.status == Constant.BLOCK_USER -> {
                                    cUtils.userBlock(this@ProgramActivity)
                                }

                                data.status == Constant.RENEW_SUBSCRIPTION_PLAN -> {
                                    finish()
                                }
                            }
                        }, { _ ->
                            if (dialog.isShowing)
                                dialog.dismiss()
                            // Errors delivered by the request stream end up here and show the
                            // generic error dialog in the root layout.
                            cUtils.DisplaySomethingWrongDialog(
                                this@ProgramActivity,
                                findViewById<LinearLayout>(R.id.llProgramActivity)
                            )
                        })
                )

            } catch (e: Exception) {
                // This catch handles only exceptions thrown while the request is being built and
                // subscribed, not errors that arrive later from the stream.
                if (dialog.isShowing)
                    dialog.dismiss()
                cUtils.DisplaySomethingWrongDialog(
                    this@ProgramActivity,
                    findViewById<LinearLayout>(R.id.llProgramActivity)
                )
            }
        }
    }


    /**------------------------------------------------------------------------------------
     * Shows the loaded programs in the list
     * -----------------------------------------------------------------------------------*/
    private fun setAdapter() {
        // onParentChildClick uses its positions as indexes into this same data.data list.
        val adapter = ProgramAdapter(this@ProgramActivity, data.data!!)
        val rvProgram = findViewById<RecyclerView>(R.id.rvProgram)
        rvProgram.layoutManager =
            object : LinearLayoutManager(this@ProgramActivity, LinearLayoutManager.VERTICAL, false) {}
        rvProgram.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * parentPosition indexes data.data and childPosition indexes that group's programs; an index
     * out of range throws.
     */
    override fun onParentChildClick(parentPosition: Int, childPosition: Int) {

        // The detail screen opens only when is_redirect equals "true" in any letter case; any
        // other value shows the no-access toast.
        if (data.data!![parentPosition].programs[childPosition].is_redirect.equals("true", true)) {
            val bundle = Bundle()
            val gson = Gson()
            // The chosen program is sent as JSON under "program-detail", with the type and the
            // group's text as the header, so the detail screen must read the same keys.
            val json = gson.toJson(data.data!![parentPosition].programs[childPosition])
            bundle.putString(Constant.PROGRAM_TYPE, Type)
            bundle.putString("program-detail", json)
            bundle.putString(Constant.HEADER_TITLE, data.data!![parentPosition].text)
            val intent = Intent(this@ProgramActivity, ProgramDetailsActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            cUtils.showToast(
                this@ProgramActivity,
                getString(R.string.msg_no_access),
                Toast.LENGTH_LONG
            )
        }

    }

    override fun onResume() {
        try {
            // Any exception from registration is caught and ignored.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            // The receiver was already unregistered in onPause, so this call throws
            // IllegalArgumentException, which the empty catch ignores.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing stops a pending request so that its callbacks do not run after the activity is
        // destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
