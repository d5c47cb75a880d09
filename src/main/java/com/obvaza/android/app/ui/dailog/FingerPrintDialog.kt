/*
 * Runs a dialog that unlocks either with a fingerprint or with a PIN, and lets the user create or
 * reset that PIN through a server call. The layout holds three panels (fingerprint, PIN entry, PIN
 * setup), and setViews shows exactly one of them based on isPINVerification, isResetPassword and
 * whether a "userPIN" preference is stored. onCreate binds views, attaches listeners and then
 * picks the starting panel, in that order. Each outcome is reported to the optional ClickEvent
 * given through setCallback, and every reported outcome except a failed check is followed by
 * dismiss().
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.AppUtils.getAccessToken
import com.obvaza.android.app.utils.AppUtils.hideProgressDialog
import com.obvaza.android.app.utils.AppUtils.isStrNotNull
import com.obvaza.android.app.utils.AppUtils.showProgress
import com.obvaza.android.app.utils.PreferenceManager.getStringPreference
import com.obvaza.android.app.utils.PreferenceManager.setStringPreference
import com.obvaza.android.app.utils.fingerprintauth.FingerprintHandler
import com.obvaza.android.app.utils.fingerprintauth.FingerprintHandler.FingerprintCallback
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call

class FingerPrintDialog(context: Context) : ParentDialog(context),
    View.OnClickListener
{

    internal lateinit var relativeFingerPrint: RelativeLayout
    internal lateinit var imgFinger: ImageView
    private lateinit var txtCancel: TextView
    internal lateinit var txtMessage: TextView
    internal lateinit var txtStatus: TextView
    internal lateinit var txtOpenSetting: TextView
    private lateinit var txtUsePIN: TextView
    private lateinit var btnShowPIN: ImageView
    private lateinit var btnConFirmShowPIN: ImageView
    // Visibility flags for the eye toggles of editSetPIN and editConfirmPIN; showHidePassword
    // flips them because it only receives a copy of the Boolean.
    private var isShowPIN = false
    private var isConfirmShowPIN = false

    // Set only in setUIData, from FingerprintManager.isHardwareDetected on API 23 and later; it
    // stays false on older devices.
    private var isFingerPrintSensorExist = false
    // Optional listener; every call through it is null-checked, so the dialog works without one
    // and just dismisses.
    private var clickEvent: ClickEvent? = null
    // True selects one of the PIN panels in setViews, and false selects the fingerprint panel.
    private var isPINVerification = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_finger_print)
        // Called after setContentView so the dialog spans the full screen width and wraps its
        // content height.
        this.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Order matters: views must be bound before listeners are attached, and setUIData calls
        // setViews, which reads the bound panels and the fields set here.
        initObjects()
        initUIControls()
        registerForListener()
        setUIData()
    }

    // May be called at any time before an outcome, because the listener is read only when a result
    // arrives.
    fun setCallback(clickEvent: ClickEvent?) {
        this.clickEvent = clickEvent
    }

    // onAuthenticated follows a fingerprint match, onPINAuthenticated follows a correct stored
    // PIN, onPINAuthenticatedNewPINCreated follows a PIN saved by the server, and
    // onAuthenticationCancel follows any cancel button.
    interface ClickEvent {
        fun onAuthenticated()

        fun onAuthenticationCancel()

        fun onPINAuthenticated()

        fun onPINAuthenticatedNewPINCreated()
    }

    // Binds the views of all three panels, including the lateinit fields declared further down,
    // which are uninitialized until this runs.
    override fun initUIControls() {
        relativeFingerPrint = findViewById(R.id.relativeFingerPrint)
        imgFinger = findViewById(R.id.imgFinger)
        txtCancel = findViewById(R.id.txtCancel)
        txtMessage = findViewById(R.id.txtMessage)
        txtStatus = findViewById(R.id.txtStatus)
        txtOpenSetting = findViewById(R.id.txtOpenSetting)
        txtUsePIN = findViewById(R.id.txtUsePIN)
        relativePassCode = findViewById(R.id.relativePassCode)
        txtPassCodeCancel = findViewById(R.id.txtPassCodeCancel)
        txtUserFingerPrint = findViewById(R.id.txtUserFingerPrint)
        editPIN = findViewById(R.id.editPIN)
        txtPINError = findViewById(R.id.txtPINError)
        txtResetPIN = findViewById(R.id.txtResetPIN)
        btnShowEditPIN = findViewById(R.id.btnShowEditPIN)

        relativeSetPIN = findViewById(R.id.relativeSetPIN)
        txtPasswordCancel = findViewById(R.id.txtPasswordCancel)
        txtSetPIN = findViewById(R.id.txtSetPIN)
        editPassWord = findViewById(R.id.editPassWord)
        editSetPIN = findViewById(R.id.editSetPIN)
        editConfirmPIN = findViewById(R.id.editConfirmPIN)
        txtError = findViewById(R.id.txtError)
        btnShowPassword = findViewById(R.id.btnShowPassword)
        btnShowPIN = findViewById(R.id.btnShowPIN)
        btnConFirmShowPIN = findViewById(R.id.btnConFirmShowPIN)


    }


    override fun registerForListener() {
        txtCancel.setOnClickListener(this)
        txtOpenSetting.setOnClickListener(this)
        txtPassCodeCancel.setOnClickListener(this)
        txtUsePIN.setOnClickListener(this)
        txtUserFingerPrint.setOnClickListener(this)
        txtPasswordCancel.setOnClickListener(this)
        txtSetPIN.setOnClickListener(this)
        txtResetPIN.setOnClickListener(this)
        btnShowEditPIN.setOnClickListener(this)
        btnShowPassword.setOnClickListener(this)
        btnShowPIN.setOnClickListener(this)
        btnConFirmShowPIN.setOnClickListener(this)
        // This watcher and the three below show each field's eye toggle only while the field holds
        // text, so an empty field has no toggle.
        editPIN.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.isNotEmpty()) {
                    btnShowEditPIN.visibility = View.VISIBLE
                } else {
                    btnShowEditPIN.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int, count: Int,
                after: Int
            ) {
            }
        })
        editPassWord.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.isNotEmpty()) {
                    btnShowPassword.visibility = View.VISIBLE
                } else {
                    btnShowPassword.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int, count: Int,
                after: Int
            ) {
            }
        })
        editSetPIN.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.isNotEmpty()) {
                    btnShowPIN.visibility = View.VISIBLE
                } else {
                    btnShowPIN.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int, count: Int,
                after: Int
            ) {
            }
        })
        editConfirmPIN.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.isNotEmpty()) {
                    btnConFirmShowPIN.visibility = View.VISIBLE
                } else {
                    btnConFirmShowPIN.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int, count: Int,
                after: Int
            ) {
            }
        })
        // Pressing Done on the keyboard validates the PIN and consumes the event, while other
        // editor actions return false and keep their default handling.
        editPIN.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePIN()
                    return true
                }
                return false
            }
        })
    }

    // Checks the entered PIN against the stored "userPIN" preference, without regard to case. For
    // example, with "1234" stored, typing "1234" reports onPINAuthenticated and closes the dialog,
    // typing "1243" shows errorPIN, and leaving the field empty shows "Please enter PIN". The
    // error text is hidden first so that a stale message never stays visible.
    private fun validatePIN() {
        val strPIN = editPIN.text.toString()
        txtPINError.visibility = View.INVISIBLE
        if (!AppUtils.isStrNotNull(strPIN)) {
            txtPINError.text = "Please enter PIN"
            txtPINError.visibility = View.VISIBLE
        } else if (!strPIN.equals(getStringPreference(context, "userPIN"), ignoreCase = true)) {
            txtPINError.text = context.resources.getString(R.string.errorPIN)
            txtPINError.visibility = View.VISIBLE
        } else {
            if (clickEvent != null) {
                clickEvent!!.onPINAuthenticated()
            }
            dismiss()
        }
    }

    override fun setUIData() {
        // FingerprintManager only exists from API 23, so on older devices the sensor flag stays
        // false and the dialog opens on the PIN side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager =
                context
                    .getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected) {
                isFingerPrintSensorExist = true
            }
        }
        // With no sensor, the dialog starts in PIN mode and hides the link back to the fingerprint
        // panel, so the user cannot switch to it.
        if (!isFingerPrintSensorExist) {
            isPINVerification = true
            txtUserFingerPrint.visibility = View.GONE
        }
        // The login password field is shown only when loginType is "app"; createPINValidate
        // requires a password under the same condition.
        if (!getStringPreference(context, "loginType").equals(
                "app",
                ignoreCase = true
            )
        ) {
            editPassWord.visibility = View.GONE
        }

        setViews()
    }

    override fun onClick(v: View) {
        // Passes the click to ParentDialog first, then handles this dialog's own views.
        super.onClick(v)
        when (v.id) {
            // Each toggle passes its field and that field's current flag; showHidePassword writes
            // the new flag back itself.
            R.id.btnConFirmShowPIN -> showHidePassword(btnConFirmShowPIN, editConfirmPIN,
                isConfirmShowPIN
            )
            R.id.btnShowEditPIN -> showHidePassword(btnShowEditPIN, editPIN,
                isShowEditPin
            )
            R.id.btnShowPIN -> showHidePassword(btnShowPIN, editSetPIN, isShowPIN)
            R.id.btnShowPassword -> showHidePassword(btnShowPassword, editPassWord,
                isShowPassword
            )
            // All three panels' cancel buttons share one path that notifies onAuthenticationCancel
            // before dismissing.
            R.id.txtCancel, R.id.txtPassCodeCancel, R.id.txtPasswordCancel -> cancelDialog()
            R.id.txtOpenSetting -> {
                // Opens the system security settings screen, where the user can enroll a
                // fingerprint. The link becomes visible in onNoFingerPrintRegistered.
                val intent = Intent("android.settings.SECURITY_SETTINGS")
                context.startActivity(intent)
            }
            R.id.txtResetPIN -> {
                // The reset flag makes setViews show the PIN setup panel even though a PIN is
                // stored, and nothing in this dialog sets it back to false.
                isResetPassword = true
                setViews()
            }
            R.id.txtSetPIN -> createPINValidate()
            R.id.txtUsePIN -> {
                isPINVerification = true
                setViews()
            }
            R.id.txtUserFingerPrint -> {
                isPINVerification = false
                setViews()
            }
        }
    }

    // Views of the PIN entry and PIN setup panels, bound in initUIControls, plus the show/hide
    // flags for the PIN and password fields.
    private var isShowEditPin: Boolean = false
    private lateinit var btnShowEditPIN: ImageView
    private lateinit var editPIN: EditText
    private lateinit var txtPINError: TextView
    private lateinit var txtResetPIN: TextView
    private lateinit var txtUserFingerPrint: TextView
    private lateinit var txtPassCodeCancel: TextView
    private lateinit var relativePassCode: RelativeLayout

    private lateinit var relativeSetPIN: RelativeLayout
    private lateinit var txtPasswordCancel: TextView
    private lateinit var txtSetPIN: TextView
    private lateinit var editPassWord: EditText
    private lateinit var editSetPIN: EditText
    private lateinit var editConfirmPIN: EditText
    private lateinit var txtError: TextView
    private lateinit var btnShowPassword: ImageView
    private var isShowPassword: Boolean = false
    // Once true, any later switch to PIN mode lands on the setup panel with the reset message.
    private var isResetPassword: Boolean = false

    // isShown is whether the field's text is currently shown; the call toggles it
    private fun showHidePassword(toggleButton: ImageView, editText: EditText, isShown: Boolean) {

        // A Boolean parameter is a copy, so the when blocks map the field back to its own flag by
        // comparing it with the bound views. For example, with isShowPIN false, tapping btnShowPIN
        // sets the eye icon, clears the transformation so the digits appear, and sets isShowPIN to
        // true; the next tap masks the digits again.
        if (isShown) {
            toggleButton.setImageResource(R.drawable.nw_ic_hide_password)
            when(editText) {
                editPIN -> {
                    isShowEditPin = false
                }
                editPassWord -> {
                    isShowPassword = false
                }
                editSetPIN -> {
                    isShowPIN = false
                }
                editConfirmPIN -> {
                    isConfirmShowPIN = false
                }
            }

            // Masks the text as dots; setting the transformation to null below shows it plain.
            editText.transformationMethod = PasswordTransformationMethod()
        } else {
            toggleButton.setImageResource(R.drawable.nw_ic_eye)
            when(editText) {
                editPIN -> {
                    isShowEditPin = true
                }
                editPassWord -> {
                    isShowPassword = true
                }
                editSetPIN -> {
                    isShowPIN = true
                }
                editConfirmPIN -> {
                    isConfirmShowPIN = true
                }
            }
            editText.transformationMethod = null
        }
        AppUtils.setCursorPosition(editText)
    }

    // Runs the checks in order and stops at the first failure, showing its message in txtError.
    // The password is required only for "app" logins. Then the PIN must be non-empty, pass
    // AppUtils.isValidPIN and equal the confirmation without regard to case. For example, PIN
    // "1234" with confirmation "1243" shows errorPINNotMatched. Only when all checks pass is the
    // server call made.
    private fun createPINValidate() {
        val strPassword = editPassWord.text.toString()
        val strPIN = editSetPIN.text.toString()
        val strConfirmPIN = editConfirmPIN.text.toString()
        txtError.text = ""
        txtError.visibility = View.INVISIBLE
        if (getStringPreference(context, "loginType")
                .equals("app", ignoreCase = true)
        ) {
            if (!AppUtils.isStrNotNull(strPassword)) {
                txtError.text = "Enter login password"
                txtError.visibility = View.VISIBLE
                return
            }
        }
        if (!AppUtils.isStrNotNull(strPIN)) {
            txtError.text = "Enter New PIN"
            txtError.visibility = View.VISIBLE
        } else if (!AppUtils.isValidPIN(strPIN)) {
            txtError.text = "PIN should be 4 digits"
            txtError.visibility = View.VISIBLE
        } else if (!strConfirmPIN.equals(strPIN, ignoreCase = true)) {
            txtError.text = context.resources.getString(R.string.errorPINNotMatched)
            txtError.visibility = View.VISIBLE
        } else {
            setPINAPI(strPIN, strPassword)
        }
    }

    // Shows the PIN entry, the PIN setup or the fingerprint panel
    private fun setViews() {
        // For example, in PIN mode with "1234" stored and no reset, the entry panel appears. After
        // txtResetPIN, or with no stored PIN, the setup panel appears, and its message text is
        // replaced only in the reset case.
        if (isPINVerification) {
            if (isStrNotNull(
                    getStringPreference(
                        context,
                        "userPIN"
                    )
                ) && !isResetPassword) {
                relativePassCode.visibility = View.VISIBLE
                relativeFingerPrint.visibility = View.GONE
                relativeSetPIN.visibility = View.GONE
            } else {
                relativePassCode.visibility = View.GONE
                relativeFingerPrint.visibility = View.GONE
                relativeSetPIN.visibility = View.VISIBLE
                if (isResetPassword) {
                    val txtSetResetPin = findViewById<TextView>(R.id.txtSetResetMessage)
                    txtSetResetPin.text = context.getString(R.string.resetPinCodeMessage)
                }
            }
        } else {
            relativePassCode.visibility = View.GONE
            relativeFingerPrint.visibility = View.VISIBLE
            relativeSetPIN.visibility = View.GONE
            // A new FingerprintHandler is created on each switch to this panel and given
            // fingerprintCallback. Its reference is not kept here, so its results arrive only
            // through that callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintHandler(context, fingerprintCallback)
            }
        }
    }

    private fun cancelDialog() {
        if (clickEvent != null) {
            clickEvent!!.onAuthenticationCancel()
        }
        dismiss()
    }

    // Each result handler first checks that the fingerprint panel is still visible, so results
    // that arrive after the user switched to a PIN panel change nothing.
    var fingerprintCallback: FingerprintCallback = object : FingerprintCallback {
        override fun onAuthenticationSucceeded() {
            if (relativeFingerPrint.getVisibility() == View.VISIBLE) {
                imgFinger.setColorFilter(ContextCompat.getColor(context, R.color.greenColor))
                // A Handler built with no arguments uses the current thread's Looper. The 500 ms
                // delay leaves the green tint on screen before onAuthenticated is called and the
                // dialog closes.
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (clickEvent != null) {
                            clickEvent!!.onAuthenticated()
                        }
                        dismiss()
                    }
                }, 500)
            }
        }

        // Failure, help and error all show the given text and tint the fingerprint icon red, and
        // the dialog stays open so the user can try again.
        override fun onAuthenticationFailed(helpString: String) {
            if (relativeFingerPrint.getVisibility() == View.VISIBLE) {
                txtStatus.setText(helpString)
                imgFinger.setColorFilter(ContextCompat.getColor(context, R.color.redColor))
            }
        }

        override fun onAuthenticationHelp(helpString: String) {
            if (relativeFingerPrint.getVisibility() == View.VISIBLE) {
                txtStatus.setText(helpString)
                imgFinger.setColorFilter(ContextCompat.getColor(context, R.color.redColor))
            }
        }

        override fun onAuthenticationError(errString: String) {
            if (relativeFingerPrint.getVisibility() == View.VISIBLE) {
                txtStatus.setText(errString)
                imgFinger.setColorFilter(ContextCompat.getColor(context, R.color.redColor))
            }
        }

        override fun onBelowMarshmallow() {
            txtStatus.setText(context.getString(R.string.finger_older_version))
        }

        // Unlike the handlers above, these handlers update the text without checking panel
        // visibility. Here the settings link is revealed so the user can enroll a fingerprint.
        override fun onNoFingerPrintRegistered(errString: String) {
            txtStatus.setText(errString)
            txtOpenSetting.setVisibility(View.VISIBLE)
            txtMessage.setVisibility(View.GONE)
        }

        override fun onNoFingerPrintPermission(errString: String) {
            txtMessage.setText(errString)
        }

        override fun onNoFingerPrintHardwareFound(errString: String) {
            txtMessage.setText(errString)
        }
    }

    // Sends the access token, new PIN and login password as a parameter map through
    // RetrofitHelper, with a progress dialog shown before the call. The PIN is written to the
    // "userPIN" preference only when the server returns a true status, and only then is
    // onPINAuthenticatedNewPINCreated called and the dialog closed. A false status shows the
    // server's message and keeps the dialog open so the user can retry.
    private fun setPINAPI(userPIN: String, userLoginPassword: String)
    {
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = getAccessToken(context)
        params["Pin"] = userPIN
        params["LoginPassword"] = userLoginPassword
        val apiService: APIInterface = ApiClient.getClient()!!.create(
            APIInterface::class.java
        )
        val call = apiService.setUserPIN(params)
        showProgress(context)
        val helper = RetrofitHelper(context)
        helper.callAPI(call!!, object : StringRequestHandler()
        {
            override fun onSuccess(fullresponse: String, status: Boolean, message: String)
            {
                hideProgressDialog()
                if (status)
                {
                    setStringPreference(context, "userPIN", userPIN)
                    if (clickEvent != null)
                    {
                        clickEvent!!.onPINAuthenticatedNewPINCreated()
                    }
                    dismiss()
                }
                else
                {
                    showToast(message)
                }
            }

            // A response error and a network failure both hide the progress dialog and show the
            // same generic ADMIN_ERROR toast.
            override fun onResponseError(message: String) {
                hideProgressDialog()
                showToast(context.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable)
            {
                hideProgressDialog()
                showToast(context.resources.getString(R.string.ADMIN_ERROR))
            }

            // Only a false connectivity report hides the progress dialog and shows a toast; a true
            // report leaves the progress showing for the other callbacks to close.
            override fun isInternetConnected(isInternetConnected: Boolean)
            {
                if (!isInternetConnected)
                {
                    hideProgressDialog()
                    showToast(context.resources.getString(R.string.noInternetConnection))
                }
            }
        })
    }
    // Uses a long toast so that server messages such as a rejected PIN stay readable.
    private fun showToast(message: String){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

}
