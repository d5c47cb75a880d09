/*
 * Requests the user's group list from the server and turns the JSON reply into GroupList objects
 * for the caller. The caller's parameters plus an access token go to RetrofitHelper.callAPI, which
 * passes the raw response to an anonymous handler. That handler reads Data.lstPortalGroups only
 * when status is true, then hands the full text, status, message and list to the caller's
 * StringRequestHandler. Error, failure and connectivity callbacks pass straight through to the
 * caller, and the Call is returned as well.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

/**
 * The private constructor throws, so the class is never instantiated; it is used only through the
 * companion's static getUserGroupList.
 */
class GroupListAPI private constructor() {
    init {
        throw IllegalStateException("Utility class")
    }

    /**
     * Callbacks on the caller's side: only onSuccess must be implemented, and the others do
     * nothing unless overridden.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(
            fullResponse: String, status: Boolean, message: String,
            groupListArrayList: ArrayList<GroupList>
        )

        open fun onResponseError(message: String) {}

        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

        open fun isInternetConnected(isInternetConnected: Boolean) {}

        open fun isInternetFast(isInternetFast: Boolean) {}
    }

    companion object {
        private val TAG = GroupListAPI::class.java.simpleName


        @JvmStatic
        fun getUserGroupList(context: Context,
            hashMap: HashMap<String, String>,
            requestHandler: StringRequestHandler
        ): Call<ResponseBody> {

            // Writes into the caller's own map, replacing any AccessToken entry already there, so
            // the map still holds the token after the call.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            val apiInterface = ApiClient.getClient().create(
                APIInterface::class.java
            )
            val call: Call<ResponseBody> = apiInterface.userGroupList(hashMap)

            val retrofitHelper = RetrofitHelper(context)
            retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Starts empty so that onSuccess always gets a non-null list, which stays
                    // empty when status is false or parsing fails.
                    var groupListArrayList: java.util.ArrayList<GroupList> = java.util.ArrayList()
                    if (status) {
                        try {
                            val jsonDataObject = JSONObject(fullResponse)
                            val dataObject = jsonDataObject.getJSONObject("Data")
                            // A missing group array fails here and is handled by the catch below
                            val jsonArray: JSONArray = dataObject.optJSONArray("lstPortalGroups")
                            groupListArrayList = parseJsonObject(jsonArray)

                        } catch (e: Exception) {
                            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                            // A parse failure is only logged and the progress dialog hidden;
                            // control still reaches onSuccess below with the empty list.
                            AppUtils.hideProgressDialog()
                        }

                    }
                    requestHandler.onSuccess(fullResponse, status, message, groupListArrayList)
                }

                // Builds one GroupList per object entry and skips entries that are not objects, so
                // an array of [object, 5, object] yields 2 items. Missing fields take the opt
                // defaults: 0 for the ints, an empty string for the strings and false for IsAdmin.
                // A null or empty array gives an empty list.
                private fun parseJsonObject(jsonArray: JSONArray?): java.util.ArrayList<GroupList> {
                    val arrayList: java.util.ArrayList<GroupList> = java.util.ArrayList()
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            if (jsonObject != null) {
                                val groupList = GroupList()
                                groupList.groupId = jsonObject.optInt("GroupID")
                                val groupName = jsonObject.optString("GroupName")
                                groupList.groupName = groupName
                                groupList.groupMembers = jsonObject.optString("GroupMemebers")
                                groupList.profilePic = jsonObject.optString("ProfilePic")
                                groupList.groupIcon = jsonObject.optString("FilePath")
                                groupList.isAdmin = jsonObject.optBoolean("IsAdmin")
                                groupList.memberCount = jsonObject.optInt("memberCount")
                                arrayList.add(groupList)
                            }
                        }
                    }
                    return arrayList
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

            // This is the same Call handed to callAPI, so the caller can act on the running
            // request, for example with Retrofit's cancel().
            return call
        }
    }

}
