/*
 * Shows a swipeable pager of episodes handed over in the launching intent, opens it at a given
 * index, keeps the header title in step with the shown episode's seasonName, and shares the shown
 * episode's thumbnail. onCreate binds the views, then attaches the click and page listeners, and
 * only then reads the extras and builds the adapter. The episode list field is replaced in
 * getIntentData and read afterwards by both the page listener and the share handler, which index
 * into it by the pager's current item.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.newdesign.ui.adapter.EpisodeMediaViewPageAdapter
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant

class EpisodeVideoViewActivity : ParentActivity() {

    private lateinit var imgBack: ImageView
    private lateinit var txTitle: TextView
    private lateinit var imgShare: ImageView
    private lateinit var viewpager: ViewPager
    private var pageAdapter: EpisodeMediaViewPageAdapter? = null
    /**
     * Starts as the "Position" extra and is overwritten with the visible page each time share is
     * tapped.
     */
    private var currentPosition: Int = 0

    /**
     * Empty until getIntentData swaps in the list from the intent, so index lookups are only
     * meaningful after that call.
     */
    private var arrayEpisodeDetailList = ArrayList<SeasonEpisodeBean>()

    companion object {
        private val TAG: String = EpisodeVideoViewActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_episode_video_view)
        initUIView()
        registerForClickEvent()
        // Runs last because it needs viewpager and txTitle, which initUIView binds.
        getIntentData()

    }
    fun getIntentData() {
        val bundle = intent.extras
        // bundle!! throws if the activity is started with no extras; a missing "Position" key
        // gives 0.
        currentPosition = bundle!!.getInt("Position")
        // The extra must hold a list of SeasonEpisodeBean; a missing value cannot be cast to the
        // non-null ArrayList type.
        arrayEpisodeDetailList = bundle.getSerializable(Constant.VIDEO_ARRAY) as ArrayList<SeasonEpisodeBean>


        pageAdapter = EpisodeMediaViewPageAdapter(this, supportFragmentManager, arrayEpisodeDetailList)
        viewpager.adapter = pageAdapter
        // Setting the item here may not raise onPageSelected, so the title is set directly for
        // the opening page.
        viewpager.currentItem = currentPosition
        // The title is read through the pager's own current item, since the pager keeps the index
        // inside its page count; getOrNull yields a null title when the list is empty.
        txTitle.text = arrayEpisodeDetailList.getOrNull(viewpager.currentItem)?.seasonName
    }
    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById<ImageView>(R.id.imgBack)
        txTitle = findViewById(R.id.txTitle)
        viewpager = findViewById<ViewPager>(R.id.viewpager)
        imgShare = findViewById<ImageView>(R.id.imgShare)

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack.setOnClickListener(this)
        imgShare.setOnClickListener(this)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Indexes with the pager's current item rather than the position argument, and
                // reads the list directly, so the page must exist in arrayEpisodeDetailList.
                val pos = viewpager.currentItem
                txTitle.text = arrayEpisodeDetailList[pos].seasonName
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        val mid = view.id

        when (mid) {
            R.id.imgBack -> {
                finish()
            }
            R.id.imgShare -> {
                // Syncing to the visible page makes the shared thumbnail match the episode on
                // screen, not the one the screen opened on.
                currentPosition = viewpager.currentItem
                val thumbnail_url = arrayEpisodeDetailList[currentPosition].thumbUrl
                val title = "Look at the shared Episode created with PM APP!"

                // The fixed title and the share_app_content string are joined with no separator
                // between them.
                val share = title + getString(R.string.share_app_content)
                AppUtils.shareAndDownloadMedia(this, thumbnail_url, share)

            }
        }
    }
}
