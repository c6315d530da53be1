/*
 * Shows the details of one mindset entry. It reads a JSON MindsetData from the launching intent,
 * takes its slug and fetches the details through RequestInterface with RxJava. The response fills
 * the header, the page image, an HTML web view and the video, PDF and audio buttons. The media
 * URLs are kept in fields that the click listeners read later, and audio plays through the mp
 * field, guarded by isPLAYING. A receiver for the "NO_INTERNET" action is registered in onResume
 * and unregistered in onPause and onStop, and it re-runs the request once LOAD_API marks it as
 * started.
 */
package com.callevex.essentials.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.MindsetData
import com.callevex.essentials.model.MindsetDetails
import com.callevex.essentials.webservice.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mindset_details.*

class MindsetDetailsActivity : AppCompatActivity() {
    // Tag passed to every Log.d call in this activity.
    private val TAG = "MindsetDetailActivity"

    // Holds the CommonUtils object itself, assigned in init, and is used for dialogs, icons,
    // tokens and logout handling.
    private lateinit var cUtils: CommonUtils
    // Replaced by the body of each successful response; read only inside the success callback.
    private lateinit var data: MindsetDetails
    // Progress dialog created anew by each apiCallForMindsetDetails run; both callbacks and the
    // catch block dismiss it if it is still showing.
    private lateinit var dialog: Dialog
    private lateinit var mCompositeDisposable: CompositeDisposable
    // Identifier of the details request; callInterruptedApi compares LOAD_API against it to decide
    // whether a retry is due.
    private var API_CALL_REQUEST_FOR_MINDSET_DETAILS = 1
    // Stays 0 until the first request attempt, so a broadcast arriving earlier triggers nothing.
    private var LOAD_API = 0
    // Parsed from the intent extra in init; only its slug is used afterwards.
    private lateinit var mMindsetData: MindsetData

    // Built in init, and only registered while the activity is between onResume and onPause.
    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter

    private var url = ""
    // Path key sent to the details API; taken from mMindsetData.
    private var slug = ""
    // Stays empty until a response carries a video; the video dialog plays whatever value it holds
    // when opened.
    private var videoUrl = ""
    // Stays empty until a response carries a PDF link; the PDF button parses whatever value it
    // holds.
    private var pdfUrl = ""
    // Stays empty until a response carries audio; it is the data source for mp and the page loaded
    // by showAudioDialog.
    var audioUrl = ""


    // Becomes true as soon as preparation is requested, not when sound actually starts, so a
    // second tap during buffering stops the player.
    var isPLAYING = false
    // Replaced with a fresh instance after every release, because a released MediaPlayer cannot be
    // given a new data source.
    var mp = MediaPlayer()

    // init runs before onClick, so the request is already under way when the listeners are
    // attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mindset_details)
        init()
        onClick()
    }

    private fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        this.filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // Ignores the intent contents; any broadcast matching the filter counts as a retry signal.
        this.receiver = object : BroadcastReceiver() {
            @SuppressLint("UnsafeProtectedBroadcastReceiver")
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        // The activity requires extras; the Gson string under Constant.SLUG_MINDSET supplies the
        // slug.
        val extras = intent.extras!!
        if (extras != null) {
            val str = extras.getString(Constant.SLUG_MINDSET)
            mMindsetData = Gson().fromJson(str, MindsetData::class.java)
            Log.d(TAG, "MindsetData>>$mMindsetData")
            // A null slug becomes the text "null" through toString, and that text is then sent to
            // the API.
            slug = mMindsetData.slug.toString()


            // Requests the details straight away during onCreate.
            apiCallForMindsetDetails()

        }
    }

    // Re-issues the request only after apiCallForMindsetDetails has set LOAD_API. Nothing resets
    // it afterwards, so every later NO_INTERNET broadcast starts another request.
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_MINDSET_DETAILS) {
            apiCallForMindsetDetails()
        }
    }

    // Does nothing unless audio is flagged as playing. Otherwise it releases mp and creates a new
    // player left in the idle state, so the next tap can call setDataSource again, and it resets
    // the icon to volume_off.
    fun stopAudio() {
        if (isPLAYING) {
            isPLAYING = false
            mp.release()
            mp = MediaPlayer()
            ivAudio.setImageBitmap(
                cUtils.IconicsBitmap(
                    this, FontAwesome.Icon.faw_volume_off,
                    ContextCompat.getColor(this, R.color.black)
                )
            )
        }
    }

    // Every button stops audio first, so sound never continues behind the video dialog, the PDF
    // viewer or a finished activity.
    private fun onClick() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                stopAudio()
                finish()
            }

        })
        ivPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                stopAudio()
                showVideoDialog()
            }
        })
        ivPdf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                stopAudio()
                try {
                    // Hands the PDF link to any app that handles ACTION_VIEW. If none exists,
                    // startActivity throws and the catch only prints the trace.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        // Toggles playback of the audio track
        ivAudio.setOnClickListener(object : View.OnClickListener {
            // Tapping while playing stops the audio; tapping while stopped starts loading
            // audioUrl.
            override fun onClick(v: View) {
                if (isPLAYING) {
                    stopAudio()
                } else {
                    try {
                        // setDataSource is valid only on an idle player, which stopAudio
                        // guarantees by replacing mp after each release.
                        mp.setDataSource(audioUrl)
                        mp.setOnPreparedListener { player ->
                            player.start()
                        }
                        // prepareAsync returns at once; playback begins in the prepared listener
                        // once enough data has buffered.
                        mp.prepareAsync()
                        isPLAYING = true
                        ivAudio.setImageBitmap(
                            cUtils.IconicsBitmap(
                                this@MindsetDetailsActivity, FontAwesome.Icon.faw_volume_up,
                                ContextCompat.getColor(this@MindsetDetailsActivity, R.color.black)
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    // super finishes the activity first, and stopAudio then releases any playing audio.
    override fun onBackPressed() {
        super.onBackPressed()
        stopAudio()
    }

    // Opens a full-screen translucent dialog that cannot be cancelled with back; only tvClose
    // dismisses it. The window layout is copied, widened to MATCH_PARENT in both directions and
    // applied after show.
    fun showVideoDialog() {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_video, null))
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.findViewById<ImageView>(R.id.tvClose).setOnClickListener {
            dialog.dismiss()
        }
        val progressBar =
            dialog.findViewById<ProgressBar>(R.id.progressBar)
        // The spinner stays visible until the VideoView reports either prepared or error.
        progressBar.visibility = View.VISIBLE
        val mediaController = MediaController(this)
        try {
            dialog.findViewById<VideoView>(R.id.videoview)
                .setMediaController(mediaController)
            dialog.findViewById<VideoView>(R.id.videoview)
                .setVideoPath(videoUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.findViewById<VideoView>(R.id.videoview).requestFocus()
        dialog.findViewById<VideoView>(R.id.videoview)
            .setOnPreparedListener {
                dialog.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // Playback starts only when preparation completes, and the spinner is hidden at
                // that point.
                dialog.findViewById<VideoView>(R.id.videoview).start()
            }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the user closes the dialog with tvClose.
        dialog.findViewById<VideoView>(R.id.videoview)
            .setOnErrorListener { _, _, _ ->
                dialog.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                true
            }
        dialog.show()
        // The MATCH_PARENT attributes are applied after show, once the dialog window is in place.
        dialog.window!!.attributes = lp
    }

    // Built like the video dialog, but it loads audioUrl as a page in a JavaScript-enabled WebView
    // and hides the spinner when the page finishes loading.
    fun showAudioDialog() {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_audio, null))
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.findViewById<ImageView>(R.id.tvClose).setOnClickListener {
            dialog.dismiss()
        }
        try {
            dialog.findViewById<ProgressBar>(R.id.progressBarAudio)
                .visibility = View.VISIBLE
            dialog.findViewById<WebView>(R.id.webAudio).requestFocus()
            dialog.findViewById<WebView>(R.id.webAudio).settings.javaScriptEnabled =
                true
            dialog.findViewById<WebView>(R.id.webAudio).loadUrl(audioUrl)
            dialog.findViewById<WebView>(R.id.webAudio)
                .setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        dialog.findViewById<ProgressBar>(R.id.progressBarAudio)
                            .visibility = View.GONE
                    }
                })
        } catch (exception: Exception) {
            // If any WebView setup step throws, the spinner is hidden so the dialog does not keep
            // loading forever.
            exception.message
            dialog.findViewById<ProgressBar>(R.id.progressBarAudio)
                .visibility = View.GONE
        }
        dialog.show()
        dialog.window!!.attributes = lp
    }

    // Call API for  Mindset Details
    @SuppressLint("CheckResult")
    private fun apiCallForMindsetDetails() {
        // Marks the request as started before the network check, so a NO_INTERNET broadcast can
        // retry even when this attempt is skipped.
        LOAD_API = API_CALL_REQUEST_FOR_MINDSET_DETAILS
        // When this check returns false, nothing else in this method runs.
        if (cUtils.isNetworkAvailableWithDialog(
                this, llMindsetDetailsActivity
            )
        ) {
            dialog = cUtils.createDialog(this)
            val requestInterface = RequestInterface.Factory.create(this)
            try {
                // Network work runs on the io scheduler and callbacks on the main thread, because
                // they touch views. The subscription joins the composite so that onDestroy can
                // dispose it.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForMindsetDetails(slug, cUtils.getApiToken(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { response ->
                                Log.d(
                                    TAG,
                                    "ApiCallForMindset>> Result>> " + response.body()
                                )
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                data = response.body()!!
                                if (data != null) {
                                    // A toast is shown only when show equals "true", ignoring
                                    // case; null or empty values show nothing.
                                    val showMSg = data.show
                                    if (showMSg != null && !showMSg.equals(
                                            ""
                                        ) && showMSg.equals("true", ignoreCase = true)
                                    ) {
                                        cUtils.showToast(this, data.message!!, Toast.LENGTH_SHORT)
                                    }
                                    val status = data.status!!
                                    // Only status "200" fills the screen; other status codes fall
                                    // through to the branch below.
                                    if (status.isNotEmpty() && status.equals(
                                            "200"
                                        )
                                    ) {
                                        if (data.data != null) {
                                            val detailsData = data.data!!

                                            tvHeader.text = detailsData.name

                                            // Each optional field works the same way: null or
                                            // empty hides its view, and any other value shows the
                                            // view and fills it.
                                            if (detailsData.page_image != null && detailsData.page_image?.length != 0) {
                                                imgPage.visibility = View.VISIBLE
                                                Glide.with(this)
                                                    .load(detailsData.page_image)
                                                    .into(imgPage)
                                            } else {
                                                imgPage.visibility = View.GONE
                                            }

                                            if (detailsData.detail != null && detailsData.detail?.length != 0) {
                                                webView.visibility = View.VISIBLE
                                                setValues(detailsData.detail!!)
                                            } else {
                                                webView.visibility = View.GONE
                                            }

                                            // The media row is shown if at least one of video, pdf
                                            // or audio is non-empty. For example, video "", pdf
                                            // null and audio "a.mp3" shows the row with only
                                            // ivAudio visible. When all three are empty, the row
                                            // is hidden and the callback returns early, leaving
                                            // the buttons and URL fields untouched.
                                            if (detailsData.video != null && detailsData.video?.length != 0 || detailsData.pdf != null && detailsData.pdf?.length != 0 || detailsData.audio != null && detailsData.audio?.length != 0) {
                                                llVPA.visibility = View.VISIBLE
                                            } else {
                                                llVPA.visibility = View.GONE
                                                return@subscribe
                                            }

                                            if (detailsData.video != null && detailsData.video?.length != 0) {
                                                ivPlay.setImageBitmap(
                                                    cUtils.IconicsBitmap(
                                                        this,
                                                        FontAwesome.Icon.faw_play_circle2,
                                                        ContextCompat.getColor(this, R.color.black)
                                                    )
                                                )
                                                ivPlay.visibility = View.VISIBLE
                                                videoUrl = detailsData.video!!
                                            } else {
                                                ivPlay.visibility = View.GONE
                                            }

                                            if (detailsData.pdf != null && detailsData.pdf?.length != 0) {
                                                ivPdf.setImageBitmap(
                                                    cUtils.IconicsBitmap(
                                                        this,
                                                        FontAwesome.Icon.faw_file_pdf,
                                                        ContextCompat.getColor(this, R.color.black)
                                                    )
                                                )
                                                ivPdf.visibility = View.VISIBLE
                                                pdfUrl = detailsData.pdf!!
                                            } else {
                                                ivPdf.visibility = View.GONE
                                            }

                                            if (detailsData.audio != null && detailsData.audio?.length != 0) {
                                                ivAudio.setImageBitmap(
                                                    cUtils.IconicsBitmap(
                                                        this,
                                                        FontAwesome.Icon.faw_volume_off,
                                                        ContextCompat.getColor(this, R.color.black)
                                                    )
                                                )
                                                ivAudio.visibility = View.VISIBLE
                                                audioUrl = detailsData.audio!!
                                            } else {
                                                ivAudio.visibility = View.GONE
                                            }
                                        }
                                    } else {
                                        // Any other non-200 status leaves the screen as it is,
                                        // apart from the optional toast.
                                        if (status.equals(Constant.AUTHENTICATION)) {
                                            cUtils.userLogout(this)
                                        } else if (status.equals(Constant.BLOCK_USER)) {
                                            cUtils.userBlock(this)
                                        } else if (status.equals(Constant.RENEW_SUBSCRIPTION_PLAN)) {
                                           finish()
                                        }
                                    }
                                }
                            },
                            { throwable ->
                                throwable.message
                                // The error path dismisses the progress dialog and shows the
                                // shared error dialog over the root layout.
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                cUtils.DisplaySomethingWrongDialog(this, this.llMindsetDetailsActivity)
                            })
                )
            } catch (exception: Exception) {
                // Catches synchronous failures while building the request, such as the factory or
                // token lookup throwing, and handles them the same way as a failed response.
                exception.message
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llMindsetDetailsActivity)
            }
        }
    }

    // Loads the HTML string directly rather than a URL. With a null base URL, relative links in
    // the content have no origin to resolve against.
    private fun setValues(content: String) {
        webView.requestFocus()
        webView.settings.lightTouchEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.setSoundEffectsEnabled(true)

        // Html content
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)

        // Enable scroll bars
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
    }

    // Registration failures are swallowed, so the activity still resumes without the retry
    // receiver.
    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (exception: Exception) {
            exception.message
        }
        super.onResume()
    }

    // onPause and onStop both try to unregister. The second attempt throws
    // IllegalArgumentException because the receiver is no longer registered, and the catch absorbs
    // it.
    override fun onPause() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (exception: Exception) {
            exception.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (exception: Exception) {
            exception.message
        }
        super.onStop()
    }

    // Disposing the composite stops any pending response from touching views after destruction,
    // and releasing mp frees the player resources.
    override fun onDestroy() {
        mCompositeDisposable.dispose()
        mp.release()
        super.onDestroy()
    }
}
