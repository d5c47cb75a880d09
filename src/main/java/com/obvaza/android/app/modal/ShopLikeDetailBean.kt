/*
 * Holds one user entry (id, profile image, name) read from JSON by Gson; missing keys keep the
 * empty or zero defaults.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShopLikeDetailBean : Serializable {

    @Expose
    @SerializedName("userId")
    var userId: Int = 0

    @Expose
    @SerializedName("profileImage")
    var profileImage = ""

    @Expose
    @SerializedName("userName")
    var userName = ""
}
