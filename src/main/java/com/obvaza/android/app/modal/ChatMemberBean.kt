package com.obvaza.android.app.modal

import java.io.Serializable

/**
 * Serializable so a chat entry can be handed between screens whole.
 */
class ChatMemberBean : Serializable {
    /*
     *This variable defines whether user is a contact or group
     * */
    var contactType = 1
    var ejjaberUserName = ""
    var userId = 0
    var groupId = 0
    var userDisplayName: String = ""
    /**
     * The only nullable string here, so callers must handle null as well as empty.
     */
    var userImage: String? = null
    var lastMessage: String = ""
    var unreadCounter = 0
    var lastChatId = 0
    var time: String = ""
    var isDrag = false
    var isLeft: Boolean = false
    var isFriend: Boolean = false
    /**
     * An Int, not a Boolean like the other flags, so it can carry more than two states.
     */
    var isRequested: Int = 0
    var isBlocked: Boolean = false
    var isBlockedbyReceiver: Boolean = false
    /**
     * Long is needed for millisecond timestamps, which overflow Int.
     */
    var lastChatTimeStamp: Long = 0
    var isSection: Boolean = false
    var isAdmin: Boolean = false
    var groupMembers: String = ""
    var conversionId: Int = 0
    var colorCode: String = ""
    var lastChatMemberName: String = ""
    /** 1 while a portal is running in this chat; portalId names it. */
    var isPortalStarted = 0
    var portalId = 0

    /**
     * Leaves out lastChatTimeStamp, isSection, conversionId and colorCode.
     */
    override fun toString(): String {
        return ("ChatMemberBean{" +
                "contactType=" + contactType +
                ", ejjaberUserName='" + ejjaberUserName + '\''.toString() +
                ", userId=" + userId +
                ", groupId=" + groupId +
                ", userDisplayName='" + userDisplayName + '\''.toString() +
                ", userImage='" + userImage + '\''.toString() +
                ", lastMessage='" + lastMessage + '\''.toString() +
                ", unreadCounter=" + unreadCounter +
                ", lastChatId=" + lastChatId +
                ", time='" + time + '\''.toString() +
                ", isDrag=" + isDrag +
                ", isLeft=" + isLeft +
                ", isFriend=" + isFriend +
                ", IsRequested=" + isRequested +
                ", IsBlocked=" + isBlocked +
                ", IsBlockedbyReceiver=" + isBlockedbyReceiver +
                ", isAdmin=" + isAdmin +
                ", groupMembers='" + groupMembers + '\''.toString() +
                ", lastChatMemberName='" + lastChatMemberName + '\''.toString() +
                '}'.toString())
    }

    /** The same chat as [other]: the same contact type, user and group, whichever bean holds it. */
    fun isSameChat(other: ChatMemberBean) =
        contactType == other.contactType && userId == other.userId && groupId == other.groupId

    /**
     * Compare contactType against these constants rather than bare numbers.
     */
    companion object {
        /*
         *This constant will be used to check whether chat user is a contact or group
         * */
        const val CONTACT_TYPE_CONTACT = 1
        const val CONTACT_TYPE_GROUP = 2
    }
}
