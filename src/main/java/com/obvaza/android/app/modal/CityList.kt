/*
 * Wraps cities under the JSON key Data; the list stays null if absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class CityList : Serializable {
    @SerializedName("Data")
    var data: ArrayList<CityBean>? = null
}
