/*
 * Sends a block-or-unblock request for a user through Retrofit, after adding the stored access
 * token to the caller's parameter map. The request is built from APIInterface on the shared client
 * and run by RetrofitHelper. Each of the five callbacks the helper fires is passed unchanged to
 * the caller's StringRequestHandler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The private constructor runs an init block that always throws, so no instance can be made. The
 * function lives in the companion.
 */
class BlockUnblockUserAPI private constructor() {
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        @JvmStatic
        fun blockUnBlockUser(
            context: Context,
            hashMap: HashMap<String, String>,
            requestHandler: StringRequestHandler
        ) {

            // This writes into the caller's own map, so the token stays in it after the call and
            // replaces any AccessToken value already there. For example, a map holding only id=7
            // is sent as id=7 plus AccessToken.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            val call =
                ApiClient.getClient().create(APIInterface::class.java).blockUnblockUser(hashMap)

            RetrofitHelper(context).callAPI(
                call,
                object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(
                        fullResponse: String,
                        status: Boolean,
                        message: String
                    ) {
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
}
