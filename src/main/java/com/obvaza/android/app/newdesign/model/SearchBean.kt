/*
 * Holds a name with a private flag; neither field has JSON mapping.
 */
package com.obvaza.android.app.newdesign.model

import java.io.Serializable

class SearchBean : Serializable {
    var isPrivate = false
    var name = ""
}
