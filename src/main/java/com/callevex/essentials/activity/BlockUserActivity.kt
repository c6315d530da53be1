/*
 * Shows a block screen with an image whose URL is read from preferences, plus an OK card that
 * restarts navigation at HomeActivity. Back presses are ignored, so OK is the only way off the
 * screen.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences

class BlockUserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bloack_user)

        initView()
        AllViewOnClick()
    }

    private fun initView() {

        val url = Preferences.getPreference(this, Constant.PREF_BLOCK_USER_IMAGE)
        // The image is requested only when a URL is stored; otherwise the layout's own content
        // stays in the ImageView.
        if(url.isNotEmpty()){
            Glide.with(this).load(url).into(findViewById<ImageView>(R.id.ivBlockImage))
        }

    }

    private fun AllViewOnClick() {
        findViewById<CardView>(R.id.cardOk).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The flags clear the existing back stack, and finishAffinity closes this activity
                // and those below it in its task, so Back from Home cannot return here.
                startActivity(Intent(this@BlockUserActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finishAffinity()
            }

        })

    }


    override fun onBackPressed() {
        // Back navigation is blocked on this screen
    }
}
