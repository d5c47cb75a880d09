/*
 * Holds one comment with its author and counts, every field marked with Expose so it still
 * serializes when Gson excludes unexposed fields. The total count comes both as a number and as
 * ready-made text.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CommentBean : Serializable {
    @Expose
    @SerializedName("CommentId")
    var commentId: Int = 0

    @Expose
    @SerializedName("Like")
    var isLike: Boolean = false

    @Expose
    @SerializedName("TotalCommentCount")
    var totalCommentCount: Int = 0

    @Expose
    @SerializedName("UserId")
    var userId: Int = 0

    @Expose
    @SerializedName("CommentDateAndTime")
    var commentDateAndTime: String = ""

    /**
     * The text form of the count, which may differ from the number above.
     */
    @Expose
    @SerializedName("TotalCommentCountStr")
    var totalCommentCountStr: String = ""

    @Expose
    @SerializedName("CommentMsg")
    var commentMsg: String = ""

    @Expose
    @SerializedName("ProfileImage")
    var profileImage: String = ""

    @Expose
    @SerializedName("UserName")
    var userName: String = ""
}
