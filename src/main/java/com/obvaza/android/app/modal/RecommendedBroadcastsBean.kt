package com.obvaza.android.app.modal

import java.io.Serializable

class RecommendedBroadcastsBean : Serializable {

    var videoURL: String = ""
    var portalName: String = ""
    var userId: String = ""
    var portalID: String = ""
}
