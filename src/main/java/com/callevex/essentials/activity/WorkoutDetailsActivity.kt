/*
 * Shows one workout video screen. It reads a Video passed as JSON in the launching intent and
 * fetches its details from one of two endpoints, chosen by the "isFrom" extra. It then shows the
 * name, plays the video on a loop in the VideoView and lists the comments. Each fetch records
 * itself in LOAD_API, so a "NO_INTERNET" broadcast received while the screen is resumed repeats
 * the request. Requests run on the io scheduler, results arrive on the main thread, and all
 * subscriptions are held in one CompositeDisposable that is released in onDestroy.
 */
package com.callevex.essentials.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.adapter.CommentAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ProgramVideo
import com.callevex.essentials.model.Video
import com.callevex.essentials.webservice.RequestInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_workout_details.*
import retrofit2.Response

class WorkoutDetailsActivity : AppCompatActivity() {

    /**
     * Parsed in init from the "program-detail" extra; its id, and for program details its age, are
     * sent with every request, so it must be set before either fetch runs.
     */
    lateinit var video: Video

    private lateinit var dialog: Dialog
    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable

    private val TAG: String = "WorkoutDetailsActivity"
    /**
     * Holds the last response body; setValues and setAdapter read it, so they may only run after a
     * successful response has assigned it.
     */
    lateinit var data: ProgramVideo

    private lateinit var receiver: BroadcastReceiver
    private lateinit var filter: IntentFilter

    /**
     * Created once in onCreate; playVideo dereferences it with !!, so it must exist before any
     * response arrives.
     */
    var mediaController: MediaController? = null

    /**
     * Both fetch methods store this same value in LOAD_API. Because LOAD_API starts at 0, a
     * broadcast that arrives before any request was made does nothing.
     */
    private var API_CALL_REQUEST_FOR_PROGRAM_DETAILS: Int = 1
    private var LOAD_API: Int = 0

    /**
     * Stays empty unless the intent carries "isFrom", and an empty value selects the program
     * details endpoint.
     */
    var isFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_details)

        if (null == mediaController) {
            mediaController = MediaController(this)
        }

        // init must run in onCreate because onResume registers the receiver and filter it builds.
        init()
        onClick()
    }

    fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        // The receiver listens only for the "NO_INTERNET" action and is registered only between
        // onResume and onPause.
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        if( intent != null && intent.hasExtra("isFrom")){
            isFrom = intent.getStringExtra("isFrom")!!
        }

        // The launching intent must carry extras, including "program-detail" as Video JSON;
        // without extras the !! throws.
        intent.extras!!.let {
            video = Gson().fromJson<Video>(it.getString("program-detail"), Video::class.java)
            Log.d(TAG, "ProgramData>>${video}")

            // The match is exact and case-sensitive; any other value, including empty, falls back
            // to program details.
            if (isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                apiCallForExtraExerciseVideo()
            } else {
                apiCallForProgramDetails()
            }

        }
    }

    private fun onClick() {
        tvClose.setOnClickListener {
            finish()
        }
    }

    //repeat the last API call after a NO_INTERNET broadcast
    private fun callInterruptedApi() {
        // A retry happens only after one of the fetch methods has run. It chooses the endpoint
        // again from isFrom, since both paths store the same LOAD_API value.
        if (LOAD_API == API_CALL_REQUEST_FOR_PROGRAM_DETAILS) {
            if (isFrom.equals(Constant.Is_FROM_EXTREA_EXERCISES)) {
                apiCallForExtraExerciseVideo()
            } else {
                apiCallForProgramDetails()
            }
        }
    }

    fun apiCallForProgramDetails() {
        // Set before the network check, so a request blocked by a missing connection is still
        // repeated when the broadcast arrives.
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(this, llWorkoutDetailsVideoActivity)) {
            // A new progress dialog is created for each request and dismissed on success, on an
            // async error and on a synchronous exception.
            dialog = cUtils.createDialog(this)
            val requestInterface: RequestInterface = RequestInterface.create(this)
            try {
                // Sends token, id and age. The network call runs on Schedulers.io and both
                // callbacks run on the main thread, so they can touch views.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForVideoDetails(
                        cUtils.getApiToken(this),
                        video.id,
                        video.age
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response: Response<ProgramVideo?>? ->
                            Log.d(TAG, "ApiCallForTesting>> Result>> ${response?.body()}")
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            data = response?.body()!!

                            data?.let {
                                // "show" is compared case-insensitively, so "TRUE" or "True" also
                                // shows the message toast, which then needs a non-null message.
                                if (it.show != null && !it.show.equals("") && it.show.equals("true", true)) {
                                    cUtils.showToast(this, it.message!!, Toast.LENGTH_SHORT)
                                }
                                // Only the exact status "200" fills the screen. Otherwise the
                                // status is checked against AUTHENTICATION and then BLOCK_USER,
                                // and any other status shows nothing beyond the optional toast.
                                if (it.status!!.length > 0 && it.status.equals("200", false)) {
                                    if (it.data != null && !it.data?.equals("")!! && !it.data?.equals("{}")!!) {
                                        setValues()
                                    }
                                    // The comments check is separate from setValues, so a response
                                    // with a video but an empty comment list still shows the name
                                    // and video and leaves the list unset.
                                    if (it.data != null && it.data?.comments!!.size > 0) {
                                        setAdapter()
                                    }
                                } else if (it.status.equals(Constant.AUTHENTICATION, false)) {
                                    cUtils.userLogout(this)
                                } else if (it.status.equals(Constant.BLOCK_USER, false)) {
                                    cUtils.userBlock(this)
                                }
                            }

                        }, { error: Throwable ->
                            error.message
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // Async failures, such as network or parse errors, end here: the
                            // dialog is closed and a generic error dialog is shown over the root
                            // layout.
                            cUtils.DisplaySomethingWrongDialog(this, llWorkoutDetailsVideoActivity)
                        })
                )
            } catch (e: Exception) {
                // This catches only exceptions thrown synchronously while building or subscribing
                // to the request.
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llWorkoutDetailsVideoActivity)
            }
        }
    }


    /**
     * Same flow and response handling as apiCallForProgramDetails, but it calls the
     * extra-exercises endpoint and sends no age.
     */
    fun apiCallForExtraExerciseVideo() {
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(this, llWorkoutDetailsVideoActivity)) {
            dialog = cUtils.createDialog(this)
            val requestInterface: RequestInterface = RequestInterface.create(this)
            try {
                mCompositeDisposable.add(
                    requestInterface.ApiCallForExtraExercisesVideoDetails(
                        cUtils.getApiToken(this),
                        video.id
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response: Response<ProgramVideo?>? ->
                            Log.d(TAG, "ApiCallForTesting>> Result>> ${response?.body()}")
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            data = response?.body()!!

                            data?.let {
                                if (it.show != null && !it.show.equals("") && it.show.equals("true", true)) {
                                    cUtils.showToast(this, it.message!!, Toast.LENGTH_SHORT)
                                }
                                if (it.status!!.length > 0 && it.status.equals("200", false)) {
                                    if (it.data != null && !it.data?.equals("")!! && !it.data?.equals("{}")!!) {
                                        setValues()
                                    }
                                    if (it.data != null && it.data?.comments!!.size > 0) {
                                        setAdapter()
                                    }
                                } else if (it.status.equals(Constant.AUTHENTICATION, false)) {
                                    cUtils.userLogout(this)
                                } else if (it.status.equals(Constant.BLOCK_USER, false)) {
                                    cUtils.userBlock(this)
                                }
                            }

                        }, { error: Throwable ->
                            error.message
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            cUtils.DisplaySomethingWrongDialog(this, llWorkoutDetailsVideoActivity)
                        })
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                cUtils.DisplaySomethingWrongDialog(this, llWorkoutDetailsVideoActivity)
            }
        }
    }

    private fun setValues() {
        tvName.setText(data.data!!.name)
        // The video URL is passed as text; a null value becomes "null" through toString.
        playVideo(data.data!!.video.toString())
    }

    /**
     * Keeps the progress bar visible from the start until the player is prepared, and shows it
     * again whenever playback buffers.
     */
    private fun playVideo(url: String) {
        progressBar.visibility = View.VISIBLE
        // The controller starts hidden; setMediaController later attaches it to the VideoView.
        mediaController!!.visibility = View.GONE

        try {
            videoview.setMediaController(mediaController)
            videoview.setVideoPath(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        videoview.requestFocus()
        // One object serves as both the prepared and the info listener. It registers itself for
        // info only inside onPrepared, so buffering events are tracked only after preparation.
        videoview.setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
            // Called when the media file is ready for playback.
            override fun onPrepared(mp: MediaPlayer) {
                progressBar.visibility = View.GONE
                // Looping makes the workout clip restart without end instead of completing.
                mp.isLooping = true
                videoview.start()
                mp.setOnInfoListener(this)
            }

            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // Here the video starts buffering so show the progress bar
                    progressBar.visibility = View.VISIBLE
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    // Here the video ends buffering so hide the progress bar
                    progressBar.visibility = View.GONE
                }
                // Returning false marks the info event as not consumed.
                return false
            }
        })

        // Set an error listener callback to be invoked when an error in video playing occur.
        videoview.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                progressBar.visibility = View.GONE
                // Returning false hides only the spinner and leaves VideoView to continue its own
                // error handling.
                return false
            }
        })
    }

    private fun setAdapter() {
        // Called only when the comment list has at least one entry.
        val adapter = CommentAdapter(this, data.data!!.comments!!)
        // Vertical and not reversed, so comments appear in the order the response gives them.
        rvComments.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {}
        rvComments.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        try {
            // Registration is tied to the resumed state, so retries happen only while the screen
            // is in the foreground.
            registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            // onStop unregisters again after onPause has already done so; that second call throws
            // IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels pending requests so their callbacks cannot run against views after the activity
        // is destroyed.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
