/*
 * Holds the Gson-parsed chat list reply. It pairs a status flag and a message with a Data object
 * whose chatList holds one ChatList entry per chat.
 */
package com.obvaza.android.app.newdesign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson response wrapper; Serializable so it can be passed between screens, as is the nested Data.
 */
class XMPPChatMemberResponse : Serializable {
    /**
     * Stays null when the reply has no "Data" key, so callers must null-check it before reading
     * chatList.
     */
    @field:SerializedName("Data")
    var data: Data? = null

    @field:SerializedName("Status")
    var status = false

    @field:SerializedName("Message")
    var message = ""

    class Data : Serializable {
        /**
         * Keeps its empty default when the key is missing, because Gson builds the object through
         * its no-argument constructor.
         */
        @field:SerializedName("chatList")
        var chatList: List<ChatList> = emptyList()

    }

    class ChatList : Serializable {
        @field:SerializedName("chatId")
        var chatId = 0

        @field:SerializedName("groupId")
        var groupId = 0

        @field:SerializedName("groupName")
        @get:SerializedName("isBlocked")
        var groupName = ""

        @field:SerializedName("isBlocked")
        var isBlocked = false

        @field:SerializedName("isGroupChat")
        var isGroupChat = false

        @field:SerializedName("userId")
        var userId = 0

        @field:SerializedName("groupIcon")
        var groupIcon = ""

        @field:SerializedName("ejjaberUserName")
        var ejjaberUserName = ""

        @field:SerializedName("apiProfileImage")
        var apiProfileImage = ""

        @field:SerializedName("displayName")
        var displayName = ""
    }
}
