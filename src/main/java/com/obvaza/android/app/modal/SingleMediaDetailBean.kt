/*
 * Holds one media post as Gson reads it from JSON: its size, URLs, caption, author, counts, likes,
 * comments and tagged users. Gson sets each field from the key named in its annotation. Keys
 * absent from the response leave the initial value, so strings stay empty, numbers zero, flags
 * false and lists null.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.harsh.instatag.TagUser

import java.io.Serializable

class SingleMediaDetailBean : Serializable {
    /**
     * The JSON key must match exactly.
     */
    @SerializedName("mediaHeight")
    @Expose
    var mediaHeight: Float = 0.toFloat()

    @SerializedName("mediaWidth")
    @Expose
    var mediaWidth: Float = 0.toFloat()

    @SerializedName("CreatedDateTime")
    @Expose
    var createdDateTime: String = ""

    @SerializedName("MediaThumbnail")
    @Expose
    var mediaThumbnail: String = ""

    @SerializedName("MediaType")
    @Expose
    var mediaType: String = ""

    @SerializedName("MediaUrl")
    @Expose
    var mediaUrl: String = ""

    /**
     * Counts come both as numbers (likeCount, commentCount) and as ready-made text (likeCountStr,
     * commentCountStr). The two forms are read separately, and nothing here keeps them in step.
     */
    @SerializedName("CommentCountStr")
    @Expose
    var commentCountStr: String = ""

    @SerializedName("LikeCountStr")
    @Expose
    var likeCountStr: String = ""

    @SerializedName("Caption")
    @Expose
    var caption: String = ""

    @SerializedName("UserName")
    @Expose
    var userName: String = ""

    @SerializedName("ProfileImage")
    @Expose
    var profileImage: String = ""

    @SerializedName("CommentList")
    @Expose
    var commentList: ArrayList<CommentBean>? = null

    @SerializedName("LikeDetails")
    @Expose
    var likeDetails: ArrayList<LikeDetailBean>? = null

    @SerializedName("MediaId")
    @Expose
    var mediaId: Int = 0

    @SerializedName("GalleryId")
    @Expose
    var galleryId: Int = 0

    @SerializedName("UserId")
    @Expose
    var userId: Int = 0

    @SerializedName("CommentCount")
    @Expose
    var commentCount: Int = 0

    @SerializedName("TaggedUser")
    @Expose
    var taggedUser: ArrayList<TagUser>? = null

    @SerializedName("IsMultiplePost")
    @Expose
    var isMultiplePost: Boolean = false

    @SerializedName("GalleryType")
    @Expose
    var galleryType: Int = 0

    @SerializedName("Like")
    @Expose
    var isLike: Boolean = false

    @SerializedName("LikeCount")
    @Expose
    var likeCount: Int = 0

    @SerializedName("IsExtremeLike")
    var isExtremeLike: Boolean = false
}
