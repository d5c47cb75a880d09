/*
 * Holds one album media item: its image address, size, like and comment counts, creator, and the
 * tags and filter chosen for it. The class is Serializable, so Java serialization can write the
 * whole object.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName
import com.harsh.instatag.TagUser
import ja.burhanrashid52.photoeditor.PhotoFilter
import java.io.Serializable

class AlbumDetailBean : Serializable {

    var imageUrl = ""
    var height = 0f
    var width = 0f
    var imageId = ""
    /**
     * Defaults to a single space rather than an empty string, so a check for an empty string does
     * not match an unset bean.
     */
    var mediaType = " "
    var thumbnail = ""
    var likeCount = 0
    var isExtremeLike = false
    var commentCount = 0
    var likeCountStr = ""
    var commentCountStr = ""
    var isLike = false
    var isCover = false
    var mediaId = 0
    var albumCreatorName = ""
    var albumCreatorProfile = ""
    var albumCreatorUserID = 0
    /**
     * Gives Gson an explicit key that matches the property name, so the key stays colorCode even
     * if the property is renamed.
     */
    @SerializedName("colorCode")
    var colorCode: String = ""
    /**
     * These lists stay null until set, because neither constructor creates them.
     */
    var commentBeans: ArrayList<CommentBean>? = null
    var likeDetailBeans: ArrayList<LikeDetailBean>? = null
    var isSelected = false
    var tagToBeTaggeds: ArrayList<TagUser>? = null
    var filterName: PhotoFilter? = null

    constructor()

    /**
     * Sets only the image address, id and tag list, and leaves the other fields at their defaults.
     * The tag list is kept by reference, so later changes to the caller's list show through here.
     */
    constructor(imageUrl: String, imageid: String,tagToBeTaggeds: ArrayList<TagUser>) {
        this.imageUrl = imageUrl
        this.imageId = imageid
        this.isSelected = false
        this.tagToBeTaggeds = tagToBeTaggeds
    }

    /**
     * Prints only six fields and leaves out the counts, size and creator details. A null tag list
     * or filter prints as "null".
     */
    override fun toString(): String {
        return ("AlbumDetailBean{" +
                "imageUrl='" + imageUrl + '\''.toString() +
                ", imageId='" + imageId + '\''.toString() +
                ", mediaType='" + mediaType + '\''.toString() +
                ", isSelected=" + isSelected +
                ", tagToBeTaggeds=" + tagToBeTaggeds +
                ", filterName=" + filterName +
                '}'.toString())
    }
}
