/*
 * Java-serializable pair of a viewer's name and photo, both empty by default.
 */
package com.obvaza.android.app.modal

import java.io.Serializable

class PortalViewersModel : Serializable {
    var name: String = ""
    var photo: String = ""
}
