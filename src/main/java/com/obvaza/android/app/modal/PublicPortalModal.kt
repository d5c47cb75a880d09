/*
 * Holds one public portal's stream, display and size data; text fields start null and numbers
 * start at zero or false, so readers must null-check the strings.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class PublicPortalModal : Serializable {

    var portalID: Int = 0
    var userId: Int = 0
    var streamServer: String? = null
    var streamDomain: String? = null
    var videoURL: String? = null
    var portalName: String? = null
    var isIslive: Boolean = false
    var thumbPortalVideo: String? = null
    var portalViewersCount: Int = 0
    var viewCount: String? = null
    var width: Int = 0
    var height: Int = 0
    var userProfileImage: String? = null
    var colorCode: String? = null
}
