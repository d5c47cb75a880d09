/*
 * Handles the state-list response for EditProfileActivity: it logs the full response through
 * ErrorHandler, hides stateProgress and empties stateStrings. When status is true, it parses the
 * JSON into stateListBean, refills the names in order and builds a new state SpinnerDialog bound
 * to StateItemClickListener. Failure paths only hide the progress.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.view.View
import com.google.gson.GsonBuilder
import com.obvaza.android.app.modal.StateList
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.SpinnerDialog
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

class StateListHandler(val activity: EditProfileActivity) : RetrofitHelper.StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        ErrorHandler.errorLog(activity, "getStateList()", javaClass.simpleName, "fullResponse$fullResponse")

        activity.stateProgress!!.visibility= View.GONE

        // The list is cleared in place rather than replaced, so stateStrings must already be
        // non-null when this runs; with a status of false it stays empty.
        activity.stateStrings!!.clear()
        if (status) {
            val gson = GsonBuilder().create()
            activity.stateListBean = gson.fromJson(fullResponse,
                StateList::class.java)
            for (i in 0 until activity.stateListBean?.data!!.size) {
                activity.stateStrings!!.add(activity.stateListBean?.data!!.get(i).stateName)
            }
            // A new dialog is built for each response, so the activity drops the old one that held
            // the previous country's states.
            activity.spinnerStateDialog =
                SpinnerDialog(
                    activity,
                    activity.stateStrings,
                    "Select or Search State",
                    "Close"
                )
            activity.spinnerStateDialog!!.bindOnSpinerListener(
                StateItemClickListener(handler = this@StateListHandler)
            )

        }


    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
        activity.stateProgress!!.visibility= View.GONE

    }

    override fun onResponseError(message: String) {
        activity.stateProgress!!.visibility= View.GONE

    }

    override fun isInternetConnected(isInternetConnected: Boolean) {
        if (!isInternetConnected){
            activity.stateProgress!!.visibility= View.GONE

        }

    }

}
