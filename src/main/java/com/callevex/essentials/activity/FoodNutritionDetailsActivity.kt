/*
 * Shows the details of one food item. The item arrives as JSON in the launching intent, is drawn
 * into the header straight away, and its id is then sent to the nutrition-details endpoint. The
 * reply fills the serving, time and chef fields and three lists. The request runs on an IO thread,
 * its result is handled on the main thread, and the status code decides between showing the data,
 * logging out or blocking the user. While the screen is resumed, a receiver for the "NO_INTERNET"
 * action re-runs whichever request LOAD_API last marked, and the composite disposable is cleared
 * in onDestroy.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.NutritionFoodIngredientsAdapter
import com.callevex.essentials.adapter.NutritionFoodMethodAdapter
import com.callevex.essentials.adapter.NutritionFoodRoutineAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.FoodNutritionDetailsData
import com.callevex.essentials.model.FoodNutritionFood
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FoodNutritionDetailsActivity : AppCompatActivity() {

    /**
     * Holds the id of the last request started; 0 means none, so a NO_INTERNET broadcast before
     * any request does nothing.
     */
    private var LOAD_API = 0
    /**
     * The id that apiCallForFoodNutritionDetails writes into LOAD_API and that callInterruptedApi
     * compares against.
     */
    private var API_CALL_REQUEST_FOR_FOOD_NUTRITION_DETAILS = 1
    private lateinit var cUtils: CommonUtils
    private val TAG = "FoodNutritionDetails"
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private lateinit var foodData: FoodNutritionFood
    private lateinit var detailData: FoodNutritionDetailsData
    private lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_nutrition_details)
        init()
        onClick()
    }

    /**
     * Order matters here: foodData must be parsed from the extras before the request at the end
     * reads foodData.id.
     */
    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Each NO_INTERNET broadcast received while the screen is resumed goes through
        // callInterruptedApi and may resend the details request.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        val bundle = intent.extras
        if (bundle != null) {
            // The extra is JSON text stored under Constant.FOOD_DATA, which Gson turns back into a
            // FoodNutritionFood.
            val foodDataString = bundle.getString(Constant.FOOD_DATA)
            val gson = Gson()
            foodData = gson.fromJson(foodDataString, FoodNutritionFood::class.java)
            findViewById<TextView>(R.id.tvHeader).text = foodData.name
            // The image is kept in Glide's disk cache but skips the memory cache.
            Glide.with(this)
                .load(foodData.image)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                .into(findViewById<ImageView>(R.id.ivBg))
            findViewById<TextView>(R.id.tvTitle).text = foodData.dish_name
        }
        apiCallForFoodNutritionDetails()
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Resends only when the last request marked was the details call.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_FOOD_NUTRITION_DETAILS) {
            apiCallForFoodNutritionDetails()
        }
    }

    private fun apiCallForFoodNutritionDetails() {
        // The mark is set before the network check, so a request skipped while offline can still
        // be retried by a later NO_INTERNET broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_FOOD_NUTRITION_DETAILS
        val context: Context = this
        // When this check fails, no request is sent and no progress dialog is created.
        if (cUtils.isNetworkAvailableWithDialog(context, findViewById<LinearLayout>(R.id.llFoodNutritionDetails))) {
            // The dialog created here is dismissed in the success callback, the error callback and
            // the catch block.
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(context)
            try {
                // subscribeOn runs the call on the IO scheduler and observeOn delivers its result
                // on the main thread. Adding the subscription to the composite lets onDestroy
                // cancel it.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForFoodNutritionDetails(
                        cUtils.getApiToken(context),
                        foodData.id
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { result ->
                                Log.d(TAG, "ApiCallForFoodNutritionDetails>> Result>> " + result.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val response = result.body()
                                if (response != null) {
                                    // The server message is toasted only when show equals "true",
                                    // ignoring case; "TRUE" shows the toast, while "yes" or an
                                    // empty value does not.
                                    if (!response.show.isNullOrEmpty() && !response.show.equals("") && response.show.equals("true", ignoreCase = true)) {
                                        cUtils.showToast(this@FoodNutritionDetailsActivity, response.message!!, Toast.LENGTH_SHORT)
                                    }
                                    // Only status "200" leads to setData. The statuses matching
                                    // Constant.AUTHENTICATION or Constant.BLOCK_USER hand off to
                                    // CommonUtils, and any other status does nothing beyond the
                                    // optional toast.
                                    if (response.status!!.isNotEmpty() && response.status.equals("200")) {
                                        if (response.data != null && !response.data.equals("") && !response.data.equals("{}")) {
                                            detailData = response.data
                                            setData()
                                        }
                                    } else if (response.status.equals(Constant.AUTHENTICATION)) {
                                        cUtils.userLogout(this@FoodNutritionDetailsActivity)
                                    } else if (response.status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this@FoodNutritionDetailsActivity)
                                    }
                                }
                            },
                            { throwable ->
                                throwable.message
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                // Any error from the stream, including network failures, ends in
                                // the same generic dialog shown on the root layout.
                                cUtils.DisplaySomethingWrongDialog(
                                    this@FoodNutritionDetailsActivity,
                                    findViewById<LinearLayout>(R.id.llFoodNutritionDetails)
                                )
                            }
                        )
                )
            } catch (e: Exception) {
                // Catches exceptions thrown while the request is being built or subscribed, as
                // opposed to errors delivered through the stream.
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(
                    context,
                    findViewById<LinearLayout>(R.id.llFoodNutritionDetails)
                )
            }
        }
    }

    /**
     * Fills the three text fields, then builds the routine, ingredient and method lists; each call
     * replaces the list's adapter with a fresh one.
     */
    private fun setData() {
        findViewById<TextView>(R.id.tvServe).text = detailData!!.service
        findViewById<TextView>(R.id.tvTime).text = detailData!!.time
        findViewById<TextView>(R.id.tvChef).text = detailData!!.recetario
        setRoutine()
        setIngredients()
        setMethod()
    }

    private fun setRoutine() {
        val nutritionFoodRoutineAdapter = NutritionFoodRoutineAdapter(this@FoodNutritionDetailsActivity, detailData!!.routine!!)
        // Routine entries are laid out as a vertical staggered grid with 3 columns.
        findViewById<RecyclerView>(R.id.rvRoutine).layoutManager = object : StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {}
        findViewById<RecyclerView>(R.id.rvRoutine).adapter = nutritionFoodRoutineAdapter
        nutritionFoodRoutineAdapter.notifyDataSetChanged()
    }

    private fun setIngredients() {
        val nutritionFoodIngredientsAdapter = NutritionFoodIngredientsAdapter(this@FoodNutritionDetailsActivity, detailData!!.ingredients!!)
        // A plain vertical list, not reversed.
        findViewById<RecyclerView>(R.id.rvIngredients).layoutManager = object : LinearLayoutManager(this@FoodNutritionDetailsActivity, LinearLayoutManager.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvIngredients).adapter = nutritionFoodIngredientsAdapter
        nutritionFoodIngredientsAdapter.notifyDataSetChanged()
    }

    private fun setMethod() {
        val nutritionFoodMethodAdapter = NutritionFoodMethodAdapter(this@FoodNutritionDetailsActivity, detailData!!.method!!)
        findViewById<RecyclerView>(R.id.rvMethods).layoutManager = object : LinearLayoutManager(this@FoodNutritionDetailsActivity, LinearLayoutManager.VERTICAL, false) {}
        findViewById<RecyclerView>(R.id.rvMethods).adapter = nutritionFoodMethodAdapter
        nutritionFoodMethodAdapter.notifyDataSetChanged()
    }

    /**
     * Registering in onResume means broadcasts arrive only while the screen is in the foreground;
     * a failure to register is ignored.
     */
    override fun onResume() {
        try { registerReceiver(receiver, filter) } catch (e: Exception) { e.message }
        super.onResume()
    }

    /**
     * The receiver is unregistered in both onPause and onStop. Whichever of these runs second
     * finds it already unregistered, and the platform then throws an IllegalArgumentException,
     * which this catch absorbs.
     */
    override fun onPause() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null) unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels any request still in flight, so its callbacks do not touch the views
        // of a destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
