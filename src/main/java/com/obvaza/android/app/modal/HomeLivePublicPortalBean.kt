/*
 * Plain serializable holder for one live or public portal item, combining media, size,
 * stream-server and viewer fields. It has no Gson annotations, so every value is set directly by
 * its callers.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class HomeLivePublicPortalBean : Serializable {

    var portalID: Int = 0
    var portalName: String = ""
    var userID: Int = 0
    var videoURL: String = ""
    var thumbPortalVideo: String = ""
    var type: Int = 0
    var mediaType: Int = 0
    var apiProfileImage: String = ""
    var width: Int = 0
    var height: Int = 0
    var sessionType: String = ""
    var galleryId: Int = 0
    var isStreamingCountinueForLive: Boolean = false
    var streamServer: String = ""
    var streamDomain: String = ""
    var serverIp: String = ""
    var galleryPosition: Int = 0
    /**
     * viewCount is a String while portalViewersCount is an Int; the two are set independently.
     */
    var viewCount: String = ""
    var portalViewersCount: Int = 0
    var username: String = ""
    var mediaUrl: String = ""
    var likeCountStr: String = ""
    var colorCode : String = ""

}
