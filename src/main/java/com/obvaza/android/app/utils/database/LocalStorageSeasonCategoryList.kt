/*
 * Loads and stores one user's season category list through DatabaseHelper, with each database call
 * on an AsyncTask worker thread. Reading a page follows this order: onLoadingStart on the main
 * thread, the query in the background, then one of three outcome callbacks back on the main
 * thread. Saving can wipe the user's rows in pm_season_category_list before inserting the new
 * list. Saving reports nothing to callers beyond debug logging.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.utils.Logger

class LocalStorageSeasonCategoryList(private val context: Context) {

    /**
     * This is the caller's view of a single page request. After onLoadingStart, only one of the
     * remaining three methods is called for that request.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessSeasonCategoryList(pageNumber: Int, list: ArrayList<SeasonCategoryBean>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }

    @SuppressLint("StaticFieldLeak")
    fun getSeasonCategoryFromDB(userId: Int, pageNumber: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String, String, ArrayList<SeasonCategoryBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            /**
             * This runs on the worker thread. The list it returns is handed unchanged to
             * onPostExecute on the main thread.
             */
            override fun doInBackground(vararg strings: String): ArrayList<SeasonCategoryBean> {
                return DatabaseHelper.getInstance(context)!!.getAllSeasonCategoryList(userId, pageNumber)
            }

            override fun onPostExecute(list: ArrayList<SeasonCategoryBean>) {
                super.onPostExecute(list)
                // An empty result is read by page number. For example, an empty page 4 means
                // paging has run past the stored rows, so onDataLoadingFinished is called, while
                // an empty page 1 gives onNoRecordFound.
                if (list.size > 0) {
                    localDataBaseCallBack.onSuccessSeasonCategoryList(pageNumber, list)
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
     * The nullable context parameter hides the class field of the same name, and doInBackground
     * asserts it with !!. Callers must pass a non-null context.
     */
    @SuppressLint("StaticFieldLeak")
    fun addDataInPMSeasonCategoryTable(context: Context?, userId: Int, list: ArrayList<SeasonCategoryBean>, isOldRemoveRequire: Boolean) {

        object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMSeasonCategoryTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {

                // Deleting before adding turns the call into a replace. For userId 12, the
                // condition is user_id = 12, so only that user's rows are cleared and other users'
                // categories stay.
                if (isOldRemoveRequire) {

                    val rawCondition = "user_id = $userId"
                    Logger.d(TAG, "delete old SeasonCategory before install new list :: $rawCondition")
                    DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_season_category_list", rawCondition)
                }

                DatabaseHelper.getInstance(context!!)!!.addAllSeasonCategoryList(userId, list)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMSeasonCategoryTable :: onPostExecute")
            }
        }.execute()
    }

    companion object {
        private val TAG = LocalStorageSeasonCategoryList::class.java.simpleName
        const val CHAT_FRIEND_50 = 50
    }
}
