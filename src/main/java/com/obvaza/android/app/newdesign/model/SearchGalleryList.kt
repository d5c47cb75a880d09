/*
 * Wraps the "galleryList" JSON array; the list stays null when that key is absent.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class SearchGalleryList : Serializable {
    @SerializedName("galleryList")
    var galleryList: ArrayList<SearchGalleryListBean>? = null
}
