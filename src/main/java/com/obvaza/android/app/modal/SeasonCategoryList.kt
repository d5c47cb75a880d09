/*
 * Holds the season category list that Gson reads from the "category_list" key, reached through a
 * plain getter and setter pair.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonCategoryList : Serializable {
    /**
     * Stays null until set or until the key appears in the parsed JSON.
     */
    @SerializedName("category_list")
    private var categoryArrayList: ArrayList<SeasonCategoryBean>? = null

    fun getCategoryArrayList(): ArrayList<SeasonCategoryBean>? {
        return categoryArrayList
    }

    fun setCategoryArrayList(categoryArrayList: ArrayList<SeasonCategoryBean>?) {
        this.categoryArrayList = categoryArrayList
    }
}
