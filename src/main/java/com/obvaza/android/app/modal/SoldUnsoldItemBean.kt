/*
 * Describes one shop item, with its creator, price, status, image size and colour, plus its likes
 * and comments, as read from JSON by Gson or built by hand. The empty constructor lets Gson create
 * the object so the field defaults apply. The nine-argument constructor fills only the item's own
 * data and leaves the creator, like and comment fields at their defaults. toString turns seven of
 * those fields back into a JSON-shaped string.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SoldUnsoldItemBean : Serializable {

    @SerializedName("CreatedByID")
    var createdByID = ""

    @SerializedName("CreatorDisplayName")
    var creatorName = ""

    @SerializedName("CreatorUserImage")
    var creatorProfileImage = ""

    @SerializedName("ItemStatus")
    var itemStatus = ""

    @SerializedName("CategoryId")
    var categoryId = ""

    @SerializedName("ItemName")
    var itemName = ""

    @SerializedName("ItemDescription")
    var itemDescription = ""

    @SerializedName("ItemId")
    var itemId = ""

    @SerializedName("ImageUrl")
    var imageUrl = ""

    @SerializedName("ItemPrice")
    var itemPrice = ""

    @SerializedName("likeDetails")
    var likeDetailBeans: ArrayList<ShopLikeDetailBean>? = null

    @SerializedName("commentList")
    var commentBeans: ArrayList<ShopCommentBean>? = null

    @SerializedName("isLike")
    var isLike: Boolean = false

    @SerializedName("isExtremeLike")
    var isExtremeLike: Boolean = false

    @SerializedName("likeCount")
    var likeCount = 0

    @SerializedName("commentCount")
    var commentCount: Int = 0

    @SerializedName("Mode")
    var mode = ""

    @SerializedName("colorCode")
    var colorCode = ""

    @SerializedName("likeCountStr")
    var likeCountStr = ""

    @SerializedName("commentCountStr")
    var commentCountStr = ""

    @SerializedName("EjjaberUserName")
    var ejjaberUserName = ""

    @SerializedName("width")
    var width: Float = 0f

    @SerializedName("height")
    var height: Float = 0f

    var isSelected: Boolean = false

    /**
     * Gson can build the object through this constructor, so the initial values above are kept for
     * keys the response lacks.
     */
    constructor() {}

    constructor(
        imgUrl: String,
        itemid: String,
        itemname: String,
        itemdesc: String,
        itemprice: String,
        itemstatus: String,
        imageColor: String,
        width: Float,
        height: Float
    ) {
        this.itemId = itemid
        this.itemName = itemname
        this.itemDescription = itemdesc
        this.itemStatus = itemstatus
        this.imageUrl = imgUrl
        this.itemPrice = itemprice
        this.colorCode = imageColor
        this.width = width
        this.height = height
    }

    /**
     * Every value, numbers included, is wrapped in quotes and inserted as it is, so a width of
     * 100f comes out as "width":"100.0".
     */
    override fun toString(): String {
        return "{" +
                "\"ItemName\":" + "\"" + itemName + "\"" +
                ",\"ItemDescription\":" + "\"" + itemDescription + "\"" +
                ",\"ItemStatus\":" + "\"" + itemStatus + "\"" +
                ",\"ItemPrice\":" + "\"" + itemPrice + "\"" +
                ",\"width\":" + "\"" + width + "\"" +
                ",\"height\":" + "\"" + height + "\"" +
                ",\"colorCode\":" + "\"" + colorCode + "\"" +
                "}"
    }
}
