/*
 * Shows the user's saved gallery posts in a three-column grid, fetched page by page through the
 * saveGalleryGrid call. onCreate builds the adapter over a shared list, binds the views, then
 * requests page 1 with the shimmer shown. When the scroll listener fires onLoadMore, the next page
 * is appended; swipe-to-refresh and a return from the detail screen both reset to page 1. A page
 * with no items stops paging through isLoadMore. RetrofitHelper callbacks update the list,
 * shimmer, refresh spinner and message, and tapping a post opens SingleGalleryDetailActivity for a
 * result.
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
import com.obvaza.android.app.modal.GalleryGridBean
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.ui.adapter.UserGalleryAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SavedGridPostActivity : ParentActivity() {

    /**
     * The page last requested: it starts at 1, rises with each load-more and goes back to 1 on
     * refresh or on the 204 result.
     */
    private var pageNo = 1
    /**
     * Cleared when a page returns no items, so onLoadMore stops requesting; refresh and the 204
     * result set it back to true.
     */
    private var isLoadMore = true
    /**
     * Passed to the adapter's setCallback; nothing in this class changes it, so it stays false.
     */
    private var IS_FRIEND_GALLERY = false

    private lateinit var backBtn: ImageView
    private lateinit var shimmerGallery: ShimmerFrameLayout
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var recyclerGallery: RecyclerView
    private lateinit var txtMessage: TextView

    /**
     * The adapter holds this same list, so onSuccess changes it in place and then notifies the
     * adapter.
     */
    private lateinit var allGalleryList: ArrayList<GridListBean>
    private lateinit var userGalleryAdapter: UserGalleryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_grid_post)

        // Order matters: initObject creates the adapter that initUIView attaches, and the views
        // must be bound before the first request touches the shimmer and message.
        initObject()
        initUIView()
        // This first load is the only call with isLoader true, so only it shows the shimmer; later
        // loads rely on the swipe spinner or on rows already on screen.
        getSavedGalleryListAPI(pageNo, true)
    }

    override fun initObject() {
        super.initObject()

        allGalleryList = ArrayList()
        userGalleryAdapter = UserGalleryAdapter(this, allGalleryList, "All Gallery")
        // galleryCallBack is a property initializer, which Kotlin runs during construction, so it
        // is already set here even though it is declared further down.
        userGalleryAdapter.setCallback(galleryCallBack,false,IS_FRIEND_GALLERY)

    }

    override fun initUIView() {
        super.initUIView()

        backBtn = findViewById(R.id.back_btn)
        shimmerGallery = findViewById(R.id.shimmerGallery)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        txtMessage = findViewById(R.id.txtMessage)

        recyclerGallery.layoutManager = GridLayoutManager(this, 3)
        val space = Math.round(resources.getDimension(R.dimen._2sdp))
        recyclerGallery.addItemDecoration(
            EqualSpacingItemDecoration(space, 2))
        recyclerGallery.adapter = userGalleryAdapter

        lazyLoading()
        setSwipeToRefresh()

        backBtn.setOnClickListener {
            finish()
        }
    }

    private fun lazyLoading() {
        // Clearing first keeps one endless listener attached, and each call installs a fresh one,
        // dropping whatever paging state the previous listener held.
        recyclerGallery.clearOnScrollListeners()
        recyclerGallery.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo++
                    getSavedGalleryListAPI(pageNo, false)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            // The list is not cleared here; onSuccess clears it only once page 1 comes back with
            // items.
            getSavedGalleryListAPI(pageNo, false)
            lazyLoading()
        }
    }

    /**
     * The parameter shadows the pageNo field, so the page checks inside onSuccess use the page
     * this call requested, not the field's value when the response arrives.
     */
    private fun getSavedGalleryListAPI(pageNo: Int, isLoader: Boolean) {
        val requestParams: MutableMap<String, String> = HashMap()
        requestParams["AccessToken"] = AppUtils.getAccessToken(this)
        // Sent as a string, e.g. "2" for the second page.
        requestParams["Page"] = "" + pageNo.toString()

        if (isLoader) {
            shimmerGallery.visibility = View.VISIBLE
        }

        txtMessage.visibility = View.GONE
        val client = ApiClient.getClient()!!
        val apiInterface = client.create(APIInterface::class.java)
        val profileCall = apiInterface.saveGalleryGrid(requestParams)

        RetrofitHelper(this).callAPI(profileCall!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                shimmerGallery.visibility = View.GONE
                // This reset runs for every onSuccess, including status false, which changes
                // nothing else, so the list and message keep their previous state.
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }

                if (status) {
                    var daliyUpdatePostDetailBean: GalleryGridBean? = null
                    try {
                        val objValue = JSONObject(fullResponse)
                        // The Data field is parsed by Gson into GalleryGridBean; a JSONException,
                        // e.g. when Data is missing, is caught and leaves the bean null, so the
                        // screen keeps its current content.
                        val dataValue = objValue.getString("Data")

                        val gson = GsonBuilder().create()
                        daliyUpdatePostDetailBean = gson.fromJson(
                            dataValue,
                            GalleryGridBean::class.java)
                    } catch (ignored: JSONException) {
                    }

                    if (daliyUpdatePostDetailBean != null) {

                        if ((daliyUpdatePostDetailBean.galleryList!!.size) > 0) {
                            // Only page 1 replaces the rows, so a refresh keeps the old rows
                            // visible until new ones arrive; later pages append, e.g. 20 items
                            // plus 20 more gives 40.
                            if (pageNo == 1) {
                                allGalleryList.clear()
                            }
                            recyclerGallery.visibility = View.VISIBLE
                            allGalleryList.addAll(daliyUpdatePostDetailBean.galleryList!!)
                            userGalleryAdapter.notifyDataSetChanged()

                        } else {
                            // An empty page ends paging; on page 1 it also swaps the grid for the
                            // no-post message, while an empty later page leaves the grid as it is.
                            isLoadMore = false
                            if (pageNo == 1) {
                                recyclerGallery.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.no_post_found)
                            }
                        }

                    }

                }
            }

            // The error paths hide the shimmer and stop the swipe spinner.
            override fun onResponseError(message: String) {
                shimmerGallery.visibility = View.GONE
                swipeToRefresh.isRefreshing = false
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            // Same handling as onResponseError: the message view shows ADMIN_ERROR in place of the
            // list state.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerGallery.visibility = View.GONE
                swipeToRefresh.isRefreshing = false
                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only a false value is acted on; true leaves the screen to the other callbacks.
                if (!isInternetConnected) {
                    shimmerGallery.visibility = View.GONE
                    swipeToRefresh.isRefreshing = false
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onException(exception: String) {
                shimmerGallery.visibility = View.GONE
                swipeToRefresh.isRefreshing = false
                txtMessage.visibility = View.VISIBLE
                // Unlike the other error paths, this one reports through a toast and leaves
                // txtMessage visible with whatever text it last held.
                this@SavedGridPostActivity.showToast(this@SavedGridPostActivity.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    // A slow connection only produces a toast; the shimmer, spinner and list are
                    // not touched here.
                    this@SavedGridPostActivity.showToast(this@SavedGridPostActivity.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Handed to the adapter in initObject; position indexes allGalleryList, so it must match the
     * adapter's own data.
     */
    var galleryCallBack: UserGalleryAdapter.GalleryCallBack = object : UserGalleryAdapter.GalleryCallBack {
        override fun onViewGalleryPost(position: Int) {
            val galleryId = allGalleryList[position].galleryId.toString()

            val intent =
                Intent(this@SavedGridPostActivity, SingleGalleryDetailActivity::class.java)
            intent.putExtra("GalleryId", galleryId)
            // The user id is stored as an int preference and sent as a string by concatenating it
            // onto an empty string.
            intent.putExtra("UserId", "" + PreferenceManager.getIntPreference(this@SavedGridPostActivity, "userID"))
            intent.putExtra("notificationType", "TagGallery")
            intent.putExtra("from", 14)
            // Request code 204 is the value onActivityResult matches to reload the list.
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 204)
        }

        // The empty body means delete selections reported by the adapter have no effect on this
        // screen.
        override fun isDeleteAvailable(deleteList: ArrayList<GridListBean>) {

        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the saved posts when returning from the gallery detail screen
        if (requestCode == 204) {
            // Runs for any result code, including a cancelled detail screen, and repeats the
            // swipe-refresh steps: reset paging, fetch page 1 without the shimmer, and reinstall
            // the scroll listener.
            isLoadMore = true
            pageNo = 1
            getSavedGalleryListAPI(pageNo, false)
            lazyLoading()
        }
    }
}
