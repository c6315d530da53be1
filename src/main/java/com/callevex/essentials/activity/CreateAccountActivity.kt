/*
 * Runs a sign-up screen that collects profile and card details, validates them, turns the card
 * into a Stripe token and posts everything to the register endpoint. Control flows from onClick to
 * isValidate, then getStripeToken, whose success callback calls apiCallForRegister. On a 200
 * status it stores the user and opens the congratulation screen. Shared fields carry state between
 * steps: the spinner listeners fill expMonth and expYear, and the date picker fills birthDate and
 * the label. The token callback fills stirpeToken. LOAD_API records the pending call so that a
 * NO_INTERNET broadcast, received while the screen is resumed, can repeat the register request.
 */
package com.callevex.essentials.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callevex.essentials.R
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.webservice.RequestInterface
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_create_account.*

class CreateAccountActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    private lateinit var cUtils: CommonUtils
    private lateinit var mCompositeDisposable: CompositeDisposable
    private lateinit var filter: IntentFilter
    // Holds the id of the last request started. It is zero until apiCallForRegister runs, so a
    // NO_INTERNET broadcast before then does nothing.
    private var LOAD_API = 0
    private lateinit var receiver: BroadcastReceiver
    private lateinit var dialog: Dialog
    private lateinit var myCalendar: Calendar
    private lateinit var preCalendar: Calendar
    // Index 0 of each list is a "select" placeholder, so a spinner position of 0 means no choice
    // and onItemSelected stores 0 for it.
    private var yearArray = ArrayList<String>()
    private var monthArray = ArrayList<String>()
    // These stay 0 until a real spinner item is picked; isValidate treats 0 as missing.
    private var expYear = 0
    private var expMonth = 0
    private var API_CALL_REQUEST_FOR_REGISTER = 1
    private val TAG = "CreateAccountActivity"
    // position, details, number and subscriptionId come from intent extras. The first two only
    // build the title; the last two are sent in the register body.
    private var position = ""
    private var details = ""
    private var number = ""
    private var subscriptionId = ""
    // Starts as "1" and is replaced by the tag of whichever radio button gets checked.
    private var paymentMode = "1"
    // Set from the token id in the Stripe success callback, before apiCallForRegister reads it.
    private var stirpeToken = ""
    private var stripe_public_key = ""
    private var stripe_private_key = ""
    // updateLabel sets this in dd-MM-yyyy form; isValidate then rewrites it as yyyy-MM-dd before
    // the request.
    private var birthDate = ""
    // Card-number text length after the previous afterTextChanged pass, used to tell typing from
    // deleting.
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        tvHeader.text = getString(R.string.menu_sign_up)
        init()
    }


    /**
     * initialization
     */
    private fun init() {
        if (intent.hasExtra(Constant.PLAYER_POSITION))
            // toString() on a null extra yields the text "null" rather than an empty value.
            position = intent?.getStringExtra(Constant.PLAYER_POSITION).toString()

        if (intent.hasExtra(Constant.PLAYER_DETAILS))
            details = intent?.getStringExtra(Constant.PLAYER_DETAILS).toString()

        tvTitle.text = "$position - $details"
        if (intent.hasExtra(Constant.SUBSCRIPTION_ID))
            subscriptionId = intent?.getStringExtra(Constant.SUBSCRIPTION_ID).toString()

        if (intent.hasExtra(Constant.PLAYER_NUMBER))
            number = intent?.getStringExtra(Constant.PLAYER_NUMBER).toString()
        cUtils = CommonUtils
        mCompositeDisposable = CompositeDisposable()
        //retry the interrupted api when the NO_INTERNET broadcast arrives
        filter = IntentFilter()
        filter.addAction("NO_INTERNET")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callInterruptedApi()
            }
        }
        //current date and the date 10 years back, used to validate the date of birth
        myCalendar = Calendar.getInstance()
        preCalendar = Calendar.getInstance()
        // preCalendar is today minus ten years, the latest birth date the picker accepts.
        preCalendar.add(Calendar.YEAR, -10)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        yearArray.add(getString(R.string.select_year))
        // Adds the current year and the next ten, so the year list has 12 entries including the
        // placeholder.
        for (i in 0..10)
            yearArray.add((year + i).toString())
        monthArray.add(getString(R.string.select_month))
        for (i in 1..12)
            monthArray.add(i.toString())
        stripe_public_key = Preferences.getPreference(this, Constant.PUBLIC_KEY)
        stripe_private_key = Preferences.getPreference(this, Constant.SECRET_KEY)
        // The spinners need their adapters before onClick attaches the selection listeners.
        setSpinnerAdapter()
        onClick()
    }

    /**
     * set the month and year spinner adapter
     */
    private fun setSpinnerAdapter() {
        val yearAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, yearArray)
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerYear!!.adapter = yearAdapter

        val monthAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, monthArray)
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerMonth!!.adapter = monthAdapter
    }

    /**
     * call interrupted api
     */
    private fun callInterruptedApi() {
        // Only the register request can be repeated; any other LOAD_API value is ignored.
        if (LOAD_API == API_CALL_REQUEST_FOR_REGISTER) {
            apiCallForRegister()
        }
    }

    /**
     * setClickListener
     */
    private fun onClick() {
        cardNext.setOnClickListener(this)
        cardClose.setOnClickListener(this)
        cardDateBirth.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        llTnC.setOnClickListener(this)
        spinnerYear.onItemSelectedListener = this
        spinnerMonth.onItemSelectedListener = this

        // The payment mode is the checked button's tag, so each radio button must carry a tag or
        // toString() fails on null.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            paymentMode = findViewById<RadioButton>(checkedId).tag.toString()
        }

        etCardNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The lengths come from cUtils.getTextCard. When the text grows to length 4, 9 or
                // 14, a space is appended, giving groups of four such as "1234 5678 ". The setText
                // re-enters this method, but the longer text matches neither branch. Sixteen
                // digits therefore end at length 19, which isValidate requires.
                if (count <= cUtils.getTextCard(etCardNumber).length &&
                    (cUtils.getTextCard(etCardNumber).length == 4 || cUtils.getTextCard(etCardNumber).length == 9 || cUtils.getTextCard(etCardNumber).length == 14)
                ) {
                    etCardNumber.setText(cUtils.getTextCard(etCardNumber) + " ")
                    val pos = cUtils.getTextCard(etCardNumber).length
                    etCardNumber.setSelection(pos)
                } else if (count >= cUtils.getTextCard(etCardNumber).length && (cUtils.getTextCard(etCardNumber).length == 4 || cUtils.getTextCard(
                        etCardNumber
                    ).length == 9 || cUtils.getTextCard(etCardNumber).length == 14)
                ) {
                    // When deleting brings the length down to 4, 9 or 14, one more character is
                    // removed. Backspacing over the space after "1234" also removes the 4, leaving
                    // "123".
                    etCardNumber.setText(cUtils.getTextCard(etCardNumber).substring(0, cUtils.getTextCard(etCardNumber).length - 1))
                    val pos = cUtils.getTextCard(etCardNumber).length
                    etCardNumber.setSelection(pos)
                }
                // Updated after the re-entrant call, so the next pass compares against the final
                // text.
                count = cUtils.getTextCard(etCardNumber).length
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Both spinners share this listener, so the view id decides which expiry field is updated.
        when (parent!!.id) {
            R.id.spinnerMonth -> {
                if (position > 0) {
                    // Spinner position maps directly to the list index; for example, month
                    // position 3 parses "3".
                    expMonth = Integer.parseInt(monthArray[position])
                } else {
                    expMonth = 0
                }

            }
            R.id.spinnerYear -> {
                if (position > 0) {
                    expYear = Integer.parseInt(yearArray[position])
                } else {
                    expYear = 0
                }

            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cardNext -> {
                // Despite its name, isValidate returns nothing. It shows a toast for the first
                // failing check, or continues to tokenization.
                isValidate()
            }
            R.id.cardClose -> finish()
            R.id.cardDateBirth -> {
                // The picker opens on myCalendar, which is today until a valid date is accepted,
                // and the last accepted date after that.
                DatePickerDialog(
                    this, date, myCalendar
                        [Calendar.YEAR], myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
            R.id.ivBack -> finish()
            R.id.llTnC -> {
                startActivity(Intent(this, TermsAndConditionActivity::class.java))
            }
        }
    }

    /**
     * validation
     */
    fun isValidate() {
        // Checks run in screen order and stop at the first failure. The mobile number needs at
        // least 10 characters and the card number exactly 19, including spaces. Month and year
        // must be non-zero, the CVV exactly 3 characters, and the terms box checked.
        if (cUtils.isEmpty(etName)) {
            cUtils.showToast(
                this,
                getString(R.string.valid_name), Toast.LENGTH_SHORT
            )
        } else if (cUtils.isEmpty(etEmail)) {
            cUtils.showToast(
                this,
                getString(R.string.login_empty_email),
                Toast.LENGTH_SHORT
            )
        } else if (!cUtils.isEmailValid(cUtils.getText(etEmail)!!)) {
            cUtils.showToast(
                this,
                getString(R.string.login_valid_email), Toast.LENGTH_SHORT
            )
        }else if (cUtils.isEmpty(etMobile)) {
            cUtils.showToast(this, getString(R.string.reg_empty_mobile_number), Toast.LENGTH_SHORT)
        } else if (cUtils.getText(etMobile)!!.length < 10) {
            cUtils.showToast(this, getString(R.string.reg_valid_mobile_number), Toast.LENGTH_SHORT)
        } else if (cUtils.isEmpty(etPassword)) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.login_enter_password),
                Toast.LENGTH_SHORT
            )
        } else if (cUtils.isEmpty(tvDateBirth)) {
            cUtils.showToast(
                this,
                getString(R.string.reg_valid_dob_required), Toast.LENGTH_SHORT
            )
        } else if (cUtils.isEmpty(etCardHolderName)) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.valid_card_holder_name),
                Toast.LENGTH_SHORT
            )
        } else if (cUtils.isEmpty(etCardNumber)) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.valid_card_number),
                Toast.LENGTH_SHORT
            )
        } else if (etCardNumber.text.toString().length != 19) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.error_valid_card_number),
                Toast.LENGTH_SHORT
            )
        } else if (expMonth == 0) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.valid_month),
                Toast.LENGTH_SHORT
            )
        } else if (expYear == 0) {
            cUtils.showToast(
                this@CreateAccountActivity,
                getString(R.string.valid_year),
                Toast.LENGTH_SHORT
            )
        } else if (cUtils.isEmpty(etCVV)) {
            cUtils.showToast(this@CreateAccountActivity, getString(R.string.valid_cvv), Toast.LENGTH_SHORT)
        } else
            if (etCVV.text.toString().length != 3) {
                cUtils.showToast(
                    this@CreateAccountActivity,
                    getString(R.string.error_valid_cvv_number),
                    Toast.LENGTH_SHORT
                )
            } else if (!cbTnC.isChecked) {
                cUtils.showToast(
                    this, getString(R.string.reg_valid_t_n_c),
                    Toast.LENGTH_SHORT
                )
            } else {

                try {
                    // The label holds dd-MM-yyyy (see updateLabel); birthDate is sent as yyyy-MM-dd,
                    // made from the label on each try. If parsing throws, the exception is
                    // swallowed and birthDate is sent unchanged.
                    val formatter = SimpleDateFormat("dd-MM-yyyy")
                    val value = formatter.parse(tvDateBirth.text.toString())
                    formatter.applyPattern("yyyy-MM-dd")
                    birthDate=formatter.format(value)
                } catch (ex: Exception) {
                    ex.message
                }

                //card validation
                //Create an instance of Card with params entered by User
                var card = Card.Builder(
                    etCardNumber.text.toString(),
                    expMonth,
                    expYear,
                    etCVV.text.toString()
                ).build()


                // Stripe's own check runs after the local checks; only a card that passes it is
                // sent for a token.
                if (card.validateCard()) {
                    card?.let {
                        getStripeToken(it)
                    }
                } else {
                    cUtils.showToast(
                        this@CreateAccountActivity,
                        "Please enter valid card",
                        Toast.LENGTH_SHORT
                    )
                }

            }
    }

    // The date is rejected unless it falls on or before the date ten years ago. For example, a
    // date nine years back clears the label and shows the age toast.
    var date: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val preDate = preCalendar.time
            val selectedDate = calendar.time
            val formatting = SimpleDateFormat("dd-MM-yyyy")
            // Formatting both dates to dd-MM-yyyy and parsing them back drops the time of day, so
            // picking exactly ten years back counts as equal and is accepted.
            if (!formatting.parse(formatting.format(selectedDate)).before(formatting.parse(formatting.format(preDate)))
                && !formatting.parse(formatting.format(selectedDate)).equals(formatting.parse(formatting.format(preDate)))
            ) {
                tvDateBirth.setText("")
                cUtils.showToast(
                    this,
                    getString(R.string.reg_valid_dob), Toast.LENGTH_SHORT
                )
            } else {
                tvDateBirth.error = null
                // myCalendar is updated only for accepted dates, so a rejected pick leaves the
                // previous label and birthDate unchanged.
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel()
            }
        }

    // Uses Locale.US so the digits match the pattern that isValidate parses.
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        tvDateBirth.setText(sdf.format(myCalendar.time))
        birthDate = sdf.format(myCalendar.time)
    }

    /**
     * stripe api
     */

    private fun getStripeToken(card: Card) {
        // The progress dialog is created here, before the token request. This is the first
        // assignment of the lateinit dialog, and every later path relies on it.
        dialog = cUtils.createDialog(this)
        try {
            // Tokenizes with the public key read from preferences in init.
            val stripe = Stripe(this, stripe_public_key)
            stripe.createToken(
                card,
                object : TokenCallback {
                    override fun onSuccess(token: Token) {
                        // Send token to your server
                        Log.d("Token", "Stripe token created")
                        // The register request starts from the success callback, so it always has
                        // a token id.
                        stirpeToken = token.id
                        apiCallForRegister()
                    }

                    // On a token error the dialog is closed without any message, and the user
                    // stays on the form.
                    override fun onError(error: Exception) {
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }
                }
            )
        } catch (ex: Exception) {
            ex.message
            if (dialog != null) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Player Register api
     */
    private fun apiCallForRegister() {
        // Setting this first lets a NO_INTERNET broadcast repeat this request even when the
        // network check below fails.
        LOAD_API = API_CALL_REQUEST_FOR_REGISTER
        // When there is no network, the cUtils call is left to inform the user and nothing is
        // sent.
        if (cUtils.isNetworkAvailableWithDialog(this, coordinatorRegister)) {
            // A retried call finds the earlier dialog dismissed and creates a new one; a call made
            // right after tokenization reuses the dialog that is still showing.
            if (dialog != null) {
                if (!dialog.isShowing) {
                    dialog = cUtils.createDialog(this)
                }
            }
            val ri = RequestInterface.Factory.create(this)
            try {
                val jsonObject = JsonObject()
                // Name, email, mobile and password are read from the fields at send time. A retry
                // therefore sends whatever the fields hold then.
                jsonObject.addProperty("name", cUtils.getText(etName))
                jsonObject.addProperty("email", cUtils.getText(etEmail))
                jsonObject.addProperty("mobile", cUtils.getText(etMobile))
                jsonObject.addProperty("password", cUtils.getText(etPassword))
                jsonObject.addProperty("birth_date", birthDate)
                jsonObject.addProperty("number", number)
                jsonObject.addProperty("subscription_id", subscriptionId)
                jsonObject.addProperty("payment_mode", paymentMode)
                jsonObject.addProperty("stirpe_token", stirpeToken)
                // Every registration from this screen is sent as paid.
                jsonObject.addProperty("is_paid", "1")
                jsonObject.addProperty("device_type", Constant.PREFERENCE_DEVICE_TYPE)
                jsonObject.addProperty(
                    "device_token",
                    Preferences.getPreference(this, Constant.PREF_FCM_TOKEN)
                )

                // Only the key names are logged, not the values.
                Log.d((TAG), "ApiCallForRegister>> Parameter>> ${jsonObject.keySet()}")
                // subscribeOn runs the request on the IO scheduler; observeOn delivers the result
                // on the main thread, where the dialog and views are touched. Adding the call to
                // the composite lets onDestroy cancel it.
                mCompositeDisposable.add(
                    ri.ApiCallForRegister(jsonObject)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())

                        .subscribe(
                            { response ->
                                if (dialog != null && dialog.isShowing)
                                    dialog.dismiss()
                                Log.d((TAG), "ApiCallForRegister>> Result>> $response")
                                val result = response.body()
                                if (result != null) {
                                    // The server message is shown only when show is "true",
                                    // compared case-insensitively, whatever the status.
                                    if (result.show != null && !result.show.equals("") &&
                                        result.show.equals("true", true))
                                        cUtils.showToast(this, result.message!!, Toast.LENGTH_SHORT)

                                    // The status is dereferenced with !!, so a response body
                                    // without a status ends in the error path instead of these
                                    // branches.
                                    if (result.status!!.isNotEmpty() && result.status.equals("200")) {
                                        //Success.
                                        val userDetail = Gson().toJson(result.data)
                                        // Success stores the user data as JSON and a login flag,
                                        // which other screens read from preferences.
                                        Preferences.setPreference(
                                            this,
                                            Constant.PREFERENCE_USER_DETAIL,
                                            userDetail
                                        )
                                        Preferences.setPreference(
                                            this,
                                            Constant.PREFERENCE_IS_LOGIN,
                                            true
                                        )
                                        // These shared Constant fields are set before the next
                                        // screen starts, so it can read them when it opens.
                                        Constant.isMenuClick = true
                                        Constant.afterClick =
                                            getString(R.string.title_congratulations)
                                        Constant.beforeClick = Constant.afterClick
                                        // The clear flags together with finishAffinity remove the
                                        // sign-up screens from the back stack.
                                        startActivity(
                                            Intent(
                                                this,
                                                CongratulationActivity::class.java
                                            )
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        )
                                        finishAffinity()

                                    } else if (result.status.equals(Constant.AUTHENTICATION)) {
                                        // Other status values are compared with Constant values;
                                        // any status not matched here has no effect beyond the
                                        // optional toast.
                                        cUtils.userLogout(this)
                                    } else if (result.status.equals(Constant.BLOCK_USER)) {
                                        cUtils.userBlock(this)

                                    }
                                }

                            },
                            { error ->
                                error.message
                                // Network or parsing failures close the dialog and show the
                                // generic error dialog inside the coordinator layout.
                                if (dialog != null && dialog.isShowing)
                                    dialog.dismiss()

                                cUtils.DisplaySomethingWrongDialog(this, coordinatorRegister)

                            }
                        )
                )

            } catch (ex: Exception) {
                ex.message
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
                // This covers exceptions thrown while building the body or subscribing, which the
                // error callback above does not see.
                cUtils.DisplaySomethingWrongDialog(this, coordinatorRegister)
            }
        }

    }

    // The receiver listens only while the screen is resumed, so a NO_INTERNET broadcast in the
    // background does not trigger a retry.
    override fun onResume() {
        try {
            registerReceiver(receiver, filter)
        } catch (ex: Exception) {
            ex.message
        }
        super.onResume()
    }

    // unregisterReceiver throws when the receiver is not registered, and that exception is caught
    // and ignored. This happens in onStop after onPause has already unregistered it.
    override fun onPause() {
        try {
            if (receiver != null)
                unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onPause()
    }

    override fun onStop() {
        try {
            if (receiver != null)
                unregisterReceiver(receiver)
        } catch (ex: Exception) {
            ex.message
        }
        super.onStop()
    }

    // Disposing cancels a pending register request, so its callbacks never run against a destroyed
    // activity.
    override fun onDestroy() {
        mCompositeDisposable.dispose()
        super.onDestroy()
    }
}
