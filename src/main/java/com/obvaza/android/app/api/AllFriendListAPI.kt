package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

class AllFriendListAPI private constructor() {
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {
        private val TAG = AllFriendListAPI::class.java.simpleName

        /**
         * This method sends user information to server to get all the friends of the
         * user and returns them as an arraylist of ContactBean. If the api call fails, the
         * error is passed on to the handler.
         *
         * @param context   context
         * @param hashMap   hashmap that contain values for sending data to server
         * @param requestHandler   receives the result of the call
         */
        @JvmStatic
        fun getAllFriendList(
            context: Context, hashMap: HashMap<String, String>,
            requestHandler: PortalFriendListAPI.StringRequestHandler
        ) {
            // The access token is added to the caller's map in place before the request is built.
            hashMap.put("AccessToken", AppUtils.getAccessToken(context))
            val call =
                ApiClient.getClient().create(APIInterface::class.java)
                    .getFriendList(hashMap)
            RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    val contactBeansList: ArrayList<ContactBean> = ArrayList()
                    // The list is only parsed when status is true. On a false status the handler
                    // still receives onSuccess, but with an empty list rather than null.
                    if (status) {
                        // A parse error is only logged. The handler is still called with whatever
                        // was added before the error, which is normally an empty list because
                        // addAll runs last.
                        try {
                            val responseObject = JSONObject(fullResponse)
                            // getJSONObject throws if Data is missing, which falls into the catch
                            // below and leaves the list empty.
                            val data = responseObject.getJSONObject("Data")
                            // optJSONArray returns null when lstContact is missing or is not an
                            // array, and parseJsonObject treats that as an empty list.
                            val jsonArray = data.optJSONArray("lstContact")
                            contactBeansList.addAll(parseJsonObject(jsonArray))
                        } catch (exce: java.lang.Exception) {
                            Logger.d(
                                TAG,
                                "Just a stack trace, nothing to worry about" + exce.message
                            )
                        }
                    }
                    requestHandler.onSuccess(fullResponse, status, message, contactBeansList)
                }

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
        }// end of getAllFriendList

        /**
         * This method parses jsonarray and return ArrayList of ContactBean with the user's
         * id, display name, image, user name, blocked flags and ejjaber user name.
         * Null entries are skipped; a null or empty array gives an empty list. A non-empty
         * array also marks in the preferences that the user has friends.
         *
         * @param jsonArray json array
         * @return arraylist of bean
         */
        fun parseJsonObject(jsonArray: JSONArray?): ArrayList<ContactBean> {
            var contactBeansList: ArrayList<ContactBean> = ArrayList()
            if (jsonArray != null && jsonArray.length() > 0) {
                // The Having Friend flag is only ever set to true here, never cleared. An empty
                // friend list therefore leaves a previously stored true unchanged.
                PreferenceManager.setBooleanPreference(PortalApp.context, "Having Friend", true)
                val len = jsonArray.length()
                for (i in 0 until len) {
                    // optJSONObject returns null for entries that are not objects, so those
                    // entries are skipped rather than failing the whole parse.
                    val objFriend = jsonArray.optJSONObject(i)
                    if (objFriend != null) {
                        val bean = ContactBean()
                        // Missing fields fall back to optX defaults: 0 for UserID, an empty string
                        // for the text fields and false for the blocked flags. For example, an
                        // entry with only {"UserID":5} gives userId 5 and an empty display name.
                        bean.userId = objFriend.optInt("UserID")
                        bean.userDisplayName = objFriend.optString("DisplayName")
                        bean.userImage = objFriend.optString("UserImage")
                        bean.userName = objFriend.optString("UserName")
                        bean.isBlockedByMe = objFriend.optBoolean("isBlockedByMe")
                        bean.isBlockedByReceiver = objFriend.optBoolean("IsBlockedbyReceiver")
                        bean.ejjaberUserName = objFriend.optString("ejjaberUserName")
                        contactBeansList.add(bean)
                    }
                }
            }
            return contactBeansList
        }

    }

    /**
     * The non-abstract methods have empty bodies, so only onSuccess must be overridden.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(
            fullResponse: String?,
            status: Boolean,
            message: String?,
            contactBeanArrayList: ArrayList<ContactBean>?
        )

        fun onResponseError(message: String?) {

        }

        fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {

        }

        fun isInternetConnected(isInternetConnected: Boolean) {

        }
    }
}
