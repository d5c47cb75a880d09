/*
 * Shows one user's gallery as a two-column staggered grid and fetches it page by page through a
 * Retrofit call. Each response's "Data" object is parsed with Gson and its items go into
 * allGalleryList, the list handed to UserGalleryAdapter. A scroll listener asks for the next page
 * while isLoadMore holds. Pull-to-refresh and a result with request code 210 start over at page 1.
 * A local broadcast turns pull-to-refresh on or off while the fragment is resumed.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryGridBean
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import com.obvaza.android.app.ui.adapter.UserGalleryAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * The no-argument constructor lets the framework recreate the fragment, and the secondary
 * constructor stores the user ID in the arguments bundle so it survives that.
 */
class UserGalleryListFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access. The !! throws if the fragment was created without a
     * "userId" argument.
     */
    private val userId: String get() = requireArguments().getString("userId")!!

    constructor(userId: String) : this() {
        arguments = Bundle().apply { putString("userId", userId) }
    }

    /**
     * True when the shown gallery is not the signed-in user's own. It must be set before
     * initObject because the adapter callback gets it there.
     */
    private var isFriendProfile = false

    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null

    companion object {
        private val TAG: String = UserGalleryListFragment::class.java.simpleName
    }

    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    /**
     * Page counter kept by this fragment. It is raised on each load-more and reset to 1 on refresh
     * or on result 210.
     */
    private var pageNo = 1
    /**
     * Cleared when a page comes back empty, so scrolling asks for no more pages until a reset
     * turns it back on.
     */
    private var isLoadMore = true

    lateinit var recyclerGallery: RecyclerView
    lateinit var userGalleryAdapter: UserGalleryAdapter
    /**
     * Passed to the adapter in initObject. Each change to it is followed by notifyDataSetChanged.
     */
    lateinit var allGalleryList: ArrayList<GridListBean>
    lateinit var txtMessage: TextView
    lateinit var swipeToRefresh: SwipeRefreshLayout
    lateinit var shimmerGallery: ShimmerFrameLayout

    // Enables or disables pull-to-refresh when requested through a local broadcast
    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isEnable = intent.getBooleanExtra(Constant.IS_ENABLE, false)
            swipeToRefresh.isEnabled = isEnable
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_arcieve_gallery_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Compares the requested ID with the stored int user ID as text, ignoring case. For
        // example, userId "42" with a stored 42 gives false, so this is treated as the user's own
        // gallery.
        isFriendProfile = !userId.equals("${PreferenceManager.getIntPreference(requireContext(), "userID")}", true)
        // initObject must run before initIUView, because initIUView sets the adapter on the
        // RecyclerView. registerForClickEvent needs txtMessage, which initIUView finds.
        initObject()
        initIUView(view)
        registerForClickEvent()
        pageNo = 1
        // The first load passes true so the shimmer placeholder shows while page 1 loads.
        getGalleryList(1, true)
    }

    override fun initObject() {
        super.initObject()

        allGalleryList = ArrayList()

        userGalleryAdapter = UserGalleryAdapter(requireActivity(), allGalleryList, "All Gallery")
        userGalleryAdapter.setCallback(galleryCallBack, false, isFriendProfile)
    }

    override fun registerForClickEvent() {
        txtMessage.setOnClickListener {
            // Opens the media chooser only while the message shows the empty-gallery text. That
            // text is set only for the user's own profile, so the same message on a friend's
            // profile does nothing when tapped.
            if (txtMessage.text.toString().equals(Html.fromHtml(getString(R.string.noGalleryAvailable)).toString(), true)) {
                bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Gallery Callback", requireContext())
                bottomSheetFragment!!.show(childFragmentManager, bottomSheetFragment!!.tag)
            }
        }
    }

    override fun initIUView(view: View) {
        super.initIUView(view)

        shimmerGallery = view.findViewById(R.id.shimmerGallery)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)

        recyclerGallery = view.findViewById(R.id.recyclerGallery)
        // Two columns laid out vertically. The endless scroll listener below is built on this same
        // manager.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerGallery.layoutManager = mLayoutManager
        recyclerGallery.adapter = userGalleryAdapter

        txtMessage = view.findViewById(R.id.txtMessage)

        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        // Removes earlier listeners so calling this again on refresh puts in one fresh listener
        // instead of adding another.
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // Triggered only when new data needs to be appended to the list
                if (isLoadMore) {
                    // Moves to the fragment's own next page and ignores the listener's page
                    // argument.
                    pageNo += 1
                    getGalleryList(pageNo, false)
                }
            }
        })
    }

    var galleryCallBack: UserGalleryAdapter.GalleryCallBack = object : UserGalleryAdapter.GalleryCallBack {
        override fun onViewGalleryPost(position: Int) {
            val intent = Intent(activity, GalleryPostListActivity::class.java)
            // Sent as the string "true" or "false", not as a boolean extra.
            intent.putExtra("isFriendGallery", "" + isFriendProfile)
            intent.putExtra("UserId", userId)
            intent.putExtra("selectedPosition", position)
            intent.putExtra("from", "User Gallery")
            startActivityForResult(intent, 204)
        }

        override fun isDeleteAvailable(deleteList: ArrayList<GridListBean>) {

        }

    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is resumed and every unregister matches a register.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // Turns paging back on, because an empty page earlier may have turned it off.
            isLoadMore = true
            pageNo = 1
            // Passes false so the swipe spinner shows progress instead of the shimmer.
            getGalleryList(pageNo, false)

            lazyLoading()
        }
    }

    /**
     * Shows the shimmer only when isLoader is true. It then posts the access token, the user ID
     * and the page number, and on success either replaces or appends to the grid or shows a
     * message. Each failure callback, while the fragment is attached, stops the spinner, hides the
     * shimmer and shows the admin error.
     */
    private fun getGalleryList(pageNumber: Int, isLoader: Boolean) {

        if (isLoader) {
            shimmerGallery.visibility = View.VISIBLE
        } else {
            shimmerGallery.visibility = View.GONE
        }

        val gallaryParam = HashMap<String, String>()
        gallaryParam["AccessToken"] = AppUtils.getAccessToken(requireContext())
        gallaryParam["FriendId"] = userId
        gallaryParam["Page"] = "$pageNumber"

        Logger.e(TAG, "gallery gris : $gallaryParam")
        val call = ApiClient.getClient().create(APIInterface::class.java).listGalleryGrid(gallaryParam)
        val responseModel = RetrofitHelper(requireContext())
        responseModel.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(
                result: String,
                isSuccess: Boolean,
                message: String
            ) {

                // The spinner is stopped before the attachment check, so it stops even when the
                // rest of the handling is skipped.
                if (swipeToRefresh.isRefreshing)
                    swipeToRefresh.isRefreshing = false

                // The code below uses resources and context, which need the fragment to be
                // attached.
                if (!isAdded) return

                if (isSuccess) {
                    var mData: GalleryGridBean? = null
                    // A JSONException is caught silently and leaves mData null, so the update
                    // block below is skipped.
                    try {
                        val jObject = JSONObject(result)

                        val dataStr: String = jObject.getString("Data")

                        val gson = GsonBuilder().create()
                        mData = gson.fromJson(dataStr, GalleryGridBean::class.java)
                    } catch (e: JSONException) {
                    }

                    if (mData != null) {

                        val mDataList = mData.galleryList!!
                        if (mDataList.size > 0) {
                            // Page 1 replaces the list and later pages append to it. For example,
                            // 10 items on page 1 and then 10 on page 2 give 20 in the grid.
                            if (pageNo == 1)
                                allGalleryList.clear()

                            recyclerGallery.visibility = View.VISIBLE
                            txtMessage.visibility = View.GONE
                            shimmerGallery.visibility = View.GONE
                            allGalleryList.addAll(mData.galleryList!!)
                            userGalleryAdapter.notifyDataSetChanged()
                        } else {
                            // An empty page ends paging. If it is a later page, the items already
                            // shown stay in place.
                            isLoadMore = false
                            if (pageNo == 1) {
                                recyclerGallery.visibility = View.GONE
                                shimmerGallery.visibility = View.GONE

                                txtMessage.visibility = View.VISIBLE

                                // Friends see a plain text message. The owner sees the HTML
                                // empty-gallery text, which also makes the message open the media
                                // chooser when tapped.
                                if (isFriendProfile) {
                                    txtMessage.text = resources.getString(R.string.no_post_found)
                                } else {
                                    txtMessage.text = Html.fromHtml(context!!.getString(R.string.noGalleryAvailable))
                                }
                            }
                        }
                    }
                } else {
                    // The server reported failure, so the grid is hidden and the no-post message
                    // is shown.
                    recyclerGallery.visibility = View.GONE

                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.no_post_found)
                }
            }

            override fun onResponseError(message: String) {
                if (isAdded) {
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false

                    shimmerGallery.visibility = View.GONE

                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false

                    shimmerGallery.visibility = View.GONE

                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded) {
                    // Only a lost connection changes the UI. When the callback reports the
                    // connection is present, nothing happens here.
                    if (!isInternetConnected) {
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false

                        shimmerGallery.visibility = View.GONE

                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun onException(exception: String) {
                if (isAdded) {
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false

                    shimmerGallery.visibility = View.GONE

                    txtMessage.visibility = View.VISIBLE
                    // Unlike the other error paths, this one shows a toast and does not change the
                    // message text.
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                // A slow connection only hides the shimmer and shows a warning. The list and the
                // spinner stay as they are.
                if (!isInternetFast) {
                    shimmerGallery.visibility = View.GONE
                    showToast(getString(R.string.internetIsSlow))
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result code 210 reloads from page 1 with paging turned back on and a fresh scroll
            // listener, the same as a pull-to-refresh.
            210 -> {
                isLoadMore = true
                pageNo = 1
                getGalleryList(1, false)
                lazyLoading()
            }
        }

        // Every result is also passed to the bottom sheet when one has been created, so it sees
        // results that arrive at this fragment.
        bottomSheetFragment?.onActivityResult(requestCode, resultCode, data)
    }

}
