/*
 * One image's URLs and color; width and height are nullable and stay null until set.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class ImageArrayBean : Serializable {
    var thumbnail: String = ""
    var fileUrl: String = ""
    var imageWidth: Float? = null
    var imageHeight: Float? = null
    var colorCode : String = ""
}
