/*
 * Shows a grid of eleven numbered play images inside the drawer layout and, when one is tapped,
 * opens PlanListActivity with that number plus the name and detail the stored configs give for it.
 * onCreate inflates the layout and runs initView before onClicks, so configs is parsed from the
 * JSON saved under Constant.PREFERENCE_CONFIGS before any tap can read it. Each tap writes
 * PlayerNumber and calls callPlanListActivity, which copies the matching caption into position and
 * details and forwards all three as extras.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs

class SelectPlayActivity : DrawerActivity() {

    private lateinit var configs: Configs
    private  var TAG = SelectPlayActivity::class.simpleName
    private var PlayerNumber = ""
    private var position = ""
    private var details = ""
    private var subScriptionId :String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        // Passing llContent as the root attaches the inflated layout as its child, so this
        // screen's views sit inside the drawer's content area and the findViewById calls below can
        // find them.
        inflater.inflate(R.layout.activity_select_play, findViewById<LinearLayout>(R.id.llContent))
        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = getString(R.string.menu_sign_up)
        initView()
        onClicks()
    }


    private fun initView() {
        val bundle = this.intent.extras
        if (bundle != null) {
            // When extras exist, the !! makes a missing Constant.SUBSCRIPTION_ID throw; with no
            // extras the id stays empty.
            subScriptionId = bundle.getString(Constant.SUBSCRIPTION_ID)!!
        } else {

            Log.d("Null "," Print Null ")
        }
        var stringConfigs = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        configs = Gson().fromJson(stringConfigs, object : TypeToken<Configs>() {}.type)
        Log.d(TAG, "ConfigsData>> $configs")
    }

    private fun onClicks() {
        findViewById<ImageView>(R.id.ivPlay1).setOnClickListener {
            PlayerNumber="1"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay2).setOnClickListener {
            PlayerNumber="2"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay3).setOnClickListener {
            PlayerNumber="3"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay4).setOnClickListener {
            PlayerNumber="4"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay5).setOnClickListener {
            PlayerNumber="5"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay6).setOnClickListener {
            PlayerNumber="6"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay7).setOnClickListener {
            PlayerNumber="7"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay8).setOnClickListener {
            PlayerNumber="8"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay9).setOnClickListener {
            PlayerNumber="9"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay10).setOnClickListener {
            PlayerNumber="10"
            callPlanListActivity()
        }
        findViewById<ImageView>(R.id.ivPlay11).setOnClickListener {
            PlayerNumber="11"
            callPlanListActivity()
        }
    }

    private fun callPlanListActivity() {
        if (PlayerNumber.isNotEmpty()){

            // Matching is by string equality, and a later caption with the same number overwrites
            // an earlier one. Example: tapping ivPlay3 sets "3", and the caption whose number is
            // "3" supplies name and detail; if none matches, position and details keep the values
            // from the previous tap, or empty strings on the first tap.
            for (caption in configs.data!!.play_number_caption) {
                if (caption.number.equals(PlayerNumber)) {
                    position = caption.name!!
                    details = caption.detail!!
                }
            }
            val bundle = Bundle()
            bundle.putString(Constant.PLAYER_NUMBER, PlayerNumber)
            bundle.putString(Constant.PLAYER_POSITION, position)
            bundle.putString(Constant.PLAYER_DETAILS, details)
            startActivity(Intent(this, PlanListActivity::class.java).putExtras(bundle))
        }else{
            cUtils.showToast(this,"Please select any position",Toast.LENGTH_SHORT)
        }
    }
}
