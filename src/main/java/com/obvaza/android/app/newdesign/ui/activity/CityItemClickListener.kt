/*
 * Reacts to a pick in the city search dialog: it shows the chosen city name in the city field and
 * stores that city's id in the activity's cityId.
 */
package com.obvaza.android.app.newdesign.ui.activity

import com.obvaza.android.app.newdesign.widgets.searchable_spinner.OnSpinerItemClick

class CityItemClickListener(private val handler: CityListHandler) : OnSpinerItemClick {
    override fun onClick(item: String?, position: Int) {
        handler.activity.etCityName!!.setText(handler.activity.cityListBean!!.data!!.get(position).cityName)
        val cName = handler.activity.cityListBean!!.data!!.get(position).cityName
        // Matching by name means duplicate names resolve to the first entry's id.
        for (i in 0 until handler.activity.cityListBean!!.data!!.size) {
            if (handler.activity.cityListBean!!.data!!.get(i).cityName == cName) {
                handler.activity.cityId = handler.activity.cityListBean!!.data!!.get(i).id
                break
            }
        }
    }
}
