/*
 * Gson wrapper whose Gallery_List key holds full GalleryDetailBean posts; null when the key is
 * missing.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryListBean : Serializable{

    @SerializedName("Gallery_List")
    var galleryList: ArrayList<GalleryDetailBean>? = null


}
