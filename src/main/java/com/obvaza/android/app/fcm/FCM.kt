/*
 * Receives Firebase Cloud Messaging callbacks for the app. A new registration token is stored in
 * preferences and, when a user is logged in, uploaded through Retrofit. Each data message is
 * dispatched on its Type field, compared case-insensitively. Depending on the type, a handler
 * writes friends, chat members or chat messages to local storage, broadcasts to screens that are
 * open, calls a ring-status API for group calls, or posts a system notification. The display
 * helpers share the lazily fetched notifManager and create their channel on first use, so
 * whichever call creates a channel fixes its name and sound.
 */
package com.obvaza.android.app.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.SplashActivity
import com.obvaza.android.app.ui.fragment.ChatFragment
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.database.LocalStorageChatMessages
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.voice_call.GroupAudioCallActivity
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.XMPPHelper
import java.io.Serializable
import java.util.TimeZone
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The platform calls onNewToken and onMessageReceived on this service, and the other handlers are
 * reached from those callbacks or from the API callbacks they register. State that outlives one
 * message lives outside the instance: in preferences, in static flags of Constant and MyXMPP, in
 * local storage, and in the two notification fields below. Taps on the custom, action and
 * waiting-call notifications broadcast to NotificationBroadcastReceiver. The portal-list, chat
 * inbox and missed-call notifications open activities directly.
 */
class FCM : FirebaseMessagingService() {
    internal val TAG = FCM::class.java.simpleName
    /**
     * Fetched from NOTIFICATION_SERVICE by the first display helper that needs it and reused
     * afterwards. Each helper tests it for null before use, so the helpers can be called in any
     * order.
     */
    private var notifManager: NotificationManager? = null
    /**
     * Overwritten whenever a helper creates a channel that did not yet exist. After several calls
     * it refers to the last channel created, which is not necessarily the channel a later
     * notification is posted on.
     */
    private var mChannel: NotificationChannel? = null

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        // The token is saved whether or not anyone is logged in. It is uploaded only when the
        // stored userID is not 0, which every handler in this service treats as meaning no user is
        // logged in.
        PreferenceManager.setStringPreference(this, "fcmToken", fcmToken)
        if (PreferenceManager.getIntPreference(this, "userID") != 0) {
            // These two keys form the whole request body of setFCMTokens: the new token under
            // gcm_token and the stored access token.
            val params = HashMap<String, String>()
            params["gcm_token"] = fcmToken
            params["AccessToken"] = AppUtils.getAccessToken(this)
            updateFCMTokenOnServer(params)
        }
    }

    /**
     * Only the data payload is read, so a message with empty data or without a Type key does
     * nothing. Type is compared with each known name, ignoring case, in the order written, and the
     * first match runs; for example Type offlinechat reaches chatMessageNotification. Many
     * branches call checkForAnotherCallRunning before doing any visible work and return early when
     * it reports true. Others skip that check entirely.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.e(TAG, "Remote DATa ::: " + remoteMessage.data)
        if (remoteMessage.data.isNotEmpty()) {
            if (remoteMessage.data.containsKey("Type")) {
                val messageType = remoteMessage.data["Type"]
                // When AppUtils.isStrNotNull rejects the Type value, the message is treated like
                // an unknown type. The text is taken from the Message key if present, otherwise
                // from message, otherwise empty. It is shown as a plain notification that opens
                // SplashActivity, and any exception while building it is caught and dropped.
                if (!AppUtils.isStrNotNull(messageType)) {
                    try {
                        val message: String? =
                            if (remoteMessage.data.containsKey("Message"))
                                remoteMessage.data["Message"]
                            else if (remoteMessage.data.containsKey("message"))
                                remoteMessage.data["message"]
                            else
                                ""
                        openApp(message)
                    } catch (e: Exception) {
                    }
                } else if (messageType.equals("CreatePortal", ignoreCase = true)) {
                    // The notification counter is increased and the request is logged through
                    // callInsertUserLogAPI before the portal-sharing check. Both therefore happen
                    // even when the notification itself is then suppressed.
                    AppUtils.increaseNotificationCounter(this)
                    AppUtils.callInsertUserLogAPI(
                        this,
                        "INFO",
                        "FCM",
                        "Created Portal Request",
                        "Portal request sent by user",
                        "Message : " + remoteMessage.data["message"] + " portalId :: " + remoteMessage.data["portalid"]
                    )
                    if (checkForAnotherCallRunning("CreatePortal")) {
                        return
                    }
                    createPortalNotification(remoteMessage)
                } else if (messageType.equals("Register", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("Register")) {
                        return
                    }
                    // Register, ProfileUpdate, FriendReuestAccepted, RejectRequest and FriendData
                    // all go through registerNotify. That method posts a notification only for
                    // Register and FriendReuestAccepted, but stores the sending user in the friend
                    // table for every one of them.
                    registerNotify(remoteMessage, "Register")
                } else if (messageType.equals("ProfileUpdate", ignoreCase = true)) {
                    // ProfileUpdate does not raise the notification counter, and registerNotify
                    // shows no notification for this type either.
                    if (checkForAnotherCallRunning("Register")) {
                        return
                    }
                    registerNotify(remoteMessage, "ProfileUpdate")
                } else if (messageType.equals("FriendRequest", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    AppUtils.callInsertUserLogAPI(
                        this,
                        "INFO",
                        "FCM",
                        "Friend Request sent",
                        "Friend Request sent successfully",
                        "Message : " + remoteMessage.data["message"] + " UserID :: " + remoteMessage.data["UserID"]
                    )
                    if (checkForAnotherCallRunning("FriendRequest")) {
                        return
                    }
                    // newFriendRequestNotify adds Reject and Accept buttons to this notification.
                    // The next branch matches the type by its exact spelling FriendReuestAccepted,
                    // with case ignored.
                    newFriendRequestNotify(remoteMessage, "FriendRequest")
                } else if (messageType.equals("FriendReuestAccepted", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    AppUtils.callInsertUserLogAPI(
                        this,
                        "INFO",
                        "FCM",
                        "Accept Friend Request",
                        "Friend request is accepted",
                        "Message : " + remoteMessage.data["message"] + " UserID :: " + remoteMessage.data["UserID"]
                    )
                    if (checkForAnotherCallRunning("FriendRequest")) {
                        return
                    }
                    // update friend fragment if it is visible
                    val updateFriendIntent = Intent("updateFriend")
                    // LocalBroadcastManager delivers only to receivers registered through it in
                    // this process. If no screen has registered for updateFriend, the broadcast
                    // has no effect.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateFriendIntent)
                    registerNotify(remoteMessage, "FriendReuestAccepted")
                } else if (messageType.equals("RejectRequest", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("FriendRequest")) {
                        return
                    }
                    // update friend fragment if it is visible
                    val updateFriendIntent = Intent("updateFriend")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateFriendIntent)
                    registerNotify(remoteMessage, "RejectRequest")
                } else if (messageType.equals("FriendData", ignoreCase = true)) {
                    if (checkForAnotherCallRunning("FriendData")) {
                        return
                    }
                    // FriendData only refreshes the stored friend record. It neither raises a
                    // counter nor posts a notification.
                    registerNotify(remoteMessage, "FriendData")
                } else if (messageType.equals("DeleteFriend", ignoreCase = true)) {
                    if (checkForAnotherCallRunning("DeleteFriend")) {
                        return
                    }
                    // DeleteFriend removes the local pm_friend row without any notification or
                    // broadcast.
                    deleteFriend(remoteMessage)
                } else if (messageType.equals("CreateCalendarEvent", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("CreateCalendarEvent")) {
                        return
                    }
                    // The five calendar types share calenderEvent, which builds the text from the
                    // event fields. That method also decides whether a notification appears and
                    // whether it gets buttons. Here each type only raises the counter and passes
                    // its own name.
                    calenderEvent(remoteMessage, "CreateCalendarEvent")
                } else if (messageType.equals("UpdateCalendarEvent", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("UpdateCalendarEvent")) {
                        return
                    }
                    calenderEvent(remoteMessage, "UpdateCalendarEvent")
                } else if (messageType.equals("DeleteCalendarEvent", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("DeleteCalendarEvent")) {
                        return
                    }
                    calenderEvent(remoteMessage, "DeleteCalendarEvent")
                } else if (messageType.equals("UpdateCalendarEventInfo", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("UpdateCalendarEventInfo")) {
                        return
                    }
                    calenderEvent(remoteMessage, "UpdateCalendarEventInfo")
                } else if (messageType.equals("Reminder", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("Reminder")) {
                        return
                    }
                    calenderEvent(remoteMessage, "Reminder")
                } else if (messageType.equals("OfflineChat", ignoreCase = true)) {
                    if (checkForAnotherCallRunning("OfflineChat")) {
                        return
                    }
                    // chatMessageNotification stores the pushed chat message locally, then either
                    // hands it to an open chat screen or posts a grouped notification. No general
                    // counter is raised in this branch; the chat counters are raised inside that
                    // method.
                    chatMessageNotification(remoteMessage, "OfflineChat")
                } else if (messageType.equals("ShareVideo", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("ShareVideo")) {
                        return
                    }
                    // ShareVideo raises the counter and ends in a notification that opens the
                    // portal list screen on its shared-portal view.
                    sharePortal(remoteMessage, "ShareVideo")
                } else if (messageType.equals("ChatDeliveryReport", ignoreCase = true)) {
                    // Delivery reports only reach open screens through a local broadcast. They
                    // skip both the counter and the portal-sharing check.
                    chatDeliveryNotification(remoteMessage, "ChatDeliveryReport")
                } else if (messageType.equals("ViewChat", ignoreCase = true)) {
                    // The string ChatDeliveryReport is passed as the type here.
                    // viewChatNotification copies it into the pushNotificationType extra, so
                    // receivers get ChatDeliveryReport for this event. The delivery-report branch
                    // above sends chatDeliveryNotification instead.
                    viewChatNotification(remoteMessage, "ChatDeliveryReport")
                } else if (messageType.equals("CalendarEventAccept", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("CalendarEventAccept")) {
                        return
                    }
                    // Accept and reject replies to a calendar event both end in a plain
                    // notification that carries the payload message.
                    acceptRejectCalenderEvent(remoteMessage, "CalendarEventAccept")
                } else if (messageType.equals("CalendarEventReject", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("CalendarEventReject")) {
                        return
                    }
                    acceptRejectCalenderEvent(remoteMessage, "CalendarEventReject")
                } else if (messageType.equals("ReadAllMessages", ignoreCase = true)) {
                    // ReadAllMessages is forwarded only to an open chat screen. It raises no
                    // counter and posts no notification.
                    notificationReadAll(remoteMessage, "ReadAllMessages")
                } else if (messageType.equals("Subscribe", ignoreCase = true)) {
                    AppUtils.increaseNotificationCounter(this)
                    if (checkForAnotherCallRunning("Subscribe")) {
                        return
                    }
                    subscriptionNotification(remoteMessage, "Subscribe")
                } else if (messageType.equals("Unsubscribe", ignoreCase = true)) {
                    // Unsubscribe posts the same kind of notification as Subscribe but does not
                    // raise the counter.
                    if (checkForAnotherCallRunning("Unsubscribe")) {
                        return
                    }
                    subscriptionNotification(remoteMessage, "Unsubscribe")
                } else if (messageType.equals("voicecallreceived", ignoreCase = true)) {
                    // For voicecallreceived nothing follows the portal-sharing check except a log
                    // line. No notification or screen results from this type.
                    if (checkForAnotherCallRunning("AudioCallActivity")) {
                        return
                    }
                    Logger.d(TAG, "checkForAnotherCallRunning :: false")
                } else if (messageType.equals("GroupCall", ignoreCase = true)) {
                    if (checkForAnotherCallRunning("AudioGroupCallActivity")) {
                        return
                    }
                    // GroupCall first asks the server for the ring status. The call screen or its
                    // notification appears only inside the success callback of that request.
                    checkGroupAudioCallRunningAPI(remoteMessage)
                } else if (messageType.equals("GroupCallStatus", ignoreCase = true)) {
                    // For these four statuses the Android 10 call notification is removed through
                    // AppUtils.removeNotificationAndroidTen. Every status, these included, is then
                    // broadcast on the group_call_status action.
                    if (remoteMessage.data["Status"].equals("FinalCallEnd", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("CreatorRejected", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("MemberRemoveByCreator", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("RemoveByCreator", ignoreCase = true)
                    ) {
                        AppUtils.removeNotificationAndroidTen(applicationContext)
                    }
                    // This uses the context's global sendBroadcast, not LocalBroadcastManager, so
                    // it reaches receivers registered for this action with registerReceiver.
                    // VoiceCallId falls back to an empty string, while the other extras are null
                    // when their keys are missing.
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra(
                        "VoiceCallId",
                        if (remoteMessage.data.containsKey("VoiceCallId")) "" + remoteMessage.data["VoiceCallId"] else ""
                    )
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallStatusIntent.putExtra("Status", remoteMessage.data["Status"])
                    voiceCallStatusIntent.putExtra("message", remoteMessage.data["message"])
                    voiceCallStatusIntent.action = "group_call_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("GroupCallMute", ignoreCase = true)) {
                    // Mute changes carry only the user and the new status, on an action of their
                    // own, group_call_status_unmute.
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallStatusIntent.putExtra("Status", remoteMessage.data["Status"])
                    voiceCallStatusIntent.action = "group_call_status_unmute"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("VideoCallReceived", ignoreCase = true)) {
                    // VideoCallReceived stops after the portal-sharing check and posts nothing.
                    if (checkForAnotherCallRunning("VideoCallActivity")) {
                        return
                    }
                } else if (messageType.equals("GroupVideoCall", ignoreCase = true)) {
                    if (checkForAnotherCallRunning("GroupVideoCallActivity")) {
                        return
                    }
                    // Group video calls follow the same path as group audio calls: a ring-status
                    // request first, then the screen or a notification from its success callback.
                    checkGroupVideoCallRunningAPI(remoteMessage)
                } else if (messageType.equals("GroupCallVideoStatus", ignoreCase = true)) {
                    // These are the same four ending statuses as for audio calls, and they remove
                    // the call notification the same way. The status is then broadcast on the
                    // video action, group_video_call_status.
                    if (remoteMessage.data["Status"].equals("FinalCallEnd", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("CreatorRejected", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("MemberRemoveByCreator", ignoreCase = true)
                        || remoteMessage.data["Status"].equals("RemoveByCreator", ignoreCase = true)
                    ) {
                        AppUtils.removeNotificationAndroidTen(applicationContext)
                    }
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra(
                        "VoiceCallId",
                        if (remoteMessage.data.containsKey("VoiceCallId")) "" + remoteMessage.data["VoiceCallId"] else ""
                    )
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallStatusIntent.putExtra("Status", remoteMessage.data["Status"])
                    voiceCallStatusIntent.putExtra("message", remoteMessage.data["message"])
                    voiceCallStatusIntent.action = "group_video_call_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("GroupCallCamera", ignoreCase = true)) {
                    // Camera on/off changes for a member are broadcast with userID and Status
                    // only.
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallStatusIntent.putExtra("Status", remoteMessage.data["Status"])
                    voiceCallStatusIntent.action = "group_video_call_camera_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("VoiceMail", ignoreCase = true)) {

                    // The voice-mail counter is increased before the portal-sharing check. The
                    // notification gets a random id and carries only notificationType to the
                    // receiver.
                    AppUtils.increaseVoiceMailConter(this)
                    if (checkForAnotherCallRunning("VoiceMail")) {
                        return
                    }
                    val message: String? =
                        if (remoteMessage.data.containsKey("message"))
                            remoteMessage.data["message"]
                        else
                            ""
                    val notifyType = "VoiceMail"
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", notifyType)
                    val title = resources.getString(R.string.app_name)
                    displayCustomNotification(title, message, intent, AppUtils.randomColor)
                } else if (messageType.equals("AccountSuspended", ignoreCase = true)) {

                    // Reads the capitalised Message key only. This branch raises no counter and
                    // skips the portal-sharing check. The same random value is used as the
                    // notification id and as the notificationId extra.
                    val message: String? =
                        if (remoteMessage.data.containsKey("Message"))
                            remoteMessage.data["Message"]
                        else
                            ""
                    val notificationId = AppUtils.randomColor
                    val notifyType = "AccountSuspended"
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", notifyType)
                    intent.putExtra("notificationId", notificationId)
                    val title = resources.getString(R.string.app_name)

                    displayCustomNotification(title, message, intent, notificationId)
                } else if (messageType.equals("EventReminder", ignoreCase = true)) {
                    // EventReminder reaches calenderEvent without the counter or the sharing
                    // check. That method rewrites the text as a will-start sentence.
                    calenderEvent(remoteMessage, "EventReminder")
                } else if (messageType.equals("callended", ignoreCase = true)
                    || messageType.equals("CallEnd", ignoreCase = true)
                    || remoteMessage.data["Status"].equals(
                        "MemberRemoveByCreator",
                        ignoreCase = true
                    )
                    || remoteMessage.data["Status"].equals("RemoveByCreator", ignoreCase = true)
                ) {
                    // Reached by Type callended or CallEnd. It is also reached by any type not
                    // matched above whose Status is MemberRemoveByCreator or RemoveByCreator;
                    // GroupCallStatus and GroupCallVideoStatus with those statuses were already
                    // taken by their own branches. The Status extra is always end.
                    // Constant.IS_VIDEO_GROUP_CALLING_RUNNING chooses between the video and audio
                    // status actions.
                    AppUtils.removeNotificationAndroidTen(applicationContext)
                    val voiceCallId =
                        if (remoteMessage.data.containsKey("VoiceCallId")) remoteMessage.data["VoiceCallId"] else ""

                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("VoiceCallId", voiceCallId)
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallStatusIntent.putExtra("Status", "end")
                    voiceCallStatusIntent.putExtra("message", remoteMessage.data["message"])
                    if (Constant.IS_VIDEO_GROUP_CALLING_RUNNING) {
                        voiceCallStatusIntent.action = "group_video_call_status"
                    } else {
                        voiceCallStatusIntent.action = "group_call_status"
                    }
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("MissedCall", ignoreCase = true)) {
                    // The companion helper always posts with id 118, so only the newest missed
                    // call stays visible.
                    missedCallNotification(this, remoteMessage.data["message"])
                } else if (messageType.equals("ReportGallery", ignoreCase = true)
                    || messageType.equals("TagGallery", ignoreCase = true)
                ) {
                    // ReportGallery and TagGallery share this branch. The receiver tells them
                    // apart by notificationType, which keeps the Type spelling exactly as it
                    // arrived. Note that the user key read here is UserId, not UserID.
                    AppUtils.increaseNotificationCounter(this)
                    val gallaryMessage = if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val galleryId = remoteMessage.data["GalleryId"]
                    val userId = remoteMessage.data["UserId"]
                    val notificationId = AppUtils.randomColor
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", messageType)
                    intent.putExtra("GalleryId", galleryId)
                    intent.putExtra("UserId", userId)
                    val title = resources.getString(R.string.app_name)
                    displayCustomNotification(title, gallaryMessage, intent, notificationId)
                }/*Tag user in existing or new comment. */ else if (messageType.equals(
                        "TagComment", ignoreCase = true
                    )
                ) {
                    // Same as the gallery branch above, with CommentId added so that a tap can
                    // point at the tagged comment.
                    AppUtils.increaseNotificationCounter(this)
                    val gallaryMessage = if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val galleryId = remoteMessage.data["GalleryId"]
                    val commentId = remoteMessage.data["CommentId"]
                    val userId = remoteMessage.data["UserId"]
                    val notificationId = AppUtils.randomColor
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", messageType)
                    intent.putExtra("GalleryId", galleryId)
                    intent.putExtra("CommentId", commentId)
                    intent.putExtra("UserId", userId)
                    val title = resources.getString(R.string.app_name)
                    displayCustomNotification(title, gallaryMessage, intent, notificationId)
                } else if (messageType.equals("VideoCameraSwitch", ignoreCase = true)) {
                    // A camera switch goes out on the same action as GroupCallCamera and is told
                    // apart by the switchCamera extra. userID is the fixed text 0, and Status
                    // carries CameraType or an empty string.
                    val voiceCallId =
                        if (remoteMessage.data.containsKey("VoiceCallId")) remoteMessage.data["VoiceCallId"] else ""
                    val cameraType =
                        if (remoteMessage.data.containsKey("CameraType")) remoteMessage.data["CameraType"] else ""

                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("VoiceCallId", voiceCallId)
                    voiceCallStatusIntent.putExtra("switchCamera", messageType)
                    voiceCallStatusIntent.putExtra("Status", cameraType)
                    voiceCallStatusIntent.putExtra("userID", "0")
                    voiceCallStatusIntent.action = "group_video_call_camera_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("AlbumMediaLike", ignoreCase = true) || messageType.equals(
                        "AlbumMediaComment",
                        ignoreCase = true
                    )
                ) {
                    // Likes and comments on album media share this branch. The receiver gets only
                    // the type and MediaId.
                    AppUtils.increaseNotificationCounter(this)
                    val gallaryMessage = if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val mediaId = remoteMessage.data["MediaId"]
                    val notificationId = AppUtils.randomColor
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", messageType)
                    intent.putExtra("MediaId", mediaId)
                    val title = resources.getString(R.string.app_name)
                    displayCustomNotification(title, gallaryMessage, intent, notificationId)
                } else if (messageType.equals("NewMemberAdded", ignoreCase = true)) {
                    // A new member joining is reported on the ordinary group_call_status action
                    // with Status NewMemberAdded. Listeners on that action must therefore tell
                    // joins apart from call statuses by the Status value.
                    val voiceCallNewMemberStatusIntent = Intent()
                    voiceCallNewMemberStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallNewMemberStatusIntent.putExtra("ImageUrl", remoteMessage.data["ImageUrl"])
                    voiceCallNewMemberStatusIntent.putExtra("Name", remoteMessage.data["Name"])
                    voiceCallNewMemberStatusIntent.putExtra("Status", "NewMemberAdded")
                    voiceCallNewMemberStatusIntent.putExtra("GroupID", remoteMessage.data["GroupID"])
                    voiceCallNewMemberStatusIntent.action = "group_call_status"
                    sendBroadcast(voiceCallNewMemberStatusIntent)
                } else if (messageType.equals("VideoNewMemberAdded", ignoreCase = true)) {
                    // The video counterpart of the branch above, on the video status action with
                    // Status VideoNewMemberAdded.
                    val voiceCallNewMemberStatusIntent = Intent()
                    voiceCallNewMemberStatusIntent.putExtra("userID", remoteMessage.data["UserID"])
                    voiceCallNewMemberStatusIntent.putExtra("ImageUrl", remoteMessage.data["ImageUrl"])
                    voiceCallNewMemberStatusIntent.putExtra("Name", remoteMessage.data["Name"])
                    voiceCallNewMemberStatusIntent.putExtra(
                        "Status",
                        "VideoNewMemberAdded"
                    )
                    voiceCallNewMemberStatusIntent.putExtra("GroupID", remoteMessage.data["GroupID"])
                    voiceCallNewMemberStatusIntent.action = "group_video_call_status"
                    sendBroadcast(voiceCallNewMemberStatusIntent)
                } else if (messageType.equals("Birthday", ignoreCase = true) || messageType.equals(
                        "Anniversary",
                        ignoreCase = true
                    )
                ) {
                    // Title and message both come from the payload, and a tap opens SplashActivity
                    // through displayCustomNotificationPortalList.
                    AppUtils.increaseNotificationCounter(this)
                    val message =
                        if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val title = if (remoteMessage.data.containsKey("title")) remoteMessage.data["title"] else ""
                    val notificationId = AppUtils.randomColor
                    val notifyIntent = Intent(this, SplashActivity::class.java)
                    displayCustomNotificationPortalList(title, message, notifyIntent, AppUtils.randomColor)
                } else if (messageType.equals("ShopItem", ignoreCase = true)) {
                    // The item id travels to the receiver under the extra key shopItemID.
                    AppUtils.increaseNotificationCounter(this)
                    val gallaryMessage = if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val shopItemID = remoteMessage.data["ItemId"]
                    val notificationId = AppUtils.randomColor
                    val intent = Intent(this, NotificationBroadcastReceiver::class.java)
                    intent.putExtra("notificationType", messageType)
                    intent.putExtra("shopItemID", shopItemID)
                    val title = resources.getString(R.string.app_name)
                    displayCustomNotification(title, gallaryMessage, intent, notificationId)
                } else if (messageType.equals(
                        "DeleteChat",
                        ignoreCase = true
                    )
                ) {
                    // StanzaId is a comma-separated list. Each id is quoted with
                    // DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles
                    // any quote inside; for StanzaId a1,b2 the loop builds 'a1','b2', with the
                    // trailing comma removed below. A missing key splits into one empty id, which
                    // is quoted as ''.
                    val ids = if (remoteMessage.data.containsKey("StanzaId")) remoteMessage.data["StanzaId"] else ""
                    var recordIDs = StringBuilder()
                    val items: List<String> = ids!!.split(",".toRegex())
                    for (i in items.indices) {
                        recordIDs.append(DatabaseUtils.sqlEscapeString(items[i])).append(",")
                    }
                    // At first, record is only used for the trailing-comma test. Further down it
                    // is reused to hold the deleted-message preview text.
                    var record = recordIDs.toString()
                    if (record.endsWith(",")) {
                        recordIDs = StringBuilder(
                            recordIDs.substring(
                                0,
                                recordIDs.length - 1
                            )
                        )
                    }
                    Logger.e(TAG, "db ids  record value:: $recordIDs")
                    val localStorageChat = XMPPLocalStorageChat(PortalApp.context)
                    // The quoted list is passed to deleteMessageFromList as a single string, so
                    // its form of quoted ids joined by commas has to stay as built above.
                    localStorageChat.deleteMessageFromList(recordIDs.toString())
                    val receiverId =
                        if (remoteMessage.data.containsKey("From")) remoteMessage.data["From"] else ""
                    // The activity PortalApp reports as current receives the raw, unquoted ids and
                    // the sender through onDeleteRefresh. When From is missing, receiverId is an
                    // empty string rather than null.
                    if (PortalApp.instance.currentActivity != null) {
                        val parentActivity = PortalApp.instance.currentActivity
                        parentActivity?.onDeleteRefresh(items, receiverId!!)
                    }
                    if (receiverId != null) {
                        // If the last stored message of this chat is among the deleted ids, the
                        // conversation preview is rewritten to an emoji from
                        // AppUtils.getEmojiByUnicode followed by the deleted-message text.
                        // receiverId goes through toInt here, so an empty or non-numeric From
                        // throws NumberFormatException.
                        val lastMessageStanzaId = localStorageChat.getLastMessageStanzaId(receiverId)
                        if (lastMessageStanzaId != null) {
                            if (recordIDs.contains(lastMessageStanzaId)) {
                                record = AppUtils.getEmojiByUnicode(0x1F6AB) + " " + "This message was deleted"
                                val conversationId = localStorageChat.getConversationId(PreferenceManager.getIntPreference(PortalApp.context, "userID"), receiverId.toInt())
                                val local = XMPPLocalStorageChat(PortalApp.context)
                                local.updateMessageAsDeleted(conversationId, record)
                            }
                        }
                    }
                } else if (messageType.equals("AudioCallStatusRinging", ignoreCase = true)) {
                    // This reads the key userID, with a lowercase d, while most branches read
                    // UserID. Map lookups are case-sensitive, so these are different keys. Status
                    // callStatus marks the ringing report.
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["userID"])
                    voiceCallStatusIntent.putExtra("message", remoteMessage.data["message"])
                    voiceCallStatusIntent.putExtra("Status", "callStatus")
                    voiceCallStatusIntent.action = "group_call_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("VideoCallStatusRinging", ignoreCase = true)) {
                    // The video ringing report carries no message extra, only userID and Status
                    // callStatus.
                    val voiceCallStatusIntent = Intent()
                    voiceCallStatusIntent.putExtra("userID", remoteMessage.data["userID"])
                    voiceCallStatusIntent.putExtra("Status", "callStatus")
                    voiceCallStatusIntent.action = "group_video_call_status"
                    sendBroadcast(voiceCallStatusIntent)
                } else if (messageType.equals("XMPPConnect", ignoreCase = true)) {
                    // The "Message" value holds the chat message as JSON
                    val chatContent = if (remoteMessage.data.containsKey("Message")) remoteMessage.data["Message"] else ""
                    // Gson throws on malformed JSON, and nothing in this method catches that
                    // exception.
                    if (AppUtils.isStrNotNull(chatContent)) {
                        val gson = Gson()
                        val msgObj: MessageBean.ChatMessage = gson.fromJson(chatContent, MessageBean.ChatMessage::class.java)

                        // notify only when the XMPP connection cannot deliver the message itself
                        val display: Boolean =
                            MyXMPP.connection == null || !MyXMPP.connection!!.isConnected || !MyXMPP.connection!!.isAuthenticated
                        Logger.d(TAG, "displayNotification - $display")

                        if (display) {
                            handleNotificationForXMPPChat(msgObj)
                        }
                    }
                } else if (messageType.equals("FriendBirthday", ignoreCase = true) || messageType.equals(
                        "FriendAnniversary",
                        ignoreCase = true
                    )
                ) {
                    // Unlike Birthday, this notification goes to NotificationBroadcastReceiver. It
                    // carries the friend's id, chat user name, display name and profile image
                    // under extra keys spelled exactly as written, including the key that contains
                    // spaces.
                    AppUtils.increaseNotificationCounter(this)
                    val message =
                        if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val title =
                        if (remoteMessage.data.containsKey("title")) remoteMessage.data["title"]!! else ""
                    val userId = if (remoteMessage.data.containsKey("UserID")) remoteMessage.data["UserID"] else ""
                    val ejjaberUserName =
                        if (remoteMessage.data.containsKey("ejjaberUserName")) remoteMessage.data["ejjaberUserName"] else ""
                    val userDisplayName = if (remoteMessage.data.containsKey("displayName")) remoteMessage.data["displayName"] else ""
                    val userProfile =
                        if (remoteMessage.data.containsKey("apiProfileImage")) remoteMessage.data["apiProfileImage"] else ""
                    val notificationId = AppUtils.randomColor
                    val notifyIntent = Intent(this, NotificationBroadcastReceiver::class.java)
                    notifyIntent.putExtra("notificationType", messageType)
                    notifyIntent.putExtra("UserId", userId)
                    notifyIntent.putExtra("Ejjaberd User Name", ejjaberUserName)
                    notifyIntent.putExtra("UserName", userDisplayName)
                    notifyIntent.putExtra("ProfileImage", userProfile)
                    displayCustomNotification(title, message, notifyIntent, notificationId)
                } else if (messageType.equals("VersionUpdate", ignoreCase = true)) {
                    // A tap fires an ACTION_VIEW intent for the URI held in a string resource. It
                    // is shown through displayCustomNotificationPortalList, so it opens directly
                    // rather than via the receiver.
                    AppUtils.increaseNotificationCounter(this)
                    val message =
                        if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
                    val title =
                        if (remoteMessage.data.containsKey("title")) remoteMessage.data["title"] else ""
                    val notificationId = AppUtils.randomColor
                    val uri =
                        Uri.parse(PortalApp.context.getString(R.string.playstore_link_of_pm_app))
                    val notifyIntent = Intent(Intent.ACTION_VIEW, uri)
                    displayCustomNotificationPortalList(title, message, notifyIntent, AppUtils.randomColor)
                } else if (messageType.equals("Block", ignoreCase = true)) {
                    // BlockedBy must be numeric: a missing key gives an empty string and toInt
                    // throws. The block flag 1 is stored through receiverBlockAndUnblockUserUpdate
                    // before the current activity, if there is one, is told through
                    // onBlockByReceiverUpdate.
                    val blockedBy: String? = if (remoteMessage.data.containsKey("BlockedBy")) remoteMessage.data["BlockedBy"] else ""
                    AppUtils.receiverBlockAndUnblockUserUpdate(PortalApp.context, 1, blockedBy!!.toInt())
                    val parentActivity = PortalApp.instance.currentActivity
                    parentActivity?.onBlockByReceiverUpdate(blockedBy.toInt(), true)
                } else if (messageType.equals("UnBlock", ignoreCase = true)) {
                    // The same flow as Block, storing flag 0 and passing false to the current
                    // activity.
                    val blockedBy: String? = if (remoteMessage.data.containsKey("BlockedBy")) remoteMessage.data["BlockedBy"] else ""
                    AppUtils.receiverBlockAndUnblockUserUpdate(PortalApp.context, 0, blockedBy!!.toInt())
                    val parentActivity = PortalApp.instance.currentActivity
                    parentActivity?.onBlockByReceiverUpdate(blockedBy.toInt(), false)
                } else {
                    // Any Type not matched above falls back to the same plain SplashActivity
                    // notification used for an empty Type.
                    try {
                        val message: String? =
                            if (remoteMessage.data.containsKey("Message"))
                                remoteMessage.data["Message"]
                            else if (remoteMessage.data.containsKey("message"))
                                remoteMessage.data["message"]
                            else
                                ""
                        openApp(message)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Turns an XMPP chat message received by push into a ChatMemberBean for the grouped chat
     * notification. Group messages are keyed by groupId and one-to-one messages by the sender's
     * user id. sendNotificationGroup uses that key both for the MyXMPP message list and as the
     * notification id, so all messages of one chat stack in one notification. A null message
     * returns without doing anything.
     */
    private fun handleNotificationForXMPPChat(chatMessage: MessageBean.ChatMessage?) {

        if (chatMessage == null) {
            return
        }

        // The empty-string prefix turns the id into text. It must be numeric, because the
        // one-to-one branch and sendNotificationGroup both call toInt on it.
        val contactId = if (chatMessage.isGroupChat) "" + chatMessage.groupId else "" + chatMessage.userIdSender

        val chatMemberBean = ChatMemberBean()
        chatMemberBean.userImage = chatMessage.profilePicture // profile image of the sender
        chatMemberBean.unreadCounter = 0
        chatMemberBean.isFriend = true // a received message counts as coming from a friend
        chatMemberBean.isRequested = 0
        // Stamped with the local current time in yyyy-MM-dd HH:mm:ss. chatMessageNotification
        // fills the same field from AppUtils.currentUTCFullDate instead.
        chatMemberBean.time = AppUtils.getCurrentTimeForDate("yyyy-MM-dd HH:mm:ss")

        val message: String
        if (chatMessage.isGroupChat) {
            chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
            chatMemberBean.userDisplayName = chatMessage.groupName
            chatMemberBean.groupId = chatMessage.groupId
            // The preview comes from XMPPHelper.getLastMessage, which receives the mime type, the
            // body, the sender's display name and whether the chat is a group.
            message = XMPPHelper.getLastMessage(chatMessage.mimeType, chatMessage.message, chatMessage.displayNameSender, chatMessage.isGroupChat)
            chatMemberBean.lastMessage = message
        } else {
            chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
            chatMemberBean.userId = contactId.toInt() // participant userId
            chatMemberBean.userDisplayName = chatMessage.displayNameSender // sender display name
            chatMemberBean.ejjaberUserName = chatMessage.xmppUserNameSender // sender userName
            message = XMPPHelper.getLastMessage(chatMessage.mimeType, chatMessage.message, chatMessage.displayNameSender, false)
            chatMemberBean.lastMessage = message
        }

        // Constant.FROM_VIEW_CHAT_NOTIFICATION becomes the fromView extra of the home screen intent.
        sendNotificationGroup(
            PortalApp.context,
            message,
            Constant.FROM_VIEW_CHAT_NOTIFICATION,
            chatMemberBean,
            contactId
        )

    }

    /**
     * Stores one chat member for the logged-in user by wrapping it in a one-element list for
     * addAsyncDataInPMChatMember. Both the storage object and the call use PortalApp.context.
     */
    fun addRecordMemberTable(
        context: Context?, chatMemberBean: ChatMemberBean
    ) {
        val userId: Int = PreferenceManager.getIntPreference(
            PortalApp.context,
            "userID"
        )
        val memberList = ArrayList<ChatMemberBean>()
        memberList.add(chatMemberBean)
        val localStorageChat = XMPPLocalStorageChat(PortalApp.context)
        localStorageChat.addAsyncDataInPMChatMember(
            PortalApp.context,
            userId,
            memberList,
            chatMemberBean.contactType,  // contact type
            false,
            null
        )
    }

    /**
     * Shows the app name as the title and the given text as the body. A tap opens SplashActivity.
     */
    private fun openApp(message: String?) {
        val notifyIntent = Intent(this, SplashActivity::class.java)
        val title = resources.getString(R.string.app_name)
        displayCustomNotificationPortalList(title, message, notifyIntent, AppUtils.randomColor)
    }

    private fun calenderEventReminder(remoteMessage: RemoteMessage, calenderEvent: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        val message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        val intent = Intent(this, NotificationBroadcastReceiver::class.java)
        val title = resources.getString(R.string.app_name)
        displayCustomNotification(title, message, intent, AppUtils.randomColor)
    }

    /**
     * Subscribe and Unsubscribe read the capitalised Message key and get the same plain
     * notification. The type passed in does not change what is shown.
     */
    private fun subscriptionNotification(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        val message =
            if (remoteMessage.data.containsKey("Message")) remoteMessage.data["Message"] else ""
        val intent = Intent(this, NotificationBroadcastReceiver::class.java)
        val title = resources.getString(R.string.app_name)
        displayCustomNotification(title, message, intent, AppUtils.randomColor)
    }

    /**
     * ReceverId is read with the spelling the payload uses. The read-all broadcast goes out only
     * when the app is in the foreground, the chat view is showing, and the open chat is with this
     * receiver or no receiver is set. In any other state the event is dropped and nothing is kept
     * for later.
     */
    private fun notificationReadAll(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        val receiverId = if (remoteMessage.data.containsKey("ReceverId")) remoteMessage.data["ReceverId"] else ""

        val isAppIsInBackground = AppUtils.isAppIsInBackground(applicationContext)
        if (!isAppIsInBackground && ChatFragment.isOnChatView && (ChatFragment.chatReceiverId.equals(
                receiverId, ignoreCase = true
            ) || !AppUtils.isStrNotNull(ChatFragment.chatReceiverId))
        ) {
            val readAllIntent = Intent("readAllNotification")
            readAllIntent.putExtra("receiverId", receiverId)
            LocalBroadcastManager.getInstance(this).sendBroadcast(readAllIntent)
        }
    }

    /**
     * For the two callers in this class the type test always holds. Both types get a plain
     * notification with a random id and only the extras that displayCustomNotification adds.
     */
    private fun acceptRejectCalenderEvent(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        val message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        if (messageType.equals("CalendarEventReject", ignoreCase = true)
            || messageType.equals("CalendarEventAccept", ignoreCase = true)
        ) {
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            val title = resources.getString(R.string.app_name)
            displayCustomNotification(title, message, intent, AppUtils.randomColor)
        }
    }

    /**
     * ReceiverID defaults to 0 when absent and must be numeric when present. Open chat screens
     * hear about the delivery through the local pushNotification broadcast; with none registered,
     * the event is lost.
     */
    private fun chatDeliveryNotification(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        var receiverId = 0
        if (remoteMessage.data.containsKey("ReceiverID")) {
            receiverId = (remoteMessage.data["ReceiverID"])!!.toInt()
        }
        val deliveryReportIntent = Intent("pushNotification")
        deliveryReportIntent.putExtra("pushNotificationType", "chatDeliveryNotification")
        deliveryReportIntent.putExtra("ReceiverID", receiverId)
        LocalBroadcastManager.getInstance(this).sendBroadcast(deliveryReportIntent)
    }

    /**
     * The same as the delivery report, but the id is read from UserID and the pushNotificationType
     * is the string passed in.
     */
    private fun viewChatNotification(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        var receiverId = 0
        if (remoteMessage.data.containsKey("UserID")) {
            receiverId = (remoteMessage.data["UserID"])!!.toInt()
        }
        val viewChatIntent = Intent("pushNotification")
        viewChatIntent.putExtra("pushNotificationType", messageType)
        viewChatIntent.putExtra("ReceiverID", receiverId)
        LocalBroadcastManager.getInstance(this).sendBroadcast(viewChatIntent)
    }

    /**
     * A tap opens PortalListActivity directly, with the extras from=activity and From
     * View=sharedPortal.
     */
    private fun sharePortal(remoteMessage: RemoteMessage, messageType: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        val message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        val notifyIntent = Intent(this, PortalListActivity::class.java)
        notifyIntent.putExtra("from", "activity")
        notifyIntent.putExtra("From View", "sharedPortal")
        val title = resources.getString(R.string.app_name)
        displayCustomNotificationPortalList(title, message, notifyIntent, AppUtils.randomColor)
    }

    /**
     * Handles a chat message delivered by push. IsGroup 0 means one-to-one, keyed by UserID; 1
     * means a group, keyed by GroupID; any other value leaves the key empty. Messages from the
     * logged-in user are dropped. Otherwise the chat counters rise and a member row and a message
     * row are written. Then either a matching open chat screen gets the message bean by local
     * broadcast, or a grouped notification is posted.
     */
    private fun chatMessageNotification(remoteMessage: RemoteMessage, notificationTypeChatMessage: String) {
        val userId = PreferenceManager.getIntPreference(this, "userID")
        if (userId == 0) {
            return
        }

        var userProfile: String?
        val isGroupMessage: String =
            if (remoteMessage.data.containsKey("IsGroup")) remoteMessage.data["IsGroup"]!! else "0"
        val fromUserId: String =
            if (remoteMessage.data.containsKey("UserID")) remoteMessage.data["UserID"]!! else ""
        // Defaults to the name of the TEXT mime type. A MessageType value is used as it arrives,
        // so the checks below compare it with ChatMimeType names as strings.
        var messageType: String = "" + ChatMimeType.TEXT.toString()
        if (remoteMessage.data.containsKey("MessageType")) {
            messageType = "" + remoteMessage.data["MessageType"]
        }
        val message: String =
            if (remoteMessage.data.containsKey("Message")) remoteMessage.data["Message"]!! else ""
        var userDisplayName: String =
            if (remoteMessage.data.containsKey("DisplayName")) "" + remoteMessage.data["DisplayName"] else ""
        var lastMsgTitle = ""
        var ejjaberUserId = ""
        if (isGroupMessage.equals("0", ignoreCase = true)) {
            ejjaberUserId = fromUserId // fromUserId in one to one chat
            // Example: a one-to-one text hi stores hi. A group text hi from display name D stores
            // D : hi. A non-text message stores its mime type name instead of its body, with the D
            // : prefix in groups.
            lastMsgTitle = if (messageType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true)
            ) message else messageType
        } else if (isGroupMessage.equals("1", ignoreCase = true)) {
            ejjaberUserId = "" + remoteMessage.data["GroupID"]
            lastMsgTitle = if (messageType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true)) {
                userDisplayName + " : " + message
            } else userDisplayName + " : " + messageType
        }
        // ignore messages sent by the logged in user
        if (("" + userId).equals(ejjaberUserId, ignoreCase = true)) {
            return
        }
        userProfile =
            if (remoteMessage.data.containsKey("FilePath")) remoteMessage.data["FilePath"] else ""
        // UnreadMessage, IsRequested and ChatID go through toInt and throw on non-numeric values.
        // IsRead and IsFriend use toBoolean, which is true only for the text true in any case, so
        // a value of 1 reads as false. IsFriend defaults to true when the key is missing.
        val unreadMsgCount = if (remoteMessage.data.containsKey("UnreadMessage")) remoteMessage.data["UnreadMessage"]!!.toInt() else 0
        val isRead = if (remoteMessage.data.containsKey("IsRead")) remoteMessage.data["IsRead"].toBoolean() else false
        val chatId = if (remoteMessage.data.containsKey("ChatID")) remoteMessage.data["ChatID"] else "0"
        val isFriend = if (remoteMessage.data.containsKey("IsFriend")) remoteMessage.data["IsFriend"].toBoolean() else true
        val isRequested = if (remoteMessage.data.containsKey("IsRequested")) remoteMessage.data["IsRequested"]!!.toInt() else 0

        // increaseChatmsgCounter runs for every message that passes the self check. Then either
        // the GroupMsgCount or the SingleMsgCount preference goes up by one; any IsGroup value
        // other than 1 counts as a single chat.
        AppUtils.increaseChatmsgCounter(this)
        if (isGroupMessage.equals("1", ignoreCase = true)) {
            val groupCount = PreferenceManager.getIntPreference(this, "GroupMsgCount") + 1
            PreferenceManager.setIntPreference(this, "GroupMsgCount", groupCount)

        } else {

            val singleChatCount = PreferenceManager.getIntPreference(this, "SingleMsgCount") + 1
            PreferenceManager.setIntPreference(this, "SingleMsgCount", singleChatCount)
        }
        val caption = if (remoteMessage.data.containsKey("Caption")) remoteMessage.data["Caption"] else ""

        // The bean is marked as received from another user, already sent, and stamped with the
        // current time. For groups, fromUserId is replaced by the group id and the sender moves to
        // userId. addDataInPMChatMsgList later uses fromUserId as the chat key.
        val offlineChatBean = ChatMessageBean()
        offlineChatBean.sendType = messageType
        offlineChatBean.message = message
        offlineChatBean.viewType = NewChatAdapter.VIEW_TYPE_TEXT_MESSAGE_OTHER
        offlineChatBean.timeStamp = AppUtils.currentTime
        offlineChatBean.fromUserId = fromUserId
        // FilePath fills the message bean's filePath. The member bean below takes its image from
        // ProfileImage instead.
        offlineChatBean.filePath = userProfile!!
        offlineChatBean.unreadCounter = unreadMsgCount
        offlineChatBean.displayDate = AppUtils.currentDisplayDate
        offlineChatBean.isMessageRead = isRead
        offlineChatBean.isMessageSent = true
        // ChatID defaults to the text 0, and a non-numeric value throws here.
        offlineChatBean.chatID = chatId!!.toInt()
        offlineChatBean.lastMessage = lastMsgTitle
        offlineChatBean.caption = caption!!
        if (isGroupMessage.equals("0", ignoreCase = true)) {
            offlineChatBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
            offlineChatBean.displayName = userDisplayName

        } else if (isGroupMessage.equals("1", ignoreCase = true)) {
            offlineChatBean.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
            if (remoteMessage.data.containsKey("GroupID")) {
                val groupId = remoteMessage.data["GroupID"]!!
                offlineChatBean.fromUserId = groupId
                offlineChatBean.userId = fromUserId
                offlineChatBean.displayName = userDisplayName
            }
        }
        // From here on, lastMsgTitle is the notification line: display name, a colon, then the
        // text, or the GIF mime name for GIF messages. The message bean keeps the earlier preview.
        // Example: a one-to-one text hi from D is shown as D : hi.
        lastMsgTitle =
            if (messageType == ChatMimeType.GIF_IMAGE.toString()
            ) userDisplayName + " : " + ChatMimeType.GIF_IMAGE.toString() else userDisplayName + " : " + message

        userProfile =
            if (remoteMessage.data.containsKey("ProfileImage")) remoteMessage.data["ProfileImage"]!! else ""
        val chatMemberBean = ChatMemberBean()
        chatMemberBean.userImage = userProfile
        chatMemberBean.unreadCounter = unreadMsgCount
        chatMemberBean.lastMessage = message
        chatMemberBean.isFriend = isFriend
        chatMemberBean.isRequested = isRequested
        chatMemberBean.time = AppUtils.currentUTCFullDate
        if (isGroupMessage.equals("0", ignoreCase = true)) {
            chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
            // For one-to-one chats the key is UserID, which must be numeric for toInt. The group
            // branch below needs a numeric GroupID in the same way.
            chatMemberBean.userId = ejjaberUserId.toInt()
            chatMemberBean.userDisplayName = userDisplayName

        } else if (isGroupMessage.equals("1", ignoreCase = true)) {
            chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
            chatMemberBean.groupId = ejjaberUserId.toInt()
            // In groups, GroupName replaces the sender's name as the member's display name when
            // present. The notification line above still uses the sender's name.
            userDisplayName =
                if (remoteMessage.data.containsKey("GroupName")) "" + remoteMessage.data["GroupName"] else userDisplayName
            chatMemberBean.userDisplayName = userDisplayName

        }

        // Both rows are written before deciding how to present the message, so local storage holds
        // it whether the screen or a notification handles it.
        addDataInPMChatList(chatMemberBean)

        addDataInPMChatMsgList(offlineChatBean)

        // The message goes to the open screen only when the app is in the foreground, a chat or
        // chat-member view is showing, and the open chat is this one or none is selected.
        // Otherwise a grouped notification is posted and pushIncreaseCount is broadcast locally.
        val isAppIsInBackground = AppUtils.isAppIsInBackground(applicationContext)
        if (!isAppIsInBackground && (ChatFragment.isOnChatView || NewChatFragment.isOnChatMemberView) && (ChatFragment.chatReceiverId.equals(
                ejjaberUserId,
                ignoreCase = true
            ) || !AppUtils.isStrNotNull(ChatFragment.chatReceiverId))
        ) {
            val offlineChat = Intent("pushNotification")
            offlineChat.putExtra("pushNotificationType", "pushNotificationMessage")
            // The cast selects the Serializable overload of putExtra. If ChatMessageBean were not
            // Serializable, the cast would throw ClassCastException.
            offlineChat.putExtra("offlineChatBean", offlineChatBean as Serializable)
            LocalBroadcastManager.getInstance(this).sendBroadcast(offlineChat)
        } else {
            sendNotificationGroup(this, lastMsgTitle, Constant.FROM_VIEW_CHAT_NOTIFICATION, chatMemberBean, ejjaberUserId)
            val increaseCountIntent = Intent("pushIncreaseCount")
            LocalBroadcastManager.getInstance(this).sendBroadcast(increaseCountIntent)
        }
    }

    /**
     * Wraps the member in a one-element list for addAsyncDataInPMChatMember, keyed to the
     * logged-in user and the bean's contact type.
     */
    private fun addDataInPMChatList(newContact: ChatMemberBean) {

        Logger.e(TAG, "chatMemberBean ::: $newContact")

        val userId: Int = PreferenceManager.getIntPreference(this, "userID")
        val recordsList = ArrayList<ChatMemberBean>()

        recordsList.add(newContact)
        val localStorageChat = XMPPLocalStorageChat(this)
        localStorageChat.addAsyncDataInPMChatMember(
            this, userId, recordsList, newContact.contactType, false, null
        )
    }

    /**
     * The chat key passed on is fromUserId as an Int, which holds the group id for group messages.
     * A null or non-numeric fromUserId throws here.
     */
    private fun addDataInPMChatMsgList(chatModel: ChatMessageBean) {
        val userId: Int = PreferenceManager.getIntPreference(this, "userID")
        val recordsList = ArrayList<ChatMessageBean>()

        recordsList.add(chatModel)
        val localStorageChatMessages = LocalStorageChatMessages(this)
        localStorageChatMessages.addDataInPMChatMsgTable(
            this,
            userId,
            recordsList,
            chatModel.fromUserId!!.toInt(),
            chatModel.contactType,
            false
        )
    }

    /**
     * Builds the text for the create, update and EventReminder types from UserName, EventName and
     * EventDate; the other types keep the payload message. EventDate is read as yyyy-MM-dd
     * HH:mm:ss and formatted twice by AppUtils, once as MMMM d, yyyy and once as hh:mm a.
     * NotificationID and EventID default to 0 and throw when non-numeric.
     */
    private fun calenderEvent(remoteMessage: RemoteMessage, notificationTypeCreateEvent: String) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        var message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"]!! else ""

        val userName =
            if (remoteMessage.data.containsKey("UserName")) remoteMessage.data["UserName"] else ""
        val eventName =
            if (remoteMessage.data.containsKey("EventName")) remoteMessage.data["EventName"] else ""
        val eventDate =
            if (remoteMessage.data.containsKey("EventDate")) remoteMessage.data["EventDate"]!! else ""
        val notificationId =
            if (remoteMessage.data.containsKey("NotificationID")) remoteMessage.data["NotificationID"]!!.toInt() else 0
        val eventId =
            if (remoteMessage.data.containsKey("EventID")) remoteMessage.data["EventID"]!!.toInt() else 0
        val month_date = AppUtils.displayTime(eventDate, "yyyy-MM-dd HH:mm:ss", "MMMM d, yyyy")
        val eventTime =
            AppUtils.getConvertedFormat(eventDate, "yyyy-MM-dd HH:mm:ss", "hh:mm a")
        // a date containing digits is prefixed with "on"
        if (notificationTypeCreateEvent.equals("CreateCalendarEvent", ignoreCase = true)) {
            // Example: UserName U and EventName E give U created E event on, then the formatted
            // date, two spaces, at, and the time such as 02:30 PM. The doubled space is part of
            // the literal.
            if (month_date.matches(Regex(".*[0-9].*"))) {
                message =
                    userName + " created " + eventName + " event " + "on " + month_date + "  " + "at " + eventTime
            } else {
                message =
                    userName + " created " + eventName + " event " + month_date + "  " + "at " + eventTime
            }
        } else if (notificationTypeCreateEvent.equals(
                "UpdateCalendarEvent",
                ignoreCase = true
            )
        ) {
            if (month_date.matches(Regex(".*[0-9].*"))) {
                message =
                    userName + " Updated " + eventName + " event " + "on " + month_date + "  " + "at " + eventTime
            } else {
                message =
                    userName + " Updated " + eventName + " event " + month_date + "  " + "at " + eventTime
            }
        } else if (notificationTypeCreateEvent.equals(
                "EventReminder",
                ignoreCase = true
            )
        ) {
            // Reminder text names only the event, without the user name.
            if (month_date.matches(Regex(".*[0-9].*"))) {
                message = eventName + " will start on " + month_date + "  " + "at " + eventTime
            } else {
                message = eventName + " will start " + month_date + "  " + "at " + eventTime
            }
        }

        // Only create and update events get action buttons; Reminder and EventReminder get a
        // plain notification, and Delete and UpdateCalendarEventInfo post nothing.
        if (notificationTypeCreateEvent.equals("CreateCalendarEvent", ignoreCase = true)
            || notificationTypeCreateEvent.equals(
                "UpdateCalendarEvent",
                ignoreCase = true
            )
        ) {
            // For create and update, the server's NotificationID is both the notification id and
            // the content request code, so a later push with the same id replaces the earlier
            // notification. The empty status argument makes displayCustomNotificationAction add
            // the event buttons.
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            intent.putExtra("notificationType", notificationTypeCreateEvent)
            intent.putExtra("notificationId", notificationId)
            intent.putExtra("eventId", eventId)
            val title = resources.getString(R.string.app_name)
            displayCustomNotificationAction(title, message, intent, notificationId, notificationTypeCreateEvent, "")
        } else if (notificationTypeCreateEvent.equals("Reminder", ignoreCase = true)
            || notificationTypeCreateEvent.equals("EventReminder", ignoreCase = true)
        ) {
            // Reminders carry eventId but no notificationId extra, and are shown under a fresh
            // random id each time.
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            intent.putExtra("notificationType", notificationTypeCreateEvent)
            intent.putExtra("eventId", eventId)
            val title = resources.getString(R.string.app_name)
            displayCustomNotification(title, message, intent, AppUtils.randomColor)
        }
    }

    /**
     * Deletes the friend named by UserID from pm_friend for the logged-in user; a missing UserID
     * gives 0. Example: UserID 42 with logged-in user 7 builds friend_user_id = 42 AND user_id =
     * 7.
     */
    private fun deleteFriend(remoteMessage: RemoteMessage) {
        if (PreferenceManager.getIntPreference(this, "userID") == 0) {
            return
        }
        var friend_userId = 0
        if (remoteMessage.data.containsKey("UserID")) {
            friend_userId = (remoteMessage.data["UserID"])!!.toInt()
        }
        val whereCond = "friend_user_id = " + friend_userId + " AND user_id = " + PreferenceManager.getIntPreference(
            this,
            "userID"
        )
        Logger.d(TAG, "deleteFriendFromLocal :: $whereCond")
        // deleteRecordByCustomQuery receives the table name and the raw where string. Both ids are
        // Ints, so the string holds only digits and the fixed words.
        DatabaseHelper.getInstance(this).deleteRecordByCustomQuery(
            "pm_friend",
            whereCond
        )
    }

    /**
     * Nothing is shown when the message text is empty. The server's NotificationID travels as an
     * extra, while the notification itself uses a random id. The FriendRequest type makes
     * displayCustomNotificationAction add Reject and Accept buttons.
     */
    private fun newFriendRequestNotify(remoteMessage: RemoteMessage, messageType: String) {
        val message = if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        val friendId = if (remoteMessage.data.containsKey("UserID")) remoteMessage.data["UserID"]!!.toInt() else 0
        val contactID = if (remoteMessage.data.containsKey("ContactID")) remoteMessage.data["ContactID"]!!.toInt() else 0
        val notificationId = if (remoteMessage.data.containsKey("NotificationID")) remoteMessage.data["NotificationID"]!!.toInt() else 0
        if (AppUtils.isStrNotNull(message)) {
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            intent.putExtra("notificationType", messageType)
            intent.putExtra("fromView", "notification")
            intent.putExtra("friendId", friendId)
            intent.putExtra("contactID", contactID)
            intent.putExtra("notificationId", notificationId)
            val title = resources.getString(R.string.app_name)
            displayCustomNotificationAction(title, message, intent, AppUtils.randomColor, messageType, "")
        }
    }

    /**
     * Reads the portal fields with fallbacks: a missing portalname gives a fixed literal, and a
     * non-numeric portalid is caught and leaves 0. Status, when present, is passed on unchanged as
     * the reject status.
     */
    private fun createPortalNotification(remoteMessage: RemoteMessage) {
        val title = if (remoteMessage.data.containsKey("title")) remoteMessage.data["title"] else ""
        val message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        val presenterName =
            if (remoteMessage.data.containsKey("portalname")) remoteMessage.data["portalname"] else "test"
        var portalId = 0
        if (remoteMessage.data.containsKey("portalid")) {
            try {
                portalId = (remoteMessage.data["portalid"])!!.toInt()
            } catch (e: Exception) {
            }
        }
        var rejectStatus: String? = ""
        if (remoteMessage.data.containsKey("Status")) {
            try {
                rejectStatus = remoteMessage.data["Status"]
            } catch (e: Exception) {
            }
        }
        var dyneamicServer = ""
        if (remoteMessage.data.containsKey("ServerIp")) {
            try {
                dyneamicServer = "" + remoteMessage.data["ServerIp"]
            } catch (e: Exception) {

            }
        }
        var ss_ip = ""
        var ss_domain = ""
        if (remoteMessage.data.containsKey("StreamServer")) {
            try {
                ss_ip = "" + remoteMessage.data["StreamServer"]
            } catch (e: Exception) {

            }
        }
        if (remoteMessage.data.containsKey("StreamDomain")) {
            try {
                ss_domain = "" + remoteMessage.data["StreamDomain"]
            } catch (e: Exception) {

            }
        }
        // The stream server pair is stored on every CreatePortal, even when both values are empty.
        // The dynamic server and the notification follow only when ServerIp is non-empty; without
        // it, nothing is shown.
        AppUtils.setStreamServer(ss_ip, ss_domain)
        if (AppUtils.isStrNotNull(dyneamicServer)) {
            AppUtils.setDynemicServer(dyneamicServer)
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            intent.putExtra("notificationType", "CreatePortal")
            intent.putExtra("sPresenterName", presenterName)
            intent.putExtra("portalId", "" + portalId)
            Logger.d("Status_portal ", rejectStatus + "")
            // portalId serves as both the notification id and the content request code. An empty
            // rejectStatus gives a notification with Reject and Join buttons. Any other value
            // gives a plain notification whose tap sends requestType accept.
            displayCustomNotificationAction(title, message, intent, portalId, "CreatePortal", rejectStatus)
        }
    }

    /**
     * Adds or refreshes the sending user in the local friend table of the logged-in user. For
     * Register and FriendReuestAccepted it also posts a plain notification first. A push whose
     * UserID is the logged-in user returns before anything is shown or stored.
     */
    private fun registerNotify(remoteMessage: RemoteMessage, messageType: String) {
        val loginUserId: Int = PreferenceManager.getIntPreference(this, "userID")
        if (loginUserId == 0) {
            return
        }
        val message =
            if (remoteMessage.data.containsKey("message")) remoteMessage.data["message"] else ""
        val friendUserIdText =
            if (remoteMessage.data.containsKey("UserID")) remoteMessage.data["UserID"] else ""
        // UserID must be present and numeric.
        val friend_userId = friendUserIdText!!.toInt()
        if (loginUserId == friend_userId) {
            return
        }
        if (messageType.equals("Register", ignoreCase = true)
            || messageType.equals("FriendReuestAccepted", ignoreCase = true)
        ) {
            val intent = Intent(this, NotificationBroadcastReceiver::class.java)
            val title = resources.getString(R.string.app_name)
            displayCustomNotification(title, message, intent, AppUtils.randomColor)
        }
        val userDisplayName =
            if (remoteMessage.data.containsKey("DisplayName")) "" + remoteMessage.data["DisplayName"] else ""
        val userProfile =
            if (remoteMessage.data.containsKey("APIProfileImage")) "" + remoteMessage.data["APIProfileImage"] else ""
        val ejjaberUserName =
            if (remoteMessage.data.containsKey("ejjaberUserName")) "" + remoteMessage.data["ejjaberUserName"] else ""
        val isAppIsInBackground = AppUtils.isAppIsInBackground(applicationContext)
        // The pushNotification broadcast with type FriendReuestAccepted goes out for every
        // messageType that reaches this point. It uses the same foreground and open-chat test as
        // chat messages, matched against the UserID text.
        if (!isAppIsInBackground && (ChatFragment.isOnChatView || NewChatFragment.isOnChatMemberView) && (ChatFragment.chatReceiverId.equals(
                friendUserIdText, ignoreCase = true
            ) || !AppUtils.isStrNotNull(ChatFragment.chatReceiverId))
        ) {
            val friendAcceptedIntent = Intent("pushNotification")
            friendAcceptedIntent.putExtra("pushNotificationType", "FriendReuestAccepted")
            LocalBroadcastManager.getInstance(this).sendBroadcast(friendAcceptedIntent)
        }
        try {
            // userName and userDisplayName both receive DisplayName. An exception from storage is
            // printed and the method returns normally.
            val friendList = ArrayList<ContactBean>()
            val friendBean = ContactBean()
            friendBean.userId = friend_userId
            friendBean.userDisplayName = userDisplayName
            friendBean.userImage = userProfile
            friendBean.userName = userDisplayName
            friendBean.ejjaberUserName = ejjaberUserName
            friendList.add(friendBean)
            val localStorage = LocalStorage(this)
            localStorage.addDataInPMFriendTable(
                this,
                loginUserId,
                friendList,
                false,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addUpdateContact(newContact: ContactBean, messageType: String) {
        try {
            val loginUserId: Int = PreferenceManager.getIntPreference(this, "userID")
            if (loginUserId == 0) {
                return
            }
            val recordsList = ArrayList<ContactBean>()
            recordsList.add(newContact)
            if (!messageType.equals("Register", ignoreCase = true)
                && !messageType.equals("FriendReuestAccepted", ignoreCase = true)
                && !messageType.equals("FriendData", ignoreCase = true)
                && messageType.equals("ProfileUpdate", ignoreCase = true)
            ) {
                val cValues = ContentValues()
                cValues.put(
                    "user_email",
                    newContact.userEmail
                )
                cValues.put(
                    "user_first_name",
                    newContact.userFirstName
                )
                cValues.put(
                    "user_last_name",
                    newContact.userLastName
                )
                cValues.put(
                    "user_display_name",
                    newContact.userDisplayName
                )
                cValues.put(
                    "user_image",
                    newContact.userImage
                )
                val whereCond = ("login_user_id = " + loginUserId + " AND "
                        + "user_id = " + newContact.userId + " AND " + "user_number = " + newContact.userNumber)
                DatabaseHelper.getInstance(this)
                    .updateRow("portal_contact", cValues, whereCond)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the FCM token to the server.
     */
    private fun updateFCMTokenOnServer(params: HashMap<String, String>) {
        // The overridden onSuccess is empty, so a successful upload changes no state here. The
        // first argument, false, is passed to RetrofitHelper.callAPI unchanged.
        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).setFCMTokens(params)
        RetrofitHelper(this).callAPI(false, call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
            }
        })
    }

    /**
     * Posts a tap-only notification whose PendingIntent broadcasts the given intent with
     * notification_id and requestType NotificationTap added. notificationId is both the
     * notification id and the request code. Two calls with the same id and the same target
     * therefore replace one notification and share one PendingIntent, whose extras the later call
     * updates through FLAG_UPDATE_CURRENT.
     */
    private fun displayCustomNotification(
        title: String?, message: String?, intent: Intent, notificationId: Int
    ) {
        if (notifManager == null) {
            notifManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }
        intent.putExtra("notification_id", notificationId)
        intent.putExtra("requestType", "NotificationTap")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O there are no channels, so sound, colour and the big-text style are
            // all set on the builder. The notification is posted through a freshly fetched
            // NotificationManager.
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mNotifyBuilder: NotificationCompat.Builder
            val pendingIntent: PendingIntent
            pendingIntent = PendingIntent.getBroadcast(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            mNotifyBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
                .setSound(uri)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val notificationMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationMgr.notify(notificationId, mNotifyBuilder.build())
        } else {
            // Channel "0" is created only if it does not exist yet; its name and description
            // come from the first title and message shown, and an Android channel keeps those
            // settings after creation.
            if (notifManager!!.getNotificationChannel("0") == null) {
                mChannel = NotificationChannel(
                    "0", title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            var notification: Notification? = null
            // The builder names channel 0, created above on first use. From O onward the channel's
            // importance and sound take precedence over the sound and defaults set on the builder.
            val mBuilder = NotificationCompat.Builder(
                this,
                "0"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent: PendingIntent
            pendingIntent =
                PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mBuilder.setContentTitle(
                title
            )
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true).setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            notification = mBuilder.build()
            notifManager!!.notify(notificationId, notification)
        }
    }

    /**
     * Works like displayCustomNotification and adds two buttons for three cases: CreatePortal with
     * an empty status, FriendRequest, and the calendar create and update types. One Intent object
     * is reused. The content PendingIntent is made first; then requestType is set to reject and to
     * accept in turn, and each getBroadcast keeps its own copy. The order of these putExtra and
     * getBroadcast calls decides what each tap sends.
     */
    private fun displayCustomNotificationAction(
        title: String?,
        message: String?,
        intent: Intent,
        notificationId: Int,
        notificationType: String?,
        status: String?
    ) {
        if (notifManager == null) {
            notifManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }
        intent.putExtra("notification_id", notificationId)
        // An empty status marks the content tap as NotificationTap. A non-empty or null status
        // makes the tap itself send accept.
        if (status.equals("", ignoreCase = true)) {
            intent.putExtra("requestType", "NotificationTap")
        } else {
            intent.putExtra("requestType", "accept")
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mNotifyBuilder: NotificationCompat.Builder
            val pendingIntent: PendingIntent
            pendingIntent = PendingIntent.getBroadcast(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            mNotifyBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
                .setSound(uri)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Buttons are only added when notificationType is non-empty and matches one of the
            // three cases below. Any other type leaves the notification tap-only.
            if (AppUtils.isStrNotNull(notificationType)) {
                if (notificationType.equals("CreatePortal", ignoreCase = true)) {
                    if (status.equals("", ignoreCase = true)) {
                        intent.putExtra("requestType", "reject")
                        // The reject and accept actions use fixed request codes 11 and 12 (15/16
                        // for calendar events), so a newer notification
                        // of the same kind overwrites the extras of an older one's buttons.
                        val pendingrejectintent =
                            PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        mNotifyBuilder.addAction(
                            R.drawable.ic_close,
                            resources.getString(R.string.btnRejectPortalRequest),
                            pendingrejectintent
                        )
                        intent.putExtra("requestType", "accept")
                        val pendingAcceptIntent =
                            PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        mNotifyBuilder.addAction(
                            R.drawable.ic_done,
                            resources.getString(R.string.btnJoinPortal),
                            pendingAcceptIntent
                        )
                    }
                } else if (notificationType.equals("FriendRequest", ignoreCase = true)) {
                    // Each FriendRequest button gets a fresh random request code, so several
                    // pending friend requests keep their own extras. The fixed codes used for
                    // portals and events do not give that separation.
                    intent.putExtra("requestType", "reject")
                    val pendingrejectintent =
                        PendingIntent.getBroadcast(this, Math.abs(AppUtils.randomColor), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_close,
                        resources.getString(R.string.btnRejectFriendRequest),
                        pendingrejectintent
                    )
                    intent.putExtra("requestType", "accept")
                    val pendingAcceptIntent =
                        PendingIntent.getBroadcast(this, Math.abs(AppUtils.randomColor), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_done,
                        resources.getString(R.string.btnAcceptFriendRequest),
                        pendingAcceptIntent
                    )
                } else if (notificationType.equals(
                        "CreateCalendarEvent", ignoreCase = true
                    )
                    || notificationType.equals("UpdateCalendarEvent", ignoreCase = true)
                ) {
                    intent.putExtra("requestType", "reject")
                    val pendingrejectintent =
                        PendingIntent.getBroadcast(this, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_close,
                        resources.getString(R.string.btnRejectEvent),
                        pendingrejectintent
                    )
                    intent.putExtra("requestType", "accept")
                    val pendingAcceptIntent =
                        PendingIntent.getBroadcast(this, 16, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_done,
                        resources.getString(R.string.btnJoinEvent),
                        pendingAcceptIntent
                    )
                }
            }
            val notification = mNotifyBuilder.build()
            val notificationMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationMgr.notify(notificationId, notification)
        } else {
            // Same channel rule as displayCustomNotification: channel 0 is created only if
            // missing, with this call's title and message as its name and description.
            if (notifManager!!.getNotificationChannel("0") == null) {
                mChannel = NotificationChannel(
                    "0", title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val mNotifyBuilder = NotificationCompat.Builder(this, "0")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent: PendingIntent
            pendingIntent =
                PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mNotifyBuilder
                .setContentTitle(title)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )

            // The same button rules as the branch below Android O, applied to the channel-based
            // builder.
            if (AppUtils.isStrNotNull(notificationType)) {
                if (notificationType.equals("CreatePortal", ignoreCase = true)) {
                    if (status.equals("", ignoreCase = true)) {
                        intent.putExtra("requestType", "reject")
                        val pendingrejectintent =
                            PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        mNotifyBuilder.addAction(
                            R.drawable.ic_close,
                            resources.getString(R.string.btnRejectPortalRequest),
                            pendingrejectintent
                        )
                        intent.putExtra("requestType", "accept")
                        val pendingAcceptIntent =
                            PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        mNotifyBuilder.addAction(
                            R.drawable.ic_done,
                            resources.getString(R.string.btnJoinPortal),
                            pendingAcceptIntent
                        )
                    }
                } else if (notificationType.equals("FriendRequest", ignoreCase = true)) {
                    intent.putExtra("requestType", "reject")
                    val pendingrejectintent =
                        PendingIntent.getBroadcast(this, Math.abs(AppUtils.randomColor), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_close,
                        resources.getString(R.string.btnRejectFriendRequest),
                        pendingrejectintent
                    )
                    intent.putExtra("requestType", "accept")
                    val pendingAcceptIntent =
                        PendingIntent.getBroadcast(this, Math.abs(AppUtils.randomColor), intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_done,
                        resources.getString(R.string.btnAcceptFriendRequest),
                        pendingAcceptIntent
                    )
                } else if (notificationType.equals(
                        "CreateCalendarEvent",
                        ignoreCase = true
                    )
                    || notificationType.equals("UpdateCalendarEvent", ignoreCase = true)
                ) {
                    intent.putExtra("requestType", "reject")
                    val pendingrejectintent =
                        PendingIntent.getBroadcast(this, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_close,
                        resources.getString(R.string.btnRejectEvent),
                        pendingrejectintent
                    )
                    intent.putExtra("requestType", "accept")
                    val pendingAcceptIntent =
                        PendingIntent.getBroadcast(this, 16, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    mNotifyBuilder.addAction(
                        R.drawable.ic_done,
                        resources.getString(R.string.btnJoinEvent),
                        pendingAcceptIntent
                    )
                }
            }
            val notification = mNotifyBuilder.build()
            notifManager!!.notify(notificationId, notification)
        }
    }

    /**
     * Posts one inbox-style notification per chat. newMsgRecId is the chat key, a user or group id
     * as text. It becomes the notification id and the request code of a one-shot PendingIntent
     * that opens NewHomeActivity with fromView and the ChatMemberBean. An empty key falls back to
     * id 112, collects no message and attaches no bean, so the summary reads You have 0 new
     * messages.
     */
    fun sendNotificationGroup(
        cxt: Context, messageBody: String, from: Int, chatMessage: ChatMemberBean,
        newMsgRecId: String
    ) {
        var newRecId = 112
        if (AppUtils.isStrNotNull(newMsgRecId)) {
            // A non-numeric key throws NumberFormatException here, before any notification is
            // built.
            newRecId = newMsgRecId.toInt()
        }
        val noIntent = Intent(cxt, NewHomeActivity::class.java)
        noIntent.putExtra("fromView", from)
        // NEW_TASK together with CLEAR_TASK makes the tap clear any existing task of the app
        // before NewHomeActivity starts.
        noIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        var messages = ArrayList<String>()
        if (AppUtils.isStrNotNull(newMsgRecId)) {
            // The list stored in MyXMPP.recIdHashMapMessage is fetched and appended to in place.
            // Messages therefore keep accumulating per chat key for as long as that static map
            // holds them; this method never removes entries.
            if (MyXMPP.recIdHashMapMessage.containsKey(newMsgRecId)) {
                messages = MyXMPP.recIdHashMapMessage[newMsgRecId]!!
            }
            // collect the messages of this sender for the inbox style notification
            messages.add(messageBody)
            MyXMPP.recIdHashMapMessage[newMsgRecId] = messages
            Logger.d(TAG, "sendNotificationGroup :: ${MyXMPP.recIdHashMapMessage}")
            val bundle = Bundle()
            bundle.putSerializable("chatMemberBean", chatMessage as Serializable)
            noIntent.putExtras(bundle)
        }
        // Without FLAG_UPDATE_CURRENT, a PendingIntent for the same chat key that is still unused
        // is returned as it was, keeping its earlier extras. FLAG_ONE_SHOT lets it fire only once.
        val contentIntent = PendingIntent.getActivity(
            cxt, newRecId, noIntent, PendingIntent.FLAG_ONE_SHOT
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // From Android O the inbox notifications use channel 111, separate from channel 0, so
        // their sound and importance can be set on their own in system settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            }
            // Channel "111" is created only if it does not exist yet, whichever other channel a
            // helper in this service created before.
            if (notifManager!!.getNotificationChannel("" + 111) == null) {
                mChannel = NotificationChannel(
                    "" + 111, "inbox",
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = ""
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            // The builder names channel "111", which exists by now.
            val mNotifyBuilder = NotificationCompat.Builder(
                this,
                "" + 111
            )
            mNotifyBuilder.setContentTitle(cxt.resources.getString(R.string.app_name))
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(messageBody).setDefaults(
                    Notification
                        .DEFAULT_ALL
                )
                .setAutoCancel(true).setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setSound(defaultSoundUri)

            // shows up to 7 of the collected messages
            val inboxStyle = NotificationCompat.InboxStyle()
            // Example: with nine collected messages the summary reads You have 9 new messages. The
            // expanded view shows the first seven added, leaving out the two newest, while the
            // collapsed text shows the newest message body.
            inboxStyle.setBigContentTitle("" + chatMessage.userDisplayName)
            inboxStyle.setSummaryText("You have " + messages.size + " new messages.")
            for (i in 0 until if (messages.size >= 7) 7 else messages.size) {
                inboxStyle.addLine(messages[i])
            }
            mNotifyBuilder.setStyle(inboxStyle)
            val notification = mNotifyBuilder.build()
            notifManager!!.notify(newRecId, notification)
        } else {
            // Below O the builder sets high priority itself. The small icon here is the launcher
            // mipmap, not getNotificationIcon.
            val mBuilder = NotificationCompat.Builder(cxt)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        cxt.resources, R.mipmap.ic_launcher
                    )
                )
                .setContentTitle(cxt.resources.getString(R.string.app_name))
                .setContentText(messageBody)
                .setBadgeIconType(R.mipmap.ic_launcher).setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
            // shows up to 7 of the collected messages
            val inboxStyle = NotificationCompat.InboxStyle()
            inboxStyle.setBigContentTitle("" + chatMessage.userDisplayName)
            inboxStyle.setSummaryText("You have " + messages.size + " new messages.")
            for (i in 0 until if (messages.size >= 7) 7 else messages.size) {
                inboxStyle.addLine(messages[i])
            }
            mBuilder.setStyle(inboxStyle)
            val mNotificationManager = cxt.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(newRecId, mBuilder.build())
        }
    }

    private fun displayCustomNotificationForCall(
        title: String?, message: String?, intent: Intent, notificationId: Int
    ) {
        if (notifManager == null) {
            notifManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent: PendingIntent
            pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mNotifyBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
                .setSound(defaultSoundUri)
                .setTimeoutAfter((60 * 1000).toLong())
                .setFullScreenIntent(pendingIntent, true)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            val nMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nMgr.notify(notificationId, mNotifyBuilder.build())
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (mChannel == null) {
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build()
                mChannel = NotificationChannel(
                    "" + notificationId, title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                mChannel!!.setSound(Settings.System.DEFAULT_RINGTONE_URI, audioAttributes)
                mChannel!!.vibrationPattern = longArrayOf(1000, 2000, 1000)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val mNotifyBuilder = NotificationCompat.Builder(this, "" + notificationId)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            val pendingIntent: PendingIntent
            pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            mNotifyBuilder
                .setContentTitle(title)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(message)
                .setAutoCancel(false)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTimeoutAfter((60 * 1000).toLong())
                .setFullScreenIntent(pendingIntent, true)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            val notification = mNotifyBuilder.build()
            notification.flags = notification.flags or Notification.FLAG_INSISTENT
            notifManager!!.notify(notificationId, notification)
        }
    }

    /**
     * Runs for GroupCall pushes. It reads the call fields and asks the server for the ring status
     * of GroupAudioCallID. Only when the response status is true and ServerIp is non-empty does it
     * store that server and continue to redirectGroupCall. A missing GroupAudioCall key becomes
     * the text null in the post body through the string template.
     */
    private fun checkGroupAudioCallRunningAPI(remoteMessage: RemoteMessage) {
        val voiceCallId = remoteMessage.data["GroupAudioCall"]
        var groupName = remoteMessage.data["GroupName"]
        val groupLogo = remoteMessage.data["GroupLogo"]
        val groupId = remoteMessage.data["GroupID"]
        val isGroupCall = remoteMessage.data["IsGroupCall"]
        val CallCreatorUserId = remoteMessage.data["CallCreatorUserId"]
        val mMessage = remoteMessage.data["message"]
        val serverIP = remoteMessage.data["ServerIp"]

        val postParams: MutableMap<String, String?> = LinkedHashMap()
        postParams["AccessToken"] = AppUtils.getAccessToken(this)
        postParams["GroupAudioCallID"] = "$voiceCallId"

        // The headers add the device's time zone id, its connectivity status and the location from
        // AppUtils to the common header map.
        val timeZone = TimeZone.getDefault()
        val timezoneID = timeZone.id
        val headerMap = AppUtils.getHeaderParams()
        headerMap["TimeZone"] = timezoneID
        headerMap["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        headerMap["Location"] = AppUtils.getLatLong(this)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).callRiningStatus(headerMap, postParams)
        RetrofitHelper(this).callAPI(false, call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e(TAG, "AudioCall Ringing Status :: $fullResponse")
                if (status && AppUtils.isStrNotNull(serverIP)) {
                    AppUtils.setDynemicServer(serverIP!!)
                    // An empty group name falls back to the push message text before the call is
                    // presented.
                    if (!AppUtils.isStrNotNull(groupName)) {
                        groupName = mMessage
                    }
                    redirectGroupCall(
                        voiceCallId,
                        groupName,
                        groupLogo,
                        groupId,
                        CallCreatorUserId,
                        isGroupCall
                    )
                }
            }

            // A failed request is only logged, so the incoming call is never shown.
            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                super.onFailure(call, error)
                Logger.d("failure", "remote")
            }

            override fun isInternetConnected(status: Boolean) {
                super.isInternetConnected(status)
                Logger.d("isInternetConnected", " :: $status")
            }
        })
    }

    /**
     * Chooses how to present an incoming group audio call. A Decline/Accept notification is shown
     * when a group voice call or a video call is already running, or on Android 10 and later (SDK
     * above 28) when the app is in the background. Otherwise GroupAudioCallActivity starts
     * directly. Example: SDK 29 in the background gives the notification; SDK 28 in any state
     * starts the activity.
     */
    private fun redirectGroupCall(
        voiceCallId: String?,
        groupName: String?,
        groupLogo: String?,
        groupId: String?,
        CallCreatorUserId: String?,
        isGroupCall: String?
    ) {
        val IS_CALL_RUNNING =
            Constant.IS_VOICE_GROUP_CALLING_RUNNING || Constant.IS_VIDEO_CALLING_RUNNING
        if (IS_CALL_RUNNING) {
            ErrorHandler.errorLog(
                this, "CALL RUNNING ALREADY ", javaClass.simpleName, "Call RUNNING " + voiceCallId
                        + " GROUP_ID " + groupName
            )
            // In the busy case the creator id passed on is empty, and the intent targets the
            // broadcast receiver instead of the call activity.
            val intent = resultIntentData(
                voiceCallId, groupId, isGroupCall, groupName, "", false, true
            )
            displayWaitingCallNotificatonAction(
                "Incoming  Group ",
                "Call From " + groupName,
                intent,
                Constant.NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN,
                voiceCallId
            )
        } else {
            if (Build.VERSION.SDK_INT > 28) {
                val isAppIsInBackground = AppUtils.isAppIsInBackground(applicationContext)
                if (isAppIsInBackground) {
                    // from Android 10 a background app cannot start the call screen, so show a notification
                    ErrorHandler.errorLog(
                        this, "CALL REDIRECTED IN 10", javaClass
                            .simpleName, "Call RUNNING " + voiceCallId + " GROUP_ID " + groupName
                    )
                    val resultIntent = resultIntentData(
                        voiceCallId,
                        groupId,
                        isGroupCall,
                        groupName,
                        CallCreatorUserId,
                        false,
                        true
                    )
                    displayWaitingCallNotificatonAction(
                        "PM Audio Call",
                        "" + groupName,
                        resultIntent,
                        Constant.NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN,
                        voiceCallId
                    )
                } else {
                    ErrorHandler.errorLog(
                        this, "CALL REDIRECTED IN BELOW 10", javaClass
                            .simpleName, "Call RUNNING " + voiceCallId + " GROUP_ID " + groupName
                    )
                    val resultIntent = resultIntentData(
                        voiceCallId,
                        groupId,
                        isGroupCall,
                        groupName,
                        CallCreatorUserId,
                        false,
                        false
                    )
                    // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                    // EXCLUDE_FROM_RECENTS keeps the call screen out of the recents list.
                    resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    resultIntent
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(resultIntent)
                }
            } else {
                ErrorHandler.errorLog(
                    this, "CALL REDIRECTED IN BELOW 10", javaClass
                        .simpleName, "Call RUNNING " + voiceCallId + " GROUP_ID " + groupName
                )
                val resultIntent = resultIntentData(
                    voiceCallId,
                    groupId,
                    isGroupCall,
                    groupName,
                    CallCreatorUserId,
                    false,
                    false
                )
                resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                resultIntent
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(resultIntent)
            }
        }
    }

    /**
     * The video counterpart of checkGroupAudioCallRunningAPI. It posts GroupVideoCallID, GroupID
     * and CallerID and continues only on a true status with a non-empty ServerIp. No failure
     * handler is overridden, so failures get whatever StringRequestHandler does by default.
     */
    private fun checkGroupVideoCallRunningAPI(remoteMessage: RemoteMessage) {
        val voiceCallId = remoteMessage.data["GroupVideoCall"]
        var groupName = remoteMessage.data["GroupName"]
        val groupLogo = remoteMessage.data["GroupLogo"]
        val groupId = remoteMessage.data["GroupID"]
        val callerId = remoteMessage.data["CallerID"]
        val isGroupCall = remoteMessage.data["IsGroupCall"]
        val mMessage = remoteMessage.data["message"]
        val serverIP = remoteMessage.data["ServerIp"]
        val postParams: MutableMap<String, String?> = LinkedHashMap()
        postParams["AccessToken"] = AppUtils.getAccessToken(this)
        postParams["GroupVideoCallID"] = "$voiceCallId"
        postParams["GroupID"] = "$groupId"
        postParams["CallerID"] = "$callerId"
        // The map minus operator returns a new map without AccessToken and leaves postParams
        // unchanged for the request.
        Logger.e(TAG, "checkGroupVideoCallRunningAPI ::: ${postParams - "AccessToken"}")
        val timeZone = TimeZone.getDefault()
        val timezoneID = timeZone.id
        val headerMap = AppUtils.getHeaderParams()
        headerMap["TimeZone"] = timezoneID
        headerMap["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        headerMap["Location"] = AppUtils.getLatLong(this)
        Logger.e(TAG, "checkGroupVideoCallRunningAPI ::: headerMap $headerMap")
        val call: Call<ResponseBody> = ApiClient.getClient().create(
            APIInterface::class.java
        ).videoCallRiningStatus(headerMap, postParams)
        RetrofitHelper(this).callAPI(
            false,
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (status && AppUtils.isStrNotNull(serverIP)) {
                        AppUtils.setDynemicServer(serverIP!!)
                        if (!AppUtils.isStrNotNull(groupName)) {
                            groupName = mMessage
                        }
                        redirectGroupVideoCall(
                            voiceCallId,
                            groupName,
                            groupLogo,
                            groupId,
                            callerId,
                            isGroupCall
                        )
                    }
                }
            }
        )
    }

    /**
     * Same decision rules as redirectGroupCall, with the video flag set, so the intent targets
     * GroupVideoCallActivity or the receiver. In every branch the creator id passed on is empty.
     */
    fun redirectGroupVideoCall(
        voiceCallId: String?,
        groupName: String?,
        groupLogo: String?,
        groupId: String?,
        callerId: String?,
        isGroupCall: String?
    ) {
        val IS_CALL_RUNNING =
            Constant.IS_VOICE_GROUP_CALLING_RUNNING || Constant.IS_VIDEO_CALLING_RUNNING
        if (IS_CALL_RUNNING) {
            val resultIntent = resultIntentData(
                voiceCallId, groupId, isGroupCall, groupName, "", true, true
            )
            displayWaitingCallNotificatonAction(
                "PM Video Call ",
                " " + groupName,
                resultIntent,
                Constant.NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN,
                voiceCallId
            )
        } else {
            if (Build.VERSION.SDK_INT > 28) {
                val isAppIsInBackground = AppUtils.isAppIsInBackground(applicationContext)
                if (isAppIsInBackground) {
                    // from Android 10 a background app cannot start the call screen, so show a notification
                    val resultIntent = resultIntentData(
                        voiceCallId,
                        groupId, isGroupCall, groupName, "", true, true
                    )
                    displayWaitingCallNotificatonAction(
                        "PM Video Call ",
                        "" + groupName,
                        resultIntent,
                        Constant.NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN,
                        voiceCallId
                    )
                } else {
                    val resultIntent = resultIntentData(
                        voiceCallId,
                        groupId, isGroupCall, groupName, "", true, false
                    )
                    resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    resultIntent
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(resultIntent)
                }
            } else {
                val resultIntent = resultIntentData(
                    voiceCallId, groupId, isGroupCall, groupName, "", true, false
                )
                resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                resultIntent
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(resultIntent)
            }
        }
    }

    /**
     * The result depends only on Constant.IS_PORTAL_SHARING. Every callType gets true while portal
     * sharing is on, and false otherwise.
     */
    private fun checkForAnotherCallRunning(callType: String?): Boolean {
        if (Constant.IS_PORTAL_SHARING) {
            Logger.d(TAG, "PORTAL SHARE IS RUNNING : you can not receive any portal call")
            return true
        }
        return false
    }

    private val notificationFragment: Intent
        get() {
            val intent = Intent(this, NewHomeActivity::class.java)
            intent.putExtra("fromView", 4)
            return intent
        }

    /**
     * Builds the intent behind an incoming group call. For a background or busy call it targets
     * NotificationBroadcastReceiver; otherwise it targets GroupVideoCallActivity or
     * GroupAudioCallActivity with isOnGoingCall false. Example: voiceCallId 57 as audio gives
     * notificationType GroupAudioCall and sPresenterName VOICE57; as video, GroupVideoCall and
     * GROUP_VIDEO57. A null id gives VOICEnull.
     */
    private fun resultIntentData(
        voiceCallId: String?, groupId: String?, isGroupCall: String?, groupName: String?,
        CallCreatorUserId: String?, isDisplayVideoCall: Boolean, isBackgroundCall: Boolean
    ): Intent {
        val resultIntent: Intent
        if (isBackgroundCall) {
            resultIntent = Intent(this, NotificationBroadcastReceiver::class.java)
        } else {
            resultIntent = if (isDisplayVideoCall) {
                Intent(this, GroupVideoCallActivity::class.java)
            } else {
                Intent(this, GroupAudioCallActivity::class.java)
            }
            resultIntent.putExtra("isOnGoingCall", false)
        }
        resultIntent.putExtra("voiceCallType", "voiceCallReceiver")
        if (isDisplayVideoCall) {
            resultIntent.putExtra(
                "notificationType",
                "GroupVideoCall"
            )
            resultIntent.putExtra("sPresenterName", "GROUP_VIDEO" + voiceCallId)
        } else {
            resultIntent.putExtra(
                "notificationType",
                "GroupAudioCall"
            )
            resultIntent.putExtra(
                "sPresenterName",
                "VOICE" + voiceCallId
            )
        }
        resultIntent.putExtra("VoiceCallId", voiceCallId)
        resultIntent.putExtra("groupId", groupId)
        resultIntent.putExtra("IsGroupCall", isGroupCall)
        resultIntent.putExtra("groupName", groupName)
        resultIntent.putExtra("CallCreatorUserId", CallCreatorUserId)
        resultIntent.putExtra("GroupVideoCall", isDisplayVideoCall)
        return resultIntent
    }

    /**
     * Shows a ringing, ongoing call notification that times out after 60 seconds and has Decline
     * and Accept buttons, all broadcasting the call intent. The content tap carries requestType
     * NotificationTapCall, Decline carries reject and Accept carries Accept with a capital A. Each
     * value is captured by its own getBroadcast before the next putExtra changes the intent.
     */
    private fun displayWaitingCallNotificatonAction(
        title: String?, message: String?, intent: Intent, notificationId: Int, voiceId: String?
    ) {
        if (notifManager == null) {
            notifManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }

        intent.putExtra("notification_id", notificationId)
        intent.putExtra("requestType", "NotificationTapCall")
        // Below O the request codes are fixed at 0, 54 and 55, so a newer waiting call overwrites
        // the extras of an older one's buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent =
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mNotifyBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
                .setSound(defaultSoundUri)
                .setTimeoutAfter((60 * 1000).toLong())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
            intent.putExtra("requestType", "reject")
            val pendingRejectintent =
                PendingIntent.getBroadcast(this, 54, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            mNotifyBuilder.addAction(
                R.drawable.ic_close,
                resources.getString(R.string.decline),
                pendingRejectintent
            )
            intent.putExtra("requestType", "Accept")
            val pendingAcceptIntent =
                PendingIntent.getBroadcast(this, 55, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            mNotifyBuilder.addAction(R.drawable.ic_done, resources.getString(R.string.callAccept), pendingAcceptIntent)
            val nMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nMgr.notify(notificationId, mNotifyBuilder.build())
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent: PendingIntent

            var notification: Notification? = null
            val uri = Settings.System.DEFAULT_RINGTONE_URI
            // Forty-two entries of 1000 ms. Android reads a pattern as alternating off and on
            // times, starting with a delay, which gives 21 one-second buzzes over 42 seconds.
            val vibPattern = longArrayOf(
                1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000
            )
            // The channel id is the notification id as text. Its ringtone, lock-screen visibility
            // and vibration pattern are fixed when the channel is first created, so later edits
            // here do not reach devices that already have it.
            if (notifManager!!.getNotificationChannel("" + notificationId) == null) {
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build()
                mChannel = NotificationChannel(
                    "" + notificationId, title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                mChannel!!.setSound(uri, audioAttributes)
                mChannel!!.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mChannel!!.vibrationPattern = vibPattern
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val mNotifyBuilder = NotificationCompat.Builder(
                this,
                "" + notificationId
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // From O every PendingIntent gets a random request code. The same PendingIntent serves
            // as both the content tap and the full-screen intent.
            pendingIntent = PendingIntent.getBroadcast(
                this,
                Math.abs(AppUtils.randomColor),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            mNotifyBuilder.setContentTitle(
                title
            )
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTimeoutAfter((60 * 1000).toLong())
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(false)
                .setVibrate(vibPattern)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .setSound(Settings.System.DEFAULT_RINGTONE_URI)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
            intent.putExtra("requestType", "reject")
            val pendingRejectintent =
                PendingIntent.getBroadcast(
                    this, Math.abs(AppUtils.randomColor), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            mNotifyBuilder.addAction(
                R.drawable.ic_close,
                resources.getString(R.string.decline),
                pendingRejectintent
            )
            intent.putExtra("requestType", "Accept")
            val pendingAcceptIntent = PendingIntent.getBroadcast(
                this,
                Math.abs(AppUtils.randomColor),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            mNotifyBuilder.addAction(R.drawable.ic_done, resources.getString(R.string.callAccept), pendingAcceptIntent)
            notification = mNotifyBuilder.build()
            notifManager!!.notify(notificationId, notification)
        }
    }

    /**
     * Posts a notification whose tap starts the given activity intent directly, not through a
     * broadcast. The request code is always 0 with FLAG_UPDATE_CURRENT, so notifications whose
     * intents target the same component share one PendingIntent and the latest extras win. From
     * Android O the notification is posted with id 0 whatever notificationId says, so each one
     * replaces the last; below O the passed id is used.
     */
    private fun displayCustomNotificationPortalList(
        title: String?, message: String?, intent: Intent, notificationId: Int
    ) {
        if (notifManager == null) {
            notifManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val mNotifyBuilder: NotificationCompat.Builder
            val pendingIntent: PendingIntent
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            mNotifyBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
                .setSound(uri)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            val notificationMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationMgr.notify(notificationId, mNotifyBuilder.build())
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (notifManager!!.getNotificationChannel("0") == null) {
                mChannel = NotificationChannel(
                    "0", title,
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val mBuilder = NotificationCompat.Builder(this, "0")
            // This assignment replaces the NEW_TASK flag set above. From O the intent carries only
            // SINGLE_TOP and CLEAR_TOP, which reuse a top instance of the target activity and
            // clear activities above it.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent: PendingIntent
            pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mBuilder
                .setContentTitle(title)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(message)
                )
            val notification = mBuilder.build()
            notifManager!!.notify(0, notification)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it needs only a Context. A tap opens NewHomeActivity
         * with fromView 91 through request code 0. From O channel 118 is created on every call;
         * creating an existing channel id only updates its name and description. The fixed id 118
         * makes a newer missed call replace the older one. It always returns null.
         */
        fun missedCallNotification(cxt: Context, messageBody: String?): NotificationManager? {
            val resultIntent = Intent(cxt, NewHomeActivity::class.java)
            resultIntent.putExtra("fromView", 91)
            val contentIntent =
                PendingIntent.getActivity(cxt, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val notifyManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val mChannel = NotificationChannel(
                    "" + 118, "inbox",
                    NotificationManager.IMPORTANCE_HIGH
                )
                mChannel.description = ""
                mChannel.enableVibration(true)
                notifyManager.createNotificationChannel(mChannel)
                val notifyBuilder = NotificationCompat.Builder(
                    cxt,
                    "" + 118
                )
                notifyBuilder.setContentTitle(cxt.resources.getString(R.string.app_name))
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentText(messageBody).setAutoCancel(true).setOngoing(false)
                    .setSound(null).setLargeIcon(
                        BitmapFactory.decodeResource(
                            cxt.resources, R.mipmap.ic_launcher
                        )
                    )
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setContentIntent(contentIntent)
                val notification = notifyBuilder.build()
                notifyManager.notify(118, notification)
            } else {
                val mBuilder = NotificationCompat.Builder(cxt)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            cxt.resources, R.mipmap.ic_launcher
                        )
                    )
                    .setContentTitle(cxt.resources.getString(R.string.app_name))
                    .setContentText(messageBody).setAutoCancel(true).setOngoing(false)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setContentIntent(contentIntent)
                val mNotificationManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.notify(118, mBuilder.build())
            }
            return null
        }
    }
}
