/*
 * Runs a sign-up form that takes first name, last name, user name, password and either an email or
 * a mobile number, with one link switching between the two. The five text fields and the terms
 * checkbox all re-run one fill check, which enables the sign-up button only when every field of
 * the active mode is non-empty and terms are ticked. Tapping sign-up calls validate(false) for
 * local checks. After that, email mode goes straight to validate(true), while mobile mode first
 * asks the server through getValidateUser, whose success calls validate(true). The second pass
 * builds the request map: email mode posts it through callRegisterUserAPI, and mobile mode hands
 * it to MobileVerificationActivity. The active mode is never stored; every method reads it from
 * editEmail's visibility.
 */
package com.obvaza.android.app.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.MobileVerificationActivity
import com.obvaza.android.app.ui.activity.TnCActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.io.Serializable
import java.util.TimeZone

/**
 * Registers itself as the click listener for its own views, so every tap lands in onClick.
 * initIUView must run before registerForClickEvent, because the latter reads the lateinit views
 * the former assigns.
 */
class RegisterFragment : BaseFragment() {
    private val TAG = RegisterFragment::class.java.simpleName
    private lateinit var mainView: View
    /**
     * Set in onAttach, so it is ready before onViewCreated. It serves as the Context for
     * preferences, keyboard hiding, transitions and finishing the host.
     */
    private lateinit var mActivity: Activity
    private lateinit var backBtn:ImageView
    private lateinit var txtSwipeUseEmail:TextView
    private lateinit var llMobile:LinearLayout
    private lateinit var editEmail:EditText
    private lateinit var editPhoneNumber:EditText
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var editFirstName:EditText
    private lateinit var editLastName:EditText
    private lateinit var editUserName:EditText
    private lateinit var editPassword:EditText
    private lateinit var btnShowPassword:ImageView
    private lateinit var txtBtnSignUp:TextView
    private lateinit var txtSignIn:TextView
    private lateinit var txtTermsNCond:TextView
    private lateinit var chkTnC:CheckBox
    /**
     * Captured once in initIUView from the device default, as an ID such as "Europe/London". It is
     * sent as the TimeZone request parameter.
     */
    private lateinit var timeZone:String
    /**
     * False means the password is masked. Only showHidePassword flips it, together with the icon
     * and the transformation method.
     */
    private var isShowPassword = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes the host is an Activity; any other Context would throw
        // ClassCastException here.
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the fragment manager adds the view later and the container
        // only supplies layout params.
        return inflater.inflate(R.layout.new_fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ErrorHandler.errorLog(context,"onViewCreated()",javaClass.simpleName,"onViewCreated_method start")
        mainView = view
        // hide() comes from BaseFragment; it runs again before validation and in onResume.
        hide()
        // Views must be bound first, because the click registration that follows touches lateinit
        // fields and would throw if they were still unassigned.
        initIUView(view)
        setUIData()
        registerForClickEvent()
        ErrorHandler.errorLog(context,"onViewCreated()",javaClass.simpleName,"onViewCreated_method end")
    }

    override fun initIUView(view: View) {
        backBtn = view.findViewById(R.id.backBtn)
        editFirstName = view.findViewById(R.id.editFirstName)
        editLastName = view.findViewById(R.id.editLastName)
        editUserName = view.findViewById(R.id.editUserName)
        editEmail = view.findViewById(R.id.editEmail)
        editPassword = view.findViewById(R.id.editPassword)
        txtBtnSignUp = view.findViewById(R.id.txtBtnSignUp)
        txtSignIn = view.findViewById(R.id.txtSignIn)

        // setFilters replaces the field's whole filter array, so only the whitespace filter below
        // applies to the password. The filter property is already set at this point, because
        // property initializers run during construction.
        editPassword.setFilters(arrayOf(filter))

        btnShowPassword = view.findViewById(R.id.btnShowPassword)
        // The string resource is parsed as HTML, so its markup renders as styled text instead of
        // literal tags.
        txtSignIn.text = Html.fromHtml(getString(R.string.label_signIn))
        chkTnC = view.findViewById(R.id.chkTnC)
        txtTermsNCond = view.findViewById(R.id.txtTermsNCond)
        txtTermsNCond.text = Html.fromHtml(getString(R.string.agree_termsncondition))
        timeZone = TimeZone.getDefault().id
        txtSwipeUseEmail = view.findViewById(R.id.txtSwipeUseEmail)
        editPhoneNumber = view.findViewById(R.id.editPhoneNumber)
        llMobile = view.findViewById(R.id.llMobile)
        countryCodePicker = view.findViewById(R.id.countryCodePicker)
        // The picker is both disabled and non-clickable, so the country code sent in phone mode is
        // whatever the picker holds by default.
        countryCodePicker.isClickable = false
        countryCodePicker.isEnabled = false

        // One shared watcher serves these five fields. The password gets its own watcher below
        // because it also toggles the eye button.
        editFirstName.addTextChangedListener(mTextWatcher)
        editLastName.addTextChangedListener(mTextWatcher)
        editUserName.addTextChangedListener(mTextWatcher)
        editEmail.addTextChangedListener(mTextWatcher)
        editPhoneNumber.addTextChangedListener(mTextWatcher)
        // The button starts disabled with the off background and stays that way until
        // checkFieldsForEmptyValues sees every required value.
        txtBtnSignUp.isEnabled = false
        // activity!! is non-null here because onViewCreated only runs while the fragment is
        // attached.
        txtBtnSignUp.background = ContextCompat.getDrawable(activity!!, R.drawable.new_off_blue_btn_bg)
        editPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkFieldsForEmptyValues()
                // The eye button appears only while the password has at least one character;
                // clearing the field hides it again.
                if(s.isNotEmpty()){
                    btnShowPassword.visibility = View.VISIBLE
                }
                else{
                    btnShowPassword.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }
    // Rejects any input chunk that contains whitespace
    var filter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (Character.isWhitespace(source[i])) {
                    return@InputFilter ""
                }
            }
            null
        }

    override fun registerForClickEvent() {
        backBtn.setOnClickListener(this)
        txtBtnSignUp.setOnClickListener(this)
        txtTermsNCond.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtSwipeUseEmail.setOnClickListener(this)
        btnShowPassword.setOnClickListener(this)

        // Ticking or unticking terms re-runs the fill check, so the button can become enabled
        // without any further typing.
        chkTnC.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, p1: Boolean) {
                checkFieldsForEmptyValues()
            }
        })
    }


    /**
     * Only gates the button; validate repeats every check on tap. trim { it <= ' ' } removes
     * spaces and control characters at both ends, so a first name of "   " counts as empty. The
     * mobile value keeps only '+' and digits: "(555) 12-34" becomes "5551234", and "abc" becomes
     * "", which is treated as missing. Only the contact field of the visible mode is required.
     */
    private fun checkFieldsForEmptyValues() {
        val isEmailMode = editEmail.visibility == View.VISIBLE
        val firstName = editFirstName.text.toString().trim { it <= ' ' }
        val lastName = editLastName.text.toString().trim { it <= ' ' }
        val userName = editUserName.text.toString().trim { it <= ' ' }
        val password = editPassword.text.toString().trim { it <= ' ' }
        val email = editEmail.text.toString().trim { it <= ' ' }
        val mobile = editPhoneNumber.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
        val code = countryCodePicker.selectedCountryCodeWithPlus
        val terms = chkTnC.isChecked
        // Email mode requires the email and ignores the phone field. The else branch is the mirror
        // case that requires the mobile number instead.
        if (isEmailMode) {
            val allFieldsFilled =  (
                    firstName.isNotEmpty() && lastName.isNotEmpty() && userName.isNotEmpty() && email.isNotEmpty() && password.isNotEmpty() && terms
                    )
            if (allFieldsFilled) {
                txtBtnSignUp.isEnabled = true
                txtBtnSignUp.background = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)
            } else {
                txtBtnSignUp.isEnabled = false
                txtBtnSignUp.background = ContextCompat.getDrawable(requireActivity(), R.drawable.new_off_blue_btn_bg)
            }
        } else {
            val allFieldsFilled = (
                    firstName.isNotEmpty() && lastName.isNotEmpty() && userName.isNotEmpty() && mobile.isNotEmpty() && password.isNotEmpty() && terms
                    )
            if (allFieldsFilled) {
                txtBtnSignUp.isEnabled = true
                txtBtnSignUp.background = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)
            } else {
                txtBtnSignUp.isEnabled = false
                txtBtnSignUp.background = ContextCompat.getDrawable(requireActivity(), R.drawable.new_off_blue_btn_bg)
            }
        }
    }

    /**
     * Built as a property initializer, so it already exists when initIUView attaches it to the
     * five fields.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            checkFieldsForEmptyValues()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * super.onClick from BaseFragment runs first, then dispatch goes by view id; ids not listed
     * here do nothing further.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.backBtn ->{
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"imgBack_click  start")
                // The back arrow and the sign-in link share redirectToLogin, so both leave this
                // screen the same way.
                redirectToLogin()
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"imgBack_click  end")
            }
            R.id.btnShowPassword  ->{
                ErrorHandler.errorLog(activity,"onClick()",javaClass.simpleName,"txtShowPassword_click  start")
                showHidePassword()
                ErrorHandler.errorLog(activity,"onClick()",javaClass.simpleName,"txtShowPassword_click  end")
            }

            R.id.txtBtnSignUp ->{
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtBtnSignUp_click  start")
                hide()
                hideSoftKeyBoard(mActivity)
                // false starts the first validation pass; the server check or the registration
                // request follows only if local checks pass.
                validate(false)
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtBtnSignUp_click  end")
            }

            R.id.txtSignIn ->{
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtSwipeUseEmail_click  start")
                redirectToLogin()
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtSwipeUseEmail_click  end")
            }

            R.id.txtSwipeUseEmail ->{
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtSwipeUseEmail_click  start")
                switchEmailMobile()
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"txtSwipeUseEmail_click  end")
            }

            R.id.txtTermsNCond  ->{
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"tncLayout_click  start")
                val intent = Intent(activity, TnCActivity::class.java)
                // "from" carries a label string to TnCActivity.
                intent.putExtra("from","Terms n Condition")
                startActivity(intent)
                overridePendingTransitionEnter()
                ErrorHandler.errorLog(context,"onClick()",javaClass.simpleName,"tncLayout_click  end")
            }
        }
    }

    /**
     * Showing the password sets transformationMethod to null, so the text is drawn plainly. Hiding
     * it installs a fresh PasswordTransformationMethod. The icon always shows the opposite state:
     * the eye while text is visible, the hide icon while masked.
     */
    private fun showHidePassword() {
        if (isShowPassword) {
            btnShowPassword.setImageResource(R.drawable.nw_ic_hide_password)
            isShowPassword = false
            editPassword.transformationMethod = PasswordTransformationMethod()
        } else {
            btnShowPassword.setImageResource(R.drawable.nw_ic_eye)
            editPassword.transformationMethod = null
            isShowPassword = true
        }
        AppUtils.setCursorPosition(editPassword)
    }
    /**
     * Starts LoginActivity with a slide-from-left animation and finishes the host activity, so
     * Back does not return to this form.
     */
    private fun redirectToLogin() {
        hideSoftKeyBoard(mActivity)
        val intent = Intent(activity, LoginActivity::class.java)
        startActivity(intent)
        mActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        mActivity.finish()
    }

    /**
     * Swaps which contact field is visible and sets the link text to offer the other option. The
     * field being hidden is cleared first, so its old value cannot end up in a later request.
     */
    private fun switchEmailMobile(){
        ErrorHandler.errorLog(context,"switchEmailMobile()",javaClass.simpleName,"switchEmailMobile_click  start")

        if(editEmail.visibility == View.VISIBLE){
            editEmail.setText("")
            txtSwipeUseEmail.setText(R.string.use_email_instead)
            llMobile.visibility = View.VISIBLE
            editEmail.visibility = View.GONE
        }
        else{
            editPhoneNumber.setText("")
            txtSwipeUseEmail.setText(R.string.use_mobile_instead)
            llMobile.visibility = View.GONE
            editEmail.visibility = View.VISIBLE

        }
        ErrorHandler.errorLog(context,"switchEmailMobile()",javaClass.simpleName,"switchEmailMobile_click  end")
    }

    /**
     * Sends Phone, stripped to '+' and digits, and UserName with an "@" prefix to
     * checkUserDetails. Only a status of true moves on to validate(true); false shows the server's
     * message, and the other callbacks end the flow without further steps.
     */
    private fun getValidateUser() {
        ErrorHandler.errorLog(context,"getValidateUser()",javaClass.simpleName,"getValidateUser_method  start")
        val params = LinkedHashMap<String, String>()
        params["Phone"] = editPhoneNumber.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
        // Registration also adds the "@" prefix, so both calls send the same form: "jane" becomes
        // "@jane".
        params["UserName"] = "@"+editUserName.text.toString().trim { it <= ' ' }

        val apiService = ApiClient.getClient().create(APIInterface::class.java)

        val call = apiService.checkUserDetails(params)

        RetrofitHelper(mActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                   validate(true)
                } else {
                    showToast(message)
                }
            }
            override fun onResponseError(message: String) {}

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
            }
            override fun isInternetConnected(isInternetConnected: Boolean) {}
        })
        ErrorHandler.errorLog(context,"getValidateUser()",javaClass.simpleName,"getValidateUser_method  end")
    }

    /**
     * Runs twice per sign-up. The first pass (false) checks fields locally, then either recurses
     * with true in email mode or defers to getValidateUser in mobile mode. The second pass (true)
     * repeats the checks, then requires terms and builds the request. Every failing field gets its
     * own error, but focusView keeps only the last failure in the order user name, first name,
     * last name, contact, password. For example, an empty first name plus a weak password leaves
     * focus on the password.
     */
    private fun validate(isValidateFromServer:Boolean) {
        ErrorHandler.errorLog(context,"validate()",javaClass.simpleName,"validate_method  start")
        var cancel = false
        var focusView: View? = null
        hide()

        editEmail.error = null
        editPhoneNumber.error = null

        val userName = editUserName.text.toString().trim { it <= ' ' }
        val firstName = editFirstName.text.toString().trim { it <= ' ' }
        val lastName = editLastName.text.toString().trim { it <= ' ' }
        val email = editEmail.text.toString().trim { it <= ' ' }
        val password = editPassword.text.toString().trim { it <= ' ' }
        val mobile = editPhoneNumber.text.toString().trim { it <= ' ' }
        // Keeps only '+' and digits, so "+1 (555) 010-9999" becomes "+15550109999". This cleaned
        // value is what gets validated, sent and passed on.
        val finalMobNo = mobile.replace("[^+0-9]".toRegex(), "")
        // Read in both modes but sent only as CountryCode in phone mode.
        val countryCode = countryCodePicker.selectedCountryCodeWithPlus

        if (!AppUtils.isStrNotNull(userName)) {
            editUserName.error = resources.getString(R.string.error_field_required)
            focusView = editUserName
            cancel = true
        }
        if (!AppUtils.isStrNotNull(firstName)) {
            editFirstName.error = resources.getString(R.string.error_field_required)
            focusView = editFirstName
            cancel = true
        }
        if (!AppUtils.isStrNotNull(lastName)) {
            editLastName.error = resources.getString(R.string.error_field_required)
            focusView = editLastName
            cancel = true
        }
        if (editEmail.visibility == View.VISIBLE) {
            if (!AppUtils.isStrNotNull(email)) {
                editEmail.error = resources.getString(R.string.error_field_required)
                focusView = editEmail
                cancel = true
            } else if (!AppUtils.isValidEmail(email)) {
                editEmail.error = resources.getString(R.string.error_invalid_email)
                focusView = editEmail
                cancel = true
            }
        } else {
            if (!AppUtils.isStrNotNull(finalMobNo)) {
                editPhoneNumber.error = resources.getString(R.string.error_field_required)
                focusView = editPhoneNumber
                cancel = true
            }else if (!AppUtils.isValidPhone(finalMobNo)) {
                editPhoneNumber.error = resources.getString(R.string.error_invalid_mobile)
                focusView = editPhoneNumber
                cancel = true
            }
        }
        if (!AppUtils.isStrNotNull(password)) {
            editPassword.error = resources.getString(R.string.error_field_required)
            focusView = editPassword
            cancel = true
        } else if (!AppUtils.isValidPassword(password)) {
            editPassword.error = resources.getString(R.string.nw_error_password_not_valid)
            focusView = editPassword
            cancel = true
        }
        if (cancel) {
            // Safe to unwrap, because every branch that sets cancel also sets focusView.
            focusView!!.requestFocus()
        } else {
            // First pass ends here: email mode re-enters immediately, while phone mode waits for
            // the server's answer before calling validate(true).
            if(!isValidateFromServer){
                if (editEmail.visibility == View.VISIBLE) {
                    validate(true)
                } else {
                  getValidateUser()
                }
            }
            else{
                // Terms are re-checked only on the second pass, even though the button is already
                // gated on the checkbox.
                if (!chkTnC.isChecked) {
                    showToast(getString(R.string.agreeTermsnCondition))
                    chkTnC.requestFocus()
                } else {
                    // Requests a token when none is stored. The map below reads the same
                    // preference again right after this call.
                    if (PreferenceManager.getStringPreference(mActivity, "fcmToken") == null) {
                        AppUtils.getGCMToken(requireActivity())
                    }
                    val params: LinkedHashMap<String, String> = LinkedHashMap()
                    params["UserName"] = "@$userName"
                    params["FirstName"] = firstName
                    params["LastName"] = lastName
                    // Built from the two trimmed names with one space between them: "Ann" and
                    // "Lee" become "Ann Lee".
                    params["DisplayName"] = "$firstName $lastName"
                    params["Password"] = password
                    params["LoginType"] = "app"
                    params["TimeZone"] = timeZone
                    params["GCMToken"] = PreferenceManager.getStringPreference(mActivity, "fcmToken")
                    if (editEmail.visibility == View.VISIBLE) {
                        params["Type"] = "email"
                        params["Email"] = email
                        // Records the chosen contact type under login_type_new; phone mode writes
                        // "phone" instead.
                        PreferenceManager.setStringPreference(mActivity, "login_type_new", "email")
                    } else {
                        params["Type"] = "phone"
                        params["Phone"] = finalMobNo
                        params["CountryCode"] = countryCode
                        PreferenceManager.setStringPreference(mActivity, "login_type_new", "phone")
                    }
                    // Always "true", because this point is reached only after isValidPassword has
                    // accepted the password.
                    params["IsStrongPassword"] = "true"
                    PreferenceManager.setStringPreference(mActivity, "loginType", "app")

                    // Only email mode calls the register API here. Phone mode passes the whole map
                    // to MobileVerificationActivity as a Serializable (LinkedHashMap implements
                    // it), together with the cleaned number and the password.
                    if (editEmail.visibility == View.VISIBLE) {
                        callRegisterUserAPI(params)
                    }
                    else{
                        val intent = Intent(activity, MobileVerificationActivity::class.java)
                        intent.putExtra("Mobile", finalMobNo)
                        intent.putExtra("Password", password)
                        intent.putExtra(Constant.SIGN_UP_DATA_MAP, params as Serializable)
                        requireActivity().startActivity(intent)
                    }
                }
            }
        }
        ErrorHandler.errorLog(context,"validate()",javaClass.simpleName,"validate_method  end")
    }

    /**
     * Shows progress, builds the registerUser call with header params and the map, and reacts to
     * the result. status true in email mode shows a dialog that leads to login; status true in
     * phone mode opens MobileVerificationActivity. status false shows the server message as a
     * toast.
     */
    private fun callRegisterUserAPI(mParams: HashMap<String, String>) {
        // Only the key set is logged, so values such as Password are not written by this line.
        Logger.d(TAG, "callRegisterUserAPI :: ${mParams.keys}")
        ErrorHandler.errorLog(context,"callRegisterUserAPI()",javaClass.simpleName,"callRegisterUserAPI_method  start")
        AppUtils.showProgress(requireContext())
        val apiService = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiService.registerUser(AppUtils.getHeaderParams(), mParams)

        ErrorHandler.errorLog(context,"callRegisterUserAPI()",javaClass.simpleName,"callRegisterUserAPI_method URL"+call.request().url)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Exceptions thrown while reacting to the response are logged and swallowed; the
                // progress dialog is still closed below.
                try {
                    if (status) {
                        // The mode is read again when the response arrives, from the current
                        // visibility of editEmail.
                        if(editEmail.visibility == View.VISIBLE) {
                            showMessageDialogue(message)
                        }else{
                            // The number is re-read from the field and cleaned the same way as in
                            // validate. The password is taken untrimmed here.
                            val mobNo = editPhoneNumber.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
                           val password = editPassword.text.toString()
                            val intent = Intent(activity, MobileVerificationActivity::class.java)
                            intent.putExtra("Mobile", mobNo)
                            intent.putExtra("Password", password)
                            requireActivity().startActivity(intent)
                        }
                    } else {
                        showToast(message)
                    }
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    ErrorHandler.errorLog(context,"callRegisterUserAPI",javaClass.simpleName,"===EXCEPTION===" + e.message)
                }

                // Sits outside the try, so the dialog closes whether or not the block above threw.
                AppUtils.hideProgressDialog()
            }

            override fun onException(exception: String) {
                super.onException(exception)
                AppUtils.hideProgressDialog()
                showToast(mActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(mActivity, "Register", "Register Failure", TAG, "FAILURE", "", "", t.message ?: t.toString(), AppUtils.deviceInfo())
                showToast(mActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(mActivity, "Register", "Register Error", TAG, "ERROR", "", "", message, AppUtils.deviceInfo())
                showToast(mActivity.resources.getString(R.string.ADMIN_ERROR))
            }

            // Progress is hidden only when the connection is missing; a true value leaves the
            // request running.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(mActivity.resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a toast; the progress dialog stays up and the
                // request continues.
                if (!isInternetFast) {
                    showToast(mActivity.resources.getString(R.string.internetIsSlow))
                }
            }

            private fun parseJsonObject(jsonObject: JSONObject?) {
                jsonObject?.let {
                    var userId = jsonObject.optInt("UserId")
                    PreferenceManager.setIntPreference(mActivity, "userID", userId)
                    if (userId != 0) {
                        PreferenceManager.setIntPreference(mActivity, "userID", userId)
                        PreferenceManager.setBooleanPreference(mActivity, "isUserLogin", true)
                        PreferenceManager.setStringPreference(mActivity, "accessToken", jsonObject.optString("AccessToken"))
                        val firstName = jsonObject.optString("FirstName")
                        val lastName = jsonObject.optString("LastName")
                        val email = jsonObject.optString("Email")
                        val displayName = jsonObject.optString("DisplayName")
                        val dob = jsonObject.optString("Birthday")
                        val xmppUserName = jsonObject.optString("EjjaberUserName")
                        val xmppUserPassword = jsonObject.optString("EjjaberPassword")

                        PreferenceManager.setStringPreference(mActivity, "firstName", firstName)
                        PreferenceManager.setStringPreference(mActivity, "lastName", lastName)
                        PreferenceManager.setStringPreference(mActivity, "displayName", displayName)
                        PreferenceManager.setStringPreference(mActivity, "userEmail", email)

                        val profileImage = jsonObject.optString("APIProfileImage")
                        if (AppUtils.isStrNotNull(displayName)) PreferenceManager.setStringPreference(mActivity, "userProfileImage", profileImage) else PreferenceManager.setStringPreference(mActivity, "userProfileImage", "")

                        val coverImage = jsonObject.optString("CoverPic")
                        if (AppUtils.isStrNotNull(displayName)) PreferenceManager.setStringPreference(mActivity, "userCoverImage", coverImage)

                        if (AppUtils.isStrNotNull(xmppUserName) && AppUtils.isStrNotNull(xmppUserPassword)) {
                            PreferenceManager.setStringPreference(mActivity, "xmppUserName", xmppUserName)
                            PreferenceManager.setStringPreference(mActivity, "xmppUserPassword", xmppUserPassword)
                        }

                        val contentValue = ContentValues()
                        contentValue.put("id", userId)
                        contentValue.put("first_name", firstName)
                        contentValue.put("last_name", lastName)
                        contentValue.put("display_name", displayName)
                        contentValue.put("email", email)
                        contentValue.put("birth_date", dob)

                        addUser(activity, contentValue)
                        AppUtils.fabricCustomLog(mActivity, "Register", "Register Successful", TAG, "SUCCESS",
                            PreferenceManager.getIntPreference(mActivity, "userID").toString(),
                            PreferenceManager.getStringPreference(mActivity, "displayName"),
                            "Register Successful", AppUtils.deviceInfo())
                    }
                }
            }
        })
        ErrorHandler.errorLog(context,"callRegisterUserAPI()",javaClass.simpleName,"callRegisterUserAPI_method  end")
    }

    /**
     * Shows the server message with only an OK label, since the negative label is empty.
     * Confirming clears the stored accessToken, opens LoginActivity and finishes the host
     * activity.
     */
    private fun showMessageDialogue(message: String?){
        AlertHelper.showAlertDialogOKCancel(activity, resources.getString(R.string.project),message,true,false,
            getString(android.R.string.ok),"",object: AlertHelper.AlertButtonCallBacks(){
                override fun onNegative() {

                }
                override fun onPositive() {
                    PreferenceManager.setStringPreference(mActivity, "accessToken", "")
                    hideSoftKeyBoard(mActivity)
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                    mActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                    mActivity.finish()
                }})}

    /**
     * Inserts the given values into the "user" table on a background thread. The insert uses
     * PortalApp.context, not the passed context, so it does not need this fragment's activity to
     * stay alive.
     */
    @SuppressLint("StaticFieldLeak")
    private fun addUser(context: Context?, contentValues: ContentValues) {
        @SuppressLint("StaticFieldLeak")
        val asyncTask: AsyncTask<String, String, String?> = object : AsyncTask<String, String, String?>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg strings: String): String? {
                DatabaseHelper.getInstance(PortalApp.context).insertRecord("user", contentValues)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
            }
        }
        // execute() without arguments; doInBackground ignores its strings, and the pre/post hooks
        // only call super.
        asyncTask.execute()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }

    override fun onResume() {
        super.onResume()
        // Re-applies BaseFragment's hide() every time the fragment resumes, for example after
        // returning from TnCActivity.
        hide()
    }
}
