/*
 * Carries one failure report and prints it as brace-wrapped text; the companion holds module and
 * failure type codes plus one shared mutable flag.
 */
package com.obvaza.android.app.modal

import com.obvaza.android.app.utils.AppUtils

class ReportBean {
    var userID: Int = 0
    var deiceType = "Android"
    var failureType = ""
    var module = ""
    var failureReason = ""
    /**
     * Filled from AppUtils.getAppVersion() each time an instance is built, before any constructor
     * body runs.
     */
    var deviceInfo = AppUtils.getAppVersion()
    var createdDate = ""

    constructor()

    /**
     * Takes the reason before the module, unlike the field order; all other fields keep their
     * defaults.
     */
    constructor(userID: Int, failureType: String, failureReason: String, module: String) {
        this.userID = userID
        this.failureType = failureType
        this.module = module
        this.failureReason = failureReason
    }

    /**
     * Not JSON, since strings sit in single quotes, e.g. ReportBean(5, FAILURE_TYPE_API,
     * "timeout", MODULE_PORTAL) gives {userID=5, deiceType='Android', failureType='1',
     * module='portal', failureReason='timeout', ...}.
     */
    override fun toString(): String {
        return "{" +
                "userID=" + userID +
                ", deiceType='" + deiceType + '\'' +
                ", failureType='" + failureType + '\'' +
                ", module='" + module + '\'' +
                ", failureReason='" + failureReason + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", createdDate='" + createdDate + '\'' +
                '}'
    }

    companion object {
        /**
         * As a companion var, one value is shared by all instances.
         */
        var REPORT_EXCEPTION_FLAG:Boolean = false
        const val MODULE_PORTAL = "portal"
        const val MODULE_SEASON = "season"
        const val MODULE_ALBUM = "album"
        const val MODULE_GALLERY = "gallery"
        const val MODULE_GROUP = "group"
        const val MODULE_USER = "user"
        const val MODULE_CHAT = "chat"
        const val MODULE_SHOP = "shop"
        const val MODULE_SYNC = "sync"
        const val MODULE_UNKNOWN = "unknown"

        const val FAILURE_TYPE_API = "1"
        const val FAILURE_TYPE_CRASH = "2"

        const val REPORT_TYPE_AUTOMATIC = "Automatic"
        const val REPORT_TYPE_MANUAL = "Manual"
    }
}
