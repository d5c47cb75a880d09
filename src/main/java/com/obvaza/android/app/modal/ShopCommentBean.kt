/*
 * Holds one shop comment with its author, text, timestamp, like state and total comment counts,
 * each field marked with both Expose and SerializedName.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShopCommentBean : Serializable {

    /**
     * Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation; every
     * field here carries it, so that setting drops none of them.
     */
    @SerializedName("commentId")
    @Expose
    var commentId: Int = 0
    @SerializedName("userId")
    @Expose
    var userId: Int = 0
    @SerializedName("commentMsg")
    @Expose
    var commentMsg: String = ""
    @SerializedName("commentDateAndTime")
    @Expose
    var commentDateAndTime: String = ""
    @SerializedName("userName")
    @Expose
    var userName: String = ""
    @SerializedName("profileImage")
    @Expose
    var profileImage: String = ""
    @SerializedName("like")
    @Expose
    var isLike: Boolean = false
    @SerializedName("totalCommentCount")
    @Expose
    var totalCommentCount: Int = 0
    @SerializedName("totalCommentCountStr")
    @Expose
    var totalCommentCountStr: String = ""
}
