/*
 * One user in a group, mapped by Gson from the keys UserId, ProfileImage, IsAdmin and DisplayName;
 * GroupUserListBean holds a list of these entries.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GroupUserList : Serializable {

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("ProfileImage")
    @Expose
    var profileImage : String = ""

    @SerializedName("IsAdmin")
    @Expose
    var isAdmin : Boolean = false

    @SerializedName("DisplayName")
    @Expose
    var displayName : String = ""
}
