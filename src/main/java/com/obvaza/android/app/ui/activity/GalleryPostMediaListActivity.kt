/*
 * Shows a paged, three-column grid of gallery media fetched from the server, lets the user pick
 * items through the adapter's callback, and returns the picks to the caller as an activity result.
 * onCreate creates the adapter before the views so the RecyclerView can be bound to it, then
 * requests page 1 with the shimmer placeholder showing. Reaching the end of the grid requests the
 * next page while isLoadMore holds, and swipe-to-refresh starts over from page 1. Each response
 * replaces (page 1) or extends allGalleryMediaList, the same list the adapter renders, so
 * notifyDataSetChanged is enough to redraw it.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryMediaList
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.ui.adapter.GalleryPostMediaAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import org.json.JSONException
import org.json.JSONObject
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Overrides the ParentActivity hooks initObject, initUIView, registerForClickEvent and onClick,
 * each calling super first.
 */
class GalleryPostMediaListActivity : ParentActivity() {

    /**
     * Shared by reference with the adapter, so it is changed in place with clear and addAll rather
     * than reassigned after initObject.
     */
    private var allGalleryMediaList = ArrayList<GalleryPostMediaBean>()
    /**
     * Latest selection reported by the adapter, null until the first callback; OK sends it back
     * under the "array" extra.
     */
    private var selectedMediaList: ArrayList<GalleryPostMediaBean>? = null
    private var galleryPostMediaAdapter: GalleryPostMediaAdapter? = null
    /**
     * Cleared when a page comes back with no items, which stops further page requests until
     * swipe-to-refresh sets it again.
     */
    private var isLoadMore = true
    private var backBtn: ImageView? = null
    private var txtOk: TextView? = null
    /**
     * One-based page counter, raised before each load-more request and reset to 1 on refresh.
     */
    private var pageNo = 1
    private lateinit var recyclerGallery: RecyclerView
    private var galleryMediaList: GalleryMediaList? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var shimmerGallery: ShimmerFrameLayout? = null
    private var txtMessage: TextView? = null
    private var txtSelectedCount: TextView? = null
    /**
     * Rebuilt on each selection callback with the selected beans in the order the adapter reported
     * them.
     */
    private val newSelectedCountMedia = ArrayList<GalleryPostMediaBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_post_media_list)
        // initObject must run before initUIView because initUIView attaches
        // galleryPostMediaAdapter to the grid.
        initObject()
        initUIView()
        registerForClickEvent()
        shimmerGallery!!.visibility = View.VISIBLE
        getGalleryMediaListAPI(pageNo)
    }

    override fun initObject() {
        super.initObject()
        allGalleryMediaList = ArrayList()
        // The adapter receives allGalleryMediaList itself, so later changes to that list are what
        // it displays.
        galleryPostMediaAdapter = GalleryPostMediaAdapter(this@GalleryPostMediaListActivity, allGalleryMediaList)
        galleryPostMediaAdapter!!.setCallback(galleryCallBack)
    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.back_btn)
        txtOk = findViewById(R.id.txtOk)
        txtSelectedCount = findViewById(R.id.txtSelectedCount)
        shimmerGallery = findViewById(R.id.shimmerGallery)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        recyclerGallery.layoutManager = GridLayoutManager(applicationContext, 3)
        recyclerGallery.adapter = galleryPostMediaAdapter
        txtMessage = findViewById(R.id.txtMessage)
        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        // Clearing first keeps a single endless listener attached, since refresh calls lazyLoading
        // again.
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The page is raised before the request: after page 1, the first load-more
                    // asks for Page "2".
                    pageNo += 1
                    getGalleryMediaListAPI(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {
            // Reset before the request so the page-1 response clears the old items and paging can
            // resume.
            isLoadMore = true
            pageNo = 1
            getGalleryMediaListAPI(pageNo)
            lazyLoading()
        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtOk!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.back_btn -> {
                back()
            }
            R.id.txtOk -> {
                val bundle = Intent()
                bundle.putExtra("array", selectedMediaList)
                setResult(RESULT_OK, bundle)
                finish()
            }
        }
    }

    // Called by the adapter whenever the media selection changes
    var galleryCallBack: GalleryPostMediaAdapter.GalleryMediaCallback = object : GalleryPostMediaAdapter.GalleryMediaCallback {
        // With three selected items a, b and c, they get selectedPos 0, 1 and 2, the badge reads
        // "(3 / 10)" and the grid is redrawn so the new positions show. With a count of 0, the
        // badge and OK button are hidden and no redraw is done, though selectedMediaList still
        // takes the reported list.
        override fun onSelectMedia(selectedList: ArrayList<GalleryPostMediaBean>, count: Int) {
            selectedMediaList = ArrayList()
            newSelectedCountMedia.clear()
            selectedMediaList = selectedList
            if (count > 0) {
                txtSelectedCount!!.visibility = View.VISIBLE
                txtSelectedCount!!.text = "($count / 10)"
                txtOk!!.visibility = View.VISIBLE
                for (i in selectedList!!.indices) {
                    val galleryBean = selectedList[i]
                    galleryBean!!.selectedPos = i
                    newSelectedCountMedia.add(galleryBean)
                }
                galleryPostMediaAdapter!!.notifyDataSetChanged()
            } else {
                txtSelectedCount!!.visibility = View.GONE
                txtOk!!.visibility = View.GONE
            }
        }
    }

    /**
     * back() sets RESULT_CANCELED and finishes before super handles the press.
     */
    override fun onBackPressed() {
        back()
        super.onBackPressed()
    }

    // Back Function for back button for and Hardware Back Button
    private fun back() {
        // An empty Intent with RESULT_CANCELED tells the caller that nothing was picked.
        val bundle = Intent()
        setResult(RESULT_CANCELED, bundle)
        finish()
    }

    //API to get list of items in gallery
    private fun getGalleryMediaListAPI(mPageNo: Int) {
        // Request body sent as a map: the access token plus the page number as a string.
        val request = LinkedHashMap<String, String>()
        request["AccessToken"] = AppUtils.getAccessToken(this@GalleryPostMediaListActivity)
        request["Page"] = "" + mPageNo.toString()
        Logger.d(TAG, "getGalleryPostMedia :: $request")
        val call = ApiClient.getClient()!!.create(APIInterface::class.java).getGalleryPostMediaList(request)
        val h = RetrofitHelper(this@GalleryPostMediaListActivity)
        // The handlers below hide the shimmer and stop the spinner on success, failure, response
        // error and lost connection, and replace the grid with a message only for page 1.
        h.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, isSuccess: Boolean, message: String) {
                shimmerGallery!!.visibility = View.GONE
                // The spinner is stopped here and in each of the error paths.
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                if (isSuccess) {
                    // On page 1, the old items are dropped before parsing, so a refresh replaces
                    // the grid instead of appending to it.
                    if (mPageNo == 1) {
                        allGalleryMediaList.clear()
                    }
                    try {
                        // The payload sits as a string under "Data" and Gson maps it to
                        // GalleryMediaList. A JSONException is ignored and leaves galleryMediaList
                        // holding its previous value.
                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getString("Data")
                        val gson = GsonBuilder().create()
                        galleryMediaList = gson.fromJson(data, GalleryMediaList::class.java)
                    } catch (e: JSONException) {
                    }
                    if (galleryMediaList != null) {
                        val galleryMediaListList = galleryMediaList?.galleryMedia
                        // A non-empty page is appended. For example, page 3 with 12 items adds
                        // them after the items of pages 1 and 2.
                        if (galleryMediaListList!!.size > 0) {
                            if (mPageNo == 1) {
                                allGalleryMediaList.clear()
                            }
                            recyclerGallery.visibility = View.VISIBLE
                            allGalleryMediaList.addAll(galleryMediaListList)
                            galleryPostMediaAdapter!!.notifyDataSetChanged()
                        } else {
                            // An empty page ends paging. Only on page 1 is the grid swapped for
                            // the "no post" message, so later pages keep what is already loaded.
                            isLoadMore = false
                            if (mPageNo == 1) {
                                recyclerGallery.visibility = View.GONE
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = resources.getString(R.string.no_post_found)
                            }
                        }
                    }
                } else {
                    // A response flagged unsuccessful is shown as "no post" on page 1 and changes
                    // nothing on later pages.
                    if (mPageNo == 1) {
                        recyclerGallery.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.no_post_found)
                    }
                }
            }

            // A failure on a later page leaves the loaded items visible, and pageNo stays at the
            // page that failed.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerGallery!!.visibility = View.GONE
                swipeToRefresh!!.isRefreshing = false
                if (mPageNo == 1) {
                    recyclerGallery.visibility = View.GONE
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onResponseError(message: String) {
                shimmerGallery!!.visibility = View.GONE
                swipeToRefresh!!.isRefreshing = false
                if (mPageNo == 1) {
                    recyclerGallery.visibility = View.GONE
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // A slow connection only shows a toast, and the request is left to finish.
            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            // Acts only when the connection is reported lost, showing the no-internet message if
            // page 1 was being loaded.
            override fun isInternetConnected(isConnected: Boolean) {
                if (!isConnected) {
                    shimmerGallery!!.visibility = View.GONE
                    swipeToRefresh!!.isRefreshing = false
                    if (mPageNo == 1) {
                        recyclerGallery.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Log tag used by getGalleryMediaListAPI when it prints the request map.
         */
        private val TAG = GalleryPostMediaListActivity::class.java.simpleName
    }
}
