/*
 * Shows a paged list of the followers of the user whose id is held in the fragment arguments,
 * loading one page at a time from the follower/following endpoint. onViewCreated builds the list
 * and adapter, connects the RecyclerView, the endless-scroll listener and swipe-to-refresh, then
 * shows a shimmer placeholder and requests page 1. Each successful page is appended to
 * followersList, the list given to the adapter, and sets isLoadMore so scrolling stops asking for
 * pages once an empty page comes back. Every issued call is kept in apiRequestList so refresh and
 * detach can cancel it, and tapping a row opens that follower's profile.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.LatestConversationModel
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.MyAllFollowersAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class FollowerListFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access, so it throws if the fragment has no arguments or no
     * "userId" entry.
     */
    private val userId: String get() = requireArguments().getString("userId")!!

    /**
     * Keeping the id in the arguments Bundle instead of a field lets it survive re-creation, since
     * the system rebuilds fragments through the no-argument constructor and restores their
     * arguments.
     */
    constructor(userId: String) : this() {
        arguments = Bundle().apply { putString("userId", userId) }
    }

    lateinit var followerList: RecyclerView
    lateinit var shimmer_recycler_view: ShimmerRecyclerView
    private var followersList: ArrayList<LatestConversationModel>? = null
    lateinit var myAllFollowersAdapter: MyAllFollowersAdapter
    lateinit var swipeToRefresh: SwipeRefreshLayout
    /**
     * 1-based page index sent as "Page". It is only incremented by the scroll listener and is
     * reset to 1 on refresh.
     */
    private var pageNo: Int = 1
    /**
     * Turned off when a page returns no items, which stops further load-more requests until a
     * refresh turns it back on.
     */
    private var isLoadMore = true
    /**
     * Host activity captured in onAttach. The error callbacks check it, together with isAdded,
     * before they read string resources.
     */
    private var activity: Activity? = null
    lateinit var txtMessage: TextView

    /**
     * Holds every call issued by getUserFollowers. It becomes null in onDetach, and after that new
     * calls are no longer tracked.
     */
    private var apiRequestList: ArrayList<Call<*>>? =
        ArrayList<Call<*>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_follower_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initObject must run before initIUView, because initIUView sets myAllFollowersAdapter on
        // the RecyclerView and would otherwise touch an uninitialised lateinit property.
        initObject()
        initIUView(view)
        initLocalView(view)
        registerForClickEvent()
        // The shimmer stays visible until the first response or error callback hides it.
        shimmer_recycler_view.showShimmerAdapter()
        getUserFollowers(pageNo)

    }

    override fun initObject() {
        followersList = ArrayList()
        myAllFollowersAdapter = MyAllFollowersAdapter(requireActivity(), followersList)
        myAllFollowersAdapter.setCallback(followersCallBack)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        swipeToRefresh =
            view.findViewById(R.id.swipeToRefresh)
        followerList = view.findViewById(R.id.followerList)

        followerList.layoutManager = LinearLayoutManager(getActivity())
        followerList.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        followerList.adapter = myAllFollowersAdapter
        txtMessage = view.findViewById(R.id.txtMessage)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        // Refresh calls this again. Clearing first means the new listener replaces the old one
        // instead of adding to it, which would fire duplicate page requests.
        followerList.clearOnScrollListeners()
        followerList.addOnScrollListener(object :
            EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // For example, if pages 1 and 2 returned rows and page 3 came back empty,
                // isLoadMore is false, so further scrolling no longer moves pageNo past 3.
                if (isLoadMore) {
                    ++pageNo
                    getUserFollowers(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The order matters. Rows are cleared and the adapter notified so stale entries
                // disappear, then pending calls are cancelled so a late old page cannot append to
                // the new list, and only then is page 1 requested and the scroll listener rebuilt.
                isLoadMore = true
                followersList!!.clear()
                myAllFollowersAdapter.notifyDataSetChanged()
                cancelAllRequest()
                pageNo = 1
                getUserFollowers(pageNo)
                lazyLoading()
            }
        })
    }

    private fun getUserFollowers(page: Int) {
        // LinkedHashMap keeps the parameters in insertion order. The page number is sent as a
        // string.
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["type"] = "0"
        map["Page"] = "" + page.toString()

        map["FriendId"] = userId
        // `map - "AccessToken"` builds a copy without the token, so the token is left out of the
        // log.
        Logger.e(TAG, "Follower hashmap ::: ${map - "AccessToken"}")

        val call = ApiClient.getClient().create(APIInterface::class.java)
            .followerFollowingList(map)
        // The list is null only after onDetach.
        if (apiRequestList != null) {
            apiRequestList!!.add(call)
        }

        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                // On page 1, a failure replaces the placeholder with an error message. On later
                // pages only the spinner stops and the rows already loaded stay visible.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    swipeToRefresh.isRefreshing = false
                    if (page == 1) {
                        shimmer_recycler_view.hideShimmerAdapter()
                        txtMessage.visibility = View.VISIBLE
                        if (isAdded() && activity != null) {
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    shimmer_recycler_view.hideShimmerAdapter()
                    // The refresh spinner is stopped here and in each of the error paths.
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }

                    // The expected success shape is a "Data" object that holds a
                    // "FollwedByUserList" array.
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val jsonData = jsonObject.getJSONObject("Data")
                            val lstVideosArray = jsonData.getJSONArray("FollwedByUserList")
                            val lstData = parseJSONObject(lstVideosArray)
                            // A non-empty page is appended and keeps paging enabled. An empty page
                            // disables paging and shows the empty message only on page 1, so
                            // reaching the end of a longer list leaves it visible.
                            if (lstData.size > 0) {
                                followersList!!.addAll(lstData)
                                myAllFollowersAdapter.notifyDataSetChanged()
                                isLoadMore = true
                                txtMessage.visibility = View.GONE
                            } else {
                                isLoadMore = false
                                if (page == 1) {
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.no_list_found)
                                }
                            }
                        } catch (e: JSONException) {
                        }
                    } else {
                        // A false status shows the error text whatever the page number is.
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                // Handled the same way as onFailure: page 1 shows the error, and later pages only
                // stop the spinner.
                override fun onResponseError(message: String) {
                    swipeToRefresh.isRefreshing = false
                    if (page == 1) {
                        shimmer_recycler_view.hideShimmerAdapter()
                        txtMessage.visibility = View.VISIBLE
                        if (isAdded() && activity != null) {
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    // Only the disconnected case acts. It clears the spinner and shimmer and shows
                    // the no-internet message whatever the page number is.
                    if (!isInternetConnected) {
                        swipeToRefresh.isRefreshing = false
                        shimmer_recycler_view.hideShimmerAdapter()
                        txtMessage.visibility = View.VISIBLE
                        if (isAdded() && activity != null) {
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    // A slow connection only produces a toast and does not change the list state.
                    if (!isInternetFast) {
                        showToast(resources.getString(R.string.internetIsSlow))
                    }
                }
            })


    }

    /**
     * Maps each array element to a LatestConversationModel with its ID, Name, ProfileImage and
     * SubsciptionId. Absent fields take the optInt/optString defaults, and a null array gives an
     * empty list.
     */
    private fun parseJSONObject(lstVideosArray: JSONArray?): ArrayList<LatestConversationModel> {
        var latestConversationModel: LatestConversationModel
        val lstData = ArrayList<LatestConversationModel>()
        if (lstVideosArray != null) {
            for (i in 0 until lstVideosArray.length()) {
                val jsonObjectVideo = lstVideosArray.optJSONObject(i)
                latestConversationModel = LatestConversationModel()
                latestConversationModel.id = (jsonObjectVideo.optInt("ID"))
                latestConversationModel.name = (jsonObjectVideo.optString("Name"))
                latestConversationModel.profilePicture = (jsonObjectVideo.optString("ProfileImage"))
                latestConversationModel.subsciptionId = jsonObjectVideo.optInt("SubsciptionId")
                lstData.add(latestConversationModel)

            }
        }
        return lstData
    }

    /**
     * Cancels every tracked call and then empties the list, so afterwards it holds only calls
     * issued later.
     */
    private fun cancelAllRequest() {
        if (apiRequestList != null) {
            for (call in apiRequestList!!) {
                RetrofitHelper.cancelRequest(call)
            }
            apiRequestList!!.clear()
        }

    }

    companion object {
        private val TAG = FollowerListFragment::class.java.simpleName
    }

    /**
     * Cancels outstanding calls so their callbacks stop acting on views of a fragment that is no
     * longer attached. Nulling the list also makes getUserFollowers skip tracking.
     */
    override fun onDetach() {
        super.onDetach()
        cancelAllRequest()
        apiRequestList = null
    }

    private val followersCallBack = object : MyAllFollowersAdapter.FollowersCallBack {
        // The position indexes followersList directly, so it must match the adapter's row order.
        // The follower's name, photo and id, the id turned into a string, are passed with
        // isFriendProfile set to true.
        override fun onProfileClick(position: Int) {
            val name = followersList?.get(position)?.name
            val profilePicture = followersList?.get(position)?.profilePicture
            val intent = Intent(getActivity(), UserProfileActivity::class.java)
            intent.putExtra("displayName", name)
            intent.putExtra("userPhoto", profilePicture)
            intent.putExtra("UserID", followersList?.get(position)?.id.toString() + "")
            intent.putExtra("isFriendProfile", true)
            requireActivity().startActivity(intent)
        }

    }
}
