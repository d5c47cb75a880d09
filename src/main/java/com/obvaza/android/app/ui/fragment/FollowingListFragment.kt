/*
 * Shows a paged list of the accounts a given user follows, fetched from the server one page at a
 * time, with pull-to-refresh and an unfollow action on each row. onViewCreated builds the adapter
 * over a shared list, binds the views, then requests page 1 while a shimmer placeholder shows. The
 * endless-scroll listener requests later pages while isLoadMore is true, and a refresh cancels
 * tracked calls and restarts at page 1. Every response fills the same followersList that the
 * adapter and row callbacks read, so adapter positions index straight into it.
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
import com.obvaza.android.app.ui.adapter.MyAllFollowingsAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.util.Objects
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * The no-argument constructor lets the system re-create the fragment; the secondary one stores
 * userId in the arguments Bundle so the value survives that re-creation.
 */
class FollowingListFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access; it throws if the arguments were never set or hold
     * no "userId" entry.
     */
    private val userId: String get() = requireArguments().getString("userId")!!

    constructor(userId: String) : this() {
        arguments = Bundle().apply { putString("userId", userId) }
    }

    private var activity: Activity? = null
    lateinit var swipeToRefresh : SwipeRefreshLayout
    lateinit var followingList : RecyclerView
    lateinit var txtMessage: TextView
    lateinit var shimmer_recycler_view : ShimmerRecyclerView
    /**
     * Page of the most recent list request: it starts at 1, is incremented by scroll loading and
     * is reset to 1 by refresh.
     */
    private var pageNo = 1
    /**
     * Set to false when a page comes back empty, which stops further scroll loads until a refresh
     * sets it back to true.
     */
    private var isLoadMore = true
    private var followersList: ArrayList<LatestConversationModel>? = null
    private var myAllFollowingsAdapter: MyAllFollowingsAdapter? = null

    /**
     * Tracks list-page calls only, not unfollow calls, so they can be cancelled; it becomes null
     * on detach, and the ?. then skips tracking.
     */
    private var apiRequestList: ArrayList<Call<*>>? = ArrayList()

    companion object {
        private val TAG = FollowingListFragment::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the attaching context is not an Activity.
        activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_following_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initObject creates the adapter that initIUView attaches, and the views
        // must be bound before the shimmer and the first request use them.
        initObject()
        initIUView(view)
        initLocalView(view)
        registerForClickEvent()

        shimmer_recycler_view.showShimmerAdapter()
        getUserFollowing(pageNo)

    }

    override fun initObject() {
        followersList = ArrayList()
        myAllFollowingsAdapter = MyAllFollowingsAdapter(
            requireActivity() as Context,
            followersList,
            userId != "" + PreferenceManager.getIntPreference(requireContext(), "userID")
        )
        myAllFollowingsAdapter!!.setCallback(followersCallBack)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)

        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        followingList = view.findViewById(R.id.followingList)

        followingList.visibility = View.VISIBLE
        followingList.layoutManager = LinearLayoutManager(getActivity())
        followingList.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        followingList.adapter = myAllFollowingsAdapter

        txtMessage = view.findViewById(R.id.txtMessage)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        // Clearing first keeps repeated calls, such as the one made on refresh, from stacking
        // several listeners.
        followingList.clearOnScrollListeners()
        followingList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The page number advances before the request, giving 2, 3 and so on, and it
                    // stays advanced whatever the response is.
                    pageNo++
                    getUserFollowing(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Re-enables paging after the end of the list was reached, then cancels and
                // forgets page calls made before the refresh.
                isLoadMore = true
                cancelAllRequest()

                pageNo = 1
                getUserFollowing(pageNo)
                // Replaces the scroll listener with a new instance.
                lazyLoading()
            }
        })
    }

    private fun getUserFollowing(pageNumber : Int) {
        // A LinkedHashMap keeps the request parameters in insertion order.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["type"] = "1"
        hashMap["FriendId"] = userId
        hashMap["Page"] = """$pageNumber"""
        // Logs the parameters with the access token filtered out.
        Logger.e(TAG, "following hashMap ::: ${hashMap.filterKeys { it != "AccessToken" }}")
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val responseBodyCall = apiInterface.followerFollowingList(hashMap)
        // Tracked so that cancelAllRequest can cancel it; after detach the list is null and this
        // is skipped.
        apiRequestList?.add(responseBodyCall)
        RetrofitHelper(requireContext()).callAPI(responseBodyCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // On success the refresh spinner and the shimmer are stopped for any page.
                if(swipeToRefresh.isRefreshing)
                    swipeToRefresh.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()

                if (status) {
                    // Page 1 replaces the list rather than appending to it, both on the first load
                    // and on refresh.
                    if (pageNumber == 1) {
                        followersList!!.clear()
                        myAllFollowingsAdapter!!.notifyDataSetChanged()
                    }
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getJSONObject("Data")
                        // The key is spelled as it stands and must match the response field
                        // exactly.
                        val followingUserList = parseJSONObject(data.getJSONArray("FollwedByUserList"))
                        // A non-empty page is appended and keeps paging enabled. An empty page
                        // stops paging, and only on page 1 does it show the "no list" message, so
                        // an empty later page simply ends the list.
                        if (followingUserList.size > 0) {
                            followersList!!.addAll(followingUserList)
                            myAllFollowingsAdapter!!.notifyDataSetChanged()
                            isLoadMore = true
                            txtMessage.visibility = View.GONE
                        } else {
                            isLoadMore = false
                            if (pageNumber == 1) {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.no_list_found)
                            }
                        }
                    } catch (jSONException: JSONException) {
                    }
                } else {
                    // A false status shows the error text on any page but leaves the rows already
                    // loaded.
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }

            }

            @Throws(JSONException::class)
            private fun parseJSONObject(lstVideosArray: JSONArray?): ArrayList<LatestConversationModel> {
                val checkUserProfilePreferenceModelList = ArrayList<LatestConversationModel>()
                if (lstVideosArray != null) {
                    for (i in 0 until lstVideosArray.length()) {
                        val jsonObject = lstVideosArray.optJSONObject(i)
                        val checkUserStatusModel = LatestConversationModel()
                        checkUserStatusModel.id = jsonObject.optInt("ID")
                        checkUserStatusModel.name = jsonObject.optString("Name")
                        checkUserStatusModel.profilePicture = jsonObject.optString("ProfileImage")
                        checkUserStatusModel.subsciptionId = jsonObject.optInt("SubsciptionId")
                        checkUserProfilePreferenceModelList.add(checkUserStatusModel)
                    }
                }
                return checkUserProfilePreferenceModelList
            }

            // For later pages an error leaves the UI untouched; only page 1 stops the indicators
            // and shows the error text.
            override fun onResponseError(message: String) {
                if (pageNumber == 1) {
                    if(swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()

                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNumber == 1) {
                    if(swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()

                    // Resources are only read while the fragment is attached, since the resources
                    // property throws when it is detached.
                    if(isAdded) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // This runs only when there is no connection, and it then clears the indicators
            // whatever the page number.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if(swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()

                    if(isAdded) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text =
                            resources.getString(R.string.noInternetConnection)
                    }
                }
            }

            // A slow connection only produces a toast; this handler does not touch the list state.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Handle Followers/following click listener
     */
    var followersCallBack: MyAllFollowingsAdapter.FollowersCallBack = object : MyAllFollowingsAdapter.FollowersCallBack {
        override fun onUnFollow(position: Int) {
            unFollowFriendAPI(position)
        }

        // Opens the profile of the row at this position, passing its id as text ("" + 15 gives
        // "15") with isFriendProfile set to true.
        override fun onProfileClick(position: Int) {
            val name = followersList!![position].name
            val profilePicture = followersList!![position].profilePicture
            val intent = Intent(requireActivity() as Context, UserProfileActivity::class.java)
            intent.putExtra("displayName", name)
            intent.putExtra("userPhoto", profilePicture)
            intent.putExtra("UserID", "" + followersList!![position].id)
            intent.putExtra("isFriendProfile", true)
            Objects.requireNonNull(requireActivity()).startActivity(intent)
        }
    }

    /**
     * The position is captured at click time and reused on success to remove the row; that row's
     * id is sent as SubscribeId. The progress dialog shown here is hidden by the success, error
     * and failure handlers, and by the connection check only when there is no connection.
     */
    private fun unFollowFriendAPI(position: Int) {
        val unsubscribeId = followersList!![position].id
        val hashMap = LinkedHashMap<String, String>()
        hashMap["SubscribeId"] = "" + unsubscribeId
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        AppUtils.showProgress(requireContext())

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val responseBodyCall = apiInterface.unfollowUser(hashMap)
        RetrofitHelper(requireContext()).callAPI(responseBodyCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Removes the same position and notifies only that row, so the rest of the
                    // list is not rebound.
                    followersList!!.removeAt(position)
                    myAllFollowingsAdapter!!.notifyItemRemoved(position)
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }
    /**
     * Cancel all requests. Cancel all successful and pending calls
     */
    private fun cancelAllRequest() {
        // Cancels every tracked call and then empties the list; once the list has been set to null
        // on detach, this does nothing.
        if (apiRequestList != null) {
            for (apiRequest in apiRequestList!!) {
                if (apiRequest != null) {
                    RetrofitHelper.cancelRequest(apiRequest)
                }
            }
            apiRequestList!!.clear()
        }
    }


    override fun onDetach() {
        super.onDetach()
        cancelAllRequest()
        // Set to null after cancelling, so any list request that runs later is no longer tracked.
        apiRequestList = null
    }
}
