/*
 * Loads a user's missed-portal entries from the local database one page at a time and stores new
 * lists into it. getMissedPortalFromDB asks DatabaseHelper for one page in an AsyncTask and turns
 * the outcome into a LocalDataBaseCallBack event. addDataInPMMissedPortalTable can first clear the
 * user's pm_missed_portal_list rows, then hands the list to DatabaseHelper.addAllMissedPortalList.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.os.AsyncTask

import com.obvaza.android.app.modal.MissedPortalBean
import com.obvaza.android.app.utils.Logger

import java.util.ArrayList

class LocalStorageMissedPortalList(private val context: Context) {


    companion object {
        internal val TAG = LocalStorageMissedPortalList::class.java.simpleName
        const val CHAT_FRIEND_50 = 50
    }

    fun getMissedPortalFromDB(userId:Int,pageNumber:Int,localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String, String, ArrayList<MissedPortalBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): ArrayList<MissedPortalBean> {
                return DatabaseHelper.getInstance(context)!!.getAllMissedPortalList(userId,pageNumber)
            }

            override fun onPostExecute(portalBeanList: ArrayList<MissedPortalBean>) {
                super.onPostExecute(portalBeanList)
                // Any rows go to onSuccessMissedPortalList. An empty result counts as "nothing
                // stored" only on the first page (pageNumber 1 or lower, 0 included) and as the
                // end of paging otherwise; for example, an empty page 3 calls
                // onDataLoadingFinished.
                if (portalBeanList.size > 0) {
                    localDataBaseCallBack.onSuccessMissedPortalList(pageNumber, portalBeanList)
                } else if (pageNumber <= 1) {
                    localDataBaseCallBack.onNoRecordFound()
                } else {
                    localDataBaseCallBack.onDataLoadingFinished()
                }
            }
        }.execute()
    }

    /**
     * The context parameter shadows the class's context and must not be null, because
     * doInBackground asserts it with !! for both the delete and the insert.
     */
    fun addDataInPMMissedPortalTable(context: Context?,userId:Int,missedPortalList: ArrayList<MissedPortalBean>,isOldRemoveRequire: Boolean) {
        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMMissedPortalTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {
                // With isOldRemoveRequire true, every stored entry of this user is removed first,
                // so the table holds just this list. With false, the list is added alongside what
                // is already stored.
                if (isOldRemoveRequire) {
                    val whereClause = "user_id = "+userId
                    Logger.d(TAG, "delete old portal before install new chat msg :: $whereClause")
                    DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_missed_portal_list", whereClause)
                }

                DatabaseHelper.getInstance(context!!)!!.addAllMissedPortalList(userId,missedPortalList)

                return null
            }

            override fun onPostExecute(aVoid: String?) {
                super.onPostExecute(aVoid)
                Logger.d(TAG, "addDataInPMMissedPortalTable :: onPostExecute")
            }
        }.execute()
    }

    /**
     * Implemented by callers of getMissedPortalFromDB; the pageNumber given to the request comes
     * back unchanged in onLoadingStart and onSuccessMissedPortalList.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onSuccessMissedPortalList(pageNumber: Int, chatList: ArrayList<MissedPortalBean>)
        abstract fun onNoRecordFound()
        abstract fun onDataLoadingFinished()
    }
}
