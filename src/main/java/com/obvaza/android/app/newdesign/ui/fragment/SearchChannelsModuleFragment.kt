/*
 * Shows paged search results for channels matching a keyword and filter option, in a RecyclerView
 * backed by the list getCategoryList. onViewCreated sets things up in a fixed order: initObject
 * creates the adapter, initIUView attaches it and the scroll listener, registerForClickEvent wires
 * the buttons, and only then is the first page requested. performSearch sends the parameters to
 * getHomeSearch through RetrofitHelper, and its callback turns channelList entries into
 * SeasonCategoryBean items in the shared list. pageNo and isLoadMore control paging: the endless
 * scroll listener moves forward a page and pull-to-refresh starts again from page 1. Tapping a row
 * opens SeasonDetailViewActivity.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.newdesign.ui.adapter.SearchChannelModuleAdapter
import com.obvaza.android.app.ui.activity.SeasonDetailViewActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SearchChannelsModuleFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access, so requireArguments throws if the fragment was
     * built without arguments, and the !! throws if the key is absent.
     */
    private val searchname: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt returns 0 when the key is absent.
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * system recreates the fragment through the no-argument constructor.
     */
    constructor(searchname: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchname); putInt("selectedOption", selectedOption) }
    }

    private lateinit var portalList: RecyclerView
    private lateinit var progressBottom: SpinKitView
    private var myUserId: Int = 0
    private lateinit var seasonListAdapter: SearchChannelModuleAdapter
    private var getCategoryList: ArrayList<SeasonCategoryBean>? = null
    private lateinit var txtMessage: TextView
    private lateinit var fab: FloatingActionButton
    /**
     * Set in onAttach; initObject uses it with !!, so initObject must run after attachment.
     */
    private var context: Context? = null
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var deleteLay: LinearLayout
    private lateinit var btnDelete: FloatingActionButton
    private lateinit var btnSelectAll: FloatingActionButton
    private var isSelected = false
    /**
     * The 1-based page to request next. The scroll listener increments it and a refresh resets it
     * to 1. Replies compare it with the page they asked for.
     */
    private var pageNo = 1
    /**
     * Cleared when a reply carries an empty channelList and set again by a non-empty page or a
     * refresh; while false, scrolling requests nothing.
     */
    private var isLoadMore = true
    /**
     * Kept so lazyLoading can detach the previous listener before adding a new one; otherwise each
     * refresh would stack another listener, and each one would increment pageNo.
     */
    private var endlessScrollListener: EndlessRecyclerOnScrollListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_seasoncategory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObject()
        initIUView(view)
        registerForClickEvent()
        // Loads page 1 as soon as the views exist; isLoader false means the shimmer placeholder is
        // hidden, not shown.
        performSearch(isLoader = false)
    }

    override fun initObject() {
        getCategoryList = ArrayList()
        // Later code changes this same list in place and then calls notifyDataSetChanged, so the
        // field must not be given a new list.
        seasonListAdapter = SearchChannelModuleAdapter(context!!, getCategoryList)
        seasonListAdapter.setCallback(callback)

    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        portalList = view.findViewById(R.id.portalList) as RecyclerView
        portalList.layoutManager = LinearLayoutManager(context)
        portalList.adapter = seasonListAdapter
        txtMessage = view.findViewById(R.id.txtMessage) as TextView
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view)
        progressBottom = view.findViewById(R.id.progressBottom)

        fab = view.findViewById(R.id.fab)
        fab.visibility = View.GONE
        deleteLay = view.findViewById(R.id.deleteLay)
        btnDelete = view.findViewById(R.id.btnDelete)
        btnSelectAll = view.findViewById(R.id.btnSelectAll)

        // Must run after portalList is assigned above, because it attaches the scroll listener to
        // it.
        lazyLoading()
        setSwipeToRefresh()
    }


    override fun registerForClickEvent() {
        super.registerForClickEvent()
        fab.setOnClickListener(this)
        txtMessage.setOnClickListener(this)
        btnDelete.setOnClickListener(this)
        btnSelectAll.setOnClickListener(this)
        AppUtils.floatingButtonHideShow(portalList, fab)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // The list is frozen while its data is cleared and reloaded; each reply callback
            // unfreezes it when it stops the refresh spinner.
            portalList.isLayoutFrozen = true
            // The paging state is reset before performSearch so that the request asks for page 1,
            // and lazyLoading then puts a fresh scroll listener in place of the old one.
            isLoadMore = true
            getCategoryList!!.clear()
            pageNo = 1
            performSearch(false)
            lazyLoading()
        }
    }

    var callback: SearchChannelModuleAdapter.SeasonCallBack =
        object : SearchChannelModuleAdapter.SeasonCallBack {
            override fun onclick(position: Int) {
                // position indexes getCategoryList directly. categoryId was built from optInt in
                // parseJsonObject, so it always holds an integer string and parseInt below
                // succeeds; a missing id arrives as 0.
                val categoryId = getCategoryList!![position].categoryId
                val categoryMode = getCategoryList!![position].categoryMode

                val launchIntent = Intent(activity, SeasonDetailViewActivity::class.java).apply {
                    putExtra("CategoryId", Integer.parseInt(categoryId!!))
                    putExtra("searchType", getString(R.string.search_Public))
                    putExtra("sessionType", categoryMode)
                }
                startActivity(launchIntent)
            }
        }

    private fun lazyLoading() {
        endlessScrollListener?.let { portalList.removeOnScrollListener(it) }
        endlessScrollListener = object : EndlessRecyclerOnScrollListener() {
            // Called by the scroll listener near the end of the list; it only moves forward a page
            // while the last reply was non-empty.
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo += 1
                    performSearch(isLoader = false)
                }
            }
        }
        portalList.addOnScrollListener(endlessScrollListener!!)
    }

    private fun performSearch(isLoader: Boolean) {
        // A LinkedHashMap keeps the parameters in insertion order when they are sent.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["Keyword"] = searchname
        params["TagName"] = "8"
        params["FilterOption"] = selectedOption.toString() + ""
        params["Page"] = pageNo.toString() + ""
        // Captured now because pageNo can change before the reply arrives. Example: page 3 is in
        // flight, the user refreshes and pageNo becomes 1; when the page 3 reply lands, 3 > 1 and
        // it is ignored.
        val requestedPage = pageNo

        // Every call in this file passes false, so in practice this branch only hides the shimmer.
        if (isLoader) {
            if (pageNo == 1) shimmerRecyclerView.showShimmerAdapter()
        } else {
            shimmerRecyclerView.hideShimmerAdapter()
        }
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.getHomeSearch(params)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // A reply to a later page asked for before a refresh is dropped.
                if (!isAdded || requestedPage > pageNo) return
                // Any reply that is not dropped ends the loading state first, whatever its status.
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                    portalList.isLayoutFrozen = false
                }
                if (status) {
                    // A first-page reply replaces the current contents instead of adding to them,
                    // so a refresh shows only fresh results.
                    if (requestedPage == 1) {
                        getCategoryList!!.clear()
                    }
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getJSONObject("Data")
                        // A missing channelList only shows the empty message on page 1 and leaves
                        // isLoadMore unchanged, while an empty array also stops further paging.
                        if (data.has("channelList")) {
                            val jsonArray = data.getJSONArray("channelList")

                            if (jsonArray.length() > 0) {
                                getCategoryList!!.addAll(parseJsonObject(jsonArray))
                                // notifyDataSetChanged is called only here, after the new items
                                // have been appended to the shared list.
                                if (!getCategoryList!!.isEmpty()) {
                                    seasonListAdapter.notifyDataSetChanged()
                                    isLoadMore = true
                                    txtMessage.visibility = View.GONE
                                }
                            } else {
                                // An empty page means there is nothing more to load
                                isLoadMore = false
                                // This uses the current pageNo, not requestedPage, so the
                                // no-result text appears only while the first page is the one
                                // being shown.
                                if (pageNo == 1) {
                                    getCategoryList!!.clear()
                                    seasonListAdapter.notifyDataSetChanged()
                                    txtMessage!!.visibility = View.VISIBLE
                                    txtMessage!!.text =
                                        resources.getString(R.string.txtNoResultFound)
                                }
                            }
                        } else {
                            if (pageNo == 1) {
                                getCategoryList!!.clear()
                                seasonListAdapter.notifyDataSetChanged()
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text =
                                    resources.getString(R.string.txtNoResultFound)
                            }
                        }
                    } catch (e: JSONException) {
                        // A malformed body is only logged; the adapter is not notified and
                        // isLoadMore keeps its value.
                        e.printStackTrace()
                    }
                } else {
                    // A false status leaves the list in place and only shows the no-result text on
                    // page 1.
                    if (pageNo == 1) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.txtNoResultFound)
                    }
                }
            }

            // A server-reported error ends the loading state, and on page 1 it empties the list
            // and shows the admin error text.
            override fun onResponseError(message: String) {
                if (isAdded) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                        portalList.isLayoutFrozen = false
                    }
                    if (pageNo == 1) {
                        getCategoryList!!.clear()
                        seasonListAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // A network or transport failure is handled the same way as a server error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                        portalList.isLayoutFrozen = false
                    }
                    if (pageNo == 1) {
                        getCategoryList!!.clear()
                        seasonListAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // Acts only when there is no connection; it then ends loading and, on page 1, shows
            // the no-connection message instead of results.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded) {
                    if (!isInternetConnected) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                            portalList.isLayoutFrozen = false
                        }

                        if (pageNo == 1) {
                            getCategoryList!!.clear()
                            seasonListAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }
            }

            // A slow connection only produces a toast; the request itself is left to continue.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (isAdded) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            }

            // Builds one bean per array element. Numeric ids are read with optInt and turned into
            // strings, so an absent userId or categoryId becomes "0"; text fields are read with
            // optString. A null or empty array gives an empty list.
            private fun parseJsonObject(array: JSONArray?): ArrayList<SeasonCategoryBean> {
                val list = ArrayList<SeasonCategoryBean>()
                if (array != null && array.length() > 0) {
                    for (i in 0 until array.length()) {
                        val json: JSONObject = array.optJSONObject(i)
                        val bean = SeasonCategoryBean()
                        bean.userId = "${json.optInt("userId")}"
                        bean.categoryName = json.optString("categoryName")
                        bean.categoryId = "${json.optInt("categoryId")}"
                        bean.categoryDescription = json.optString("description")
                        bean.coverImage = json.optString("coverImage")
                        bean.categoryMode = json.optString("categoryMode")
                        bean.subMode = json.optString("categorySubMode")
                        bean.seasonCount = json.optString("seasonCount")
                        bean.colorCode = json.optString("colorCode")
                        list.add(bean)
                    }
                }
                return list
            }

        })


    }

    companion object {
        private val TAG = SearchChannelsModuleFragment::class.java.simpleName
    }
}
