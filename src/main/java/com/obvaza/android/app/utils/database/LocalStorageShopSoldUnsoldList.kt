/*
 * Caches a user's sold and unsold items in the local SQLite table pm_category_wise_item_list and
 * reads them back in pages of 50. Writes go through addDataInPMSoldUnSoldTable, which uses a
 * background AsyncTask to delete the user's rows for one item status and then insert the new list
 * in a single transaction. Reads go through getShopSoldUnsoldItemListFromDB, which runs the paged
 * query in the background and reports the outcome through a LocalDataBaseCallBack: loading
 * started, a page of items, end of data, or no records at all. Both paths get the database from
 * DatabaseHelper.getInstance and hand it back through closeDatabase when they are done.
 */
package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.utils.Logger

class LocalStorageShopSoldUnsoldList(private val context: Context)
{
    companion object
    {
        private val TAG = LocalStorageShopSoldUnsoldList::class.java.simpleName
        // Page size used by getShopSoldUnsoldlList both as the LIMIT row count and as the offset
        // step between pages.
        const val CHAT_FRIEND_50 = 50
    }

    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?)
    {
        this.databaseAPICallback = apiCallback
    }

    /**
     * pageNumber is 1-based, because the query offset is (pageNumber - 1) * 50. The outcome is
     * chosen in onPostExecute, which AsyncTask runs on the main thread.
     */
    fun getShopSoldUnsoldItemListFromDB(userId: Int, pageNumber: Int, itemStatus: Int, localDataBaseCallBack: LocalDataBaseCallBack)
    {
        object : AsyncTask<String, Void, List<SoldUnsoldItemBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // Fires before the query runs, so the caller can show progress for this page.
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String?): List<SoldUnsoldItemBean>
            {
                return getShopSoldUnsoldlList(userId, pageNumber, itemStatus)
            }

            override fun onPostExecute(result: List<SoldUnsoldItemBean>) {
                super.onPostExecute(result)

                if (result.isNotEmpty())
                {
                    localDataBaseCallBack.onSuccessSoldUnsoldlList(pageNumber, result)
                }
                else
                {
                    // An empty first page means nothing is stored. An empty later page means the
                    // previous page was the last one. For example, with 120 rows, pages 1 to 3
                    // return 50, 50 and 20 items, and page 4 ends in onDataLoadingFinished.
                    if (pageNumber <= 1)
                    {
                        localDataBaseCallBack.onNoRecordFound()
                    }
                    else
                    {
                        localDataBaseCallBack.onDataLoadingFinished()
                    }
                }
            }
        }.execute()
    }

    /**
     * Every outcome of getShopSoldUnsoldItemListFromDB ends in exactly one of the last three
     * methods, after onLoadingStart.
     */
    abstract class LocalDataBaseCallBack
    {
        abstract fun onLoadingStart(page: Int)
        abstract fun onSuccessSoldUnsoldlList(page: Int, result: List<SoldUnsoldItemBean>?)
        abstract fun onDataLoadingFinished()
        abstract fun onNoRecordFound()
    }

    /**
     * The delete uses the context argument, which must be non-null, while the inserts use the
     * context passed to the constructor.
     */
    fun addDataInPMSoldUnSoldTable(context: Context?, userId: Int, list: List<SoldUnsoldItemBean>, soldStatus: Int, isOldRemoveRequire: Boolean)
    {
        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMSoldUnsoldListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String?): String? {
                // Rows are matched on item_status, while addAllSoldUnsoldList writes item_status
                // from each bean and stores soldStatus as list_type.
                val where = "user_id = $userId AND item_status = $soldStatus"
                Logger.d(TAG, "delete old SoldUnsold before install new list :: $where")

                val databaseHelper = DatabaseHelper.getInstance(context!!)!!

                // The delete runs before the inserts, so stored rows for this user and status that
                // are missing from the new list are removed. It is not part of the insert
                // transaction.
                databaseHelper.deleteRecordByCustomQuery("pm_category_wise_item_list", where)

                addAllSoldUnsoldList(userId, list, soldStatus)
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                Logger.d(TAG, "addDataInPMSoldUnsoldTable :: onPostExecute")
            }
        }.execute()
    }

    /**
     * Adds the items to pm_category_wise_item_list in one transaction;
     * an item whose insert fails is updated instead.
     */
    private fun addAllSoldUnsoldList(userId: Int, soldUnsoldList: List<SoldUnsoldItemBean>, listType: Int)
    {
        val databaseHelper = DatabaseHelper.getInstance(context)!!

        val db = databaseHelper.writableDatabase!!

        db.beginTransaction()
        try {
            // One ContentValues is reused for every item. Each pass overwrites all ten keys, so no
            // value carries over from the previous item.
            val values = ContentValues()
            for (itemBean in soldUnsoldList) {

                values.put("user_id", userId)
                values.put("list_type", listType)
                values.put("create_user_id", itemBean.createdByID)
                values.put("item_status", itemBean.itemStatus)
                values.put("category_id", itemBean.categoryId)
                values.put("item_name", itemBean.itemName)
                values.put("item_description", itemBean.itemDescription)
                values.put("item_id", itemBean.itemId)
                values.put("image_url", itemBean.imageUrl)
                values.put("mode", itemBean.mode)

                // insert returns -1 when the row cannot be added. In that case the existing row
                // with the same user_id and item_id gets the same values.
                val id = db.insert("pm_category_wise_item_list", null, values)

                // Insert failed, so the row is updated instead
                if (id == -1L) {
                    db.update("pm_category_wise_item_list", values, "user_id = ? AND item_id = ?", arrayOf(userId.toString(), itemBean.itemId))
                }
            }
            // Reached only if every item was processed. An exception skips this line, so
            // endTransaction rolls back the whole batch.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally
        {
          // endTransaction and closeDatabase run only while the database is still open.
          if (db.isOpen)
          {
              db.endTransaction()
              //close database
              DatabaseHelper.getInstance(context)!!.closeDatabase(db)
          }
        }

        Logger.d(TAG, "addAllSoldUnsoldlList :: end all adding records :: ${soldUnsoldList.size}")
    }

    /**
     * Reads one page of the user's items with the given item status.
     * @return List<SoldUnsoldItemBean>
     */
    private fun getShopSoldUnsoldlList(userId: Int, currentPage: Int, itemStatus: Int): List<SoldUnsoldItemBean>
    {
        val itemList = ArrayList<SoldUnsoldItemBean>()
        // Select All Query
        val selectQuery =
            "SELECT  * FROM pm_category_wise_item_list WHERE user_id = " + userId +
                    " AND item_status = $itemStatus" + " ORDER BY item_id DESC" + " LIMIT " + (currentPage - 1) * CHAT_FRIEND_50 + "," + CHAT_FRIEND_50

        Logger.d("getAllSoldUnsoldlList", "getAllSoldUnsoldlList :: query :: $selectQuery")

        val databaseHelper = DatabaseHelper.getInstance(context)!!

        val db = databaseHelper.readableDatabase!!
        val cursor = db.rawQuery(selectQuery, null)
        Logger.e(TAG, "Category detail list count ::: ${cursor.count}")
        // looping through all rows and adding to list
        if (cursor.count > 0)
        {
            cursor.moveToFirst()
            do
            {
                // Only six columns are read back. Description and creator are stored but are not
                // copied into the bean here.
                val itemBean = SoldUnsoldItemBean()
                itemBean.itemId = cursor.getString(cursor.getColumnIndex("item_id"))
                itemBean.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
                itemBean.mode = cursor.getString(cursor.getColumnIndex("mode"))
                itemBean.itemStatus = cursor.getString(cursor.getColumnIndex("item_status"))
                itemBean.itemName = cursor.getString(cursor.getColumnIndex("item_name"))
                itemBean.categoryId = cursor.getString(cursor.getColumnIndex("category_id"))

                itemList.add(itemBean)
            } while (cursor.moveToNext())
        }
        // The rows are already copied into itemList, so the returned list does not depend on the
        // database staying open.
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        Logger.e(TAG, "get category detail list ::: final list $itemList")

        return itemList
    }
}
