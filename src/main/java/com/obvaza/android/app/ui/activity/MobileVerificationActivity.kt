/*
 * Verifies a phone number with a one-time code and, for a sign-up, goes on to register the user
 * and log them in. onCreate reads the intent, which may carry the sign-up map and trigger the
 * first code request, then wires the views and starts the resend countdown. Tapping verify sends
 * the typed code to the server through validate. On success, an account-verify launch returns
 * RESULT_OK, while any other launch posts the sign-up map to the register API. The login API is
 * then called with the same phone and password, the returned profile is stored in preferences, and
 * either the home screen or a deactivated-account dialog opens. A separate phone-auth path through
 * PhoneAuthProvider keeps a verification ID and resend token in fields, signs in with the typed
 * code and ends in the same account-verify or register split.
 */
package com.obvaza.android.app.ui.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.dailog.DeActiveAccountDialogue
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.MaterialMontseertMediumEditText
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * setOnClickListener(this) is used for its views, so click handling runs through the onClick
 * override. Each lifecycle helper calls its super version first.
 */
class MobileVerificationActivity : ParentActivity() {
    /**
     * Both fields are filled only by onCodeSent in mCallbacks. validateFirebase needs the ID and
     * resendVerificationCode takes the token, so neither works before a code has been sent through
     * the phone-auth provider.
     */
    private var mResendToken: ForceResendingToken? = null
    private var mVerificationId: String? = null
    private var mAuth: FirebaseAuth? = null
    /**
     * Assigned only when the intent carries the sign-up map. Reading it before assignment throws,
     * so only launches that carry the map may reach the register step.
     */
    private lateinit var hashMap: HashMap<String, String>
    /**
     * Taken from the required "Mobile" extra. It is shown in the header and sent as the Phone
     * field in the send, verify and login requests.
     */
    private var mobileNumber: String = ""
    private var countryCode: String? = ""
    /**
     * Stays 0 when the "from" extra is absent. Only Constant.FROM_ACCOUNT_MOBILE_VERIFY changes
     * the flow: it adds the access token to the verify request and returns RESULT_OK instead of
     * registering.
     */
    var fromView = 0
    /**
     * Read only after a successful register, where callLoginAPI receives it through a non-null
     * assertion.
     */
    private var password: String? = null
    private lateinit var otpView: MaterialMontseertMediumEditText
    private lateinit var txtBtnVerify: TextView
    private var txtHeader: TextView? = null
    private var backBtn: ImageView? = null
    private var txtMobileNo: TextView? = null
    private lateinit var txtResendOTP: TextView
    private lateinit var txtResendMessage: TextView
    /**
     * The order matters. getIntentData fills mobileNumber before setUIData shows it, and it may
     * already call callSendOTPAPI, which starts a countdown before the views are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_verification)
        mAuth = FirebaseAuth.getInstance()
        getIntentData()
        initUIView()
        registerForClickEvent()
        setUIData()
        // The Handler is created on the main thread in onCreate, so the countdown starts on that
        // thread 2000 ms later. This happens even if the sign-up send already started one.
        Handler().postDelayed({ otpCountDownTimer() }, 2000)
    }

    /**
     * The "Mobile" extra is asserted non-null, so a launch without it throws. Only when the
     * sign-up map is present are hashMap and countryCode set and the first code requested. The
     * "from" value is read after that request is issued, but the send request does not use it.
     */
    fun getIntentData() {
        if (intent != null) {
            mobileNumber = intent.getStringExtra("Mobile")!!
            if (intent.hasExtra("Password")) {
                password = intent.getStringExtra("Password")
            }
            if (intent.hasExtra(Constant.SIGN_UP_DATA_MAP)) {
                hashMap = intent.getSerializableExtra(Constant.SIGN_UP_DATA_MAP) as HashMap<String, String>
                countryCode = hashMap["CountryCode"]
                // The non-null assertion in the log call throws if the sign-up map has no
                // "CountryCode" entry.
                Logger.d("Country_code", countryCode!!)
                callSendOTPAPI(mobileNumber)
            }
            if (intent.hasExtra("from")) {
                fromView = intent.getIntExtra("from", 0)
            }
        }
    }

    /**
     * Verify starts disabled with the off background. The text watcher re-evaluates it on every
     * edit of the code field.
     */
    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        txtHeader = findViewById(R.id.txtHeader)
        txtMobileNo = findViewById(R.id.txtMobileNo)
        otpView = findViewById(R.id.otpView)
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtBtnVerify = findViewById(R.id.txtBtnVerify)
        txtResendMessage = findViewById(R.id.txtResendMessage)
        txtBtnVerify.setEnabled(false)
        txtBtnVerify.setBackground(ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg))

        otpView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                checkFieldsForEmptyValues()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    /**
     * Enables verify once the code has 4 or more characters. For example, "123" keeps it off and
     * "1234" turns it on. validate applies the same 4-character minimum, while validateFirebase
     * needs 6.
     */
    private fun checkFieldsForEmptyValues() {
        if (otpView.text.toString().length >= 4) {
            txtBtnVerify.setEnabled(true)
            txtBtnVerify.setBackground(ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg))
        } else {
            txtBtnVerify.setEnabled(false)
            txtBtnVerify.setBackground(ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg))
        }
    }

    /**
     * backBtn is asserted non-null, so initUIView must run before this method.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtResendOTP.setOnClickListener(this)
        txtBtnVerify.setOnClickListener(this)
    }

    /**
     * Builds the header as HTML: the localized prefix followed by the number inside a font tag
     * with a colour. Only the number is rendered in that colour.
     */
    override fun setUIData() {
        super.setUIData()
        txtResendOTP.text = Html.fromHtml(getString(R.string.resendOTP))
        val mobile = "<font color='#2ad4df'>$mobileNumber</font>"
        val otpSent = getString(R.string.enter_the_otp_sent)
        val headerText = otpSent + mobile
        txtMobileNo!!.text = Html.fromHtml(headerText)
    }

    /**
     * On resend, callSendOTPAPI restarts the countdown itself and the next line starts one more,
     * so two timers run from the same tap.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.txtBtnVerify -> validate()
            R.id.txtResendOTP -> {
                callSendOTPAPI(mobileNumber)
                otpCountDownTimer()
            }
        }
    }

    /**
     * API to call send Mobile verification OTP
     */
    private fun callSendOTPAPI(phoneNumber: String) {
        // The resend link is hidden first, so it cannot be tapped again while this request is
        // pending and the countdown runs.
        otpCountDownTimer()
        val hashmap = LinkedHashMap<String, String>()
        hashmap["Phone"] = phoneNumber
        // countryCode is set only from the sign-up map. A resend on a launch without that map
        // sends its initial empty string, and throws if the map held no "CountryCode" entry.
        hashmap["CountryCode"] = countryCode!!

        val call = ApiClient.getClient().create(
                APIInterface::class.java
        ).getOTP(hashmap)
        val retrofitHelper = RetrofitHelper(this)
        // Every outcome ends in a toast at most. A true status shows the server message, and each
        // error path shows a generic or no-connection message. No progress dialog is involved, so
        // none is hidden.
        retrofitHelper.callAPI(call, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // A false status shows nothing. The user only sees the resend link return when the
                // countdown ends.
                if (status) {
                    try {
                        showToast(message)
                    } catch (e: Exception) {
                        Logger.d("verification", "Exception :: " + e.message)
                    }
                }
            }

            override fun onResponseError(message: String) {
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                showToast(getString(R.string.ADMIN_ERROR))
            }
        })
    }

    /**
     * Validate Firebase
     */
    private fun validateFirebase() {
        val code = otpView.text.toString()
        if (!AppUtils.isStrNotNull(code)) {
            showToast("Please enter OTP")
            return
        } else if (code.length < 6) {
            showToast("Invalid OTP")
            return
        }
        AppUtils.showProgress(this)
        try {
            // mVerificationId stays null until onCodeSent has run. The assertion then throws, and
            // the catch reports an invalid code and hides the dialog.
            val credential = PhoneAuthProvider.getCredential(mVerificationId!!, code)
            signInWithPhoneAuthCredential(credential)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("Invalid OTP")
            AppUtils.hideProgressDialog()
        }
    }

    /**
     * Verifies the entered OTP with the server
     */
    private fun validate() {
        val otp = otpView.text.toString()
        if (!AppUtils.isStrNotNull(otp)) {
            showToast("Please enter OTP")
            return
        } else if (otp.length < 4) {
            showToast("Invalid OTP")
            return
        }
        AppUtils.showProgress(this)
        // This local map shadows the sign-up field. The success branch reaches the field through
        // this@MobileVerificationActivity, so registration receives the sign-up data rather than
        // this request.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["Phone"] = mobileNumber
        hashMap["Otp"] = otp
        if (fromView == Constant.FROM_ACCOUNT_MOBILE_VERIFY) {
            hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        }
        val call = ApiClient.getClient().create(
                APIInterface::class.java
        ).verifyOTP(hashMap)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : StringRequestHandler() {
            // The dialog is hidden first. On a true status, an account verify records
            // isMobileVerified, returns RESULT_OK with an empty intent and closes. A sign-up
            // instead hands over to registration, which shows its own dialog.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(message)
                    if (fromView == Constant.FROM_ACCOUNT_MOBILE_VERIFY) {
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isMobileVerified", true)
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        callRegisterUserAPI(this@MobileVerificationActivity.hashMap)
                    }
                } else {
                    showToast(message)
                }
            }

            // Each error path hides the dialog and shows the generic error, leaving the user on
            // this screen to try again.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            // Only a lost connection is reported here. A true value leaves the dialog to the other
            // callbacks.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onException(exception: String) {
                showToast(getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }
        })
    }

    /**
     * Hides the resend link and counts down 60 seconds before showing it again
     */
    private fun otpCountDownTimer() {
        // The views are looked up again here because callSendOTPAPI can run from getIntentData
        // before initUIView has assigned them.
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtResendMessage = findViewById(R.id.txtResendMessage)
        txtResendOTP.setVisibility(View.GONE)
        txtResendMessage.setVisibility(View.VISIBLE)
        txtResendMessage.text = "Resend in 59s"
        // The timer is not kept in a field, so each call runs on its own to the end. Overlapping
        // timers all write to the same two views, ticking every 1000 ms over 60000 ms.
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59500 ms left gives 59 and shows "Resend in 59
                // sec". Anything under 1000 ms gives 0, which swaps the message for the link
                // before onFinish does the same.
                val seconds = millisUntilFinished / 1000
                if (seconds > 0) {
                    // %02d pads single digits, so 5 seconds left shows as 05.
                    val hms = String.format("%02d", seconds)
                    txtResendMessage.setText("Resend in $hms sec")
                } else {
                    txtResendMessage.setVisibility(View.GONE)
                    txtResendOTP.setVisibility(View.VISIBLE)
                }
            }

            override fun onFinish() {
                txtResendMessage.setVisibility(View.GONE)
                txtResendOTP.setVisibility(View.VISIBLE)
            }
        }.start()
    }

    /**
     * Login API
     *
     * @param mobile
     * @param password
     */
    private fun callLoginAPI(mobile: String, password: String) {
        // Logs in with phone and password after a successful sign-up. stay_sign_in is always
        // "false", and the stored push token, device information and default time-zone ID are sent
        // with the request.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["Type"] = "phone"
        hashMap["Phone"] = mobile
        hashMap["password"] = password
        hashMap["stay_sign_in"] = "false"
        hashMap["GCMToken"] = PreferenceManager.getStringPreference(this, "fcmToken")
        hashMap["device_info"] = AppUtils.deviceInformation
        hashMap["TimeZone"] = TimeZone.getDefault().id
        // The logged map drops only the password entry. The push token and all other fields are
        // still written to the log.
        Logger.e("callLoginAPI", "login hashMap " + hashMap.filterKeys { it != "password" })
        val call = ApiClient.getClient().create(
                APIInterface::class.java
        ).loginUser(AppUtils.getHeaderParams(), hashMap)
        val retrofitHelper = RetrofitHelper(this)
        // A true status with parseable JSON stores the session from the Data object. Every failure
        // path hides the dialog and opens LoginActivity with a cleared task.
        retrofitHelper.callAPI(call, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    // loginType is written as "app" before the status is checked, so it is stored
                    // even for a false status.
                    PreferenceManager.setStringPreference(this@MobileVerificationActivity, "loginType", "app")
                    // A false status shows no message. The user stays on this screen with the
                    // dialog hidden.
                    if (status) {
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.optJSONObject("Data")
                        parseJsonObject(data)
                    }
                } catch (e: JSONException) {
                }
                // The dialog is hidden only after parsing, so it stays up while the profile is
                // written and the next screen is started. A JSONException from a malformed body is
                // swallowed and reaches this line too.
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                login()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                login()
            }

            override fun onException(exception: String) {
                super.onException(exception)
                AppUtils.hideProgressDialog()
                login()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    login()
                }
            }

            /**
             * Parse Json Object of get User Login data
             *
             * @param jsonuserData
             */
            private fun parseJsonObject(jsonuserData: JSONObject?) {
                // A missing Data object does nothing. UserId is written even when it is 0, but the
                // session is stored only when it is non-zero.
                if (jsonuserData != null) {
                    val userid = jsonuserData.optInt("UserId", 0)
                    PreferenceManager.setIntPreference(this@MobileVerificationActivity, "userID", userid)
                    if (userid != 0) {
                        PreferenceManager.setIntPreference(this@MobileVerificationActivity, "userID", userid)
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isUserLogin", true)
                        PreferenceManager.setStringPreference(this@MobileVerificationActivity, "accessToken", jsonuserData.optString("AccessToken"))
                        val first_name = jsonuserData.optString("FirstName")
                        val last_name = jsonuserData.optString("LastName")
                        val email = jsonuserData.optString("Email")
                        val ejjaberUserName = jsonuserData.optString("EjjaberUserName")
                        val ejjaberPassword = jsonuserData.optString("EjjaberPassword")
                        // The server's IsVerified flag is stored under isEmailVerified, next to
                        // the mobile and strong-password flags.
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isEmailVerified", jsonuserData.optBoolean("IsVerified"))

                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isMobileVerified", jsonuserData.optBoolean("IsMobileVerified"))
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isStrongPassword", jsonuserData.optBoolean("IsStrongPassword"))
                        // The chat credentials are stored only as a pair. If either one is blank,
                        // both keep any earlier stored values.
                        if (AppUtils.isStrNotNull(ejjaberUserName) && AppUtils.isStrNotNull(ejjaberPassword)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "xmppUserName", ejjaberUserName)
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "xmppUserPassword", ejjaberPassword)
                        }
                        if (AppUtils.isStrNotNull(first_name)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "firstName", first_name)
                        }
                        if (AppUtils.isStrNotNull(last_name)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "lastName", last_name)
                        }
                        // Email is stored even when empty, unlike the neighbouring fields, which
                        // keep earlier values when the server sends a blank one.
                        PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userEmail", email)
                        val displayName = jsonuserData.optString("DisplayName")
                        if (AppUtils.isStrNotNull(displayName)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "displayName", displayName)
                        }
                        val userProfileImage = jsonuserData.optString("APIProfileImage")
                        if (AppUtils.isStrNotNull(userProfileImage)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userProfileImage", userProfileImage)
                        }
                        val userCoverImage = jsonuserData.optString("CoverPic")
                        if (AppUtils.isStrNotNull(userCoverImage)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCoverImage", userCoverImage)
                        }
                        val user_country_code = jsonuserData.optString("CountryCode")
                        if (AppUtils.isStrNotNull(user_country_code)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCountryCode", user_country_code)
                        }
                        val user_city = jsonuserData.optString("CityName")
                        if (AppUtils.isStrNotNull(user_city)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCity", user_city)
                        }
                        val user_state = jsonuserData.optString("StateName")
                        if (AppUtils.isStrNotNull(user_state)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userState", user_state)
                        }
                        val user_country = jsonuserData.optString("CountryName")
                        if (AppUtils.isStrNotNull(user_country)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCountry", user_country)
                        }
                        val userContact_number = jsonuserData.optString("Phone")
                        if (AppUtils.isStrNotNull(userContact_number)) {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userMobile", userContact_number)
                        }
                        val userStateId = jsonuserData.optString("StateId")
                        // An ID of "0" is treated as unset and is not stored. The same rule
                        // applies to the city and country IDs below.
                        if (AppUtils.isStrNotNull(userStateId) && userStateId != "0") {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userStateId", userStateId)
                        }
                        val userCityId = jsonuserData.optString("CityId")
                        if (AppUtils.isStrNotNull(userCityId) && userCityId != "0") {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCityId", userCityId)
                        }
                        val userCountryId = jsonuserData.optString("CountryId")
                        if (AppUtils.isStrNotNull(userCountryId) && userCountryId != "0") {
                            PreferenceManager.setStringPreference(this@MobileVerificationActivity, "userCountryId", userCountryId)
                        }
                        // Profile Update is true only when AppUtils.isStrNotNull accepts all six
                        // values. This test does not exclude "0", so a StateId of "0" skips the
                        // userStateId write above but does not by itself clear the flag.
                        if (AppUtils.isStrNotNull(userCountryId)
                                && AppUtils.isStrNotNull(userCityId)
                                && AppUtils.isStrNotNull(userStateId)
                                && AppUtils.isStrNotNull(userContact_number)
                                && AppUtils.isStrNotNull(userProfileImage)
                                && AppUtils.isStrNotNull(userCoverImage)
                        ) {
                            PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "Profile Update", true)
                        } else {
                            PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "Profile Update", false)
                        }

                        //STORING PRIVACY STATUS
                        val isPrivate = jsonuserData.optBoolean("IsPrivate")
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isPrivate", isPrivate)
                        val user_birthday = jsonuserData.optString("Birthday")
                        val contentValues = ContentValues()
                        contentValues.put("id", userid)
                        contentValues.put("first_name", first_name)
                        contentValues.put("last_name", last_name)
                        contentValues.put("display_name", displayName)
                        contentValues.put("email", email)
                        contentValues.put("contact_number", "0")
                        contentValues.put("birth_date", user_birthday)


                        // A deactivated account gets a blocking dialog instead of the home screen
                        val isActive = jsonuserData.optBoolean("IsActive")
                        // isActive is stored before branching. False keeps this activity open
                        // under the dialog, while true opens the home screen.
                        PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isActive", isActive)
                        if (!isActive) {
                            val deActiveAccountDialogue = DeActiveAccountDialogue(this@MobileVerificationActivity)
                            val window = deActiveAccountDialogue.window
                            Objects.requireNonNull(window)

                            // Transparent window background behind the dialog
                            if (window != null) {
                                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                            // Being non-cancelable, the dialog is not dismissed by back presses or
                            // outside taps.
                            deActiveAccountDialogue.setCancelable(false)
                            deActiveAccountDialogue.show()
                        } else {
                            // The extra tells NewHomeActivity that the user came from login.
                            // Finishing removes this screen from the back stack.
                            val intent = Intent(this@MobileVerificationActivity, NewHomeActivity::class.java)
                            intent.putExtra("fromView", Constant.FROM_VIEW_LOGIN)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens LoginActivity as the root of a new task. FLAG_ACTIVITY_CLEAR_TASK removes this
     * activity and any others in the task, which is why no finish call follows.
     */
    private fun login() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Asks the phone-auth provider to send an SMS with a 60-second timeout, tied to this activity.
     * The number is asserted non-null, and results arrive in mCallbacks.
     */
    private fun codeSent(phoneNumber: String?) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber!!,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks)
    }

    /**
     * Handles phone-auth results. Automatic completion signs in at once, without the typed code.
     * onCodeSent stores the ID and token that validateFirebase and resendVerificationCode need.
     * Failures are only logged, so the user sees no message.
     */
    var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Logger.d(TAG, "onVerificationCompleted:$credential")
            signInWithPhoneAuthCredential(credential)
        }

        // Both exception kinds fall through with no action beyond the log above.
        override fun onVerificationFailed(e: FirebaseException) {
            Logger.w(TAG, "onVerificationFailed" + e.message)
            if (e is FirebaseAuthInvalidCredentialsException) {
                // Invalid request
            } else if (e is FirebaseTooManyRequestsException) {
                // The SMS quota for the project has been exceeded
            }
        }

        override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
            // The SMS verification code has been sent to the provided phone number, we
            // now need to ask the user to enter the code and then construct a credential
            // by combining the code with a verification ID.
            Logger.d(TAG, "onCodeSent:$verificationId")
            showToast("OTP send successfully")
            // The latest ID replaces any earlier one, so validateFirebase builds its credential
            // from the most recent send.
            mVerificationId = verificationId
            mResendToken = token
        }
    }

    /**
     * The listener is bound to this activity and hides the dialog before branching. Success
     * follows the same split as validate: an account verify returns RESULT_OK, and anything else
     * registers the sign-up map. Any failure shows "Invalid OTP", whatever the exception type.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth!!.signInWithCredential(credential)
                .addOnCompleteListener(this
                ) { task ->
                    AppUtils.hideProgressDialog()
                    if (task.isSuccessful()) {
                        showToast("OTP Verify Successfully")
                        if (fromView == Constant.FROM_ACCOUNT_MOBILE_VERIFY) {
                            PreferenceManager.setBooleanPreference(this@MobileVerificationActivity, "isMobileVerified", true)
                            val intent = Intent()
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            callRegisterUserAPI(hashMap)
                        }
                    } else {
                        // Sign in failed
                        showToast("Invalid OTP")
                        if (task.getException() is FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid
                        }
                    }
                }
    }

    /**
     * Sends the same request as codeSent, but passes a ForceResendingToken so the provider sends a
     * new SMS for the earlier session. The results again arrive in mCallbacks.
     */
    private fun resendVerificationCode(
            phoneNumber: String?,
            token: ForceResendingToken?) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber!!,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token)
    }

    /**
     *  API to call signup with register API
     * @param hashMap
     */
    private fun callRegisterUserAPI(hashMap: HashMap<String, String>) {


        // Only the map's keys are logged, so the sign-up values stay out of the log.
        Logger.d(TAG, "callRegisterUserAPI :: " + hashMap.keys)
        // The dialog is shown again because validate and the sign-in listener hide theirs before
        // calling this method. On a true status it stays up through callLoginAPI, which hides it.
        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(
                APIInterface::class.java
        ).registerUser(AppUtils.getHeaderParams(), hashMap)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    if (status) {
                        // password is asserted non-null. A sign-up launch without the "Password"
                        // extra throws here, and the empty catch below swallows the exception,
                        // leaving the dialog showing.
                        callLoginAPI(mobileNumber, password!!)
                    } else {
                        // A false status shows the server message, hides the dialog and closes
                        // this screen.
                        Logger.d("NotVerified", "true")
                        showToast(message)
                        AppUtils.hideProgressDialog()
                        finish()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                // The error message and device information go to AppUtils.fabricCustomLog before
                // the generic error toast is shown.
                AppUtils.fabricCustomLog(this@MobileVerificationActivity, "Register", "Register Error", "TAG", "ERROR", "", "", message, AppUtils.deviceInfo())
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                super.onException(exception)
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                // A throwable with no message is logged with an empty string, and the error toast
                // is still shown.
                AppUtils.fabricCustomLog(this@MobileVerificationActivity, "Register", "Register Failure", "TAG", "FAILURE", "", "", t.message ?: "", AppUtils.deviceInfo())
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // Only a lost connection is handled. It hides the dialog and shows the no-connection
            // message.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }
        })
    }

    /**
     * TAG is the log tag used by the register step and the phone-auth callbacks.
     */
    companion object {
        private const val TAG = "TAG"
    }
}
