/*
 * Holds one state's id, name and owning country id, each as a string read from JSON.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StateBean : Serializable {
    @SerializedName("id")
    var id = ""

    @SerializedName("state_name")
    var stateName = ""

    @SerializedName("country_id")
    var countryId = ""
}
