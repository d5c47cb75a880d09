/*
 * Loads stored chat messages for one conversation page by page, and replaces or appends messages
 * in the pm_chat_message_list table, each step on an AsyncTask. Reads report through
 * LocalDataBaseCallBack on the main thread, while writes only log and report nothing back. Both
 * route all SQL through DatabaseHelper.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.os.AsyncTask

import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.utils.Logger

class LocalStorageChatMessages(private val context: Context) {

    fun getChatMsgFromDB(
        userId: Int,
        pageNumber: Int,
        receiverId: Int,
        contactType: Int,
        chatId: Int,
        localDataBaseCallBack: LocalDataBaseCallBack,
    ) {
        object : AsyncTask<String?, String?, ArrayList<ChatMessageBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ChatMessageBean> {
                return DatabaseHelper.getInstance(context).getAllPMChatMsgList(
                    userId,
                    pageNumber,
                    receiverId,
                    contactType,
                    chatId
                )
            }

            /**
             * Unlike the member loader, there is no short-page check: any non-empty page goes to
             * onSuccessChatMsgList. An empty first page calls onNoRecordFound, and
             * onDataLoadingFinished fires only when a later page comes back empty.
             */
            override fun onPostExecute(result: ArrayList<ChatMessageBean>) {
                super.onPostExecute(result)
                Logger.e(TAG, "db group size ::::: " + result.size)
                if (result.size > 0) {
                    localDataBaseCallBack.onSuccessChatMsgList(pageNumber, result)
                } else {
                    if (pageNumber <= 1) {
                        localDataBaseCallBack.onNoRecordFound()
                    } else {
                        localDataBaseCallBack.onDataLoadingFinished()
                    }
                }
            }
        }.execute()
    }

    /**
     * The background task passes the context parameter, not the class property, to DatabaseHelper.
     */
    fun addDataInPMChatMsgTable(
        context: Context,
        userId: Int,
        list: ArrayList<ChatMessageBean>,
        receiverId: Int,
        contactType: Int,
        isOldRemoveRequire: Boolean
    ) {
        object : AsyncTask<String?, String?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMNotificationTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String?): String {
                Logger.e(TAG, "isOldRemoveRequire :: $isOldRemoveRequire")
                // The delete and the insert run in the same doInBackground, so the conversation's
                // old rows are gone before the new list is added. With isOldRemoveRequire false,
                // the list is added on top of what is already stored.
                if (isOldRemoveRequire) {
                    Logger.e(TAG, "in Delete Query")
                    val whereClause: String
                    // contact type 1 is a friend chat, anything else a group chat
                    if (contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
                        // Friend chats match on chat_user_id and groups on chat_group_id. For
                        // example, receiverId 7, contactType 1 and userId 3 give chat_user_id = 7
                        // AND contact_type = 1 AND user_id = 3.
                        whereClause =
                            "chat_user_id = " + receiverId + " AND " +
                            "contact_type = " + contactType + " AND user_id = " + userId
                    } else {
                        whereClause =
                            "chat_group_id = " + receiverId + " AND " +
                                    "contact_type = " + contactType + " AND user_id = " + userId
                    }
                    Logger.d(
                        TAG,
                        "delete old chat msg before install new chat msg :: $whereClause"
                    )
                    DatabaseHelper.getInstance(context).deleteRecordByCustomQuery(
                        "pm_chat_message_list",
                        whereClause
                    )
                }

                DatabaseHelper.getInstance(context).addAllChatMessages(
                    userId, list,
                    receiverId,
                    contactType
                )

                // The returned string only goes to onPostExecute, which logs and ignores it.
                return ""
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                Logger.d(TAG, "addDataInPMNotificationTable :: onPostExecute")
            }
        }.execute()
    }

    abstract class LocalDataBaseCallBack {
        abstract fun onSuccessChatMsgList(pageNumber: Int, data: ArrayList<ChatMessageBean>)

        abstract fun onNoRecordFound()

        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onDataLoadingFinished()
    }

    companion object {
        /**
         * Both anonymous AsyncTasks use this through the companion object.
         */
        val TAG: String = LocalStorageChatMessages::class.java.simpleName

        const val CHAT_FRIEND_50 = 50
    }
}
