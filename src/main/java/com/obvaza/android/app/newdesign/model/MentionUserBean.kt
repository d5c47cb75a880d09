/*
 * Maps a mentionable user's id and name from JSON, with defaults of 0 and an empty string.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MentionUserBean : Serializable {
    @Expose
    @SerializedName("userId")
    var userId = 0

    @Expose
    @SerializedName("userName")
    var userName = ""
}
