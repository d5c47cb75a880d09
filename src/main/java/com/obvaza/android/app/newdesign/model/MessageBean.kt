/*
 * Wraps one chat message for display: the outer bean carries send, delivery, read, download and
 * selection flags, while the nested ChatMessage holds the message body, sender details and
 * optional gallery, shop or album payloads. Unlike the other models, no @SerializedName is
 * declared, so field names stand as they are. Every class in the tree implements Serializable,
 * which Java serialization requires of each object it reaches; a ChatMessage holding a
 * non-serializable Album, for example, would fail to write.
 */
package com.obvaza.android.app.newdesign.model

import java.io.Serializable

class MessageBean : Serializable {
    /**
     * chatMessage is null until set, so readers must handle a bean with no content.
     */
    var chatMessage: ChatMessage? = null
    var isDownloading = false
    var isSent = false
    /**
     * isSent and isDelivered here are separate from ChatMessage's own isDelivered and isRead;
     * nothing in this class keeps the two sets in step.
     */
    var isDelivered = false
    var jsonMessage = ""
    var ejjaberUserName = ""
    var receiverId = ""
    var isSelected = false
    var isRead = false

    class ChatMessage : Serializable {
        var album: Album? = null
        var downloadProgress = 0
        var gallery: Gallery? = null
        var groupId = 0
        var isDelivered = false
        var isDownloaded = false
        var isGroupChat = false
        var isRead = false
        var profilePicture: String? = null
        var shop: Shop? = null
        var userIdSender = 0
        /**
         * userType starts as USER_TYPE_MY, so a message counts as the user's own unless it is set
         * to USER_TYPE_OTHER.
         */
        var userType =
            USER_TYPE_MY
        var messageId = ""
        var stanzaId = ""
        var mimeType = ""
        var message = ""
        var attachmentUrl = ""
        var thumbUrl = ""
        var displayNameSender = ""
        var xmppUserNameSender = ""
        var groupName = ""
        var time = ""
        /**
         * Builds a debug string by concatenation; a null gallery, shop or album prints as "null"
         * through Kotlin's nullable toString, and shop, having no override, prints the default
         * class-name-and-hash form.
         */
        override fun toString(): String {
            return "MessageBean{" +
                    "messageId='" + messageId + '\'' +
                    ", stanzaId='" + stanzaId + '\'' +
                    ", mimeType='" + mimeType + '\''.toString() +
                    ", message='" + message + '\''.toString() +
                    ", isDelivered=" + isDelivered +
                    ", isRead=" + isRead +
                    ", attachmentUrl='" + attachmentUrl + '\''.toString() +
                    ", thumbUrl='" + thumbUrl + '\''.toString() +
                    ", isGroupChat=" + isGroupChat +
                    ", userType=" + userType +
                    ", userIdSender=" + userIdSender +
                    ", displayNameSender='" + displayNameSender + '\''.toString() +
                    ", xmppUserNameSender='" + xmppUserNameSender + '\''.toString() +
                    ", groupId=" + groupId +
                    ", time='" + time + '\''.toString() +
                    ", gallery=" + gallery.toString() +
                    ", shop=" + shop.toString() +
                    ", album=" + album.toString() +
                    '}'.toString()
        }

        //Gallery
        class Gallery : Serializable {
            var displayName = ""
            var profileImage: String? = null
            var galleryId = 0
            var caption: String? = null
            var image: String? = null
            override fun toString(): String {
                return "Gallery{" +
                        "displayName='" + displayName + '\'' +
                        ", profileImage='" + profileImage + '\''.toString() +
                        ", galleryId=" + galleryId +
                        ", caption='" + caption + '\''.toString() +
                        ", image='" + image + '\''.toString() +
                        '}'.toString()
            }
        }

        /**
         * price is stored as a String, not a number, so any arithmetic on it needs parsing first.
         */
        class Shop : Serializable {
            var itemId = 0
            var displayName: String? = null
            var profileImage: String? = null
            var categoryId = 0
            var categoryName: String? = null
            var shopImage: String? = null
            var creatorId = 0
            var shopTitle = ""
            var shopDesc = ""
            var price = ""
        }

        //Album
        class Album : Serializable {
            var displayName = ""
            var profileImage: String? = null
            var albumId = 0
            var image = ""
            override fun toString(): String {
                return "Album{" +
                        "displayName='" + displayName + '\'' +
                        ", profileImage='" + profileImage + '\''.toString() +
                        ", albumId=" + albumId +
                        ", image='" + image + '\''.toString() +
                        '}'.toString()
            }
        }
    }

    /**
     * Constants for ChatMessage.userType; they are plain ints, so nothing stops another value from
     * being stored.
     */
    companion object {
        const val USER_TYPE_MY = 0
        const val USER_TYPE_OTHER = 1
    }
}
