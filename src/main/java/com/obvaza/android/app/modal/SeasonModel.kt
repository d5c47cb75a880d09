/*
 * Describes one season, nested in SeasonCategoryModel.seasonList, holding its id, name and its
 * episodes as SeasonEpisodeModel entries.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

class SeasonModel {
    @SerializedName("SeasonId")
    var seasonId: Int = 0
    @SerializedName("Season_Episode_list")
    var seasonEpisodeList: List<SeasonEpisodeModel>? = null
    @SerializedName("SeasonName")
    var seasonName: String = ""

    /**
     * The episode list is printed in brackets through each SeasonEpisodeModel's own toString, or
     * as null when unset.
     */
    override fun toString(): String {
        return "{" +
                "SeasonId=" + seasonId +
                ", SeasonName='" + seasonName + '\''.toString() +
                ", Season_Episode_list=" + seasonEpisodeList +
                '}'.toString()
    }
}
