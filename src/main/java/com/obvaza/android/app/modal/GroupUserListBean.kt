/*
 * Pairs the Userlist JSON array with the IsLeft flag.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GroupUserListBean : Serializable {
    /**
     * The key is Userlist, and the list is null, not empty, when that key is missing.
     */
    @SerializedName("Userlist")
    var userList: List<GroupUserList>? = null

    @SerializedName("IsLeft")
    var isLeft: Boolean = false
}
