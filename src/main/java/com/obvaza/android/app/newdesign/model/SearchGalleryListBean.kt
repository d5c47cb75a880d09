/*
 * Holds one gallery post from a search result as read by Gson: its author, counts, flags, and
 * nested lists of media, likes, comments, hash tags and mentioned users. Each field's JSON key
 * comes from @SerializedName. Every field carries @Expose, so it stays included even when Gson is
 * set to exclude unexposed fields. Being Serializable, a post can go through Java serialization as
 * long as the items in its nested lists are Serializable too.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchGalleryListBean : Serializable {
    @Expose
    @SerializedName("isMultiplePost")
    var isMultiplePost: Boolean = false


    @Expose
    @SerializedName("createdDateTime")
    var createdDateTime: String = ""

    @Expose
    @SerializedName("commentCount")
    var commentCount: Int = 0

    @Expose
    @SerializedName("isSave")
    var isSave: Boolean = false

    @Expose
    @SerializedName("galleryType")
    var galleryType: Int = 0


    @Expose
    @SerializedName("isArchive")
    var isArchive: Boolean = false

    @Expose
    @SerializedName("userId")
    var userId: Int = 0

    @Expose
    @SerializedName("commentCountStr")
    var commentCountStr: String = ""

    @Expose
    @SerializedName("likeCountStr")
    var likeCountStr: String = ""

    @Expose
    @SerializedName("galleryId")
    var galleryId: Int = 0

    @Expose
    @SerializedName("caption")
    var caption: String = ""

    @Expose
    @SerializedName("userName")
    var userName: String = ""

    @Expose
    @SerializedName("likeCount")
    var likeCount: Int = 0

    /**
     * The JSON key is "like", not "isLike", so the property name alone would not match the
     * payload.
     */
    @Expose
    @SerializedName("like")
    var isLike: Boolean = false

    @Expose
    @SerializedName("isExtremeLike")
    var isExtremeLike: Boolean = false

    @Expose
    @SerializedName("profileImage")
    var profileImage: String = ""

    /**
     * Stays null when the key is absent, so callers must null-check this list and each of the
     * lists below.
     */
    @Expose
    @SerializedName("mediaList")
    var searchMediaList: List<SearchMediaListBean>? = null

    @Expose
    @SerializedName("likeDetails")
    var likeDetails: List<LikeDetailsBean>? = null

    @Expose
    @SerializedName("commentList")
    var commentList: List<CommentListBean>? = null

    @Expose
    @SerializedName("hashTagList")
    var hashTagList: List<HashTagListBean>? = null

    @Expose
    @SerializedName("mentionUser")
    var mentionUser: List<MentionUserBean>? = null
}
