/*
 * Reads one user's friends and groups from the local SQLite store and reports them through
 * LocalDataBaseCallBack. Each loader starts an AsyncTask: onPreExecute and onPostExecute run on
 * the main thread, and between them doInBackground queries DatabaseHelper off the main thread.
 * onPostExecute then turns the row count into calls to onSuccessFriendList, onDataLoadingFinished
 * or onNoRecordFound. getAllFriendGroupMember runs the combined friend-and-group query
 * synchronously, and getFriendGroupFromDB calls it.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask

import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.utils.Logger

class LocalStorageChatMember(private val context: Context) {

    private val TAG = LocalStorageChatMember::class.java.simpleName
    /**
     * Loads one page in the background. isOneToOne picks friends or groups. A null searchName is
     * passed on as an empty search.
     */
    fun getFriendFromDB(
        isOneToOne: Boolean, userId: Int, pageNumber: Int, searchName: String?,
        localDataBaseCallBack: LocalDataBaseCallBack
    ) {
        object : AsyncTask<String?, String?, ArrayList<ChatMemberBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ChatMemberBean> {
                return if (isOneToOne) {
                    // The !! throws NullPointerException on the worker thread if getInstance
                    // returns null.
                    DatabaseHelper.getInstance(context)!!
                        .getAllChatMember(userId, pageNumber, searchName ?: "")
                } else {
                    DatabaseHelper.getInstance(context)!!
                        .getAllChatGroup(userId, pageNumber, searchName ?: "")
                }
            }

            override fun onPostExecute(result: ArrayList<ChatMemberBean>) {
                super.onPostExecute(result)
                // A page under 200 rows is taken as the last one, so the end is signalled before
                // the data arrives. For example, 150 rows gives onDataLoadingFinished then
                // onSuccessFriendList, while exactly 200 rows gives only onSuccessFriendList, so
                // more pages may still be requested.
                if (result.size > 0) {
                    if (result.size < 200) {
                        localDataBaseCallBack.onDataLoadingFinished()
                    }
                    localDataBaseCallBack.onSuccessFriendList(pageNumber, result)
                } else {
                    // An empty first page means there is nothing to show, while an empty later
                    // page just ends paging; for example, page 3 with no rows calls
                    // onDataLoadingFinished.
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
     * Loads the whole combined list as one page, so the callbacks always carry page 1. Unlike
     * getFriendFromDB, the data is delivered before onDataLoadingFinished.
     */
    fun getFriendGroupFromDB(userId: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String?, String?, ArrayList<ChatMemberBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(1)
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ChatMemberBean> {
                return getAllFriendGroupMember(userId)
            }

            override fun onPostExecute(result: ArrayList<ChatMemberBean>) {
                super.onPostExecute(result)
                if (result.size > 0) {
                    localDataBaseCallBack.onSuccessFriendList(1, result)
                    localDataBaseCallBack.onDataLoadingFinished()
                } else {
                    localDataBaseCallBack.onNoRecordFound()
                }
            }
        }.execute()
    }

    /**
     * Blocks the calling thread while the query runs; getFriendGroupFromDB calls it from
     * doInBackground.
     */
    fun getAllFriendGroupMember(userId: Int): ArrayList<ChatMemberBean> {
        val arrList = ArrayList<ChatMemberBean>()
        // Friends (contact_type 1) and groups (contact_type 2) in one list, sorted by name
        val query: String =
            ("SELECT  friend_user_id,display_name,user_image,xmpp_user_name,is_block_by_me,1 AS contact_type FROM pm_friend WHERE user_id = " + userId + " UNION ALL SELECT  group_id,group_name,group_icon,'' AS xmpp_user_name,'false' AS is_block_by_me,2 AS contact_type FROM pm_group WHERE user_id = " + userId + " ORDER BY group_name COLLATE NOCASE ASC")
        Logger.d("getAllFriendGroupMember", "getAllFriendGroupMember :: query :: $query")
        val databaseHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        val db: SQLiteDatabase = databaseHelper.getWritableDatabase()!!
        val cursor = db.rawQuery(query, null)
        // With no rows the list stays empty and moveToFirst is skipped.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val friend_group_bean = ChatMemberBean()
                friend_group_bean.contactType = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            "contact_type"
                        )
                    )
                )
                // UNION ALL takes its column names from the first SELECT. Group rows therefore put
                // group_id here, group_name into display_name and group_icon into user_image.
                friend_group_bean.userId = cursor.getInt(cursor.getColumnIndex("friend_user_id"))
                friend_group_bean.userDisplayName = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            "display_name"
                        )
                    )
                )
                friend_group_bean.userImage = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            "user_image"
                        )
                    )
                )
                // Group rows carry an empty string here.
                friend_group_bean.ejjaberUserName = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            "xmpp_user_name"
                        )
                    )
                )
                Logger.e(
                    TAG, "value ::: " + cursor
                        .getInt(cursor.getColumnIndex("is_block_by_me"))
                )

                // Only a value read as 1 marks the contact as blocked. The literal text 'false' on
                // group rows reads as 0 through getInt, so groups are never blocked.
                friend_group_bean.isBlocked = (
                    cursor
                        .getInt(cursor.getColumnIndex("is_block_by_me")) == 1
                )
                arrList.add(friend_group_bean)
            } while (cursor.moveToNext())
        }
        // The database goes back to the helper only after every row has been copied into beans.
        val dbHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        dbHelper.closeDatabase(db)
        return arrList
    }


    /**
     * onSuccessFriendList has an empty default body, so a subclass may leave it out; the other
     * three must be implemented.
     */
    abstract class LocalDataBaseCallBack {

        open fun onSuccessFriendList(
            pageNumber: Int,
            contactBeanArrayList: ArrayList<ChatMemberBean>
        ) {
        }

        public abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onNoRecordFound()
        abstract fun onDataLoadingFinished()
    }
}
