/*
 * Lets a signed-in user delete their account. It shows their stored email or phone read-only, asks
 * for a password unless the login type is facebook, sends a deletion request, and on success
 * clears stored preferences and restarts at the login screen. onCreate runs initUIView (which
 * calls initLocalView first), then registerForClickEvent, then setUIData. Each step uses views
 * found by the one before. Edits to the password drive checkFieldsForEmptyValues, which enables
 * the delete button. A click then goes through validate to deleteAccountAPINew, and a successful
 * response ends in doLogout.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.LinkedHashMap

import okhttp3.ResponseBody

import retrofit2.Call

class DeleteDialogueActivity : ParentActivity(){
    private lateinit var deleteAcc:TextView
    private var imgBack : ImageView? = null
    private var btnShowPassword : ImageView? = null
    private lateinit var etEmail : EditText
    private var etPassword : EditText? = null
    /**
     * False means the password is masked. Only showHidePassword changes it, flipping it on each
     * tap of the eye icon.
     */
    var isShowPassword = false
    companion object{
        private val TAG = DeleteDialogueActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_dialogue)
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    /**
     * etEmail is assigned only here, so any use of the lateinit field before onCreate reaches this
     * call would throw.
     */
    override fun initUIView() {
        super.initUIView()
        initLocalView()
        imgBack = findViewById(R.id.imgBack)
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        btnShowPassword = findViewById(R.id.btnShowPassword)

        // The user cannot edit the identifier. The deletion request sends exactly the text placed
        // here, so it always matches a stored preference.
        etEmail.isEnabled = false
        etEmail.isClickable = false

        // The match ignores case, so a stored "Phone" shows userMobile. If login_type_new is
        // neither value, email wins over mobile. If both are empty, the field stays blank and the
        // delete button can never be enabled.
        if (PreferenceManager.getStringPreference(this, "login_type_new").equals("email", true)) {
            etEmail.setText(PreferenceManager.getStringPreference(this, "userEmail"))
        } else if (PreferenceManager.getStringPreference(this, "login_type_new").equals("phone", true)) {
            etEmail.setText(PreferenceManager.getStringPreference(this, "userMobile"))
        } else {
            val userEmailOrMobile =
                PreferenceManager.getStringPreference(this, "userEmail")
            val userEmailOrMobile2 =
                PreferenceManager.getStringPreference(this, "userMobile")
            if (!userEmailOrMobile.isNullOrEmpty()) {
                etEmail.setText(userEmailOrMobile)
            } else if (!userEmailOrMobile2.isNullOrEmpty()) {
                etEmail.setText(userEmailOrMobile2)
            }
        }
    }

    override fun initLocalView() {
        deleteAcc = findViewById(R.id.deleteAcc)
        // The button starts disabled. checkFieldsForEmptyValues enables it only once the identifier
        // and any visible password hold text.
        deleteAcc.isEnabled = false
        deleteAcc.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        deleteAcc.setOnClickListener(this)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        deleteAcc.setOnClickListener(this)
        btnShowPassword!!.setOnClickListener(this)
        // The watcher sits only on the password, because the disabled identifier field cannot
        // change by typing.
        etPassword!!.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The eye toggle appears only while the password has at least one character.
                if (s.isNotEmpty()) {
                    btnShowPassword!!.visibility = View.VISIBLE
                } else {
                    btnShowPassword!!.visibility = View.GONE
                }
            }

            // The button state is re-evaluated after every edit, including one that clears the
            // field.
            override fun afterTextChanged(s: Editable) {
                checkFieldsForEmptyValues()
            }
        })
    }
    private fun checkFieldsForEmptyValues() {
        val mEmail = etEmail.text.toString()
        val mPassword = etPassword!!.text.toString()
        // A single character in each shown field is enough to enable the button.
        // Blank-but-nonempty input is caught later by validate.
        if (mEmail == "" || (mPassword == "" && etPassword!!.visibility == View.VISIBLE)) {
            deleteAcc.isEnabled = false
            deleteAcc.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        } else {
            deleteAcc.isEnabled = true
            deleteAcc.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
        }
    }

    /**
     * This reads the "loginType" key, not "login_type_new" as initUIView does.
     */
    override fun setUIData() {
        super.setUIData()
        if (PreferenceManager.getStringPreference(this, "loginType") == "facebook"){
            // No text change will ever fire the watcher for a hidden password, so the button state
            // is computed right here instead.
            etPassword!!.visibility = View.GONE
            etEmail.imeOptions = EditorInfo.IME_ACTION_DONE
            checkFieldsForEmptyValues()
        } else {
            // NEXT moves the keyboard on to the password field. DONE goes on the last visible
            // field.
            etEmail.imeOptions = EditorInfo.IME_ACTION_NEXT
            etPassword!!.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id){
            R.id.imgBack->{
                finish()
            }
            R.id.deleteAcc->{
                validate()
            }
            R.id.btnShowPassword->{
                showHidePassword()
            }
        }
    }

    /**
     * Setting the transformation method to null shows the password as plain text, and a new
     * PasswordTransformationMethod masks it again. The icon and the flag are switched together so
     * they stay in step.
     */
    private fun showHidePassword() {
        if (isShowPassword) {
            btnShowPassword!!.setImageResource(R.drawable.nw_ic_hide_password)
            isShowPassword = false
            etPassword!!.transformationMethod = PasswordTransformationMethod()
        } else {
            btnShowPassword!!.setImageResource(R.drawable.nw_ic_eye)
            etPassword!!.transformationMethod = null
            isShowPassword = true
        }
        AppUtils.setCursorPosition(etPassword!!)
    }

    /**
     * Only the password is checked, and only while it is visible. The identifier is already
     * guaranteed non-empty, because the button cannot be enabled without it.
     */
    private fun validate() {
        val mEmail = etEmail.text.toString()
        val mPassword = etPassword!!.text.toString()
        var cancelLogin = false
        var focusView: View? = null
        if (etPassword!!.visibility == View.VISIBLE) {
            if (!AppUtils.isStrNotNull(mPassword)) {
                etPassword!!.error = resources.getString(R.string.error_field_required)
                cancelLogin = true
                focusView = etPassword
            }
        }
        // focusView is set in the same branch that sets cancelLogin, so it is non-null whenever
        // this branch runs.
        if (cancelLogin) {
            focusView!!.requestFocus()
        } else {
            deleteAccountAPINew()
        }
    }
    private fun deleteAccountAPINew() {
        val mEmail = etEmail.text.toString()
        val mPassword = etPassword!!.text.toString()
        // A LinkedHashMap keeps the parameters in the order they are inserted below.
        val param: HashMap<String, String?> = LinkedHashMap()
        param["AccessToken"] = AppUtils.getAccessToken(this)
        // The user id is stored as an int and converted to its decimal string.
        param["UserID"] = PreferenceManager.getIntPreference(this, "userID").toString() + ""

        // Sent as an email deletion when login_type_new is "email", or when it is neither "email"
        // nor "phone" and a stored email is what initUIView shows. Otherwise a phone deletion.
        val loginType = PreferenceManager.getStringPreference(this, "login_type_new")
        if (loginType.equals("email", true) || (!loginType.equals("phone", true) && !PreferenceManager.getStringPreference(this, "userEmail").isNullOrEmpty())) {
            param["Type"] = "email"
            param["Email"] = mEmail
        } else {
            param["Type"] = "phone"
            param["Phone"] = mEmail
        }
        // The password is always included. In the facebook flow the field is hidden, so this
        // carries whatever text it holds, normally an empty string.
        param["Password"] = mPassword
        // The progress dialog is hidden in onSuccess, onResponseError, onFailure and on a lost
        // connection. A slow-connection notice leaves it showing.
        AppUtils.showProgress(this)
        val apiInterface = ApiClient.getClient()!!.create(
            APIInterface::class.java)
        val call = apiInterface.deleteUserByType(param)

        val helper = RetrofitHelper(this)

        helper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            // The server message is shown whatever the status. Only a true status logs the user
            // out.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)
               if (status) {
                    doLogout()
                }
            }

            // A response error and a transport failure both show the same generic admin error.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)

                if (!isInternetFast)
                    showToast(resources.getString(R.string.internetIsSlow))

            }
        })
    }

    /**
     * The fingerprint flag is read before clearAllPreferences and written back afterwards, so it
     * survives logout. accessToken and is_activity_change are written after the clear so they are
     * not wiped.
     */
    fun doLogout() {
        val isFingerPrintEnable =
            PreferenceManager.getBooleanPreference(this, "is_finger_print_enable")
        PreferenceManager.clearAllPreferences(this)
        PreferenceManager.setBooleanPreference(
            this,
            "is_finger_print_enable",
            isFingerPrintEnable
        )
        PreferenceManager.setStringPreference(this, "accessToken", "")
        PreferenceManager.setBooleanPreference(this, "is_activity_change", true)
        val mIntent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes this activity's task, so the back button cannot return
        // to the deleted account's screens.
        mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(mIntent)
        finish()
    }
}
