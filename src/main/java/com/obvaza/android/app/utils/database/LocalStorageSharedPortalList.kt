/*
 * Fetches and saves a user's shared video list through DatabaseHelper on AsyncTasks, so queries
 * never run on the main thread. A page fetch signals onLoadingStart, runs getAllSharedPortalList
 * in the background, and then picks one callback from the row count and page number. A save runs
 * in two steps in order: an optional delete of the user's pm_shared_portal_list rows, then the
 * insert of the given list. Only the fetch path talks back to the caller.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.SharedVideoBean
import com.obvaza.android.app.utils.Logger

class LocalStorageSharedPortalList(private val context: Context) {

    /**
     * Subclasses receive onLoadingStart and then exactly one outcome for each page request, with
     * every call made on the main thread.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessSharedPortalList(pageNumber: Int, list: ArrayList<SharedVideoBean>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }

    @SuppressLint("StaticFieldLeak")
    fun getSharedPortalFromDB(userId: Int, pageNumber: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String, String, ArrayList<SharedVideoBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): ArrayList<SharedVideoBean> {
                return DatabaseHelper.getInstance(context)!!.getAllSharedPortalList(userId, pageNumber)
            }

            override fun onPostExecute(list: ArrayList<SharedVideoBean>) {
                super.onPostExecute(list)
                // Any non-empty page counts as success. For an empty one, page 2 or later gives
                // onDataLoadingFinished, so a scrolling list can stop asking. Page 1 or below
                // gives onNoRecordFound.
                if (list.size > 0) {
                    localDataBaseCallBack.onSuccessSharedPortalList(pageNumber, list)
                } else if (pageNumber <= 1) {
                    // An empty first page means nothing is stored at all
                    localDataBaseCallBack.onNoRecordFound()
                } else {
                    localDataBaseCallBack.onDataLoadingFinished()
                }
            }
        }.execute()
    }

    /**
     * The context argument, not the constructor's, reaches DatabaseHelper here, because the
     * parameter shadows the field. A null argument throws at the !! on the worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    fun addDataInPMSharedPortalTable(context: Context?, userId: Int, list: ArrayList<SharedVideoBean>, isOldRemoveRequire: Boolean) {

        object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMSharedPortalTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {

                // Both the delete and the insert run in the same background call, so the old rows
                // are gone before the new list is added. For userId 5, every row with user_id = 5
                // is removed first.
                if (isOldRemoveRequire) {

                    val rawCondition = "user_id = $userId"
                    Logger.d(TAG, "delete old shared portal before install new chat msg :: $rawCondition")
                    DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_shared_portal_list", rawCondition)
                }

                DatabaseHelper.getInstance(context!!)!!.addAllSharedPortalList(userId, list)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMSharedPortalTable :: onPostExecute")
            }
        }.execute()
    }

    companion object {
        private val TAG = LocalStorageSharedPortalList::class.java.simpleName
        const val CHAT_FRIEND_50 = 50
    }
}
