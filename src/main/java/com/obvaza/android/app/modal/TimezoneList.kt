/*
 * Holds one time zone entry as Gson reads it, keeping every field, offset and isdst included, as a
 * string.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TimezoneList : Serializable {
    @SerializedName("value")
    var value = ""

    @SerializedName("abbr")
    var abbr = ""

    @SerializedName("offset")
    var offset = ""

    @SerializedName("isdst")
    var isdst = ""

    @SerializedName("text")
    var text = ""

    /**
     * The JSON key "utc" fills utcTimeID, so the wire name and the Kotlin name differ here.
     */
    @SerializedName("utc")
    var utcTimeID = ""
}
