/*
 * Gathers helpers for an Android app in one singleton: reading trimmed text from fields, showing
 * toasts, dialogs and snackbars, turning epoch seconds into Europe/Warsaw wall-clock strings or
 * dates, handling bitmaps and files, checking network and foreground state, and moving the user
 * between activities by login and profile state. Most methods work alone, but some share the
 * object's fields. The workout and yes/no dialog methods keep their latest dialog in lateinit
 * fields, and showToast keeps one countdown timer between calls. Session helpers read the user
 * JSON saved in Preferences and set navigation flags on Constant, so login data must be stored
 * before getUserDetails, getApiToken or checkMyProfile run.
 */
package com.callevex.essentials.global

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.callevex.essentials.R
import com.callevex.essentials.activity.BlockUserActivity
import com.callevex.essentials.activity.HomeActivity
import com.callevex.essentials.activity.LetsPlayActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.adapter.WorkoutFeedBackAdapter
import com.callevex.essentials.interfaces.OnDialogYesNoClick
import com.callevex.essentials.interfaces.OnRefreshActivity
import com.callevex.essentials.interfaces.OnWorkoutDialogClick
import com.callevex.essentials.model.LoginData
import com.callevex.essentials.model.WorkoutFeedBackList

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Because this is a singleton, every field below is shared by all callers for the life of the
 * process.
 */
object CommonUtils {
    /**
     * These five fields hold the latest dialog built by showQuiteWorkoutDialog,
     * showFeedBackDialog, showDialogYesNo, showRestartCircuitDialog and showResumeWorkoutDialog,
     * in that order. Each call replaces the previous reference. Reading a field before its method
     * has run once throws UninitializedPropertyAccessException.
     */
    lateinit var qwDialog: Dialog
    lateinit var fBDialog: Dialog
    lateinit var cDialog: Dialog
    lateinit var rcDialog: Dialog
    lateinit var rwDialog: Dialog
    /**
     * This object only writes the callback; other code reads it.
     */
    var mOnRefreshActivity: OnRefreshActivity? = null
    fun setOnRefreshActivity(mRefreshActivity: OnRefreshActivity?) {
        // The !! makes a null argument throw NullPointerException, even though the parameter type
        // allows null.
        mOnRefreshActivity = mRefreshActivity!!
    }

    /**
     * The check uses the trimmed text, so a field holding only spaces counts as empty.
     */
    fun isEmpty(et: EditText): Boolean {
        return getText(et).length == 0
    }

    fun isEmpty(tv: TextView): Boolean {
        return getText(tv).length == 0
    }

    fun getText(et: EditText): String {
        return et.text.toString().trim()
    }

    fun getText(tv: TextView): String {
        return tv.text.toString().trim()
    }

    /**
     * Forwards message to showToast with LENGTH_SHORT as the duration.
     */
    fun displayToast(context: Activity, show_message: String, message: String) {
        showToast(context, message, Toast.LENGTH_SHORT)
    }

    /**
     * Unlike getText, this keeps leading and trailing whitespace.
     */
    fun getTextCard(et: EditText): String {
        return et.text.toString()
    }

    /**
     * Holds the timer from the last toast shown below Nougat, so that a new toast can stop it
     * first.
     */
    private var cntToast: CountDownTimer? = null
    /**
     * showToast reads this to decide whether the stored timer must be stopped; nothing in this
     * object sets it.
     */
    internal var isCountDownRunning = false

    /**
     * Messages of up to 80 characters go into a custom centered toast; longer ones open the
     * DisplayInfo dialog instead. The toast itself always gets LENGTH_LONG. The duration argument
     * is used only below Nougat, where it goes to a CommonUtilsToastCountDownTimer with a 500 ms
     * interval. Any exception while inflating or showing is swallowed, so a missing layout just
     * shows nothing.
     */
    @Suppress("RedundantCompanionReference")
    fun showToast(cnt: Activity, msg: String, duration: Int) {
        if (msg.length <= 80) {
            try {
                val inflater = cnt.layoutInflater
                val layout = inflater.inflate(R.layout.toast_border_layout,
                    cnt.findViewById<ViewGroup>(R.id.custom_toast_container))

                val text = layout.findViewById<TextView>(R.id.tv_msg)
                text.text = msg

                val toast = Toast(cnt.applicationContext)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.view = layout
                toast.duration = Toast.LENGTH_LONG
                toast.show()
                // Below API 24, a running timer from the previous toast is finished and cancelled
                // before a new one starts, so only one stored timer exists at a time.
                if (android.os.Build.VERSION_CODES.N > android.os.Build.VERSION.SDK_INT) {
                    try {
                        if (cntToast != null) {
                            if (isCountDownRunning) {
                                CommonUtils.cntToast!!.onFinish()
                                CommonUtils.cntToast!!.cancel()
                                CommonUtils.cntToast = null
                            }
                        }
                        CommonUtils.cntToast = CommonUtilsToastCountDownTimer(cnt, toast, duration,
                            duration.toLong(), 500)
                        CommonUtils.cntToast!!.start()
                    } catch (e: Exception) {
                        e.message
                    }

                }

            } catch (e: Exception) {
                e.message
            }

        } else {
            DisplayInfo(cnt, msg)
        }
    }

    /**
     * The input is epoch seconds, not milliseconds: 90 becomes Date(90000). The result is the
     * Warsaw wall-clock time as "HH:mm - dd/MM/yy", whatever the device time zone.
     */
    fun getConvertDate(time: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm - dd/MM/yy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        return simpleDateFormat.format(Date(time * 1000))
    }


    /**
     * Returns, as a string, the epoch seconds of 00:00:00 Warsaw time on the Warsaw calendar day
     * that contains fromDate. One formatter, set to Warsaw, writes the day and then parses it back
     * with the time appended, so the device zone never enters. Any failure returns an empty
     * string.
     */
    fun GetTimeStampFromDate(fromDate: Date): String {
        var strTimeStamp = ""
        try {
            val sdrFromDate = SimpleDateFormat("dd-MM-yyyy")
            sdrFromDate.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
            var fromDate1 = sdrFromDate.format(fromDate)
            fromDate1 += " 00:00:00"
            // applyPattern keeps the formatter's time zone, which is why the parse stays in Warsaw
            // time.
            sdrFromDate.applyPattern("dd-MM-yyyy HH:mm:ss")
            strTimeStamp = TimeUnit.MILLISECONDS.toSeconds(sdrFromDate.parse(fromDate1)!!.time)
                .toString()

        } catch (e: Exception) {
        }

        return strTimeStamp

    }

    /**
     * Works like GetTimeStampFromDate but anchors at 23:59:59. For the same date, the two results
     * differ by 86399 seconds on a day without a clock change. Any failure returns an empty
     * string.
     */
    fun GetTimeStampToDate(fromDate: Date): String {
        var strTimeStamp = ""
        try {
            val sdrToDate = SimpleDateFormat("dd-MM-yyyy")
            sdrToDate.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
            var fromDate1 = sdrToDate.format(fromDate)
            fromDate1 += " 23:59:59"
            sdrToDate.applyPattern("dd-MM-yyyy HH:mm:ss")
            strTimeStamp = TimeUnit.MILLISECONDS.toSeconds(sdrToDate.parse(fromDate1)!!.time)
                .toString()

        } catch (e: Exception) {
        }

        return strTimeStamp

    }

    /**
     * Adds 30 * 60 * 1000 = 1,800,000 ms (30 minutes) to the epoch-second input and writes the
     * Warsaw wall-clock time. It then parses that text with a formatter in the device zone. The
     * returned Date carries the Warsaw reading as local time, and seconds are dropped because the
     * pattern stops at minutes.
     */
    @Throws(ParseException::class)
    fun getAfter30MinDate(time: Long): Date {
        val simpleDateFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        val date = simpleDateFormat.format(Date(time * 1000 + 30 * 60 * 1000))
        val After30MinConvertFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        return After30MinConvertFormat.parse(date)
    }

    /**
     * Does the same Warsaw-to-device-zone round trip as getAfter30MinDate, with no offset. Two
     * times within the same minute give equal Dates afterwards.
     */
    @Throws(ParseException::class)
    fun getSortingDate(time: Long): Date {
        val simpleDateFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        val date = simpleDateFormat.format(Date(time * 1000))
        val SortingConvertFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        return SortingConvertFormat.parse(date)
    }

    /**
     * Subtracts 30 * 30 * 1000 = 900,000 ms, which is 15 minutes, and returns the Warsaw
     * wall-clock text in "HH:mm a - dd/MM/yyyy". Parsing and formatting back in the device zone
     * give the same text.
     */
    @Throws(ParseException::class)
    fun getDateFormate(time: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        val date = simpleDateFormat.format(Date(time * 1000 - 30 * 30 * 1000))
        val DateFormateConvertFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        return DateFormateConvertFormat.format(DateFormateConvertFormat.parse(date))
    }


    /**
     * Returns only the "HH:mm" of the Warsaw time 900,000 ms (15 minutes) before the input: an
     * input whose Warsaw time is 18:40 gives "18:25". The "HH:mm" parser reads from the start of
     * the longer text and ignores everything after the minutes. Parsing and formatting in the same
     * device zone keep the digits unchanged.
     */
    @Throws(ParseException::class)
    fun setAlarmTime(time: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm - dd/MM/yy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        val date = simpleDateFormat.format(Date(time * 1000 - 30 * 30 * 1000))
        val AlarmTimeConvertFormat = SimpleDateFormat("HH:mm")
        val convertDate = AlarmTimeConvertFormat.parse(date)
        Log.d("convertDate", " = $convertDate")

        return AlarmTimeConvertFormat.format(convertDate)
    }

    /**
     * Formats and parses the current time in the device zone, which drops seconds and
     * milliseconds. The result is then at minute precision, like the other date helpers here.
     */
    @Throws(ParseException::class)
    fun getSystemCurrentDate(): Date {
        val systemDate = System.currentTimeMillis()
        val CurrentDateFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        val toDate = CurrentDateFormat.format(Date(systemDate))
        val CurrentDateConvertFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        return CurrentDateConvertFormat.parse(toDate)
    }

    /**
     * Applies the same 15-minute shift and Warsaw-to-device-zone round trip as getDateFormate, but
     * returns the Date instead of text.
     */
    @Throws(ParseException::class)
    fun getSelectedDateFormat(time: Long): Date {
        val simpleDateFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Warsaw")
        val date = simpleDateFormat.format(Date(time * 1000 - 30 * 30 * 1000))
        val SelectedDateConvertFormat = SimpleDateFormat("HH:mm a - dd/MM/yyyy")
        return SelectedDateConvertFormat.parse(date)
    }

    /**
     * Draws the icon with the library drawable at the _48sdp dimension in the given color and
     * renders it to a bitmap. IconicsTempBitmap is identical except that it uses _40sdp.
     */
    fun IconicsBitmap(context: Context, icon: IIcon, color: Int): Bitmap {
        return IconicsDrawable(context, icon).apply {
            sizeDpX(context.resources.getDimensionPixelSize(R.dimen._48sdp))
            sizeDpY(context.resources.getDimensionPixelSize(R.dimen._48sdp))
            color(color)
        }.toBitmap()
    }

    fun IconicsTempBitmap(context: Context, icon: IIcon, color: Int): Bitmap {
        return IconicsDrawable(context, icon).apply {
            sizeDpX(context.resources.getDimensionPixelSize(R.dimen._40sdp))
            sizeDpY(context.resources.getDimensionPixelSize(R.dimen._40sdp))
            color(color)
        }.toBitmap()
    }

    /**
     * The two-argument call inside resolves to the library's IconicsDrawable constructor, because
     * this three-argument function does not accept two arguments. The drawable is returned without
     * being rendered to a bitmap.
     */
    fun IconicsDrawable(context: Context, icon: IIcon, color: Int): Drawable {
        return IconicsDrawable(context, icon).apply {
            sizeDpX(context.resources.getDimensionPixelSize(R.dimen._48sdp))
            sizeDpY(context.resources.getDimensionPixelSize(R.dimen._48sdp))
            color(color)
        }
    }

    /**
     * Shows msg in a dialog with no title. Touches outside are ignored, so only the close image
     * dismisses it. Its width is Constant.width minus 30 pixels and its height wraps the text.
     * Nothing keeps a reference, so callers cannot dismiss it themselves.
     */
    fun DisplayInfo(context: Context, msg: String) {

        val dialog = Dialog(context, R.style.TransparentProgressDialog)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.toast_popup)
        // Replaces the calling thread's StrictMode policy with one that permits everything; the
        // change stays after the dialog closes.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        dialog.window!!.setLayout(Constant.width - 30, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
        val tvmsg = dialog.findViewById<TextView>(R.id.txtmsg)
        val img_close = dialog.findViewById<ImageView>(R.id.img_close)

        tvmsg.text = msg

        // click
        img_close.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    fun isEmailValid(email: String): Boolean {
        val EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with corners rounded to a radius of pixels;
     * the source bitmap is left untouched.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        // The canvas starts fully transparent, so the area outside the rounded shape stays clear.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which cuts
        // the corners away.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * Sends an implicit broadcast with action "NO_INTERNET". Both snackbar Retry buttons send it,
     * so retries are handled by whatever receives that action.
     */
    internal fun broadcastInternet(mContext: Context) {
        mContext.sendBroadcast(Intent("NO_INTERNET"))
    }

    /**
     * Defaults to true and returns false when the app counts as foreground. Above API 20 that
     * means some process at foreground importance lists this package. On older versions it means
     * the top activity of the most recent task belongs to this package.
     */
    fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo!!.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }

    /**
     * Plays the raw resource named notification from this package as a ringtone. A missing
     * resource or playback error is swallowed.
     */
    fun playNotificationSound(mContext: Context) {
        try {
            val defaultSoundUri = Uri
                .parse("android.resource://" + mContext.packageName + "/raw/notification")

            val r = RingtoneManager.getRingtone(mContext,
                defaultSoundUri)
            r.play()
        } catch (e: Exception) {
            e.message
        }

    }

    /**
     * Connects and decodes on the calling thread, so it blocks until the download ends. An
     * IOException returns null, and decodeStream also returns null for a response that is not an
     * image.
     */
    fun getBitmapFromURL(strURL: String): Bitmap? {
        try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.message
            return null
        }

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device zone and returns epoch milliseconds. An empty
     * string, or text in any other form, returns 0.
     */
    fun getTimeMilliSec(timeStamp: String): Long {
        var timeInMilliseconds: Long = 0
        if (timeStamp.isNotEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val mDate = sdf.parse(timeStamp)
                timeInMilliseconds = mDate.time
            } catch (e: ParseException) {
                e.message
            }

        }

        return timeInMilliseconds
    }

    /**
     * Cancels every notification this app has posted.
     */
    fun clearNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    fun hideKeyboard(mActivity: Activity) {
        try {
            val imm = mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no focused view, the !! throws, the catch swallows the exception and the
            // keyboard stays as it is.
            imm.hideSoftInputFromWindow(mActivity.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Writes the bitmap as PNG into the app-private directory from getDir("imageDir"), replacing
     * any file of the same name, and returns its absolute path. The path is returned even when
     * compress reports failure. PNG is lossless, so the quality value 100 has no effect.
     */
    fun saveToInternalStorage(context: Context, image_name: String, bitmapImage: Bitmap): String {
        val cw = ContextWrapper(context)
        Log.i("PostAnAdProductActivity", "saveToInternalStorage(), called.. image_name : $image_name")
        val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
        val mypath = File(directory, image_name)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                fos!!.close()
            } catch (e: IOException) {
                e.message
            }
        }

        return mypath.absolutePath
    }

    /**
     * Only Wi-Fi, cellular or Ethernet count as connected. With no active network, or one with
     * some other transport, this shows the no-internet snackbar (Retry) and returns false.
     */
    fun isNetworkAvailableWithDialog(context: Context, view: View): Boolean {
        var hasConnection = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23, the transports of the active network are checked; older versions use the
        // deprecated NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                // If the capabilities come back null, the method returns false without showing the
                // snackbar.
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        hasConnection = true
                    } else {
                        DisplayNoIneternetDialog(context, view)
                    }
                }
            } else DisplayNoIneternetDialog(context, view)
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                when (activeNetwork.type) {
                    ConnectivityManager.TYPE_WIFI -> hasConnection = true
                    ConnectivityManager.TYPE_MOBILE -> hasConnection = true
                    ConnectivityManager.TYPE_ETHERNET -> hasConnection = true
                    else -> DisplayNoIneternetDialog(context, view)
                }
            } else DisplayNoIneternetDialog(context, view)
        }
        return hasConnection
    }

    /**
     * Shows a no-internet snackbar with a red, bold Retry action that sends the "NO_INTERNET"
     * broadcast. LENGTH_INDEFINITE sets no timeout, so it stays until dismissed in code or
     * replaced.
     */
    @SuppressLint("PrivateResource")
    fun DisplayNoIneternetDialog(mContext: Context, view: View) {
        val snackbar = Snackbar.make(view, mContext.getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
            .setAction(mContext.resources.getString(R.string.retry)) { broadcastInternet(mContext) }

        val snackBarView = snackbar.view
        val textView_action = snackBarView.findViewById<TextView>(R.id.snackbar_action)
        textView_action.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._14sdp))
        textView_action.setTypeface(textView_action.typeface, Typeface.BOLD)
        snackbar.setActionTextColor(Color.RED)
        // Placed once: each reassignment of the params lays the view out again and would run the
        // listener again, without end.
        snackBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            snackBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // The cast needs the snackbar to sit in a CoordinatorLayout; with any other parent it
            // throws ClassCastException during layout.
            val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
            params.anchorGravity = Gravity.TOP
            var block = 5
            try {
                val screenWidth = snackBarView.display!!.width
                // The right margin is a fifth of the display width, for example 216 px on a 1080
                // px display. If the display can't be read, it stays at 5 px.
                block = screenWidth / 5
            } catch (e: Exception) {
                e.message
            }

            params.leftMargin = 30
            params.rightMargin = block
            params.bottomMargin = 30
            snackBarView.layoutParams = params
            // Gravity is changed on the same params object after the assignment, so it applies at
            // the view's next layout pass.
            params.gravity = Gravity.BOTTOM
        }})

        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._14sdp))
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Builds a centered progress dialog tinted with colorPrimaryDark, which back and outside
     * touches cannot cancel, so the caller must dismiss it. It is shown only while the activity is
     * not finishing, but it is returned either way.
     */
    fun createDialog(context: Activity): Dialog {
        val dialogs = Dialog(context, R.style.TransparentProgressDialog)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.setContentView(R.layout.customprogressbar)

        val progressBar = dialogs.findViewById<ProgressBar>(R.id.progressBar1)
        val myImg = dialogs.findViewById<ImageView>(R.id.iv_bg_color)
        // The tag is set to 0 before CommonUtilsCreateDialogRunnable is posted on the image to run
        // 100 ms later.
        myImg.tag = 0
        myImg.postDelayed(CommonUtilsCreateDialogRunnable, 100)
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimaryDark),
            android.graphics.PorterDuff.Mode.SRC_ATOP
        )
        progressBar.isIndeterminate = true

        if (!context.isFinishing) {
            dialogs.show()
        }

        val window = dialogs.window
        window!!.setGravity(Gravity.CENTER)
        dialogs.setCancelable(false)
        dialogs.setCanceledOnTouchOutside(false)

        return dialogs
    }

    @SuppressLint("PrivateResource")
    fun DisplaySomethingWrongDialog(mContext: Context, view: View) {
        // This matches DisplayNoIneternetDialog except for the message and gravity. Retry sends the
        // same "NO_INTERNET" broadcast.
        val snackbar = Snackbar.make(view, mContext.getString(R.string.something_wrong), Snackbar.LENGTH_INDEFINITE)
            .setAction(mContext.resources.getString(R.string.retry)) { broadcastInternet(mContext) }

        val snackBarView = snackbar.view
        val textView_action = snackBarView.findViewById<TextView>(R.id.snackbar_action)
        textView_action.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._14sdp))
        textView_action.setTypeface(textView_action.typeface, Typeface.BOLD)
        snackbar.setActionTextColor(Color.RED)
        // Placed once: each reassignment of the params lays the view out again and would run the
        // listener again, without end.
        snackBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            snackBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
            params.anchorGravity = Gravity.TOP
            var block = 5
            try {
                val screenWidth = snackBarView.display!!.width
                block = screenWidth / 5
            } catch (e: Exception) {
                e.message
            }

            params.leftMargin = 30
            params.rightMargin = block
            params.bottomMargin = 30
            snackBarView.layoutParams = params
            params.gravity = Gravity.TOP
        }})

        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen._14sdp))
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * A swipe-dismiss behavior that refuses every swipe, so a snackbar given it can be dismissed
     * only in code or through its action.
     */
    class DisableSwipeBehavior : SwipeDismissBehavior<Snackbar.SnackbarLayout>() {
        override fun canSwipeDismissView(view: View): Boolean {
            return false
        }
    }

    /**
     * A non-empty value stored under PREFERENCE_DEVICE_ID wins. Otherwise the current ANDROID_ID
     * is stored there and returned, so later calls return that first stored value.
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (Preferences.getPreference(context, Constant.PREFERENCE_DEVICE_ID) != null) {
            if (Preferences.getPreference(context, Constant.PREFERENCE_DEVICE_ID).isNotEmpty()) {
                return Preferences.getPreference(context, Constant.PREFERENCE_DEVICE_ID)
            }
        }
        Preferences.setPreference(context, Constant.PREFERENCE_DEVICE_ID, androidId)
        return when {
            Constant.PREFERENCE_DEVICE_ID.isNotEmpty() -> androidId
            else -> {
                Constant.PREFERENCE_DEVICE_ID = getDeviceId(context)
                Constant.PREFERENCE_DEVICE_ID
            }
        }
    }

    /**
     * Decodes the user JSON stored in Preferences with Gson. When nothing is stored it throws
     * NullPointerException, so call it only after login data has been saved.
     */
    fun getUserDetails(mContext: Context): LoginData {
        val jsonData = Preferences.getPreference(mContext, Constant.PREFERENCE_USER_DETAIL)
        if (jsonData != null && jsonData.isNotEmpty()) {
            val gson = Gson()
            return gson.fromJson(jsonData, LoginData::class.java)
        } else {
            throw (NullPointerException())
        }
    }

    /**
     * The authority packageName + ".provider" must match a FileProvider declared in the manifest
     * with a path covering file, or getUriForFile throws IllegalArgumentException.
     */
    fun getOutputMediaFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }

    /**
     * Returns a file under DCIM/PlayCamImg only for type 1; any other type, or a directory that
     * cannot be created, gives null. The file itself is not created. Names are stamped to the
     * second, so two calls within one second return the same path.
     */
    @SuppressLint("SimpleDateFormat")
    fun getOutputMediaFile(type: Int): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            "PlayCamImg")
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return if (type == 1) {
            File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
        } else {
            null
        }
    }

    /**
     * Asks the media scanner to index the file without a MIME type;
     * CommonUtilsRefreshGalleryScanListener receives the result.
     */
    fun refreshGallery(context: Context, filePath: String) {
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, CommonUtilsRefreshGalleryScanListener)
    }

    /**
     * Encodes as JPEG at quality 100, so any transparency is lost. NO_WRAP produces one line of
     * Base64 with no line breaks.
     */
    fun getEncoded64ImageStringFromBitmap(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteFormat = stream.toByteArray()
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP)
    }

    /**
     * Resolves a content URI to a file path through the DATA column. A null cursor gives null.
     * Otherwise the first row is read, so the query must return at least one row.
     */
    fun getPath(activity: Activity, uri: Uri): String? {
        val cursor = activity.managedQuery(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } else return null
    }

    /**
     * With inSampleSize 4, the image is decoded at a quarter of its width and height, one
     * sixteenth of the pixels. The decoder rounds other values down to a power of two.
     */
    fun optimizeBitmap(sampleSize: Int, filePath: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(filePath, options)
    }

    // Twitter
    fun shareTwitter(message: String, context: Activity) {
        // Sends the text directly to the first activity whose package starts with
        // com.twitter.android. If there is none, it opens the web tweet URL with the text encoded
        // and shows a toast with duration 4000.
        val tweetIntent = Intent(Intent.ACTION_SEND)
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message)
        tweetIntent.type = "text/plain"

        val packManager = context.packageManager
        val resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY)

        var resolved = false
        for (resolveInfo in resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name)
                resolved = true
                break
            }
        }
        if (resolved) {
            context.startActivity(tweetIntent)
        } else {
            val intent = Intent()
            intent.putExtra(Intent.EXTRA_TEXT, message)
            intent.action = Intent.ACTION_VIEW
            // urlEncode turns spaces into "+", so "hi there" becomes "hi+there".
            intent.data = Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(message))
            context.startActivity(intent)

            showToast(context, "Twitter not install.", 4000)

        }
    }

    /**
     * Utility that returns the URL encoded version of the supplied string.
     *
     * @param s The string to URL encode.
     * @return The URL encoded version of the supplied string.
     */
    private fun urlEncode(s: String): String {
        try {
            return URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            return ""
        }

    }

    /**
     * objects must implement OnDialogYesNoClick and must be either a Fragment attached to a
     * context or a Context itself; otherwise the casts throw. The dialog is stored in cDialog and
     * cannot be cancelled by back or an outside touch. It closes only through what the listeners
     * do.
     */
    fun showDialogYesNo(objects: Any, msg: String, negative: String, positive: String) {
        val onDialogYesNoClick = objects as OnDialogYesNoClick

        val context: Context = when (objects) {
            is Fragment -> {
                objects.context!!
            }
            else -> {
                objects as Context
            }
        }

        cDialog = Dialog(context, R.style.TransparentProgressDialog)
        cDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        cDialog.setContentView(R.layout.dialog_common)

        // Makes the same thread-wide StrictMode change as DisplayInfo.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        cDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cDialog.window!!.attributes.windowAnimations = R.style.DialogAnimationOutUpInUp
        cDialog.setCanceledOnTouchOutside(false)
        cDialog.setCancelable(false)
        cDialog.show()

        val tvMsg = cDialog.findViewById<TextView>(R.id.tvMsg)
        val tvNegative = cDialog.findViewById<TextView>(R.id.tvNegative)
        val tvPositive = cDialog.findViewById<TextView>(R.id.tvPositive)
        val llEmpty = cDialog.findViewById<LinearLayout>(R.id.llEmpty)
        tvMsg.text = msg
        tvNegative.text = negative
        tvPositive.text = positive

        // An empty label hides its own button, and an empty label on either side also hides
        // llEmpty. With negative "" and positive "OK", only the OK button remains.
        when {
            negative.isEmpty() or positive.isEmpty() -> llEmpty.visibility = View.GONE
        }
        when {
            negative.isEmpty() -> tvNegative.visibility = View.GONE
        }
        when {
            positive.isEmpty() -> tvPositive.visibility = View.GONE
        }

        tvNegative.setOnClickListener(CommonUtilsNoClickListener(onDialogYesNoClick))
        tvPositive.setOnClickListener(CommonUtilsYesClickListener(onDialogYesNoClick))
    }

    /**
     * Reads the stored user JSON and starts an activity in a new, cleared task. It opens My
     * Profile when profile_completed is "true" in any letter case, and Lets Play otherwise. Both
     * paths set Constant.isMenuClick and record the chosen menu title in Constant.afterClick.
     */
    fun checkMyProfile(context: Context) {
        val jsonData = Preferences.getPreference(context, Constant.PREFERENCE_USER_DETAIL)
        val gson = Gson()
        val loginData = gson.fromJson<LoginData>(jsonData,
            object : TypeToken<LoginData>() {}.type)
        if (loginData.profile_completed.equals("true", ignoreCase = true)) {
            Constant.isMenuClick = true
            Constant.afterClick = context.getString(R.string.menu_my_profile)
            context.startActivity(Intent(context, MyProfileActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else {
            Constant.isMenuClick = true
            Constant.afterClick = context.getString(R.string.title_lets_paly)
            context.startActivity(Intent(context, LetsPlayActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * Returns the My Profile menu title only when the login flag is set and the stored profile is
     * complete. Every other case, including logged out, gives the Home title. The JSON is parsed
     * only when logged in.
     */
    fun isFrom(context: Context): String {
        val jsonData = Preferences.getPreference(context, Constant.PREFERENCE_USER_DETAIL)
        return when {
            Preferences.getPreference_boolean(context, Constant.PREFERENCE_IS_LOGIN) -> {
                val gson = Gson()
                val loginData = gson.fromJson<LoginData>(jsonData,
                    object : TypeToken<LoginData>() {}.type)
                when {
                    loginData.profile_completed.equals("true", ignoreCase = true) -> {
                        context.getString(R.string.menu_my_profile)
                    }
                    else -> {
                        context.getString(R.string.menu_home)
                    }
                }
            }
            else -> {
                context.getString(R.string.menu_home)
            }
        }
    }

    /**
     * Throws through getUserDetails when no user is stored.
     */
    fun getApiToken(context: Context): String {
        return getUserDetails(context).api_token.toString()
    }

    /**
     * The activity must implement OnWorkoutDialogClick; its three cards pass that callback to
     * their listeners. Like the other workout dialogs, this one is full screen, cannot be
     * cancelled by back, and is stored in a field (rwDialog here) so it can be dismissed later.
     */
    fun showResumeWorkoutDialog(context: Activity) {
        val onWorkoutDialogClick = context as OnWorkoutDialogClick
        rwDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        val myInflater = context.layoutInflater
        val myView = myInflater.inflate(R.layout.dialog_resume_workout, null)
        rwDialog.setContentView(myView)
        rwDialog.setCancelable(false)

        // The window attributes are copied now, widened to MATCH_PARENT, and assigned back only
        // after show().
        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(rwDialog.window!!.attributes)
        rwDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT


        rwDialog.findViewById<ImageView>(R.id.imgEndWorkout).setImageBitmap(IconicsBitmap(context,
                                                                                           FontAwesome.Icon.faw_times,
                                                                                           ContextCompat.getColor(context,
                                                                                                                  R.color.white)))
        rwDialog.findViewById<CardView>(R.id.cardRestartCircuit).setOnClickListener(CommonUtilsResumeWorkoutFirstClickListener(
            onWorkoutDialogClick))
        rwDialog.findViewById<CardView>(R.id.cardEndWorkout).setOnClickListener(CommonUtilsResumeWorkoutSecondClickListener(onWorkoutDialogClick))
        rwDialog.findViewById<CardView>(R.id.cardRW).setOnClickListener(CommonUtilsResumeWorkoutThirdClickListener(onWorkoutDialogClick))

        rwDialog.show()
        rwDialog.window!!.attributes = wlmp

    }

    /**
     * Uses the same full-screen pattern, stored in rcDialog, with two cards wired to the callback.
     */
    fun showRestartCircuitDialog(context: Activity) {
        val onWorkoutDialogClick = context as OnWorkoutDialogClick
        rcDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        val myInflater = context.layoutInflater
        val myView = myInflater.inflate(R.layout.dialog_restart_circuit, null)
        rcDialog.setContentView(myView)
        rcDialog.setCancelable(false)

        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(rcDialog.window!!.attributes)
        rcDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT

        rcDialog.findViewById<CardView>(R.id.cardQuiteWorkout).setOnClickListener(CommonUtilsRestartCircuitNoClickListener(
            onWorkoutDialogClick))
        rcDialog.findViewById<CardView>(R.id.cardMarkAsCompleted).setOnClickListener(CommonUtilsRestartCircuitYesClickListener(
            onWorkoutDialogClick))

        rcDialog.show()
        rcDialog.window!!.attributes = wlmp
    }

    /**
     * Uses the same full-screen pattern, stored in qwDialog, with two cards wired to the callback.
     * It adds a vertical RecyclerView that shows list through WorkoutFeedBackAdapter.
     */
    fun showQuiteWorkoutDialog(context: Activity, list: ArrayList<WorkoutFeedBackList>) {
        val onWorkoutDialogClick = context as OnWorkoutDialogClick
        qwDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        val myInflater = context.layoutInflater
        val myView = myInflater.inflate(R.layout.dialog_quit_workout, null)
        qwDialog.setContentView(myView)
        qwDialog.setCancelable(false)

        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(qwDialog.window!!.attributes)

        qwDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT

        val workoutFeedBackAdapter = WorkoutFeedBackAdapter(context, list)
        qwDialog.findViewById<RecyclerView>(R.id.rvWorkoutFeedBack).layoutManager = CommonUtilsQuiteWorkoutLayoutManager(context,
            context, RecyclerView.VERTICAL, false)
        qwDialog.findViewById<RecyclerView>(R.id.rvWorkoutFeedBack).adapter = workoutFeedBackAdapter
        workoutFeedBackAdapter.notifyDataSetChanged()

        qwDialog.findViewById<CardView>(R.id.cardFeedBack).setOnClickListener(CommonUtilsQuiteWorkoutNoClickListener(onWorkoutDialogClick))
        qwDialog.findViewById<CardView>(R.id.cardCancel).setOnClickListener(CommonUtilsQuiteWorkoutYesClickListener(onWorkoutDialogClick))

        qwDialog.show()
        qwDialog.window!!.attributes = wlmp

    }

    /**
     * Uses the same full-screen pattern, stored in fBDialog. The close image uses a shared
     * listener object, while the submit card's listener gets the activity and the callback.
     */
    fun showFeedBackDialog(context: Activity) {
        val onWorkoutDialogClick = context as OnWorkoutDialogClick
        fBDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        val myInflater = context.layoutInflater
        val myView = myInflater.inflate(R.layout.dialog_feedback, null)
        fBDialog.setContentView(myView)
        fBDialog.setCancelable(false)

        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(fBDialog.window!!.attributes)
        fBDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT


        fBDialog.findViewById<ImageView>(R.id.imgClose).setImageBitmap(IconicsBitmap(context,
                                                                                     FontAwesome.Icon.faw_times,
                                                                                     ContextCompat.getColor(context,
                                                                                                            R.color.black)))

        fBDialog.findViewById<ImageView>(R.id.imgClose).setOnClickListener(CommonUtilsFeedBackCloseListener)
        fBDialog.findViewById<CardView>(R.id.cardSubmit).setOnClickListener(CommonUtilsFeedBackSubmitListener(context,
                                                                                                   onWorkoutDialogClick))

        fBDialog.show()
        fBDialog.window!!.attributes = wlmp
    }

    /**
     * Uses the same full-screen pattern, but the dialog is kept in a local. Only
     * CommonUtilsPayNowClickListener, which receives the dialog, url and activity, holds a
     * reference that can close it.
     */
    fun showPayNowDialog(context: Activity, url: String, content: String) {
        val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
        val myInflater = context.layoutInflater
        dialog.setContentView(myInflater.inflate(R.layout.dialog_pay_now, null))
        dialog.setCancelable(false)

        val wlmp = WindowManager.LayoutParams()
        wlmp.copyFrom(dialog.window!!.attributes)
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN)

        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT

        dialog.findViewById<TextView>(R.id.tvPayContent).text = content
        dialog.findViewById<CardView>(R.id.cardOk).setOnClickListener(CommonUtilsPayNowClickListener(url, context, dialog))

        dialog.show()
        dialog.window!!.attributes = wlmp
    }

    /**
     * Marks a menu click, moves afterClick into beforeClick and sets afterClick to Home. It then
     * deletes the login flag and stored user JSON, starts HomeActivity, and finishes this activity
     * together with the activities below it that share its affinity.
     */
    fun userLogout(context: Activity) {
        Constant.isMenuClick = true
        Constant.beforeClick = Constant.afterClick
        Constant.afterClick = context.getString(R.string.menu_home)
        Preferences.removePreference(context, Constant.PREFERENCE_IS_LOGIN)
        Preferences.removePreference(context, Constant.PREFERENCE_USER_DETAIL)
        context.startActivity(Intent(context, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        context.finishAffinity()
    }

    /**
     * Clears the same preferences as userLogout, but sets isMenuClick to false and starts
     * BlockUserActivity on top; the current activity is not finished. After this, getUserDetails
     * throws until login data is stored again.
     */
    fun userBlock(context: Activity) {
        Constant.isMenuClick = false
        Constant.beforeClick = Constant.afterClick
        Constant.afterClick = context.getString(R.string.menu_home)
        Preferences.removePreference(context, Constant.PREFERENCE_IS_LOGIN)
        Preferences.removePreference(context, Constant.PREFERENCE_USER_DETAIL)
        context.startActivity(Intent(context, BlockUserActivity::class.java))

    }

}
