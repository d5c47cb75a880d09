/*
 * Gson wrapper for a grid response, mapping Gallery_List to compact GridListBean entries; null if
 * absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryGridBean : Serializable{
    @SerializedName("Gallery_List")
    var galleryList: ArrayList<GridListBean>? = null
}
