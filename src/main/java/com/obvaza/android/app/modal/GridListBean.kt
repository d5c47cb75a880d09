/*
 * Compact gallery entry for a grid, read by Gson: id, type, caption, a multi-post flag, and a
 * single MediaListBean rather than a list.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GridListBean : Serializable {
    @Expose
    @SerializedName("GalleryId")
    var galleryId: Int = 0

    @Expose
    @SerializedName("GalleryType")
    var galleryType: Int = 0

    @Expose
    @SerializedName("Caption")
    var caption: String = ""

    @Expose
    @SerializedName("MediaList")
    var mediaList: MediaListBean? = null

    @Expose
    @SerializedName("IsMultiplePost")
    var isMultiplePost: Boolean = false

    /**
     * On-device selection flag with no serialized name; it is false on each freshly parsed item.
     */
    var isSelected: Boolean = false
}
