/*
 * Holds one suggested user read by Gson, plus on-device flags that a list uses to track request,
 * open and expanded state and which view type to draw.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.obvaza.android.app.utils.AppUtils
import java.io.Serializable

class FriendSuggestionBean : Serializable {

    companion object{
        @JvmField
        var VIEW_INITIAL: Int = 1
        @JvmField
        var VIEW_EXPANDED: Int = 2
    }

    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    @SerializedName("ejjaberUserName")
    var ejjaberUserName: String = ""

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    var isRequestSent: Boolean = false
    var isOpen: Boolean = false
    var isExpanded: Boolean = false
    /**
     * Starts as VIEW_INITIAL, which is 1 in the companion object.
     */
    var vieType: Int = VIEW_INITIAL

    /**
     * A computed getter with no backing field: each read asks AppUtils.randomColor again instead
     * of keeping one value per bean.
     */
    val getColor: Int
        get() = AppUtils.randomColor

}
