/*
 * Shows search results as groups of events under sticky headers, one group per key in the server's
 * reply that has events. onViewCreated builds the views and adapter, then asks for page 1. After
 * that, a scroll listener asks for the next page and a swipe refresh starts again from page 1.
 * Every request goes through performSearch, whose callback parses the reply into dateList and
 * nodes, the two lists the adapter was built on, and then tells the adapter to redraw. isLoadMore
 * and pageNo are the shared paging state: each request turns isLoadMore off, and the callbacks
 * decide whether to turn it back on or to step pageNo back.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.SearchCalendarBean
import com.obvaza.android.app.newdesign.ui.adapter.SearchCalendarModuleAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SearchCalendarModuleFragment() : BaseFragment(){
    /**
     * Read from the arguments Bundle on each access rather than stored, so the values come back
     * when the system recreates the fragment through the no-argument constructor; requireArguments
     * throws if no arguments were set, and the !! throws if searchName is absent.
     */
    private val searchname: String get() = requireArguments().getString("searchName")!!
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Packs both values into arguments under the keys the two getters above read.
     */
    constructor(searchname: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchname); putInt("selectedOption", selectedOption) }
    }

    lateinit var recycleEventlist: RecyclerView
    /**
     * Holds only the most recently parsed day's list; each parsed list is also added to nodes,
     * which is what the adapter is given.
     */
    private var calenderEventList: List<SearchCalendarBean>? = null
    private var mLayoutManager: StickyHeaderGridLayoutManager? = null
    private var context: Context? = null
    private lateinit var stickyEventAdapter: SearchCalendarModuleAdapter
    /**
     * Paging gate read by the scroll listener: performSearch switches it off before each call and
     * the callbacks may switch it back on, so scrolling cannot start a second request while one is
     * pending.
     */
    var isLoadMore = true
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerRecycler: ShimmerRecyclerView
    private lateinit var txtMessage: TextView
    /**
     * 1-based page number sent as the Page parameter; the scroll listener increments it and a
     * refresh resets it to 1.
     */
    var pageNo = 1
    /**
     * dateList and nodes are the list objects handed to the adapter, and the success callback
     * fills them in step, so dateList[k] is the key whose events are nodes[k].
     */
    var dateList: MutableList<String> = ArrayList()
    var nodes: MutableList<List<SearchCalendarBean>> = ArrayList()
    /**
     * Kept so lazyLoading can remove the previously registered listener before adding a new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    companion object {
        private val TAG = SearchCalendarModuleFragment::class.java.simpleName
    }

     override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

     override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_user_calendar, container, false)
    }

     /**
      * Order matters: initIUView must create the views and the adapter before performSearch, whose
      * callback writes to them; passing true lets the first page show the shimmer placeholder.
      */
     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        initObject()
        registerForClickEvent()
        performSearch(true)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmerRecycler = view.findViewById(R.id.shimmerRecyclerView)
        recycleEventlist = view.findViewById(R.id.recycleEventlist)
        // Three spans are set, but the lookup below gives every item all 3, so each item takes a
        // full row and the grid lays out as a single column.
        mLayoutManager = StickyHeaderGridLayoutManager(3)
        this.mLayoutManager!!.setHeaderBottomOverlapMargin(5)
        mLayoutManager!!.setSpanSizeLookup(object : StickyHeaderGridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(section: Int, position: Int): Int {
                return 3
            }
        })
        txtMessage = view.findViewById(R.id.txtMessage)
        // Removals finish at once with no animation: dispatchRemoveFinished reports the holder as
        // done, and returning false says no animation is pending.
        recycleEventlist.setItemAnimator(object : DefaultItemAnimator() {
            override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
                dispatchRemoveFinished(holder)
                return false
            }
        })
        recycleEventlist.setLayoutManager(this.mLayoutManager)

        // activity!! throws if this runs while detached; the adapter is given the nodes and
        // dateList objects themselves, which performSearch later fills.
        stickyEventAdapter = SearchCalendarModuleAdapter(activity!!, nodes, dateList)
        recycleEventlist.setAdapter(stickyEventAdapter)
        // Paging and refresh are wired only after the adapter exists, because the scroll listener
        // reads stickyEventAdapter.
        lazyLoading()
        setSwipeToRefresh()
    }

    fun lazyLoading() {
        scrollListener?.let { recycleEventlist.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.d("Filter", "Come")
                // This runs on every scroll event; the isLoadMore check keeps later events from
                // sending requests until the pending one has answered.
                if (isLoadMore) {
                    val layoutManager: StickyHeaderGridLayoutManager? =
                        recyclerView.getLayoutManager() as StickyHeaderGridLayoutManager?
                    if (stickyEventAdapter.lastPosition == nodes.size) {
                        Logger.d("lastItemVisible ", "Come")
                        // Example: with page 2 loaded, pageNo moves to 3 and performSearch sends
                        // Page=3, recording 3 as requestedPage.
                        pageNo++
                        Logger.d(
                            "lastItemVisible Page",
                            layoutManager!!.lastVisibleHeaderPosition.toString() + "  Nodes " + dateList.size + " "
                        )
                        performSearch(false)
                    }
                }
            }
        }
        recycleEventlist.addOnScrollListener(scrollListener!!)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isLoadMore = true
                // Paging restarts here: isLoadMore must be on and pageNo back at 1, so the request
                // below replaces the data instead of appending to it.
                pageNo = 1
                // Each refresh replaces the registered scroll listener, so one scroll runs the
                // paging check once.
                lazyLoading()
                // Passing false hides the shimmer, since the swipe spinner already shows progress.
                performSearch(false)
            }
        })
    }

    private fun performSearch(isLoader: Boolean) {
        // LinkedHashMap keeps the parameters in the order they are put below.
        var mparam: MutableMap<String, String?> = LinkedHashMap()
        mparam["AccessToken"] = AppUtils.getAccessToken(requireContext())
        mparam["Keyword"] = searchname
        mparam["TagName"] = "6"
        mparam["FilterOption"] = "" + selectedOption.toString()
        mparam["Page"] = "" + pageNo.toString()
        // Captured because pageNo can change while the call is pending, through a refresh or a
        // scroll, and the callback must know which page this reply answers.
        val requestedPage = pageNo
        // With true, the shimmer shows only for page 1; with false it is hidden. Example: the
        // first load (true, page 1) shows it, while a refresh (false) hides it.
        if (isLoader) {
            if (pageNo == 1)
                shimmerRecycler.showShimmerAdapter()
        } else
            shimmerRecycler.hideShimmerAdapter()

        // Switched off before the call so the scroll listener cannot request another page until a
        // callback turns it back on.
        isLoadMore = false
        RetrofitHelper(requireContext()).callAPI(
            ApiClient.getClient().create(APIInterface::class.java).getHomeSearch(mparam),
            object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    // A reply to a later page asked for before a refresh is dropped.
                    if (!isAdded || requestedPage > pageNo) return
                    shimmerRecycler?.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (status) {
                        // Page 1 replaces the existing data, while later pages append. This
                        // follows the page this request asked for.
                        if (requestedPage == 1) {
                            nodes.clear()
                            dateList.clear()
                        }
                        try {
                            // Expected shape: Data.calendarEventList is an array of objects whose
                            // keys each map to an array of events. If Data is missing,
                            // getJSONObject throws JSONException, which the catch below only logs,
                            // with isLoadMore still off.
                            val jsonObject: JSONObject = JSONObject(fullResponse).getJSONObject("Data")
                            if (jsonObject.has("calendarEventList")) {
                                val arrayEventList: JSONArray =
                                    jsonObject.getJSONArray("calendarEventList")
                                if (arrayEventList.length() > 0) {
                                    for (i in 0 until arrayEventList.length()) {
                                        val eventsJsonObject: JSONObject =
                                            arrayEventList.getJSONObject(i)
                                        // Every key of every element becomes its own section, in
                                        // the order keys() yields them. Example:
                                        // [{"a":[e1,e2],"b":[]},{"c":[e3]}] gives dateList [a, c]
                                        // and nodes [[e1,e2],[e3]], and b is skipped.
                                        val keys: Iterator<String> = eventsJsonObject.keys()
                                        while (keys.hasNext()) {
                                            val currentDynamicKey: String = keys.next()
                                            val currentEventsArray: JSONArray =
                                                eventsJsonObject.getJSONArray(currentDynamicKey)
                                            // The date is recorded only when the day has events.

                                            if (currentEventsArray.length() > 0) {
                                                dateList.add(currentDynamicKey)
                                                for (j in 0 until currentEventsArray.length()) {
                                                    // the whole day's array is parsed once, on the first element
                                                    if (j == 0) {
                                                        val gson = Gson()
                                                        val type: Type =
                                                            object :
                                                                TypeToken<List<SearchCalendarBean?>?>() {}.getType()
                                                        // Gson turns the day's array into SearchCalendarBean
                                                        // objects, using the list type captured by the
                                                        // TypeToken.
                                                        calenderEventList = gson.fromJson(
                                                            currentEventsArray.toString(),
                                                            type
                                                        )
                                                        nodes.add(calenderEventList!!)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Paging is switched back on whenever a page returns events. It
                                    // stays off after an empty page, or when the key or status is
                                    // missing.
                                    isLoadMore = true
                                    recycleEventlist.setVisibility(View.VISIBLE)
                                    txtMessage.setVisibility(View.GONE)
                                    // Hands the updated lists to the adapter, then
                                    // notifyAllSectionsDataSetChanged makes it redraw every
                                    // section.
                                    stickyEventAdapter.setEventList(nodes, dateList)
                                    stickyEventAdapter.notifyAllSectionsDataSetChanged()
                                } else {
                                    // An empty later page leaves the loaded list on screen and
                                    // isLoadMore stays off, so scrolling stops requesting further
                                    // pages.
                                    if (nodes.isEmpty()) {
                                        // nodes is empty here only when nothing is loaded, as on
                                        // an empty page 1, whose lists were cleared above.
                                        recycleEventlist.setVisibility(View.GONE)
                                        txtMessage.setVisibility(View.VISIBLE)
                                        txtMessage.setText(resources.getString(R.string.noEvent))
                                        isLoadMore = false
                                    }
                                }
                            } else {
                                // A reply without calendarEventList hides the list even when
                                // earlier pages are on screen, and stops paging.
                                recycleEventlist.setVisibility(View.GONE)
                                txtMessage.setVisibility(View.VISIBLE)
                                txtMessage.setText(resources.getString(R.string.noEvent))
                                isLoadMore = false
                            }
                        } catch (e: JSONException) {
                            // A parse error is only logged: the views are not updated and
                            // isLoadMore stays off from performSearch, so scrolling requests no
                            // more pages until a refresh.
                            e.printStackTrace()
                        }
                    } else {
                        // A false status shows the no-result text and stops paging, whichever page
                        // was requested.
                        recycleEventlist.setVisibility(View.GONE)
                        txtMessage.setVisibility(View.VISIBLE)
                        txtMessage.setText(getString(R.string.txtNoResultFound))
                        isLoadMore = false
                    }
                }

                private fun parseJsonObject(jsonArray: JSONArray?): java.util.ArrayList<ChatMemberBean> {
                    val contactList: java.util.ArrayList<ChatMemberBean> = java.util.ArrayList()
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val contactBean = ChatMemberBean()
                            val jsonContactObject: JSONObject = jsonArray.optJSONObject(i)
                            val unreadCount: Int = jsonContactObject.optInt("unreadCount")
                            val apiProfileImage: String =
                                jsonContactObject.optString("apiProfileImage")
                            val lastChatMessage: String =
                                jsonContactObject.optString("lastChatMessage")
                            val userID: Int = jsonContactObject.optInt("userID")
                            val memberName: String = jsonContactObject.optString("displayName")
                            val updatedChatTime: String =
                                jsonContactObject.optString("updatedChatTime")
                            val isFriend = jsonContactObject.optBoolean("isFriend")
                            val isBlocked = jsonContactObject.optBoolean("isBlocked")
                            val isRequested = jsonContactObject.optInt("isRequested")
                            contactBean.contactType = 1
                            contactBean.userId = userID
                            contactBean.userDisplayName = memberName
                            contactBean.userImage = apiProfileImage
                            contactBean.unreadCounter = unreadCount
                            contactBean.lastMessage = AppUtils.properString(lastChatMessage)
                            contactBean.time = updatedChatTime
                            contactBean.isLeft = false
                            contactBean.isFriend = isFriend
                            contactBean.isBlocked = isBlocked
                            contactBean.isRequested = isRequested
                            contactList.add(contactBean)
                        }
                    }
                    return contactList
                }

                override fun onResponseError(message: String) {
                    // The isAdded check keeps resources and getString from being called after the
                    // fragment has detached. The success path has the same check.
                    if (isAdded) {
                        shimmerRecycler?.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing)
                            swipeToRefresh.isRefreshing = false
                        // Error text is shown only for the first page. A failed later page leaves
                        // the loaded list visible, and pageNo steps back so it is requested again.
                        if (pageNo == 1) {
                            txtMessage.setVisibility(View.VISIBLE)
                            txtMessage.setText(resources.getString(R.string.ADMIN_ERROR))
                        } else {
                            // Example: a scroll moved pageNo from 2 to 3 and page 3 failed; pageNo
                            // goes back to 2, so the next scroll asks for 3 again.
                            pageNo--
                        }
                        // Paging is switched back on after an error, unlike after a false status
                        // or a parse error.
                        isLoadMore = true
                    }
                }

                // Handled like onResponseError: the spinner and shimmer are cleared, the error
                // text shows only on page 1, pageNo steps back otherwise, and paging is switched
                // back on.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        shimmerRecycler?.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                        if (pageNo == 1) {
                            txtMessage.setVisibility(View.VISIBLE)
                            txtMessage.setText(resources.getString(R.string.ADMIN_ERROR))
                        } else {
                            pageNo--
                        }
                        isLoadMore = true
                    }
                }

                // Acts only when the connection is reported missing. It shows the no-connection
                // text on page 1 and switches paging back on, but unlike the error callbacks it
                // leaves pageNo unchanged.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded)
                        if (!isInternetConnected) {
                            shimmerRecycler?.hideShimmerAdapter()
                            if (swipeToRefresh.isRefreshing)
                                swipeToRefresh.isRefreshing = false
                            if (pageNo == 1) {
                                txtMessage.setVisibility(View.VISIBLE)
                                txtMessage.setText(resources.getString(R.string.noInternetConnection))
                            }
                            isLoadMore = true
                        }
                }

                // A slow connection only shows a toast; the loading state is left to the other
                // callbacks.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (isAdded && !isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }
}
