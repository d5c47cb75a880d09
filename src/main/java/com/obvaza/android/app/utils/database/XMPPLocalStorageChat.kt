/*
 * Stores XMPP chat data in the local SQLite database through the shared DatabaseHelper instance.
 * Each conversation is one row in pm_chat_member, and each message is one row in pm_chat_messages,
 * which points back through chat_member_id to the member's rowid. Bulk writes and list loads run
 * in AsyncTask background work and report start and finish to caller-supplied callbacks on the
 * main thread. The synchronous readers build ChatMemberBean or MessageBean lists from cursors.
 * Message paging keeps state across calls in preDates and isZero, and the remaining helpers
 * soft-delete messages, archive or delete conversations and read block flags from pm_friend.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.os.AsyncTask
import com.google.gson.Gson
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

/**
 * The context passed here is what most methods give to DatabaseHelper.getInstance. The
 * SQLException recovery paths use PortalApp.context instead, and addAsyncDataInPMChatMember
 * deletes through its own context argument.
 */
class XMPPLocalStorageChat(private val context: Context) {
    /**
     * Read only by addAsyXMPPMessage, both before and after its background work. While it is null,
     * that method runs without notifying anyone.
     */
    private var databaseMessageCallback: XMPPLocalDataBaseMessageCallBack? = null
    private var databaseMemberCallback: XMPPLocalDataBaseMemberCallBack? = null
    /**
     * When true, getAllXMPPChatMessage always compares mam_id with ">" no matter what
     * lastMessageId is, so it loads messages newer than that id. It also stops that method from
     * appending the closing date title.
     */
    private var isZero: Boolean = false

    /**
     * Holds one formatted day string for every message row that getAllXMPPChatMessage has read, in
     * read order. Only the last entry is compared against the next row. The list carries over
     * between calls, and because the property is public a caller can replace it.
     */
    var preDates: ArrayList<String> = ArrayList()

    fun setMemberCallback(databaseMemberCallback: XMPPLocalDataBaseMemberCallBack) {
        this.databaseMemberCallback = databaseMemberCallback
    }

    fun setMessageCallback(databaseMessageCallback: XMPPLocalDataBaseMessageCallBack) {
        this.databaseMessageCallback = databaseMessageCallback
    }

    /**
     * Set this before calling getAllXMPPChatMessage, because that method reads the flag when it
     * builds its query.
     */
    fun setIsZero(isZero: Boolean) {
        this.isZero = isZero
    }

    /**
     * When isOldRemoveRequire is set, the background work first deletes this user's rows of the
     * given member type and then inserts the list. The callback receives the value returned by
     * addAllChatMemberList, or 0 if a SQLException escaped it.
     */
    fun addAsyncDataInPMChatMember(context: Context, userId: Int, list: ArrayList<ChatMemberBean>, contactType: Int, isOldRemoveRequire: Boolean, databaseAPICallback: LocalDatabaseAPICallback?) {
        // The anonymous task keeps this instance and the passed context referenced until it
        // finishes. The annotation only silences the lint check about that.
        @SuppressLint("StaticFieldLeak")
        val addDataAsyncTask = object :
            AsyncTask<String?, Void?, Long>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread before doInBackground starts, so the caller sees the
                // start before any rows change.
                databaseAPICallback?.onDatabaseInsertStarted()
            }

            override fun doInBackground(vararg strings: String?): Long {
                // The where clause is built from the two ints. For example, user 7 and contact
                // type 2 give "user_id = 7 AND member_type = 2", which clears that whole category
                // before the fresh list is written.
                if (isOldRemoveRequire) {
                    // delete old chat list before inserting the new one..
                    val whereClause: String =
                        ("user_id" + " = " + userId + " AND "
                                + "member_type" + " = " + contactType)
                    Logger.d(
                        TAG,
                        "addDataInPMChatMember - delete old cat list before install new notification :: " + whereClause
                    )
                    val genericDataBaseClass: DatabaseHelper =
                        DatabaseHelper.getInstance(context)
                    genericDataBaseClass.deleteRecordByCustomQuery(
                        "pm_chat_member",
                        whereClause
                    )
                }
                try {
                    // addAllChatMemberList catches every Exception inside its own try block. A
                    // SQLException can therefore reach this catch only from code outside that
                    // block, such as opening the writable database.
                    return addAllChatMemberList(userId, list)
                } catch (e: SQLException) {
                    val genericDataBaseClass: DatabaseHelper =
                        DatabaseHelper.getInstance(PortalApp.context)
                    // Recreates the member table after a SQL failure so that later calls can find
                    // it. The task then logs the error and falls through to return 0.
                    genericDataBaseClass.createChatMemberTable()
                    ErrorHandler.errorLog(
                        PortalApp.context,
                        "addAsyncDataInPMChatMember",
                        javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                }
                // Callers can tell the failure paths apart. 0 comes from the caught SQLException
                // here, while -1 comes from addAllChatMemberList for an empty list or an exception
                // inside its loop.
                return 0
            }

            override fun onPostExecute(lastInsertedId: Long) {
                super.onPostExecute(lastInsertedId)
                // Delivered on the main thread with whatever doInBackground returned.
                databaseAPICallback?.onDatabaseInsertFinished(lastInsertedId)
            }
        }
        addDataAsyncTask.execute()
    }

    /**
     * Upserts each bean into pm_chat_member and returns the result for the last bean only. That is
     * a rowid when the insert worked, the number of updated rows when it fell back to update, or
     * -1. For example, with three beans where the first two insert as rowids 10 and 11 and the
     * third insert fails and updates one row, the method returns 1.
     */
    fun addAllChatMemberList(userId: Int, chatListBeans: ArrayList<ChatMemberBean>): Long {
        val numDataSet = chatListBeans.size

        // The method opens a transaction only for more than one bean. A single bean is written
        // without one and is committed immediately.
        val isOpenTransaction = numDataSet > 1
        val database = DatabaseHelper.getInstance(context).writableDatabase
        // An empty list never enters the loop, so the method returns this -1.
        var lastUpdatedId: Long = -1

        try {
            if (isOpenTransaction) {
                database.beginTransaction()
            }

            // One ContentValues object is reused for every bean. Every key is put again on each
            // pass, so values left over from the previous bean get overwritten. The update path
            // reuses the same values, which means re-saving an existing member also resets
            // is_deleted and is_archived to 0.
            val contactValues = ContentValues()
            for (chatListBean in chatListBeans) {
                Logger.d(
                    "addAllChatList",
                    "user " + chatListBean.userDisplayName + chatListBean.isBlocked
                )
                contactValues.put("member_type", chatListBean.contactType)
                contactValues.put("user_id", userId)

                // users are stored by their user id, groups by their group id and group chat name
                val toId: Int
                val chatMemberName: String
                // Contacts are keyed by userId and named by ejjaberUserName. Every other type uses
                // groupId and a name built from the prefix pmgc plus the id, so group 42 gives
                // pmgc42 before AppUtils.removeSpace is applied.
                if (chatListBean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                    toId = chatListBean.userId
                    chatMemberName = chatListBean.ejjaberUserName
                } else {
                    toId = chatListBean.groupId
                    chatMemberName = AppUtils.removeSpace("pmgc$toId")
                }
                contactValues.put("to_id", toId)

                contactValues.put("display_name", chatListBean.userDisplayName)
                contactValues.put("xmpp_user_name", chatMemberName)
                contactValues.put("profile_pic", chatListBean.userImage)
                contactValues.put("last_message", chatListBean.lastMessage)
                contactValues.put("is_deleted", 0)
                contactValues.put("is_archived", 0)
                contactValues.put("unread_count", chatListBean.unreadCounter)
                contactValues.put("is_left", if (chatListBean.isLeft) 1 else 0)
                contactValues.put("is_friend", if (chatListBean.isFriend) 1 else 0)
                contactValues.put("is_requested", chatListBean.isRequested)
                try {
                    contactValues.put("is_block", if (chatListBean.isBlocked) 1 else 0)
                } catch (e: Exception) {
                    Logger.d("chatMemberList", "Exception " + e.message)
                }
                contactValues.put("created", chatListBean.time)

                // SQLiteDatabase.insert does not throw on a constraint conflict; it returns -1
                // instead, and the check below relies on that.
                lastUpdatedId = database.insert(
                    "pm_chat_member",
                    null,
                    contactValues
                )
                Logger.d(
                    TAG,
                    "addAllChatMemberList :: lastUpdatedId - $lastUpdatedId - values::$contactValues"
                )
                // insert failed, so the member already exists: update it instead
                if (lastUpdatedId == -1L) {
                    // The match covers user_id, to_id and member_type together. This keeps a
                    // contact and a group that share the same numeric id as separate rows.
                    val where = ("user_id = " + userId + " AND to_id = " + toId
                            + " AND member_type = " + chatListBean.contactType)
                    Logger.d(TAG, "addAllPMChatList : where :- $where")
                    // SQLiteDatabase.update returns the number of affected rows. From here on,
                    // lastUpdatedId holds a count rather than a rowid.
                    lastUpdatedId =
                        database.update("pm_chat_member", contactValues, where, null).toLong()
                    Logger.d(TAG, "addAllPMChatList :  updated :: " + lastUpdatedId + " - " + where)
                }
            } // end of inner for loop...
            // This call is reached only after every bean has been written. Any exception skips it,
            // and endTransaction in finally then rolls back the whole batch.
            if (isOpenTransaction) {
                database.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // Any exception, including one from inside the loop, makes the method return -1
            // regardless of rows written earlier.
            lastUpdatedId = -1
        } finally {
            // The transaction is ended and the database closed through DatabaseHelper only on the
            // transaction path. A single-bean call leaves the database as it is.
            if (isOpenTransaction && database != null) {
                database.endTransaction()
                if (database.isOpen) {
                    DatabaseHelper.getInstance(context).closeDatabase(database)
                }
            }
        }
        return lastUpdatedId
    }

    /**
     * Contacts are read by joining with pm_friend, and all other member types are read from
     * pm_chat_member alone. The callback gets onLoadingStart first, then exactly one of
     * onSuccessChatList or onNoRecordFound.
     */
    fun getChatListFromDB(
        userId: Int,
        contactType: Int,
        searchName: String,
        localDataBaseCallBack: XMPPLocalDataBaseMemberCallBack
    ) {
        @SuppressLint("StaticFieldLeak")
        val getChatListTask = object :
            AsyncTask<String?, String?, ArrayList<ChatMemberBean?>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart()
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ChatMemberBean?> {
                // read the chat list from the local database...
                try {
                    return if (contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                        getAsyncAllPMChatListNew(userId, contactType, searchName)
                    } else {
                        // Groups and other non-contact types keep the name, picture and flags that
                        // are stored on the member row itself.
                        getAsyncAllPMChatList(userId, contactType, searchName)
                    }
                } catch (e: SQLException) {
                    val genericDataBaseClass: DatabaseHelper =
                        DatabaseHelper.getInstance(PortalApp.context)
                    // Recreates the member table after a SQL failure, then logs the error. The
                    // task then falls through to return an empty list.
                    genericDataBaseClass.createChatMemberTable()
                    ErrorHandler.errorLog(
                        PortalApp.context,
                        "getChatListFromDB",
                        javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                } catch (e: Exception) {
                    // any other failure results in an empty list
                }
                return ArrayList()
            }

            // An empty list comes both from an empty table and from any caught exception. Either
            // way the caller receives onNoRecordFound and cannot tell the two cases apart.
            override fun onPostExecute(beanList: ArrayList<ChatMemberBean?>) {
                super.onPostExecute(beanList)
                if (beanList.size > 0) {
                    localDataBaseCallBack.onSuccessChatList(beanList)
                } else {
                    localDataBaseCallBack.onNoRecordFound()
                }
            }
        }
        getChatListTask.execute()
    }

    /**
     * Follows the same callback sequence as getChatListFromDB, but loads only archived
     * conversations of any member type through getAsyncArchiveChatList.
     */
    fun getArchiveChatListFromDB(
        userId: Int,
        localDataBaseCallBack: XMPPLocalDataBaseMemberCallBack
    ) {
        @SuppressLint("StaticFieldLeak")
        val getChatListTask = object :
            AsyncTask<String?, String?, ArrayList<ChatMemberBean?>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart()
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ChatMemberBean?> {
                // read the archived chat list from the local database...
                try {
                    return getAsyncArchiveChatList(userId)
                } catch (e: SQLException) {
                    val genericDataBaseClass: DatabaseHelper =
                        DatabaseHelper.getInstance(PortalApp.context)
                    // Recreates the member table after a SQL failure and logs the error. The task
                    // then falls through to return an empty list.
                    genericDataBaseClass.createChatMemberTable()
                    ErrorHandler.errorLog(
                        PortalApp.context,
                        "getChatListFromDB",
                        javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                } catch (e: Exception) {
                    // any other failure results in an empty list
                }
                return ArrayList()
            }

            override fun onPostExecute(beanList: ArrayList<ChatMemberBean?>) {
                super.onPostExecute(beanList)
                if (beanList.size > 0) {
                    localDataBaseCallBack.onSuccessChatList(beanList)
                } else {
                    localDataBaseCallBack.onNoRecordFound()
                }
            }
        }
        getChatListTask.execute()
    }

    /**
     * Returns the user's archived conversations that are not deleted, newest created first, built
     * the same way as the non-search list. This runs synchronously, so callers should use it off
     * the main thread, as getArchiveChatListFromDB does.
     */
    fun getAsyncArchiveChatList(userId: Int): ArrayList<ChatMemberBean?> {
        val archiveChatList = ArrayList<ChatMemberBean?>()
        val selectQuery: String = ("SELECT  rowid,* FROM "
                + "pm_chat_member"
                + " WHERE "
                + "user_id" + " = " + userId
                + " AND " + "is_deleted" + " <= 0 "
                + " AND " + "is_archived" + " = 1 "
                + " ORDER BY " + "created" + " DESC")
        Logger.d(TAG, "getAsyncArchiveChatList :: query :: $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ChatMemberBean()
                contactBean.conversionId = cursor.getInt(cursor.getColumnIndex("rowid"))

                contactBean.contactType = cursor.getInt(cursor.getColumnIndex("member_type"))
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("to_id"))
                // userId and groupId both receive to_id, because a row stores a single target id.
                // Consumers choose the right field by contactType.
                contactBean.groupId = cursor.getInt(cursor.getColumnIndex("to_id"))
                contactBean.userDisplayName = cursor.getString(cursor.getColumnIndex("display_name"))
                contactBean.ejjaberUserName = cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("profile_pic"))
                contactBean.lastMessage = cursor.getString(cursor.getColumnIndex("last_message"))
                contactBean.isLeft = cursor.getInt(cursor.getColumnIndex("is_left")) == 1
                contactBean.isFriend = cursor.getInt(cursor.getColumnIndex("is_friend")) == 1
                contactBean.isRequested = cursor.getInt(cursor.getColumnIndex("is_requested"))
                contactBean.isBlocked = cursor.getInt(cursor.getColumnIndex("is_block")) == 1
                contactBean.time = cursor.getString(cursor.getColumnIndex("created"))
                // This overrides the is_friend value read just above, so every archived bean
                // reports isFriend true. It also reports an unread count of 0.
                contactBean.isFriend = true
                contactBean.unreadCounter = 0

                // Rows whose xmpp_user_name fails AppUtils.isStrNotNull are dropped, for groups as
                // well as contacts.
                if (AppUtils.isStrNotNull(contactBean.ejjaberUserName)) {
                    archiveChatList.add(contactBean)
                }
            } while (cursor.moveToNext())
        }
        // The database is released through DatabaseHelper only after the whole cursor has been
        // read.
        genericDataBaseClass.closeDatabase(database)
        return archiveChatList
    }

    /**
     * Used by getChatListFromDB for every non-contact type. The search text is matched against
     * display_name, and deleted rows are excluded.
     */
    fun getAsyncAllPMChatList(
        userId: Int,
        contactType: Int,
        searchName: String
    ): ArrayList<ChatMemberBean?> {
        // a search also includes archived chats
        val isSearchItem = if (AppUtils.isStrNotNull(searchName)) 1 else 0
        val chatList = ArrayList<ChatMemberBean?>()
        // With an empty searchName, isSearchItem is 0, so the clause becomes is_archived <= 0 and
        // LIKE '%%' matches any non-null name. With searchName "ann", archived rows pass as well
        // and the bound pattern becomes "%ann%".
        val selectQuery: String = ("SELECT  rowid,* FROM "
                + "pm_chat_member"
                + " WHERE "
                + "user_id" + " = " + userId
                + " AND "
                + "member_type" + " = " + contactType
                + " AND "
                + "display_name" + " LIKE ?"
                + " AND "
                + "is_deleted" + " <= 0 "
                + " AND "
                + "is_archived" + " <=  " + isSearchItem
                + " ORDER BY "
                + "created" + " DESC")
        Logger.d(TAG, "getAsyncAllPMChatList :: query :: $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        // The search text is bound as a parameter rather than concatenated. SQLite's LIKE ignores
        // case for ASCII letters, so "Ann" also matches "ann".
        val cursor = database.rawQuery(selectQuery, arrayOf("%$searchName%"))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ChatMemberBean()
                contactBean.conversionId = cursor.getInt(cursor.getColumnIndex("rowid"))

                contactBean.contactType = cursor.getInt(cursor.getColumnIndex("member_type"))
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("to_id"))
                contactBean.groupId = cursor.getInt(cursor.getColumnIndex("to_id"))
                contactBean.userDisplayName =
                    cursor.getString(cursor.getColumnIndex("display_name"))
                contactBean.ejjaberUserName =
                    cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("profile_pic"))
                contactBean.lastMessage = cursor.getString(cursor.getColumnIndex("last_message"))
                contactBean.isLeft = cursor.getInt(cursor.getColumnIndex("is_left")) == 1
                contactBean.isFriend = cursor.getInt(cursor.getColumnIndex("is_friend")) == 1
                contactBean.isRequested = cursor.getInt(cursor.getColumnIndex("is_requested"))
                contactBean.isBlocked = cursor.getInt(cursor.getColumnIndex("is_block")) == 1
                contactBean.time = cursor.getString(cursor.getColumnIndex("created"))
                contactBean.isFriend = true
                contactBean.unreadCounter = 0
                // Non-contact rows are always kept. A contact row is kept only when its
                // xmpp_user_name passes AppUtils.isStrNotNull.
                if (contactType != ChatMemberBean.CONTACT_TYPE_CONTACT || AppUtils.isStrNotNull(contactBean.ejjaberUserName)) {
                    chatList.add(contactBean)
                }
            } while (cursor.moveToNext())
        }
        genericDataBaseClass.closeDatabase(database)
        return chatList
    }

    /**
     * Loads contact conversations joined with pm_friend on to_id = friend_user_id. The WHERE
     * clause also requires pm_friend.user_id to equal userId, so only members with a matching
     * pm_friend row come back. The name, image, xmpp name and both block flags are read from
     * pm_friend, while the search still filters on pm_chat_member.display_name.
     */
    fun getAsyncAllPMChatListNew(
        userId: Int,
        contactType: Int,
        searchName: String
    ): ArrayList<ChatMemberBean?> {
        // a search also includes archived chats
        val isSearchItem = if (AppUtils.isStrNotNull(searchName)) 1 else 0
        val chatList = ArrayList<ChatMemberBean?>()
        val selectQuery: String =
            ("SELECT   pm_chat_member.rowid, pm_chat_member.member_type, pm_chat_member.to_id, pm_chat_member.last_message, pm_friend.display_name, pm_friend.user_image, pm_friend.xmpp_user_name, pm_friend.is_block_by_me, pm_friend.is_blockedby_receiver, pm_chat_member.is_left, pm_chat_member.is_requested, pm_chat_member.created FROM pm_chat_member "
                    + " LEFT JOIN pm_friend ON pm_chat_member.to_id = pm_friend.friend_user_id "
                    + " WHERE "
                    + "pm_chat_member.user_id" + " = " + userId
                    + " AND "
                    + "pm_friend.user_id" + " = " + userId
                    + " AND "
                    + "pm_chat_member.member_type" + " = " + contactType
                    + " AND "
                    + "pm_chat_member.display_name" + " LIKE ? "
                    + " AND "
                    + "pm_chat_member.is_deleted" + " <= 0 "
                    + " AND "
                    + "pm_chat_member.is_archived" + " <=  " + isSearchItem
                    + " ORDER BY "
                    + "pm_chat_member.created" + " DESC")
        Logger.d(TAG, "getAsyncAllPMChatList :: query :: $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor = database.rawQuery(selectQuery, arrayOf("%$searchName%"))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactBean = ChatMemberBean()
                // The cursor exposes the qualified pm_chat_member.rowid under the plain column
                // name rowid, which is what this lookup uses.
                contactBean.conversionId = cursor.getInt(cursor.getColumnIndex("rowid"))

                contactBean.contactType = cursor.getInt(cursor.getColumnIndex("member_type"))
                contactBean.userId = cursor.getInt(cursor.getColumnIndex("to_id"))
                contactBean.groupId = cursor.getInt(cursor.getColumnIndex("to_id"))
                contactBean.userDisplayName =
                    cursor.getString(cursor.getColumnIndex("display_name"))
                contactBean.ejjaberUserName =
                    cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                // The picture comes from pm_friend.user_image, not from pm_chat_member.profile_pic
                // as in the other readers.
                contactBean.userImage = cursor.getString(cursor.getColumnIndex("user_image"))
                contactBean.lastMessage = cursor.getString(cursor.getColumnIndex("last_message"))
                contactBean.isLeft = cursor.getInt(cursor.getColumnIndex("is_left")) == 1
                contactBean.isRequested = cursor.getInt(cursor.getColumnIndex("is_requested"))
                // The two block directions are kept apart. isBlocked means the current user
                // blocked the friend, and isBlockedbyReceiver means the friend blocked the current
                // user, both taken from pm_friend.
                contactBean.isBlocked = cursor.getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                contactBean.isBlockedbyReceiver =
                    cursor.getInt(cursor.getColumnIndex("is_blockedby_receiver")) == 1
                contactBean.time = cursor.getString(cursor.getColumnIndex("created"))
                // is_friend is not selected in this query, so every returned contact is marked as
                // a friend.
                contactBean.isFriend = true
                contactBean.unreadCounter = 0
                if (contactType != ChatMemberBean.CONTACT_TYPE_CONTACT || AppUtils.isStrNotNull(contactBean.ejjaberUserName)) {
                    chatList.add(contactBean)
                }
            } while (cursor.moveToNext())
        }
        genericDataBaseClass.closeDatabase(database)
        return chatList
    }

    /**
     * Saves the batch in background work and ignores the Boolean result of saveXMPPChatMessage.
     * databaseMessageCallback is read again in onPreExecute and onPostExecute, so the callback set
     * at each of those moments is the one notified.
     */
    fun addAsyXMPPMessage(chatMemberId: Int, messageBeanList: ArrayList<MessageBean>) {
        @SuppressLint("StaticFieldLeak")
        val saveMessagesTask = object :
            AsyncTask<String?, String?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (databaseMessageCallback != null) {
                    databaseMessageCallback?.onDatabaseInsertStarted()
                }
            }

            override fun doInBackground(vararg strings: String?): String {
                saveXMPPChatMessage(chatMemberId, messageBeanList)
                return ""
            }

            override fun onPostExecute(list: String) {
                super.onPostExecute(list)
                if (databaseMessageCallback != null) {
                    databaseMessageCallback?.onDatabaseInsertFinished()
                }
            }
        }
        saveMessagesTask.execute()
    }

    /**
     * Saves the messages of a conversation into the database, skipping date titles.
     */
    private fun saveXMPPChatMessage(chatMemberId: Int, messageBeanList: ArrayList<MessageBean>): Boolean {
        // As with the member batch, a transaction is opened only for more than one message.
        val isOpenTransaction = messageBeanList.size > 1
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.writableDatabase
        try {
            if (isOpenTransaction) {
                database.beginTransaction()
            }
            Logger.d(TAG, "saveXMPPChatMessage size - " + messageBeanList.size)

            for (messageBean in messageBeanList) {
                // A bean without a chatMessage throws here. The exception is caught below, the
                // method returns false, and on the transaction path the whole batch rolls back.
                val chatMessage = messageBean.chatMessage!!
                // Date separators that getAllXMPPChatMessage adds to loaded lists are matched
                // case-insensitively and never written back to the table.
                if (chatMessage.mimeType.equals(ChatMimeType.DATE_TITLE.toString(), true)) {
                    continue
                }
                val values = ContentValues().apply {
                    put("chat_member_id", chatMemberId)
                    put("stanza_id", chatMessage.stanzaId)
                    // The message id is stored as mam_id. Later reads sort and page by this column
                    // and pass it to AppUtils.getDateFrom as a Long, so it has to hold a numeric
                    // value.
                    put("mam_id", chatMessage.messageId)
                    put("mime_type", chatMessage.mimeType)
                    // The full JSON is stored as is. On read it is parsed back with Gson, and the
                    // id, stanza and mime type columns then override the parsed fields.
                    put("message", messageBean.jsonMessage)
                    put("is_send_by_me", chatMessage.userType)
                    put("is_sent", if (messageBean.isSent) 1 else 0)
                    put("is_delivered", if (messageBean.isDelivered) 1 else 0)
                    put("is_read", if (messageBean.isRead) 1 else 0)
                }
                // The insert result is ignored. A failed insert returns -1 without throwing, so
                // the rest of the batch is still committed.
                database.insert("pm_chat_messages", null, values)
            }
            if (isOpenTransaction) {
                database.setTransactionSuccessful()
            }
            return true
        } catch (e: Exception) {
            Logger.d(TAG, "Exception chat message table : " + e.message)
            return false
        } finally {
            // Only the transaction path ends the transaction and closes the database, and only
            // while the database is still open.
            if (isOpenTransaction && database != null) {
                if (database.isOpen) {
                    database.endTransaction()
                    genericDataBaseClass.closeDatabase(database)
                }
            }
        }
    }

    /**
     * Returns the rowid of the first member row matching the user and target, or 0 when there is
     * none or the read fails. member_type is not part of the filter, so a contact and a group with
     * the same id both match, and the first row returned is used.
     */
    fun getConversationId(userId: Int, toId: Int): Int {
        var conversationId = 0
        val selectQuery: String = ("SELECT  rowid FROM "
                + "pm_chat_member"
                + " WHERE "
                + "user_id" + " = " + userId
                + " AND "
                + "to_id" + " = " + toId)

        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        try {
            if (cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    conversationId = cursor.getInt(cursor.getColumnIndex("rowid"))
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "getConversationId - sqlexception found - " + e.message)
        } finally {
            cursor.close()
        }

        return conversationId
    }


    /**
     * execute async task to get all chat message
     */
    fun getAsyncAllXMPPChatMessage(
        myUserId: Int,
        chatMemberId: String,
        lastMessageId: String,
        limit: Int,
        callBack: XMPPLocalDataBaseMessageCallBack
    ) {
        // The list is loaded through getAllXMPPChatMessage, so the paging state in isZero and
        // preDates applies. The callback gets onLoadingStart first.
        @SuppressLint("StaticFieldLeak")
        val loadMessagesTask = object :
            AsyncTask<String?, String?, ArrayList<MessageBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                callBack.onLoadingStart()
            }

            override fun doInBackground(vararg strings: String?): ArrayList<MessageBean> {
                return getAllXMPPChatMessage(myUserId, chatMemberId, lastMessageId, limit)
            }

            override fun onPostExecute(list: ArrayList<MessageBean>) {
                super.onPostExecute(list)

                if (callBack != null) {
                    // An empty page maps to onNoRecordFound, and any other page goes to onSuccess.
                    if (list.isEmpty()) callBack.onNoRecordFound() else callBack.onSuccess(list)
                }
            }
        }
        loadMessagesTask.execute()
    }

    /**
     * Returns up to limit messages of one conversation, newest mam_id first, with date-title beans
     * between days. Example with limit 20: an empty lastMessageId queries mam_id > 0 and returns
     * the newest 20. A lastMessageId of 1500 queries mam_id < 1500 for the next older page. With
     * isZero set, the same id queries mam_id > 1500 instead.
     */
    fun getAllXMPPChatMessage(
        myUserId: Int,
        chatMemberId: String,
        lastMessageId: String,
        limit: Int
    ): ArrayList<MessageBean> {
        val messageBeanList = ArrayList<MessageBean>()

        // without a last message id, load from the start
        val messageId = if (AppUtils.isStrNotNull(lastMessageId)) lastMessageId else "0"
        // A non-empty id pages backwards with "<". Paired with the "0" substitute above, an empty
        // id uses "> 0" to start from the newest rows.
        val lastMessageIdMark = if (AppUtils.isStrNotNull(lastMessageId)) "<" else ">"

        // get all chat messages...
        val selectQuery = ("SELECT a.mam_id, a.stanza_id, a.mime_type, a.message, a.is_send_by_me, a.is_sent, a.is_delivered, a.is_read FROM "
                + "pm_chat_messages" + " a join " + "pm_chat_member" + " b ON a."
                + "chat_member_id" + " = b.rowid" + " WHERE a."
                + "chat_member_id" + " = " + chatMemberId + " AND a."
                + "mam_id" + " " + (if (isZero) ">" else lastMessageIdMark) + " " + messageId
                + " ORDER BY a."
                + "mam_id" + " DESC" + "  LIMIT " + limit)
        Logger.d(TAG, "getAllXMPPChatMessage : query  - $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        val cursorCount = cursor.count
        if (cursorCount > 0) {
            cursor.moveToFirst()
            val gson = Gson()
            do {
                val messageJson = cursor.getString(cursor.getColumnIndex("message"))
                // The stored JSON becomes the ChatMessage. The lines below then overwrite
                // messageId, stanzaId and mimeType with the column values, so the columns take
                // precedence over the JSON.
                val message = gson.fromJson(
                    messageJson,
                    MessageBean.ChatMessage::class.java
                )
                message.messageId =
                    "" + cursor.getString(cursor.getColumnIndex("mam_id"))
                message.stanzaId =
                    cursor.getString(cursor.getColumnIndex("stanza_id"))
                message.mimeType =
                    cursor.getString(cursor.getColumnIndex("mime_type"))
                // Ownership is decided by comparing the sender id inside the JSON with myUserId.
                // The is_send_by_me column is selected but not consulted for this.
                if (myUserId == message.userIdSender) {
                    message.userType = MessageBean.USER_TYPE_MY
                } else {
                    message.userType = MessageBean.USER_TYPE_OTHER
                }
                // The mam_id is turned into a date once. It then gives the clock text shown on the
                // message in "hh:mm a" form and the day key in "MMMM dd, yyyy" form that is used
                // for grouping.
                val messageDate =
                    AppUtils.getDateFrom(message.messageId.toLong())
                message.time = AppUtils.getTimeFormatFromDate(
                    messageDate,
                    "hh:mm a"
                )
                val messageDateStr = AppUtils.getTimeFormatFromDate(
                    messageDate,
                    "MMMM dd, yyyy"
                )

                // insert a date title whenever the day changes
                if (!preDates.isEmpty()) {
                    // Rows arrive newest-first, so the stored day belongs to the newer neighbour.
                    // When messages of day B follow messages of the later day A, the first B
                    // message triggers a title carrying A's day, placed after A's messages and
                    // before B's.
                    val lastDateTimeStr = preDates[preDates.size - 1]
                    if (!lastDateTimeStr.equals(messageDateStr, ignoreCase = true)) {
                        val newMessageBean = MessageBean()
                        val newChatMessage = MessageBean.ChatMessage()
                        newChatMessage.time = lastDateTimeStr
                        newChatMessage.mimeType = ChatMimeType.DATE_TITLE.toString()
                        newMessageBean.chatMessage = newChatMessage
                        messageBeanList.add(newMessageBean)
                    }
                }
                // Every message row is recorded, including the one that just triggered a title.
                // The first row of the next page is therefore compared with the last day of this
                // page.
                preDates.add(messageDateStr)

                val messageBean = MessageBean()
                messageBean.isSent =
                    cursor.getInt(cursor.getColumnIndex("is_sent")) == 1
                messageBean.isDelivered =
                    cursor.getInt(cursor.getColumnIndex("is_delivered")) == 1
                messageBean.jsonMessage = messageJson
                // Only the sent and delivered flags are restored from their columns, and the
                // delivered flag is copied onto the chat message as well.
                message.isDelivered = messageBean.isDelivered

                messageBean.chatMessage = message
                messageBeanList.add(messageBean)
            } while (cursor.moveToNext())

            // oldest page reached: add the date title of the oldest message
            if (cursorCount < limit && !isZero && !messageBeanList.isEmpty()) {
                // Inside the loop a title is always added before its message, so the last element
                // here is a real message and its chatMessage is set.
                val messageBean = messageBeanList[messageBeanList.size - 1]
                val chatMessage = messageBean.chatMessage!!
                val chatMessageId = chatMessage.messageId
                if (AppUtils.isStrNotNull(chatMessageId)) {
                    val firstDateTimeStr = AppUtils.getTimeFormatFromDate(
                        AppUtils.getDateFrom(chatMessageId.toLong()),
                        "MMMM dd, yyyy"
                    )
                    val newMessageBean = MessageBean()
                    val newChatMessage = MessageBean.ChatMessage()
                    newChatMessage.time = firstDateTimeStr
                    newChatMessage.mimeType = ChatMimeType.DATE_TITLE.toString()
                    newMessageBean.chatMessage = newChatMessage
                    messageBeanList.add(newMessageBean)
                }
            }
        }
        genericDataBaseClass.closeDatabase(database)
        return messageBeanList
    }

    /**
     * Collects unsent messages across every conversation, excluding those marked DELETED, in
     * ascending mam_id order so the oldest comes first. Each one carries its conversation's target
     * id and xmpp name.
     */
    fun getAllUnsentMessages(
        myUserId: Int
    ): ArrayList<MessageBean> {
        val messageBeanList = ArrayList<MessageBean>()

        // get all unsent chat messages...
        val selectQuery = ("SELECT a.mam_id, a.stanza_id, a.mime_type, a.message, b.to_id, b.xmpp_user_name FROM "
                + "pm_chat_messages" + " a join " + "pm_chat_member" + " b ON a."
                + "chat_member_id" + " = b.rowid" + " WHERE a."
                + "is_sent" + " = 0" + " AND a."
                + "mime_type" + " !=  \"" + ChatMimeType.DELETED + "\" " +
                " ORDER BY a."
                + "mam_id" + " ASC")
        Logger.d(TAG, "getAllUnsentMessages : query  - $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor = database.rawQuery(selectQuery, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val gson = Gson()
            do {
                val messageJson = cursor.getString(cursor.getColumnIndex("message"))
                val message = gson.fromJson(
                    messageJson,
                    MessageBean.ChatMessage::class.java
                )
                message.messageId =
                    "" + cursor.getString(cursor.getColumnIndex("mam_id"))
                message.stanzaId =
                    cursor.getString(cursor.getColumnIndex("stanza_id"))


                // The sender id in the JSON decides whether a message belongs to the current user,
                // the same way it does in the paged loader.
                if (myUserId == message.userIdSender) {
                    message.userType = MessageBean.USER_TYPE_MY
                } else {
                    message.userType = MessageBean.USER_TYPE_OTHER

                }
                message.time = AppUtils.getTimeFormatFromDate(
                    AppUtils.getDateFrom(message.messageId.toLong()),
                    "hh:mm a"
                )

                val messageBean = MessageBean()
                messageBean.jsonMessage = messageJson
                messageBean.chatMessage = message
                // The receiver is copied from the joined member row, with to_id read as a String,
                // so each bean knows its destination without a second lookup.
                messageBean.ejjaberUserName =
                    cursor.getString(cursor.getColumnIndex("xmpp_user_name"))
                messageBean.receiverId =
                    cursor.getString(cursor.getColumnIndex("to_id"))
                messageBeanList.add(messageBean)
            } while (cursor.moveToNext())
        }
        genericDataBaseClass.closeDatabase(database)
        return messageBeanList
    }

    /**
     * On SQLException the message table is recreated and the error logged. The empty list that
     * results is reported as onNoRecordFound.
     */
    fun getAsyncAllUnsentMessages(myUserId: Int, callBack: XMPPLocalDataBaseMessageCallBack) {
        @SuppressLint("StaticFieldLeak")
        val unsentMessagesTask = object :
            AsyncTask<String?, String?, ArrayList<MessageBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                callBack.onLoadingStart()
            }

            override fun doInBackground(vararg strings: String?): ArrayList<MessageBean> {
                var list = ArrayList<MessageBean>()
                try {
                    list = getAllUnsentMessages(myUserId)
                } catch (e: SQLException) {
                    DatabaseHelper.getInstance(PortalApp.context).createChatMessageTable()
                    ErrorHandler.errorLog(
                        PortalApp.context,
                        "getAsyncAllUnsentMessages",
                        javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                }
                return list
            }

            override fun onPostExecute(list: ArrayList<MessageBean>) {
                super.onPostExecute(list)

                if (callBack != null) {
                    if (list.isEmpty()) callBack.onNoRecordFound() else callBack.onSuccess(list)
                }
            }
        }
        unsentMessagesTask.execute()
    }

    /**
     * mark the messages with the given stanza ids as deleted
     *
     * @param stanzaIds comma separated stanza ids
     */
    fun deleteMessageFromList(stanzaIds: String) {
        // Ids are normalised by splitIdList. An input with no usable id returns before any SQL
        // runs.
        val ids = splitIdList(stanzaIds)
        if (ids.isEmpty()) {
            return
        }
        // One placeholder is used per id. For example, "a, b" gives "stanza_id in  (?,?)" with
        // arguments a and b. The rows are kept and only relabelled as DELETED, which
        // getAllUnsentMessages then skips.
        val whereClause: String = ("stanza_id" + " in " + " ("
                + ids.joinToString(",") { "?" } + ")")
        val contactValues = ContentValues()
        contactValues.put("mime_type", ChatMimeType.DELETED.toString())

        Logger.d(
            TAG,
            "deleteMessagesFromLocal :: $whereClause"
        )
        updateMessages(contactValues, whereClause, ids)
    }

    /**
     * Works the same way as deleteMessageFromList, but matches the ids against mam_id.
     */
    fun deleteMessageFromMamIds(mamIds: String) {
        val ids = splitIdList(mamIds)
        if (ids.isEmpty()) {
            return
        }
        val whereClause: String = ("mam_id" + " in " + " ("
                + ids.joinToString(",") { "?" } + ")")
        val contactValues = ContentValues()
        contactValues.put("mime_type", ChatMimeType.DELETED.toString())

        Logger.d(
            TAG,
            "deleteMessageFromMamIds :: $whereClause"
        )
        updateMessages(contactValues, whereClause, ids)
    }

    /**
     * Splits on commas, trims each piece, removes one pair of single quotes while turning doubled
     * single quotes into one, or strips surrounding double quotes, and drops empty pieces.
     * Example: "'ab''c', \"d\", e ," gives ab'c, d and e. The split happens before unquoting, so a
     * quoted id that contains a comma becomes two pieces.
     */
    private fun splitIdList(ids: String): Array<String> =
        ids.split(",")
            .map { id ->
                val trimmed = id.trim()
                // The length check stops a lone single quote from counting as both the opening and
                // the closing quote. Such a piece falls through to the double-quote branch and
                // stays unchanged.
                if (trimmed.length >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
                    trimmed.substring(1, trimmed.length - 1).replace("''", "'")
                } else {
                    trimmed.removeSurrounding("\"")
                }
            }
            .filter { it.isNotEmpty() }
            .toTypedArray()

    /**
     * The ids are passed as bound arguments to the given where clause. A SQLException is logged
     * and swallowed, the updated row count is discarded, and the database is released in every
     * case.
     */
    private fun updateMessages(values: ContentValues, whereClause: String, args: Array<String>) {
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.writableDatabase
        try {
            database.update("pm_chat_messages", values, whereClause, args)
        } catch (e: SQLException) {
            Logger.d(TAG, "updateMessages - sqlexception found - " + e.message)
        } finally {
            genericDataBaseClass.closeDatabase(database)
        }
    }

    /**
     * Sets the conversation's last_message, which may be null, on the member row with that rowid.
     * The method returns whatever DatabaseHelper.updateRow returns.
     */
    fun updateMessageAsDeleted(conversationId: Int, lastMessage: String?): Int {
        val contactValues = ContentValues()
        contactValues.put("last_message", lastMessage)
        val whereClause = ("rowid" + " in "
                + " (" + conversationId + ")")
        Logger.d(
            TAG,
            "deleteConversation :: $whereClause - $contactValues"
        )
        return DatabaseHelper.getInstance(context)
            .updateRow("pm_chat_member", contactValues, whereClause)
    }

    /**
     * delete all message from local database
     *
     * @param conversationId comma separated conversation ids
     */
    fun deleteMessagesFromConversationId(conversationId: String): Long {
        // The id text is inserted verbatim, so "3,4" gives "chat_member_id in  (3,4)". Unlike the
        // mime-type relabelling, this removes the message rows.
        val whereClause =
            "chat_member_id in  (" + conversationId + ")"
        return DatabaseHelper.getInstance(context)
            .deleteRecordByCustomQuery("pm_chat_messages", whereClause).toLong()
    }


    /**
     * update conversation Id last delete message Id and make is_deleted true
     */
    @Throws(SQLException::class)
    fun updateConversationId(conversationId: String): Long {
        // The id from AppUtils.getMessageId is saved as last_delete_message_id.
        // getLastConversationTimeStamp reads it back later.
        val messageId = AppUtils.getMessageId()
        val contactValues = ContentValues()
        contactValues.put("last_delete_message_id", messageId)
        // is_deleted = 1 hides the row from every list query, which all require is_deleted <= 0. A
        // later addAllChatMemberList call for the same member sets it back to 0.
        contactValues.put("is_deleted", 1)
        // conversationId is inserted as text and can hold several comma-separated rowids.
        val whereClause = ("rowid" + " in "
                + " (" + conversationId + ")")
        Logger.d(
            TAG,
            "deleteConversation :: $whereClause - $contactValues"
        )
        return DatabaseHelper.getInstance(context)
            .updateRow("pm_chat_member", contactValues, whereClause).toLong()
    }

    /**
     * get conversation timestamp to remove all as same timestamp from server
     */
    @Throws(SQLException::class)
    fun getLastConversationTimeStamp(loginUserId: Int, toUserId: Int): Long {
        // Stays 0 when no member row matches or when the read throws. Any exception is logged
        // rather than thrown, despite the declared SQLException.
        var lastDeleteMessageId = 0L
        val selectQuery =
            "SELECT last_delete_message_id FROM pm_chat_member WHERE user_id = $loginUserId AND to_id = $toUserId"
        Logger.d(TAG, "getLastConversationTimeStamp - $selectQuery")
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor: Cursor? = database.rawQuery(selectQuery, null)
        try {
            if (cursor!!.count > 0) {
                if (cursor.moveToFirst()) {
                    lastDeleteMessageId = cursor.getLong(cursor.getColumnIndex("last_delete_message_id"))
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "getLastConversationTimeStamp - sqlexception found - " + e.message)
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "getLastConversationTimeStamp - conversionId - $lastDeleteMessageId")
        return lastDeleteMessageId
    }

    /**
     * check friend is blocked or not
     */
    fun isFriendBlockedByMe(myUserId: Int, friendUserId: Int): Boolean {
        // Stays false when pm_friend has no row for the pair. Any non-zero stored value counts as
        // blocked. Exceptions from the query are not caught here, and the cursor is closed in
        // finally.
        var isBlocked = false
        val selectQuery =
            "SELECT is_block_by_me FROM pm_friend WHERE user_id = $myUserId AND friend_user_id = $friendUserId"
        Logger.d(TAG, "isFriendBlockedByMe -> $selectQuery")
        var cursor: Cursor? = null
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        try {
            cursor = database.rawQuery(selectQuery, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                isBlocked =
                    cursor.getInt(cursor.getColumnIndex("is_block_by_me")) != 0
            }
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "cursor blocked -> $isBlocked")
        return isBlocked
    }

    /**
     * check blocked by receiver or not
     */
    fun isUserBlockedByReceiver(myUserId: Int, friendUserId: Int): Boolean {
        // Reads the opposite direction from isFriendBlockedByMe, and follows the same rules for a
        // missing row, non-zero values and exceptions.
        var isBlocked = false
        val selectQuery =
            "SELECT is_blockedby_receiver FROM pm_friend WHERE user_id = $myUserId AND friend_user_id = $friendUserId"
        Logger.d(TAG, "isUserBlockedByReceiver -> $selectQuery")
        var cursor: Cursor? = null
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        try {
            cursor = database.rawQuery(selectQuery, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                isBlocked =
                    cursor.getInt(cursor.getColumnIndex("is_blockedby_receiver")) != 0
            }
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "cursor blockedbyreceiveerblocked -> $isBlocked")
        return isBlocked
    }

    /**
     * archived all chat list count for current logged in user
     */
    fun getArchiveCount(myUserId: Int): Int {
        var count = 0
        // This requires is_deleted = 0 exactly, whereas the archive list uses is_deleted <= 0, so
        // a row with a negative value appears in the list but not in this count. The COUNT alias
        // is what the cursor lookup below reads.
        val selectQuery = ("SELECT " + "count(*)" + " AS COUNT" + " FROM "
                + "pm_chat_member" + " WHERE "
                + "is_archived" + " = 1 AND " + "is_deleted" + " = 0 AND "
                + "user_id" + " = " + myUserId)
        Logger.d(TAG, "getLastConversationTimeStamp -> $selectQuery")
        var cursor: Cursor? = null
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        try {
            cursor = database.rawQuery(selectQuery, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                count = cursor.getInt(cursor.getColumnIndex("COUNT"))
            }
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "cursor count -> $count")
        return count
    }

    /**
     * move chat to archive (status 1) or back to recent chats (status 0)
     */
    fun setArchiveStatus(myUserId: Int, toUserId: Int, status: Int): Int {
        // The update matches every member type with this target id for the user.
        val whereClause = ("user_id" + " = " + myUserId
                + " AND " + "to_id" + " = " + toUserId)
        val contactValues = ContentValues()
        contactValues.put("is_archived", status)
        Logger.d(
            TAG,
            "setArchiveStatus where -> $whereClause , values -> $contactValues"
        )
        // Returns the DatabaseHelper.updateRow result for the change.
        return DatabaseHelper.getInstance(context)
            .updateRow("pm_chat_member", contactValues, whereClause)
    }


    /**
     * return the stanza id of the last message of the given chat user id
     */
    fun getLastMessageStanzaId(toId: String): String? {
        // toId is inserted as text, and the filter does not check user_id. The newest mam_id
        // across every member row with that target wins, and the method returns null when no
        // message exists.
        var lastMessageStanzaId: String? = null
        val selectQuery =
            ("SELECT a."
                    + "stanza_id" + " FROM "
                    + "pm_chat_messages" + " a join "
                    + "pm_chat_member" + " b ON a."
                    + "chat_member_id" + " = b.rowid"
                    + " WHERE b."
                    + "to_id" + " = " + toId
                    + " ORDER BY a."
                    + "mam_id" + " DESC  LIMIT 1")
        Logger.d(TAG, "getLastMessageStanzaId -> $selectQuery")
        var cursor: Cursor? = null
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        try {
            cursor = database.rawQuery(selectQuery, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                lastMessageStanzaId =
                    cursor.getString(cursor.getColumnIndex("stanza_id"))
            }
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "getLastMessageStanzaId lastStanzaId -> $lastMessageStanzaId")
        return lastMessageStanzaId
    }

    /**
     * mark the messages of the conversation owning the given stanza as delivered
     */
    fun setMessageAsDelivered(stanza: String) {
        // Every message of the conversation that owns this stanza is marked delivered, not only
        // the stanza itself. When the stanza is unknown the lookup returns 0, and the update
        // targets chat_member_id = 0.
        val whereClause = ("chat_member_id" + " = "
                + getChatMemberIdFromStanzaId(stanza))
        val contactValues = ContentValues()
        contactValues.put("is_delivered", 1)
        Logger.d(
            TAG,
            "setMessageAsDelivered where -> $whereClause , values -> $contactValues"
        )
        DatabaseHelper.getInstance(context)
            .updateRow("pm_chat_messages", contactValues, whereClause)
    }

    @Throws(SQLException::class)
    fun getChatMemberIdFromStanzaId(stanza: String): Long {
        var conversionId: Long = 0
        val selectQuery =
            "SELECT chat_member_id FROM " + "pm_chat_messages" +
                    " WHERE stanza_id = ?"
        Logger.d(
            TAG,
            "getChatMemberIdFromStanzaId - $selectQuery"
        )
        val genericDataBaseClass: DatabaseHelper = DatabaseHelper.getInstance(context)
        val database = genericDataBaseClass.readableDatabase
        val cursor: Cursor? = database.rawQuery(selectQuery, arrayOf(stanza))
        try {
            if (cursor!!.count > 0) {
                if (cursor.moveToFirst()) {
                    conversionId =
                        cursor.getLong(cursor.getColumnIndex("chat_member_id"))
                }
            }
        } catch (e: Exception) {
            Logger.d(
                TAG,
                "getChatMemberIdFromStanzaId - sqlexception found - " + e.message
            )
        } finally {
            cursor?.close()
        }
        Logger.d(TAG, "getChatMemberIdFromStanzaId - conversionId - $conversionId")
        return conversionId
    }

    /**
     * Callers subclass this and override only the open hooks. The non-open members have empty
     * final bodies, so calls to them do nothing and subclasses cannot change that.
     */
    abstract class XMPPLocalDataBaseMessageCallBack {
        open fun onDatabaseInsertStarted() {}
        open fun onLoadingStart() {}
        open fun onDatabaseInsertFinished() {}
        fun onUpdateRecord() {}
        fun onDatabaseInsertFinished(lastInsertedId: Long) {}
        fun onAPICallStarted() {}
        fun onAPICallFinished() {}
        open fun onSuccess(messageBeanArrayList: ArrayList<MessageBean>) {}
        open fun onNoRecordFound() {}
    }

    /**
     * Every hook is abstract, so each implementer has to handle loading, results and the empty
     * case of the chat-list loaders.
     */
    abstract class XMPPLocalDataBaseMemberCallBack {
        abstract fun onLoadingStart()
        abstract fun onSuccessChatList(list: ArrayList<ChatMemberBean?>?)
        abstract fun onNoRecordFound()
    }

    companion object {
        /**
         * Used as the log tag by every Logger.d call in this class that does not pass its own
         * literal.
         */
        private val TAG: String = XMPPLocalStorageChat::class.java.simpleName
    }
}
