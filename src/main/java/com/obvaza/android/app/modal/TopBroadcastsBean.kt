/*
 * Plain Serializable holder of a broadcast's video link, portal and user ids, all kept as strings.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class TopBroadcastsBean : Serializable {
    var videoURL = ""
    var portalName = ""
    var portalID = ""
    var userId = ""
}
