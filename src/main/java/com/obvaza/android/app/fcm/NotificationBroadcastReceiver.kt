/*
 * Turns taps on app notifications, and on their action buttons, into screens and server calls.
 * onReceive first cancels the tapped notification and closes the shade, then picks a branch from
 * the notificationType extra, compared case-insensitively. Plain taps start an activity with
 * extras copied from the incoming intent. Action buttons for portal, friend and calendar-event
 * requests build a parameter map and send it through the matching API helper, whose callback shows
 * a toast or opens the next screen. Group call actions either start the call screen or post a
 * reject to the server.
 */
package com.obvaza.android.app.fcm

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.api.AcceptRejectPortalAPI
import com.obvaza.android.app.api.EventAcceptRejectAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.SingleShopItemDetailActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.AlbumMediaDetailActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.GroupAudioCallActivity
import com.obvaza.android.app.voice_call.ViewerActivityRTMP

import java.io.File
import java.io.Serializable
import java.util.TimeZone

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Holds no state besides TAG. Each broadcast is handled from its intent extras, plus the app-wide
 * call flags in Constant and the call activities' static instances read on the call paths.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Log tag: the class's simple name.
         */
        val TAG = NotificationBroadcastReceiver::class.java.simpleName
    }

    /**
     * Runs on the main thread for each broadcast. The notification is removed before any branch
     * runs, so even a type that matches no branch is cleared. Only a type that
     * AppUtils.isStrNotNull rejects falls through to the notification view; a non-empty type with
     * no branch does nothing more.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Logger.d(TAG, "onReceive :: Click Here")
        val notificationType = intent.getStringExtra("notificationType")
        // "notification_id" names the posted system notification to cancel and defaults to 0 when
        // absent. The request handlers below read a separate "notificationId" extra, which is the
        // one sent to the server.
        val notificationId = intent.getIntExtra("notification_id", 0)

        removeNotification(context, notificationId)

        if (AppUtils.isStrNotNull(notificationType)) {

            // Every comparison passes ignoreCase true, so "voicemail" and "VOICEMAIL" take this
            // branch too.
            if (notificationType.equals("VoiceMail", true)) {
                getNotificationFragment(context)

            } else if (notificationType.equals("CreatePortal", true)) {
                // handle the New Portal Request action
                handlePortalRequest(context, intent)

            } else if (notificationType.equals("FriendRequest", true)) {
                // handle the New Friend_Request action
                handleNewFriendRequest(context, intent)

            } else if (notificationType.equals("CreateCalendarEvent", true) || notificationType.equals("UpdateCalendarEvent", true)) {
                // handle the New Event_Request action
                handleEventRequest(context, intent)

            } else if(notificationType.equals("downloadMangerDownloadComplete", true)) {
                try {
                    // A missing downloadId reads as 0. Any exception from the lookup or the
                    // FileProvider conversion is logged and reported with the ADMIN_ERROR
                    // developer toast, so it does not escape onReceive.
                    val downloadId: Long = intent.getLongExtra("downloadId", 0)
                    openDownloadedAttachment(context, downloadId)
                } catch (e:Exception){
                    Logger.d(TAG,"" + e.message)
                    val message = context.resources.getString(R.string.ADMIN_ERROR)
                    AppUtils.showDeveloperToast(context,message)
                }


            } else if (notificationType.equals("TagGallery", true)) {
                // Tagged and reported gallery items open the same detail screen with identical
                // extras; only the forwarded notificationType tells them apart.
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                // activity.
                val newHomeIntent = Intent(context, SingleGalleryDetailActivity::class.java)
                newHomeIntent.putExtra("GalleryId", intent.getStringExtra("GalleryId"))
                newHomeIntent.putExtra("UserId",intent.getStringExtra("UserId"))
                newHomeIntent.putExtra("notificationType",notificationType)
                newHomeIntent.putExtra("from",11)
                newHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newHomeIntent)

            } else if (notificationType.equals("ReportGallery", true)) {
                val newHomeIntent = Intent(context, SingleGalleryDetailActivity::class.java)
                newHomeIntent.putExtra("GalleryId", intent.getStringExtra("GalleryId"))
                newHomeIntent.putExtra("UserId",intent.getStringExtra("UserId"))
                newHomeIntent.putExtra("notificationType",notificationType)
                newHomeIntent.putExtra("from",11)
                newHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newHomeIntent)

            } else if (notificationType.equals("TagComment", true)) {

                // Same extras as the gallery branches plus CommentId, copied as a string and null
                // when absent.
                val newHomeIntent = Intent(context, SingleGalleryDetailActivity::class.java)
                newHomeIntent.putExtra("GalleryId", intent.getStringExtra("GalleryId"))
                newHomeIntent.putExtra("CommentId", intent.getStringExtra("CommentId"))
                newHomeIntent.putExtra("UserId",intent.getStringExtra("UserId"))
                newHomeIntent.putExtra("notificationType",notificationType)
                newHomeIntent.putExtra("from",11)

                newHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newHomeIntent)

            } else if (notificationType.equals("AlbumMediaLike", true) ||(notificationType.equals("AlbumMediaComment", true))) {
                // Likes and comments on album media both open the media detail screen, carrying
                // only MediaId.
                val newHomeIntent = Intent(context, AlbumMediaDetailActivity::class.java)
                newHomeIntent.putExtra("MediaId", intent.getStringExtra("MediaId"))
                newHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newHomeIntent)

            } else if(notificationType.equals("audio_accept_reject", true)) {
                val requestType = intent.getStringExtra("requestType")
                if(requestType.equals("accept",true)){
                    // The grant or denial goes to the broadcaster screen that posted the request,
                    // the one its mContext holds. Any requestType other than "accept", including
                    // null, takes the deny path.
                    (BroadCasterActivity.mContext as? BroadCasterActivity)?.giveAccess(intent.getStringExtra("UserId"))
                } else {
                    (BroadCasterActivity.mContext as? BroadCasterActivity)?.accessDenied(intent.getStringExtra("UserId"))

                }
            }
            else if (notificationType.equals("GroupAudioCall", true)){

                // requestType picks the action: "NotificationTapCall" for a body tap, "Accept" for
                // the accept button, and anything else is a reject. Kotlin's nullable equals
                // returns false for a null receiver, so a missing requestType also lands in the
                // reject branch.
                val requestType = intent.getStringExtra("requestType")

                if (requestType.equals("NotificationTapCall", true)) {


                    // A body tap opens the call screen only when neither a group voice call nor a
                    // video call is running; otherwise the tap is ignored and the current call is
                    // left alone.
                    if(!Constant.IS_VOICE_GROUP_CALLING_RUNNING && !Constant.IS_VIDEO_CALLING_RUNNING) {
                        // These extras are required: !! throws NullPointerException if any is
                        // missing, and onReceive stops there.
                        val voicecallId = intent.getStringExtra("VoiceCallId")!!
                        val groupId = intent.getStringExtra("groupId")!!
                        val groupName = intent.getStringExtra("groupName")!!
                        val creatorId = intent.getStringExtra("CallCreatorUserId")!!
                        val isGroupCall = intent.getStringExtra("IsGroupCall")!!
                        getAudioVideoClassIntent(context,GroupAudioCallActivity::class.java, voicecallId, groupId,groupName,creatorId, isGroupCall ,false,"VOICE")
                    }
                }
                else if (requestType.equals("Accept", true)) {

                    // Accepting while already in a call first asks the live call activity to end
                    // its call, then opens the new one with isOnGoingCall true. If the flag is set
                    // but the instance is null, the safe call skips the end request.
                    if (Constant.IS_VOICE_GROUP_CALLING_RUNNING) {
                        GroupAudioCallActivity.instance?.acceptRejectEndGroupCall("CallEnd")
                    } else if (Constant.IS_VIDEO_CALLING_RUNNING) {
                        GroupVideoCallActivity.instance?.acceptRejectEndGroupCall("CallEnd")

                    }

                    val voicecallId = intent.getStringExtra("VoiceCallId")!!
                    val groupId = intent.getStringExtra("groupId")!!
                    val groupName = intent.getStringExtra("groupName")!!
                    val creatorId = intent.getStringExtra("CallCreatorUserId")!!
                    val isGroupCall = intent.getStringExtra("IsGroupCall")!!
                    getAudioVideoClassIntent(context,GroupAudioCallActivity::class.java, voicecallId, groupId,groupName,creatorId,isGroupCall,true,"VOICE")

                } else {
                    // A reject needs only VoiceCallId and groupId; isAudio true selects the audio
                    // endpoint and the GroupAudioCallID key.
                    val voicecallId = intent.getStringExtra("VoiceCallId")!!
                    val groupId = intent.getStringExtra("groupId")!!
                    acceptRejectEndGroupCall("Reject",context,voicecallId,groupId,true)
                }

            }else if (notificationType.equals("GroupVideoCall", true)){

                val requestType = intent.getStringExtra("requestType")

                // Same three-way split as the audio branch, but it launches GroupVideoCallActivity
                // with the presenter prefix "GROUP_VIDEO".
                if (requestType.equals("NotificationTapCall", true)) {
                    if(!Constant.IS_VOICE_GROUP_CALLING_RUNNING && !Constant.IS_VIDEO_CALLING_RUNNING){
                        val voicecallId = intent.getStringExtra("VoiceCallId")!!
                        val groupId = intent.getStringExtra("groupId")!!
                        val groupName = intent.getStringExtra("groupName")!!
                        val creatorId = intent.getStringExtra("CallCreatorUserId")!!
                        val isGroupCall = intent.getStringExtra("IsGroupCall")!!
                        getAudioVideoClassIntent(context,GroupVideoCallActivity::class.java, voicecallId, groupId,groupName,creatorId,isGroupCall,false,"GROUP_VIDEO")

                    }

                } else if (requestType.equals("Accept", true)) {

                    if (Constant.IS_VOICE_GROUP_CALLING_RUNNING) {
                        GroupAudioCallActivity.instance?.acceptRejectEndGroupCall("CallEnd")
                    } else if (Constant.IS_VIDEO_CALLING_RUNNING) {
                        GroupVideoCallActivity.instance?.acceptRejectEndGroupCall("CallEnd")

                    }
                    // Handler() with no argument binds to the current thread's Looper, the main
                    // one here, so the new video screen starts 500 ms after the end request above
                    // was issued. The extras are read inside the delayed block from the captured
                    // intent, and CallCreatorUserId is passed as an empty string.
                    Handler().postDelayed({
                        val voicecallId = intent.getStringExtra("VoiceCallId")!!
                        val groupId = intent.getStringExtra("groupId")!!
                        val groupName = intent.getStringExtra("groupName")!!
                        val isGroupCall = intent.getStringExtra("IsGroupCall")!!
                        getAudioVideoClassIntent(context,GroupVideoCallActivity::class.java, voicecallId, groupId,groupName, "",isGroupCall,true,"GROUP_VIDEO")

                    }, 500)

                } else {
                    // isAudio false selects the video endpoint and the GroupVideoCallID key.
                    val voicecallId = intent.getStringExtra("VoiceCallId")!!
                    val groupId = intent.getStringExtra("groupId")!!
                    acceptRejectEndGroupCall("Reject",context,voicecallId,groupId,false)
                }
            }
            else if (notificationType.equals("ShopItem", true)) {
                // Opens one shop item, with the FROMVIEW extra set to
                // Constant.notificationShopCommentLike.
                val newHomeIntent = Intent(context, SingleShopItemDetailActivity::class.java)
                newHomeIntent.putExtra("shopItemID", intent.getStringExtra("shopItemID"))
                newHomeIntent.putExtra(Constant.FROMVIEW, Constant.notificationShopCommentLike)
                newHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(newHomeIntent)
            }
            else if (notificationType.equals("FriendBirthday", true)||notificationType.equals("FriendAnniversary", true)) {
                val userId = intent.getStringExtra("UserId")
                val ejjaberUserName = intent.getStringExtra("Ejjaberd User Name")
                val userName = intent.getStringExtra("UserName")
                val profileImage = intent.getStringExtra("ProfileImage")

                // Builds the chat contact from extras. UserId, UserName and "Ejjaberd User Name"
                // must be present or !! throws, and UserId must be a decimal integer string or
                // toInt throws NumberFormatException; ProfileImage may be null.
                val contactListBean = ChatMemberBean()
                contactListBean.contactType = 1
                contactListBean.userId = userId!!.toInt()
                contactListBean.userDisplayName = userName!!
                contactListBean.userImage = profileImage
                contactListBean.ejjaberUserName = ejjaberUserName!!
                contactListBean.isFriend = true

                // The name has passed !! and so is not null, but isStrNotNull can still reject it;
                // then an ADMIN_ERROR toast is shown and no chat opens.
                if (!AppUtils.isStrNotNull(contactListBean.ejjaberUserName)) {
                    Toast.makeText(context, context.getString(R.string.ADMIN_ERROR), Toast.LENGTH_LONG).show()
                    return
                } else {
                    val chatIntent = Intent(context, ChatActivity::class.java)
                    chatIntent.putExtra("chatMemberBean", contactListBean as Serializable)
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The "wishes" extra is a localized greeting followed by an emoji built from a
                    // Unicode code point, a different pair for each of the two types.
                    if(notificationType.equals("FriendBirthday", true)){
                        chatIntent.putExtra("wishes",context.getString(R.string.birthDayWish) +AppUtils.getEmojiByUnicode(0x1F382))
                    }else if(notificationType.equals("FriendAnniversary", true)){
                        chatIntent.putExtra("wishes",context.getString(R.string.anniversaryWish) +AppUtils.getEmojiByUnicode(0x1F389))
                    }

                    context.startActivity(chatIntent)
                }
            }
            else if (notificationType.equals("Reminder", true)) {

                // Reminders, like VoiceMail, only open the notification view.
                getNotificationFragment(context)
            }

        } else {
            // A type that isStrNotNull rejects, such as a missing extra, opens the notification
            // view.
            getNotificationFragment(context)
        }
    }

    /**
     * Handles calendar event create and update notifications. Any requestType other than
     * "NotificationTap" is sent unchanged as the server's Action.
     */
    private fun handleEventRequest(context: Context, intent: Intent) {
        val requestType = intent.getStringExtra("requestType")
        // if clicks on the direct notification then we will redirect user to the Notification fragment.
        if (requestType.equals("NotificationTap", true)){
          getNotificationFragment(context)
        } else {

            // Both ids are int extras that default to 0 and are sent as decimal strings; for
            // example, eventId 42 becomes "42". The "" + prefix leaves the value unchanged.
            val eventId = intent.getIntExtra("eventId",0)
            val notificationId = intent.getIntExtra("notificationId",0)

            Logger.d(TAG, "request type :: $requestType")

            val hashMap = LinkedHashMap<String, String>()
            hashMap.put("NotificationID", "" + notificationId.toString())
            // A null requestType fails the "NotificationTap" test above and reaches this line,
            // where !! throws NullPointerException.
            hashMap.put("Action", requestType!!)
            hashMap.put("eventId", "" + eventId.toString())

            // Fixed values sent with every event action from a notification: EditType "2", GroupId
            // "0" and an empty MultipleGroupId.
            hashMap.put("EditType", "2")
            hashMap.put("GroupId", "0")
            hashMap.put("MultipleGroupId", "")

            acceptRejectEventAPI(context, hashMap)
        }
    }

    /**
     * The map is a LinkedHashMap, so the cast to MutableMap always succeeds. When status is true
     * nothing is shown; when it is false the server message appears as a developer toast.
     */
    private fun acceptRejectEventAPI(context: Context, hashMap: LinkedHashMap<String, String>) {
        EventAcceptRejectAPI.acceptRejectEventRequestAPI(context, hashMap as MutableMap<String, String>, object : StringRequestHandler() {
            override fun onSuccess(response: String, status: Boolean, message: String) {

                // if status is false then we will show error message
                if (!status)
                    AppUtils.showDeveloperToast(context,message)
            }
        })
    }

    private fun handleNewFriendRequest(context: Context, intent: Intent) {
        // All three ids default to 0 when their extra is missing. The acting user's id comes from
        // the "userID" int preference, not from the notification.
        val friendId = intent.getIntExtra("friendId", 0)
        val contactId = intent.getIntExtra("contactID", 0)
        val notificationId:Int = intent.getIntExtra("notificationId", 0)
        val requestType = intent.getStringExtra("requestType")

        // if clicks on the direct notification then we will redirect user to the Notification fragment.
        if (requestType.equals("NotificationTap", true)){
            getNotificationFragment(context)
        } else{


            Logger.d(TAG, "request type :: $requestType")

            val hashMap = LinkedHashMap<String, String>()
            hashMap.put("UserID", "" + PreferenceManager.getIntPreference(context, "userID").toString())
            hashMap.put("FriendID", "" + friendId.toString())
            hashMap.put("contactId", "" + contactId.toString())
            // As with events, a null requestType gets here by failing the tap test, and !! then
            // throws.
            hashMap.put("RequestType", requestType!!)
            hashMap.put("NotificationId", "" + notificationId.toString())

            // The full request map is logged at error level.
            Logger.e(TAG, "friend_request accept_reject :: $hashMap")

            acceptFriendRequestAPICall(context, hashMap ,friendId )
        }
    }

    /**
     * LinkedHashMap extends HashMap, so the cast succeeds. onSuccess does not look at status: each
     * time it reloads the friend list through LocalStorage, sends an "updateFriend" broadcast that
     * only receivers registered with LocalBroadcastManager in this process get, and writes a user
     * log entry with the friend id.
     */
    private fun acceptFriendRequestAPICall(context: Context, hashMap: LinkedHashMap<String, String>, friendId:Int ) {
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(context,hashMap as HashMap<String, String?>, object: StringRequestHandler(){
            override fun onSuccess(response: String, status: Boolean, message: String) {

                LocalStorage(context).getAllFriendsFromAPI(context)

                val intent = Intent("updateFriend")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                AppUtils.callInsertUserLogAPI(context, "INFO", "Notification Broadcaster Screen", "Accept Friend Request", "Friend request is accepted", "Friend Id  :: $friendId")
            }
        })
    }

    /**
     * Handles portal invitation actions. The request carries RequestType, PortalID, the stored
     * user id and the access token; the presenter name is kept apart so the viewer can be opened
     * after an accept.
     */
    private fun handlePortalRequest(context: Context, intent: Intent) {

        val requestType = intent.getStringExtra("requestType")

        // if clicks on the direct notification then we will redirect user to the Notification fragment.
        if (requestType.equals("NotificationTap", true)){
            getNotificationFragment(context)
        } else{

            val portalId = intent.getStringExtra("portalId")
            val portalName = intent.getStringExtra("sPresenterName")

            val hashMap = HashMap<String, String?>()
            // requestType, portalId and sPresenterName must all be present, or !! throws
            // NullPointerException before any request is sent.
            hashMap.put("RequestType", requestType!!)
            hashMap.put("PortalID", portalId!!)
            hashMap.put("UserID", "" + PreferenceManager.getIntPreference(context, "userID").toString())
            hashMap.put("AccessToken", AppUtils.getAccessToken(context))


            callAcceptRejectPortal(context,hashMap,portalName!!,portalId,requestType)

        }
    }



    /**
     * Handles the server's answer to a portal action. Only status true together with requestType
     * "accept" (any case) opens the viewer. A successful reject does nothing, and status false
     * shows the server's message in a long toast.
     */
    private fun callAcceptRejectPortal(context: Context, hashMap: HashMap<String, String?>,
                                       portalName: String, portalId: String,requestType:String) {

        Logger.d(TAG , "callAcceptRejectPortalRequest hashmap :: $hashMap")

        AcceptRejectPortalAPI.callAcceptRejectPortal(context, hashMap, object : StringRequestHandler() {
            override fun onSuccess(response: String, status: Boolean, message: String) {

                //  accept user portal request if status is true
                if (status) {
                    if(requestType.equals("accept", true)){
                        try {
                            // The response must be JSON with a "Data" object; getJSONObject throws
                            // JSONException when it is missing, which is caught below, so no
                            // viewer opens. optBoolean and optString fall back to false and "" for
                            // absent fields.
                            val mainObject = JSONObject(response)
                            val jsonObject = mainObject.getJSONObject("Data")
                            if (jsonObject != null) {
                                val isOne2OnePrivate = jsonObject.optBoolean("isOne2OnePrivate")
                                val isChatOn = jsonObject.optBoolean("IsChatOn")
                                val sessionType = jsonObject.optString("SessionType")
                                val deviceType = jsonObject.optString("DeviceType")
                                val variationNo = jsonObject.optString("VariationNo")
                                val displayPIP = jsonObject.optBoolean("displayPIP")
                                val portalCreator = jsonObject.optString("PortalCreator")

                                //redirect to the viewer Activity
                                val viewerIntent = Intent(
                                    context, ViewerActivityRTMP::class.java
                                )
                                // The viewer gets the presenter name and portal id from the
                                // notification and every other setting from the response;
                                // PortalCreator is passed under "UserName".
                                viewerIntent.putExtra("sPresenterName", portalName)
                                viewerIntent.putExtra("portalId", portalId)
                                viewerIntent.putExtra("isOne2one", isOne2OnePrivate)
                                viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                viewerIntent.putExtra("isChatEnable", isChatOn)
                                viewerIntent.putExtra("SessionType", sessionType)
                                viewerIntent.putExtra("DeviceType", deviceType)
                                viewerIntent.putExtra("VariationNo", variationNo)
                                viewerIntent.putExtra("displayPIP", displayPIP)
                                viewerIntent.putExtra("UserName",portalCreator)
                                context.startActivity(viewerIntent)

                            }

                        } catch (e: JSONException) {
                            // A parse failure is only logged; the user sees nothing.
                            Logger.d(TAG , UIUtils.getString(R.string.justStackTraceNothingToWorryAbout) + e.message)
                        }
                    }

                } else {

                    Toast.makeText(context,message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Cancels the posted notification with this id through the system NotificationManager;
     * cancelling an id that is not showing has no effect. The ACTION_CLOSE_SYSTEM_DIALOGS
     * broadcast asks the system to close dialogs such as the expanded notification shade.
     */
    fun removeNotification(context: Context, notificationId: Int) {
        val nManager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        nManager.cancel(notificationId)
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Looks up one DownloadManager entry by id. A successful download with a local URI is opened,
     * and a failed one shows the FileCouldNotOpen toast. Pending, running or paused downloads, and
     * an id with no row, do nothing. The cursor is closed once the row is handled.
     */
    private fun openDownloadedAttachment(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor: Cursor = downloadManager.query(query)
        if (cursor.moveToFirst()) {
            val downloadStatus: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

            val downloadLocalUri: String? = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

            val downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))

            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                val uri = Uri.parse(downloadLocalUri)
                openDownloadedAttachment(context, uri, downloadMimeType)
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                Toast.makeText(context, context.getString(R.string.FileCouldNotOpen), Toast.LENGTH_LONG).show()
            }
        }
        cursor.close()
    }

    /**
     * A null URI opens nothing. A file URI is rewrapped through FileProvider with the authority
     * from R.string.content_provider, because apps targeting API 24 or later get
     * FileUriExposedException when they pass a file URI to another app; other schemes pass through
     * unchanged. setFlags replaces any earlier flags, so NEW_TASK is added after the read grant.
     * If no app handles the MIME type, or the start fails in any other way, the error is logged
     * and a toast is shown.
     */
    private fun openDownloadedAttachment(context: Context, attachmentUri: Uri?, attachmentMimeType: String) {
        var attachmentUri = attachmentUri
        if (attachmentUri != null) {
            if (ContentResolver.SCHEME_FILE == attachmentUri.getScheme()) {
                val file = File(attachmentUri.getPath())
                attachmentUri = FileProvider.getUriForFile(context, UIUtils.getString(R.string.content_provider), file)
            }

            val openAttachmentIntent = Intent(Intent.ACTION_VIEW)
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType)
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            openAttachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            try {
                context.startActivity(openAttachmentIntent)
            } catch (e: Exception) {
                Logger.d(TAG,"" + e.message)
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Opens NewHomeActivity with "fromView" 4, the value every notification-view path in this
     * receiver uses. NEW_TASK combined with CLEAR_TASK clears the app's existing task first, so
     * the home screen becomes its root.
     */
    private fun getNotificationFragment(context:Context){

        val intent = Intent(context, NewHomeActivity::class.java)


        intent.putExtra("fromView", 4)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        context.startActivity(intent)

    }
    /**
     * status is sent as-is. A reject from a notification always reports a CallDuration of
     * "00:00".
     */
    private fun acceptRejectEndGroupCall(status: String, context: Context, voiceGroupCallId: String, groupId: String,isAudio:Boolean) {

        // ErrorHandler logs both the start and the end of this method.
        ErrorHandler.errorLog(context, "acceptRejectEndGroupCall()", javaClass.simpleName, "acceptRejectEndGroupCall  start")


        // Example: rejecting audio call "12" in group "7" sends AccessToken, GroupAudioCallID
        // "12", GroupID "7", Status "Reject" and CallDuration "00:00".
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        if (!isAudio) {
            hashMap["GroupVideoCallID"] = voiceGroupCallId
        } else {
            hashMap["GroupAudioCallID"] = voiceGroupCallId

        }
        hashMap["GroupID"] = groupId
        hashMap["Status"] = status
        hashMap["CallDuration"] = "00:00"

        //timeZone
        val defaultTimeZone = TimeZone.getDefault().id
        // Headers start from AppUtils.getHeaderParams, then add the device's default time-zone id
        // (for example "Europe/Paris"), the connectivity status as a string, and the location from
        // AppUtils.getLatLong. Only the audio endpoint gets these headers; the video call sends
        // the body map alone.
        val headerMap = AppUtils.getHeaderParams()
        headerMap["TimeZone"] = defaultTimeZone
        headerMap["DataConnection"] = NetworkUtil.getConnectivityStatus(context).toString()
        headerMap["Location"] = AppUtils.getLatLong(context)
        Logger.d(TAG, "acceptRejectAudiCall :: hashMap :: $hashMap")
        val callMain:Call<ResponseBody>
        if(isAudio)
             callMain = ApiClient.getClient().create(APIInterface::class.java)
                .acceptRejectEndGroupAudioCall(headerMap,hashMap)
        else  callMain = ApiClient.getClient().create(APIInterface::class.java)
            .acceptRejectEndGroupVideoCall(hashMap)
        // The response is only logged. On failure the base handler runs and then a fixed message
        // is logged; there is no retry and this class shows nothing.
        RetrofitHelper(context)
            .callAPI(callMain, object: RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(response: String, status: Boolean, message: String) {
                    Logger.e(TAG, "Start AudioGroupCall Success Response :: $response")

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                    Logger.d("error","error")
                }
            })
        ErrorHandler.errorLog(context, "acceptRejectEndGroupCall()", javaClass.simpleName, "acceptRejectEndGroupCall  end")
    }

    /**
     * Starts the given call activity class for a group call. sPresenterName joins the call kind
     * and the id, so "VOICE" and "981" give "VOICE981". isOnGoingCall is true only on the Accept
     * paths, where the previous call has just been ended. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps
     * the call screen out of the recent-apps list.
     */
    private fun getAudioVideoClassIntent(
        context: Context,
        accept: Class<*>,
        voicecallId: String,
        groupId: String,
        groupName: String,
        creatorId: String,
        IsGroupCall: String,
        isOnGoingCall: Boolean,
        presentername: String
    ) {
        val broadCaster = Intent(context, accept)
        // "voiceCallType" is always "voiceCallReceiver", for video calls as well as audio.
        broadCaster.putExtra("voiceCallType", "voiceCallReceiver")
        broadCaster.putExtra("sPresenterName", presentername + voicecallId)
        broadCaster.putExtra("VoiceCallId", voicecallId)
        broadCaster.putExtra("groupId", groupId)
        broadCaster.putExtra("groupName", groupName)
        broadCaster.putExtra("CallCreatorUserId", creatorId)
        broadCaster.putExtra("IsGroupCall", IsGroupCall)
        broadCaster.putExtra("isOnGoingCall", isOnGoingCall)
        broadCaster.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        broadCaster.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(broadCaster)
    }


}
