/*
 * Caches a user's shop categories, each with its item ids and image URLs, in two local SQLite
 * tables and reads them back one page at a time. Writes go through addDataInPMCategoryTable, which
 * can first delete the user's old rows and then passes the list to addAllCategoryList, which
 * writes it inside one transaction. Reads go through getCategoryListFromDB, which runs
 * getAllcategoryList on a background thread and reports the outcome through LocalDataBaseCallBack.
 * Both paths get the database from the shared DatabaseHelper instance and hand it back through
 * closeDatabase. A page holds CHAT_FRIEND_50 categories.
 */
package com.obvaza.android.app.utils.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import java.util.ArrayList

class LocalStorageShopCategoryList(private val context: Context) {
    private  var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        databaseAPICallback = apiCallback
    }

    /**
     * This function will provide a category list
     * @param userId
     */
    fun getCategoryListFromDB(userId: Int, pageNumber: Int, localDataBaseCallBack: LocalDataBaseCallBack) {

        // The query runs in doInBackground on a worker thread, while onPreExecute and
        // onPostExecute run on the main thread, so every callback method is invoked there.
        object : AsyncTask<String, Void, List<ShopCategoryListBean>>() {
            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): List<ShopCategoryListBean> {
                Logger.e(TAG, "get category list ::: dp in bg")
                return getAllcategoryList(userId, pageNumber)
            }

            override fun onPostExecute(list: List<ShopCategoryListBean>) {
                super.onPostExecute(list)
                // An empty result is read by page number: on page 1 or lower it means the user has
                // no cached categories at all, and on a later page it means the previous page was
                // the last one.
                if (list.size > 0) {
                    localDataBaseCallBack.onSuccessCategoryList(pageNumber, list)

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
     * This method used to add category in pmCategoryList Table
     * @param list
     */
    fun addDataInPMCategoryTable(context: Context, userId: Int, list: List<ShopCategoryListBean>, isOldRemoveRequire: Boolean) {

        object : AsyncTask<String, String, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMCategoryListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {

                // When set, all category rows and all item rows of this user are deleted before
                // the insert, so the tables end up holding only the new list; otherwise the new
                // rows are merged into the existing ones.
                if (isOldRemoveRequire) {
                    // Remove the old list
                    val strWhereClause = "user_id = $userId"
                    Logger.d(TAG, "delete old category list before install new list :: $strWhereClause")
                    DatabaseHelper.getInstance(context)!!.deleteRecordByCustomQuery("pm_shop_category_list", strWhereClause)
                    DatabaseHelper.getInstance(context)!!.deleteRecordByCustomQuery("pm_shop_category_item_list", strWhereClause)

                }

                addAllCategoryList(userId, list)

                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMCategoryListTable :: onPostExecute")

            }
        }.execute()
    }

    /**
     * This function will add all the categories
     * @param userId
     * @param categoryListModels
     */
    fun addAllCategoryList(userId: Int, categoryListModels: List<ShopCategoryListBean>) {
        val openHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        val db: SQLiteDatabase = openHelper.writableDatabase
        // All inserts and updates share one transaction: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row written by
        // this call.
        db.beginTransaction()
        try {
            // Input records

            val values = ContentValues()

            // One ContentValues object is refilled on each pass, and all five keys are put again
            // each time, so each category row carries only this category's values.
            for (i in categoryListModels.indices) {
                values.put("user_id", userId)
                values.put("category_id", categoryListModels[i].categoryId)
                values.put("category_name", categoryListModels[i].categoryName)
                values.put("category_description", categoryListModels[i].categoryDescription)
                values.put("mode", categoryListModels[i].mode)

                // Add the item rows of this category
                if (categoryListModels[i].itemList != null && categoryListModels[i].itemList!!.size > 0) {

                    // The item rows of a category are written before the category row itself, each
                    // keyed by user id, category id and item id.
                    val itemValues = ContentValues()

                    for (j in categoryListModels[i].itemList!!.indices) {
                        itemValues.put("user_id", userId)
                        itemValues.put("category_id", categoryListModels[i].categoryId)
                        itemValues.put("item_id", categoryListModels[i].itemList!!.get(j).itemId)
                        itemValues.put("image_url", categoryListModels[i].itemList!!.get(j).imageUrl)
                        val itemRowId = db.insert("pm_shop_category_item_list", null, itemValues)
                        // insert returns -1 when the row is not added; the row matching this user,
                        // category and item id is then updated with the same values.
                        if (itemRowId == -1L) {
                            // was not inserted to SQLite
                            db.update("pm_shop_category_item_list", itemValues, "user_id" +
                                    " = " + userId +
                                    " AND category_id = ? AND item_id = ?",
                                    arrayOf(categoryListModels[i].categoryId, categoryListModels[i].itemList!!.get(j).itemId))
                        }

                    }

                }

                val rowId = db.insert("pm_shop_category_list", null, values)

                // Same insert-then-update step for the category row, matched on user id and
                // category id.
                if (rowId == -1L) {
                    // was not inserted to SQLite
                    db.update("pm_shop_category_list", values, "user_id" +
                            " = " + userId +
                            " AND category_id = ?", arrayOf(categoryListModels[i].categoryId))
                }

            }

            // Input record end

            db.setTransactionSuccessful()

        } catch (e: Exception) {
            // the transaction is rolled back
        } finally {
            // The transaction is ended and the database handed back only while it is still open.
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }

        Logger.d(TAG, "addAllCategoryList :: end all adding records :: " + categoryListModels.size)
    }

    /**
     * This function will provide a list of categories with its associated item list
     * @param userId
     * @param page - start pagination, load more page wise data
     * @return
     */
    private fun getAllcategoryList(userId: Int, page: Int): List<ShopCategoryListBean> {
        Logger.e(TAG, "get category list ::: in method")
        val categoryList = ArrayList<ShopCategoryListBean>()
        val whereCondition = " WHERE a.user_id = " + userId
        // The left join keeps categories that have no items, and group_concat folds each
        // category's item image URLs and item ids into comma-separated strings, giving one row per
        // category.
        val BASE_QUERY = " SELECT  a.category_id,a.category_description,a.category_name," +
                "a.mode,\n" +
                " group_concat(b.image_url) as image_url, group_concat(b.item_id) as item_id" +
                " FROM pm_shop_category_list a left join pm_shop_category_item_list b on a.user_id = b.user_id AND a.category_id = b.category_id"
        // The offset is (page - 1) * 50: page 1 reads rows 1 to 50, and page 3 skips 100 rows and
        // reads rows 101 to 150, with the highest category_id first.
        val selectQuery = BASE_QUERY + whereCondition +
                " group by a.category_id ORDER BY a.category_id DESC LIMIT " + (page - 1) * CHAT_FRIEND_50 + "," + CHAT_FRIEND_50

        Logger.d("getAllCategoryList", "getAllCategoryList :: query :: $selectQuery")

        val openHelper: DatabaseHelper = DatabaseHelper.getInstance(context)!!
        val db: SQLiteDatabase = openHelper.readableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        Logger.e(TAG, "Category list count ::: " + cursor.count)
        if (cursor.count > 0) {
            // looping through all rows and adding to list
            cursor.moveToFirst()
            do {
                val categoryBean = ShopCategoryListBean()

                categoryBean.categoryId = cursor.getString(cursor.getColumnIndex("category_id"))
                categoryBean.categoryName = cursor.getString(cursor.getColumnIndex("category_name"))
                categoryBean.categoryDescription = cursor.getString(cursor.getColumnIndex("category_description"))
                categoryBean.mode = cursor.getString(cursor.getColumnIndex("mode"))

                var imageUrlArray: Array<String> = emptyArray()
                var itemIdArray: Array<String> = emptyArray()

                // Both concatenated strings are split on commas only when image_url passes
                // AppUtils.isStrNotNull; otherwise both arrays stay empty and the category gets an
                // empty item list.
                if (AppUtils.isStrNotNull(cursor.getString(cursor.getColumnIndex("image_url")))) {
                    val imageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
                    imageUrlArray = imageUrl.split(",".toRegex()).toTypedArray()

                    val itemIdStr = cursor.getString(cursor.getColumnIndex("item_id"))
                    itemIdArray = itemIdStr.split(",".toRegex()).toTypedArray()
                }

                var soldUnsoldItemBeanList: ArrayList<SoldUnsoldItemBean> = ArrayList()

                if (imageUrlArray.isNotEmpty()) {
                    // Items are rebuilt by position, so the i-th id is paired with the i-th URL;
                    // for example, "a.jpg,b.jpg" and "7,9" give items (7, a.jpg) and (9, b.jpg).
                    for (i in imageUrlArray.indices) {
                        val soldUnsoldItemBean = SoldUnsoldItemBean()
                        soldUnsoldItemBean.itemId = itemIdArray[i]
                        soldUnsoldItemBean.imageUrl = imageUrlArray[i]
                        soldUnsoldItemBeanList.add(soldUnsoldItemBean)
                    }
                }

                // itemList is always assigned, as an empty list when the category has no items.
                categoryBean.itemList = soldUnsoldItemBeanList

                // Adding category to list
                categoryList.add(categoryBean)

            } while (cursor.moveToNext())
        }

        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        Logger.e(TAG, "get category list ::: final list $categoryList")
        return categoryList
    }


    companion object {
        /**
         * Page size, used both as the LIMIT count and as the step between page offsets.
         */
        const val CHAT_FRIEND_50 = 50
        private val TAG: String = LocalStorageShopCategoryList::class.java.simpleName

    }



    /**
     * Receives the outcome of getCategoryListFromDB on the main thread: onLoadingStart before the
     * query, then exactly one of the other three methods once the query finishes.
     */
    abstract class LocalDataBaseCallBack {

        abstract fun onLoadingStart(pageNumber: Int)

        abstract fun onSuccessCategoryList(pageNumber: Int, list: List<ShopCategoryListBean>)

        abstract fun onNoRecordFound()

        abstract fun onDataLoadingFinished()
    }
}
