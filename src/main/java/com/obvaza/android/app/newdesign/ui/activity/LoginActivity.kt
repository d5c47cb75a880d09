/*
 * Runs the sign-in screen. On creation it first decides whether to leave at once: portal sharing,
 * or a stored logged-in user sent on to the fingerprint or home screen. Only when it stays does it
 * build the form, ask for storage permissions and publish launcher shortcuts. A login is two
 * requests: callLoginAPI first posts to logincheck, and on success calls itself again against
 * loginUser, whose Data object parseJsonObject copies into PreferenceManager before
 * NewHomeActivity opens. The quick-login panel reads the quickAccessToken, quickUserDisplay and
 * quickUserImageProfile preferences that staySignIn writes when the stay-signed-in box is ticked,
 * and onResume refreshes the FCM token and starts the force-update check that answers through
 * onUpdateNeeded.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.model.PermissionRequest
import com.obvaza.android.app.newdesign.ui.ForceUpdateChecker
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.FingerAuthenticationActivity
import com.obvaza.android.app.ui.activity.ForgotPasswordActivity
import com.obvaza.android.app.ui.activity.MobileVerificationActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.RegisterActivity
import com.obvaza.android.app.ui.dailog.DeActiveAccountDialogue
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.database.LocalStorageGroup
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.BroadCasterActivity

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties
import java.util.TimeZone

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

@Suppress("UNUSED_VARIABLE", "UNREACHABLE_CODE", "NULL_VALIDITY_WITHOUT_ANNOTATION",
        "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
/**
 * Implements OnUpdateNeededListener so the ForceUpdateChecker started in onResume can call back
 * into onUpdateNeeded. Clicks from every registered view arrive through the overridden onClick,
 * which is passed as this to setOnClickListener.
 */
class LoginActivity : ParentActivity(), ForceUpdateChecker.OnUpdateNeededListener {

    private lateinit var backBtn: ImageView
    private lateinit var imgProfile: ImageView
    private lateinit var etEmailPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var txtForgotPassword: TextView
    private lateinit var txtBtnLogin: TextView
    private lateinit var txtSignup: TextView
    private lateinit var txtLoginAs: TextView
    private lateinit var txtRemoveAccount: TextView
    private lateinit var txtSwitchAccount: TextView
    private lateinit var txtSignUpRemember: TextView
    private lateinit var chkStaySignIn: CheckBox
    private lateinit var btnShowPassword: ImageView
    private lateinit var loginLayout: LinearLayout
    private lateinit var rlRemember: RelativeLayout
    /**
     * Read once in initObject. When it is non-empty and both typed fields are empty, callLoginAPI
     * takes the quick-login branch.
     */
    private var accessToken: String = ""
    /**
     * Set at the start of each callLoginAPI from the device default zone id, for example
     * Europe/London, and sent as TimeZone. Being lateinit, it must not be read before the first
     * login call.
     */
    private lateinit var timeZone: String
    /**
     * Token saved by staySignIn. It is sent as AccessToken in the quick-login request, and when it
     * is empty setUI shows the full form instead of the remember panel.
     */
    private var quickUserAccessToken: String = ""
    private var quickDisplayName: String = ""
    private var profileImage: String = ""
    private var quickProfileImage: String = ""
    /**
     * Filled only by getFCM's success listener, which runs asynchronously. A login sent before
     * that listener fires carries an empty GCMToken.
     */
    private var newToken: String = ""
    /**
     * Set by validate from the shape of the typed identifier. It chooses between Phone and Email
     * in the request, and picks which verification flag is read after a failed login.
     */
    private var isMobile: Boolean = false
    /**
     * The fromView extra of the launching intent, for example a shortcut's FROM_VIEW_ value.
     * redirect forwards it unchanged to FingerAuthenticationActivity or NewHomeActivity.
     */
    private var from = 0
    /**
     * True when the launching intent carries isFromFingerPrint=true. This lets redirect go
     * straight to home instead of opening the fingerprint screen again.
     */
    private var isFromFingerSuccess = false
    /**
     * Loaded from the is_activity_change preference. When true, setUI shows the full form even if
     * a quick token exists.
     */
    private var isActivityChange = false
    private var displayName: String = ""
    /**
     * Tracks whether the password is currently shown as plain text; only showHidePassword flips
     * it.
     */
    private var isShowPassword: Boolean = false

    /**
     * Rejects a whole edit if any inserted character is whitespace: returning an empty string
     * drops the insertion, while null keeps it. Typing ab passes, but pasting a b inserts nothing
     * at all rather than ab.
     */
    var filter: InputFilter = object : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    return ""
                }

            }
            return null
        }
    }
    /**
     * Shared watcher for the email or phone field. After each change it re-runs
     * checkFieldsForEmptyValues, so the login button follows both fields.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            checkFieldsForEmptyValues()
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }
    }

    private var tlEmail: TextInputLayout? = null
    private var tlPassword: TextInputLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        redirect()
        // A redirect that already called finish() stops here, so a closing screen never inflates
        // the layout, asks for permissions or publishes shortcuts.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.new_activity_login)
        createDatabase()
        // initObject must run before initUIView, because setUI at the end of initUIView reads the
        // quick-login fields and isActivityChange that initObject loads.
        initObject()
        initUIView()
        PermissionDialogue()
        // Listeners are attached only after initUIView has assigned the lateinit views. Reversing
        // the order would throw UninitializedPropertyAccessException.
        registerForClickEvent()
        // Runs on every creation and replaces the published shortcut list each time.
        createShortcut()
        AppUtils.checkFirebaseRemoteServerVersion(this)

    }

    override fun initObject() {
        super.initObject()
        // Values are copied into fields once per creation. Later preference writes, such as
        // clearing quickAccessToken on remove account, do not change these fields.
        accessToken = AppUtils.getAccessToken(this)
        quickUserAccessToken = PreferenceManager.getStringPreference(this, "quickAccessToken")
        quickDisplayName = PreferenceManager.getStringPreference(this, "quickUserDisplay")
        quickProfileImage = PreferenceManager.getStringPreference(this, "quickUserImageProfile")
        profileImage = PreferenceManager.getStringPreference(this, "userProfileImage")
        displayName = PreferenceManager.getStringPreference(this, "displayName")
        isActivityChange = PreferenceManager.getBooleanPreference(this, "is_activity_change")
    }


    override fun initUIView() {
        super.initUIView()

        txtForgotPassword = findViewById(R.id.txtForgotPassword)
        txtBtnLogin = findViewById(R.id.loginBtn)
        etEmailPhone = findViewById(R.id.etEmailPhone)
        etPassword = findViewById(R.id.etPassword)
        btnShowPassword = findViewById(R.id.btnShowPassword)
        etEmailPhone.addTextChangedListener(mTextWatcher)
        chkStaySignIn = findViewById(R.id.chkStaySignIn)
        txtSignup = findViewById(R.id.txtSignup)
        loginLayout = findViewById(R.id.loginLayout)
        rlRemember = findViewById(R.id.rlRemember)
        imgProfile = findViewById(R.id.imgProfile)
        txtLoginAs = findViewById(R.id.txtLoginAs)
        txtRemoveAccount = findViewById(R.id.txtRemoveAccount)
        txtSwitchAccount = findViewById(R.id.txtSwitchAccount)
        txtSignUpRemember = findViewById(R.id.txtSignUpRemember)
        backBtn = findViewById(R.id.backBtn)
        // For not accepting space
        etPassword.filters = arrayOf(filter)

        // The sign-up label is stored as HTML markup in resources and rendered through
        // Html.fromHtml so its formatting shows.
        var html = getString(R.string.label_signUp)
        txtSignup.text = Html.fromHtml(html)
        //Login btn is off by default
        txtBtnLogin.isEnabled = false
        txtBtnLogin.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)

        // Does two jobs: shows the reveal button only while the password has text, and re-checks
        // whether login may be enabled.
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    btnShowPassword.visibility = View.VISIBLE
                } else {
                    btnShowPassword.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {
                checkFieldsForEmptyValues()
            }
        })
        //Set User dynamically
        setUI()
    }

    private fun setUI() {
        // Shows the full form when no quick token was saved or the activity-change flag is set;
        // otherwise it shows the remember panel with a back button that can reveal the form.
        // isNullOrEmpty on these non-null fields only tests for empty.
        if (quickUserAccessToken.isNullOrEmpty() || isActivityChange) {
            backBtn.visibility = View.GONE
            rlRemember.visibility = View.GONE
            loginLayout.visibility = View.VISIBLE
        } else {
            backBtn.visibility = View.VISIBLE
            rlRemember.visibility = View.VISIBLE
            loginLayout.visibility = View.GONE
        }
        // The label and avatar are filled in both layouts, so the remember panel is complete
        // whenever it becomes visible.
        txtLoginAs.text = "Log In as " + quickDisplayName
        AppUtils.loadUserImageCircleWithName(this, imgProfile, quickProfileImage, quickDisplayName, 0, R.drawable.default_user, R.drawable.default_user)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        txtForgotPassword.setOnClickListener(this)
        txtBtnLogin.setOnClickListener(this)
        txtSignup.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        txtLoginAs.setOnClickListener(this)
        txtRemoveAccount.setOnClickListener(this)
        txtSwitchAccount.setOnClickListener(this)
        txtSignUpRemember.setOnClickListener(this)
        btnShowPassword.setOnClickListener(this)

    }

    private fun checkFieldsForEmptyValues() {

        val username = etEmailPhone.text.toString()
        val password = etPassword.text.toString()

        if (username == "" || password == "") {
            txtBtnLogin.isEnabled = false
            txtBtnLogin.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        } else {
            txtBtnLogin.isEnabled = true
            txtBtnLogin.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
        }

    }

    /**
     * Calls super first so ParentActivity's handling also runs, then dispatches on the view id.
     * Ids not listed here do nothing in this method.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtForgotPassword -> {
                // Carries the typed identifier as the email extra and closes this screen.
                val intent = Intent(this, ForgotPasswordActivity::class.java)
                intent.putExtra("email", etEmailPhone.text.toString())
                startActivity(intent)
                finish()
            }
            R.id.btnShowPassword -> {
                ErrorHandler.errorLog(this, "onClick()",
                        this@LoginActivity.javaClass.simpleName, "txtShowPassword_click  start")
                showHidePassword()
                ErrorHandler.errorLog(this, "onClick()",
                        this@LoginActivity.javaClass.simpleName, "txtShowPassword_click  end")
            }
            // Clearing the preference means a later creation finds no quick token and shows the
            // full form. Switch account leaves the preference in place, so the remember panel
            // returns next time.
            R.id.txtSwitchAccount, R.id.txtRemoveAccount -> {
                if (view.id == R.id.txtRemoveAccount) {
                    PreferenceManager.setStringPreference(this, "quickAccessToken", "")
                }
                removeAccessToken()
            }
            R.id.txtLoginAs -> {
                // Ticking the box makes parseJsonObject call staySignIn, which refreshes the saved
                // quick token from the response. Empty email and password select the quick-login
                // branch in callLoginAPI, as long as accessToken is non-empty.
                chkStaySignIn.isChecked = true
                callLoginAPI("", "", true)
            }
            R.id.backBtn -> {
                // Goes from the full form back to the remember panel; this button is only visible
                // when a quick token was found.
                rlRemember.visibility = View.VISIBLE
                loginLayout.visibility = View.GONE
            }
            R.id.txtSignup, R.id.txtSignUpRemember -> getRegisterActivity()

            R.id.loginBtn -> {
                hide()
                validate()
            }
        }

    }

    /**
     * A null transformation method shows the password as typed, and a new
     * PasswordTransformationMethod masks it again. The icon swaps with the state.
     */
    private fun showHidePassword() {
        if (isShowPassword) {
            btnShowPassword.setImageResource(R.drawable.nw_ic_hide_password)
            isShowPassword = false
            etPassword.transformationMethod = PasswordTransformationMethod()
        } else {
            btnShowPassword.setImageResource(R.drawable.nw_ic_eye)
            etPassword.transformationMethod = null
            isShowPassword = true
        }
        AppUtils.setCursorPosition(etPassword)
    }

    /**
     * This only switches back to the full form and unticks the box. The stored quick token is
     * cleared before this call for remove account, and left in place for switch account.
     */
    private fun removeAccessToken() {
        rlRemember.visibility = View.GONE
        loginLayout.visibility = View.VISIBLE
        chkStaySignIn.isChecked = false

    }

    companion object {
        private val TAG = LoginActivity::class.java.simpleName
        /**
         * Reads build.prop from the system root directory only when the manufacturer string equals
         * the checked value exactly, case included. It returns true if any of the three listed
         * properties is set. A read failure also returns true, so the auto-start prompt still
         * appears.
         */
        private fun isMIUI(): Boolean {
            if (android.os.Build.MANUFACTURER.equals("Xiaomi")) {
                try {
                    val prop = Properties()
                    prop.load(FileInputStream(File(Environment.getRootDirectory(), "build.prop")))
                    return (prop.getProperty("ro.miui.ui.version.code", null) != null
                            || prop.getProperty("ro.miui.ui.version.name", null) != null
                            || prop.getProperty("ro.miui.internal.storage", null) != null)
                } catch (e: IOException) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about"+e.message)
                    return true
                }

            } else {
                return false
            }
        }
    }

    /**
     * Runs on every creation and asks for storage read and write access. isPermissionRequired
     * skips the system prompt when both are already granted, and the answers come back through
     * onRequestPermissionsResult.
     */
    private fun PermissionDialogue() {
        ErrorHandler.errorLog(this, "PermissionDialogue()", this@LoginActivity.javaClass.simpleName, "PermissionDialogue_method_start")

        val permissionRequestArrayList: ArrayList<PermissionRequest> = ArrayList()
        permissionRequestArrayList.add(PermissionRequest.READ_EXTERNAL_STORAGE)
        permissionRequestArrayList.add(PermissionRequest.WRITE_EXTERNAL_STORAGE)

        isPermissionRequired(permissionRequestArrayList, getString(R.string.app_name))
        ErrorHandler.errorLog(this, "PermissionDialogue()", this@LoginActivity.javaClass.simpleName, "PermissionDialogue_method_end")
    }

    /**
     * Returns false and requests nothing when every listed permission is already granted.
     * Otherwise only the missing ones are requested under request code APP_PERMISSION.
     */
    fun isPermissionRequired(permissionRequestList: ArrayList<PermissionRequest>, callback: String?): Boolean {
        val requestPermission = ArrayList<String>()
        // A permission is added only if the list asked for it and it is not yet granted. For
        // example, with READ granted and WRITE missing, the request array holds only WRITE.
        if (permissionRequestList.contains(PermissionRequest.READ_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissionRequestList.contains(PermissionRequest.WRITE_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (requestPermission.size == 0)
            return false

        ActivityCompat.requestPermissions(
                this, requestPermission.toTypedArray(), Constant.APP_PERMISSION)

        return true
    }

    /**
     * grantResults lines up with permissions by index. msg starts at a marker value and changes
     * only if a storage permission came back denied, so comparing it with that marker chooses
     * between the settings dialog and the auto-start prompt.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var msg = "2.0.1223"
        // APP_PERMISSION must match the request code passed to ActivityCompat.requestPermissions in
        // isPermissionRequired, or the results are ignored here.
        if (requestCode == Constant.APP_PERMISSION) {
            // An interrupted request delivers empty arrays. The loop then does nothing, and the
            // else branch below runs as if everything had been granted.
            for ((i, permission) in permissions.withIndex()) {
                Logger.e(TAG, "permission :: $permission grant result : ${grantResults[i]}")
                when (permission) {
                    Manifest.permission.READ_EXTERNAL_STORAGE -> if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                        msg = getString(R.string.msg_dialog_no_storage_permission)
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                        msg = getString(R.string.msg_dialog_no_storage_permission)
                }
            }

            // One dialog covers any number of denials, since both cases write the same message.
            if (msg != "2.0.1223") {
                AlertHelper.showAlertDialogOKCancel(this, getString(R.string.project), msg, true, true, getString(android.R.string.ok), getString(android.R.string.cancel), object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        // OK opens this app's system details page, addressed by a package: URI
                        // built from the app's own package name.
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        // APP_DETAIL_SETTINGS is the request code for returning from the settings screen.
                        startActivityForResult(intent, Constant.APP_DETAIL_SETTINGS)
                    }

                    override fun onNegative() {

                    }
                })
            } else {
                // When nothing was denied, devices that pass isMIUI get a second prompt whose OK
                // opens the vendor permission editor through onDisplayPopupPermission.
                if (isMIUI() == true) {
                    AlertHelper.showAlertDialogOKCancel(this, this.resources.getString(R.string.app_permission), this.resources.getString(R.string.auto_start_permission), true, true, "Ok", "Cancel", object : AlertHelper.AlertButtonCallBacks() {
                        override fun onPositive() {
                            onDisplayPopupPermission()
                        }
                    })
                }
            }
        }


    }

    /**
     * Tries two vendor permission-editor screens in turn, then falls back to the standard app
     * details settings. startActivity throws when the named component does not exist, and each
     * catch moves on to the next option.
     */
    private fun onDisplayPopupPermission() {
        try {
            //this is for Xiaomi devices
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            intent.putExtra("extra_pkgname", this.getPackageName())
            startActivity(intent)
        } catch (ex: Exception) {
            try {
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                intent.putExtra("extra_pkgname", this.getPackageName())
                this.startActivity(intent)
            } catch (e: Exception) {
                val appIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                appIntent.setData(Uri.fromParts("package", getPackageName(), null))
                startActivity(appIntent)
            }
        }
    }

    /**
     * Clears old errors and checks both fields, then either focuses the last field that failed or
     * starts the two-step login. The password is checked after the identifier, so when both fail
     * the password field gets focus.
     */
    private fun validate() {
        hideSoftKeyBoard(this)
        var cancel: Boolean = false
        var focusView: View? = null

        //Reset errors
        etEmailPhone.error = null
        etPassword.error = null

        // trim with it <= ' ' strips spaces and control characters from both ends.
        val email = etEmailPhone.text.toString().trim { it <= ' ' }
        val password = etPassword.text.toString().trim { it <= ' ' }

        // Check if it is a mobile number
        isMobile = email.matches(Regex("[0-9]+")) || email.startsWith("+") || email.startsWith("0") || !email.contains("@")

        // Check for a valid email address

        if (AppUtils.isStrNotNull(email).not()) {
            etEmailPhone.error = resources.getString(R.string.error_field_required)
            focusView = etEmailPhone
            cancel = true
        } else if (!AppUtils.isValidEmail(email) && !AppUtils.isValidPhone(email)) {
            // Reached when the value is neither a valid email nor a valid phone by AppUtils'
            // rules; user, for example, ends here despite the phone guess.
            etEmailPhone.error = resources.getString(R.string.error_invalid_email_or_phone)
            focusView = etEmailPhone
            cancel = true
        } else if (AppUtils.isValidEmail(email)) {
            isMobile = false
        }

        if (AppUtils.isStrNotNull(password).not()) {
            etPassword.error = resources.getString(R.string.error_field_required)
            focusView = etPassword
            cancel = true
        }

        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel also sets it.
            focusView!!.requestFocus()
        } else {
            callLoginAPI(email, password, true)
        }
    }


    /**
     * Builds one form map and posts it. With loginCheck true the request goes to logincheck, and a
     * successful check calls this method again with false to perform loginUser.
     */
    fun callLoginAPI(email: String, password: String, loginCheck: Boolean) {
        val tz = TimeZone.getDefault() // or you can set any timezone
        timeZone = tz.id
        // Asks for a token only when none is stored. The token arrives asynchronously, so this
        // request can go out before newToken is set.
        if (PreferenceManager.getStringPreference(this, "fcmToken").isNullOrEmpty()) {
            getFCM()
        }

        val hashMap = LinkedHashMap<String, String>()

        // The quick-login branch sends quickUserAccessToken with stay_sign_in true; a typed login
        // instead sends Type with Phone or Email, plus stay_sign_in false.
        if (!accessToken.isNullOrEmpty() && email.isNullOrEmpty() && password.isNullOrEmpty()) {
            hashMap["stay_sign_in"] = "true"
            hashMap["AccessToken"] = quickUserAccessToken
        } else {
            if (isMobile) {
                hashMap["Type"] = "phone"
                hashMap["Phone"] = email
                // login_type_new records which kind of identifier the last full login used.
                PreferenceManager.setStringPreference(this,"login_type_new","phone")
            } else {
                hashMap["Type"] = "email"
                hashMap["Email"] = email
                PreferenceManager.setStringPreference(this,"login_type_new","email")
            }
            hashMap["stay_sign_in"] = "false"
        }
        // password is added in both branches, so the quick-login request carries an empty one.
        hashMap["password"] = password
        hashMap["GCMToken"] = newToken
        hashMap["device_info"] = AppUtils.deviceInformation
        hashMap["TimeZone"] = timeZone
        // Only the key names are logged, not their values.
        Logger.e(TAG, "login hashMap ${hashMap.keys}")

        // Each failure callback below and the end of onSuccess hide this dialog. A JSONException
        // from the body is swallowed and also falls through to that final hide.
        AppUtils.showProgress(this)

        val call: Call<ResponseBody>
        call = if (loginCheck) {
            // Both endpoints receive the same header parameters and map; only the method of
            // APIInterface differs.
            ApiClient.getClient().create(APIInterface::class.java).logincheck(AppUtils.getHeaderParams(), hashMap)
        } else {
            ApiClient.getClient().create(APIInterface::class.java).loginUser(AppUtils.getHeaderParams(), hashMap)
        }

        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    Logger.d(TAG, "API login check$loginCheck message $message status $status")

                    if (loginCheck) {
                        if (status) {
                            // Hidden before the recursive call, which shows the progress dialog
                            // again before posting the loginUser request.
                            AppUtils.hideProgressDialog()
                            callLoginAPI(email, password, false)
                        } else {
                            val responseJson = JSONObject(fullResponse)

                            // is_verify decides how a failed check is handled: false only shows
                            // the server message, while true asks the user how to go on.
                            val isVerify = responseJson.optBoolean("is_verify")
                            if (!isVerify) {
                                showToast(message)
                            } else {
                                // A quick login is offered only one choice, to forget the saved
                                // token and show the full form. A typed login instead gets a
                                // dialog that lets the user continue to loginUser anyway.
                                if (!accessToken.isNullOrEmpty() && email.isNullOrEmpty() && password.isNullOrEmpty()) {
                                    AlertHelper.showAlertDialogOKCancel(this@LoginActivity, "", message,
                                            true, false, "OK", "Cancel", object : AlertHelper.AlertButtonCallBacks() {
                                        override fun onPositive() {
                                            // Clears the saved quick token and shows the same
                                            // layout setUI uses when no token exists.
                                            PreferenceManager.setStringPreference(this@LoginActivity, "quickAccessToken", "")
                                            backBtn.visibility = View.GONE
                                            rlRemember.visibility = View.GONE
                                            loginLayout.visibility = View.VISIBLE

                                        }

                                        override fun onNegative() {

                                        }
                                    })
                                } else {
                                    AlertHelper.showAlertDialogOKCancel(this@LoginActivity, "", message,
                                            true, true, "Login", "Cancel", object : AlertHelper.AlertButtonCallBacks() {
                                        override fun onPositive() {
                                            callLoginAPI(email, password, false)
                                        }

                                        override fun onNegative() {

                                        }
                                    })
                                }

                            }
                        }
                    } else {
                        // A successful loginUser marks the session as an in-app login and stores
                        // the user from the Data object.
                        if (status) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "loginType", "app")
                            parseJsonObject(JSONObject(fullResponse).optJSONObject("Data"))
                        } else {
                            val jsonObject = JSONObject(fullResponse)
                            val jsonObj = jsonObject.optJSONObject("Data")
                            // A missing or empty Data object leaves nothing to act on, so only the
                            // message is shown.
                            if (jsonObj != null && jsonObj.length() > 0) {
                                // The flag read follows isMobile from validate. A phone login with
                                // IsMobileVerified false offers mobile verification using the raw
                                // field text, and an email login with IsVerified false offers to
                                // resend the email. A flag that is present and true shows nothing.
                                if (isMobile) {
                                    if (jsonObj.has("IsMobileVerified")) {
                                        if (!jsonObj.optBoolean("IsMobileVerified")) {
                                            mobileVerification(etEmailPhone.text.toString(), etPassword.text.toString())
                                        }
                                    } else {
                                        // These early returns hide the progress dialog first, as
                                        // they skip the call at the end of onSuccess.
                                        AppUtils.hideProgressDialog()
                                        return
                                    }
                                } else {
                                    if (jsonObj.has("IsVerified")) {
                                        AppUtils.hideProgressDialog()
                                        if (!jsonObj.optBoolean("IsVerified")) {
                                            emailVerification(etEmailPhone.text.toString())
                                        }
                                    } else {
                                        AppUtils.hideProgressDialog()
                                        return
                                    }
                                }
                            } else {
                                showToast(message)
                            }
                        }
                    }
                } catch (e: JSONException) {
                }

                // Reached by every onSuccess path except the two early returns above.
                AppUtils.hideProgressDialog()
            }

            // A server error response is logged together with device information, and the user
            // sees the generic admin error.
            override fun onResponseError(errorMsg: String) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(this@LoginActivity, "Register", "Register Error", TAG, "ERROR","","", errorMsg, AppUtils.deviceInfo())
                val errorMessage = resources.getString(R.string.ADMIN_ERROR)
                showToast(errorMessage)
            }

            // Only a lost connection is handled here; a true value leaves the progress dialog
            // showing for the request.
            override fun isInternetConnected(isConnected: Boolean) {
                if (!isConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun onException(e: String) {
                super.onException(e)
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                val errorMessage = resources.getString(R.string.ADMIN_ERROR)
                showToast(errorMessage)
            }

            // Copies the Data object into preferences and then routes the user. userID is written
            // before the check, so a response without UserId stores 0 and stops there; redirect
            // treats 0 as not logged in.
            private fun parseJsonObject(jsonObject: JSONObject?) {
                if (jsonObject != null) {

                    val userID = jsonObject.optInt("UserId")
                    PreferenceManager.setIntPreference(this@LoginActivity, "userID", userID)
                    if (userID != 0) {

                        PreferenceManager.setIntPreference(this@LoginActivity, "userID", userID)
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isUserLogin", true)
                        // This access token becomes the one AppUtils.getAccessToken reads on later
                        // creations, if that helper reads this preference.
                        PreferenceManager.setStringPreference(this@LoginActivity, "accessToken", jsonObject.optString("AccessToken"))
                        val firstName = jsonObject.optString("FirstName")
                        val lastName = jsonObject.optString("LastName")
                        val userEmail = jsonObject.optString("Email")
                        val xmppUserName = jsonObject.optString("EjjaberUserName")
                        val xmppPassword = jsonObject.optString("EjjaberPassword")
                        val timeZone = jsonObject.optString("TimeZone")

                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isEmailVerified", jsonObject.optBoolean("IsVerified"))
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isMobileVerified", jsonObject.optBoolean("IsMobileVerified"))
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isStrongPassword", jsonObject.optBoolean("IsStrongPassword"))
                        PreferenceManager.setStringPreference(this@LoginActivity, "filterOption", jsonObject.optString("filterOption"))

                        // Quick-login data is saved only when the stay-signed-in box is ticked.
                        // txtLoginAs ticks it, so every quick login refreshes the saved token.
                        if (chkStaySignIn.isChecked) {
                            staySignIn(jsonObject.optString("AccessToken"), jsonObject.optString("DisplayName"), jsonObject.optString("APIProfileImage"))
                        }

                        // The two chat credentials are stored only as a pair; if either is
                        // missing, any pair stored earlier is kept.
                        if (AppUtils.isStrNotNull(xmppUserName) && AppUtils.isStrNotNull(xmppPassword)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "xmppUserName", xmppUserName)
                            PreferenceManager.setStringPreference(this@LoginActivity, "xmppUserPassword", xmppPassword)
                        }
                        // Optional fields are written only when present, so a missing one keeps
                        // the value from an earlier session. The profile image is the exception
                        // and is reset to empty.
                        if (AppUtils.isStrNotNull(firstName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "firstName", firstName)
                        }
                        if (AppUtils.isStrNotNull(lastName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "lastName", lastName)
                        }
                        if (AppUtils.isStrNotNull(timeZone)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "timeZone", timeZone)
                        }
                        PreferenceManager.setStringPreference(this@LoginActivity, "userEmail", userEmail)
                        val displayName = jsonObject.optString("DisplayName")
                        if (AppUtils.isStrNotNull(displayName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "displayName", displayName)
                        }
                        val strProfileImage = jsonObject.optString("APIProfileImage")
                        if (AppUtils.isStrNotNull(strProfileImage)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userProfileImage", strProfileImage)
                        } else {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userProfileImage", "")
                        }
                        val strCoverImage = jsonObject.optString("CoverPic")
                        if (AppUtils.isStrNotNull(strCoverImage)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userCoverImage", strCoverImage)
                        }
                        val strCountryCode = jsonObject.optString("CountryCode")
                        if (AppUtils.isStrNotNull(strCountryCode)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userCountryCode", strCountryCode)
                        }
                        val strCityName = jsonObject.optString("CityName")
                        if (AppUtils.isStrNotNull(strCityName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userCity", strCityName)
                        }
                        val strStateName = jsonObject.optString("StateName")
                        if (AppUtils.isStrNotNull(strStateName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userState", strStateName)
                        }
                        val strCountryName = jsonObject.optString("CountryName")
                        if (AppUtils.isStrNotNull(strCountryName)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userCountry", strCountryName)
                        }
                        val strMobileNumber = jsonObject.optString("Phone")
                        if (AppUtils.isStrNotNull(strMobileNumber)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userMobile", strMobileNumber)
                        }

                        // An id of 0 is not stored: StateId 0 leaves userStateId as it was.
                        val strStateID = jsonObject.optString("StateId")
                        if (AppUtils.isStrNotNull(strStateID)) {
                            if (strStateID != "0") {
                                PreferenceManager.setStringPreference(this@LoginActivity, "userStateId", strStateID)
                            }
                        }
                        val strCityID = jsonObject.optString("CityId")
                        if (AppUtils.isStrNotNull(strCityID)) {
                            if (strCityID != "0") {
                                PreferenceManager.setStringPreference(this@LoginActivity, "userCityId", strCityID)
                            }
                        }
                        val strCountryID = jsonObject.optString("CountryId")
                        if (AppUtils.isStrNotNull(strCountryID)) {
                            if (strCountryID != "0") {
                                PreferenceManager.setStringPreference(this@LoginActivity, "userCountryId", strCountryID)
                            }
                        }
                        // Profile Update is true only when all six values pass isStrNotNull. The
                        // id checks here do not exclude 0, so StateId 0 still counts as present.
                        if (AppUtils.isStrNotNull(strCountryID) && AppUtils.isStrNotNull(strCityID) &&
                                AppUtils.isStrNotNull(strStateID) && AppUtils.isStrNotNull(strMobileNumber) &&
                                AppUtils.isStrNotNull(strProfileImage) && AppUtils.isStrNotNull(strCoverImage)) {
                            PreferenceManager.setBooleanPreference(this@LoginActivity, "Profile Update", true)
                        } else {
                            PreferenceManager.setBooleanPreference(this@LoginActivity, "Profile Update", false)
                        }

                        // UserPin is stored whenever the key exists, even if its value is empty.
                        if (jsonObject.has("UserPin")) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "userPIN", jsonObject.optString("UserPin"))
                        }

                        val isPrivate = jsonObject.optBoolean("IsPrivate")
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isPrivate", isPrivate)

                        val dob = jsonObject.optString("Birthday")
                        val biography = jsonObject.optString("Biography")
                        if (AppUtils.isStrNotNull(biography)) {
                            PreferenceManager.setStringPreference(this@LoginActivity, "biography", biography)
                        }
                        // optInt yields 0 when notificationSetting is missing.
                        val notificationSettingType = jsonObject.optInt("notificationSetting")
                        PreferenceManager.setIntPreference(this@LoginActivity, "NotificationSettingType", notificationSettingType)
                        val isActive = jsonObject.optBoolean("IsActive")
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isActive", isActive)
                        PreferenceManager.setBooleanPreference(this@LoginActivity, "isLogonForError", true)
                        // An inactive account gets a dialog that cannot be cancelled, and the user
                        // stays on this screen. An active account loads friends and groups, then
                        // opens home with FROM_VIEW_LOGIN and finishes this activity, so Back does
                        // not return here.
                        if (!isActive) {
                            val dailog = DeActiveAccountDialogue(this@LoginActivity)
                            dailog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dailog.setCancelable(false)
                            dailog.show()
                        } else {
                            callAPIForLocalDatabase(this@LoginActivity)
                            val intent = Intent(this@LoginActivity, NewHomeActivity::class.java)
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
     * Logs crash data and starts fetching all friends and all groups from the server into local
     * storage; the login flow calls it just before opening home.
     */
    fun callAPIForLocalDatabase(context: Context) {

        AppUtils.firebaseCrashLogs(this@LoginActivity)
        //Get All Friends
        val localStorage = LocalStorage(context)
        localStorage.getAllFriendsFromAPI(context)

        //Get All Groups
        val localStorageGroup = LocalStorageGroup(context)
        localStorageGroup.getAllGroupsFromAPI(context)

    }

    /**
     * Accepting opens MobileVerificationActivity with the number and password as the Mobile and
     * Password extras; Cancel does nothing.
     */
    fun mobileVerification(mobileNumber: String?, passWord: String?) {
        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.lblVerifyMobile),
                resources.getString(R.string.lblMobileVerificationMsg), true, true,
                getString(R.string.btnVerifyMobile), getString(R.string.btnCancel), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                val mobileVerifyIntent = Intent(this@LoginActivity, MobileVerificationActivity::class.java)
                mobileVerifyIntent.putExtra("Mobile", mobileNumber)
                mobileVerifyIntent.putExtra("Password", passWord)
                startActivity(mobileVerifyIntent)
            }

            override fun onNegative() {
            }
        })
    }

    /**
     * Accepting resends the verification email to the given address through resendEmail; Cancel
     * does nothing.
     */
    fun emailVerification(email: String) {
        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.lblVerifyEmail),
                resources.getString(R.string.lblEmailVerificationMsg), true, true,
                getString(R.string.btnResendEmail), getString(R.string.btnCancel), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                resendEmail(email)
            }

            override fun onNegative() {
            }
        })
    }

    /**
     * Posts the address as Email. Success shows the server's message whatever the status, and each
     * failure callback shows the admin error; all of them hide the progress dialog opened here.
     */
    private fun resendEmail(email: String) {
        AppUtils.showProgress(this)
        val map = LinkedHashMap<String, String>()
        map["Email"] = email

        val call = ApiClient.getClient().create(APIInterface::class.java).resendEmail(map)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message);
            }

            override fun onResponseError(errorMsg: String) {
                showToast(getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onException(e: String) {
                showToast(getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isConnected: Boolean) {
                if (!isConnected) {
                    showToast(getString(R.string.noInternetConnection))
                    AppUtils.hideProgressDialog()
                }
            }
        })
    }

    /**
     * Opens registration and closes the login screen, so Back from there does not return here.
     */
    private fun getRegisterActivity() {
        startActivity(Intent(this, RegisterActivity::class.java))
        finish()
    }


    /**
     * Decides, before any layout exists, whether this screen should close. Portal sharing brings
     * the broadcaster screen forward and finishes. Otherwise, with isUserLogin true and a non-zero
     * userID, the user goes to the fingerprint screen when it is enabled and not just passed, or
     * straight to home, either way carrying from.
     */
    private fun redirect() {
        if(Constant.IS_PORTAL_SHARING){
            bringBroadCasterActFront()
            finish()
        }else{
            // Must run before the checks below, because it sets from and isFromFingerSuccess.
            getIntentData()
            if (PreferenceManager.getBooleanPreference(this, "isUserLogin") && PreferenceManager.getIntPreference(this, "userID") != 0) {
                // Check if user enabled finger print or not
                if (!isFromFingerSuccess && PreferenceManager.getBooleanPreference(this, "is_finger_print_enable")) {
                    val callAct = Intent(this, FingerAuthenticationActivity::class.java)
                    callAct.putExtra("fromView", from)
                    startActivity(callAct)
                    finish()
                } else {
                    val callAct = Intent(this, NewHomeActivity::class.java)
                    callAct.putExtra("fromView", from)
                    startActivity(callAct)
                    finish()
                }
            }
        }

    }

    /**
     * fromView is read as an int for routing and again as a String. Bundle returns null when a
     * String is read from an int extra, so the friend-request branch runs only when fromView was
     * put as a String, and in that case from stays 0.
     */
    fun getIntentData() {
        if (intent == null) {
            return
        }
        from = intent.getIntExtra("fromView", 0)
        isFromFingerSuccess = intent.getBooleanExtra("isFromFingerPrint", false)
        if (AppUtils.isStrNotNull(if (intent.hasExtra("fromView")) intent.getStringExtra("fromView") else "")) {
            val friendId = intent.getIntExtra("friendId", 0)
            val contactID = intent.getIntExtra("contactID", 0)
            // Both ids must be non-zero; 0 is the default when an extra is absent.
            if (friendId != 0 && contactID != 0) {
                acceptFriendRequestAPICall(friendId, contactID)
            }
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing BroadCasterActivity in the task forward instead of
     * creating another one.
     */
    private fun bringBroadCasterActFront() {
        val intent = Intent(this, BroadCasterActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        enterAnimationAct()

    }

    /**
     * Sends the friend and contact ids as strings. The handler leaves onSuccess empty, so the
     * result is not used.
     */
    private fun acceptFriendRequestAPICall(friendId: Int, contactId: Int) {

        val map = LinkedHashMap<String, String>()

        map["FriendID"] = "" + friendId.toString()
        map["contactId"] = "" + contactId.toString()

        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(this, map, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

            }
        })



    }

    /**
     * Runs each time the screen returns. It refreshes the FCM token and starts the force-update
     * check, which reports back through onUpdateNeeded. Remote config may fetch at most once every
     * 3600 seconds, which is one hour.
     */
    override fun onResume() {
        super.onResume()
        getFCM()
        hide()
        // call for remote config
        val firebaseRemoteConfig: FirebaseRemoteConfig
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

    }

    /**
     * Publishes four launcher shortcuts, but only on API levels above 25 (N_MR1). Each shortcut
     * opens this activity with its own fromView value and clears the task, so redirect re-checks
     * the login and forwards that value.
     */
    private fun createShortcut() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            // First Shortcut Contacts
            val contactsShortcutIntent = Intent(this, LoginActivity::class.java)
            contactsShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            contactsShortcutIntent.putExtra("fromView", Constant.FROM_VIEW_CONTACT)
            contactsShortcutIntent.action = Intent.ACTION_VIEW

            val contactsShortcut = ShortcutInfo.Builder(this, "contact")
                    .setShortLabel(resources.getString(R.string.shortcut_short_contacts))
                    .setLongLabel(resources.getString(R.string.shortcut_long_contacts))
                    .setIcon(Icon.createWithResource(this, R.drawable.nw_ic_shortcut_people))
                    .setIntent(contactsShortcutIntent)
                    .build()

            // Second Shortcut Chat
            val chatShortcutIntent = Intent(this, LoginActivity::class.java)
            chatShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            chatShortcutIntent.putExtra("fromView", Constant.FROM_VIEW_SHORTCUT_NOTIFICATION)
            chatShortcutIntent.action = Intent.ACTION_VIEW

            val chatShortcut = ShortcutInfo.Builder(this, "chat")
                    .setShortLabel(resources.getString(R.string.shortcut_short_chat))
                    .setLongLabel(resources.getString(R.string.shortcut_long_chat))
                    .setIcon(Icon.createWithResource(this, R.drawable.nw_ic_shortcut_chat))
                    .setIntent(chatShortcutIntent)
                    .build()

            // Third Shortcut Album
            val albumShortcutIntent = Intent(this, LoginActivity::class.java)
            albumShortcutIntent.putExtra("fromView", Constant.FROM_VIEW_ALBUM_LIST)
            albumShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            albumShortcutIntent.action = Intent.ACTION_VIEW

            val albumShortcut = ShortcutInfo.Builder(this, "album")
                    .setShortLabel(resources.getString(R.string.shortcut_short_album))
                    .setLongLabel(resources.getString(R.string.shortcut_long_album))
                    .setIcon(Icon.createWithResource(this, R.drawable.nw_ic_shortcut_album))
                    .setIntent(albumShortcutIntent)
                    .build()



            // Fourth Shortcut Calendar
            val calendarShortcutIntent = Intent(this, LoginActivity::class.java)
            calendarShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            calendarShortcutIntent.putExtra("fromView", Constant.FROM_VIEW_Calendar)
            calendarShortcutIntent.action = Intent.ACTION_VIEW

            val calendarShortcut = ShortcutInfo.Builder(this, "calendar")
                    .setShortLabel(resources.getString(R.string.shortcut_short_calendar))
                    .setLongLabel(resources.getString(R.string.shortcut_long_calendar))
                    .setIcon(Icon.createWithResource(this, R.drawable.nw_ic_shortcut_calendar))
                    .setIntent(calendarShortcutIntent)
                    .build()

            val shortcutManager = getSystemService(ShortcutManager::class.java)

            // Assigning dynamicShortcuts replaces the whole list, so repeated runs leave exactly
            // these four.
            shortcutManager.dynamicShortcuts = listOf(calendarShortcut, albumShortcut, chatShortcut, contactsShortcut)

        }
    }

    /**
     * Saves what the remember panel shows on a later launch. The quick token is written exactly as
     * given, even if empty, and a missing image is stored as an empty string.
     */
    fun staySignIn(userAccessForQuickLogin: String, quickDisplayName: String, quickImageProfile: String) {
        PreferenceManager.setBooleanPreference(this, "Remember me", chkStaySignIn.isChecked)
        PreferenceManager.setStringPreference(this, "quickAccessToken", userAccessForQuickLogin)
        PreferenceManager.setStringPreference(this, "quickUserDisplay", quickDisplayName)
        if (AppUtils.isStrNotNull(quickImageProfile)) {
            PreferenceManager.setStringPreference(this, "quickUserImageProfile", quickImageProfile)

        } else {
            PreferenceManager.setStringPreference(this, "quickUserImageProfile", "")
        }
    }

    /**
     * Opens the update URL with any app that can view it; NEW_TASK starts that app in its own
     * task.
     */
    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(updateUrl)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The positive button opens the URL through redirectStore, and the negative one closes this
     * screen. updateUrl must be non-null when the positive button is pressed, because !! throws
     * otherwise.
     */
    override fun onUpdateNeeded(updateUrl: String?) {
        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.New_Version),
                resources.getString(R.string.App_is_available),
                true, true, getString(R.string.Update),getString(R.string.exit), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                redirectStore(updateUrl!!)
            }

            override fun onNegative() {
                finish()
            }
        })
    }

    /**
     * Fetches the instance token asynchronously. The listener is bound to this activity, so it is
     * removed when the activity stops. On success the token goes into both newToken and the
     * fcmToken preference that callLoginAPI checks.
     */
    private fun getFCM() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this) { instanceIdResult ->
                    newToken = instanceIdResult.token
                    PreferenceManager.setStringPreference(this@LoginActivity, "fcmToken", newToken)
                    Logger.i("GCM TOKEN", newToken)
                }
    }
}
