/*
 * Fetches the friend portal video list for the access token held by AppUtils and shows it in a
 * two-column grid, with a shimmer placeholder while loading. onCreate finds the views, then
 * getFriendPortal sends the request through RetrofitHelper. Each result callback stops the refresh
 * spinner and shimmer, then shows either the grid or a message. The parsed FriendPortalList is
 * kept in friendPortalListBean so the adapter callbacks can later build the video slider list or
 * look up a user by position. Pull-to-refresh sends the same request again.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.FriendPortalList
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.adapter.FriendPortalAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.GridSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class ViewAllFriendPortalActivity : ParentActivity() {

    private val TAG = ViewAllFriendPortalActivity::class.java.simpleName
    private var progress: SpinKitView? = null
    private var txtMessage: TextView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    /**
     * Assigned in initUIView; the request callbacks use it, so initUIView has to run before
     * getFriendPortal.
     */
    private lateinit var friendPortalList: RecyclerView
    private var imgBack: ImageView? = null
    private lateinit var shimmerForYou: ShimmerFrameLayout
    /**
     * Set only in parseJsonData, just before the adapter is created; the adapter callbacks read
     * it, so they never run before it holds data.
     */
    private lateinit var friendPortalListBean: FriendPortalList
    private val pageNo = 1
    private val isLoadMore = true


    /**
     * The order matters: views must be found before the request starts, because every callback
     * dereferences them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_friend_portal)
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        // The shimmer is the loading placeholder; AppUtils.hideShimmer removes it in each branch
        // that ends the load.
        shimmerForYou.visibility = View.VISIBLE
        getFriendPortal()
    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        friendPortalList = findViewById(R.id.friendPortalList)
        friendPortalList.apply {

            // Two spans here; the spacing decoration below is given the same span count of 2, plus
            // a gap that rounds the _7sdp dimension to whole pixels.
            layoutManager = GridLayoutManager(this@ViewAllFriendPortalActivity, 2)
            addItemDecoration(
                GridSpacingItemDecoration(
                    2,
                    Math.round(this@ViewAllFriendPortalActivity.resources.getDimension(R.dimen._7sdp)), true
                )
            )
        }
        progress = findViewById(R.id.progress)
        txtMessage = findViewById(R.id.txtMessage)
        shimmerForYou = findViewById(R.id.shimmerForYou)
        // Called after swipeToRefresh is found, since the listener is attached to that view.
        setSwipeToRefresh()

    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getFriendPortal()
            }
        })
    }

    private fun getFriendPortal() {
        // Clears any message left from an earlier attempt before the new request starts.
        txtMessage!!.visibility = View.GONE
        progress!!.visibility = View.GONE
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        // The request carries only the AccessToken form field built above.
        val request: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java).friendPortalList(params)
        val responsePost: RetrofitHelper = RetrofitHelper(this)
        responsePost.callAPI(request, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress!!.visibility = View.GONE
                // Only a pull-to-refresh sets isRefreshing, so on the first load this check does
                // nothing.
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing =
                    false
                AppUtils.hideShimmer(shimmerForYou)
                // status is the flag that RetrofitHelper passes back; false shows the generic
                // ADMIN_ERROR text instead of parsing.
                if (status) {
                    try {
                        // If the body is not valid JSON, the exception is swallowed, and with the
                        // shimmer already hidden, neither the grid nor a message changes.
                        parseJsonData(JSONObject(fullResponse))

                    } catch (ignored: JSONException) {
                    }
                } else {
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            private fun parseJsonData(response: JSONObject) {
                // The list sits under the "Data" key, which Gson then maps onto FriendPortalList.
                val data = response.optString("Data")
                val gson = GsonBuilder().create()

                friendPortalListBean = gson.fromJson(data, FriendPortalList::class.java)
                // For example, 0 videos hides the grid and shows currentlyUnavailable, while 3
                // videos show a grid of 3. A new adapter is set on every successful refresh.
                if (friendPortalListBean.lstPublicVideos!!.size > 0) {
                    friendPortalList.visibility = View.VISIBLE
                    friendPortalList.adapter = FriendPortalAdapter(
                        this@ViewAllFriendPortalActivity,
                        friendPortalListBean.lstPublicVideos,
                        friendPortalCallback
                    )
                    txtMessage!!.visibility = View.GONE

                } else {
                    friendPortalList.visibility = View.GONE
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = getString(R.string.currentlyUnavailable)
                }
            }

            // A server error gets the same handling as a network failure, so the user sees
            // ADMIN_ERROR either way.
            override fun onResponseError(message: String) {
                progress!!.visibility = View.GONE
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing =
                    false
                AppUtils.hideShimmer(shimmerForYou)
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress!!.visibility = View.GONE
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing =
                    false
                AppUtils.hideShimmer(shimmerForYou)
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            // Acts only when the connection is reported as down, and shows noInternetConnection
            // instead of ADMIN_ERROR.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress!!.visibility = View.GONE
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing =
                        false
                    AppUtils.hideShimmer(shimmerForYou)
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noInternetConnection)


                }
            }

            // A slow connection only shows a toast; the shimmer and the request are left as they
            // are.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    val message = getString(R.string.internetIsSlow)
                    showToast(message)
                }
            }

        })

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
    }

    /**
     * imgBack is the only view this screen registers for clicks.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.imgBack ->
                back()
        }
    }

    /**
     * Closes the screen and then plays the exit animation defined in ParentActivity.
     */
    private fun back() {
        finish()
        overridePendingTransitionExit()
    }
    /**
     * After the default back handling, back() applies the same exit animation that the toolbar
     * back button uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    /**
     * Passed to each FriendPortalAdapter built in parseJsonData.
     */
    var friendPortalCallback: FriendPortalAdapter.FriendPortalCallback =
        object : FriendPortalAdapter.FriendPortalCallback {
            // Copies every video into the slider list, not just the tapped one, and sends the
            // tapped portalID separately so the slider can pick its start. For example, tapping
            // the third of five videos sends all five models plus the third one's ID.
            override fun onPlay(videoUrl: String, title: String, portalID: Int) {
                val livePortalList = ArrayList<PortalVideoSliderModel>()
                for (i in friendPortalListBean.lstPublicVideos!!.indices) {
                    val model = friendPortalListBean.lstPublicVideos!![i]
                    val portalSliderModel = PortalVideoSliderModel()
                    // The slider model keeps portalID as a String, so it is converted here, to
                    // match the portalId extra.
                    portalSliderModel.portalID = model.portalID.toString()
                    portalSliderModel.videoURL = model.videoURL
                    portalSliderModel.portalName = model.portalName
                    portalSliderModel.thumbPortalVideo = model.thumbPortalVideo
                    livePortalList.add(portalSliderModel)
                }
                val intent =
                    Intent(this@ViewAllFriendPortalActivity, VideoSliderViewActivity::class.java)
                intent.putExtra("portalId", "" + portalID.toString())
                intent.putExtra("livePortalList", livePortalList)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

            // position indexes lstPublicVideos directly, because the adapter was given that same
            // list.
            override fun onProfileClick(position: Int) {
                val userID = "" + friendPortalListBean.lstPublicVideos!!.get(position).userID.toString()
                // The result of isOtherUserProfile is passed on as the isFriendProfile extra for
                // the profile screen.
                val isFriend: Boolean = AppUtils.isOtherUserProfile(this@ViewAllFriendPortalActivity, userID)
                val intent = Intent(
                    this@ViewAllFriendPortalActivity,
                    com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity::class.java
                )
                intent.putExtra("isFriendProfile", isFriend)
                intent.putExtra("UserID", "" + userID)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }

        }


}
