/*
 * Shows a dialog that collects a phone number together with a country code, checks it, and sends
 * it to the user-profile update API. onCreate sets up the window, then finds the views, then
 * attaches the click listeners. Tapping update runs validate, which either marks an error on the
 * field or builds a request map for updateUserProfileInfoAPI. A progress indicator is shown before
 * the request and hidden in each callback that ends the request. When the server reports success,
 * the number and country code are saved to preferences, the Callback is notified, and the dialog
 * closes.
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.hbb20.CountryCodePicker
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.HashMap
import java.util.Objects

import okhttp3.ResponseBody

import retrofit2.Call

class AddMobileNumberDialog(context: Context) : ParentDialog(context), View.OnClickListener {
    private val TAG = AddMobileNumberDialog::class.java.simpleName

    private lateinit var editMobile: EditText
    private var txtUpdate: TextView? = null
    private var txtCancel: TextView? = null
    private var callback: Callback? = null
    private lateinit var countryCodePicker: CountryCodePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_add_mobile)
        val window = getWindow()
        Objects.requireNonNull(window)
        // This is set after setContentView so the dialog fills the screen width and takes only the
        // height its content needs.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The views must be found before the listeners are registered, because registerForListener
        // dereferences txtUpdate and txtCancel with !!.
        initUIControls()
        registerForListener()
    }

    override fun initUIControls() {
        super.initUIControls()
        editMobile = findViewById<EditText>(R.id.editMobile)
        txtUpdate = findViewById<TextView>(R.id.txtUpdate)
        txtCancel = findViewById<TextView>(R.id.txtCancel)
        editMobile.setTextColor(Color.parseColor("#000000"))
        countryCodePicker = findViewById<CountryCodePicker>(R.id.countryCodePicker)
        // Linking the edit text to the picker lets the picker format and read the number based on
        // the selected country.
        countryCodePicker.registerCarrierNumberEditText(editMobile)
        countryCodePicker.setNumberAutoFormattingEnabled(true)

    }

    override fun registerForListener() {
        super.registerForListener()
        txtUpdate!!.setOnClickListener(this)
        txtCancel!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtCancel -> {
                dismiss()
            }
            R.id.txtUpdate -> {
                validate()
            }
        }
    }


    private fun validate() {
        // Reset errors.
        editMobile!!.error = null
        // The trim condition removes spaces and control characters from both ends.
        val mobile = editMobile!!.text.toString().trim { it <= ' ' }
        // Only digits and '+' are kept, so "+1 (555) 010-0100" becomes "+15550100100".
        val cleanPhone = mobile.replace("[^+0-9]".toRegex(), "")
        var cancel = false
        var focusView: View? = null

        // The emptiness check runs on the cleaned value, so input made only of punctuation counts
        // as missing.
        if (!AppUtils.isStrNotNull(cleanPhone)) {
            editMobile.error = UIUtils.getString(R.string.error_field_required)
            focusView = editMobile
            cancel = true
        } else if (!AppUtils.isValidPhone(cleanPhone)) {
            editMobile!!.error = UIUtils.getString(R.string.error_invalid_mobile)
            focusView = editMobile
            cancel = true
        }

        // There is only one field, so whenever cancel is true, focusView is editMobile and the !!
        // holds.
        if (cancel) {
            focusView!!.requestFocus()
        } else {
            // The country code, such as "+44", is sent as its own field apart from Phone.
            val countryCode=countryCodePicker.selectedCountryCodeWithPlus
            val map = HashMap<String, String>()
            map.put("AccessToken", AppUtils.getAccessToken(context))
            map.put("Phone", cleanPhone)
            map.put("CountryCode",countryCode)
            updateUserProfileInfoAPI(map)
        }
    }

    /**
     * Sends the map to updateUserInfo, and RetrofitHelper delivers the outcome through the handler
     * below.
     */
    private fun updateUserProfileInfoAPI(hashMap: HashMap<String, String>) {
        // the access token is left out of the log
        Logger.e(TAG, "user update hash map:: ${hashMap.filterKeys { it != "AccessToken" }}")
        AppUtils.showProgress(context)
        val retrofit = ApiClient.getClient()!!
        val call = retrofit.create(APIInterface::class.java).updateUserInfo(hashMap)

        RetrofitHelper(context).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // updating values
                AppUtils.hideProgressDialog()
                // When status is false, the server message is shown and the dialog stays open so
                // the user can try again.
                if (status) {
                    Toast.makeText(context, "Mobile added successfully", Toast.LENGTH_LONG).show()

                    // The number is cleaned the same way as in validate, so the saved value has
                    // the same form as the one that was sent.
                    val mobile = editMobile!!.text.toString().trim { it <= ' ' }
                    val cleanPhone = mobile.replace("[^+0-9]".toRegex(), "")
                    PreferenceManager.setStringPreference(context, "userMobile", cleanPhone)
                    val userCountryCode=countryCodePicker.selectedCountryCodeWithPlus
                    PreferenceManager.setStringPreference(context,"userCountryCode",userCountryCode)
                    // If no callback was set, the number is still saved and the dialog still
                    // closes.
                    callback?.mobileAdded(userCountryCode, cleanPhone)
                    dismiss()
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }

            // On failure or a response error, the progress is hidden with no message, and the
            // dialog stays open.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // When connected, nothing happens here, because the request goes on and a later
                // callback hides the progress.
                if (!isInternetConnected) {
                    Toast.makeText(context, context.getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show()
                    AppUtils.hideProgressDialog()
                }
            }
        })
    }

    interface Callback {
        fun mobileAdded(countryCode: String,mobile: String)
    }

    /**
     * This must be called before a successful update for the caller to receive mobileAdded.
     */
    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }
}
