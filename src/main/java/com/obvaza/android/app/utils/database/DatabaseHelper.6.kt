package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import android.widget.Toast
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class DatabaseHelper(private val _context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(_context, name, factory, version) {


    lateinit var sqliteDatabase: SQLiteDatabase


    companion object {
        private lateinit var TAG: String

    }


    fun upgradeFromV11(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 11")
        try {
            var sql = "ALTER TABLE pm_chat_member add last_delete_message_id INTEGER DEFAULT 0"
            Logger.d(TAG, "addLastDeleteMessageId - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 addLastDeleteMessageId")
        }

        try {
            val sql = "ALTER TABLE pm_chat_member add is_deleted INTEGER DEFAULT 0"
            Logger.d(TAG, "addIsDeleted - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 addIsDeleted")
        }

        try {
            val sql = "ALTER TABLE pm_chat_member add is_archived INTEGER DEFAULT 0"
            Logger.d(TAG, "archiveChat - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 11 archiveChat")
        }
    }

    fun upgradeFromV12(db: SQLiteDatabase) {
        try {
            val sql = "ALTER TABLE pm_friend add is_blockedby_receiver INTEGER DEFAULT 0"
            Logger.d(TAG, "isBlockedByReceiver - $sql")
            db.execSQL(sql)
        } catch (sqle: SQLException) {
            ErrorHandler.errorLog(PortalApp.getContext(), "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + sqle.message + " case 12 isBlockedByReceiver")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger.d(TAG, "onUpgrade :: oldVersion :: $oldVersion newVersion :: $newVersion")
        for (i in oldVersion until newVersion) {
            Logger.d(TAG, "onUpgrade :: i -> :: $i")
            when (i) {
                1 -> upgradeFromV1(db)
                2 -> upgradeFromV2(db)
                3 -> upgradeFromV3(db)
                // Versions 4 and 5 share the same upgrade step
                4, 5 -> upgradeFromV5(db)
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

    fun columnAdd(db: SQLiteDatabase, tableName: String, FieldName: String) {

        val sql = "ALTER TABLE " + tableName + " add " + FieldName + " TEXT "
        Logger.e(TAG, "SQL Query :: $sql")

        try {
            db.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun insertRecord(tableName: String, cv: ContentValues): Long {
        var ID: Long = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            ID = db.insert(tableName, null, cv)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db.close()

        }
        return ID
    }

    fun deleteRecord(TABLE: String, KEY_NAME: String, rowId: Int): Int {
        var ID = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            db.delete(TABLE, "$KEY_NAME = $rowId", null)
            ID = 1

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db.close()

        }
        return ID
    }

    fun deleteRecordByCustomQuery(tableName: String, whereClause: String): Int {
        var ID = 0
        val db: SQLiteDatabase = this.writableDatabase
        try {

            val sql = "DELETE FROM $tableName WHERE $whereClause"
            Logger.d(TAG, "deleteRecordByCustomQuery :: $sql")
            db.execSQL(sql)
            ID = 1

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db.close()

        }
        return ID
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
            sqLiteDatabase!!.close()
        }
    }

    fun updateRow(rowId: Int, table: String, cv: ContentValues) {
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase

            sqLiteDatabase.update(table, cv, "id=$rowId", null)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            sqLiteDatabase!!.close()
        }
    }

    fun updateRow(table: String, contentValues: ContentValues, whereClause: String): Int {
        var updateResponse = 0
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase

            updateResponse = sqLiteDatabase.update(table, contentValues, whereClause, null)
        } catch (e: Exception) {
            Logger.e(TAG, "update exception ::: " + e.message)
        } finally {
            sqLiteDatabase!!.close()
        }

        return updateResponse
    }

    fun getCursorRowCount(table: String): Int {
        var ID: Int
        val sCursor: Cursor

        ID = try {
            sCursor = getCursor(table)
            sCursor.count
        } catch (e: Exception) {
            Toast.makeText(_context, "DB Error:: " + e.message, Toast.LENGTH_LONG).show()
            return 0
        }
        return ID
    }

    fun getCursor(table: String, condition: String): Cursor {
        val db = this.readableDatabase
        sqliteDatabase = db
        val sCursor = db.rawQuery("Select * from $table $condition", null)
        return sCursor
    }

    fun getCursor(table: String): Cursor {
        var sCursor: Cursor? = null
        try {

            val db = this.readableDatabase
            sqliteDatabase = db
            sCursor = db.rawQuery("SELECT * FROM '$table'", null)


        } catch (e: Exception) {
            Toast.makeText(_context, "DB Error:: " + e.message, Toast.LENGTH_LONG).show()
        }

        return sCursor!!
    }

    fun truncateTable(TABLE: String) {
        var sqLiteDatabase: SQLiteDatabase? = null

        try {
            sqLiteDatabase = this.writableDatabase
            sqLiteDatabase.delete(TABLE, null, null)

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            sqLiteDatabase!!.close()
        }
    }

    fun getReadPermission(): SQLiteDatabase {
        var db: SQLiteDatabase? = null
        try {
            db = this.readableDatabase
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db?.close()
        }
        return db!!
    }

    fun getWritePermission(): SQLiteDatabase {
        var db: SQLiteDatabase? = null
        try {
            db = this.writableDatabase
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        } finally {
            db?.close()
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
                db.insert("contact", null, contentValues)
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
     * This function is used to get all device contacts that are not synced yet.
     *
     * @param userId : Int
     * @return : Return array list
     */
    fun getAllContact(userId: Int): ArrayList<ContactBean> {
        val list = ArrayList<ContactBean>()
        val query = ("SELECT  * FROM " + "contact" + " WHERE "
                + "login_user_id"
                + " = " + userId + " AND " + "is_synced" + " = 0" + " ORDER BY " + "name")
        val db = this.writableDatabase
        val cursor = db.rawQuery(query, null)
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
        var success = true
        val db = this.writableDatabase
        db.beginTransaction()
        try {
            val contentValues = ContentValues()
            for (contactBean in contactBeanList) {
                val query = "login_user_id = $userId AND number = ?"
                contentValues.put("is_synced", 1)
                contentValues.put("is_portal_user", 1)
                contentValues.put("user_id", contactBean.userId)
                contentValues.put("user_email", contactBean.userEmail)
                contentValues.put("user_number", contactBean.userNumber)
                contentValues.put("user_first_name", contactBean.userFirstName)
                contentValues.put("user_last_name", contactBean.userLastName)
                contentValues.put("user_display_name", contactBean.userDisplayName)
                contentValues.put("user_image", contactBean.userImage)
                db.update("contact", contentValues, query, arrayOf(contactBean.userNumber))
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
        val list = ArrayList<ContactBean>()
        val query = ("SELECT DISTINCT user_id,user_display_name,user_image"
                + " FROM " + "portal_contact" + " WHERE " + "login_user_id"
                + " = " + userId + " AND " + "login_user_id" + " != " + "user_id"
                + " GROUP BY " + "user_id" + " ORDER BY " + "user_display_name")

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

    @Throws(SQLException::class)
    @Suppress("Unused")
    fun isPortalExists(userId: Int, portalId: String): Boolean {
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
}
