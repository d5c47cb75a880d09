/*
 * Shows dashboard settings: three switches that hide live portals, shops and channels, and a row
 * that opens tab reordering. setUIData reads each switch's state from a boolean preference. Each
 * toggle writes that preference back and posts DASHBOARD_SETTING_CHANGE on EventBus so subscribers
 * can react. Turning a switch on records usage time under its index (1 portals, 2 shops, 3
 * channels); turning it off clears the matching usage string preference instead. Back and the
 * header back button both finish with the exit transition.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager

import org.greenrobot.eventbus.EventBus

class DashboardActivity: ParentActivity(){

    private var txHeader: TextView?=null
    private var backBtn:ImageView?=null
    private var switchHidePortals:SwitchView?=null
    private var switchHideShop:SwitchView?=null
    private var switchHideChannels:SwitchView?=null
    private var reorderingLay:RelativeLayout?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_dashboard)
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader= findViewById(R.id.text_Header)
        backBtn=findViewById(R.id.backBtn)
        switchHidePortals=findViewById(R.id.switchHidePortals)
        switchHideShop=findViewById(R.id.switchHideShop)
        switchHideChannels=findViewById(R.id.switchHideChannels)
        reorderingLay=findViewById(R.id.reorderingLay)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // The views are found in initUIView, which onCreate calls first, so the non-null
        // assertions here depend on that order and on the layout containing these ids.
        reorderingLay!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@DashboardActivity, ReorderingTabActivity::class.java)
                startActivity(intent)
            }
        })

        backBtn!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                back()
            }
        })

        // The three switch listeners follow the same pattern and differ only in usage index and
        // preference keys, so a change to one usually needs the same change in the other two.
        switchHidePortals!!.setOnCheckedChangeListener(object :SwitchView.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchView, isChecked: Boolean) {
                if(isChecked){
                    // Index 1 is the one passed for portals; the shop and channel switches pass 2
                    // and 3.
                    AppUtils.updateAppUsageTime(this@DashboardActivity,1)
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Live Portals",true)
                }else{
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Live Portals",false)
                    // Turning the switch off clears the stored usage value with an empty string
                    // instead of recording a time.
                    PreferenceManager.setStringPreference(this@DashboardActivity, "App usage Live portal","")
                }
                // The event is posted after the preference write, so a subscriber that reads
                // preferences on this event sees the new value.
                EventBus.getDefault().post(Events.DASHBOARD_SETTING_CHANGE.toString())
            }
        })

        switchHideShop!!.setOnCheckedChangeListener(object :SwitchView.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchView, isChecked: Boolean) {
                if(isChecked){
                    AppUtils.updateAppUsageTime(this@DashboardActivity,2)
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Shops",true)
                }else{
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Shops",false)
                    PreferenceManager.setStringPreference(this@DashboardActivity, "App usage shop","")
                }
                EventBus.getDefault().post(Events.DASHBOARD_SETTING_CHANGE.toString())
            }
        })

        switchHideChannels!!.setOnCheckedChangeListener(object :SwitchView.OnCheckedChangeListener{
            override fun onCheckedChanged(view: SwitchView, isChecked: Boolean) {
                if(isChecked){
                    AppUtils.updateAppUsageTime(this@DashboardActivity,3)
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Channels",true)
                }else{
                    PreferenceManager.setBooleanPreference(this@DashboardActivity, "Hide Channels",false)
                    PreferenceManager.setStringPreference(this@DashboardActivity, "App usage channel","")
                }
                EventBus.getDefault().post(Events.DASHBOARD_SETTING_CHANGE.toString())
            }
        })
    }

    override fun setUIData() {
        super.setUIData()
        txHeader!!.text= getString(R.string.dashboardSetting)

        // A missing preference is read through PreferenceManager.getBooleanPreference, and its
        // result sets the initial state of each switch.
        switchHidePortals!!.isChecked=PreferenceManager.getBooleanPreference(this, "Hide Live Portals")
        switchHideShop!!.isChecked=PreferenceManager.getBooleanPreference(this, "Hide Shops")
        switchHideChannels!!.isChecked=PreferenceManager.getBooleanPreference(this, "Hide Channels")

    }

    /**
     * finish comes first and overridePendingTransitionExit follows, so the exit transition applies
     * to this closing activity.
     */
    private fun back(){
        finish()
        overridePendingTransitionExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }
}
