/*
 * Fetches the list of likes on a gallery post. The stored access token is added to the caller's
 * map, and the other parameters are logged. The call built from APIInterface is then run by
 * RetrofitHelper, with every callback forwarded unchanged to the caller's handler.
 */
package com.obvaza.android.app.api

import android.content.Context
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Only the companion function is usable, because constructing the class throws from the init
 * block.
 */
class GalleryPostLikesListAPI private constructor() {

    init {
        throw IllegalStateException("Utility class")
    }

    companion object {

        @JvmStatic
        fun getGalleryPostLikesListAPI(
            context: Context, hashMap: HashMap<String, String>,
            requestHandler: RetrofitHelper.StringRequestHandler
        ) {

            // The caller's map keeps this entry after the call returns. For example, id=12 becomes
            // id=12 plus AccessToken.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)

            // The access token is left out of the logged parameters
            Logger.e(" HashtagId hashmap ::: ", "" + (hashMap - "AccessToken").toString())

            // The token-free map logged above is a new map, so the map sent here still holds the
            // token.
            val galleryLikeList =
                    ApiClient.getClient().create(APIInterface::class.java).getGalleryLikeList(hashMap)
            RetrofitHelper(context).callAPI(
                    galleryLikeList,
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

                        // Failure is forwarded as it is, with no logging, unlike the audio call
                        // helper.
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
