/*
 * Describes one shop category with its SoldUnsoldItemBean items under "ItemList"; Gson fills the
 * mapped fields, and toString prints the id, items, name, description and mode.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ShopCategoryListBean: Serializable {

    @SerializedName("CategoryId")
    var categoryId: String = ""
    @SerializedName("ItemList")
    var itemList: List<SoldUnsoldItemBean> ? = null
    @SerializedName("CategoryName")
    var categoryName: String = ""
    @SerializedName("CategoryDescription")
    var categoryDescription: String = ""
    @SerializedName("Mode")
    var mode: String = ""
    @SerializedName("UserId")
    var userId: Int = 0
    @SerializedName("colorCode")
    var colorCode: String = ""

    /**
     * isDrag and isSelected have no SerializedName and start as false, so they bind only to keys
     * of these exact names.
     */
    var isDrag: Boolean = false

    var isSelected: Boolean = false

    /**
     * userId, colorCode and both flags are left out of this summary.
     */
    override fun toString(): String {
        return "{" +
                "CategoryId='" + categoryId + '\''.toString() +
                ", ItemList=" + itemList +
                ", CategoryName='" + categoryName + '\''.toString() +
                ", CategoryDescription='" + categoryDescription + '\''.toString() +
                ", Mode='" + mode + '\''.toString() +
                '}'.toString()
    }
}
