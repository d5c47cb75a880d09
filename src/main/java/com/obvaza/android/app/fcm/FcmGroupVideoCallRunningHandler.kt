/*
 * Handles the reply to a check on a running group video call. When the status is true and serverIP
 * passes AppUtils.isStrNotNull, it switches the dynamic server and asks FCM to redirect to the
 * group call.
 */
package com.obvaza.android.app.fcm

import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import retrofit2.Call

class FcmGroupVideoCallRunningHandler(private val fcm: FCM, private val serverIP: String, private val groupName: Array<String>, private val msg: String, private val voiceCallId: String, private val groupLogo: String, private val groupId: String, private val callerId: String, private val isGroupCall: String) : RetrofitHelper.StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        Logger.d(fcm.TAG, "checkGroupVideoCallRunningAPI :: $fullResponse")
        if (status && AppUtils.isStrNotNull(serverIP)) {
            AppUtils.setDynemicServer(serverIP)
            // groupName is an array, so filling its first slot from msg when it is empty also
            // changes it for whoever passed the array in.
            if (!AppUtils.isStrNotNull(groupName[0])) {
                groupName[0] = msg
            }
            fcm.redirectGroupVideoCall(voiceCallId, groupName[0], groupLogo, groupId, callerId, isGroupCall)
        }
    }


    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        super.onFailure(call, t)
    }
}
