/*
 * Holds one city, mapping snake_case JSON keys such as state_id onto properties defaulting to
 * empty.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CityBean : Serializable {
    @SerializedName("id")
    var id: String = ""
    @SerializedName("state_id")
    var stateId: String = ""
    @SerializedName("city_name")
    var cityName: String = ""
}
