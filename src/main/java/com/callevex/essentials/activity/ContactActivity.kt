/*
 * Collects name, email, contact number and message, checks them one at a time, and posts them as a
 * JSON body through RequestInterface on an RxJava chain. The reply decides what follows: a toast
 * when the server asks for one, closing the screen on status "200", or the shared logout or block
 * flows. A broadcast receiver for the "NO_INTERNET" action calls callInterruptedApi, which repeats
 * the request only if LOAD_API shows that contact-us was the last request started. The receiver is
 * registered in onResume and removed in onPause and onStop, and pending requests are disposed in
 * onDestroy.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ContactUs
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ContactActivity : AppCompatActivity(), View.OnClickListener {

    val TAG = "ContactActivity"
    private lateinit var cUtils: CommonUtils
    /**
     * Id for the contact-us request, compared with LOAD_API to decide whether a retry is due.
     */
    private var API_CALL_REQUEST_FOR_CONTACT_US = 1
    val mCompositeDisposable = CompositeDisposable()
    /**
     * Holds the id of the last request started; 0 means none, so a broadcast before any submit
     * does nothing.
     */
    private var LOAD_API = 0
    private var receiver: BroadcastReceiver? = null
    var filter = IntentFilter()
    lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_contact_us)
        initView()
    }

    private fun initView() {
        cUtils = CommonUtils
        filter.addAction("NO_INTERNET")
        // Any broadcast matching the filter triggers a retry attempt; the intent's extras are not
        // read.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        AllViewOnClick()
    }

    private fun AllViewOnClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<CardView>(R.id.cardSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.cardSubmit -> {
                // The checks run in a fixed order and stop at the first failure, so only one toast
                // is shown per tap.
                if (cUtils.isEmpty(findViewById<EditText>(R.id.etName))) {
                    cUtils.showToast(this, getString(R.string.valid_name), Toast.LENGTH_SHORT)
                    return
                }
                if (cUtils.isEmpty(findViewById<EditText>(R.id.etEmail))) {
                    cUtils.showToast(this, getString(R.string.login_empty_email), Toast.LENGTH_SHORT)
                    return
                }
                // The format check runs only after the email field has been found non-empty.
                if (!cUtils.isEmailValid(cUtils.getText(findViewById<EditText>(R.id.etEmail)))) {
                    cUtils.showToast(this, getString(R.string.login_valid_email), Toast.LENGTH_SHORT)
                    return
                }
                if (cUtils.isEmpty(findViewById<EditText>(R.id.etContactNumber))) {
                    cUtils.showToast(this, getString(R.string.valid_contact_number), Toast.LENGTH_SHORT)
                    return
                }
                if (cUtils.isEmpty(findViewById<EditText>(R.id.etMessage))) {
                    cUtils.showToast(this, getString(R.string.valid_message), Toast.LENGTH_SHORT)
                    return
                }
                apiCallForContactUs()
            }
        }
    }

    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_CONTACT_US) {
            apiCallForContactUs()
        }
    }


    private fun apiCallForContactUs() {
        // Set before the network check, so a later NO_INTERNET broadcast can still retry even when
        // this attempt sends nothing.
        LOAD_API = API_CALL_REQUEST_FOR_CONTACT_US
        // The request is built and sent only when this check returns true.
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById<LinearLayout>(R.id.llContactUs))) {
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.create(this)
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("name", cUtils.getText(findViewById<EditText>(R.id.etName)))
                jsonObject.addProperty("email", cUtils.getText(findViewById<EditText>(R.id.etEmail)))
                jsonObject.addProperty("mobile", cUtils.getText(findViewById<EditText>(R.id.etContactNumber)))
                jsonObject.addProperty("message", cUtils.getText(findViewById<EditText>(R.id.etMessage)))
                Log.d(TAG, "ApiCallForContactUs>> Parameter>> $jsonObject")
                // The request runs on the IO scheduler and results come back on the main thread so
                // the views and toasts can be touched; the subscription is kept in the composite
                // so onDestroy can cancel it.
                mCompositeDisposable.add(requestInterface.ApiCallForContactUs(jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ t: Response<ContactUs?> ->
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        val result = t.body()
                        Log.d(TAG, "ApiCallForContactUs>> Result>> ${t.body()}")

                        if (result != null) {
                            // Case is ignored, so "TRUE" or "True" also shows the server message.
                            if (result.show != null && result.show != "" && result.show.equals(
                                    "true",
                                    ignoreCase = true
                                )
                            ) {
                                cUtils.showToast(this, result.message!!, Toast.LENGTH_SHORT)
                            }

                            // Status is compared as a string; any other value leaves the screen
                            // open with no further action.
                            if (result.status.equals("200"))
                                finish()
                            else if (result.status.equals(Constant.AUTHENTICATION))
                                cUtils.userLogout(this)
                            else if (result.status.equals(Constant.BLOCK_USER))
                                cUtils.userBlock(this)
                        }
                    }) { e: Throwable ->
                        e.message
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // A network or parsing failure in the call lands here instead of in the
                        // success branch.
                        cUtils.DisplaySomethingWrongDialog(this, findViewById<LinearLayout>(R.id.llContactUs))
                    })
            } catch (e: Exception) {
                e.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, findViewById<LinearLayout>(R.id.llContactUs))
            }
        }
    }

    override fun onResume() {

        try {
            // Registering or unregistering the receiver can throw, and such failures are swallowed
            // so the lifecycle call still completes.
            registerReceiver(receiver, filter)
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

    override fun onStop() {
        try {
            if (receiver != null) {
                // onPause has usually already unregistered the receiver, so this second call can
                // throw IllegalArgumentException, which the catch swallows.
                unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing cancels a request still in flight, so its callbacks cannot touch views after
        // destruction.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
