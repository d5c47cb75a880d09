/*
 * One media item of a gallery post from JSON: its id, URL, thumbnail, a type string and the id of
 * the gallery it belongs to.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GalleryPostMediaBean : Serializable{

    @SerializedName("MediaId")
    @Expose
    var mediaId = 0

    @SerializedName("MediaUrl")
    @Expose
    var mediaUrl: String = ""

    @SerializedName("MediaThumbnail")
    @Expose
    var mediaThumbnail: String = ""

    @SerializedName("MediaType")
    @Expose
    var mediaType: String = ""

    @SerializedName("GalleryId")
    @Expose
    var galleryId: Int = 0

    /**
     * This field and selectedPos have no serialized name; Gson fills them only from keys spelled
     * exactly like the field names.
     */
    var isSelected : Boolean = false

    var selectedPos: Int= 0

}
