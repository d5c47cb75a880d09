/*
 * An image entry built from a file path, with mutable title, color, selection order and size.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class ImageDataModel(path: String) : Serializable {

    var imagePath: String = ""
    var imageTitle: String = ""
    var imageColor: String = ""
    var isSelected: Boolean = false
    var selectedPos: Int = 0
    var width: Float = 0f
    var height: Float = 0f

    init {
        imagePath = path
    }

    /**
     * Prints only the path and the selection flag; for example, path a.jpg unselected gives
     * {imagePath='a.jpg',isSelected=false}.
     */
    override fun toString(): String {
        return "{imagePath='" + imagePath + '\''.toString() + ",isSelected=" + isSelected + '}'.toString()
    }


}
