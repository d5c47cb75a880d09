/*
 * Shows the signed-in user's missed portals in a two-column staggered grid. Rows come first from a
 * local database cache and then from a paged server list, and each successful server page passes
 * the whole list back to local storage. Paging is driven by pageNo and isLoadMore: page 1 clears
 * the list, scrolling near the end asks for the next page, and several outcomes stop further
 * loads. Selection for deletion lives in isSelected and deletePortalArrayList, which the adapter's
 * callbacks keep in step. Deletes go to the server first and then to the local table. List
 * requests are kept in apiRequestList so a refresh or detach can cancel them.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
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
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.MissedPortalBean
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.MissedPortalAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageMissedPortalList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.Serializable

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class MissedPortalListFragment: BaseFragment() {

    private lateinit var mContext: Context
    /**
     * One-based index of the server page last asked for. It is reset to 1 on view creation, on
     * refresh and when a delete empties the list, and onLoadMore increments it.
     */
    private var pageNo = 1
    /**
     * Gates onLoadMore. It turns false on a failed status, when the whole list is still empty
     * after parsing, or when a cached page has fewer than 50 rows. A refresh or a successful page
     * 1 turns it back on.
     */
    private var isLoadMore = true
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    private lateinit var mScrollListener: EndlessStaggeredViewScrollListener
    /**
     * Read from the "userID" preference; it keys the cache read, the cache write and the local
     * delete query.
     */
    private var myUserId: Int = 0
    private lateinit var missedPortalAdapter: MissedPortalAdapter
    private lateinit var missedPortalList: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView
    private lateinit var progressBottom: SpinKitView
    /**
     * Holds only list-request calls. Delete calls are never added, so cancelAllRequest leaves them
     * running. The list is emptied after each cancel pass.
     */
    private var apiRequestList = ArrayList<Call<*>>()

    /**
     * This same instance is handed to the adapter in initObject, and the fragment changes it in
     * place before notifying the adapter.
     */
    private lateinit var missedPortalBeanArrayList: ArrayList<MissedPortalBean>
    /**
     * Replaced by the adapter's own list in isDeleteAvailable. It is cleared on
     * select/deselect-all and after a successful bulk delete.
     */
    private lateinit var deletePortalArrayList: ArrayList<MissedPortalBean>
    /**
     * Select-all state. While true, rows parsed from later pages arrive already selected.
     */
    private var isSelected = false
    private lateinit var deleteLay: LinearLayout
    private lateinit var btnDelete: FloatingActionButton
    private lateinit var btnSelectAll: FloatingActionButton

    /**
     * Active only between onResume and onPause. An intent without the IS_ENABLE extra reads as
     * false and disables swipe-to-refresh.
     */
    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isSwipeToRefresh = intent.getBooleanExtra(Constant.IS_ENABLE, false)
            swipeToRefresh.isEnabled = isSwipeToRefresh
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for later string lookups and local storage access in parseJSONArray and the delete
        // callbacks.
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_missed_portal_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        // initObject must run before initIUView, because initIUView attaches the adapter that
        // initObject creates.
        initObject()
        initIUView(view)
        registerForClickEvent()

        pageNo = 1
        shimmer_recycler_view.showShimmerAdapter()
        // The cache read and the server request both start here. Cached rows are appended, and the
        // server's page 1 clears the list when its success arrives.
        getMissedPortalFromDb(context, true, myUserId, pageNo)
        getMissedPortalList(pageNo, false)
    }

    override fun initObject() {
        deletePortalArrayList = ArrayList()
        missedPortalBeanArrayList = ArrayList()
        // context!! throws if the fragment is detached; here it runs from onViewCreated, while
        // attached.
        missedPortalAdapter = MissedPortalAdapter(context!!, missedPortalBeanArrayList)
        missedPortalAdapter.setClick(videoClick)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        missedPortalList = view.findViewById<View>(R.id.missedPortalList) as RecyclerView
        Math.round(resources.getDimension(R.dimen._10sdp))
        // Two vertical spans; the endless scroll listener is built on this same manager.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        missedPortalList.layoutManager = mLayoutManager
        missedPortalList.adapter = missedPortalAdapter

        txtMessage = view.findViewById<View>(R.id.txtMessage) as TextView
        swipeToRefresh = view.findViewById<View>(R.id.swipeToRefresh) as SwipeRefreshLayout
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view) as ShimmerRecyclerView
        progressBottom = view.findViewById(R.id.progressBottom) as SpinKitView

        deleteLay = view.findViewById(R.id.deleteLay)
        btnDelete = view.findViewById(R.id.btnDelete)
        btnSelectAll = view.findViewById(R.id.btnSelectAll)

        setSwipeToRefresh()
        lazyLoading()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        btnSelectAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the select-all state and its icon, then pushes the new state onto every
                // row.
                if (isSelected) {
                    isSelected = false
                    btnSelectAll.setImageResource(R.drawable.ic_uncheck)
                } else {
                    isSelected = true
                    btnSelectAll.setImageResource(R.drawable.ic_chek)
                }
                selectDeselectFunctionality()
            }
        })

        btnDelete.setOnClickListener {
            // Index -1 tells DeleteMissedPortalApi to delete everything in deletePortalArrayList
            // instead of one row.
            DeleteMissedPortalApi(-1)
        }
    }

    private fun selectDeselectFunctionality() {
        // The fragment's delete list is emptied here, and only isDeleteAvailable fills it again.
        deletePortalArrayList.clear()
        for (i in missedPortalBeanArrayList.indices) {
            val model = missedPortalBeanArrayList[i]
            model.isSelected = isSelected
            missedPortalBeanArrayList[i] = model
        }
        if (isSelected) {
            missedPortalAdapter.selectAll()
        } else {
            missedPortalAdapter.deSelectAll()
        }
        missedPortalAdapter.notifyDataSetChanged()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Cancelled calls reach onFailure with isRequestCancel true and leave the UI
                // alone. This keeps a late response from an older page off the refreshed list.
                cancelAllRequest()
                pageNo = 1
                isLoadMore = true
                getMissedPortalList(pageNo, false)
                // Installs a fresh scroll listener instance, so nothing it tracked before the
                // refresh carries over.
                lazyLoading()
            }
        })
    }

    /**
     * Each call replaces the RecyclerView's listener, so a swipe refresh leaves only one attached.
     */
    private fun lazyLoading() {
        if (::mScrollListener.isInitialized) missedPortalList.removeOnScrollListener(mScrollListener)
        mScrollListener = object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    // The page argument is ignored and pageNo drives paging. After page 1 loads,
                    // the first trigger asks for page 2.
                    pageNo += 1
                    getMissedPortalList(pageNo, true)
                }
            }
        }
        missedPortalList.addOnScrollListener(mScrollListener)
    }

    private fun getMissedPortalList(Page: Int, isBottomLoader: Boolean) {
        // The bottom spinner shows only for scroll-triggered pages; refresh and first load rely on
        // the swipe indicator and shimmer.
        if (isBottomLoader) {
            progressBottom.visibility = View.VISIBLE
        } else {
            progressBottom.visibility = View.GONE
        }

        txtMessage.visibility = View.GONE
        val param = LinkedHashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["Page"] = "$Page"

        val api: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call = api.missedVideoList(param)
        // Kept so cancelAllRequest can abort this call on refresh or detach.
        apiRequestList.add(call)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Every outcome below stops the refresh indicator, hides the shimmer and hides the
                // bottom spinner, so no loader stays up.
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                shimmer_recycler_view.hideShimmerAdapter()

                if (status) {
                    try {
                        // Page 1 replaces the list, which also drops any rows already copied in
                        // from the local database cache, and paging follows the server from here
                        // on, not the cache's row count; later pages append.
                        if (pageNo == 1) {
                            missedPortalBeanArrayList!!.clear()
                            isLoadMore = true
                        }
                        // A body that is not a JSON object throws here, and the catch below ends
                        // the handling without parsing.
                        val objectResponse = JSONObject(fullResponse)
                        val jsonObjectData = objectResponse.optJSONObject("Data")
                        // A missing "Data" object makes jsonObjectData null, which leaves
                        // jsonArrayLive null for parseJSONArray to handle.
                        val jsonArrayLive: JSONArray? = jsonObjectData?.optJSONArray("lstUserMissedSessionList")
                        parseJSONArray(jsonArrayLive)
                    } catch (e: JSONException) {
                    }
                } else {
                    // A false status stops paging. Its message appears as a toast only while the
                    // fragment is still added.
                    isLoadMore = false
                    if (isAdded && context != null){
                        showToast(message)
                    }
                }
                progressBottom.visibility = View.GONE
            }

            override fun onResponseError(message: String) {
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                shimmer_recycler_view.hideShimmerAdapter()
                txtMessage.visibility = View.VISIBLE

                if (isAdded && context != null){
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
                progressBottom.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                // Cancelled requests, such as those from cancelAllRequest, make no UI change.
                if (isRequestCancel) {
                } else {
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    shimmer_recycler_view.hideShimmerAdapter()
                    txtMessage.visibility = View.VISIBLE

                    if (isAdded && context != null){
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                    progressBottom.visibility = View.GONE
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only the not-connected case touches the UI; a true value does nothing here.
                if (!isInternetConnected) {
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    shimmer_recycler_view.hideShimmerAdapter()
                    txtMessage.visibility = View.VISIBLE

                    if (isAdded && context != null){
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                    progressBottom.visibility = View.GONE
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a toast, and the request goes on.
                if (!isInternetFast){
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Appends one bean per array element. org.json's optInt and optString return 0 and "" for
     * missing keys, so a row without PortalID gets id 0. A null array adds nothing, but the size
     * check below still runs.
     */
    private fun parseJSONArray(jsonArray: JSONArray?) {
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                val jsonObject:JSONObject = jsonArray.getJSONObject(i)
                val model = MissedPortalBean()

                model.portalID = jsonObject.optInt("PortalID")
                model.portalCreatedTime = jsonObject.optString("PortalCreatedTime")
                model.portalName = jsonObject.optString("PortalName")
                model.userID = jsonObject.optInt("UserID")
                model.videoURL = jsonObject.optString("VideoURL")
                model.thumbPortalVideo = jsonObject.optString("ThumbPortalVideo")
                model.sessionType = jsonObject.optString("SessionType")
                model.viewCount = jsonObject.optString("ViewCount")

                // Keeps select-all consistent for rows arriving after the user chose select-all.
                if (isSelected){
                    model.isSelected = true
                }

                missedPortalBeanArrayList!!.add(model)
            }
        }

        // Checks the whole list, not this page. If page 3 returns no rows while 100 are shown, the
        // adapter is notified, the full list is stored again and isLoadMore stays true.
        if (missedPortalBeanArrayList!!.size > 0) {
            txtMessage.visibility = View.GONE
            missedPortalList.visibility = View.VISIBLE
            missedPortalAdapter!!.notifyDataSetChanged()
            val objlocaldb = LocalStorageMissedPortalList(mContext)
            // The complete accumulated list is passed with a true flag after every successful
            // page.
            objlocaldb.addDataInPMMissedPortalTable(mContext, myUserId, missedPortalBeanArrayList, true)

        } else {
            isLoadMore = false
            // The "no missed portal" text appears only for an empty first page.
            if (pageNo == 1) {
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = mContext.getString(R.string.noMissedPortal)
            }
        }
    }

    private fun downloadPortal(position: Int, isSave: Boolean) {
        // A null or empty URL makes the method do nothing. portalName!! throws if the name is
        // null.
        val portalUrl = missedPortalBeanArrayList[position].videoURL
        val portalName = missedPortalBeanArrayList[position].portalName
        if (AppUtils.isStrNotNull(portalUrl)) {
            // A non-empty result from AppUtils.downloadPortal shows the started toast; anything
            // else shows the already-downloaded toast.
            if (AppUtils.isStrNotNull(AppUtils.downloadPortal(portalUrl, portalName!!, isSave, requireContext()))) {
                showToast(resources.getString(R.string.portalStartDownloading))
            } else {
                showToast(resources.getString(R.string.portalAlreadyDownloaded))
            }
        }
    }

    var videoClick: MissedPortalAdapter.MissedPortalClick = object : MissedPortalAdapter.MissedPortalClick {
        override fun onDownload(position: Int) {
            // Downloads always pass through the write-storage permission check first.
            writeExternalStorage(position)
        }

        override fun onPlay(position: Int) {
            // Builds slider models for the whole list in list order. The tapped portal's id is
            // passed as a string extra alongside them.
            val portalId = missedPortalBeanArrayList.get(position).portalID
            val livePortalList: MutableList<PortalVideoSliderModel> = ArrayList()

            for (i in missedPortalBeanArrayList!!.indices) {
                val portalModel = missedPortalBeanArrayList!![i]
                val model: PortalVideoSliderModel = PortalVideoSliderModel()
                model.portalID = portalModel.portalID.toString()
                model.videoURL = portalModel.videoURL
                model.portalName = portalModel.portalName
                model.thumbPortalVideo = portalModel.thumbPortalVideo
                model.portalSessionType = portalModel.sessionType
                // Every model gets the current user's display name from preferences, whoever owns
                // the portal.
                model.userName = PreferenceManager.getStringPreference(requireContext(), "displayName")
                livePortalList.add(model)
            }

            val intent = Intent(context, VideoSliderViewActivity::class.java)
            intent.putExtra("portalId", "" + portalId.toString())
            // The cast selects the Serializable overload of putExtra for the list.
            intent.putExtra("livePortalList", livePortalList as Serializable)

            startActivity(intent)
        }

        override fun onDelete(position: Int) {
            DeleteMissedPortalApi(position)
        }

        override fun isDeleteAvailable(deletePortalList: ArrayList<MissedPortalBean>) {
            // Adopts the adapter's list reference directly rather than copying it.
            deletePortalArrayList = deletePortalList

            if (deletePortalArrayList!!.size > 0){
                deleteLay.visibility = View.VISIBLE
            }else{
                deleteLay.visibility = View.GONE
            }

            // The icon is checked only when every row is selected: 3 of 3 checks it, 2 of 3
            // unchecks it. With an empty list, 0 equals 0, so it shows checked.
            if (deletePortalArrayList!!.size == missedPortalBeanArrayList!!.size){
                isSelected = true
                btnSelectAll.setImageResource(R.drawable.ic_chek)
            }else{
                isSelected = false
                btnSelectAll.setImageResource(R.drawable.ic_uncheck)
            }
        }
    }

    private fun writeExternalStorage(position: Int) {
        PermissionHelper.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                // When permission must be asked, the request uses code 503 and no download starts
                // in this call.
                requestPermissions(arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 503)
            }

            override fun onPermissionAlreadyGranted() {
                downloadPortal(position, false)
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels list requests still in flight once the fragment is detached.
        cancelAllRequest()
    }

    private fun cancelAllRequest() {
        if (apiRequestList != null) {
            for (call in apiRequestList!!) {
                if (call != null) {
                    RetrofitHelper.cancelRequest(call)
                }
            }
            apiRequestList!!.clear()
        }
    }

    private fun getMissedPortalFromDb(context: Context?, isLoader: Boolean, myUserId: Int, pageNo: Int) {
        // Reads the cached page pageNo for this user; the context argument is not used, and
        // requireContext() is used instead.
        val objLocalDb = LocalStorageMissedPortalList(requireContext())
        objLocalDb.getMissedPortalFromDB(myUserId, pageNo, object : LocalStorageMissedPortalList.LocalDataBaseCallBack() {
            override fun onLoadingStart(nextPageNumber: Int) {
                // Shimmer is shown only when a loader was asked for on the first page.
                if (isLoader && pageNo == 1) {
                    shimmer_recycler_view!!.visibility = View.VISIBLE
                }
            }

            override fun onSuccessMissedPortalList(nextPageNumber: Int, arrMissedPortalList: ArrayList<MissedPortalBean>) {
                shimmer_recycler_view!!.visibility = View.GONE
                // Cached rows are appended after anything already in the list.
                missedPortalBeanArrayList!!.addAll(arrMissedPortalList)
                missedPortalAdapter!!.notifyDataSetChanged()
                // A cached page shorter than 50 rows is taken as the last page, so endless
                // scrolling stops until the server's first page turns it on again.
                if (arrMissedPortalList.size < 50) {
                    isLoadMore = false
                }
            }

            // An empty cache changes nothing, and the server response decides whether the empty
            // message shows.
            override fun onNoRecordFound() {}

            override fun onDataLoadingFinished() {
                shimmer_recycler_view!!.visibility = View.GONE
            }
        })
    }

    private fun DeleteMissedPortalApi(index: Int) {
        Logger.e(TAG, "main array size : ${missedPortalBeanArrayList!!.size}")
        Logger.e(TAG, "delete array size : ${deletePortalArrayList!!.size}")

        var sb_portalId =  StringBuilder()
        var allPortalId = ""
        // Bulk mode joins the selected ids with commas and trims the trailing one: ids 12, 40 and
        // 7 give "12,40,7". An empty selection gives "".
        if (index == -1) {
            for (i in deletePortalArrayList!!.indices) {
                val model = deletePortalArrayList!![i]
                sb_portalId.append(model.portalID.toString()).append(",")
            }

            if (sb_portalId.toString().endsWith(",")){
                sb_portalId = StringBuilder(sb_portalId.substring(0, sb_portalId.length - 1))
            }

            allPortalId = sb_portalId.toString()
        }else{
            // Single mode sends just the id of the row at that index.
            allPortalId = missedPortalBeanArrayList!!.get(index).portalID.toString()
        }

        val param = LinkedHashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["PortalId"] = "$allPortalId"
        param["Type"] = "2"

        // Logs the request parameters with AccessToken filtered out.
        Logger.e(TAG, "Delete portal hashmap:; ${param.filterKeys { it != "AccessToken" }}")
        // The blocking progress is hidden by onSuccess, onResponseError, onFailure and the
        // not-connected case.
        AppUtils.showProgress(requireContext())
        val api: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        // This call is not added to apiRequestList, so refresh and detach do not cancel it.
        val call = api.getRemovePortal(param)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    if (index == -1){
                        // Removes the rows matching the adapter-reported selection and then
                        // empties that selection.
                        missedPortalBeanArrayList.removeAll(deletePortalArrayList)
                        deletePortalArrayList.clear()
                    }else{
                        missedPortalBeanArrayList.removeAt(index)
                        missedPortalAdapter.notifyItemRemoved(index)
                    }
                    missedPortalAdapter.notifyDataSetChanged()
                    isSelected = false
                    deleteLay.visibility = View.GONE

                    // A delete that empties the list shows the empty message and asks for page 1
                    // again, which can refill the grid.
                    if (missedPortalBeanArrayList!!.size == 0) {
                        txtMessage.visibility = View.VISIBLE
                        missedPortalList.visibility = View.GONE
                        txtMessage.text = mContext.getString(R.string.noMissedPortal)

                        pageNo = 1
                        getMissedPortalList(pageNo, false)
                    }

                    // The local table is cleaned with the same id string, but only after the
                    // server reports success.
                    getDeleteFromDB(allPortalId)
                }
                // The server's message is shown whether or not the delete succeeded.
                showToast(message)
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
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast){
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    private fun getDeleteFromDB(portalId: String): Int {
        var portalId = portalId
        // Builds a WHERE clause for pm_missed_portal_list. User 5 with ids "12,40,7" gives
        // "user_id = 5 AND portal_id in  (12,40,7 )". The result of deleteRecordByCustomQuery is
        // returned, but the caller here ignores it.
        portalId = "user_id = $myUserId AND portal_id in  ($portalId )"
        Logger.d(TAG, "deletePortalFromLocal :: $portalId")

        val db = DatabaseHelper.getInstance(PortalApp.context)
        return db.deleteRecordByCustomQuery(
                "pm_missed_portal_list", portalId)
    }

    companion object {
        /**
         * Log tag shared by every Logger call in this class.
         */
        private val TAG = MissedPortalListFragment::class.java.simpleName
    }
}
