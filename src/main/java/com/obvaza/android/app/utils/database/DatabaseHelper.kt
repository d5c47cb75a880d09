/*
 * Keeps the app's single SQLite database file: on first run it can overwrite a missing file with a
 * copy bundled in the assets, onCreate builds every table of the current schema, and onUpgrade
 * brings older files to version 13 by running one upgradeFromV step per old version. Callers share
 * one instance from getInstance and use either the generic helpers (insertRecord, updateRow,
 * getCursor and the raw query methods) or typed methods that turn bean lists into rows and rows
 * back into beans. Typed writes run in one transaction per call and store each bean by trying an
 * insert and, when insert returns -1 because the primary key already exists, updating the row with
 * that key. Typed reads page with LIMIT offset,count and copy every cursor row into a new bean.
 * The connection that SQLiteOpenHelper opens is reused by every call, and closeDatabase leaves it
 * open.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.modal.MissedPortalBean
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.modal.SharedVideoBean
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * SQLiteOpenHelper for the file DB_NAME at DB_VERSION; a null cursor factory selects the platform
 * default. Constructing it opens nothing: the file is created or opened lazily the first time
 * readableDatabase or writableDatabase is read, and that first open is what triggers onCreate or
 * onUpgrade.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Handle stored by both getCursor overloads and used by createChatMessageTable,
     * createChatMemberTable and close(). Being lateinit, it has no value until some getCursor call
     * has run, and any method that reads it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sqliteDatabase: SQLiteDatabase
    /**
     * Context given to the constructor, kept for the helper's lifetime. It opens the bundled asset
     * in copyDataBase, shows the Toasts raised on query failures, and supplies the userID
     * preference in putBlockedOrUnBlockedUser.
     */
    private val _context: Context

    init {
        // getDatabasePath gives the full file path, and parent strips the file name, so DB_PATH is
        // the app's database directory plus a trailing slash. DB_PATH + DB_NAME is then the exact
        // file checkDataBase tests and copyDataBase writes. DB_PATH lives in the companion, so
        // every new instance writes the same directory into it again.
        DB_PATH = context.getDatabasePath(DB_NAME).parent + "/"
        _context = context
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    @Throws(IOException::class)
    fun createDataBase() {
        // Only a missing file leads to a copy; an existing file, even one at an old version, is
        // kept and left to onUpgrade, so user data is never replaced by the asset once a file
        // exists.
        val dbExist = checkDataBase()
        if (!dbExist) {
            // By calling this method and empty database will be created into the default system path of your application
            // so we are gonna be able to overwrite that database with our database.
            readableDatabase
            // The readableDatabase read just above created the file and ran onCreate, so a full
            // version 13 schema is on disk at this point. Closing releases that connection before
            // the file is overwritten; the next readableDatabase or writableDatabase opens the
            // copied file, and the version stored inside it decides whether onCreate, onUpgrade or
            // neither runs.
            close()
            try {
                // copyDataBase catches its own IOExceptions, so when the asset cannot be read, the
                // onCreate-built file from the step above is what stays on disk and the app starts
                // with empty tables.
                copyDataBase()
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                // Error is a Throwable but not an Exception, so catch (e: Exception) blocks in
                // callers do not stop it.
                throw Error("ErrorCopyingDataBase")
            }

        }
    }

    /**
     * True when the table has at least one row. The check goes through getTableAllData, so a query
     * failure there shows its Toast and then ends in that method's NullPointerException instead of
     * returning false.
     */
    fun isTableDataExists(tableName: String): Boolean {
        val cursor = getTableAllData(tableName)
        // count is the number of rows in the DISTINCT result, so a table whose rows are all
        // identical still counts as having data.
        return cursor!!.count > 0
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private fun checkDataBase(): Boolean {
        // Builds the path from the shared DB_PATH, so it points at the helper's own file,
        // context.getDatabasePath("portal_app.db").
        val dbFile = File(DB_PATH + DB_NAME)
        // Only existence is tested: a zero-byte or half-written file counts as present, and the
        // asset copy is then skipped for good.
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
            // The asset path is fixed to database/ followed by DB_NAME, so the bundled file must
            // carry the same name as the on-device file.
            myInput = _context.assets.open("database/$DB_NAME")

            val outFileName = DB_PATH + DB_NAME
            // FileOutputStream opened without the append flag truncates the existing file, so the
            // empty database created by readableDatabase is replaced byte for byte rather than
            // extended.
            val myOutput = FileOutputStream(outFileName)
            // read returns the number of bytes filled, or -1 at the end of the stream; the loop
            // below stops on any value not above 0 and writes only the first length bytes of this
            // 1024-byte buffer. Example: a 2500-byte asset is written as 1024, then 1024, then 452
            // bytes.
            val buffer = ByteArray(1024)
            var length: Int
            //transfer bytes from the inputfile to the outputfile
            while ((myInput.read(buffer).also { length = it }) > 0) {
                myOutput.write(buffer, 0, length)
            }
            //Close the streams
            myOutput.flush()
            // flush runs before close so buffered bytes reach the file; the input stream is closed
            // last.
            myOutput.close()
            myInput.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Returns every row of Table with duplicates removed: the leading true makes the query SELECT
     * DISTINCT *, and the null arguments mean all columns, no WHERE, no GROUP BY, HAVING, ORDER BY
     * or LIMIT. It uses the writable handle even though it only reads. On failure it logs, shows a
     * Toast, and the !! on the still-null cursor throws, so callers never receive null despite the
     * nullable return type.
     */
    fun getTableAllData(Table: String): Cursor? {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = this@DatabaseHelper.writableDatabase
            cursor = db!!.query(true, Table, null, null, null, null, null, null, null)
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            Toast.makeText(_context, "Error :: " + e.message, Toast.LENGTH_LONG).show()
        }

        return cursor!!
    }

    /**
     * Selects the given columns of table. The loop joins them with commas, so ["name", "number"]
     * on contact becomes SELECT name,number FROM contact. Column and table names go into the SQL
     * text as given, so each must already be a valid identifier.
     */
    fun getChoiceData(table: String, columns: ArrayList<String>): Cursor? {
        var cursor: Cursor? = null
        val selectionField = StringBuilder()
        val selectionSize = columns.size
        for (j in 0 until selectionSize) {
            // lastIndex marks the column that gets no trailing comma: for three columns, j = 0 and
            // j = 1 append a comma and j = 2 does not. An empty list leaves the selection empty,
            // the query fails, and the catch below shows a Toast before the !! throws.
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
            // rawQuery with null selection arguments runs the text exactly as built, since the
            // query has no ? placeholders.
            cursor = myDataBase.rawQuery("SELECT $selection FROM $table", null)
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            Toast.makeText(_context, "Error :: " + e.message, Toast.LENGTH_LONG).show()
        }

        return cursor!!
    }

    /**
     * Runs any SELECT text with optional ? bind values; value left null and an empty array both
     * mean nothing is bound. Unlike the two methods above it only logs on failure, with no Toast,
     * and the !! then throws NullPointerException. The returned cursor belongs to the caller, as
     * getMyPortalContacts and isPortalExists show by closing it themselves.
     */
    fun getDataUsingCustomQuery(MY_QUERY: String, value: Array<String>? = null): Cursor {
        var cursor: Cursor? = null
        val myDataBase: SQLiteDatabase
        try {
            myDataBase = this@DatabaseHelper.readableDatabase
            cursor = myDataBase.rawQuery(MY_QUERY, value)
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }

        return cursor!!
    }

    /**
     * Synchronized so two threads cannot run the close sequence at the same time. The handle kept
     * by getCursor is closed first, then SQLiteOpenHelper closes its own connection; after that,
     * the next readableDatabase or writableDatabase opens a fresh one.
     */
    @Synchronized
    override fun close() {
        // The isInitialized test is required because sqliteDatabase is lateinit and has no value
        // until a getCursor call; reading it unset would throw.
        if (this::sqliteDatabase.isInitialized)
            sqliteDatabase.close()

        super.close()
    }


    /**
     * Called only when the file has no schema version yet, inside a transaction that
     * SQLiteOpenHelper opens and commits once this method returns; the version is then stored as
     * DB_VERSION. It builds the whole current schema, so a fresh install never passes through
     * onUpgrade. Every statement uses IF NOT EXISTS, so on a file that already has some tables
     * only the missing ones are added. Any statement that throws ends onCreate and rolls back
     * everything it created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // for saved portal table
        val CREATE_SAVED_PORTAL="CREATE TABLE IF NOT EXISTS `saved_portal` (\n"+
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
        // saved_portal keys on an AUTOINCREMENT id, so one user can store the same portal more
        // than once; isPortalExists therefore counts matching rows, and deletePortalEntry removes
        // every row with a given portal_id.
        db.execSQL(CREATE_SAVED_PORTAL)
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
        // The key (user_id, friend_user_id) is what makes a second insert of the same friend
        // return -1 in addAllFriends, which then switches to an update. Rows inserted without
        // is_blockedby_receiver get 0 from its DEFAULT.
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
        // Keyed by (user_id, group_id), the pair addAllGroups uses in its update fallback.
        // group_name is NOT NULL, so a row without a name is rejected; member_count defaults to 0.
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
        // Keyed by (user_id, notification_id), the same pair addAllNotification matches when an
        // insert is refused. The flag columns hold 1 or 0 converted from the bean's booleans, and
        // getAllPMNotification turns them back with == 1.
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
        // The key includes both chat_user_id and chat_group_id. SQLite allows NULL in a primary
        // key column that is not an INTEGER PRIMARY KEY and treats NULLs as distinct, so two rows
        // clash on this key only when both ids hold actual values.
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
        // Four-part key (user_id, chat_user_id, chat_group_id, chat_id). addAllChatMessages always
        // writes 0 into whichever id column a conversation does not use, so a message received
        // twice clashes on this key and is updated rather than stored again.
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
        // (user_id, portal_id) is the upsert key of addAllPortalList. portal_time is TEXT and is
        // the sort column of getAllPortalList.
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
        // Same columns as pm_portal_list without is_in_season; addAllMissedPortalList upserts on
        // (user_id, portal_id), and getAllMissedPortalList sorts on portal_time.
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
        // Uses send_time where the other portal tables have portal_time and adds display_name;
        // getAllSharedPortalList sorts on send_time.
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
        // category_id is TEXT, so the DESC ordering in getAllSeasonCategoryList compares text, not
        // numbers: "9" is listed before "10" because the character 9 is greater than 1.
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
        // Keyed by (user_id, album_id); both ids are TEXT, and album_type and cover_image are
        // already part of this definition.
        db.execSQL(CREATE_ALBUM_LIST)
        //album_media_list
        val CREATE_ALBUM_MEDIA_LIST="CREATE TABLE IF NOT EXISTS pm_album_media_list(\n"+
                "user_id INTEGER NOT NULL, \n"+
                "album_id TEXT,\n"+
                "album_image_id TEXT,\n"+
                "album_image_url TEXT,\n"+
                "PRIMARY KEY(user_id,album_id,album_image_id)"+
                ")"
        // One row per image of an album, keyed by (user_id, album_id, album_image_id), so storing
        // the same image of the same album twice is refused.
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
        // Same three-part key idea as pm_album_media_list, with media_type telling the entries of
        // an album apart.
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
        // One row per (user_id, gallery_id) whatever list_type says, so a post can appear in only
        // one list_type at a time. The counts are kept both as INTEGER values and as _str text
        // columns.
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
        // One row per media item of a post, keyed by (user_id, gallery_id, media_id).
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
        // user_id is nullable here, unlike most tables; as part of the key, rows with NULL user_id
        // never clash with each other.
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
        // Keyed by (user_id, gallery_id, comment_id); the like state and like counts are stored
        // per comment.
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
        // The tag position and size (pos_x, pos_y, width, height) are stored as TEXT; the key goes
        // down to tag_id within a media item of a post.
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
        // Keyed on (user_id, gallery_id) even though it carries media_id, so the grid holds a
        // single media entry per post.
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
        // One row per member of each group for each signed-in user, keyed by (user_id, group_id,
        // group_user_id).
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
        // Keyed by (user_id, contact_number); is_synced starts at 0 and created fills itself when
        // not supplied.
        db.execSQL(CREATE_PHONE_CONTACT)
        val CREATE_CUSTOM_REPORT="CREATE TABLE IF NOT EXISTS pm_custom_report(\n"+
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
        // created_date fills itself from CURRENT_TIMESTAMP when an insert leaves it out.
        db.execSQL(CREATE_CUSTOM_REPORT)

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

        // Keyed by (member_type, user_id, to_id). Every status flag defaults to 0, so inserting
        // only the three ids gives an entry that is not left, deleted, blocked or archived.
        db.execSQL(CREATE_PM_CHAT_MEMBER)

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

        // The AUTOINCREMENT id is the only key; chat_member_id ties a message to a member row, but
        // there is no foreign key constraint on it.
        db.execSQL(CREATE_PM_CHAT_MESSAGES)
        // Shop tables; their CREATE statements are kept in Db.
        db.execSQL(Db.CREATE_PM_SHOPCATEGORY_TBL)
        db.execSQL(Db.CREATE_PM_SHOPCATEGORYITEM_TBL)
        db.execSQL(Db.CREATE_PM_ITEM_CATEGORYWISE_TBL)
        db.execSQL(Db.CREATE_PM_CATEGORYITEM_DETAIL_TBL)
        // Tables that came only with the asset database (database/portal_app.db, not in the tree).
        db.execSQL("CREATE TABLE IF NOT EXISTS user(id INTEGER PRIMARY KEY, display_name TEXT, first_name TEXT, last_name TEXT, email TEXT, contact_number TEXT, birth_date TEXT)")
        // Holds the per-user unread counter used by insertNotificationCounter,
        // getUnreadNotification and setUnreadNotificationCount, distinct from the notification
        // rows in pm_notification.
        db.execSQL("CREATE TABLE IF NOT EXISTS notification(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, unread_count INTEGER DEFAULT 0)")
        // Target of insertPortalEntry; the AUTOINCREMENT id gives every entry a new row, repeated
        // pairs included.
        db.execSQL("CREATE TABLE IF NOT EXISTS portal_share(id INTEGER PRIMARY KEY AUTOINCREMENT, portal_id TEXT, user_id INTEGER)")
        // updatePortalDefaultConfig only ever updates the row with id 1, so that row has to exist
        // for the settings to be saved.
        db.execSQL("CREATE TABLE IF NOT EXISTS portal_default_config(id INTEGER PRIMARY KEY, user_id INTEGER, permission_chat INTEGER, permission_front_camera INTEGER, permission_microphone INTEGER, permission_phone_audio INTEGER, video_quality TEXT, viewers TEXT)")
        // AUTOINCREMENT id with no unique constraint on number, so every addAllContact call adds
        // new rows. is_synced starts at 0, which keeps rows in getAllContact until
        // batchUpdateContactDetails sets it to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact(id INTEGER PRIMARY KEY AUTOINCREMENT, login_user_id INTEGER, android_contact_id TEXT, name TEXT, number TEXT, user_id INTEGER, user_email TEXT, user_number TEXT, user_first_name TEXT, user_last_name TEXT, user_display_name TEXT, user_image TEXT, is_portal_user INTEGER DEFAULT 0, is_synced INTEGER DEFAULT 0, created DATETIME DEFAULT CURRENT_TIMESTAMP)")
        // Key (login_user_id, user_id, user_number) is the clash addAllPortalContact relies on to
        // switch from insert to update.
        db.execSQL("CREATE TABLE IF NOT EXISTS portal_contact(login_user_id INTEGER, user_id INTEGER, user_email TEXT, user_number TEXT, user_first_name TEXT, user_last_name TEXT, user_display_name TEXT, user_image TEXT, PRIMARY KEY(login_user_id,user_id,user_number))")
    }

    /**
     * Step onUpgrade runs for a file at version 1. It first creates, with IF NOT EXISTS, every
     * table later versions introduced, then tries each column addition in turn. Each ALTER has its
     * own try because SQLite rejects a column name that already exists; the failure is logged
     * through ErrorHandler and the next step still runs. In SQLite a failing statement undoes only
     * itself, so the surrounding upgrade transaction goes on.
     */
    fun upgradeFromV1(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 1")

        // These bare CREATE statements have no try: if one throws, onUpgrade ends,
        // SQLiteOpenHelper rolls back the whole upgrade, and the stored version stays old, so the
        // next open tries the upgrade again.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_friend(\nuser_id INTEGER NOT NULL,\nfriend_user_id INTEGER NOT NULL,\nuser_name TEXT,\ndisplay_name TEXT,\nuser_image TEXT,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nis_block_by_me INTEGER,\nis_blockedby_receiver INTEGER DEFAULT 0,\nxmpp_user_name TEXT,\nPRIMARY KEY(user_id,friend_user_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_group(\nuser_id INTEGER NOT NULL,\ngroup_id INTEGER NOT NULL,\ngroup_name TEXT NOT NULL,\ngroup_icon TEXT,\nisAdmin INTEGER,\ngroup_member TEXT,member_count INTEGER DEFAULT 0,PRIMARY KEY(user_id,group_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_notification(\nuser_id INTEGER NOT NULL, \nnotification_id INTEGER NOT NULL,\nnotification_type TEXT NOT NULL,\nmessage TEXT,\nnotification_user_id INTEGER,\nuser_profile TEXT,\nnotification_date TEXT,\nnotification_username TEXT,\nnotification_time TEXT,\nportal_id INTEGER,\nportal_name TEXT,\nfriend_key INTEGER,\nevent_id INTEGER,\nfriend_id INTEGER,\nserver_ip TEXT,\nport INTEGER,\nstream_server TEXT,\nstream_domain TEXT,\nis_portal_live INTEGER,\nportal_key INTEGER,\nis_missed_session INTEGER,\nis_portal_save INTEGER,\nis_complete INTEGER,\ngallery_id INTEGER,\ncomment_id INTEGER,\nmedia_id INTEGER,\nshop_item_id INTEGER,\nPRIMARY KEY(user_id,notification_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_list(\nuser_id INTEGER NOT NULL, \ncontact_type INTEGER,\nchat_user_id INTEGER,\nchat_group_id INTEGER,\nlast_chat_message TEXT,\nunread_count INTEGER,\ndisplay_name TEXT,\nprofile_image TEXT,\nis_left INTEGER,\nis_friend INTEGER,\nisRequested INTEGER,\nis_block INTEGER,\nxmpp_user_name TEXT,\ncreated DATETIME,\nPRIMARY KEY(user_id,chat_user_id,chat_group_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_message_list(\nuser_id INTEGER NOT NULL, \nchat_id INTEGER,\nchat_user_id INTEGER,\nchat_group_id INTEGER,\ncontact_type INTEGER,\nsend_type TEXT,\nchat_message TEXT,\nsend_by_me INTEGER,\nsend_date TEXT,\ntime_stamp TEXT,\nfile_path TEXT,\ndisplay_name TEXT,\nis_read INTEGER,\ngallery_id INTEGER,\ngallery_user_id TEXT,\ngalley_username TEXT,\ngallery_caption TEXT,\ngallery_media TEXT,\ngallery_user_profile TEXT,\nis_deliver INTEGER,\nis_message_sent INTEGER,\nmedia_id TEXT,\nfrom_user_id TEXT,\nto_user_id TEXT,\ncategory_id TEXT,\ncategory_name TEXT,\nitem_id TEXT,\nitem_title TEXT,\nitem_description TEXT,\nitem_status TEXT,\nitem_url TEXT,\nitem_price TEXT,\nPRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nportal_time TEXT,\nportal_thumb TEXT,\nsession_type TEXT,\nview_count TEXT,\nis_in_season INTEGER,\nPRIMARY KEY(user_id,portal_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_missed_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nportal_time TEXT,\nportal_thumb TEXT,\nsession_type TEXT,\nview_count TEXT,\nPRIMARY KEY(user_id,portal_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_shared_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nsend_time TEXT,\nportal_thumb TEXT,\ndisplay_name TEXT,\nsession_type TEXT,\nview_count TEXT,\nPRIMARY KEY(user_id,portal_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_season_category_list(\nuser_id INTEGER NOT NULL, \ncategory_id TEXT,\ncategory_name TEXT,\ncategory_desc TEXT,\ncover_image TEXT,\ncategory_mode TEXT,\nsub_mode TEXT,\nseason_count TEXT,\nPRIMARY KEY(user_id,category_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_desc TEXT,\nalbum_name TEXT,\nmode TEXT,\nsubmode TEXT,\nalbum_type TEXT,\ncover_image TEXT,\nPRIMARY KEY(user_id,album_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_media_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_image_id TEXT,\nalbum_image_url TEXT,\nPRIMARY KEY(user_id,album_id,album_image_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_detail_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nimage_id TEXT,\nimage_url TEXT,\nmedia_type TEXT,\nPRIMARY KEY(user_id,album_id,image_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_list(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nprofile_image TEXT,\ngallery_username TEXT,\ncaption TEXT,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nis_like INTEGER,\nis_save INTEGER,\nis_archive INTEGER,\nis_extreme_like INTEGER,\nlike_count INTEGER,\nlike_count_str TEXT,\ncomment_count INTEGER,\ncomment_count_str TEXT,\ncreated_time TEXT,\nPRIMARY KEY(user_id,gallery_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_list(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id,media_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_like_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nlike_user_id INTEGER,\nusername TEXT,\nlike_profile_image TEXT,\nPRIMARY KEY(user_id,gallery_id,like_user_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_comment_details(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\ncomment_user_id INTEGER,\ncomment_username TEXT,\ncomment_profile_image TEXT,\ncomment_id INTEGER,\ncomment_msg TEXT,\nis_like INTEGER,\ncomment_like_count INTEGER,\ncomment_like_count_str TEXT,\nPRIMARY KEY(user_id,gallery_id,comment_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_tagged_user_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nmedia_id INTEGER,\ntag_id INTEGER,\ntag_user_id INTEGER,\ntag_username TEXT,\ntag_profile_image TEXT,\npos_x TEXT,\npos_y TEXT,\nwidth TEXT,\nheight TEXT,\ndevice_type INTEGER,\nPRIMARY KEY(user_id,gallery_id,media_id,tag_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_grid(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id))")
        // add new field for media image in chat table
        try {
            // media_id is already in the pm_chat_message_list definition above, so on a file where
            // that table was just created here this ALTER fails as a duplicate and is only logged.
            db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterChatMessage")
        }

        try {
            // The text after add is read by SQLite as the definition of one column named
            // album_type; on a file where pm_album_list was just created above, the name already
            // exists and the failure is logged.
            db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterAlbumList")
        }

        try {
            // IF NOT EXISTS already makes this statement do nothing when the table exists; the try
            // keeps any other SQL failure from ending the upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
        }

        try {
            // is_block_by_me is read by getAllPMFriends and getAllChatMember; if it were missing
            // there, getColumnIndex would return -1 and reading the column would fail.
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
        }

        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            // Logged at error level, and only when execSQL above did not throw.
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")

        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        // columnAdd adds each column as TEXT and swallows its own exceptions, so none of these ten
        // calls can stop the upgrade. They are separate calls because SQLite's ALTER TABLE adds
        // one column per statement. These are the columns addAllChatMessages writes and
        // getAllPMChatMsgList reads.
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
            // xmpp_user_name is copied into ejjaberUserName by getAllPMFriends and
            // getAllChatMember and written by addAllFriends.
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }

        try {
            // member_count is read by getAllPMGroups. Added this way it has no DEFAULT, so rows
            // that already existed hold NULL, which the cursor's getInt reads back as 0.
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }

        // media_id on pm_notification is written by addAllNotification and read by
        // getAllPMNotification.
        columnAdd(db, "pm_notification", "media_id")

        // Creates pm_chat_member with all status columns, so the three ALTERs in upgradeFromV11
        // later in the same upgrade find them present and are only logged.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")

        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        // stanza_id is already in the definition above; this call adds it only to a
        // pm_chat_messages table that existed earlier without the column.
        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            // shop_item_id is written by addAllNotification and read by getAllPMNotification.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
                      this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

    /**
     * Step for version 2. It does the same work as upgradeFromV1 except that pm_friend, pm_group
     * and pm_notification are not created here, so the ALTERs on those tables below succeed only
     * if the tables already exist and are logged otherwise. The CREATE statements are built line
     * by line in StringBuilders and executed from toString().
     */
    fun upgradeFromV2(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 2")
        // Each builder must end with the PRIMARY KEY clause and the closing parenthesis, because
        // execSQL receives the joined text as one statement.
        val pmChatList = StringBuilder()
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
        pmChatList.append("PRIMARY KEY(user_id,chat_user_id,chat_group_id))")
        // execSQL runs exactly one statement and returns nothing, so the builder holds no more
        // than one CREATE.
        db.execSQL(pmChatList.toString())

        val pmChatMessageList = StringBuilder()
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
        pmChatMessageList.append("PRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id))")
        // This definition already holds from_user_id through item_price, so when it creates the
        // table the columnAdd calls further down fail and are swallowed.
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
        pmGalleryGrid.append("PRIMARY KEY(user_id,gallery_id))")
        db.execSQL(pmGalleryGrid.toString())

        // Schema changes fail when already applied; the failure is only logged
        try {
            db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterChatMessage")
        }

        try {
            db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterAlbumList")
        }

        try {

            // The statement sits in a local only so it can be executed; the surrounding try stops
            // a failure here from ending the upgrade.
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
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
        }

        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
        }

        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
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
            // The string template puts the whole statement text into the log.
            Logger.e(TAG, "SQL Query ::$CREATE_PM_PHONE_CONTACT")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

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
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }

        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }

        // Same pm_notification media_id addition as in upgradeFromV1; on a file where
        // pm_notification was never created, columnAdd swallows the missing-table error.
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
        pmChatMember.append("PRIMARY KEY(member_type,user_id,to_id));")
        // The trailing semicolon is accepted by execSQL because it still ends a single statement.
        db.execSQL(pmChatMember.toString())

        val pmChatMessage = StringBuilder()
        pmChatMessage.append("CREATE TABLE IF NOT EXISTS pm_chat_messages(\n")
        pmChatMessage.append("id INTEGER PRIMARY KEY AUTOINCREMENT,\n")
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
        // The definition built above is the same as onCreate's pm_chat_messages, AUTOINCREMENT id
        // included.
        db.execSQL(pmChatMessage.toString())

        // Only adds stanza_id to a pm_chat_messages table that already existed without it;
        // otherwise it fails quietly inside columnAdd.
        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

    /**
     * Step for version 3. It creates the album and gallery tables but not pm_chat_list,
     * pm_chat_message_list or the portal and season tables, so the ALTER and columnAdd calls on
     * pm_chat_message_list below succeed only if that table already exists, and are logged or
     * swallowed otherwise.
     */
    fun upgradeFromV3(db: SQLiteDatabase) {
        // The log text names the case number, which helps match logs to the step that ran.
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
            // Fails as a duplicate, and is only logged, when the file already has media_id in
            // pm_chat_message_list.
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
            // Runs inside a try even though IF NOT EXISTS already covers an existing table, so any
            // other SQL error is logged and the step moves on.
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
            // Adds is_block_by_me to a pm_friend table that lacks it; addAllFriends writes this
            // column on every row.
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
            // pm_phone_contact gets its key (user_id, contact_number) here for files that never
            // had the table.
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
        // Every column added by these calls is TEXT, whatever the value it will hold.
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
            // Adds the column addAllFriends fills with ejjaberUserName.
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable"
            )
        }

        /** to add new fields in group list table - */try {
            // Without this column, getAllPMGroups would fail to find member_count when it reads
            // each group.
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
        // Both new chat tables are created with their full current columns, so the later ALTERs on
        // them find the columns present.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        /**create new column in chat message table*/
        columnAdd(db, "pm_chat_messages", "stanza_id")

        /** to add new fields in notification list table - */try {
            // Adds the last pm_notification column that addAllNotification writes.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 10"
            )
        }
    }

    /**
     * onUpgrade sends both version 4 and version 5 here, so a file at version 4 runs this method
     * twice in a row. On the second run the CREATE statements change nothing and every ALTER fails
     * as a duplicate and is only logged, so the end result is the same as one run.
     */
    fun upgradeFromV5(db: SQLiteDatabase) {
        // Logs one message for both versions because the same method handles both.
        Logger.d(TAG, "onUpgrade - case 4 and 5")

        /**alter the "pm_chat_message_list" table*/
        try {
            // Starts with the pm_chat_message_list column, the first change this step makes.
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
            // Creates the report table for files that reach this step without it.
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
            // The log line below repeats the statement only after a successful execSQL.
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
        // Same ten chat message columns as in the earlier steps; each clash is swallowed inside
        // columnAdd.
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
            // Adds the friend column addAllFriends writes.
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable"
            )
        }

        /** to add new fields in group list table - */try {
            // Adds the group column getAllPMGroups reads.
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
        // IF NOT EXISTS keeps an existing pm_chat_messages and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        /**create new column in chat message table*/
        columnAdd(
            db,
            "pm_chat_messages",
            "stanza_id"
        )

        /** to add new fields in notification list table - */try {
            // The last change of this step; failure is logged and onUpgrade goes on to the next
            // version.
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(
                PortalApp.context, "onUpgrade", this.javaClass.simpleName,
                "===EXCEPTION===" + e.message + " case 10"
            )
        }
    }

    // Each upgrade step also runs the steps of all later versions; failing ALTERs are only logged.
    fun upgradeFromV6(db: SQLiteDatabase) {
        // Step for version 6; from here on, the steps are the tail of the earlier ones, starting
        // with the report table.
        Logger.d(TAG, "onUpgrade - case 6")
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
        }

        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
        }
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        // The same ten TEXT columns as every earlier step; whichever columns the table already has
        // are rejected one by one inside columnAdd.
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
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        columnAdd(db, "pm_notification", "media_id")

        // Recreating pm_chat_member here is a no-op when an earlier step already made it.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * Step for version 7: the is_block_by_me addition and then the same changes upgradeFromV8
     * makes.
     */
    fun upgradeFromV7(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 7")
        // A file that already has is_block_by_me gets a logged failure and nothing else.
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        // Chat message columns for files that reached version 7 without them.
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
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        columnAdd(db, "pm_notification", "media_id")

        // Creates the two newer chat tables for files that reached version 7 without them.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * Step for version 8: phone contacts, chat message columns, the friend and group columns, and
     * the newer chat tables.
     */
    fun upgradeFromV8(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 8")
        // The table is created only if absent; the statement is logged after success.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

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
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        columnAdd(db, "pm_notification", "media_id")

        // pm_chat_member and pm_chat_messages appear here for files at version 8.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * Step for version 9: the notification media_id column, the two newer chat tables, stanza_id
     * and shop_item_id.
     */
    fun upgradeFromV9(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 9")
        // Added as TEXT through columnAdd, so a failure is only printed.
        columnAdd(db, "pm_notification", "media_id")
        // A version 9 file gets both chat tables here if it lacks them.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")
        columnAdd(db, "pm_chat_messages", "stanza_id")
        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

    /**
     * Step for version 10: only stanza_id on pm_chat_messages and shop_item_id on pm_notification.
     */
    fun upgradeFromV10(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 10")
        // Fails quietly inside columnAdd when pm_chat_messages is missing or already has the
        // column.
        columnAdd(db, "pm_chat_messages", "stanza_id")
        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

    /**
     * Step for version 11: adds three pm_chat_member status columns, each with DEFAULT 0, so rows
     * that existed before read 0 rather than NULL. When pm_chat_member was created by an earlier
     * step of the same upgrade, all three already exist and each ALTER is only logged.
     */
    fun upgradeFromV11(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 11")
        try {
            // The statement text is logged before it runs, so the log shows what was tried even
            // when it fails.
            var sql = "ALTER TABLE pm_chat_member add last_delete_message_id INTEGER DEFAULT 0"
            Logger.d(TAG, "addLastDeleteMessageId - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 addLastDeleteMessageId")
        }

        // is_deleted starts at 0 for every row present at upgrade time.
        try {
            val sql = "ALTER TABLE pm_chat_member add is_deleted INTEGER DEFAULT 0"
            Logger.d(TAG, "addIsDeleted - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 addIsDeleted")
        }

        // is_archived starts at 0, so no existing chat ends up archived by the upgrade.
        try {
            val sql = "ALTER TABLE pm_chat_member add is_archived INTEGER DEFAULT 0"
            Logger.d(TAG, "archiveChat - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 archiveChat")
        }
    }

    /**
     * Step for version 12: adds the column addAllFriends fills from isBlockedByReceiver; existing
     * friends read 0 through the DEFAULT.
     */
    fun upgradeFromV12(db: SQLiteDatabase) {
        try {
            // DEFAULT 0 matches the value onCreate gives the same column, so upgraded and freshly
            // created files agree.
            val sql = "ALTER TABLE pm_friend add is_blockedby_receiver INTEGER DEFAULT 0"
            Logger.d(TAG, "isBlockedByReceiver - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 12 isBlockedByReceiver")
        }
    }

    /**
     * Runs one step per old version, from oldVersion up to newVersion - 1. Example: a file at
     * version 10 opened with DB_VERSION 13 runs i = 10, 11 and 12, that is upgradeFromV10,
     * upgradeFromV11 and upgradeFromV12. A value with no branch does nothing. SQLiteOpenHelper
     * runs this inside a transaction and stores newVersion only after it returns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger.d(TAG, "onUpgrade :: oldVersion :: $oldVersion newVersion :: $newVersion")
        // until excludes newVersion, so a file already one version behind, 12 to 13, runs only
        // upgradeFromV12.
        for (i in oldVersion until newVersion) {
            Logger.d(TAG, "onUpgrade :: i -> :: $i")
            when (i) {
                1 -> upgradeFromV1(db)
                2 -> upgradeFromV2(db)
                3 -> upgradeFromV3(db)
                // Versions 4 and 5 share the same upgrade step
                4, 5 -> upgradeFromV5(db)
                // Every step from here on handles exactly one version.
                6 -> upgradeFromV6(db)
                7 -> upgradeFromV7(db)
                8 -> upgradeFromV8(db)
                9 -> upgradeFromV9(db)
                10 -> upgradeFromV10(db)
                11 -> upgradeFromV11(db)
                12 -> upgradeFromV12(db)
            }
        }
    }

    /**
     * Adds FieldName to tableName as a TEXT column. Any failure, such as a column already present
     * or a missing table, is printed and ignored, so callers cannot tell whether the column was
     * added. Example: columnAdd(db, "pm_notification", "media_id") runs ALTER TABLE
     * pm_notification add media_id TEXT.
     */
    fun columnAdd(db: SQLiteDatabase, tableName: String, FieldName: String) {

        // Table and column names are joined into the text as given, so both must be plain
        // identifiers.
        val sql = "ALTER TABLE " + tableName + " add " + FieldName + " TEXT "
        Logger.e(TAG, "SQL Query :: $sql")

        try {
            // Failures are caught here and never reach the upgrade step that called this method.
            db.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Inserts cv and returns the new row id. SQLiteDatabase.insert reports a key clash or
     * constraint failure by returning -1 instead of throwing, so -1 is the usual failure value,
     * and 0 comes back only when something else throws. There is no update fallback: a duplicate
     * key simply gives -1.
     */
    fun insertRecord(tableName: String, cv: ContentValues): Long {
        var ID: Long = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            ID = db.insert(tableName, null, cv)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            // closeDatabase leaves the handle open, so the shared connection stays usable for the
            // next call.
            closeDatabase(db)

        }
        return ID
    }

    /**
     * Deletes the rows where KEY_NAME equals rowId, with the condition built as text:
     * deleteRecord("pm_friend", "friend_user_id", 7) deletes with friend_user_id = 7.
     */
    fun deleteRecord(TABLE: String, KEY_NAME: String, rowId: Int): Int {
        var deleted = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            db.delete(TABLE, "$KEY_NAME = $rowId", null)
            // Set whenever delete did not throw, so 1 also comes back when no row matched; 0 means
            // an exception.
            deleted = 1

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            closeDatabase(db)

        }
        return deleted
    }

    /**
     * whereClause is placed after WHERE exactly as given, e.g. "user_id = 3 AND portal_id = 9", so
     * it must be complete SQL with its values already in it.
     */
    fun deleteRecordByCustomQuery(tableName: String, whereClause: String): Int {
        var deleted = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            val sql = "DELETE FROM $tableName WHERE $whereClause"
            Logger.d(TAG, "deleteRecordByCustomQuery :: $sql")
            db.execSQL(sql)
            // execSQL gives no row count, so 1 only means the statement ran without error.
            deleted = 1

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            closeDatabase(db)

        }
        return deleted
    }

    @Suppress("unused")
    fun batchInsert(table: String, listData: ArrayList<HashMap<String, String>>) {

        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase

            var sql = ""
            var isFirst = true
            for (i in listData.indices) {
                val map = listData[i]
                sql = if (isFirst) {
                    "INSERT INTO $table (server_item_id, server_topping_id, name, description, price_size_10, price_size_12, price_size_16)"
                } else {
                    "$sql UNION"
                }

                sql = "$sql SELECT 1 , 2, desc test, 10, 12, 16"

                if (i != 0 && i % 499 == 0) {
                    sqLiteDatabase.execSQL(sql)
                    isFirst = true
                } else {
                    isFirst = false
                }

            }

        } catch (e: Exception) {

        } finally {
            closeDatabase(sqLiteDatabase!!)
        }
    }

    /**
     * Updates the row whose id column equals rowId, so it suits only tables with an id column,
     * such as saved_portal, notification, portal_share, portal_default_config, contact, user and
     * pm_chat_messages. It returns nothing, so callers cannot tell whether a row matched.
     */
    fun updateRow(rowId: Int, table: String, cv: ContentValues) {
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase

            sqLiteDatabase.update(table, cv, "id=$rowId", null)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            closeDatabase(sqLiteDatabase!!)
        }
    }

    /**
     * Returns the number of rows changed: 0 when nothing matched or when update threw. whereClause
     * is raw SQL with no bind arguments, so values inside it must already be quoted where needed.
     */
    fun updateRow(table: String, contentValues: ContentValues, whereClause: String): Int {
        var updateResponse = 0
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase

            updateResponse = sqLiteDatabase.update(table, contentValues, whereClause, null)
        } catch (e: Exception) {
            Logger.e(TAG, "update exception ::: " + e.message)
        } finally {
            closeDatabase(sqLiteDatabase!!)
        }

        return updateResponse
    }

    /**
     * Counts rows by opening a cursor over the whole table. If getCursor fails, it has already
     * shown one Toast and then thrown from its !!; that exception lands in the catch below, which
     * shows a second Toast and returns 0, so a missing table reads as 0 rows.
     */
    fun getCursorRowCount(table: String): Int {
        var rowCount: Int
        val sCursor: Cursor

        // try is used as an expression: its value becomes rowCount, while the return inside catch
        // leaves the method early with 0.
        rowCount = try {
            sCursor = getCursor(table)
            sCursor.count
        } catch (e: Exception) {
            Toast.makeText(_context, "DB Error:: " + e.message, Toast.LENGTH_LONG).show()
            return 0
        }
        return rowCount
    }

    /**
     * condition is appended after the table name exactly as given, so it must start with its own
     * keyword: getCursor("pm_group", "WHERE user_id = 5 ORDER BY group_name"). An empty condition
     * returns all rows. Errors are not caught here.
     */
    fun getCursor(table: String, condition: String): Cursor {
        val db = this.readableDatabase
        // Storing the handle here is what lets createChatMessageTable and createChatMemberTable
        // run later, and what close() closes first.
        sqliteDatabase = db
        return db.rawQuery("Select * from $table $condition", null)
    }

    /**
     * Returns all rows of table. On failure a Toast is shown and the !! below throws, which
     * getCursorRowCount turns into a count of 0.
     */
    fun getCursor(table: String): Cursor {
        var sCursor: Cursor? = null
        try {

            val db = this.readableDatabase
            sqliteDatabase = db
            // In a FROM clause SQLite accepts a single-quoted string as a table name, so the
            // quotes here name the table rather than making a string value.
            sCursor = db.rawQuery("SELECT * FROM '$table'", null)


        } catch (e: Exception) {
            Toast.makeText(_context, "DB Error:: " + e.message, Toast.LENGTH_LONG).show()
        }

        return sCursor!!
    }

    /**
     * A null where clause deletes every row but keeps the table and its columns; AUTOINCREMENT
     * counters stored by SQLite are not reset, so new ids continue after the old ones.
     */
    fun truncateTable(TABLE: String) {
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase
            sqLiteDatabase.delete(TABLE, null, null)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            closeDatabase(sqLiteDatabase!!)
        }
    }

    /**
     * Returns the shared read handle; closeDatabase in finally leaves it open, so the caller gets
     * a usable database. If opening throws, db stays null and the !! throws NullPointerException
     * instead of returning.
     */
    fun getReadPermission(): SQLiteDatabase {
        var db: SQLiteDatabase? = null
        try {
            db = this.readableDatabase
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db?.let { closeDatabase(it) }
        }
        return db!!
    }

    /**
     * Same as getReadPermission but through writableDatabase, so the returned handle can also
     * change data.
     */
    fun getWritePermission(): SQLiteDatabase {
        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db?.let { closeDatabase(it) }
        }
        return db!!
    }


    /**
     * This function is used to add all device contact in database table.
     *
     * @param userId    Int
     * @param contactBeanList  contactBeanList
     * @return Return boolean
     */
    fun addAllContact(userId: Int, contactBeanList: List<ContactBean>): Boolean {
        // Inserts each contact for userId in one transaction. One ContentValues is reused because
        // the same four keys are overwritten on every pass. insert returns -1 rather than throwing
        // on a rejected row, so success stays true even if some rows were refused; only a thrown
        // exception gives false, and then endTransaction rolls back the whole batch.
        var success: Boolean
        val db = this.writableDatabase
        db.beginTransaction()
        try {
            val contentValues = ContentValues()
            for (contactBean in contactBeanList) {
                contentValues.put("login_user_id", userId)
                contentValues.put("android_contact_id", contactBean.androidContactId)
                contentValues.put("name", contactBean.name)
                contentValues.put("number", contactBean.number)
                // id, is_synced and created are left out, so each new row takes AUTOINCREMENT and
                // the defaults, with is_synced 0.
                db.insert("contact", null, contentValues)
            }
            success = true
            // Marks the transaction for commit; endTransaction in finally commits it. If an
            // exception comes before this line, the same endTransaction rolls everything back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            success = false
        } finally {
            // endTransaction and closeDatabase run only while the database is still open; ending a
            // transaction on a closed database would throw.
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        return success
    }

    /**
     * This function is used to get all device contacts that are not synced yet.
     *
     * @param userId : Int
     * @return : Return array list
     */
    fun getAllContact(userId: Int): ArrayList<ContactBean> {
        // Lists the contacts of userId that are still unsynced (is_synced = 0), sorted by name.
        // Example for user 4: SELECT * FROM contact WHERE login_user_id = 4 AND is_synced = 0
        // ORDER BY name. Rows marked by batchUpdateContactDetails drop out of this list.
        val list = ArrayList<ContactBean>()
        val query = ("SELECT  * FROM " + "contact" + " WHERE "
                + "login_user_id"
                + " = " + userId + " AND " + "is_synced" + " = 0" + " ORDER BY " + "name")
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, null)
        // The count check keeps the do block from reading an empty cursor; moveToFirst then
        // do/while moveToNext visits each row exactly once.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ContactBean()
                contactBean.androidContactId = cursor.getString(cursor.getColumnIndex("android_contact_id"))
                contactBean.name = cursor.getString(cursor.getColumnIndex("name"))
                contactBean.number = cursor.getString(cursor.getColumnIndex("number"))
                list.add(contactBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(db)
        return list
    }

    /**
     * This function is used to batch update device contact details after getting portal user details.
     *
     * @param userId     userId
     * @param contactBeanList contactBeanList
     * @return Return batch update response
     */
    fun batchUpdateContactDetails(userId: Int, contactBeanList: List<ContactBean>): Boolean {
        // Marks every contact row of userId whose number equals the bean's userNumber as a synced
        // portal user and copies that user's details into it. A bean whose number matches no row
        // changes nothing and still counts as success. success turns false only when something
        // throws, which rolls back every update of the call.
        var success = true
        val db = this.writableDatabase
        db.beginTransaction()
        try {
            val contentValues = ContentValues()
            for (contactBean in contactBeanList) {
                // The number goes in as a bind argument, so it is matched as text with no quoting
                // needed, while userId is written into the SQL directly.
                val whereClause = "login_user_id = $userId AND number = ?"
                // is_synced = 1 is what removes the row from getAllContact afterwards;
                // is_portal_user = 1 flags it as a matched portal user.
                contentValues.put("is_synced", 1)
                contentValues.put("is_portal_user", 1)
                contentValues.put("user_id", contactBean.userId)
                contentValues.put("user_email", contactBean.userEmail)
                contentValues.put("user_number", contactBean.userNumber)
                contentValues.put("user_first_name", contactBean.userFirstName)
                contentValues.put("user_last_name", contactBean.userLastName)
                contentValues.put("user_display_name", contactBean.userDisplayName)
                contentValues.put("user_image", contactBean.userImage)
                db.update("contact", contentValues, whereClause, arrayOf(contactBean.userNumber))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            success = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        return success
    }

    /**
     * This function is used to get the portal users saved for the given user.
     *
     * @param userId : Int
     * @return : Return array list
     */
    fun getMyPortalContacts(userId: Int): ArrayList<ContactBean> {
        // One entry per portal user of userId: GROUP BY user_id collapses rows that differ only in
        // user_number or other columns, and login_user_id != user_id keeps the signed-in user out
        // of their own list. Sorting uses the default binary collation, so it is case-sensitive.
        val list = ArrayList<ContactBean>()
        val query = ("SELECT DISTINCT user_id,user_display_name,user_image"
                + " FROM " + "portal_contact" + " WHERE " + "login_user_id"
                + " = " + userId + " AND " + "login_user_id" + " != " + "user_id"
                + " GROUP BY " + "user_id" + " ORDER BY " + "user_display_name")

        // getDataUsingCustomQuery throws rather than returning null, so the cursor used below is
        // always present; it is closed once copied.
        val cursor = getDataUsingCustomQuery(query)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ContactBean()
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("user_id"))
                contactBean.userDisplayName = cursor.getString(cursor.getColumnIndex("user_display_name"))
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("user_image"))
                list.add(contactBean)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * This function is used to add all portal contact(s) in database table.
     *
     * @param userId    Int
     * @param contactBeanList      contactBeanList
     * @return Return boolean
     */
    fun addAllPortalContact(userId: Int, contactBeanList: List<ContactBean>): Boolean {
        // Upserts each portal user of userId in one transaction. A clash on (login_user_id,
        // user_id, user_number) makes insert return -1, and the row with those three values is
        // then updated; success turns false only when something throws, which rolls back the whole
        // batch.
        var success: Boolean
        val db = this.writableDatabase
        db.beginTransaction()
        try {
            val contentValues = ContentValues()
            for (contactBean in contactBeanList) {
                contentValues.put("login_user_id", userId)
                contentValues.put("user_id", contactBean.userId)
                contentValues.put("user_email", contactBean.userEmail)
                contentValues.put("user_number", AppUtils.properString(contactBean.userNumber))
                contentValues.put("user_first_name", contactBean.userFirstName)
                contentValues.put("user_last_name", contactBean.userLastName)
                contentValues.put("user_display_name", contactBean.userDisplayName)
                contentValues.put("user_image", contactBean.userImage)

                val insertId = db.insert("portal_contact", null, contentValues)
                Log.d(TAG, "insertId :: $insertId")
                // -1L is insert's refusal value; only then is the existing row updated, with the
                // number passed as a bind argument.
                if (insertId == -1L) {
                    db.update("portal_contact", contentValues, "login_user_id = " + userId
                            + " AND " + "user_number" + " = ?" + " AND " + "user_id" + " = " + contactBean.userId, arrayOf(contactBean.userNumber))
                    Log.d(TAG, "values updated")
                }
            }
            success = true
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            success = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        return success
    }

    /**
     * Counts saved_portal rows with is_saved = 1 for this user and portal and returns true when
     * there is at least one.
     */
    @Throws(SQLException::class)
    @Suppress("Unused")
    fun isPortalExists(userId: Int, portalId: String): Boolean {
        // COUNT always yields exactly one row, aliased portal_id, so the count check below always
        // passes and the value read is the number of matches. portalId is written into the SQL
        // unquoted.
        val query = ("SELECT COUNT(" + "portal_id" + ") AS "
                + "portal_id" + " FROM " + "saved_portal"
                + " WHERE " + "user_id" + " = " + userId
                + " AND " + "portal_id" + " = " + portalId + " AND "
                + "is_saved" + " = 1")

        var portalCount = 0
        val cursor = getDataUsingCustomQuery(query)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            portalCount = cursor.getInt(cursor.getColumnIndex("portal_id"))
        }
        cursor.close()
        return portalCount > 0
    }

    /**
     * Returns the stored unread counter for userId, or 0 when no row exists for the user.
     */
    @SuppressLint("Range")
    fun getUnreadNotification(userId: String): Int {
        val query =  "SELECT unread_count FROM " + NOTIFICATION_TABLE + " WHERE user_id = $userId"
        // An empty bind array has the same effect as none, since the query has no ? placeholders.
        val cursor = getDataUsingCustomQuery(query, arrayOf())
        var totalUnread = 0
        if (cursor.count>0){
            cursor.moveToFirst()
            totalUnread = cursor.getInt(cursor.getColumnIndex("unread_count"))
        }
        // With several rows for the same user, only the first row returned is read.
        return totalUnread

    }

    /**
     * This updates NOTIFICATION_TABLE, the same table that insertNotificationCounter and
     * getUnreadNotification use.
     */
    fun setUnreadNotificationCount(userId: Int, unreadCount: Int) {
        val cv = ContentValues()
        cv.put("unread_count", unreadCount)
        // Updates every counter row of userId; if insertNotificationCounter has never run for that
        // user, no row matches and nothing is stored.
        writableDatabase.update(NOTIFICATION_TABLE, cv, "user_id = $userId", null)
    }

    /**
     * Starts a user's counter at 0 through insertRecord. With id AUTOINCREMENT and user_id not
     * unique in the onCreate schema, each call adds another row for the same user.
     */
    fun insertNotificationCounter(userId: Int) {
        val cv = ContentValues()
        cv.put("unread_count", 0)
        cv.put("user_id", userId)
        insertRecord(NOTIFICATION_TABLE, cv)
    }

    /**
     * Records a (user_id, portal_id) pair in portal_share through insertRecord; repeats are stored
     * as new rows.
     */
    fun insertPortalEntry(userId: Int, portalId: String) {
        val cv = ContentValues()
        cv.put("user_id", userId)
        cv.put("portal_id", portalId)
        insertRecord(PORTAL_SHARE_TABLE, cv)
    }

    /**
     * Upserts each friend of userId in one transaction, on the (user_id, friend_user_id) key.
     * Booleans are stored as 1 or 0 and read back with == 1. The status is true only when the loop
     * finishes; a thrown exception rolls back every friend of this call.
     */
    fun addAllFriends(userId: Int, contactBeanList: List<ContactBean>): Boolean {
        Log.d(TAG, "addAllFriends :: start adding records :: " + contactBeanList.size)
        val db = writableDatabase
        db.beginTransaction()
        var status = false

        try {
            val cv = ContentValues()
            for (contactBean in contactBeanList) {
                // Converted before the puts because ContentValues has no boolean-to-integer
                // conversion for these columns.
                val isBlockedMe = if (contactBean.isBlockedByMe) 1 else 0
                val isBlockedReceiver = if (contactBean.isBlockedByReceiver) 1 else 0
                cv.put("user_id", userId)
                cv.put("friend_user_id", contactBean.userId)
                cv.put("user_name", contactBean.userName)
                cv.put("display_name", AppUtils.properString(contactBean.userDisplayName))
                cv.put("user_image", AppUtils.properString(contactBean.userImage))
                cv.put("is_block_by_me", isBlockedMe)
                cv.put("is_blockedby_receiver", isBlockedReceiver)
                cv.put("xmpp_user_name", contactBean.ejjaberUserName)
                val id: Long = db.insert(FRIEND_TABLE, null, cv)
                // Insert failed because the row already exists, so update it instead
                if (id == -1L) {
                    val where = "user_id = $userId AND friend_user_id = ${contactBean.userId}"
                    db.update(FRIEND_TABLE, cv, where, null)
                    Log.d(TAG, "addAllFriends values updated : $where - $cv")
                }
            }
            // Set just before setTransactionSuccessful, so a throw at any earlier point leaves it
            // false.
            status = true
            db.setTransactionSuccessful()
        } catch (ignored: Exception) {
            status = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Log.d(TAG, "addAllFriends :: end all adding records :: " + contactBeanList.size)
        return  status
    }

    /**
     * Pages the friends of userId whose display_name contains searchName, sorted ignoring case.
     * Pages start at 1. searchName is bound as %searchName%, so an empty string matches every
     * friend with a non-null display_name, while rows whose display_name is NULL never match LIKE.
     */
    fun getAllPMFriends(userId: Int, page: Int, searchName: String, limit: Int): ArrayList<ContactBean> {
        val contactBeanArrayList = ArrayList<ContactBean>()
        // OFFSET = (page - 1) * limit: page 3 with limit 20 gives LIMIT 40,20, that is rows 41 to
        // 60 of the sorted result.
        val OFFSET = (page - 1) * limit
        val query =  "SELECT  * FROM $FRIEND_TABLE WHERE user_id = $userId AND display_name LIKE ? ORDER BY display_name COLLATE NOCASE ASC LIMIT $OFFSET,$limit"
        Logger.d("getAllPMFriends", "getAllPMFriends :: query :: $query")
        val db = readableDatabase
        // searchName goes in as a bind value, so quotes in it cannot break the query; % and _ in
        // it still act as LIKE wildcards.
        val cursor = db.rawQuery(query, arrayOf("%$searchName%"))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ContactBean()
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("friend_user_id"))
                contactBean.userDisplayName = cursor.getString(cursor.getColumnIndex("display_name"))
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("user_image"))
                contactBean.isRejectedFriend = false
                contactBean.ejjaberUserName = cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                // is_block_by_me is stored as 1 or 0, so == 1 turns it back into the boolean; a
                // NULL is read as 0 and gives false.
                contactBean.isBlockedByMe =
                    cursor.getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                contactBean.userName = cursor.getString(cursor.getColumnIndex("user_name"))
                contactBeanArrayList.add(contactBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(db)
        return contactBeanArrayList
    }

    /** Friend user ids stored for the signed-in user. */
    fun getFriendId(context: Context): ArrayList<Int> {
        val ids = ArrayList<Int>()
        // The user id comes from the userID preference of the given context, not from a parameter.
        // It is bound as a string, and SQLite converts it to a number when comparing it with the
        // INTEGER column user_id.
        val cursor = readableDatabase.rawQuery("SELECT friend_user_id FROM $FRIEND_TABLE WHERE user_id = ?",
            arrayOf("" + PreferenceManager.getIntPreference(context, "userID")))
        // getInt(0) reads the only selected column; the while loop handles an empty cursor with no
        // count check.
        while (cursor.moveToNext()) ids.add(cursor.getInt(0))
        cursor.close()
        return ids
    }

    /** Stores whether the signed-in user has blocked this friend. */
    fun putBlockedOrUnBlockedUser(isBlocked: Boolean, friendId: Int) {
        // Updates is_block_by_me only on the row for the signed-in user and friendId; if that
        // friend is not stored, no row changes.
        val cv = ContentValues()
        cv.put("is_block_by_me", if (isBlocked) 1 else 0)
        // Reads the user id through _context, while getFriendId takes the context as a parameter.
        writableDatabase.update(FRIEND_TABLE, cv, "user_id = ? AND friend_user_id = ?",
            arrayOf("" + PreferenceManager.getIntPreference(_context, "userID"), "" + friendId))
    }

    /**
     * Upserts each group of userId in one transaction on the (user_id, group_id) key; isAdmin is
     * stored as 1 or 0 and member_count as given. The return value follows the same rule as
     * addAllFriends.
     */
    @SuppressLint("Range")
    fun addAllGroups(userId: Int, groupBeanArrayList: ArrayList<GroupList>): Boolean {
        Log.d(TAG, "addAllGrp :: start adding records :: " + groupBeanArrayList.size)
        val db = writableDatabase
        db.beginTransaction()
        var status = false
        try {
            val cv = ContentValues()
            for (groupList in groupBeanArrayList) {

                cv.put("user_id", userId)
                cv.put("group_id", groupList.groupId)
                cv.put("group_name", groupList.groupName)
                cv.put("group_icon", AppUtils.properString(groupList.groupIcon))
                cv.put("isAdmin", if (groupList.isAdmin) 1 else 0)
                cv.put("group_member", groupList.groupMembers)
                cv.put("member_count", groupList.memberCount)
                // A refused insert (-1) falls back to an update of the row with the same user_id
                // and group_id, and the number of updated rows is logged.
                val inserId = db.insert(GROUP_TABLE, null, cv)
                Log.d(TAG, "addAllGrpinsertId :: $inserId")
                if (inserId == -1L) {
                    val where = "user_id = $userId AND group_id = " + groupList.groupId
                    val nofUpdate = db.update(GROUP_TABLE, cv, where, null)
                    Log.d(TAG, "addAllGrp values updated :: $nofUpdate")
                }
            }
            status = true
            db.setTransactionSuccessful()
        } catch (ignored: Exception) {
            status = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Log.d(TAG, "addAllGrp :: end all adding records :: " + groupBeanArrayList.size)
        return status
    }


    /**
     * Returns every group of userId whose name contains searchName, sorted ignoring case, with no
     * paging.
     */
    @SuppressLint("Range")
    fun getAllPMGroups(userId: Int, searchName: String): ArrayList<GroupList> {
        val groupListArrayList = ArrayList<GroupList>()
        // searchName is bound as %searchName%, so an empty string matches every group, since
        // group_name is NOT NULL.
        val query =  "SELECT  * FROM $GROUP_TABLE WHERE user_id = $userId AND group_name LIKE ? ORDER BY group_name COLLATE NOCASE ASC"
        Logger.d("getAllPMGroups", "getAllPMGroups :: query :: $query")
        val db = readableDatabase
        val cursor = db.rawQuery(query, arrayOf("%$searchName%"))
        Logger.e(TAG, "group count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val groupList = GroupList()
                groupList.groupId = cursor.getInt(cursor.getColumnIndex("group_id"))
                groupList.groupName = cursor.getString(cursor.getColumnIndex("group_name"))
                groupList.groupIcon = cursor.getString(cursor.getColumnIndex("group_icon"))
                groupList.isAdmin = cursor.getInt(cursor.getColumnIndex("isAdmin")) == 1
                groupList.groupMembers = cursor.getString(cursor.getColumnIndex("group_member"))
                groupList.memberCount = cursor.getInt(cursor.getColumnIndex("member_count"))
                groupListArrayList.add(groupList)
            } while (cursor.moveToNext())
        }
        closeDatabase(db)
        return groupListArrayList
    }

    /**
     * Upserts each notification of userId on (user_id, notification_id) in one transaction. status
     * starts true and turns false only when something throws, which also rolls back the whole
     * batch.
     */
    fun addAllNotification(userId: Int, notificationBeans: ArrayList<NotificationBean>): Boolean {
        var status = true
        Logger.d(TAG, "addAllNotification :: start adding records :: " + notificationBeans.size)
        val db = writableDatabase
        db.beginTransaction()
        try {
            val cv = ContentValues()
            for (notificationBean in notificationBeans) {
                cv.put("user_id", userId)
                cv.put("notification_id", notificationBean.id)
                cv.put("notification_type", notificationBean.notificationType)
                cv.put("message", AppUtils.properString(notificationBean.message))
                cv.put("notification_user_id", notificationBean.userId)
                cv.put("user_profile", notificationBean.image)
                cv.put("notification_date", notificationBean.sendDate)
                cv.put("notification_username", notificationBean.name)
                cv.put("notification_time", notificationBean.time)
                cv.put("portal_id", notificationBean.portalId)
                cv.put("portal_name", notificationBean.portalName)
                cv.put("friend_key", notificationBean.friendKey)
                cv.put("event_id", notificationBean.eventId)
                cv.put("friend_id", notificationBean.friendId)
                cv.put("server_ip", notificationBean.serverIp)
                // port is always stored as 0, whatever the bean holds.
                cv.put("port", 0)
                cv.put("stream_server", notificationBean.streamServer)
                cv.put("stream_domain", notificationBean.streamDomain)
                cv.put("is_portal_live", notificationBean.isPortalLive)
                cv.put("portal_key", notificationBean.portalKey)
                cv.put("is_missed_session", if (notificationBean.isMissedSession) 1 else 0)
                cv.put("is_portal_save", if (notificationBean.isPortalSave) 1 else 0)
                cv.put("is_complete", if (notificationBean.isCompleted) 1 else 0)
                cv.put("gallery_id", notificationBean.galleryId)
                cv.put("comment_id", notificationBean.commentId)
                cv.put("media_id", notificationBean.mediaId)
                cv.put("shop_item_id", notificationBean.shopItemId)
                // -1 means a row with this (user_id, notification_id) already exists, so that row
                // is updated with the same values.
                val inserId = db.insert(NOTIFICATION_MESSAGE_TABLE, null, cv)
                if (inserId == -1L) {
                    val where = "user_id = $userId AND notification_id = ${notificationBean.id}"
                    db.update(NOTIFICATION_MESSAGE_TABLE, cv, where, null)
                    Logger.d(TAG, "addAllNotification values updated")
                }
            }
            // Marks the transaction for commit; the endTransaction in finally commits it, or rolls
            // it back if an exception came before this line.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            status = false
            Logger.e(TAG, "Notification exception ::" + e.message)
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Log.d(TAG, "addAllNotification :: end all adding records :: " + notificationBeans.size)
        return status
    }

    /**
     * Fixed pages of 200, newest notification_id first. Boolean flags come back as == 1
     * comparisons of the stored 1 or 0; gallery_id, comment_id and media_id are read as strings.
     */
    @SuppressLint("Range")
    fun getAllPMNotification(userId: Int, page: Int): ArrayList<NotificationBean> {
        val LIMIT = 200
        // Page 1 gives OFFSET 0 and rows 1 to 200; page 2 gives OFFSET 200 and rows 201 to 400.
        val OFFSET = (page - 1) * LIMIT
        val notificationBeanArrayList = ArrayList<NotificationBean>()
        val query = "SELECT  * FROM $NOTIFICATION_MESSAGE_TABLE WHERE user_id = $userId ORDER BY notification_id DESC LIMIT $OFFSET,$LIMIT"
        Logger.d("getAllPMNotification", "getAllPMNotification :: query :: $query")
        val db = readableDatabase
        val cursor = db.rawQuery(query, null)
        Logger.e(TAG, "notification count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val notificationBean = NotificationBean()
                notificationBean.id = cursor.getInt(cursor.getColumnIndex("notification_id"))
                notificationBean.notificationType = cursor.getString(cursor.getColumnIndex("notification_type"))
                notificationBean.message = cursor.getString(cursor.getColumnIndex("message"))
                notificationBean.userId = cursor.getInt(cursor.getColumnIndex("notification_user_id"))
                notificationBean.image = cursor.getString(cursor.getColumnIndex("user_profile"))
                notificationBean.sendDate = cursor.getString(cursor.getColumnIndex("notification_date"))
                notificationBean.name = cursor.getString(cursor.getColumnIndex("notification_username"))
                notificationBean.time = cursor.getString(cursor.getColumnIndex("notification_time"))
                notificationBean.portalId = cursor.getInt(cursor.getColumnIndex("portal_id"))
                notificationBean.portalName = cursor.getString(cursor.getColumnIndex("portal_name"))
                notificationBean.friendKey = cursor.getInt(cursor.getColumnIndex("friend_key"))
                notificationBean.eventId = cursor.getInt(cursor.getColumnIndex("event_id"))
                notificationBean.friendId = cursor.getInt(cursor.getColumnIndex("friend_id"))
                notificationBean.serverIp = cursor.getString(cursor.getColumnIndex("server_ip"))
                notificationBean.streamServer = cursor.getString(cursor.getColumnIndex("stream_server"))
                notificationBean.streamDomain = cursor.getString(cursor.getColumnIndex("stream_domain"))
                notificationBean.isPortalLive = cursor.getInt(cursor.getColumnIndex("is_portal_live"))
                notificationBean.portalKey = cursor.getInt(cursor.getColumnIndex("portal_key"))
                notificationBean.isMissedSession = cursor.getInt(cursor.getColumnIndex("is_missed_session")) == 1
                notificationBean.isPortalSave = cursor.getInt(cursor.getColumnIndex("is_portal_save")) == 1
                notificationBean.isCompleted = cursor.getInt(cursor.getColumnIndex("is_complete")) == 1
                // getString on an INTEGER column returns its text form, e.g. 35 becomes "35", and
                // NULL becomes null.
                notificationBean.galleryId = cursor.getString(cursor.getColumnIndex("gallery_id"))
                notificationBean.commentId = cursor.getString(cursor.getColumnIndex("comment_id"))
                notificationBean.mediaId = cursor.getString(cursor.getColumnIndex("media_id"))
                notificationBean.shopItemId = cursor.getInt(cursor.getColumnIndex("shop_item_id"))
                notificationBeanArrayList.add(notificationBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(db)
        return notificationBeanArrayList
    }

    /**
     * Runs the same friend query as getAllPMFriends with a fixed page size of 200 and maps each
     * friend to a ChatMemberBean of CONTACT_TYPE_CONTACT. Page 2 gives LIMIT 200,200.
     */
    @SuppressLint("Range")
    fun getAllChatMember(userId: Int, page: Int, searchName: String): ArrayList<ChatMemberBean> {
        val LIMIT = 200
        val chatMemberBeans: ArrayList<ChatMemberBean> = ArrayList<ChatMemberBean>()
        val OFFSET: Int = (page - 1) * LIMIT
        val query =
            "SELECT  * FROM $FRIEND_TABLE WHERE user_id = $userId AND display_name LIKE ? ORDER BY display_name COLLATE NOCASE ASC LIMIT $OFFSET,$LIMIT"
        Logger.d("getAllChatMember", "getAllChatMember :: query :: $query")
        val db = readableDatabase
        val cursor = db.rawQuery(query, arrayOf("%$searchName%"))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val chatMemberBean = ChatMemberBean()
                // The contact type is fixed here because every row comes from pm_friend.
                chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
                chatMemberBean.userId = cursor.getInt(cursor.getColumnIndex("friend_user_id"))
                chatMemberBean.userDisplayName = cursor.getString(cursor.getColumnIndex("display_name"))
                chatMemberBean.userImage = cursor.getString(cursor.getColumnIndex("user_image"))
                chatMemberBean.isBlocked = cursor.getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                chatMemberBean.ejjaberUserName = cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                chatMemberBeans.add(chatMemberBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(db)
        return chatMemberBeans
    }

    /**
     * Lists the groups of userId as chat entries of CONTACT_TYPE_GROUP, 200 per page, with offset
     * (page - 1) * 200; page 1 gives LIMIT 0,200.
     */
    fun getAllChatGroup(userId: Int, page: Int, searchName: String): ArrayList<ChatMemberBean> {
        val chatGroupList = ArrayList<ChatMemberBean>()
        val selectQuery = "SELECT  * FROM pm_group WHERE user_id = $userId AND group_name LIKE ? ORDER BY group_name COLLATE NOCASE ASC LIMIT ${(page-1)* 200},200"
        Logger.d("ChatMemberBean", "getAllPMGroups :: query :: $selectQuery")
        val database = readableDatabase
        val cursor = database.rawQuery(selectQuery, arrayOf("%$searchName%"))
        Logger.e(TAG, "group count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val chatGroupModel = ChatMemberBean()
                chatGroupModel.groupId = cursor.getInt(cursor.getColumnIndex("group_id"))
                chatGroupModel.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
                chatGroupModel.userImage = cursor.getString(cursor.getColumnIndex("group_icon"))
                chatGroupModel.userDisplayName = cursor.getString(cursor.getColumnIndex("group_name"))
                // Every group entry gets this same literal text; nothing is read from the database
                // for it.
                chatGroupModel.lastChatMemberName = "lastMessageDisplayName"
                // pm_group has no is_block_by_me column in the schema built here, so
                // getColumnIndex returns -1, getInt throws, and the catch leaves isBlocked at
                // whatever value ChatMemberBean() starts with.
                try {
                    chatGroupModel.isBlocked = cursor.getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                chatGroupList.add(chatGroupModel)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return chatGroupList
    }

    /**
     * Upserts a batch of messages for one conversation in one transaction. contactType decides
     * which id column gets receiverId and which gets 0. isAdded turns false only when something
     * throws, which also rolls back every message of the call.
     */
    fun addAllChatMessages(userId: Int, chatMessageBeans: ArrayList<ChatMessageBean>, receiverId: Int, contactType: Int): Boolean {
        val values = ContentValues()
        var isAdded = true
        val db = writableDatabase
        db.beginTransaction()
        Logger.d(TAG, "addAllChatMessages :: start all adding records :: " + chatMessageBeans.size)
        try {
            for (chatMessageBean in chatMessageBeans) {
                values.put("user_id", userId)

                // For contact 42, chat_user_id = 42 and chat_group_id = 0; for group 7,
                // chat_user_id = 0 and chat_group_id = 7. Writing 0 rather than leaving the column
                // out keeps the key non-null, so a repeated chat_id clashes and is updated.
                if (contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                    values.put("chat_user_id", receiverId)
                    values.put("chat_group_id", 0)
                } else {
                    values.put("chat_user_id", 0)
                    values.put("chat_group_id", receiverId)
                }

                // contact_type is stored as well, and getAllPMChatMsgList filters on it.
                values.put("contact_type", contactType)
                values.put("chat_id", chatMessageBean.chatID)
                values.put("send_type", AppUtils.properString(chatMessageBean.sendType))
                values.put("chat_message", chatMessageBean.message)
                values.put("send_by_me", chatMessageBean.viewType)
                values.put("send_date", chatMessageBean.displayDate)
                values.put("time_stamp", chatMessageBean.timeStamp)
                values.put("file_path", chatMessageBean.filePath)
                values.put("display_name", chatMessageBean.displayName)
                values.put("is_read", if (chatMessageBean.isMessageRead) 1 else 0)
                values.put("gallery_id", chatMessageBean.galleryId)
                values.put("gallery_user_id", chatMessageBean.userId)
                values.put("galley_username", chatMessageBean.userName)
                values.put("gallery_caption", chatMessageBean.caption)
                values.put("gallery_media", chatMessageBean.mediaUrl)
                values.put("gallery_user_profile", chatMessageBean.profileImage)
                values.put("is_deliver", chatMessageBean.isDeliver)
                values.put("is_message_sent",if(chatMessageBean.isMessageSent)1 else 0)
                values.put("media_id", chatMessageBean.mediaId)
                values.put("from_user_id", chatMessageBean.from)
                values.put("to_user_id", chatMessageBean.to)
                values.put("category_id", chatMessageBean.categoryId)
                values.put("category_name", chatMessageBean.categoryName)
                values.put("item_id", chatMessageBean.itemId)
                values.put("item_title", chatMessageBean.itemTitle)
                values.put("item_description", chatMessageBean.itemDescription)
                values.put("item_status", chatMessageBean.itemStatus)
                values.put("item_url", chatMessageBean.itemUrl)
                values.put("item_price", chatMessageBean.itemPrice)

                // The update condition matches the same conversation and chat_id as the key, plus
                // contact_type, with every value written into the SQL as text.
                val where: String
                if (contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                    where = "user_id = $userId AND contact_type = $contactType AND chat_user_id = $receiverId AND chat_id = ${chatMessageBean.chatID}"
                } else {
                    where = "user_id = $userId AND contact_type = $contactType AND chat_group_id = $receiverId AND chat_id = ${chatMessageBean.chatID}"
                }
                // Insert fails for an already stored message; update it instead
                val result = db.insert("pm_chat_message_list", null, values)
                // -1 is insert's refusal value for a message already stored under this key.
                if (result == -1L) {
                    Logger.d(TAG, "addAllChatMessage values updated")
                    db.update("pm_chat_message_list", values, where, null)
                    Logger.d(TAG, "addAllChatMessage values updated")
                }

            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            isAdded = false
        } finally {

            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Logger.d(TAG, "addAllChatMessages :: end all adding records :: " + chatMessageBeans.size)
        return isAdded
    }

    /**
     * Chooses one of four queries. Without chatID, it pages 50 messages, newest chat_id first.
     * With chatID above 0, it returns every message newer than chatID with no limit.
     * CONTACT_TYPE_CONTACT filters on chat_user_id; any other contactType filters on
     * chat_group_id.
     */
    fun getAllPMChatMsgList(userId: Int, page: Int, receiverId: Int, contactType: Int,chatID:Int): ArrayList<ChatMessageBean> {
        val chatMessagesList = ArrayList<ChatMessageBean>()
        // Page 1 starts at 0; page 2 gives LIMIT 50,50, that is messages 51 to 100 of the
        // newest-first order.
        val startIndex = (page - 1) * 50
        var selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_group_id = $receiverId AND contact_type = $contactType ORDER BY chat_id DESC LIMIT $startIndex,50"
        if (contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
            selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_user_id = $receiverId AND contact_type = $contactType ORDER BY chat_id DESC LIMIT $startIndex,50"
            // chatID 120 returns messages 121, 122 and so on, in descending order; the page
            // argument is then ignored.
            if (chatID>0)
                selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_user_id = $receiverId AND contact_type = $contactType AND chat_id > $chatID ORDER BY chat_id DESC"

        } else if (chatID>0)
            // Group version of the same newer-than-chatID query.
            selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_group_id = $receiverId AND contact_type = $contactType AND chat_id > $chatID ORDER BY chat_id DESC"

        Logger.d("getAllChatMessages", "getAllPMChatMessages :: query :: $selectQuery")
        val database = readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        Logger.e(TAG, "chat message count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val chatMessageModel = ChatMessageBean()
                chatMessageModel.chatID = cursor.getInt(cursor.getColumnIndex("chat_id"))
                chatMessageModel.sendType = cursor.getString(cursor.getColumnIndex("send_type"))
                chatMessageModel.message = cursor.getString(cursor.getColumnIndex("chat_message"))
                chatMessageModel.viewType = cursor.getInt(cursor.getColumnIndex("send_by_me"))
                chatMessageModel.displayDate = cursor.getString(cursor.getColumnIndex("send_date"))
                chatMessageModel.timeStamp = cursor.getString(cursor.getColumnIndex("time_stamp"))
                chatMessageModel.filePath = cursor.getString(cursor.getColumnIndex("file_path"))
                chatMessageModel.displayName = cursor.getString(cursor.getColumnIndex("display_name"))
                chatMessageModel.isMessageRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1
                chatMessageModel.galleryId = cursor.getInt(cursor.getColumnIndex("gallery_id"))
                chatMessageModel.userId = cursor.getString(cursor.getColumnIndex("gallery_user_id"))
                chatMessageModel.userName = cursor.getString(cursor.getColumnIndex("galley_username"))
                chatMessageModel.caption = cursor.getString(cursor.getColumnIndex("gallery_caption"))
                chatMessageModel.mediaUrl = cursor.getString(cursor.getColumnIndex("gallery_media"))
                chatMessageModel.profileImage = cursor.getString(cursor.getColumnIndex("gallery_user_profile"))
                chatMessageModel.isDeliver = cursor.getString(cursor.getColumnIndex("is_deliver"))
                chatMessageModel.isMessageSent =cursor.getInt(cursor.getColumnIndex("is_message_sent"))==1
                chatMessageModel.mediaId = cursor.getString(cursor.getColumnIndex("media_id"))
                chatMessageModel.from = cursor.getString(cursor.getColumnIndex("from_user_id"))
                chatMessageModel.to = cursor.getString(cursor.getColumnIndex("to_user_id"))
                chatMessageModel.categoryId = cursor.getString(cursor.getColumnIndex("category_id"))
                chatMessageModel.categoryName = cursor.getString(cursor.getColumnIndex("category_name"))
                chatMessageModel.itemId = cursor.getString(cursor.getColumnIndex("item_id"))
                chatMessageModel.itemTitle = cursor.getString(cursor.getColumnIndex("item_title"))
                chatMessageModel.itemDescription = cursor.getString(cursor.getColumnIndex("item_description"))
                chatMessageModel.itemStatus = cursor.getString(cursor.getColumnIndex("item_status"))
                chatMessageModel.itemUrl = cursor.getString(cursor.getColumnIndex("item_url"))
                chatMessageModel.itemPrice = cursor.getString(cursor.getColumnIndex("item_price"))
                // contactType is copied from the argument, not read from the row.
                chatMessageModel.contactType = contactType
                chatMessagesList.add(chatMessageModel)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return chatMessagesList
    }

    /**
     * Inserts cv into tableName, or updates the rows matching where when the insert fails. Returns
     * the new row id, -1 when it fell back to an update, or 0 if an exception was thrown. The
     * shared database stays open.
     */
    fun insertNewRecord(tableName: String, cv: ContentValues, where: String): Long {
        var row: Long
        val dbs = this.writableDatabase
        try {
            // insert returns -1 on a key clash instead of throwing, which is the signal for the
            // update below.
            row = dbs.insert(tableName, null, cv)
            Logger.d(TAG, "insert record table ::: $tableName")
            Logger.d(TAG, "insert record ContentValues ::: $cv")
            Logger.d(TAG, "insert record where::: $where")

            // Insert fails for an existing row; update it instead
            if (row == -1L) {
                // where is raw SQL text with no bind arguments, so its values must already be in
                // it.
                dbs.update(tableName, cv, where, null)
                Logger.d(TAG, "record updated")
            }
        } catch (sqe: Exception) {
            Logger.d(TAG, "insert record added exception ::: " + sqe.message)
            // Any exception from insert or update is logged and becomes 0.
            row = 0
        } finally {
            closeDatabase(dbs)
        }
        return row
    }


    /**
     * Upserts the portals of userId on (user_id, portal_id) in one transaction. isAdded turns
     * false only when something throws, which also rolls back the whole batch.
     */
    fun addAllPortalList(userId: Int, videoBeans: ArrayList<VideoBean>): Boolean {
        val values = ContentValues()
        var isAdded = true
        val db = writableDatabase
        db.beginTransaction()
        try {

            for (videoBean in videoBeans) {
                values.put("user_id", userId)
                values.put("portal_id", videoBean.portalID)
                values.put("portal_name", videoBean.portalName)
                values.put("video_url", AppUtils.properString(videoBean.videoURL))
                values.put("portal_time", videoBean.portalCreatedTime)
                values.put("portal_thumb", videoBean.thumbPortalVideo)
                values.put("session_type", videoBean.sessionType)
                values.put("view_count", videoBean.viewCount)
                // Stored as 1 or 0; getAllPortalList turns it back with == 1.
                values.put("is_in_season", if (videoBean.isInSeason) 1 else 0)

                // A -1 result means the portal is already stored for this user, so the row is
                // updated in place.
                val result = db.insert("pm_portal_list", null, values)
                if (result == -1L) {
                    db.update("pm_portal_list", values, "user_id = $userId AND portal_id = ${videoBean.portalID}", null)
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            isAdded = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }

        Logger.d(TAG, "addAllPortalList :: end all adding records :: " + videoBeans.size)
        return isAdded
    }

    /**
     * 50 portals per page, with offset (page - 1) * 50. The sort compares portal_time as text, so
     * the order is by time only if the stored strings sort that way.
     */
    fun getAllPortalList(userId: Int,page: Int): ArrayList<VideoBean> {
        val portalList = java.util.ArrayList<VideoBean>()
        // Page 3 gives LIMIT 100,50, that is rows 101 to 150.
        val selectQuery = "SELECT  * FROM pm_portal_list WHERE user_id = $userId ORDER BY portal_time DESC LIMIT ${(page-1)*50},50"
        Logger.d("getAllPortalList", "getAllPortalList :: query :: " + selectQuery)
        val database = readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        Logger.e(TAG, "portal list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val videoBean = VideoBean()
                videoBean.portalID = cursor.getInt(cursor.getColumnIndex("portal_id"))
                videoBean.portalName = cursor.getString(cursor.getColumnIndex("portal_name"))
                videoBean.videoURL = cursor.getString(cursor.getColumnIndex("video_url"))
                videoBean.portalCreatedTime = cursor.getString(cursor.getColumnIndex("portal_time"))
                videoBean.thumbPortalVideo = cursor.getString(cursor.getColumnIndex("portal_thumb"))
                videoBean.sessionType = cursor.getString(cursor.getColumnIndex("session_type"))
                videoBean.viewCount = cursor.getString(cursor.getColumnIndex("view_count"))
                videoBean.isInSeason = cursor.getInt(cursor.getColumnIndex("is_in_season")) == 1

                portalList.add(videoBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return portalList
    }

    /**
     * Upserts the missed portals of userId on (user_id, portal_id) in one transaction.
     */
    fun addAllMissedPortalList(userId: Int, missedPortalBeans: ArrayList<MissedPortalBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            val values = ContentValues()
            for (bean in missedPortalBeans) {
                values.put("user_id", userId)
                values.put("portal_id", bean.portalID)
                values.put("portal_name", bean.portalName)
                values.put("video_url", AppUtils.properString(bean.videoURL))
                values.put("portal_time", bean.portalCreatedTime)
                values.put("portal_thumb", bean.thumbPortalVideo)
                values.put("session_type", bean.sessionType)
                values.put("view_count", bean.viewCount)
                val row = database.insert("pm_missed_portal_list", null, values)
                if (row == -1L) {
                    database.update(
                        "pm_missed_portal_list", values,
                        "user_id = " + userId + " AND portal_id = " + bean.portalID, null
                    )
                }
            }
            database.setTransactionSuccessful()
            // result turns true only after setTransactionSuccessful, so a throw anywhere in the
            // loop returns false and rolls back every row of this call.
            result = true
        } catch (e: Exception) {
            result = false
        } finally {
            if (database.isOpen) {
                database.endTransaction()
                closeDatabase(database)
            }
        }
        Logger.d(TAG, "addAllMissedPortalList :: end all adding records :: " + missedPortalBeans.size)
        return result
    }

    /**
     * Pages missed portals 50 at a time, ordered by portal_time as text, newest-looking first.
     */
    fun getAllMissedPortalList(userId: Int, page: Int): ArrayList<MissedPortalBean> {
        var missedPortalBeans = ArrayList<MissedPortalBean>()
        // Page 1 gives LIMIT 0,50 and page 2 gives LIMIT 50,50.
        val query = "SELECT  * FROM pm_missed_portal_list WHERE user_id = $userId ORDER BY portal_time DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllMissedPortalList", "getAllMissedPortalList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "missed portal list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val missedPortalBean = MissedPortalBean()
                missedPortalBean.portalID = cursor.getInt(cursor.getColumnIndex("portal_id"))
                missedPortalBean.portalName = cursor.getString(cursor.getColumnIndex("portal_name"))
                missedPortalBean.videoURL = cursor.getString(cursor.getColumnIndex("video_url"))
                missedPortalBean.portalCreatedTime = cursor.getString(cursor.getColumnIndex("portal_time"))
                missedPortalBean.thumbPortalVideo = cursor.getString(cursor.getColumnIndex("portal_thumb"))
                missedPortalBean.sessionType = cursor.getString(cursor.getColumnIndex("session_type"))
                missedPortalBean.viewCount = cursor.getString(cursor.getColumnIndex("view_count"))
                missedPortalBeans.add(missedPortalBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return missedPortalBeans
    }

    /**
     * Upserts shared portals of userId on (user_id, portal_id) in one transaction; result is true
     * only when the whole batch commits.
     */
    fun addAllSharedPortalList(userId: Int, sharedVideoBeans: ArrayList<SharedVideoBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            val values = ContentValues()
            for (bean in sharedVideoBeans) {
                values.put("user_id", userId)
                values.put("portal_id", bean.portalID)
                values.put("portal_name", bean.portalName)
                values.put("video_url", AppUtils.properString(bean.videoURL))
                values.put("send_time", bean.sendDate)
                values.put("portal_thumb", bean.thumbPortalVideo)
                values.put("display_name", bean.displayName)
                values.put("session_type", bean.sessionType)
                values.put("view_count", bean.viewCount)
                // -1 means this user already has the portal stored, so the row is updated instead.
                val row = database.insert("pm_shared_portal_list", null, values)
                if (row == -1L) {
                    database.update(
                        "pm_shared_portal_list", values,
                        "user_id = " + userId + " AND portal_id = " + bean.portalID, null
                    )
                }
            }
            database.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            result = false
        } finally {
            if (database.isOpen) {
                database.endTransaction()
                closeDatabase(database)
            }
        }
        Logger.d(TAG, "addAllSharedPortalList :: end all adding records :: " + sharedVideoBeans.size)
        return result
    }

    /**
     * Pages shared portals 50 at a time, sorted by send_time as text in descending order.
     */
    fun getAllSharedPortalList(userId: Int, page: Int): ArrayList<SharedVideoBean> {
        var sharedVideoBeans = ArrayList<SharedVideoBean>()
        // Page 2 gives LIMIT 50,50.
        val query = "SELECT  * FROM pm_shared_portal_list WHERE user_id = $userId ORDER BY send_time DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllSharedPortalList", "getAllSharedPortalList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "Shared portal list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val sharedVideoBean = SharedVideoBean()
                sharedVideoBean.portalID = cursor.getInt(cursor.getColumnIndex("portal_id"))
                sharedVideoBean.portalName = cursor.getString(cursor.getColumnIndex("portal_name"))
                sharedVideoBean.videoURL = cursor.getString(cursor.getColumnIndex("video_url"))
                sharedVideoBean.sendDate = cursor.getString(cursor.getColumnIndex("send_time"))
                sharedVideoBean.thumbPortalVideo = cursor.getString(cursor.getColumnIndex("portal_thumb"))
                sharedVideoBean.displayName = cursor.getString(cursor.getColumnIndex("display_name"))
                sharedVideoBean.sessionType = cursor.getString(cursor.getColumnIndex("session_type"))
                sharedVideoBean.viewCount = cursor.getString(cursor.getColumnIndex("view_count"))
                sharedVideoBeans.add(sharedVideoBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return sharedVideoBeans
    }

    /**
     * Upserts season categories of userId on (user_id, category_id) in one transaction; result is
     * true only when the whole batch commits.
     */
    fun addAllSeasonCategoryList(userId: Int, seasonCategoryBeans: ArrayList<SeasonCategoryBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            val values = ContentValues()
            for (bean in seasonCategoryBeans) {
                values.put("user_id", userId)
                values.put("category_id", bean.categoryId)
                values.put("category_name", bean.categoryName)
                values.put("category_desc", AppUtils.properString(bean.categoryDescription))
                values.put("cover_image", bean.coverImage)
                values.put("category_mode", bean.categoryMode)
                values.put("sub_mode", bean.subMode)
                values.put("season_count", bean.seasonCount)
                // A refused insert means this user already has the category, so it is updated
                // below.
                val row = database.insert("pm_season_category_list", null, values)
                if (row == -1L) {
                    // category_id is text, so it goes in as a bind argument, while userId is
                    // written into the SQL directly.
                    database.update(
                        "pm_season_category_list", values,
                        "user_id = " + userId + " AND category_id = ?", arrayOf(bean.categoryId)
                    )
                }
            }
            database.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            result = false
        } finally {
            if (database.isOpen) {
                database.endTransaction()
                closeDatabase(database)
            }
        }
        Logger.d(TAG, "addAllSeasonCategoryList :: end all adding records :: " + seasonCategoryBeans.size)
        return result
    }

    /**
     * 50 categories per page, sorted by category_id in descending text order, so "9" comes before
     * "10".
     */
    fun getAllSeasonCategoryList(userId: Int, page: Int): ArrayList<SeasonCategoryBean> {
        var seasonCategoryBeans = ArrayList<SeasonCategoryBean>()
        // Page 2 gives LIMIT 50,50.
        val query = "SELECT  * FROM pm_season_category_list WHERE user_id = $userId ORDER BY category_id DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllSeasonCategoryList", "getAllSeasonCategoryList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "SeasonCategory list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val seasonCategoryBean = SeasonCategoryBean()
                seasonCategoryBean.categoryId = cursor.getString(cursor.getColumnIndex("category_id"))
                seasonCategoryBean.categoryName = cursor.getString(cursor.getColumnIndex("category_name"))
                seasonCategoryBean.categoryDescription = cursor.getString(cursor.getColumnIndex("category_desc"))
                seasonCategoryBean.coverImage = cursor.getString(cursor.getColumnIndex("cover_image"))
                seasonCategoryBean.categoryMode = cursor.getString(cursor.getColumnIndex("category_mode"))
                seasonCategoryBean.subMode = cursor.getString(cursor.getColumnIndex("sub_mode"))
                seasonCategoryBean.seasonCount = cursor.getString(cursor.getColumnIndex("season_count"))
                seasonCategoryBeans.add(seasonCategoryBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return seasonCategoryBeans
    }

    /*Create Table for Chat Messages*/
    fun createChatMessageTable() {
        // Builds the same pm_chat_messages definition as onCreate; IF NOT EXISTS makes a repeat
        // call change nothing.
        val createTableStatement = ("CREATE TABLE IF NOT EXISTS pm_chat_messages" + "(\n"
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "chat_member_id" + " INTEGER,\n"
                + "stanza_id" + " TEXT,\n"
                + "mam_id" + " INTEGER,\n"
                + "mime_type" + " TEXT,\n"
                + "message" + " TEXT,\n"
                + "is_send_by_me" + " INTEGER,\n"
                + "is_sent" + " INTEGER,\n"
                + "is_delivered" + " INTEGER,\n"
                + "is_read" + " INTEGER,\n"
                + "created" + " DATETIME DEFAULT CURRENT_TIMESTAMP" + "\n"
                + ");")
        // Runs on sqliteDatabase, so a getCursor call must come first; called before any
        // getCursor, this line throws UninitializedPropertyAccessException.
        sqliteDatabase.execSQL(createTableStatement)
    }

    /*Create Table for Chat Member*/
    fun createChatMemberTable() {
        // Builds pm_chat_member with the key (member_type, user_id, to_id) and every status column
        // defaulting to 0, the same definition as onCreate.
        val createTableStatement = ("CREATE TABLE IF NOT EXISTS pm_chat_member" + "(\n"
                + "member_type" + " INTEGER,\n"
                + "user_id" + " INTEGER,\n"
                + "to_id" + " INTEGER,\n"
                + "display_name" + " TEXT,\n"
                + "xmpp_user_name" + " TEXT,\n"
                + "profile_pic" + " TEXT,\n"
                + "last_message" + " TEXT,\n"
                + "unread_count" + " INTEGER,\n"
                + "is_left" + " INTEGER DEFAULT 0,\n"
                + "is_friend" + " INTEGER DEFAULT 0,\n"
                + "is_requested" + " INTEGER DEFAULT 0,\n"
                + "is_block" + " INTEGER DEFAULT 0,\n"
                + "is_deleted" + " INTEGER DEFAULT 0,\n"
                + "last_delete_message_id" + " INTEGER DEFAULT 0,\n"
                + "is_archived" + " INTEGER DEFAULT 0,\n"
                + "created" + " DATETIME DEFAULT CURRENT_TIMESTAMP,\n"
                + "PRIMARY KEY(member_type,user_id,to_id)" + ");")
        // Needs sqliteDatabase to be set by an earlier getCursor call, just like
        // createChatMessageTable.
        sqliteDatabase.execSQL(createTableStatement)
    }

    /*Create Table for Saved Portal*/
    fun createSavedPortalTable() {
        // Uses writableDatabase directly, so unlike the two methods above it needs no earlier
        // getCursor call.
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `saved_portal` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "\t`user_id`\tINTEGER NOT NULL,\n" +
                "\t`portal_id`\tINTEGER NOT NULL,\n" +
                "\t`portal_name`\tTEXT NOT NULL,\n" +
                "\t`portal_live_url`\tTEXT,\n" +
                "\t`portal_local_url`\tTEXT,\n" +
                "\t`is_saved`\tINTEGER DEFAULT 0,\n" +
                "\t`created`\tDATETIME DEFAULT CURRENT_TIMESTAMP,\n" +
                "\t`thumb_video`\tTEXT\n" +
                ");")
    }

    // Does nothing: the shared database stays open.
    fun closeDatabase(db: SQLiteDatabase) {
    }

    /**
     * Always targets the row with id 1 and returns the number of rows changed, which is 0 when
     * that row is missing, since update never inserts.
     */
    fun updatePortalDefaultConfig(cv: ContentValues): Int {
        return updateRow("portal_default_config", cv, "id=1")
    }

    /** Name and version of the database file, under the names the helper header once read. */
    object DBInfo {
        const val DATABASE_NAME = DB_NAME
        const val DATABASE_VERSION = DB_VERSION
    }

    /**
     * Holds the shared instance, the file name and version, and the table names used by more than
     * one method.
     */
    companion object {
        private val TAG: String = DatabaseHelper::class.java.simpleName

        // The Android's default system path of your application database.
        private lateinit var DB_PATH: String

        /**
         * Public and lateinit: getInstance sets it on its first call, and reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        lateinit var dbHelper: DatabaseHelper

        private const val DB_NAME = "portal_app.db"
        /**
         * Raising this value makes the next open call onUpgrade with the file's stored version as
         * oldVersion; onUpgrade has steps for versions 1 to 12, which brings a file to 13.
         */
        private const val DB_VERSION = 13

        /**
         * The unread-counter table, distinct from NOTIFICATION_MESSAGE_TABLE, which holds the
         * notification rows themselves.
         */
        const val NOTIFICATION_TABLE = "notification"

        const val FRIEND_TABLE = "pm_friend"

        const val GROUP_TABLE = "pm_group"

        /**
         * The notification rows written by addAllNotification and read by getAllPMNotification.
         */
        const val NOTIFICATION_MESSAGE_TABLE = "pm_notification"

        const val PORTAL_SHARE_TABLE = "portal_share"

        /**
         * Synchronized so two threads calling at the same time still build one helper. The first
         * caller's context is kept for the life of the process; contexts passed later are ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            // The isInitialized test on the lateinit property is what limits construction to the
            // first call.
            if (!::dbHelper.isInitialized) {
                dbHelper = DatabaseHelper(context)
            }
            return dbHelper
        }

        /**
         * Turns each contact into an object with keys Name and Mobile. An empty list returns null
         * rather than an empty array, so callers must handle null.
         */
        @JvmStatic
        fun jsonDtaForContact(contactBeanArrayList: ArrayList<ContactBean>): JSONArray? {
            var jsonMobileArray: JSONArray? = null
            if (contactBeanArrayList.size > 0) {
                jsonMobileArray = JSONArray()
                for (i in contactBeanArrayList.indices) {
                    val contactBean = contactBeanArrayList[i]
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("Name", contactBean.name)
                        jsonObject.put("Mobile", contactBean.number)
                        // Only objects that were built without a JSONException are added; an entry
                        // that throws is skipped and the loop goes on.
                        jsonMobileArray.put(jsonObject)
                    } catch (e: JSONException) {

                    }

                }
            }
            return jsonMobileArray
        }

        /**
         * Deletes every saved_portal row with this portal_id, for all users, on a background
         * thread.
         */
        @JvmStatic
        fun deletePortalEntry(context: Context, portalId: String) {
            // execute() schedules doInBackground and returns at once, so the caller gets no result
            // and no signal when the delete finishes.
            object : AsyncTask<Void, Void, Void?>() {
                override fun doInBackground(vararg params: Void): Void? {
                    // getInstance inside the task returns the shared helper, so the delete runs on
                    // the same connection as every other call.
                    getInstance(context).writableDatabase
                        .delete("saved_portal", "portal_id = ?", arrayOf(portalId))
                    return null
                }
            }.execute()
        }
    }
}
