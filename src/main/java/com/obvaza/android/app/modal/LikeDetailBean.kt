/*
 * A user entry mapped by Gson from UserId, UserName and ProfileImage.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LikeDetailBean : Serializable {
    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    /**
     * Nullable, unlike the other strings here, so a missing ProfileImage key leaves null.
     */
    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String? = null

}
