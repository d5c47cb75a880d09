/*
 * Holds one comment as a Gson and Serializable model whose defaults survive missing JSON keys. The
 * comment count arrives both as a number and as a separate string.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommentListBean : Serializable {
    @SerializedName("commentId")
    @Expose
    var commentId = 0

    @SerializedName("like")
    @Expose
    var isLike = false

    @SerializedName("totalCommentCount")
    @Expose
    var totalCommentCount = 0

    @SerializedName("userId")
    @Expose
    var userId = 0

    @SerializedName("commentDateAndTime")
    @Expose
    var commentDateAndTime = ""

    @SerializedName("totalCommentCountStr")
    @Expose
    var totalCommentCountStr = ""

    @SerializedName("commentMsg")
    @Expose
    var commentMsg = ""

    @SerializedName("profileImage")
    @Expose
    var profileImage = ""

    @SerializedName("userName")
    @Expose
    var userName = ""
    /**
     * Java-style getter for the like key, next to the isLike accessor Kotlin already generates;
     * both return the same field.
     */
    fun getLike(): Boolean {
        return isLike
    }
}
