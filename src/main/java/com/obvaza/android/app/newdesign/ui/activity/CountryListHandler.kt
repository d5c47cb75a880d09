/*
 * Handles the country-list response: on success it saves the raw JSON under the "CountryData"
 * preference, parses it into countryListBean and builds the country SpinnerDialog, whose clicks go
 * to CountryItemClickListener. Failure, error and connectivity callbacks do nothing here, and a
 * status of false leaves the previous bean and dialog untouched.
 */
package com.obvaza.android.app.newdesign.ui.activity

import com.google.gson.GsonBuilder
import com.obvaza.android.app.modal.CountryList
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.SpinnerDialog
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

class CountryListHandler(val activity: EditProfileActivity) : RetrofitHelper.StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        // A local list, unlike city and state, so the country names are not kept on the activity.
        val list = ArrayList<String?>()
        if (status) {
            // The preference holds the full unparsed response, not just the names.
            PreferenceManager.setStringPreference(activity,
                "CountryData",
                fullResponse
            )
            val gson = GsonBuilder().create()
            activity.countryListBean = gson.fromJson(
                fullResponse,
                CountryList::class.java
            )
            for (i in 0 until activity.countryListBean!!.data!!.size) {
                list.add(activity.countryListBean!!.data!!.get(i).countryName)
            }
            activity.spinnerCountryDialog =
                SpinnerDialog(
                    activity,
                    list,
                    "Select or Search Country",
                    "Close"
                )
            activity.spinnerCountryDialog!!.bindOnSpinerListener(CountryItemClickListener(handler = this@CountryListHandler))
        }
    }

    override fun isInternetConnected(isInternetConnected: Boolean) {

    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {

    }

    override fun onResponseError(message: String) {

    }
}
