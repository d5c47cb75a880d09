/*
 * Maps one blocked user from JSON, with capitalized keys such as BlockuserId feeding camel-case
 * properties. isDrag has no annotation and uses its own name.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BlockedUserBean : Serializable {
    @SerializedName("BlockuserId")
    var blockuserId = 0
    @SerializedName("DisplayName")
    var displayName: String = ""
    @SerializedName("IsBlocked")
    var isBlocked = false
    @SerializedName("APIProfileImage")
    var apiProfileImage: String = ""
    var isDrag = false
}
