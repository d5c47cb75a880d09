/*
 * Gson wrapper mapping the LikeUserList key to GalleryPostLikeBean entries; null when the key is
 * absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryPostLikeList: Serializable {
    @SerializedName("LikeUserList")
    var likeUserList: ArrayList<GalleryPostLikeBean>? = null
}
