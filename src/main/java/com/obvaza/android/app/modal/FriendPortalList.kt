/*
 * Holds a friend count with a list of public portal videos, and the list is null when its key is
 * absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FriendPortalList : Serializable {

    @SerializedName("FriendCount")
    var friendCount: Int = 0

    @SerializedName("lstPublicVideos")
    var lstPublicVideos: ArrayList<FriendPortalBean>? = null
}
