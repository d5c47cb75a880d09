/*
 * Gson-mapped, serializable record of a missed portal session: thumbnail, video URL, names, view
 * count, creation time, dimensions and creating user.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MissedPortalBean : Serializable {
    @SerializedName("ThumbPortalVideo")
    var thumbPortalVideo: String = ""

    @SerializedName(value = "PortalID")
    var portalID: Int = 0

    /**
     * Not annotated, so Gson maps it by its own name isSelected, and it stays false when that key
     * is absent.
     */
    var isSelected: Boolean = false

    @SerializedName(value = "PortalName")
    var portalName: String = ""

    @SerializedName("SessionType")
    var sessionType: String = ""

    /**
     * View count and creation time arrive as strings, not numbers.
     */
    @SerializedName(value = "ViewCount")
    var viewCount: String = ""

    @SerializedName(value = "PortalCreatedTime")
    var portalCreatedTime: String = ""

    @SerializedName(value = "UserID")
    var userID: Int = 0

    @SerializedName(value = "height")
    var height: Int = 0

    @SerializedName(value = "width")
    var width: Int = 0

    @SerializedName(value = "VideoURL")
    var videoURL: String = ""

    @SerializedName("colorCode")
    var colorCode: String = ""
}
