/*
 * Maps one reply to a comment from JSON through Gson key names, with its author, time text and
 * like state.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReplyCommentBean : Serializable {

    @Expose
    @SerializedName("ReplyId")
    var replyId: Int = 0

    @Expose
    @SerializedName("ReplyMsg")
    var replyMsg = ""

    @Expose
    @SerializedName("UserId")
    var userId: Int = 0

    @Expose
    @SerializedName("UserName")
    var userName = ""

    @Expose
    @SerializedName("DisplayName")
    var displayName = ""

    @Expose
    @SerializedName("ProfileImage")
    var profileImage = ""

    @Expose
    @SerializedName("ReplyDateAndTime")
    var replyDateAndTime = ""

    /**
     * The count arrives both as an int and as a ready-made string, stored separately; neither is
     * derived from the other here.
     */
    @Expose
    @SerializedName("TotalReplyLikeCount")
    var totalReplyLikeCount: Int = 0

    @Expose
    @SerializedName("TotalReplyLikeCountStr")
    var totalReplyLikeCountStr = ""

    /**
     * Read from the JSON key Like, and false when that key is absent.
     */
    @Expose
    @SerializedName("Like")
    var isLike: Boolean = false
}
