/*
 * Tells the server to end the portal screen, using the caller's parameter map exactly as given.
 * Unlike the other request helpers here, it adds no access token, so the caller must put every
 * needed field into the map. RetrofitHelper runs the call, and every callback, including the
 * three-argument failure form, goes straight to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * This class is never instantiated, because its init block throws if a constructor call is ever
 * made.
 */
class EndPortalAPI private constructor() {

    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        @JvmStatic
        fun endPortalAPI(
            context: Context,
            hashMap: HashMap<String, String>,
            requestHandler: RetrofitHelper.StringRequestHandler
        ) {
            val call = ApiClient.getClient().create(APIInterface::class.java)
                .endPortalScreen(hashMap)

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

                    // This failure overload also carries the isRequestCancel flag. It is passed on
                    // unchanged, together with the call and the throwable.
                    override fun onFailure(
                        call: Call<ResponseBody>,
                        t: Throwable,
                        isRequestCancel: Boolean
                    ) {
                        requestHandler.onFailure(call, t, isRequestCancel)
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
