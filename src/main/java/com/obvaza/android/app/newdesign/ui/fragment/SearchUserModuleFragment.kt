/*
 * Shows a paged list of users who match a keyword and filter option taken from the fragment
 * arguments, and lets each row open a profile or follow and unfollow that user. onViewCreated
 * builds the list and adapter, then wires the views, the endless-scroll listener and swipe
 * refresh, and finally requests page 1. performSearch sends the keyword, filter and page to the
 * search endpoint, parses the userList array into UserModel rows and either replaces or extends
 * the list the adapter shows. pageNo and isLoadMore are shared by the scroll listener, the refresh
 * handler and the response handlers: scrolling advances the page, refresh resets it to 1, and an
 * empty page stops further loads.
 */
package com.obvaza.android.app.newdesign.ui.fragment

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
import com.obvaza.android.app.modal.UserModel
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchUserModuleAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SearchUserModuleFragment() :
    BaseFragment() {
    /**
     * Read from the arguments on every access. requireArguments throws if the fragment has no
     * arguments, and the !! throws if the key is absent.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt yields 0 when the key is absent.
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Storing the values in the arguments bundle lets them come back when the framework recreates
     * the fragment through the no-argument constructor.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    companion object {
        /**
         * Values for the statusId of followUnfollowApi. UNFOLLOW selects the unfollow call, and
         * any other value selects the follow call.
         */
        private val UNFOLLOW = 1
        private val FOLLOW = 2
    }

    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var friendList: RecyclerView
    private lateinit var addFriendAdapter: SearchUserModuleAdapter
    /**
     * Rows are cleared and added here before the adapter is notified. Positions passed to the
     * adapter callbacks index into this list.
     */
    private var userModelArrayList: ArrayList<UserModel>? = null
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var txtMessage: TextView
    /**
     * Sent as the "Page" field. It starts at 1, goes up by one per scroll-triggered load and goes
     * back to 1 on refresh.
     */
    private var pageNo = 1
    /**
     * Gates scroll-triggered loads. It turns false when a page returns an empty or missing
     * userList, and true again after a non-empty page or a refresh.
     */
    private var isLoadMore = true
    /**
     * Set in onAttach and used to build the adapter and start the profile activity. It is null
     * before attachment, so initObject must run after onAttach.
     */
    private var attachedContext: Context? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_user_module, container, false)
    }

    /**
     * The order matters. initObject creates the adapter before initIUView attaches it to the
     * RecyclerView, and the first search runs last so the shimmer and message views already exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObject()
        initIUView(view)
        registerForClickEvent()
        performSearch(true)
    }


    override fun initObject() {
        super.initObject()
        userModelArrayList = ArrayList()
        addFriendAdapter = SearchUserModuleAdapter(attachedContext!!, userModelArrayList)
        addFriendAdapter.setCallback(addFriendsCallbacks)

    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        shimmerRecyclerView = view.findViewById(R.id.shimmerRecyclerView)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        txtMessage = view.findViewById(R.id.txtMessage)
        friendList = view.findViewById(R.id.friendList)
        friendList.layoutManager = LinearLayoutManager(activity)
        friendList.adapter = addFriendAdapter
        // The spacing dimension is rounded to whole pixels for the item decoration.
        val equalSpacing = Math.round(resources.getDimension(R.dimen._10sdp))
        friendList.addItemDecoration(EqualSpacingItemDecoration(equalSpacing, 1))
        lazyLoading();
        setSwipeToRefresh();
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        // A refresh asks for page 1 without the shimmer. It then removes every scroll listener and
        // attaches a new one, so only one endless-scroll listener stays on the list.
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            performSearch(false);
            friendList.clearOnScrollListeners()
            lazyLoading()
        }
    }

    // Requests the next page when the list is scrolled to its end
    private fun lazyLoading() {
        friendList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // pageNo advances before the request, so performSearch sends the next page.
                    pageNo += 1
                    performSearch(false);
                }
            }
        })
    }

    /**
     * Pass isLoader true only for the first load. The shimmer appears only when the page is 1, and
     * a false value hides any shimmer still shown.
     */
    private fun performSearch(isLoader: Boolean) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["Keyword"] = searchName
        map["TagName"] = "1"
        map["FilterOption"] = "$selectedOption"
        map["Page"] = "$pageNo"
        // Captures which page this request asks for, because pageNo can change before the reply
        // arrives. For example, if page 3 is requested and a refresh then sets pageNo to 1, the
        // reply has requestedPage 3.
        val requestedPage = pageNo
        if (isLoader) {
            if (pageNo == 1) shimmerRecyclerView.showShimmerAdapter()
        } else shimmerRecyclerView.hideShimmerAdapter()
        val call = ApiClient.getClient().create(APIInterface::class.java).getHomeSearch(map)
        val retrofitHelper = RetrofitHelper(requireContext())
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // A reply to a later page asked for before a refresh is dropped.
                if (!isAdded || requestedPage > pageNo) return
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing)
                    swipeToRefresh.isRefreshing = false
                if (status) {
                    // Page 1 replaces the list and later pages append to it, whatever pageNo has
                    // become since the request was sent. The clear happens only on a successful
                    // response, so a failed refresh keeps the rows already shown.
                    if (requestedPage == 1) {
                        userModelArrayList!!.clear()
                    }
                    try {
                        val jsonObj = JSONObject(fullResponse)
                        val jsonObject = jsonObj.getJSONObject("Data")
                        // A missing userList and an empty userList are handled the same way. Both
                        // stop further loads, and the no-result message appears only while the
                        // current pageNo is 1.
                        if (jsonObject.has("userList")) {
                            val jsonArray = jsonObject.optJSONArray("userList")
                            if (jsonArray!!.length() > 0) {
                                txtMessage.visibility = View.GONE
                                userModelArrayList!!.addAll(parseJsonObject(jsonArray))
                                // The adapter is notified and loading re-enabled only when the
                                // list holds rows after the append.
                                if (!userModelArrayList!!.isEmpty()) {
                                    addFriendAdapter.notifyDataSetChanged()
                                    isLoadMore = true
                                }
                            } else {
                                // Suppose page 4 comes back empty. Loading stops, the rows from
                                // pages 1 to 3 stay, and no message is shown.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    userModelArrayList!!.clear()
                                    addFriendAdapter.notifyDataSetChanged()
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                }
                            }

                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                userModelArrayList!!.clear()
                                addFriendAdapter.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.txtNoResultFound)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // When status is false, the message appears only on page 1. The list and
                    // isLoadMore are left unchanged.
                    if (pageNo == 1) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.txtNoResultFound)
                    }
                }
            }

            // Turns each element of the array into a UserModel. Each element must be a JSON
            // object, because optJSONObject returns null otherwise and the !! throws. Missing
            // fields default to 0, an empty string or false. The JSON key "isSubscribe" fills
            // isSubscribed.
            private fun parseJsonObject(jsonArray: JSONArray?): ArrayList<UserModel> {
                val users = ArrayList<UserModel>()
                if (null != jsonArray && jsonArray.length() > 0) {
                    var jsonObject: JSONObject
                    val length = jsonArray.length()
                    for (index in 0 until length) {
                        jsonObject = jsonArray.optJSONObject(index)!!
                        val userModel = UserModel()
                        userModel.userId = jsonObject.optInt("userId")
                        userModel.displayName = jsonObject.optString("displayName")
                        userModel.userImage = jsonObject.optString("userImage")
                        userModel.isSubscribed = jsonObject.optBoolean("isSubscribe")
                        userModel.subscriptionId = jsonObject.optInt("subscriptionId")
                        userModel.isBlockedByMe = jsonObject.optBoolean("isBlockedByMe")
                        userModel.isBlockedByReceiver = jsonObject.optBoolean("isBlockedByReceiver")
                        users.add(userModel)
                    }
                }
                return users
            }

            // A server-reported error empties the list and shows the admin error message only
            // while pageNo is 1. On later pages the rows already loaded stay.
            override fun onResponseError(message: String) {
                if (isAdded) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        userModelArrayList!!.clear()
                        addFriendAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // A transport failure is handled the same way as a server-reported error: the shimmer
            // and refresh spinner stop, and on page 1 the list is emptied and the admin error
            // message shown.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        userModelArrayList!!.clear()
                        addFriendAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // This handler acts only when there is no connection. On page 1 it empties the list
            // and shows the no-internet message.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if (isAdded) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        if (pageNo == 1) {
                            userModelArrayList!!.clear()
                            addFriendAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }
            }

            // A slow connection only raises a toast. The request itself goes on.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (isAdded && !isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Handlers for the row actions. Each position indexes into userModelArrayList, so the list
     * must not change between a tap and its use here.
     */
    var addFriendsCallbacks: SearchUserModuleAdapter.AddFriendsCallbacks =
        object : SearchUserModuleAdapter.AddFriendsCallbacks {
            override fun onViewProfile(position: Int) {
                val displayName = userModelArrayList!![position].displayName
                val userImage = userModelArrayList!![position].userImage
                val intent = Intent(attachedContext, UserProfileActivity::class.java)
                intent.putExtra("displayName", displayName)
                intent.putExtra("userPhoto", userImage)
                // The user id is passed as a String extra.
                intent.putExtra("UserID", "" + userModelArrayList!![position].userId)
                intent.putExtra("isFriendProfile", true)
                attachedContext!!.startActivity(intent)
            }

            // Subscribe passes FOLLOW and unsubscribe passes UNFOLLOW.
            override fun onSubscribe(position: Int) {
                followUnfollowApi(FOLLOW, position);
            }

            override fun onUnSubscribe(position: Int) {
                followUnfollowApi(UNFOLLOW, position);
            }
        }

    /**
     * Shows a blocking progress dialog before the call. Every handler except the slow-connection
     * one hides it again.
     */
    private fun followUnfollowApi(statusId: Int, position: Int) {
        // The user id is read before the request, but the reply handlers write back through
        // position, so the row at that position is the one updated.
        val userId = userModelArrayList!![position].userId
        val map: MutableMap<String, String> = LinkedHashMap()
        map["SubscribeId"] = "$userId"
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        AppUtils.showProgress(requireContext())
        val call =
            if (statusId == UNFOLLOW) ApiClient.getClient().create(APIInterface::class.java)
                .unfollowUser(map) else ApiClient.getClient().create(APIInterface::class.java)
                .followUser(map)
        val retrofitHelper = RetrofitHelper(requireContext())
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        if (statusId == UNFOLLOW) {
                            userModelArrayList!![position].isSubscribed = false
                        } else {
                            // A follow stores the top-level "FollowerId" from the reply as the
                            // row's subscriptionId, or 0 if the key is missing, and marks the row
                            // subscribed. An unfollow only clears the flag and keeps the old
                            // subscriptionId.
                            val followId = JSONObject(fullResponse)
                            val optInt = followId.optInt("FollowerId")
                            userModelArrayList!![position].subscriptionId = optInt
                            userModelArrayList!![position].isSubscribed = true
                        }
                        // Only the changed row is redrawn, not the whole list.
                        addFriendAdapter.notifyItemChanged(position)
                    } catch (ex: JSONException) {
                    }
                }
            }

            // Server errors and failures both close the dialog and show the same admin error
            // toast.
            override fun onResponseError(message: String) {
                if (isAdded) {
                    AppUtils.hideProgressDialog();
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    AppUtils.hideProgressDialog();
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            // The dialog is hidden only when the connection is down. A connected callback leaves
            // the dialog for the other handlers to close.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded && !isInternetConnected) {
                    AppUtils.hideProgressDialog();
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            // A slow connection shows a toast but leaves the progress dialog open until the
            // request ends.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (isAdded && !isInternetFast)
                    showToast(resources.getString(R.string.internetIsSlow))
            }
        })
    }

}
