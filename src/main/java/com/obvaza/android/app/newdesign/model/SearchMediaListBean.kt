/*
 * Describes one media item of a gallery post: its URL, thumbnail, type, size, colour code and the
 * users tagged on it. Every field is @Expose'd and keyed by @SerializedName.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, since SearchGalleryListBean holds a list of these and a post with media may be
 * serialized.
 */
class SearchMediaListBean : Serializable {
    @Expose
    @SerializedName("mediaThumbnail")
    var mediaThumbnail: String = ""

    /**
     * Height and width are floats and stay 0f when the key is missing, so any ratio taken from
     * them must guard against zero.
     */
    @Expose
    @SerializedName("mediaHeight")
    var mediaHeight: Float = 0.toFloat()

    @Expose
    @SerializedName("mediaType")
    var mediaType: String = ""

    @Expose
    @SerializedName("mediaId")
    var mediaId: Int = 0

    @Expose
    @SerializedName("mediaUrl")
    var mediaUrl: String = ""

    @Expose
    @SerializedName("mediaWidth")
    var mediaWidth: Float = 0.toFloat()

    @Expose
    @SerializedName("colorCode")
    var colorCode: String = ""

    @Expose
    @SerializedName("taggedUser")
    var taggedUser: List<TaggedUserBean>? = null

}
