/*
 * Gson-mapped, serializable record for one media item: its type, URL, numeric ID, thumbnail, pixel
 * size, colour code and tagged users.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.harsh.instatag.TagUser

import java.io.Serializable

class MediaListBean : Serializable {
    @SerializedName("MediaType")
    @Expose
    var mediaType: String = ""

    @SerializedName("MediaUrl")
    @Expose
    var mediaUrl: String = ""

    @SerializedName("MediaId")
    @Expose
    var mediaId: Int = 0

    @SerializedName("MediaThumbnail")
    @Expose
    var mediaThumbnail: String = ""

    @SerializedName("mediaWidth")
    @Expose
    var mediaWidth: Float = 0f

    @SerializedName("mediaHeight")
    @Expose
    var mediaHeight: Float = 0f

    @SerializedName("colorCode")
    var colorCode: String = ""

    /**
     * Stays null when the JSON has no TaggedUser key.
     */
    @SerializedName("TaggedUser")
    @Expose
    var taggedUser: ArrayList<TagUser>? = null
}
