/*
 * Carries one episode video row as Gson reads it from JSON, with every mapped field, including ids
 * and counts, kept as a String.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonEpisodeBean : Serializable {
    @SerializedName("ThumbUrl")
    var thumbUrl: String = ""

    @SerializedName("UserId")
    var userId: String = ""

    @SerializedName("SeasonId")
    var seasonId: String = ""

    @SerializedName("SeasonName")
    var seasonName: String = ""

    @SerializedName("CategoryName")
    var categoryName: String = ""

    @SerializedName("CategoryId")
    var categoryId: String = ""

    @SerializedName("PortalId")
    var portalId: String = ""

    @SerializedName("EpisodesCount")
    var episodesCount: String = ""

    @SerializedName("VideoUrl")
    var videoUrl: String = ""

    @SerializedName("VideoName")
    var videoName: String = ""

    @SerializedName("VideoDate")
    var videoDate: String = ""

    @SerializedName("DefaultTitle")
    var defaultTitle: String= ""

    @SerializedName("colorCode")
    var colorCode: String= ""

    /**
     * isSelected and sessionType have no SerializedName, so they bind only to keys with these
     * exact names; isSelected starts as false.
     */
    var isSelected: Boolean = false

    var sessionType: String = ""
}
