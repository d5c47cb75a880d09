/*
 * Keeps a cached copy of the user's notifications in the local database and reads it back page by
 * page, doing the database work on AsyncTasks. getAllNotificationFromAPI fetches page 1 from the
 * server. If the response has a true status and at least one item, it hands the list to
 * addDataInPMNotificationTable, which deletes the user's rows in pm_notification and then inserts
 * the new ones. getNotificationFromDB reads one page through DatabaseHelper and reports to a
 * LocalDataBaseCallBack on the main thread.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.api.NotificationListAPI
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

class LocalStorageNotification(private val context: Context) {

    /**
     * Calls onLoadingStart before the query runs, then exactly one of three callbacks once the
     * page has been read.
     */
    fun getNotificationFromDB(userId : Int, pageNumber : Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, ArrayList<NotificationBean>>() {

            protected override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            protected override fun doInBackground(vararg strings: String): ArrayList<NotificationBean> {
                // The helper instance is force-unwrapped, so a null from getInstance throws on the
                // background thread.
                val databaseHelper = DatabaseHelper.getInstance(context)!!
                return databaseHelper.getAllPMNotification(userId, pageNumber)
            }

            override fun onPostExecute(arrayList: ArrayList<NotificationBean>) {
                super.onPostExecute(arrayList)
                Logger.e(TAG, "db group size ::::: " + arrayList.size)
                // An empty page means different things by position. For example, an empty page 3
                // means earlier pages held all the data, so onDataLoadingFinished is called; an
                // empty page 1 means the user has no rows, so onNoRecordFound is called.
                if (arrayList.size > 0) {
                    localDataBaseCallBack.onSuccessNotificationList(pageNumber, arrayList)
                } else {
                    if (pageNumber > 1)
                        localDataBaseCallBack.onDataLoadingFinished()
                    else
                        localDataBaseCallBack.onNoRecordFound()
                }
            }
        }.execute()
    }

    /**
     * Without a usable access token no request is made. Only page 1 is requested, so the later
     * replace leaves the user with just that page's notifications.
     */
    fun getAllNotificationFromAPI() {
        val accessToken = AppUtils.getAccessToken(context)
        if (!AppUtils.isStrNotNull(accessToken)) {
            return
        }

        val params= HashMap<String,String>()
        params["Page"] = 1.toString()
        Logger.d(TAG, "getAllNotificationsFromAPI :: start api calling")
        NotificationListAPI.getNotification(context, params, object : NotificationListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, notificationArrayList: ArrayList<NotificationBean>) {
                // A false status or an empty list leaves the rows already cached untouched.
                if (status && notificationArrayList.size > 0) {
                    Logger.d(TAG, "getAllNotificationFromAPI :: " + notificationArrayList.size)
                    // The user id is read from the "userID" preference when the response arrives,
                    // not when the request is made.
                    val userId = PreferenceManager.getIntPreference(context, "userID")
                    addDataInPMNotificationTable(context, userId, notificationArrayList)
                }
            }
        })
    }

    /**
     * The context parameter shadows the class's own context field; a null argument throws inside
     * doInBackground.
     */
    fun addDataInPMNotificationTable(context : Context?, userId : Int, notificationArrayList: ArrayList<NotificationBean>) {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, String>() {

            protected override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMNotificationTable :: onPreExecute")
            }

            protected override fun doInBackground(vararg strings: String): String? {
                // The integer id is concatenated into the clause, e.g. userId 42 gives "user_id =
                // 42".
                val whereClause = "user_id = " + userId
                val databaseHelper = DatabaseHelper.getInstance(context!!)!!
                // Deleting first means the table ends up holding only the list just received; the
                // delete and the insert are two separate helper calls.
                val isDeleted = databaseHelper.deleteRecordByCustomQuery("pm_notification", whereClause)
                Logger.d(TAG, "delete old notification before install new notification :: " + whereClause + " : isDeleted :: " + isDeleted)

                DatabaseHelper.getInstance(context)!!.addAllNotification(userId, notificationArrayList)
                return null
            }

            protected override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMNotificationTable :: onPostExecute")
            }
        }.execute()
    }

    /**
     * The caller implements all four methods; each is called on the main thread from onPreExecute
     * or onPostExecute.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onSuccessNotificationList(pageNumber: Int ,notificationArrayList: ArrayList<NotificationBean>)
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onDataLoadingFinished()
        abstract fun onNoRecordFound()
    }

    companion object {
        private val TAG = LocalStorageNotification::class.java.simpleName
        const val FRIEND_LIMIT = 50
    }
}
