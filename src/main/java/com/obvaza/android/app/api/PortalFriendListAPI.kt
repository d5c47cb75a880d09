/*
 * Requests the user's friend list and converts the "lstContact" array of the reply into
 * ContactBean objects for a caller-supplied handler. getUserFriends adds the access token, starts
 * the Retrofit call through RetrofitHelper and returns that same Call object to the caller.
 * parseJsonObject does the element-by-element mapping and can also be called on its own with any
 * array of the same shape.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class PortalFriendListAPI private constructor() {

    init {
        throw IllegalStateException("Utility class")
    }

    /**
     * Callback contract for getUserFriends. Only onSuccess is required, and the other hooks
     * default to no-ops.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(fullResponse: String, status: Boolean, message: String, contactBeanArrayList: ArrayList<ContactBean>)
        open fun onResponseError(message: String) {}
        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        open fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {}
        open fun isInternetConnected(isInternetConnected: Boolean) {}
        open fun isInternetFast(isInternetFast: Boolean) {}

    }

    companion object {
        private val TAG = PortalFriendListAPI::class.java.simpleName

        /**
         * Returns the Call handed to RetrofitHelper, giving the caller a handle to the in-flight
         * request. The caller's map gains an "AccessToken" entry, or has an existing one
         * overwritten.
         */
        @JvmStatic
        fun getUserFriends(context: Context, hashMap: HashMap<String, String>, requestHandler: StringRequestHandler): Call<ResponseBody> {
            hashMap.put("AccessToken", AppUtils.getAccessToken(context))
            val friendList: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).getFriendList(hashMap)
            RetrofitHelper(context).callAPI(friendList, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Empty unless status is true and parsing succeeds; onSuccess below receives
                    // it in every case.
                    val arrayList = ArrayList<ContactBean>()
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val dataObj = jsonObject.getJSONObject("Data")
                            if (dataObj != null) {
                                // A missing "lstContact" yields null here, and passing it to
                                // parseJsonObject's non-null parameter throws, so the catch below
                                // leaves the list empty. addAll runs only after the whole array is
                                // parsed, so a failure never leaves a partial list.
                                val contactListArray = dataObj.optJSONArray("lstContact")
                                arrayList.addAll(parseJsonObject(contactListArray))
                            }

                        } catch (e: Exception) {
                            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                        }

                    }
                    requestHandler.onSuccess(fullResponse, status, message, arrayList)
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
                }

                // This three-argument variant goes to the helper's own default implementation
                // rather than to requestHandler.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    super.onFailure(call, t, isRequestCancel)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }
            })
            return friendList
        }

        @JvmStatic
        fun parseJsonObject(jsonArray: JSONArray): ArrayList<ContactBean> {
            val list = ArrayList<ContactBean>()

            // An empty array skips the loop and returns an empty list. Elements that are not JSON
            // objects give null from optJSONObject and are skipped, so the result can be shorter
            // than the array.
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    if (jsonObject != null) {
                        val contactBean = ContactBean()

                        // Missing keys take the opt* defaults: 0 for UserID, "" for the strings
                        // and false for the three flags.
                        contactBean.userId = jsonObject.optInt("UserID")
                        contactBean.userDisplayName = jsonObject.optString("DisplayName")
                        contactBean.userImage = jsonObject.optString("UserImage")
                        contactBean.isRejectedFriend = jsonObject.optBoolean("RejectedFriend")
                        contactBean.isBlockedByMe = jsonObject.optBoolean("isBlockedByMe")
                        contactBean.isBlockedByReceiver = jsonObject.optBoolean("IsBlockedbyReceiver")
                        contactBean.userName = jsonObject.optString("UserName")
                        contactBean.ejjaberUserName = jsonObject.optString("ejjaberUserName")
                        list.add(contactBean)
                    }
                }
            }
            return list
        }
    }
}
