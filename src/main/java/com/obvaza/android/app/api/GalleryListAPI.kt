/*
 * Fetches the gallery list. The stored access token is put into the caller's map, the request is
 * built from APIInterface and run by RetrofitHelper, and each callback is handed on unchanged to
 * the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * This is a Kotlin object, so Java callers reach getGalleryList statically through the JvmStatic
 * annotation.
 */
object GalleryListAPI {

    @JvmStatic
    fun getGalleryList(
        context: Context,
        hashMap: HashMap<String, String?>,
        requestHandler: RetrofitHelper.StringRequestHandler
    ) {

        // Overwrites any AccessToken the caller already put in the map.
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)

        val call = ApiClient.getClient().create(APIInterface::class.java)
            .galleryList(hashMap)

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
