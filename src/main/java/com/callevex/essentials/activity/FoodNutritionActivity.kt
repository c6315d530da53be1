/*
 * Shows a weekly food nutrition plan: on creation it fetches the plan from the server, adds one
 * tab per returned week and fills a horizontal day strip and a two-column food grid. Week data is
 * kept in foodNutritionData. foodNutritionDayList and foodNutritionFoodData are the very lists the
 * two adapters were built with, so every update clears and refills them in place before notifying.
 * Selecting a tab runs setData for that week, onClicks switches the grid to another day, and
 * tapping a food opens FoodNutritionDetailsActivity with that food as JSON. A NO_INTERNET
 * broadcast retries the fetch while LOAD_API still marks it pending.
 */
package com.callevex.essentials.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.FoodNutritionAdapter
import com.callevex.essentials.adapter.FoodNutritionWeekAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.interfaces.OnFoodNutritionClick
import com.callevex.essentials.model.FoodNutrition
import com.callevex.essentials.model.FoodNutritionData
import com.callevex.essentials.model.FoodNutritionDayList
import com.callevex.essentials.model.FoodNutritionFood
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_food_nutrition.*

class FoodNutritionActivity : AppCompatActivity(), View.OnClickListener, OnClicks,
    OnFoodNutritionClick {

    // Registered in onResume and unregistered in onPause and onStop; every NO_INTERNET broadcast
    // it receives goes to callInterruptedApi.
    private var receiver: BroadcastReceiver? = null

    // Code of the request still waiting for a successful answer, or 0 when none is waiting;
    // callInterruptedApi compares it against API_CALL_REQUEST_FOR_FOOD_NUTRITION (1) to decide
    // whether to retry.
    private var LOAD_API: Int = 0
    private var API_CALL_REQUEST_FOR_FOOD_NUTRITION = 1

    private lateinit var cUtils: CommonUtils
    private lateinit var dialog: Dialog
    private val TAG = "FoodNutritionActivity"
    // One entry per week from the response; tabs are added in this list's order, so a tab position
    // indexes it directly.
    private var foodNutritionData: ArrayList<FoodNutritionData> = ArrayList()
    // The week adapter holds this same list instance, so it is only cleared and refilled, never
    // reassigned, or the adapter would keep showing the old list.
    private var foodNutritionDayList: ArrayList<FoodNutritionDayList> = ArrayList()
    private var foodNutritionWeekAdapter: FoodNutritionWeekAdapter? = null
    // Backs the food grid the same way: setData and onClicks clear and refill it in place.
    private var foodNutritionFoodData: ArrayList<FoodNutritionFood> = ArrayList()
    private var foodNutritionFoodAdapter: FoodNutritionAdapter? = null
    private var filter: IntentFilter = IntentFilter()
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_nutrition)

        // Stays empty when the extra is missing, which leaves a header of a space followed by the
        // nutrition title; with the extra "Vegan" the header reads "Vegan " plus
        // R.string.title_nutrition.
        var nutritionTitle = ""
        if (intent != null && intent.hasExtra(Constant.NUTRITION_TITLE)) {
            nutritionTitle = intent.getStringExtra(Constant.NUTRITION_TITLE)!!
        }

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = nutritionTitle + " " + getString(R.string.title_nutrition)

        initView()
    }

    //initialize all variable and object here
    private fun initView() {
        cUtils = CommonUtils

        // Only this action is filtered, so the receiver reacts to nothing else.
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        foodNutritionWeekAdapter =
            FoodNutritionWeekAdapter(this, foodNutritionDayList)
        rvWeek.layoutManager =
            object : LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {}
        rvWeek.adapter = foodNutritionWeekAdapter
        foodNutritionWeekAdapter!!.notifyDataSetChanged()

        foodNutritionFoodAdapter =
            FoodNutritionAdapter(this, foodNutritionFoodData)
        // Two columns filled row by row, so five foods take three rows with the last row half
        // full.
        rvFood.layoutManager = object : GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false) {}
        rvFood.adapter = foodNutritionFoodAdapter
        foodNutritionFoodAdapter!!.notifyDataSetChanged()

        // The tab listener is attached before the fetch, so selecting any tab added from the
        // response reaches setData.
        addTablayout()
        AllViewOnClick()

        apiCallForFoodNutrition()
    }

    private fun AllViewOnClick() {
        ivBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun addTablayout() {
        tabWeek.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    setData(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

    }

    // Called from the receiver; once a successful answer has reset LOAD_API to 0, a broadcast does
    // nothing.
    private fun callInterruptedApi() {
        when (LOAD_API) {
            API_CALL_REQUEST_FOR_FOOD_NUTRITION -> {
                apiCallForFoodNutrition()
            }
            else -> {

            }
        }
    }

    //Get Food Nutrition API Calling Func.()
    @SuppressLint("CheckResult")
    private fun apiCallForFoodNutrition() {
        // Marked pending before the network check, so if the check fails and no request is sent, a
        // later NO_INTERNET broadcast still retries.
        LOAD_API = API_CALL_REQUEST_FOR_FOOD_NUTRITION
        if (cUtils.isNetworkAvailableWithDialog(this, llFoodNutrition)) {
            // A new progress dialog is created on every call and is dismissed on success, on a
            // stream error and on a thrown exception. One still up from a call in flight is
            // dismissed first, since its reference is replaced here.
            if (::dialog.isInitialized && dialog.isShowing) dialog.dismiss()
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(this)
            try {
                // The request runs on an IO thread, and both callbacks run on the main thread,
                // where they touch the dialog, the tabs and the lists; keeping the subscription in
                // mCompositeDisposable lets onDestroy cut it off.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForFoodNutrition(cUtils.getApiToken(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            //handle response
                            run {
                                // The call was answered, so a later broadcast has nothing to retry.
                                LOAD_API = 0
                                if (dialog != null) {
                                    if (dialog.isShowing)
                                        dialog.dismiss()
                                }
                                val model: FoodNutrition? = response.body()
                                Log.d(TAG,"ApiCallForFoodNutrition>> Result>> "+response.body().toString())
                                if (model != null) {
                                    // The server decides whether its message appears: the toast
                                    // shows only when show equals "true" ignoring case, whatever
                                    // the status.
                                    if (model.show != null && model.show != "" && model.show.equals(
                                            "true",
                                            true
                                        )
                                    ) {
                                        cUtils.showToast(this, model.message!!, Toast.LENGTH_SHORT)
                                    }
                                    // Status is compared as a string: only "200" loads data, other
                                    // values are matched against the logout and block codes, and
                                    // any further status is ignored.
                                    if (model.status!!.isNotEmpty() && model.status.equals("200")) {
                                        if (model.data != null && !model.data.isEmpty() && model.data.size > 0) {
                                            foodNutritionData = model.data

                                            // Tab i is built from foodNutritionData[i], so a
                                            // response with three weeks gives three tabs whose
                                            // positions 0 to 2 index straight back into this list.
                                            for (data: FoodNutritionData in foodNutritionData) {
                                                tabWeek.addTab(
                                                    tabWeek.newTab().setText(data.name)
                                                )
                                            }

                                            // Shows the first week without waiting for a tab
                                            // selection.
                                            setData(0)
                                        }
                                    } else {
                                        if (model.status.equals(Constant.AUTHENTICATION)) {
                                            cUtils.userLogout(this)
                                        } else if (model.status.equals(Constant.BLOCK_USER)) {
                                            cUtils.userBlock(this)
                                        }
                                    }
                                }
                            }
                        }, { error ->
                            error.message
                            if (dialog != null) {
                                if (dialog.isShowing)
                                    dialog.dismiss()
                            }
                            // LOAD_API is left at 1 on this path, so a later NO_INTERNET broadcast
                            // still retries the fetch.
                            cUtils.DisplaySomethingWrongDialog(this, llFoodNutrition)
                        })
                )
            } catch (e: Exception) {
                // Covers exceptions thrown while building or subscribing to the request, as
                // opposed to errors delivered through the stream.
                e.message
                if (dialog != null) {
                    if (dialog.isShowing)
                        dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llFoodNutrition)
            }
        }
    }

    // Loads one week and resets it to its first day; for example, setData(2) sets tvDate from the
    // third week, copies its days into the shared list, marks day 0 as clicked and shows day 0's
    // foods, hiding the grid when that day has none.
    private fun setData(position: Int) {
        tvDate.text = foodNutritionData[position].date

        foodNutritionDayList.clear()
        foodNutritionDayList.addAll(foodNutritionData[position].day_list!!)

        foodNutritionWeekAdapter!!.notifyItemRangeChanged(0, foodNutritionDayList.size)
        foodNutritionWeekAdapter!!.setClickPosition(0)

        foodNutritionFoodData.clear()
        if (foodNutritionDayList[0].food != null && !foodNutritionDayList[0].food!!.isEmpty() && foodNutritionDayList[0].food!!.size > 0) {
            rvFood.visibility = View.VISIBLE
            foodNutritionFoodData.addAll(foodNutritionDayList[0].food!!)
            foodNutritionFoodAdapter!!.notifyDataSetChanged()
        } else {
            rvFood.visibility = View.GONE
        }
    }

    // position indexes foodNutritionDayList for the week setData last loaded; the whole week
    // adapter is redrawn, and the grid is refilled with that day's foods or hidden when it has
    // none.
    override fun onClicks(position: Int) {
        foodNutritionWeekAdapter!!.notifyDataSetChanged()

        foodNutritionFoodData.clear()
        if (foodNutritionDayList[position].food != null && !foodNutritionDayList[position].food!!.isEmpty() && foodNutritionDayList[position].food!!.size > 0) {
            rvFood.visibility = View.VISIBLE
            foodNutritionFoodData.addAll(foodNutritionDayList[position].food!!)
            foodNutritionFoodAdapter!!.notifyDataSetChanged()
        } else {
            rvFood.visibility = View.GONE
        }
    }

    // The food goes over as a Gson JSON string under Constant.FOOD_DATA, so the details screen has
    // to parse it back into the same model.
    override fun onFoodNutritionClick(position: Int) {
        if (foodNutritionFoodData[position] != null) {
            val bundle = Bundle()
            val json = Gson().toJson(foodNutritionFoodData[position])
            bundle.putString(Constant.FOOD_DATA,json)
            startActivity(Intent(this@FoodNutritionActivity, FoodNutritionDetailsActivity::class.java).putExtras(bundle))
        }
    }

    // Registering here and unregistering in onPause limits retries to while the screen is in the
    // foreground; the try blocks absorb the exception Android throws on unregistering a receiver
    // that is not registered, which onStop hits after onPause.
    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null)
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

    // Disposing stops a response still in flight from reaching the views of a destroyed activity.
    override fun onDestroy() {
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
