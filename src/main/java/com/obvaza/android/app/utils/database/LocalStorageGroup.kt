/*
 * Reads a user's groups from the local database off the main thread and refreshes them from the
 * group-list API. getGroupFromDB runs a DatabaseHelper query in an AsyncTask and reports the
 * result through a LocalDataBaseCallBack. getAllGroupsFromAPI fetches groups from GroupListAPI
 * and, if the response is usable, hands the list to addDataInPMGroupTable, which deletes the
 * user's stored rows and then adds the new ones. Progress of the API call and of the insert goes
 * to the optional databaseAPICallback, which must be set with setAPICallback before the API call
 * if those events are wanted.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.os.AsyncTask

import com.obvaza.android.app.api.GroupListAPI
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

import java.util.ArrayList
import java.util.HashMap

class LocalStorageGroup(private val context: Context) {
    /**
     * Optional listener for the API and insert phases; while it is null those phases run with no
     * notifications.
     */
    private var databaseAPICallback: LocalDatabaseAPICallback? = null
    private val TAG=LocalStorageGroup::class.java.simpleName

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = apiCallback
    }

    /**
     * onLoadingStart fires on the main thread before the query runs. Afterwards exactly one of
     * onSuccessGroupList or onNoRecordFound is called, depending on whether any rows came back.
     */
    fun getGroupFromDB(userId:Int,searchName:String?,localDataBaseCallBack: LocalDataBaseCallBack){
        object : AsyncTask<String, String, ArrayList<GroupList>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart()
            }

            override fun doInBackground(vararg strings: String): ArrayList<GroupList> {
                // A null searchName is passed on as an empty search.
                return DatabaseHelper.getInstance(context)!!.getAllPMGroups(userId,searchName ?: "")
            }

            override fun onPostExecute(groupList: ArrayList<GroupList>) {
                super.onPostExecute(groupList)
                Logger.e(TAG,"db group size ::::: "+ groupList.size)
                if (groupList.size>0){
                    localDataBaseCallBack.onSuccessGroupList(groupList)
                }else{
                    localDataBaseCallBack.onNoRecordFound()
                }
            }
        }.execute()
    }

    /**
     * Implemented by callers of getGroupFromDB; all three methods are called on the main thread
     * from AsyncTask's pre and post hooks.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart()
        abstract fun onSuccessGroupList(list: ArrayList<GroupList>)
        abstract fun onNoRecordFound()
    }

    fun getAllGroupsFromAPI(context: Context) {
        // If there is no usable access token the method returns before any callback fires, so a
        // listener sees neither a start nor a finish event.
        if (!AppUtils.isStrNotNull(AppUtils.getAccessToken(context))) return
        if (databaseAPICallback != null) databaseAPICallback!!.onAPICallStarted()
        val requestParams = HashMap<String, String>()
        Logger.d(TAG, "getAllGroupsFromAPI :: start api calling")
        GroupListAPI.getUserGroupList(context, requestParams, object : GroupListAPI.StringRequestHandler() {
            override fun onSuccess(responseString: String, status: Boolean, msg: String, groupList: ArrayList<GroupList>) {
                // onAPICallFinished is reported whatever the status. The table is rewritten only
                // when the status is true and there is at least one group, so a false status or an
                // empty list leaves the stored groups as they were.
                if (databaseAPICallback != null) databaseAPICallback!!.onAPICallFinished()
                if (status) {
                    if (groupList.size > 0) {
                        Logger.d(TAG, "getAllGroupsFromAPI :: " + groupList.size)
                        // The user id for the stored rows comes from the "userID" preference, not
                        // from the response.
                        val userId = PreferenceManager.getIntPreference(context, "userID")
                        addDataInPMGroupTable(context, userId, groupList)
                    }
                }
            }
        })
    }

    private fun addDataInPMGroupTable(context: Context, userId: Int, groupList: ArrayList<GroupList>) {
        object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMGroupTable :: onPreExecute")
                if (databaseAPICallback != null) databaseAPICallback!!.onDatabaseInsertStarted()
            }

            override fun doInBackground(vararg strings: String): String? {
                // The user id is concatenated into the clause, which matches every pm_group row
                // belonging to this user.
                val whereClause = "user_id = " + userId
                Logger.d(TAG, "deleteFriendFromLocal group :: $whereClause")
                // The delete must come before addAllGroups so that the table ends up holding only
                // the latest list for this user; in the reverse order the rows just added would be
                // removed.
                DatabaseHelper.getInstance(context)!!.deleteRecordByCustomQuery("pm_group", whereClause)
                DatabaseHelper.getInstance(context)!!.addAllGroups(userId, groupList)
                return null
            }

            override fun onPostExecute(aVoid: String?) {
                super.onPostExecute(aVoid)
                Logger.d(TAG, "addDataInPMGroupTable :: onPostExecute")
                if (databaseAPICallback != null) databaseAPICallback!!.onDatabaseInsertFinished()
            }
        }.execute()
    }

}
