/*
 * Resolves a user id from a name. The caller's map gains the stored access token and is sent
 * through the main API client, and each RetrofitHelper callback is forwarded unchanged to the
 * caller's handler. ErrorHandler.errorLog entries mark the call, tagged with the class name of the
 * calling context.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Unlike the other API helpers, this class has a public constructor and no throwing init, though
 * all its work lives in the companion.
 */
class GetUserIdFromNameAPI {
    companion object {
        @JvmStatic
        fun callAPIUserId(context: Context,
                          hashMap: HashMap<String, String>,
                          requestHandler: StringRequestHandler) {
            ErrorHandler.errorLog(context, "callAPIUserId()", context.javaClass.simpleName, "callAPIUserId  start")
            // This is the same map object as the argument, so the token entry remains in the
            // caller's map afterwards.
            val hashMapNew = hashMap as HashMap<String, String?>
            hashMapNew["AccessToken"] = AppUtils.getAccessToken(context)
            val getUserId = ApiClient.client.create(APIInterface::class.java).getUserId(hashMapNew)
            RetrofitHelper(context).callAPI(getUserId, object : RetrofitHelper.StringRequestHandler() {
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
            // The closing log uses the same tag and message as the opening log at the start of the
            // function.
            ErrorHandler.errorLog(context, "callAPIUserId()", context.javaClass.simpleName, "callAPIUserId  start")
        }
    }
}
