/*
 * Sends a friend-request accept or reject for the signed-in user. The caller's map gets the access
 * token, Retrofit builds the call, and RetrofitHelper runs it while an adapter passes each result
 * callback unchanged to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call

class AcceptFriendRequestAPI private constructor() {
    init {
        // Throwing here, together with the private constructor, means no instance is ever made, so
        // the work is done only through the companion's static function.
        throw IllegalStateException("Utility class")
    }

    companion object {
        /**
         * Sends the user's accept or reject of a friend request to the server and returns
         * the success or error message to the request handler.
         */
        @JvmStatic
        fun acceptRejectFriendRequestAPI(
            context: Context,
            hashMap: HashMap<String, String?>,
            requestHandler: StringRequestHandler
        ) {
            // This writes into the caller's own map and replaces any AccessToken already there, so
            // the map still holds the token after the call returns.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            val call = ApiClient.getClient().create(APIInterface::class.java).friendRequestAcceptReject(hashMap)
            // The adapter overrides only these five callbacks, so the caller's onException is not
            // called from here.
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
        } // end of acceptRejectFriendRequestAPI
    }
}
