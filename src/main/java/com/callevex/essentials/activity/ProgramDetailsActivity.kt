/*
 * Shows one training program's details screen. It reads a JSON-encoded program and a program type
 * from the launching intent, then fetches the details with the user's API token. A successful
 * reply fills the name, the description and two-column grids of videos and equipment. A receiver
 * for the "NO_INTERNET" broadcast re-runs whichever request LOAD_API last recorded. Tapping "start
 * workout" passes the loaded data to the timer screen, and tapping a video that has children opens
 * a nested video screen; pending requests are disposed when the activity is destroyed.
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
import com.callevex.essentials.model.ProgramDetails
import com.callevex.essentials.model.ProgramDetailsData
import com.callevex.essentials.model.Programs
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ProgramDetailsActivity : AppCompatActivity(), OnClicks {
    private val TAG = "ProgramDetailsActivity"
    /**
     * Records the last request started; 0 means none yet, so callInterruptedApi ignores broadcasts
     * until apiCallForProgramDetails has run once.
     */
    private var LOAD_API = 0
    private var API_CALL_REQUEST_FOR_PROGRAM_DETAILS = 1
    private var filter: IntentFilter? = null
    private var receiver: BroadcastReceiver? = null
    lateinit var program:Programs
    /**
     * Holds the whole response; setValues, setVideos, setEquipment and onClicks all read its data
     * field rather than programDetailsData.
     */
    lateinit var data:ProgramDetails
    lateinit var programDetailsData:ProgramDetailsData
    private lateinit var cUtils:CommonUtils
    private lateinit var dialog:Dialog
    /**
     * Sent as the program type argument of the details request, taken from the
     * Constant.PROGRAM_TYPE extra.
     */
    private var Type =""
    private lateinit var mCompositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_details)
        init()
        onClick()
    }

    /**
     * Must run after setContentView because it looks up views, and it ends by firing the first
     * details request.
     */
    fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter!!.addAction("NO_INTERNET")
        // Retries the last interrupted request when connectivity is reported lost
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        if (intent != null && intent.hasExtra(Constant.HEADER_TITLE)) {
            val tvHeader = findViewById<TextView>(R.id.tvHeader)
            tvHeader.text = intent.getStringExtra(Constant.HEADER_TITLE)
        }

        val extras = intent.extras
        val gson = Gson()
        // The extras bundle, its "program-detail" string and the program type are forced non-null,
        // so launching without them throws here.
        val strData = extras!!.getString("program-detail")

         Type = extras.getString(Constant.PROGRAM_TYPE)!!
        Log.d(TAG,"Type>>"+Type)

         // The parsed program supplies week and ages as parameters of the details request.
         program = gson.fromJson(strData, Programs::class.java)
        Log.d(TAG,"ProgramData>>"+program)

        apiCallForProgramDetails()

    }

    private fun onClick() {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener { finish() }

        val cardStartWorkout = findViewById<CardView>(R.id.cardStartWorkout)
        cardStartWorkout.setOnClickListener {
            // programDetailsData is assigned only after a status "200" response with data, so this
            // tap does nothing until a load has completed.
            if (!::programDetailsData.isInitialized) return@setOnClickListener
            val b = Bundle()
            b.putParcelable(Constant.PROGRAM_DETAILS_DATA,programDetailsData)
            startActivity(Intent(this@ProgramDetailsActivity, WorkoutTimerActivity::class.java).putExtras(b))
        }
    }

    /**
     * Maps the recorded request id back to its method; only the program-details request is known,
     * so any other value does nothing.
     */
    private fun callInterruptedApi() {
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_PROGRAM_DETAILS -> apiCallForProgramDetails()
            else -> {
            }
        }
    }

    fun apiCallForProgramDetails() {
        // Set before the network check, so a request that was skipped for lack of network can
        // still be repeated by the receiver later.
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(this@ProgramDetailsActivity, findViewById(R.id.llProgramDetailsActivity))) {
            // A new dialog is made for each call, and it is dismissed in the success, error and
            // catch paths alike.
            dialog = cUtils.createDialog(this@ProgramDetailsActivity)
            val api = RequestInterface.Factory.create(this@ProgramDetailsActivity)
            try {
                mCompositeDisposable.add(api.ApiCallForProgramDetails(
                        cUtils.getApiToken(this@ProgramDetailsActivity),Type,
                       program.week, program.ages
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ result: Response<ProgramDetails> ->
                            Log.d(TAG, "ApiCallForTesting>> " + "Result>> " + result.body().toString())
                            if (dialog != null && dialog.isShowing) dialog.dismiss()
                            data = result.body()!!
                            if (data != null) {
                                // The server's message is toasted only when show is "true",
                                // compared without regard to case, e.g. "TRUE" also shows it.
                                if (data.show != null && data.show.toString() != "" && data.show.equals("true", ignoreCase = true)) {
                                    cUtils.showToast(this@ProgramDetailsActivity, data.message!!, Toast.LENGTH_SHORT)
                                }
                                // For example, status "200" with 3 videos and 0 equipment items
                                // runs setValues and setVideos but skips setEquipment, so the
                                // equipment grid stays as it was.
                                if (data.status!!.length > 0 && data.status == "200") {
                                    if (data.data != null && !data.data!!.equals("") && !data.data!!.equals("{}")) {
                                         programDetailsData = data.data!!
                                        setValues()
                                    }

                                    if (data.data != null && data.data!!.video!!.size>0){
                                        setVideos()
                                    }

                                    if (data.data != null && data.data!!.equipment!!.size>0){
                                        setEquipment()
                                    }

                                } else if (data.status.equals(Constant.AUTHENTICATION, ignoreCase = false)) {
                                    cUtils.userLogout(this@ProgramDetailsActivity)
                                } else if (data.status.equals(Constant.BLOCK_USER, ignoreCase = false)) {
                                   cUtils.userBlock(this@ProgramDetailsActivity)
                                }
                            }
                        }) { error: Throwable ->
                            error.message
                            // Failures delivered by the stream, such as network or parsing errors,
                            // end here with the generic error dialog.
                            if (dialog != null && dialog.isShowing) dialog.dismiss()
                            cUtils.DisplaySomethingWrongDialog(this@ProgramDetailsActivity, findViewById(R.id.llProgramDetailsActivity))
                        }
                )
            } catch (e:Exception){
                // Catches only exceptions thrown while building or subscribing to the request;
                // errors raised later in the stream go to the error handler above.
                e.message
                if (dialog!=null && dialog.isShowing)
                    dialog.dismiss()
                cUtils.DisplaySomethingWrongDialog(this@ProgramDetailsActivity,findViewById(R.id.llProgramDetailsActivity))
            }
        }
    }

    private fun setValues() {
        val tvType = findViewById<TextView>(R.id.tvType)
        tvType.text = data.data!!.name
        val tvDescription = findViewById<TextView>(R.id.tvDescription)
        tvDescription.text = data.data!!.brief_description
    }

private fun setEquipment(){
     var rvAdapter = ProgramDetailsEquipmentAdapter(this@ProgramDetailsActivity,data.data!!.equipment!!)
    var rvEquipment = findViewById<RecyclerView>(R.id.rvEquipment)
    // A fresh adapter and a vertical two-column grid are set on every successful load, replacing
    // any earlier list.
    rvEquipment.layoutManager = object : GridLayoutManager(this@ProgramDetailsActivity, 2, RecyclerView.VERTICAL, false) {}
    rvEquipment.adapter = rvAdapter
    rvAdapter.notifyDataSetChanged()

}

    private fun setVideos(){
        var rvAdapter = ProgramDetailsVideoAdapter(this@ProgramDetailsActivity,data.data!!.video!!)
        var rvVideos = findViewById<RecyclerView>(R.id.rvVideos)
        rvVideos.layoutManager = object : GridLayoutManager(this@ProgramDetailsActivity, 2, RecyclerView.VERTICAL, false) {}
        rvVideos.adapter = rvAdapter
        rvAdapter.notifyDataSetChanged()

    }

    /**
     * The position indexes the video list; an entry opens only when is_parent, taken as an
     * integer, is above 0, so a value of 2 opens the nested screen and 0 is ignored.
     */
    override fun onClicks(position: Int) {
        if (data.data!!.video!![position].is_parent!!.toInt()>0){
            val b = Bundle()
            val gson = Gson()
            // The single video entry is re-encoded as JSON under the same "program-detail" key
            // this screen itself reads.
            b.putString("program-detail",gson.toJson(data.data!!.video!![position]))
            startActivity(Intent(this@ProgramDetailsActivity,ProgramDetailsVideoActivity::class.java).putExtras(b))
        }
    }

    override fun onResume() {
        try {
            // Registered while the activity is in the foreground; registration failures are caught
            // and ignored.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // After onPause has unregistered the receiver, the same call in onStop throws for
                // a receiver that is no longer registered, and that exception is swallowed.
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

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
        // Disposing cancels any request still in flight, so its callbacks do not run against a
        // destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
