/*
 * Holds the SeasonBean list that Gson reads from the "season_list" key, reached through a getter
 * and setter and null when the key is absent.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonList : Serializable {
    @SerializedName("season_list")
    private var seasonBeanArrayList: ArrayList<SeasonBean>? = null

    fun getSeasonBeanArrayList(): ArrayList<SeasonBean>? {
        return seasonBeanArrayList
    }

    fun setSeasonBeanArrayList(seasonBeanArrayList: ArrayList<SeasonBean>?) {
        this.seasonBeanArrayList = seasonBeanArrayList
    }

}
