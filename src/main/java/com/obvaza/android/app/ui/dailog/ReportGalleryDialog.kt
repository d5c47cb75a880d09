/*
 * Shows a dialog where the user reports a gallery as spam or inappropriate with a typed reason,
 * sends the report and shows the result in a toast. onCreate inflates the layout, then finds the
 * views, then attaches listeners, so registerForListener needs initUIControls to have run first.
 * The radio group keeps markAs current, the submit button runs validate, and validate passes the
 * reason to reportGallery and then closes the dialog. The network result comes back after the
 * dialog is gone, so every callback works through the Activity passed in.
 */
package com.obvaza.android.app.ui.dailog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.rengwuxian.materialedittext.MaterialEditText
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit

class ReportGalleryDialog(context: Activity, galleryId: String) : ParentDialog(context) {

    private var rgMarkAs: RadioGroup? = null
    private var editRsn: MaterialEditText? = null
    private var btnCancel: TextView? = null
    private var btnSubmit: TextView? = null
    /**
     * Report category sent as MarkAs, 1 for spam and 2 for inappropriate; it starts at 1, so
     * submitting without touching the radio group reports spam.
     */
    private var markAs = 1
    private val context: Activity
    private val galleryId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_report_gallery)
        // Sized after setContentView so the window wraps the inflated layout instead of the
        // default dialog width.
        window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initUIControls()
        registerForListener()
        setUIData()
    }

    init {
        this.context = context
        this.galleryId = galleryId
    }

    override fun initUIControls() {
        super.initUIControls()
        rgMarkAs = findViewById(R.id.rgMarkAs)
        editRsn = findViewById(R.id.editRsn)
        btnCancel = findViewById(R.id.btnCancel)
        btnSubmit = findViewById(R.id.btnSubmit)
    }

    override fun registerForListener() {
        super.registerForListener()
        btnCancel!!.setOnClickListener(this)
        btnSubmit!!.setOnClickListener(this)
        // Only the two known buttons change markAs; any other checked id leaves the previous value
        // in place.
        rgMarkAs!!.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbInappropriate -> {
                    markAs = 2
                }
                R.id.rbSpam -> {
                    markAs = 1
                }
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnCancel -> {
                dismiss()
            }
            R.id.btnSubmit -> {
                validate()
            }
        }
    }

    private fun validate() {
        val reason = editRsn!!.text.toString()
        // When AppUtils.isStrNotNull rejects the typed reason, the required-field error shows on
        // the input, nothing is sent and the dialog stays open.
        if (!AppUtils.isStrNotNull(reason)) {
            editRsn!!.error = context.getString(R.string.error_field_required)
        } else {
            reportGallery(reason)
            // The dialog closes as soon as reportGallery returns, before any callback below has
            // run.
            dismiss()
        }
    }

    private fun reportGallery(reason: String) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap.put("AccessToken", AppUtils.getAccessToken(context))
        hashMap.put("GalleryId", galleryId)
        // markAs is sent as text, so 2 becomes "2".
        hashMap.put("MarkAs", "" + markAs.toString())
        hashMap.put("Reason", reason)

        // The access token is left out of the log
        Logger.e(TAG, "hashmap ::: " + (hashMap - "AccessToken"))

        // The progress is shown on the Activity, and it is hidden again by success, response
        // error, failure or a disconnected report.
        AppUtils.showProgress(context)

        val retrofit: Retrofit = ApiClient.getClient()
        val stringCall: Call<ResponseBody> = retrofit.create(APIInterface::class.java)
                .reportGallery(hashMap)
        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(stringCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // The server's message is shown as it is, whatever the status flag says.
                showToast(message)
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(context.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(context.getString(R.string.ADMIN_ERROR))
            }

            // Only the disconnected case is handled here; a true value does nothing in this
            // method.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(context.getString(R.string.noInternetConnection))
                }
            }
        })
    }

    /**
     * Uses the Activity rather than the dialog, so the toast can still appear after dismiss.
     */
    private fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private val TAG = ReportGalleryDialog::class.java.simpleName
    }
}
