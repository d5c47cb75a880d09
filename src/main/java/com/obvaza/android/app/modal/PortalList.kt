/*
 * Serializable wrapper for a JSON lstVideos array, which stays null when that key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PortalList: Serializable {
    @SerializedName("lstVideos")
    var lstVideos:ArrayList<VideoBean>? = null
}
