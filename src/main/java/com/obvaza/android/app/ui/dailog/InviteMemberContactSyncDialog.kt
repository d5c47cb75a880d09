/*
 * Shows a dialog where the user enters an optional name and either a mobile number with a country
 * code or an email address, checks the chosen field, and posts it as one contact to a sync
 * endpoint. onCreate sets the layout, then initUIControls binds the views and wires the radio
 * group that switches `selection` and which input is visible, then registerForListener attaches
 * the click handlers. The invite tap runs validate, which builds a ContactBean for the active mode
 * and passes it to callContactSyncAPI. On a successful response the returned user id goes to the
 * Callback and the dialog closes; on every error path a toast is shown and the dialog stays open.
 */
package com.obvaza.android.app.ui.dailog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.hbb20.CountryCodePicker
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.LinkedHashMap
import java.util.Objects

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Takes an Activity rather than a plain Context because the same reference is used for the
 * access-token lookup, the network helper and toasts.
 */
class InviteMemberContactSyncDialog internal constructor(context: Activity) : ParentDialog(context), View.OnClickListener {
    private val TAG = InviteMemberContactSyncDialog::class.java.simpleName

    private var editName: MaterialEditText? = null
    private lateinit var editEmail: MaterialEditText
    private var editMobile: MaterialEditText? = null
    private lateinit var rgSelect: RadioGroup
    private var rbEmail: RadioButton? = null
    private var rbMobileNumber: RadioButton? = null
    private var txtCancel: TextView? = null
    private var txtInvite: TextView? = null
    private var countryCodePicker: CountryCodePicker? = null
    private lateinit var llMobile: LinearLayout
    private var isMobile: Boolean = false

    /**
     * Optional listener; when it is null, a successful sync only closes the dialog.
     */
    private var callback: Callback? = null
    // 1 = invite by mobile number, 2 = invite by email
    private var selection = 1

    private val context: Activity = context

    /**
     * Passing null removes the listener, so a later success only dismisses.
     */
    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_inivite_member)

        // Makes the dialog span the screen width while its height follows the content.
        Objects.requireNonNull(window)?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Views must be bound before registerForListener runs, because it dereferences txtInvite
        // and txtCancel with !!.
        initUIControls()
        registerForListener()
    }

    override fun initUIControls() {
        super.initUIControls()

        editName = findViewById(R.id.editName)
        editMobile = findViewById(R.id.editMobile)
        countryCodePicker = findViewById(R.id.countryCodePicker)
        llMobile = findViewById(R.id.llMobile)
        editEmail = findViewById(R.id.editEmail)
        rgSelect = findViewById(R.id.rgSelect)
        rbMobileNumber = findViewById(R.id.rbMobileNumber)
        rbEmail = findViewById(R.id.rbEmail)
        txtCancel = findViewById(R.id.txtCancel)
        txtInvite = findViewById(R.id.txtInvite)

        // `selection` stays at 1 until the email button is checked; the first visible input is
        // whatever the layout declares.
        rgSelect.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbMobileNumber -> {
                    selection = 1

                    llMobile.visibility = View.VISIBLE
                    editEmail.visibility = View.GONE
                }

                R.id.rbEmail -> {
                    selection = 2

                    llMobile.visibility = View.GONE
                    editEmail.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun registerForListener() {
        super.registerForListener()
        txtInvite!!.setOnClickListener(this)
        txtCancel!!.setOnClickListener(this)
    }

    /**
     * The view goes to ParentDialog's handler first, then the id picks cancel or validation.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtCancel -> dismiss()
            R.id.txtInvite -> validate()
        }
    }

    /**
     * Only the input for the current `selection` is checked; the name is never required.
     */
    private fun validate() {
        var view: View? = null
        var cancel = false

        editName!!.error = null
        editMobile!!.error = null

        // The trim predicate drops spaces and every control character at either end, since all of
        // them compare at or below ' '.
        val name = editName!!.text.toString().trim { it <= ' ' }
        if (selection == 1) {
            // Keeps only '+' and digits, so " (555) 123-4567 " becomes "5551234567" and "+1
            // 555-0100" becomes "+15550100" before it is checked.
            val mobile = editMobile!!.text.toString().trim { it <= ' ' }
                    .replace("[^+0-9]".toRegex(), "")

            val countryCode = countryCodePicker!!.selectedCountryCodeWithPlus

            // The empty check comes first, so a field gets either the required error or the format
            // error, never both.
            if (!AppUtils.isStrNotNull(mobile)) {
                editMobile!!.error = UIUtils.getString(R.string.error_field_required)
                view = editMobile
                cancel = true

            } else if (!AppUtils.isValidPhone(mobile)) {
                editMobile!!.error = UIUtils.getString(R.string.error_invalid_mobile)
                view = editMobile
                cancel = true
            }

            if (cancel) {
                view!!.requestFocus()
            } else {
                val contactBean = ContactBean()
                // A name that fails AppUtils.isStrNotNull is sent as an empty string.
                contactBean.name = if (AppUtils.isStrNotNull(name)) name else ""
                contactBean.number = mobile
                contactBean.countryCode = countryCode
                callContactSyncAPI(contactBean)
            }

        } else {
            val email = editEmail.text.toString().trim { it <= ' ' }

            if (!AppUtils.isStrNotNull(email)) {
                editEmail.error = UIUtils.getString(R.string.error_field_required)
                view = editEmail
                cancel = true

            } else if (!AppUtils.isValidEmail(email)) {
                editEmail.error = UIUtils.getString(R.string.error_invalid_email)
                view = editEmail
                cancel = true
            }

            if (cancel) {
                view!!.requestFocus()
            } else {
                val contactBean = ContactBean()
                contactBean.name = if (AppUtils.isStrNotNull(name)) name else ""
                // The email travels in the same `number` field as a phone number and is sent under
                // MobileNo, with an empty country code.
                contactBean.number = email
                contactBean.countryCode = ""
                callContactSyncAPI(contactBean)
            }
        }

    }

    /**
     * Sends the contact as four form keys; LinkedHashMap keeps them in insertion order, which is
     * also the order the debug log prints them.
     */
    private fun callContactSyncAPI(contactBean: ContactBean) {
                val hashMap = LinkedHashMap<String, String>()
                hashMap["AccessToken"] = AppUtils.getAccessToken(context)
                hashMap["Name"] = contactBean.name
                hashMap["MobileNo"] = contactBean.number
                hashMap["CountryCode"] = contactBean.countryCode

        // Logs the map without the access token.
        Logger.d(TAG, "hashMap :: ${hashMap.filterKeys { it != "AccessToken" }}")

        // The !! throws if ApiClient has no client to return.
        val singleSync = ApiClient.getClient()!!.create(APIInterface::class.java)
                .singleSyncContact(hashMap)

                RetrofitHelper(context).callAPI(singleSync!!, object : RetrofitHelper.StringRequestHandler() {

                    // A true status means the call worked; UserID is read from the nested "Data"
                    // object.
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            try {
                                val json = JSONObject(fullResponse)
                                val dataJson = json.getJSONObject("Data")
                                val userId = dataJson.getInt("UserID")
                                callback?.onContactSynced(userId)
                            } catch (e: JSONException) {
                            }

                            // Runs even when the JSON parse fails, so the dialog closes and the
                            // callback is simply skipped.
                            this@InviteMemberContactSyncDialog.dismiss()

                        } else {
                            // A false status shows the server's message and keeps the dialog open
                            // so the user can correct the input and retry.
                            showToast(message)
                        }
                    }

                    // Transport errors, exceptions and failures all show the same generic message,
                    // and the dialog stays open.
                    override fun onResponseError(message: String) {
                        showToast(UIUtils.getString(R.string.ADMIN_ERROR))
                    }

                    override fun onException(exception: String) {
                        super.onException(exception)
                        showToast(UIUtils.getString(R.string.ADMIN_ERROR))
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        showToast(UIUtils.getString(R.string.ADMIN_ERROR))
                    }

                    // A toast appears only when the helper reports no connection.
                    override fun isInternetConnected(isInternetConnected: Boolean) {
                        if (!isInternetConnected) {
                            showToast(UIUtils.getString(R.string.noInternetConnection))
                        }
                    }
                })
    }

    private fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Implemented by the caller to receive the id the server returns for the synced contact.
     */
    interface Callback {
        fun onContactSynced(userId: Int)
    }
}
