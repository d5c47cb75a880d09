/*
 * Shows a screen where the user enters an email address or phone number and asks the server to
 * send a password reset. Typing into the single field turns the reset button on or off. Pressing
 * it runs validate, which works out whether the input is a phone number or an email address,
 * stores that in isMobile, and then passes the trimmed text to callForgotPassAPI. The result comes
 * back through RetrofitHelper callbacks, which close the progress dialog and either stay on this
 * screen or go back to LoginActivity.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.LinkedHashMap

import okhttp3.ResponseBody

import retrofit2.Call

class ForgotPasswordActivity : ParentActivity() {

    private lateinit var imgBack: ImageView
    private lateinit var editEmail: TextView
    /**
     * Set by validate just before it calls callForgotPassAPI, which reads it to choose the request
     * keys, so those two calls must keep that order.
     */
    private var isMobile = false
    private lateinit var txtBtnForgotPassword: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_forgot_password)

        // initUIView must run before getIntentData, because getIntentData writes into editEmail.
        // The watcher is already attached by then, so a prefilled address also turns the reset
        // button on.
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()

        // The request code 502 here is the same one checked in onRequestPermissionsResult.
        if (!PermissionHelper.checkPermissionGiven(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 502)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {

            502 -> {
                if (grantResults.isNotEmpty()) {
                }
            }
        }
    }


    /**
     * Copies an optional "email" extra from the launching Intent into the field, only when
     * AppUtils.isStrNotNull accepts it.
     */
    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            val email = bundle.getString("email")
            if (AppUtils.isStrNotNull(email)) {
                editEmail.text = email
            }
        }
    }

    private fun setWallPaper() {
        setWallpaperScreen(findViewById(R.id.imgFullBackground))
    }

    override fun initUIView() {
        editEmail = findViewById(R.id.etEmailPhone)
        imgBack = findViewById(R.id.backBtn)
        txtBtnForgotPassword = findViewById(R.id.resetBtn)

        // mTextWatcher is declared further down, but as a property initializer it is set when the
        // object is built, before onCreate, so it is not null here.
        editEmail.addTextChangedListener(mTextWatcher)

        // The button starts off and greyed out; checkFieldsForEmptyValues turns it on once the
        // field has text.
        txtBtnForgotPassword.isEnabled = false
        txtBtnForgotPassword.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
    }


    /**
     * Compares the untrimmed text with "", so a field holding only " " turns the button on, and
     * validate then reports it as required after trimming.
     */
    private fun checkFieldsForEmptyValues() {
        val iNumber = editEmail.getText().toString()
        if (iNumber == "") {
            txtBtnForgotPassword.isEnabled = false
            txtBtnForgotPassword.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        } else {
            txtBtnForgotPassword.isEnabled = true
            txtBtnForgotPassword.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
        }
    }


    // textwatcher detects any changes and calls the function to check fields for new values:
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            checkFieldsForEmptyValues()
        }
    }


    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)
        txtBtnForgotPassword.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                startLoginActivity()
            }
            R.id.resetBtn -> {
                validate()
            }
        }
    }

    private fun startLoginActivity() {

        hideSoftKeyBoard(this)

        val intent = Intent(this@ForgotPasswordActivity, LoginActivity::class.java)
        startActivity(intent)
        overridePendingTransitionExit()
        finish()
    }


    private fun validate() {

        hideSoftKeyBoard(this)

        var cancel = false
        var focusView: View? = null

        editEmail.error = null
        // The trim removes leading and trailing characters whose code is at or below a space,
        // which covers spaces and control characters.
        val strEmail = editEmail.text.toString().trim { it <= ' ' }

        isMobile = strEmail.matches("[0-9]+".toRegex()) || strEmail.startsWith("+") || strEmail.startsWith("0")

        if (!isMobile) {
            if (!strEmail.contains("@")) isMobile = true
        }

        if (!AppUtils.isStrNotNull(strEmail)) {
            focusView = editEmail
            editEmail.error = resources.getString(R.string.error_field_required)
            cancel = true
        } else if (!AppUtils.isValidEmail(strEmail) && !AppUtils.isValidPhone(strEmail)) {
            focusView = editEmail
            editEmail.error = resources.getString(R.string.error_invalid_email_or_phone)
            cancel = true
        } else {
            if (AppUtils.isValidEmail(strEmail)) {
                isMobile = false
            }
        }


        // focusView is assigned in every branch that sets cancel, so it is not null here.
        if (cancel) {
            focusView!!.requestFocus()
        } else {
            callForgotPassAPI(strEmail)
        }
    }

    private fun callForgotPassAPI(strEmail: String) {
        val paramObject = LinkedHashMap<String, String>()
        // The server gets "Type" plus either "Phone" or "Email". LinkedHashMap keeps "Type" first.
        if (isMobile) {
            paramObject["Type"] = "phone"
            paramObject["Phone"] = strEmail
        } else {
            paramObject["Type"] = "email"
            paramObject["Email"] = strEmail
        }

        AppUtils.showProgress(this)
        val api = ApiClient.getClient().create<APIInterface>(APIInterface::class.java)
        val call = api.forgotPassword(paramObject)
        val callObj = RetrofitHelper(this)
        callObj.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                // The preference flag is set and the message is shown whatever the status is. Only
                // status true goes back to login.
                PreferenceManager.setBooleanPreference(this@ForgotPasswordActivity, "is_activity_change", true)
                AppUtils.hideProgressDialog()
                showToast(message)

                if (status) {
                    startLoginActivity()
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // On no connection, the dialog opened before the call is closed here.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only shows a toast and leaves the progress dialog open, because
            // the request is still running.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startLoginActivity()
    }


    override fun onStart() {
        super.onStart()
        overridePendingTransitionEnter()
    }
}
