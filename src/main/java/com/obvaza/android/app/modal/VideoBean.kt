/*
 * Describes one portal video as Gson reads it, with thumbnail, session type, view count and an
 * image size plus color code. portalID is an Int here, while TopBroadcastsBean keeps it as a
 * string, and viewCount arrives as a string.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VideoBean : Serializable {
    @SerializedName("VideoURL")
    var videoURL = ""

    @SerializedName("PortalName")
    var portalName = ""

    @SerializedName("PortalID")
    var portalID = 0

    @SerializedName("PortalCreatedTime")
    var portalCreatedTime = ""

    @SerializedName("ThumbPortalVideo")
    var thumbPortalVideo = ""

    @SerializedName("SessionType")
    var sessionType = ""

    @SerializedName("IsInSeason")
    var isInSeason = false

    @SerializedName("ViewCount")
    var viewCount = ""

    @SerializedName("width")
    var width = 0

    @SerializedName("height")
    var height = 0

    @SerializedName("colorCode")
    var colorCode = ""

    /**
     * Not annotated, so Gson matches this field and isSelected by their own names.
     */
    var defaultTitle = ""
    var isSelected = false
}
