/*
 * Stores the user's phone contacts in the pm_phone_contact table and moves them between the server
 * and the database on AsyncTasks. getAllSyncedContactsAPI fetches the contacts the server lists as
 * synced, marks each with isSynced = 1 and inserts them through addPhoneContacts.
 * updateSyncedContact sets is_synced to 1 on rows matched by number. getPhoneContacts pages
 * through rows that are still unsynced, filtered by name. Insert progress goes to the
 * LocalDatabaseAPICallback set with setCallback, while page reads report to a
 * LocalDataBaseCallBack passed with each call. Each write runs in one transaction and closes the
 * database through DatabaseHelper afterwards.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class LocalStoragePhoneContact(private val context: Context) {

        private val TAG = LocalStoragePhoneContact::class.java.simpleName
        /**
         * Optional listener shared by every addPhoneContacts call on this instance; while it is
         * null, insert start and finish are not reported.
         */
        private var localDataBaseCallBack: LocalDatabaseAPICallback? = null

    fun setCallback(callback: LocalDatabaseAPICallback?) {
        localDataBaseCallBack = callback
    }

    /**
     * Calls onLoadingStart, then onSuccessFriendList for a non-empty page. If the page is empty,
     * it calls onDataLoadingFinished when pageNumber is above 1 and onNoRecordFound for page 1.
     */
    fun getPhoneContacts(userId: Int, pageNumber: Int, searchName: String, limit: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, ArrayList<ContactBean>>() {

            protected override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            protected override fun doInBackground(vararg strings: String): ArrayList<ContactBean> {
                return getAllPMPhoneContact(userId, pageNumber, searchName, limit)
            }

            override fun onPostExecute(arrayList: ArrayList<ContactBean>) {
                super.onPostExecute(arrayList)

                if (arrayList.size > 0) {
                    localDataBaseCallBack.onSuccessFriendList(pageNumber, arrayList)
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
     * Rows are only appended; nothing is deleted first, so passing the same list twice inserts its
     * contacts twice unless the table's schema rejects them.
     */
    fun addPhoneContacts(context: Context, userId: Int, contactBeanArrayList: ArrayList<ContactBean>) {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, String>() {

            protected override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addPhoneContacts :: onPreExecute")
                // The field is read again in onPostExecute, so a setCallback call made between the
                // two steps changes who is told the insert finished.
                if (localDataBaseCallBack != null)
                    localDataBaseCallBack!!.onDatabaseInsertStarted()
            }

            protected override fun doInBackground(vararg strings: String): String? {
                // The Boolean result is not passed on, so onDatabaseInsertFinished is called
                // whether the transaction committed or rolled back.
                addAllPhoneNumber(context, userId, contactBeanArrayList)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addPhoneContacts :: onPostExecute")
                if (localDataBaseCallBack != null)
                    localDataBaseCallBack!!.onDatabaseInsertFinished()
            }
        }.execute()
    }

    private fun addAllPhoneNumber(context: Context, userId: Int, contactBeanArrayList: ArrayList<ContactBean>): Boolean {
        var isAdded = false
        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val database = databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            // One ContentValues is reused for every contact; each pass overwrites all five keys,
            // so no value carries over from the previous contact.
            val contentValues = ContentValues()
            for (contactBean in contactBeanArrayList) {
                contentValues.put("user_id", userId)
                contentValues.put("contact_name", contactBean.name)
                contentValues.put("contact_number", contactBean.number)
                contentValues.put("country_code", contactBean.countryCode)
                contentValues.put("is_synced", contactBean.isSynced)
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing. Such a row
                // is only logged and does not stop the transaction from committing; only an
                // exception skips setTransactionSuccessful.
                val rowId = database.insert("pm_phone_contact", null, contentValues)
                Logger.d(TAG, "addAllPhoneNumber :: " + rowId + " " + contactBean.name + " : " + contactBean.number + " country code " + contactBean.countryCode)
            }
            // Marking the transaction successful before endTransaction commits every insert
            // together. An exception jumps past this line, leaving isAdded false, and
            // endTransaction then rolls the inserts back.
            database.setTransactionSuccessful()
            isAdded = true
        } catch (e: Exception) {
            Logger.d(TAG, "Phone exception :: " + e.message)
        } finally {
            // endTransaction and closeDatabase run only while the database is still open.
            if (database.isOpen) {
                database.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(database)
            }
        }
        return isAdded
    }

    /**
     * Returns unsynced contacts whose names contain searchName, sorted case-insensitively; an
     * empty searchName gives the pattern "%%", which matches every name. Results are returned in
     * pages of limit rows, page 1 being the first.
     */
    private fun getAllPMPhoneContact(userId: Int, page: Int, searchName: String, limit: Int): ArrayList<ContactBean> {
        val phoneContactBeanArrayList = ArrayList<ContactBean>()
        // userId is concatenated as an integer, while the LIKE pattern, LIMIT and OFFSET are
        // bound. For example, page 3 with limit 20 binds LIMIT 20 OFFSET 40, which returns sorted
        // rows 41 to 60; page 1 always binds offset 0.
        val selectQuery = "SELECT  " + "contact_name" + "," +
                "contact_number" + "," +
                "country_code" + "," +
                "is_synced" +
                " FROM " + "pm_phone_contact" +
                " WHERE " + "user_id" + " = " + userId +
                " AND " + "is_synced" + " = 0" +
                " AND " + "contact_name" + " LIKE ?" +
                " ORDER BY " + "contact_name" + " COLLATE NOCASE ASC" +
                " LIMIT ? OFFSET ?"
        Logger.d("getAllPMPhoneContact", "getAllPMPhoneContact :: query :: $selectQuery")

        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val database = databaseHelper.readableDatabase
        // the search text is bound as an argument so quotes in it cannot alter the query
        val cursor = database.rawQuery(selectQuery, arrayOf("%$searchName%", "$limit", "${(page - 1) * limit}"))
        if (cursor.count > 0) {
            if (cursor.moveToFirst())
                do {
                    val contactBean = ContactBean()
                    contactBean.userId = userId
                    contactBean.name = cursor.getString(cursor.getColumnIndex("contact_name"))
                    // Prefixing "" turns a null stored number into the text "null" rather than a
                    // null field.
                    contactBean.number = "" + cursor.getString(cursor.getColumnIndex("contact_number"))
                    contactBean.countryCode = cursor.getString(cursor.getColumnIndex("country_code"))
                    contactBean.isSynced = cursor.getInt(cursor.getColumnIndex("is_synced"))
                    phoneContactBeanArrayList.add(contactBean)

                } while (cursor.moveToNext())
        }
        DatabaseHelper.getInstance(context)!!.closeDatabase(database)
        return phoneContactBeanArrayList
    }

    /**
     * Runs the update in the background; the Boolean result is not forwarded and no callback is
     * called.
     */
    fun updateSyncedContact(context: Context, userId: Int, contactBeanArrayList: ArrayList<ContactBean>) {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, Boolean>() {

            protected override fun onPreExecute() {
                super.onPreExecute()
            }

            protected override fun doInBackground(vararg strings: String): Boolean? {
                return updateSyncedContacts(context, userId, contactBeanArrayList)
            }

            override fun onPostExecute(b: Boolean) {
                super.onPostExecute(b)
            }
        }.execute()
    }

    /**
     * Marks the given contacts of this user as synced in one transaction, matching rows by user id
     * and contact number.
     */
    private fun updateSyncedContacts(context: Context, userId: Int, contactBeanArrayList: ArrayList<ContactBean>): Boolean {
        var isUpdated = false
        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val database = databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            val values = ContentValues()
            values.put("is_synced", 1)
            var rowAffected = 0
            for (contactBean in contactBeanArrayList) {
                // Rows match only on an exact number string, so the same number stored in another
                // format is not updated. rowAffected sums every match, so a number stored in two
                // rows adds 2.
                rowAffected += database.update("pm_phone_contact", values, "user_id = ? AND contact_number = ?", arrayOf(userId.toString(), contactBean.number))
            }
            Logger.d(TAG, "updateSyncedContacts :: $rowAffected ")
            database.setTransactionSuccessful()
            isUpdated = true
        } catch (e: Exception) {
            // failure is reported through the return value
        } finally {
            if (database.isOpen) {
                database.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(database)
            }
        }

        return isUpdated
    }

    abstract class LocalDataBaseCallBack {
        /**
         * The default body is empty, so a subclass that does not override it drops non-empty pages
         * without notice.
         */
        open fun onSuccessFriendList(pageNumber: Int, contactBeanArrayList: ArrayList<ContactBean>) {}
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onDataLoadingFinished()
        abstract fun onNoRecordFound()
    }

    /**
     * Returns without a request when there is no usable access token; the token is also sent as
     * the "AccessToken" parameter.
     */
    fun getAllSyncedContactsAPI(context: Context) {
        val accessToken = AppUtils.getAccessToken(context)
        if (!AppUtils.isStrNotNull(accessToken)) {
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = accessToken
        Logger.d(TAG, "getAllSyncedContactsAPI :: start api calling")
        val api: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = api.getUSerSyncedContacts(params)
        RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        // optJSONObject returns null when "Data" is missing, and the list is then
                        // treated as absent.
                        val dataJsonObject = JSONObject(fullResponse).optJSONObject("Data")
                        // A missing or empty "sync_contact_list" means nothing is inserted.
                        val syncedContactArray = dataJsonObject?.optJSONArray("sync_contact_list")
                        if (syncedContactArray != null && syncedContactArray.length() > 0) {

                            val syncedContacts = ArrayList<ContactBean>()
                            for (i in 0 until syncedContactArray.length()) {
                                val contactJson = syncedContactArray.getJSONObject(i)
                                val contactBean = ContactBean()
                                // optInt gives 0 when "Id" is missing, so the id becomes "0".
                                contactBean.androidContactId = contactJson.optInt("Id").toString() + ""
                                // getString throws when "Name" is missing. The catch below then
                                // abandons the whole list, so even contacts parsed before that
                                // entry are not inserted.
                                contactBean.name = contactJson.getString("Name")
                                contactBean.number = contactJson.optString("MobileNo")
                                contactBean.countryCode = contactJson.optString("CountryCode")
                                // Marking these contacts synced keeps them out of
                                // getPhoneContacts, which reads only rows with is_synced = 0.
                                contactBean.isSynced = 1
                                syncedContacts.add(contactBean)
                            }

                            if (syncedContacts.size > 0) {
                                // The user id comes from the "userID" preference at response time
                                // and is the id the inserted rows are stored under.
                                val userId = PreferenceManager.getIntPreference(context, "userID")
                                addPhoneContacts(context, userId, syncedContacts)
                            }

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        )
    }

}
