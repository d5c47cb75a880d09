/*
 * Caches the items of one shop category in a local SQLite table and reads them back fifty rows at
 * a time. addDataInPMCategoryDetailTable can first delete the category's items whose item_status
 * is 0, then writes the list through addAllCategoryDetailList inside one transaction.
 * getShopItemListFromDB runs getShopCategoryDetailList on a background thread and reports the
 * result through LocalDataBaseCallBack. Both sides get the database from the shared DatabaseHelper
 * instance and release it with closeDatabase.
 */
package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.utils.Logger
import java.util.ArrayList

class LocalStorageShopItemDetailList(private val context: Context) {
    private  var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        databaseAPICallback = apiCallback
    }

    /**
     * This function will provide the item list of a category
     * @param userId
     */
    fun getShopItemListFromDB(userId: Int, pageNumber: Int, categoryId: Int, localDataBaseCallBack: LocalDataBaseCallBack) {

        // Only doInBackground runs on the worker thread; the callback methods are invoked from
        // onPreExecute and onPostExecute on the main thread.
        object : AsyncTask<String, Void, List<SoldUnsoldItemBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): List<SoldUnsoldItemBean> {
                return getShopCategoryDetailList(userId, pageNumber, categoryId)
            }

            override fun onPostExecute(list: List<SoldUnsoldItemBean>) {
                super.onPostExecute(list)
                // An empty page 1 (or lower) reports that no items exist, while an empty later
                // page reports the end of pagination.
                if (list.size > 0) {
                    localDataBaseCallBack.onSuccessCategoryDetailList(pageNumber, list)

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
     * This method used to add the items of a category in the pm_shop_category_item_list table
     * @param userId
     * @param list
     */
    fun addDataInPMCategoryDetailTable(context: Context?, userId: Int, list: List<SoldUnsoldItemBean>, categoryId: Int, isOldRemoveRequire: Boolean) {

        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMCategoryListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {

                // Only rows of this user and category with item_status 0 are removed; rows with
                // any other status are kept, and the new list is merged into them.
                if (isOldRemoveRequire) {
                    // Remove the old list
                    val strWhereClause = "user_id = $userId AND category_id = $categoryId AND item_status = 0"
                    Logger.d(TAG, "delete old category list before install new list :: $strWhereClause")
                    // The context parameter is nullable but is asserted non-null here, so a null
                    // context throws on the worker thread.
                    DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("pm_shop_category_item_list", strWhereClause)

                }

                addAllCategoryDetailList(userId, list, categoryId)

                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMCategoryListTable :: onPostExecute")

            }
        }.execute()
    }

    /**
     * This function will add all the items of a category
     * @param userId
     * @param soldUnsoldItemBeanList
     * @return
     */
    private fun addAllCategoryDetailList(userId: Int, soldUnsoldItemBeanList: List<SoldUnsoldItemBean>, categoryId: Int): Boolean {
        var addSuccess = false
        val openHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        val db: SQLiteDatabase = openHelper.writableDatabase
        // Every insert and update shares one transaction: an exception skips
        // setTransactionSuccessful, so endTransaction rolls back all of this call's rows.
        db.beginTransaction()
        try {
            // Input records
            val values = ContentValues()

            // The same ContentValues is refilled on each pass, and all seven keys are put again
            // each time.
            for (i in soldUnsoldItemBeanList.indices) {
                values.put("user_id", userId)
                values.put("category_id", categoryId)
                values.put("item_id", soldUnsoldItemBeanList[i].itemId)
                values.put("image_url", soldUnsoldItemBeanList[i].imageUrl)
                values.put("item_name", soldUnsoldItemBeanList[i].itemName)
                values.put("item_status", soldUnsoldItemBeanList[i].itemStatus)
                values.put("item_description", soldUnsoldItemBeanList[i].itemDescription)

                // Do add row
                val rowId = db.insert("pm_shop_category_item_list", null, values)
                // The fallback update matches on user id and item id only; because values includes
                // category_id, a matching row is rewritten under this category.
                if (rowId == -1L) {
                    // was not inserted to SQLite
                    db.update("pm_shop_category_item_list", values, "user_id" +
                            " = " + userId +
                            " AND item_id = ?", arrayOf(soldUnsoldItemBeanList[i].itemId))
                }

            }

            // Input record end

            db.setTransactionSuccessful()
            // true is returned only when the loop finished and the transaction was marked
            // successful; any exception leaves it false.
            addSuccess = true

        } catch (e: Exception) {
            addSuccess = false
        } finally {
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }

        Logger.d(TAG, "addAllCategoryDetailList :: end all adding records :: " + soldUnsoldItemBeanList.size)
        return addSuccess
    }

    /**
     * This method will provide a list of category detail list with its item associated
     * @param userId
     * @param page
     * @param categoryId
     * @return
     */
    private fun getShopCategoryDetailList(userId: Int, page: Int, categoryId: Int): List<SoldUnsoldItemBean> {
        val itemList = ArrayList<SoldUnsoldItemBean>()
        // The offset is (page - 1) * 50, so page 2 skips 50 rows and returns rows 51 to 100, with
        // the highest item_id first.
        val selectQuery = "SELECT  * FROM pm_shop_category_item_list" +
                " WHERE user_id = " + userId + " AND category_id = " + categoryId +
                " ORDER BY item_id DESC LIMIT " + (page - 1) * CHAT_FRIEND_50 + "," + CHAT_FRIEND_50

        Logger.d("getAllCategoryDetailList", "getAllCategoryDetailList :: query :: $selectQuery")

        val openHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        val db: SQLiteDatabase = openHelper.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        Logger.e(TAG, "Category detail list count ::: " + cursor.count)
        if (cursor.count > 0) {
            // looping through all rows and adding to list
            cursor.moveToFirst()
            do {
                val soldUnsoldItemBean = SoldUnsoldItemBean()

                soldUnsoldItemBean.itemId = cursor.getString(cursor.getColumnIndex("item_id"))
                soldUnsoldItemBean.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
                soldUnsoldItemBean.itemName = cursor.getString(cursor.getColumnIndex("item_name"))
                soldUnsoldItemBean.itemDescription = cursor.getString(cursor.getColumnIndex("item_description"))
                soldUnsoldItemBean.itemStatus = cursor.getString(cursor.getColumnIndex("item_status"))

                // Adding item to list
                itemList.add(soldUnsoldItemBean)

            } while (cursor.moveToNext())
        }

        // The cursor is closed before the database is passed to closeDatabase.
        cursor.close()
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        Logger.e(TAG, "get category detail list ::: final list $itemList")
        return itemList
    }


    companion object {
        /**
         * Page size, used both as the LIMIT count and as the step between page offsets.
         */
        const val CHAT_FRIEND_50 = 50
        private val TAG: String = LocalStorageShopItemDetailList::class.java.simpleName

    }


    /**
     * Receives the outcome of getShopItemListFromDB on the main thread: onLoadingStart first, then
     * exactly one of the other three methods.
     */
    abstract class LocalDataBaseCallBack {

        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessCategoryDetailList(pageNumber: Int, list: List<SoldUnsoldItemBean>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }
}
