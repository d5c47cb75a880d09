/*
 * Lets the user pick one of three notification audiences and keeps that choice on the server and
 * in local preferences. Views are looked up first. Then each radio button gets a listener that
 * unchecks the other two and posts its status code, 1, 2 or 3, to the notification setting
 * endpoint. Only a successful response writes that code under the "NotificationSettingType"
 * preference. setUIData reads the same key back to check the matching button when the screen
 * opens.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.util.LinkedHashMap

class NotificationSettingActivity : ParentActivity() {

    private var txHeader: TextView? = null
    private var backBtn: ImageView? = null
    private var rBtnNotificationFriends: RadioButton? = null
    private var rBtnNotiFriendsofFriends: RadioButton? = null
    private var rBtnNotificationEveryone: RadioButton? = null
    private var radioGroup: RadioGroup? = null

    companion object {
        private val TAG: String = NotificationSettingActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        // The listeners and setUIData dereference these views with !!, so the lookup has to run
        // before either of them.
        initUIView()
        registerForClickEvent()
        // This runs after the listeners are attached, so checking the stored button here fires
        // that button's listener and posts the saved code to the server again.
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        rBtnNotificationFriends = findViewById(R.id.rBtnNotificationFriends)
        rBtnNotiFriendsofFriends = findViewById(R.id.rBtnNotiFriendsofFriends)
        rBtnNotificationEveryone = findViewById(R.id.rBtnNotificationEveryone)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener {back()}
        // Each button turns the other two off by hand. Clearing them fires their own listeners
        // with isChecked false, which do nothing, so each pick sends only one request.
        rBtnNotificationFriends!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rBtnNotiFriendsofFriends!!.isChecked = false
                rBtnNotificationEveryone!!.isChecked = false
                settingChangeInAPI(1)
            }
        }

        rBtnNotiFriendsofFriends!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rBtnNotificationFriends!!.isChecked = false
                rBtnNotificationEveryone!!.isChecked = false
                settingChangeInAPI(2)
            }
        }

        rBtnNotificationEveryone!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rBtnNotificationFriends!!.isChecked = false
                rBtnNotiFriendsofFriends!!.isChecked = false
                settingChangeInAPI(3)
            }
        }
    }

    /**
     * index is the status code, sent as a string; for example, picking the Everyone button sends
     * Status "3". The access token goes into both the header map and the body map.
     */
    private fun settingChangeInAPI(index:Int){
        val context: Context = this@NotificationSettingActivity
        val authHeaderMap = LinkedHashMap<String, String>()
        authHeaderMap["AccessToken"] = AppUtils.getAccessToken(context)

        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        hashMap["Status"] = "${index}"
        Logger.e(TAG, "notification setting status ${hashMap["Status"]}")

        val call = ApiClient.getClient().create(APIInterface::class.java).notificationSetting(authHeaderMap, hashMap)
        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The preference changes only when the response status is true, so a failed call
                // leaves the old stored code in place.
                if(status){
                    PreferenceManager.setIntPreference(this@NotificationSettingActivity,"NotificationSettingType",index)
                }
            }
        })
    }

    override fun setUIData() {
        super.setUIData()
        txHeader!!.text = getString(R.string.notificationSetting)
        // A button is checked when the stored code equals its number: Friends is 1, Friends of
        // Friends is 2 and Everyone is 3. Any other stored value leaves all three unchecked.
        rBtnNotificationFriends!!.isChecked = (PreferenceManager.getIntPreference(this@NotificationSettingActivity,"NotificationSettingType") == 1)
        rBtnNotiFriendsofFriends!!.isChecked = (PreferenceManager.getIntPreference(this@NotificationSettingActivity,"NotificationSettingType") == 2)
        rBtnNotificationEveryone!!.isChecked = (PreferenceManager.getIntPreference(this@NotificationSettingActivity,"NotificationSettingType") == 3)
    }

    /**
     * Closes the screen and then applies the exit transition inherited from ParentActivity.
     */
    private fun back() {
        this.finish()
        overridePendingTransitionExit()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }
}
