package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import java.util.ArrayList

class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DBInfo.DATABASE_NAME, null, DBInfo.DATABASE_VERSION) {

    /**
     * Returns one page of groups of up to 200 rows, sorted by name without regard to case. Page 1
     * starts at offset 0 and page 2 at offset 200.
     */
    fun getAllChatGroup(userId: Int, page: Int, searchName: String): ArrayList<ChatMemberBean> {
        val chatGroupList = ArrayList<ChatMemberBean>()
        val selectQuery = "SELECT  * FROM pm_group WHERE user_id = $userId AND group_name LIKE ? ORDER BY group_name COLLATE NOCASE ASC LIMIT ${(page-1)* 200},200"
        Logger.d("ChatMemberBean", "getAllPMGroups :: query :: $selectQuery")
        val database = readableDatabase
        // searchName is bound as a parameter inside %…%, so an empty search matches every group
        // whose name is not null.
        val cursor = database.rawQuery(selectQuery, arrayOf("%$searchName%"))
        Logger.e(TAG, "group count ::: " + cursor.count)
        // An empty result returns an empty list. moveToFirst is only called once a row is known to
        // exist.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val chatGroupModel = ChatMemberBean()
                chatGroupModel.groupId = cursor.getInt(cursor.getColumnIndex("group_id"))
                // Rows from pm_group are always marked with contact type 2.
                chatGroupModel.contactType = 2
                chatGroupModel.userImage = cursor.getString(cursor.getColumnIndex("group_icon"))
                chatGroupModel.userDisplayName = cursor.getString(cursor.getColumnIndex("group_name"))
                // Fixed text, not read from the database.
                chatGroupModel.lastChatMemberName = "lastMessageDisplayName"
                // getColumnIndex returns -1 when the column is absent, and getInt then throws. The
                // exception is caught so the group is still listed, with isBlocked left at its
                // default.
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
     * Saves the whole batch in one transaction, so either every message is stored or none is. A
     * message whose insert fails is updated in place, matched on owner, contact type, chat partner
     * or group and chat_id. Returns false when any step throws.
     */
    fun addAllChatMessages(userId: Int, chatMessageBeans: ArrayList<ChatMessageBean>, receiverId: Int, contactType: Int): Boolean {
        // One ContentValues is reused for every message. Each pass puts the same keys, so nothing
        // from the previous message is left behind.
        val values = ContentValues()
        var isAddedPlacedList = true
        val db = writableDatabase
        db.beginTransaction()
        Logger.d(TAG, "addAllChatMessages :: start all adding records :: " + chatMessageBeans.size)
        try {
            for (cml in chatMessageBeans) {
                values.put("user_id", userId)

                // Contact type 1 is a one-to-one chat. Any other value is treated as a group, and
                // the unused id column is stored as 0.
                if (contactType == 1) {
                    values.put("chat_user_id", receiverId)
                    values.put("chat_group_id", 0)
                } else {
                    values.put("chat_user_id", 0)
                    values.put("chat_group_id", receiverId)
                }

                values.put("contact_type", contactType)
                values.put("chat_id", cml.chatID)
                values.put("send_type", AppUtils.properString(cml.sendType))
                values.put("chat_message", cml.message)
                values.put("send_by_me", cml.viewType)
                values.put("send_date", cml.displayDate)
                values.put("time_stamp", cml.timeStamp)
                values.put("file_path", cml.filePath)
                values.put("display_name", cml.displayName)
                values.put("is_read", if (cml.isMessageRead) 1 else 0)
                values.put("gallery_id", cml.galleryId)
                values.put("gallery_user_id", cml.userId)
                values.put("galley_username", cml.userName)
                values.put("gallery_caption", cml.caption)
                values.put("gallery_media", cml.mediaUrl)
                values.put("gallery_user_profile", cml.profileImage)
                values.put("is_deliver", cml.isDeliver)
                values.put("is_message_sent",if(cml.isMessageSent)1 else 0)
                values.put("media_id", cml.mediaId)
                values.put("from_user_id", cml.from)
                values.put("to_user_id", cml.to)
                values.put("category_id", cml.categoryId)
                values.put("category_name", cml.categoryName)
                values.put("item_id", cml.itemId)
                values.put("item_title", cml.itemTitle)
                values.put("item_description", cml.itemDescription)
                values.put("item_status", cml.itemStatus)
                values.put("item_url", cml.itemUrl)
                values.put("item_price", cml.itemPrice)

                val where: String
                if (contactType == 1) {
                    where = "user_id = $userId AND contact_type = $contactType AND chat_user_id = $receiverId AND chat_id = ${cml.chatID}"
                } else {
                    where = "user_id = $userId AND contact_type = $contactType AND chat_group_id = $receiverId AND chat_id = ${cml.chatID}"
                }
                // Insert fails for an already stored message; update it instead
                val result = db.insert("pm_chat_message_list", null, values)
                if (result == -1L) {
                    Logger.d(TAG, "addAllChatMessage values updated")
                    // The update runs with the same values, so an existing row is fully
                    // overwritten, including is_read and is_deliver.
                    db.update("pm_chat_message_list", values, where, null)
                    Logger.d(TAG, "addAllChatMessage values updated")
                }

            }
            // This must stay after the loop. If anything throws before it, endTransaction rolls
            // the whole batch back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            isAddedPlacedList = false
        } finally {

            // endTransaction and closing are skipped when the connection is already closed.
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }
        Logger.d(TAG, "addAllChatMessages :: end all adding records :: " + chatMessageBeans.size)
        return isAddedPlacedList
    }

    /**
     * With chatID > 0 this returns every stored message newer than chatID, with no page limit, and
     * page is ignored. Otherwise it returns page-sized slices of 50, newest chat_id first: page 1
     * starts at offset 0 and page 3 at offset 100.
     */
    fun getAllPMChatMsgList(userId: Int, page: Int, receiverId: Int, contactType: Int,chatID:Int): ArrayList<ChatMessageBean> {
        val chatMessagesList = ArrayList<ChatMessageBean>()
        val startIndex = (page - 1) * 50
        // The default query covers group chats, meaning any contact type other than 1.
        var selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_group_id = $receiverId AND contact_type = $contactType ORDER BY chat_id DESC LIMIT $startIndex,50"
        if (contactType == 1) {
            selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_user_id = $receiverId AND contact_type = $contactType ORDER BY chat_id DESC LIMIT $startIndex,50"
            if (chatID>0)
                selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_user_id = $receiverId AND contact_type = $contactType AND chat_id > $chatID ORDER BY chat_id DESC"

        } else if (chatID>0)
            selectQuery = "SELECT  * FROM pm_chat_message_list WHERE user_id = $userId AND chat_group_id = $receiverId AND contact_type = $contactType AND chat_id > $chatID ORDER BY chat_id DESC"

        Logger.d("getAllChatMessages", "getAllPMChatMessages :: query :: $selectQuery")
        val database = readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        Logger.e(TAG, "chat message count ::: " + cursor.count)
        // Same empty-result guard as for groups, so the do/while loop never reads an empty cursor.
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
                // contactType is not read from the row. It is copied from the argument, which
                // every query also filters on.
                chatMessageModel.contactType = contactType
                chatMessagesList.add(chatMessageModel)
            } while (cursor.moveToNext())
        }
        closeDatabase(database)
        return chatMessagesList
    }
    companion object {
        private val TAG: String = DatabaseHelper::class.java.simpleName
    }
    /**
     * Inserts cv into tableName, or updates the rows matching where when the insert fails. Returns
     * the new row id, -1 when it fell back to an update, or 0 if an exception was thrown. The
     * database is always closed afterwards.
     */
    fun insertNewRecord(tableName: String, cv: ContentValues, where: String): Long {
        var row: Long
        val dbs = this.writableDatabase
        try {
            row = dbs.insert(tableName, null, cv)
            Logger.d(TAG, "insert record table ::: $tableName")
            Logger.d(TAG, "insert record ContentValues ::: $cv")
            Logger.d(TAG, "insert record where::: $where")

            // Insert fails for an existing row; update it instead
            if (row == -1L) {
                // where is passed with no bind arguments, so it must be a complete SQL condition.
                dbs.update(tableName, cv, where, null)
                Logger.d(TAG, "record updated")
            }
        } catch (sqe: Exception) {
            Logger.d(TAG, "insert record added exception ::: " + sqe.message)
            row = 0
        } finally {
            dbs.close()
        }
        return row
    }


    /**
     * Same insert-or-update batch as for chat messages. A portal row is keyed by user_id and
     * portal_id. Any exception rolls back the whole list and returns false.
     */
    fun addAllPortalList(userId: Int, videoBeans: ArrayList<VideoBean>): Boolean {
        val values = ContentValues()
        var isAddedPlacedList = true
        val db = writableDatabase
        db.beginTransaction()
        try {

            // values is reused across items, and every key is set again each pass.
            for (pl in videoBeans) {
                values.put("user_id", userId)
                values.put("portal_id", pl.portalID)
                values.put("portal_name", pl.portalName)
                values.put("video_url", AppUtils.properString(pl.videoURL))
                values.put("portal_time", pl.portalCreatedTime)
                values.put("portal_thumb", pl.thumbPortalVideo)
                values.put("session_type", pl.sessionType)
                values.put("view_count", pl.viewCount)
                values.put("is_in_season", if (pl.isInSeason) 1 else 0)

                val result = db.insert("pm_portal_list", null, values)
                if (result == -1L) {
                    db.update("pm_portal_list", values, "user_id = $userId AND portal_id = ${pl.portalID}", null)
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            isAddedPlacedList = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                closeDatabase(db)
            }
        }

        Logger.d(TAG, "addAllPortalList :: end all adding records :: " + videoBeans.size)
        return isAddedPlacedList
    }

    /**
     * Returns 50 portals per page, newest portal_time first. Page 1 starts at offset 0 and page 2
     * at offset 50.
     */
    fun getAllPortalList(userId: Int,page: Int): ArrayList<VideoBean> {
        val portalList = java.util.ArrayList<VideoBean>()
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

}
