/*
 * Looks up a hashtag's id from its name. It adds the stored access token to the caller's parameter
 * map and logs the parameters without the token. It then builds the call on the main API client
 * and passes every RetrofitHelper callback straight through to the caller's handler.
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
 * Utility class for getting the id of a hashtag from its name
 */
class GetHashtagIdFromNameAPI private constructor() {
    companion object {
        @JvmStatic
        fun getHashtagId(context: Context,
                         hashMap: HashMap<String, String>,
                         requestHandler: RetrofitHelper.StringRequestHandler) {
            // The cast does not copy the map, so the AccessToken entry is written into the
            // caller's own map and stays there after the call. Widening the value type to String?
            // lets the entry take whatever AppUtils.getAccessToken returns.
            val hashMapNew = hashMap as HashMap<String, String?>
            hashMapNew["AccessToken"] = AppUtils.getAccessToken(context)
            // The access token is left out of the log
            Logger.e(" HashtagId hashmap ::: ", "" + (hashMapNew - "AccessToken").toString())
            val getHashtagIdFromName = ApiClient.client.create(APIInterface::class.java).getHashtagIdFromName(hashMapNew)
            RetrofitHelper(context).callAPI(getHashtagIdFromName, object : RetrofitHelper.StringRequestHandler() {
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
    }

    /**
     * This guards against instances; the companion's function runs without one.
     */
    init {
        throw IllegalStateException("Utility class")
    }
}
