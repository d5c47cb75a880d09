/*
 * Sends an accept or reject answer for an event, with the stored access token added to the
 * caller's parameters. The parameters are logged without the token. The Retrofit call is then
 * built from APIInterface and run through RetrofitHelper, and each callback it fires is relayed
 * unchanged to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Instances cannot be created, because the private constructor's init block throws.
 */
class EventAcceptRejectAPI private constructor() {
    init {
        throw IllegalStateException("Utility class")
    }

    companion object {
        /**
         * Private tag, used only for the parameter log line.
         */
        private val TAG = EventAcceptRejectAPI::class.java.simpleName

        @JvmStatic
        fun acceptRejectEventRequestAPI(
                context: Context,
                hashMap: MutableMap<String, String>,
                requestHandler: StringRequestHandler
        ) {

            // The token is set before the log line and the call are built, so the request carries
            // it while the log line strips it out again.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            // The access token is left out of the logged parameters
            Logger.e(TAG, "Event Accept Reject param :: ${hashMap - "AccessToken"}")

            val call =
                    ApiClient.getClient().create(APIInterface::class.java)
                            .eventAcceptReject(hashMap)

            RetrofitHelper(context).callAPI(
                    call,
                    object : RetrofitHelper.StringRequestHandler() {
                        override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                            requestHandler.onSuccess(fullResponse, status, message)
                        }

                        override fun onResponseError(message: String) {
                            requestHandler.onResponseError(message)
                        }

                        // Failure reports only the call and the throwable, and nothing is logged
                        // here.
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
