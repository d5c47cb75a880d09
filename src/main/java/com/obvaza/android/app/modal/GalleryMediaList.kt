/*
 * Gson wrapper reading the gallery_media key into GalleryPostMediaBean items; null when the key is
 * absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryMediaList: Serializable {
    @SerializedName("gallery_media")
    var galleryMedia: ArrayList<GalleryPostMediaBean>?= null
}
