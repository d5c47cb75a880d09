/*
 * Holds one portal video's text fields, all empty by default, in a Java-serializable object.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class PortalVideoSliderModel : Serializable {
    var videoURL: String = ""
    var portalName: String = ""
    var portalID: String = ""
    var thumbPortalVideo: String = ""
    var portalSessionType: String = ""
    var userName: String = ""
}
