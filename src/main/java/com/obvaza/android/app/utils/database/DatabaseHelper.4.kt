package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabase.CursorFactory
import android.database.sqlite.SQLiteOpenHelper
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.Logger

/**
 * Opens the app's SQLite database through SQLiteOpenHelper. The upgrade steps below are built to
 * be re-run: tables use CREATE TABLE IF NOT EXISTS and column additions sit in try/catch blocks,
 * so a step that already took effect is logged and skipped instead of stopping the upgrade.
 */
class DatabaseHelper(
    context: Context?,
    private val name: String?,
    private val factory: CursorFactory?,
    private val version: Int
) : SQLiteOpenHelper(context, name, factory, version) {
    /**
     * Brings a version 3 database forward. It first creates the album and gallery tables, then
     * runs the same steps as upgradeFromV5, so a database at version 3 ends with the same tables
     * and columns as one upgraded from version 5.
     */
    fun upgradeFromV3(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 3")

        /**create the "pm_album_list" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_desc TEXT,\nalbum_name TEXT,\nmode TEXT,\nsubmode TEXT,\nalbum_type TEXT,\ncover_image TEXT,\nPRIMARY KEY(user_id,album_id))")

        /**create the "pm_album_media_list" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_media_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_image_id TEXT,\nalbum_image_url TEXT,\nPRIMARY KEY(user_id,album_id,album_image_id))")

        /**create the "pm_album_detail_list" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_detail_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nimage_id TEXT,\nimage_url TEXT,\nmedia_type TEXT,\nPRIMARY KEY(user_id,album_id,image_id))")

        /**create the "pm_gallery_list" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_list(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nprofile_image TEXT,\ngallery_username TEXT,\ncaption TEXT,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nis_like INTEGER,\nis_save INTEGER,\nis_archive INTEGER,\nis_extreme_like INTEGER,\nlike_count INTEGER,\nlike_count_str TEXT,\ncomment_count INTEGER,\ncomment_count_str TEXT,\ncreated_time TEXT,\nPRIMARY KEY(user_id,gallery_id))")

        /**create the "pm_gallery_media_list" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_list(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id,media_id))")

        /**create the "pm_gallery_like_details" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_like_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nlike_user_id INTEGER,\nusername TEXT,\nlike_profile_image TEXT,\nPRIMARY KEY(user_id,gallery_id,like_user_id))")

        /**create the "pm_gallery_comment_details" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_comment_details(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\ncomment_user_id INTEGER,\ncomment_username TEXT,\ncomment_profile_image TEXT,\ncomment_id INTEGER,\ncomment_msg TEXT,\nis_like INTEGER,\ncomment_like_count INTEGER,\ncomment_like_count_str TEXT,\nPRIMARY KEY(user_id,gallery_id,comment_id))")

        /**create the "pm_gallery_media_tagged_user_details" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_tagged_user_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nmedia_id INTEGER,\ntag_id INTEGER,\ntag_user_id INTEGER,\ntag_username TEXT,\ntag_profile_image TEXT,\npos_x TEXT,\npos_y TEXT,\nwidth TEXT,\nheight TEXT,\ndevice_type INTEGER,\nPRIMARY KEY(user_id,gallery_id,media_id,tag_id))")

        /**create the "pm_gallery_grid" table*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_grid(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id))")

        /**alter the "pm_chat_message_list" table*/
        try {
            // SQLite rejects ALTER TABLE ADD for a column that already exists. The catch logs the
            // error and lets the upgrade continue.
            db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 5 - alterChatMessage"
            )
        }

        /**alter the "pm_album_list" table*/
        try {
            // pm_album_list was created above with album_type and cover_image when it did not
            // already exist. This alter can therefore raise an exception, which is logged, and the
            // upgrade still continues.
            db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 5 - alterAlbumList"
            )
        }

        /**create the "pm_custom_report" table*/
        try {
            // The created_date default comes from SQLite's CURRENT_TIMESTAMP, which is UTC text in
            // "YYYY-MM-DD HH:MM:SS" form. It does not follow the device's local time.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL"
            )
        }

        /** to add is_block_by_me field in friend list table */
        try {
            // ALTER TABLE ADD gives existing rows NULL in the new column, because no default is
            // declared.
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 6 friendList"
            )
        }

        /** to add is_block_by_me field in friend list table */
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 7"
            )
        }

        /**create the "pm_phone_contact" table*/
        try {
            // The key (user_id, contact_number) allows one row per number for each user. A second
            // insert of the same pair fails on the key unless the insert uses a conflict strategy.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            // This log line runs only after the CREATE succeeds. An exception skips it and goes
            // straight to the catch.
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT"
            )
        }

        /** to add new fields in chat list table -*/
        columnAdd(db, "pm_chat_message_list", "from_user_id")
        // Each column is added through columnAdd with no type given. These calls are not inside
        // this method's try/catch blocks.
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        /** to add new fields in friend list table - */try {
            // Existing friend rows get NULL for xmpp_user_name until they are written again.
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable"
            )
        }

        /** to add new fields in group list table - */try {
            // Existing group rows get NULL for member_count, not 0, because the column has no
            // default.
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable"
            )
        }

        /** to notification list table - */
        columnAdd(db, "pm_notification", "media_id")

        /**create new table for chat*/
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        // AUTOINCREMENT means an id is never reused, even after its row is deleted. This table
        // already includes stanza_id when it is created here, so the columnAdd call below matters
        // only for a pm_chat_messages table that existed before this step.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        /**create new column in chat message table*/
        columnAdd(db, "pm_chat_messages", "stanza_id")

        /** to add new fields in notification list table - */try {
            // Like the other alters, an existing shop_item_id column causes an SQLException, which
            // is logged so the method can still return normally.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 10"
            )
        }
    }

    /**
     * Applies the steps for a database at version 5 or later. The statements match the second half
     * of upgradeFromV3. Keep the two in step when either one changes.
     */
    fun upgradeFromV5(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 4 and 5")

        /**alter the "pm_chat_message_list" table*/
        try {
            // SQLite rejects this alter if media_id is already there, for example on a re-run. The
            // catch logs the error and the upgrade continues.
            db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 5 - alterChatMessage"
            )
        }

        /**alter the "pm_album_list" table*/
        try {
            db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 5 - alterAlbumList"
            )
        }

        /**create the "pm_custom_report" table*/
        try {
            // CREATE TABLE IF NOT EXISTS does nothing if the table exists. The catch only covers
            // other SQL errors.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL"
            )
        }

        /** to add is_block_by_me field in friend list table */
        try {
            // Existing friend rows get NULL for is_block_by_me, because the column has no default.
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 6 friendList"
            )
        }

        /** to add is_block_by_me field in friend list table */
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 7"
            )
        }

        /**create the "pm_phone_contact" table*/
        try {
            // The key (user_id, contact_number) allows at most one row per number for each user.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT"
            )
        }

        /** to add new fields in chat list table -*/
        columnAdd(db, "pm_chat_message_list", "from_user_id")
        // These columnAdd calls run outside any try/catch in this method.
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        /** to add new fields in friend list table - */try {
            // Existing rows get NULL for xmpp_user_name.
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable"
            )
        }

        /** to add new fields in group list table - */try {
            // Existing group rows get NULL for member_count.
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable"
            )
        }

        /** to notification list table - */
        columnAdd(db, "pm_notification", "media_id")

        // create new table for chat
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        // An id set by AUTOINCREMENT is never reused after its row is deleted. stanza_id is part
        // of this CREATE, so the columnAdd below affects only a table that existed before this
        // step.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        /**create new column in chat message table*/
        columnAdd(
            db,
            "pm_chat_messages",
            "stanza_id"
        )

        /** to add new fields in notification list table - */try {
            // If shop_item_id already exists, the SQLException is logged and the method still
            // returns normally.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 10"
            )
        }
    }

    companion object {
        /**
         * The log tag is the class's simple name. It is shared by both upgrade methods so their
         * log lines can be filtered together.
         */
        private val TAG = DatabaseHelper::class.java.simpleName
    }
}
