/*
 * Holds one chat message as Gson maps it to and from JSON, and is Serializable so it can be passed
 * as a whole; properties without a serialized name use their own property name as the JSON key.
 */
package com.obvaza.android.app.modal

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChatMessage : Serializable {
    @SerializedName("mimeType")
    var mimeType: String = ""
    /**
     * The JSON key is id, not chatId.
     */
    @SerializedName("id")
    var chatId: String = ""
    @SerializedName("message")
    var message: String = ""
    var userId: String = ""
    @SerializedName("userName")
    var userName: String = ""
    @SerializedName("userProfile")
    var userProfile: String = ""
    var accessToken: String = ""
    var timeStamp: String = ""
    @SerializedName("roomName")
    var roomName: String = ""

    var viewType: Int = 0
    var portalId: String = ""

    var nameColor: Int = 0

    /**
     * These are fixed ids for portal live chat.
     */
    companion object {
        const val CHAT_ID_PORTAL_LIVE_CHAT = "portalLiveChat"
        const val CHAT_ID_PORTAL_LIVE_EMOJI_CHAT = "portalLiveEmojiChat"
    }
}
