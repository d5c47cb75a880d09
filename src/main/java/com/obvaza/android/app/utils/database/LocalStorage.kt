/*
 * Reads the stored friend list from SQLite in pages and refreshes it from the server.
 * getFriendFromDB queries on a background thread and reports to a LocalDataBaseCallBack on the
 * main thread. getAllFriendsFromAPI fetches the full list and passes a non-empty result to
 * addDataInPMFriendTable. That method replaces the user's pm_friend rows. Progress of both steps
 * goes to databaseAPICallback, which should be set through setAPICallback before the calls.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.api.AllFriendListAPI
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

class LocalStorage(context: Context) {
    private val TAG = LocalStorage::class.java.simpleName
    private val context: Context
    /**
     * Optional listener; while null, stages are not reported. It is read when each stage fires, so
     * swapping it mid-run redirects later events.
     */
    private var databaseAPICallback: LocalDatabaseAPICallback? = null


    init {
        this.context = context
    }

    fun setAPICallback(databaseAPICallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = databaseAPICallback
    }

    companion object {
        const val FRIEND_LIMIT_50 = 50
        const val FRIEND_LIMIT_200 = 200
        const val FRIEND_LIMIT_2000 = 2000
    }


    /**
     * onSuccessFriendList has an empty default; the other three hooks must be implemented.
     */
    abstract class LocalDataBaseCallBack
    {
        abstract fun onLoadingStart(pageNumber: Int)
        open fun onSuccessFriendList(pageNumber: Int, contactBeanArrayList: ArrayList<ContactBean>)
        {

        }
        abstract fun onNoRecordFound()
        abstract fun onDataLoadingFinished()
    }

    /**
     * searchName must be non-null; it is asserted inside doInBackground.
     */
    fun getFriendFromDB(userId: Int, pageNumber: Int, searchName: String?, limit: Int, localDataBaseCallBack: LocalDataBaseCallBack) {

        (object : AsyncTask<String, String, ArrayList<ContactBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String?): ArrayList<ContactBean> {
                // pageNumber and limit go straight to getAllPMFriends; paging rules live there.
                return DatabaseHelper.getInstance(context)!!.getAllPMFriends(userId, pageNumber, searchName!!, limit)
            }

            // A non-empty list goes to onSuccessFriendList. An empty later page means paging
            // ended, and an empty first page means no friends. For example, page 3 with 0 rows
            // calls onDataLoadingFinished, and page 1 with 0 rows calls onNoRecordFound.
            override fun onPostExecute(list: ArrayList<ContactBean>) {
                super.onPostExecute(list)
                if (list.size > 0)
                    localDataBaseCallBack.onSuccessFriendList(pageNumber, list)
                else if (pageNumber > 1)
                    localDataBaseCallBack.onDataLoadingFinished()
                else
                    localDataBaseCallBack.onNoRecordFound()
            }
        }).execute()
    }

    fun getAllFriendsFromAPI(context: Context) {
        // Without a non-empty access token, nothing runs and no callback fires.
        if (AppUtils.isStrNotNull(AppUtils.getAccessToken(context))) {

            if (databaseAPICallback != null)
                databaseAPICallback?.onAPICallStarted()

            val paramsRequest: HashMap<String, String> = HashMap()
            Logger.d(TAG, "getAllFriendsFromAPI :: start api calling")

            AllFriendListAPI.getAllFriendList(context, paramsRequest, object : PortalFriendListAPI.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String, list: java.util.ArrayList<ContactBean>) {
                    // Fires for every onSuccess before status is checked, so it also fires when
                    // the server reports failure.
                    if (databaseAPICallback != null)
                        databaseAPICallback?.onAPICallFinished()

                    if (status) {
                        // Data is stored only when status is true and the list has entries. An
                        // empty list leaves the existing rows untouched.
                        if (list.size > 0) {
                            Logger.d(TAG, "getAllFriendsFromAPI :: " + list.size)

                            // The owner id comes from the "userID" preference. Passing true clears
                            // that user's old rows before the insert.
                            val userID = PreferenceManager.getIntPreference(context, "userID")
                            addDataInPMFriendTable(context, userID, list, true)
                            //Insert into SQLLite Table
                        }
                    }
                }
            })
        }
    }

    /**
     * context must be non-null; it is asserted in doInBackground.
     */
    fun addDataInPMFriendTable(
        context: Context?,
        userID: Int,
        contactBeanArrayList: ArrayList<ContactBean>,
        isOldRemoveRequire: Boolean
    ) {
        (object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMFriendTable :: onPreExecute")

                if (databaseAPICallback != null)
                    databaseAPICallback?.onDatabaseInsertStarted()
            }

            override fun doInBackground(vararg p0: String?): String? {

                // Deleting first leaves the table holding only the new list for this user instead
                // of piling duplicates on old rows.
                if (isOldRemoveRequire) {
                    val strWhere = "user_id = " + userID


                    Logger.d(TAG, "deleteFriendFromLocal :: $strWhere")

                    val deleted = DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_friend", strWhere)
                    Logger.d(TAG, "deleteFriendFromLocal :: deleted :: $deleted")
                }

                // The insert runs whether or not the delete step ran.
                DatabaseHelper.getInstance(context!!)!!.addAllFriends(userID, contactBeanArrayList)
                return null
            }

            override fun onPostExecute(message: String?) {
                super.onPostExecute(message)
                Logger.d(TAG, "addDataInPMFriendTable :: onPostExecute")

                if (databaseAPICallback != null)
                    // Uses the no-argument form, on the main thread after the insert completes.
                    databaseAPICallback?.onDatabaseInsertFinished()

            }
        }).execute()

    }
}
