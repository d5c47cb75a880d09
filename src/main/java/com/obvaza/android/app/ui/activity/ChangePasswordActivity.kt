/*
 * Lets the signed-in user change their password by entering the current password, a new one and a
 * confirmation. onCreate sets the layout and then binds views and listeners. Text watchers keep
 * the submit button enabled only while all three fields hold text, and two flags track whether the
 * eye icons currently show or mask the fields. The activity handles its own clicks: the submit
 * click runs validate, which either marks the failing fields or calls changeUserPasswordNew. That
 * method sends the request through RetrofitHelper and reacts to its callbacks.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.util.LinkedHashMap
import okhttp3.ResponseBody
import retrofit2.Call

class ChangePasswordActivity : ParentActivity() {
    var TAG : String = ChangePasswordActivity::class.java.simpleName
    /**
     * Both the old-password and confirm-password icons route through showHidePassword, so this one
     * flag is read and flipped by either toggle. For example, tapping the old field's icon unmasks
     * it and sets the flag true; tapping the confirm icon next then masks confirm and sets the
     * flag back to false.
     */
    private var isShowPassword = false
    /**
     * Drives the new and confirm fields together through showHideNewPassword.
     */
    private var isShowNewPassword = false

    //Edit Text
    private lateinit var editOldPassword: EditText
    private lateinit var editNewPassword: EditText
    private lateinit var editConfirmPassword: EditText

    //Text View
    lateinit var txtBtnChangePassword : TextView

    //Image View
    private lateinit var txtShowPassword : ImageView
    private lateinit var txtShowNewPassword : ImageView
    private lateinit var txtShowConfirmPassword : ImageView

    /**
     * The layout must be set before initObject so that findViewById can resolve the ids.
     * initObject must run before registerForClickEvent, which attaches listeners to the lateinit
     * image views it binds; otherwise an UninitializedPropertyAccessException is thrown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ErrorHandler.errorLog(  this@ChangePasswordActivity  ,"onCreate()", this@ChangePasswordActivity.javaClass.simpleName,"onCreate_method start")

        setContentView(R.layout.new_activity_change_password)
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()

    }

    /**
     * initLocalView runs first so the button is bound before any watcher can call
     * checkFieldsForEmptyValues. The watchers are attached only after all three edit texts are
     * bound, because that method reads every one of them.
     */
    override fun initObject() {
        initLocalView()

        //Edit Text
        editOldPassword = findViewById(R.id.editOldPassword)
        editNewPassword = findViewById(R.id.editNewPassword)
        editConfirmPassword = findViewById(R.id.editConfirmPassword)

        //Image View
        txtShowConfirmPassword = findViewById(R.id.txtShowConfirmPassword)
        txtShowNewPassword = findViewById(R.id.txtShowNewPassword)
        txtShowPassword = findViewById(R.id.txtShowPassword)
        // The eye icon for the old password is shown only while the field has text, and the button
        // state is then recomputed.
        editOldPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int,  count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,  count: Int) {
                if (s.isNotEmpty()) {
                    txtShowPassword.visibility = View.VISIBLE }
                else {
                    txtShowPassword.visibility = View.GONE
                }
                checkFieldsForEmptyValues()
            }
        })
        editNewPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    txtShowNewPassword.visibility = View.VISIBLE }
                else {
                    txtShowNewPassword.visibility = View.GONE
                }
                checkFieldsForEmptyValues()
            }
        })
        // The confirm field gets two watchers, one acting in onTextChanged and one in
        // afterTextChanged. Both call checkFieldsForEmptyValues, so it runs twice for each edit
        // with the same result. Neither watcher changes the confirm icon's visibility.
        editConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                checkFieldsForEmptyValues()
            }
        })
        editConfirmPassword.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable) {
                checkFieldsForEmptyValues()

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }


        })
    }

    /**
     * The activity itself is the listener for each icon, and onClick dispatches by view id.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()

        txtShowConfirmPassword.setOnClickListener(this)
        txtShowNewPassword.setOnClickListener(this)
        txtShowPassword.setOnClickListener(this)

    }

    /**
     * The button starts disabled with the off background. Only checkFieldsForEmptyValues enables
     * it later.
     */
    override fun initLocalView() {

        //Text View
        txtBtnChangePassword = findViewById(R.id.txtBtnChangePassword)
        txtBtnChangePassword.isEnabled = false
        txtBtnChangePassword.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        txtBtnChangePassword.setOnClickListener(this)

        //Image View
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * The superclass handler runs first. Ids not listed below are ignored here, and each action is
     * wrapped in start and end log entries.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.txtBtnChangePassword -> {
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtBtnChangePassword_click  start")
                validate()
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtBtnChangePassword_click  end")
            }
            R.id.txtShowConfirmPassword -> {
                ErrorHandler.errorLog(  this@ChangePasswordActivity  ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowConfirmPassword_click  start")
                showHidePassword(editConfirmPassword, txtShowConfirmPassword)
                ErrorHandler.errorLog( this@ChangePasswordActivity   ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowConfirmPassword_click  end")
            }
            R.id.txtShowNewPassword -> {
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowNewPassword_click  start")
                showHideNewPassword(editNewPassword, editConfirmPassword, txtShowNewPassword)
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowNewPassword_click  end")
            }
            R.id.txtShowPassword -> {
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowPassword_click  start")
                showHidePassword(editOldPassword, txtShowPassword)
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"txtShowPassword_click  end")
            }
            R.id.imgBack -> {
                ErrorHandler.errorLog( this@ChangePasswordActivity ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"imgBack_click  start")
                finish()
                ErrorHandler.errorLog(this@ChangePasswordActivity   ,"onClick()", this@ChangePasswordActivity.javaClass.simpleName,"imgBack_click  end")
            }
        }
    }

    /**
     * The current flag value picks the branch. If the field is shown, it restores masking with a
     * new PasswordTransformationMethod and the hide icon. If it is masked, a null transformation
     * shows plain text with the eye icon. The same shared flag is updated in either case.
     */
    private fun showHidePassword(editText: EditText, image: ImageView) {
        if (isShowPassword) {
            image.setImageResource(R.drawable.nw_ic_hide_password)
            isShowPassword = false
            editText.transformationMethod = PasswordTransformationMethod()
        }
        else {
            image.setImageResource(R.drawable.nw_ic_eye)
            editText.transformationMethod = null
            isShowPassword = true
        }
        AppUtils.setCursorPosition(editText)
    }

    /**
     * Applies the same toggle to the new and confirm fields at once, so they always share masking
     * state. Only the new field is passed to AppUtils.setCursorPosition afterward.
     */
    private fun showHideNewPassword(editText: EditText, editTextCnf: EditText,   imageView: ImageView) {
        if (isShowNewPassword) {
            imageView.setImageResource(R.drawable.nw_ic_hide_password)
            isShowNewPassword = false
            editText.transformationMethod = PasswordTransformationMethod()
            editTextCnf.transformationMethod = PasswordTransformationMethod()
        }
        else {
            imageView.setImageResource(R.drawable.nw_ic_eye)
            editText.transformationMethod = null
            editTextCnf.transformationMethod = null
            isShowNewPassword = true
        }
        AppUtils.setCursorPosition(editText)
    }

    /**
     * The checks do not stop at the first failure. Every failing field gets its own error, and
     * focusView ends on the last failing field in the order old, new, confirm. For example, an
     * empty old password plus a mismatched confirmation marks both fields and focuses confirm.
     */
    private fun validate() {
        hideSoftKeyBoard(this)

        val strOldPassword : String  = editOldPassword.text.toString()
        val strPassword : String = editNewPassword.text.toString()
        val strNewPassword : String = editConfirmPassword.text.toString()

        var cancel = false
        var focusView: View? = null

        if (!AppUtils.isStrNotNull(strOldPassword)) {
            editOldPassword.error = resources.getString(R.string.error_field_required)
            focusView = editOldPassword
            cancel = true
        }
        if (!AppUtils.isStrNotNull(strPassword)) {
            editNewPassword.error = resources.getString(R.string.error_field_required)
            focusView = editNewPassword
            cancel = true
        } else if(!AppUtils.isValidPassword(strPassword)){
            editNewPassword.error = resources.getString(R.string.error_password_not_valid1)
            focusView = editNewPassword
            cancel = true
        }

         if (!AppUtils.isStrNotNull(strNewPassword)) {
             editConfirmPassword.error = resources.getString(R.string.error_field_required)
             focusView = editConfirmPassword
             cancel = true
         } else if (strPassword != strNewPassword) {
             editConfirmPassword.error = resources.getString(R.string.error_password_not_match)
             focusView = editConfirmPassword
             cancel = true
        }


        // Every branch that sets cancel also sets focusView, so it is non-null whenever cancel is
        // true.
        if(cancel)
        {
            focusView!!.requestFocus()
        }
        else
        {
            changeUserPasswordNew(strOldPassword, strPassword)
        }

    }

    /**
     * Compares against the empty string only, so whitespace-only text counts as filled and enables
     * the button. validate makes the final decision on submit.
     */
    private fun checkFieldsForEmptyValues(){
        val strOldPassword : String  = editOldPassword.text.toString()
        val strPassword : String = editNewPassword.text.toString()
        val strNewPassword : String = editConfirmPassword.text.toString()

        if(strOldPassword != "" && strPassword != "" && strNewPassword != ""){
            txtBtnChangePassword.isEnabled = true
            txtBtnChangePassword.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
        } else{
            txtBtnChangePassword.isEnabled = false
            txtBtnChangePassword.background = ContextCompat.getDrawable(this, R.drawable.new_off_blue_btn_bg)
        }
    }

    /**
     * Builds the request body, shows the progress dialog and passes the call to RetrofitHelper.
     * Every callback except isInternetFast hides the dialog, and isInternetConnected hides it only
     * when there is no connection. A success callback always toasts the server message but closes
     * the screen only when status is true. With status false, the user stays on the form.
     */
    private fun changeUserPasswordNew(oldPassword: String, newPassword: String){
        ErrorHandler.errorLog( this@ChangePasswordActivity ,"changeUserPasswordNew()", this@ChangePasswordActivity.javaClass.simpleName,"changeUserPasswordNew  start")

        // LinkedHashMap keeps the keys in insertion order in the request map.
        val map : MutableMap<String,String> =  LinkedHashMap()
        // The stored int id is sent as text; an id of 42 becomes "42".
        map["UserID"] = "" + PreferenceManager.getIntPreference(this@ChangePasswordActivity,"userID").toString()
        map["CurrentPassword"] = oldPassword
        map["NewPassword"] = newPassword
        map["AccessToken"] = AppUtils.getAccessToken(this@ChangePasswordActivity)
        // Always sent as "true", regardless of what the user typed.
        map["IsStrongPassword"] = "true"

        AppUtils.showProgress(this@ChangePasswordActivity)

        // The !! throws a NullPointerException here if ApiClient.getClient returns null, after the
        // progress dialog has already been shown.
        val retrofit = ApiClient.getClient()!!
        val apiInterface = retrofit.create(APIInterface::class.java)

        val call: Call<ResponseBody> = apiInterface.changePassword(map)
        val retrofitHelper: RetrofitHelper = RetrofitHelper(this@ChangePasswordActivity)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)

                if(status){
                    // Records that the account now has a strong password, then plays the exit
                    // transition before finishing.
                    PreferenceManager.setBooleanPreference(this@ChangePasswordActivity,"isStrongPassword",true)
                    this@ChangePasswordActivity.overridePendingTransitionExit()
                    finish()
                }
            }


            // On an error response or a failure, the only action here is dismissing the progress
            // dialog; no message is shown from this class.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }


            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }


            // Only the disconnected case is handled. A true value leaves the dialog up and waits
            // for the other callbacks.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))

                }
            }
            // A slow connection shows only a toast and leaves the progress dialog visible.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
        ErrorHandler.errorLog( this@ChangePasswordActivity ,"changeUserPasswordNew()", this@ChangePasswordActivity.javaClass.simpleName,"changeUserPasswordNew  end")
    }

    /**
     * Runs on every start, including a return from the background, so the enter transition can
     * replay each time.
     */
    override fun onStart() {
        super.onStart()
        overridePendingTransitionEnter()
    }
}
