/*
 * Decides whether the installed app must be updated by reading a required flag, a target version
 * and a store URL from Firebase Remote Config and comparing that version with the installed
 * version name. Callers get a Builder from with() or the constructor, register the listener
 * through onUpdateNeeded, then call Builder.check. Builder.check builds the checker and stores the
 * outcome in isUpdate. check() records updateUrl before VersionCompare runs, so the listener
 * receives the store URL read in that same pass.
 */
package com.obvaza.android.app.newdesign.ui

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obvaza.android.app.utils.Logger

import org.apache.commons.lang3.StringUtils

class ForceUpdateChecker(
    private val context: Context,
    private val onUpdateNeededListener: OnUpdateNeededListener?
) {
    /**
     * Set only by Builder.check; it stays false when the checker is built and check() is called
     * directly.
     */
    @JvmField
    var isUpdate = false
    /**
     * Null until check() reads it from remote config.
     */
    var updateUrl: String? = null
    /**
     * Returns true only when remoteVersion is strictly newer than appVersion, and then calls the
     * listener, which must be non-null or this throws.
     */
    fun VersionCompare(remoteVersion: String, appVersion: String): Boolean {
        var remoteVersion = remoteVersion
        var appVersion = appVersion
        val remoteDotCount: Int
        // Counts the dots that separate parts, leaving out the first character when it is a digit,
        // so "2.0.5" yields 2.
        remoteDotCount = if (remoteVersion.substring(0, 1).matches("\\d".toRegex())) {
            StringUtils.countMatches(
                remoteVersion.substring(1),
                "."
            )
        } else {
            StringUtils.countMatches(remoteVersion, ".")
        }
        val appDotCount =
            if (appVersion.substring(0, 1).matches("\\d".toRegex())) StringUtils.countMatches(
                appVersion.substring(1),
                "."
            ) else StringUtils.countMatches(appVersion, ".")

        // Pad the shorter version with ".0" parts so both have the same number of parts
        val dupCount: Int
        // Example: remote "2.1" (1 dot) against app "2.0.5" (2 dots) gives dupCount 1, so remote
        // becomes "2.1.0" and both split into three parts.
        if (remoteDotCount != appDotCount) {
            dupCount = Math.abs(remoteDotCount - appDotCount)
            if (remoteDotCount > appDotCount) {
                run {
                    var i = 1
                    while (i <= dupCount) {
                        appVersion += ".0"
                        i++
                    }
                }
            } else {
                var i = 1
                while (i <= dupCount) {
                    remoteVersion += ".0"
                    i++
                }
            }
        }
        // Identical strings after padding mean no update, and the listener is not called.
        if (remoteVersion == appVersion) {
            return false
        }
        val remoteParts = StringUtils.split(remoteVersion, ".")
        val appParts = StringUtils.split(appVersion, ".")
        var alpSplit: String
        var remotePart: String
        var appPart: String
        for (i in remoteParts.indices) {
            remotePart = ""
            appPart = ""
            // Letters become their two-digit alphabet position so each part compares as a number
            for (c in remoteParts[i].toCharArray()) {
                var altSp = c.code
                remotePart += if (Character.isLetter(altSp.toChar())) {
                    // Lowercase 'b' gives 98 - 97 + 1 = 2, written "02". Non-letters are copied
                    // unchanged.
                    altSp -= 'a'.code
                    altSp += 1
                    if (altSp < 10) "0$altSp" else altSp.toString()
                } else {
                    altSp.toChar().toString()
                }
            }
            for (c in appParts[i].toCharArray()) {
                var altSp = c.code
                appPart += if (Character.isLetter(altSp.toChar())) {
                    altSp -= 'a'.code
                    altSp += 1
                    if (altSp < 10) "0$altSp" else altSp.toString()
                } else {
                    altSp.toChar().toString()
                }
            }
            // The "1" prefix keeps leading zeros significant. Part "a" becomes "01" and then 101,
            // while part "1" becomes 11, so "a" ranks above "1".
            remoteParts[i] = "1$remotePart"
            appParts[i] = "1$appPart"
            alpSplit = remoteParts[i]
            val remotePartNumber = alpSplit.toInt()
            alpSplit = appParts[i]
            val appPartNumber = alpSplit.toInt()
            // The first unequal part decides the result. In the example, remote 11 against app 10
            // notifies the listener and returns true. Equal parts move on to the next index.
            if (remotePartNumber != appPartNumber) {
                if (remotePartNumber > appPartNumber) {
                    Logger.d("version", "Version New version = ")
                    onUpdateNeededListener!!.onUpdateNeeded(updateUrl)
                    return true
                } else {
                    Logger.d("version", "Version old = ")
                    return false
                }
            }
        }
        // Reached when no part differs numerically.
        return false
    }

    /**
     * Returns false without reading the version or URL when the required flag is off.
     */
    fun check(): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            val currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION)
            val appVersion = getAppVersion(context)
            updateUrl = remoteConfig.getString(KEY_UPDATE_URL)
            return VersionCompare(currentVersion, appVersion)
        }
        return false
    }

    // Installed version name with letters and dashes stripped
    private fun getAppVersion(context: Context): String {
        val result: String
        try {
            // "1.2.3-beta" becomes "1.2.3". A missing package is logged, and the method returns
            // "".
            result = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            return result.replace("[a-zA-Z]|-".toRegex(), "")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message + "")
        }
        return ""
    }

    /**
     * Invoked only from VersionCompare, and only when the remote version is newer.
     */
    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String?)
    }

    /**
     * build() only constructs the checker, while check() also runs the comparison.
     */
    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null
        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener?): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun build(): ForceUpdateChecker {
            return ForceUpdateChecker(context, onUpdateNeededListener)
        }

        /**
         * The result is kept in isUpdate so callers can read it from the returned checker.
         */
        fun check(): ForceUpdateChecker {
            val forceUpdateChecker = build()
            forceUpdateChecker.isUpdate = forceUpdateChecker.check()
            return forceUpdateChecker
        }

    }

    companion object {
        /**
         * Remote Config keys; the first one gates whether any comparison happens.
         */
        const val KEY_UPDATE_REQUIRED = "force_update_required_android"
        const val KEY_CURRENT_VERSION = "force_update_current_version_android"
        const val KEY_UPDATE_URL = "force_update_store_url_android"
        const val KEY_DAILY_LOGS = "android_need_daily_logs"
        private val TAG = ForceUpdateChecker::class.java.simpleName

        // The listener is expected to also be the Context (e.g. an Activity)
        @JvmStatic
        fun with(context: OnUpdateNeededListener): Builder {
            // Only the Context role is passed on. The listener still has to be registered with
            // onUpdateNeeded, or VersionCompare's non-null assertion throws once an update is
            // found. The cast throws ClassCastException when the argument is not a Context.
            return Builder(context as Context)
        }
    }
}
