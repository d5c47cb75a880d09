package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

/**
 * Reply envelope of the album list and album delete calls: Status, Message and the album list.
 */
class ApiResponse {
    /**
     * Gson matches these keys with exact case.
     */
    @SerializedName("Status")
    var status: Boolean = false

    @SerializedName("Message")
    var apiMessage: String = ""

    /**
     * Stays null when the reply has no "albumList".
     */
    @SerializedName("albumList")
    var albums: ArrayList<AlbumListModel>? = null
}
