/*
 * Plays one video described by a JSON string in the "program-video" extra, which Gson turns into a
 * Video. The name becomes the header and the video field is parsed as the playback URI. A loading
 * dialog stays up until the player reports it is ready or hits an error.
 */
package com.callevex.essentials.activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.model.Video

class VideoActivity : AppCompatActivity() {
    private val TAG = "VideoActivity"
    private lateinit var video:Video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        init()
        onClick()
    }

    private fun onClick(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    fun init(){
        // Starting this activity without any extras throws here, before any view is set up.
        val mBundle: Bundle = intent.extras!!

        // The dialog is shown before the URI is set, so it covers the whole time the video is
        // buffering.
        val loadingDialog = CommonUtils.createDialog(this)
        loadingDialog.show()

        video = Gson().fromJson(mBundle.getString("program-video"),Video::class.java)
        Log.d(TAG,"VideoData>>$video")

        findViewById<TextView>(R.id.tvHeader).text=video.name
        findViewById<VideoView>(R.id.videoView).setMediaController(MediaController(this))
        findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(video.video))

        // Playback starts once the video is ready; the loading dialog is closed then
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
            mp.setLooping(false)
            if (loadingDialog != null && loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            findViewById<VideoView>(R.id.videoView).start()
        })
        // A video that fails to load closes the loading dialog too; the player then shows its error.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener { _, _, _ ->
            loadingDialog.dismiss()
            false
        }
    }
}
