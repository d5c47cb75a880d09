/*
 * Shows the portal videos passed in the "livePortalList" extra in a pager, opened at the entry
 * whose portal ID matches the "portalId" extra. onCreate reads the extras before initUIView,
 * because initUIView searches that list and passes it and the ID to SectionsPagerAdapter. Each
 * time the window regains focus, the system UI is hidden again.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.adapter.SectionsPagerAdapter
import com.obvaza.android.app.utils.widget.CustomViewPager

class VideoSliderViewActivity : ParentActivity() {


    private var portalVideoSliderModelList: ArrayList<PortalVideoSliderModel> = ArrayList()
    private var portalId: String? = null
    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_slider_view)
        portalVideoSliderModelList = ArrayList<PortalVideoSliderModel>()
        getIntentData()
        initUIView()
    }

    fun getIntentData() {
        val mIntent = intent
        if (mIntent != null) {
            portalId = mIntent.getStringExtra("portalId")
            portalVideoSliderModelList =
                intent.getSerializableExtra("livePortalList") as ArrayList<PortalVideoSliderModel>
        }
    }


    override fun initUIView() {

        // The match ignores case. If several entries match, the last one wins, and with no match
        // position stays 0. For example, IDs [a, B, b] with portalId "b" give position 2.
        for (i in portalVideoSliderModelList.indices) {
            val portalVideoSliderModel = portalVideoSliderModelList[i]
            val tempPortalId = portalVideoSliderModel.portalID

            if (portalId.equals(tempPortalId, ignoreCase = true)) {
                position = i
            }

        }

        val sectionsPagerAdapter =
            SectionsPagerAdapter(
                this,
                supportFragmentManager,
                portalVideoSliderModelList,
                portalId!!
            )

        val viewPager = findViewById<CustomViewPager>(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        viewPager.offscreenPageLimit = 0
        // The pager opens at the matched index instead of the first page.
        viewPager.currentItem = position
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }
}
