/*
 * Holds only compile-time string constants and one boolean, grouped by prefix: VIEW_ names a
 * screen, ACTION_ names an event, DESC_ gives its text and LOG_TYPE_ gives a severity. The object
 * has no state or methods, so callers read the values directly. Because each value is a const val,
 * it is inlined into every reader, so changing one means recompiling the code that uses it.
 */
package com.obvaza.android.app.events

import java.io.Serializable

object UserLog : Serializable {
    const val VIEW_REGISTER = "Registration Screen"
    const val VIEW_LOGIN = "Login Screen"
    const val VIEW_HOME = "Home Screen"
    const val VIEW_ADD_FRIEND = "Add Friend Screen"
    /**
     * Has the same value as VIEW_PORTAL_CONFIG, so the two screens produce identical text wherever
     * either is used.
     */
    const val VIEW_VOICE_CALL = "Portal Config Screen"
    const val VIEW_NOTIFICATION_BROADCASTER = "Notification Broadcaster Screen"


    const val VIEW_NOTIFICATION = "Notification Screen"
    const val VIEW_CREATE_GROUP = "Create Group Screen"
    const val VIEW_USER_PROFILE = "User Profile Screen"
    const val VIEW_BLOCK_FRIEND = "Block Friend Screen"
    const val VIEW_FRIEND_LIST = "Friendlist Screen"
    const val VIEW_CREATE_EVENT = "Create Event Screen"
    const val VIEW_AUDIO_SENDER_CALL = "Audio Call sender screen"
    const val VIEW_AUDIO_RECEIVER_CALL = "Audio all receiver screen"
    const val VIEW_PORTAL_BROADCAST = "Portal Streaming"
    const val VIEW_PORTAL_STREAMING = "View Portal Streaming screen"
    const val VIEW_FCM = "FCM"
    const val VIEW_VIEWER = "Viewer Screen"
    const val VIEW_PORTAL_CONFIG = "Portal Config Screen"


    const val ACTION_REGISTRATION = "Registration"
    const val DESC_REGISTRATION = "Registration Successfully"

    const val ACTION_LOGIN = "Login Successful"
    const val DESC_LOGIN = "Login user into portal app"

    const val ACTION_HOME = "Home"
    const val DESC_HOME = "Home screen opened"

    const val ACTION_FB_LOGIN = "Facebook Login"
    const val DESC_FB_LOGIN = "Facebook user login into portal app"
    /**
     * Ends in a colon and a space, unlike the other DESC_ values, so it reads as a prefix for text
     * appended after it.
     */
    const val DESC_FB_LOGIN_ERROR = "Facebook user error : "

    const val ACTION_FRIEND_REQ_SEND = "Friend Request sent"
    const val DESC_FRIEND_REQ_SEND = "Friend Request sent successfully"

    const val ACTION_ACCEPT_FRIEND = "Accept Friend Request"
    const val DESC_ACCEPT_FRIEND = "Friend request is accepted"

    /**
     * Shares its value with ACTION_SHARE_PORTAL, so comparing the strings cannot tell the two
     * actions apart.
     */
    const val ACTION_VOICE_CALL = "Share Portal"
    const val DESC_PORTAL_SHARE = "Portal Error"

    const val DESC_VOICE_CALL_ERROR = "Voice call error. Server is not alive."
    const val DESC_PORTAL_CONFIG_SUCCESS = "Portal shared successfully. "
    const val DESC_PORTAL_CONFIG_ERROR = "Portal sharing error. Server is not alive."

    const val ACTION_FRIEND_SUBSCRIBE = "Subscribe Friend"
    const val DESC_FRIEND_SUBSCRIBE = "Friend Subscribed successfully"

    const val ACTION_UNFRIEND_FRIEND = "Unfriend User"
    const val DESC_UNFRIEND_FRIEND = "User unfriend successfully"

    const val ACTION_BLOCK_FRIEND = "Block Friend"
    const val DESC_BLOCK_FRIEND = "Block Friend successfully"

    const val ACTION_CREATE_GROUP = "Create Group"
    const val DESC_CREATE_GROUP = "Group created successfully"

    const val ACTION_CREATE_EVENT = "Create Event"
    const val DESC_CREATE_EVENT = "Event created successfully"

    /**
     * Unlike its neighbours, this ACTION_ value is a full sentence describing an outcome rather
     * than a short label.
     */
    const val ACTION_AUDIO_CALL_RECEIVER_NOT_RESPONDING = "Receiver is not responding to call."
    const val DESC_CALL_END_BY_SENDER = "Call is ended by sender."
    const val DESC_CALL_END_BY_RECEIVER = "Call is ended by receiver."

    const val ACTION_ACCEPT_PORTAL = "Accept Portal"
    const val DESC_ACCEPT_PORTAL = "Portal Accepted Successfully"

    const val ACTION_PORTAL_SHARE = "Portal Share"
    const val DESC_CREATE_PORTAL = "Portal request sent by user"

    const val ACTION_BATTERY_LOW = "Battery Low"
    const val DESC_BATTERY_LOW = "Battery is low"

    const val ACTION_BATTERY_PLUGIN = "Battery plugged in"
    const val DESC_BATTERY_PLUGIN = "Battery is in charging"

    const val ACTION_CREATE_PORTAL = "Created Portal Request"


    /**
     * Severity labels: three distinct upper-case words, unlike the mixed-case screen and action
     * strings.
     */
    const val LOG_TYPE_ERROR = "ERROR"
    const val LOG_TYPE_INFO = "INFO"
    const val LOG_TYPE_WARNING = "WARNING"




    const val ACTION_BROADCAST_PORTAL = "Streaming is started screen"
    const val ACTION_SHARE_PORTAL = "Share Portal"

    const val DESC_PORTAL_BROADCAST_STOP = "Portal streaming end successfully"
    /**
     * These streaming-failure texts include a callback name such as onPresenterError() or
     * onDisconnectedVF(), so a log line shows which handler reported the failure.
     */
    const val DESC_PORTAL_BROADCAST_ON_PRESENTER_ERROR = "Error wile streaming portal. onPresenterError() "
    const val DESC_PORTAL_BROADCAST_ON_DTLS_DISCONNECT = "Error wile streaming portal. onDisconnectedVF() . DTLS disconnected"

    const val ACTION_VIEW_PORTAL = "Portal streaming view"
    const val DESC_PORTAL_VIEW_STREAM_ERROR = "Error wile view streaming portal. onDisconnectedVF() \" + \". DTLS disconnected"
    const val DESC_PORTAL_VIEW_STREAM__ON_VIEWER_ERROR = "Error wile view streaming portal. onViewerError(). "

    /**
     * A compile-time true constant that is inlined wherever it is read.
     */
    const val ISLOGENALBE = true
}
