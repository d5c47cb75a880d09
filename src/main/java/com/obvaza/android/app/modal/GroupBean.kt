/*
 * One group member parsed from JSON: a numeric id, user name, display name, first name and profile
 * picture.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GroupBean : Serializable {

    @SerializedName("UserID")
    var userID = 0

    @SerializedName("UserName")
    var userName: String = ""

    @SerializedName("DisplayName")
    var displayName: String = ""

    @SerializedName("FirstName")
    var firstName: String = ""

    /**
     * The JSON key ApiProfileImage is stored under the name profilePic.
     */
    @SerializedName("ApiProfileImage")
    var profilePic: String = ""
}
