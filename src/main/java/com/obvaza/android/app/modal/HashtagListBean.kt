/*
 * One hashtag row mapped by Gson, with an id, a name, a picture URL and the post count in two
 * forms.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HashtagListBean : Serializable {
    @SerializedName("HashTagId")
    @Expose
    var hashTagId: Int = 0

    @SerializedName("RandomPicUrl")
    @Expose
    var randomPicUrl : String = ""

    /**
     * The count as a string from the server, kept apart from the integer HashTagPostCount; nothing
     * here derives either value from the other.
     */
    @SerializedName("HashTagPostCountStr")
    @Expose
    var hashTagPostCountStr : String = ""

    @SerializedName("HashTagPostCount")
    @Expose
    var hashTagPostCount : Int = 0

    @SerializedName("HashTagName")
    @Expose
    var hashTagName : String = ""
}
