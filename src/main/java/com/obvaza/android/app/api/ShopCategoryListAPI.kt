/*
 * Fetches a shop's category list from the server and turns the JSON reply into
 * ShopCategoryListBean objects, each holding its SoldUnsoldItemBean items. getShopCategoryList
 * adds the access token to the caller's parameters and sends the request through RetrofitHelper.
 * It relays every RetrofitHelper callback to the caller's StringRequestHandler. Only onSuccess is
 * changed on the way: the Data.Category_List array is run through parseJSONObject first. The class
 * cannot be instantiated, so all of this is reached through the companion.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

class ShopCategoryListAPI private constructor() {
    init {
        throw IllegalStateException("ShopCategoryListAPI class")
    }

    /**
     * Caller-side callback set. Only onSuccess must be overridden; the other four default to doing
     * nothing, so a caller that leaves them alone gets no signal about errors, failures or
     * connectivity.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(fullResponse: String, status: Boolean, message: String, categoryList: List<ShopCategoryListBean>)

        open fun onResponseError(message: String) {

        }

        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {

        }

        open fun isInternetConnected(isInternetConnected: Boolean) {

        }

        open fun isInternetFast(isInternetFast: Boolean) {

        }
    }

    companion object {

        @JvmStatic
        fun getShopCategoryList(context: Context, hashMap: MutableMap<String, String>, requestHandler: StringRequestHandler) {
            // The token is written into the caller's own map, so the map still holds AccessToken
            // after the call, and any AccessToken the caller had put there is replaced.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            val apiService = ApiClient.getClient().create(
                APIInterface::class.java
            )
            val call = apiService.shopCateGoryList(hashMap)
            val retrofitHelp = RetrofitHelper(context)
            retrofitHelp.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // The list starts empty and is filled only when the server reports success and
                    // parsing completes. A false status, or any exception while parsing, still
                    // reaches the caller's onSuccess, but with an empty list. Because addAll runs
                    // only after parseJSONObject returns, a failure halfway through never hands
                    // over partial results.
                    val shopListBeans: MutableList<ShopCategoryListBean> = ArrayList()
                    if (status) {
                        try {
                            val resObject = JSONObject(fullResponse)
                            val dataObj =
                                resObject.getJSONObject("Data")
                            if (dataObj != null) {
                                val categoryArray =
                                    dataObj.optJSONArray("Category_List")
                                shopListBeans.addAll(parseJSONObject(categoryArray))
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    requestHandler.onSuccess(fullResponse, status, message, shopListBeans)
                }

                // These overrides pass RetrofitHelper's error and connectivity callbacks through
                // unchanged.
                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    requestHandler.isInternetFast(isInternetFast)
                }
            })
        }

        /**
         * Builds one ShopCategoryListBean per array entry, in array order, and turns each entry's
         * ItemList into SoldUnsoldItemBeans. Missing fields fall back to the org.json defaults:
         * optString gives an empty string and optInt gives 0. Every entry must be a JSON object
         * carrying an ItemList array; otherwise a NullPointerException ends the whole parse.
         */
        fun parseJSONObject(categoryArray: JSONArray): List<ShopCategoryListBean> {
            val shopListBeans: MutableList<ShopCategoryListBean> = ArrayList()
            val length = categoryArray.length()
            for (i in 0 until length) {
                val currentObject = categoryArray.optJSONObject(i)
                val shopListBean = ShopCategoryListBean()
                // Ids are read as numbers and stored as text. CategoryId 12 becomes "12", while a
                // missing or non-numeric value such as "abc" becomes "0".
                shopListBean.categoryId = "" + currentObject.optInt("CategoryId")
                shopListBean.categoryName = currentObject.optString("CategoryName")
                shopListBean.categoryDescription = currentObject.optString("CategoryDescription")
                shopListBean.mode = currentObject.optString("Mode")
                shopListBean.userId = currentObject.optInt("UserId")
                val lstItemData: MutableList<SoldUnsoldItemBean> =
                    ArrayList()
                val lstItemDataArray =
                    currentObject.optJSONArray("ItemList")
                val innerLength = lstItemDataArray.length()
                for (j in 0 until innerLength) {
                    val itemObject = lstItemDataArray.optJSONObject(j)
                    val soldUnsoldItemBean = SoldUnsoldItemBean()
                    soldUnsoldItemBean.itemId = "" + itemObject.optInt("ItemId")
                    soldUnsoldItemBean.imageUrl =
                        itemObject.optString("ImageUrl")
                    soldUnsoldItemBean.itemName = itemObject.optString("ItemName")
                    soldUnsoldItemBean.itemDescription =
                        itemObject.optString("ItemDescription")
                    // Status, price and color are read from the item object
                    soldUnsoldItemBean.itemStatus =
                        itemObject.optString("ItemStatus")
                    soldUnsoldItemBean.itemPrice =
                        itemObject.optString("ItemPrice")
                    // This key is read as lower-camel colorCode, unlike the capitalised keys
                    // around it, so the server must send it in exactly that case.
                    soldUnsoldItemBean.colorCode =
                        itemObject.optString("colorCode")
                    lstItemData.add(soldUnsoldItemBean)
                }
                // Each category gets its own freshly built item list, so no two beans share a
                // list.
                shopListBean.itemList = lstItemData
                shopListBeans.add(shopListBean)
            }
            return shopListBeans
        }
    }
}
