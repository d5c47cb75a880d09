/*
 * Shows shared portal videos in a two-column staggered grid, loading them from the server page by
 * page and appending every page to one list that the adapter reads. onViewCreated builds the list
 * and adapter, then the views, then the click handlers, and then requests page 1 behind a shimmer
 * placeholder. Scrolling to the end asks for the next page while isLoadMore is true, and
 * pull-to-refresh clears the list, cancels pending list calls and starts again at page 1. The
 * adapter reports plays, single deletes and the current selection through sharedPortalCallback,
 * and that selection drives the delete bar, the select-all button and the bulk remove call. After
 * a successful remove, the matching rows are deleted from the local table.
 */
package com.obvaza.android.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.SharedVideoBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.SharedPortalAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageSharedPortalList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.ArrayList
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SharedPortalFragment : BaseFragment() {
    private lateinit var mcontext: Context
    private lateinit var portalList: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var sharedPortalAdapter: SharedPortalAdapter
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    private lateinit var progressBottom: SpinKitView
    /**
     * The one list that both the fragment and the adapter use: only initObject assigns it, and
     * every later change edits it in place and then notifies the adapter.
     */
    private lateinit var sharedVideoBeanArrayList: ArrayList<SharedVideoBean>
    /**
     * Holds each list request so cancelAllRequest can cancel it on refresh or detach; finished
     * calls stay here until the next cancel, and delete calls are never added.
     */
    private var apiRequestList = ArrayList<Call<*>>()
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView
    /**
     * The last page requested, starting at 1; the scroll listener raises it before a request, and
     * a failed later page lowers it again.
     */
    private var pageNo = 1
    /**
     * Gates scroll-triggered loads; it turns false when a page comes back empty and only
     * pull-to-refresh sets it true again.
     */
    private var isLoadMore = true
    private lateinit var deleteLay: LinearLayout
    /**
     * Set only by the adapter's isDeleteAvailable callback, and it stores the very list object the
     * adapter passes, so clear() here acts on that same object.
     */
    private lateinit var deletePortalArrayList: ArrayList<SharedVideoBean>
    private lateinit var btnDelete: FloatingActionButton
    private lateinit var btnSelectAll: FloatingActionButton
    /**
     * Select-all state: the button flips it, isDeleteAvailable recomputes it and a successful
     * delete resets it to false.
     */
    private var isSelected = false
    /**
     * Read once from the "userID" preference and used only to scope local-table deletes.
     */
    private var myUserId: Int = 0


    /**
     * Keeps the context so initObject can build the adapter, which happens later, in
     * onViewCreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_portal_shared, container, false)
    }

    /**
     * The order matters: initObject must create the list and adapter before initIUView attaches
     * them, and the buttons and shimmer view must be found before click handlers are set or the
     * shimmer is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        registerForClickEvent()
        pageNo = 1

        shimmer_recycler_view.showShimmerAdapter()
        sharedVideoList(pageNo, false)
    }

    override fun initObject() {
        super.initObject()
        sharedVideoBeanArrayList = ArrayList()
        // sharedPortalCallback is a property with an initializer, so it already exists when this
        // runs after construction.
        sharedPortalAdapter = SharedPortalAdapter(mcontext, sharedVideoBeanArrayList, sharedPortalCallback)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        portalList = view.findViewById(R.id.portalList)

        val left_right = Math.round(resources.getDimension(R.dimen._10sdp))
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        portalList.layoutManager = mLayoutManager
        portalList.adapter = sharedPortalAdapter

        txtMessage = view.findViewById(R.id.txtMessage)
        txtMessage.visibility = View.GONE


        // Only needs portalList and mLayoutManager, which are both set just above.
        lazyLoading()

        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        deleteLay = view.findViewById(R.id.deleteLay)
        btnDelete = view.findViewById(R.id.btnDelete)
        btnSelectAll = view.findViewById(R.id.btnSelectAll)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)
        progressBottom = view.findViewById(R.id.progressBottom)
        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)

        // Clears and notifies first so the grid empties at once, then cancels pending calls so no
        // late page can append to the new list, then resets pageNo before requesting page 1 and
        // installs a fresh scroll listener.
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            sharedVideoBeanArrayList.clear()
            sharedPortalAdapter.notifyDataSetChanged()
            cancelAllRequest()
            pageNo = 1
            sharedVideoList(pageNo, false)
            lazyLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed and unregistered in onPause, so broadcasts sent while
        // paused are not received.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
                broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE)
        )
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)
    }

    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra defaults to false, so an intent without IS_ENABLE disables
            // pull-to-refresh.
            val enableSwipe = intent.getBooleanExtra(Constant.IS_ENABLE, false)
            swipeToRefresh.isEnabled = enableSwipe
        }
    }

    private fun lazyLoading() {
        // This removes every scroll listener on the RecyclerView, so repeated calls from refresh
        // never stack duplicate loaders.
        portalList.clearOnScrollListeners()
        portalList.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // The listener's page argument is not used; the fragment's own pageNo decides
                // which page is fetched.
                if (isLoadMore) {
                    // The field is incremented before the request and stepped back if that later
                    // page fails.
                    pageNo++
                    sharedVideoList(pageNo, true)
                }
            }
        })
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // Flips the state and icon, then pushes the new state to every item.
        btnSelectAll.setOnClickListener {

            if (isSelected) {
                isSelected = false
                btnSelectAll.setImageResource(R.drawable.ic_uncheck)
            } else {
                isSelected = true
                btnSelectAll.setImageResource(R.drawable.ic_chek)

            }
            selectDeselectFunctionality()

        }
        btnDelete.setOnClickListener {
            // -1 means remove every item currently in deletePortalArrayList.
            DeleteSharedPortalApi(-1)
        }
    }

    /**
     * Needs deletePortalArrayList to have been set already by isDeleteAvailable; it empties it,
     * marks every loaded bean with the new state and lets the adapter rebuild its selection
     * through selectAll or deSelectAll.
     */
    private fun selectDeselectFunctionality() {
        deletePortalArrayList.clear()

        for (i in 0 until sharedVideoBeanArrayList.size) {
            sharedVideoBeanArrayList.get(i).isSelected = isSelected
            sharedVideoBeanArrayList[i] = sharedVideoBeanArrayList.get(i)
        }

        if (isSelected) {
            sharedPortalAdapter.selectAll()
        } else {
            sharedPortalAdapter.deSelectAll()
        }
        sharedPortalAdapter.notifyDataSetChanged()
    }


    private fun sharedVideoList(pageNo: Int, bottomLoader: Boolean) {
        txtMessage.visibility = View.GONE

        val map: MutableMap<String, String?> =
                LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // Sent as text, so page 3 becomes "3".
        map["Page"] = "" + pageNo

        // Only scroll loads pass true and show the bottom spinner; page 1 relies on the shimmer or
        // the refresh indicator instead.
        if (bottomLoader) {
            progressBottom.visibility = View.VISIBLE
        } else {
            progressBottom.visibility = View.GONE

        }
        val call = ApiClient.getClient().create(APIInterface::class.java).sharedVideoList(map)
        apiRequestList.add(call)

        RetrofitHelper(requireContext())
                .callAPI(call,
                        object : RetrofitHelper.StringRequestHandler() {
                            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                                // Any success clears both the refresh indicator and the shimmer,
                                // whatever page it was.
                                if (swipeToRefresh.isRefreshing()) swipeToRefresh.setRefreshing(false)
                                shimmer_recycler_view.hideShimmerAdapter()
                                // When status is false, only the server message is shown and the
                                // list and isLoadMore stay as they were; a body that is not valid
                                // JSON also leaves the list unchanged.
                                if (status) {
                                    try {
                                        val jsonObject = JSONObject(fullResponse)
                                        parseData(jsonObject)
                                    } catch (e: JSONException) {
                                    }
                                } else {
                                    showToast(message)
                                }
                                progressBottom.visibility = View.GONE
                            }

                            override fun onResponseError(message: String) {
                                progressBottom.visibility = View.GONE
                                // Example: a scroll asks for page 3, the field is 3 and the call
                                // fails, so the field drops to 2 and the next scroll asks for 3
                                // again; if a refresh has meanwhile reset the field to 1, it stays
                                // 1.
                                if (pageNo != 1 && this@SharedPortalFragment.pageNo == pageNo) this@SharedPortalFragment.pageNo--
                                if (pageNo == 1) {
                                    progressBottom.visibility = View.GONE

                                    if (swipeToRefresh.isRefreshing())
                                        swipeToRefresh.setRefreshing(false)
                                    shimmer_recycler_view.hideShimmerAdapter()
                                    txtMessage.visibility = View.VISIBLE
                                    // Fragment resources need an attached host, so the text is set
                                    // only while the fragment is added.
                                    if (isAdded && context != null)
                                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                                }
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                                // Calls cancelled by cancelAllRequest do nothing here, so a
                                // refresh shows no error and does not step pageNo back.
                                if (!isRequestCancel) {
                                    progressBottom.visibility = View.GONE
                                    if (pageNo != 1 && this@SharedPortalFragment.pageNo == pageNo) this@SharedPortalFragment.pageNo--
                                    if (pageNo == 1) {
                                        progressBottom.visibility = View.GONE
                                        if (swipeToRefresh.isRefreshing())
                                            swipeToRefresh.setRefreshing(false)
                                        shimmer_recycler_view.hideShimmerAdapter()
                                        txtMessage.visibility = View.VISIBLE
                                        if (isAdded && context != null)
                                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                                    }
                                }
                            }

                            override fun isInternetConnected(isInternetConnected: Boolean) {
                                if (!isInternetConnected) {
                                    //Internet is not available
                                    if (pageNo == 1) {
                                        if (swipeToRefresh.isRefreshing())
                                            swipeToRefresh.setRefreshing(false)
                                        shimmer_recycler_view.hideShimmerAdapter()
                                        txtMessage.visibility = View.VISIBLE
                                        if (isAdded && context != null)
                                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                                    }
                                }
                            }

                            override fun isInternetFast(isInternetFast: Boolean) {
                                super.isInternetFast(isInternetFast)
                                if (!isInternetFast) {
                                    showToast(getString(R.string.internetIsSlow))
                                }
                            }

                            // A missing Data object or SharedVideoList array counts as an empty
                            // page; it stops paging and, on page 1, shows the no-shared-portal
                            // text. Items are appended in server order and never replace earlier
                            // ones.
                            private fun parseData(jsonObjectMain: JSONObject) {
                                portalList.visibility = View.VISIBLE
                                val jsonObjectData = jsonObjectMain.optJSONObject("Data")
                                val jsonArray = jsonObjectData?.optJSONArray("SharedVideoList") ?: JSONArray()

                                Logger.e(TAG, "List size--" + jsonArray.length())

                                if (jsonArray.length() > 0) {
                                    for (i in 0 until jsonArray.length()) {
                                        val jsonObjectVideo = jsonArray.optJSONObject(i)

                                        val sharedPortalBean = getSharedPortalListBean(jsonObjectVideo.toString())
                                        sharedVideoBeanArrayList.add(sharedPortalBean)
                                    }
                                    sharedPortalAdapter.notifyDataSetChanged()

                                } else {
                                    // One empty page ends scroll loading until the next
                                    // pull-to-refresh.
                                    isLoadMore = false
                                    if (pageNo == 1) {
                                        txtMessage.visibility = View.VISIBLE
                                        if (isAdded && context != null)
                                            txtMessage.text = resources.getString(R.string.noSharedPortal)
                                    }
                                }


                            }
                        })
    }

    /**
     * Gson maps the JSON keys onto SharedVideoBean fields by its usual naming rules.
     */
    private fun getSharedPortalListBean(result: String?): SharedVideoBean {

        return Gson().fromJson(result, SharedVideoBean::class.java)
    }

    var sharedPortalCallback = object : SharedPortalAdapter.SharedPortalCallback {
        // Builds slider entries for every loaded item in list order, not just the tapped one, and
        // passes the tapped ID so the slider can find where to start.
        override fun onPlay(position: Int) {

            val portalId = sharedVideoBeanArrayList[position].portalID.toString()

            val livePortalList = ArrayList<PortalVideoSliderModel>()
            for (i in 0 until sharedVideoBeanArrayList.size) {
                val livePortalBean = sharedVideoBeanArrayList[i]

                val portalVideoSliderModel = PortalVideoSliderModel()
                portalVideoSliderModel.portalID = livePortalBean.portalID.toString()
                portalVideoSliderModel.videoURL = livePortalBean.videoURL
                portalVideoSliderModel.portalName = livePortalBean.portalName
                portalVideoSliderModel.thumbPortalVideo = livePortalBean.thumbPortalVideo
                // sessionType goes to portalSessionType and from goes to userName; the other
                // fields keep their names.
                portalVideoSliderModel.portalSessionType = livePortalBean.sessionType
                portalVideoSliderModel.userName = livePortalBean.from

                livePortalList.add(portalVideoSliderModel)
            }

            val intent = Intent(context, VideoSliderViewActivity::class.java)
            intent.putExtra("portalId", "" + portalId)
            // The ArrayList goes in as a Serializable extra, so its elements must be serializable
            // too.
            intent.putExtra("livePortalList", livePortalList)
            startActivity(intent)
        }

        override fun onDelete(position: Int) {
            val portalId1 = sharedVideoBeanArrayList[position].portalID


            // Deletes one item by its adapter position; the bulk path uses -1 instead.
            DeleteSharedPortalApi(position)
        }

        // Example: with 5 items loaded, 5 selected checks the select-all icon and 4 unchecks it;
        // with nothing loaded and nothing selected, 0 equals 0, so it shows as checked.
        override fun isDeleteAvailable(deletePortalList: ArrayList<SharedVideoBean>) {
            deletePortalArrayList = deletePortalList
            if (deletePortalArrayList.size > 0) {
                deleteLay.visibility = View.VISIBLE
            } else {
                deleteLay.visibility = View.GONE
            }

            if (deletePortalArrayList.size == sharedVideoBeanArrayList.size) {
                isSelected = true
                btnSelectAll.setImageResource(R.drawable.ic_chek)
            } else {
                isSelected = false
                btnSelectAll.setImageResource(R.drawable.ic_uncheck)
            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Cancels only the tracked list calls; a delete in flight is not in apiRequestList.
        cancelAllRequest()
    }

    private fun cancelAllRequest() {
        // The list is cleared after the loop, so no call is cancelled twice.
        for (call in apiRequestList) {
            if (call != null) {
                RetrofitHelper.cancelRequest(call)
            }
        }
        apiRequestList.clear()
    }

    /**
     * Reads one page of shared portals for userId from local storage and appends it to the same
     * list. A page with fewer than 50 rows, for example 30, stops further loading.
     */
    private fun getSharedPortalFromDb(context: Context, isLoader: Boolean, userId: Int, page: Int) {
        LocalStorageSharedPortalList(context).getSharedPortalFromDB(userId, page,
                object : LocalStorageSharedPortalList.LocalDataBaseCallBack() {
                    override fun onLoadingStart(pageNumber: Int) {
                        if (isLoader && page == 1) {
                            shimmer_recycler_view.visibility = View.VISIBLE
                        }
                    }

                    override fun onSuccessSharedPortalList(pageNumber: Int, resultList: ArrayList<SharedVideoBean>) {
                        shimmer_recycler_view.visibility = View.GONE
                        sharedVideoBeanArrayList.addAll(resultList)
                        sharedPortalAdapter.notifyDataSetChanged()

                        if (resultList.size < 50) {
                            isLoadMore=false
                        }
                    }

                    override fun onNoRecordFound() {

                    }

                    override fun onDataLoadingFinished() {
                        shimmer_recycler_view.visibility = View.GONE
                    }
                })
    }

    /**
     * Example for the bulk path: selected IDs 12 and 7 give "12,7," and the trailing comma is cut
     * to "12,7"; with nothing selected the ID string stays empty.
     */
    private fun DeleteSharedPortalApi(position: Int) {

        var portalId1 = ""
        if (position == -1) {

            var allPortalId = StringBuilder()
            for (i in 0 until deletePortalArrayList.size) {
                allPortalId.append(deletePortalArrayList[i].portalID.toString()).append(",")

            }
            if (allPortalId.toString().endsWith(",")) {
                allPortalId = StringBuilder(
                        allPortalId.substring(0, allPortalId.length - 1)
                )
            }

            portalId1 = allPortalId.toString()
        } else {
            portalId1 = sharedVideoBeanArrayList[position].portalID.toString()
        }




        val map: MutableMap<String, String?> =
                LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["PortalId"] = "" + portalId1
        // Sent as the string "1".
        map["Type"] = 1.toString()

        // Logs the request without the access token.
        Logger.e(TAG, "Delete portal hashmap:; ${map.filterKeys { it != "AccessToken" }}")

        // Keeps the ID string so the same IDs can be deleted locally after the server confirms.
        var allPortalId = portalId1
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).getRemovePortal(map)

        RetrofitHelper(requireContext()).callAPI(call,
                object : RetrofitHelper.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            if (position == -1) {
                                // removeAll drops every list element equal to one in the
                                // selection, so it relies on SharedVideoBean equality.
                                sharedVideoBeanArrayList.removeAll(deletePortalArrayList)
                                deletePortalArrayList.clear()
                            } else {
                                sharedVideoBeanArrayList.removeAt(position)
                                sharedPortalAdapter.notifyItemRemoved(position)
                            }
                            sharedPortalAdapter.notifyDataSetChanged()
                            isSelected = false
                            deleteLay.visibility = View.GONE
                            // When the last item is gone, the fragment shows the empty text and
                            // asks for page 1 again in case the server has more.
                            if (sharedVideoBeanArrayList.size == 0) {
                                portalList.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                if (isAdded && context != null)
                                    txtMessage.text = resources.getString(R.string.noSharedPortal)
                                pageNo = 1
                                sharedVideoList(pageNo, false)
                            }

                            // Local rows are deleted only when the server reports success.
                            getDeleteFromDB(allPortalId)
                        }
                        // The server message is shown whether the status is true or false.
                        showToast(message)
                    }

                    override fun onResponseError(message: String) {
                        AppUtils.hideProgressDialog()
                        // Every transport-level failure of the delete shows the same generic
                        // error.
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        AppUtils.hideProgressDialog()
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }

                    override fun isInternetConnected(isInternetConnected: Boolean) {
                        if (!isInternetConnected) {
                            AppUtils.hideProgressDialog()
                            showToast(resources.getString(R.string.ADMIN_ERROR))
                        }
                    }

                    override fun isInternetFast(isInternetFast: Boolean) {
                        super.isInternetFast(isInternetFast)
                        if (!isInternetFast) {
                            showToast(getString(R.string.internetIsSlow))
                        }
                    }
                })
    }

    /**
     * Example: user 42 and IDs "12,7" give the clause "user_id = 42 AND portal_id in  (12,7 )"
     * against pm_shared_portal_list; it returns whatever deleteRecordByCustomQuery returns, and
     * the caller ignores it.
     */
    private fun getDeleteFromDB(allPortalId: String): Int {
        val whereClause: String = "user_id = " + myUserId.toString() + " AND portal_id in  (" + allPortalId + " )"
        Logger.d(TAG, "deletePortalFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery(
                "pm_shared_portal_list", whereClause)
    }


    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = SharedPortalFragment::class.java.simpleName
    }
}
