/*
 * Holds one comment as Gson reads it from a server response, with its text, author, like state and
 * nested replies. Every property has a default, so keys missing from the JSON leave empty strings,
 * zeros, false or an empty reply list. Being Serializable lets the whole object, replies included,
 * pass between Android components.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CommentListBean : Serializable {

    /**
     * Like count as text. It sits beside the numeric totalCommentLikeCount, but the two come from
     * separate JSON keys and nothing here keeps them in step.
     */
    @SerializedName("TotalCommentLikeCountStr")
    @Expose
    var totalCommentLikeCountStr: String = ""

    @SerializedName("TotalCommentLikeCount")
    @Expose
    var totalCommentLikeCount: Int = 0

    @SerializedName("CommentDateAndTime")
    @Expose
    var commentDateAndTime: String = ""

    @SerializedName("Like")
    @Expose
    var isLike: Boolean = false

    @SerializedName("CommentMsg")
    @Expose
    var commentMsg: String = ""

    @SerializedName("CommentId")
    @Expose
    var commentId: Int = 0

    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    @SerializedName("DisplayName")
    @Expose
    var displayName: String = ""

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("ReplyList")
    @Expose
    var replyList: ArrayList<ReplyCommentBean> = ArrayList()

    var isReply: Boolean = false

    override fun toString(): String {
        return "{" +
                "totalCommentLikeCountStr='" + totalCommentLikeCountStr + '\''.toString() +
                ", totalCommentLikeCount=" + totalCommentLikeCount +
                ", commentDateAndTime='" + commentDateAndTime + '\''.toString() +
                ", like=" + isLike +
                ", commentMsg='" + commentMsg + '\''.toString() +
                ", commentId=" + commentId +
                ", profileImage='" + profileImage + '\''.toString() +
                ", userName='" + userName + '\''.toString() +
                ", displayName='" + displayName + '\''.toString() +
                ", userId=" + userId +
                ", replyList=" + replyList +
                '}'.toString()
    }


}
