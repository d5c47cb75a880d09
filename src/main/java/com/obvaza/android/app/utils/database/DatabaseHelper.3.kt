package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.Logger

/**
 * Singleton-style helper: the constructor is private, so instances come only from code inside this
 * class; the database file and schema version are fixed by the companion constants.
 */
class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DATABASE_VERSION) {

    companion object {
        private val TAG = DatabaseHelper::class.java.simpleName!!
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs; the
         * steps below must still succeed when run against any older schema.
         */
        val DATABASE_VERSION = 9
        /**
         * Changing this name opens a different file, so existing user data would no longer be
         * found rather than migrated.
         */
        val DB_NAME = "pm_calssic.db"
    }

    /**
     * Brings an old schema up to the current one in a single pass. Every table uses IF NOT EXISTS
     * and every ALTER is wrapped in a try/catch, so the whole method can run against a database
     * that already has some or all of these objects without aborting.
     */
    fun upgradeFromV2(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 2")
        val pmChatList = StringBuilder()
        // The composite key makes one row per (user, chat user, group) pair; inserting a duplicate
        // of that triple fails unless the caller uses a conflict strategy.
        pmChatList.append("CREATE TABLE IF NOT EXISTS pm_chat_list(\n")
        pmChatList.append("user_id INTEGER NOT NULL, \n")
        pmChatList.append("contact_type INTEGER,\n")
        pmChatList.append("chat_user_id INTEGER,\n")
        pmChatList.append("chat_group_id INTEGER,\n")
        pmChatList.append("last_chat_message TEXT,\n")
        pmChatList.append("unread_count INTEGER,\n")
        pmChatList.append("display_name TEXT,\n")
        pmChatList.append("profile_image TEXT,\n")
        pmChatList.append("is_left INTEGER,\n")
        pmChatList.append("is_friend INTEGER,\n")
        pmChatList.append("isRequested INTEGER,\n")
        pmChatList.append("is_block INTEGER,\n")
        pmChatList.append("xmpp_user_name TEXT,\n")
        pmChatList.append("created DATETIME,\n")
        // Primary-key columns other than user_id are not declared NOT NULL, and SQLite allows
        // NULLs in such keys, so rows with a null chat_user_id or chat_group_id are not treated as
        // duplicates of each other.
        pmChatList.append("PRIMARY KEY(user_id,chat_user_id,chat_group_id))")
        db.execSQL(pmChatList.toString())

        val pmChatMessageList = StringBuilder()
        // The key adds chat_id to the chat-list key, so a message is unique per conversation
        // rather than globally.
        pmChatMessageList.append("CREATE TABLE IF NOT EXISTS pm_chat_message_list(\n")
        pmChatMessageList.append("user_id INTEGER NOT NULL, \n")
        pmChatMessageList.append("chat_id INTEGER,\n")
        pmChatMessageList.append("chat_user_id INTEGER,\n")
        pmChatMessageList.append("chat_group_id INTEGER,\n")
        pmChatMessageList.append("contact_type INTEGER,\n")
        pmChatMessageList.append("send_type TEXT,\n")
        pmChatMessageList.append("chat_message TEXT,\n")
        pmChatMessageList.append("send_by_me INTEGER,\n")
        pmChatMessageList.append("send_date TEXT,\n")
        pmChatMessageList.append("time_stamp TEXT,\n")
        pmChatMessageList.append("file_path TEXT,\n")
        pmChatMessageList.append("display_name TEXT,\n")
        pmChatMessageList.append("is_read INTEGER,\n")
        pmChatMessageList.append("gallery_id INTEGER,\n")
        pmChatMessageList.append("gallery_user_id TEXT,\n")
        pmChatMessageList.append("galley_username TEXT,\n")
        pmChatMessageList.append("gallery_caption TEXT,\n")
        pmChatMessageList.append("gallery_media TEXT,\n")
        pmChatMessageList.append("gallery_user_profile TEXT,\n")
        pmChatMessageList.append("is_deliver INTEGER,\n")
        pmChatMessageList.append("is_message_sent INTEGER,\n")
        // This column already appears in the CREATE statement, so on a freshly created table the
        // later ALTER that adds media_id fails with a duplicate-column error, which is caught and
        // only logged.
        pmChatMessageList.append("media_id TEXT,\n")
        pmChatMessageList.append("from_user_id TEXT,\n")
        pmChatMessageList.append("to_user_id TEXT,\n")
        pmChatMessageList.append("category_id TEXT,\n")
        pmChatMessageList.append("category_name TEXT,\n")
        pmChatMessageList.append("item_id TEXT,\n")
        pmChatMessageList.append("item_title TEXT,\n")
        pmChatMessageList.append("item_description TEXT,\n")
        pmChatMessageList.append("item_status TEXT,\n")
        pmChatMessageList.append("item_url TEXT,\n")
        pmChatMessageList.append("item_price TEXT,\n")
        // Four-part key: user, chat user, group and chat_id together identify one message row.
        pmChatMessageList.append("PRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id))")
        db.execSQL(pmChatMessageList.toString())

        val pmPortalList = StringBuilder()
        pmPortalList.append("CREATE TABLE IF NOT EXISTS pm_portal_list(\n")
        pmPortalList.append("user_id INTEGER NOT NULL, \n")
        pmPortalList.append("portal_id INTEGER,\n")
        pmPortalList.append("portal_name TEXT,\n")
        pmPortalList.append("video_url TEXT,\n")
        pmPortalList.append("portal_time TEXT,\n")
        pmPortalList.append("portal_thumb TEXT,\n")
        pmPortalList.append("session_type TEXT,\n")
        pmPortalList.append("view_count TEXT,\n")
        pmPortalList.append("is_in_season INTEGER,\n")
        // Same key shape as the missed and shared portal tables, so a portal appears at most once
        // per user in each list.
        pmPortalList.append("PRIMARY KEY(user_id,portal_id))")
        db.execSQL(pmPortalList.toString())

        val pmPortalMissedList = StringBuilder()
        pmPortalMissedList.append("CREATE TABLE IF NOT EXISTS pm_missed_portal_list(\n")
        pmPortalMissedList.append("user_id INTEGER NOT NULL, \n")
        pmPortalMissedList.append("portal_id INTEGER,\n")
        pmPortalMissedList.append("portal_name TEXT,\n")
        pmPortalMissedList.append("video_url TEXT,\n")
        pmPortalMissedList.append("portal_time TEXT,\n")
        pmPortalMissedList.append("portal_thumb TEXT,\n")
        pmPortalMissedList.append("session_type TEXT,\n")
        pmPortalMissedList.append("view_count TEXT,\n")
        pmPortalMissedList.append("PRIMARY KEY(user_id,portal_id))")
        db.execSQL(pmPortalMissedList.toString())

        val pmSharedPortalList = StringBuilder()
        pmSharedPortalList.append("CREATE TABLE IF NOT EXISTS pm_shared_portal_list(\n")
        pmSharedPortalList.append("user_id INTEGER NOT NULL, \n")
        pmSharedPortalList.append("portal_id INTEGER,\n")
        pmSharedPortalList.append("portal_name TEXT,\n")
        pmSharedPortalList.append("video_url TEXT,\n")
        pmSharedPortalList.append("send_time TEXT,\n")
        pmSharedPortalList.append("portal_thumb TEXT,\n")
        pmSharedPortalList.append("display_name TEXT,\n")
        pmSharedPortalList.append("session_type TEXT,\n")
        pmSharedPortalList.append("view_count TEXT,\n")
        pmSharedPortalList.append("PRIMARY KEY(user_id,portal_id))")
        db.execSQL(pmSharedPortalList.toString())

        val pmSeasonCategoryList = StringBuilder()
        pmSeasonCategoryList.append("CREATE TABLE IF NOT EXISTS pm_season_category_list(\n")
        pmSeasonCategoryList.append("user_id INTEGER NOT NULL, \n")
        pmSeasonCategoryList.append("category_id TEXT,\n")
        pmSeasonCategoryList.append("category_name TEXT,\n")
        pmSeasonCategoryList.append("category_desc TEXT,\n")
        pmSeasonCategoryList.append("cover_image TEXT,\n")
        pmSeasonCategoryList.append("category_mode TEXT,\n")
        pmSeasonCategoryList.append("sub_mode TEXT,\n")
        pmSeasonCategoryList.append("season_count TEXT,\n")
        pmSeasonCategoryList.append("PRIMARY KEY(user_id,category_id))")
        db.execSQL(pmSeasonCategoryList.toString())

        val pmAlbumList = StringBuilder()
        pmAlbumList.append("CREATE TABLE IF NOT EXISTS pm_album_list(\n")
        pmAlbumList.append("user_id INTEGER NOT NULL, \n")
        pmAlbumList.append("album_id TEXT,\n")
        pmAlbumList.append("album_desc TEXT,\n")
        pmAlbumList.append("album_name TEXT,\n")
        pmAlbumList.append("mode TEXT,\n")
        pmAlbumList.append("submode TEXT,\n")
        pmAlbumList.append("album_type TEXT,\n")
        pmAlbumList.append("cover_image TEXT,\n")
        pmAlbumList.append("PRIMARY KEY(user_id,album_id))")
        db.execSQL(pmAlbumList.toString())

        val pmAlbumMediaList = StringBuilder()
        pmAlbumMediaList.append("CREATE TABLE IF NOT EXISTS pm_album_media_list(\n")
        pmAlbumMediaList.append("user_id INTEGER NOT NULL, \n")
        pmAlbumMediaList.append("album_id TEXT,\n")
        pmAlbumMediaList.append("album_image_id TEXT,\n")
        pmAlbumMediaList.append("album_image_url TEXT,\n")
        pmAlbumMediaList.append("PRIMARY KEY(user_id,album_id,album_image_id))")
        db.execSQL(pmAlbumMediaList.toString())

        val pmAlbumDetail = StringBuilder()
        pmAlbumDetail.append("CREATE TABLE IF NOT EXISTS pm_album_detail_list(\n")
        pmAlbumDetail.append("user_id INTEGER NOT NULL, \n")
        pmAlbumDetail.append("album_id TEXT,\n")
        pmAlbumDetail.append("image_id TEXT,\n")
        pmAlbumDetail.append("image_url TEXT,\n")
        pmAlbumDetail.append("media_type TEXT,\n")
        pmAlbumDetail.append("PRIMARY KEY(user_id,album_id,image_id))")
        db.execSQL(pmAlbumDetail.toString())

        val pmGalleryList = StringBuilder()
        pmGalleryList.append("CREATE TABLE IF NOT EXISTS pm_gallery_list(\n")
        pmGalleryList.append("user_id INTEGER NOT NULL, \n")
        pmGalleryList.append("list_type INTEGER,\n")
        pmGalleryList.append("gallery_id INTEGER,\n")
        pmGalleryList.append("profile_image TEXT,\n")
        pmGalleryList.append("gallery_username TEXT,\n")
        pmGalleryList.append("caption TEXT,\n")
        pmGalleryList.append("is_multiple_post INTEGER,\n")
        pmGalleryList.append("gallery_type INTEGER,\n")
        pmGalleryList.append("is_like INTEGER,\n")
        pmGalleryList.append("is_save INTEGER,\n")
        pmGalleryList.append("is_archive INTEGER,\n")
        pmGalleryList.append("is_extreme_like INTEGER,\n")
        pmGalleryList.append("like_count INTEGER,\n")
        pmGalleryList.append("like_count_str TEXT,\n")
        pmGalleryList.append("comment_count INTEGER,\n")
        pmGalleryList.append("comment_count_str TEXT,\n")
        pmGalleryList.append("created_time TEXT,\n")
        // The key covers only user and gallery, so list_type does not separate rows: the same
        // gallery stored under two list types overwrites or conflicts rather than coexisting.
        pmGalleryList.append("PRIMARY KEY(user_id,gallery_id))")
        db.execSQL(pmGalleryList.toString())

        val pmGalleryMedia = StringBuilder()
        pmGalleryMedia.append("CREATE TABLE IF NOT EXISTS pm_gallery_media_list(\n")
        pmGalleryMedia.append("user_id INTEGER NOT NULL, \n")
        pmGalleryMedia.append("gallery_id INTEGER,\n")
        pmGalleryMedia.append("media_id INTEGER,\n")
        pmGalleryMedia.append("media_url TEXT,\n")
        pmGalleryMedia.append("media_type TEXT,\n")
        pmGalleryMedia.append("media_thumb TEXT,\n")
        pmGalleryMedia.append("PRIMARY KEY(user_id,gallery_id,media_id))")
        db.execSQL(pmGalleryMedia.toString())

        val pmGalleryLikeDetail = StringBuilder()
        pmGalleryLikeDetail.append("CREATE TABLE IF NOT EXISTS pm_gallery_like_details(\n")
        // Unlike the other tables, user_id is nullable here and in the tagged-user table.
        pmGalleryLikeDetail.append("user_id INTEGER, \n")
        pmGalleryLikeDetail.append("gallery_id INTEGER,\n")
        pmGalleryLikeDetail.append("like_user_id INTEGER,\n")
        pmGalleryLikeDetail.append("username TEXT,\n")
        pmGalleryLikeDetail.append("like_profile_image TEXT,\n")
        pmGalleryLikeDetail.append("PRIMARY KEY(user_id,gallery_id,like_user_id))")
        db.execSQL(pmGalleryLikeDetail.toString())

        val pmGalleryCommentDetail = StringBuilder()
        pmGalleryCommentDetail.append("CREATE TABLE IF NOT EXISTS pm_gallery_comment_details(\n")
        pmGalleryCommentDetail.append("user_id INTEGER NOT NULL, \n")
        pmGalleryCommentDetail.append("gallery_id INTEGER,\n")
        pmGalleryCommentDetail.append("comment_user_id INTEGER,\n")
        pmGalleryCommentDetail.append("comment_username TEXT,\n")
        pmGalleryCommentDetail.append("comment_profile_image TEXT,\n")
        pmGalleryCommentDetail.append("comment_id INTEGER,\n")
        pmGalleryCommentDetail.append("comment_msg TEXT,\n")
        pmGalleryCommentDetail.append("is_like INTEGER,\n")
        pmGalleryCommentDetail.append("comment_like_count INTEGER,\n")
        pmGalleryCommentDetail.append("comment_like_count_str TEXT,\n")
        pmGalleryCommentDetail.append("PRIMARY KEY(user_id,gallery_id,comment_id))")
        db.execSQL(pmGalleryCommentDetail.toString())

        val pmGalleryTaggedUserDetail = StringBuilder()
        pmGalleryTaggedUserDetail.append("CREATE TABLE IF NOT EXISTS pm_gallery_media_tagged_user_details(\n")
        pmGalleryTaggedUserDetail.append("user_id INTEGER, \n")
        pmGalleryTaggedUserDetail.append("gallery_id INTEGER,\n")
        pmGalleryTaggedUserDetail.append("media_id INTEGER,\n")
        pmGalleryTaggedUserDetail.append("tag_id INTEGER,\n")
        pmGalleryTaggedUserDetail.append("tag_user_id INTEGER,\n")
        pmGalleryTaggedUserDetail.append("tag_username TEXT,\n")
        pmGalleryTaggedUserDetail.append("tag_profile_image TEXT,\n")
        pmGalleryTaggedUserDetail.append("pos_x TEXT,\n")
        pmGalleryTaggedUserDetail.append("pos_y TEXT,\n")
        pmGalleryTaggedUserDetail.append("width TEXT,\n")
        pmGalleryTaggedUserDetail.append("height TEXT,\n")
        pmGalleryTaggedUserDetail.append("device_type INTEGER,\n")
        pmGalleryTaggedUserDetail.append("PRIMARY KEY(user_id,gallery_id,media_id,tag_id))")
        db.execSQL(pmGalleryTaggedUserDetail.toString())

        val pmGalleryGrid = StringBuilder()
        pmGalleryGrid.append("CREATE TABLE IF NOT EXISTS pm_gallery_grid(\n")
        pmGalleryGrid.append("user_id INTEGER NOT NULL, \n")
        pmGalleryGrid.append("list_type INTEGER,\n")
        pmGalleryGrid.append("gallery_id INTEGER,\n")
        pmGalleryGrid.append("is_multiple_post INTEGER,\n")
        pmGalleryGrid.append("gallery_type INTEGER,\n")
        pmGalleryGrid.append("media_id INTEGER,\n")
        pmGalleryGrid.append("media_url TEXT,\n")
        pmGalleryGrid.append("media_type TEXT,\n")
        pmGalleryGrid.append("media_thumb TEXT,\n")
        // As in pm_gallery_list, media_id is not part of the key, so only one media row per
        // gallery is kept per user.
        pmGalleryGrid.append("PRIMARY KEY(user_id,gallery_id))")
        db.execSQL(pmGalleryGrid.toString())

        // Schema changes fail when already applied; the failure is only logged
        try {
            // Each ALTER sits in its own try so that one failure, such as the column already
            // existing, does not skip the steps after it; a failure is logged through ErrorHandler
            // and the upgrade continues.
            db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterChatMessage")
        }

        try {
            // If this statement is rejected, neither column is added by it; pm_album_list created
            // above already declares album_type and cover_image, so a freshly created table still
            // has them.
            db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterAlbumList")
        }

        try {

            // report_id is the whole primary key and has no AUTOINCREMENT, so the caller must
            // supply a distinct id for each row.
            val CREATE_CUSTOM_REPORT_TBL = "CREATE TABLE IF NOT EXISTS pm_custom_report(\n" +
                    "report_id INTEGER NOT NULL, \n" +
                    "user_id INTEGER,\n" +
                    "device_type TEXT,\n" +
                    "failure_type TEXT,\n" +
                    "report_module TEXT,\n" +
                    "failure_reason TEXT,\n" +
                    "created_date DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                    "device_info TEXT,\n" +
                    "PRIMARY KEY(report_id))"
            db.execSQL(CREATE_CUSTOM_REPORT_TBL)

        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
        }

        try {
            // Depends on pm_friend already existing; on a database without that table this fails
            // and is only logged, leaving the column absent.
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
        }

        try {
            // Runs the same statement as the block above, so when the first one succeeds this one
            // always fails with a duplicate column and is logged.
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }

        try {

            val CREATE_PM_PHONE_CONTACT = "CREATE TABLE IF NOT EXISTS pm_phone_contact(\n" +
                    "user_id INTEGER,\n" +
                    "contact_name TEXT,\n" +
                    "contact_number TEXT,\n" +
                    "country_code TEXT,\n" +
                    "is_synced INTEGER DEFAULT 0,\n" +
                    "created DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                    "PRIMARY KEY(user_id,contact_number))"
            db.execSQL(CREATE_PM_PHONE_CONTACT)
            // Logged at error level even though this path is the success case.
            Logger.e(TAG, "SQL Query ::$CREATE_PM_PHONE_CONTACT")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        // Each columnAdd call is independent; the order only matters if columnAdd relies on
        // earlier columns.
        columnAdd(db, "pm_chat_message_list", "from_user_id")
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        try {
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }

        try {
            // pm_group is not created in this method, so on a database without that table this
            // step fails and is logged.
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }

        // pm_notification is not created here either; this call and the ALTER at the end rely on
        // that table being present.
        columnAdd(db, "pm_notification", "media_id")

        val pmChatMember = StringBuilder()
        pmChatMember.append("CREATE TABLE IF NOT EXISTS pm_chat_member(\n")
        pmChatMember.append("member_type INTEGER,\n")
        pmChatMember.append("user_id INTEGER,\n")
        pmChatMember.append("to_id INTEGER,\n")
        pmChatMember.append("display_name TEXT,\n")
        pmChatMember.append("xmpp_user_name TEXT,\n")
        pmChatMember.append("profile_pic TEXT,\n")
        pmChatMember.append("last_message TEXT,\n")
        pmChatMember.append("unread_count INTEGER,\n")
        pmChatMember.append("is_left INTEGER DEFAULT 0,\n")
        pmChatMember.append("is_friend INTEGER DEFAULT 0,\n")
        pmChatMember.append("is_requested INTEGER DEFAULT 0,\n")
        pmChatMember.append("is_block INTEGER DEFAULT 0,\n")
        pmChatMember.append("is_deleted INTEGER DEFAULT 0,\n")
        pmChatMember.append("last_delete_message_id INTEGER DEFAULT 0,\n")
        pmChatMember.append("is_archived INTEGER DEFAULT 0,\n")
        pmChatMember.append("created DATETIME DEFAULT CURRENT_TIMESTAMP,\n")
        // Key is (member_type, user_id, to_id). The DEFAULT 0 flags mean inserts that omit them
        // start as not left, not friend, not requested, not blocked, not deleted and not archived.
        pmChatMember.append("PRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL(pmChatMember.toString())

        val pmChatMessage = StringBuilder()
        pmChatMessage.append("CREATE TABLE IF NOT EXISTS pm_chat_messages(\n")
        // AUTOINCREMENT makes SQLite never reuse a rowid, even after the newest row is deleted, so
        // ids only grow.
        pmChatMessage.append("id INTEGER PRIMARY KEY AUTOINCREMENT,\n")
        // chat_member_id has no foreign-key constraint, so deleting a chat member does not remove
        // or block its messages here.
        pmChatMessage.append("chat_member_id INTEGER,\n")
        pmChatMessage.append("stanza_id TEXT,\n")
        pmChatMessage.append("mam_id INTEGER,\n")
        pmChatMessage.append("mime_type TEXT,\n")
        pmChatMessage.append("message TEXT,\n")
        pmChatMessage.append("is_send_by_me INTEGER,\n")
        pmChatMessage.append("is_sent INTEGER,\n")
        pmChatMessage.append("is_delivered INTEGER,\n")
        pmChatMessage.append("is_read INTEGER,\n")
        pmChatMessage.append("created DATETIME DEFAULT CURRENT_TIMESTAMP")
        pmChatMessage.append("\n);")
        db.execSQL(pmChatMessage.toString())

        // stanza_id is already declared above, so on a freshly created table this call targets an
        // existing column.
        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            // Only logged when it fails; the method returns normally, so onUpgrade still finishes
            // and the new DATABASE_VERSION is recorded even when some steps did not apply.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }
}
