/*
 * Maps one season category from JSON through Gson key names; every value is a string, SeasonCount
 * included, so numbers need parsing before arithmetic.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonCategoryBean : Serializable {


    @SerializedName("CategoryId")
    var categoryId: String = ""

    @SerializedName("CategoryName")
    var categoryName: String = ""

    @SerializedName("CategoryDescription")
    var categoryDescription: String = ""

    @SerializedName("CoverImage")
    var coverImage: String = ""

    @SerializedName("UserId")
    var userId: String = ""

    @SerializedName("CategoryMode")
    var categoryMode: String = ""

    @SerializedName("SubMode")
    var subMode: String = ""

    @SerializedName("SeasonCount")
    var seasonCount: String = ""

    @SerializedName("colorCode")
    var colorCode: String = ""

    /**
     * Not annotated, so by default Gson fills it only from a key named isSelected; otherwise it
     * stays false.
     */
    var isSelected: Boolean = false

}
