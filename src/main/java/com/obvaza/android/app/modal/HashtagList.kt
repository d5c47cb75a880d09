/*
 * Wraps the hashtag_list array; it is null when that key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HashtagList : Serializable {

    @SerializedName("hashtag_list")
    var hashtagList: ArrayList<HashtagListBean>? = null
}
