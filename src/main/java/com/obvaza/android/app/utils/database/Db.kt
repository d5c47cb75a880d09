/*
 * Defines the local database schema as compile-time string constants: table names, column names,
 * and CREATE TABLE IF NOT EXISTS statements in SQLite syntax. All of them sit in the companion
 * object, so callers read them as Db.NAME without an instance. Each CREATE string is built from
 * string templates over the column constants, so changing a column constant changes that column in
 * every statement that interpolates it. Many constants in different groups share the same text,
 * such as "user_id", "category_id", "created" and "display_name", which makes them interchangeable
 * in SQL even where their names differ. No statement declares a FOREIGN KEY, so the tables can be
 * created in any order.
 */
package com.obvaza.android.app.utils.database

// ID of all the tables of database
class Db {

    /**
     * Private and held per instance, so neither the companion constants nor other classes can
     * reach it; it plays no part in the schema strings.
     */
    private val TAG: String = Db::class.java.simpleName


    /**
     * Every member here is a const val, so its value is inlined into each Kotlin call site at
     * compile time, and changing one means recompiling the code that reads it. The CREATE strings
     * below fold into single constants because templates over const vals are constant expressions.
     */
    companion object {


        const val TBL_USER = "user"
        /**
         * Holds the same "id" text as the id constants of portal_default_config, portal_share,
         * contact, setting and notification, so a query joining any of those tables must qualify
         * the column with its table name.
         */
        const val FIELD_USER_ID = "id"
        const val FIELD_USER_DISPLAY_NAME = "display_name"
        const val FIELD_USER_FIRST_NAME = "first_name"
        const val FIELD_USER_LAST_NAME = "last_name"
        const val FIELD_USER_EMAIL = "email"
        const val FIELD_USER_CONTACT_NUMBER = "contact_number"
        const val FIELD_USER_BIRTH_DATE = "birth_date"

        const val TBL_PORTAL_DEFAULT_CONFIG = "portal_default_config"
        const val FIELD_PORTAL_DEFAULT_CONFIG_ID = "id"
        const val FIELD_PORTAL_DEFAULT_CONFIG_USER_ID = "user_id"
        const val FIELD_PORTAL_DEFAULT_CONFIG_PERMISSION_CHAT = "permission_chat"
        const val FIELD_PORTAL_DEFAULT_CONFIG_PERMISSION_FRONT_CAMERA = "permission_front_camera"
        const val FIELD_PORTAL_DEFAULT_CONFIG_PERMISSION_MICROPHONE = "permission_microphone"
        const val FIELD_PORTAL_DEFAULT_CONFIG_PERMISSION_PHONE_AUDIO = "permission_phone_audio"
        const val FIELD_PORTAL_DEFAULT_CONFIG_VIDEO_QUALITY = "video_quality"
        const val FIELD_PORTAL_DEFAULT_CONFIG_VIEWERS = "viewers"


        const val TBL_PORTAL_SHARE = "portal_share"
        /**
         * Despite the TBL_ prefix, this constant and the next two hold the strings "id",
         * "portal_id" and "user_id". The last two equal FIELD_PM_PORTAL_ID and FIELD_PM_USER_ID,
         * so either constant produces the same column text.
         */
        const val TBL_PORTAL_SHARE_ID = "id"
        const val TBL_PORTAL_portal_ID = "portal_id"
        const val TBL_PORTAL_USER_ID = "user_id"

        const val TBL_PORTAL_CONTACT = "portal_contact"

        const val TBL_CONTACT = "contact"
        const val FIELD_CONTACT_ID = "id"
        const val FIELD_CONTACT_USER_ID = "user_id"
        /**
         * A different column name from FIELD_CONTACT_USER_ID ("user_id"), so the two constants
         * cannot be swapped in queries.
         */
        const val FIELD_CONTACT_LOGIN_USER_ID = "login_user_id"
        const val FIELD_CONTACT_NAME = "name"
        const val FIELD_CONTACT_NUMBER = "number"
        const val FIELD_CONTACT_CREATED = "created"
        const val FIELD_CONTACT_USER_FIRST_NAME = "user_first_name"
        const val FIELD_CONTACT_USER_LAST_NAME = "user_last_name"
        const val FIELD_CONTACT_IS_PORTAL_USER = "is_portal_user"
        const val FIELD_CONTACT_USER_EMAIL = "user_email"
        const val FIELD_CONTACT_USER_NUMBER = "user_number"
        const val FIELD_CONTACT_DISPLAY_NAME = "user_display_name"
        const val FIELD_CONTACT_USER_IMAGE = "user_image"
        /**
         * Same "is_synced" text as FIELD_PM_PHONE_CONTACT_IS_SYNCED, which is an INTEGER
         * defaulting to 0 in pm_phone_contact.
         */
        const val FIELD_CONTACT_IS_SYNCED = "is_synced"
        const val FIELD_CONTACT_ANDROID_CONTACT_ID = "android_contact_id"


        /**
         * Interpolated only into CREATE_CUSTOM_REPORT_TBL, where it becomes a nullable TEXT column
         * of pm_custom_report.
         */
        const val FIELD_DEVICE_INFO = "device_info"


        const val TBL_SAVED_PORTAL: String = "saved_portal"
        /**
         * In the saved_portal table this is an INTEGER NOT NULL column but not the key, so the
         * same portal_id can be stored in many rows; the row key is the separate "id" column.
         */
        const val FIELD_SAVED_PORTAL_ID: String = "portal_id"
        const val FIELD_SAVED_PORTAL_USER_ID = "user_id"
        /**
         * CREATE_SAVED_PORTAL_TBL writes this column as a literal `id` rather than through this
         * constant, and declares it INTEGER PRIMARY KEY AUTOINCREMENT. SQLite therefore assigns
         * increasing values that are never reused after deletes. Changing this constant's text
         * would not rename the column.
         */
        const val FIELD_SAVED_PORTAL_ID_AI: String = "id"
        /**
         * Declared TEXT NOT NULL, so an insert into saved_portal without a portal name fails.
         */
        const val FIELD_SAVED_PORTAL_NAME: String = "portal_name"
        const val FIELD_SAVED_PORTAL_LIVE_URL = "portal_live_url"
        const val FIELD_SAVED_PORTAL_LOCAL = "portal_local_url"
        /**
         * The saved_portal statement builds this column from FIELD_PM_CREATED, which holds the
         * same "created" text. Its CURRENT_TIMESTAMP default is filled by SQLite as UTC text in
         * the form YYYY-MM-DD HH:MM:SS.
         */
        const val FIELD_SAVED_PORTAL_CREATED = "created"
        /**
         * Defaults to 0 when an insert into saved_portal omits it.
         */
        const val FIELD_SAVED_PORTAL_IS_SAVED = "is_saved"


        const val TBL_SETTING = "setting"
        const val FIELD_SETTING_ID = "id"
        const val FIELD_SETTING_PRIVACY_POLICY = "privacy_policy"
        const val FIELD_SETTING_DEVICE_PERMISSION = "device_permission"
        const val FIELD_SETTING_BANDWIDTH = "bandwidth"
        const val FIELD_SETTING_PUSH_NOTIFICATION = "push_notification"
        const val FIELD_SETTING_FINGER_PRINT_SECURITY = "fingerprint_security"


        const val TBL_NOTIFICATION = "notification"
        const val FIELD_NOTIFICATION_ID = "id"
        /**
         * Shares the "unread_count" text with FIELD_PM_CHAT_UNREAD_COUNT and
         * FIELD_PM_CHAT_MEMBER_UNREAD_COUNT.
         */
        const val FIELD_NOTIFICATION_UNREAD_COUNT = "unread_count"
        const val FIELD_NOTIFICATION_USER_ID = "user_id"


        const val TBL_CUSTOM_REPORT = "pm_custom_report"
        /**
         * The sole primary key column of pm_custom_report, declared INTEGER NOT NULL, so an insert
         * that repeats an existing report_id conflicts with that row.
         */
        const val FIELD_REPORT_ID = "report_id"
        const val FIELD_REPORT_USER_ID = "user_id"
        const val FIELD_REPORT_DEVICE_TYPE = "device_type"
        const val FIELD_REPORT_FAILURE_TYPE = "failure_type"
        const val FIELD_REPORT_MODULE = "report_module"
        const val FIELD_REPORT_FAILURE_REASON = "failure_reason"
        /**
         * Filled by SQLite with the current UTC time as text when an insert leaves it out.
         */
        const val FIELD_REPORT_CREATED_DATE = "created_date"

        const val TBL_PM_PORTAL_LIST = "pm_portal_list"
        /**
         * Appears only in CREATE_PM_PORTAL_TBL. The missed and shared portal tables reuse the
         * other portal columns but have no is_in_season column.
         */
        const val FIELD_PM_PORTAL_IS_IN_SEASON = "is_in_season"
        const val TBL_PM_SEASON_CATEGORY_LIST = "pm_season_category_list"
        const val TBL_PM_MISSED_PORTAL_LIST = "pm_missed_portal_list"
        const val TBL_PM_SHARED_PORTAL_LIST = "pm_shared_portal_list"
        /**
         * Reused by the portal list, missed portal and shared portal tables, each keyed on
         * (user_id, portal_id). There portal_id is a nullable INTEGER, and SQLite treats NULLs in
         * key columns as distinct, so rows with a null portal_id never collide.
         */
        const val FIELD_PM_PORTAL_ID = "portal_id"
        /**
         * The first primary key column of most pm_ tables here, and NOT NULL in most of those.
         * Because it leads each composite key, rows under two different user_id values can hold
         * the same portal, gallery or chat ids without conflict.
         */
        const val FIELD_PM_USER_ID = "user_id"
        const val FIELD_PM_PORTAL_NAME = "portal_name"
        const val FIELD_PM_PORTAL_VIDEO = "video_url"
        /**
         * Holds the time text in the portal list and missed portal tables; the shared portal table
         * stores FIELD_PM_PORTAL_SEND_TIME instead and has no portal_time column.
         */
        const val FIELD_PM_PORTAL_TIME = "portal_time"
        const val FIELD_PM_PORTAL_THUMB = "portal_thumb"
        const val FIELD_PM_PORTAL_SESSION_TYPE = "session_type"
        const val FIELD_PM_PORTAL_SEND_TIME = "send_time"
        /**
         * Declared TEXT in all three portal tables, so SQLite sorts it as text: ORDER BY
         * view_count puts "10" before "9" unless the query casts it to INTEGER.
         */
        const val FIELD_PM_PORTAL_VIEW_COUNT = "view_count"
        const val FIELD_PM_SEASON_CATEGORY_MODE = "category_mode"
        /**
         * TEXT and part of the pm_season_category_list key (user_id, category_id). An integer
         * bound here is stored as text, so 7 becomes '7'. Comparisons against the column apply
         * text affinity to a bare number, so a lookup with 7 still matches.
         */
        const val FIELD_PM_SEASON_CATEGORY_ID = "category_id"
        const val FIELD_PM_SEASON_CATEGORY_NAME = "category_name"


        /**
         * Names the table whose statement, CREATE_PM_CHAT_MSG_LIST_TBL, puts chat, gallery and
         * shop item columns into one row shape.
         */
        const val TBL_PM_CHAT_MESSAGE_LIST = "pm_chat_message_list"

        /**
         * Same "item_id" text as FIELD_PM_CHAT_MSG_ITEM_ID; the shop item tables key on it as
         * TEXT.
         */
        const val FIELD_PM_CATEGORYITEM_ID = "item_id"
        /**
         * The "created" column name used by saved_portal, pm_chat_list and pm_friend. It gets a
         * CURRENT_TIMESTAMP default in saved_portal and pm_friend but none in pm_chat_list, where
         * it stays NULL unless an insert sets it.
         */
        const val FIELD_PM_CREATED = "created"
        const val FIELD_PM_USER_IMAGE = "user_image"
        const val FIELD_PM_USER_NAME = "user_name"
        /**
         * Same "display_name" text as FIELD_USER_DISPLAY_NAME, FIELD_PM_CHAT_DISPLAY_NAME and
         * FIELD_PM_CHAT_MEMBER_DISPLAY_NAME.
         */
        const val FIELD_PM_DISPLAY_NAME = "display_name"
        const val FIELD_PM_SEASON_CATEGORY_DESC = "category_desc"
        /**
         * Same "cover_image" text as FIELD_PM_ALBUM_COVER_IMAGE; the season category table uses it
         * here.
         */
        const val FIELD_PM_SEASON_CATEGORY_COVER = "cover_image"
        /**
         * Stored as TEXT, so numeric sorting or summing needs a cast in the query.
         */
        const val FIELD_PM_SEASON_COUNT = "season_count"
        /**
         * Its text is "sub_mode", while FIELD_PM_ALBUM_SUB_MODE is "submode". The season category
         * and album tables therefore have differently spelled columns, and the two constants are
         * not interchangeable.
         */
        const val FIELD_PM_PORTAL_SEASON_CATEGORY_SUB_MODE = "sub_mode"


        // Table Chat List

        const val TBL_PM_CHAT_LIST = "pm_chat_list"


        /**
         * Forms the pm_chat_list key together with user_id and chat_group_id. These id columns are
         * nullable, and SQLite treats NULLs in a key as distinct, so inserting (1, 5, NULL) twice
         * yields two rows instead of a conflict.
         */
        const val FIELD_PM_CHAT_USER_ID = "chat_user_id"
        const val FIELD_PM_CHAT_GROUP_ID = "chat_group_id"
        const val FIELD_PM_CHAT_DISPLAY_NAME = "display_name"
        const val FIELD_PM_CHAT_PROFILE_IMAGE = "profile_image"
        const val FIELD_PM_CHAT_IS_BLOCK = "is_block"
        const val FIELD_PM_CHAT_IS_FRIEND = "is_friend"
        /**
         * Camel-case "isRequested" in pm_chat_list, while pm_chat_member uses "is_requested"
         * through FIELD_PM_CHAT_MEMBER_IS_REQUESTED; these name different columns and cannot be
         * swapped.
         */
        const val FIELD_PM_CHAT_IS_REQUESTED = "isRequested"
        const val FIELD_PM_CHAT_LAST_MESSAGE = "last_chat_message"
        /**
         * INTEGER with no default in pm_chat_list, so it is NULL until an insert sets it.
         */
        const val FIELD_PM_CHAT_UNREAD_COUNT = "unread_count"
        const val FIELD_PM_CHAT_CONTACT_TYPE = "contact_type"
        const val FIELD_PM_CHAT_IS_LEFT = "is_left"
        /**
         * The "xmpp_user_name" text is shared with FIELD_PM_FRIEND_XMPP_USER_NAME and
         * FIELD_PM_CHAT_MEMBER_XMPP_USER_NAME, and all three tables store it as TEXT.
         */
        const val FIELD_PM_CHAT_XMPP_USER_NAME = "xmpp_user_name"


        // Db Chat Message List

        const val FIELD_PM_CHAT_MSG_SEND_TYPE = "send_type"
        /**
         * Column "chat_message" of pm_chat_message_list, not the same column name as
         * FIELD_PM_CHAT_MESSAGES_MESSAGE ("message") of pm_chat_messages.
         */
        const val FIELD_PM_CHAT_MESSAGE = "chat_message"
        /**
         * An INTEGER column with no default, so it is NULL if an insert omits it.
         */
        const val FIELD_PM_CHAT_MSG_SEND_BY_ME = "send_by_me"
        /**
         * The send date and the time stamp are both stored as TEXT, so ordering by them follows
         * string comparison of whatever format is written.
         */
        const val FIELD_PM_CHAT_MSG_SEND_DATE = "send_date"
        const val FIELD_PM_CHAT_MSG_TIME_STAMP = "time_stamp"
        const val FIELD_PM_CHAT_MSG_FILE_PATH = "file_path"
        const val FIELD_PM_CHAT_MSG_IS_READ = "is_read"
        const val FIELD_PM_CHAT_MSG_IS_MSG_SENT = "is_message_sent"
        const val FIELD_PM_CHAT_MSG_IS_DELIVER = "is_deliver"
        /**
         * The last column of the pm_chat_message_list key (user_id, chat_user_id, chat_group_id,
         * chat_id), so a chat_id is unique only in combination with the other three columns.
         */
        const val FIELD_PM_CHAT_MSG_ID = "chat_id"
        /**
         * from_user_id and to_user_id are TEXT here, unlike the INTEGER chat_user_id, so an
         * integer bound to them is stored as its decimal text.
         */
        const val FIELD_PM_CHAT_MSG_FROM_USER_ID = "from_user_id"
        const val FIELD_PM_CHAT_MSG_TO_USER_ID = "to_user_id"
        /**
         * Same "media_id" text as FIELD_PM_NOTIFICATION_MEDIA_ID and FIELD_PM_GALLERY_MEDIA_ID,
         * but declared TEXT in this table and INTEGER in the others.
         */
        const val FIELD_PM_CHAT_MSG_MEDIA_ID = "media_id"

        // Db Chat Message Gallery List

        const val FIELD_PM_CHAT_MSG_GALLERY_ID = "gallery_id"
        /**
         * gallery_user_id is TEXT here, while gallery_id in the same statement is INTEGER.
         */
        const val FIELD_PM_CHAT_MSG_GALLERY_USER_ID = "gallery_user_id"
        /**
         * Its text "galley_username" differs from FIELD_PM_GALLERY_USER_NAME ("gallery_username"),
         * so queries on pm_chat_message_list must use this constant to reach the column.
         */
        const val FIELD_PM_CHAT_MSG_GALLERY_USERNAME = "galley_username"
        const val FIELD_PM_CHAT_MSG_GALLERY_USER_PROFILE = "gallery_user_profile"
        const val FIELD_PM_CHAT_MSG_GALLERY_CAPTION = "gallery_caption"
        const val FIELD_PM_CHAT_MSG_GALLERY_MEDIA = "gallery_media"

        // Db Chat Message Item List

        const val FIELD_PM_CHAT_CATEGORY_ID = "category_id"
        /**
         * CREATE_PM_CHAT_MSG_LIST_TBL builds its category columns from FIELD_PM_CATEGORY_ID and
         * FIELD_PM_CATEGORY_NAME. Those hold the same "category_id" and "category_name" text as
         * this constant and the one above it, so either pair reaches the columns.
         */
        const val FIELD_PM_CHAT_CATEGORY_NAME = "category_name"
        /**
         * Same "item_id" text as FIELD_PM_CATEGORYITEM_ID.
         */
        const val FIELD_PM_CHAT_MSG_ITEM_ID = "item_id"
        /**
         * Price is kept as TEXT, so any arithmetic or numeric ordering needs a cast.
         */
        const val FIELD_PM_CHAT_MSG_ITEM_PRICE = "item_price"
        const val FIELD_PM_CHAT_MSG_ITEM_TITLE = "item_title"
        const val FIELD_PM_CHAT_MSG_ITEM_DESCRIPTION = "item_description"
        const val FIELD_PM_CHAT_MSG_ITEM_STATUS = "item_status"
        const val FIELD_PM_CHAT_MSG_ITEM_URL = "item_url"


        //For Group

        const val TBL_PM_GROUP = "pm_group"
        /**
         * The table text is "pm_group_detail"; CREATE_PM_GROUP_TABLE_TBL keys its rows by
         * (user_id, group_id, group_user_id).
         */
        const val TBL_PM_GROUP_MEMBER_DETAIL = "pm_group_detail"

        /**
         * NOT NULL in pm_group but nullable in pm_group_detail, though it sits in both keys.
         */
        const val FIELD_PM_GROUP_ID = "group_id"
        const val FIELD_PM_GROUP_NAME = "group_name"
        const val FIELD_PM_GROUP_IMAGE = "group_icon"
        /**
         * Camel-case "isAdmin"; SQLite matches identifiers case-insensitively for ASCII letters,
         * so "isadmin" in a query reaches the same column.
         */
        const val FIELD_PM_GROUP_IS_ADMIN = "isAdmin"
        /**
         * Stored as a single TEXT value in pm_group, separate from the per-member rows of
         * pm_group_detail.
         */
        const val FIELD_PM_GROUP_MEMBER = "group_member"
        const val FIELD_PM_GROUP_USERNAME = "user_name"
        const val FIELD_PM_GROUP_USER_PROFILE = "user_profile"
        const val FIELD_PM_GROUP_STATUS = "status"
        const val FIELD_PM_GROUP_USER_ID = "group_user_id"
        /**
         * Defaults to 0 when a pm_group insert omits it.
         */
        const val FIELD_PM_GROUP_MEMBER_COUNT = "member_count"

        // For Shop Category

        const val TBL_PM_SHOPCATEGORY_LIST = "pm_shop_category_list"
        /**
         * Shop item list table keyed by (user_id, item_id, category_id), so one item id can appear
         * under several categories for the same user.
         */
        const val TBL_PM_SHOP_CATEGORYITEM_LIST = "pm_shop_category_item_list"

        /**
         * Same "category_id" text as FIELD_PM_SEASON_CATEGORY_ID and FIELD_PM_CHAT_CATEGORY_ID;
         * every shop table declares it TEXT.
         */
        const val FIELD_PM_CATEGORY_ID = "category_id"
        const val FIELD_PM_CATEGORY_NAME = "category_name"
        const val FIELD_PM_CATEGORY_DESC = "category_description"
        /**
         * Same "mode" text as FIELD_PM_ALBUM_MODE; used in pm_shop_category_list and
         * pm_category_wise_item_list.
         */
        const val FIELD_PM_CATEGORY_MODE = "mode"


        /**
         * This column and the next three are reused by all three shop item tables, always as TEXT.
         */
        const val FIELD_PM_ITEM_IMAGE_URL = "image_url"
        const val FIELD_PM_ITEM_STATUS = "item_status"
        const val FIELD_PM_ITEM_NAME = "item_name"
        const val FIELD_PM_ITEM_DESC = "item_description"

        // For Shop category wise Item

        const val TBL_PM_SHOP_ITEM_CATEGORYWISE_LIST = "pm_category_wise_item_list"
        /**
         * Same "list_type" text as FIELD_PM_GALLERY_LIST_TYPE. It is INTEGER here and not part of
         * the key, so storing one item for two list types under the same user and category makes
         * the second insert conflict.
         */
        const val FIELD_PM_ITEM_LISTTYPE = "list_type"
        /**
         * TEXT, so a numeric creator id is stored as decimal text.
         */
        const val FIELD_PM_ITEM_CREATERID = "create_user_id"

        //For Shop Item Detail

        const val TBL_PM_SHOP_CATEGORYITEMDETAIL_LIST = "pm_item_detail_list"

        //For Album Category

        const val TBL_PM_ALBUM_DETAIL_LIST = "pm_album_detail_list"
        /**
         * pm_album_list is keyed by (user_id, album_id); pm_album_media_list and
         * pm_album_detail_list each add an image id as a third key column.
         */
        const val TBL_PM_ALBUM_LIST = "pm_album_list"
        const val TBL_PM_ALBUM_MEDIA_LIST = "pm_album_media_list"

        /**
         * TEXT in all three album tables, so key lookups compare album ids as text.
         */
        const val FIELD_PM_ALBUM_ID = "album_id"
        const val FIELD_PM_ALBUM_NAME = "album_name"
        const val FIELD_PM_ALBUM_DESC = "album_desc"
        const val FIELD_PM_ALBUM_IMAGE_URL = "album_image_url"
        /**
         * album_image_id belongs to pm_album_media_list, while pm_album_detail_list uses
         * FIELD_PM_ALBUM_DETAIL_IMAGE_ID ("image_id"), so the two media tables key on differently
         * named columns.
         */
        const val FIELD_PM_ALBUM_IMAGE_ID = "album_image_id"
        const val FIELD_PM_ALBUM_COVER_IMAGE = "cover_image"
        const val FIELD_PM_ALBUM_MODE = "mode"
        const val FIELD_PM_ALBUM_SUB_MODE = "submode"
        /**
         * album_type is TEXT and not part of the album key.
         */
        const val FIELD_PM_ALBUM_TYPE = "album_type"
        const val FIELD_PM_ALBUM_DETAIL_MEDIA_TYPE = "media_type"
        const val FIELD_PM_ALBUM_DETAIL_IMAGE_URL = "image_url"
        const val FIELD_PM_ALBUM_DETAIL_IMAGE_ID = "image_id"


        // For Friend

        const val TBL_PM_FRIEND = "pm_friend"

        /**
         * NOT NULL and second in the pm_friend key (user_id, friend_user_id), so each user has at
         * most one row per friend id.
         */
        const val FIELD_PM_FRIEND_USER_ID = "friend_user_id"
        const val FIELD_IS_BLOCK_BY_ME = "is_block_by_me"
        /**
         * Defaults to 0, while is_block_by_me above has no default and stays NULL when an insert
         * omits it.
         */
        const val FIELD_IS_BLOCK_BY_RECEIVER = "is_blockedby_receiver"
        const val FIELD_PM_FRIEND_XMPP_USER_NAME = "xmpp_user_name"

        // For Phone Contact
        const val TBL_PM_PHONE_CONTACT = "pm_phone_contact"

        /**
         * Same "user_id" text as elsewhere. In pm_phone_contact it is nullable yet part of the key
         * (user_id, contact_number).
         */
        const val FIELD_PM_PHONE_CONTACT_USER_ID = "user_id"
        const val FIELD_PM_PHONE_CONTACT_CONTACT_NAME = "contact_name"
        /**
         * A key column stored as TEXT and compared as exact text, so the same number written with
         * and without a country prefix or spacing gives two rows.
         */
        const val FIELD_PM_PHONE_CONTACT_CONTACT_NUMBER = "contact_number"
        const val FIELD_PM_PHONE_CONTACT_COUNTRY_CODE = "country_code"
        /**
         * Defaults to 0 on insert.
         */
        const val FIELD_PM_PHONE_CONTACT_IS_SYNCED = "is_synced"
        const val FIELD_PM_PHONE_CONTACT_CREATED = "created"


        // For Notification

        const val TBL_PM_NOTIFICATION = "pm_notification"

        /**
         * NOT NULL and second in the pm_notification key (user_id, notification_id).
         */
        const val FIELD_PM_NOTIFICATION_ID = "notification_id"
        /**
         * Declared TEXT NOT NULL, so an insert without a type fails.
         */
        const val FIELD_PM_NOTIFICATION_TYPE = "notification_type"
        const val FIELD_PM_NOTIFICATION_MESSAGE = "message"
        const val FIELD_PM_NOTIFICATION_USER_PROFILE = "user_profile"
        const val FIELD_PM_NOTIFICATION_USERNAME = "notification_username"
        /**
         * Date and time are separate TEXT columns, so ordering by them follows string comparison
         * of the stored format.
         */
        const val FIELD_PM_NOTIFICATION_DATE = "notification_date"
        const val FIELD_PM_NOTIFICATION_TIME = "notification_time"
        const val FIELD_PM_NOTIFICATION_PORTAL_NAME = "portal_name"
        const val FIELD_PM_NOTIFICATION_SERVER_IP = "server_ip"
        /**
         * The port is INTEGER, while server_ip and the stream fields are TEXT.
         */
        const val FIELD_PM_NOTIFICATION_PORT = "port"
        const val FIELD_PM_NOTIFICATION_STREAM_SERVER = "stream_server"
        const val FIELD_PM_NOTIFICATION_STREAM_DOMAIN = "stream_domain"
        const val FIELD_PM_NOTIFICATION_IS_PORTAL_LIVE = "is_portal_live"
        /**
         * portal_key and friend_key are both INTEGER columns in pm_notification.
         */
        const val FIELD_PM_NOTIFICATION_PORTAL_KEY = "portal_key"
        const val FIELD_PM_NOTIFICATION_IS_MISSED_SESSION = "is_missed_session"
        const val FIELD_PM_NOTIFICATION_IS_COMPLETE = "is_complete"
        const val FIELD_PM_NOTIFICATION_IS_PORTAL_SAVE = "is_portal_save"
        const val FIELD_PM_NOTIFICATION_FRIEND_KEY = "friend_key"
        const val FIELD_PM_NOTIFICATION_FRIEND_ID = "friend_id"
        const val FIELD_PM_NOTIFICATION_EVENT_ID = "event_id"
        const val FIELD_PM_NOTIFICATION_GALLERY_ID = "gallery_id"
        const val FIELD_PM_NOTIFICATION_COMMENT_ID = "comment_id"
        const val FIELD_PM_NOTIFICATION_MEDIA_ID = "media_id"
        /**
         * Same "portal_id" text as FIELD_PM_PORTAL_ID, and declared INTEGER here too.
         */
        const val FIELD_PM_NOTIFICATION_PORTAL_ID = "portal_id"
        /**
         * A distinct column, "notification_user_id", separate from the "user_id" key column of the
         * same table.
         */
        const val FIELD_PM_NOTIFICATION_USER_ID = "notification_user_id"
        /**
         * Like the other reference ids in pm_notification, stored as INTEGER with no default.
         */
        const val FIELD_PM_NOTIFICATION_SHOP_ITEM_ID = "shop_item_id"

        //For Chat Messages

        const val TBL_PM_CHAT_MESSAGES = "pm_chat_messages"

        /**
         * The "id" column of pm_chat_messages, declared INTEGER PRIMARY KEY AUTOINCREMENT. SQLite
         * assigns it on insert when it is omitted and never reuses a value after a deletion.
         */
        const val FIELD_PM_CHAT_MESSAGES = "id"
        /**
         * INTEGER with no FOREIGN KEY clause, so SQLite does not check that it matches a row in
         * any other table.
         */
        const val FIELD_PM_CHAT_MESSAGES_CHAT_MEMBER_ID = "chat_member_id"
        /**
         * stanza_id and mam_id carry no UNIQUE constraint, so inserting the same message twice
         * yields two rows with different ids.
         */
        const val FIELD_PM_CHAT_MESSAGES_STANZA_ID = "stanza_id"
        const val FIELD_PM_CHAT_MESSAGES_MAM_ID = "mam_id"
        const val FIELD_PM_CHAT_MESSAGES_MESSAGE = "message"
        const val FIELD_PM_CHAT_MESSAGES_MIME_TYPE = "mime_type"
        /**
         * Filled with the current UTC time as text when an insert omits it.
         */
        const val FIELD_PM_CHAT_MESSAGES_CREATED = "created"
        /**
         * This flag and the next three have no default, so they are NULL unless set.
         */
        const val FIELD_PM_CHAT_MESSAGES_IS_SENT = "is_sent"
        const val FIELD_PM_CHAT_MESSAGES_IS_SEND_BY_ME = "is_send_by_me"
        const val FIELD_PM_CHAT_MESSAGES_IS_DELIVERED = "is_delivered"
        const val FIELD_PM_CHAT_MESSAGES_IS_READ = "is_read"

        //For Chat Members

        const val TBL_PM_CHAT_MEMBER = "pm_chat_member"

        /**
         * pm_chat_member declares no rowid column. "rowid" names the implicit integer row id
         * SQLite keeps for any table not declared WITHOUT ROWID. It is not one of the key columns,
         * and SQLite may renumber it on VACUUM because the table has no INTEGER PRIMARY KEY.
         */
        const val FIELD_PM_CHAT_MEMBER_ROW_ID = "rowid"
        /**
         * member_type, user_id and to_id together form the pm_chat_member key. Each is nullable,
         * so rows with a NULL in any of them never conflict.
         */
        const val FIELD_PM_CHAT_MEMBER_MEMBER_TYPE = "member_type"
        const val FIELD_PM_CHAT_MEMBER_TO_ID = "to_id"
        /**
         * Same "user_id" text as FIELD_PM_USER_ID, but here it is second in the key, after
         * member_type.
         */
        const val FIELD_PM_CHAT_MEMBER_USER_ID = "user_id"
        const val FIELD_PM_CHAT_MEMBER_DISPLAY_NAME = "display_name"
        const val FIELD_PM_CHAT_MEMBER_XMPP_USER_NAME = "xmpp_user_name"
        const val FIELD_PM_CHAT_MEMBER_PROFILE_PIC = "profile_pic"
        const val FIELD_PM_CHAT_MEMBER_LAST_MESSAGE = "last_message"
        /**
         * Has no default, unlike the flag columns below, so a new member row has a NULL
         * unread_count until it is set.
         */
        const val FIELD_PM_CHAT_MEMBER_UNREAD_COUNT = "unread_count"
        /**
         * This flag and the ones following it default to 0 when an insert omits them.
         */
        const val FIELD_PM_CHAT_MEMBER_IS_LEFT = "is_left"
        const val FIELD_PM_CHAT_MEMBER_FRIEND = "is_friend"
        const val FIELD_PM_CHAT_MEMBER_IS_REQUESTED = "is_requested"
        const val FIELD_PM_CHAT_MEMBER_IS_BLOCKED = "is_block"
        const val FIELD_PM_CHAT_MEMBER_IS_DELETED = "is_deleted"
        /**
         * Also defaults to 0, so a new member row starts with this id at 0.
         */
        const val FIELD_PM_CHAT_MEMBER_LAST_DELETE_MESSAGE_ID = "last_delete_message_id"
        const val FIELD_PM_CHAT_MEMBER_IS_ARCHIVED = "is_archived"
        /**
         * Filled with the current UTC time text on insert when omitted.
         */
        const val FIELD_PM_CHAT_MEMBER_CREATED = "created"


        //For Gallery List

        const val TBL_PM_GALLERY_LIST = "pm_gallery_list"

        /**
         * list_type is stored in pm_gallery_list but is not in its key (user_id, gallery_id), so
         * the same gallery id under two list types for one user collides.
         */
        const val FIELD_PM_GALLERY_LIST_TYPE = "list_type"
        /**
         * INTEGER in the gallery tables; pm_chat_message_list stores its gallery id through
         * FIELD_PM_CHAT_MSG_GALLERY_ID instead.
         */
        const val FIELD_PM_GALLERY_ID = "gallery_id"
        const val FIELD_PM_GALLERY_USER_NAME = "gallery_username"
        const val FIELD_PM_GALLERY_PROFILE_IMAGE = "profile_image"
        const val FIELD_PM_GALLERY_CAPTION = "caption"
        /**
         * is_multiple_post and gallery_type are also columns of pm_gallery_grid.
         */
        const val FIELD_PM_GALLERY_IS_MULTIPLE_POST = "is_multiple_post"
        const val FIELD_PM_GALLERY_TYPE = "gallery_type"
        const val FIELD_PM_GALLERY_MEDIA_ID = "media_id"
        const val FIELD_PM_GALLERY_MEDIA_URL = "media_url"
        const val FIELD_PM_GALLERY_MEDIA_TYPE = "media_type"
        const val FIELD_PM_GALLERY_MEDIA_THUMB = "media_thumb"
        const val FIELD_PM_GALLERY_IS_LIKE = "is_like"
        const val FIELD_PM_GALLERY_IS_SAVE = "is_save"
        const val FIELD_PM_GALLERY_IS_ARCHIVE = "is_archive"
        const val FIELD_PM_GALLERY_IS_EXTREME_LIKE = "is_extreme_like"
        /**
         * Each count has an INTEGER column and a separate TEXT _str column. SQLite does not keep
         * the two in step, so an update must write both.
         */
        const val FIELD_PM_GALLERY_LIKE_COUNT = "like_count"
        const val FIELD_PM_GALLERY_LIKE_COUNT_STR = "like_count_str"
        const val FIELD_PM_GALLERY_COMMENT_COUNT = "comment_count"
        const val FIELD_PM_GALLERY_COMMENT_COUNT_STR = "comment_count_str"
        /**
         * Stored as TEXT with no default, unlike the created columns elsewhere.
         */
        const val FIELD_PM_GALLERY_CREATED_TIME = "created_time"

        //For Gallery Comment

        const val TBL_PM_GALLERY_COMMENT_LIST = "pm_gallery_comment_details"

        /**
         * Third column of the comment table key (user_id, gallery_id, comment_id).
         */
        const val FIELD_PM_GALLERY_COMMENT_ID = "comment_id"
        const val FIELD_PM_GALLERY_COMMENT_MSG = "comment_msg"
        /**
         * Same "is_like" text as FIELD_PM_GALLERY_IS_LIKE, but in a different table.
         */
        const val FIELD_PM_GALLERY_COMMENT_IS_LIKE = "is_like"
        /**
         * As with the gallery counts, the INTEGER count and its _str text twin are separate
         * columns.
         */
        const val FIELD_PM_GALLERY_COMMENT_LIKE_COUNT = "comment_like_count"
        const val FIELD_PM_GALLERY_COMMENT_LIKE_COUNT_STR = "comment_like_count_str"
        /**
         * comment_user_id is INTEGER; the username and profile image beside it are TEXT.
         */
        const val FIELD_PM_GALLERY_COMMENT_USER_ID = "comment_user_id"
        const val FIELD_PM_GALLERY_COMMENT_USERNAME = "comment_username"
        const val FIELD_PM_GALLERY_COMMENT_USER_PROFILE = "comment_profile_image"

        //For Gallery Like Details

        const val TBL_PM_GALLERY_LIKE_LIST = "pm_gallery_like_details"

        /**
         * Third column of the like table key (user_id, gallery_id, like_user_id), so each liking
         * user id is listed once per gallery.
         */
        const val FIELD_PM_GALLERY_LIKE_USER_ID = "like_user_id"
        /**
         * Text "username", unlike the prefixed column names used by the comment and tag tables.
         */
        const val FIELD_PM_GALLERY_LIKE_USER_NAME = "username"
        const val FIELD_PM_GALLERY_LIKE_USER_PROFILE = "like_profile_image"

        //For Gallery Media List

        const val TBL_PM_GALLERY_MEDIA_LIST = "pm_gallery_media_list"

        //For Gallery Media tagged List

        const val TBL_PM_GALLERY_MEDIA_TAGGED_USER_LIST = "pm_gallery_media_tagged_user_details"

        /**
         * Last column of the tagged-user key (user_id, gallery_id, media_id, tag_id).
         */
        const val FIELD_PM_GALLERY_TAG_ID = "tag_id"
        const val FIELD_PM_GALLERY_TAG_USER_ID = "tag_user_id"
        const val FIELD_PM_GALLERY_TAG_USERNAME = "tag_username"
        const val FIELD_PM_GALLERY_TAG_USER_PROFILE = "tag_profile_image"
        /**
         * Same "device_type" text as FIELD_REPORT_DEVICE_TYPE, but INTEGER in the tag table and
         * TEXT in pm_custom_report.
         */
        const val FIELD_PM_GALLERY_TAG_DEVICE_TYPE = "device_type"
        /**
         * Position and size values are TEXT columns, so numeric comparison in SQL needs a cast; as
         * text, "100" sorts before "20".
         */
        const val FIELD_PM_GALLERY_TAG_POS_X = "pos_x"
        const val FIELD_PM_GALLERY_TAG_POS_Y = "pos_y"
        const val FIELD_PM_GALLERY_TAG_WIDTH = "width"
        const val FIELD_PM_GALLERY_TAG_HEIGHT = "height"

        // For Gallery Grid

        const val TBL_PM_GALLERY_GRID = "pm_gallery_grid"

        //--------------------------------------------- QUERIES -------------------------------------------------

        //Create Table
        const val CREATE_SAVED_PORTAL_TBL = "CREATE TABLE IF NOT EXISTS `$TBL_SAVED_PORTAL` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`$FIELD_SAVED_PORTAL_USER_ID`\tINTEGER NOT NULL,\n" +
                "\t`$FIELD_SAVED_PORTAL_ID`\tINTEGER NOT NULL,\n" +
                "\t`$FIELD_SAVED_PORTAL_NAME`\tTEXT NOT NULL,\n" +
                "\t`$FIELD_SAVED_PORTAL_LIVE_URL`\tTEXT,\n" +
                "\t`$FIELD_SAVED_PORTAL_LOCAL`\tTEXT,\n" +
                "\t`$FIELD_SAVED_PORTAL_IS_SAVED`\tINTEGER DEFAULT 0,\n" +
                "\t`$FIELD_PM_CREATED`\tDATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "\t`thumb_video`\tTEXT\n" +
                ");"

        /**
         * pm_custom_report keys on report_id alone, so its rows are not scoped by user_id, and
         * created_date fills itself from CURRENT_TIMESTAMP.
         */
        const val CREATE_CUSTOM_REPORT_TBL = "CREATE TABLE IF NOT EXISTS $TBL_CUSTOM_REPORT(\n" +
                "$FIELD_REPORT_ID INTEGER NOT NULL, \n" +
                "$FIELD_REPORT_USER_ID INTEGER,\n" +
                "$FIELD_REPORT_DEVICE_TYPE TEXT,\n" +
                "$FIELD_REPORT_FAILURE_TYPE TEXT,\n" +
                "$FIELD_REPORT_MODULE TEXT,\n" +
                "$FIELD_REPORT_FAILURE_REASON TEXT,\n" +
                "$FIELD_REPORT_CREATED_DATE DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "$FIELD_DEVICE_INFO TEXT,\n" +
                "PRIMARY KEY($FIELD_REPORT_ID))"


        /**
         * Only this portal statement adds is_in_season. Inserting an existing (user_id, portal_id)
         * pair fails unless the insert uses a conflict clause such as OR REPLACE.
         */
        const val CREATE_PM_PORTAL_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_PORTAL_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_PORTAL_ID INTEGER,\n" +
                "$FIELD_PM_PORTAL_NAME TEXT,\n" +
                "$FIELD_PM_PORTAL_VIDEO TEXT,\n" +
                "$FIELD_PM_PORTAL_TIME TEXT,\n" +
                "$FIELD_PM_PORTAL_THUMB TEXT,\n" +
                "$FIELD_PM_PORTAL_SESSION_TYPE TEXT,\n" +
                "$FIELD_PM_PORTAL_VIEW_COUNT TEXT,\n" +
                "$FIELD_PM_PORTAL_IS_IN_SEASON INTEGER,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_PORTAL_ID))"

        /**
         * Keys season categories on (user_id, category_id), with category_id TEXT, and keeps
         * season_count as TEXT.
         */
        const val CREATE_PM_SEASON_CATEGORY_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SEASON_CATEGORY_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_SEASON_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_SEASON_CATEGORY_NAME TEXT,\n" +
                "$FIELD_PM_SEASON_CATEGORY_DESC TEXT,\n" +
                "$FIELD_PM_SEASON_CATEGORY_COVER TEXT,\n" +
                "$FIELD_PM_SEASON_CATEGORY_MODE TEXT,\n" +
                "$FIELD_PM_PORTAL_SEASON_CATEGORY_SUB_MODE TEXT,\n" +
                "$FIELD_PM_SEASON_COUNT TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_SEASON_CATEGORY_ID))"

        /**
         * Has the same columns as pm_portal_list minus is_in_season, with the same (user_id,
         * portal_id) key.
         */
        const val CREATE_PM_MISSED_PORTAL_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_MISSED_PORTAL_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_PORTAL_ID INTEGER,\n" +
                "$FIELD_PM_PORTAL_NAME TEXT,\n" +
                "$FIELD_PM_PORTAL_VIDEO TEXT,\n" +
                "$FIELD_PM_PORTAL_TIME TEXT,\n" +
                "$FIELD_PM_PORTAL_THUMB TEXT,\n" +
                "$FIELD_PM_PORTAL_SESSION_TYPE TEXT,\n" +
                "$FIELD_PM_PORTAL_VIEW_COUNT TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_PORTAL_ID))"

        /**
         * Uses send_time and display_name in place of portal_time; otherwise it has the portal
         * columns and key of the other two portal tables.
         */
        const val CREATE_PM_SHARED_PORTAL_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SHARED_PORTAL_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_PORTAL_ID INTEGER,\n" +
                "$FIELD_PM_PORTAL_NAME TEXT,\n" +
                "$FIELD_PM_PORTAL_VIDEO TEXT,\n" +
                "$FIELD_PM_PORTAL_SEND_TIME TEXT,\n" +
                "$FIELD_PM_PORTAL_THUMB TEXT,\n" +
                "$FIELD_PM_DISPLAY_NAME TEXT,\n" +
                "$FIELD_PM_PORTAL_SESSION_TYPE TEXT,\n" +
                "$FIELD_PM_PORTAL_VIEW_COUNT TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_PORTAL_ID))"


        /**
         * contact_type is stored but is not in the key, so the same user and group pair cannot be
         * held under two contact types; created has no default.
         */
        const val CREATE_PM_CHAT_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_CHAT_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_CHAT_CONTACT_TYPE INTEGER,\n" +
                "$FIELD_PM_CHAT_USER_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_GROUP_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_LAST_MESSAGE TEXT,\n" +
                "$FIELD_PM_CHAT_UNREAD_COUNT INTEGER,\n" +
                "$FIELD_PM_CHAT_DISPLAY_NAME TEXT,\n" +
                "$FIELD_PM_CHAT_PROFILE_IMAGE TEXT,\n" +
                "$FIELD_PM_CHAT_IS_LEFT INTEGER,\n" +
                "$FIELD_PM_CHAT_IS_FRIEND INTEGER,\n" +
                "$FIELD_PM_CHAT_IS_REQUESTED INTEGER,\n" +
                "$FIELD_PM_CHAT_IS_BLOCK INTEGER,\n" +
                "$FIELD_PM_CHAT_XMPP_USER_NAME TEXT,\n" +
                "$FIELD_PM_CREATED DATETIME,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CHAT_USER_ID,$FIELD_PM_CHAT_GROUP_ID))"

        /**
         * One wide row holds text, gallery and shop item fields. The blank lines between groups
         * sit outside the string literals and add nothing to the SQL.
         */
        const val CREATE_PM_CHAT_MSG_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_CHAT_MESSAGE_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_CHAT_MSG_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_USER_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_GROUP_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_CONTACT_TYPE INTEGER,\n" +
                "$FIELD_PM_CHAT_MSG_SEND_TYPE TEXT,\n" +
                "$FIELD_PM_CHAT_MESSAGE TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_SEND_BY_ME INTEGER,\n" +
                "$FIELD_PM_CHAT_MSG_SEND_DATE TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_TIME_STAMP TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_FILE_PATH TEXT,\n" +
                "$FIELD_PM_CHAT_DISPLAY_NAME TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_IS_READ INTEGER,\n" +

                "$FIELD_PM_CHAT_MSG_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_MSG_GALLERY_USER_ID TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_GALLERY_USERNAME TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_GALLERY_CAPTION TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_GALLERY_MEDIA TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_GALLERY_USER_PROFILE TEXT,\n" +

                "$FIELD_PM_CHAT_MSG_IS_DELIVER INTEGER,\n" +
                "$FIELD_PM_CHAT_MSG_IS_MSG_SENT INTEGER,\n" +
                "$FIELD_PM_CHAT_MSG_MEDIA_ID TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_FROM_USER_ID TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_TO_USER_ID TEXT,\n" +

                "$FIELD_PM_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_CATEGORY_NAME TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_ID TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_TITLE TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_DESCRIPTION TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_STATUS TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_URL TEXT,\n" +
                "$FIELD_PM_CHAT_MSG_ITEM_PRICE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CHAT_USER_ID,$FIELD_PM_CHAT_GROUP_ID,$FIELD_PM_CHAT_MSG_ID))"

        /**
         * Needs no user_id: the autoincrement id alone identifies each row.
         */
        const val CREATE_PM_CHAT_MESSAGES = "CREATE TABLE IF NOT EXISTS $TBL_PM_CHAT_MESSAGES(\n" +
                "$FIELD_PM_CHAT_MESSAGES INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "$FIELD_PM_CHAT_MESSAGES_CHAT_MEMBER_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_STANZA_ID TEXT,\n" +
                "$FIELD_PM_CHAT_MESSAGES_MAM_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_MIME_TYPE TEXT,\n" +
                "$FIELD_PM_CHAT_MESSAGES_MESSAGE TEXT,\n" +
                "$FIELD_PM_CHAT_MESSAGES_IS_SEND_BY_ME INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_IS_SENT INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_IS_DELIVERED INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_IS_READ INTEGER,\n" +
                "$FIELD_PM_CHAT_MESSAGES_CREATED DATETIME DEFAULT CURRENT_TIMESTAMP\n" +
                ");"


        /**
         * Every flag column defaults to 0 and created defaults to the current time, so an insert
         * need only supply the three key columns to get a complete row.
         */
        const val CREATE_PM_CHAT_MEMBER = "CREATE TABLE IF NOT EXISTS $TBL_PM_CHAT_MEMBER(\n" +
                "$FIELD_PM_CHAT_MEMBER_MEMBER_TYPE INTEGER,\n" +
                "$FIELD_PM_CHAT_MEMBER_USER_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_MEMBER_TO_ID INTEGER,\n" +
                "$FIELD_PM_CHAT_MEMBER_DISPLAY_NAME TEXT,\n" +
                "$FIELD_PM_CHAT_MEMBER_XMPP_USER_NAME TEXT,\n" +
                "$FIELD_PM_CHAT_MEMBER_PROFILE_PIC TEXT,\n" +
                "$FIELD_PM_CHAT_MEMBER_LAST_MESSAGE TEXT,\n" +
                "$FIELD_PM_CHAT_MEMBER_UNREAD_COUNT INTEGER,\n" +
                "$FIELD_PM_CHAT_MEMBER_IS_LEFT INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_FRIEND INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_IS_REQUESTED INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_IS_BLOCKED INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_IS_DELETED INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_LAST_DELETE_MESSAGE_ID INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_IS_ARCHIVED INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_CHAT_MEMBER_CREATED DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "PRIMARY KEY($FIELD_PM_CHAT_MEMBER_MEMBER_TYPE,$FIELD_PM_CHAT_MEMBER_USER_ID,$FIELD_PM_CHAT_MEMBER_TO_ID));"


        /**
         * The group_member and member_count lines lack "\n", which only changes whitespace; commas
         * still separate each column definition. group_name is NOT NULL, so a group row needs a
         * name.
         */
        const val CREATE_PM_GROUP_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GROUP(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL,\n" +
                "$FIELD_PM_GROUP_ID INTEGER NOT NULL,\n" +
                "$FIELD_PM_GROUP_NAME TEXT NOT NULL,\n" +
                "$FIELD_PM_GROUP_IMAGE TEXT,\n" +
                "$FIELD_PM_GROUP_IS_ADMIN INTEGER,\n" +
                "$FIELD_PM_GROUP_MEMBER TEXT,"+
                "$FIELD_PM_GROUP_MEMBER_COUNT INTEGER DEFAULT 0,"+
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GROUP_ID))"


        /**
         * Holds one row per (user_id, group_id, group_user_id), with status stored as TEXT.
         */
        const val CREATE_PM_GROUP_TABLE_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GROUP_MEMBER_DETAIL(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_GROUP_ID INTEGER,\n" +
                "$FIELD_PM_GROUP_USER_ID INTEGER,\n" +
                "$FIELD_PM_GROUP_USERNAME TEXT,\n" +
                "$FIELD_PM_GROUP_USER_PROFILE TEXT,\n" +
                "$FIELD_PM_GROUP_STATUS TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GROUP_ID,$FIELD_PM_GROUP_USER_ID))"


        /**
         * Keys shop categories on (user_id, category_id) and stores mode as TEXT.
         */
        const val CREATE_PM_SHOPCATEGORY_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SHOPCATEGORY_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_CATEGORY_NAME TEXT,\n" +
                "$FIELD_PM_CATEGORY_DESC TEXT,\n" +
                "$FIELD_PM_CATEGORY_MODE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CATEGORY_ID))"


        /**
         * The key order (user_id, item_id, category_id) differs from the categorywise and detail
         * tables, which put category_id before item_id. The key columns are the same, but the
         * order decides which prefix lookups the key index can serve.
         */
        const val CREATE_PM_SHOPCATEGORYITEM_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SHOP_CATEGORYITEM_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_CATEGORYITEM_ID TEXT,\n" +
                "$FIELD_PM_ITEM_IMAGE_URL TEXT,\n" +
                "$FIELD_PM_ITEM_STATUS TEXT,\n" +
                "$FIELD_PM_ITEM_NAME TEXT,\n" +
                "$FIELD_PM_ITEM_DESC TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CATEGORYITEM_ID,$FIELD_PM_CATEGORY_ID))"

        /**
         * Adds list_type and create_user_id to the item columns; the key is (user_id, category_id,
         * item_id).
         */
        const val CREATE_PM_ITEM_CATEGORYWISE_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SHOP_ITEM_CATEGORYWISE_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_ITEM_LISTTYPE INTEGER,\n" +
                "$FIELD_PM_ITEM_CREATERID TEXT,\n" +
                "$FIELD_PM_ITEM_STATUS TEXT,\n" +
                "$FIELD_PM_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_ITEM_NAME TEXT,\n" +
                "$FIELD_PM_ITEM_DESC TEXT,\n" +
                "$FIELD_PM_CATEGORYITEM_ID TEXT,\n" +
                "$FIELD_PM_ITEM_IMAGE_URL TEXT,\n" +
                "$FIELD_PM_CATEGORY_MODE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CATEGORY_ID,$FIELD_PM_CATEGORYITEM_ID))"


        /**
         * Has the same key as the categorywise table but no list_type, creator or mode columns.
         */
        const val CREATE_PM_CATEGORYITEM_DETAIL_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_SHOP_CATEGORYITEMDETAIL_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_CATEGORY_ID TEXT,\n" +
                "$FIELD_PM_CATEGORYITEM_ID TEXT,\n" +
                "$FIELD_PM_ITEM_STATUS TEXT,\n" +
                "$FIELD_PM_ITEM_NAME TEXT,\n" +
                "$FIELD_PM_ITEM_DESC TEXT,\n" +
                "$FIELD_PM_ITEM_IMAGE_URL TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_CATEGORY_ID,$FIELD_PM_CATEGORYITEM_ID))"


        /**
         * One row per (user_id, gallery_id), carrying each count both as a number and as text.
         */
        const val CREATE_PM_GALLERY_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_GALLERY_LIST_TYPE INTEGER,\n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_PROFILE_IMAGE TEXT,\n" +
                "$FIELD_PM_GALLERY_USER_NAME TEXT,\n" +
                "$FIELD_PM_GALLERY_CAPTION TEXT,\n" +
                "$FIELD_PM_GALLERY_IS_MULTIPLE_POST INTEGER,\n" +
                "$FIELD_PM_GALLERY_TYPE INTEGER,\n" +
                "$FIELD_PM_GALLERY_IS_LIKE INTEGER,\n" +
                "$FIELD_PM_GALLERY_IS_SAVE INTEGER,\n" +
                "$FIELD_PM_GALLERY_IS_ARCHIVE INTEGER,\n" +
                "$FIELD_PM_GALLERY_IS_EXTREME_LIKE INTEGER,\n" +
                "$FIELD_PM_GALLERY_LIKE_COUNT INTEGER,\n" +
                "$FIELD_PM_GALLERY_LIKE_COUNT_STR TEXT,\n" +
                "$FIELD_PM_GALLERY_COMMENT_COUNT INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_COUNT_STR TEXT,\n" +
                "$FIELD_PM_GALLERY_CREATED_TIME TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID))"


        /**
         * Keys comments by gallery and comment id within each user_id.
         */
        const val CREATE_PM_GALLERY_COMMENT_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_COMMENT_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_USER_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_USERNAME TEXT,\n" +
                "$FIELD_PM_GALLERY_COMMENT_USER_PROFILE TEXT,\n" +
                "$FIELD_PM_GALLERY_COMMENT_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_MSG TEXT,\n" +
                "$FIELD_PM_GALLERY_COMMENT_IS_LIKE INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_LIKE_COUNT INTEGER,\n" +
                "$FIELD_PM_GALLERY_COMMENT_LIKE_COUNT_STR TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID,$FIELD_PM_GALLERY_COMMENT_ID))"


        /**
         * user_id here has no NOT NULL, so a NULL user_id is accepted and, being distinct in the
         * key, never conflicts with another row.
         */
        const val CREATE_PM_GALLERY_LIKE_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_LIKE_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER, \n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_LIKE_USER_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_LIKE_USER_NAME TEXT,\n" +
                "$FIELD_PM_GALLERY_LIKE_USER_PROFILE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID,$FIELD_PM_GALLERY_LIKE_USER_ID))"


        /**
         * Keys media rows by (user_id, gallery_id, media_id), so one gallery can hold many media
         * per user.
         */
        const val CREATE_PM_GALLERY_MEDIA_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_MEDIA_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_MEDIA_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_MEDIA_URL TEXT,\n" +
                "$FIELD_PM_GALLERY_MEDIA_TYPE TEXT,\n" +
                "$FIELD_PM_GALLERY_MEDIA_THUMB TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID,$FIELD_PM_GALLERY_MEDIA_ID))"

        /**
         * user_id is nullable here, as in the like table; the four-column key lets one media item
         * carry many tags.
         */
        const val CREATE_PM_GALLERY_MEDIA_TAGGED_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_MEDIA_TAGGED_USER_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER, \n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_MEDIA_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_TAG_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_TAG_USER_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_TAG_USERNAME TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_USER_PROFILE TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_POS_X TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_POS_Y TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_WIDTH TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_HEIGHT TEXT,\n" +
                "$FIELD_PM_GALLERY_TAG_DEVICE_TYPE INTEGER,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID,$FIELD_PM_GALLERY_MEDIA_ID,$FIELD_PM_GALLERY_TAG_ID))"


        /**
         * Keys only on (user_id, gallery_id), so the table holds one media entry per gallery even
         * though it has media columns.
         */
        const val CREATE_PM_GALLERY_GRID_LIST_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_GALLERY_GRID(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_GALLERY_LIST_TYPE INTEGER,\n" +
                "$FIELD_PM_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_IS_MULTIPLE_POST INTEGER,\n" +
                "$FIELD_PM_GALLERY_TYPE INTEGER,\n" +
                "$FIELD_PM_GALLERY_MEDIA_ID INTEGER,\n" +
                "$FIELD_PM_GALLERY_MEDIA_URL TEXT,\n" +
                "$FIELD_PM_GALLERY_MEDIA_TYPE TEXT,\n" +
                "$FIELD_PM_GALLERY_MEDIA_THUMB TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_GALLERY_ID))"


        /**
         * created defaults to the current time and is_block_by_receiver to 0, while is_block_by_me
         * has no default.
         */
        const val CREATE_PM_FRIEND_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_FRIEND(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL,\n" +
                "$FIELD_PM_FRIEND_USER_ID INTEGER NOT NULL,\n" +
                "$FIELD_PM_USER_NAME TEXT,\n" +
                "$FIELD_PM_DISPLAY_NAME TEXT,\n" +
                "$FIELD_PM_USER_IMAGE TEXT,\n" +
                "$FIELD_PM_CREATED DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "$FIELD_IS_BLOCK_BY_ME INTEGER,\n" +
                "$FIELD_IS_BLOCK_BY_RECEIVER INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_FRIEND_XMPP_USER_NAME TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_FRIEND_USER_ID))"

        /**
         * Phone contacts are keyed by (user_id, contact_number), both built from the phone contact
         * constants.
         */
        const val CREATE_PM_PHONE_CONTACT = "CREATE TABLE IF NOT EXISTS $TBL_PM_PHONE_CONTACT(\n" +
                "$FIELD_PM_PHONE_CONTACT_USER_ID INTEGER,\n" +
                "$FIELD_PM_PHONE_CONTACT_CONTACT_NAME TEXT,\n" +
                "$FIELD_PM_PHONE_CONTACT_CONTACT_NUMBER TEXT,\n" +
                "$FIELD_PM_PHONE_CONTACT_COUNTRY_CODE TEXT,\n" +
                "$FIELD_PM_PHONE_CONTACT_IS_SYNCED INTEGER DEFAULT 0,\n" +
                "$FIELD_PM_PHONE_CONTACT_CREATED DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "PRIMARY KEY($FIELD_PM_PHONE_CONTACT_USER_ID,$FIELD_PM_PHONE_CONTACT_CONTACT_NUMBER))"


        /**
         * Requires user_id, notification_id and notification_type; every other column is nullable
         * with no default.
         */
        const val CREATE_PM_NOTIFICATION_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_NOTIFICATION(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_NOTIFICATION_ID INTEGER NOT NULL,\n" +
                "$FIELD_PM_NOTIFICATION_TYPE TEXT NOT NULL,\n" +
                "$FIELD_PM_NOTIFICATION_MESSAGE TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_USER_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_USER_PROFILE TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_DATE TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_USERNAME TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_TIME TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_PORTAL_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_PORTAL_NAME TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_FRIEND_KEY INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_EVENT_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_FRIEND_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_SERVER_IP TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_PORT INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_STREAM_SERVER TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_STREAM_DOMAIN TEXT,\n" +
                "$FIELD_PM_NOTIFICATION_IS_PORTAL_LIVE INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_PORTAL_KEY INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_IS_MISSED_SESSION INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_IS_PORTAL_SAVE INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_IS_COMPLETE INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_GALLERY_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_COMMENT_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_MEDIA_ID INTEGER,\n" +
                "$FIELD_PM_NOTIFICATION_SHOP_ITEM_ID INTEGER,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_NOTIFICATION_ID))"


        /**
         * Keys detail rows by (user_id, album_id, image_id); every id except user_id is TEXT.
         */
        const val CREATE_PM_ALBUM_DETAIL_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_ALBUM_DETAIL_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_ALBUM_ID TEXT,\n" +
                "$FIELD_PM_ALBUM_DETAIL_IMAGE_ID TEXT,\n" +
                "$FIELD_PM_ALBUM_DETAIL_IMAGE_URL TEXT,\n" +
                "$FIELD_PM_ALBUM_DETAIL_MEDIA_TYPE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_ALBUM_ID,$FIELD_PM_ALBUM_DETAIL_IMAGE_ID))"


        /**
         * One row per (user_id, album_id), with mode, submode and album_type stored as TEXT.
         */
        const val CREATE_PM_ALBUM_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_ALBUM_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_ALBUM_ID TEXT,\n" +
                "$FIELD_PM_ALBUM_DESC TEXT,\n" +
                "$FIELD_PM_ALBUM_NAME TEXT,\n" +
                "$FIELD_PM_ALBUM_MODE TEXT,\n" +
                "$FIELD_PM_ALBUM_SUB_MODE TEXT,\n" +
                "$FIELD_PM_ALBUM_TYPE TEXT,\n" +
                "$FIELD_PM_ALBUM_COVER_IMAGE TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_ALBUM_ID))"


        /**
         * Keys media rows by (user_id, album_id, album_image_id). The album and image ids are
         * TEXT, so an integer value is stored as its decimal text.
         */
        const val CREATE_PM_ALBUM_MEDIA_TBL = "CREATE TABLE IF NOT EXISTS $TBL_PM_ALBUM_MEDIA_LIST(\n" +
                "$FIELD_PM_USER_ID INTEGER NOT NULL, \n" +
                "$FIELD_PM_ALBUM_ID TEXT,\n" +
                "$FIELD_PM_ALBUM_IMAGE_ID TEXT,\n" +
                "$FIELD_PM_ALBUM_IMAGE_URL TEXT,\n" +
                "PRIMARY KEY($FIELD_PM_USER_ID,$FIELD_PM_ALBUM_ID,$FIELD_PM_ALBUM_IMAGE_ID))"


    }

}
