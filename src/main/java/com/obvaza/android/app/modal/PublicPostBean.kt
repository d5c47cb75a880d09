/*
 * Maps one public post's media from JSON through Gson key names, with tagged users and an optional
 * gallery detail nested inside.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.harsh.instatag.TagUser

import java.io.Serializable
import java.util.ArrayList

class PublicPostBean : Serializable {

    @Expose
    @SerializedName("MediaUrl")
    var mediaUrl = ""

    @Expose
    @SerializedName("MediaId")
    var mediaId: Int = 0

    @Expose
    @SerializedName("HashTagId")
    var hashTagId = ""

    @Expose
    @SerializedName("MediaType")
    var mediaType = ""

    @Expose
    @SerializedName("MediaThumbnail")
    var mediaThumbnail = ""

    /**
     * Stays null when the JSON has no TaggedUser key.
     */
    @Expose
    @SerializedName("TaggedUser")
    var taggedUser: ArrayList<TagUser>? = null

    @Expose
    @SerializedName("mediaWidth")
    var mediaWidth: Float = 0f

    @Expose
    @SerializedName("mediaHeight")
    var mediaHeight: Float = 0f

    @SerializedName("gallery_list")
    var gallery_List: GalleryDetailBean? = null

    @SerializedName("colorCode")
    var colorCode = ""
}
