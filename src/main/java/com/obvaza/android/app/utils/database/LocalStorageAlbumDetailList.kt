/*
 * Caches album items (image id, url, media type) per user and album in pm_album_detail_list and
 * reads them back fifty per page. Each public method starts one AsyncTask whose doInBackground
 * calls one private worker. The database work runs on the worker thread, while the callbacks and
 * logs run on the main thread. Writes use one transaction that tries an insert and falls back to
 * an update for each item. Reads page with LIMIT offset,count, newest image_id first.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.utils.Logger

class LocalStorageAlbumDetailList/* class constructor */(private val context: Context) {
    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = apiCallback
    }

    /* get album detail list from database */
    @SuppressLint("StaticFieldLeak")
    fun getAlbumDetailListFromDB(userId: Int, pageNumber: Int, albumId: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        // onPreExecute and onPostExecute run on the main thread, so the loading and result
        // callbacks fire there; only the query in doInBackground runs on the worker thread.
        object : AsyncTask<String, String, ArrayList<AlbumDetailBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): ArrayList<AlbumDetailBean> {
                return getAllAlbumDetailList(userId, pageNumber, albumId)
            }

            override fun onPostExecute(o: ArrayList<AlbumDetailBean>) {
                super.onPostExecute(o)
                // A non-empty page goes to onSuccessAlbumDetailList. An empty first page
                // (pageNumber 1 or less) means nothing is cached for the album. An empty later
                // page, such as page 3, means paging has passed the last row.
                if (o.size > 0)
                    localDataBaseCallBack.onSuccessAlbumDetailList(pageNumber, o)
                else if (pageNumber <= 1)
                    localDataBaseCallBack.onNoRecordFound()
                else
                    localDataBaseCallBack.onDataLoadingFinished()
            }
        }.execute()
    }

    /* add new record */
    @SuppressLint("StaticFieldLeak")
    fun addDataInPMAlbumDetailTable(context: Context?, userId: Int, list: ArrayList<AlbumDetailBean>,
                                    albumId: Int, isOldRemoveRequire: Boolean) {
        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMAlbumListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String?): String? {
                // When set, every cached row for this user and album is deleted first, so the new
                // list replaces the old one instead of merging with it. The delete uses the
                // context parameter, which shadows the class field and throws if it is null. It
                // finishes before addAllAlbumDetailList opens its own transaction.
                if (isOldRemoveRequire) {
                    val whereClause = "user_id = $userId AND album_id = $albumId"
                    Logger.d(TAG, "delete old album list before install new list :: $whereClause")
                    val databaseHelper = DatabaseHelper.getInstance(context!!)!!
                    databaseHelper.deleteRecordByCustomQuery("pm_album_detail_list", whereClause)
                }
                addAllAlbumDetailList(userId, list, albumId)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMAlbumListTable :: onPostExecute")
            }
        }.execute()
    }

    /* Add all record */
    private fun addAllAlbumDetailList(userId: Int, albumDetailBeans: ArrayList<AlbumDetailBean>, albumId: Int): Boolean {
        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        var success = true

        try {
            // One ContentValues is reused for every item; each pass puts all five keys again, so
            // no value carries over from the previous item.
            val values = ContentValues()
            for (albumDetailBean in albumDetailBeans) {
                values.put("user_id", userId)
                values.put("album_id", albumId)
                values.put("image_id", albumDetailBean.imageId)
                values.put("image_url", albumDetailBean.imageUrl)
                values.put("media_type", albumDetailBean.mediaType)

                val rowId = db.insert("pm_album_detail_list", null, values)
                // insert returns -1 when the row cannot be added, for example on a constraint
                // conflict. The update then matches on user_id and image_id only, so album_id is
                // rewritten to this albumId as well.
                if (rowId == -1L) {
                    val where = "user_id = " + userId +
                            " AND " +
                            "image_id = ?"
                    db.update("pm_album_detail_list", values, where, arrayOf(albumDetailBean.imageId))
                }
            }
            // This line is reached only when nothing threw. Without it, endTransaction rolls back
            // every insert and update of this call, and the method returns false.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            //Error in between database transaction
            success = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }
        Logger.d(TAG, "addAllAlbumDetailList :: end all adding records :: " + albumDetailBeans.size)
        return success
    }

    /* Get all record */
    private fun getAllAlbumDetailList(userId: Int, page: Int, albumId: Int): ArrayList<AlbumDetailBean> {
        val albumDetailBeans = ArrayList<AlbumDetailBean>()
        // Page 1 gives offset 0, and page 3 gives (3 - 1) * 50 = 100, so LIMIT 100,50 returns rows
        // 101 to 150.
        val startLimit = (page - 1) * CHAT_FRIEND_50
        val selectQuery = "SELECT  * FROM pm_album_detail_list" +
                " WHERE user_id = " + userId +
                " AND album_id = " + albumId + " ORDER BY " +
                "image_id DESC LIMIT " + startLimit + "," + CHAT_FRIEND_50
        Logger.d("getAllAlbumDetailList", "getAllAlbumDetailList :: query :: $selectQuery")

        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        Logger.e(TAG, "Album detail list count ::: " + cursor.count)
        // Only image id, url and media type are filled. An empty result leaves the list empty,
        // which onPostExecute reports as no record or end of data depending on the page.
        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val albumDetailBean = AlbumDetailBean()
                    albumDetailBean.imageId = cursor.getString(cursor.getColumnIndex("image_id"))
                    albumDetailBean.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
                    albumDetailBean.mediaType = cursor.getString(cursor.getColumnIndex("media_type"))

                    albumDetailBeans.add(albumDetailBean)
                } while (cursor.moveToNext())
            }
        }
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        Logger.e(TAG, "get album detail list ::: final list $albumDetailBeans")
        return albumDetailBeans
    }

    /* call back call for activity or fragment */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessAlbumDetailList(pageNumber: Int, albumDetailBeans: ArrayList<AlbumDetailBean>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }

    companion object {
        private val TAG = LocalStorageAlbumDetailList::class.java.simpleName
        const val CHAT_FRIEND_50 = 50
    }

}
