/*
 * Holds one chat entry or conversation row, with message, file, item and delivery data, as Gson
 * maps it from JSON, mostly under PascalCase keys. Properties without a serialized name, such as
 * viewType, isSelected or downloadProgress, use their own name as the key, or are only set in
 * code.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChatMessageBean : Serializable {
    var viewType: Int = 0
    /**
     * Defaults to 1, while the other Int properties start at 0.
     */
    var contactType: Int = 1

    @SerializedName("ChatID")
    var chatID: Int = 0

    @SerializedName("IsRead")
    var isMessageRead: Boolean = false

    @SerializedName("PlaceHolder")
    var placeHolder: Int = 0

    // Alias of isMessageRead
    var isRead: Boolean
        get() = isMessageRead
        set(read) {
            // Writes through to isMessageRead, so isRead and isMessageRead always hold the same
            // value and both serialize under IsRead.
            isMessageRead = read
        }


    @SerializedName("Thumbnail")
    var thumbnail = ""

    @SerializedName("From")
    var from = ""

    @SerializedName("To")
    var to = ""

    /**
     * Lowercase key, unlike the PascalCase keys around it.
     */
    @SerializedName("message")
    var message = ""

    var isSelected: Boolean = false
    var isMessageSent: Boolean = false

    @SerializedName("FilePath")
    var filePath = ""

    @SerializedName("SendDate")
    var sendDate = ""

    @SerializedName("ServerDate")
    var serverDate = ""

    @SerializedName("ModifyDate")
    var modifyDate = ""

    @SerializedName("SendType")
    var sendType = ""

    /**
     * Kept as a String, not a Boolean, so it carries whatever text the JSON holds.
     */
    @SerializedName("IsDelete")
    var isDelete = ""

    /**
     * Also a String rather than a Boolean.
     */
    @SerializedName("SendByMe")
    var sendByMe = ""

    @SerializedName("OriginalFileName")
    var originalFileName = ""

    var userName = ""

    var galleryId: Int = 0

    @SerializedName("ItemId")
    var itemId = ""

    @SerializedName("CategoryId")
    var categoryId = ""

    @SerializedName("ItemTitle")
    var itemTitle = ""

    @SerializedName("ItemUrl")
    var itemUrl = ""

    @SerializedName("CategoryName")
    var categoryName = ""

    @SerializedName("ItemPrice")
    var itemPrice = ""

    @SerializedName("ItemDescription")
    var itemDescription = ""

    @SerializedName("ItemStatus")
    var itemStatus = ""

    var lastMessage = ""

    var isDownloaded: Boolean = false
    var downloadProgress: Int = 0
    var userId = ""
    var isDeliver: String = ""

    var unreadCounter: Int = 0

    @SerializedName("DisplayName")
    var displayName = ""

    @SerializedName("userProfile")
    var userProfile: String? = null

    var files = ""
    var timeStamp = ""
    var fromUserId = ""
    var toUserId = ""
    var attachmentUrl = ""
    var displayDate = ""
    var caption = ""
    var profileImage = ""
    var mediaUrl = ""
    var mediaId = ""

    var messageIdentification: Int = 0
}
