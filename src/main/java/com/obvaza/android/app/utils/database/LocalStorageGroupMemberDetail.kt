/*
 * Stores the members of one group, with each member's call status, in the pm_group_detail table
 * and reads them back by user and group. getGroupDetailFromDB runs getAllGroupMemberList in an
 * AsyncTask and reports to a LocalDataBaseCallBack. addDataInPMGroupMemberTable can first clear
 * the rows for that user and group, then writes the list through addAllGroupMemberList inside one
 * transaction. Both getAllGroupMemberList and addAllGroupMemberList open a database from
 * DatabaseHelper and pass it back to DatabaseHelper.closeDatabase when they finish.
 */
package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask

import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.utils.Logger

import java.util.ArrayList

class LocalStorageGroupMemberDetail(private val context: Context) {


    companion object {
        private val TAG = LocalStorageGroupMemberDetail::class.java.simpleName
        const val CHAT_FRIEND_50 = 50
    }

    fun getGroupDetailFromDB(userId:Int,groupId:Int,localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String, String, ArrayList<GroupCallStatusBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // The groupId goes into the slot the callback names pageNumber, and it is passed
                // again with the results.
                localDataBaseCallBack.onLoadingStart(groupId)
            }

            override fun doInBackground(vararg strings: String): ArrayList<GroupCallStatusBean> {
                return getAllGroupMemberList(userId,groupId)
            }

            override fun onPostExecute(callStatusList: ArrayList<GroupCallStatusBean>) {
                super.onPostExecute(callStatusList)
                // An empty result calls onDataLoadingFinished; this method never calls
                // onNoRecordFound.
                if (callStatusList.size > 0) {
                    localDataBaseCallBack.onSuccessGroupMemberList(groupId, callStatusList)
                } else {
                    localDataBaseCallBack.onDataLoadingFinished()
                }
            }
        }.execute()
    }

    /**
     * The context parameter shadows the class's context and is used, with a non-null assertion,
     * only for the delete. The inserts go through the class's context via addAllGroupMemberList.
     */
    fun addDataInPMGroupMemberTable(context: Context?,userId:Int,groupId:Int,groupCallStatusBeans: ArrayList<GroupCallStatusBean>,isOldRemoveRequire: Boolean) {
        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMGroupDetailTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {
                // With isOldRemoveRequire true, this user's rows for the group are removed first,
                // so the stored list is replaced. With false, the rows go through the
                // insert-or-update loop on top of what is already stored.
                if (isOldRemoveRequire) {
                    val whereClause = "user_id = "+userId+" AND " + "group_id = "+groupId
                    Logger.d(TAG, "delete old group Detail before install new list :: $whereClause")
                    DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_group_detail", whereClause)
                }
                addAllGroupMemberList(userId,groupId,groupCallStatusBeans)
                return null
            }

            override fun onPostExecute(aVoid: String?) {
                super.onPostExecute(aVoid)
                Logger.d(TAG, "addDataInPMGroupDetailTable :: onPostExecute")
            }
        }.execute()
    }

    //Add Multiple records into DB
    private fun addAllGroupMemberList(userId:Int,groupId:Int,groupCallStatusBeans: ArrayList<GroupCallStatusBean>): Boolean {
        // Returns false if any exception interrupts the loop. In that case
        // setTransactionSuccessful is skipped, and endTransaction rolls back every row written in
        // this call.
        val objSQLHelper = DatabaseHelper.getInstance(context)
        var isSuccess = true
        val db = objSQLHelper!!.writableDatabase
        // Create and/or open the database for writing
        db!!.beginTransaction()
        try {
            // One ContentValues object is reused for every bean. Each pass puts the same six keys,
            // so every insert carries only the current bean's values.
            val values = ContentValues()
            for (groupCallStatusBean in groupCallStatusBeans) {
                values.put("user_id", userId)
                values.put("group_id", groupId)
                values.put("group_user_id", groupCallStatusBean.userID)
                values.put("user_name", groupCallStatusBean.displayName)
                values.put("user_profile", groupCallStatusBean.profileImage)
                values.put("status", groupCallStatusBean.callStatus)

                val id = db.insert("pm_group_detail", null, values)
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, for example on
                // a constraint conflict. The row is then updated in place, matched on user id,
                // group id and member id.
                if (id == -1L) {
                    val selectionC = "user_id = " + userId +" AND "+
                            "group_id = " + groupId +" AND "+
                            "group_user_id = "+groupCallStatusBean.userID
                    db.update("pm_group_detail", values, selectionC, null)
                }
            }
            // Reached only if every insert or update finished without throwing; endTransaction in
            // the finally block then commits.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            isSuccess = false
        } finally {
            // Both endTransaction and the close call are skipped if the database is no longer
            // open.
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db!!)
            }
        }
        // The logged count is the size of the input list, not the number of rows actually written.
        Logger.d(TAG, "addAllGroupDetailList :: end all adding records :: " + groupCallStatusBeans.size)
        return isSuccess
    }

    fun getAllGroupMemberList(userId:Int,groupId:Int): ArrayList<GroupCallStatusBean> {
        val callStatusList = ArrayList<GroupCallStatusBean>()
        val selectQuery = "SELECT  * FROM pm_group_detail WHERE user_id = "+userId +
                " AND group_id = "+groupId
        Logger.d("getAllGroupDetailList", "getAllGroupDetailList :: query :: $selectQuery")
        val objSQLHelper = DatabaseHelper.getInstance(context)
        val db = objSQLHelper!!.readableDatabase
        val cursor = db!!.rawQuery(selectQuery, null)

        Logger.e(TAG,"group detail list count ::: "+cursor.count)
        // The count check stops the do-while from reading a row out of an empty cursor, where
        // moveToFirst would return false.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val callStatusBean = GroupCallStatusBean()
                // Columns are looked up by name, so the column order of pm_group_detail does not
                // matter here.
                callStatusBean.userID = cursor.getInt(cursor.getColumnIndex("group_user_id"))
                callStatusBean.displayName = cursor.getString(cursor.getColumnIndex("user_name"))
                callStatusBean.profileImage = cursor.getString(cursor.getColumnIndex("user_profile"))
                callStatusBean.callStatus = cursor.getString(cursor.getColumnIndex("status"))
                callStatusList.add(callStatusBean)
            } while (cursor.moveToNext())
        }
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        return callStatusList
    }

    /**
     * Of these, only onLoadingStart, onSuccessGroupMemberList and onDataLoadingFinished are called
     * from this class.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onSuccessGroupMemberList(pageNumber: Int, chatList: ArrayList<GroupCallStatusBean>)
        abstract fun onNoRecordFound()
        abstract fun onDataLoadingFinished()
    }
}
