/*
 * Wraps the episode rows that Gson reads from the "video_list" key, reached through a getter and
 * setter.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonEpisodeList: Serializable {
    /**
     * Null until set or until the key appears in the parsed JSON.
     */
    @SerializedName("video_list")
    private var seasonEpisodeArrayList:  ArrayList<SeasonEpisodeBean>? = null


    fun getSeasonEpisodeArrayList(): ArrayList<SeasonEpisodeBean>? {
        return seasonEpisodeArrayList
    }
    fun setSeasonEpisodeArrayList(seasonEpisodeArrayList: ArrayList<SeasonEpisodeBean>?) {
        this.seasonEpisodeArrayList = seasonEpisodeArrayList
    }

}
