/*
 * Wraps the JSON Data array of countries, and data stays null if that key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CountryList : Serializable {

    @SerializedName("Data")
    var data: ArrayList<CountryListBean>? = null
}
