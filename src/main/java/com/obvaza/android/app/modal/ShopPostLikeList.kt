/*
 * Wraps the likeUserList JSON array; it stays null when the key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShopPostLikeList : Serializable {
    @SerializedName("likeUserList")
    var likeUserList: ArrayList<ShopPostLikeBean>? = null
}
