/*
 * Carries a Mode number and the ItemList array of shop items; the list starts empty rather than
 * null.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SoldUnsoldItemList : Serializable {
    @SerializedName("Mode")
    var mode: Int = 0
    @SerializedName("ItemList")
    var itemList = ArrayList<SoldUnsoldItemBean>()
}
