/*
 * Shows paged shop search results for one keyword and filter option in a RecyclerView, loading
 * page 1 when the view is created and further pages as the list is scrolled to its end. Setup
 * binds the views, attaches an adapter backed by the shared arrayCategoryList, and wires
 * swipe-to-refresh and an endless-scroll listener. performSearch sends a request for the current
 * pageNo through RetrofitHelper, and its callbacks append parsed shops to that list or show a
 * message. The click callback reads the same list by position to open CategoryItemsActivity. A
 * refresh resets pageNo and isLoadMore and bumps refreshCount, so success and error callbacks from
 * older requests are ignored.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchShopListBean
import com.obvaza.android.app.newdesign.ui.adapter.SearchShopModuleAdapter
import com.obvaza.android.app.ui.activity.CategoryItemsActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SearchShopModuleFragment() : BaseFragment() {
    /**
     * Read from the arguments bundle on every access, so requireArguments throws if no bundle was
     * set and the !! throws if the key is absent.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Stores both values in arguments rather than in fields, so a fragment the framework recreates
     * through the empty constructor still finds them through the getters above.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    /**
     * Non-null only between onAttach and onDetach.
     */
    private var context: Context? = null
    private lateinit var shimmerRecyclerView: ShimmerFrameLayout
    private lateinit var swipeToRefresh: SwipeRefreshLayout

    private lateinit var categoryrecycle: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var categoryToolbar: Toolbar

    private lateinit var layAdd: LinearLayout
    private lateinit var layDelete: LinearLayout
    private lateinit var imgCartBtn: ImageView
    private lateinit var backBtn: ImageView
    private lateinit var imgAddBtn: ImageView
    private lateinit var txHeader: TextView

    private var publicCategoryAdapter: SearchShopModuleAdapter? = null
    private var arrayCategoryList: MutableList<SearchShopListBean>? = null

    /**
     * Page number sent with the next request. It starts at 1, is raised by one before each
     * scroll-triggered load and is set back to 1 by a refresh.
     */
    private var pageNo = 1
    /**
     * Gates scroll-triggered loads. It is cleared when a page comes back with an empty shopList
     * and set again when a page adds items or the user refreshes.
     */
    private var isLoadMore = true

    // Counts pull-to-refresh actions, so responses to requests sent before the latest refresh
    // can be told apart.
    private var refreshCount = 0

    // The endless scroll listener currently attached to the list
    private var scrollListener: EndlessRecyclerOnScrollListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onDetach() {
        super.onDetach()
        context = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_shopcategory_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        // true lets performSearch start the shimmer, since this is the first page.
        performSearch(true)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        categoryToolbar = view.findViewById(R.id.categoryToolbar)
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        categoryrecycle = view.findViewById(R.id.albumList)
        txtMessage = view.findViewById(R.id.txtMessage)
        layAdd = view.findViewById(R.id.layAdd)
        layDelete = view.findViewById(R.id.layDelete)
        imgCartBtn = view.findViewById(R.id.imgCartBtn)
        backBtn = view.findViewById(R.id.backBtn)
        imgAddBtn = view.findViewById(R.id.imgAddBtn)
        txHeader = view.findViewById(R.id.txHeader)

        categoryrecycle.layoutManager = LinearLayoutManager(activity)
        arrayCategoryList = ArrayList()

        // The adapter gets the same list instance that the callbacks mutate, so appended shops
        // appear once notifyDataSetChanged is called. activity!! throws if the fragment is not
        // attached.
        publicCategoryAdapter = SearchShopModuleAdapter(activity!!, arrayCategoryList)
        publicCategoryAdapter!!.setPublicShopCallBack(publicCallBacks)
        categoryrecycle.adapter = publicCategoryAdapter
        arrayCategoryList!!.clear()
        publicCategoryAdapter!!.notifyDataSetChanged()
        // The shimmer stays visible as a placeholder until the first response or error hides it in
        // stopShimmer.
        shimmerRecyclerView.visibility = View.VISIBLE
        setSwipeToRefresh()
        lazyLoading()
    }

    override fun setUIData() {
        super.setUIData()
        categoryToolbar.visibility = View.GONE
        txHeader.text = getString(R.string.tab_shop)
        backBtn.visibility = View.GONE
    }

    private fun lazyLoading() {
        // Drops the previous listener before adding a new one, so each refresh leaves exactly one
        // listener attached. With two attached, a single scroll to the end would raise pageNo
        // twice and skip a page.
        scrollListener?.let { categoryrecycle.removeOnScrollListener(it) }
        val listener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // For example, after page 1 has loaded, reaching the end sets pageNo to 2 and
                    // requests page 2, whose shops are appended.
                    pageNo++
                    performSearch(false)
                }
            }
        }
        scrollListener = listener
        categoryrecycle.addOnScrollListener(listener)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            // Raised before performSearch so the new request captures the new count while older
            // in-flight requests keep the old one.
            refreshCount++
            performSearch(false)
            lazyLoading()
        }
    }

    /**
     * With isLoader true the shimmer starts only for page 1. With false it is stopped and hidden.
     * The request always carries the pageNo current at call time.
     */
    private fun performSearch(isLoader: Boolean) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap.put("AccessToken", AppUtils.getAccessToken(requireContext()))
        hashMap.put("Keyword", searchName)
        hashMap.put("TagName", "7")
        hashMap.put("FilterOption", "$selectedOption")
        hashMap.put("Page", "$pageNo")
        // Snapshots taken at send time. For example, a request sent with refreshCount 0 whose
        // response arrives after a refresh has made it 1 fails the comparison and is ignored.
        val requestedPage = pageNo
        val requestRefresh = refreshCount
        if (isLoader) {
            if (pageNo == 1)
                shimmerRecyclerView.startShimmer()
        } else {
            stopShimmer(shimmerRecyclerView)
        }
        val response = ApiClient.getClient().create(APIInterface::class.java).getHomeSearch(hashMap)
        RetrofitHelper(requireContext()).callAPI(response, object : RetrofitHelper.StringRequestHandler() {
            // This success path checks isAdded like the error callbacks, and drops responses to
            // requests sent before the latest refresh.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (!isAdded || requestRefresh != refreshCount) return
                stopShimmer(shimmerRecyclerView)
                // Ends the pull-to-refresh spinner, because this response answers the latest
                // refresh request.
                if (swipeToRefresh.isRefreshing)
                    swipeToRefresh.isRefreshing = false
                if (status) {
                    // Uses the snapshot requestedPage, since pageNo may already have moved on by
                    // the time the response arrives.
                    if (requestedPage == 1)
                        arrayCategoryList!!.clear()
                    try {
                        // A missing Data object or a malformed body throws JSONException, which is
                        // only logged. The list and message are then left as they are.
                        val jsonObject = JSONObject(fullResponse).getJSONObject("Data")
                        if (jsonObject.has("shopList")) {
                            val jsonArray = jsonObject.getJSONArray("shopList")
                            if (jsonArray.length() > 0) {
                                arrayCategoryList!!.addAll(parseJsonObject(jsonArray))
                                if (arrayCategoryList!!.isNotEmpty()) {
                                    publicCategoryAdapter!!.notifyDataSetChanged()
                                    txtMessage.visibility = View.GONE
                                    isLoadMore = true
                                }
                            } else {
                                // An empty page ends paging until the next refresh, and the
                                // no-result message appears only on page 1.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    arrayCategoryList!!.clear()
                                    publicCategoryAdapter!!.notifyDataSetChanged()
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                }
                            }
                        } else {
                            // Without a shopList key, isLoadMore keeps its current value.
                            if (pageNo == 1) {
                                arrayCategoryList!!.clear()
                                publicCategoryAdapter!!.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.txtNoResultFound)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // When status is false, the message is shown on page 1 but the list is neither
                    // cleared nor redrawn.
                    if (pageNo == 1) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.txtNoResultFound)
                    }
                }
            }

            // Maps each entry to a bean with opt getters, so missing numeric fields become 0 and
            // missing strings become empty. The field categoryDescription fills description.
            private fun parseJsonObject(jsonArray: JSONArray?): ArrayList<SearchShopListBean> {
                val arrayLst = ArrayList<SearchShopListBean>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val shopListBean = SearchShopListBean()
                        shopListBean.shopId = jsonObject.optInt("shopId")
                        shopListBean.categoryName = jsonObject.optString("categoryName")
                        shopListBean.itemCount = jsonObject.optInt("itemCount")
                        shopListBean.itemImage = jsonObject.optString("itemImage")
                        shopListBean.userId = jsonObject.optInt("userId")
                        shopListBean.description = jsonObject.optString("categoryDescription")
                        shopListBean.colorCode = jsonObject.optString("colorCode")
                        arrayLst.add(shopListBean)
                    }
                }
                return arrayLst
            }

            override fun onResponseError(message: String) {
                // Error callbacks check isAdded before touching views or resources, since the
                // response can arrive after the fragment has left its activity. Like onSuccess,
                // they ignore requests sent before the latest refresh.
                if (isAdded && requestRefresh == refreshCount) {
                    stopShimmer(shimmerRecyclerView)
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        arrayCategoryList!!.clear()
                        publicCategoryAdapter!!.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded && requestRefresh == refreshCount) {
                    stopShimmer(shimmerRecyclerView)
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        arrayCategoryList!!.clear()
                        publicCategoryAdapter!!.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // Unlike the other callbacks, this one does not compare refreshCount. It acts only
            // when there is no connection, showing the no-internet message on page 1.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded && !isInternetConnected) {
                    stopShimmer(shimmerRecyclerView)
                    if (swipeToRefresh.isRefreshing)
                        swipeToRefresh.isRefreshing = false
                    if (pageNo == 1) {
                        arrayCategoryList!!.clear()
                        publicCategoryAdapter!!.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                }
            }

            // A slow connection only shows a toast and leaves the list and loading state
            // unchanged.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (isAdded && !isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Handles a tap on a shop row by reading the tapped entry from arrayCategoryList at the
     * adapter position.
     */
    var publicCallBacks: SearchShopModuleAdapter.PublicCategoryCallBack = object : SearchShopModuleAdapter.PublicCategoryCallBack {

        override fun onClick(position: Int) {

            val shopId = arrayCategoryList!![position].shopId
            val categoryName = arrayCategoryList!![position].categoryName
            // The album counts as a friend's when its userId differs from the logged-in user's id
            // saved under "userID".
            val isFriendAlbum = arrayCategoryList!![position].userId != PreferenceManager.getIntPreference(requireContext(), "userID")
            val i = Intent(activity, CategoryItemsActivity::class.java)
            i.putExtra("CategoryId", "" + shopId)
            i.putExtra("categoryType", 2)
            i.putExtra("CategoryName", categoryName)
            i.putExtra("CategoryDescription", arrayCategoryList!![position].description)
            // Passes the whole current list as a Serializable extra, which requires every
            // SearchShopListBean in it to be serializable at runtime.
            i.putExtra("categoryArray", arrayCategoryList as Serializable)
            i.putExtra("CategoryMode", "soldUnsold")
            i.putExtra("IsFriendAlbum", isFriendAlbum)
            // Opened for a result with request code 110.
            startActivityForResult(i, 110)
        }
    }

    /**
     * Stops the animation and also hides the layout, so the placeholder no longer takes space over
     * the list.
     */
    private fun stopShimmer(shimmerRecyclerView: ShimmerFrameLayout) {
        shimmerRecyclerView.stopShimmer()
        shimmerRecyclerView.visibility = View.GONE
    }
}
