/*
 * One public portal video of a friend, read by Gson from fixed JSON keys, plus a request flag that
 * no server key sets.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FriendPortalBean : Serializable {

    @SerializedName("PortalViewersCount")
    var portalViewersCount: Int = 0

    @SerializedName("UserID")
    var userID: Int = 0

    var isRequestSent: Boolean = false

    @SerializedName("Type")
    var type: Int = 0

    @SerializedName("UserName")
    var userName: String = ""

    @SerializedName("PortalName")
    var portalName: String = ""

    @SerializedName("ThumbPortalVideo")
    var thumbPortalVideo: String = ""

    @SerializedName("APIProfileImage")
    var apiProfileImage: String = ""

    /**
     * A String, unlike the Int portalViewersCount, so it must be parsed before any arithmetic.
     */
    @SerializedName("ViewCount")
    var viewCount: String = ""

    @SerializedName("PortalID")
    var portalID: Int = 0

    @SerializedName("VideoURL")
    var videoURL: String = ""
}
