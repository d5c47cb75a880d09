/*
 * Groups one user's stories under that user's id, display name and image, and story is null when
 * the Story key is missing.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FriendStatusList : Serializable {

    @SerializedName("Story")
    var story: ArrayList<StoryBean>? = null

    @SerializedName("DisplayName")
    var displayname: String = ""

    @SerializedName("UserId")
    var userid: Int = 0

    @SerializedName("UserImage")
    var userimage: String = ""
}
