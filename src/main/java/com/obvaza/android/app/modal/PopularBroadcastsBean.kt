/*
 * Same four string fields as MainBroadcastsBean: video URL, portal name and IDs.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class PopularBroadcastsBean: Serializable {

    var videoURL:String = ""
    var portalName :String = ""
    var portalID :String = ""
    var userId :String = ""
}
