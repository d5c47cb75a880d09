/*
 * Shows the signed-in user's gallery as a three-column grid for one search type, loaded page by
 * page from the gallery-grid endpoint, and lets the user multi-select items and delete them.
 * onViewCreated creates the request list, builds the adapter, wires the views and fetches page 1.
 * Scrolling to the end fetches the next page, while pull-to-refresh or returning from the post
 * viewer starts again at page 1. allGalleryList is what the adapter draws, and pageNo and
 * isLoadMore decide which page is asked for next and whether to ask at all. The adapter reports
 * selections into deleteDataList, which drives the host activity's delete and select-all buttons
 * and supplies the ids for getGalleryListDeleteAPI.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryGridBean
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import com.obvaza.android.app.ui.activity.UserGalleryListActivity
import com.obvaza.android.app.ui.adapter.UserGalleryAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * The framework uses the empty constructor when it recreates the fragment, so searchType lives in
 * the arguments bundle rather than a field and survives recreation.
 */
class UserGalleryFragment() : BaseFragment() {
    /**
     * requireArguments throws if no bundle was set, so the fragment must be built through the Int
     * constructor, or given a bundle with this key, before searchType is read.
     */
    private val searchType: Int get() = requireArguments().getInt("searchType")

    constructor(searchType: Int) : this() {
        arguments = Bundle().apply { putInt("searchType", searchType) }
    }

    private lateinit var shimmerGallery: ShimmerFrameLayout
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var recyclerGallery: RecyclerView
    private lateinit var txtMessage: TextView

    /**
     * initObject passes this same instance to the adapter, so page loads change it in place and
     * then notify the adapter instead of handing over a new list.
     */
    private var allGalleryList: MutableList<GridListBean> = ArrayList()
    private var allListGalleryBean: GalleryGridBean? = null
    /**
     * Holds the items currently selected in the adapter; it is replaced by each isDeleteAvailable
     * call and cleared after a successful delete or when page 1 arrives.
     */
    private var deleteDataList: MutableList<GridListBean> = ArrayList()

    private lateinit var userGalleryAdapter: UserGalleryAdapter
    /**
     * Last page requested; onLoadMore raises it before fetching, and a refresh or return from the
     * post viewer sets it back to 1.
     */
    private var pageNo: Int = 1
    /**
     * Turns false once a page comes back empty or with a false status, so further scrolling
     * fetches nothing until a refresh sets it true again.
     */
    private var isLoadMore: Boolean = true
    private var isDeleteOnGoing: Boolean = false

    private val TAG: String = UserGalleryFragment::class.java.simpleName
    /**
     * Created in onViewCreated; cancelAllRequest dereferences it with !!, so a refresh must not
     * run before the view exists.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiRequestList = ArrayList()
        initObject()
        initIUView(view)
        // Only this first load shows the shimmer placeholder; load-more, refresh and reload calls
        // pass false.
        getGalleryListAPI(pageNo, searchType, true)
    }

    override fun initObject() {
        super.initObject()
        allGalleryList = ArrayList()
        deleteDataList = ArrayList()
        // The cast holds because allGalleryList was assigned a new ArrayList on the line above.
        userGalleryAdapter = UserGalleryAdapter(activity!!, allGalleryList as ArrayList<GridListBean>, "All Gallery")
        userGalleryAdapter.setCallback(galleryCallBack, false, false)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        shimmerGallery = view.findViewById(R.id.shimmerGallery)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerGallery = view.findViewById(R.id.recyclerGallery)
        txtMessage = view.findViewById(R.id.txtMessage)

        val gridLayoutManager =
            GridLayoutManager(activity, 3)      //3 is the grid span count
        recyclerGallery.layoutManager =
            gridLayoutManager

        //Add Space between the items
        val largePadding = Math.round(resources.getDimension(R.dimen._2sdp))
        recyclerGallery.addItemDecoration(EqualSpacingItemDecoration(largePadding, 2))
        recyclerGallery.adapter = userGalleryAdapter
        // Both helpers use recyclerGallery and swipeToRefresh, so they must run after the
        // findViewById calls above.
        lazyLoading()
        setSwipeToRefresh()
    }

    var galleryCallBack: UserGalleryAdapter.GalleryCallBack =
        object : UserGalleryAdapter.GalleryCallBack {
            override fun onViewGalleryPost(position: Int) {
                // Opens the post viewer at the tapped grid position; request code 204 is what
                // onActivityResult matches to reload the grid.
                val intent = Intent(activity, GalleryPostListActivity::class.java)
                intent.putExtra("isFriendGallery", false)
                // The stored Int user id is turned into a String by concatenating it with an empty
                // string.
                intent.putExtra("UserId", "" + PreferenceManager.getIntPreference(requireContext(), "userID"))
                intent.putExtra("selectedPosition", position)
                intent.putExtra("from", "User Search Gallery")
                intent.putExtra("searchType", searchType)
                startActivityForResult(intent, 204)

            }

            // The adapter calls this when the selection changes; the host activity's static views
            // are reached with ?. so nothing happens if they are not set.
            override fun isDeleteAvailable(deleteList: ArrayList<GridListBean>) {
                if (!deleteList!!.isEmpty()) {
                    UserGalleryListActivity.imgClearall?.visibility = View.VISIBLE
                    UserGalleryListActivity.deleteBtn?.visibility = View.VISIBLE
                } else {
                    UserGalleryListActivity.imgClearall?.visibility = View.GONE
                    UserGalleryListActivity.deleteBtn?.visibility = View.GONE
                }
                deleteDataList = deleteList
                // For example, 5 of 5 items selected shows the checked icon and 4 of 5 shows the
                // unchecked one; an empty grid with nothing selected also compares 0 to 0 and gets
                // the checked icon.
                if (deleteDataList.size == allGalleryList.size)
                    UserGalleryListActivity.imgClearall?.setImageResource(R.drawable.ic_chek)
                else
                    UserGalleryListActivity.imgClearall?.setImageResource(R.drawable.ic_uncheck)
            }

        }

    /**
     * Load More Method
     */

    private fun lazyLoading() {
        // Removing earlier listeners first leaves exactly one load-more listener on the list.
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // If page 3 comes back empty, isLoadMore is false and later scrolling neither
                // increments pageNo nor calls the API.
                if (isLoadMore) {
                    pageNo++
                    getGalleryListAPI(pageNo, searchType, false)
                }
            }
        })
    }

    /*Refresh List*/
    private fun setSwipeToRefresh() {

        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)

        swipeToRefresh.setOnRefreshListener {

            // Requests still in flight, including page loads and deletes, are cancelled before the
            // list restarts at page 1.
            cancelAllRequest()

            isLoadMore = true
            pageNo = 1
            getGalleryListAPI(pageNo, searchType, false)
            // The scroll listener is replaced on every refresh, so one onLoadMore trigger stays.
            lazyLoading()
        }
    }

    private fun cancelAllRequest() {
        // Each recorded call is cancelled once, and the list is then emptied so the next refresh
        // does not cancel it again.
        for (call in apiRequestList!!) {
            RetrofitHelper.cancelRequest(call)
        }
        apiRequestList!!.clear()
    }

    /**
     * The pageNo parameter shadows the field, so every callback below tests the page this request
     * asked for, not the value the field holds when the reply arrives.
     */
    private fun getGalleryListAPI(pageNo: Int, searchType: Int, isLoader: Boolean) {

        val param = HashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["FriendId"] =
            PreferenceManager.getIntPreference(requireContext(), "userID").toString()
        param["Page"] = pageNo.toString()
        param["Type"] = searchType.toString()

        // The access token is filtered out before the parameters are logged.
        Logger.e(TAG, "SearchGalley Hahsmap :: ${param.filterKeys { it != "AccessToken" }}")
        if (isLoader) shimmerGallery.visibility = View.VISIBLE
        txtMessage.visibility = View.GONE

        val loginCall: Call<ResponseBody> = ApiClient.getClient().create(
            APIInterface::class.java
        ).listGalleryGrid(param)

        // Recording the call lets a later pull-to-refresh cancel it.
        apiRequestList?.add(loginCall)

        RetrofitHelper(requireContext()).callAPI(
            loginCall,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                    shimmerGallery.visibility = View.GONE
                    if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                    if (status) {

                        //parse Data Bean
                        var galleryListBean: GalleryGridBean? = null

                        // The Data member is read as a string and mapped by Gson; if getString
                        // throws a JSONException the bean stays null and the grid is left
                        // unchanged.
                        try {
                            val returnObject = JSONObject(fullResponse)
                            val mData = returnObject.getString("Data")
                            val gson = GsonBuilder().create()
                            galleryListBean =
                                gson.fromJson(mData, GalleryGridBean::class.java)
                        } catch (e: JSONException) {

                        }

                        if (galleryListBean != null) {
                            // A null galleryList counts as size 0 and falls into the empty-page
                            // branch.
                            if (galleryListBean.galleryList?.size ?: 0 > 0) {
                                // Page 1 replaces the items instead of appending, so a refresh
                                // returning 12 items leaves exactly 12 in the grid.
                                if (pageNo == 1) allGalleryList.clear()
                                // Any pending multi-selection is dropped when the first page
                                // arrives, so the delete list never mixes old and freshly loaded
                                // items.
                                if (pageNo == 1) deleteDataList.clear()
                                recyclerGallery.visibility = View.VISIBLE
                                galleryListBean.galleryList?.let { allGalleryList.addAll(it) }
                                userGalleryAdapter.notifyDataSetChanged()
                            } else {
                                // An empty page ends paging; only on page 1 does it also swap the
                                // grid for the no-posts message.
                                isLoadMore = false
                                if (pageNo == 1) {
                                    recyclerGallery.visibility = View.GONE
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.no_post_found)
                                }
                            }

                        }
                    } else {
                        // A false status is handled like an empty page: paging stops, and page 1
                        // shows the no-posts message.
                        isLoadMore = false
                        if (pageNo == 1) {
                            recyclerGallery.visibility = View.GONE
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.no_post_found)
                        }
                    }
                }

                // Errors only replace the grid with the error text for page 1 and while the
                // fragment is attached; a failed later page leaves the items already shown.
                override fun onResponseError(message: String) {
                    swipeToRefresh.isRefreshing = false
                    if (isAdded) if (pageNo == 1) {
                        shimmerGallery.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    swipeToRefresh.isRefreshing = false
                    if (isAdded) if (pageNo == 1) {
                        shimmerGallery.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)

                    }
                }

                // Only a missing connection on page 1 changes the screen; later pages are left as
                // they are.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded)
                        if (!isInternetConnected)
                            if (pageNo == 1) {
                                swipeToRefresh.isRefreshing = false
                                shimmerGallery.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                            }
                }

                // This branch shows the error as a toast and reveals txtMessage without setting
                // its text.
                override fun onException(exception: String) {
                    swipeToRefresh.isRefreshing = false
                    if (isAdded) {
                        if (pageNo == 1) {
                            shimmerGallery.visibility = View.GONE
                            txtMessage.visibility = View.VISIBLE
                            showToast(getString(R.string.ADMIN_ERROR))
                        }
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
                }

            })


    }

    /**
     * Sets every item's isSelected flag to the given value; on each pass of the loop the adapter
     * is also told to select or unselect all. An empty list leaves everything unchanged.
     */
    fun selectDeselectAllFunctionality(isSelected: Boolean) {
        /*If Data is Available */

        if (allGalleryList.isNotEmpty()) {
            for (i in allGalleryList.indices) {
                val tempDataModal = allGalleryList[i]

                if (isSelected) {
                    userGalleryAdapter.selectAll()
                } else {
                    userGalleryAdapter.unselectall()
                }
                tempDataModal.isSelected = isSelected
                allGalleryList[i] = tempDataModal

            }
        }

    }

    /**
     * Marks the adapter as deleting and redraws it before the request, then sends the ids of
     * deleteDataList as one comma-separated GalleryId parameter.
     */
    fun getGalleryListDeleteAPI(): Unit? {

        isDeleteOnGoing = true
        userGalleryAdapter.setIsDeleteOnGoing(isDeleteOnGoing)
        userGalleryAdapter.notifyDataSetChanged()

        var listGalleryId = ArrayList<String>()
        for (i in deleteDataList.indices) {
            listGalleryId.add(deleteDataList[i].galleryId.toString())
        }
        // For ids 12, 40 and 7, the list's toString gives "[12, 40, 7]" and the replacements leave
        // "12, 40, 7", with a space after each comma.
        val resultViews =
            listGalleryId.toString().replace("[", "").replace("]", "").replace("\"", "")


        AppUtils.showProgress(requireContext())


        val param = HashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["GalleryId"] = resultViews

        val loginCall: Call<ResponseBody> = ApiClient.getClient().create(
            APIInterface::class.java
        ).galleryPostDelete(param)

        apiRequestList?.add(loginCall)

        // Every reply ends the delete state and redraws the grid without the selection marks.
        fun endDelete() {
            isDeleteOnGoing = false
            userGalleryAdapter.setIsDeleteOnGoing(isDeleteOnGoing)
            userGalleryAdapter.notifyDataSetChanged()
        }
        RetrofitHelper(requireContext()).callAPI(
            loginCall,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                    if (status) {

                        // removeAll matches items through GridListBean's equals, and
                        // setGalleryList hands the shortened list back to the adapter.
                        allGalleryList.removeAll(deleteDataList)
                        Logger.d("tmpList", allGalleryList.size.toString() + " list " + allGalleryList.toString())
                        userGalleryAdapter.setGalleryList(allGalleryList as ArrayList<GridListBean>)
                        deleteDataList.clear()
                        endDelete()
                        UserGalleryListActivity.deleteBtn?.visibility = View.GONE
                        UserGalleryListActivity.imgClearall?.visibility = View.GONE
                        // Deleting the last items shows the no-posts message, but the grid itself
                        // stays visible.
                        if (allGalleryList.size <= 0) {
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.no_post_found)
                        }
                        AppUtils.hideProgressDialog()
                    } else {
                        // A false status hides the progress dialog and ends the delete state.
                        endDelete()
                        AppUtils.hideProgressDialog()
                    }
                }

                // The server's message is shown as a toast, and the error text is also placed in
                // txtMessage.
                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    endDelete()
                    showToast(message)
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    endDelete()
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)

                }

                // When there is no connection, this callback only shows the no-internet text.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
                }

            })
        // The declared type is nullable, but the function always returns Unit.
        return Unit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the post viewer leads to a reload, since resultCode is not checked.
        if (requestCode == 204){
            // The list is reloaded from page 1, so the reply replaces the items already shown.
            isLoadMore = true
            pageNo = 1
            getGalleryListAPI(pageNo, searchType, false)
        }
    }

}
