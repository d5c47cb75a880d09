/*
 * Asks the main API client for a friend notification id, sending the caller's map as the request
 * parameters. It then passes every outcome RetrofitHelper reports back to the caller's handler.
 * The companion function builds the call from APIInterface and hands it to a new RetrofitHelper
 * bound to the given context. An anonymous StringRequestHandler forwards success, response error,
 * failure and both connectivity checks unchanged.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Utility class for getting the friend notification id
 */
class GetFriendNotificationIdAPI private constructor() {
    companion object {
        @JvmStatic
        fun friendNotificationId(context: Context, hashMap: HashMap<String, String>,
                                 requestHandler: StringRequestHandler) {
            val apiInterface = ApiClient.client.create(APIInterface::class.java)
            // The map is sent as it is; no access token is added here, unlike in the hashtag and
            // user id lookups.
            val friendNotificationId = apiInterface.getFriendNotificationId(hashMap)
            RetrofitHelper(context).callAPI(friendNotificationId, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    requestHandler.onSuccess(fullResponse, status, message)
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

            }
            )
        }
    }

    /**
     * Together with the private constructor, this throw stops any instance from being made; the
     * companion function never needs one.
     */
    init {
        throw IllegalStateException("Utility class")
    }
}
