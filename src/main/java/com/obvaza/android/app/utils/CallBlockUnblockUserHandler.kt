/*
 * Handles the string response of an unblock-user request. Success, response errors, network
 * failures and a lost connection each hide the progress dialog. Only a true status also toasts
 * that the user was unblocked and records the change through AppUtils.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.widget.Toast
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import okhttp3.ResponseBody
import retrofit2.Call

class CallBlockUnblockUserHandler(var context: Context, var displayName: String,
                                  var userid: String) : StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        AppUtils.hideProgressDialog()

        if (status) {
            Toast.makeText(context, "$displayName has been unblocked",
                    Toast.LENGTH_SHORT).show()
            // userid must parse as an Int, or toInt() throws NumberFormatException. It is passed
            // to AppUtils.blockAndUnblockUserUpdate together with the value 0.
            AppUtils.blockAndUnblockUserUpdate(context, 0, userid.toInt())
        }

    }

    override fun onResponseError(message: String) {
        AppUtils.hideProgressDialog()

    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        AppUtils.hideProgressDialog()

    }

    override fun isInternetConnected(isInternetConnected: Boolean) {

        if (!isInternetConnected) {
            AppUtils.hideProgressDialog()
        }
    }

    override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)

    }

}
