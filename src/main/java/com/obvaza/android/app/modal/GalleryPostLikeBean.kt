/*
 * One user entry in a post's like list as Gson reads it: a numeric status, user id, display name,
 * user name and profile image.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GalleryPostLikeBean : Serializable {

    @SerializedName("Status")
    @Expose
    var status: Int = 0

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("UserDisplayName")
    @Expose
    var userDisplayName: String = ""

    @SerializedName("UserProfileImage")
    @Expose
    var userProfileImage: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String = ""
}
