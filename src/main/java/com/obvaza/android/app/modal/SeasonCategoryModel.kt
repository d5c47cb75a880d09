/*
 * Describes one season category with its seasons nested as SeasonModel entries; Gson fills the
 * annotated fields from their capitalised JSON keys, and toString prints a brace-wrapped summary.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SeasonCategoryModel : Serializable {
    /**
     * categoryId, categoryMode, subMode and userId carry no SerializedName, so Gson binds them
     * only to keys spelled exactly as these property names.
     */
    var categoryId: Int = 0
    @SerializedName("CategoryName")
    var categoryName: String = ""
    @SerializedName("CategoryDescription")
    var categoryDescription: String = ""
    @SerializedName("CoverImage")
    var coverImage: String = ""
    var categoryMode: String = ""
    var subMode: String = ""
    @SerializedName("SeasonCount")
    var seasonCount: Int = 0
    @SerializedName("Season_list")
    var seasonList: List<SeasonModel>? = null
    var userId: Int = 0
    @SerializedName("colorCode")
    var colorCode: String= ""

    /**
     * userId and colorCode are left out of this summary.
     */
    override fun toString(): String {
        return "{" +
                "CategoryId=" + categoryId +
                ", CategoryName='" + categoryName + '\''.toString() +
                ", CategoryDescription='" + categoryDescription + '\''.toString() +
                ", CoverImage='" + coverImage + '\''.toString() +
                ", CategoryMode='" + categoryMode + '\''.toString() +
                ", SubMode='" + subMode + '\''.toString() +
                ", SeasonCount=" + seasonCount +
                ", Season_list=" + seasonList +
                '}'.toString()
    }
}
