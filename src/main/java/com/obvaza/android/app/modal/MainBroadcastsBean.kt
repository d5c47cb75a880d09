/*
 * Serializable holder of a broadcast's video URL, portal name and IDs.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class MainBroadcastsBean: Serializable {
    var videoURL:String = ""
    var portalName :String = ""
    var portalID :String = ""
    var userId :String = ""

}
