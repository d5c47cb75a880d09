/*
 * Holds one activity or notification record, covering calls, voice mail, events, portals,
 * galleries, groups and friend requests, as a mutable Kotlin data class that is Java-serializable,
 * with most fields nullable.
 */
package com.obvaza.android.app.data.responses.notification

import java.io.Serializable
import java.util.ArrayList

/**
 * Only notificationType and the Boolean flags are non-null and have no default, so every caller
 * must supply them. groupMembers defaults to a fresh empty list per instance. Since GroupMember
 * elements are serialized with the list, they must be serializable too. Generated equals and
 * hashCode include isSelected. copy shares the same groupMembers list rather than duplicating it.
 */
data class ActivityBean(
    var activityId: Int?,
    var notificationType: String,
    var subType: String?,
    var message: String?,
    var title: String?,
    var eventName: String?,
    var eventStartDate: String?,
    var username: String?,
    var userId: Int?,
    var email: String?,
    var profileImage: String?,
    var sendDate: String?,
    var modifyDate: String?,
    var from: String?,
    var displayName: String?,
    var time: String?,
    var portalId: Int?,
    var portalName: String?,
    var friendKey: Int?,
    var friendId: Int?,
    var eventId: Int?,
    var eventKey: Int?,
    var serverIp: String?,
    var port: String?,
    var streamServer: String?,
    var streamDomain: String?,
    var isPortalLive: Int?,
    var portalKey: Int?,
    var isMissedSession: Boolean,
    var isPortalSave: Boolean,
    var portalType: String?,
    var contactId: Int?,
    var isCompleted: Boolean,
    var galleryId: Int?,
    var commentId: Int?,
    var albumMediaId: Int?,
    var multipleGroupId: String?,
    var groupId: Int?,
    var shopItemId: Int?,
    var ejjaberUserName: String?,
    var newVersion: String?,
    var isExtremeLike: Boolean,
    var caption: String?,
    var commentMessage: String?,
    var postMedia: String?,
    var voiceCallId: Int?,
    var senderUserID: Int?,
    var senderName: String?,
    var fileName: String?,
    var voiceMailDuration: Int?,
    var voiceMailType: Int?,
    var voiceMailMediaType: Int?,
    var dateTime: String?,
    var callId: Int?,
    var groupName: String?,
    var groupIcon: String?,
    var callType: String?,
    var type: Int?,
    var callDuration: String?,
    var isBlocked: Boolean,
    var isFriend: Boolean,
    var isRequested: Int?,
    var groupMembers: ArrayList<GroupMember>  = ArrayList(),
    var isSelected: Boolean,
    var callReffernceId: String? = null
) : Serializable
