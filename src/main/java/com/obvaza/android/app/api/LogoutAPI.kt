/*
 * Sends a logout request with the caller's map and relays each RetrofitHelper result to the
 * caller's handler unchanged. No access token is added here and the response is not parsed, so the
 * caller receives the raw text, status and message.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * The private constructor throws, so the class is used only through the static userLogoutAPI.
 */
class LogoutAPI private constructor() {
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {
        @JvmStatic
        fun userLogoutAPI(context: Context, hashMap: HashMap<String, String>, requestHandler: StringRequestHandler) {
            val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
            val call: Call<ResponseBody> = apiInterface.userLogout(hashMap)
            val retrofitHelper = RetrofitHelper(context)
            // Only these five callbacks are forwarded. The handler type also has onException, as
            // HashtagListAPI shows, and a caller's override of it is not reached through this
            // wrapper.
            retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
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
