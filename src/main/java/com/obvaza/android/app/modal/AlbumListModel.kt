/*
 * Holds one album in a list: its id, name, mode, owner, cover, size and images, plus isSelected
 * and isDrag flags.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

class AlbumListModel {
    var albumId = ""
    var isSelected: Boolean = false
    var albumName = ""
    var mode = ""
    var userId = 0
    var albumDescription = ""
    var imageList: ArrayList<UserAlbumImageBean>? = null
    var coverImage = ""
    var subMode = ""
    var height: Float = 0f
    var width: Float = 0f
    var isDrag = false
    var albumType = ""
    /**
     * The only field with an explicit Gson key; every other field uses its property name.
     */
    @SerializedName("colorCode")
    var colorCode: String = ""
}
