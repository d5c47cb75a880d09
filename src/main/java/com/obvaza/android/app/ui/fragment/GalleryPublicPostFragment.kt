/*
 * Shows the server's public posts as a three-column grid, with a shimmer placeholder during the
 * first load, pull-to-refresh and endless-scroll paging. onViewCreated builds the list and
 * adapter, wires the views, then requests page 1. Scrolling to the end requests the next page
 * while isLoadMore is true, and refresh resets the fragment to page 1. Each successful response
 * parses the "Data" JSON and appends its hashtagList to allPublicPostList, the list given to the
 * adapter; page 1 clears the list first, and an empty page stops further paging. Tapping an item
 * opens SingleMediaPostListActivity with the tapped position.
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPublicPostList
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.ui.activity.SingleMediaPostListActivity
import com.obvaza.android.app.ui.adapter.GalleryPublicPostAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.util.ArrayList
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class GalleryPublicPostFragment : BaseFragment() {

    /**
     * Set in onAttach by casting the context, so attaching to a context that is not an Activity
     * throws ClassCastException.
     */
    private var activity: Activity? = null
    private lateinit var galleryPostList: RecyclerView
    private var shimmerGallery: ShimmerFrameLayout? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var txtMessage: TextView? = null

    private var publicPostAdapter: GalleryPublicPostAdapter? = null
    /**
     * Backing list handed to the adapter; it is emptied when page 1 arrives and grows with each
     * non-empty page.
     */
    private var allPublicPostList: ArrayList<PublicPostBean>? = null

    private var publicPostList: GalleryPublicPostList? = null

    /**
     * After each non-empty page its hashtagList is pointed at allPublicPostList.
     */
    private var singleMediaList: GalleryPublicPostList? = null

    /**
     * One-based page counter: lazyLoading increments it, and refresh sets it back to 1.
     */
    private var pageNo = 1
    /**
     * Becomes false once a page comes back with no items, and refresh sets it back to true.
     */
    private var isLoadMore = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery_public_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initObject must run before initIUView, because initIUView attaches publicPostAdapter,
        // which is null until initObject creates it.
        initObject()
        initIUView(view)
        registerForClickEvent()
        // The shimmer stays visible until one of the API callbacks hides it.
        shimmerGallery!!.visibility = View.VISIBLE
        getRecentPostApi(pageNo)
    }

    override fun initObject() {
        super.initObject()
        singleMediaList = GalleryPublicPostList()
        allPublicPostList = ArrayList()
        // getActivity()!! throws if this runs while the fragment is not attached.
        publicPostAdapter = GalleryPublicPostAdapter(getActivity()!!, allPublicPostList!!)
        publicPostAdapter!!.setCallback(postCallBack)
    }

    var postCallBack: GalleryPublicPostAdapter.PublicPostCallBack =
        object : GalleryPublicPostAdapter.PublicPostCallBack {
            // The position indexes allPublicPostList, which holds the items shown by the grid. The
            // Intent carries that position and the post type "Recent".
            override fun onViewPublicPost(position: Int) {
                val mediaId = allPublicPostList!![position].mediaId.toString()

                val intent = Intent(getActivity(), SingleMediaPostListActivity::class.java)
                intent.putExtra("selectedPosition", position)
                intent.putExtra("Post Type", "Recent")
                startActivity(intent)
            }
        }



    override fun initIUView(view: View) {
        super.initIUView(view)

        shimmerGallery = view.findViewById(R.id.shimmerGallery)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        txtMessage = view.findViewById(R.id.txtMessage)
        galleryPostList = view.findViewById(R.id.galleryPostList)
        // Three items per row.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(getActivity(), 3)
        galleryPostList.layoutManager = mLayoutManager
        // Converts the dimension resource to whole pixels by rounding before passing it to the
        // spacing decoration.
        val spacingPixels =
            Math.round(resources.getDimension(R.dimen._2sdp))
        val itemDecoration =
            EqualSpacingItemDecoration(
                spacingPixels,
                2
            )
        galleryPostList.addItemDecoration(itemDecoration)

        galleryPostList.adapter = publicPostAdapter

        lazyLoading()

        setSwipeToRefresh()

    }

    /**
     * Removing existing scroll listeners first means a refresh, which calls this again, does not
     * stack a second listener. Two listeners would each increment pageNo on one scroll, so a page
     * would be skipped.
     */
    private fun lazyLoading() {
        galleryPostList.clearOnScrollListeners()
        galleryPostList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The counter is incremented before the call. For example, after page 1 has
                    // loaded, reaching the end sets pageNo to 2 and requests page 2.
                    pageNo++
                    getRecentPostApi(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resets paging so the next response replaces the list, then installs a new scroll
                // listener instance.
                isLoadMore = true
                pageNo = 1
                getRecentPostApi(pageNo)
                lazyLoading()
            }
        })
    }

    private fun getRecentPostApi(page: Int) {
        val requestBody = LinkedHashMap<String, String>()

        // The request body carries the access token and the page as a string; LinkedHashMap keeps
        // the keys in insertion order.
        requestBody["AccessToken"] = AppUtils.getAccessToken(requireContext())
        requestBody["Page"] = page.toString()

        val call: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java)
            .publicPostGrid(requestBody)

        RetrofitHelper(getActivity()!!).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    //Success block to perform after successfully fetching response
                    shimmerGallery!!.visibility = View.GONE
                    // Stops the pull-to-refresh spinner only if a refresh started this request.
                    if (swipeToRefresh!!.isRefreshing) {
                        swipeToRefresh!!.isRefreshing = false
                    }

                    // When status is false, no list or visibility changes are made beyond hiding
                    // the loaders above.
                    if (status) {
                        // Page 1 replaces the content instead of appending, which is what gives
                        // refresh its effect.
                        if (page == 1) {
                            allPublicPostList!!.clear()
                        }

                        try {
                            val mainData = JSONObject(fullResponse)

                            // The "Data" field is read as a string and mapped by Gson onto
                            // GalleryPublicPostList.
                            val dataJson = mainData.getString("Data")
                            val dataObject = GsonBuilder().create()
                            publicPostList = dataObject.fromJson(
                                dataJson,
                                GalleryPublicPostList::class.java
                            )
                        } catch (_: JSONException) {

                        }

                        // A non-empty page hides the message, shows the grid, appends the items
                        // and redraws the whole adapter.
                        if (publicPostList!!.hashtagList!!.size > 0) {
                            txtMessage!!.visibility = View.GONE
                            galleryPostList.visibility = View.VISIBLE
                            allPublicPostList!!.addAll(publicPostList!!.hashtagList!!)
                            publicPostAdapter!!.notifyDataSetChanged()
                            singleMediaList!!.hashtagList = allPublicPostList
                        } else {
                            // An empty page ends paging. Only an empty first page swaps the grid
                            // for the message, so an empty later page leaves the loaded items on
                            // screen.
                            isLoadMore = false
                            if (page == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                galleryPostList.visibility = View.GONE
                            }
                        }
                    }
                }

                // API-reported errors only clear the loading indicators; the list and pageNo keep
                // their current values.
                override fun onResponseError(message: String) {
                    //Error block to perform in case of any error from API
                    swipeToRefresh!!.isRefreshing = false
                    shimmerGallery!!.visibility = View.GONE
                }

                // Same handling as onResponseError for a call that got no response.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    //Failure block to perform in case of no response of API
                    swipeToRefresh!!.isRefreshing = false
                    shimmerGallery!!.visibility = View.GONE
                }

                // Only the disconnected case is handled: the loaders are cleared and a toast is
                // shown.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    //If request fails due to no internet
                    if (!isInternetConnected) {
                        swipeToRefresh!!.isRefreshing = false
                        shimmerGallery!!.visibility = View.GONE
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                // An exception inside the request handler clears the loaders and shows the generic
                // admin error toast.
                override fun onException(exception: String) {
                    swipeToRefresh!!.isRefreshing = false
                    shimmerGallery!!.visibility = View.GONE
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                // Only shows a toast; the request goes on, so the loaders are left as they are.
                override fun isInternetFast(isInternetFast: Boolean) {
                    //If request is super slow
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            }
        )
    }

}
