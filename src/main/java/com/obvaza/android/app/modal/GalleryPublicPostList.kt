/*
 * Gson wrapper mapping the hashtag_list key to PublicPostBean entries; null when the key is
 * missing.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryPublicPostList : Serializable{

    @SerializedName("hashtag_list")
    var hashtagList: ArrayList<PublicPostBean>? = null
}
