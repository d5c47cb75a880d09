/*
 * Shows the privacy settings screen and keeps each toggle in PreferenceManager storage, with two
 * toggles also sent to the server. onCreate binds the views, attaches one listener per switch,
 * then fills the switches from stored values. The private-account switch stores "isPrivate" and
 * posts updateUserInfo. The do-not-disturb switch stores IS_DND_ENABLE and posts updateDND behind
 * a progress dialog. The contact-sync switch stores "auto_sync_status" only once READ_CONTACTS is
 * granted; the permission result comes back under request code 501. Album security and contact
 * sync are stored as 1 for on and -1 for off, the other switches as booleans.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import retrofit2.Call

class PrivacyActivity : ParentActivity() {
    companion object {
        private val TAG = PrivacyActivity::class.java.simpleName
    }

    private lateinit var backBtn: ImageView
    private lateinit var switchAlbumSecure: SwitchView
    private lateinit var switchPrivate: SwitchView
    private lateinit var switchReport: SwitchView
    private lateinit var switchContactSync: SwitchView
    private lateinit var switchCalendarSync: SwitchView
    private lateinit var txHeader: TextView
    private lateinit var switchDND: SwitchView
    private lateinit var txtDND: TextView
    /**
     * Mirrors the do-not-disturb value last read from or written to preferences;
     * setDNDFunctionality sends it to the server as "IsDND".
     */
    private var isDND: Boolean = false

    /**
     * The order matters: initUIView must assign the lateinit views before registerForClickEvent
     * and setUIData touch them, or Kotlin throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_privacy)
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.header_title)
        backBtn = findViewById(R.id.backBtn)
        switchPrivate = findViewById(R.id.switchPrivate)
        switchAlbumSecure = findViewById(R.id.switchAlbumSecure)
        txtDND = findViewById(R.id.txtDND)
        switchDND = findViewById(R.id.switchDND)
        switchReport = findViewById(R.id.switchReport)
        switchContactSync = findViewById(R.id.switchContactSync)
        switchCalendarSync = findViewById(R.id.switchCalendarSync)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener {
            back()
        }

        switchPrivate.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {
                PreferenceManager.setBooleanPreference(
                    this@PrivacyActivity,
                    "isPrivate",
                    if (isChecked) true else false
                )

                // getUpdateProfile reads switchPrivate.isChecked, which already holds the new
                // state inside this callback.
                getUpdateProfile()
            }
        })

        switchAlbumSecure.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {
                // setUIData tests only for == 1, so -1 or any other stored value shows the switch
                // off.
                PreferenceManager.setIntPreference(
                    this@PrivacyActivity,
                    "isPrivateAlbumAuthenticated",
                    if (isChecked) 1 else -1
                )
            }

        })

        switchDND.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {

                // Example: switching on stores true, setDND reads true back and keeps the "start
                // receiving" text, then setDNDFunctionality sends "true". Switching off runs the
                // same path with false.
                if (isChecked) {
                    isDND = true
                    PreferenceManager.setBooleanPreference(
                        this@PrivacyActivity,
                        PreferenceManager.IS_DND_ENABLE,
                        true
                    )
                    txtDND.text = getString(R.string.startRecievingNotification)
                } else {
                    isDND = false
                    PreferenceManager.setBooleanPreference(
                        this@PrivacyActivity,
                        PreferenceManager.IS_DND_ENABLE,
                        false
                    )
                    txtDND.text = getString(R.string.stopRecievingNotification)
                }
                // setDND runs before the request so that isDND, which setDNDFunctionality sends,
                // comes from the value just stored.
                setDND()
                setDNDFunctionality()
            }
        })

        switchContactSync.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {
                // Without READ_CONTACTS granted, only a permission request is made here;
                // onRequestPermissionsResult stores "auto_sync_status" once it is granted.
                if (!PermissionHelper.checkPermissionGiven(
                        this@PrivacyActivity,
                        Manifest.permission.READ_CONTACTS
                    )
                ) {
                    // requestPermissions exists only from API 23 (M); on older releases this
                    // branch neither requests the permission nor stores anything.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Permission is not granted
                        requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 501)
                    }
                } else {

                    // The permission is already held here, so the new state is stored at once.
                    PreferenceManager.setIntPreference(
                        this@PrivacyActivity,
                        "auto_sync_status",
                        if (isChecked) 1 else -1
                    )
                }
            }

        })

        switchCalendarSync.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {
                PreferenceManager.setBooleanPreference(
                    this@PrivacyActivity,
                    "isCalendarSync",
                    if (isChecked) true else false
                )
            }

        })

        switchReport.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: SwitchView, isChecked: Boolean) {
                if (isChecked) {

                    // Read back in setUIData through getBooleanPreferenceTrue, a different getter
                    // from the one used for "isPrivate".
                    PreferenceManager.setBooleanPreference(
                        this@PrivacyActivity,
                        "isAutomaticallyReportDataSend",
                        true
                    )

                } else {
                    PreferenceManager.setBooleanPreference(
                        this@PrivacyActivity,
                        "isAutomaticallyReportDataSend",
                        false
                    )
                }
            }

        })

    }

    /**
     * Builds the updateUserInfo body; "" + a Boolean gives the text "true" or "false".
     */
    private fun getUpdateProfile() {
        val hashMap = HashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["IsPrivate"] = "" + switchPrivate.isChecked
        updateUserProfileInfoAPI(hashMap)
    }

    /**
     * Takes the state from preferences rather than from the switch, so the switch and its label
     * match what is stored. It is called on load, on each DND toggle and after a successful
     * updateDND.
     */
    private fun setDND() {
        isDND = PreferenceManager.getBooleanPreference(
            this@PrivacyActivity,
            PreferenceManager.IS_DND_ENABLE
        )
        if (isDND) {
            switchDND.isChecked = true
            txtDND.text = getString(R.string.startRecievingNotification)
        } else {
            switchDND.isChecked = false
            txtDND.text = getString(R.string.stopRecievingNotification)
        }
    }

    /**
     * Each switch is set from its stored value here, after the listeners are already attached.
     */
    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.privacy)

        switchPrivate.isChecked = PreferenceManager.getBooleanPreference(
            this@PrivacyActivity, "isPrivate"
        )

        switchReport.isChecked = PreferenceManager.getBooleanPreferenceTrue(
            this@PrivacyActivity,
            "isAutomaticallyReportDataSend"
        )

        switchAlbumSecure.isChecked = (PreferenceManager.getIntPreference(
            this@PrivacyActivity, "isPrivateAlbumAuthenticated"
        ) == 1)

        switchContactSync.isChecked = (PreferenceManager.getIntPreference(
            this@PrivacyActivity, "auto_sync_status"
        ) == 1)

        setDND()

    }

    /**
     * Sends isDND through updateDND. The progress dialog shown before the call is hidden on a
     * response error, on failure, on success and when there is no connection. The slow-connection
     * callback shows a toast only.
     */
    private fun setDNDFunctionality() {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["IsDND"] = "" + isDND.toString()
        // The access token is left out of the log
        Logger.e(TAG, "hashmap ::: ${hashMap - "AccessToken"}")
        AppUtils.showProgress(this@PrivacyActivity)
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .updateDND(hashMap)
        RetrofitHelper(this@PrivacyActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    AppUtils.hideProgressDialog()
                    showToast(message)

                    // Only a true status re-syncs the switch from preferences. IS_DND_ENABLE was
                    // written before the request, so after an error the stored value stays at the
                    // new setting.
                    if (status) {
                        setDND()
                    }

                }


                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(resources.getString(R.string.noInternetConnection))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }

                }
            })
    }
    /**
     * Posts the profile fields through updateUserInfo without a progress dialog. Only the
     * connectivity callbacks show anything; the response, error and failure handlers are empty.
     */
    private fun updateUserProfileInfoAPI(hashMap: HashMap<String, String>) {
        // Records the start of this request through ErrorHandler before the request is built.
        ErrorHandler.errorLog(
            this@PrivacyActivity,
            "updateUserProfileInfoAPI()",
            javaClass.simpleName,
            "updateUserProfileInfoAPI  start"
        )

        // The access token is left out of the log
        Logger.e(TAG, "user update hash map:: ${hashMap - "AccessToken"}")
        Logger.e(TAG, "user update hash map:: ${hashMap - "AccessToken"}")
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .updateUserInfo(hashMap)
        RetrofitHelper(this@PrivacyActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        showToast(getString(R.string.noInternetConnection))
                    }

                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }

                override fun onResponseError(message: String) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                }

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                }

            }
        )

    }
    /**
     * Closes the screen, then applies the exit transition from ParentActivity.
     */
    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * back() runs after the parent's handling so that the exit transition is applied on the back
     * key as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only code 501, the contacts request, is handled. An empty grantResults, as when the
        // dialog is dismissed, changes neither the switch nor the stored value.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Contact permission refused: turn the sync switch back off
        if (requestCode == 501 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            switchContactSync.isChecked = false
        } else if (requestCode == 501 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Contact permission granted: store the sync status the switch now shows
            PreferenceManager.setIntPreference(
                this@PrivacyActivity,
                "auto_sync_status",
                if (switchContactSync.isChecked) 1 else -1
            )
        }
    }
}
