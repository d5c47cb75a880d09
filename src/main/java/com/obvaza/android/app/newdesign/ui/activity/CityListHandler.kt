/*
 * Handles the city-list response for EditProfileActivity. On success it parses the JSON into
 * cityListBean, fills cityStrings with the names in data order, and builds a new city
 * SpinnerDialog wired to CityItemClickListener. Every callback hides cityProgress, apart from a
 * connected internet check.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.view.View
import com.google.gson.GsonBuilder
import com.obvaza.android.app.modal.CityList
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.SpinnerDialog
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

class CityListHandler(val activity: EditProfileActivity) : RetrofitHelper.StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        activity.cityProgress!!.visibility= View.GONE

        // The list is replaced before the status check, so a status of false leaves an empty name
        // list and keeps the old dialog.
        activity.cityStrings = ArrayList<String>()
        if (status) {
            val gson = GsonBuilder().create()
            activity.cityListBean = gson.fromJson(fullResponse, CityList::class.java)
            // Names keep index order, so a dialog position maps straight back to data[position].
            for (i in 0 until activity.cityListBean!!.data!!.size) {
                activity.cityStrings!!.add(activity.cityListBean!!.data!!.get(i).cityName)
            }
            activity.spinnerCityDialog = SpinnerDialog(activity, activity.cityStrings, "Select or Search City", "Close")
            activity.spinnerCityDialog!!.bindOnSpinerListener(
                CityItemClickListener(handler = this@CityListHandler))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
        activity.cityProgress!!.visibility= View.GONE


    }

    override fun onResponseError(message: String) {
        activity.cityProgress!!.visibility= View.GONE

    }

    /**
     * Only an offline check hides the progress; a connected check leaves it showing.
     */
    override fun isInternetConnected(isInternetConnected: Boolean) {
        if (!isInternetConnected){
            activity.cityProgress!!.visibility= View.GONE

        }

    }
}
