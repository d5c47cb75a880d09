/*
 * Holds one viewer's names, photo link and numeric user id as Gson maps them from JSON.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ViewerModal : Serializable {

    @SerializedName("personName")
    var personName = ""

    @SerializedName("photoURL")
    var photoURL = ""

    @SerializedName("userId")
    var userId = 0

    @SerializedName("name")
    var name = ""

}
