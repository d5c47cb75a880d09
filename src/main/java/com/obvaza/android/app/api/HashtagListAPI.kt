/*
 * Searches hashtags by sending the caller's parameters plus an access token, then uses Gson to map
 * the reply's Data field onto a single HashtagList. RetrofitHelper.callAPI delivers the raw
 * response to an anonymous handler. That handler either calls the caller's onSuccess with the
 * parsed object or reports onResponseError with the server message. All other callbacks, including
 * onException, pass straight through to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.google.gson.GsonBuilder
import com.obvaza.android.app.modal.HashtagList
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call

/**
 * getHashtagList returns nothing, so the caller gets no handle on the request it starts.
 */
object HashtagListAPI {
    private val TAG = HashtagListAPI::class.java.simpleName


    @JvmStatic
    fun getHashtagList(
        context: Context,
        hashMap: HashMap<String, String>,
        requestHandler: StringRequestHandler
    ) {
        // Adds the token to the caller's own map, replacing any AccessToken entry already there.
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        val apiInterface = ApiClient.getClient().create(
            APIInterface::class.java
        )
        val call: Call<ResponseBody> = apiInterface.searchHashtagList(hashMap)
        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                var hashtagList: HashtagList? = null
                if (status) {
                    try {
                        val dataObject = JSONObject(fullResponse)
                        // getString yields the Data value as text, such as an object's JSON text,
                        // which Gson then reads. A missing Data key throws here and leaves
                        // hashtagList null.
                        val responseData = dataObject.getString("Data")
                        val gson = GsonBuilder().create()
                        hashtagList = gson.fromJson(responseData, HashtagList::class.java)
                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    }
                }
                // When hashtagList is still null, that is, when status is false or parsing failed,
                // the error is reported through onResponseError, so onSuccess is never called with
                // null.
                if (hashtagList != null) {
                    requestHandler.onSuccess(fullResponse, status, message, hashtagList)
                } else {
                    requestHandler.onResponseError(message)
                }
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

            override fun onException(exception: String) {
                requestHandler.onException(exception)
            }
        })
    }

    /**
     * Only onSuccess must be implemented, and it always receives a non-null HashtagList.
     * onException is the one callback this handler has beyond GroupListAPI's.
     */
    abstract class StringRequestHandler {
        abstract fun onSuccess(
            fullResponse: String, status: Boolean, message: String,
            hashTagList: HashtagList
        )

        open fun onResponseError(message: String) {}
        open fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        open fun isInternetConnected(isInternetConnected: Boolean) {}
        open fun isInternetFast(isInternetFast: Boolean) {}
        open fun onException(exception: String) {}
    }
}
