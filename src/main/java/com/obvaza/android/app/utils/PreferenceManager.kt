/*
 * Wraps one private Android SharedPreferences file behind static getters and setters for String,
 * Boolean and Int values, plus helpers to wipe the file and to test whether a key exists. The
 * constants are only key names that callers pass in as keyName; the helper methods themselves
 * never refer to them. Every call opens the store by name, so no state is held in this object
 * between calls. Setters commit with apply(), which updates the in-memory store at once and writes
 * to disk in the background, so a getter called right after a setter already sees the new value.
 */
package com.obvaza.android.app.utils

import android.content.Context

object PreferenceManager {
    private const val TAG: String = "PreferenceManager"
    /**
     * Name of the backing preferences file; every helper opens this same file, so changing the
     * name points them all at a new, empty store and leaves the old data unreachable.
     */
    private const val PREF_NAME = "portalApp"
    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app's user ID can read or write the
     * file.
     */
    private const val PRIVATE_MODE: Int = 0

    /**
     * Key names start here. Each string is the literal entry name on disk, so editing a value
     * makes data saved under the old name invisible to the getters.
     */
    const val LOGIN_TYPE: String = "loginType"
    const val IS_LOGIN: String = "isUserLogin"
    const val IS_LOGIN_FOR_ERROR: String = "isLogonForError"
    const val IS_MOBILE_EXIST: String = "isMobileExist"
    const val IS_USER_MOBILE_VERIFIED: String = "isMobileVerified"
    const val IS_USER_EMAIL_VERIFIED: String = "isEmailVerified"
    const val USER_TIMEZONE: String = "timeZone"

    const val USER_PASS_CODE: String = "loginPassCode"
    const val USER_PIN: String = "userPIN"
    const val IS_PUBLIC_GALLERY: String = "isPublicGallery"
    const val READ_PUBLIC_GALLERY: String = "readPublicGallery"
    const val USER_PRIVATE: String = "isPrivate"
    const val USER_ACTIVE: String = "isActive"

    //QuickUser
    const val QUICK_USER_ACCESS_TOKEN: String = "quickAccessToken"
    const val QUICK_USER_DISPLAY_NAME: String = "quickUserDisplay"
    const val QUICK_USER_IMAGE_PROFILE: String = "quickUserImageProfile"

    // User Detail
    const val USER_ACCESS_TOKEN: String = "accessToken"
    const val USER_FIST_NAME: String = "firstName"
    const val USER_LAST_NAME: String = "lastName"
    const val USER_MOBILE: String = "userMobile"
    const val USER_EMAIL: String = "userEmail"
    const val USER_ID: String = "userID"
    const val IS_STRONG_PASSWORD: String = "isStrongPassword"
    const val USER_ALL_FRIEND_DATA: String = "userAllFriendData"
    const val USER_FRIEND_DATA: String = "userFriendData"
    const val FACEBOOK_ID: String = "facebookId"

    // User Profile Detail
    const val USER_PROFILE_IMAGE: String = "userProfileImage"
    const val USER_COVER_IMAGE: String = "userCoverImage"
    const val USER_BIO: String = "biography"

    const val USER_PROFILE_DATA: String = "userProfileData"

    // Device Notification Reports settings
    const val IS_DAILY_LOG: String = "IsDailyLog"
    const val GROUPMSGCOUNT: String = "GroupMsgCount"
    const val SINGLEMSGCOUNT: String = "SingleMsgCount"
    const val VIDEOMAIL_COUNT: String = "VideoMails"

    // user Manual Country
    const val STR_COUNTRY_CODE: String = "countryCodeName"
    const val STR_LATITUDE: String = "lat"
    const val STR_LONGITUDE: String = "long"

    const val AUTOMATICALLY_REPORT_DATA_SEND: String = "isAutomaticallyReportDataSend"
    const val READ_MSG: String = "read-receipts"
    const val FCM_TOKEN: String = "fcmToken"
    const val NOTIFICATION_COUNT: String = "notificationCount"

    /**
     * Unlike the const keys, this is a mutable var exposed to Java as a plain static field, so any
     * reassignment changes the key that every later caller reads and writes.
     */
    @JvmField
    var CONTACT_SYNC: String = "contact sync"
    const val CONTACT_SYNC_DATE: String = "contactSyncDate"
    const val AUTO_SYNC_PERMISSION_STATUS: String = "auto_sync_status"
    const val IS_AUTO_SYNC_ENABLE: String = "is_autosync_enable"
    const val IS_CONTACT_CHANGE: String = "is_contact_change"
    const val IS_ACTIVITY_CHANGE: String = "is_activity_change"
    const val IS_FINGER_PRINT_ENABLE: String = "is_finger_print_enable"
    /**
     * Mutable like CONTACT_SYNC, so Java or Kotlin code can swap the key name at runtime.
     */
    @JvmField
    var IS_DND_ENABLE: String = "isDNDEnable"
    const val IS_PASS_CODE_SET: String = "isPassCodeSet"
    const val IS_PASS_CODE_SKIP: String = "isPassCodeSkip"
    const val COUNTRY_DATA: String = "CountryData"
    const val LAST_CHECK_INTERNET: String = "checkInternet"
    const val HAVING_FRIEND: String = "Having Friend"
    const val NOTIFICATION_EVERYONE: String = "Notification everyone"
    const val NOTIFICATION_FRIENDS: String = "Notification Friends"
    const val NOTIFICATION_FRIENDS_OF_FRIENDS: String = "Notification Friends of Friends"
    const val HIDE_LIVE_PORTALS: String = "Hide Live Portals"
    const val HIDE_CHANNELS: String = "Hide Channels"
    const val HIDE_SHOPS: String = "Hide Shops"
    const val APP_USAGE_TIME: String = "appUsageTime"
    const val APP_LIVE_PORTAL_USAGE_TIME: String = "App usage Live portal"
    const val APP_LIVE_CHANNEL_USAGE_TIME: String = "App usage channel"
    const val APP_LIVE_SHOP_USAGE_TIME: String = "App usage shop"
    const val SHOWCASE_USER_PROFILE: String = "userProfile"
    const val SHOWCASE_PROFILE: String = "profile"
    const val SHOWCASE_VIEW_FRIEND: String = "ShowcaseView Friend"
    const val SHOWCASE_VIEW_USERLIST: String = "UserList"
    const val SHOWCASE_VIEW_CHAT: String = "ShowcaseView Chat"
    const val SHOWCASE_PORTAL: String = "Portal"
    const val SHOWCASE_FRIEND_LIST: String = "FriendList"
    const val SHOWCASE_PROFILE_GALLERY = "ProfileGallery"

    const val PROFILE_UPDATE: String = "Profile Update"
    const val REMEMBER_ME: String = "Remember me"
    const val ALBUM_AUTHENTICATION: String = "isPrivateAlbumAuthenticated"
    const val USER_COUNTRY: String = "userCountry"
    const val USER_COUNTRY_ID: String = "userCountryId"
    const val USER_COUNTRYCODE: String = "userCountryCode"
    const val USER_STATE: String = "userState"
    const val USER_STATE_ID: String = "userStateId"
    const val USER_CITY: String = "userCity"
    const val USER_CITY_ID: String = "userCityId"
    const val SAVE_AS_DEFAULT_PERMISSION: String = "saveAsDefaultPermission"
    const val IS_DISABLE_XMPP_MEMBER_LIST_API_GROUP: String = "isDisableXMPMListAPIGroup"
    const val IS_DISABLE_XMPP_MEMBER_LIST_API_ONE_TO_ONE: String = "isDisableXMPMListAPIOneToOne"
    const val IS_PM_CHAT_TBL_TRUNCATED: String = "isPMChatMessagesTblTruncated"

    const val LAST_SELECTED_TAB_INDEX: String = "lastSelectedPosition"
    const val FILTER_OPTION: String = "filterOption"
    const val LAST_DYNAMIC_TAB: String = "LastDynamicTab"
    const val SOURCE_DYNAMIC_ARRAY: String = "Source Dynamic Array"
    const val REORDER: String = "Reorder"
    const val KEY_DIALOGUE: String = "keyDialogue"
    const val USER_GENDER: String = "UserGender"
    const val USER_BIRTHDAY: String = "UserBirthday"
    const val USER_ANNIVERSARY: String = "UserAnniversary"
    const val NOTIFICATION_SETTING_TYPE: String = "NotificationSettingType"
    const val SHOW_WELCOME_SCREEN_FIRST: String = "Show Welcome Screen"

    const val CONFIG_CALL_DATE: String = "configCallDate"
    const val LASTSYNC_DATETIME: String = "LastSyncDate"

    //Xmpp username and Password
    const val XMPP_USER_NAME: String = "xmppUserName"
    const val XMPP_USER_PASSWORD: String = "xmppUserPassword"
    /**
     * Holds the same string as SAVE_AS_DEFAULT_PERMISSION, so both constants read and write one
     * shared entry; a value set through either name is seen through the other.
     */
    const val IS_DEFAULT_PERMISSION: String = "saveAsDefaultPermission";
    const val DISPLAY_NAME: String = "displayName";

    const val MAXCHATFILESIZE = "MaxChatFileSize"

    const val PERMISSION_IS_PIP = "isPIP";
    const val PERMISSION_IS_PHONE_AUDIO = "isPhoneAudio";
    const val PERMISSION_IS_MICROPHONE = "isMicrophone";
    const val PERMISSION_IS_CHAT = "isChat";
    const val LOGIN_TYPE_NEW: String = "login_type_new"
    const val MAX_CHATCHARACTERS = "MaxTextCharacters"

    const val CHATENUM = "chatEnum"
    const val CHATENUM1 = "chatEnum1"
    const val CHATMSGSNUM = "chatMsgsNum"

    const val FRIEND_ID = "FriendId"
    const val CRASH_REPORT_SYNCY_DATE: String = "crashReportSyncDate"
    const val EPISODE_UPLOAD_COUNT: String = "EpisodeUploadCount"

    /**
     * Keys are case-sensitive, so "voicemail" here and "VoiceMails" in VOICEMAIL_COUNT are two
     * separate entries.
     */
    const val VOICEMAILSUM: String = "voicemail"

    const val VOICEMAIL_COUNT: String = "VoiceMails"

    /**
     * Stores a String under keyName, replacing any earlier value. The disk write happens after
     * this method returns, so a process kill right after the call can lose it.
     */
    @JvmStatic
    fun setStringPreference(context: Context, keyName: String, keyValue: String) {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        val editor = preferences.edit()
        editor.putString(keyName, keyValue)
        editor.apply()
    }

    /**
     * Returns "" when keyName was never set, so an unset key looks the same as one saved as "";
     * use iSPreference to tell them apart. The !! only guards against a null result, and a key
     * saved with a non-String type makes getString throw ClassCastException.
     */
    @JvmStatic
    fun getStringPreference(context: Context, keyName: String): String {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return preferences.getString(keyName, "")!!
    }

    /**
     * Stores a Boolean under keyName. It shares one namespace with the other types, so reusing a
     * key that holds a String makes getStringPreference throw for it.
     */
    @JvmStatic
    fun setBooleanPreference(context: Context, keyName: String, keyValue: Boolean) {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        val editor = preferences.edit()
        editor.putBoolean(keyName, keyValue)
        editor.apply()
    }

    /**
     * Defaults to false, so a flag reads as off until something writes it. For example, IS_LOGIN
     * reads false after a fresh install or after clearAllPreferences.
     */
    @JvmStatic
    fun getBooleanPreference(context: Context, keyName: String): Boolean {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return preferences.getBoolean(keyName, false)
    }

    /**
     * Same lookup as getBooleanPreference but defaults to true, for flags that should count as on
     * until written. Calling the two variants on a missing key gives different answers (false
     * versus true), so callers must keep to one variant for a given key.
     */
    @JvmStatic
    fun getBooleanPreferenceTrue(context: Context, keyName: String): Boolean {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return preferences.getBoolean(keyName, true)
    }

    /**
     * Stores an Int under keyName through apply(), as the other setters do.
     */
    @JvmStatic
    fun setIntPreference(context: Context, keyName: String, keyValue: Int) {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        val editor = preferences.edit()
        editor.putInt(keyName, keyValue)
        editor.apply()
    }

    /**
     * Returns 0 for a missing key, which suits counters: a count read before any write starts at
     * 0, and a stored value of 3 reads back as 3.
     */
    @JvmStatic
    fun getIntPreference(context: Context, keyName: String): Int {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return preferences.getInt(keyName, 0)
    }

    //clear all preference
    @JvmStatic
    fun clearAllPreferences(context: Context){
        // Removes every entry in this one file, including tokens, login flags and counters, so
        // afterwards every getter returns its default. Other preference files are left alone.
        val preference = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        val editor = preference.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * Reports whether keyName has any stored entry of any type. It is true even when the stored
     * value matches a getter's default, such as false or 0, which is the only way these helpers
     * can tell an explicit default from a key that was never set.
     */
    @JvmStatic
    fun iSPreference(context: Context, keyName: String): Boolean {
        val preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return preferences.contains(keyName)
    }
}
