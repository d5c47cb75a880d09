/*
 * Shows a two-column staggered grid of gallery posts, fetched page by page from the archiveGrid
 * endpoint with the stored access token. onViewCreated reads the stored user id, builds the list
 * and adapter, wires the views, and then requests page 1 with the shimmer placeholder shown.
 * allGalleryList is the one list every loader writes to: page 1 clears it, later pages append, and
 * notifyDataSetChanged redraws the grid. pageNo and isLoadMore move forward as the user scrolls,
 * and swipe-to-refresh or a return from the post screen resets them to 1 and true.
 */
package com.obvaza.android.app.ui.fragment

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
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * onViewCreated calls the BaseFragment hooks initObject, initIUView and registerForClickEvent in
 * that order. initObject must run first because initIUView attaches the adapter that initObject
 * creates.
 */
class ArchiveGalleryListFragment : BaseFragment() {

    private lateinit var recyclerGallery: RecyclerView
    /**
     * Stays false in this class and is passed to the adapter's setCallback as its third argument.
     */
    private var IS_FRIEND_GALLERY: Boolean = false
    /**
     * Handed to the adapter at construction, then changed in place by the loaders, each of which
     * calls notifyDataSetChanged afterwards.
     */
    private lateinit var allGalleryList: ArrayList<GridListBean>
    private lateinit var userGalleryAdapter: SavedArchiveGalleryAdapter
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerGallery: ShimmerFrameLayout
    /**
     * Copied onto every item by selectDeselectFunctionality.
     */
    private var isSelected = false
    private lateinit var txtMessage: TextView
    /**
     * Read from the "userID" preference in onViewCreated, before any loading starts.
     */
    private var myUserId: Int = 0
    /**
     * Page last requested. Each onLoadMore raises it by one, and refresh or a return from the post
     * screen sets it back to 1; for example, after two scroll-triggered loads it is 3.
     */
    private var pageNo = 1
    /**
     * Gates scroll-triggered loading. It turns false once a response brings an empty gallery list,
     * so further scrolling sends no requests until a refresh sets it true again.
     */
    private var isLoadMore = true


    companion object {
        private val TAG = ArchiveGalleryListFragment::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_arcieve_gallery_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        initIUView(view)
        registerForClickEvent()
        // The fragment instance can outlive its view, so pageNo is reset before the first request.
        // The true argument shows the shimmer for this initial load only.
        pageNo = 1
        getArchiveGalleryListAPI(1,true)
    }


    override fun initObject() {
        super.initObject()
        allGalleryList = ArrayList()
        userGalleryAdapter = SavedArchiveGalleryAdapter(requireActivity(), allGalleryList, "All Gallery")
        userGalleryAdapter.setCallback(galleryCallBack,false,IS_FRIEND_GALLERY)
    }

    override fun initIUView(mView: View) {
        super.initIUView(mView)
        shimmerGallery = mView.findViewById(R.id.shimmerGallery)
        swipeToRefresh = mView.findViewById(R.id.swipeToRefresh)
        recyclerGallery = mView.findViewById(R.id.recyclerGallery)
        // The same manager instance is later given to the endless scroll listener in lazyLoading,
        // so it must be set before lazyLoading runs.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerGallery.layoutManager = mLayoutManager
        recyclerGallery.adapter = userGalleryAdapter
        txtMessage = mView.findViewById(R.id.txtMessage)

        // Runs only after the layout manager and adapter are in place, because the listener it
        // adds reads mLayoutManager.
        lazyLoading()
        setSwipeToRefresh()

    }


    override fun registerForClickEvent() {
        super.registerForClickEvent()

    }

    /**
     * Copies isSelected onto every bean, calls the adapter's selectAll or deSelectAll to match,
     * and then redraws the whole grid once at the end.
     */
    private fun selectDeselectFunctionality() {
        for (i in 0 until allGalleryList.size) {
            val bean = allGalleryList[i]
            bean.isSelected = isSelected
            allGalleryList[i] = bean
        }
        if (isSelected) {
            userGalleryAdapter!!.selectAll()
        } else {
            userGalleryAdapter!!.deSelectAll()
        }
        userGalleryAdapter!!.notifyDataSetChanged()
    }

    /**
     * Each call removes the earlier scroll listeners before adding one, so after refreshes only
     * one listener raises pageNo for a scroll.
     */
    private fun lazyLoading() {

        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // The listener's own page argument is not used. The next page always comes from
                // pageNo, and nothing is requested after an empty page has cleared isLoadMore.
                if (isLoadMore){
                    pageNo++
                    getArchiveGalleryListAPI(pageNo,false)
                }

            }
        })

    }

    /**
     * Adapter callback. Tapping an item opens SavedPostActivity with post type "Archive" and the
     * tapped position, and the delete-availability hook does nothing here.
     */
    var galleryCallBack: SavedArchiveGalleryAdapter.GalleryCallBack = object : SavedArchiveGalleryAdapter.GalleryCallBack {
        override fun onViewGalleryPost(position: Int) {
            val intent = Intent(activity, SavedPostActivity::class.java)
            intent.putExtra("Post Type", "Archive")
            intent.putExtra("Position", position)
            // The list is reloaded when the post screen returns with request code 210
            startActivityForResult(intent, 210)
        }

        override fun isDeleteAvailable(mGalleryList: ArrayList<GridListBean>) {
        }

    }


    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent) // Set the colors used in the progress animation
        // Reloads from page 1 without the shimmer, because the refresh spinner is already showing;
        // the response handlers stop the spinner. lazyLoading then swaps the scroll listener for a
        // new instance.
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            getArchiveGalleryListAPI(pageNo,false)
            lazyLoading()
        }
    }

    /**
     * Posts the access token and the page number to archiveGrid. isLoader only decides whether the
     * shimmer is shown before the call, and each result handler hides the shimmer and stops the
     * refresh spinner.
     */
    private fun getArchiveGalleryListAPI(page : Int,isLoader : Boolean) {
        val parameters: MutableMap<String, String> = HashMap()
        parameters["AccessToken"] = AppUtils.getAccessToken(requireContext())
        parameters["Page"] = page.toString() + ""
        if (isLoader){
            shimmerGallery.visibility = View.VISIBLE
        }

        // Hides any earlier empty or error message so it does not stay on screen during a new
        // load.
        txtMessage.visibility = View.GONE

        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = api.archiveGrid(parameters)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerGallery.visibility = View.GONE
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                // A false status leaves the list and the message as they were.
                if (status) {
                    var bean: GalleryGridBean? = null
                    try {
                        val data = JSONObject(fullResponse)
                        // Only the "Data" field of the response is parsed into GalleryGridBean. A
                        // JSONException is caught and leaves bean null, so nothing on screen
                        // changes.
                        bean = GsonBuilder().create().fromJson(data.getString("Data"), GalleryGridBean::class.java)

                    } catch (e: JSONException) { }
                    if (bean != null) {
                        if (bean.galleryList!!.size > 0) {
                            // Only page 1 clears the list, so a refresh replaces the content while
                            // later pages append to it. For example, page 1 with 10 items followed
                            // by page 2 with 10 items leaves 20.
                            if (page == 1) {
                                allGalleryList.clear()
                            }
                            recyclerGallery.visibility = View.VISIBLE
                            allGalleryList.addAll(bean.galleryList!!)
                            userGalleryAdapter.notifyDataSetChanged()
                        } else {
                            // An empty page ends paging. Only an empty page 1 hides the grid and
                            // shows the no-posts text, so an empty later page keeps the items
                            // already loaded.
                            isLoadMore = false
                            if (page == 1) {
                                recyclerGallery.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.no_post_found)
                            }
                        }
                    }
                }
            }

            override fun onResponseError(message: String) {
                swipeToRefresh.isRefreshing = false
                // The spinner is reset first, and isAdded then guards the resource lookups in case
                // the fragment has been detached.
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh.isRefreshing = false
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Only a lost connection is handled here; a connected report does nothing.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded) {
                    if (!isInternetConnected) {
                        swipeToRefresh.isRefreshing = false
                        shimmerGallery.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            override fun onException(exception: String) {
                swipeToRefresh.isRefreshing = false
                if (isAdded) {
                    shimmerGallery.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                // A slow connection only shows a toast and leaves the list to the other handlers.
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for request 210 causes a full reload from page 1 without the shimmer,
        // the same steps that swipe-to-refresh takes.
        if (requestCode == 210) {
            isLoadMore = true
            pageNo = 1
            getArchiveGalleryListAPI(pageNo,false)
            lazyLoading()
        }
    }

    /**
     * Loads one page from LocalStorageGalleryGridList for the given user and page type. It follows
     * the network rules: page 1 clears the list and later pages append.
     */
    private fun getGalleryFromDB(isLoader: Boolean, context: Context, userId: Int, page: Int, pageTypeIsMyGallery: Int) {
        val localStorageGalleryGridList = LocalStorageGalleryGridList(context)
        localStorageGalleryGridList.getGalleryGridListFromDB(userId, page, pageTypeIsMyGallery, object : LocalStorageGalleryGridList.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                if (isLoader) {
                    // The shimmer appears only when isLoader is set and the page is the first one.
                    if (page == 1) {
                        shimmerGallery.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccessGalleryGridList(pageNumber: Int, galleryList: ArrayList<GridListBean>) {
                shimmerGallery.visibility = View.GONE
                if (page == 1) {
                    allGalleryList.clear()
                }
                recyclerGallery.visibility = View.VISIBLE
                allGalleryList.addAll(galleryList)
                userGalleryAdapter!!.notifyDataSetChanged()
            }

            override fun onDataLoadingFinished() {
                shimmerGallery.visibility = View.GONE
            }

            // No empty-state message is shown when the local store has no records.
            override fun onNoRecordFound() {}
        })
    }


    private fun DeleteSavedGalleryApi() {
        // Turns the list's toString form into a plain id string by stripping brackets and quotes.
        // For example, [1, 2] becomes 1, 2.
        val galleryId = ArrayList<Int>().toString().replace("[", "")
                .replace("]", "")
                .replace("\"", "")
        val parameters: MutableMap<String, String> = HashMap()
        parameters["AccessToken"] = AppUtils.getAccessToken(requireContext())
        parameters["GalleryId"] = galleryId
        // A progress dialog is shown before the call, and every handler below except
        // isInternetConnected and isInternetFast hides it.
        AppUtils.showProgress(requireContext())
        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = api.galleryPostDelete(parameters)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // On success the adapter is given allGalleryList again and its delete mode is
                    // cleared. The no-posts text appears only if the list is empty.
                    userGalleryAdapter!!.setGalleryList(allGalleryList)
                    userGalleryAdapter!!.setIsDeleteOnGoing(false)
                    userGalleryAdapter!!.notifyDataSetChanged()
                    if (allGalleryList.size <= 0) {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.no_post_found)
                    }
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                Logger.d(TAG, message)
                // The server's message is both logged and toasted, and then the generic error text
                // is shown.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                Logger.d(TAG, t.message + "")
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Here a lost connection shows the no-internet text, while the load path shows the
                // generic error text.
                if (!isInternetConnected) {
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noInternetConnection)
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
