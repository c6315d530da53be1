/*
 * Shows a profile form filled from the stored user details, lets the user change the fields, pick
 * a birth date and take or choose a photo that UCrop crops, then validates the form and posts it
 * as a multipart request. onCreate runs init, which loads the user and fills the views through
 * setValues, and then onClick, which wires the buttons. The chooser started by pickImg comes back
 * through onActivityResult, which hands the image to UCrop. The crop result replaces the shared
 * file that apiCallForProfileUpdate uploads as the "image" part. birthDate is shared the same way:
 * setValues or the date picker set it, and isValidate reformats it before the request. LOAD_API
 * remembers that an update was started, so a NO_INTERNET broadcast received while the screen is
 * resumed can send it again.
 */
package com.callevex.essentials.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.model.LoginData
import com.callevex.essentials.webservice.RequestInterface
import com.yalantis.ucrop.UCrop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UpdateProfileActivity : AppCompatActivity() {

    /**
     * Holds the CommonUtils object itself; all toasts, dialogs, field reads and stored-user access
     * go through it.
     */
    private lateinit var cUtils: CommonUtils
    /**
     * Collects the Rx subscription of each update request started by apiCallForProfileUpdate.
     */
    private lateinit var mCompositeDisposable: CompositeDisposable
    /**
     * Progress dialog created anew for each request and dismissed on success, on error and on a
     * thrown exception; lateinit, so it is only read after a request has assigned it.
     */
    private lateinit var dialog: Dialog
    private lateinit var filter: IntentFilter
    private lateinit var receiver: BroadcastReceiver
    private lateinit var user: LoginData

    /**
     * LOAD_API is compared with this value in callInterruptedApi. The starting LOAD_API of 0 means
     * no update has been started, so a broadcast does nothing.
     */
    private var API_CALL_REQUEST_FOR_PROFILE_UPDATE = 1
    private var LOAD_API = 0
    /**
     * Request codes: PERMISSIONS is matched in onRequestPermissionsResult, and the two image codes
     * are matched in onActivityResult.
     */
    private var PERMISSIONS = 1008
    private var IMAGE_PICK_CODE = 108
    private var IMAGE_CROP_CODE = 801

    private val TAG = "UpdateProfileActivity"
    private lateinit var myCalendar: Calendar
    /**
     * Value sent as birth_date. setValues copies it from the stored user, updateLabel writes it as
     * dd-MM-yyyy, and isValidate rewrites it just before the request.
     */
    private var birthDate = ""

    /**
     * Absolute path of the camera output file. The gallery is refreshed with it, and cropImg uses
     * it as the UCrop destination.
     */
    private var imgStoragePath = ""

    /**
     * Set in pickImg to the camera output file and replaced by the UCrop output after a crop;
     * apiCallForProfileUpdate uploads whatever it points to when that file exists.
     */
    private lateinit var file: File
    /**
     * Base64 text of the bitmap delivered under IMAGE_CROP_CODE.
     */
    private var img = ""

    /**
     * Writes the picked day into myCalendar, so the next DatePickerDialog opens on that day, and
     * then refreshes the label and birthDate.
     */
    private var date: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            updateLabel()
        }

    /**
     * setContentView must run before init, because setValues looks views up; init must run before
     * onClick, because the click handlers read cUtils and myCalendar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = getString(R.string.menu_update_profile)

        init()
        onClick()
    }

    private fun init() {
        cUtils = CommonUtils
        // Loads the stored LoginData; setValues then copies each field into the form.
        user = cUtils.getUserDetails(this)
        Log.d(TAG, "LoginData>> $user")
        if (user != null) {
            setValues()
        }

        mCompositeDisposable = CompositeDisposable()

        // retry the interrupted api call on NO_INTERNET broadcast
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        // The receiver does nothing unless LOAD_API shows that an update request was started.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }

        // Starts at the current date; the stored birth date is not parsed into it, so the picker
        // opens on today until a date has been picked.
        myCalendar = Calendar.getInstance()
    }

    /**
     * The label and birthDate both use dd-MM-yyyy (isValidate rewrites birthDate as yyyy-MM-dd
     * for the request). Locale.US keeps the digits ASCII on any
     * device locale. For example, year 1995, monthOfYear 2 and day 7 give "07-03-1995", because
     * the month is zero-based.
     */
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        val dateFormat = SimpleDateFormat(myFormat, Locale.US)
        val tvDOB = findViewById<TextView>(R.id.tvDOB)
        tvDOB.text = dateFormat.format(myCalendar.time)

        birthDate = dateFormat.format(myCalendar.time)
    }

    /**
     * Each handler looks up its views when clicked, so the listeners hold no view state of their
     * own.
     */
    private fun onClick() {
        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        val cvSelectProfileImg = findViewById<CardView>(R.id.cvSelectProfileImg)
        cvSelectProfileImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                selectImg()
            }
        })

        val cvUpdate = findViewById<CardView>(R.id.cvUpdate)
        cvUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                isValidate()
            }
        })

        val cvDOB = findViewById<CardView>(R.id.cvDOB)
        cvDOB.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens on myCalendar's year, zero-based month and day, and passes the chosen date
                // to the date listener.
                DatePickerDialog(
                    this@UpdateProfileActivity, date, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })
    }

    /**
     * Runs from init and again after a successful update with the server's user, so the form
     * always shows the latest stored profile. The birth_date copy uses !!, so a null birth_date
     * throws NullPointerException here.
     */
    private fun setValues() {
        // With skipMemoryCache(true) the image is not taken from Glide's memory cache, so a refill
        // after an update loads it from the disk cache or the network.
        Glide.with(this@UpdateProfileActivity)
            .load(user.profile)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
            )
            .into(findViewById<ImageView>(R.id.ivProfile))

        val etName = findViewById<EditText>(R.id.etName)
        etName.setText(user.name)

        val etEmail = findViewById<EditText>(R.id.etEmail)
        etEmail.setText(user.email)

        val etMobile = findViewById<EditText>(R.id.etMobile)
        etMobile.setText(user.mobile)

        val tvDOB = findViewById<TextView>(R.id.tvDOB)
        tvDOB.text = user.birth_date
        birthDate = user.birth_date!!

        val etPosition = findViewById<EditText>(R.id.etPosition)
        etPosition.setText(user.position)

        val etTeam = findViewById<EditText>(R.id.etTeam)
        etTeam.setText(user.team)

        val etHeight = findViewById<EditText>(R.id.etHeight)
        etHeight.setText(user.height)

        val etStartingHeight = findViewById<EditText>(R.id.etStartingHeight)
        etStartingHeight.setText(user.starting_height)

        val etCurrentWeight = findViewById<EditText>(R.id.etCurrentWeight)
        etCurrentWeight.setText(user.current_weight)

        val etGoalWeight = findViewById<EditText>(R.id.etGoalWeight)
        etGoalWeight.setText(user.goal_weight)
    }

    /**
     * On API 23 and above, checks read-storage, then camera, then write-storage, and requests the
     * first missing one together with every one after it. For example, read granted and camera
     * missing asks for camera and write. Below API 23 permissions come with the install, so the
     * picker opens at once.
     */
    private fun selectImg() {
        // Check if we're running on Android 6.0 or higher
        val currentAPIVersion = Build.VERSION.SDK_INT
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        pickImg()
                    } else {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            PERMISSIONS
                        )
                    }
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), PERMISSIONS
                    )
                }
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSIONS
                )
            }
        } else {
            pickImg()
        }
    }

    // launch gallery intent with camera intent
    fun pickImg() {
        var chooserIntent: Intent? = null
        var intentList: ArrayList<Intent> = ArrayList()
        val pickIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePhotoIntent.putExtra("return-data", true)

        // The !! throws if no output file can be made; its path is kept for the gallery refresh
        // and for cropping.
        file = cUtils.getOutputMediaFile(1)!!
        if (file != null) {
            imgStoragePath = file.absolutePath
        }

        // With EXTRA_OUTPUT the camera writes the full image into file, so its result intent
        // usually carries no data Uri, and onActivityResult falls back to file.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cUtils.getOutputMediaFileUri(this,file))
        intentList = addIntentsToList(intentList, pickIntent)
        intentList = addIntentsToList(intentList, takePhotoIntent)
        // The last targeted intent becomes the chooser's main target and the rest go in as
        // EXTRA_INITIAL_INTENTS. For example, two gallery apps and one camera app give three
        // intents: the camera is the main one and the two galleries are extras.
        if (intentList.size > 0) {
            chooserIntent = Intent.createChooser(
                intentList.removeAt(intentList.size - 1),
                getString(R.string.up_select_profile_img)
            )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList.toTypedArray<Parcelable>()
            )
        }
        startActivityForResult(chooserIntent, IMAGE_PICK_CODE)
    }

    // to add alternative choises on device to browse images
    private fun addIntentsToList(
        list: ArrayList<Intent>,
        intent: Intent
    ): ArrayList<Intent> {
        val resInfo = packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(packageName)
            list.add(targetedIntent)
        }
        return list
    }

    /**
     * Checks fields in a fixed order: name, email present, email format, mobile present, mobile
     * length, then date of birth. It stops at the first failure, putting an error on that field,
     * clearing the errors of earlier fields and showing a toast. When everything passes, it clears
     * all errors, converts the date and sends the update.
     */
    private fun isValidate() {
        //Name validation
        val etName = findViewById<EditText>(R.id.etName)
        if (cUtils.isEmpty(etName)) {
            etName.error = getString(R.string.up_err_name)
            cUtils.showToast(this, getString(R.string.up_err_name), Toast.LENGTH_SHORT)
            return
        }

        //Email validation
        val etEmail = findViewById<EditText>(R.id.etEmail)
        if (cUtils.isEmpty(etEmail)) {
            etName.error = null
            etEmail.error = getString(R.string.up_err_email)
            cUtils.showToast(this, getString(R.string.up_err_email), Toast.LENGTH_SHORT)
            return
        }

        if (!cUtils.isEmailValid(cUtils.getText(etEmail))) {
            etEmail.error = getString(R.string.up_err_valid_email)
            cUtils.showToast(this, getString(R.string.up_err_valid_email), Toast.LENGTH_SHORT)
            return
        }

        val etMobile = findViewById<EditText>(R.id.etMobile)
        if (cUtils.isEmpty(etMobile)) {
            etName.error = null
            etEmail.error = null
            etMobile.error = getString(R.string.reg_empty_mobile_number)
            cUtils.showToast(this, getString(R.string.reg_empty_mobile_number), Toast.LENGTH_SHORT)
            return
        }

        // Counts the characters getText returns, so "987654321" (9) is rejected and any text of 10
        // or more passes.
        if (cUtils.getText(etMobile).length < 10) {
            etName.error = null
            etEmail.error = null
            etMobile.error = getString(R.string.reg_valid_mobile_number)
            cUtils.showToast(this, getString(R.string.reg_valid_mobile_number), Toast.LENGTH_SHORT)
            return
        }

        val tvDOB = findViewById<TextView>(R.id.tvDOB)
        if (cUtils.isEmpty(tvDOB)) {
            etName.error = null
            etEmail.error = null
            etMobile.error = null
            tvDOB.error = getString(R.string.up_err_dob)
            cUtils.showToast(this, getString(R.string.up_err_dob), Toast.LENGTH_SHORT)
            return
        }

        // All checks passed, so any error left from an earlier attempt is cleared before sending.
        etName.error = null
        etEmail.error = null
        etMobile.error = null
        tvDOB.error = null

        val etPosition = findViewById<EditText>(R.id.etPosition)
        etPosition.error = null

        val etTeam = findViewById<EditText>(R.id.etTeam)
        etTeam.error = null


        //Convert DOB date format
        try {
            // A picked date is held as dd-MM-yyyy for display and rewritten as yyyy-MM-dd for the
            // request, e.g. "07-03-1995" becomes "1995-03-07". The stored date comes as yyyy-MM-dd:
            // the strict parse fails on it, and the catch leaves birthDate to be sent as it is.
            @SuppressLint("SimpleDateFormat")
            val spf = SimpleDateFormat("dd-MM-yyyy")
            spf.isLenient = false
            val newDate = spf.parse(birthDate)
            spf.applyPattern("yyyy-MM-dd")
            birthDate = spf.format(newDate)
        } catch (error: Exception) {
            error.message
        }

        apiCallForProfileUpdate()
    }

    /**
     * Called by the NO_INTERNET receiver. LOAD_API stays set after a request ends, so each such
     * broadcast while the screen is resumed sends the update again.
     */
    private fun callInterruptedApi() {
        if (LOAD_API == API_CALL_REQUEST_FOR_PROFILE_UPDATE) {
            apiCallForProfileUpdate()
        }
    }

    private fun apiCallForProfileUpdate() {
        // Marked before the network check, so an attempt that found no network can be retried by
        // the broadcast.
        LOAD_API = API_CALL_REQUEST_FOR_PROFILE_UPDATE
        // When this returns false, nothing is sent and no dialog is created.
        if (cUtils.isNetworkAvailableWithDialog(
                this,
                findViewById<LinearLayout>(R.id.llUpdateProfileActivity)
            )
        ) {
            dialog = cUtils.createDialog(this)
            val mApiService = RequestInterface.Factory.create(this)
            // Each form value becomes a text/plain multipart part keyed by the server field name;
            // birth_date takes birthDate as isValidate left it.
            val map = HashMap<String, RequestBody>()
            map["api_token"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getApiToken(this)
            )
            map["name"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etName))
            )
            map["email"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etEmail))
            )
            map["mobile"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etMobile))
            )
            map["birth_date"] = RequestBody.create(
                MediaType.parse("text/plain"), birthDate
            )
            map["position"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etPosition))
            )
            map["team"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etTeam))
            )
            map["height"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etHeight))
            )
            map["starting_height"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etStartingHeight))
            )
            map["current_weight"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etCurrentWeight))
            )
            map["goal_weight"] = RequestBody.create(
                MediaType.parse("text/plain"),
                cUtils.getText(findViewById<EditText>(R.id.etGoalWeight))
            )

            // file is assigned as soon as pickImg opens the chooser, before any image is chosen.
            // If it was never assigned or never written (the chooser cancelled), an empty "image"
            // part with an empty filename is sent so the form always carries that field.
            val imgFile = if (this::file.isInitialized) {
                if (file != null) {
                    if (file.exists()) {
                        val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
                        MultipartBody.Part.createFormData("image", file.getName(), reqFile)
                    } else {
                        val reqFile = RequestBody.create(MediaType.parse("image/*"), "")
                        MultipartBody.Part.createFormData("image", "", reqFile)
                    }
                } else {
                    val reqFile = RequestBody.create(MediaType.parse("image/*"), "")
                    MultipartBody.Part.createFormData("image", "", reqFile)
                }
            } else {
                val reqFile = RequestBody.create(MediaType.parse("image/*"), "")
                MultipartBody.Part.createFormData("image", "", reqFile)
            }

            try {
                // subscribeOn(io) runs the network call off the main thread, and
                // observeOn(mainThread) brings the Response back for the UI work.
                mCompositeDisposable.add(
                    mApiService.ApiCallForProfileUpdate(map, imgFile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            Log.d(TAG, "ApiCallForProfileUpdate>> Result>> " + response.body())
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // A non-empty show flag equal to "true" in any letter case shows the
                            // server message as a toast. Status "200" with usable data replaces
                            // user, stores it as JSON under PREFERENCE_USER_DETAIL and refills the
                            // form. Constant.AUTHENTICATION logs the user out, and
                            // Constant.BLOCK_USER hands off to userBlock.
                            if (response.body()!! != null) {
                                //check ApiCallForProfileUpdate show and message
                                if (response.body()!!.show != null &&
                                    !response.body()!!.show.equals(
                                        ""
                                    )
                                ) {
                                    if (response.body()!!.show.equals("true", true)) {
                                        cUtils.showToast(
                                            this,
                                            response.body()!!.message!!,
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }
                                if (response.body()!!.status!!.length > 0 && response.body()!!.status.equals(
                                        "200"
                                    )
                                ) {
                                    // Data that is null, equal to "" or equal to "{}" leaves the
                                    // current user and form as they were.
                                    if (response.body()!!.data != null && !response.body()!!.data!!.equals(
                                            ""
                                        ) && !response.body()!!.data!!.equals("{}")
                                    ) {
                                        user = response.body()!!.data!!

                                        Preferences.setPreference(
                                            this,
                                            Constant.PREFERENCE_USER_DETAIL,
                                            Gson().toJson(user)
                                        )

                                        setValues()
                                    }
                                } else if (response.body()!!.status.equals(Constant.AUTHENTICATION)) {
                                    cUtils.userLogout(this)
                                } else if (response.body()!!.status.equals(Constant.BLOCK_USER)) {
                                    cUtils.userBlock(this)
                                }
                            }
                        }, { error ->
                            error.message
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // A failed request, such as a network or parse error, dismisses the
                            // progress dialog and shows the generic error dialog on the root
                            // layout.
                            cUtils.DisplaySomethingWrongDialog(
                                this,
                                findViewById<LinearLayout>(R.id.llUpdateProfileActivity)
                            )
                        })
                )
            } catch (error: Exception) {
                // Catches exceptions thrown while the request is being built or subscribed, and
                // handles them like a failed request.
                error.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                cUtils.DisplaySomethingWrongDialog(
                    this,
                    findViewById<LinearLayout>(R.id.llUpdateProfileActivity)
                )
            }

        }
    }

    /**
     * Crops a gallery image into the camera output path at a 4:5 aspect ratio, at most 469 by 614
     * pixels; UCrop answers under UCrop.REQUEST_CROP.
     */
    private fun cropImg(selectedImage: Uri) {
        UCrop.of(selectedImage, Uri.parse(imgStoragePath))
            .withAspectRatio(4f, 5f)
            .withMaxResultSize(469, 614)
            .start(this@UpdateProfileActivity)
    }

    /**
     * Loads the bitmap through Glide into a custom target that sets ivProfile, and falls back to
     * ic_user_main when loading fails; exceptions thrown while starting the load are swallowed.
     */
    private fun setImageProfile(bitmap: Bitmap) {
        try {
            Glide.with(this@UpdateProfileActivity)
                .asBitmap()
                .load(bitmap)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                ).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<ImageView>(R.id.ivProfile).setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        findViewById<ImageView>(R.id.ivProfile).setImageResource(R.drawable.ic_user_main)
                    }
                })
        } catch (error: Exception) {
            error.message
        }
    }

    /**
     * Walks the results in order. pickImg runs only on reaching the last index with every earlier
     * entry granted; the first denial opens this app's settings page and stops the loop. For
     * example, [granted, denied] opens settings, and an empty result does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS) {
            for (i in grantResults.indices) {
                if (grantResults.size != 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (i == grantResults.size - 1) {
                        pickImg()
                    }
                } else {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.fromParts("package", packageName, null)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                    break
                }
            }
        }
    }

    /**
     * A pick result with a data Uri comes from a gallery app and is cropped into imgStoragePath.
     * One without a Uri, or with no intent at all, is treated as a camera capture, and file is
     * cropped in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_PICK_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Log.d(TAG, "Camera Capture if >> $data")
                    if (data.data != null) {
                        cropImg(data.data!!)
                    } else {
                        // Registers the captured file with the gallery before cropping it.
                        cUtils.refreshGallery(this,imgStoragePath)

                        try {
                            if(file!=null){
                                if(Uri.fromFile(file) != null){
                                    // Source and destination are both file, so after cropping file
                                    // holds the cropped image; a failure to start UCrop is
                                    // swallowed.
                                    UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                                        .withAspectRatio(4f, 5f)
                                        .withMaxResultSize(469, 614)
                                        .start(this@UpdateProfileActivity)
                                }
                            }
                        }catch (e:Exception){

                        }

                    }
                } else {

                    try {
                        if(file!=null){
                            if(Uri.fromFile(file) != null){
                                // Same in-place crop of file, for a camera result that came back
                                // with no intent.
                                UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                                    .withAspectRatio(4f, 5f)
                                    .withMaxResultSize(469, 614)
                                    .start(this@UpdateProfileActivity)
                            }
                        }
                    }catch (e:Exception){

                    }
                }
            }
        } else if (requestCode == IMAGE_CROP_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Reads the Bitmap under the "data" extra, keeps its Base64 text in img and
                    // shows it; the !! calls throw when the extras or the bitmap are missing.
                    val extras = data.extras!!
                    if (extras != null) {
                        val photo: Bitmap? = extras.getParcelable<Bitmap>("data")!!
                        if (photo != null) {
                            img = cUtils.getEncoded64ImageStringFromBitmap(photo)
                            setImageProfile(photo)
                        }
                    }
                }
            }
        }else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val resultUri = UCrop.getOutput(data)!!
                    // Pointing file at the crop output makes the next update upload the cropped
                    // image and show it in ivProfile.
                    file = File(resultUri.path!!)

                    findViewById<ImageView>(R.id.ivProfile).setImageURI(resultUri)
                } catch (error: Exception) {
                }
            }
            // A UCrop error result takes the same steps, using whatever output Uri the intent
            // carries; exceptions are swallowed.
            if (resultCode == UCrop.RESULT_ERROR && data != null) {
                try {
                    val resultUri = UCrop.getOutput(data)!!
                    file = File(resultUri.path!!)

                    findViewById<ImageView>(R.id.ivProfile).setImageURI(resultUri)
                } catch (error: Exception) {

                }
            }
        }else {
            try {
                // Shows UCrop's error message as a toast when the request code equals
                // UCrop.RESULT_ERROR.
                if (requestCode == UCrop.RESULT_ERROR && data != null) {
                    val cropError = UCrop.getError(data)!!
                    cUtils.showToast(this,cropError.message.toString(), Toast.LENGTH_SHORT)
                }
            } catch (error: Exception) {

            }
        }
    }


    override fun onResume() {
        try {
            // Registered while the screen is resumed, so NO_INTERNET retries only happen while it
            // is in the foreground.
            registerReceiver(receiver, filter)
        } catch (error: Exception) {
            error.message
        }

        super.onResume()
    }

    override fun onPause() {
        try {
            if (receiver != null) {
                // onPause unregisters the receiver. When onStop repeats this, unregisterReceiver
                // throws IllegalArgumentException because the receiver is no longer registered,
                // and the catch absorbs it.
                unregisterReceiver(receiver)
            }
        } catch (error: Exception) {
            error.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (error: Exception) {
            error.message
        }
        super.onStop()
    }
}
