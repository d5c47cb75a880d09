/*
 * Places one tagged user on a media item by position, size and profile details. Only positionX,
 * positionY, tagId, userName and userId carry @Expose.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TaggedUserBean : Serializable {
    @Expose
    @SerializedName("positionX")
    var positionX: Float = 0.toFloat()

    @Expose
    @SerializedName("positionY")
    var positionY: Float = 0.toFloat()

    @Expose
    @SerializedName("tagId")
    var tagId: Int = 0

    @Expose
    @SerializedName("userName")
    var userName: String = ""

    @SerializedName("height")
    var height: Float = 0.toFloat()

    @SerializedName("width")
    var width: Float = 0.toFloat()

    /**
     * Typed as String here, unlike the Int userId in the other beans. Gson reads a numeric JSON id
     * into it as text.
     */
    @Expose
    @SerializedName("userId")
    var userId: String = ""

    @SerializedName("userProfileImage")
    var userProfileImage: String = ""

    @SerializedName("deviceType")
    var deviceType: Int = 0
}
