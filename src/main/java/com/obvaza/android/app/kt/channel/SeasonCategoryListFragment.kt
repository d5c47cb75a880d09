/*
 * Shows the signed-in user's season categories as a paged list loaded from the server, with
 * swipe-to-refresh, endless-scroll paging, multi-select deletion and links to the create, edit and
 * season screens. onViewCreated runs initObject, initIUView and registerForClickEvent in that
 * order, because each step uses objects or views the previous one set up, then requests page 1.
 * getSeasonCategoryList fills getCategoryList, which the adapter draws after each notify call;
 * pageNo and isLoadMore decide which page the scroll listener asks for next. deleteCategoryApi
 * removes categories on the server, then from the list and the local database. Each request is
 * recorded in apiRequestList so onDetach can cancel it, and every launched screen returns with
 * code 115, which reloads page 1.
 */
package com.obvaza.android.app.kt.channel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.modal.SeasonCategoryList
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.SeasonCreateActivity
import com.obvaza.android.app.ui.activity.SeasonListActivity
import com.obvaza.android.app.ui.adapter.SeasonCategoryListAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageSeasonCategoryList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SeasonCategoryListFragment : BaseFragment {
    /**
     * Category rows handed to the adapter in initObject; code here changes this list and then
     * calls notify on the adapter.
     */
    private var getCategoryList: ArrayList<SeasonCategoryBean>? = null
    private lateinit var portalList: RecyclerView
    private var seasonListAdapter: SeasonCategoryListAdapter? = null
    private lateinit var fab: FloatingActionButton
    /**
     * Page number of the latest list request, starting at 1; onLoadMore raises it, refresh and
     * activity results set it back to 1, and rollBackPage lowers it after a failure.
     */
    private var pageNo: Int = 1
    /**
     * Set to false by a successful page with no records, which stops onLoadMore from asking for
     * more; a refresh or a non-empty page sets it back to true.
     */
    private var isLoadMore: Boolean = true
    private var scrollListener: EndlessRecyclerOnScrollListener? = null

    private var context: Context? = null
    /**
     * Every list and delete call is added here so cancelAllRequest can cancel it; it is null after
     * detach, so the later ?.add calls do nothing.
     */
    private var apiRequestList: ArrayList<Call<*>>? = ArrayList()
    private var txtMessage: TextView? = null
    private var seasonCategoryList: SeasonCategoryList? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var scrollView: NestedScrollView? = null
    private var progressBottom: SpinKitView? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null
    private var myUserId: Int = 0

    /**
     * Only the one-argument constructor sets this; initIUView shows the add button when it is true
     * and hides it otherwise.
     */
    private var isFabVisible = false

    /*to delete season categories*/
    private var deleteLay: LinearLayout? = null
    private var btnDelete: FloatingActionButton? = null
    private var btnSelectAll: FloatingActionButton? = null
    /**
     * State of the select-all toggle; btnSelectAll flips it and isDeleteAvailable sets it again
     * from the adapter's current selection.
     */
    private var isSelected: Boolean = false

    /**
     * Categories the adapter reports as selected through isDeleteAvailable; deleteCategoryApi(-1)
     * deletes these.
     */
    internal var deleteSeasonList: ArrayList<SeasonCategoryBean>? = null


    /**
     * With the no-argument constructor isFabVisible stays false, so the add button is hidden.
     */
    @SuppressLint("ValidFragment")
    constructor()
    @SuppressLint("ValidFragment")
    constructor(isFabVisible:Boolean){
        this.isFabVisible = isFabVisible
    }


    /**
     * The context is kept until onDetach sets it to null, so the context!! calls here only work
     * while the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_seasoncategory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored user id is used later in deleteFromDB to limit local deletes to this user's
        // rows.
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        registerForClickEvent()
        shimmer_recycler_view!!.showShimmerAdapter()
        pageNo = 1
        getSeasonCategoryList(1, false, false)
    }

    /**
     * Runs on every view creation, so a recreated view starts with an empty list, a new adapter
     * and a new request list.
     */
    override fun initObject() {
        getCategoryList = ArrayList()
        apiRequestList = ArrayList()
        seasonListAdapter = SeasonCategoryListAdapter(context!!, getCategoryList,seasonCategoryClick)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        portalList = view.findViewById<View>(R.id.portalList) as RecyclerView
        // The adapter has to be set before lazyLoading attaches the paging listener to this
        // RecyclerView.
        portalList.layoutManager = LinearLayoutManager(context)
        portalList.adapter = seasonListAdapter
        txtMessage = view.findViewById<View>(R.id.txtMessage) as TextView?
        swipeToRefresh = view.findViewById<View>(R.id.swipeToRefresh) as SwipeRefreshLayout?
        scrollView = view.findViewById<View>(R.id.scrollView) as NestedScrollView?
        shimmer_recycler_view = view.findViewById<View>(R.id.shimmer_recycler_view) as ShimmerRecyclerView?
        progressBottom = view.findViewById<View>(R.id.progressBottom) as SpinKitView?
        fab = view.findViewById<View>(R.id.fab) as FloatingActionButton
        /*to delete season categories*/
        deleteLay = view.findViewById<View>(R.id.deleteLay) as LinearLayout?
        btnDelete = view.findViewById<View>(R.id.btnDelete) as FloatingActionButton?
        btnSelectAll = view.findViewById<View>(R.id.btnSelectAll) as FloatingActionButton?
        lazyLoading()
        setSwipeToRefresh()
        // The add button shows only when the fragment was built with isFabVisible set to true.
        if(isFabVisible){
            fab.visibility=View.VISIBLE
        }else{
            fab.visibility=View.GONE
        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        fab.setOnClickListener(this)
        txtMessage!!.setOnClickListener(this)
        btnDelete!!.setOnClickListener(this)
        btnSelectAll!!.setOnClickListener(this)
        AppUtils.floatingButtonHideShow(portalList, fab)
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered here and unregistered in onPause, so it only reacts while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)
    }

    /**
     * Turns swipe-to-refresh on only when the "isScrolltop" extra reads "true", ignoring case; any
     * other value turns it off, so a pull gesture elsewhere in the list does not start a refresh.
     */
    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            swipeToRefresh!!.isEnabled = intent.extras!!.get("isScrolltop").toString().equals("true", ignoreCase = true)
        }
    }

    // Set on Swipe to refresh listener
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The layout stays frozen while the list is cleared and reloaded; a page-1 success
                // or any failure callback unfreezes it.
                portalList.setLayoutFrozen(true)
                isLoadMore = true
                getCategoryList!!.clear()
                pageNo = 1
                // is_from_swipe is true, so the shimmer is not shown and the refresh spinner is
                // the only loading sign.
                getSeasonCategoryList(pageNo, false, true)
                // Each refresh replaces the scroll listener with a fresh one, so only one listener
                // fires onLoadMore.
                lazyLoading()
            }
        })
    }

    private fun lazyLoading() {
        // Removes the previous listener first so that paging events are not handled twice.
        scrollListener?.let { portalList.removeOnScrollListener(it) }
        portalList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Paging goes on only while the last page returned records; pageNo is bumped
                // before the request and rolled back if the request fails, so the next scroll asks
                // for that page again.
                if (isLoadMore) {
                    pageNo += 1
                    getSeasonCategoryList(pageNo, false, false)
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Rolls back only pages after the first, and only if no later page was requested in the
     * meantime. Example: page 3 fails while pageNo is 3, so pageNo becomes 2 and the listener's
     * loading state is set again; if pageNo had already moved on to 4, nothing changes.
     */
    private fun rollBackPage(failedPage: Int) {
        if (failedPage > 1 && pageNo == failedPage) {
            pageNo = failedPage - 1
            scrollListener?.setLoading(true)
        }
    }

    /**
     * The pageNo parameter hides the field of the same name, so the callbacks below see the page
     * this request asked for, not the current field value.
     */
    private fun getSeasonCategoryList(pageNo: Int, isBottomLoader: Boolean, is_from_swipe: Boolean) {
        if (isBottomLoader)
            progressBottom!!.visibility = View.VISIBLE
        else
            progressBottom!!.visibility = View.GONE
        // The shimmer placeholder is shown only for a first-page load that was not started by a
        // swipe.
        if (!is_from_swipe && pageNo==1)
            shimmer_recycler_view!!.showShimmerAdapter()
        txtMessage!!.visibility = View.GONE
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // The page number is sent to the server as a decimal string, for example "3".
        params["Page"] = "" + pageNo
        val call = ApiClient.getClient().create(APIInterface::class.java).seasonCategoryList(params)
        try {
            apiRequestList?.add(call)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // This runs before the status check, so a page-1 response with status false still
                // empties the list and ends the loading state.
                if (pageNo == 1) {
                    if (seasonCategoryList != null) {
                        if (seasonCategoryList!!.getCategoryArrayList()!!.size > 0) {
                            seasonCategoryList!!.getCategoryArrayList()!!.clear()
                        }
                    }
                    if (getCategoryList != null) {
                        if (getCategoryList!!.size > 0) {
                            getCategoryList!!.clear()
                        }
                        seasonListAdapter!!.notifyDataSetChanged()
                    }
                    // Stops the refresh spinner and unfreezes the layout that onRefresh froze.
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false
                    portalList.setLayoutFrozen(false)
                    shimmer_recycler_view!!.hideShimmerAdapter()
                }

                if (status) {
                    try {
                        // Expects the response shape {"Data":{"category_list":[...]}}; if a key is
                        // missing a JSONException is thrown, and it is caught with nothing shown.
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getJSONObject("Data")
                        val jsonArray = data.getJSONArray("category_list")
                        val seasonLists = parseJSONObject(jsonArray)

                        // A non-empty page is appended and paging continues; an empty page stops
                        // paging, and on page 1 it shows the no-category text, which onClick uses
                        // as a tap target.
                        if (seasonLists.size > 0) {
                            txtMessage!!.visibility = View.GONE
                            portalList.visibility = View.VISIBLE
                            getCategoryList!!.addAll(seasonLists)
                            seasonListAdapter!!.notifyDataSetChanged()
                            isLoadMore = true
                        } else {
                            isLoadMore = false /* if found empty means no more records available for load */

                            if (pageNo == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = Html.fromHtml(getString(R.string.no_category_post))
                            }
                        }
                    } catch (ex: JSONException) {
                    }

                }
                // The bottom spinner is hidden after every success, whatever the status.
                progressBottom!!.visibility = View.GONE
            }

            // Builds one bean per array element. optString returns its default for a missing field
            // instead of throwing, so one incomplete object does not stop the whole page.
            private fun parseJSONObject(jsonArray: JSONArray?): ArrayList<SeasonCategoryBean> {
                val categoryList = ArrayList<SeasonCategoryBean>()
                if (jsonArray != null) {
                    val jArray = jsonArray
                    for (i in 0 until jArray.length()) {
                        val jObj = jArray.optJSONObject(i)
                        val category = SeasonCategoryBean()
                        category.userId = jObj.optString("UserId")
                        category.categoryName = jObj.optString("CategoryName")
                        category.categoryId = jObj.optString("CategoryId")
                        category.categoryDescription = jObj.optString("CategoryDescription")
                        category.coverImage = jObj.optString("CoverImage")
                        category.categoryMode = jObj.optString("CategoryMode")
                        category.subMode = jObj.optString("SubMode")
                        category.seasonCount = jObj.optString("SeasonCount")
                        category.colorCode = jObj.optString("colorCode")

                        categoryList.add(category)
                    }
                }
                return categoryList
            }

            // Clears every loading sign, rolls back the page that failed and shows the
            // server-error text in the message view.
            override fun onResponseError(message: String) {
                progressBottom!!.visibility = View.GONE
                shimmer_recycler_view!!.hideShimmerAdapter()
                portalList.setLayoutFrozen(false)
                rollBackPage(pageNo)
                if (swipeToRefresh!!.isRefreshing)
                    swipeToRefresh!!.isRefreshing = false
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                // Cancelled calls, such as those cancelled in onDetach, are ignored, so no view is
                // touched after the fragment has gone.
                if (!isRequestCancel) {
                    progressBottom!!.visibility = View.GONE
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    portalList.setLayoutFrozen(false)
                    rollBackPage(pageNo)
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Works like the failure path, but shows the no-connection text instead.
                if (!isInternetConnected) {
                    progressBottom!!.visibility = View.GONE
                    shimmer_recycler_view!!.hideShimmerAdapter()
                    portalList.setLayoutFrozen(false)
                    rollBackPage(pageNo)
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                // A slow connection only shows a toast; the request still goes ahead.
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /*Delete season category api start here.*/
    internal fun deleteCategoryApi(position: Int) {
        var cateId = StringBuilder()
        val allCategoryId: String
        if (position == -1) {

            // Delete multiple season categories here

            for (i in deleteSeasonList!!.indices) {
                cateId.append(deleteSeasonList!![i].categoryId).append(",")
            }

            if (cateId.toString().endsWith(",")) {
                cateId = StringBuilder(cateId.substring(0, cateId.length - 1))
            }
            allCategoryId = cateId.toString()

        } else {

            // Delete single season category here
            allCategoryId = getCategoryList!![position].categoryId

        }

        // The progress dialog stays up until one of the callbacks below hides it.
        AppUtils.showProgress(requireContext())
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["CategoryId"] = allCategoryId


        val call = ApiClient.getClient().create(APIInterface::class.java).deleteCategory(params)
        apiRequestList?.add(call)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    showToast(message)

                    if (position == -1) {
                        // Remove every deleted category from the list
                        val deletedIds = allCategoryId.split(",")
                        // Each row whose id appears in the sent id string is removed, whatever its
                        // position in the list.
                        getCategoryList!!.removeAll { it.categoryId in deletedIds }
                        seasonListAdapter!!.notifyDataSetChanged()
                    } else {
                        // Removal is announced before the item is dropped, and the range change
                        // that follows rebinds later rows so their positions match the shorter
                        // list.
                        seasonListAdapter!!.notifyItemRemoved(position)
                        getCategoryList!!.removeAt(position)
                        seasonListAdapter!!.notifyItemRangeChanged(position, seasonListAdapter!!.itemCount)
                    }

                    // If the delete leaves the list empty, the no-category message is shown in its
                    // place.
                    if (getCategoryList!!.size > 0) {
                        txtMessage!!.visibility = View.GONE
                        AppUtils.hideProgressDialog()
                    } else {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = Html.fromHtml(context!!.getString(R.string.no_category_post))
                        AppUtils.hideProgressDialog()
                    }

                    // The local cache is cleared with the same comma-separated ids that were sent
                    // to the server.
                    deleteFromDB(allCategoryId)
                } else {
                    // When the status is false the list stays as it is and only the server's
                    // message is shown.
                    AppUtils.hideProgressDialog()
                    showToast(message)
                }
            }

            // Errors leave the list as it is and show a toast.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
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
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Requests are cancelled before the context is dropped, since the cancelled calls' callbacks
     * must not run view code.
     */
    override fun onDetach() {
        super.onDetach()
        // Cancel all api request
        cancelAllRequest()
        context = null
    }

    /**
     * Any exception while cancelling is ignored, and the list is then set to null; initObject
     * makes a new one the next time the view is created.
     */
    private fun cancelAllRequest(){
        try {
            for (call in apiRequestList!!){
                if (call != null)
                    RetrofitHelper.cancelRequest(call)
            }
        } catch (ex: Exception){}
        apiRequestList = null
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Request code 115 makes onActivityResult reload the list when the screen returns
            // RESULT_OK.
            R.id.fab -> startActivityForResult(Intent(getActivity(), SeasonCategoryActivity::class.java), 115)
            // The message view opens the add screen only when it shows the no-category text,
            // compared by the plain text of that HTML string and ignoring case; error texts do
            // nothing when tapped.
            R.id.txtMessage -> if (txtMessage!!.text.toString().equals(Html.fromHtml(getString(R.string.no_category_post)).toString(), ignoreCase = true))
                startActivityForResult(Intent(getActivity(), SeasonCategoryActivity::class.java), 115)
            // Deletes the categories that the adapter last reported as selected.
            R.id.btnDelete -> deleteCategoryApi(-1)
            R.id.btnSelectAll -> {
                isSelected = !isSelected
                if (isSelected) {
                    btnSelectAll!!.setImageResource(R.drawable.ic_chek)
                } else {
                    btnSelectAll!!.setImageResource(R.drawable.ic_uncheck)
                }
                selectDeselectFunctionality()
            }
        }
    }

    /**
     * Empties deleteSeasonList, sets each bean's flag to the toggle state, and tells the adapter
     * to select or clear every row; within this class the list is refilled only through
     * isDeleteAvailable.
     */
    private fun selectDeselectFunctionality() {
        deleteSeasonList!!.clear()
        for (i in getCategoryList!!.indices) {
            val portalData = getCategoryList!![i]
            portalData.isSelected = isSelected
            getCategoryList!![i] = portalData
        }

        if (isSelected) {
            seasonListAdapter!!.selectAll()
        } else {
            seasonListAdapter!!.deSelectAll()
        }

        seasonListAdapter!!.notifyDataSetChanged()
    }

    /*Click event for season category selection*/
    var seasonCategoryClick : SeasonCategoryListAdapter.SeasonCategoryClick = object  : SeasonCategoryListAdapter.SeasonCategoryClick{
        // The list holds the signed-in user's own categories, so a row opens its editable season list.
        override fun redirectToSeasonList(categoryId: String?, categoryList: ArrayList<SeasonCategoryBean>?, categoryMode: String?, categoryName: String?, position: Int) {
            val seasonListIntent = Intent(getActivity(), SeasonListActivity::class.java)
            seasonListIntent.putExtra("categoryId", categoryId)
            seasonListIntent.putExtra("sessionType", categoryMode)
            seasonListIntent.putExtra("categoryName", categoryName)
            seasonListIntent.putExtra("category Mode", categoryMode)
            // The cover image comes from the list entry at the given position, not from a separate
            // argument.
            seasonListIntent.putExtra("category cover", categoryList!![position].coverImage)
            startActivityForResult(seasonListIntent, 115)
        }
        override fun editCategory(position: Int, bean: SeasonCategoryBean?) {
            val intent = Intent(getActivity(), SeasonCategoryActivity::class.java)
            // The whole bean is sent as Gson JSON under "categoryDetails" for the edit screen.
            intent.putExtra("categoryDetails", Gson().toJson(bean))
            startActivityForResult(intent, 115)
        }
        // categoryId is ignored; the row is deleted by its position in getCategoryList.
        override fun deleteCategory(categoryId: String?, position: Int) = deleteCategoryApi(position)
        override fun addSeason(categoryId: String, categoryList: ArrayList<SeasonCategoryBean>?, position: Int, categoryName: String?) {
            val intentObj = Intent(getActivity(), SeasonCreateActivity::class.java)
            intentObj.putExtra("categoryId", categoryId)
            // The session type comes from the mode of the list entry at position.
            intentObj.putExtra("sessionType", categoryList!![position].categoryMode)
            intentObj.putExtra("categoryName", categoryName)
            startActivityForResult(intentObj, 115)
        }
        // With an empty selection the delete bar is swapped out for the add button, and with any
        // selection the other way round. The select-all icon is checked only when the selection
        // covers every loaded row: with 5 loaded, 5 selected shows it checked and 4 shows it
        // unchecked.
        override fun isDeleteAvailable(deleteCategoryList: ArrayList<SeasonCategoryBean>?) {
            /*get selected season list here*/
            deleteSeasonList = deleteCategoryList
            if(deleteSeasonList!!.isEmpty()){
                deleteLay!!.visibility= View.GONE
                fab.visibility= View.VISIBLE
            }else{
                fab.visibility= View.GONE
                deleteLay!!.visibility= View.VISIBLE
                if(deleteSeasonList!!.size== getCategoryList!!.size){
                    isSelected=true
                    btnSelectAll!!.setImageResource(R.drawable.ic_chek)
                }else {
                    btnSelectAll!!.setImageResource(R.drawable.ic_uncheck)
                    isSelected=false
                }
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, and other request codes, leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                115 -> {
                    // Season category added
                    portalList.visibility= View.GONE
                    shimmer_recycler_view!!.showShimmerAdapter()
                    getCategoryList!!.clear()
                    pageNo=1
                    getSeasonCategoryList(1,false,false)
                }
            }
        }
    }

    /**
     * get the season category list data from local storage
     */
    private fun getSeasonCategoryListFromDB(context: Context, isLoader: Boolean, myUserId: Int, pageNo: Int) {
        LocalStorageSeasonCategoryList(context).getSeasonCategoryFromDB(myUserId, pageNo, object : LocalStorageSeasonCategoryList.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                // The shimmer is shown only when the caller asks for a loader and the first page
                // is being loaded.
                if (isLoader && pageNo == 1)
                    shimmer_recycler_view!!.showShimmerAdapter()
            }

            override fun onSuccessSeasonCategoryList(pageNumber: Int, categoryArrayList: ArrayList<SeasonCategoryBean>) {
                shimmer_recycler_view!!.hideShimmerAdapter()
                getCategoryList!!.addAll(categoryArrayList)
                seasonListAdapter!!.notifyDataSetChanged()
                if (categoryArrayList.size < 50)
                    this@SeasonCategoryListFragment.isLoadMore = false
            }

            override fun onNoRecordFound() {

            }

            override fun onDataLoadingFinished() {
                shimmer_recycler_view!!.hideShimmerAdapter()

            }
        })
    }

    /**
     * to delete season category from local storage when delete category successfully
     * @param categoryId : season category delete
     */
    private fun deleteFromDB(categoryId: String): Int {
        val idList = categoryId.split(",").joinToString(",") { DatabaseUtils.sqlEscapeString(it.trim()) }
        val where = "user_id = " + myUserId + " AND category_id in ( $idList ) "
        Logger.d(TAG, "deletePortalFromLocal :: $where")

        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery("pm_season_category_list", where)
    }

    companion object {
        /**
         * Tag used for Logger output from this class.
         */
        private val TAG = SeasonCategoryListFragment::class.java.simpleName
    }
}
