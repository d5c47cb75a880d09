/*
 * Shows one season's episodes in a list and opens the tapped episode in a video slider. The
 * episode list is passed in through the constructor and stored. initIUView then chooses between
 * the list and the coming-soon text, depending on whether that list has any items. Each row click
 * comes back through seasonWiseListCallback, which turns every episode into a slider model in list
 * order and starts VideoSliderViewActivity with the clicked episode's portal ID.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.SeasonEpisodeModel
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.SeasonWiseListAdapter
import com.obvaza.android.app.utils.widget.MontseertMediumTextView
import java.io.Serializable

/**
 * Shows one season's episodes. The list only ever comes from the second constructor, so a fragment
 * recreated by the system through the no-arg constructor has a null list and shows the coming-soon text.
 */
class SeasonwiseListFragment : BaseFragment {
    /**
     * Stays null unless the list constructor was used; it is read both when the adapter is built
     * and on every click.
     */
    private var season_episode_list : List<SeasonEpisodeModel>? = null
    private var TAG: String = SeasonwiseListFragment::class.java.simpleName
    private lateinit var rlAdd: RelativeLayout
    private lateinit var portalList: RecyclerView
    private var shimmerRecycler: ShimmerFrameLayout? = null
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var tvComingSoon: MontseertMediumTextView

    private var seasonWiseListAdapter: SeasonWiseListAdapter? = null

    constructor() : super()

    constructor(season_episode_list: List<SeasonEpisodeModel>) : super() {
        Log.d("SeasonListData", season_episode_list.toString())
        this.season_episode_list = season_episode_list
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_season_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObject()
        // Must run before the shimmer lines below, because it is what assigns shimmerRecycler;
        // calling them earlier would make the !! throw.
        initIUView(view)
        registerForClickEvent()
        shimmerRecycler!!.visibility = View.VISIBLE
        // The placeholder is shown and hidden in the same pass, so it ends up GONE once the view
        // is set up.
        shimmerRecycler!!.visibility = View.GONE
    }

    override fun initIUView(view: View) {
        rlAdd = view.findViewById(R.id.rlAdd)
        shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view)
        portalList = view.findViewById(R.id.portalList)
        tvComingSoon = view.findViewById(R.id.tvComingSoon)
        portalList.layoutManager = LinearLayoutManager(context)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        // A null list and an empty list take the same branch: either way the RecyclerView is
        // hidden and tvComingSoon is shown.
        if(!season_episode_list.isNullOrEmpty())
        {
            portalList.visibility = View.VISIBLE
            tvComingSoon.visibility = View.GONE
            // context!! throws if the fragment is not attached. The adapter gets the same list
            // that the click callback later indexes into, so an adapter position maps directly to
            // a list index.
            seasonWiseListAdapter = SeasonWiseListAdapter(context!!, season_episode_list!!, seasonWiseListCallback)
            portalList.adapter = seasonWiseListAdapter
            portalList.addItemDecoration(
                SimpleDividerItemDecoration(
                    context!!
                )
            )
        }
        else
        {
            portalList.visibility = View.GONE
            tvComingSoon.visibility = View.VISIBLE
        }


        rlAdd.visibility = View.GONE
        // Pull-to-refresh is switched off; the list only comes from the constructor, so nothing
        // here could reload it.
        swipeToRefresh.isEnabled = false
    }

    /**
     * Created when the fragment is constructed, so it already exists when initIUView hands it to
     * the adapter.
     */
    var seasonWiseListCallback = object : SeasonWiseListAdapter.SeasonWiseListCallback{
        override fun onVideoClick(position: Int) {
            val mPortal = season_episode_list!![position]
                val hotLiveList = java.util.ArrayList<PortalVideoSliderModel>()
                // Every episode is converted, not just the tapped one, and the list order is kept.
                // With three episodes and a tap at position 1, hotLiveList holds three models and
                // the extra below carries episode 1's portal ID.
                for (i in season_episode_list!!.indices) {
                    val mHotLiveModel = season_episode_list!![i]
                    val videoSliderModel = PortalVideoSliderModel()
                    videoSliderModel.portalID = mHotLiveModel.portalId.toString()
                    videoSliderModel.videoURL = mHotLiveModel.portalEpisodeUrl
                    videoSliderModel.portalName = mHotLiveModel.portalEpisodeName
                    videoSliderModel.thumbPortalVideo = mHotLiveModel.portalThumbUrl
                    hotLiveList.add(videoSliderModel)
                }
                val intent = Intent(context, VideoSliderViewActivity::class.java)
                // The string concatenation sends the portal ID as text, whatever type portalId
                // has.
                intent.putExtra("portalId", "" + mPortal.portalId)
                intent.putExtra("livePortalList", hotLiveList as Serializable)
                startActivity(intent)
        }
    }
}
