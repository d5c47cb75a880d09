/*
 * Gson model. Each field is bound to its JSON key and keeps its 0 or empty-string default when
 * that key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user who liked a shop item (element of "likeUserList").
 */
class ShopPostLikeBean : Serializable {
    @SerializedName("Status")
    var status: Int = 0

    @SerializedName("UserId")
    var userId: Int = 0

    @SerializedName("UserDisplayName")
    var userDisplayName: String = ""

    @SerializedName("UserProfileImage")
    var userProfileImage: String = ""

    @SerializedName("UserName")
    var userName: String = ""
}
