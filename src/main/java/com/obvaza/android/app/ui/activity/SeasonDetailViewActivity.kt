/*
 * Shows one season category: it reads a category id and flags from the launching intent, asks the
 * server for that category with its seasons, then fills a collapsing header with the name,
 * description and cover and builds one tab per season, each holding a SeasonwiseListFragment of
 * that season's episodes. onCreate fixes the order of calls: views are looked up before
 * getIntentData starts the request, because the network callback writes straight into those views.
 * seasonCategoryModel is replaced by the parsed response and later read by the tvAsCreator click
 * to pass the category on to SeasonListActivity. stringArrayList supplies tab titles by the same
 * index the adapter uses for fragments.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryModel
import com.obvaza.android.app.modal.SeasonEpisodeModel
import com.obvaza.android.app.modal.SeasonModel
import com.obvaza.android.app.ui.fragment.SeasonwiseListFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.MontseertMediumTextView
import com.obvaza.android.app.utils.widget.OnSwipeTouchListener

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class SeasonDetailViewActivity : ParentActivity() {

    /**
     * Tab titles, appended in the same order fragments are added in setupViewPager, so
     * getPageTitle(position) matches getItem(position); nothing here clears it between calls.
     */
    private val stringArrayList = ArrayList<String>()
    /**
     * Starts as an empty model from initObject, so the !! reads in onClick have an object before
     * the response arrives; replaced by the Gson result on success.
     */
    private var seasonCategoryModel: SeasonCategoryModel? = null
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var mainLayout: CoordinatorLayout
    private lateinit var tvSeasonName: TextView
    private lateinit var ivSeasonCover: ImageView
    private lateinit var llSeasons: LinearLayout
    /**
     * Stays empty unless the intent has "searchType"; it is compared case-insensitively with
     * R.string.searchHidden to decide whether tvAsCreator is shown.
     */
    private var searchType: String = ""
    private lateinit var rlProgress: RelativeLayout
    private lateinit var tvAsCreator: MontseertMediumTextView
    /**
     * Category id from the intent, 0 when the extra is missing; sent as the CategoryId request
     * parameter and forwarded as a string to SeasonListActivity.
     */
    private var CategoryId: Int = 0
    private lateinit var toolbar: Toolbar
    private lateinit var txHeader: MontseertMediumTextView
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private var page: Int = 0
    private lateinit var backBtn: ImageView
    private lateinit var mainScroll: NestedScrollView
    private lateinit var txtMessage: TextView

    private lateinit var appBarLayout: AppBarLayout
    /**
     * initUIView must precede getIntentData, which touches tvAsCreator and starts the request
     * whose callback uses the bound views; registerForClickEvent binds toolbar afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_season_detail)
        initObject()
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }

    override fun initObject() {
        seasonCategoryModel = SeasonCategoryModel()
    }

    override fun initUIView() {
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        mainLayout = findViewById(R.id.mainLayout)
        tvSeasonName = findViewById(R.id.tvSeasonName)
        tvDesc = findViewById(R.id.tvDesc)
        ivSeasonCover = findViewById(R.id.ivSeasonCover)
        llSeasons = findViewById(R.id.llSeasons)
        rlProgress = findViewById(R.id.rlProgress)
        tvAsCreator = findViewById(R.id.tvAsCreator)
        txHeader = findViewById(R.id.txHeader)
        shimmerLayout = findViewById(R.id.shimmerLayout)
        backBtn = findViewById(R.id.backBtn)
        mainScroll = findViewById(R.id.mainScroll)
        txtMessage = findViewById(R.id.txtMessage)
        // Progress stays visible until one of getSeasonList's error, failure, connectivity or
        // exception callbacks hides it.
        rlProgress.visibility = View.VISIBLE

        val collapsingToolbar = findViewById(R.id.collapsing_toolbar) as CollapsingToolbarLayout
        // Set to a single space here and again when the bar re-expands, so no text title appears
        // in the collapsing bar.
        collapsingToolbar.title = " "
        appBarLayout = findViewById(R.id.appbar)
        appBarLayout.setExpanded(true)
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // -1 means the range is not yet read; it is cached from totalScrollRange on the first
            // offset callback.
            var scrollRange = -1
            var isShow = false

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                val toolbar: Toolbar = findViewById(R.id.toolbar)

                // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed;
                // with a range of 300 and offset -300 the sum is 0, so the toolbar gets the solid
                // top-bar colour. isShow makes the switch back to transparent happen once, on the
                // first offset after leaving the collapsed state.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setBackgroundColor(resources.getColor(R.color.color_top_bar_background))
                    isShow = true
                } else if (isShow) {
                    collapsingToolbar.title = " "
                    isShow = false
                    toolbar.setBackgroundColor(resources.getColor(R.color.transparent))
                }
            }
        })
    }

    fun getIntentData() {
        val intent = getIntent()
        CategoryId = intent.getIntExtra("CategoryId", 0)
        if (intent.hasExtra("searchType")) {
            // Overwritten only when the extra exists, so the empty default otherwise decides the
            // tvAsCreator visibility below.
            searchType = intent.getStringExtra("searchType")
        }
        if (intent.hasExtra("sessionType")) {
            categoryMod = intent.getStringExtra("sessionType")
        }
        if (searchType.equals(getString(R.string.searchHidden), ignoreCase = true)) {
            tvAsCreator.visibility = View.VISIBLE
        } else {
            tvAsCreator.visibility = View.GONE
        }
        // Starts the load; the views the callback writes to are already bound by initUIView.
        getSeasonList(page)
    }

    override fun registerForClickEvent() {
        // toolbar is first assigned here, so it cannot be read before registerForClickEvent runs.
        toolbar = findViewById(R.id.toolbar)
        // The click is routed to this activity's onClick, which first calls ParentActivity's
        // onClick.
        tvAsCreator.setOnClickListener(this)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // The back button finishes with RESULT_OK and an empty intent, unlike the toolbar
                // and swipe-down paths, which go through onBackPressed.
                val resultIntent = Intent()
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        })
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

        })

        // Only a downward swipe acts, by going back; the other directions just defer to
        // OnSwipeTouchListener.
        mainLayout.setOnTouchListener(object : OnSwipeTouchListener(this@SeasonDetailViewActivity) {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return super.onTouch(v, event)
            }

            override fun onSwipeRight() {
                super.onSwipeRight()
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
            }

            override fun onSwipeTop() {
                super.onSwipeTop()
            }

            override fun onSwipeBottom() {
                super.onSwipeBottom()
                onBackPressed()
            }

        })
    }

    /**
     * Builds one fragment per season; a null episode list becomes an empty list, so every season
     * still gets a tab. For three seasons where the second has null episodes, three tabs are made
     * and the middle one lists nothing.
     */
    private fun setupViewPager(season_list: List<SeasonModel>?) {
        val fragments: MutableList<Fragment> = ArrayList<Fragment>()
        val adapter = TabAdapter(supportFragmentManager)
        for (model in season_list!!) {
            stringArrayList.add(model.seasonName)
            var fragment: SeasonwiseListFragment
            val episodeList: List<SeasonEpisodeModel>? = model.seasonEpisodeList
            if (episodeList != null) {
                fragment = SeasonwiseListFragment(episodeList)
                adapter.addFragment(fragment)
            } else {
                val episodeList: List<SeasonEpisodeModel> = ArrayList<SeasonEpisodeModel>()
                fragment = SeasonwiseListFragment(episodeList)
                adapter.addFragment(fragment)
            }
        }
        // The adapter is attached before setupWithViewPager so TabLayout can create its tabs from
        // getCount and getPageTitle.
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Opening SeasonListActivity passes the id, name and mode from the parsed model, plus the
     * sessionType value read from the intent; the model must already be set, which initObject
     * guarantees.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvAsCreator -> {
                val intent = Intent(this, SeasonListActivity::class.java)
                intent.putExtra("categoryId", CategoryId.toString())
                intent.putExtra("categoryName", seasonCategoryModel!!.categoryName)
                intent.putExtra("category Mode", seasonCategoryModel!!.categoryMode)
                intent.putExtra("sessionType", categoryMod)
                startActivity(intent)
            }
        }
    }

    /**
     * Pager adapter over a list filled before it is attached; titles come from the outer
     * stringArrayList by index, so both lists must stay the same length.
     */
    inner class TabAdapter(fm: FragmentManager?) : androidx.fragment.app.FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList = ArrayList<androidx.fragment.app.Fragment>()
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: androidx.fragment.app.Fragment) {
            mFragmentList.add(fragment)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return stringArrayList[position]
        }
    }

    /*method is for getting seasons based on season category id*/
    private fun getSeasonList(pageNo: Int) {
        // Request parameters: the access token from AppUtils and the category id; LinkedHashMap
        // keeps them in insertion order.
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["AccessToken"] = AppUtils.getAccessToken(this)
        paramsMap["CategoryId"] = CategoryId.toString()
        val apiClient = ApiClient.getClient()
        val call = apiClient!!.create(APIInterface::class.java)
                .listWithSeasonAndPortal(paramsMap)
        val retrofitHelper = RetrofitHelper(this@SeasonDetailViewActivity)
        // The success handler only changes the UI when the server reports status true.
        retrofitHelper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val jsonObjectInput = JSONObject(fullResponse)
                        Logger.d("Response_Season_data", "$fullResponse categoryID $CategoryId")

                        seasonCategoryModel = SeasonCategoryModel()
                        // The category sits under Data.Category_list and is mapped onto
                        // SeasonCategoryModel by Gson from its JSON text.
                        val finalMediaObject = jsonObjectInput.optJSONObject("Data").optJSONObject("Category_list")
                        val gson = Gson()
                        seasonCategoryModel = gson.fromJson<SeasonCategoryModel>(finalMediaObject.toString(),
                                SeasonCategoryModel::class.java)
                        Logger.d("seasonCategoryModel", seasonCategoryModel.toString())
                        txHeader.text = seasonCategoryModel?.categoryName
                        tvDesc.text = seasonCategoryModel?.categoryDescription
                        Logger.e(TAG, "coverImage :: " + seasonCategoryModel?.coverImage)
                        // The cover loads only when isStrNotNull accepts its path; the category
                        // colour code, converted once, is passed twice to loadImage.
                        if (AppUtils.isStrNotNull(seasonCategoryModel?.coverImage)) {

                            val coverImageBgColor = AppUtils.getColorCodeInt(seasonCategoryModel!!.colorCode)
                            AppUtils.loadImage(this@SeasonDetailViewActivity, ivSeasonCover, seasonCategoryModel!!.coverImage,
                                    coverImageBgColor, coverImageBgColor)
                        }
                        // The shimmer placeholder is hidden and the cover view shown whether or
                        // not an image was requested.
                        shimmerLayout.visibility = View.GONE
                        ivSeasonCover.visibility = View.VISIBLE
                        val seasonList = seasonCategoryModel?.seasonList
                        // An empty season list shows the no-seasons message and paints the cover
                        // with the screen background colour instead of building tabs.
                        if (!seasonList!!.isEmpty()) {
                            txtMessage.visibility = View.GONE
                            mainScroll.visibility = View.VISIBLE
                            setupViewPager(seasonCategoryModel?.seasonList ?: null)

                        } else {
                            mainScroll.visibility = View.GONE

                            ivSeasonCover.setImageResource(R.color.color_screen_background)
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.no_season_found)

                        }

                    } catch (e: JSONException) {
                    }

                }

            }

            // Each failure path here only hides the progress layout; header, tabs and message stay
            // as they were.
            override fun onResponseError(message: String) {
                rlProgress.visibility = View.GONE
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                rlProgress.visibility = View.GONE
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                rlProgress.visibility = View.GONE
            }

            override fun onException(exception: String) {
                super.onException(exception)
                rlProgress.visibility = View.GONE
            }
        })
    }

    companion object {
        /**
         * Log tag used with Logger in the response handler.
         */
        private val TAG = SeasonDetailViewActivity::class.java.simpleName
    }

    private val isLoadMore = true
    /**
     * Value of the "sessionType" extra, empty when absent, forwarded unchanged to
     * SeasonListActivity.
     */
    private var categoryMod = ""
    private lateinit var tvDesc: TextView
}
