/*
 * Shows one category's shop items in a two-column staggered grid. Items are loaded page by page
 * from the server into arrayItemList, which ShopItemAdapter renders. onCreate binds the views and
 * reads the intent extras, which also builds the adapter and the scroll and refresh listeners,
 * then requests page 1. Scrolling, swipe-to-refresh, OK results under request code 201 and
 * successful deletes each reset or advance pageNo and call getCategoryDetailListApi again. The
 * adapter reports selected items through categoryDetailCallBacks into deleteDataList, and gallery
 * picks are turned into item beans that are handed to the item creation screen.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.modal.SoldUnsoldItemList
import com.obvaza.android.app.newdesign.ui.activity.ShopItemLikeCommentActivity
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.adapter.ShopItemAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageShopItemDetailList
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.ColorUtil

import java.io.File
import java.io.Serializable

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Click handling goes through ParentActivity: registerForClickEvent passes this activity as the
 * listener for four views, and onClick routes each click by view id.
 */
class CategoryItemsActivity : ParentActivity() {


    //UI
    private lateinit var backBtn: ImageView
    private lateinit var categoryItemRecycle: RecyclerView
    private lateinit var shimmerRecyclerView: ShimmerFrameLayout
    private lateinit var txtMessage: TextView
    private lateinit var layAdd: ImageView
    private lateinit var layDelete: LinearLayout
    private lateinit var selectallBtn: ImageView
    private lateinit var deleteBtn: ImageView
    lateinit var txtName: TextView
    lateinit var txtDescription: TextView
    lateinit var lblAlbumDescription: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    /**
     * The same manager is passed to the endless scroll listener in lazyLoading, so paging follows
     * the grid that is on screen.
     */
    private lateinit var mLayoutManager: StaggeredGridLayoutManager

    /*Server Response and Request Objects*/
    private var arrayItemList: MutableList<SoldUnsoldItemBean> = ArrayList()
    /**
     * The whole list is replaced by the adapter's list in isDeleteAvailable. The delete button
     * reads it, and a successful delete removes its beans from arrayItemList.
     */
    private var deleteDataList: MutableList<SoldUnsoldItemBean> = ArrayList()
    private lateinit var itemAdapter: ShopItemAdapter

    /*variables*/
    private var categoryId: String? = null
    private var categoryName: String? = null
    private var categoryDesc: String? = null
    /**
     * Starts as the intent's CategoryMode. onView overwrites it with "soldUnsold" or "edit", and
     * that new value changes whether cateoryItemAvailable shows the add button.
     */
    private var mode: String? = null
    /**
     * Filled from the mode field of each successful page response and forwarded to child screens.
     * It stays null until the first page loads.
     */
    private var categoryMode: String? = null
    /**
     * Read once in onCreate and used only in the where clause built by deleteFromDatabase.
     */
    private var myUserId: Int = 0

    /*boolean obj*/
    private var isLoadMore: Boolean = true
    /**
     * Only selectDeselectAll changes this flag. isDeleteAvailable changes the same icon without
     * touching it.
     */
    var isSelectAllItems: Boolean = false
    private var isFriendCategory: Boolean = false
    /**
     * Set from the intent mode and forced to true by cateoryItemAvailable for friend or
     * sold/unsold categories. The adapter gets the value it had when getIntentData built the
     * adapter.
     */
    private var isSoldUnsoldPage: Boolean = false
    /**
     * Passed to the adapter with its value at construction time. This class never assigns it.
     */
    var isSoldItem: Boolean = false

    /*pagination Varibale*/
    private var pageNo: Int = 1
    /**
     * Read from the intent. A value of 2 makes onView open items in "soldUnsold" mode, even for
     * the user's own category.
     */
    var categoryType: Int = 0

    companion object {
        private val TAG = CategoryItemsActivity::class.java.simpleName                                    // activity TAG For Debugging
        /**
         * Holds the most recently created instance, so killActivity can finish it from elsewhere.
         */
        private var activity: Activity? = null

        // We have created this function so that other classes can also finish this activity
        fun killActivity() {
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_category_details)
        // Stored before anything else so killActivity can reach this instance right away.
        activity = this
        myUserId = PreferenceManager.getIntPreference(this, "userID")

        // The order matters. Views must be bound before click registration and getIntentData use
        // them, and setUIData must create the lists before getIntentData hands arrayItemList to
        // the adapter.
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()

        // Must run before the first request, because getCategoryDetailListApi dereferences
        // categoryId with !!, and this call sets it and creates the adapter the response fills.
        getIntentData()

        // The shimmer placeholder stays visible until a response callback hides it.
        shimmerRecyclerView.visibility = View.VISIBLE
        getCategoryDetailListApi(pageNo)


    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        categoryItemRecycle = findViewById(R.id.albumDetailList)
        txtMessage = findViewById(R.id.txtMessage)
        layAdd = findViewById(R.id.layAdd)
        layDelete = findViewById(R.id.layDelete)
        txtName = findViewById(R.id.txtName)
        txtDescription = findViewById(R.id.txtDescription)
        lblAlbumDescription = findViewById(R.id.lblAlbumDescription)
        deleteBtn = findViewById(R.id.deleteBtn)
        selectallBtn = findViewById(R.id.selectallBtn)
        // Two vertical columns. The staggered layout lets items of different image heights pack
        // together.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        categoryItemRecycle.layoutManager = mLayoutManager
    }

    private fun lazyLoading() {
        // Clearing first keeps a single paging listener even though this is called again after
        // refresh, delete and 201 results.
        categoryItemRecycle.clearOnScrollListeners()
        categoryItemRecycle.addOnScrollListener(object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // pageNo is advanced before the request. For example, after pages 1 and 2 have
                // loaded, the next scroll to the end asks for page 3.
                if (isLoadMore) {
                    pageNo++
                    getCategoryDetailListApi(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setOnRefreshListener {
            // A refresh hides the delete bar and stops the spinner at once. The shimmer is not
            // shown, so the old items stay until page 1's response replaces them.
            layDelete.visibility = View.GONE
            swipeToRefresh.isRefreshing = false
            pageNo = 1

            getCategoryDetailListApi(pageNo)
            // lazyLoading replaces the scroll listener, so only one stays attached after a
            // refresh.
            lazyLoading()
        }
    }

    fun getIntentData() {
        // The !! means opening this screen with no extras throws.
        intent.extras!!.let {

            categoryId = it.getString("CategoryId")
            categoryName = it.getString("CategoryName")
            categoryDesc = it.getString("CategoryDescription")
            mode = it.getString("CategoryMode")
            // Missing keys default to 0 for getInt and false for getBoolean.
            categoryType = it.getInt("categoryType")
            isFriendCategory = it.getBoolean("IsFriendAlbum")

            txtName.text = categoryName

            // When the description is null or empty, the description view and its label keep
            // whatever visibility the layout gives them.
            if (categoryDesc != null && categoryDesc != "") {
                txtDescription.visibility = View.VISIBLE
                lblAlbumDescription.visibility = View.VISIBLE
                // Show the description in bold
                val builder = SpannableStringBuilder(categoryDesc)
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, categoryDesc!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                txtDescription.text = builder
            }

            // The match ignores case. A null mode gives false.
            isSoldUnsoldPage = mode.equals("soldUnsold", true)

            // The adapter receives the same list instance the activity mutates, so clearing or
            // adding here followed by notifyDataSetChanged updates the grid.
            itemAdapter = ShopItemAdapter(this, arrayItemList, isFriendCategory, isSoldItem, isSoldUnsoldPage)
            itemAdapter.setCallback(categoryDetailCallBacks)
            categoryItemRecycle.adapter = itemAdapter

            // The list is still empty at this point, so the grid starts blank until page 1
            // arrives.
            arrayItemList.clear()
            itemAdapter.notifyDataSetChanged()
            lazyLoading()

            /*Swipe to refresh*/
            setSwipeToRefresh()


        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        layAdd.setOnClickListener(this)
        deleteBtn.setOnClickListener(this)
        selectallBtn.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
        // These fresh lists are created before getIntentData, so they are the instances the
        // adapter is given.
        arrayItemList = ArrayList()
        deleteDataList = ArrayList()

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> {
                back()
            }
            R.id.layAdd -> {
                // The picked file paths come back to onActivityResult under
                // REQUEST_FOR_SELECT_MEDIA.
                val intent = Intent(this, GalleryActivity::class.java)
                intent.putExtra("MediaType", "ImageShop")
                intent.putExtra("fromScreen","Category Activity")
                startActivityForResult(intent,Constant.REQUEST_FOR_SELECT_MEDIA)
            }

            R.id.deleteBtn -> {
                // Deletes whatever selection the adapter last reported through isDeleteAvailable.
                getDeleteConfirmation(deleteDataList)
            }
            R.id.selectallBtn -> {
                selectDeselectAll()
            }
        }
    }

    /**
     * Flips the flag and icon, then sets isSelected on every bean to match and tells the adapter
     * to select or clear all. On an empty list only the icon changes.
     */
    private fun selectDeselectAll() {
        if (isSelectAllItems) {
            isSelectAllItems = false
            selectallBtn.setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelectAllItems = true
            selectallBtn.setImageResource(R.drawable.ic_chek)
        }

        for (i in 0 until arrayItemList.size) {
            val bean = arrayItemList[i]
            if (isSelectAllItems) {
                itemAdapter.selectAll()
            } else {
                itemAdapter.unselectall()
            }
            bean.isSelected = isSelectAllItems
            arrayItemList[i] = bean
        }
    }

    private fun back() {
        // Both the back button and hardware back report RESULT_OK with an empty intent, so the
        // caller always sees success.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Request code 201 is used both for item creation and for item viewing. An OK result from
     * either reloads the list from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This local list shadows the field, so picked images are never shown here. They are only
        // forwarded to the creation screen.
        val arrayItemList = ArrayList<SoldUnsoldItemBean>()
        val shopCategoryListBean = ShopCategoryListBean()
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                pageNo = 1
                getCategoryDetailListApi(pageNo)
                lazyLoading()
            } else if (requestCode == Constant.REQUEST_FOR_SELECT_MEDIA) {
                // The !! means a missing result intent or a missing "array" extra throws.
                val arrayList = data!!.getStringArrayListExtra("array")
                val length = arrayList!!.size
                for (i in 0 until length) {
                    val sourceImagePath = arrayList!![i]
                    // The extension check relies on the path containing a dot. With no dot,
                    // the extension is empty and the path is skipped.
                    val index = sourceImagePath.lastIndexOf(".")
                    // For example, "/dcim/photo.JPG" gives ".JPG", which the case-insensitive
                    // check below accepts.
                    val ext = if (index >= 0) sourceImagePath.substring(index) else ""
                    if (ext.equals(".png", true) || ext.equals(".jpg", true) || ext.equals(".jpeg", true) && AppUtils.isStrNotNull(sourceImagePath)) {

                        // A path whose bitmap cannot be decoded is skipped and the loop moves to
                        // the next one.
                        val bitMapNew = ImageUtil.getBitmapFromPath(sourceImagePath) ?: continue
                        val folder = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name))
                        val color = ColorUtil.getColor(bitMapNew)
                        // Keeps only the low 24 bits. For example, color 0xFF336699 formats as
                        // "#336699".
                        val hex = String.format("#%06X", 0xFFFFFF and color)


                        // Each accepted image becomes a bean holding its path, its loop index as a
                        // string, fixed zero defaults, the hex color and the bitmap's width and
                        // height as floats.
                        arrayItemList.add(SoldUnsoldItemBean(arrayList[i],
                                "$i",
                                "",
                                "",
                                "0.00",
                                "0",
                                hex,
                                bitMapNew.width.toFloat(),
                                bitMapNew.height.toFloat()))
                        shopCategoryListBean.itemList = arrayItemList
                        // Creates an app-named folder under external storage if it does not exist
                        // yet.
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                    }
                }

                // The creation screen opens only if at least one image was accepted. "array"
                // carries every picked path, including skipped ones, while "categoryArray" holds
                // only accepted beans.
                if (arrayItemList.isNotEmpty()) {
                    val intent = Intent(this, NewCreateShopItemActivity::class.java)
                    intent.putExtra("array", arrayList)
                    intent.putExtra("CategoryId", categoryId)
                    intent.putExtra("categoryArray", arrayItemList)
                    intent.putExtra("AlbumMode", "add")
                    intent.putExtra("mode", categoryMode)
                    // Because of toString(), a null name or description is sent as the text
                    // "null".
                    intent.putExtra("CategoryName", categoryName.toString() + "")
                    intent.putExtra("CategoryDescription", categoryDesc.toString() + "")
                    intent.putExtra("IsFriendAlbum", isFriendCategory)
                    // When the creation screen returns OK under 201, the list reloads.
                    startActivityForResult(intent, 201)
                }
            }
        }

    }

    /**
     * Calling Category detail list API
     */
    private fun getCategoryDetailListApi(pageNo: Int) {
        // Loads one page of the category. The pageNo parameter shadows the field, so the callbacks
        // below check the page that was actually requested. Insertion order keeps the logged map
        // in the order the keys were added.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["CategoryId"] = categoryId!!
        hashMap["Page"] = pageNo.toString() + ""
        Logger.e(TAG, "category Detail hashmap ::: $hashMap")
        val call = ApiClient.getClient().create(APIInterface::class.java).categoryDetailItemList(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerRecyclerView.visibility = View.GONE
                // Stops the pull-to-refresh spinner if it is still running.
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                if (status) {
                    try {
                        val obj = JSONObject(fullResponse)
                        // The "Data" member of the response is parsed by Gson into
                        // SoldUnsoldItemList.
                        val dataJson = obj.getString("Data")
                        val gson = GsonBuilder().create()
                        val soldUnsoldItemList: SoldUnsoldItemList = gson.fromJson(dataJson, SoldUnsoldItemList::class.java)
                        categoryMode = soldUnsoldItemList.mode.toString()
                        val itemList = soldUnsoldItemList.itemList
                        // Page 1 replaces the list and later pages append to it.
                        if (pageNo == 1) {
                            arrayItemList.clear()
                            deleteDataList.toMutableList().clear()
                        }
                        // A non-empty page is appended, the add button is updated and paging stays
                        // enabled.
                        if (!itemList.isEmpty()) {
                            arrayItemList.addAll(itemList)
                            cateoryItemAvailable()
                            txtMessage.visibility = View.GONE
                            isLoadMore = true
                        } else {
                            // An empty page stops further paging. If it is page 1, the
                            // empty-category message is shown.
                            isLoadMore = false
                            if (pageNo == 1) {
                                arrayItemList.clear()
                                noAlbumFound()
                            }
                        }
                        if (arrayItemList.isNotEmpty()) {
                            // Ownership is taken from the first item's creator. For example,
                            // createdByID "42" with stored userID 42 gives false, which means it
                            // is the user's own category.
                            isFriendCategory = arrayItemList[0].createdByID != "" + PreferenceManager.getIntPreference(this@CategoryItemsActivity, "userID")
                        }
                        itemAdapter.setItemList(arrayItemList)
                        itemAdapter.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    // A false status leaves the list as it is and shows the admin error text.
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onResponseError(message: String) {
                // Errors on later pages are silent. Only a failed first page replaces the grid
                // with the error message.
                if (pageNo == 1) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNo == 1) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // The no-connection message is shown whichever page was requested.
                if (!isInternetConnected) {
                    shimmerRecyclerView.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noInternetConnection)
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /*
  show NO Album found VIEW
  */
    fun noAlbumFound() {
        // Friend categories get plain text. Own categories get HTML text that can be tapped to
        // open the gallery.
        txtMessage.visibility = View.VISIBLE
        if (isFriendCategory) {
            txtMessage.text = resources.getString(R.string.noItemFound)
        } else {
            txtMessage.text = Html.fromHtml(getString(R.string.noitemAvailable))
            // The listener compares the text on screen, so a tap opens the gallery only while the
            // empty message is showing, not after the view shows an error.
            txtMessage.setOnClickListener { v ->
                if (txtMessage.text.toString().equals(Html.fromHtml(getString(R.string.noitemAvailable)).toString(), true)) {

                    val intent = Intent(this, GalleryActivity::class.java)
                    intent.putExtra("MediaType", "ImageShop")
                    intent.putExtra("fromScreen","Category Activity")
                    startActivityForResult(intent,Constant.REQUEST_FOR_SELECT_MEDIA)
                }
            }
        }
    }


    fun cateoryItemAvailable() {
        // The add button appears only for the user's own categories when mode is not "soldUnsold".
        // Otherwise the page is marked as sold/unsold.
        if (!isFriendCategory && mode != "soldUnsold") {
            layAdd.visibility = View.VISIBLE
        } else {
            isSoldUnsoldPage = true
            layAdd.visibility = View.GONE
        }
    }

    /**
     * Show Delete Alert
     */
    private fun getDeleteConfirmation(deletelist: List<SoldUnsoldItemBean>) {
        // Joins the ids. For example, ids 5 and 9 give "[5, 9]", which becomes "5, 9" after the
        // brackets and quotes are stripped.
        val arrayList = ArrayList<String>()
        for (i in deletelist.indices) {
            arrayList.add("" + deletelist[i].itemId)
        }
        val itemIds = arrayList.toString().replace("[", "").replace("]", "").replace("\"", "")

        // DELETE sends the ids to the server and CANCEL does nothing.
        AlertHelper.showAlertDialogOKCancel(this,
                getString(R.string.delete_item_title),
                getString(R.string.delete_category_item),
                true,
                true,
                "DELETE", "CANCEL",
                object : AlertHelper.AlertButtonCallBacks() {

                    override fun onPositive() {
                        callDeleteAlbumMediaApi(itemIds)
                    }

                    override fun onNegative() {}

                })
    }

    /**
     * Call the delete media API
     *
     * @param mediaIds
     */
    private fun callDeleteAlbumMediaApi(mediaIds: String) {
        // The progress dialog shown below stays until one of the callbacks hides it.
        itemAdapter.notifyDataSetChanged()
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["CategoryId"] = categoryId!!
        // The ids are sent as a single comma-separated string.
        hashMap["ItemId"] = mediaIds
        Logger.e(TAG, "delete Item Media hashmap :: $hashMap")
        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).deleteItemMedia(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                showToast(message)
                AppUtils.hideProgressDialog()
                if (status) {
                    // The deleted beans are removed by equality, then page 1 is fetched again with
                    // the shimmer shown and the paging listener reset.
                    arrayItemList.removeAll(deleteDataList)
                    itemAdapter.setItemList(arrayItemList)
                    deleteDataList.toMutableList().clear()
                    itemAdapter.notifyDataSetChanged()
                    layDelete.visibility = View.GONE
                    pageNo = 1
                    shimmerRecyclerView.visibility = View.VISIBLE
                    getCategoryDetailListApi(pageNo)
                    lazyLoading()
                }
            }

            override fun onResponseError(message: String) {
                // On an error the selection and the delete bar stay as they were.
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
                    showToast(resources.getString(R.string.noInternetConnection))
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
     * Loads items from local storage instead of the server. Page 1 replaces the list and later
     * pages append to it.
     */
    private fun getCategoryDetailAPIFromDB(context: Context, isLoader: Boolean, userId: Int, page: Int, albumId: Int) {
        LocalStorageShopItemDetailList(context).getShopItemListFromDB(userId, page, albumId, object : LocalStorageShopItemDetailList.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                // The shimmer is shown only when isLoader is true and the first page is loading.
                if (isLoader && page == 1) {
                    shimmerRecyclerView.visibility = View.VISIBLE
                }
            }

            override fun onSuccessCategoryDetailList(pageNumber: Int, list: List<SoldUnsoldItemBean>) {
                shimmerRecyclerView.visibility = View.GONE
                if (page == 1) {
                    arrayItemList.clear()
                }
                txtMessage.visibility = View.GONE
                arrayItemList.addAll(list!!)
                itemAdapter.notifyDataSetChanged()
            }

            // When there are no records, the grid and the message are left unchanged.
            override fun onNoRecordFound() {

            }

            override fun onDataLoadingFinished() {
                shimmerRecyclerView.visibility = View.GONE
            }
        })
    }

    /**
     * Delete selected items from the local database
     *
     * @param mediaIds
     * @param categoryid
     */
    private fun deleteFromDatabase(mediaIds: String, categoryid: String): Int {
        // Builds a where clause by string concatenation. For example, user 7, category 3 and ids
        // "5, 9" give "user_id = 7 AND category_id = 3 AND item_id in  (5, 9 )".
        val deleteQuery = "user_id = " + myUserId +
                " AND category_id = " +
                categoryid + " AND item_id in  (" + mediaIds + " )"
        Logger.d(TAG, "deleteCategoryDetailFromLocal :: $deleteQuery")
        // Returns whatever DatabaseHelper reports for the delete.
        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery("pm_shop_category_item_list", deleteQuery)
    }

    /**
     * The adapter calls these for item taps and selection changes.
     */
    var categoryDetailCallBacks: ShopItemAdapter.ItemDetailCallBacks = object : ShopItemAdapter.ItemDetailCallBacks {
        override fun onView(position: Int, itemcatId: String, bean: SoldUnsoldItemBean) {
            // createdByID must be numeric, otherwise parseInt throws NumberFormatException.
            val friendUserId = Integer.parseInt(arrayItemList[position].createdByID)
            val intent = Intent(this@CategoryItemsActivity, ShopItemLikeCommentActivity::class.java)
            intent.putExtra("CategoryId", categoryId)
            intent.putExtra("itemId", itemcatId)
            intent.putExtra("categoryArray", bean as Serializable)
            intent.putExtra("mode", categoryMode)
            intent.putExtra("CategoryName", categoryName.toString() + "")
            intent.putExtra("CategoryDescription", categoryDesc.toString() + "")
            intent.putExtra("Position", position)
            intent.putExtra("UserId", friendUserId)
            intent.putExtra("IsFriendAlbum", isFriendCategory)
            // A friend category or categoryType 2 gives "soldUnsold", otherwise "edit". For
            // example, an own category with type 0 gives "edit". The value is stored in the mode
            // field, so cateoryItemAvailable sees it later.
            mode = if (isFriendCategory.or(categoryType == 2)) {
                "soldUnsold"
            } else {
                "edit"
            }
            intent.putExtra("AlbumMode", mode)
            // The soldUnsoldPage extra is sent only in "soldUnsold" mode.
            if (mode == "soldUnsold") {
                intent.putExtra("soldUnsoldPage", "0")
            }
            // An OK result under 201 makes onActivityResult reload page 1.
            startActivityForResult(intent, 201)
        }

        override fun isDeleteAvailable(deleteList: MutableList<SoldUnsoldItemBean>?) {
            // The adapter must pass a non-null list, because of the !!.
            if (!deleteList!!.isEmpty()) {
                layDelete.visibility = View.VISIBLE
                layAdd.visibility = View.GONE
                // The select-all icon is checked only when every item is selected. For example, 4
                // of 4 shows it checked and 3 of 4 shows it unchecked.
                if (deleteList.size == arrayItemList.size) {
                    selectallBtn.setImageResource(R.drawable.ic_chek)
                } else {
                    selectallBtn.setImageResource(R.drawable.ic_uncheck)
                }
            } else {
                // When the selection is empty, the delete bar hides and the add button is shown
                // again.
                layDelete.visibility = View.GONE
                layAdd.visibility = View.VISIBLE
            }

            // Keeps the adapter's own list reference, so any later changes the adapter makes to
            // that list are seen by the delete flow.
            deleteDataList = deleteList
        }
    }

}
