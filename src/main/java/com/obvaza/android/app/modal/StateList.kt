/*
 * Wraps the Data array of states; it stays null when the key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StateList : Serializable {
    @SerializedName("Data")
    var data: ArrayList<StateBean>? = null
}
