/*
 * Maps one gallery post from JSON through Gson: the owner, caption, creation time, viewer flags,
 * and nested lists of media, comments, likers and hashtags. Like and comment totals arrive twice,
 * once as numbers and once as ready-made strings.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class GalleryDetailBean : Serializable {
    @SerializedName("GalleryId")
    @Expose
    var galleryId = 0

    @SerializedName("UserId")
    @Expose
    var userId = 0

    @SerializedName("CreatedDateTime")
    @Expose
    var createdDateTime: String = ""

    @SerializedName("GalleryType")
    @Expose
    var galleryType = 0

    /**
     * The only nested list that starts empty rather than null, but its type stays nullable because
     * an explicit JSON null replaces the default.
     */
    @SerializedName("MediaList")
    @Expose
    var mediaList: ArrayList<MediaListBean>? = ArrayList<MediaListBean>()

    @SerializedName("CommentCountStr")
    @Expose
    var commentCountStr: String = ""

    @SerializedName("LikeCountStr")
    @Expose
    var likeCountStr: String = ""

    /**
     * The JSON key is "Like", not "IsLike" like the other flags.
     */
    @SerializedName("Like")
    @Expose
    var isLike = false

    @SerializedName("IsSave")
    @Expose
    var isSave = false

    @SerializedName("IsArchive")
    @Expose
    var isArchive = false

    @SerializedName("Caption")
    @Expose
    var caption: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String = ""

    @SerializedName("LikeCount")
    @Expose
    var likeCount = 0

    @SerializedName("CommentCount")
    @Expose
    var commentCount = 0

    /**
     * Null until a response carries this key, so readers must check for null, as they must for
     * likeDetails and hashTagList.
     */
    @SerializedName("CommentList")
    @Expose
    var commentList: ArrayList<CommentBean>? = null

    @SerializedName("LikeDetails")
    @Expose
    var likeDetails: ArrayList<LikeDetailBean>? = null

    @SerializedName("IsMultiplePost")
    @Expose
    var isMultiplePost: Boolean = false

    @SerializedName("IsExtremeLike")
    var isExtremeLike: Boolean = false

    @SerializedName("HashTagList")
    @Expose
    var hashTagList: ArrayList<HashtagBean>? = null

}
