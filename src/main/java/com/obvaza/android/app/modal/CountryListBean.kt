/*
 * One country entry, whose id is read as a String rather than a number.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CountryListBean : Serializable {

    @SerializedName("country_name")
    var countryName: String = ""

    @SerializedName("id")
    var id: String = ""
}
