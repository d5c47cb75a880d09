/*
 * Shows a form that creates or edits an album, depending on the AlbumMode string in the launch
 * intent. In edit mode it fills the fields from the intent. It checks that the name and
 * description are filled in, then sends them through RetrofitHelper and returns the chosen modes
 * to the caller. mode and subMode are the state shared by the listeners, the prefill, the request
 * and the result: the privacy switch sets mode to 1 or 2 and shows the radio group only for 2, and
 * the radio group sets subMode. onCreate must run initUIView before getIntentData, because
 * prefilling writes to the views, and getIntentData before setUIData, because the labels depend on
 * appmode.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import retrofit2.Call

class AddAlbumActivity : ParentActivity() {
    private val TAG = AddAlbumActivity::class.java.simpleName

    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var txtBtn: TextView
    private lateinit var editAlbumName: EditText
    private lateinit var editAlbumDescription: EditText
    private lateinit var rgAlbumMode: RadioGroup
    private lateinit var chkPrivate: RadioButton
    private lateinit var chkOnlyMe: RadioButton
    private lateinit var privateLbl: TextView
    private lateinit var switchPrivateAlbum: SwitchView
    /**
     * Null if the intent has no AlbumMode extra; setUIData then shows the update labels.
     */
    private var appmode: String? = null
    private var albumId: String? = null
    /**
     * 1 while the privacy switch is off, 2 while it is on.
     */
    private var mode = 1
    /**
     * The default of 2 matches chkPrivate; chkOnlyMe gives 1.
     */
    private var subMode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.new_add_album_activity)

        initUIView()
        registerForClickEvent()
        getIntentData()
        setUIData()

    }


    override fun initUIView() {
        super.initUIView()

        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        editAlbumName = findViewById(R.id.editAlbumName)
        editAlbumDescription = findViewById(R.id.editAlbumDescription)
        privateLbl = findViewById(R.id.privateLbl)
        switchPrivateAlbum = findViewById(R.id.switchPrivateAlbum)
        rgAlbumMode = findViewById(R.id.albumMode)
        chkPrivate = findViewById(R.id.chkPrivate)
        chkOnlyMe = findViewById(R.id.chkOnlyMe)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        backBtn.setOnClickListener(this)
        txtBtn.setOnClickListener(this)
        switchPrivateAlbum.setOnCheckedChangeListener {
            _, isChecked ->
            if (isChecked) {
                mode = 2
                rgAlbumMode.visibility = View.VISIBLE
            } else {
                mode = 1
                rgAlbumMode.visibility = View.GONE
            }

        }
        rgAlbumMode.setOnCheckedChangeListener { _: RadioGroup, checkedId: Int ->
            subMode = if (checkedId == R.id.chkPrivate) {
                2
            } else
                1
        }

    }

    fun getIntentData() {
        // The !! throws if the activity is started without extras, so callers must always pass at
        // least AlbumMode.
        val data = intent.extras!!
        appmode = data.getString("AlbumMode")
        if (appmode == ALBUM_EDIT) {
            albumId = data.getString("AlbumId")
            val albumName = data.getString("AlbumName")
            // These keys contain spaces and must match the caller's keys exactly.
            val albumDescription = data.getString("Album Description")
            val albumMode = data.getString("Main Mode")
            val albumSubMode = data.getString("Sub Mode")

            editAlbumName.setText(AppUtils.properString(albumName))
            editAlbumDescription.setText(AppUtils.properString(albumDescription))
            // The modes arrive as the strings "1" or "2"; any other value leaves the defaults and
            // the current view state unchanged.
            if (albumMode == "1") {
                mode = 1
                switchPrivateAlbum.isChecked = false
                rgAlbumMode.visibility = View.GONE
            } else if (albumMode == "2") {
                mode = 2
                switchPrivateAlbum.isChecked = true
                rgAlbumMode.visibility = View.VISIBLE
            }
            if (albumSubMode == "2") {
                subMode = 2
                chkPrivate.isChecked = true
            } else if (albumSubMode == "1") {
                subMode = 1
                chkOnlyMe.isChecked = true
            }

        }

    }

    override fun setUIData() {
        super.setUIData()

        txtBtn.visibility = View.VISIBLE

        // Only the exact ALBUM_ADD value gets the create labels; edit, null or any other value
        // gets the update labels.
        if (appmode == ALBUM_ADD) {
            txtBtn.text = getString(R.string.create)
            txHeader.text = getString(R.string.add_album)
        } else {
            txtBtn.text = getString(R.string.update)
            txHeader.text = getString(R.string.Update_album)
        }



    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.backBtn -> {
                back()
            }
            R.id.txtBtn -> {
                hideSoftKeyBoard(this)
                validate()
            }
        }
    }

    /**
     * Calls the superclass back handling directly, so the back button behaves like the system back
     * key.
     */
    private fun back() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    private fun validate() {

        // Reset errors.
        editAlbumName.error = null
        editAlbumDescription.error = null

        // trim { it <= ' ' } strips spaces and control characters from both ends, so input made
        // only of spaces counts as empty.
        val albumName = editAlbumName.text.toString().trim { it <= ' ' }
        val albumDescription = editAlbumDescription.text.toString().trim { it <= ' ' }

        var cancel = false
        var focusView: View? = null

        // Check for a valid Description.
        if (!AppUtils.isStrNotNull(albumDescription)) {
            editAlbumDescription.error = getString(R.string.error_field_required)
            cancel = true
            focusView = editAlbumDescription
        }

        // Check for a valid album name.
        if (!AppUtils.isStrNotNull(albumName)) {
            editAlbumName.error = getString(R.string.error_field_required)
            cancel = true
            focusView = editAlbumName
        }


        if (cancel) {
            // There was an error; don't submit and focus the first
            // form field with an error.
            focusView!!.requestFocus()

        } else {

            // The request is held back when the album is private but no sub mode is set.
            if (mode == 2 && subMode == 0) {
                val _mess = getString(R.string.plzSelectAlbumSubMode)
                showToast(_mess)
                rgAlbumMode.requestFocus()
            } else {

                // A LinkedHashMap keeps the fields in the order they are inserted.
                val hashMap = LinkedHashMap<String, String>()
                hashMap["AccessToken"] = AppUtils.getAccessToken(this@AddAlbumActivity)
                hashMap["AlbumName"] = albumName
                hashMap["AlbumDescription"] = albumDescription
                hashMap["Mode"] = "" + mode
                // SubMode is sent whenever it is non-zero, even with mode 1: with the switch off
                // and the default subMode, the request carries Mode "1" and SubMode "2".
                if (subMode != 0) {
                    hashMap["SubMode"] = "" + subMode
                }
                if (appmode == ALBUM_EDIT) {
                    // In edit mode the caller must pass AlbumId, or the !! throws here.
                    hashMap["AlbumId"] = albumId!!
                }
                callAddEditAlbumApi(hashMap)
            }
        }
    }


    private fun callAddEditAlbumApi(hashMap: LinkedHashMap<String, String>) {
        // The log leaves out the AccessToken entry.
        Logger.e(TAG, "Add Edit Album hashmap :: ${hashMap.filterKeys { it != "AccessToken" }}")

        val context: Context = this@AddAlbumActivity

        // The success callback and each error callback hide this dialog; the slow-connection
        // callback leaves it showing.
        AppUtils.showProgress(context)

        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit.create(APIInterface::class.java)
        val stringCall = apiInterface.createEditAlbum(hashMap)

        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(stringCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The server message is shown whether or not status is true; on false the form
                // stays open so the user can change it and submit again.
                showToast(message)
                AppUtils.hideProgressDialog()
                if (status) {
                    val returnIntent = Intent()
                    // The result extras are Ints, for example AlbumMode 2 and Sub Mode 1. This
                    // differs from the launch intent, where AlbumMode holds "edit" or "add" and
                    // Sub Mode is a string.
                    returnIntent.putExtra("AlbumMode", mode)
                    returnIntent.putExtra("Sub Mode", subMode)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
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

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only a lost connection hides the progress dialog and tells the user.
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a warning; the request continues and the dialog
                // stays.
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })

    }

    companion object {
        /**
         * Expected values of the AlbumMode extra in the launch intent.
         */
        const val ALBUM_EDIT = "edit"
        const val ALBUM_ADD = "add"
    }
}
