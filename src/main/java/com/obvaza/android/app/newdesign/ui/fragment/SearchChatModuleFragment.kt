/*
 * Shows a paged list of chat members matching a search keyword and filter option, loaded from the
 * home-search endpoint and displayed through SearchChatModuleAdapter. onViewCreated builds the
 * shared member list and adapter, wires the views, then requests page 1 behind a shimmer
 * placeholder. A pull to refresh resets to page 1 and attaches an endless-scroll listener that
 * raises pageNo and asks for the next page while isLoadMore holds. Each reply either replaces the
 * list (page 1) or appends to it, updates isLoadMore and shows or hides the empty or error
 * message. Tapping a row opens the chat screen, and tapping its avatar opens the profile screen,
 * for that list position.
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
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchChatModuleAdapter
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.ui.fragment.ChatMessagesFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Fragment for one search tab of chat members. Keyword and filter are kept in the arguments, so a
 * fragment rebuilt by the system through the no-argument constructor gets them back.
 */
class SearchChatModuleFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access. requireArguments throws if no bundle was set, and
     * the !! throws if the key is absent.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt gives 0 when the key is absent.
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Delegates to the no-argument constructor, then stores both values in a fresh arguments
     * bundle so the getters above can read them back.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    /**
     * Uses ChatMessagesFragment's simple name, so log lines from this class carry that tag.
     */
    private val TAG = ChatMessagesFragment::class.java.simpleName

    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var chatMemberAdapter: SearchChatModuleAdapter
    private lateinit var recyclerChatMember: RecyclerView
    private lateinit var txtMessage: TextView
    /**
     * The same instance is handed to the adapter, so any change here shows up only after
     * notifyDataSetChanged. It stays null until initObject runs.
     */
    private var chatMemberBeanArrayList: ArrayList<ChatMemberBean>? = null
    /**
     * Set in onAttach and read by initObject and the click callbacks when building intents.
     */
    private var context: Context? = null
    /**
     * One-based page sent with each request. The scroll listener raises it, a refresh sets it back
     * to 1, and onSuccess compares it with the page a reply was for.
     */
    private var pageNo = 1
    /**
     * Cleared when a page comes back empty or without chatList, and set again when a page adds
     * rows. The scroll listener loads nothing while it is false.
     */
    private var isLoadMore = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_message, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initObject creates the adapter that initIUView attaches, and
        // performSearch runs last because it touches the shimmer and list views. Passing true
        // shows the shimmer for page 1.
        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()
        performSearch(true)
    }
    override fun initObject() {
        chatMemberBeanArrayList = ArrayList()
        // The !! throws if context is null. onAttach runs before onViewCreated, so it is set by
        // this point.
        chatMemberAdapter = context?.let {
            SearchChatModuleAdapter(
                it,
                chatMemberBeanArrayList,
                false
            )
        }!!
        chatMemberAdapter.setClickCallback(chatMemberListCallback)
    }

    override fun initIUView(view: View) {
        txtMessage = view.findViewById(R.id.txtMessage)
        recyclerChatMember = view.findViewById(R.id.recyclerChatMember)
        recyclerChatMember.layoutManager = LinearLayoutManager(getContext())
        recyclerChatMember.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        recyclerChatMember.adapter = chatMemberAdapter
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view)
        setSwipeToRefresh()
    }

    /**
     * Both callbacks index chatMemberBeanArrayList by the position the adapter reports. The unread
     * count passed to onChatMemberClick is not used here.
     */
    var chatMemberListCallback: SearchChatModuleAdapter.ChatMemberListCallback =
        object : SearchChatModuleAdapter.ChatMemberListCallback {
            override fun onChatMemberClick(
                position: Int,
                unreadCounter: Int
            ) {
                try {
                    // A stale position throws here, and the catch only logs the message, so the
                    // tap does nothing.
                    val chatMemberBean = chatMemberBeanArrayList!![position]

                    val intent = Intent(context, ChatActivity::class.java)
                    intent.putExtra("chatMemberBean", chatMemberBean)
                    // Opens ChatActivity with request code 102, carrying the tapped member as the
                    // chatMemberBean extra.
                    startActivityForResult(intent, 102)
                } catch (e: Exception) {
                    val extraInfo = e.message
                    Logger.d(
                        TAG,
                        "Just a stack trace, nothing to worry about$extraInfo"
                    )
                }
            }

            override fun onProfileClick(pos: Int) {
                // The numeric userId is turned into a String and passed as the UserID extra.
                val UserID = chatMemberBeanArrayList!![pos].userId.toString() + ""
                val intent = Intent(context, UserProfileActivity::class.java)
                intent.putExtra("isFriendProfile", true)
                intent.putExtra("UserID", UserID)
                // Opens the profile as a friend profile with request code 131.
                startActivityForResult(intent, 131)
            }
        }


    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        // Refresh goes back to page 1 with paging on. Each refresh replaces the scroll listener,
        // so only one listener raises pageNo per scroll.
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            performSearch(false)
            lazyLoading()
        }
    }
     private fun lazyLoading() {
        // Removes every scroll listener on the recycler, not only the one added below.
        recyclerChatMember.clearOnScrollListeners()
        recyclerChatMember.addOnScrollListener(object :
            EndlessRecyclerOnScrollListener() {
            // pageNo is raised before the call, so the request carries the new page. For example,
            // with pageNo at 2, the request asks for page 3.
            override fun onLoadMore() {
                if (isLoadMore) {
                    ++pageNo
                    performSearch(false)
                }
            }
        })
    }

    private fun performSearch(isLoader: Boolean) {
        // LinkedHashMap keeps the parameters in the order they are put. TagName is always "2", and
        // the filter and page numbers are sent as strings.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["Keyword"] = searchName
        params["TagName"] = "2"
        params["FilterOption"] = "" + selectedOption
        params["Page"] = "" + pageNo
        // Captures the page at send time. If the user scrolls to page 3 and then refreshes, pageNo
        // falls to 1, and the late reply has 3 > 1, so onSuccess drops it.
        val requestedPage = pageNo

        // The shimmer is shown only when isLoader is true and the page is 1. A false isLoader
        // hides it, and true with a later page leaves it unchanged.
        if (isLoader) {
            if (pageNo == 1)
                shimmerRecyclerView.showShimmerAdapter()
        } else
            shimmerRecyclerView.hideShimmerAdapter()
        // A client and service are created on each call.
        val apiService = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiService.getHomeSearch(params)
        RetrofitHelper(requireContext())
            .callAPI(call, object : StringRequestHandler() {
                public override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // A reply to a later page asked for before a refresh is dropped.
                    if (!isAdded || requestedPage > pageNo) return
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false

                    if (status) {
                        // A page-1 reply clears the list before parsing, so a refresh replaces the
                        // old rows rather than adding to them. The clear happens even if parsing
                        // later fails.
                        if (requestedPage == 1)
                            chatMemberBeanArrayList?.clear()
                        try {
                            val data = JSONObject(fullResponse)
                            val jsonData = data.getJSONObject("Data")
                            if (jsonData.has("chatList")) {
                                val jsonArray = jsonData.getJSONArray("chatList")
                                if (jsonArray.length() > 0) {
                                    chatMemberBeanArrayList?.addAll(parseJsonObject(jsonArray)!!)
                                    // Hides the empty message and re-enables paging only when the
                                    // list holds rows after appending.
                                    if (!chatMemberBeanArrayList!!.isEmpty()) {
                                        txtMessage.visibility = View.GONE
                                        chatMemberAdapter.notifyDataSetChanged()
                                        isLoadMore = true
                                    }
                                } else {
                                    // An empty chatList ends paging. The no-result message and the
                                    // list clear apply only while pageNo is 1, so later pages keep
                                    // the rows already shown.
                                    isLoadMore = false;
                                    if (pageNo == 1) {
                                        chatMemberBeanArrayList?.clear()
                                        chatMemberAdapter.notifyDataSetChanged()
                                        txtMessage.visibility = View.VISIBLE
                                        txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                    }
                                }
                            } else {
                                // A reply without a chatList key is treated like an empty page.
                                isLoadMore = false;
                                if (pageNo == 1) {
                                    chatMemberBeanArrayList?.clear()
                                    chatMemberAdapter.notifyDataSetChanged()
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                }
                            }
                        } catch (e: JSONException) {
                            // On malformed JSON the stack trace is printed and the list, message
                            // and isLoadMore are left as they were, apart from any page-1 clear
                            // above.
                            e.printStackTrace()
                        }
                    } else {
                        // When status is false, only the no-result text is shown. The list is
                        // neither cleared nor refreshed here, and isLoadMore is unchanged.
                        if (pageNo == 1) {
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.txtNoResultFound)
                        }
                    }
                }

                // Maps each array entry to a ChatMemberBean with contactType 1 and isLeft false.
                // The opt getters give 0, an empty string or false for absent keys, and
                // lastMessage goes through AppUtils.properString. A list is always returned, empty
                // when the array is empty.
                private fun parseJsonObject(jsonArray: JSONArray): ArrayList<ChatMemberBean>? {
                    val membersBeanArrayList: ArrayList<ChatMemberBean> = ArrayList()
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            // optJSONObject returns null for an entry that is not an object.
                            val jsonObject = jsonArray.optJSONObject(i)

                            val unreadCount = jsonObject.optInt("unreadCount")
                            val image = jsonObject.optString("apiProfileImage")
                            val lastChatMessage = jsonObject.optString("lastChatMessage")
                            val userId = jsonObject.optInt("userID")
                            val displayName = jsonObject.optString("displayName")
                            val updatedChatTime = jsonObject.optString("updatedChatTime")
                            val isFriend = jsonObject.optBoolean("isFriend")
                            val isBlocked = jsonObject.optBoolean("isBlocked")
                            val isRequested = jsonObject.optInt("isRequested")


                            val chatMemberBean = ChatMemberBean()
                            chatMemberBean.contactType = 1
                            chatMemberBean.userId = userId
                            chatMemberBean.userDisplayName = displayName
                            chatMemberBean.userImage = image
                            chatMemberBean.unreadCounter = unreadCount
                            chatMemberBean.lastMessage = AppUtils.properString(lastChatMessage)
                            chatMemberBean.time = updatedChatTime
                            chatMemberBean.isLeft = false
                            chatMemberBean.isFriend = isFriend
                            chatMemberBean.isBlocked = isBlocked
                            chatMemberBean.isRequested = isRequested

                            membersBeanArrayList.add(chatMemberBean)
                        }
                    }
                    return membersBeanArrayList
                }

                // Each error path checks isAdded because the reply can arrive after the fragment
                // is detached, and resources would then throw. onSuccess checks the same.
                public override fun onResponseError(message: String) {
                    if (isAdded) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        // On page 1 the list is emptied and the admin error text is shown. On
                        // later pages the loaded rows stay, and only the spinners stop.
                        if (pageNo == 1) {
                            chatMemberBeanArrayList?.clear()
                            chatMemberAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                public override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        // A network failure is handled exactly like a response error: spinners
                        // stop, and on page 1 the list is replaced by the admin error text.
                        if (pageNo == 1) {
                            chatMemberBeanArrayList?.clear()
                            chatMemberAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded) {
                        // Acts only when there is no connection, showing the no-internet text in
                        // place of a page-1 list.
                        if (!isInternetConnected) {
                            shimmerRecyclerView.hideShimmerAdapter()
                            if (swipeToRefresh.isRefreshing)
                                swipeToRefresh.isRefreshing = false
                            if (pageNo == 1) {
                                chatMemberBeanArrayList?.clear()
                                chatMemberAdapter.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.noInternetConnection)
                            }
                        }
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (isAdded) {
                        // A slow connection shows a toast and leaves the list and loading state
                        // alone.
                        if (!isInternetFast) {
                            showToast(getString(R.string.internetIsSlow))
                        }
                    }
                }
            })
    }
}
