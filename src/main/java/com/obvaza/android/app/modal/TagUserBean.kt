/*
 * Places one tagged user on media by X and Y position, with the tag id, user id, name and profile
 * image read by Gson.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TagUserBean : Serializable {
    @SerializedName("PositionX")
    @Expose
    var positionX: Float = 0.toFloat()

    @SerializedName("PositionY")
    @Expose
    var positionY: Float = 0.toFloat()

    @SerializedName("TagId")
    @Expose
    var tagId: Int = 0

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    @SerializedName("UserProfileImage")
    var userProfileImage: String = ""

}
