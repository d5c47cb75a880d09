/*
 * Archives a gallery post for the signed-in user. The caller's map gets the access token, a copy
 * without the token is logged, Retrofit builds the call, and RetrofitHelper runs it while each of
 * the six result callbacks is passed unchanged to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Sends a request to archive a gallery post to the server and returns the success or
 * error message to the request handler.
 */
class ArchiveGalleryPostRequestAPI private constructor() {
    init {
        // With the private constructor, this keeps the class from ever being instantiated, so
        // callers use the static companion function.
        throw IllegalStateException("Utility class")
    }

    companion object {

        @JvmStatic
        fun archiveGalleryPost(
            context: Context, hashMap: HashMap<String, String>,
            requestHandler: StringRequestHandler
        ) {
            // This adds the token straight into the caller's map and replaces any earlier value,
            // so the map still holds the token afterwards.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            // The minus operator builds a new map without AccessToken, so the token stays out of
            // the log while the map sent to the server keeps it.
            Logger.e("ArchiveGalleryPostRequestAPI", "savePostAPI :: ${hashMap - "AccessToken"}")
            val call = ApiClient.getClient().create(APIInterface::class.java)
                .archiveGalleryPost(hashMap)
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

                override fun onException(exception: String) {
                    requestHandler.onException(exception)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    requestHandler.isInternetFast(isInternetFast)
                }
            })
        } // end of archiveGalleryPost
    }
}
