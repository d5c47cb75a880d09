/*
 * Searches the GIPHY service for GIFs, either by query or at random. Each function puts an api_key
 * entry into the caller's map and builds the matching call from APIInterface on the separate
 * giphyClient. It runs that call through RetrofitHelper.CallGIPHY rather than callAPI. Anonymous
 * StringRequestHandler objects pass the outcomes on to the caller's handler.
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
 * Utility class for giphy image
 */
class GiphyAPI private constructor() {
    companion object {
        @JvmStatic
        fun searchGiphyGif(context: Context,
                           hashMap: HashMap<String, String>,
                           requestHandler: StringRequestHandler) {
            // This writes into the caller's map, so it overrides any api_key the caller set, and
            // the entry remains in the map after return.
            hashMap["api_key"] = "YOUR_GIPHY_API_KEY"
            // Uses ApiClient.giphyClient instead of ApiClient.client, which the app's other
            // lookups use.
            val apiInterface = ApiClient.giphyClient.create(APIInterface::class.java)
            val giphyGIF = apiInterface.getGiphyGIF(hashMap)
            // CallGIPHY takes the place of callAPI here; the handler still receives success,
            // response error, failure and both connectivity callbacks.
            RetrofitHelper(context).CallGIPHY(giphyGIF, object : RetrofitHelper.StringRequestHandler() {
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

        @JvmStatic
        fun searchGiphyGifRandom(context: Context,
                                 hashMap: HashMap<String, String>,
                                 requestHandler: StringRequestHandler) {
            // This overwrites the caller's api_key entry in the same way as searchGiphyGif does.
            hashMap["api_key"] = "YOUR_GIPHY_API_KEY"
            val apiInterface = ApiClient.giphyClient.create(APIInterface::class.java)
            val giphyGIFRandom = apiInterface.getGiphyGIFRandom(hashMap)
            // The handler here overrides four callbacks: success, response error, failure and
            // internet connected.
            RetrofitHelper(context).CallGIPHY(giphyGIFRandom, object : RetrofitHelper.StringRequestHandler() {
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

            }
            )
        }
    }

    /**
     * This throws for any instance, so the class is used only through its companion functions.
     */
    init {
        throw IllegalStateException("Utility class")
    }
}
