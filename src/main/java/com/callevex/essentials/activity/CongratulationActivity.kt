/*
 * Shows a congratulation screen inside the drawer layout and plays a video whose address comes
 * from the app configuration saved in preferences. intView reads that stored JSON, shows a loading
 * dialog, then hands the address to the VideoView and attaches prepared and error listeners that
 * close the dialog. Both the Next card and the back button open LetsPlayActivity in a cleared task
 * and close every activity of this one, so this screen never stays on the back stack.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.Configs

class CongratulationActivity : DrawerActivity(), View.OnClickListener {

    /**
     * Keeps its initial value when the stored configuration has no data object, and is read only
     * once, in intView.
     */
    var congratulationVideo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_congratulation, findViewById<LinearLayout>(R.id.llContent))
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.title_congratulations)
        intView()
        AllViewOnClick()
    }

    private fun intView() {
        val gson = Gson()
        val response = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        // The anonymous TypeToken subclass supplies the target type to Gson, which parses the JSON
        // string saved under PREFERENCE_CONFIGS.
        val obj: Configs = gson.fromJson(response, object : TypeToken<Configs>() {}.type)
        if (obj.data != null) {
            congratulationVideo = obj.data!!.congratulation_video.toString()
        }
        // The loading dialog stays up until the player is prepared. It is also dismissed if
        // setting up the video throws or the video fails to play.
        val dialog: Dialog = CommonUtils.createDialog(this)
        dialog.show()
        try {
            // The controller gives the user play, pause and seek buttons over the video.
            var mc = MediaController(this)
            findViewById<VideoView>(R.id.videoView).setMediaController(mc)
            findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(congratulationVideo))
            findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
                MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    // The video plays once and stops at the end instead of restarting.
                    mp.isLooping = false
                    if (dialog != null && dialog.isShowing) {
                        dialog.dismiss()
                    }
                    // Playback starts only here, after the player has finished preparing the
                    // stream.
                    findViewById<VideoView>(R.id.videoView).start()
                }

            })
            findViewById<VideoView>(R.id.videoView).setOnErrorListener(object :
                MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                    if (dialog != null && dialog.isShowing) {
                        dialog.dismiss()
                    }
                    // Returning false leaves the error to VideoView's own default handling.
                    return false
                }

            })
        } catch (e: Exception) {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun AllViewOnClick() {
        findViewById<CardView>(R.id.cardNext).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cardNext -> {
                // Shared flags in Constant are set before leaving, with beforeClick and afterClick
                // both holding the "lets play" title.
                Constant.isMenuClick = true
                Constant.afterClick = getString(R.string.title_lets_paly)
                Constant.beforeClick = Constant.afterClick
                startActivity(
                    Intent(this, LetsPlayActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
                // Closes this activity and every activity below it with the same affinity in the
                // task.
                finishAffinity()
            }
        }
    }

    /**
     * Leaves the same way as the Next card, but does not update the shared Constant flags.
     */
    override fun onBackPressed() {
        startActivity(
            Intent(this, LetsPlayActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
        finishAffinity()
    }
}
