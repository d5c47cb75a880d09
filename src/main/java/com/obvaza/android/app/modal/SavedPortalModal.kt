/*
 * Java-serializable record of a saved portal: its ID, name, local and live URLs, color, creation
 * text and pixel size.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class SavedPortalModal : Serializable {

    var portalId: String = ""
    var portalName: String = ""
    var portalLocalUrl: String = ""
    var portalLiveUrl: String = ""
    var colorCode: String = ""
    var createdDate: String = ""
    var width: Int = 0
    var height: Int = 0
}
