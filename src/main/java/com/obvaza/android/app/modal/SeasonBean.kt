/*
 * Maps one season from JSON through Gson key names, with counts and IDs kept as strings, plus a
 * local selection flag.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonBean : Serializable {

    @SerializedName("CategoryId")
    var categoryId: String = ""
    @SerializedName("EpisodesCount")
    var episodesCount: String = ""
    @SerializedName("CategoryName")
    var categoryName: String = ""
    @SerializedName("SeasonId")
    var seasonId: String = ""
    @SerializedName("UserId")
    var userId: String = ""
    @SerializedName("SeasonName")
    var seasonName: String = ""
    var isSelected: Boolean = false
}
