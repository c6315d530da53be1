/*
 * Shows one exercise video passed in as JSON in the intent extra "program-detail", plays its URL
 * in a looping VideoView, and fetches the exercise details from one of two endpoints chosen by the
 * "isFrom" extra. init parses the extra, wires the player and starts the request. The request's
 * success callback stores the response in `data`, which setValues and setAdapter then read to fill
 * the text views and the comment list. LOAD_API records that a request has been started, so a
 * NO_INTERNET broadcast received between onResume and onPause reruns that request. Pending
 * requests live in a CompositeDisposable that onDestroy disposes.
 */
package com.callevex.essentials.activity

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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class ProgramDetailsVideoActivity : AppCompatActivity() {

    private val TAG = "ProgramDetailsVideoAct"
    /**
     * Marker value written into LOAD_API by both request methods; callInterruptedApi compares
     * LOAD_API against it.
     */
    private var API_CALL_REQUEST_FOR_PROGRAM_DETAILS = 1
    private lateinit var cUtils: CommonUtils
    /**
     * Created only when a request passes the network check, so code outside the request methods
     * must test isInitialized before touching it.
     */
    private lateinit var dialog: Dialog
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Assigned only in the success callbacks; setValues and setAdapter dereference it, so they
     * must run only after a response has arrived.
     */
    lateinit var data: ProgramVideo
    /**
     * Parsed from the intent in init; its id (and age, for program details) are sent with each
     * request.
     */
    lateinit var video: Video
    /**
     * Stays 0 until a request method runs. While it is 0, a NO_INTERNET broadcast does nothing.
     */
    private var LOAD_API = 0
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    /**
     * Any value other than Constant.Is_FROM_EXTREA_EXERCISES, including the empty default, selects
     * the program-details endpoint.
     */
    var isFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init and onClick, because both look up views by id.
        setContentView(R.layout.activity_program_details_video)
        init()
        onClick()
    }

    fun init() {
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()

        filter = IntentFilter()
        // Only this action reaches the receiver; the filter is registered in onResume.
        filter.addAction("NO_INTERNET")

        // Retries the last request when the NO_INTERNET broadcast arrives
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        if (intent != null && intent.hasExtra("isFrom")) {
            // A present key whose value is null would make this throw.
            isFrom = intent.getStringExtra("isFrom")!!
        }
        // The activity requires extras; "program-detail" must hold Video JSON, which Gson maps
        // onto the Video class below.
        val bundle = intent.extras!!
        if (bundle != null) {
            video = Gson().fromJson(bundle.getString("program-detail"), Video::class.java)

            findViewById<TextView>(R.id.tvHeader).text = video.name

            // The player is wired only for a non-null, non-empty URL. Otherwise the view gets no
            // source, but the detail request below still runs.
            if (video.video!= null && video.video!!.isNotEmpty()) {
                val mediaController = MediaController(this)
                findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
                findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(video.video))

                // When the media is ready, playback loops, any showing loading dialog is closed
                // and the video starts. So whichever finishes first, video or request, can close
                // the dialog.
                findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
                    MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        mp.isLooping = true
                        if (::dialog.isInitialized)
                            if (dialog.isShowing)
                                dialog.dismiss()
                        findViewById<VideoView>(R.id.videoView).start()
                    }
                })
            }

            // Picks the endpoint once at startup; callInterruptedApi repeats the same choice on
            // retry.
            if (isFrom == Constant.Is_FROM_EXTREA_EXERCISES)
                apiCallForExtraExerciseVideo()
            else
                apiCallForProgramDetails()
        }

    }

    private fun onClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        // Setting a listener, even an empty one, makes the frame clickable, so taps on it are
        // consumed there.
        findViewById<FrameLayout>(R.id.flVideo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        })
    }

    /**
     * Reruns the same endpoint init chose, but only if a request method has already run.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_PROGRAM_DETAILS) {
            if (isFrom == Constant.Is_FROM_EXTREA_EXERCISES)
                apiCallForExtraExerciseVideo()
            else
                apiCallForProgramDetails()
        }
    }

    fun apiCallForProgramDetails() {
        // Set before the network check, so a later NO_INTERNET broadcast retries even when this
        // attempt stopped at the check.
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(
                this@ProgramDetailsVideoActivity,
                findViewById(R.id.llProgramDetailsVideoActivity)
            )
        ) {
            // A new dialog replaces the field on each call; the callbacks below dismiss whichever
            // one is current.
            dialog = cUtils.createDialog(this@ProgramDetailsVideoActivity)
            val requestInterface =
                RequestInterface.Factory.create(this@ProgramDetailsVideoActivity)

            try {
                // The network call runs on the io scheduler and both callbacks run on the main
                // thread, where they update views. Adding the subscription to the composite lets
                // onDestroy cancel it.
                mCompositeDisposable.add(
                    requestInterface.ApiCallForVideoDetails(
                        cUtils.getApiToken(this@ProgramDetailsVideoActivity),
                        video.id,
                        video.age,
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(
                            object : Consumer<Response<ProgramVideo>> {
                                override fun accept(response: Response<ProgramVideo>) {
                                    Log.d(
                                        TAG,
                                        "ApiCallForTesting>> Result>> " + response.body()
                                    )
                                    if (dialog != null)
                                        if (dialog.isShowing)
                                            dialog.dismiss()
                                    // A null body throws here; RxJava routes that exception to the
                                    // error consumer, which shows the generic error dialog.
                                    data = response.body()!!
                                    if (data != null) {
                                        // The server's message is toasted only when show matches
                                        // "true", ignoring case. For example, "TRUE" toasts, but
                                        // "false" or an empty value does not.
                                        if (data.show != null && data.show != "")
                                            if (data.show.equals("true", true)) {
                                                cUtils.showToast(
                                                    this@ProgramDetailsVideoActivity,
                                                    data.message!!,
                                                    Toast.LENGTH_SHORT
                                                )
                                            }
                                        // Status must be exactly "200"; a null status throws at
                                        // the !! check.
                                        if (data.status!!.isNotEmpty() && data.status == "200") {
                                            if (data.data != null) {
                                                // Fields are filled only when the payload is neither
                                                // "" nor "{}".
                                                if (!data.data!!.equals("") && !data.data!!.equals(
                                                        "{}"
                                                    )
                                                )
                                                    setValues()
                                            }
                                            if (data.data != null) {
                                                // The comment list is built only when at least one
                                                // comment exists; a null comments list throws here.
                                                if (data.data!!.comments!!.size > 0)
                                                    setAdapter()
                                            }
                                        } else if (data.status == Constant.AUTHENTICATION)
                                            cUtils.userLogout(this@ProgramDetailsVideoActivity)
                                        else if (data.status == Constant.BLOCK_USER)
                                            cUtils.userBlock(this@ProgramDetailsVideoActivity)
                                    }
                                }
                            },
                            object : Consumer<Throwable> {
                                // Called for network or parsing failures: closes the loading
                                // dialog and shows the generic error dialog.
                                override fun accept(error: Throwable) {
                                    error.message
                                    if (dialog != null)
                                        if (dialog.isShowing)
                                            dialog.dismiss()
                                    cUtils.DisplaySomethingWrongDialog(
                                        this@ProgramDetailsVideoActivity,
                                        findViewById(R.id.llProgramDetailsVideoActivity)
                                    )
                                }
                            })
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null)
                    if (dialog.isShowing)
                        dialog.dismiss()
                cUtils.DisplaySomethingWrongDialog(
                    this@ProgramDetailsVideoActivity,
                    findViewById(R.id.llProgramDetailsVideoActivity)
                )
            }
        }
    }

    /**
     * Same flow as apiCallForProgramDetails, except this endpoint takes only the token and video
     * id, with no age. Both methods store the same LOAD_API value, and a retry uses isFrom to pick
     * the endpoint again.
     */
    fun apiCallForExtraExerciseVideo() {
        LOAD_API = API_CALL_REQUEST_FOR_PROGRAM_DETAILS
        if (cUtils.isNetworkAvailableWithDialog(
                this@ProgramDetailsVideoActivity,
                findViewById(R.id.llProgramDetailsVideoActivity)
            )
        ) {
            dialog = cUtils.createDialog(this@ProgramDetailsVideoActivity)
            val requestInterface =
                RequestInterface.Factory.create(this@ProgramDetailsVideoActivity)

            try {
                mCompositeDisposable.add(
                    requestInterface.ApiCallForExtraExercisesVideoDetails(
                        cUtils.getApiToken(this@ProgramDetailsVideoActivity),
                        video.id,
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(
                            object : Consumer<Response<ProgramVideo>> {
                                // Identical to the program-details success path: optional toast,
                                // then fills the fields and comments on status "200", or logs out
                                // or blocks on the matching status codes.
                                override fun accept(response: Response<ProgramVideo>) {
                                    Log.d(
                                        TAG,
                                        "ApiCallForTesting>> Result>> " + response.body()
                                    )
                                    if (dialog != null)
                                        if (dialog.isShowing)
                                            dialog.dismiss()
                                    data = response.body()!!
                                    if (data != null) {
                                        if (data.show != null && data.show != "")
                                            if (data.show.equals("true", true)) {
                                                cUtils.showToast(
                                                    this@ProgramDetailsVideoActivity,
                                                    data.message!!,
                                                    Toast.LENGTH_SHORT
                                                )
                                            }
                                        if (data.status!!.isNotEmpty() && data.status == "200") {
                                            if (data.data != null) {
                                                if (!data.data!!.equals("") && !data.data!!.equals(
                                                        "{}"
                                                    )
                                                )
                                                    setValues()
                                            }
                                            if (data.data != null) {
                                                if (data.data!!.comments!!.size > 0)
                                                    setAdapter()
                                            }
                                        } else if (data.status == Constant.AUTHENTICATION)
                                            cUtils.userLogout(this@ProgramDetailsVideoActivity)
                                        else if (data.status == Constant.BLOCK_USER)
                                            cUtils.userBlock(this@ProgramDetailsVideoActivity)
                                    }
                                }
                            },
                            object : Consumer<Throwable> {
                                // Closes the loading dialog and shows the generic error dialog on
                                // failure.
                                override fun accept(error: Throwable) {
                                    error.message
                                    if (dialog != null)
                                        if (dialog.isShowing)
                                            dialog.dismiss()
                                    cUtils.DisplaySomethingWrongDialog(
                                        this@ProgramDetailsVideoActivity,
                                        findViewById(R.id.llProgramDetailsVideoActivity)
                                    )
                                }
                            })
                )
            } catch (e: Exception) {
                e.message
                if (dialog != null)
                    if (dialog.isShowing)
                        dialog.dismiss()
                cUtils.DisplaySomethingWrongDialog(
                    this@ProgramDetailsVideoActivity,
                    findViewById(R.id.llProgramDetailsVideoActivity)
                )
            }
        }
    }

    /**
     * Each empty field shows "-" instead of a blank. For example, sets "" with reps "12" displays
     * "-" and "12". Any null field throws at its !!.
     */
    private fun setValues() {
        findViewById<TextView>(R.id.tvSets).text =
            if (data.data!!.sets!!.isEmpty()) "-" else data.data!!.sets
        findViewById<TextView>(R.id.tvReps).text =
            if (data.data!!.reps!!.isEmpty()) "-" else data.data!!.reps
        findViewById<TextView>(R.id.tvTempo).text =
            if (data.data!!.tempo!!.isEmpty()) "-" else data.data!!.tempo
        findViewById<TextView>(R.id.tvTime).text =
            if (data.data!!.time!!.isEmpty()) "-" else data.data!!.time
        findViewById<TextView>(R.id.tvRest).text =
            if (data.data!!.rest!!.isEmpty()) "-" else data.data!!.rest
    }

    private fun setAdapter() {
        // A new adapter is built from the current response each time, so a retried request
        // replaces the old list.
        val adapter = CommentAdapter(this@ProgramDetailsVideoActivity, data.data!!.comments!!)
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(this@ProgramDetailsVideoActivity, LinearLayoutManager.VERTICAL, false) {
            }
        findViewById<RecyclerView>(R.id.rvComments).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvComments).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        try {
            // Registered on every resume and unregistered in onPause, so retries happen only while
            // the activity is in the foreground. The catch absorbs any failure to register.
            registerReceiver(receiver, filter)
        } catch (ex: Exception) {
            ex.message
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null)
                // Unregistering here pairs with registration in onResume.
                unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null)
                // By now onPause has already unregistered the receiver, so Android throws
                // IllegalArgumentException here and the catch swallows it.
                unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels in-flight requests so their callbacks never touch views of a destroyed activity.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
