/*
 * Shows a paged list of the user's notifications fetched from the server, and marks a notification
 * read when it is tapped before opening a screen for it. initView sets up the list, a scroll
 * listener and a receiver for the "NO_INTERNET" broadcast, then asks for page 0. Each later page
 * is requested from the scroll listener, and its rows are appended to notificationData, the list
 * the adapter shows. LOAD_API records which kind of request ran last, so callInterruptedApi can
 * repeat a page fetch when the broadcast arrives. Requests are held in mCompositeDisposable until
 * onDestroy, and the receiver is registered in onResume and unregistered in onPause and onStop.
 */
package com.callevex.essentials.activity

import android.annotation.SuppressLint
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

import com.callevex.essentials.R
import com.callevex.essentials.adapter.NotificationAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.interfaces.OnNotificationClick
import com.callevex.essentials.model.Notification
import com.callevex.essentials.model.NotificationData
import com.callevex.essentials.model.NotificationRead
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class NotificationListActivity : AppCompatActivity(), OnNotificationClick {

    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    /**
     * Starts at 0, which matches neither request code below, so callInterruptedApi does nothing
     * until a page fetch has set it.
     */
    private var LOAD_API = 0
    /**
     * Request codes compared with LOAD_API. Only the page-fetch code leads callInterruptedApi to
     * repeat a call.
     */
    private var API_CALL_REQUEST_FOR_NOTIFICATION = 1
    private var API_CALL_REQUEST_FOR_READ_NOTIFICATION = 2
    val TAG: String = NotificationListActivity::class.java.simpleName
    private lateinit var cUtils: CommonUtils
    var recyclerView:RecyclerView? = null
    var notificationAdapter: NotificationAdapter? = null
    private lateinit var mCompositeDisposable: CompositeDisposable
    var isScroll = true
    /**
     * Page values are kept as strings and passed as strings to the request. pageNumber is advanced
     * by parsing it to Int, so "0" becomes "1".
     */
    var pageNumber = "0"
    var pageSize = "10"
    var notificationId = ""
    /**
     * Page 0 replaces this reference with the response list and builds a new adapter over it.
     * Later pages add into the same list in place, so the existing adapter sees them.
     */
    var notificationData: ArrayList<NotificationData> = ArrayList()


    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)
        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.setText(getString(R.string.title_notification_list))
        initView()
        AllViewOnClick()
    }

    private fun initView() {
        recyclerView = findViewById<RecyclerView>(R.id.rvNotification)
        // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay a
        // LinearLayoutManager or that cast fails.
        recyclerView!!.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        cUtils = CommonUtils;
        mCompositeDisposable = CompositeDisposable()
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Repeats the request that was cut off. It receives broadcasts only while registered
        // between onResume and onPause.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        //here set pagination on recycler view
        if (recyclerView != null) {
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val positionOfItemCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                    val adapter = recyclerView.adapter
                    // With 10 rows loaded, last is 9, so the check below passes once the row at
                    // index 9 is fully on screen.
                    val last = adapter!!.itemCount - 1
                    if (positionOfItemCompletelyVisible >= last) {
                        // More pages load only while the previous page returned data and more than
                        // 6 rows are held. A first page of 5 rows never triggers another request.
                        // isScroll stays false until the page's data comes, so each page is asked
                        // once, and one that fails is asked again by Retry, not skipped.
                        if (isScroll && (notificationData.size > 6)) {
                            isScroll = false
                            // The page number is advanced before the request, so the response
                            // handler sees a value other than "0" and appends instead of
                            // replacing.
                            pageNumber = (pageNumber.toInt() + 1).toString()
                            apiCallForGetNotification()
                        }
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }

            })
        }
        // The first fetch runs last because it needs cUtils, mCompositeDisposable and recyclerView
        // set above. pageNumber is still "0", so its response attaches the adapter.
        apiCallForGetNotification()
    }

    private fun AllViewOnClick() {
        val ivBack = findViewById<ImageView>(R.id.ivBack);
        ivBack.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v:View?) {
                finish()
            }
        })
    }

    /**
     * Refetches the current pageNumber when the last recorded request was a page fetch.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_NOTIFICATION) {
            apiCallForGetNotification()
        } else if (LOAD_API == API_CALL_REQUEST_FOR_READ_NOTIFICATION) {

        }
    }

    override fun onNotificationClick(position: Int) {
        // position is the tapped row's index in notificationData. Its id is sent, and the same
        // index is used in the response to update that row.
        apiCallForReadNotification(position, notificationData.get(position).id.toString())
    }

    fun apiCallForGetNotification() {
        // Set before the network check, so a fetch that is stopped for lack of network is still
        // the one callInterruptedApi repeats.
        LOAD_API = API_CALL_REQUEST_FOR_NOTIFICATION
        // When this returns false, no dialog is created and nothing is requested.
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById(R.id.llNotification))) {
            // A progress dialog is created for each request. The success handler, the error
            // handler and the catch each dismiss that request's own dialog.
            val dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.create(this)
            try {
                // subscribeOn runs the network call on the io scheduler and observeOn delivers
                // both handlers on the main thread, so they can change views. Adding the call to
                // mCompositeDisposable lets onDestroy cancel it.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForNotification(cUtils.getApiToken(this), pageSize + "", pageNumber + "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response: Response<Notification> ->
                                Log.d(TAG, "ApiCallForNotification>> Result>> " + response.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val body = response.body()!!
                                if (body != null) {
                                    // The flag is compared ignoring case, so "true" or "TRUE"
                                    // shows the server's message as a toast.
                                    if (body.show != null && !body.show.equals("") && body.show.equals("true", ignoreCase = true)) {
                                        cUtils.showToast(this, body.message!!, Toast.LENGTH_SHORT)
                                    }
                                    // Only status "200" counts as success. Every other status goes
                                    // to the else branch.
                                    if (body.status!!.isNotEmpty() && body.status.equals("200")) {
                                        if (body.data != null && !body.data.isEmpty() && body.data.size > 0) {
                                            // Paging is switched back on only when a page actually
                                            // returns rows.
                                            isScroll = true
                                            if (pageNumber.equals("0")) {
                                                // Replacing the list rather than appending means a
                                                // repeated page-0 fetch does not duplicate rows.
                                                notificationData = body.data
                                                notificationAdapter = NotificationAdapter(this, notificationData)
                                                recyclerView!!.adapter = notificationAdapter
                                            } else {
                                                notificationData.addAll(body.data)
                                                // notifyDataSetChanged redraws every row, not only
                                                // the appended ones.
                                                notificationAdapter!!.notifyDataSetChanged()
                                            }
                                            findViewById<RecyclerView>(R.id.rvNotification).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                                        } else {
                                            // Only an empty first page means there is nothing to
                                            // show; an empty later page is past the end of the list.
                                            if (pageNumber.equals("0")) {
                                                findViewById<RecyclerView>(R.id.rvNotification).visibility = View.GONE
                                                findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                                            }
                                            // Only a later page that returns rows sets this back
                                            // to true, so once a page comes back empty, scrolling
                                            // asks for nothing more.
                                            isScroll = false
                                        }
                                    } else {
                                        // The authentication and blocked statuses are handed to
                                        // CommonUtils. Any other failure status hides the list and
                                        // shows the empty text, even on a later page that already
                                        // had rows.
                                        if (body.status.equals(Constant.AUTHENTICATION)) {
                                            cUtils.userLogout(this)
                                        }
                                        else if (body.status.equals(Constant.BLOCK_USER)){
                                            cUtils.userBlock(this)
                                        }
                                        else {
                                            findViewById<RecyclerView>(R.id.rvNotification).visibility = View.GONE
                                            findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                                        }
                                    }
                                }
                            },
                            { e: Throwable ->
                                e.message
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNotification))
                            }
                        )
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNotification))
            }
        }

    }

    /**
     * Tells the server the notification was read. On success it marks the row read locally and
     * opens the screen that matches the notification's type.
     */
    fun apiCallForReadNotification(position: Int, notificationId: String) {
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById(R.id.llNotification))) {
            val dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.create(this)
            try {
                mCompositeDisposable.add(
                    requestInterface.ApiCallForReadNotification(cUtils.getApiToken(this), notificationId + "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response: Response<NotificationRead> ->
                                Log.d(TAG, "ApiCallForReadNotification>> Result>> " + response.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val body = response.body()!!
                                if (body != null) {
                                    if (body.show != null && !body.show.equals("") && body.show.equals("true", ignoreCase = true)) {
                                        cUtils.showToast(this, body.message!!, Toast.LENGTH_SHORT)
                                    }
                                    if (body.status!!.isNotEmpty() && body.status.equals("200")) {
                                        // The row is flagged read locally, so the adapter can show
                                        // it as read without fetching the list again.
                                        notificationData.get(position).is_read = "1"
                                        notificationAdapter!!.notifyDataSetChanged()
                                        // Type "1" opens NotificationActivity with the title and
                                        // description as extras, and type "2" opens ChatActivity.
                                        // Any other type is only marked read.
                                        if (notificationData.get(position).notification_type.equals("1")) {
                                            val intent = Intent(this, NotificationActivity::class.java)
                                            intent.putExtra(Constant.NOTIFICATION_TITLE, notificationData.get(position).title)
                                            intent.putExtra(Constant.NOTIFICATION_MESSAGE, notificationData.get(position).description)
                                            startActivity(intent)
                                        } else if (notificationData.get(position).notification_type.equals("2")) {
                                            val intent = Intent(this, ChatActivity::class.java)
                                            startActivity(intent)
                                        }
                                    } else {
                                        // Apart from these two statuses, a failed read shows
                                        // nothing more than the optional toast, and the row stays
                                        // unread.
                                        if (body.status.equals(Constant.AUTHENTICATION)) {
                                            cUtils.userLogout(this)
                                        }
                                        else if (body.status.equals(Constant.BLOCK_USER)){
                                            cUtils.userBlock(this)
                                        }
                                    }
                                }
                            },
                            { e: Throwable ->
                                e.message
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNotification))
                            }
                        )
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById(R.id.llNotification))
            }
        }

    }

    override fun onDestroy() {
        // Disposing cancels pending requests, so their handlers do not run against a destroyed
        // activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        try {
            // Registered on every resume. Any exception from registering is caught and ignored.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // The catch covers onStop running after onPause has already unregistered it.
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
                // Same unregister as onPause. When onPause has already run, the exception it
                // throws is caught here.
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

}
