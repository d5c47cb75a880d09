/*
 * Shows album search results for a keyword and filter option in a two-column staggered grid,
 * loaded page by page from the home-search endpoint. onViewCreated sets up the views and adapter,
 * then requests page 1. The scroll listener asks for each following page while isLoadMore holds,
 * and pull-to-refresh starts again from page 1. Each reply is parsed into AlbumListModel items
 * held in arrayAlbumList, the same list object the adapter shows, so clearing or appending to it
 * and then calling notifyDataSetChanged updates the grid. pageNo and isLoadMore are shared by the
 * scroll listener, the refresh handler and the response callbacks.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.newdesign.ui.adapter.SearchAlbumModuleAdapter
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SearchAlbumModuleFragment() :
    BaseFragment() {
    /**
     * Read from the arguments Bundle on every access, so the value survives the fragment being
     * recreated through the no-argument constructor. It throws if the fragment has no arguments or
     * no "searchName" entry.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Stores both values in the arguments Bundle rather than in fields, which is what lets the
     * getters above find them after recreation.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    companion object {
        private val TAG = SearchAlbumModuleFragment::class.java.simpleName
    }

    //Recyclerview
    private lateinit var myAllAlbumAdapter: SearchAlbumModuleAdapter

    /**
     * One-based page number that the next request will send. It is raised by the scroll listener
     * and reset to 1 by pull-to-refresh.
     */
    private var pageNo = 1
    /**
     * Cleared when a page comes back without albums, which stops further paging until a refresh
     * sets it again.
     */
    private var isLoadMore = true

    //UI
    private lateinit var albumList: RecyclerView
    private lateinit var txtFilter: TextView

    // Shimmer
    private lateinit var shimmerRecyclerView: ShimmerFrameLayout

    //swipe to refresh
    private lateinit var swipeToRefresh: SwipeRefreshLayout

    //managers
    private lateinit var mLayoutManager: StaggeredGridLayoutManager

    //list
    private var arrayAlbumList: ArrayList<AlbumListModel> = arrayListOf()

    //textview
    private lateinit var txtMessage: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_album_list, container, false)
    }

    /**
     * Order matters: initIUView must create the adapter and layout manager before performSearch
     * can fill the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        performSearch(true)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        view.findViewById<ShimmerFrameLayout>(R.id.shimmer_recycler_view).also { shimmerRecyclerView = it }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).also { swipeToRefresh = it }
        view.findViewById<RecyclerView>(R.id.albumList).also { albumList = it }
        view.findViewById<TextView>(R.id.txtMessage).also { txtMessage = it }
        view.findViewById<TextView>(R.id.txtFilter).also { txtFilter = it }
        txtFilter.visibility = View.GONE
        // Two columns, scrolling vertically. The same manager is passed to the endless-scroll
        // listener in lazyLoading, so it must be set before that call.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        albumList.layoutManager = mLayoutManager
        arrayAlbumList = arrayListOf()
        // The adapter keeps a reference to arrayAlbumList. Later code only clears and appends to
        // this list in place, so the adapter keeps showing it.
        myAllAlbumAdapter = SearchAlbumModuleAdapter(activity!!, arrayAlbumList)
        myAllAlbumAdapter.setCallback(callBacks)
        albumList.adapter = myAllAlbumAdapter
        arrayAlbumList.clear()
        myAllAlbumAdapter.notifyDataSetChanged()
        lazyLoading()
        setSwipeToRefresh()
    }


    var callBacks: SearchAlbumModuleAdapter.AlbumCallBacks = object : SearchAlbumModuleAdapter.AlbumCallBacks {
        override fun onAlbumClick(position: Int) {
            val albumId: String = arrayAlbumList[position].albumId
            val albumName: String = arrayAlbumList[position].albumName
            val albumMode = arrayAlbumList[position].mode
            val ownerId: Int = arrayAlbumList[position].userId
            // True when the album's owner differs from the user id stored in preferences, for
            // example owner 42 and stored id 7.
            val isFriendAlbum = ownerId != PreferenceManager.getIntPreference(
                requireContext(),
                "userID"
            )
            val intent = Intent(activity, AlbumDetailsActivity::class.java)
            intent.putExtra("AlbumId", albumId)
            intent.putExtra("AlbumName", albumName)
            intent.putExtra("AlbumDescription", arrayAlbumList[position].albumDescription)
            intent.putExtra("AlbumMode", "1")
            intent.putExtra("IsFriendAlbum", isFriendAlbum)
            // Request code 110 identifies this launch if a result comes back.
            startActivityForResult(intent, 110)
        }

     }
    fun lazyLoading() {
            // Removing earlier listeners first means repeated calls, such as one after each
            // refresh, never stack listeners that would each trigger a load on the same scroll.
            albumList.clearOnScrollListeners()
            albumList.addOnScrollListener(object :
                EndlessStaggeredViewScrollListener(mLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                    if (isLoadMore) {
                        // The listener's own page argument is ignored. The fragment's counter is
                        // raised before the request so the call sends the next page, e.g. 1
                        // becomes 2.
                        pageNo++
                        performSearch(true)
                    }
                }
            })
        }
   fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // Both are reset before the request so it fetches page 1 and its reply replaces the
            // list instead of appending.
            isLoadMore = true
            pageNo = 1
            performSearch( true)
            lazyLoading()
        }
    }
    private fun performSearch(isLoader: Boolean) {
        val param = mutableMapOf<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["Keyword"] = searchName
        param["TagName"] = "4"
        // The "" + prefix only turns the numbers into strings for the string-only parameter map.
        param["FilterOption"] = "" + selectedOption.toString()
        param["Page"] = "" + pageNo.toString()
        // Captured so the reply can be compared with pageNo as it stands when the reply arrives.
        // For example, if page 3 is requested and a refresh then resets pageNo to 1, the late
        // page-3 reply fails the check on the next lines and is ignored.
        val requestedPage = pageNo
        if (isLoader) {
            // The shimmer placeholder is started only for a first page. Later pages load under the
            // existing items.
            if (pageNo == 1)
                shimmerRecyclerView.startShimmer()
        } else {
            stopShimmer(shimmerRecyclerView)
        }

        val invocationPost: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).getHomeSearch(param)
        RetrofitHelper(requireContext()).callAPI(
            invocationPost,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    // A reply to a later page asked for before a refresh is dropped.
                    if (!isAdded || requestedPage > pageNo) return
                    // Past the guard, the loading indicators are cleared whatever the status turns
                    // out to be.
                    stopShimmer(shimmerRecyclerView)
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (status) {
                        // Only the first page replaces the list. Later pages append, whatever
                        // pageNo has become since the request was sent.
                        if (requestedPage == 1) {
                            arrayAlbumList.clear()
                        }
                        try {
                            val jsonObj = JSONObject(fullResponse)
                            // getJSONObject throws if "Data" is missing or is not an object. That
                            // lands in the catch below and leaves isLoadMore unchanged.
                            val dataObject = jsonObj.getJSONObject("Data")
                            if (dataObject.has("albumList")) {
                                val jsonArray = dataObject.getJSONArray("albumList")
                                if (jsonArray.length() > 0) {
                                    txtMessage.visibility = View.GONE
                                    arrayAlbumList.addAll(parseJsonObject(jsonArray))
                                    // Always true here, because the array had at least one element
                                    // and parseJsonObject adds one model per element.
                                    if (arrayAlbumList.isNotEmpty()) {
                                        myAllAlbumAdapter.notifyDataSetChanged()
                                        isLoadMore = true
                                    }
                                } else {
                                    // An empty page ends paging. The no-result message appears
                                    // only when the current page is the first.
                                    isLoadMore = false
                                    if (pageNo == 1) {
                                        arrayAlbumList.clear()
                                        myAllAlbumAdapter.notifyDataSetChanged()
                                        txtMessage.visibility = View.VISIBLE
                                        txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                    }
                                }
                            } else {
                                // A reply without "albumList" is treated the same as an empty one.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    arrayAlbumList.clear()
                                    myAllAlbumAdapter.notifyDataSetChanged()
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                }
                            }
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }
                    } else {
                        // A false status leaves the list and isLoadMore as they were, and shows
                        // the message only on the first page.
                        if (pageNo == 1) {
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.txtNoResultFound)
                        }
                    }
                }

                private fun parseJsonObject(jsonArray: JSONArray?): ArrayList<AlbumListModel> {
                    val arrayList = ArrayList<AlbumListModel>()
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val info = jsonArray.optJSONObject(i)
                            val albumModel = AlbumListModel()
                            // optInt gives 0 when "albumId" is missing. The "" + turns the number
                            // into the string the model holds, e.g. 15 becomes "15".
                            albumModel.albumId = "" + info.optInt("albumId")
                            albumModel.albumName = info.optString("albumName")
                            albumModel.coverImage = info.optString("coverImage")
                            albumModel.albumDescription = info.optString("albumDescription")
                            albumModel.userId = info.optInt("userId")
                            albumModel.colorCode = info.optString("colorCode")
                            // width and height arrive as numeric strings: a missing or empty
                            // value becomes 0, which the adapter shows at its fixed height.
                            albumModel.width = info.optString("width").toFloatOrNull() ?: 0f
                            albumModel.height = info.optString("height").toFloatOrNull() ?: 0f
                            arrayList.add(albumModel)
                        }
                    }

                    return arrayList
                }

                // Error reply: the indicators are stopped, but only a first-page error empties the
                // list and shows the error text. A later page keeps the items already loaded.
                override fun onResponseError(message: String) {
                    if (isAdded) {
                        stopShimmer(shimmerRecyclerView)
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        if (pageNo == 1) {
                            arrayAlbumList.clear()
                            myAllAlbumAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                // Failed call, handled like an error reply. pageNo keeps the value it had when the
                // request was sent.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        stopShimmer(shimmerRecyclerView)
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        if (pageNo == 1) {
                            arrayAlbumList.clear()
                            myAllAlbumAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                // Acts only when there is no connection, clearing the indicators and, on the first
                // page, showing the no-connection text.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded) {
                        if (!isInternetConnected) {
                            stopShimmer(shimmerRecyclerView)
                            if (swipeToRefresh.isRefreshing)
                                swipeToRefresh.isRefreshing = false
                            if (pageNo == 1) {
                                arrayAlbumList.clear()
                                myAllAlbumAdapter.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.noInternetConnection)
                            }
                        }
                    }

                }

                // A slow connection only raises a toast. The request itself is not cancelled.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (isAdded) {
                        if (!isInternetFast)
                            showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Stops the animation and also hides the placeholder, leaving room for the list or the message
     * text.
     */
    private fun stopShimmer(view: ShimmerFrameLayout) {
        view.stopShimmer()
        view.visibility = View.GONE
    }

}
