package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.MissedPortalBean
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.modal.SharedVideoBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbVersion) {
    private lateinit var sqliteDatabase: SQLiteDatabase

    /**
     * Writes every bean in one transaction, so a thrown exception rolls back the whole batch and
     * returns false. A failed insert (for example a key conflict) is retried as an update of the
     * row with the same user_id and portal_id.
     */
    fun addAllMissedPortalList(userId: Int, missedPortalBeans: ArrayList<MissedPortalBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            // One ContentValues is reused across beans; every key is put again on each pass, so no
            // value leaks from the previous bean as long as the set of keys stays the same for all
            // beans.
            val values = ContentValues()
            for (bean in missedPortalBeans) {
                values.put("user_id", userId)
                values.put("portal_id", bean.getPortalID())
                values.put("portal_name", bean.getPortalName())
                values.put("video_url", AppUtils.properString(bean.getVideoURL()))
                values.put("portal_time", bean.getPortalCreatedTime())
                values.put("portal_thumb", bean.getThumbPortalVideo())
                values.put("session_type", bean.getSessionType())
                values.put("view_count", bean.getViewCount())
                val row = database.insert("pm_missed_portal_list", null, values)
                // insert reports failure as -1 instead of throwing, so the fallback update runs
                // inside the same transaction.
                if (row == -1L) {
                    database.update(
                        "pm_missed_portal_list", values,
                        "user_id = " + userId + " AND portal_id = " + bean.getPortalID(), null
                    )
                }
            }
            database.setTransactionSuccessful()
            result = true
        } catch (e: Exception) {
            result = false
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // batch is rolled back.
            if (database.isOpen) {
                database.endTransaction()
                closeDatabase(database)
            }
        }
        // Logs the size of the input list, not the number of rows actually written.
        Logger.d(TAG, "addAllMissedPortalList :: end all adding records :: " + missedPortalBeans.size)
        return result
    }

    /**
     * Returns page `page` of 50 rows, newest portal_time first. Pages are 1-based: page 1 gives
     * offset 0, page 3 gives offset 100. An empty result gives an empty list, never null.
     */
    fun getAllMissedPortalList(userId: Int, page: Int): ArrayList<MissedPortalBean> {
        var missedPortalBeans = ArrayList<MissedPortalBean>()
        // LIMIT offset,count form: for page 2 this is LIMIT 50,50.
        val query = "SELECT  * FROM pm_missed_portal_list WHERE user_id = $userId ORDER BY portal_time DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllMissedPortalList", "getAllMissedPortalList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "missed portal list count ::: " + cursor.count)
        // Guarding on count keeps moveToFirst and the do-while from reading a row that does not
        // exist.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val missedPortalBean = MissedPortalBean()
                missedPortalBean.setPortalID(cursor.getInt(cursor.getColumnIndex("portal_id")))
                missedPortalBean.setPortalName(cursor.getString(cursor.getColumnIndex("portal_name")))
                missedPortalBean.setVideoURL(cursor.getString(cursor.getColumnIndex("video_url")))
                missedPortalBean.setPortalCreatedTime(cursor.getString(cursor.getColumnIndex("portal_time")))
                missedPortalBean.setThumbPortalVideo(cursor.getString(cursor.getColumnIndex("portal_thumb")))
                missedPortalBean.setSessionType(cursor.getString(cursor.getColumnIndex("session_type")))
                // view_count is read back as a string whatever type was stored.
                missedPortalBean.setViewCount(cursor.getString(cursor.getColumnIndex("view_count")))
                missedPortalBeans.add(missedPortalBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return missedPortalBeans
    }

    /**
     * Same batch upsert as for missed portals, keyed on user_id and portal_id in
     * pm_shared_portal_list; returns false and writes nothing if any step throws.
     */
    fun addAllSharedPortalList(userId: Int, sharedVideoBeans: ArrayList<SharedVideoBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            // Reused for every bean; each key is rewritten per pass.
            val values = ContentValues()
            for (bean in sharedVideoBeans) {
                values.put("user_id", userId)
                values.put("portal_id", bean.getPortalID())
                values.put("portal_name", bean.getPortalName())
                values.put("video_url", AppUtils.properString(bean.getVideoURL()))
                values.put("send_time", bean.getSendDate())
                values.put("portal_thumb", bean.getThumbPortalVideo())
                values.put("display_name", bean.getDisplayName())
                values.put("session_type", bean.getSessionType())
                values.put("view_count", bean.getViewCount())
                val row = database.insert("pm_shared_portal_list", null, values)
                // A failed insert falls back to updating the existing row with the same key.
                if (row == -1L) {
                    database.update(
                        "pm_shared_portal_list", values,
                        "user_id = " + userId + " AND portal_id = " + bean.getPortalID(), null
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
     * Returns page `page` (1-based) of 50 shared portals, newest send_time first; for page 1 the
     * offset is 0.
     */
    fun getAllSharedPortalList(userId: Int, page: Int): ArrayList<SharedVideoBean> {
        var sharedVideoBeans = ArrayList<SharedVideoBean>()
        // Ordering by send_time is textual if send_time is stored as text, so the stored format
        // decides the order.
        val query = "SELECT  * FROM pm_shared_portal_list WHERE user_id = $userId ORDER BY send_time DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllSharedPortalList", "getAllSharedPortalList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "Shared portal list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val sharedVideoBean = SharedVideoBean()
                sharedVideoBean.setPortalID(cursor.getInt(cursor.getColumnIndex("portal_id")))
                sharedVideoBean.setPortalName(cursor.getString(cursor.getColumnIndex("portal_name")))
                sharedVideoBean.setVideoURL(cursor.getString(cursor.getColumnIndex("video_url")))
                sharedVideoBean.setSendDate(cursor.getString(cursor.getColumnIndex("send_time")))
                sharedVideoBean.setThumbPortalVideo(cursor.getString(cursor.getColumnIndex("portal_thumb")))
                sharedVideoBean.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")))
                sharedVideoBean.setSessionType(cursor.getString(cursor.getColumnIndex("session_type")))
                sharedVideoBean.setViewCount(cursor.getString(cursor.getColumnIndex("view_count")))
                sharedVideoBeans.add(sharedVideoBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return sharedVideoBeans
    }

    /**
     * Batch upsert of season categories keyed on user_id and category_id, all in one transaction.
     */
    fun addAllSeasonCategoryList(userId: Int, seasonCategoryBeans: ArrayList<SeasonCategoryBean>): Boolean {
        var result = false
        val database: SQLiteDatabase = writableDatabase
        database.beginTransaction()
        try {
            val values = ContentValues()
            for (bean in seasonCategoryBeans) {
                values.put("user_id", userId)
                values.put("category_id", bean.getCategoryId())
                values.put("category_name", bean.getCategoryName())
                values.put("category_desc", AppUtils.properString(bean.getCategoryDescription()))
                values.put("cover_image", bean.getCoverImage())
                values.put("category_mode", bean.getCategoryMode())
                values.put("sub_mode", bean.getSubMode())
                values.put("season_count", bean.getSeasonCount())
                val row = database.insert("pm_season_category_list", null, values)
                // category_id goes in as a bound argument here, unlike the portal tables where
                // portal_id is concatenated.
                if (row == -1L) {
                    database.update(
                        "pm_season_category_list", values,
                        "user_id = " + userId + " AND category_id = ?", arrayOf(bean.getCategoryId())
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
     * Returns page `page` (1-based) of 50 categories, highest category_id first.
     */
    fun getAllSeasonCategoryList(userId: Int, page: Int): ArrayList<SeasonCategoryBean> {
        var seasonCategoryBeans = ArrayList<SeasonCategoryBean>()
        val query = "SELECT  * FROM pm_season_category_list WHERE user_id = $userId ORDER BY category_id DESC LIMIT ${(page - 1) * 50},50"
        Logger.d("getAllSeasonCategoryList", "getAllSeasonCategoryList :: query :: $query")
        val database: SQLiteDatabase = readableDatabase
        val cursor: Cursor = database.rawQuery(query, null)
        Logger.e(TAG, "SeasonCategory list count ::: " + cursor.count)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val seasonCategoryBean = SeasonCategoryBean()
                // category_id is read back as a string, matching how it is bound in the update.
                seasonCategoryBean.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")))
                seasonCategoryBean.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")))
                seasonCategoryBean.setCategoryDescription(cursor.getString(cursor.getColumnIndex("category_desc")))
                seasonCategoryBean.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")))
                seasonCategoryBean.setCategoryMode(cursor.getString(cursor.getColumnIndex("category_mode")))
                seasonCategoryBean.setSubMode(cursor.getString(cursor.getColumnIndex("sub_mode")))
                seasonCategoryBean.setSeasonCount(cursor.getString(cursor.getColumnIndex("season_count")))
                seasonCategoryBeans.add(seasonCategoryBean)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return seasonCategoryBeans
    }

    /*Create Table for Chat Messages*/
    fun createChatMessageTable() {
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
        // Uses the sqliteDatabase field, which must have been assigned first; calling this before
        // that throws UninitializedPropertyAccessException.
        sqliteDatabase.execSQL(createTableStatement)
    }

    /*Create Table for Chat Member*/
    fun createChatMemberTable() {
        // The composite primary key makes one row per member_type, user_id and to_id triple.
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
        // Same requirement as above: sqliteDatabase must already be assigned.
        sqliteDatabase.execSQL(createTableStatement)
    }

    /*Create Table for Saved Portal*/
    fun createSavedPortalTable() {
        // Unlike the chat tables this opens writableDatabase itself, so it can run at any time; IF
        // NOT EXISTS makes repeat calls harmless.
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
     * Holds the single shared helper so every caller uses one SQLite connection.
     */
    companion object {
        private val TAG: String = DatabaseHelper::class.java.canonicalName

        private lateinit var dbHelper: DatabaseHelper

        /**
         * Synchronized so that two threads calling at once cannot each create a helper.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            // Only the first caller's context is kept; later contexts are ignored.
            if (!::dbHelper.isInitialized) {
                dbHelper = DatabaseHelper(context)
            }
            return dbHelper
        }

        /**
         * Builds an array of {"Name", "Mobile"} objects, one per contact. Returns null, not an
         * empty array, when the list is empty.
         */
        @JvmStatic
        fun jsonDtaForContact(contactBeanArrayList: ArrayList<ContactBean>): JSONArray? {
            var jsonMobileArray: JSONArray? = null
            if (contactBeanArrayList.size > 0) {
                jsonMobileArray = JSONArray()
                for (i in contactBeanArrayList.indices) {
                    val currentPos = contactBeanArrayList[i]
                    // A contact whose fields cannot be put into JSON is skipped and the rest are
                    // still added.
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("Name", currentPos.getName())
                        jsonObject.put("Mobile", currentPos.getNumber())
                        jsonMobileArray.put(jsonObject)
                    } catch (e: JSONException) {

                    }

                }
            }
            return jsonMobileArray
        }

        /**
         * Deletes every saved_portal row with this portal_id for all users, on a background
         * thread; the caller does not wait for it to finish and gets no result.
         */
        @JvmStatic
        fun deletePortalEntry(context: Context, portalId: String) {
            object : AsyncTask<Void, Void, Void?>() {
                override fun doInBackground(vararg params: Void): Void? {
                    getInstance(context).writableDatabase
                        .delete("saved_portal", "portal_id = ?", arrayOf(portalId))
                    return null
                }
            }.execute()
        }
    }
}
