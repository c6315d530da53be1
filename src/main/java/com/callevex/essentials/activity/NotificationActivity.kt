/*
 * Shows a notification's title and message taken from intent extras. On leaving, through either
 * the back icon or system back, it calls CommonUtils.checkMyProfile only when isFrom equals
 * Constant.IS_FROM_FCM.
 */
package com.callevex.essentials.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant

class NotificationActivity : AppCompatActivity(){

    var notificationTitle="";
    var notificationDesc="";
    /**
     * Stays empty unless the launching intent carries an isFrom extra; only the value IS_FROM_FCM
     * changes what leaving does.
     */
    var isFrom: String = ""
    private lateinit var  cUtils: CommonUtils


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)


        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.titile_notification)


        initView()
        AllViewOnClick()
    }
    private fun initView() {
        cUtils=CommonUtils

        val intent = intent
        // Each extra is read only when present, so missing ones keep the empty defaults; the !!
        // throws only if a key exists but holds no string.
        if(intent!=null){
            if (intent.hasExtra(Constant.NOTIFICATION_TITLE)) {
                notificationTitle = intent.getStringExtra(Constant.NOTIFICATION_TITLE)!!
            }
            if (intent.hasExtra(Constant.NOTIFICATION_MESSAGE)) {
                notificationDesc = intent.getStringExtra(Constant.NOTIFICATION_MESSAGE)!!
            }
            if (intent.hasExtra("isFrom")) {
                isFrom = intent.getStringExtra("isFrom")!!
            }
        }
        findViewById<TextView>(R.id.tvNotificationTitle).text=notificationTitle
        findViewById<TextView>(R.id.tvNotificationDesc).text=notificationDesc
    }

    private fun AllViewOnClick() {

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if(isFrom.equals(Constant.IS_FROM_FCM)){
                cUtils.checkMyProfile(this@NotificationActivity)
            }
            finish()
        }

    }


    /**
     * Repeats the back icon's check so both ways out run checkMyProfile under the same isFrom
     * condition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(isFrom.equals(Constant.IS_FROM_FCM)){
            cUtils.checkMyProfile(this@NotificationActivity)
        }
        finish()
    }

}
