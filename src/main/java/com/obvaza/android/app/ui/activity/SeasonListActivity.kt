/*
 * Shows the seasons of one category in a two-column grid, loaded page by page from the season-list
 * endpoint, and lets the user open, edit, delete, share or create seasons. Intent extras supply
 * the category id, name, mode and cover; once the id is read, page 1 is requested. Each page
 * request goes through getSeasonList, whose callbacks fill the shared seasonBeanArrayList and set
 * pageNo and isLoadMore; the endless scroll listener and swipe-to-refresh both read and change
 * these fields. Create and edit screens are started with request code 115, and a RESULT_OK from
 * them reloads the list from page 1.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonBean
import com.obvaza.android.app.ui.adapter.SeasonListAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * The activity is its own click listener (registerForClickEvent passes this), and onClick
 * dispatches on the view id.
 */
class SeasonListActivity : ParentActivity() {
    private lateinit var imgBack: ImageView
    private lateinit var settingBtn: ImageView
    private lateinit var ivViewer: ImageView
    private lateinit var ivShare: ImageView
    /**
     * Kept as a string because it is sent as the CategoryId request parameter; getSeasonList and
     * the delete call assert it is non-null.
     */
    var categoryId: String? = null
    var categoryName: String? = null
    var categoryMode: String? = null
    var mode: String? = null
    private var categoryCover: String? = null
    private lateinit var recyclerSeasonList: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var txtCategoryName: TextView
    private lateinit var seasonBeanArrayList: ArrayList<SeasonBean>
    private lateinit var seasonListAdapter: SeasonListAdapter
    private val TAG: String = SeasonListActivity::class.java.simpleName
    val context: Context = this@SeasonListActivity
    /**
     * The page number of the most recent list request; onLoadMore raises it and rollBackPage
     * lowers it again when that request fails.
     */
    private var pageNo: Int = 1
    /**
     * Gates onLoadMore: an empty page or a false status sets it to false, so scrolling stops
     * issuing requests until a non-empty page or a refresh sets it back to true.
     */
    private var isLoadMore = true
    /**
     * Holds the listener that lazyLoading installed last, so rollBackPage can call setLoading on
     * it.
     */
    private var scrollListener: EndlessRecyclerOnScrollListener? = null
    private lateinit var progressBottom: SpinKitView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerRecycler: ShimmerRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season_list)
        // The adapter must exist before initUIView attaches it to the RecyclerView, and the views
        // must be bound before getIntentData sets their text and visibility.
        initObject()
        initUIView()
        registerForClickEvent()
        getIntentData()
        // The shimmer placeholder stays visible until a page-1 response or any error callback
        // hides it.
        shimmerRecycler.visibility = View.VISIBLE
    }

    override fun initObject() {
        // The adapter keeps a reference to this list, so later code changes the list in place and
        // then notifies the adapter instead of replacing the list.
        seasonBeanArrayList = arrayListOf()
        seasonListAdapter = SeasonListAdapter(
            this@SeasonListActivity,
            seasonBeanArrayList,
            seasonClick
        )
    }

    override fun initUIView() {
        ivShare = findViewById(R.id.ivShare)
        ivViewer = findViewById(R.id.ivViewer)
        txtCategoryName = findViewById(R.id.txtCategoryName)
        settingBtn = findViewById(R.id.settingBtn)
        settingBtn.visibility = View.VISIBLE
        imgBack = findViewById(R.id.backBtn)
        shimmerRecycler = findViewById(R.id.shimmer_recycler_view)
        recyclerSeasonList = findViewById(R.id.recyclerSeasonList)
        val gridLayoutManager = GridLayoutManager(this, 2)
        recyclerSeasonList.layoutManager = gridLayoutManager
        // The 8sdp dimension is rounded to whole pixels before it is given to the spacing
        // decoration.
        val spacingInPixels: Int =
            Math.round(resources.getDimension(R.dimen._8sdp))
        recyclerSeasonList.addItemDecoration(EqualSpacingItemDecoration(spacingInPixels, 2))
        txtMessage = findViewById(R.id.txtMessage)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        progressBottom = findViewById(R.id.progressBottom)
        recyclerSeasonList.adapter = seasonListAdapter
        // The placeholder shows 10 rows of shimmer_season_list in a vertical list while page 1
        // loads.
        shimmerRecycler.setDemoLayoutReference(R.layout.shimmer_season_list)
        shimmerRecycler.setDemoChildCount(10)
        shimmerRecycler.setDemoLayoutManager(ShimmerRecyclerView.LayoutMangerType.LINEAR_VERTICAL)
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Reads the launch extras; the first request is made only when a categoryId extra is present,
     * because setUIData is called from that branch alone.
     */
    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("categoryName")) {
                categoryName = bundle.getString("categoryName")
            }
            if (bundle.containsKey("categoryId")) {
                try {
                    // The category id may arrive as an int or as a string extra
                    categoryId = bundle.getInt("categoryId").toString()
                    // Bundle.getInt returns 0 when the key holds a string, so a string extra such
                    // as "42" gives "0" here and is then read again with getString, which returns
                    // "42".
                    if (categoryId.equals("0", true)) {
                        categoryId = bundle.getString("categoryId")
                    }
                    // This also runs for an int extra, so page 1 is requested right after the id
                    // is parsed, before the remaining extras are read.
                    setUIData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (bundle.containsKey("sessionType")) {
                mode = bundle.getString("sessionType")
            }
            if (bundle.containsKey("category Mode")) {
                categoryMode = bundle.getString("category Mode")
            }
            if (bundle.containsKey("category cover")) {
                categoryCover = bundle.getString("category cover")
            }
            if (bundle.containsKey(Constant.FROMVIEW)) {
            }

            // The comparison ignores case and is null-safe, so a missing "category Mode" extra
            // hides the share button.
            if (categoryMode.equals("Public", true)) {
                ivShare.visibility = View.VISIBLE
            } else {
                ivShare.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the category name and requests the current page, which is 1 at launch.
     */
    override fun setUIData() {
        txtCategoryName.text = categoryName
        getSeasonList(pageNo)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // Layout stays frozen while the cleared list waits for fresh data; only a page-1
            // success or an error callback unfreezes it.
            recyclerSeasonList.isLayoutFrozen = true
            isLoadMore = true
            // Clearing before the request keeps old rows from staying next to page-1 results, and
            // pageNo is reset so the listener's next increment asks for page 2.
            seasonBeanArrayList.clear()
            seasonListAdapter.notifyDataSetChanged()
            pageNo = 1
            getSeasonList(pageNo)
            // Each refresh replaces the scroll listener added in initUIView, so one scroll to the
            // end fires onLoadMore only once and advances pageNo once.
            lazyLoading()
        }
    }

    private fun lazyLoading() {
        recyclerSeasonList.clearOnScrollListeners()
        recyclerSeasonList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // When isLoadMore is false a scroll to the end does nothing, and pageNo stays at
                // the last page that returned data.
                if (isLoadMore) {
                    // pageNo advances before the request is sent and is rolled back if that
                    // request fails, so the next scroll asks for that page again.
                    pageNo++
                    getSeasonList(pageNo)
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Undoes the pageNo increment from onLoadMore after a failed request, so the next scroll asks
     * for the same page again.
     */
    private fun rollBackPage(failedPage: Int) {
        // Example: page 3 fails while pageNo is still 3, so pageNo becomes 2. A failure of page 1
        // changes nothing, and neither does a failure after a refresh has already reset pageNo.
        if (failedPage > 1 && pageNo == failedPage) {
            pageNo = failedPage - 1
            scrollListener?.setLoading(true)
        }
    }

    /**
     * Sends the token, category id and page number, then handles the result in callbacks. Page 1
     * replaces the list, later pages append to it, and every failure path clears the spinners and
     * shows a message in txtMessage.
     */
    private fun getSeasonList(page: Int) {
        txtMessage.visibility = View.GONE
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        // Throws if no category id was read from the intent.
        hashMap["CategoryId"] = categoryId!!
        hashMap["Page"] = page.toString()
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).seasonList(hashMap)
        RetrofitHelper(context).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    // A page-1 response of any status replaces the current rows. This covers the
                    // first load, a swipe refresh and the reload after a RESULT_OK from a child
                    // screen.
                    if (page == 1) {
                        if ((seasonBeanArrayList != null) && (seasonBeanArrayList.size > 0)) {
                            seasonBeanArrayList.clear()
                        }
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        // Unfreezes the layout frozen by the swipe listener; the error callbacks
                        // unfreeze it as well.
                        recyclerSeasonList.isLayoutFrozen = false
                        shimmerRecycler.visibility = View.GONE
                    }
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val jsonData: JSONObject = jsonObject.getJSONObject("Data")
                            val lstVideosArray: JSONArray = jsonData.getJSONArray("season_list")
                            val lstVideos = parseJSONObject(lstVideosArray)
                            // Results are expected under Data.season_list; a non-empty page is
                            // appended after the rows already loaded.
                            if (lstVideos != null && lstVideos.size > 0) {
                                txtMessage.visibility = View.GONE
                                recyclerSeasonList.visibility = View.VISIBLE
                                seasonBeanArrayList.addAll(lstVideos)
                                seasonListAdapter.notifyDataSetChanged()
                                // A non-empty page re-enables loading, so the next scroll to the
                                // end requests pageNo + 1.
                                isLoadMore = true
                                ivViewer.visibility = View.VISIBLE
                            } else {
                                // An empty page ends paging; the "unavailable" message replaces
                                // the grid only when the list is on its first page.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    txtMessage.visibility = View.VISIBLE
                                    recyclerSeasonList.visibility = View.GONE
                                    txtMessage.setText(R.string.currentlyUnavailable)
                                    ivViewer.visibility = View.GONE
                                }
                            }
                        } catch (e: JSONException) {
                        }
                    } else {
                        // A false status also stops paging; the server message is shown only for
                        // page 1, so a failure on a later page leaves the loaded rows in place.
                        isLoadMore = false
                        if (page == 1) {
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = message
                        }
                    }
                    // The bottom spinner is hidden whatever the status.
                    progressBottom.visibility = View.GONE
                }

                // Maps each season_list element to a SeasonBean; optString gives an empty string
                // for any missing key, and a null array gives an empty list.
                private fun parseJSONObject(lstVideosArray: JSONArray?): ArrayList<SeasonBean> {
                    val list: ArrayList<SeasonBean> = arrayListOf()
                    if (lstVideosArray != null) {
                        for (x in 0 until lstVideosArray.length()) {
                            val jsonObj = lstVideosArray.optJSONObject(x)
                            val chlList = SeasonBean()
                            chlList.seasonId = jsonObj.optString("SeasonId")
                            chlList.userId = jsonObj.optString("UserId")
                            chlList.seasonName = jsonObj.optString("SeasonName")
                            chlList.categoryName = jsonObj.optString("CategoryName")
                            chlList.categoryId = jsonObj.optString("CategoryId")
                            chlList.episodesCount = jsonObj.optString("EpisodesCount")
                            list.add(chlList)
                        }
                    }
                    return list
                }

                // Unfreezes the grid, rolls pageNo back and replaces the message with the generic
                // admin error, for any page.
                override fun onResponseError(message: String) {
                    progressBottom.visibility = View.GONE
                    shimmerRecycler.visibility = View.GONE
                    recyclerSeasonList.isLayoutFrozen = false
                    rollBackPage(page)
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }

                // A cancelled request changes nothing: pageNo keeps its increment and the spinners
                // stay as they are.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    if (!isRequestCancel) {
                        recyclerSeasonList.isLayoutFrozen = false
                        rollBackPage(page)
                        progressBottom.visibility = View.GONE
                        shimmerRecycler.visibility = View.GONE
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                // Only the disconnected case updates the UI; it takes the same steps as an error
                // but shows the no-internet text.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        progressBottom.visibility = View.GONE
                        shimmerRecycler.visibility = View.GONE
                        recyclerSeasonList.isLayoutFrozen = false
                        rollBackPage(page)
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                }

                // A slow connection shows a toast only and does not stop the request.
                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        this@SeasonListActivity.showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    override fun registerForClickEvent() {
        settingBtn.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        ivViewer.setOnClickListener(this)
        ivShare.setOnClickListener(this)
    }

    /**
     * Adapter callbacks, created when the activity is constructed so initObject can pass them to
     * SeasonListAdapter.
     */
    var seasonClick: SeasonListAdapter.SeasonClick = object : SeasonListAdapter.SeasonClick {
        override fun redirectToEpisodeList(userId: String, categoryId: String, seasonId: String, seasonName: String) {
            val intent = Intent(context, SeasonVideoListActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("seasonId", seasonId)
            intent.putExtra("UserId", userId)
            intent.putExtra("seasonName", seasonName)
            intent.putExtra("categoryName", categoryName)
            intent.putExtra("category Mode", categoryMode)
            intent.putExtra("sessionType", mode)
            // The season and create screens share request code 115, so a RESULT_OK from any of
            // them triggers the page-1 reload in onActivityResult.
            startActivityForResult(intent, 115)
        }

        override fun editSeason(
            categoryId: String,
            seasonName: String,
            seasonId: String,
            seasonBeanArrayList: ArrayList<SeasonBean>,
            categoryName: String
        ) {
            val intent = Intent(this@SeasonListActivity, SeasonCreateActivity::class.java)
            // The category id comes from the activity field, not the categoryId argument passed by
            // the adapter.
            intent.putExtra("categoryId", this@SeasonListActivity.categoryId)
            intent.putExtra("seasonName", seasonName)
            intent.putExtra("seasonId", seasonId)
            intent.putExtra("categoryName", categoryName)
            intent.putExtra("sessionType", mode)
            startActivityForResult(intent, 115)
        }

        // The delete request is sent only when the user confirms with "Yes"; "No" does nothing.
        override fun deleteSeason(categoryId: String, seasonId: String, position: Int) {
            AlertHelper.showAlertDialogOKCancel(
                this@SeasonListActivity,
                this@SeasonListActivity.resources.getString(R.string.deleteSeason),
                this@SeasonListActivity.resources.getString(R.string.SeasonDeleteConfirmation),
                true,
                true,
                "Yes",
                "No",
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        deleteSeasonApi(categoryId, seasonId, position)
                    }
                }
            )
        }
    }

    /**
     * Deletes one season on the server. On success it removes the row at position and notifies the
     * adapter, so the rows after it rebind with their new positions.
     */
    fun deleteSeasonApi(categoryId: String?, seasonId: String?, position: Int) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        hashMap["CategoryId"] = categoryId!!
        hashMap["SeasonId"] = seasonId!!
        Logger.e(TAG, "delete Season hashmap :: $hashMap")
        // A blocking progress dialog is shown before the request, and each outcome branch except a
        // cancelled request hides it.
        AppUtils.showProgress(this@SeasonListActivity)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).deleteSeason(hashMap)
        RetrofitHelper(context).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    try {
                        if (status) {
                            // The adapter position must still match the list index, because the
                            // row is removed by index and not by season id.
                            seasonBeanArrayList.removeAt(position)
                            seasonListAdapter.notifyItemRemoved(position)
                            seasonListAdapter.notifyItemRangeChanged(position, seasonListAdapter.itemCount)
                            // If the last row is removed, the "unavailable" message is shown while
                            // the grid stays as it is.
                            if (seasonBeanArrayList.size > 0) {
                                txtMessage.visibility = View.GONE
                            } else {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.setText(R.string.currentlyUnavailable)
                            }
                            AppUtils.hideProgressDialog()
                        } else {
                            AppUtils.hideProgressDialog()
                            isLoadMore = false
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.setText(R.string.currentlyUnavailable)
                        }
                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    }
                    progressBottom.visibility = View.GONE
                }

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    progressBottom.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.setText(R.string.ADMIN_ERROR)
                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable,
                    isRequestCancel: Boolean
                ) {
                    if (!isRequestCancel) {
                        AppUtils.hideProgressDialog()
                        progressBottom.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.setText(R.string.ADMIN_ERROR)
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        progressBottom.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.setText(R.string.ADMIN_ERROR)
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        this@SeasonListActivity.showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * The base class handles the click first, and then the view id selects the action.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.backBtn -> {
                onBackPressed()
            }
            R.id.ivShare -> {
                shareChannelCategory()
            }
            R.id.ivViewer -> {
                try {
                    val intent = Intent(
                        context, SeasonDetailViewActivity::class.java
                    )
                    // The id is sent as an Int under "CategoryId"; a non-numeric or null id
                    // throws, and the catch below logs the error and starts nothing.
                    intent.putExtra("CategoryId", categoryId!!.toInt())
                    intent.putExtra("sessionType", mode)
                    intent.putExtra("searchType", resources.getString(R.string.searchHidden))
                    startActivity(intent)
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                }
            }
            // The create screen gets the displayed category name and the current id and mode; its
            // RESULT_OK reloads the list through request code 115.
            R.id.settingBtn -> {
                val intent = Intent(this, SeasonCreateActivity::class.java)
                intent.putExtra("categoryName", txtCategoryName.text.toString())
                intent.putExtra("categoryId", categoryId)
                intent.putExtra("sessionType", mode)
                startActivityForResult(intent, 115)
            }
        }
    }

    /**
     * The season count is the number of rows loaded so far, so it can be lower than the total when
     * later pages have not been fetched.
     */
    private fun shareChannelCategory() {
        val shareBody = """${"""
            Channel Category Name : $categoryName
            Number of seasons: ${seasonBeanArrayList.size}${"""
            
            Look at the shared Channel created with PM APP!"""}${getString(R.string.share_app_content)}
            """}""".trimIndent()
        // Throws if the launch intent had no "category cover" extra.
        AppUtils.shareAndDownloadMedia(this, categoryCover!!, shareBody)
    }

    /**
     * After a child screen returns RESULT_OK for request 115, the grid is hidden behind the
     * shimmer and page 1 is fetched again; the page-1 branch of getSeasonList hides the shimmer
     * once a success or error response arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 115) {
                recyclerSeasonList.visibility = View.GONE
                shimmerRecycler.visibility = View.VISIBLE
                seasonBeanArrayList.clear()
                pageNo = 1
                getSeasonList(pageNo)
            }
        }
    }

    /**
     * Always returns RESULT_OK to the screen that started this one, whether or not anything
     * changed.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
