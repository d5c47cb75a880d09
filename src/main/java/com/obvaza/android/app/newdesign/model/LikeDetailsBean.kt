/*
 * Maps one user who liked something: id, profile image and name, each left at its default when its
 * JSON key is missing.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LikeDetailsBean : Serializable {
    @Expose
    @SerializedName("userId")
    var userId = 0

    @Expose
    @SerializedName("profileImage")
    var profileImage = ""

    @Expose
    @SerializedName("userName")
    var userName = ""
}
