/*
 * Shows the account settings screen and carries out account deactivation. Change password and
 * delete each open their own screen, while deactivate first asks for confirmation and then sends a
 * status request. The request's callbacks either report a generic error or start doLogout.
 * doLogout wipes the preferences on a background thread, writes back a fixed set of saved values,
 * and restarts at the login screen as a fresh task. onCreate binds the views before any listener
 * or data code touches the lateinit fields.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ChangePasswordActivity
import com.obvaza.android.app.ui.activity.DeleteDialogueActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.LinkedHashMap

import okhttp3.ResponseBody

class UserAccountActivity : ParentActivity() {

    companion object{
        /**
         * Tag passed to Logger when the deactivation request map is logged.
         */
        private val TAG = UserAccountActivity::class.java.simpleName
    }
    /**
     * Every view field is lateinit and is bound only in initUIView, so reading one before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var txtChangePasswordDesc: TextView
    private lateinit var btnChangePassword: TextView
    private lateinit var btnDeactivate: TextView
    private lateinit var btnDelete: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_user_account)
        // Must come first, because registerForClickEvent and setUIData both dereference the view
        // fields this call assigns.
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtChangePasswordDesc = findViewById(R.id.txtChangePasswordDesc)
        btnChangePassword = findViewById(R.id.btnChangePassword)
        btnDeactivate = findViewById(R.id.btnDeactivate)
        btnDelete = findViewById(R.id.btnDelete)
    }


    /**
     * Each listener writes a start and an end ErrorHandler entry around its action. Only
     * deactivate goes through a confirmation dialog; change password and delete start their
     * activities directly.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener { back() }
        btnChangePassword.setOnClickListener {
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtChangePassword_click  start")
            val intent = Intent(this@UserAccountActivity, ChangePasswordActivity::class.java)
            startActivity(intent)
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtChangePassword_click  end")

        }
        btnDeactivate.setOnClickListener {
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtDeactivate_click  start")

            getConfirmationForDeactivateAccount()
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtDeactivate_click  end")

        }
        btnDelete.setOnClickListener {
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtDelete_click  start")

            val intent = Intent(this@UserAccountActivity, DeleteDialogueActivity::class.java)
            startActivity(intent)
            ErrorHandler.errorLog(this, "onClick()", javaClass.getSimpleName(), "txtDelete_click  end")

        }
    }

    /**
     * The header text is fixed, and the description under change password is chosen from two
     * stored values read under the same key.
     */
    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.account)
        val isStrongPassword = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "isStrongPassword")
        val iSPreference: Boolean = PreferenceManager.iSPreference(this@UserAccountActivity, "isStrongPassword")
        // The strong-password message shows only when getBooleanPreference gives false and
        // iSPreference gives true for "isStrongPassword". For example, false and false, or true
        // and true, both fall to the plain change-password text.
        if (isStrongPassword == false && iSPreference == true) {
            txtChangePasswordDesc.setText(getString(R.string.strongPasswordMessage))
        } else {
            txtChangePasswordDesc.setText(getString(R.string.changePasswordText))
        }
    }

    /**
     * Choosing yes starts the network request. Choosing no runs the empty onNegative, so nothing
     * is sent and the screen stays as it was.
     */
    private fun getConfirmationForDeactivateAccount() {
        AlertHelper.showAlertDialogOKCancel(this@UserAccountActivity,
                resources.getString(R.string.deactivate_account),
                resources.getString(R.string.msgDeactivateAccount), true, true,
                getString(android.R.string.yes), getString(android.R.string.no),
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        callUserDeActivateAccount()
                    }

                    override fun onNegative() {

                    }
                })
    }

    /**
     * Builds a two-entry form of access token and deactive status, shows progress, and sends it
     * through RetrofitHelper. Every callback that ends the request hides the progress dialog
     * before reacting.
     */
    private fun callUserDeActivateAccount() {

        ErrorHandler.errorLog(this, "callUserDeActivateAccount()", javaClass.simpleName, "callUserDeActivateAccount  start")
        // LinkedHashMap keeps the entries in insertion order, AccessToken first and then Status.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@UserAccountActivity)
        hashMap["Status"] = getString(R.string.DEACTIVE)
        // Only the key set is logged, so the token's value is not written to the log.
        Logger.e(TAG, "hashmap ::: " + hashMap.keys)
        AppUtils.showProgress(this@UserAccountActivity)
        val apiClient = ApiClient.getClient() // calling API client
        val apiInterface = apiClient.create(APIInterface::class.java)
        val apiCall = apiInterface.activeDeactiveUser(hashMap)
        val retrofitHelper = RetrofitHelper(this@UserAccountActivity)
        retrofitHelper.callAPI(apiCall, object : RetrofitHelper.StringRequestHandler() {
            // A response with status true ends the session through doLogout. Status false gets the
            // same admin-error toast as the error and failure callbacks.
            override fun onSuccess(fullResponsSe: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    doLogout()
                } else {
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // Progress is hidden and a toast is shown only for a false value; true leaves the
            // request flow untouched.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only adds a warning toast and does not hide the progress dialog
            // here.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })

        ErrorHandler.errorLog(this, "callUserDeActivateAccount()", javaClass.simpleName, "callUserDeActivateAccount  end")

    }

    /**
     * Clears the preferences, keeping the settings that survive a logout, and returns to the login screen.
     */
    fun doLogout() {
        // execute() only queues the AsyncTask and returns at once, so the end entry below is
        // logged before the background work has run.
        ErrorHandler.errorLog(this, "doLogout()", javaClass.simpleName, "doLogout  start")

        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            // Runs off the main thread, so the preference reads and writes do not block the UI. It
            // returns null because onPostExecute ignores the result.
            override fun doInBackground(vararg strings: String): String? {


                // Every value to be kept must be read before clearAllPreferences runs, because
                // after the wipe these reads would no longer see the stored values.
                val is_finger_print_enable = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "is_finger_print_enable")
                val saveAsDefaultPermission = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "saveAsDefaultPermission")

                val isPIP = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "isPIP")
                val isMicrophone = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "isMicrophone")
                val isPhoneAudio = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "isPhoneAudio")
                val isChat = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "isChat")



                val userProfileImg = PreferenceManager.getStringPreference(this@UserAccountActivity, "userProfileImage")
                val displayName = PreferenceManager.getStringPreference(this@UserAccountActivity, "displayName")

                // Read as an int, unlike the boolean flags, and written back with setIntPreference
                // under the same key.
                val auto_sync_status = PreferenceManager.getIntPreference(this@UserAccountActivity, "auto_sync_status")

                val showcaseViewFriend = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "ShowcaseView Friend")
                val showcaseViewChat = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "ShowcaseView Chat")

                val userProfileEdit = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "userProfile")
                val profile = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "profile")
                val profileGallery = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "ProfileGallery")
                val friendList = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "FriendList")
                val facility = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "Portal")
                val userList = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "UserList")

                val remember = PreferenceManager.getBooleanPreference(this@UserAccountActivity, "Remember me")

                // From here the store holds only what the lines below write back. Any key not
                // re-set is gone after this call.
                PreferenceManager.clearAllPreferences(this@UserAccountActivity)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "is_finger_print_enable", is_finger_print_enable)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "saveAsDefaultPermission", saveAsDefaultPermission)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "isPIP", isPIP)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "isMicrophone", isMicrophone)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "isPhoneAudio", isPhoneAudio)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "isChat", isChat)
                PreferenceManager.setIntPreference(this@UserAccountActivity, "auto_sync_status", auto_sync_status)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "ShowcaseView Friend", showcaseViewFriend)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "ShowcaseView Chat", showcaseViewChat)
                // Not read before the wipe; it is always written as true, whatever it held
                // earlier.
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "Show Welcome Screen", true)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "Remember me", remember)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "userProfile", userProfileEdit)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "profile", profile)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "ProfileGallery", profileGallery)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "FriendList", friendList)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "Portal", facility)
                PreferenceManager.setBooleanPreference(this@UserAccountActivity, "UserList", userList)

                // The deactivated account's access token is stored as empty after the wipe, so no
                // credentials of it stay on the device.
                PreferenceManager.setStringPreference(this@UserAccountActivity, "accessToken", "")
                // The profile image and display name survive the wipe as strings alongside the
                // boolean and int settings.
                PreferenceManager.setStringPreference(this@UserAccountActivity, "userProfileImage", userProfileImg)
                PreferenceManager.setStringPreference(this@UserAccountActivity, "displayName", displayName)

                return null
            }

            // Runs on the main thread after doInBackground, so the login screen starts only once
            // all the writes above have been issued.
            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)

                val intent = Intent(this@UserAccountActivity, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes the existing activities, so back from the login
                // screen cannot return to this account screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }.execute()

        ErrorHandler.errorLog(this, "doLogout()", javaClass.simpleName, "doLogout  end")
    }

    /**
     * Closes the screen and then applies ParentActivity's exit transition.
     */
    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * The system back action takes the same path as the back button, including the exit transition
     * in back().
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }
}
