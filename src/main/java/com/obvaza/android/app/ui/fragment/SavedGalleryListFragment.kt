/*
 * Shows the user's saved gallery posts in a two-column staggered grid, loaded page by page from
 * the server. onViewCreated runs initObject, then initIUView, then requests page 1 with the
 * shimmer placeholder. Scrolling near the end asks for the next page, while swipe-to-refresh and
 * returning from SavedPostActivity both restart at page 1. The fields pageNo, isLoadMore and
 * allGalleryList are shared by all of these paths. The adapter holds the same list instance as
 * allGalleryList, so every load changes that list in place and then calls notifyDataSetChanged.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryGridBean
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.ui.activity.SavedPostActivity
import com.obvaza.android.app.ui.adapter.SavedArchiveGalleryAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorageGalleryGridList
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * initObject must run before initIUView, because initIUView attaches userGalleryAdapter, which is
 * lateinit and would throw if still unset.
 */
class SavedGalleryListFragment : BaseFragment() {
    private lateinit var recyclerGallery: RecyclerView
    private lateinit var shimmerGallery: ShimmerFrameLayout
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    private var myUserId = 0
    private var IS_FRIEND_GALLERY = false
    private lateinit var userGalleryAdapter: SavedArchiveGalleryAdapter
    /**
     * The next page to request, starting at 1. onLoadMore raises it before each request, and
     * refresh or a return from SavedPostActivity sets it back to 1.
     */
    private var pageNo = 1
    /**
     * Cleared when a page comes back with an empty list, which stops further onLoadMore requests.
     * For example, if page 4 is empty, pageNo stays 4 and scrolling fetches nothing more until a
     * refresh sets this back to true.
     */
    private var isLoadMore = true
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private var isSelected = false
    private lateinit var txtMessage: TextView
    /**
     * Holds items picked for deletion. DeleteSavedGalleryApi sends their galleryIds and, on
     * success, removes them from allGalleryList.
     */
    private val deleteSavedGalleryList: MutableList<GridListBean> = ArrayList()

    companion object {
        private val TAG = SavedGalleryListFragment::class.java.simpleName
    }

    /**
     * initObject replaces this with a new list and hands that instance to the adapter. Later loads
     * use clear and addAll on it rather than reassigning it, so the adapter keeps seeing the same
     * data.
     */
    private var allGalleryList: MutableList<GridListBean> = ArrayList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_arcieve_gallery_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read from the "userID" preference before the list objects and views are built.
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        registerForClickEvent()
        // Fields outlive the view, so a recreated view would otherwise keep the page number from
        // its last scroll.
        pageNo = 1
        getSavedGalleryListAPI(pageNo, true)

    }

    override fun initObject() {
        super.initObject()
        allGalleryList = ArrayList()
        // The adapter receives the list instance itself, cast to ArrayList, so changes to
        // allGalleryList show up after notifyDataSetChanged.
        userGalleryAdapter = SavedArchiveGalleryAdapter(
            requireActivity() as Activity,
            allGalleryList as ArrayList<GridListBean>, "All Gallery"
        )
        // galleryCallBack is a property initializer, so it already exists when the fragment is
        // constructed, before this call.
        userGalleryAdapter.setCallback(galleryCallBack, false, IS_FRIEND_GALLERY)

    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        shimmerGallery = view.findViewById(R.id.shimmerGallery)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerGallery = view.findViewById(R.id.recyclerGallery)
        // Two vertical spans; onLoadMore is driven by this same manager through
        // EndlessStaggeredViewScrollListener.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerGallery.layoutManager = mLayoutManager
        val spacing = resources.getDimension(R.dimen._2sdp)
        val spanCount = 2
        // The spacing dimension is a float in pixels and is rounded to an int for the decoration,
        // for example 2.6 becomes 3. spanCount is kept equal to the layout manager's 2 columns.
        val spacingRounded = Math.round(spacing)
        recyclerGallery.addItemDecoration(EqualSpacingItemDecoration(spacingRounded, spanCount))
        recyclerGallery.adapter = userGalleryAdapter
        txtMessage = view.findViewById(R.id.txtMessage)
        // The scroll listener needs mLayoutManager, which is assigned just above.
        lazyLoading()
        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
    }

    var galleryCallBack: SavedArchiveGalleryAdapter.GalleryCallBack =
        object : SavedArchiveGalleryAdapter.GalleryCallBack {
            override fun isDeleteAvailable(deleteList: ArrayList<GridListBean>) {
            }

            // Opens SavedPostActivity in "saved" mode at the tapped position. Request code 210 is
            // the one onActivityResult checks to reload the list.
            override fun onViewGalleryPost(position: Int) {
                val intent =
                    Intent(activity as Context, SavedPostActivity::class.java).apply {
                        putExtra("Post Type", "saved")
                        putExtra("Position", position)
                    }
                startActivityForResult(intent, 210)
            }
        }

    private fun selectDeselectFunctionality() {
        // Resets the delete selection, then sets every loaded bean's isSelected flag to the
        // current isSelected value before telling the adapter to select or deselect all.
        deleteSavedGalleryList.clear()
        for (i in allGalleryList.indices) {
            val bean = allGalleryList[i]
            bean.isSelected = isSelected
            allGalleryList[i] = bean
        }
        if (isSelected) {
            userGalleryAdapter.selectAll()
        } else {
            userGalleryAdapter.deSelectAll()
        }
        userGalleryAdapter.notifyDataSetChanged()
    }

    private fun lazyLoading() {
        // Every scroll listener is removed before the new one is added, so repeated calls from
        // refresh or onActivityResult leave just one listener attached.
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object :
            EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // Fires as the grid nears its end. The page number is raised before the request,
                // and the request passes false so no shimmer is shown over the items already
                // loaded.
                if (isLoadMore) {
                    pageNo += 1
                    getSavedGalleryListAPI(pageNo, false)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // Paging is turned back on and a fresh scroll listener is installed, so a list that
            // had reached its end can page again after a refresh.
            isLoadMore = true
            pageNo = 1
            // Passing false skips the shimmer, since the swipe spinner already shows progress. The
            // spinner is stopped when the request ends.
            getSavedGalleryListAPI(pageNo, false)
            lazyLoading()
        }
    }

    /**
     * Inside this method and its callback, pageNo means this parameter, the page this request
     * asked for, not the field. The pageNo == 1 checks below therefore refer to the request being
     * answered.
     */
    private fun getSavedGalleryListAPI(pageNo: Int, isLoader: Boolean) {
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["Page"] = pageNo.toString()+""
        if (isLoader) {
            shimmerGallery.visibility = View.VISIBLE
        }
        // Hides any earlier error or empty message before a new request starts.
        txtMessage.visibility = View.GONE
        val consent: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).saveGalleryGrid(params)
        RetrofitHelper(requireContext()).callAPI(consent, object : RetrofitHelper.StringRequestHandler() {
            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Without a connection, the spinner and shimmer are stopped and the admin error
                // text is shown. This happens only while the fragment is still added, because
                // getResources needs an attached fragment.
                if (isAdded && !isInternetConnected) {
                    swipeToRefresh.isRefreshing = false
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getResources().getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onResponseError(message: String) {
                // The spinner is stopped even when the fragment is detached, while the view
                // changes below run only when isAdded is true.
                swipeToRefresh.isRefreshing = false
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getResources().getString(R.string.ADMIN_ERROR)
                }
            }

            // Unlike the other error paths, this one makes txtMessage visible without changing its
            // text and reports the error in a toast.
            override fun onException(exception: String) {
                swipeToRefresh.isRefreshing = false
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh.isRefreshing = false
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getResources().getString(R.string.ADMIN_ERROR)
                }
            }

            // The shimmer and spinner are stopped first, whatever the status. If "Data" can't be
            // parsed, galleryObj stays null and the list is left unchanged.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerGallery.visibility = View.GONE
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                if (status) {
                    var galleryObj: GalleryGridBean? = null
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getString("Data")
                        galleryObj =
                            GsonBuilder().create().fromJson(data, GalleryGridBean::class.java)
                    } catch (ignored: JSONException) {
                    }
                    if (galleryObj != null) {
                        if (galleryObj.galleryList!!.size > 0) {
                            // A page-1 response replaces the current items, while later pages are
                            // added after them. For example, a refresh sends page 1 and clears the
                            // list, and the next scroll sends page 2, whose items are appended.
                            if (pageNo == 1) {
                                allGalleryList.clear()
                            }
                            recyclerGallery.visibility = View.VISIBLE
                            if (allGalleryList != null) {
                                allGalleryList.addAll(galleryObj.galleryList!!)
                            }
                            userGalleryAdapter.notifyDataSetChanged()
                        } else {
                            // An empty page ends paging. The "no post found" message replaces the
                            // grid only when the empty page is page 1.
                            isLoadMore = false
                            if (pageNo == 1) {
                                recyclerGallery.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.no_post_found)
                            }
                        }
                    }
                } else {
                    // If status is false, the message is shown, but the grid's visibility and
                    // items are left as they were.
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.no_post_found)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from request 210 reloads from page 1, whatever the resultCode is, because the
        // saved posts may have changed in SavedPostActivity.
        if (requestCode == 210) {
            isLoadMore = true
            pageNo = 1
            getSavedGalleryListAPI(pageNo, false)
            lazyLoading()
        }
    }

    private fun DeleteSavedGalleryApi() {
        val ids: MutableList<String> = ArrayList()
        for (i in deleteSavedGalleryList.indices) {
            ids.add(deleteSavedGalleryList[i].galleryId.toString())
        }
        Logger.e("getSelected---", "" + deleteSavedGalleryList.size.toString())
        // The ids are joined by turning the list into text and removing brackets and quotes, for
        // example ["12","40"] becomes "[12, 40]" and then "12, 40".
        val joined = ids.toString().replace("[", "").replace("]", "").replace("\"", "")
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["GalleryId"] = joined
        // The progress dialog opened here is closed in onResponseError, onFailure and onSuccess.
        AppUtils.showProgress(requireContext())
        val consent: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).galleryPostDelete(params)
        RetrofitHelper(requireContext()).callAPI(consent, object : RetrofitHelper.StringRequestHandler() {
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noInternetConnection)
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                Logger.d(TAG, message)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                Logger.d(TAG, t.message + "")
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Only on a successful status are the deleted items removed from the shared
                    // list. The list is handed back to the adapter, the selection is cleared and
                    // delete mode is turned off. If nothing is left, the empty message is shown.
                    allGalleryList.removeAll(deleteSavedGalleryList)
                    userGalleryAdapter.setGalleryList(allGalleryList as ArrayList<GridListBean>)
                    deleteSavedGalleryList.clear()
                    userGalleryAdapter.setIsDeleteOnGoing(false)
                    userGalleryAdapter.notifyDataSetChanged()
                    if (allGalleryList.size <= 0) {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.no_post_found)
                    }
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    private fun getGalleryFromDB(
        isLoader: Boolean,
        context: Context,
        myUserId: Int,
        pageNo: Int,
        listType: Int
    ) {
        // Loads one page from local storage instead of the server, with the same rule: page 1
        // replaces the items and later pages append to them.
        LocalStorageGalleryGridList(context).getGalleryGridListFromDB(
            myUserId,
            pageNo,
            listType,
            object : LocalStorageGalleryGridList.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    // The shimmer is shown only for a page-1 load that asked for it, so later
                    // pages appear without a placeholder.
                    if (isLoader && pageNo == 1) {
                        shimmerGallery.visibility = View.VISIBLE
                    }
                }

                override fun onSuccessGalleryGridList(
                    pageNumber: Int, list: ArrayList<GridListBean>
                ) {
                    shimmerGallery.visibility = View.GONE
                    if (pageNo == 1) {
                        allGalleryList.clear()
                    }
                    recyclerGallery.visibility = View.VISIBLE
                    allGalleryList.addAll(list)
                    userGalleryAdapter.notifyDataSetChanged()
                }

                override fun onDataLoadingFinished() {
                    // Called when loading ends, so the shimmer is also hidden when no success
                    // callback arrives.
                    shimmerGallery.visibility = View.GONE
                }

                override fun onNoRecordFound() {}
            })
    }
}
