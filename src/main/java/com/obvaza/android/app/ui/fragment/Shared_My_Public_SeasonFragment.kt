/*
 * Shows a paged, pull-to-refresh list of season categories loaded from the server, and lets the
 * user open, add to, edit or delete a category. onViewCreated builds the list, adapter and
 * listeners, then performSearch fills the shared request map and asks for page 1. getSeasonList
 * posts that map with the page number and appends the parsed rows, and the scroll listener asks
 * for later pages until one comes back empty. The search, refresh, scroll and delete paths all
 * share pageNo, isLoadMore, hashMap and the list, and the adapter holds that same list, so each
 * change to it is followed by an adapter notify call.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryModel
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.SeasonCreateActivity
import com.obvaza.android.app.ui.activity.SeasonDetailViewActivity
import com.obvaza.android.app.ui.activity.SeasonListActivity
import com.obvaza.android.app.ui.adapter.SeasonCategoryAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * List rows call back through publicPortalCallBack, which routes a category owned by the signed-in
 * user to SeasonListActivity and any other category to SeasonDetailViewActivity.
 */
class Shared_My_Public_SeasonFragment : BaseFragment() {
    /**
     * Backing list shared with the adapter; it is only cleared and appended in place, never
     * reassigned after initObject, so the adapter always sees the current rows.
     */
    internal lateinit var seasonCategoryModelArrayList: ArrayList<SeasonCategoryModel>
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var recyclerViewSearchResult: RecyclerView
    private lateinit var shimmerForYou: ShimmerFrameLayout
    private val TAG = Shared_My_Public_SeasonFragment::class.java.simpleName
    private lateinit var txtMessage: TextView
    private lateinit var seasonCategoryAdapter: SeasonCategoryAdapter
    /**
     * Last page requested; page 1 marks a fresh load, and the empty-result and error handling
     * treat it differently from later pages.
     */
    private var pageNo = 1
    internal lateinit var searchType: String
    /**
     * Cleared once a page returns no rows, which stops the scroll listener from asking for more;
     * refresh sets it back to true.
     */
    private var isLoadMore = true
    /**
     * Fixed value, so the SearchText entry sent with every request never changes.
     */
    private val searchName = ""
    /**
     * Request parameters reused across all page requests: performSearch sets the search keys, and
     * getSeasonList overwrites AccessToken and Page on each call.
     */
    private lateinit var hashMap: LinkedHashMap<String, String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frgment_search_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initObject creates the list and adapter that initIUView attaches to the
        // RecyclerView, and searchType is set before performSearch copies it into the request map.
        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()

        searchType = getString(R.string.search_Public)
        performSearch()
    }

    override fun initObject() {
        hashMap = LinkedHashMap()
        seasonCategoryModelArrayList = ArrayList()
        // publicPortalCallBack is a property set when the fragment object is built, so it already
        // exists when it is handed to the adapter here.
        seasonCategoryAdapter = SeasonCategoryAdapter(activity!!, seasonCategoryModelArrayList)
        seasonCategoryAdapter.setPublicPortalCallBack(publicPortalCallBack)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        txtMessage = view.findViewById(R.id.txtMessage)
        shimmerForYou = view.findViewById<View>(R.id.shimmerForYou) as ShimmerFrameLayout
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerViewSearchResult = view.findViewById(R.id.recyclerViewSearchResult)
        recyclerViewSearchResult.setLayoutManager(LinearLayoutManager(activity))
        recyclerViewSearchResult.setAdapter(seasonCategoryAdapter)
        lazyLoading()
        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh resets to a clean page-1 load: the list is emptied and the adapter
                // notified before the request, and isLoadMore is re-enabled in case an earlier
                // empty page stopped paging.
                isLoadMore = true
                seasonCategoryModelArrayList.clear()
                seasonCategoryAdapter.notifyDataSetChanged()
                pageNo = 1
                getSeasonList(pageNo, hashMap)
                // Re-registers the scroll listener, replacing the old instance along with any
                // state it had built up.
                lazyLoading()
            }
        })
    }

    private fun lazyLoading() {
        // Clearing first keeps exactly one endless-scroll listener on the view, so repeated calls
        // do not multiply page requests.
        recyclerViewSearchResult.clearOnScrollListeners()
        recyclerViewSearchResult.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The field is advanced before the request, so with pages 1 and 2 loaded the
                    // next scroll asks for page 3; if page 3 is empty, isLoadMore turns false and
                    // pageNo stays at 3 until a refresh or search resets it.
                    pageNo++
                    getSeasonList(pageNo, hashMap)
                }
            }
        })
    }

    private fun performSearch() {
        // Starts a fresh page-1 search; the shimmer placeholder stays visible until the first
        // response hides it.
        hideSoftKeyBoard(activity)
        pageNo = 1
        seasonCategoryModelArrayList.clear()
        seasonCategoryAdapter.notifyDataSetChanged()
        // These two entries stay in hashMap for every later page and refresh request, because
        // getSeasonList only adds AccessToken and Page.
        hashMap["SearchText"] = searchName
        hashMap["SearchByType"] = searchType
        shimmerForYou.visibility = View.VISIBLE
        getSeasonList(pageNo, hashMap)
    }

    private fun getSeasonList(pageNo: Int, hashMap: LinkedHashMap<String, String>) {
        // The passed map is the shared field, so these writes replace the token and page left
        // there by the previous call.
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Page"] = pageNo.toString()
        // Hides any earlier empty or error message before the new request; the callbacks show it
        // again if needed.
        txtMessage.visibility = View.GONE

        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).listLatestSeasonCategory(hashMap)

        // Inside these callbacks pageNo is this call's parameter, not the field, so each response
        // is judged by the page it requested even if scrolling has moved the field on since.
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The shimmer and refresh spinner are stopped on every success response, whether
                // or not the server reports status true.
                AppUtils.hideShimmer(shimmerForYou)
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        Logger.d("Response_Season", fullResponse)
                        val dataArray = parseJSONObject(jsonObject)
                        // A page-1 response replaces whatever the list holds instead of appending
                        // to it.
                        if (pageNo == 1) {
                            seasonCategoryModelArrayList.clear()
                        }
                        // Example: page 1 with 10 rows shows them and keeps paging on; a later
                        // page with 0 rows only stops paging, while page 1 with 0 rows hides the
                        // list and shows the currentlyUnavailable message.
                        if (dataArray != null && dataArray.size > 0) {
                            recyclerViewSearchResult.visibility = View.VISIBLE
                            seasonCategoryModelArrayList.addAll(dataArray)
                            seasonCategoryAdapter.notifyDataSetChanged()
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                txtMessage.visibility = View.VISIBLE
                                recyclerViewSearchResult.visibility = View.GONE
                                txtMessage.text = resources.getString(R.string.currentlyUnavailable)
                            }
                        }
                    } catch (e: JSONException) {

                    }

                } else {
                    // A status of false shows the error text for any page and hides the list,
                    // including rows already loaded.
                    txtMessage.visibility = View.VISIBLE
                    recyclerViewSearchResult.visibility = View.GONE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Reads items from Data.category_list; a missing Data or category_list gives an empty
            // list, absent fields take the optInt and optString defaults, and a list is always
            // returned, never null.
            private fun parseJSONObject(dataObject: JSONObject?): ArrayList<SeasonCategoryModel>? {
                val tempArrayList = ArrayList<SeasonCategoryModel>()
                if (dataObject != null) {
                    val singleDataObject = dataObject.optJSONObject("Data")
                    val categoryArray = singleDataObject?.optJSONArray("category_list")

                    if (categoryArray != null) {
                        for (j in 0 until categoryArray.length()) {
                            val categoryObject = categoryArray.optJSONObject(j)
                            val bean = SeasonCategoryModel()
                            bean.categoryId = categoryObject.optInt("CategoryId")
                            bean.categoryName = categoryObject.optString("CategoryName")
                            bean.categoryMode = categoryObject.optString("CategoryMode")
                            bean.categoryDescription = categoryObject.optString("CategoryDescription")
                            bean.coverImage = categoryObject.optString("CoverImage")
                            bean.seasonCount = categoryObject.optInt("SeasonCount")
                            bean.userId = categoryObject.optInt("UserId")
                            bean.colorCode = categoryObject.optString("colorCode")
                            tempArrayList.add(bean)
                        }
                    }
                }

                return tempArrayList
            }

            override fun onResponseError(message: String) {
                // Errors on later pages are ignored, so rows already shown stay in place; only a
                // failed first page replaces the content with a message.
                if (pageNo == 1) {
                    AppUtils.hideShimmer(shimmerForYou)
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    txtMessage.visibility = View.VISIBLE
                    // The isAdded check guards only the resources lookup, which needs an attached
                    // fragment; the views above are changed without it.
                    if (isAdded && activity != null) {
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNo == 1) {
                    AppUtils.hideShimmer(shimmerForYou)
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    txtMessage.visibility = View.VISIBLE
                    if (isAdded && activity != null) {
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only a lost connection is handled; a true value does nothing here.
                if (!isInternetConnected) {
                    if (pageNo == 1) {
                        AppUtils.hideShimmer(shimmerForYou)
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        txtMessage.visibility = View.VISIBLE
                        if (isAdded && activity != null) {
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only produces a toast and does not change the list.
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    var publicPortalCallBack: SeasonCategoryAdapter.SeasonCallBack = object : SeasonCategoryAdapter.SeasonCallBack {
        override fun onClick(categoryID: Int, catMod: String?, userId: Int, position: Int) {
            // Ownership is decided by comparing the row's userId with the stored "userID"
            // preference; the owner's screen is opened for a result, while the detail screen also
            // receives the current searchType.
            if (userId == PreferenceManager.getIntPreference(requireContext(), "userID")) {
                val seasonListIntent = Intent(context, SeasonListActivity::class.java)
                seasonListIntent.putExtra("categoryId", categoryID)
                seasonListIntent.putExtra("sessionType", catMod)
                // position indexes the shared list, so it must match the row's current index in
                // the adapter.
                seasonListIntent.putExtra("categoryName", seasonCategoryModelArrayList[position].categoryName)
                seasonListIntent.putExtra("category Mode", catMod)
                seasonListIntent.putExtra("category cover", seasonCategoryModelArrayList[position].coverImage)
                startActivityForResult(seasonListIntent, 115)
            } else {
                val intent = Intent(activity, SeasonDetailViewActivity::class.java)
                intent.putExtra("CategoryId", categoryID)
                intent.putExtra("searchType", searchType)
                intent.putExtra("sessionType", catMod)
                startActivity(intent)
            }
        }

        override fun addSeason(categoryId: String?, categoryList: ArrayList<SeasonCategoryModel>?, position: Int, categoryName: String?) {
            val intentObj = Intent(activity, SeasonCreateActivity::class.java)
            intentObj.putExtra("categoryId", categoryId)
            // categoryList is force-unwrapped, so the adapter must pass a non-null list to this
            // callback.
            intentObj.putExtra("sessionType", categoryList!![position].categoryMode)
            intentObj.putExtra("categoryName", categoryName)
            startActivityForResult(intentObj, 115)
        }

        override fun editCategory(position: Int, bean: SeasonCategoryModel?) {
            val intent = Intent(activity, SeasonCategoryActivity::class.java)
            intent.putExtra("categoryDetails", Gson().toJson(bean))
            startActivityForResult(intent, 115)
        }

        override fun deleteCategory(categoryId: String?, position: Int) {

            // The delete request is sent only after the user confirms in the dialog.
            AlertHelper.showAlertDialogOKCancel(activity, resources.getString(R.string.deleteCategory), resources.getString(R.string.CategoryDeleteConfirmation), true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    deleteCategoryApi(position)
                }
            })

        }
    }

    internal fun deleteCategoryApi(position: Int) {
        // The id is read from the list at position rather than taken from the callback's
        // categoryId, so position must still point at the chosen row when the user confirms.
        val categoryId = seasonCategoryModelArrayList[position].categoryId.toString()
        AppUtils.showProgress(requireContext())
        // A local map separate from the paging hashMap field, so deleting does not alter the
        // search parameters.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["CategoryId"] = categoryId

        val call = ApiClient.getClient().create(APIInterface::class.java).deleteCategory(hashMap)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    showToast(message)
                    // After the removal, notifyItemRangeChanged rebinds the rows from position
                    // onward against the shorter list; deleting index 2 of 5, for example, moves
                    // the old rows 3 and 4 to indexes 2 and 3.
                    seasonCategoryAdapter.notifyItemRemoved(position)
                    seasonCategoryModelArrayList.removeAt(position)
                    seasonCategoryAdapter.notifyItemRangeChanged(position, seasonCategoryAdapter.itemCount)
                    // The progress dialog is hidden on both branches; when the last row is gone,
                    // the no_category_post string is shown after HTML parsing.
                    if (seasonCategoryModelArrayList.size > 0) {
                        txtMessage.visibility = View.GONE
                        AppUtils.hideProgressDialog()
                    } else {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = Html.fromHtml(getString(R.string.no_category_post))
                        AppUtils.hideProgressDialog()
                    }
                } else {
                    AppUtils.hideProgressDialog()
                    showToast(message)
                }
            }


            // Server and transport errors only show a toast; the row stays in the list.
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
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }
}
