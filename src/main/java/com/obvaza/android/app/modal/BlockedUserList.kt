/*
 * Wraps the lstblock JSON array of BlockedUserBean. The list stays null when the key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BlockedUserList : Serializable {
    @SerializedName("lstblock")
    var lstblock: ArrayList<BlockedUserBean>? = null

}
