package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class DatabaseHelper(context: Context, private val dbName: String,
                     cursorFactory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, dbName, cursorFactory, version) {

    companion object {

        const val NOTIFICATION_TABLE = "notification"

        const val FRIEND_TABLE = "pm_friend"

        const val GROUP_TABLE = "pm_group"

        const val NOTIFICATION_MESSAGE_TABLE = "pm_notification"

        const val PORTAL_SHARE_TABLE = "portal_share"

        private val TAG = DatabaseHelper::class.java.simpleName
    }

    @SuppressLint("Range")
    fun getUnreadNotification(userId: String): Int {
        // userId is placed into the SQL unquoted, so it must be a plain number for the comparison
        // to match. No selection arguments are passed.
        val query =  "SELECT unread_count FROM " + NOTIFICATION_TABLE + " WHERE user_id = $userId"
        val cursor = getDataUsingCustomQuery(query, arrayOf())
        var totalUnread = 0
        if (cursor.count>0){
            cursor.moveToFirst()
            totalUnread = cursor.getInt(cursor.getColumnIndex("unread_count"))
        }
        return totalUnread

    }

    /**
     * This updates the message table, while insertNotificationCounter and getUnreadNotification
     * use NOTIFICATION_TABLE.
     */
    fun setUnreadNotificationCount(userId: Int, unreadCount: Int) {
        val cv = ContentValues()
        cv.put("unread_count", unreadCount)
        // update returns the number of rows changed. That count is ignored, so if no row matches
        // userId, nothing is written and no error is raised.
        writableDatabase.update(NOTIFICATION_MESSAGE_TABLE, cv, "user_id = $userId", null)
    }

    /**
     * Starts the counter for userId at 0.
     */
    fun insertNotificationCounter(userId: Int) {
        val cv = ContentValues()
        cv.put("unread_count", 0)
        cv.put("user_id", userId)
        insertRecord(NOTIFICATION_TABLE, cv)
    }

    fun insertPortalEntry(userId: Int, portalId: String) {
        val cv = ContentValues()
        cv.put("user_id", userId)
        cv.put("portal_id", portalId)
        insertRecord(PORTAL_SHARE_TABLE, cv)
    }

    /**
     * Upserts the full contact list for userId inside a single transaction. An empty list commits
     * nothing and still returns true. The connection is closed afterwards.
     */
    fun addAllFriends(userId: Int, contactBeanList: List<ContactBean>): Boolean {
        Log.d(TAG, "addAllFriends :: start adding records :: " + contactBeanList.size)
        val db = writableDatabase
        db.beginTransaction()
        var status = false

        try {
            // One ContentValues is reused for every contact. Every key is put again on each pass,
            // so no value from the previous contact is carried over.
            val cv = ContentValues()
            for (contactBean in contactBeanList) {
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
                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // written, for example on a unique-key clash, so the loop relies on that value to
                // fall back to an update.
                val id: Long = db.insert(FRIEND_TABLE, null, cv)
                // Insert failed because the row already exists, so update it instead
                if (id == -1L) {
                    val where = "user_id = $userId AND friend_user_id = ${contactBean.userId}"
                    db.update(FRIEND_TABLE, cv, where, null)
                    Log.d(TAG, "addAllFriends values updated : $where - $cv")
                }
            }
            // Status becomes true only after every contact has been inserted or updated without an
            // exception. Update results are not checked, so an update that matches no row still
            // counts as success.
            status = true
            db.setTransactionSuccessful()
        } catch (ignored: Exception) {
            status = false
        } finally {
            // endTransaction runs only while the database is still open. It commits if
            // setTransactionSuccessful was reached and rolls back otherwise, so a failure partway
            // through the list leaves no partial set of rows.
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Log.d(TAG, "addAllFriends :: end all adding records :: " + contactBeanList.size)
        return  status
    }

    /**
     * Returns one page of friends for userId, sorted by display name without regard to case.
     * isBlockedByReceiver is not read back, and isRejectedFriend is always set to false.
     */
    fun getAllPMFriends(userId: Int, page: Int, searchName: String, limit: Int): ArrayList<ContactBean> {
        val contactBeanArrayList = ArrayList<ContactBean>()
        // Page numbers start at 1. With page 3 and limit 20, OFFSET is 40, so rows 41 to 60 are
        // returned. Page 0 would give a negative offset.
        val OFFSET = (page - 1) * limit
        // SQLite reads "LIMIT a,b" as offset a, count b. The search text is bound through "?", and
        // because it is wrapped in %, an empty searchName matches every display name.
        val query =  "SELECT  * FROM $FRIEND_TABLE WHERE user_id = $userId AND display_name LIKE ? ORDER BY display_name COLLATE NOCASE ASC LIMIT $OFFSET,$limit"
        Logger.d("getAllPMFriends", "getAllPMFriends :: query :: $query")
        val db = readableDatabase
        val cursor = db.rawQuery(query, arrayOf("%$searchName%"))
        // With an empty result, count is 0 and the do/while is skipped. Otherwise moveToFirst has
        // to run before the first read.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ContactBean()
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("friend_user_id"))
                contactBean.userDisplayName = cursor.getString(cursor.getColumnIndex("display_name"))
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("user_image"))
                contactBean.isRejectedFriend = false
                contactBean.ejjaberUserName = cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                contactBean.isBlockedByMe =
                    cursor.getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                contactBean.userName = cursor.getString(cursor.getColumnIndex("user_name"))
                contactBeanArrayList.add(contactBean)
            } while (cursor.moveToNext())
        }
        // This closes the database connection after reading. The cursor is not closed here.
        closeDatabase(db)
        return contactBeanArrayList
    }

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
                // Booleans are stored as 1 or 0, and getAllPMGroups reads them back as "== 1".
                cv.put("isAdmin", if (groupList.isAdmin) 1 else 0)
                cv.put("group_member", groupList.groupMembers)
                cv.put("member_count", groupList.memberCount)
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


    @SuppressLint("Range")
    fun getAllPMGroups(userId: Int, searchName: String): ArrayList<GroupList> {
        val groupListArrayList = ArrayList<GroupList>()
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
     * Upserts notifications keyed on user_id and notification_id in one transaction. status starts
     * true and is set to false only when an exception rolls the batch back.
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
                // Boolean flags are stored as 1 or 0. is_portal_live is stored as the bean's own
                // value.
                cv.put("is_missed_session", if (notificationBean.isMissedSession) 1 else 0)
                cv.put("is_portal_save", if (notificationBean.isPortalSave) 1 else 0)
                cv.put("is_complete", if (notificationBean.isCompleted) 1 else 0)
                cv.put("gallery_id", notificationBean.galleryId)
                cv.put("comment_id", notificationBean.commentId)
                cv.put("media_id", notificationBean.mediaId)
                cv.put("shop_item_id", notificationBean.shopItemId)
                val inserId = db.insert(NOTIFICATION_MESSAGE_TABLE, null, cv)
                if (inserId == -1L) {
                    val where = "user_id = $userId AND notification_id = ${notificationBean.id}"
                    db.update(NOTIFICATION_MESSAGE_TABLE, cv, where, null)
                    Logger.d(TAG, "addAllNotification values updated")
                }
            }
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

    @SuppressLint("Range")
    fun getAllPMNotification(userId: Int, page: Int): ArrayList<NotificationBean> {
        val LIMIT = 200
        val OFFSET = (page - 1) * LIMIT
        val notificationBeanArrayList = ArrayList<NotificationBean>()
        // Every value in this query is interpolated rather than bound, so no selection arguments
        // are passed.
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
                // Every row returned here comes from the friend table, so contactType is always 1.
                chatMemberBean.contactType = 1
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


}
