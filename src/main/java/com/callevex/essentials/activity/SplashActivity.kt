package com.callevex.essentials.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs
import com.callevex.essentials.model.Login
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    //------ data members for apply logic annd functionality ------
    private val TAG = "SplashScreen"
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter
    private val handler = Handler()

    private var API_CALL_REQUEST_FOR_CONFIGS = 1
    private var API_CALL_REQUEST_FOR_GET_PROFILE = 2
    private var LOAD_API = 0

    var isFrom = ""
    var notificationTitle = ""
    var notificationDesc = ""
    var notificationType = "0"

    // TODO - Override methods of AppCompactActivity class
    //_____________________________________________________________________________________
    //^^--- onCreate(Bundle?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        init()
    }
    //^^--- onResume()
    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }
    //^^--- onPause()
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
    //^^--- onStop()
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
    //^^--- onDestroy(): the delayed configs call and any request in flight end with the screen
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
    //_____________________________________________________________________________________
    // TODO - end of 'AppCompactActivity'

    // TODO - Other methods to perform required task and functionality
    //_____________________________________________________________________________________
    //^^--- init(): Initialize all the components
    private fun init() {

        //todo: getting intent data received from notification
        if (intent != null) {
            if (intent.hasExtra(Constant.IS_FROM_NOTIFICATION)) {
                isFrom = intent.getStringExtra(Constant.IS_FROM_NOTIFICATION)!!
            }
            if (intent.hasExtra(Constant.NOTIFICATION_TITLE)) {
                notificationTitle =
                    intent.getStringExtra(Constant.NOTIFICATION_TITLE)!!
            }
            if (intent.hasExtra(Constant.NOTIFICATION_MESSAGE)) {
                notificationDesc =
                    intent.getStringExtra(Constant.NOTIFICATION_MESSAGE)!!
            }
            if (intent.hasExtra(Constant.NOTIFICATION_TYPE)) {
                notificationType =
                    intent.getStringExtra(Constant.NOTIFICATION_TYPE) ?: notificationType
            }
        }

        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        // TODO: for setup intent filter for fetch broadcast receiver
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // todo: if app level wants to know the state of connection and wants to connect again then call earlier interrupted service
                callInterruptedApi()
            }
        }

        // TODO: let's delay to show Splash screen and call for config api.
        handler.postDelayed(object : Runnable {
            override fun run() {
                // TODO: call configs api for require details
                apiCallForConfigs()
            }
        }, 3000)
    }

    //^^--- if internet not connected before api call then call interrupted api service on receiving callback
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_CONFIGS) {
            apiCallForConfigs()
        } else if (LOAD_API == API_CALL_REQUEST_FOR_GET_PROFILE) {
            apiCallForGetProfile()
        }
    }
    //_____________________________________________________________________________________

    //TODO:The Below Code is for the Get All Configuration API
    //________________________________________________________________________________________________________
    //^^--- apiCallForConfigs(): for getting all configurations required details
    private fun apiCallForConfigs() {
        LOAD_API = API_CALL_REQUEST_FOR_CONFIGS
        if (cUtils.isNetworkAvailableWithDialog(this, findViewById<RelativeLayout>(R.id.llSplashActivity))) {

            //------ Now initialize RequestInterface Interface for perform network operation ------
            val mRequestInterface = RequestInterface.create(this)

            try {
                //------ Now perform Below Api call for perform network Task ------

                mCompositeDisposable.add(

                    mRequestInterface.ApiCallForConfigs()

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response: Response<Configs> ->

                            Log.d(TAG, "ApiCallForConfigs>> Response>> " + response.body())

                            val mData = response.body()

                            if (mData != null) {
                                //----- checking show variable if is true then only show message -----
                                if (mData.show != null) {
                                    if (mData.show != "" && mData.show.equals(
                                            "true",
                                            true
                                        )
                                    ) {
                                        cUtils.showToast(
                                            this,
                                            mData.message.orEmpty(),
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }

                                //----- Now manage response and do your task -----
                                if (mData.status.toString().isNotEmpty() && mData.status.toString()
                                        .equals("200")
                                ) {

                                    //----- now save inside local preference -----
                                    Preferences.setPreference(
                                        this@SplashActivity,
                                        Constant.PREF_BLOCK_USER_IMAGE,
                                        mData.data!!.block_user.toString()
                                    )
                                    val gson =
                                        Gson()
                                    val jsonConfigs =
                                        gson.toJson(mData)

                                    //----- now save inside local preference -----
                                    Preferences.setPreference(
                                        this,
                                        Constant.PUBLIC_KEY,
                                        mData.data!!.public_key.toString()
                                    )
                                    Preferences.setPreference(
                                        this,
                                        Constant.SECRET_KEY,
                                        mData.data!!.secret_key.toString()
                                    )
                                    Preferences.setPreference(
                                        this,
                                        Constant.PREFERENCE_CONFIGS,
                                        jsonConfigs
                                    )

                                    //------ Now again check user is logged in or not ------
                                    if (Preferences.getPreference_boolean(
                                            this,
                                            Constant.PREFERENCE_IS_LOGIN
                                        )
                                    ) {

                                        //----- call API for get latest details of profile -----
                                        apiCallForGetProfile()

                                    } else {

                                        //----- if user is not logged in then redirect user to Home Activity -----
                                        startActivity(
                                            Intent(
                                                this,
                                                HomeActivity::class.java
                                            ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        )
                                        finishAffinity()

                                    }

                                } else {
                                    cUtils.DisplaySomethingWrongDialog(
                                        this,
                                        findViewById<RelativeLayout>(R.id.llSplashActivity)
                                    )
                                }

                            } else {
                                cUtils.DisplaySomethingWrongDialog(
                                    this,
                                    findViewById<RelativeLayout>(R.id.llSplashActivity)
                                )
                            }

                        }, { e: Throwable ->
                            // perform below operation when error comes
                            e.message
                            cUtils.DisplaySomethingWrongDialog(
                                this,
                                findViewById<RelativeLayout>(R.id.llSplashActivity)
                            )
                        })
                )

            } catch (e: Exception) {
                // perform below operation when error comes
                e.message
                cUtils.DisplaySomethingWrongDialog(
                    this,
                    findViewById<RelativeLayout>(R.id.llSplashActivity)
                )
            }

        }
    }
    //________________________________________________________________________________________________________

//----------------------------------------------------------------------------------------------------------------
    // TODO ===>>>>> Below Code For Handling API Get User Profile

    fun apiCallForGetProfile() {
        LOAD_API = API_CALL_REQUEST_FOR_GET_PROFILE
        if (cUtils.isNetworkAvailableWithDialog(
                this,
                findViewById<RelativeLayout>(R.id.llSplashActivity)
            )
        ) {

            //------ Now initialize RequestInterface Interface for perform network operation ------
            val mRequestInterface = RequestInterface.create(this)

            try {
                //------ Now perform Below Api call for perform network Task ------
                mCompositeDisposable.add(

                    mRequestInterface.ApiCallForGetProfile(cUtils.getApiToken(this))

                        .observeOn(
                            AndroidSchedulers.mainThread()
                        )
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                                   response: Response<Login> ->

                            val mData = response.body()
                            Log.d(
                                TAG,
                                "ApiCallForGetProfile>> Response>> " + response.body()
                            )

                            //----- now manage response and do your task -----
                            if (mData != null) {

                                //----- checking show variable if is true then only show message -----
                                if (mData.show != null) {
                                    if (mData.show != "" && mData.show.equals(
                                            "true",
                                            true
                                        )
                                    ) {
                                        cUtils.showToast(
                                            this,
                                            mData.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }

                                //----- now we are again checking status for perform operation according to response -----
                                if (mData.status!!.length > 0 && mData.status!!.equals(
                                        "200",
                                        true
                                    )
                                ) {
                                    //todo: check for verify if requested is from notification then redirect according to page

                                    val jsonUserDetails =
                                        Gson().toJson(mData.data)

                                    //----- now store user original details into local -----
                                    Preferences.setPreference(
                                        this@SplashActivity,
                                        Constant.PREFERENCE_USER_DETAIL,
                                        jsonUserDetails
                                    )

                                    //----- now update local login flag to true for knowing user is loggen in or not -----
                                    Preferences.setPreference(
                                        this@SplashActivity,
                                        Constant.PREFERENCE_IS_LOGIN,
                                        true
                                    )

                                    //todo: verify if page is loaded from notification then need to load notification
                                    if (isFrom.equals(Constant.IS_FROM_FCM)) {
                                        if (notificationType.equals("1")) {
                                            //todo: notification type 1 opens the notification screen
                                            val i = Intent(
                                                this@SplashActivity,
                                                NotificationActivity::class.java
                                            )
                                            i.putExtra(
                                                Constant.NOTIFICATION_TITLE,
                                                notificationTitle
                                            )
                                            i.putExtra(
                                                Constant.NOTIFICATION_MESSAGE,
                                                notificationDesc
                                            )
                                            i.putExtra("isFrom", isFrom)
                                            i.flags =
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startActivity(i)
                                        } else if (notificationType.equals("2")) {
                                            //todo: notification type 2 opens the chat screen
                                            val i = Intent(
                                                this@SplashActivity,
                                                ChatActivity::class.java
                                            )
                                            i.putExtra("isFrom", isFrom)
                                            i.flags =
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            startActivity(i)
                                        } else {
                                            // check the user's profile and continue from there
                                            cUtils.checkMyProfile(this@SplashActivity)
                                        }
                                    } else {
                                        // check the user's profile and continue from there
                                        cUtils.checkMyProfile(this@SplashActivity)
                                    }

                                    //todo: and finish this activity
                                    finishAffinity()


                                } else if (mData.status!!.equals(
                                        Constant.AUTHENTICATION
                                    )
                                ) {
                                    // user authentication/verification failed ...
                                    cUtils.userLogout(this@SplashActivity)
                                } else if (mData.status!!.equals(Constant.BLOCK_USER)) {
                                    // user is blocked
                                    cUtils.userBlock(this@SplashActivity)
                                } else {
                                    cUtils.DisplaySomethingWrongDialog(
                                        this,
                                        findViewById<RelativeLayout>(R.id.llSplashActivity)
                                    )
                                }
                            } else {
                                cUtils.DisplaySomethingWrongDialog(
                                    this,
                                    findViewById<RelativeLayout>(R.id.llSplashActivity)
                                )
                            }
                        }, { e: Throwable ->
                            // perform below operation when error comes
                            e.message
                            cUtils.DisplaySomethingWrongDialog(
                                this,
                                findViewById<RelativeLayout>(R.id.llSplashActivity)
                            )
                        }
                        ))

            } catch (e: Exception) {
                // perform below operation when error comes
                e.message
                cUtils.DisplaySomethingWrongDialog(
                    this,
                    findViewById<RelativeLayout>(R.id.llSplashActivity)
                )
            }

        }
    }
    //_________________________________________________________________________________________________________
}
