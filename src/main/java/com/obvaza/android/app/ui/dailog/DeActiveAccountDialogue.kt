/*
 * Shows a confirmation dialog. Its OK button sends the user's access token and the ACTIVE status
 * string to the activeDeactiveUser endpoint, and its Cancel button just closes it. onCreate builds
 * the views and then wires both buttons to onClick, which starts the request through
 * RetrofitHelper. The progress indicator is shown before the call, and the success, error and
 * failure callbacks hide it. They then either record the account as active and move to the home
 * screen, or leave the dialog open with a toast.
 */
package com.obvaza.android.app.ui.dailog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The host Activity supplies strings and preferences, launches the home screen and is finished
 * after a successful request.
 */
class DeActiveAccountDialogue(private val context: Activity) :
    ParentDialog(context), View.OnClickListener {
    companion object {
        private val TAG: String = DeActiveAccountDialogue::class.java.simpleName
    }
    private var btnCancel: TextView? = null
    private var btnOK: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call must come before setContentView, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_delete_account)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Order matters here: registerForListener forces the buttons non-null with !!, so the
        // lookups in initUIControls must run first.
        initUIControls()
        registerForListener()
        setUIData()
    }

    override fun initUIControls() {
        super.initUIControls()
        btnCancel = findViewById(R.id.btnCancel)
        btnOK = findViewById(R.id.btnOK)
    }

    override fun registerForListener() {
        super.registerForListener()
        btnCancel!!.setOnClickListener(this)
        btnOK!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Cancel only closes the dialog and sends no request.
            R.id.btnCancel -> dismiss()
            R.id.btnOK -> {
                callUserActivateApi()
            }
        }
    }

    private fun callUserActivateApi() {
        // LinkedHashMap keeps insertion order, so the logged map lists AccessToken before Status.
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        // The value sent is whatever the R.string.ACTIVE resource holds.
        hashMap["Status"] = context.getString(R.string.ACTIVE)
        Logger.e(TAG, "hashmap ::: $hashMap")
        AppUtils.showProgress(context)
        val call: Call<ResponseBody> =
            ApiClient.getClient()!!.create(APIInterface::class.java).activeDeactiveUser(hashMap)
        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // When status is false the dialog stays open, so the user can press OK again or
                // cancel.
                if (status) {
                    dismiss()
                    // Records the active state under the "isActive" boolean preference.
                    PreferenceManager.setBooleanPreference(context, "isActive", true)
                    val intent = Intent(context, NewHomeActivity::class.java)
                    intent.putExtra("fromView", 1)
                    context.startActivity(intent)
                    // Finishing the host activity removes it from the back stack, so pressing back
                    // from the home screen does not return to it.
                    context.finish()
                } else showToast(context.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(context.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(context.resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only the disconnected case reacts; a connected report does nothing here.
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(context.resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a warning and leaves the progress indicator alone,
                // unlike the other callbacks.
                if (!isInternetFast) showToast(context.resources.getString(R.string.internetIsSlow))
            }
        })
    }

    private fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
