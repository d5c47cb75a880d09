/*
 * Sends a request to remove a friend and relays the server's reply to the caller unchanged,
 * without parsing it.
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

class RemovePortalFriendAPI private constructor() {

    /**
     * Construction always fails, leaving only the companion's static method usable.
     */
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        /**
         * Unlike the list helpers, this method adds no "AccessToken", so hashMap is sent exactly
         * as the caller built it. requestHandler is RetrofitHelper's own handler type, and each
         * callback of the wrapping adapter forwards to the matching method with identical
         * arguments.
         */
        @JvmStatic
        fun deletePortalFriend(context: Context, hashMap: HashMap<String, String>,
                               requestHandler: StringRequestHandler) {
            val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).removeFriend(hashMap)
            RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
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
            })
        }

    }

}
