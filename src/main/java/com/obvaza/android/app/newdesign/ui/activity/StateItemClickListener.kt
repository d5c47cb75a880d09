/*
 * Reacts to a pick in the state dialog: it shows the state name, stores the id of the first entry
 * with that name, clears the city field, cityId and city names, and calls getCityList with the new
 * stateId.
 */
package com.obvaza.android.app.newdesign.ui.activity

import com.obvaza.android.app.newdesign.widgets.searchable_spinner.OnSpinerItemClick

class StateItemClickListener(private val handler: StateListHandler) :OnSpinerItemClick{
    override fun onClick(item: String?, position: Int) {
        handler.activity.etStateName!!.setText(handler.activity.stateListBean!!.data!!.get(position).stateName)
        val sName = handler.activity.stateListBean!!.data!!.get(position).stateName
        for (i in 0 until handler.activity.stateListBean!!.data!!.size) {
            if (handler.activity.stateListBean!!.data!!.get(i).stateName == sName) {
                handler.activity.stateId = handler.activity.stateListBean!!.data!!.get(i).id
                // Clearing city data first keeps a city of the former state from staying selected.
                handler.activity.etCityName!!.setText("")
                handler.activity.cityId = ""
                handler.activity.cityStrings!!.clear()
                handler.activity.getCityList(handler.activity.stateId)

                break
            }
        }
    }
}
