/*
 * A minimal hashtag mapped by Gson, with an id and a name; a missing key leaves 0 or an empty
 * string.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HashtagBean : Serializable {
    @SerializedName("HashTagId")
    @Expose
    var hashTagId: Int = 0

    @SerializedName("HashTagName")
    @Expose
    var hashTagName : String = ""
}
