/*
 * Represents one shared video entry as Gson reads it, with To and From fields, portal, thumbnail,
 * view count and pixel size values, plus an unmapped isSelected flag.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SharedVideoBean: Serializable {
    /**
     * Kept private and reached through getiD and setiD, so callers use those methods rather than a
     * property.
     */
    @SerializedName("ID")
    private var iD: String = ""

    @SerializedName("VideoURL")
    var videoURL: String = ""

    @SerializedName("PortalID")
    var portalID: Int = 0

    @SerializedName("PortalName")
    var portalName: String= ""

    @SerializedName("To")
    var to: String = ""

    @SerializedName("From")
    var from: String = ""

    @SerializedName("SendDate")
    var sendDate: String= ""

    @SerializedName("DisplayName")
    var displayName: String= ""

    @SerializedName("ImageURL")
    var imageURL: String = ""

    @SerializedName("ThumbPortalVideo")
    var thumbPortalVideo: String= ""

    @SerializedName("SessionType")
    var sessionType: String= ""

    @SerializedName("ViewCount")
    var viewCount: String= ""

    @SerializedName("colorCode")
    var colorCode: String= ""

    /**
     * height and width are Ints and stay 0 when their keys are missing.
     */
    @SerializedName("height")
    var height: Int = 0

    @SerializedName("width")
    var width: Int = 0

    var isSelected: Boolean = false

    fun getiD(): String {
        return iD
    }

    fun setiD(iD: String) {
        this.iD = iD
    }
}
