package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.widget.Toast
import com.obvaza.android.app.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Opens the single database file DB_NAME at schema version DB_VERSION; onCreate runs only when the
 * file has no schema yet, and onUpgrade runs when the stored version is lower than DB_VERSION.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    private lateinit var sqliteDatabase: SQLiteDatabase
    private val _context: Context

    init {
        // DB_PATH lives in the companion object, so every instance overwrites the same shared
        // value; checkDataBase and copyDataBase read it and depend on this constructor having run
        // first.
        DB_PATH = "/data/data/" + context.packageName + "/databases/"
        _context = context
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    @Throws(IOException::class)
    fun createDataBase() {
        // The existence check looks only at the file path, so a partially copied or empty file
        // still counts as present and is never copied again.
        val dbExist = checkDataBase()
        if (!dbExist) {
            // By calling this method and empty database will be created into the default system path of your application
            // so we are gonna be able to overwrite that database with our database.
            readableDatabase
            // The helper must be closed before the file is overwritten, otherwise the open
            // connection would keep using the old file contents.
            close()
            try {
                copyDataBase()
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                // An IOException from the copy is turned into an Error, which callers that catch
                // only Exception will not intercept.
                throw Error("ErrorCopyingDataBase")
            }

        }
    }

    /**
     * Throws NullPointerException if getTableAllData produced no cursor, and the cursor opened
     * here is never closed.
     */
    fun isTableDataExists(tableName: String): Boolean {
        val cursor = getTableAllData(tableName)
        // True when the table holds at least one row; an empty table gives false.
        return cursor!!.count > 0
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private fun checkDataBase(): Boolean {
        // Builds the path from the shared DB_PATH, so it points at
        // "/data/data/<package>/databases/portal_app.db".
        val dbFile = File(DB_PATH + DB_NAME)
        return dbFile.exists()
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byteStream.
     */
    @Throws(IOException::class)
    private fun copyDataBase() {
        val myInput: InputStream
        try {
            // Expects the asset at "database/portal_app.db"; any IOException from here to the
            // closes is caught below and ignored, so createDataBase never sees a copy failure.
            myInput = _context.assets.open("database/$DB_NAME")

            val outFileName = DB_PATH + DB_NAME
            val myOutput = FileOutputStream(outFileName)
            // The 1024 byte buffer is only a chunk size; a file of 2500 bytes is written as 1024,
            // 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            var length: Int
            //transfer bytes from the inputfile to the outputfile
            while ((myInput.read(buffer).also { length = it }) > 0) {
                myOutput.write(buffer, 0, length)
            }
            //Close the streams
            myOutput.flush()
            // These closes run only when the copy finishes; if read or write throws, both streams
            // stay open.
            myOutput.close()
            myInput.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Returns every distinct row of the table through query with distinct set to true and no
     * column list, meaning all columns.
     */
    fun getTableAllData(Table: String): Cursor? {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            // Uses writableDatabase even though only reading, so a database that can only be
            // opened read-only makes this call fail.
            db = this@DatabaseHelper.writableDatabase
            cursor = db!!.query(true, Table, null, null, null, null, null, null, null)
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            // The Toast must be shown from a thread with a Looper; calling this method off the
            // main thread with a failing query can throw here instead.
            Toast.makeText(_context, "Error :: " + e.message, Toast.LENGTH_LONG).show()
        }

        // On any failure cursor stays null and the non-null assertion throws NullPointerException,
        // so callers never receive null despite the nullable return type.
        return cursor!!
    }

    /**
     * Selects only the named columns from every row of the table; columns and table are pasted
     * into the SQL text unquoted.
     */
    fun getChoiceData(table: String, columns: ArrayList<String>): Cursor? {
        var cursor: Cursor? = null
        val selectionField = StringBuilder()
        val selectionSize = columns.size
        // Joins the column names with commas and no spaces, so ["a", "b", "c"] becomes "a,b,c"; an
        // empty list yields "SELECT  FROM table", which SQLite rejects.
        for (j in 0 until selectionSize) {
            val lastIndex = columns.size - 1
            selectionField.append(columns[j])
            if (j < lastIndex) {
                selectionField.append(",")
            }
        }
        val selection = selectionField.toString()
        val myDataBase: SQLiteDatabase

        try {
            myDataBase = this@DatabaseHelper.readableDatabase
            // Unlike getTableAllData this query has no DISTINCT, so duplicate rows are returned as
            // stored.
            cursor = myDataBase.rawQuery("SELECT $selection FROM $table", null)
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            Toast.makeText(_context, "Error :: " + e.message, Toast.LENGTH_LONG).show()
        }

        // As in getTableAllData, a failed query leaves cursor null and this line throws
        // NullPointerException.
        return cursor!!
    }

    /**
     * MY_QUERY may contain "?" placeholders; value supplies one string per placeholder in order,
     * and the counts must match or rawQuery throws.
     */
    fun getDataUsingCustomQuery(MY_QUERY: String, value: Array<String>): Cursor? {
        var cursor: Cursor? = null
        val myDataBase: SQLiteDatabase
        try {
            myDataBase = this@DatabaseHelper.readableDatabase
            cursor = myDataBase.rawQuery(MY_QUERY, value)
        } catch (e: Exception) {
            // No Toast here, so this method is usable from background threads, but a failure still
            // ends in the NullPointerException below.
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }

        return cursor!!
    }

    /**
     * Synchronized because SQLiteOpenHelper.close is synchronized too; it is called from
     * createDataBase while the helper is in use.
     */
    @Synchronized
    override fun close() {
        // sqliteDatabase is never assigned in this class, so the check prevents
        // UninitializedPropertyAccessException and only super.close does real work.
        if (this::sqliteDatabase.isInitialized)
            sqliteDatabase.close()

        super.close()
    }


    /**
     * Runs once inside a transaction when the file has no schema; every statement uses IF NOT
     * EXISTS so tables already present in a copied asset database are left as they are.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // for saved portal table
        val saved="CREATE TABLE IF NOT EXISTS `saved_portal` (\n"+
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"+
                "\t`user_id`\tINTEGER NOT NULL,\n"+
                "\t`portal_id`\tINTEGER NOT NULL,\n"+
                "\t`portal_name`\tTEXT NOT NULL,\n"+
                "\t`portal_live_url`\tTEXT,\n"+
                "\t`portal_local_url`\tTEXT,\n"+
                "\t`is_saved`\tINTEGER DEFAULT 0,\n"+
                "\t`created`\tDATETIME DEFAULT CURRENT_TIMESTAMP,\n"+
                "\t`thumb_video`\tTEXT\n"+
                ");"
        // saved_portal is the only table besides pm_chat_messages with its own AUTOINCREMENT id;
        // the others are keyed by composite primary keys that include user_id.
        db.execSQL(saved)
        // friend table
        val CREATE_PM_FRIEND="CREATE TABLE IF NOT EXISTS pm_friend(\n"+
                "user_id INTEGER NOT NULL,\n"+
                "friend_user_id INTEGER NOT NULL,\n"+
                "user_name TEXT,\n"+
                "display_name TEXT,\n"+
                "user_image TEXT,\n"+
                "created DATETIME DEFAULT CURRENT_TIMESTAMP,\n"+
                "is_block_by_me INTEGER,\n"+
                "is_blockedby_receiver INTEGER DEFAULT 0,\n"+
                "xmpp_user_name TEXT,\n"+
                "PRIMARY KEY(user_id,friend_user_id)"+
                ")"
        db.execSQL(CREATE_PM_FRIEND)

        // group table 
        val CREATE_PM_GROUP="CREATE TABLE IF NOT EXISTS pm_group(\n"+
                "user_id INTEGER NOT NULL,\n"+
                "group_id INTEGER NOT NULL,\n"+
                "group_name TEXT NOT NULL,\n"+
                "group_icon TEXT,\n"+
                "isAdmin INTEGER,\n"+
                "group_member TEXT,member_count INTEGER DEFAULT 0,"+
                "PRIMARY KEY(user_id,group_id)"+
                ")"
        db.execSQL(CREATE_PM_GROUP)
        // notification 
        val CREATE_PM_NOTIFICATION="CREATE TABLE IF NOT EXISTS pm_notification(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "notification_id INTEGER NOT NULL,\n"+
                "notification_type TEXT NOT NULL,\n"+
                "message TEXT,\n"+
                "notification_user_id INTEGER,\n"+
                "user_profile TEXT,\n"+
                "notification_date TEXT,\n"+
                "notification_username TEXT,\n"+
                "notification_time TEXT,\n"+
                "portal_id INTEGER,\n"+
                "portal_name TEXT,\n"+
                "friend_key INTEGER,\n"+
                "event_id INTEGER,\n"+
                "friend_id INTEGER,\n"+
                "server_ip TEXT,\n"+
                "port INTEGER,\n"+
                "stream_server TEXT,\n"+
                "stream_domain TEXT,\n"+
                "is_portal_live INTEGER,\n"+
                "portal_key INTEGER,\n"+
                "is_missed_session INTEGER,\n"+
                "is_portal_save INTEGER,\n"+
                "is_complete INTEGER,\n"+
                "gallery_id INTEGER,\n"+
                "comment_id INTEGER,\n"+
                "media_id INTEGER,\n"+
                "shop_item_id INTEGER,\n"+
                "PRIMARY KEY(user_id,notification_id)"+
                ")"
        db.execSQL(CREATE_PM_NOTIFICATION)
        // chatuser list 
        val CREATE_PM_CHAT_LIST="CREATE TABLE IF NOT EXISTS pm_chat_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "contact_type INTEGER,\n"+
                "chat_user_id INTEGER,\n"+
                "chat_group_id INTEGER,\n"+
                "last_chat_message TEXT,\n"+
                "unread_count INTEGER,\n"+
                "display_name TEXT,\n"+
                "profile_image TEXT,\n"+
                "is_left INTEGER,\n"+
                "is_friend INTEGER,\n"+
                "isRequested INTEGER,\n"+
                "is_block INTEGER,\n"+
                "xmpp_user_name TEXT,\n"+
                "created DATETIME,\n"+

                "PRIMARY KEY(user_id,chat_user_id,chat_group_id)"+
                ")"
        db.execSQL(CREATE_PM_CHAT_LIST)
        // chatmessages 
        val CREATE_PM_CHAT_MESSAGE_LIST="CREATE TABLE IF NOT EXISTS pm_chat_message_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "chat_id INTEGER,\n"+
                "chat_user_id INTEGER,\n"+
                "chat_group_id INTEGER,\n"+
                "contact_type INTEGER,\n"+
                "send_type TEXT,\n"+
                "chat_message TEXT,\n"+
                "send_by_me INTEGER,\n"+
                "send_date TEXT,\n"+
                "time_stamp TEXT,\n"+
                "file_path TEXT,\n"+
                "display_name TEXT,\n"+
                "is_read INTEGER,\n"+
                "gallery_id INTEGER,\n"+
                "gallery_user_id TEXT,\n"+
                "galley_username TEXT,\n"+
                "gallery_caption TEXT,\n"+
                "gallery_media TEXT,\n"+
                "gallery_user_profile TEXT,\n"+
                "is_deliver INTEGER,\n"+
                "is_message_sent INTEGER,\n"+
                "media_id TEXT,\n"+
                "from_user_id TEXT,\n"+
                "to_user_id TEXT,\n"+
                "category_id TEXT,\n"+
                "category_name TEXT,\n"+
                "item_id TEXT,\n"+
                "item_title TEXT,\n"+
                "item_description TEXT,\n"+
                "item_status TEXT,\n"+
                "item_url TEXT,\n"+
                "item_price TEXT,\n"+
                "PRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id)"+
                ")"
        db.execSQL(CREATE_PM_CHAT_MESSAGE_LIST)
        // portal_list 
        val CREATE_PORTAL_LIST="CREATE TABLE IF NOT EXISTS pm_portal_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "portal_id INTEGER,\n"+
                "portal_name TEXT,\n"+
                "video_url TEXT,\n"+
                "portal_time TEXT,\n"+
                "portal_thumb TEXT,\n"+
                "session_type TEXT,\n"+
                "view_count TEXT,\n"+
                "is_in_season INTEGER,\n"+
                "PRIMARY KEY(user_id,portal_id)"+
                ")"
        db.execSQL(CREATE_PORTAL_LIST)
        // missedportal_list 
        val CREATE_MISSEDPORTAL_LIST="CREATE TABLE IF NOT EXISTS pm_missed_portal_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "portal_id INTEGER,\n"+
                "portal_name TEXT,\n"+
                "video_url TEXT,\n"+
                "portal_time TEXT,\n"+
                "portal_thumb TEXT,\n"+
                "session_type TEXT,\n"+
                "view_count TEXT,\n"+

                "PRIMARY KEY(user_id,portal_id)"+
                ")"
        db.execSQL(CREATE_MISSEDPORTAL_LIST)
        // sharedportal_list 
        val CREATE_SHAREDPORTAL_LIST="CREATE TABLE IF NOT EXISTS pm_shared_portal_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "portal_id INTEGER,\n"+
                "portal_name TEXT,\n"+
                "video_url TEXT,\n"+
                "send_time TEXT,\n"+
                "portal_thumb TEXT,\n"+
                "display_name TEXT,\n"+
                "session_type TEXT,\n"+
                "view_count TEXT,\n"+
                "PRIMARY KEY(user_id,portal_id)"+
                ")"
        db.execSQL(CREATE_SHAREDPORTAL_LIST)
        // seasonlist 
        val CREATE_SEASON_LIST="CREATE TABLE IF NOT EXISTS pm_season_category_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "category_id TEXT,\n"+
                "category_name TEXT,\n"+
                "category_desc TEXT,\n"+
                "cover_image TEXT,\n"+
                "category_mode TEXT,\n"+
                "sub_mode TEXT,\n"+
                "season_count TEXT,\n"+

                "PRIMARY KEY(user_id,category_id)"+
                ")"
        db.execSQL(CREATE_SEASON_LIST)
        // albumlist 
        val CREATE_ALBUM_LIST="CREATE TABLE IF NOT EXISTS pm_album_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "album_id TEXT,\n"+
                "album_desc TEXT,\n"+
                "album_name TEXT,\n"+
                "mode TEXT,\n"+
                "submode TEXT,\n"+
                "album_type TEXT,\n"+
                "cover_image TEXT,\n"+
                "PRIMARY KEY(user_id,album_id)"+
                ")"
        db.execSQL(CREATE_ALBUM_LIST)
        //album_media_list
        val CREATE_ALBUM_MEDIA_LIST="CREATE TABLE IF NOT EXISTS pm_album_media_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "album_id TEXT,\n"+
                "album_image_id TEXT,\n"+
                "album_image_url TEXT,\n"+
                "PRIMARY KEY(user_id,album_id,album_image_id)"+
                ")"
        db.execSQL(CREATE_ALBUM_MEDIA_LIST)
        //album_detail_list
        val CREATE_ALBUM_DETAIL_LIST="CREATE TABLE IF NOT EXISTS pm_album_detail_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "album_id TEXT,\n"+
                "image_id TEXT,\n"+
                "image_url TEXT,\n"+
                "media_type TEXT,\n"+
                "PRIMARY KEY(user_id,album_id,image_id)"+
                ")"
        db.execSQL(CREATE_ALBUM_DETAIL_LIST)
        //gallery list
        val CREATE_GALLERY_LIST="CREATE TABLE IF NOT EXISTS pm_gallery_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "list_type INTEGER,\n"+
                "gallery_id INTEGER,\n"+
                "profile_image TEXT,\n"+
                "gallery_username TEXT,\n"+
                "caption TEXT,\n"+
                "is_multiple_post INTEGER,\n"+
                "gallery_type INTEGER,\n"+
                "is_like INTEGER,\n"+
                "is_save INTEGER,\n"+
                "is_archive INTEGER,\n"+
                "is_extreme_like INTEGER,\n"+
                "like_count INTEGER,\n"+
                "like_count_str TEXT,\n"+
                "comment_count INTEGER,\n"+
                "comment_count_str TEXT,\n"+
                "created_time TEXT,\n"+
                "PRIMARY KEY(user_id,gallery_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_LIST)
        //gallery media  list
        val CREATE_GALLERY_MEDIA_LIST="CREATE TABLE IF NOT EXISTS pm_gallery_media_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "gallery_id INTEGER,\n"+
                "media_id INTEGER,\n"+
                "media_url TEXT,\n"+
                "media_type TEXT,\n"+
                "media_thumb TEXT,\n"+
                "PRIMARY KEY(user_id,gallery_id,media_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_MEDIA_LIST)
        //gallery like details
        val CREATE_GALLERY_LIKE_DETAILS="CREATE TABLE IF NOT EXISTS pm_gallery_like_details(\n"+
                "user_id INTEGER, \n"+
                "gallery_id INTEGER,\n"+
                "like_user_id INTEGER,\n"+
                "username TEXT,\n"+
                "like_profile_image TEXT,\n"+
                "PRIMARY KEY(user_id,gallery_id,like_user_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_LIKE_DETAILS)
        //gallery comment details
        val CREATE_GALLERY_COMMENT_DETAILS="CREATE TABLE IF NOT EXISTS pm_gallery_comment_details(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "gallery_id INTEGER,\n"+
                "comment_user_id INTEGER,\n"+
                "comment_username TEXT,\n"+
                "comment_profile_image TEXT,\n"+
                "comment_id INTEGER,\n"+
                "comment_msg TEXT,\n"+
                "is_like INTEGER,\n"+
                "comment_like_count INTEGER,\n"+
                "comment_like_count_str TEXT,\n"+
                "PRIMARY KEY(user_id,gallery_id,comment_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_COMMENT_DETAILS)
        //gallery media tagged user details
        val CREATE_GALLERY_MEDIA_TAGGED_USER_DETAILS="CREATE TABLE IF NOT EXISTS pm_gallery_media_tagged_user_details(\n"+
                "user_id INTEGER, \n"+
                "gallery_id INTEGER,\n"+
                "media_id INTEGER,\n"+
                "tag_id INTEGER,\n"+
                "tag_user_id INTEGER,\n"+
                "tag_username TEXT,\n"+
                "tag_profile_image TEXT,\n"+
                "pos_x TEXT,\n"+
                "pos_y TEXT,\n"+
                "width TEXT,\n"+
                "height TEXT,\n"+
                "device_type INTEGER,\n"+
                "PRIMARY KEY(user_id,gallery_id,media_id,tag_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_MEDIA_TAGGED_USER_DETAILS)
        // gallery grid 
        val CREATE_GALLERY_GRID="CREATE TABLE IF NOT EXISTS pm_gallery_grid(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "list_type INTEGER,\n"+
                "gallery_id INTEGER,\n"+
                "is_multiple_post INTEGER,\n"+
                "gallery_type INTEGER,\n"+
                "media_id INTEGER,\n"+
                "media_url TEXT,\n"+
                "media_type TEXT,\n"+
                "media_thumb TEXT,\n"+
                "PRIMARY KEY(user_id,gallery_id)"+
                ")"
        db.execSQL(CREATE_GALLERY_GRID)

        val CREATE_GROUP_DETAIL="CREATE TABLE IF NOT EXISTS pm_group_detail(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "group_id INTEGER,\n"+
                "group_user_id INTEGER,\n"+
                "user_name TEXT,\n"+
                "user_profile TEXT,\n"+
                "status TEXT,\n"+
                "PRIMARY KEY(user_id,group_id,group_user_id)"+
                ")"
        db.execSQL(CREATE_GROUP_DETAIL)
        val CREATE_PHONE_CONTACT="CREATE TABLE IF NOT EXISTS pm_phone_contact(\n"+
                "user_id INTEGER,\n"+
                "contact_name TEXT,\n"+
                "contact_number TEXT,\n"+
                "country_code TEXT,\n"+
                "is_synced INTEGER DEFAULT 0,\n"+
                "created DATETIME DEFAULT CURRENT_TIMESTAMP,\n"+
                "PRIMARY KEY(user_id,contact_number)"+
                ")"
        db.execSQL(CREATE_PHONE_CONTACT)
        // report_id must be supplied by the caller because it is NOT NULL without AUTOINCREMENT.
        val pm_custom_report="CREATE TABLE IF NOT EXISTS pm_custom_report(\n"+
                "report_id INTEGER NOT NULL, \n"+
                "user_id INTEGER,\n"+
                "device_type TEXT,\n"+
                "failure_type TEXT,\n"+
                "report_module TEXT,\n"+
                "failure_reason TEXT,\n"+
                "created_date DATETIME DEFAULT CURRENT_TIMESTAMP,\n"+
                "device_info TEXT,\n"+
                "PRIMARY KEY(report_id)"+
                ")"
        db.execSQL(pm_custom_report)

        // Keyed by member_type, user_id and to_id, so the same pair of ids can appear once per
        // member_type.
        val CREATE_PM_CHAT_MEMBER="CREATE TABLE IF NOT EXISTS pm_chat_member(\n" +
                "member_type INTEGER,\n" +
                "user_id INTEGER,\n" +
                "to_id INTEGER,\n"+
                "display_name TEXT,\n" +
                "xmpp_user_name TEXT,\n" +
                "profile_pic TEXT,\n" +
                "last_message TEXT,\n" +
                "unread_count INTEGER,\n" +
                "is_left INTEGER DEFAULT 0,\n" +
                "is_friend INTEGER DEFAULT 0,\n" +
                "is_requested INTEGER DEFAULT 0,\n" +
                "is_block INTEGER DEFAULT 0,\n" +
                "is_deleted INTEGER DEFAULT 0,\n" +
                "last_delete_message_id INTEGER DEFAULT 0,\n" +
                "is_archived INTEGER DEFAULT 0,\n" +
                "created DATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "PRIMARY KEY(member_type,user_id,to_id)" +
                ");"

        db.execSQL(CREATE_PM_CHAT_MEMBER)

         // chat_member_id is not declared as a foreign key, so no link to pm_chat_member is
         // enforced by SQLite.
         val CREATE_PM_CHAT_MESSAGES="CREATE TABLE IF NOT EXISTS pm_chat_messages(\n"+
                 "id INTEGER PRIMARY KEY AUTOINCREMENT,\n"+
                 "chat_member_id INTEGER,\n"+
                 "stanza_id TEXT,\n"+
                 "mam_id INTEGER,\n"+
                 "mime_type TEXT,\n"+
                 "message TEXT,\n"+
                 "is_send_by_me INTEGER,\n"+
                 "is_sent INTEGER,\n"+
                 "is_delivered INTEGER,\n"+
                 "is_read INTEGER,\n"+
                 "created DATETIME DEFAULT CURRENT_TIMESTAMP\n"+
                 ");" 

        db.execSQL(CREATE_PM_CHAT_MESSAGES)
    }

    /**
     * Left empty, so raising DB_VERSION runs no migration and an existing file keeps its old
     * tables; onCreate does not run again for it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        private val TAG: String = DatabaseHelper::class.java.simpleName

        // The Android's default system path of your application database.
        private lateinit var DB_PATH: String

        /**
         * Declared but not read or assigned in this class.
         */
        private lateinit var dbHelper: DatabaseHelper

        private const val DB_NAME = "portal_app.db"
        /**
         * Raising this triggers onUpgrade on existing installs; lowering it below the stored
         * version makes opening the database fail with a downgrade error.
         */
        private const val DB_VERSION = 13
    }
}
