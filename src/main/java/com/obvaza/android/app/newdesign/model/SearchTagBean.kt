/*
 * Holds one tag search result in a single Serializable bean that mixes user, portal stream and
 * gallery media fields. Each key comes from @SerializedName, but only mediaHeight and mediaWidth
 * carry @Expose.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SearchTagBean : Serializable {
    @SerializedName("userName")
    var userName: String = ""

    @SerializedName("videoURL")
    var videoURL: String = ""

    @SerializedName("portalId")
    var portalId: Int = 0

    @SerializedName("apiProfileImage")
    var apiProfileImage: String = ""

    @SerializedName("streamServer")
    var streamServer: String = ""

    @SerializedName("likeCountStr")
    var likeCountStr: String = ""


    @SerializedName("mediaType")
    var mediaType: Int = 0

    @SerializedName("portalTags")
    var portalTags: String = ""

    @SerializedName("galleryPosition")
    var galleryPosition: Int = 0

    @SerializedName("streamDomain")
    var streamDomain: String = ""

    /**
     * viewCount is a String while portalViewersCount is an Int, so the two cannot be compared or
     * summed without conversion.
     */
    @SerializedName("viewCount")
    var viewCount: String = ""

    @SerializedName("thumbPortalVideo")
    var thumbPortalVideo: String = ""

    @SerializedName("portalName")
    var portalName: String = ""


    @SerializedName("portalViewersCount")
    var portalViewersCount: Int = 0

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("galleryId")
    var galleryId: Int = 0

    @SerializedName("userId")
    var userId: Int = 0

    @SerializedName("isStreamingCountinueForLive")
    var isStreamingCountinueForLive: Boolean = false

    @SerializedName("serverIp")
    var serverIp: String = ""

    @SerializedName("colorCode")
    var colorCode: String = ""

    /**
     * With a Gson built to exclude unexposed fields, only this field and mediaWidth would be read
     * or written. Under default Gson settings, every field in this bean is mapped.
     */
    @Expose
    @SerializedName("mediaHeight")
    var mediaHeight: Float = 0.toFloat()

    @Expose
    @SerializedName("mediaWidth")
    var mediaWidth: Float = 0.toFloat()

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""

}
