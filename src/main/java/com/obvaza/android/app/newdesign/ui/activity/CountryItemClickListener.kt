/*
 * Reacts to a pick in the country dialog: it shows the country name and stores its id. It then
 * wipes the dependent state and city fields, ids and name lists before calling getStateList for
 * the new country.
 */
package com.obvaza.android.app.newdesign.ui.activity

import com.obvaza.android.app.newdesign.widgets.searchable_spinner.OnSpinerItemClick

class CountryItemClickListener(private val handler: CountryListHandler) : OnSpinerItemClick {
    override fun onClick(item: String?, position: Int) {
        handler.activity.etCountryName!!.setText(handler.activity.countryListBean!!.data!!.get(position).countryName)
        val cName = handler.activity.countryListBean!!.data!!.get(position).countryName
        for (i in 0 until handler.activity.countryListBean!!.data!!.size) {
            if (handler.activity.countryListBean!!.data!!.get(i).countryName == cName) {
                handler.activity.countryId = handler.activity.countryListBean!!.data!!.get(i).id
                // The reset runs before getStateList so that no state or city from the previous
                // country stays selected against the new countryId.
                handler.activity.etStateName!!.setText("")
                handler.activity.etCityName!!.setText("")
                handler.activity.stateId =""
                handler.activity.cityId = ""
                handler.activity.stateStrings!!.clear()
                handler.activity.cityStrings!!.clear()
                handler.activity.getStateList(handler.activity.countryId)
                break
            }
        }
    }
}
