/*
 * Describes one story file by its story and file ids, name, type and creation date, filled by Gson
 * from the named keys.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StoryBean : Serializable {
    @SerializedName("StoryID")
    var storyid: Int = 0

    @SerializedName("StoryFileID")
    var storyfileid: Int = 0

    @SerializedName("FileName")
    var filename: String = ""

    @SerializedName("FileType")
    var filetype: String = ""

    @SerializedName("createDate")
    var createdate: String = ""

}
