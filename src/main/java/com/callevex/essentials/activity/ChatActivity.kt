/*
 * Shows a chat conversation loaded from a remote API and lets the user post new messages to it.
 * onCreate sets the layout, and initView wires the RecyclerView, the adapter and a receiver for a
 * "NO_INTERNET" broadcast, then loads the list. Clicks then drive refresh, send and back. Both
 * network calls record which request was last started in LOAD_API so the receiver can repeat it.
 * They share one progress dialog field and add their subscriptions to one CompositeDisposable,
 * which onDestroy disposes. A successful send clears the input and reloads the whole list.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.callevex.essentials.R
import com.callevex.essentials.adapter.ChatListAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ChatListData
import com.callevex.essentials.model.ChatListDataSet
import com.callevex.essentials.model.MessageSendData
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class ChatActivity : AppCompatActivity(), View.OnClickListener {

    val TAG: String = ChatActivity::class.java.simpleName

    /**
     * Holds 0 until the first request starts, then the code of the last request started;
     * callInterruptedApi does nothing while it is 0.
     */
    private var LOAD_API = 0
    /**
     * Request codes stored in LOAD_API and compared in callInterruptedApi.
     */
    private var API_CALL_REQUEST_FOR_CHAT_LIST = 1
    private var API_CALL_REQUEST_FOR_SEND_CHAT = 2

    private lateinit var cUtils: CommonUtils
    /**
     * Each API call assigns a new dialog here, and callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    private lateinit var dialog: Dialog

    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter

    var recyclerView: RecyclerView? = null
    var chatListAdapter: ChatListAdapter? = null
    /**
     * Shared by reference with the adapter, so every clear or addAll must be followed by
     * notifyDataSetChanged.
     */
    var chatListDataSet: ArrayList<ChatListDataSet> = ArrayList()
    /**
     * Set to true when a list response carries messages and to false when it carries none.
     */
    var isScroll = true
    /**
     * Both paging values are sent as strings with every list request.
     */
    var pageSize: String = ""
    var pageNumber: String = ""
    /**
     * When this equals Constant.IS_FROM_FCM, leaving the screen by the back icon or the back key
     * calls checkMyProfile before finishing.
     */
    var isFrom: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_live_chat)

        initView()
        AllViewOnClick()

    }

    private fun initView() {

        // getStringExtra returns null for a non-String extra, and the !! would then throw.
        if (intent != null && intent.hasExtra("isFrom")) {
            isFrom = intent.getStringExtra("isFrom")!!
        }

        findViewById<ImageView>(R.id.sendMessage).setImageBitmap(CommonUtils.IconicsBitmap(this@ChatActivity, FontAwesome.Icon.faw_paper_plane, ContextCompat.getColor(this@ChatActivity, R.color.white)))

        recyclerView = findViewById<RecyclerView>(R.id.rvMessage)
        // The layout is vertical and not reversed, so the newest message sits at the bottom only
        // because the response is reversed before display.
        val layoutManager = object : LinearLayoutManager(this@ChatActivity, RecyclerView.VERTICAL, false) {}
        recyclerView!!.layoutManager = layoutManager

        cUtils = CommonUtils

        mCompositeDisposable = CompositeDisposable()

        // The filter holds only NO_INTERNET; it is registered in onResume and unregistered in
        // onPause and onStop.
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // The adapter must exist before apiCallForChat, which calls notifyDataSetChanged on it
        // through !!.
        chatListAdapter = ChatListAdapter(this@ChatActivity, chatListDataSet)
        recyclerView!!.adapter = chatListAdapter

        // This first load runs before onResume registers the receiver.
        apiCallForChat()

    }

    private fun AllViewOnClick() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener(this)
        findViewById<ImageView>(R.id.sendMessage).setOnClickListener(this)

    }

    override fun onClick(v: View?) {

        // A null view throws here.
        when (v!!.id) {
            R.id.ivBack -> {

                if (isFrom.equals(Constant.IS_FROM_FCM)) {
                    cUtils.checkMyProfile(this@ChatActivity)
                }
                finish()

            }

            R.id.ivRefresh -> {
                apiCallForChat()
            }

            R.id.sendMessage -> {

                // When CommonUtils reports the field as empty, a toast is shown and no request is
                // sent.
                if (cUtils.isEmpty(findViewById(R.id.edtMessage))) {
                    cUtils.showToast(this@ChatActivity, "Please enter message", Toast.LENGTH_SHORT)
                    return
                }

                apiCallForSendChat()


            }

        }

    }

    private fun callInterruptedApi() {

        // Example: a list load sets LOAD_API to 1, so a NO_INTERNET broadcast reruns
        // apiCallForChat. After a send it is 2, and the current EditText text is sent again.
        if (LOAD_API == API_CALL_REQUEST_FOR_CHAT_LIST) {
            apiCallForChat()
        } else if (LOAD_API == API_CALL_REQUEST_FOR_SEND_CHAT) {
            apiCallForSendChat()
        }

    }

    private fun apiCallForChat() {

        // The list is cleared before the network check, so with no network the screen stays empty
        // until a retry.
        chatListDataSet.clear()
        chatListAdapter!!.notifyDataSetChanged()

        // The code is set before the network check so the broadcast receiver can retry a request
        // that never left the device.
        LOAD_API = API_CALL_REQUEST_FOR_CHAT_LIST

        if (cUtils.isNetworkAvailableWithDialog(this@ChatActivity, findViewById(R.id.llChat))) {

            dialog = cUtils.createDialog(this@ChatActivity)
            val requestInterface = RequestInterface.Factory.create(this@ChatActivity)

            try {
                // subscribeOn runs the request on the io scheduler, and observeOn delivers results
                // on the main thread, where the views and dialogs are touched.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForChats(cUtils.getApiToken(this@ChatActivity), "" + pageSize, "" + pageNumber)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { responseData ->
                                Log.d(TAG, "ApiCallChat>> Result>> " + responseData.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                // If the body is null, the !! throws inside onNext, and RxJava
                                // routes that to the error callback, which shows the error dialog.
                                val data: ChatListData = responseData.body()!!
                                if (data != null) {

                                    // The server message is shown only when show equals "true",
                                    // ignoring case.
                                    if (data.show != null && data.show != "" && data.show.equals("true", true)) {
                                        cUtils.showToast(this@ChatActivity, data.message!!, Toast.LENGTH_SHORT)
                                    }

                                    // Status "200" means success. AUTHENTICATION logs the user
                                    // out, BLOCK_USER runs the block flow, and any other status
                                    // changes nothing.
                                    if (data.status!!.isNotEmpty() && data.status == "200") {
                                        if (data.data != null && data.data!!.isNotEmpty() && data.data!!.size > 0) {

                                            isScroll = true

                                            // The order of the page is reversed before it is
                                            // appended. For example, a response [m3, m2, m1] is
                                            // shown top to bottom as m1, m2, m3, and the view
                                            // scrolls to index 2.
                                            Collections.reverse(data.data)
                                            chatListDataSet.addAll(data.data!!)
                                            chatListAdapter!!.notifyDataSetChanged()
                                            // The list is non-empty in this branch, so size - 1 is
                                            // at least 0.
                                            recyclerView!!.scrollToPosition(chatListDataSet.size - 1)

                                        } else isScroll = false
                                    } else if (data.status == Constant.AUTHENTICATION) {
                                        CommonUtils.userLogout(this@ChatActivity)
                                    } else if (data.status == Constant.BLOCK_USER) {
                                        CommonUtils.userBlock(this@ChatActivity)
                                    }
                                }
                            }
                        ) { throwable ->
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // On a failed request, the dialog is closed and the shared error
                            // dialog is shown inside llChat.
                            cUtils.DisplaySomethingWrongDialog(this@ChatActivity, findViewById(R.id.llChat))
                        })

            } catch (e: Exception) {
                // This catch covers exceptions thrown while the request and subscription are being
                // built, before any callback runs.
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(this@ChatActivity, findViewById(R.id.llChat))
            }
        }
    }

    private fun apiCallForSendChat() {

        // As with the list load, the code is set first so a NO_INTERNET broadcast resends the
        // message.
        LOAD_API = API_CALL_REQUEST_FOR_SEND_CHAT

        if (cUtils.isNetworkAvailableWithDialog(this@ChatActivity, findViewById(R.id.llChat))) {

            dialog = cUtils.createDialog(this@ChatActivity)
            val requestInterface = RequestInterface.Factory.create(this@ChatActivity)
            try {
                mCompositeDisposable.add(
                    requestInterface.ApiCallForSendChats(cUtils.getApiToken(this@ChatActivity), findViewById<EditText>(R.id.edtMessage).text.toString() + "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { responseData ->
                                Log.d(TAG, "ApiCallChat>> Result>> " + responseData.body())
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                val data: MessageSendData = responseData.body()!!
                                if (data != null) {

                                    if (data.show != null && data.show != "" && data.show.equals("true", true)) {
                                        cUtils.showToast(this@ChatActivity, data.message!!, Toast.LENGTH_SHORT)
                                    }

                                    if (data.status!!.isNotEmpty() && data.status == "200") {

                                        // The input is cleared only on success, so a failed
                                        // message stays in the field for a retry.
                                        findViewById<EditText>(R.id.edtMessage).setText("")

                                        // The whole list is reloaded to show the sent message,
                                        // which also sets LOAD_API back to the list code.
                                        apiCallForChat()

                                    } else if (data.status == Constant.AUTHENTICATION) {
                                        CommonUtils.userLogout(this@ChatActivity)
                                    } else if (data.status == Constant.BLOCK_USER) {
                                        CommonUtils.userBlock(this@ChatActivity)
                                    }
                                }
                            }
                        ) { throwable ->
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils.DisplaySomethingWrongDialog(this@ChatActivity, findViewById(R.id.llChat))
                        })

            } catch (e: Exception) {
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(this@ChatActivity, findViewById(R.id.llChat))
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // This is the same FCM check as the back icon, and it runs after the default back
        // handling.
        if (isFrom.equals(Constant.IS_FROM_FCM)) {
            cUtils.checkMyProfile(this@ChatActivity)
        }
        finish()

    }

    override fun onResume() {
        try {
            // Exceptions from registration are caught and ignored.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // onStop repeats this call. When the receiver is already unregistered,
                // unregisterReceiver throws IllegalArgumentException, which the catch swallows.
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
        // Disposing cancels pending requests so their callbacks do not touch the destroyed
        // activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

}
