/*
 * Shows a congratulation screen that greets the stored user by name, labels the menu with
 * Constant.ON_GREATE_WORK and closes when cardSkip is tapped.
 */
package com.callevex.essentials.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant

import kotlinx.android.synthetic.main.activity_great_work.*

class GreatWorkActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var cUtils: CommonUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_great_work)
        initView()
        AllViewOnClick()
    }

    fun initView() {
        cUtils = CommonUtils
        val userDetail = cUtils.getUserDetails(this)
        if (userDetail != null) {
            // The greeting is set only when stored user details exist; otherwise the layout's own
            // text stays.
            tvUserName.text = "Great Work," + userDetail!!.name + "!"
        }
        tvMenuName.text=Constant.ON_GREATE_WORK
    }

    fun AllViewOnClick() {
        cardSkip.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only cardSkip is given this listener, so its id is the one case handled.
        when (v!!.id)
        {
            R.id.cardSkip-> finish()
        }
    }
}
