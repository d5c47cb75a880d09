/*
 * Sends a portal accept or reject for the signed-in user and reports the outcome to the caller's
 * handler. The caller's map gets the access token, Retrofit builds the call, and RetrofitHelper
 * runs it. The adapter forwards each callback, but on success it may turn an accept into a failure
 * when a portal is already being viewed. Success, response errors and failures are each also
 * logged through AppUtils.fabricCustomLog with the user's ID, display name, message and device
 * info.
 */
package com.obvaza.android.app.api

import android.content.Context

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call

class AcceptRejectPortalAPI private constructor() {
    init {
        // Together with the private constructor, this stops any instance from being made, which
        // leaves only the companion function.
        throw IllegalStateException("Utility class")
    }

    companion object {
        private val TAG = AcceptRejectPortalAPI::class.java.simpleName

        /**
         * Accepts or rejects a portal request from another user and returns the success
         * or error message to the request handler.
         */
         @JvmStatic
         fun callAcceptRejectPortal(
            context: Context, hashMap: HashMap<String, String?>,
            requestHandler: StringRequestHandler
        ) {
            // This changes the caller's map in place and overwrites any earlier AccessToken.
            hashMap["AccessToken"] = AppUtils.getAccessToken(context)
            val call =
                ApiClient.getClient().create(APIInterface::class.java).acceptRejectPortal(hashMap)
            RetrofitHelper(context).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Local copies shadow the parameters so that the viewer check below can
                    // replace the server's result.
                    var status = status
                    var message = message

                    //if a portal is already being viewed and this request is an accept,
                    //report it as a failure with an explanatory message
                    if (Constant.IS_VIEWER_ACTIVITY && hashMap["RequestType"]
                            .equals("accept", ignoreCase = true)
                    ) {
                        // For example, with IS_VIEWER_ACTIVITY true and RequestType "Accept", a
                        // server status of true becomes false with the portalRunningCantViewPortal
                        // text. A RequestType of "reject", or a map with no RequestType, passes
                        // through unchanged, because the null-safe equals gives false.
                        status = false
                        message = context.resources.getString(R.string.portalRunningCantViewPortal)
                    }

                    // The handler gets the possibly replaced status and message before anything is
                    // logged, and the log records the replaced message too.
                    requestHandler.onSuccess(fullResponse, status, message)
                    AppUtils.fabricCustomLog(
                        context, "Portal Accept Reject",
                        "Portal Accept reject Success",
                        TAG,
                        "SUCCESS",
                        "" + PreferenceManager.getIntPreference(context, "userID"),
                        PreferenceManager.getStringPreference(context, "displayName"),
                        message, AppUtils.deviceInfo()
                    )
                }

                override fun onResponseError(message: String) {
                    requestHandler.onResponseError(message)
                    AppUtils.fabricCustomLog(
                        context,
                        "Portal Accept Reject",
                        "Portal Accept Reject Error",
                        TAG,
                        "ERROR",
                        "" + PreferenceManager.getIntPreference(context, "userID"),
                        PreferenceManager.getStringPreference(context, "displayName"),
                        message, AppUtils.deviceInfo()
                    )
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestHandler.onFailure(call, t)
                    AppUtils.fabricCustomLog(
                        context,
                        "Portal Accept Reject",
                        "Portal Accept Reject Failure",
                        TAG,
                        "FAILURE",
                        "" + PreferenceManager.getIntPreference(context, "userID"),
                        PreferenceManager.getStringPreference(context, "displayName"),
                        t.message ?: t.toString(), AppUtils.deviceInfo()
                    )
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    requestHandler.isInternetConnected(isInternetConnected)
                }

                override fun onException(exception: String) {
                    requestHandler.onException(exception)
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    requestHandler.isInternetFast(isInternetFast)
                }
            })
        } // end of callAcceptRejectPortal

    }
}
