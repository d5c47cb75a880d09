/*
 * Maps one hashtag's id and name from JSON; @Expose only matters when Gson is built to exclude
 * unexposed fields.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HashTagListBean : Serializable {
    @Expose
    @SerializedName("hashTagId")
    var hashTagId = 0

    @Expose
    @SerializedName("hashTagName")
    var hashTagName = ""
}
