/*
 * Detail for one hashtag, mapped by Gson: its id, its name, a picture URL and the PublicPostBean
 * media posted under it.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HashtagDetailBean : Serializable {
    @SerializedName("HashTagId")
    @Expose
    var hashTagId: Int = 0

    @SerializedName("HashTagName")
    var hashTagName : String = ""

    @SerializedName("RandomPicUrl")
    var randomPicUrl : String = ""

    /**
     * Null when MediaList is absent, so callers check it before iterating.
     */
    @SerializedName("MediaList")
    @Expose
    var mediaList : ArrayList<PublicPostBean>? = null
}
