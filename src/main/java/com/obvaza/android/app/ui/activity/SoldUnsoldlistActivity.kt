/*
 * Shows a user's shop items in two lists: a horizontal strip of recently sold items and a
 * two-column staggered grid of remaining items. The grid loads more pages as the user scrolls and
 * can be filtered by category. onCreate binds the views, registers the clicks and creates the
 * request list. Then getIntentData reads the user id, attaches the scroll pager and sends three
 * requests: page 1 of items, the recently sold list and the category list. A successful category
 * response builds a searchable dialog, and picking a category reloads the grid from page 1. An OK
 * result from an item's detail screen (request code 133) repeats all three loads.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ShopCategoryListAPI
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.newdesign.ui.activity.ShopItemLikeCommentActivity
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.OnSpinerItemClick
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.SpinnerDialog
import com.obvaza.android.app.ui.adapter.CategoryDialogAdapter
import com.obvaza.android.app.ui.adapter.ShopItemAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorageShopSoldUnsoldList
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.io.Serializable
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SoldUnsoldlistActivity : ParentActivity() {
    companion object {
        private val TAG = SoldUnsoldlistActivity::class.java.simpleName
        /**
         * Held in the companion, so every instance of this activity shares one reference, and each
         * run of getIntentData replaces it with a new dialog.
         */
        var dialog: Dialog? = null
    }

    private var txtTitle: TextView? = null
    var soldRecycle: RecyclerView? = null
    var remainingRecycle: RecyclerView? = null


    var categorylist: List<ShopCategoryListBean>? = null


    /**
     * Passed to ShopItemAdapter when an adapter is built. The sold list paths set it to true just
     * before building the sold adapter, and each grid page sets it back to false. The grid adapter
     * is built in getIntentData before any response arrives, so it gets false.
     */
    var SOLDITEM = false
    /**
     * This page counter is shared by the grid pager and the category list request. Choosing a
     * category or returning OK from the detail screen resets it to 1.
     */
    private var pageNo = 1
    /**
     * Sent as the "Type" parameter of the category list request; no shown code changes it from 1.
     */
    var type = 1
    /**
     * Set to 1 after the sold list is handled and to 0 after each grid page.
     */
    var itemSoldStatus = 0

    /**
     * Created in setUIData, which onCreate runs before getIntentData, so the recently sold call
     * can be added to it. The safe call skips the add if the list does not exist yet.
     */
    private var apiRequestList: MutableList<Call<*>>? = null

    /**
     * Replaced by the Gson result on each recently sold response, so the sold adapter is rebuilt
     * around the new list rather than updated.
     */
    var soldItemlist: MutableList<SoldUnsoldItemBean>? = null
    /**
     * The one list the grid adapter is built on. Grid pages clear and append to it in place
     * instead of replacing it.
     */
    var categoryUnsoldItemlist: MutableList<SoldUnsoldItemBean>? = null
    var soldItemAdapter: ShopItemAdapter? = null

    var unSoldItemAdapter: ShopItemAdapter? = null

    var userId: String? = null

    /**
     * True after a non-empty grid page and false after an empty one. While it is false, scrolling
     * sends no request until a page 1 load finds items again.
     */
    private var isLoadMore = true
    /**
     * Passed to both adapters and sent as the "soldUnsoldPage" extra; it stays true in the shown
     * code.
     */
    var ISSOLDUNSOLD = true

    private var imgBack: ImageView? = null
    private var IS_FRIEND_ALBUM = false

    var txtSoldrecord: TextView? = null
    var tvSelectcat: TextView? = null
    var txtMessage: TextView? = null
    var tvviewAllSoldBtn: TextView? = null

    private var myCategoryAdapter: CategoryDialogAdapter? = null
    private var spinnerCountryDialog: SpinnerDialog? = null
    var recycler_cat: RecyclerView? = null
    private var progressCat: ProgressBar? = null

    /**
     * Assigned in getIntentData before lazyLoading runs, because the scroll listener is built on
     * it.
     */
    lateinit var mLayoutManager: StaggeredGridLayoutManager
    private var shimmerCategory: ShimmerFrameLayout? = null
    private var shimmerSold: ShimmerFrameLayout? = null

    /**
     * The order is needed: getIntentData uses views found by initUIView, and the sold request adds
     * its call to the list that setUIData creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soldunsold)
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()

        txtTitle = findViewById(R.id.header_title)
        imgBack = findViewById(R.id.imgBack)
        txtMessage = findViewById(R.id.txtrecord)
        soldRecycle = findViewById(R.id.soldRecycle)
        txtSoldrecord = findViewById(R.id.txtSoldrecord)
        remainingRecycle = findViewById(R.id.remainingRecycle)
        tvviewAllSoldBtn = findViewById(R.id.tvviewAllSoldBtn)
        tvSelectcat = findViewById(R.id.tvSelectcat)

        soldRecycle!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        soldRecycle!!.addItemDecoration(EqualSpacingItemDecoration(5, 0))

        shimmerCategory = findViewById(R.id.shimmerCategory)
        // Both placeholders show from the start, until the first responses hide them.
        shimmerCategory!!.visibility = View.VISIBLE
        shimmerSold = findViewById(R.id.shimmerSold)
        shimmerSold!!.visibility = View.VISIBLE
    }

    /**
     * The intent must carry "UserId", because every request reads userId with !!. onView also
     * converts it with toInt, so it must be numeric.
     */
    fun getIntentData() {
        userId = intent.getStringExtra("UserId")
        IS_FRIEND_ALBUM = intent.getBooleanExtra("IsFriendAlbum", false)
        soldItemlist = ArrayList()
        categorylist = ArrayList()
        categoryUnsoldItemlist = ArrayList()

        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        remainingRecycle!!.layoutManager = mLayoutManager
        Math.round(resources.getDimension(R.dimen._8sdp))

        // The cast holds because categoryUnsoldItemlist was just assigned an ArrayList.
        unSoldItemAdapter = ShopItemAdapter(this, categoryUnsoldItemlist as ArrayList<SoldUnsoldItemBean>, IS_FRIEND_ALBUM, SOLDITEM, ISSOLDUNSOLD)
        unSoldItemAdapter!!.notifyDataSetChanged()
        remainingRecycle!!.adapter = unSoldItemAdapter
        unSoldItemAdapter!!.setCallback(itemDetailCallBacks)
        categoryUnsoldItemlist!!.clear()
        unSoldItemAdapter!!.notifyDataSetChanged()

        // The first pager has no category, so scrolling pages through all items.
        lazyLoading(null)

        // The category dialog and its progressCat are created before getcategoryListApi, because
        // that request's callbacks change the visibility of progressCat.
        dialog = Dialog(this)
        dialog!!.setContentView(R.layout.dialog_catrecycle)
        progressCat = dialog!!.findViewById(R.id.progressCat)
        recycler_cat = dialog!!.findViewById(R.id.recycler_cat)
        recycler_cat!!.setHasFixedSize(true)
        recycler_cat!!.layoutManager = LinearLayoutManager(this)

        getItemListFromCategoryApi(pageNo, null)
        // Reading this property runs its getter, which sends the sold request; the value itself is
        // Unit.
        recentlySoldItem
        getcategoryListApi()
    }

    /**
     * This replaces the scroll listener each time it runs, so only one stays attached. The
     * listener captures the categoryId of the latest call.
     */
    private fun lazyLoading(categoryId: String?) {
        remainingRecycle!!.clearOnScrollListeners()
        remainingRecycle!!.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    // pageNo goes up before the request. For example, after pages 1 to 3 have
                    // loaded, pageNo is 3, so the next scroll asks for page 4.
                    pageNo++
                    getItemListFromCategoryApi(pageNo, categoryId)
                }
            }
        })
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        tvSelectcat!!.setOnClickListener(this)
        tvviewAllSoldBtn!!.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
        apiRequestList = ArrayList()
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            // Does nothing until a category response with true status has built the dialog. After
            // that, an empty category list gives a toast instead.
            R.id.tvSelectcat -> {
                if (spinnerCountryDialog != null) {
                    if (categorylist!!.size > 0) {
                        spinnerCountryDialog!!.showSpinerDialog()
                    } else {
                        showToast(resources.getString(R.string.noCategoryFound))
                    }
                }
            }
            // The all-sold screen gets the same friend flag, page flag and user id as this screen.
            R.id.tvviewAllSoldBtn -> {
                val intent = Intent(this, SoldAllItemsActivity::class.java)
                intent.putExtra("IsFriendAlbum", IS_FRIEND_ALBUM)
                intent.putExtra("soldUnsoldPage", ISSOLDUNSOLD)
                intent.putExtra("UserId", userId)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Fetches the recently sold items
    val recentlySoldItem: Unit
        get() {
            // A new request is sent each time the property is read, so each read also shows the
            // sold shimmer again.
            val hashMap = LinkedHashMap<String, String>()
            hashMap["AccessToken"] = AppUtils.getAccessToken(this)
            hashMap["UserId"] = userId!!

            // The access token is filtered out of the logged parameters.
            Logger.e(TAG, "RecentlySoldItem hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")
            shimmerSold!!.visibility = View.VISIBLE
            val call = ApiClient.getClient().create(APIInterface::class.java).recentlySoldItemList(hashMap)
            apiRequestList?.add(call)
            RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    Logger.e(TAG, "RecentlySoldItem message ::: $fullResponse")
                    shimmerSold!!.visibility = View.GONE
                    AppUtils.hideProgressDialog()
                    // A false status shows a toast. A JSON error is printed, and the sold strip
                    // keeps whatever it showed before.
                    if (status) {
                        try {
                            val jobj = JSONObject(fullResponse)
                            // getJSONObject throws if "Data" is missing, which the catch below
                            // handles. A missing "CategoryItems" gives null, which parseJSONArray
                            // treats as no records.
                            val jsonArray = jobj.getJSONObject("Data").optJSONArray("CategoryItems")
                            parseJSONArray(jsonArray)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                // SOLDITEM is set before the adapter is built, so the sold adapter gets true. For
                // example, 3 items hide the empty text and show the view-all button; 0 items do
                // the reverse.
                private fun parseJSONArray(dataArray: JSONArray?) {
                    if (dataArray != null) {
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<SoldUnsoldItemBean?>?>() {}.type
                        SOLDITEM = true
                        itemSoldStatus = 1
                        soldItemlist = gson.fromJson(dataArray.toString(), type)
                        if (soldItemlist!!.size > 0) {
                            txtSoldrecord!!.visibility = View.GONE
                            tvviewAllSoldBtn!!.visibility = View.VISIBLE
                        } else {
                            tvviewAllSoldBtn!!.visibility = View.GONE
                            txtSoldrecord!!.visibility = View.VISIBLE
                        }
                        soldItemAdapter = ShopItemAdapter(this@SoldUnsoldlistActivity, soldItemlist!!, IS_FRIEND_ALBUM, SOLDITEM, ISSOLDUNSOLD)
                        soldRecycle!!.adapter = soldItemAdapter
                        soldItemAdapter!!.setCallback(itemDetailCallBacks)
                    } else {
                        txtSoldrecord!!.visibility = View.VISIBLE
                    }
                }

                override fun onResponseError(message: String) {
                    shimmerSold!!.visibility = View.GONE
                    // pageNo is the grid's page counter, so the sold strip is hidden on error only
                    // while the grid is still on page 1.
                    if (pageNo == 1) {
                        soldRecycle!!.visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    shimmerSold!!.visibility = View.GONE
                    // A cancelled request only stops the shimmer and leaves the strip's visibility
                    // as it was.
                    if (!isRequestCancel) {
                        if (pageNo == 1) {
                            soldRecycle!!.visibility = View.GONE
                        }
                    }
                }

                // With no connection, the strip is hidden whatever the page.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        shimmerSold!!.visibility = View.GONE
                        soldRecycle!!.visibility = View.GONE
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
        }


    /**
     * Shared by the sold adapter and the grid adapter, so a tap in either list opens the same
     * detail screen.
     */
    var itemDetailCallBacks: ShopItemAdapter.ItemDetailCallBacks = object : ShopItemAdapter.ItemDetailCallBacks {
        override fun isDeleteAvailable(deleteList: MutableList<SoldUnsoldItemBean>?) {
        }
        override fun onView(position: Int, itemId: String?, bean: SoldUnsoldItemBean?) {
            // Overwrites the bean's creator fields with the stored display name and profile image
            // before the bean is passed on.
            bean!!.creatorName = PreferenceManager.getStringPreference(this@SoldUnsoldlistActivity, "displayName")
            bean.creatorProfileImage = PreferenceManager.getStringPreference(this@SoldUnsoldlistActivity, "userProfileImage")
            val intent = Intent(this@SoldUnsoldlistActivity, ShopItemLikeCommentActivity::class.java)
            intent.putExtra("CategoryId", bean.categoryId)
            // The category name is whatever the selector label shows at the time, including for
            // items tapped in the sold strip.
            intent.putExtra("CategoryName", "" + tvSelectcat!!.text.toString())
            intent.putExtra("itemId", itemId)
            intent.putExtra("categoryArray", bean as Serializable)
            intent.putExtra("Position", position)
            intent.putExtra("mode", bean.mode)
            intent.putExtra("IsFriendAlbum", IS_FRIEND_ALBUM)
            intent.putExtra("UserId", userId!!.toInt())
            // An itemStatus of "0" opens the detail in "available" mode with soldUnsoldPage false.
            // Any other value opens it in "soldUnsold" mode with soldUnsoldPage true.
            if (bean.itemStatus.equals("0", ignoreCase = true)) {
                intent.putExtra("AlbumMode", "available")
                intent.putExtra("soldUnsoldPage", false)
            } else {
                intent.putExtra("AlbumMode", "soldUnsold")
                intent.putExtra("soldUnsoldPage", true)
            }
            // 133 is the request code that onActivityResult checks before reloading.
            startActivityForResult(intent, 133)
        }
    }

    /**
     * CategoryId is sent only when it is non-null, so null asks for items of all categories. For
     * example, pageNumber 3 is sent as "Page" = "3".
     */
    fun getItemListFromCategoryApi(pageNumber: Int, categoryId: String?) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["UserId"] = userId!!
        hashMap["Page"] = "" + pageNumber
        if (categoryId != null) {
            hashMap["CategoryId"] = categoryId
        }
        Logger.e(TAG, "category Detail hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")
        // INVISIBLE keeps the grid's layout space while the shimmer shows. This happens on every
        // page, so each callback below makes the grid visible again or replaces it with a message.
        remainingRecycle!!.visibility = View.INVISIBLE
        shimmerCategory!!.visibility = View.VISIBLE
        txtMessage!!.visibility = View.INVISIBLE
        val call = ApiClient.getClient().create(APIInterface::class.java).categoryWiseItemList(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerCategory!!.visibility = View.GONE
                remainingRecycle!!.visibility = View.VISIBLE
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // parseJSONArray takes a non-null array. A response with no
                        // "CategoryItems" array is read as an empty page.
                        val lstAlbumArray = jsonObject.getJSONObject("Data").optJSONArray("CategoryItems") ?: JSONArray()
                        Logger.e("ItemList-----", "" + fullResponse)
                        val list = parseJSONArray(lstAlbumArray)
                        // Page 1 clears the list so that a new category or a reload replaces the
                        // old items. For example, pages 1 and 2 with 10 items each give 20 items.
                        // An empty page 3 then sets isLoadMore false and leaves the 20 items
                        // without a message, because the message is shown only on page 1.
                        if (pageNumber == 1) {
                            categoryUnsoldItemlist!!.clear()
                        }
                        if (!list.isEmpty()) {
                            categoryUnsoldItemlist!!.addAll(list)
                            txtMessage!!.visibility = View.GONE
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                            if (pageNumber == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                txtMessage!!.text = resources.getString(R.string.noItemFound)
                            }
                        }
                        // The adapter gets the same list object that was just changed, and is then
                        // told to redraw.
                        unSoldItemAdapter!!.setItemList(categoryUnsoldItemlist!!)
                        unSoldItemAdapter!!.notifyDataSetChanged()
                        itemSoldStatus = 0
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // A false status shows the error text, but any items already in the list stay.
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            private fun parseJSONArray(lstAlbumArray: JSONArray): List<SoldUnsoldItemBean> {
                // Resets the flag that the sold list parser sets to true, so adapters built after
                // a grid page get false.
                SOLDITEM = false
                val gson = Gson()
                val type = object : TypeToken<List<SoldUnsoldItemBean>?>() {}.type
                return gson.fromJson(lstAlbumArray.toString(), type)
            }

            override fun onResponseError(message: String) {
                // Errors on later pages show no message: the shimmer stops and the items already
                // shown are made visible again.
                if (pageNumber == 1) {
                    AppUtils.hideShimmer(shimmerCategory!!)
                    AppUtils.hideProgressDialog()
                    remainingRecycle!!.visibility = View.INVISIBLE
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                } else {
                    AppUtils.hideShimmer(shimmerCategory!!)
                    remainingRecycle!!.visibility = View.VISIBLE
                }
            }

            // Handles network failure the same way as onResponseError: an error message on page 1,
            // and on later pages the grid is shown again.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNumber == 1) {
                    AppUtils.hideProgressDialog()
                    remainingRecycle!!.visibility = View.INVISIBLE
                    AppUtils.hideShimmer(shimmerCategory!!)
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.ADMIN_ERROR)
                } else {
                    AppUtils.hideShimmer(shimmerCategory!!)
                    remainingRecycle!!.visibility = View.VISIBLE
                }
            }

            // Offline, the grid is hidden and the no-connection text is shown whatever the page.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    shimmerCategory!!.visibility = View.GONE
                    remainingRecycle!!.visibility = View.INVISIBLE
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

    /**
     * "Page" reads the shared pageNo. Both shown callers run this while pageNo is 1: getIntentData
     * before any scroll, and onActivityResult right after its reset.
     */
    private fun getcategoryListApi() {
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["FriendId"] = userId!!
        hashMap["Page"] = "" + pageNo
        hashMap["Type"] = "" + type
        Logger.e(TAG, "CategoryList hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")
        ShopCategoryListAPI.getShopCategoryList(this, hashMap, object : ShopCategoryListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, list: List<ShopCategoryListBean>) {
                // The dialog's progress bar is hidden before the status check, and is shown again
                // below when the status is false.
                progressCat!!.visibility = View.GONE
                val categories = ArrayList<String>()
                AppUtils.hideProgressDialog()
                // categorylist is assigned even when the status is false, so the selector click
                // checks the size of the latest response.
                categorylist = list
                if (status) {
                    for (i in 0 until list.size) {
                        val productInfo = list[i]
                        val name = productInfo.categoryName
                        categories.add(name)
                    }
                    // A new dialog is built on each successful response, which replaces the
                    // earlier dialog and its listener.
                    spinnerCountryDialog = SpinnerDialog(this@SoldUnsoldlistActivity, categories, "Select Category", "Close")
                    spinnerCountryDialog!!.bindOnSpinerListener(object : OnSpinerItemClick {
                        override fun onClick(item: String?, position: Int) {
                            // position is used as an index into the same list whose names filled
                            // the dialog.
                            tvSelectcat!!.text = list[position].categoryName
                            if (list.size > 0) {
                                pageNo = 1
                                // the grid pages on through the chosen category
                                lazyLoading(list[position].categoryId)
                                getItemListFromCategoryApi(pageNo, list[position].categoryId)
                            }
                        }
                    })
                } else {
                    progressCat!!.visibility = View.VISIBLE
                }
            }

            override fun onResponseError(message: String) {
                progressCat!!.visibility = View.GONE
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                progressCat!!.visibility = View.GONE
            }

            // Hides the progress bar whether or not there is a connection; the toast appears only
            // when offline.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                AppUtils.hideProgressDialog()
                progressCat!!.visibility = View.GONE
                if (!isInternetConnected) {
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // pageNo is reset only for a result that reloads, so after a cancelled detail screen the
        // next scroll load asks for the page after the ones already shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 133) {
            pageNo=1
            // This replaces the scroll listener with one that pages through unfiltered items.
            lazyLoading(null)
            // Page 1 clears the grid list, so the reload replaces the items instead of adding to
            // them.
            getItemListFromCategoryApi(pageNo, null)
            recentlySoldItem
            getcategoryListApi()
        }
    }

    // Loads the sold or unsold items from the local database
    private fun getSoldUnsoldListFromDB(context: Context, isLoader: Boolean, myUserId: Int, page: Int, status: Int) {
        // A status of 1 sends the rows to the sold list; any other status sends them to the grid
        // list. In both cases page 1 clears the target list before the rows are appended.
        LocalStorageShopSoldUnsoldList(context).getShopSoldUnsoldItemListFromDB(myUserId, page, status, object : LocalStorageShopSoldUnsoldList.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                // The shimmer is shown only when a loader is requested and the first page is
                // loading.
                if (isLoader && page == 1) {
                    if (status == 1) {
                        shimmerSold!!.visibility = View.VISIBLE
                    } else {
                        shimmerCategory!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccessSoldUnsoldlList(pageNumber: Int, list: List<SoldUnsoldItemBean>?) {
                if (status == 1) {
                    SOLDITEM = true
                    itemSoldStatus = 1
                    if (page == 1) {
                        soldItemlist!!.clear()
                    }
                    shimmerSold!!.visibility = View.GONE
                    // The callback must pass a non-null list, because list!! reads it.
                    soldItemlist!!.addAll(list!!)
                    txtSoldrecord!!.visibility = View.GONE
                    // A new sold adapter is built on each load, and setItemList gives it the same
                    // list after it is filled.
                    soldItemAdapter = ShopItemAdapter(this@SoldUnsoldlistActivity, soldItemlist!!, IS_FRIEND_ALBUM, SOLDITEM, ISSOLDUNSOLD)
                    soldItemAdapter!!.setItemList(soldItemlist!!)
                    soldItemAdapter!!.notifyDataSetChanged()
                } else {
                    if (page == 1) {
                        categoryUnsoldItemlist!!.clear()
                    }
                    shimmerCategory!!.visibility = View.GONE
                    categoryUnsoldItemlist!!.addAll(list!!)
                    txtMessage!!.visibility = View.GONE
                    unSoldItemAdapter!!.setItemList(categoryUnsoldItemlist!!)
                    unSoldItemAdapter!!.notifyDataSetChanged()
                }
            }

            // With no records, only the matching shimmer is hidden; the lists and empty texts stay
            // as they were.
            override fun onNoRecordFound() {
                if (status == 1) {
                    shimmerSold!!.visibility = View.GONE
                } else {
                    shimmerCategory!!.visibility = View.GONE
                }
            }

            override fun onDataLoadingFinished() {
                if (status == 1) {
                    shimmerSold!!.visibility = View.GONE
                } else {
                    shimmerCategory!!.visibility = View.GONE
                }
            }

        })
    }

}
