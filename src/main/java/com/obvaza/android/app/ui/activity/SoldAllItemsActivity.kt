/*
 * Shows one user's sold items in a two-column staggered grid and loads them page by page from the
 * recentlySoldItemList endpoint. onCreate sets up the views and the adapter, then reads the intent
 * extras, which rebuild the adapter with the passed flags. It then requests page 1 while the
 * shimmer placeholder is visible. Scrolling near the end requests the next page while isLoadMore
 * is true, and pull-to-refresh resets to page 1. Every response is merged into arrayItemList,
 * which a page-1 response clears first, and tapping an item opens a detail screen for a result.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.newdesign.ui.activity.ShopItemLikeCommentActivity
import com.obvaza.android.app.ui.adapter.ShopItemAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.Serializable

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SoldAllItemsActivity : ParentActivity() {
    private var backBtn: ImageView? = null
    private var headerTitle: TextView? = null
    var lindesc: LinearLayout? = null
    private var shimmerRecyclerView: ShimmerFrameLayout? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    /**
     * Assigned in initUIView, which must run before lazyLoading, getIntentData or any response
     * callback touches it.
     */
    private lateinit var categoryItemRecycle: RecyclerView
    private var txtMessage: TextView? = null
    private var layAdd: ImageView? = null
    /**
     * Stays false while initUIView builds the first adapter; the real value arrives in
     * getIntentData.
     */
    private var isFriendCategory = false
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var arrayItemList: ArrayList<SoldUnsoldItemBean>? = null
    private var itemAdapter: ShopItemAdapter? = null
    var isSoldItem = false
    private var userId: String? = null

    /**
     * One-based page counter shared by load-more and refresh; it is only reset to 1 by
     * pull-to-refresh.
     */
    private var pageNo = 1
    /**
     * Set false when a page comes back empty, which stops scroll loads until a later non-empty
     * response sets it true again.
     */
    private var isLoadMore = true
    private var isSoldUnsoldPage = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_category_details)
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
        // Stays visible until a success, a page-1 error or a no-connection callback hides it.
        shimmerRecyclerView!!.visibility = View.VISIBLE
        getRecentlySoldItem(pageNo)
    }


    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        headerTitle = findViewById(R.id.headerTitle)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        categoryItemRecycle = findViewById(R.id.albumDetailList)
        txtMessage = findViewById(R.id.txtMessage)
        layAdd = findViewById(R.id.layAdd)
        lindesc = findViewById(R.id.lindesc)

        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        categoryItemRecycle.layoutManager = mLayoutManager

        Math.round(resources.getDimension(R.dimen._8sdp))

        arrayItemList = ArrayList<SoldUnsoldItemBean>()
        // Built with the default flags; getIntentData replaces this adapter with one built from
        // the intent's values.
        itemAdapter = ShopItemAdapter(
            this,
            arrayItemList!!,
            isFriendCategory,
            isSoldItem,
            isSoldUnsoldPage
        )
        itemAdapter!!.setCallback(categoryDetailCallBacks)
        categoryItemRecycle.adapter = itemAdapter

        arrayItemList!!.clear()
        itemAdapter!!.notifyDataSetChanged()

        lazyLoading()
        setSwipeToRefresh()
    }

    private fun lazyLoading() {
        // The listener's own page argument is ignored; the field pageNo is advanced instead, so
        // after page 1 the first load-more asks for page 2.
        categoryItemRecycle.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager!!) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    pageNo++
                    getRecentlySoldItem(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        // The spinner is hidden at once, and the shimmer is not shown again, so a refresh gives no
        // loading indicator while page 1 reloads.
        swipeToRefresh!!.setOnRefreshListener {
            swipeToRefresh!!.isRefreshing = false
            pageNo = 1
            getRecentlySoldItem(pageNo)
            // Removes every scroll listener before lazyLoading adds a new one, so only one
            // load-more listener stays attached.
            categoryItemRecycle.clearOnScrollListeners()
            lazyLoading()

        }
    }

    /**
     * onView requires a non-null bean and opens the like/comment screen with request code 201;
     * isDeleteAvailable does nothing on this screen.
     */
    var categoryDetailCallBacks: ShopItemAdapter.ItemDetailCallBacks = object : ShopItemAdapter.ItemDetailCallBacks {
        override fun onView(position:Int, catitemId: String?, bean: SoldUnsoldItemBean?) {
            val intent = Intent(
                this@SoldAllItemsActivity,
                ShopItemLikeCommentActivity::class.java
            )
            intent.putExtra("CategoryId", bean!!.categoryId)
            intent.putExtra("CategoryName", "")
            intent.putExtra("itemId", bean.itemId)
            // This cast throws ClassCastException if the bean type does not implement
            // Serializable.
            intent.putExtra("categoryArray", bean as Serializable)
            intent.putExtra("Position", position)
            intent.putExtra("IsFriendAlbum", isFriendCategory)
            intent.putExtra("AlbumMode", "soldUnsold")
            intent.putExtra("soldUnsoldPage", "1")
            startActivityForResult(intent, 201)
        }

        override fun isDeleteAvailable(deleteList: List<SoldUnsoldItemBean>?) {

        }

    }

    /**
     * Needs a non-null extras bundle; missing booleans read as false, and a missing UserId makes
     * the first request fail at userId!!.
     */
    fun getIntentData() {
        val intent = intent
        val bundle = intent.extras
        isFriendCategory = bundle!!.getBoolean("IsFriendAlbum")
        isSoldUnsoldPage = bundle!!.getBoolean("soldUnsoldPage")
        userId = bundle!!.getString("UserId")
        itemAdapter = ShopItemAdapter(this, arrayItemList!!, isFriendCategory, isSoldItem, isSoldUnsoldPage)
        itemAdapter!!.setCallback(categoryDetailCallBacks)
        categoryItemRecycle.adapter = itemAdapter
        headerTitle!!.setText("Sold Category Items")
        lindesc!!.setVisibility(View.GONE)
        layAdd!!.setVisibility(View.GONE)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
    }

    /**
     * Replaces the list created in initUIView; getIntentData runs afterwards and builds the
     * adapter on this new list, and every successful load also passes it through setItemList.
     */
    override fun setUIData() {
        super.setUIData()
        arrayItemList = ArrayList<SoldUnsoldItemBean>()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.getId() == R.id.backBtn) {
            back()
        }
    }

    /**
     * Used by both the back button and system back, always returning RESULT_OK with an empty
     * Intent.
     */
    private fun back() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    private fun getRecentlySoldItem(pageNo: Int) {
        // The LinkedHashMap keeps the insertion order of the parameters; the log line prints a
        // copy without the AccessToken entry.
        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["UserId"] = userId!!
        map["Page"] = "" + pageNo.toString()
        Logger.e(TAG, "RecentlySoldItem hashmap ::: ${map - "AccessToken"}")
        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call = apiInterface.recentlySoldItemList(map)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(
            call!!,
            object : RetrofitHelper.StringRequestHandler(){
                // Hides the shimmer and any running refresh spinner before the response is
                // examined.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                    shimmerRecyclerView!!.visibility = View.GONE
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false

                    if (status) {
                        try {
                            // Expects Data.CategoryItems to be an array; if it is missing, the
                            // JSONException is printed and the list and message stay as they were.
                            val dataArray = JSONObject(fullResponse)
                                .getJSONObject("Data").getJSONArray("CategoryItems")
                            // An empty JSON array parses to an empty list, which the else branch
                            // below handles.
                            val itemList: ArrayList<SoldUnsoldItemBean> = Gson().fromJson(
                                dataArray.toString(),
                                object : TypeToken<ArrayList<SoldUnsoldItemBean?>?>() {}.type
                            ) as ArrayList<SoldUnsoldItemBean>

                            // This pageNo is the function parameter captured by the callback, so
                            // it is the page this response answers even if the field has moved on
                            // since the request.
                            if (pageNo == 1) {
                                arrayItemList!!.clear()
                            }
                            // For example, an empty page 3 only stops further loading and keeps
                            // the items shown, while an empty page 1 clears the list and shows
                            // noItemFound.
                            if (!itemList.isEmpty()) {
                                arrayItemList!!.addAll(itemList)
                                txtMessage!!.visibility = View.GONE
                                isLoadMore = true
                            } else {
                                isLoadMore = false
                                if (pageNo == 1) {
                                    txtMessage!!.visibility = View.VISIBLE
                                    txtMessage!!.text =
                                        resources.getString(R.string.noItemFound)
                                }
                            }
                            itemAdapter!!.setItemList(arrayItemList!!)
                            itemAdapter!!.notifyDataSetChanged()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        // A false status shows the admin error on any page but leaves the items
                        // already loaded in place.
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                // Errors on pages after the first leave the screen unchanged, so the user sees no
                // message for a failed load-more.
                override fun onResponseError(message: String) {
                    if (pageNo == 1) {
                        shimmerRecyclerView!!.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (pageNo == 1) {
                        shimmerRecyclerView!!.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                    }
                }

                // A missing connection replaces the content area with the no-internet message,
                // whatever page was requested.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        shimmerRecyclerView!!.visibility = View.GONE
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noInternetConnection)
                    }
                }

                // A slow connection only shows a toast; the request result is still handled by the
                // other callbacks.
                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        private val TAG: String = SoldAllItemsActivity::class.java.simpleName
    }
}
