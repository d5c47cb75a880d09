/*
 * Caches a user's albums in pm_album_list and each album's images in pm_album_media_list, then
 * reads them back as AlbumListModel pages of fifty with their images attached. The write path can
 * clear both tables for the user, then upserts every album and its images in one transaction. The
 * read path runs a join that folds each album's image urls and ids into two concatenated strings.
 * It then splits those strings and pairs them by position into UserAlbumImageBean lists. Both
 * paths run in an AsyncTask; the read reports through LocalDataBaseCallBack on the main thread.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.modal.UserAlbumImageBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class LocalStorageAlbumList/* class constructor */(private val context: Context) {
    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = apiCallback
    }

    /* get album list from database */
    @SuppressLint("StaticFieldLeak")
    fun getAlbumListFromDB(userId: Int, pageNumber: Int, searchType: Int, localDataBaseCallBack: LocalDataBaseCallBack) {
        // The flow is the same as the detail list: onLoadingStart on the main thread, the join
        // query on the worker thread, then one result callback.
        object : AsyncTask<String, String, ArrayList<AlbumListModel>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): ArrayList<AlbumListModel> {
                Logger.e(TAG, "get album list ::: dp in bg")
                return getAllAlbumList(userId, pageNumber, searchType)
            }

            override fun onPostExecute(o: ArrayList<AlbumListModel>) {
                super.onPostExecute(o)
                // An empty page 1 means no album of this search type is cached; an empty page 2 or
                // later ends paging.
                if (o.size > 0)
                    localDataBaseCallBack.onSuccessAlbumList(pageNumber, o)
                else if (pageNumber <= 1)
                    localDataBaseCallBack.onNoRecordFound()
                else
                    localDataBaseCallBack.onDataLoadingFinished()
            }
        }.execute()
    }

    /* add new record */
    @SuppressLint("StaticFieldLeak")
    fun addDataInPMAlbumTable(context: Context?, userId: Int, list: ArrayList<AlbumListModel>, isOldRemoveRequire: Boolean) {
        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMAlbumListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {
                // The where clause filters on user_id alone, so every album and image row of the
                // user is cleared in both tables, whatever its mode. A refresh for one search type
                // therefore also drops the cached albums of the other types.
                if (isOldRemoveRequire) {
                    val whereClause = "user_id = $userId"
                    Logger.d(TAG, "delete old album list before install new list :: $whereClause")
                    val databaseHelper = DatabaseHelper.getInstance(context!!)!!
                    databaseHelper.deleteRecordByCustomQuery("pm_album_list", whereClause)

                    DatabaseHelper.getInstance(context)!!.deleteRecordByCustomQuery("pm_album_media_list", whereClause)
                }
                addAllAlbumList(userId, list)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMAlbumListTable :: onPostExecute")
            }
        }.execute()
    }

    /* Add all record */
    private fun addAllAlbumList(userId: Int, albumDetailBeans: ArrayList<AlbumListModel>): Boolean {
        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        var success = true

        try {
            // values is shared by all albums, and valuesMedia is rebuilt per album and shared by
            // that album's images. Each pass puts every key again, so no field carries over.
            val values = ContentValues()
            var valuesMedia: ContentValues
            for (albumDetailBean in albumDetailBeans) {
                values.put("user_id", userId)
                values.put("album_id", albumDetailBean.albumId)
                values.put("album_name", albumDetailBean.albumName)
                values.put("album_desc", albumDetailBean.albumDescription)
                values.put("mode", albumDetailBean.mode)
                values.put("submode", albumDetailBean.subMode)
                values.put("album_type", albumDetailBean.albumType)
                values.put("cover_image", albumDetailBean.coverImage)

                /* insert images of same album id */
                if (albumDetailBean.imageList != null && albumDetailBean.imageList!!.size > 0) {
                    valuesMedia = ContentValues()
                    for (i in 0 until albumDetailBean.imageList!!.size) {
                        valuesMedia.put("user_id", userId)
                        valuesMedia.put("album_id", albumDetailBean.albumId)
                        valuesMedia.put("album_image_id", albumDetailBean.imageList!![i].id)
                        valuesMedia.put("album_image_url", albumDetailBean.imageList!![i].imageUrl)

                        val rowId = db.insert("pm_album_media_list", null, valuesMedia)
                        // A failed insert falls back to an update matched on user_id, album_id and
                        // album_image_id. The two ids are passed as bound arguments.
                        if (rowId == -1L) {
                            val where = "user_id = " + userId +
                                    " AND " +
                                    "album_id = ?" +
                                    " AND " +
                                    "album_image_id = ?"
                            db.update("pm_album_media_list", valuesMedia, where,
                                    arrayOf(albumDetailBean.albumId, albumDetailBean.imageList!![i].id))
                        }
                    }
                }

                // The album row is upserted the same way, matched on user_id and album_id.
                val rowId = db.insert("pm_album_list", null, values)
                if (rowId == -1L) {
                    val where = "user_id = " + userId +
                            " AND " +
                            "album_id = ?"
                    db.update("pm_album_list", values, where, arrayOf(albumDetailBean.albumId))
                }
            }
            // This line is reached only when nothing threw. Otherwise endTransaction rolls back
            // all albums and images of this call, and false is returned.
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
        Logger.d(TAG, "addAllAlbumList :: end all adding records :: " + albumDetailBeans.size)
        return success
    }

    /* Get all record */
    private fun getAllAlbumList(userId: Int, page: Int, searchType: Int): ArrayList<AlbumListModel> {
        Logger.e(TAG, "get album list ::: in method")
        val albumDetailBeans = ArrayList<AlbumListModel>()
        // Page 2 gives offset (2 - 1) * 50 = 50, so the query returns grouped rows 51 to 100,
        // highest album_id first.
        val startLimit = (page - 1) * CHAT_FRIEND_50
        // The left join keeps albums that have no image rows. group by album_id folds each album's
        // images into one row: the urls are joined with the unit separator, and the ids with
        // group_concat's default comma. searchType 1 selects mode 1, and 2 selects mode 2 with
        // submode 2. Any other value, such as 0 or 3, selects mode 2 with submode 1.
        val selectQuery = " SELECT  a.album_id" +
                ",a.album_desc" +
                ",a.album_name" +
                ",a.mode" +
                ",a.submode" +
                ",a.album_type" +
                ",a.cover_image" +
                ",\n group_concat(b.album_image_url, '\u001F') as album_image_url" +
                ", group_concat(b.album_image_id) as album_image_id" +
                " FROM pm_album_list a" +
                " left join pm_album_media_list b on " +
                "a.user_id = b.user_id" +
                " AND " +
                "a.album_id = b.album_id" +
                (if (searchType == 1)
                    " WHERE a.user_id = " + userId + " AND a.mode = 1"
                else if (searchType == 2)
                    " WHERE a.user_id = " + userId + " AND a.mode = 2 AND a.submode = 2"
                else
                    " WHERE a.user_id = " + userId + " AND a.mode = 2 AND a.submode = 1") +
                " group by a.album_id" +
                " ORDER BY a.album_id" +
                " DESC LIMIT " + startLimit + "," + CHAT_FRIEND_50

        Logger.d("getAllAlbumList", "getAllAlbumList :: query :: $selectQuery")

        val databaseHelper = DatabaseHelper.getInstance(context)!!
        val db = databaseHelper.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val albumListModel = AlbumListModel()
                    albumListModel.albumId = cursor.getString(cursor.getColumnIndex("album_id"))
                    albumListModel.albumName = cursor.getString(cursor.getColumnIndex("album_name"))
                    albumListModel.albumDescription = cursor.getString(cursor.getColumnIndex("album_desc"))
                    albumListModel.mode = cursor.getString(cursor.getColumnIndex("mode"))
                    albumListModel.subMode = cursor.getString(cursor.getColumnIndex("submode"))
                    albumListModel.albumType = cursor.getString(cursor.getColumnIndex("album_type"))
                    albumListModel.coverImage = cursor.getString(cursor.getColumnIndex("cover_image"))

                    var albumImages = arrayOf<String>()
                    var albumImagesIds = arrayOf<String>()
                    // When the concatenated url string does not pass AppUtils.isStrNotNull, both
                    // arrays stay empty, and the album still gets an empty, non-null image list.
                    if (AppUtils.isStrNotNull(cursor.getString(cursor.getColumnIndex("album_image_url")))) {
                        // The urls are split on a unit separator and the ids on commas. Entries at the same index
                        // are then paired, so the i-th url goes with the i-th id.
                        albumImages = cursor.getString(cursor.getColumnIndex("album_image_url")).split("\u001F").toTypedArray()
                        albumImagesIds = cursor.getString(cursor.getColumnIndex("album_image_id")).split(Regex(",")).toTypedArray()
                    }

                    val imageList = ArrayList<UserAlbumImageBean>()
                    if (albumImages.isNotEmpty()) {
                        // The loop count comes from the urls. For urls "a","b" and ids "7","9",
                        // the beans are (7, a) and (9, b).
                        for (i in 0 until albumImages.size) {
                            val userAlbumImageBean = UserAlbumImageBean()
                            userAlbumImageBean.id = albumImagesIds[i]
                            userAlbumImageBean.imageUrl = albumImages[i]

                            imageList.add(userAlbumImageBean)
                        }
                    }
                    albumListModel.imageList = imageList

                    albumDetailBeans.add(albumListModel)
                } while (cursor.moveToNext())
            }
        }

        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        Logger.e(TAG, "get album list ::: final list $albumDetailBeans")
        return albumDetailBeans
    }

    /* call back call for activity or fragments */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessAlbumList(pageNumber: Int, albumDetailBeans: ArrayList<AlbumListModel>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }

    companion object {
        private val TAG = LocalStorageAlbumList::class.java.simpleName
        /**
         * Number of rows per page in the LIMIT clause of getAllAlbumList.
         */
        const val CHAT_FRIEND_50 = 50
    }

}
