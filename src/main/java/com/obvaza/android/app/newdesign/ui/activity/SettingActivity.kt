/*
 * Runs the settings screen. It binds a set of row layouts and a logout button, and sends every
 * click to onClick, which routes each row to another screen, a share chooser, a contact picker or
 * the logout flow. Logout happens in stages: a Yes/No dialog, then a logout request carrying the
 * stored access token. On a true status, doLogout stops the XMPP service, clears preferences on a
 * background task while carrying chosen keys across, and opens LoginActivity as a fresh task. The
 * tell-a-friend row starts a contact pick; its result comes back through onActivityResult under
 * REQUEST_PICK_CONTACT and ends in a prefilled SMS view.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.api.LogoutAPI
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.BlockedFriendsActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Acts as its own click listener for every bound view. onCreate must call initUIView before
 * registerForClickEvent and setUIData, because both of those read the lateinit fields that
 * initUIView fills.
 */
class SettingActivity : ParentActivity() {


    /**
     * These views are lateinit and only initUIView assigns them, so reading any of them before
     * onCreate has run it throws UninitializedPropertyAccessException.
     */
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    /**
     * Its visibility is decided once, at the end of initUIView, by the fingerprint hardware check.
     */
    private lateinit var securityLay: RelativeLayout
    private lateinit var privacyLay: RelativeLayout
    private lateinit var aboutLay: RelativeLayout
    private lateinit var dashboardLay: RelativeLayout
    private lateinit var notificationLay: RelativeLayout
    private lateinit var blockedContactLay: RelativeLayout
    private lateinit var tellAFriendLay: RelativeLayout
    private lateinit var storageLay: RelativeLayout
    private lateinit var accountLay: RelativeLayout
    private lateinit var storageAndUsageLay: RelativeLayout
    private lateinit var shareLay: RelativeLayout
    private lateinit var btnLogout: TextView


    /**
     * The order matters here. The layout must be set before initUIView looks up views by id, and
     * views must be bound before listeners and header data are applied to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_setting)
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    /**
     * Looks up each view by id in new_activity_setting after the parent's own setup. The
     * fingerprint check runs last because it writes to securityLay, which must already be bound.
     */
    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.title_text)
        backBtn = findViewById(R.id.backBtn)
        securityLay = findViewById(R.id.securityLay)
        privacyLay = findViewById(R.id.privacyLay)
        aboutLay = findViewById(R.id.aboutLay)
        dashboardLay = findViewById(R.id.dashboardLay)
        notificationLay = findViewById(R.id.notificationLay)
        blockedContactLay = findViewById(R.id.blockedContactLay)
        tellAFriendLay = findViewById(R.id.tellAFriendLay)
        storageLay = findViewById(R.id.storageLay)
        accountLay = findViewById(R.id.accountLay)
        storageAndUsageLay = findViewById(R.id.storageAndUsageLay)
        shareLay = findViewById(R.id.shareLay)
        btnLogout = findViewById(R.id.btnLogout)

        checkFingerprintSensorAvailability()
    }

    /**
     * Points every row and both buttons at this activity, so onClick has to tell them apart by
     * view id.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        securityLay.setOnClickListener(this)
        privacyLay.setOnClickListener(this)
        aboutLay.setOnClickListener(this)
        dashboardLay.setOnClickListener(this)
        notificationLay.setOnClickListener(this)
        blockedContactLay.setOnClickListener(this)
        tellAFriendLay.setOnClickListener(this)
        storageLay.setOnClickListener(this)
        accountLay.setOnClickListener(this)
        storageAndUsageLay.setOnClickListener(this)
        shareLay.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
    }

    /**
     * Turns the back button into a cancel icon and sets the header title. setPadding takes raw
     * pixels, so the 5 on each side is not scaled for screen density.
     */
    override fun setUIData() {
        super.setUIData()
        backBtn.setImageResource(R.drawable.nw_ic_cancel)
        backBtn.setPadding(5, 5, 5, 5)
        txHeader.text = getString(R.string.settings)
    }

    /**
     * Hides the security row on devices without fingerprint hardware. Any exception from the check
     * is only logged, and the row then keeps whatever visibility the layout gave it.
     */
    private fun checkFingerprintSensorAvailability() {

        /* Show the security option only when fingerprint hardware is available */
        try {
            if (isFingerprintHardwareAvailable()) {
                securityLay.visibility = View.VISIBLE
            } else {
                securityLay.visibility = View.GONE
            }
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }
    }

    /**
     * Returns true only on API 23 (M) or later, and only when the fingerprint service reports
     * hardware. Below M it returns false without touching the service, since FingerprintManager
     * exists only from M on; for example, a device on API 22 gets false and the security row is
     * hidden.
     */
    private fun isFingerprintHardwareAvailable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager =
                this.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

            if (fingerprintManager != null && fingerprintManager.isHardwareDetected) {
                fingerprintManager.hasEnrolledFingerprints()
                true
            } else
                false
        } else
            false
    }

    /**
     * Each branch matches one id bound in registerForClickEvent, and an id with no branch gets
     * only the parent's handling. The branches that open a screen call
     * overridePendingTransitionEnter right after startActivity, so the transition applies to that
     * launch.
     */
    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.backBtn -> {
                back()
            }
            R.id.btnLogout -> {
                // This local TAG shadows the companion's TAG, and both hold the simple class name.
                val TAG = javaClass.simpleName
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    TAG,
                    "txtLogOut_click  start"
                )
                // The start and end log entries bracket only the display of the dialog. The logout
                // request itself is sent later, from the dialog's Yes button.
                logoutMessage()

                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    TAG,
                    "txtLogOut_click  end"
                )
            }
            R.id.privacyLay -> {
                val privacyIntent = Intent(this, PrivacyActivity::class.java)
                startActivity(privacyIntent)
                overridePendingTransitionEnter()
            }
            R.id.dashboardLay -> {
                val dashboardIntent = Intent(this, DashboardActivity::class.java)
                startActivity(dashboardIntent)
                overridePendingTransitionEnter()

            }
            R.id.securityLay -> {
                val securityIntent = Intent(this, SecurityActivity::class.java)
                startActivity(securityIntent)
                overridePendingTransitionEnter()
            }
            R.id.aboutLay -> {
                val aboutUsIntent = Intent(this, AboutActivity::class.java)
                startActivity(aboutUsIntent)
                overridePendingTransitionEnter()
            }
            // The start and end entries bracket the launch of the blocked-friends screen; that
            // screen is started like the other rows.
            R.id.blockedContactLay -> {

                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutViewBlockedFriend_click  start"
                )

                val blockedFriendsIntent = Intent(this, BlockedFriendsActivity::class.java)
                startActivity(blockedFriendsIntent)
                overridePendingTransitionEnter()

                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutViewBlockedFriend_click  end"
                )
            }
            R.id.accountLay -> {
                val userAccountIntent = Intent(this, UserAccountActivity::class.java)
                startActivity(userAccountIntent)
                overridePendingTransitionEnter()
            }
            R.id.notificationLay -> {
                val notificationIntent =
                    Intent(this, NotificationSettingActivity::class.java)
                startActivity(notificationIntent)
                overridePendingTransitionEnter()
            }
            R.id.storageAndUsageLay -> {
                // The intent is started and animated inside also, right after it is built.
                val clearCacheIntent =
                    Intent(this, ClearCacheActivity::class.java).also {
                        startActivity(it)
                        overridePendingTransitionEnter()
                    }
            }
            // Share and tell-a-friend send the same invite text. Share offers it through a system
            // chooser, and tell-a-friend sends it by SMS to a picked contact.
            R.id.shareLay -> {
                shareApp()
            }
            R.id.tellAFriendLay -> {
                selectContact()
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND from the invite line plus the share_app_lines string, then
     * wraps it in a chooser with no title, so the user picks the target app each time.
     */
    private fun shareApp() {

        val share = "Add me on PM App!" + getString(R.string.share_app_lines)
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share)
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, null))
    }

    /**
     * Asks the user to pick a contact entry that has a phone number; onActivityResult reads the
     * returned row. If no installed app can handle the pick, resolveActivity returns null and
     * nothing starts, so the tap does nothing.
     */
    fun selectContact() {

        val pickContacts = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)

        // setType clears the content URI given to the constructor, so the picker is resolved by
        // the phone MIME type alone.
        pickContacts.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE

        if (pickContacts.resolveActivity(packageManager) != null) {
            startActivityForResult(pickContacts, REQUEST_PICK_CONTACT)
        }
    }

    /**
     * Shows a Yes/No alert titled Logout. Only Yes goes on to callLogout, and No closes the alert
     * with no other effect.
     */
    private fun logoutMessage() {
        AlertHelper.showAlertDialogOKCancel(
            this, "Logout", resources.getString(R.string.msgLogout),
            true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callLogout()
                }

                override fun onNegative() {
                }

            }
        )
    }

    /**
     * REQUEST_PICK_CONTACT tags the contact pick, so onActivityResult can tell its result apart
     * from other requests.
     */
    companion object {
        private val TAG = SettingActivity::class.java.simpleName
        private const val REQUEST_PICK_CONTACT = 155
    }

    /**
     * A back press goes through back() rather than the default handling, so the caller always gets
     * RESULT_OK.
     */
    override fun onBackPressed() {
        back()
    }

    /**
     * Sets RESULT_OK with an empty intent before finishing. A caller waiting on this screen
     * therefore sees the same result whether the user tapped the cancel icon or pressed back.
     */
    private fun back() {
        val data = Intent()
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Shows a progress dialog and sends the stored access token under the AccessToken parameter;
     * every callback below hides the dialog except isInternetFast. Only onSuccess with a true
     * status goes on to doLogout. A false status just hides the dialog and shows no message,
     * leaving the user on this screen.
     */
    private fun callLogout() {

        val TAG = javaClass.simpleName
        ErrorHandler.errorLog(
            this,
            "callLogout()",
            TAG,
            "callLogout  start"
        )

        AppUtils.showProgress(this)
        val paramHashMap = LinkedHashMap<String, String>()
        paramHashMap["AccessToken"] = AppUtils.getAccessToken(this)
        // Only the parameter names are logged, not the token value.
        Logger.d(TAG, "logout hasmap :: ${paramHashMap.keys}")

        LogoutAPI.userLogoutAPI(this, paramHashMap, object : StringRequestHandler() {
            public override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String
            ) {
                AppUtils.hideProgressDialog()
                if (status) {
                    doLogout()
                }
            }

            // A server-side error and a transport failure show the same ADMIN_ERROR toast, and the
            // user stays logged in.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            // Only a false flag hides the progress dialog and shows the no-internet toast; a true
            // flag changes nothing here.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only shows a warning, and the progress dialog stays up.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
        ErrorHandler.errorLog(
            this,
            "callLogout()",
            TAG,
            "callLogout  end"
        )
    }

    /**
     * Stops the XMPP service first, then rewrites preferences on an AsyncTask. It moves to the
     * login screen only in onPostExecute, so that screen opens after the rewrite has finished.
     */
    fun doLogout() {

        AppUtils.stopXMPPService(this)
        val TAG = javaClass.simpleName
        ErrorHandler.errorLog(
            this,
            "doLogout()",
            TAG,
            "doLogout  start"
        )

        val updateTask = object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
            }

            // Reads every value to keep before clearAllPreferences, because the clear would
            // otherwise wipe them, then writes each one back under the same key and type. Any key
            // not read here is gone after logout. For example, "Remember me" set to true and a
            // saved "userPIN" both survive, while "Show Welcome Screen" is forced to true.
            // onPostExecute does not use the returned string.
            protected override fun doInBackground(vararg strings: String): String {
                val isPMChatMessagesTblTruncated = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "isPMChatMessagesTblTruncated"
                )
                val isFingerPrintEnable = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "is_finger_print_enable"
                )
                val saveAsDefaultPermission = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "saveAsDefaultPermission"
                )
                val isPIP = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "isPIP"
                )
                val isMicroPhone = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "isMicrophone"
                )
                val isPhoneAudio = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "isPhoneAudio"
                )
                val isChat = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "isChat"
                )
                val userProfileImage = PreferenceManager.getStringPreference(
                    this@SettingActivity!!,
                    "userProfileImage"
                )
                val displayName = PreferenceManager.getStringPreference(
                    this@SettingActivity!!,
                    "displayName"
                )
                val accessToken = PreferenceManager.getStringPreference(
                    this@SettingActivity!!,
                    "accessToken"
                )
                val auto_sync_status = PreferenceManager.getIntPreference(
                    this@SettingActivity!!,
                    "auto_sync_status"
                )
                val showcaseViewFriend = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "ShowcaseView Friend"
                )
                val showcaseViewChat = PreferenceManager.getBooleanPreference(
                    this@SettingActivity!!,
                    "ShowcaseView Chat"
                )
                val userProfile =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "userProfile")
                val profile =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "profile")
                val profileGallery =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "ProfileGallery")
                val friendList =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "FriendList")
                val portal =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "Portal")
                val userList =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "UserList")
                val rememberMe =
                    PreferenceManager.getBooleanPreference(this@SettingActivity!!, "Remember me")
                val quickAccessToken = PreferenceManager.getStringPreference(
                    this@SettingActivity!!,
                    "quickAccessToken"
                )
                val quickUserDisplay = PreferenceManager.getStringPreference(
                    this@SettingActivity!!,
                    "quickUserDisplay"
                )
                val quickUserImageProfile =
                    PreferenceManager.getStringPreference(
                        this@SettingActivity!!,
                        "quickUserImageProfile"
                    )
                val lastDynamicTab =
                    PreferenceManager.getStringPreference(
                        this@SettingActivity!!,
                        "LastDynamicTab"
                    )
                val sourceDynamicArray =
                    PreferenceManager.getStringPreference(
                        this@SettingActivity!!,
                        "Source Dynamic Array"
                    )
                val userPin =
                    PreferenceManager.getStringPreference(this@SettingActivity!!, "userPIN")
                val isPrivateAlbumAuthenticated =
                    PreferenceManager.getIntPreference(
                        this@SettingActivity!!,
                        "isPrivateAlbumAuthenticated"
                    )
                // Removes all preferences; every write after this restores only a value captured
                // above.
                PreferenceManager.clearAllPreferences(this@SettingActivity!!)

                // keep the quick login details of the logged-out user.
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "quickAccessToken",
                    quickAccessToken
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "quickUserDisplay",
                    quickUserDisplay
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "quickUserImageProfile",
                    quickUserImageProfile
                )

                // for finger print
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "is_finger_print_enable",
                    isFingerPrintEnable
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "saveAsDefaultPermission",
                    saveAsDefaultPermission
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "isPIP",
                    isPIP
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "isMicrophone",
                    isMicroPhone
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "isPhoneAudio",
                    isPhoneAudio
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "isChat",
                    isChat
                )
                PreferenceManager.setIntPreference(
                    this@SettingActivity!!,
                    "auto_sync_status",
                    auto_sync_status
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "ShowcaseView Friend",
                    showcaseViewFriend
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "ShowcaseView Chat",
                    showcaseViewChat
                )
                // This key is not restored from a saved value: after every logout it is set to
                // true.
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "Show Welcome Screen",
                    true
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "Remember me",
                    rememberMe
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "LastDynamicTab",
                    lastDynamicTab
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "Source Dynamic Array",
                    sourceDynamicArray
                )
                PreferenceManager.setStringPreference(this@SettingActivity!!, "userPIN", userPin)
                PreferenceManager.setIntPreference(
                    this@SettingActivity!!,
                    "isPrivateAlbumAuthenticated",
                    isPrivateAlbumAuthenticated
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "userProfile",
                    userProfile
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "profile",
                    profile
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "ProfileGallery",
                    profileGallery
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "FriendList",
                    friendList
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "Portal",
                    portal
                )
                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "UserList",
                    userList
                )


                // keep the account details of the logged-out user.
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "accessToken",
                    accessToken
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "userProfileImage",
                    userProfileImage
                )
                PreferenceManager.setStringPreference(
                    this@SettingActivity!!,
                    "displayName",
                    displayName
                )

                PreferenceManager.setBooleanPreference(
                    this@SettingActivity!!,
                    "isPMChatMessagesTblTruncated",
                    isPMChatMessagesTblTruncated
                )

                return ""
            }

            // Runs on the main thread once the rewrite is done. It clears notifications, then
            // starts LoginActivity with CLEAR_TASK and NEW_TASK, so the existing task's activities
            // are removed and back cannot return to them.
            override fun onPostExecute(aString: String) {
                super.onPostExecute(aString)
                AppUtils.clearNotifications(this@SettingActivity)
                val logoutIntent = Intent(this@SettingActivity, LoginActivity::class.java)
                logoutIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                startActivity(logoutIntent)

                finish()

            }
        }
        // execute returns at once, so the end log below is written before the background work
        // completes.
        updateTask.execute()
        ErrorHandler.errorLog(
            this,
            "doLogout()",
            TAG,
            "doLogout  end"
        )

    }


    /**
     * Handles only the contact pick, and only when the result is RESULT_OK; a cancelled pick or
     * any other request code is ignored. The number is read from the first row of a query on the
     * returned URI. If the cursor is null or has no rows, no message is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        // Make sure the request was successful
        if (requestCode == REQUEST_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the URI that points to the selected contact
                val contactUri = data!!.data
                // We only need the NUMBER column, because there will be only one row in the result
                val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                // Perform the query on the contact to get the NUMBER column
                // We don't need a selection or sort order (there's only one result for the given URI)
                val cursor = contentResolver.query(contactUri!!, projection, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // Retrieve the phone number from the NUMBER column
                    val column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val number = cursor.getString(column)
                    sendMessage(number)
                }
            }
        }
    }

    /**
     * Opens an SMS composer through the mms-sms MIME type. The address and sms_body extras carry
     * the picked number and the same invite text that shareApp uses. FLAG_ACTIVITY_NEW_TASK starts
     * the composer in its own task.
     */
    private fun sendMessage(phoneNumber: String) {

        val share = "Add me on PM App!" + getString(R.string.share_app_lines)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.type = "vnd.android-dir/mms-sms"
        intent.putExtra("address", phoneNumber)
        intent.putExtra("sms_body", share)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

}
