/*
 * Collects the app's shared constants in one Kotlin object: string keys for intent extras,
 * bundles, broadcasts and shared preferences, integer request and result codes, notification type
 * and sub-type strings, SimpleDateFormat patterns, small integer enumerations and two regular
 * expressions. A sender and a receiver stay in step only by using the same text or number, so the
 * value itself, not the member name, is what has to match on both sides. Several values repeat
 * under different names, so a check on the raw value cannot tell those names apart. Most members
 * are compile-time constants inlined at each use, while the @JvmField var members are mutable
 * static fields that act as process-wide state and return to their initial values whenever the
 * process starts again.
 */
package com.obvaza.android.app.utils

object Constant {

    // Constant to check which mode App is running.
    const val PM_APP_BUILD_TYPE_PRODUCTION = "production"
    /**
     * The three build-type values are distinct lowercase strings and must be matched exactly, case
     * included, by whatever value they are compared with.
     */
    const val PM_APP_BUILD_TYPE_STAGING = "staging"
    const val PM_APP_BUILD_TYPE_DEV = "dev"

    // Video delay time.
    const val DELAYTIME_VIDEO = 40000


    // Data change state.
    const val NEW = 1
    const val OLD = 0
    /**
     * CHANGED carries the same value as NEW (1) while OLD is 0, so a stored state can only tell 0
     * from 1: new and changed data read back identically.
     */
    const val CHANGED = 1

    // Notification channel id for calling.
    const val NOTIFICATION_CALL_CHANNEL_ID = 121
    const val NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN = 151

    // Status idle, live or pause of portal
    const val APP_STATUS_IDLE = 0
    /**
     * Portal status codes are 0 for idle, 1 for live and 2 for pause; any value outside 0 to 2
     * matches none of them.
     */
    const val APP_STATUS_LIVE = 1
    const val APP_STATUS_PAUSE = 2

    // image type variable
    const val IMAGE_TYPE = 1


    //key used for navigate from view .....
    const val FROM_FRIENDS = "from_friends"
    @JvmField var IS_ENABLE = "is_enable"
    /**
     * Same string as INTENT_FROM_VIEW and INTENT_PORTAL_INVITED_CONTACTS, so all three address one
     * Bundle entry and a later put under any of them replaces the earlier value.
     */
    val FROMVIEW = "fromView"
    const val FROM = "from"
    const val notificationShopCommentLike = "notificationShopCommentLike"


    //shared preference key........
    @JvmField var SIGN_UP_DATA_MAP = "signupDataMap"
    /**
     * These shared-preference keys are mutable vars; a preference is read back only while its key
     * still holds the text it was written under, and CONTACT_ARRAY keeps its space as part of that
     * text.
     */
    @JvmField var CONTACT_ARRAY = "Contact Array"
    @JvmField var DELETE_STATUS = "delete_status"
    @JvmField var LEAVE_STATUS = "leave_status"
    /**
     * Unlike its neighbours this is a flag, not a key; it starts false on each process start and
     * keeps whatever value it was last given until the process ends.
     */
    @JvmField var IS_SEASON_UPDATED = false
    @JvmField var SWIPE_TO_REFRESH_ENABLE = "com.swipe.refresh"

    var VIDEO_ARRAY = "videoArray"

    val ALBUMCHAT = "AlbumChat"
    /**
     * ALBUM, OTHER and SHOP_COMMENT are 1, 2 and 3; as plain vals rather than const they cannot be
     * used where Kotlin needs a compile-time constant, such as an annotation argument.
     */
    val ALBUM = 1
    val OTHER = 2
    val SHOP_COMMENT = 3
    /**
     * CHAT shares the value 1 with ALBUM, so an integer equal to 1 matches both names.
     */
    val CHAT = 1

    // Portal sharing flag.
    @JvmField var IS_PORTAL_SHARING = false

    //comman strings.......
    const val SEARCHTYPE = "searchType"
    const val SELECTED_POSITION = "selectedPosition"
    const val IS_ON_GOING_CALL = "isOnGoingCall"
    const val DEVICE_TYPE_ANDROID = "Android"
    const val LOGIN_TYPE_NORMAL = "app"
    const val LOGIN_TYPE_FACEBOOK = "facebook"
    const val LOGIN_TYPE_GOOGLE_PLUS = "google"
    const val SEASON_CATEGORY = "seasonCategory"
    const val ACCEPT = "Accept"
    const val ACCESS_TOKEN = "AccessToken"
    const val PASSWORD = "Password"
    const val USER_ID = "UserId"
    const val USER_NAME = "UserName"
    const val DOCUMENT = "document"
    const val CAMERA = "Camera"
    const val REJECT = "Reject"
    const val NO_ANSWERED = "NoAnswered"
    /**
     * 'UTC' is a standard java.util.TimeZone ID; TimeZone.getTimeZone returns GMT for IDs it does
     * not recognise, so this exact spelling matters.
     */
    const val UTC_TIME_ZONE = "UTC"
    const val PRIVACY_POLICY = "Privacy Policy"
    const val TERMS_CONDITION = "Terms n Condition"
    const val UPDATE_COUNTER = "updateCounter"
    const val UPDATE_FRIEND = "updateFriend"
    const val ACTION_FIRE_LIST = "com.data.likePostlist"
    const val WEB_RTC_STATS_TIME = 5000

    /* SHOP */
    @JvmField var SHOP = 2

    /*CHANNEL */
    @JvmField var CHANNEL = 3

    /* PORTAL */
    @JvmField var PORTAL = 1

    /*Time and Date Format*/
    const val CALENDAR_TIME_FORMAT = "hh : mm a"
    /**
     * Same pattern as OUTPUT_DATE_SEND_FORMAT. Because year, month and day are zero-padded and
     * ordered from largest to smallest, strings in this form sort alphabetically in date order.
     */
    const val CALENDAR_CLICK_FORMAT = "yyyy-MM-dd"
    /**
     * EEEE gives the full weekday name and MMMM the full month name, both in the formatter's
     * locale, so output text and accepted input depend on that locale.
     */
    const val EVENT_DATETIME_FORMAT = "EEEE, MMMM dd"
    /**
     * A yyyy-MM string is exactly the first seven characters of a yyyy-MM-dd string from
     * CALENDAR_CLICK_FORMAT, so a day string always starts with its month key.
     */
    const val EVENT_YEARMONTH_FORMAT = "yyyy-MM"
    const val EVENTLIST_DATE_FORMAT = "MMM dd"
    /**
     * HH is the 0 to 23 hour, so 9 PM appears as 21 with no AM/PM marker; seconds are included
     * here but left out of the two CREATEEVENT patterns below.
     */
    const val CREATEEVENT_DATETIME_FORMAT = "EEE, MMMM dd, yyyy HH:mm:ss"
    const val CREATEEVENT_DATEMONTHYEAR_FORMAT = "EEE, MMMM dd, yyyy"
    const val CREATEEVENT_DATEMONTHYEARFULL_FORMAT = "EEEE, MMMM dd, yyyy"
    /**
     * Identical to DATE_FORMAT_SPACE: two-digit day, two-digit month number and four-digit year
     * separated by spaces.
     */
    const val EVENT_DATEMONTHYEAR_FORMAT = "dd MM yyyy"
    const val DAY_FORMAT = "dd"
    const val MONTH_YEAR_FORMAT = "MMMM yyyy"
    const val YEAR_FORMAT = "yyyy"
    const val MONTH_FORMAT = "MMM"
    /**
     * In SimpleDateFormat a weekday field of fewer than four letters gives the short name, so EE
     * formats the same as EEE.
     */
    const val WEEK_FORMAT = "EE"
    /**
     * Though it sits among the patterns, this value is a label, not a date pattern.
     */
    const val SYNC_TYPE_BACKGROUND_SYNC = "BackgroundSync"
    /**
     * Same pattern as INPUT_DATE_FORMAT_WEB; it has no time-zone field, so parsing and formatting
     * use the formatter's TimeZone, the default zone unless one such as UTC_TIME_ZONE is set.
     */
    const val SQL_DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss"
    const val INPUT_DATE_FORMAT_WEB = "yyyy-MM-dd HH:mm:ss"
    /**
     * The quoted 'T' is a literal separator between date and time, and the pattern does include
     * seconds; it has no zone or offset field, so a trailing offset in the input is left unread
     * and ignored by SimpleDateFormat.parse(String), which does not require reaching the end of
     * the text.
     */
    const val INPUT_DATE_FORMAT_WEB_NO_SEC = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * Month first with 24-hour time; the AM_PM variant below uses hh and a instead, so 21:05
     * becomes 09:05 PM there.
     */
    const val OUTPUT_DATE_FORMAT_WITH_TIME = "MM/dd/yyyy HH:mm"
    const val OUTPUT_DATE_FORMAT_WITH_TIME_AM_PM = "MM/dd/yyyy hh:mm a"
    /**
     * Day comes first here but month first in OUTPUT_DATE_FORMAT_WITH_TIME, so the same leading
     * text 03/04 is the 3rd of April under this pattern and March 4th under that one.
     */
    const val FCM_DATE_INPUT_FORMAT = "dd/MM/yyyy HH:mm"
    /**
     * Parsing with INPUT_TIME_FORMAT and formatting with OUTPUT_TIME_FORMAT drops the seconds:
     * 21:05:30 becomes 21:05.
     */
    const val INPUT_TIME_FORMAT = "HH:mm:ss"
    const val OUTPUT_TIME_FORMAT = "HH:mm"
    /**
     * hh runs 01 to 12 with a giving the marker, so 21:05 becomes 09:05 PM and 00:30 becomes 12:30
     * AM.
     */
    const val OUTPUT_TIME_FORMAT_WITH_HOUR = "hh:mm a"
    /**
     * Fields follow the order of java.util.Date.toString(); zzzz asks for the full time-zone name
     * when formatting.
     */
    const val CUSTOM_CALENDAR_INPUTDATE_FORMAT = "EEE MMM dd HH:mm:ss zzzz yyyy"
    /**
     * Like CALENDAR_TIME_FORMAT this puts a space on each side of the colon, so 21:05 formats as
     * 09 : 05 PM, and text without those spaces does not parse against it.
     */
    const val CALNEDAR_SYNC_FORMAT = "MMM dd, yyyy hh : mm a"
    /**
     * A single d leaves the day unpadded, giving 5 rather than 05, while MMMM writes the full
     * month name.
     */
    const val OUTPUT_CALL_DETAILS_FORMAT_WITH_TIME = "MMMM d, yyyy hh:mm a"
    /**
     * Same string as INTENT_EVENT_ID, so both names address one extra.
     */
    const val INTENT_KEY_EVENT_ID = "eventId"
    const val OUTPUT_DATE_SPACE_FORMAT = "MMMM d, yyyy"
    const val DATE_FORMAT_WEEK_CALENDAR = "MM/dd/yyyy"
    const val OUTPUT_CHAT_DATE_FORMAT = "MMMM dd"
    const val OUTPUT_DATE_SEND_FORMAT = "yyyy-MM-dd"
    /**
     * There is no year field, so a value formatted with this pattern cannot be parsed back to its
     * original year.
     */
    const val OUTPUT_VOICE_MAIL_DATE_FORMAT = "MMM dd, hh:mm a"

    /* Intent key for FriendProfile and EditProfile Screen*/
    const val INTENT_KEY_PORTAL_ID = "PortalId"
    /**
     * 'UserID' differs from USER_ID ('UserId') only in case; Bundle keys are case-sensitive, so
     * the two name separate extras.
     */
    const val INTENT_KEY_USER_ID = "UserID"
    const val INTENT_KEY_CONTACT_ID = "contactID"
    const val INTENT_KEY_VIEWER_BEAN = "viewerBean"
    const val INTENT_KEY_SELECTED_PORTAL = "selectedPortalList"
    const val INTENT_EVENT_ID = "eventId"
    const val IS_FROM_FRIEND_PROFILE = "isFriendProfile"

    //portal notification list
    const val END_PORTAL = "EndProfile"
    /**
     * AUDIOCALL has the same text as REPORT_TYPE_AUDIO_CALL, and AUDIOGROUPCALL the same as
     * REPORT_TYPE_GROUP_AUDIO_CALL, so a string equal to one also equals the other.
     */
    const val AUDIOCALL = "AudioCall"
    const val AUDIOGROUPCALL = "GroupAudioCall"
    const val VIDEOMAIL = "VideoMail"
    const val AUDIOMAIL = "AudioMail"
    const val VIDEOCALL = "VideoCall"
    /**
     * 'GroupVideoCall' is shared by VIDEOGROUPCALL, REPORT_TYPE_GROUP_VIDEO_CALL and
     * NOTIFICATION_TYPE_GROUP_VIDEO_CALL.
     */
    const val VIDEOGROUPCALL = "GroupVideoCall"
    /**
     * Same text as NOTIFICATION_TYPE_CALL_ENDED.
     */
    const val FINAL_CALL_END = "FinalCallEnd"
    const val NEW_MEMBER_ADDED = "NewMemberAdded"
    const val CREATOR_REJECT = "CreatorReject"
    const val NOTIFICATION_CREATOR_REJECTED = "CreatorRejected"
    const val NOTIFICATION_REMOVED_BY_CREATOR = "RemoveByCreator"
    const val NOTIFICATION_MEMBER_REMOVED_BY_CREATOR = "MemberRemoveByCreator"
    const val VIDEO_NEW_MEMBER_ADDED = "VideoNewMemberAdded"
    const val MISSED_CALL = "MissedCall"
    const val ISSOLD = "IsSold"
    const val RECEIVER_NOT_RESPONDING = "ReceiverNotResponding"
    const val VIDEO_STATUS_RUNNING = "VideoCallStatusRinging"
    const val AUDIO_STATUS_RUNNING = "AudioCallStatusRinging"
    const val RECEIVER_END_CALL = "ReceiverEndCall"
    const val SENDER_END_CALL = "SenderEndCall"
    const val CALL_END = "CallEnd"
    const val FRIEND_FLAG = "FriendFlag"
    const val VIDEOCALL_COUNT = 8
    const val AUDIOCALL_COUNT = 8
    const val VIDEO_REQUESTED = 211
    const val CAT_TYPE = "categoryType"

    /* Pre defined portal name define*/
    const val HOME = "Home"
    /**
     * These names mix cases ('Home', 'saved', 'missedPortal'), and SAVED ('saved') differs from
     * SAVE_PORTAL ('savedPortal'), so each must be used exactly as defined.
     */
    const val RECENT = "Recent"
    const val SAVED = "saved"
    const val MISSED_PORTAL = "missedPortal"
    const val ARCHIVE = "Archive"
    const val SHARED_PORTAL = "sharedPortal"
    const val PUBLIC_POST = "publicPostBean"
    const val PRIVATE = "private"
    const val PUBLIC = "public"
    /**
     * FROM_SHOP_POST_SHARE shares 131 with REQ_VIEW_PROFILE, while REQUEST_VIEW_PROFILE further
     * down is 132.
     */
    const val FROM_GALLERY_POST_SHARE = 9
    const val FROM_ALBUM_POST_SHARE = 22
    const val FROM_SHOP_POST_SHARE = 131
    const val REQ_VIEW_PROFILE = 131
    const val PRIVATE_FOR_FRIENDS = "friends"
    /**
     * These three are result codes; Activity.RESULT_OK is -1, RESULT_CANCELED is 0 and custom
     * results start at RESULT_FIRST_USER (1), which 201 to 204 respect. 203 and 204 also equal
     * REQUEST_FOR_SELECT_MEDIA and REQUEST_FOR_GALLERY_POST, and 201 equals
     * REQUEST_VIEW_ALBUM_MEDIA.
     */
    const val VIEW_MEDIA_ACTIVITY_RESULT_CODE = 203
    const val VIEW_PROFILE_ACTIVITY_RESULT_CODE = 204
    const val SHARE_PORTAL_ACTIVITY_RESULT_CODE = 201
    const val SAVE_PORTAL = "savedPortal"

    /* End Pre defined portal name define*/

    /* Chat and call bean intent key */
    const val ACTION_GROUP_CALL_STATUS: String = "group_call_status"
    /**
     * These action strings carry no package prefix; a receiver only gets a broadcast whose action
     * equals its filtered string exactly.
     */
    const val ACTION_GROUP_CALL_MUTE_UNMUTE: String = "group_call_status_unmute"
    const val ACTION_GROUP_VIDEO_CALL_STATUS: String = "group_video_call_status"
    const val ACTION_GROUP_VIDEO_CALL_CAMERA_STATUS: String = "group_video_call_camera_status"
    const val INTENT_KEY_CHAT_MEMBER_BEAN: String = "chatMemberBean"
    const val INTENT_KEY_GROUP_ID: String = "groupId"
    const val INTENT_KEY_CHAT_MESSAGE: String = "chatMessageArrayList"
    const val INTENT_KEY_GROUP_ICON: String = "groupIcon"
    const val INTENT_KEY_GROUP_NAME = "groupName"
    const val FRIENDARRAY = "friendList"
    const val EXISTING_LIST = "existingUsers"
    const val INTENT_KEY_GROUP_MODE = "groupMode"
    const val INTENT_KEY_NOTIFICATION_ID = "notificationId"
    const val NOTIFICATION_TAP = "NotificationTap"
    const val NOTIFICATION_TAP_CALL = "NotificationTapCall"
    const val PUSH_NOTIFICATION = "pushNotification"
    const val PUSH_NOTIFICATION_CHAT_DELIVERY = "chatDeliveryNotification"
    const val PUSH_NOTIFICATION_CHAT_MSG = "pushNotificationMessage"
    const val PUSH_NOTIFICATION_TYPE = "pushNotificationType"
    const val PUSH_NOTIFICATION_RECEIVER_ID = "receiverId"
    /**
     * 'ReceiverID' here and PUSH_NOTIFICATION_RECEIVER_ID ('receiverId') differ in case, so they
     * are separate keys.
     */
    const val INTENT_KEY_RECEIVER_ID = "ReceiverID"
    const val INTENT_KEY_SESSION_TYPE = "sessionType"
    const val INTENT_KEY_FROM_CHAT_MESSAGE_BEAN = "chatMessageBean"
    const val INTENT_KEY_VOICE_SENDER = "voiceCallSender"
    const val INTENT_KEY_VOICE_RECEIVER = "voiceCallReceiver"
    const val INTENT_KEY_VOICE_TYPE = "voiceCallType"
    const val INTENT_KEY_FRIEND_ID = "friendId"
    /**
     * A Long literal, so Kotlin can pass it where a Long is required, such as Handler.postDelayed,
     * without conversion; DELAYTIME_VIDEO, WEB_RTC_STATS_TIME and DEFAULT_ANIMATION_DURATION are
     * Int and need toLong() for such calls.
     */
    const val CALL_AUTO_DISCONNECTED = 60000L
    const val NOTIFICATION_TYPE_PORTAL_AUDIO_ACCEPT_REJECT = "audio_accept_reject"
    const val NOTIFICATION_GROUP_CALL_STATUS = "GroupCallStatus"
    const val NOTIFICATION_GROUP_CALL_VIDEO_STATUS = "GroupCallVideoStatus"
    const val GROUP_MEMBER_BEAN = "GroupMemberBean"
    const val GROUP_VIDEO_CALL_MEMBER_BEAN = "groupVideoCallMember"
    const val INTENT_KEY_OFFLINE_CHAT_ID = "ChatId"
    const val INTENT_KEY_OFFLINE_CHAT_BEAN = "offlineChatBean"
    const val INTENT_KEY_IS_ONE_TO_ONE = "isOneToOne"
    /**
     * Two-letter camera prefixes end in an underscore: PF_ and PB_ for the presenter's front and
     * back camera, VF_ for the viewer's front camera.
     */
    const val PRESENTER_FRONT_CAMERA_PREFIX = "PF_"
    const val PRESENTER_BACK_CAMERA_PREFIX = "PB_"
    const val VIEWER_FRONT_CAMERA_PREFIX = "VF_"
    /**
     * 'GROUP_VIDEO' contains 'VIDEO' but does not start with it, so a contains() test against
     * VIDEO_CALL_PREFIX also matches group video strings while startsWith() does not.
     */
    const val VOICE_CALL_PREFIX = "VOICE"
    const val VIDEO_CALL_PREFIX = "VIDEO"
    const val REPORT_TYPE_PORTAL_SHARE = "PortalShare"
    const val REPORT_TYPE_AUDIO_CALL = "AudioCall"
    const val REPORT_TYPE_GROUP_AUDIO_CALL = "GroupAudioCall"
    const val REPORT_TYPE_GROUP_VIDEO_CALL = "GroupVideoCall"
    /**
     * Group call type codes: 1 for voice here and 2 for video in TYPE_GROUP_VIDEO_CALL.
     */
    const val TYPE_GROUP_VOICE_CALL = 1
    const val IS_GROUP_CALL = "IsGroupCall"
    const val IS_VIDEO_CALL = "IsVideoCall"
    const val IS_FRIEND_ALBUM = "IsFriendAlbum"
    const val TYPE_GROUP_VIDEO_CALL = 2
    const val USER_CALL_BEAN = "User call bean"
    const val CALL_DETAILS_ACTIVITY = "from_call_details"
    const val KEY_DISPLAY_PIP = "displayPIP"
    const val GROUP_VIDEO_CALL_PREFIX = "GROUP_VIDEO"
    const val BROAD_CAST_TYPE = "switchCamera"
    const val INTENT_PRESENTER_NAME = "sPresenterName"
    /**
     * These running flags, like IS_PORTAL_SHARING and IS_VIEWER_ACTIVITY, are plain static
     * booleans that start false on each process start and are not persisted; a flag that is set
     * and never cleared stays true until the process ends.
     */
    @JvmField var IS_VOICE_CALLING_RUNNING = false
    @JvmField var IS_VIDEO_CALLING_RUNNING = false
    @JvmField var IS_VOICE_GROUP_CALLING_RUNNING = false
    @JvmField var IS_VIDEO_GROUP_CALLING_RUNNING = false
    /**
     * NOTIFICATION_VIEW shares 111 with CAMERA_REQUEST_CODE_VEDIO, and ADD_NEW_FRIEND_REQ_CODE's
     * 206 equals REQUEST_FOR_GALLERY_LIST.
     */
    const val NOTIFICATION_VIEW = 111
    const val ADD_MEMBER = 191
    const val ADD_NEW_FRIEND_REQ_CODE = 206
    const val ADD_NEW_GROUP_REQ_CODE = 208
    const val VIEW_TYPE_TO = 1
    const val VIEW_TYPE_FROM = 2



    //EJABBEBD CONSTANT...
    // settings (system properties xmpp.host, xmpp.domain, xmpp.port); default: the local ejabberd
    val EJABBERD_SERVER_IP: String = System.getProperty("xmpp.host", "127.0.0.1")
    /**
     * Read once, when the object is first initialised; System.getProperty returns the given
     * default whenever the JVM property is unset, and later changes to the properties are not
     * seen.
     */
    val EJABBERD_SERVER_DOMAIN: String = System.getProperty("xmpp.domain", "messaging.example")
    /**
     * Integer.getInteger falls back to 5222 both when xmpp.port is unset and when its text does
     * not decode as an integer.
     */
    val EJABBERD_SERVER_PORT: Int = Integer.getInteger("xmpp.port", 5222)
    const val AES_PASSWORD = "YOUR_AES_PASSWORD"
    const val GROUP_AUDIO_CALL_MEMBER = "group_audio_call_member"
    const val GROUP_CALL_TYPE = "groupCallType"
    const val INTENT_BUNDLE = "bundleData"
    /**
     * 'SessionType' here and INTENT_KEY_SESSION_TYPE ('sessionType') differ only in case, so they
     * are separate Bundle keys.
     */
    const val INTENT_PORTAL_TYPE = "SessionType"

    /**
     * Same string as PORTAL_ID, while INTENT_KEY_PORTAL_ID is 'PortalId' with a capital P, a
     * different key.
     */
    const val INTENT_PORTAL_ID = "portalId"
    const val INTENT_CALLER_ID = "callerID"

    const val INTENT_VOICE_CALL_ID = "VoiceCallId"
    const val INTENT_KEY_DOWNLOAD_ID = "downloadId"
    const val FILE_PATH = "filePath"
    /**
     * FileProvider.getUriForFile only resolves an authority that a FileProvider has registered and
     * throws IllegalArgumentException otherwise, so this string has to equal that registration
     * exactly.
     */
    const val FILE_PROVIDER_AUTHORITY = "com.obvaza.android.app.fileprovider"
    const val ACTION_CLOSE_ACTIVITY = "close_activity"
    /**
     * The NOTIFICATION_TYPE_ values below are plain strings; String equality is case-sensitive, so
     * each must match character for character.
     */
    const val NOTIFICATION_TYPE = "notificationType"
    const val NOTIFICATION_TYPE_FRIENDS_REQUEST_ACCEPTED = "FriendReuestAccepted"
    const val NOTIFICATION_TYPE_FRIENDS_REQUEST_REJECTED = "RejectRequest"
    const val NOTIFICATION_TYPE_CREATE_PORTAL = "CreatePortal"
    const val NOTIFICATION_TYPE_CALL_HISTORY = "CallHistory"
    const val NOTIFICATION_TYPE_CALL_ENDED = "FinalCallEnd"
    const val NOTIFICATION_TYPE_BIRTHDAY = "Birthday"
    const val NOTIFICATION_TYPE_OFFLINE_CHAT = "OfflineChat"
    const val NOTIFICATION_TYPE_ANNIVERSARY = "Anniversary"
    const val NOTIFICATION_TYPE_FRIEND_ANNIVERSARY = "FriendAnniversary"
    const val NOTIFICATION_TYPE_FRIEND_BIRTHDAY = "FriendBirthday"
    const val NOTIFICATION_TYPE_FRIENDS_REQUEST = "FriendRequest"
    const val NOTIFICATION_TYPE_REPORT_GALLERY = "ReportGallery"
    const val NOTIFICATION_DOWNLOAD_COMPLETED = "downloadMangerDownloadComplete"
    const val NOTIFICATION_TYPE_CREATE_REGISTER = "Register"
    /**
     * 'Reminder' is contained in 'EventReminder', so a contains() or endsWith() test on the
     * shorter value matches both types, while equals() keeps them apart.
     */
    const val NOTIFICATION_TYPE_EVENT_PERFORM_REMINDER = "EventReminder"
    const val NOTIFICATION_TYPE_EVENT_REMINDER = "Reminder"
    const val NOTIFICATION_TYPE_CALENDER_EVENT_ACCEPT = "CalendarEventAccept"
    const val NOTIFICATION_TYPE_CALENDER_EVENT_REJECT = "CalendarEventReject"
    const val NOTIFICATION_TYPE_TAG_COMMENT = "TagComment"
    const val NOTIFICATION_TYPE_TAG_GALLERY = "TagGallery"
    /**
     * 'UpdateCalendarEvent' is a prefix of 'UpdateCalendarEventInfo', so a startsWith() test on
     * the shorter one also matches the longer.
     */
    const val NOTIFICATION_TYPE_UPDATE_EVENT = "UpdateCalendarEvent"
    const val NOTIFICATION_TYPE_UPDATE_EVENT_INFO = "UpdateCalendarEventInfo"
    const val NOTIFICATION_TYPE_DELETE_EVENT = "DeleteCalendarEvent"
    const val NOTIFICATION_TYPE_CREATE_EVENT = "CreateCalendarEvent"
    const val NOTIFICATION_TYPE_XMPP_CHAT_DELETE = "DeleteChat"
    const val NOTIFICATION_TYPE_XMPP_CONNECTION = "XMPPConnect"
    const val NOTIFICATION_TYPE_READ_ALL_MESSAGES = "ReadAllMessages"
    const val NOTIFICATION_TYPE_CHAT_DELIVERY = "ChatDeliveryReport"
    const val NOTIFICATION_TYPE_VIEW_CHAT = "ViewChat"
    const val NOTIFICATION_TYPE_FRIENDS_DATA = "FriendData"
    const val NOTIFICATION_TYPE_UN_SUBSCRIBE = "Unsubscribe"
    const val NOTIFICATION_TYPE_SUBSCRIBE = "Subscribe"
    const val NOTIFICATION_TYPE_VERSION_UPDATE = "VersionUpdate"
    const val NOTIFICATION_TYPE_DELETE_FRIEND = "DeleteFriend"
    const val NOTIFICATION_TYPE_ACCOUNT_SUSPENDED="AccountSuspended"
    const val NOTIFICATION_TYPE_SHARE_VIDEO="ShareVideo"
    const val NOTIFICATION_TYPE_PROFILE_UPDATE="ProfileUpdate"
    const val NOTIFICATION_TYPE_VIDEO_CALL_RECEIVED = "VideoCallReceived"
    /**
     * These two values are all lowercase ('callended', 'voicecallreceived'), unlike the
     * capitalised values around them, and must be matched as they stand.
     */
    const val NOTIFICATION_TYPE_VOICE_CALL_CANCELLED = "callended"
    const val NOTIFICATION_TYPE_VOICE_CALL_RECEIVED = "voicecallreceived"
    const val NOTIFICATION_TYPE_ALBUM_MEDIA_COMMENT = "AlbumMediaComment"
    const val NOTIFICATION_TYPE_ALBUM_MEDIA_LIKE = "AlbumMediaLike"
    /**
     * Same text as NOTIFICATION_TYPE_VOICE_MAIL further down.
     */
    const val NOTIFICATION_VOICE_MAIL_RECEIVED = "VoiceMail"

    // Notification sub types
    const val NOTIFICATION_SUB_TYPE_EXTREME_LIKE = "ExtremeLike"
    const val NOTIFICATION_SUB_TYPE_LIKE_COMMENT = "LikeComment"
    const val NOTIFICATION_SUB_TYPE_LIKE_REPLY = "LikeReply"
    const val NOTIFICATION_SUB_TYPE_MENTION_COMMENT = "MentionComment"
    const val NOTIFICATION_SUB_TYPE_MENTION_POST = "MentionPost"
    const val NOTIFICATION_SUB_TYPE_MENTION_REPLY = "MentionReply"
    const val NOTIFICATION_SUB_TYPE_POST_COMMENT = "PostComment"
    const val NOTIFICATION_SUB_TYPE_POST_LIKE = "PostLike"
    const val NOTIFICATION_SUB_TYPE_POST_REPLY = "PostReply"
    const val NOTIFICATION_SUB_TYPE_SHARE_POST = "SharePost"

    // Notification settings
    const val NOTIFICATION_SETTING_FRIEND = 1
    /**
     * Audience settings are coded 1, 2 and 3; 0 or any other number matches none of them.
     */
    const val NOTIFICATION_SETTING_FRIEND_OF_FRIEND = 2
    const val NOTIFICATION_SETTING_EVERYONE = 3

    const val INTENT_USER_PROFILE = "userProfile"
    const val DISPLAY_NAME = "displayName"
    const val PHONE = "phone"
    const val MOBILE = "Mobile"
    const val EMAIL = "email"
    const val INTENT_KEY_FROM_EVENT_LIST = "eventList"
    const val INTENT_KEY_FROM_EVENT_ADD = "addEvent"
    /**
     * 'isOne2one' and INTENT_KEY_IS_ONE_TO_ONE ('isOneToOne') are different keys, so a flag stored
     * under one is not found under the other.
     */
    const val INTENT_ONE_TO_ONE = "isOne2one"
    const val INTENT_USER_NAME = "userName"
    const val INTENT_FROM_VIEW = "fromView"
    const val INTENT_PORTAL_INVITED_CONTACTS = "fromView"
    const val INTENT_TITLE = "title"
    const val INTENT_KEY_SELECTED_CONTACTS = "selectedContactList"
    const val INTENT_DEVICE_TYPE = "DeviceType"
    const val INTENT_CALl_CREATOR_ID = "CallCreatorUserId"
    const val INTENT_KEY_VIDEO_URL = "videoUrl"
    const val INTENT_KEY_VIDEO_BEAN = "videoBean"
    const val INTENT_FROM_CREATE_GROUP = "createGroup"
    const val INTENT_FROM_CREATE_PORTAL = "createPortal"
    /**
     * Same text as SHARED_PORTAL ('sharedPortal').
     */
    const val INTENT_FROM_SHARED_PORTAL = "sharedPortal"
    const val INTENT_LIVE_PORTAL_LIST = "livePortalList"
    const val INTENT_PORTAL_CONFIG_BEAN = "portalConfigBean"
    const val INTENT_WISHES = "wishes"
    /**
     * GALLERY_TAB holds the same text as GALLERY further down.
     */
    const val CHAT_TAB = "Chat"
    const val GALLERY_TAB = "Gallery"
    const val CHANNEL_TAB = "Channel"
    const val USER_TAB = "user"
    const val TAG_TAB = "Tag"
    const val CHANNEL_HOME = "ChannelHome"
    /**
     * Request codes here are small positive ints, which fits the androidx FragmentActivity rule
     * that request codes use only the lower 16 bits. Several repeat: 108 is both
     * REQUEST_EDIT_EVENT and REQUEST_UPDATE_PORTAL, so a result handler keyed on the number alone
     * receives them as one case.
     */
    const val REQUEST_ADD_CHAT_ACTIVITY = 103
    const val REQUEST_CHAT_ACTIVITY = 102
    const val REQUEST_EDIT_GROUP = 104
    const val REQUEST_EDIT_EVENT = 108
    const val REQUEST_ADD_FRIEND = 105
    const val REQUEST_UPDATE_CATEGORY = 116
    const val REQUEST_UPDATE_PORTAL = 108
    const val REQUEST_UPDATE_PROFILE = 106
    const val REQ_EDIT_PROFILE = 137
    const val REQUEST_CREATE_SEASON = 115
    @JvmField var REQUEST_VIEW_GROUP = 121
    const val REQUEST_OPEN_HASH_TAG_POST = 117
    const val REQUEST_ADD_ITEM = 134
    const val REQUEST_CHANNEL = 135
    const val REQUEST_ADD_ALBUM = 110
    const val REQUEST_EDIT_GALLERY = 114
    /**
     * 201 is also SHARE_PORTAL_ACTIVITY_RESULT_CODE; request and result codes arrive in separate
     * onActivityResult parameters, so that pair does not collide.
     */
    const val REQUEST_VIEW_ALBUM_MEDIA = 201
    const val REQUEST_FOR_ALBUM_POST = 212
    const val REQUEST_FOR_GALLERY_POST = 204
    const val REQUEST_FOR_GALLERY_LIST = 206
    /**
     * 210 is also REQUEST_FOR_SELECT_TAGMEDIA.
     */
    const val REQ_ARCHIVED_POST_LIST = 210
    const val REQUEST_VIEW_CATEGORY_ITEM = 133
    const val REQUEST_FOR_SELECT_MEDIA = 203
    const val REQUEST_FOR_SELECT_TAGMEDIA = 210
    /**
     * REQ_CAPTURE_STATUS and REQ_GALLERY_COMMENT are both 205.
     */
    const val REQ_CAPTURE_STATUS = 205
    const val REQ_GALLERY_COMMENT = 205
    const val REQ_CALL_DETAIL = 300
    const val REQUEST_FOR_SELECT_GALLERY_MEDIA = 207
    const val REQUEST_PORTAL = 136
    const val REQUEST_CHAT_IMAGE_DETAIL = 113
    const val REQUEST_SEARCH = 138
    const val REQUEST_OPEN_PORTAL = 139
    /** SeasonDetailViewActivity reads the category id under this key. */
    const val KEY_INPUT_SITE_ID = "CategoryId"
    /** Broadcast action (and extra) for picking portals from UserPortalListFragment; the picked ids travel under PORTAL_LIST_ARRAY. */
    const val PORTAL_SELECTION_MODE = "portalSelectionMode"
    const val PORTAL_LIST_ARRAY = "portalListArray"
    const val REQUEST_SELECT_CONTACT = 155
    const val REQUEST_VIEW_PROFILE = 132
    /**
     * 207 is also REQUEST_FOR_SELECT_GALLERY_MEDIA.
     */
    const val REQ_END_PORTAL = 207
    const val REQ_VIDEO_LIST = 209
    const val REQUEST_TYPE = "requestType"
    /**
     * Unlike most request codes these three are mutable vars, so a caller and its result handler
     * must read the same value for a result to match; REQUEST_PIP_VARIATION's 120 is also
     * REQUEST_ADD_CATEGORY and MOBILE_VERIFICATION.
     */
    @JvmField var REQUEST_PIP_VARIATION = 120
    @JvmField var REQUEST_ADD_EVENT = 122
    @JvmField var REQUEST_SYNC_EVENT = 123
    /**
     * Four lookaheads each demand at least one digit, one lowercase letter, one uppercase letter
     * and one character from the listed set, and .{8,16} bounds the length. Abcdef1! (8
     * characters) matches, abcdef1! fails for lack of an uppercase letter, and Ab1! is too short.
     * The pattern has no ^ or $ anchors, so the 16-character cap holds only under a whole-string
     * match such as Regex.matches; find() accepts a longer string by matching part of it.
     */
    const val PASSWORDPATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#\$%^&*()_+~`{}:;'\",<.>-]).{8,16})"
    const val CATEGORY_COVER = "category cover"
    const val FROM_VIEW_BROADCASTER = 5

    @JvmField var REQUEST_ADD_CATEGORY = 120
    const val VIEW = "view"
    const val LIST = "List"
    const val HIDDEN = "hidden"
    const val PROFILE = "Profile"
    /**
     * Same pattern as DATE_FORMAT_WEEK_CALENDAR; DATE_FORMAT_US writes the full month name
     * instead.
     */
    const val DATE_FORMAT = "MM/dd/yyyy"
    const val DATE_FORMAT_US = "MMMM dd, yyyy"
    const val FROMSCREEN = "fromScreen"
    const val FROMSHOP = "isFromShop"
    const val ISLEFT = "isLeft"
    const val MOBILE_VERIFICATION = 120
    const val FROM_ACCOUNT_MOBILE_VERIFY = 1
    const val HOME_LIVE_PORTAL = 1
    const val ACTIVITY = "activity"
    const val FROM_VIEW_PUSH_NOTIFICATION = 11
    const val CHAT_MSG = "msg"
    const val COMMENT = "comment"
    const val COMMENT_ID = "CommentId"
    const val FROM_VIEW_CHAT_NOTIFICATION = 3
    const val FROM_VIEW_SHORTCUT_NOTIFICATION = 37
    const val FROM_VIEW_NOTIFICATION_LIST = 12
    const val FROM_NOTIFICATION_VIEW = 55
    const val FROM_NOTIFICATION = 4
    const val INTENT_FROM_NOTIFICATION = "notification"
    const val CHAT_ACTIVITY = "from_chat"
    /**
     * DEFAULT and FROM_VIEW_NONE are both 0, so they compare equal wherever a from-view code is
     * checked.
     */
    const val DEFAULT = 0
    const val FROM_VIEW_LOGIN = 1
    const val MARKETPLACE_AGREEMENT = "marketPlace Agreement"
    const val ALBUM_TAB = "Album"
    const val VARIATION_NO = "VariationNo"
    const val VARIATION_NAME = "VariationName"
    const val CALENDAR_TAB = "Calendar"
    const val FROM_VIEW_Calendar = 20
    const val FROM_END_PORTAL_BROADCAST = "endPortalBroadCast"
    /**
     * String forms of the booleans; Kotlin's String.toBoolean() returns true only for 'true'
     * ignoring case, so FALSE and any other text read back as false.
     */
    const val TRUE = "true"
    const val FALSE = "false"
    const val SEASON_ID = "seasonId"
    const val SEASON_NAME = "seasonName"
    const val SEASON_CREATE_UPDATE = "SeasonCreatetActivity"
    const val SEASON_EPISODE = "SeasonVideoListActivity"
    const val POST_TYPE = "Post Type"
    const val CAMERA_TYPE = "cameraType"
    /**
     * CAMERA_TYPE_FRONT (1) and CAMERA_TYPE_BACK (0) have the same numbers as
     * android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT and CAMERA_FACING_BACK.
     */
    const val CAMERA_TYPE_FRONT = 1
    const val CAMERA_TYPE_BACK = 0
    const val IS_FROM_CALENDER = "is_from_calender"
    const val VIDEO_FROM_CALENDER = "video_from_calender"
    /**
     * The gender labels are mutable vars, so reassigning one changes the text for every later
     * reader.
     */
    @JvmField var MALE_GENDER = "Male"
    @JvmField var FEMALE_GENDER = "Female"
    @JvmField var OTHER_GENDER = "Other"
    const val PORTAL_NAME = "portalName"
    const val VIDEOPATH = "VideoPath"
    const val VIDEO = "Video"
    const val IMAGE = "Image"
    const val PATH = "PATH"
    const val GIF_IMG_ID = "gif_img_id"
    const val GIF = "GIF"
    const val PORTAL_ID = "portalId"
    const val BTN_VISIBILITY = "BtnVisibility"
    const val FROM_VIEW_ALBUM_LIST = 10
    const val ALBUM_DESCRIPTION = "AlbumDescription"
    const val ALBUM_ARRAY = "albumArray"
    const val THUMB = "THUMB"
    /**
     * Search screen kinds are numbered 1 to 12 without gaps; a new kind needs a number not already
     * taken.
     */
    const val ACTIVITY_SEARCH_CALENDAR = 1
    const val ACTIVITY_SEARCH_GALLERY = 2
    const val ACTIVITY_SEARCH_WISHES = 3
    const val ACTIVITY_SEARCH_PORTAL = 4
    const val ACTIVITY_SEARCH_APP_RELEASE = 5
    const val ACTIVITY_SEARCH_SHOP = 6
    const val ACTIVITY_SEARCH_ALBUM = 7
    const val ACTIVITY_SEARCH_FOLLOWING = 8
    const val ACTIVITY_SEARCH_FRIEND_REQUEST = 9
    const val ACTIVITY_SEARCH_MENTION = 10
    const val ACTIVITY_SEARCH_CALL_HISTORY = 11
    const val ACTIVITY_SEARCH_VOICE_MAIL = 12
    const val DEFAULT_ANIMATION_DURATION = 750
    /**
     * Home search kinds run 1 to 9 and overlap the ACTIVITY_SEARCH_ numbers, so a bare number does
     * not say which set it belongs to.
     */
    const val HOME_SEARCH_USERS = 1
    const val HOME_SEARCH_CHAT = 2
    const val HOME_SEARCH_CALL = 3
    const val HOME_SEARCH_ALBUM = 4
    const val HOME_SEARCH_GALLERY = 5
    const val HOME_SEARCH_CALENDAR = 6
    const val HOME_SEARCH_SHOP = 7
    const val HOME_SEARCH_CHANNEL = 8
    const val HOME_SEARCH_TAG = 9
    const val SEARCH_BY_TYPE = "SearchByType"
    const val SEARCH_NAME = "SearchName"
    const val ALL_GALLERY = "All Gallery"
    const val USER_SEARCH_GALLERY = "User Search Gallery"
    const val USER_GALLERY = "User Gallery"
    const val PUBLIC_GALLERY = "Public Gallery"
    const val FROM_VIEW_GALLERY = 13
    const val FROM_VIEW_PORTAL_LIST = 7
    const val FROM_VIEW_CONTACT = 6
    const val GALLERY_ITEM = "galleryItem"
    const val FROM_VIEW_SAVED = 14
    const val FROM_VIEW_ARCHIVE = 15
    const val SHOP_TAB = "Shop"
    const val HASHTAG = "Hashtag"
    const val HASHTAG_POST = "HashtagPost"
    const val GALLERY = "Gallery"
    const val COMMENT_ACT = "Comment Activity"
    const val PROFILE_ACTIVITY = "Profile Activity"
    /**
     * CHANNEL_ACTIVITY and ALBUM_ACTIVITY both hold 'Album Activity', so comparing against either
     * matches both.
     */
    const val CHANNEL_ACTIVITY = "Album Activity"
    const val CATEGORY_ACTIVITY = "Category Activity"
    const val CHANNEL_CALLBACK = "Channel Callback"
    const val ALBUM_ACTIVITY = "Album Activity"
    const val IS_FOLLOWING = "isFollowing"
    const val HASHTAG_ID = "HashtagId"
    const val HASHTAG_NAME = "HashtagName"
    const val HASHTAG_URL = "HashtagUrl"
    const val SINGLE_CALLBACK = "Single Callback"
    const val SINGLE_REMOVE_CALLBACK = "Single Remove Callback"
    const val GALLARYARRAY = "GallaryArray"
    const val NOTIFICATION_ID = "notification_id"
    const val IMGTAGARRAY = "ImageTagArray"
    const val ADD_SEASON_CALLBACK = "Add Season Callback"
    const val ADD_VIDEO_CHANNEL_CALLBACK = "Add Video Channel Callback"
    const val MEDIA_URL = "MediaUrl"
    const val USER_PHOTO = "userPhoto"
    const val MEDIA_ID = "MediaId"
    const val MEDIA_TYPE = "MediaType"
    const val MEDIAARRAY = "TagDisplayImg"
    const val USER_NAME_REGULAR_EXPRESSION = "(@[a-zA-Z0-9_]+)"
    const val CAPTION = "Caption"
    const val FROM_CALLBACK = "From Callback"
    const val PUSH_INCREASE_COUNT = "pushIncreaseCount"
    const val IS_FRIEND_GALLERY = "isFriendGallery"
    const val IS_FROM_FINGER_PRINT = "isFromFingerPrint"
    /**
     * Gallery actions are share 1, save 2 and archive 3; ALBUM_SHARE is 2 and SHOP_SHARE is 3, so
     * ALBUM_SHARE equals GALLERY_SAVE in value.
     */
    const val GALLERY_ARCHIVE = 3
    const val GALLERY_SHARE = 1
    const val GALLERY_SAVE = 2
    const val ALBUM_SHARE = 2
    const val SHOP_SHARE = 3
    /**
     * Same 'UserId' text as USER_ID.
     */
    const val CREATED_USER_ID = "UserId"
    const val FOR = "For"
    const val ADD_FROM = "Add From"
    const val SELECTED_INDEX = "Selected Index"
    /**
     * 'CategoryId' is also KEY_INPUT_SITE_ID; CATEGORY_ID is 'categoryId' with a lowercase c, a
     * separate key.
     */
    const val SHOPCAT_ID = "CategoryId"
    const val SHOPCAT_NAME = "CategoryName"
    const val SHOPCAT_DESC = "CategoryDescription"
    const val SHOPCAT_MODE = "CategoryMode"
    /**
     * SHOPCAT_MAIN_MODE and ALBUM_MAIN_MODE both hold 'Main Mode'.
     */
    const val SHOPCAT_MAIN_MODE = "Main Mode"
    const val SHOP_MODE = "mode"
    const val SHOPITEM_ID = "itemId"
    const val SHOP_ITEM_ID = "shopItemID"
    const val CATEGORY_ID = "categoryId"
    const val CATEGORY_NAME = "categoryName"
    const val CATEGORY_MODE = "category Mode"
    const val ALBUM_CALLBACK = "Album Callback"
    const val GALLERY_CALLBACK = "Gallery Callback"
    const val ADD_VALUE = "Add Value"
    const val ARRAY = "array"
    const val VIEW_FROM = "From View"
    const val SHOP_ARRAY = "categoryArray"
    const val ALBUM_ID = "AlbumId"
    const val GALLERY_ID = "GalleryId"
    const val MAIN_POSITION = "main Position"
    const val POSITION = "Position"
    const val SOLDUNSOLD = "soldUnsoldPage"
    const val SHOWSTARTENDDATE = "showStarEndDate"
    const val ALBUM_DESC = "Album Description"
    const val USER_EJJABERD_NAME = "Ejjaberd User Name"
    const val ALBUM_NAME = "AlbumName"
    const val ALBUM_MODE = "AlbumMode"
    const val ALBUM_MAIN_MODE = "Main Mode"
    const val ALBUM_SUB_MODE = "Sub Mode"
    const val PROFILE_IMAGE = "ProfileImage"
    /**
     * ADD_ codes run 1 to 5 in the order album, shop, season, gallery, event.
     */
    const val ADD_ALBUM = 1
    const val ADD_SHOP = 2
    const val ADD_SEASON = 3
    const val ADD_GALLERY = 4
    const val ADD_EVENT = 5
    /**
     * HOME_CHANNEL (3) and HOME_SHOP (2) equal the mutable CHANNEL and SHOP fields near the top,
     * with PORTAL at 1, but only while those fields keep their starting values.
     */
    const val HOME_CHANNEL = 3
    const val HOME_SHOP = 2
    const val VOICEMAIL = 21
    const val TODAY = "Today"
    const val YESTERDAY = "Yesterday"
    const val DATE_FORMAT_SPACE = "dd MM yyyy"
    const val CATEGORY_DETAILS = "categoryDetails"
    const val IS_FRIEND = "isFriend"
    const val IS_BLOCKED = "isBlocked"
    const val BLOCK_TYPE = "Block"
    const val UNBLOCK_TYPE = "UnBlock"
    /**
     * Call directions use 1 and 2 and NOT_ANSWERED is 4; no call state here is numbered 3.
     */
    const val INCOMING = 1
    const val OUTGOING = 2
    const val NOT_ANSWERED = 4
    const val PRIVACY_FOUND_VIA_EMAIL_AND_NAME = 1
    const val PRIVACY_FOUND_VIA_EMAIL_ONLY = 2
    const val PRIVACY_DO_NOT_LIST_ME_IN_SEARCH = 3
    /**
     * -1, 0 and 1 stand for disable, info and enable; zero is one of the real values here.
     */
    const val PRIVATE_ALBUM_DISABLE = -1
    const val PRIVATE_ALBUM_INFO = 0
    const val PRIVATE_ALBUM_ENABLE = 1
    /**
     * 'reject' equals PORTAL_REQUEST_REJECT, while REJECT near the top is 'Reject' with a capital
     * R, a different string.
     */
    const val RECEIVER_REJECT_CALL = "reject"
    const val GALLERY_USER = 1
    const val PM_GROUP_CHAT_PREFIX = "pmgc"
    const val PUSH_NOTIFICATION_READ_ALL = "readAllNotification"
    const val PORTAL_LINK_TYPE_SHARE_PROFILE = "shareProfile"
    const val PORTAL_LINK_TYPE = "type"
    const val PORTAL_REQUEST_ACCEPT = "accept"
    const val PORTAL_REQUEST_REJECT = "reject"
    const val PORTAL_MOBILE_LINK = "app://https://www.sharelink.example/"
    const val INTENT_KEY_GROUP_PROFILE = "GroupProfile"
    const val INTENT_IS_PORTAL_CHAT_ON = "isChatEnable"
    const val MISSED = 91
    const val FROM_END_PORTAL_BROADCAST_VIEW_HISTORY = 92
    const val FROM_VIEW_NONE = 0
    @JvmField var IS_VIEWER_ACTIVITY = false
    const val TYPE_PORTAL = 1
    const val TYPE_GALLERY = 2

    // Video selection source
    const val SELECTION_OF_GALLERY_VIDEO = 1
    const val SELECTION_OF_PORTAL_LIST_VIDEO = 2

    // Camera and microphone index.
    const val USE_CAMERA = 1
    const val USE_MICROPHONE = 2

    //Constants used for contact type
    const val GALLERY_TYPE = "galleryType"
    const val CONTACT_BEAN = "contactBean"
    const val CONTACT_TYPE = "contactType"

    const val MIME_TYPE = "mime_type"
    const val NOTIFICATION_TYPE_GROUP_CALL = "GroupCall"
    const val NOTIFICATION_TYPE_GROUP_VIDEO_CALL = "GroupVideoCall"
    const val NOTIFICATION_TYPE_GROUP_CALL_MUTE = "GroupCallMute"
    const val NOTIFICATION_TYPE_GROUP_CALL_CAMERA = "GroupCallCamera"
    const val NOTIFICATION_TYPE_VOICE_MAIL = "VoiceMail"
    const val NOTIFICATION_TYPE_SHOP_ITEM_LIKE_COMMENT = "ShopItem"
    /**
     * Plain vars reached from Java through getters; NotificationShopCommentLike's text differs
     * from notificationShopCommentLike near the top only in its first letter, so equals() treats
     * them as different.
     */
    var ShopCommentLike = "ShopCommentLike"
    var NotificationShopCommentLike = "NotificationShopCommentLike"
    const val NOTIFICATION_TYPE_VIDEO_CAMERA_SWITCH = "VideoCameraSwitch"
    const val IMAGESHOP = "ImageShop"
    const val VIDEO_VOICE_MAIL = 2
    const val AUDIO_VOICE_MAIL = 1
    const val SINGLE_MEDIA_ARRAY = "SingleMediaArray"
    const val IMAGEURL = "ImageUrl"
// firebase server key...
    const val FIREBASE_SERVER_KEY =
        "key=YOUR_FIREBASE_SERVER_KEY"
    const val GALLERY_BEAN = "galleryBean"

    /**
     * MULTIPLE_IMAGE_FILTER (119) and APP_PERMISSION (112) are used nowhere else here, while
     * CAMERA_REQUEST_CODE_VEDIO's 111 is also NOTIFICATION_VIEW and APP_DETAIL_SETTINGS's 110 is
     * also REQUEST_ADD_ALBUM.
     */
    const val MULTIPLE_IMAGE_FILTER = 119
    const val CAMERA_REQUEST_CODE_VEDIO = 111
    const val APP_DETAIL_SETTINGS = 110
    const val APP_PERMISSION = 112

    // PIP variation names
    const val noneVariation = "None"
    /**
     * Each name pairs two video sources as 'first - second'; the strings are complete literals, so
     * any code matching them must use the same text, dashes and spacing included.
     */
    const val firstVariation = "Host front camera - Host back camera"
    const val secondVariation = "Host front camera - Viewer front camera"
    const val thirdVariation = "Host back camera - Viewer front camera"
    const val fourthVariation = "Host back camera - Viewer back camera"
    const val fifthVariation = "Host PM session - Viewer front camera"
    const val sixthVariation = "Host PM session - Viewer back cameran"
    const val seventhVariation = "Host PM session - Host front camera"
    const val eightVariation = "Host PM session - Host back camera"
}
