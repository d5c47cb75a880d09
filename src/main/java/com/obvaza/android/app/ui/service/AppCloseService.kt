/*
 * Reports the end of a viewing or group-call session to the server when the user swipes the app
 * away from recents. onStartCommand reads an integer Status extra and the matching IDs into
 * fields. onTaskRemoved later reads those same fields to pick one of three requests: viewer leave
 * for a portal (0), end of a group audio call (1) or end of a group video call (2). Each request
 * goes through RetrofitHelper with handlers that only log, and then the service stops itself. If
 * no start command has run first, the fields keep their defaults: Status 0 and IDs of "0".
 */
package com.obvaza.android.app.ui.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import java.util.TimeZone

class AppCloseService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Selects the branch in both onStartCommand and onTaskRemoved; a value other than 0, 1 or 2
     * matches no branch, so no request is sent.
     */
    private var Status = 0
    private var status: String? = null
    private var portalID: String = "0"
    private var voiceCallType: String? = null
    /**
     * Holds the audio call ID for Status 1 and the video call ID for Status 2; both end requests
     * read it.
     */
    private var voiceCallId: String = "0"
    private var group_id: String = "0"

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        try {
            // getIntExtra falls back to 0 when the extra is missing, which selects the viewer
            // path.
            Status = intent.getIntExtra("Status", 0)
        } catch (e: Exception) {
            Status = 0
            portalID = "0"
        }
        if (Status == 0) {
            try {
                // If the extra is present but null, the !! throws, the empty catch swallows it,
                // and portalID keeps its previous value.
                if (intent.hasExtra("portalID")) {
                    portalID = intent.getStringExtra("portalID")!!
                }
            } catch (e: Exception) {


            }
        } else if (Status == 1) {
            voiceCallType = intent.getStringExtra("voiceCallType")
            // There is no try block around this read, so a missing VoiceCallId extra makes the !!
            // throw out of onStartCommand.
            voiceCallId = intent.getStringExtra("VoiceCallId")!!
            status = "CallEnd"
            if (intent.hasExtra("GroupID")) {
                group_id = intent.getStringExtra("GroupID")!!
            }
            Logger.d("statusCall", "$voiceCallId type $voiceCallType group_id $group_id")

        } else if (Status == 2) {
            voiceCallType = intent.getStringExtra("voiceCallType")
            // The video call ID is stored in voiceCallId, the same field the audio branch uses.
            // acceptRejectEndGroupCallVideo later sends it as GroupVideoCallID.
            voiceCallId = intent.getStringExtra("GroupVideoCallID")!!
            status = "CallEnd"
            if (intent.hasExtra("GroupID")) {
                group_id = intent.getStringExtra("GroupID")!!
            }
            Logger.d("statusCall", "$voiceCallId type $voiceCallType group_id $group_id")

        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed, so these fields are not restored.
        return START_NOT_STICKY
    }

    // The app was swiped away: tell the server the viewer or call session has ended
    override fun onTaskRemoved(rootIntent: Intent) {
        if (Status == 0) {
            updateViewerCount(false)
        } else if (Status == 1) {
            acceptRejectEndGroupCall("CallEnd")

        } else if (Status == 2) {
            acceptRejectEndGroupCallVideo("CallEnd")

        }
        super.onTaskRemoved(rootIntent)
        // Stops the service right after the request is handed to RetrofitHelper; the handlers only
        // log, so nothing here waits for the reply.
        stopSelf()

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    private fun updateViewerCount(isViewerJoin: Boolean) {
        val param = mutableMapOf<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(this)
        param["UniqueDeviceId"] = AppUtils.getDeviceId(this)
        param["PortalID"] = portalID
        // Always false on this path, which marks the viewer as leaving the portal.
        param["IsViewerJoin"] = isViewerJoin.toString()
        // Subtracting the key yields a map without the token, so the access token stays out of the
        // log.
        Logger.d("TAG", "updateViewerCount :: ${param - "AccessToken"}")
        val call = ApiClient.getClient()!!.create(APIInterface::class.java).viewersCount(param)
        val retrofitHelper = RetrofitHelper(this@AppCloseService)
        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
            }
        })
    }

    private fun acceptRejectEndGroupCall(status: String) {
        val param = mutableMapOf<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(this)
        param["GroupAudioCallID"] = voiceCallId
        param["GroupID"] = group_id
        param["Status"] = status
        val timeZone = TimeZone.getDefault().id
        // Only the audio request sends headers. The map from getHeaderParams is cast to mutable
        // and gains the time zone ID, the connectivity status and the location. The video request
        // below sends the body parameters alone.
        val headerParam = AppUtils.getHeaderParams() as MutableMap<String, String>
        headerParam["TimeZone"] = timeZone
        headerParam["DataConnection"] = NetworkUtil.getConnectivityStatus(this).toString()
        headerParam["Location"] = AppUtils.getLatLong(this)
        val call = ApiClient.getClient()!!.create(APIInterface::class.java)
            .acceptRejectEndGroupAudioCall(headerParam, param)
        val retrofitHelper = RetrofitHelper(this@AppCloseService)
        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                Logger.d("error", "error")
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e("TAG", "Start AudioGroupCall Success Response :: $fullResponse")
            }
        })

    }
    private fun acceptRejectEndGroupCallVideo(status: String) {
        val param = mutableMapOf<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(this)
        param["GroupVideoCallID"] = voiceCallId
        param["GroupID"] = group_id
        param["Status"] = status
        val call = ApiClient.getClient()!!.create(APIInterface::class.java).acceptRejectEndGroupVideoCall(param)
        val retrofitHelper = RetrofitHelper(this@AppCloseService)
        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                Logger.d("error", "error")
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e("TAG", "Start AudioGroupCall Success Response :: $fullResponse")
            }
        })

    }

}
