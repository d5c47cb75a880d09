/*
 * Shows the portals the user subscribes to as a two-column grid of videos, fetched one page at a
 * time from the subscribed video list request. onCreate builds the adapter over a shared list,
 * wires the views and listeners, shows a shimmer placeholder and requests page 1. Scrolling to the
 * end asks for the next page while isLoadMore holds, and swipe-to-refresh empties the list and
 * starts again from page 1. Each successful response is parsed into PublicPortalModal items and
 * appended to the list the adapter reads, while taps in the adapter come back through a callback
 * that opens the video slider or a user profile.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.PublicPortalModal
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.ViewAllSubscriptionAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class ViewAllSubscriptionActivity : ParentActivity() {

    private lateinit var imgBack: ImageView
    private lateinit var recyclerPortalList: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var progress: SpinKitView
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    private lateinit var viewAllAdapter: ViewAllSubscriptionAdapter
    /**
     * The adapter holds this same list, so it must be changed in place and followed by a notify
     * call, never reassigned.
     */
    private lateinit var publicPortalModalArrayList: ArrayList<PublicPortalModal>
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerForYou: ShimmerFrameLayout
    /**
     * One-based page to request next: scrolling increments it and refresh resets it to 1.
     */
    private var pageNo: Int = 1

    /**
     * Gates scroll loading: a page with items or a refresh sets it true, and an empty page sets it
     * false.
     */
    private var isLoadMore: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_subscription)
        // Must run before initUIView, which attaches viewAllAdapter to the RecyclerView.
        initObject()
        initUIView()
        registerForClickEvent()
        // Stays visible until a response path calls AppUtils.hideShimmer.
        shimmerForYou.visibility = View.VISIBLE
        subscriptionPortalList(pageNo)
    }

    override fun initObject() {
        publicPortalModalArrayList = ArrayList()
        viewAllAdapter = ViewAllSubscriptionAdapter(this, publicPortalModalArrayList)
        viewAllAdapter.setVieAllCallBack(viewPortalCallBack)
    }

    /**
     * Receives taps from the adapter and turns them into navigation.
     */
    var viewPortalCallBack: ViewAllSubscriptionAdapter.ViewPortalCallBack = object : ViewAllSubscriptionAdapter.ViewPortalCallBack {
        override fun onPlay(videoUrl: String?, portalName: String?, portalID: Int) {
            // The slider gets every loaded portal, not only the tapped one, and the tapped portal
            // is identified by the separate portalId extra.
            val videoSliderArray = arrayListOf<PortalVideoSliderModel>()
            for (i in publicPortalModalArrayList.indices) {
                val video = publicPortalModalArrayList[i]
                val portalVideoSlider = PortalVideoSliderModel()
                portalVideoSlider.portalID = video.portalID.toString()
                portalVideoSlider.videoURL = video.videoURL!!
                portalVideoSlider.portalName = video.portalName!!
                videoSliderArray.add(portalVideoSlider)
            }
            val intent = Intent(this@ViewAllSubscriptionActivity, VideoSliderViewActivity::class.java)
            intent.putExtra("portalId", portalID.toString() + "")
            intent.putExtra("livePortalList", videoSliderArray)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }

        override fun onProfileClick(position: Int) {
            // The int user id is turned into a string, and the trailing empty string adds nothing.
            val userID = publicPortalModalArrayList[position].userId.toString() + ""
            val isFriendProfile = AppUtils.isOtherUserProfile(this@ViewAllSubscriptionActivity, userID)
            startActivity(Intent(this@ViewAllSubscriptionActivity, UserProfileActivity::class.java).putExtra("isFriendProfile", isFriendProfile).putExtra("UserID", "$userID"))
            this@ViewAllSubscriptionActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    override fun initUIView() {
        txtMessage = findViewById(R.id.txtMessage)
        progress = findViewById(R.id.progress)
        imgBack = findViewById(R.id.imgBack)
        recyclerPortalList = findViewById(R.id.recyclerPortalList)
        // Two spans, and orientation 1 is vertical.
        mLayoutManager = StaggeredGridLayoutManager(2, 1)
        recyclerPortalList.layoutManager = mLayoutManager
        Math.round(resources.getDimension(R.dimen._7sdp))
        recyclerPortalList.adapter = viewAllAdapter
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        shimmerForYou = findViewById(R.id.shimmerForYou)
        // Must come after mLayoutManager is created, because the scroll listener is built around
        // it.
        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        recyclerPortalList.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            // The page argument is ignored, and the activity's own pageNo counter decides what to
            // request. For example, with pages 1 and 2 loaded, reaching the end makes pageNo 3 and
            // requests Page=3. If that page is empty, isLoadMore turns false and further scrolling
            // requests nothing until a refresh.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo++
                    subscriptionPortalList(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(
            R.color.colorAccent
        )
        swipeToRefresh.setOnRefreshListener {
            // Order matters: the list is emptied and the adapter notified before page 1 is
            // requested, so the old items are not shown or appended to.
            isLoadMore = true
            publicPortalModalArrayList.clear()
            viewAllAdapter.notifyDataSetChanged()
            pageNo = 1
            subscriptionPortalList(pageNo)
            // Removing the old scroll listener and adding a newly built one restarts scroll
            // tracking together with the reset page counter.
            recyclerPortalList.clearOnScrollListeners()
            lazyLoading()
        }
    }

    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)
    }

    /**
     * The base handler runs first, and then the back button closes the screen.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> {
                back()
            }
        }
    }

    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    /**
     * The parameter shadows the field, so every callback below checks the page this call asked
     * for, not the current counter.
     */
    private fun subscriptionPortalList(pageNo: Int) {
        // Request parameters go in insertion order: token, action, then page.
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Action"] = "ViewAll"
        hashMap["Page"] = pageNo.toString() + ""
        progress.visibility = View.GONE
        // RetrofitHelper sends the call and reports back through exactly one of the handler
        // methods below, depending on the outcome.
        val call = ApiClient.getClient().create(APIInterface::class.java).subScribedVideoList(hashMap)
        RetrofitHelper(this@ViewAllSubscriptionActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE
                // Stops the pull-to-refresh spinner if this load came from a refresh.
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                AppUtils.hideShimmer(shimmerForYou)
                // When status is false, the error message is shown and the list is left unchanged.
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // If Data is missing, getJSONObject throws JSONException, which is caught
                        // below, so the list stays as it was.
                        val data = parseJSONObject(jsonObject.getJSONObject("Data"))
                        if (data != null && data.size > 0) {
                            txtMessage.visibility = View.GONE
                            // New items are appended, so pages pile up in order on top of the
                            // earlier ones.
                            publicPortalModalArrayList.addAll(data)
                            viewAllAdapter.notifyDataSetChanged()
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                            // An empty later page just ends paging, and the "unavailable" message
                            // appears only when page 1 itself is empty.
                            if (pageNo == 1) {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text =
                                    this@ViewAllSubscriptionActivity.resources.getString(R.string.currentlyUnavailable)
                            }
                        }
                    } catch (e: JSONException) {
                    }
                } else {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = this@ViewAllSubscriptionActivity.resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // The UI is reset only for page 1, so a failed later page leaves the loaded items and
            // the advanced page counter as they are.
            override fun onResponseError(message: String) {
                if (pageNo == 1) {
                    progress.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    AppUtils.hideShimmer(shimmerForYou)
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = this@ViewAllSubscriptionActivity.resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNo == 1) {
                    progress.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    AppUtils.hideShimmer(shimmerForYou)
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = this@ViewAllSubscriptionActivity.resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Acts only when the connection is missing, and then shows the no-internet message in
            // place of the list.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    AppUtils.hideShimmer(shimmerForYou)
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = this@ViewAllSubscriptionActivity.resources.getString(R.string.noInternetConnection)
                }
            }

            // A slow connection only raises a toast, and the request still goes on.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Returns a new list, which is empty when dataObject is null or has no lstPublicVideos array.
     * Each field is read with opt methods, so a missing key gives 0 for the ints and an empty
     * string for the strings.
     */
    private fun parseJSONObject(dataObject: JSONObject?): ArrayList<PublicPortalModal> {
        // This local list shadows the shared field, and the caller appends it there.
        val publicPortalModalArrayList = ArrayList<PublicPortalModal>()
        if (dataObject != null) {
            val publicPortalArray = dataObject.optJSONArray("lstPublicVideos")
            if (publicPortalArray != null) {
                for (i in 0 until publicPortalArray.length()) {
                    val videoObject = publicPortalArray.optJSONObject(i)
                    val publicPortalModal = PublicPortalModal()
                    publicPortalModal.portalID = videoObject.optInt("PortalID")
                    publicPortalModal.portalName = videoObject.optString("PortalName")
                    publicPortalModal.portalViewersCount = videoObject.optInt("PortalViewersCount")
                    publicPortalModal.videoURL = videoObject.optString("VideoURL")
                    publicPortalModal.userProfileImage = videoObject.optString("APIProfileImage")
                    publicPortalModal.thumbPortalVideo = videoObject.optString("ThumbPortalVideo")
                    publicPortalModal.userId = videoObject.optInt("UserID")
                    publicPortalModal.viewCount = videoObject.optString("ViewCount")
                    publicPortalModalArrayList.add(publicPortalModal)
                }
            }
        }
        return publicPortalModalArrayList
    }

}
