/*
 * Serializable pair of a media URL and its type string.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class MediaBean:Serializable {
    var mediaUrl:String = ""
    var mediaType:String = ""
}
