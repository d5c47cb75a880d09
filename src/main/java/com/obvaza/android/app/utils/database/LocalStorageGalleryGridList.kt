/*
 * Caches gallery grid items per user and list type in pm_gallery_grid and serves them back in
 * pages of CHAT_FRIEND_50 rows. addDataInPMGalleryGridTable writes on an AsyncTask background
 * thread, optionally deleting that user's rows for the list type first, and then inserts each
 * item, falling back to an update when the insert fails. getGalleryGridListFromDB reads one page
 * in the background and reports through LocalDataBaseCallBack on the main thread: onLoadingStart
 * comes first, then exactly one of success, no record found or loading finished.
 */
package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.utils.Logger

class LocalStorageGalleryGridList(private val context: Context) {
    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = apiCallback
    }

    /**
     * The listType argument is used as the list_type filter. Callbacks run on the main thread
     * before and after the background query.
     */
    fun getGalleryGridListFromDB(userId: Int, pageNumber: Int, listType: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        object : AsyncTask<String, String, ArrayList<GridListBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg params: String): ArrayList<GridListBean> {
                return getAllGalleryGridList(userId, pageNumber, listType)
            }

            override fun onPostExecute(galleryList: ArrayList<GridListBean>) {
                super.onPostExecute(galleryList)
                // An empty result on page 1 (or lower) means nothing is cached, so onNoRecordFound
                // is called. An empty later page, say page 3, means the earlier pages held
                // everything, so onDataLoadingFinished is called.
                if (galleryList.size > 0) {
                    localDataBaseCallBack.onSuccessGalleryGridList(pageNumber, galleryList)
                } else {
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
     * The context parameter is used only for the optional delete and is dereferenced only when
     * isOldRemoveRequire is true; the inserts use the class's context. Delete and inserts run in
     * order in the same background task, but they are not in one transaction.
     */
    fun addDataInPMGalleryGridTable(context: Context?, userId: Int, list: ArrayList<GridListBean>, listType: Int, isOldRemoveRequire: Boolean) {
        object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMGalleryGridTable :: onPreExecute")
            }

            override fun doInBackground(vararg params: String): String? {
                if (isOldRemoveRequire) {
                    val whereClause = ("user_id = " + userId
                            + " AND list_type = " + listType)
                    Logger.d(TAG, "delete old gallery grid before install new list :: $whereClause")

                    val dbHelper = DatabaseHelper.getInstance(context!!)!!
                    dbHelper.deleteRecordByCustomQuery("pm_gallery_grid", whereClause)
                }

                addAllGalleryGridList(userId, list, listType)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMGalleryGridTable :: onPostExecute")
            }
        }.execute()

    }

    /**
     * A single ContentValues is reused for every item, and each iteration overwrites all nine
     * keys, so no value carries over from the previous item. A null mediaList throws at the !!;
     * the catch then skips setTransactionSuccessful, the whole batch rolls back and the method
     * returns false.
     */
    private fun addAllGalleryGridList(loggedUserId: Int, gridList: ArrayList<GridListBean>, listType: Int): Boolean {
        var IS_RECORD_INSTALLED = true
        val dbHelper = DatabaseHelper.getInstance(context)!!
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues()
            for (bean in gridList) {
                values.put("user_id", loggedUserId)
                values.put("list_type", listType)
                values.put("gallery_id", bean.galleryId)
                values.put("is_multiple_post", if (bean.isMultiplePost) 1 else 0)
                values.put("gallery_type", bean.galleryType)
                values.put("media_id", bean.mediaList!!.mediaId)
                values.put("media_url", bean.mediaList!!.mediaUrl)
                values.put("media_type", bean.mediaList!!.mediaType)
                values.put("media_thumb", bean.mediaList!!.mediaThumbnail)

                // When insert returns -1, the row is updated instead, matched on user_id and
                // gallery_id only and not on list_type.
                val resp = db.insert("pm_gallery_grid", null, values)
                if (resp == -1L) {
                    db.update("pm_gallery_grid",
                            values,
                            "user_id = " + loggedUserId + " AND gallery_id = " + bean.galleryId,
                            null)
                }
            }
            // This is reached only when the whole loop ran without an exception, so the items are
            // committed together or not at all.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.e(TAG, "add exception in grid ::" + e.message)
            IS_RECORD_INSTALLED = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }
        Logger.d(TAG, "addAllGalleryGridList :: end all adding records :: " + gridList.size)
        return IS_RECORD_INSTALLED
    }

    private fun getAllGalleryGridList(userId: Int, page: Int, listType: Int): ArrayList<GridListBean> {
        val galleryGridList = ArrayList<GridListBean>()
        // The offset is the page size times (page - 1): page 1 starts at 0, and page 3 starts at
        // 100, so LIMIT 100,50 returns rows 101 to 150.
        val startIndex = CHAT_FRIEND_50 * (page - 1)
        val query = ("SELECT  * FROM pm_gallery_grid"
                + " WHERE user_id = " + userId + " AND list_type = " + listType
                + " ORDER BY gallery_id DESC"
                + " LIMIT " + startIndex + "," + CHAT_FRIEND_50)
        Logger.d("getAllGalleryGridList", "getAllGalleryGridList :: query :: $query")
        val dbHelper = DatabaseHelper.getInstance(context)!!
        val db = dbHelper.readableDatabase
        val cursor = db.rawQuery(query, null)
        Logger.e(TAG, "Gallery Grid list count ::: " + cursor.count)
        // This guard keeps the do-while from reading an empty cursor.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val mBean = GridListBean()
                mBean.galleryId = cursor.getInt(cursor.getColumnIndex("gallery_id"))
                mBean.galleryType = cursor.getInt(cursor.getColumnIndex("gallery_type"))
                // is_multiple_post is stored as 1 or 0, so any value other than 1 reads back as
                // false.
                mBean.isMultiplePost = (cursor.getInt(cursor.getColumnIndex("is_multiple_post")) == 1)
                val mMedia = MediaListBean()
                mMedia.mediaId = cursor.getInt(cursor.getColumnIndex("media_id"))
                mMedia.mediaUrl = cursor.getString(cursor.getColumnIndex("media_url"))
                mMedia.mediaType = cursor.getString(cursor.getColumnIndex("media_type"))
                mMedia.mediaThumbnail = cursor.getString(cursor.getColumnIndex("media_thumb"))
                mBean.mediaList = mMedia
                galleryGridList.add(mBean)
            } while (cursor.moveToNext())
        }
        cursor.close()
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        return galleryGridList
    }

    /**
     * This is the page-load listener for getGalleryGridListFromDB; every method on it is called on
     * the main thread.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onSuccessGalleryGridList(pageNumber: Int, list: ArrayList<GridListBean>)
        abstract fun onDataLoadingFinished()
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onNoRecordFound()
    }

    companion object {
        private val TAG = LocalStorageGalleryGridList::class.java.simpleName
        /**
         * The page size serves both as the LIMIT row count and as the multiplier for the offset.
         */
        const val CHAT_FRIEND_50 = 50
    }

}
