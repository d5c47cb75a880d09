/*
 * Shows a paged list of shop categories for one user, fetched from the server page by page and
 * copied into a local database that is read instead when the server returns nothing or fails. The
 * constructor arguments give the owner id and the list type: type 1 builds MyAllCategoryAdapter,
 * which lets the user pick categories to delete, and any other type builds
 * PublicShopCategoryAdapter; either is given arrayCategoryList. Paging state is kept in pageNo and
 * isLoadMore. Swipe-to-refresh, a local broadcast and a RESULT_OK from a child activity reset it,
 * and the endless scroll listener moves it forward. Picks from the adapter lead to a confirmation
 * dialog and then a delete request; only after that request succeeds are the categories removed
 * from the list and from both local tables. The local broadcast also turns swipe-to-refresh off
 * while a delete is under way and back on afterwards.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ShopCategoryListAPI
import com.obvaza.android.app.modal.ErrorBean
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.ui.activity.CategoryItemsActivity
import com.obvaza.android.app.ui.activity.SoldUnsoldlistActivity
import com.obvaza.android.app.ui.adapter.MyAllCategoryAdapter
import com.obvaza.android.app.ui.adapter.PublicShopCategoryAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageShopCategoryList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

class NewShopCategoryFragment : BaseFragment {
    private var categoryrecycle: RecyclerView? = null
    var layDelete: LinearLayout? = null
    var layAdd: LinearLayout? = null
    private var txtMessage: TextView? = null
    var imgCartBtn: ImageView? = null
    var backBtn: ImageView? = null
    var imgAddBtn: ImageView? = null
    private var shimmerRecyclerView: ShimmerFrameLayout? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    var isSelectAllContact = false
    /**
     * True while the adapter is in delete mode, as set by the broadcast; any pull-to-refresh
     * during that time is undone at once.
     */
    private var isDeleteOnGoing = false
    /**
     * Page last requested; the scroll listener raises it before each request, and every reload
     * sets it back to 1.
     */
    private var pageNo: Int = 1
    /**
     * Set to false when a page comes back empty, which stops the scroll listener from asking for
     * more pages until a reload sets it again.
     */
    private var isLoadMore = true

    /**
     * initIUView replaces this with the list handed to the adapter; after that it is changed in
     * place, so the fragment and the adapter see the same instance.
     */
    private var arrayCategoryList: MutableList<ShopCategoryListBean>? = ArrayList()
    /**
     * Categories picked in MyAllCategoryAdapter; copied in isDeleteAvailable and cleared after a
     * successful delete or a non-empty page.
     */
    private var deleteDataList: MutableList<ShopCategoryListBean>? = null
    private val searchName = ""
    private var myAllCategoryAdapter: MyAllCategoryAdapter? = null
    private var publicCategoryAdapter: PublicShopCategoryAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach; response callbacks check it before writing to the
     * database, while onResume and onPause dereference it with !!.
     */
    private var context: Context? = null
    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            // The intent must carry extras, since the bundle is dereferenced with !!; a missing
            // enableSwipeToRefresh key counts as true, which ends delete mode.
            if (bundle!!.getBoolean("enableSwipeToRefresh", true)) {
                swipeToRefresh!!.isEnabled = true
                swipeToRefresh!!.isRefreshing = false
                isDeleteOnGoing = false
                if (!isSelectAllContact) {
                    isLoadMore = true
                    pageNo = 1
                    // Each reload calls lazyLoading again, which replaces the old scroll
                    // listeners with one, so a scroll to the end fires one page request.
                    getcategoryListApi(pageNo)
                    lazyLoading()
                } else {
                    // The flag is flipped here so that selectDeselectAll, which flips it again,
                    // ends at true and marks every category selected once more without a reload.
                    isSelectAllContact = !isSelectAllContact
                    selectDeselectAll()
                }
            } else {
                // A false value means a delete has started, so pull-to-refresh stays blocked until
                // a broadcast with true arrives.
                swipeToRefresh!!.isEnabled = false
                isDeleteOnGoing = true
            }
        }
    }
    var publicCallBacks: PublicShopCategoryAdapter.PublicCategoryCallBack =
        object : PublicShopCategoryAdapter.PublicCategoryCallBack {
            fun OnlongClickLisener() {

            }

            // The value passed to onClick is used as an index into arrayCategoryList, so it must
            // be a row position; the id of that row's category is what goes to
            // CategoryItemsActivity.
            override fun onClick(categoryID: Int) = categoryItemClick(categoryID, arrayCategoryList!![categoryID].categoryId)
            fun categoryItemClick(Position: Int, categoryId: String?) {

                // Public categories always open in soldUnsold mode with IsFriendAlbum true,
                // whatever isFriendAlbum holds.
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        CategoryItemsActivity::class.java
                    ).putExtra("CategoryId", categoryId).putExtra("CategoryMode", "soldUnsold").putExtra("IsFriendAlbum", true)
                )
            }


        }
    var callBacks: MyAllCategoryAdapter.CategoryCallBacks =
        object : MyAllCategoryAdapter.CategoryCallBacks {
            override fun onCategoryClick(position: Int) = categoryItemClick(position, arrayCategoryList!![position].categoryId)
            override fun onCategoryEdit(position: Int) {}
            // The adapter's picks are copied, so later changes to its list do not alter what will
            // be deleted; the confirmation dialog then opens.
            override fun isDeleteAvailable(deleteList: List<ShopCategoryListBean>) {
                deleteDataList = deleteList.toMutableList()
                OnlongClickLisener()
            }
            fun categoryItemClick(Position: Int, categoryId: String?) {


                // Own categories open in edit mode and a friend's open in soldUnsold mode, with
                // isFriendAlbum passed through.
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        CategoryItemsActivity::class.java
                    ).putExtra("CategoryId", categoryId).putExtra("CategoryMode", if (isFriendAlbum) "soldUnsold" else "edit").putExtra("IsFriendAlbum", isFriendAlbum)
                )
            }

            fun OnlongClickLisener() {
                // Reading the confirmationforDelete property runs its getter, which shows the
                // dialog.
                confirmationforDelete
            }

        }
    /**
     * The value 1 selects MyAllCategoryAdapter; the value is also sent as the Type request
     * parameter.
     */
    var type = 0
    private var friendId: String?=null
    private var isFriendAlbum = false
    private var searchType: String? = null
    private var categoryToolbar: Toolbar? = null
    private var toolbarVisibility:Boolean=false
    private var txHeader:TextView? = null
    constructor() : super() {}

    /**
     * catType picks the adapter (1 is MyAllCategoryAdapter) and is sent as "Type"; friendUserId is
     * later sent with !! and parsed with toInt, so it must be a non-null number. These arguments
     * are also kept in the fragment's arguments, which onCreate reads back when the system
     * recreates the fragment through the empty constructor.
     */
    constructor(friendUserId: String?, catType: Int, toolbarVisibility: Boolean) : super() {
        this.type = catType
        this.friendId = friendUserId
        this.toolbarVisibility= toolbarVisibility
        arguments = Bundle().apply { putString("FriendId", friendUserId); putInt("Type", catType); putBoolean("ToolbarVisibility", toolbarVisibility) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no arguments were set, the fields keep their defaults: a null friendId and type 0,
        // which selects the public adapter.
        arguments?.let {
            friendId = it.getString("FriendId")
            type = it.getInt("Type")
            toolbarVisibility = it.getBoolean("ToolbarVisibility")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onDetach() {
        super.onDetach()
        context = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shopcategory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is computed before initIUView because both adapters take it in their constructors.
        // Example: friendId "42" with a stored userID of 42 compares "42" to "42", so the list is
        // the user's own. A null friendId never matches and counts as a friend album.
        isFriendAlbum =
            !friendId.equals("" + PreferenceManager.getIntPreference(requireContext(), "userID"))
        initIUView(view)
        setUIData()
        registerForClickEvent()

        // The first request goes out only after the views and adapter exist, because the response
        // callbacks use them with !!.
        pageNo = 1
        getcategoryListApi(1)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)


        categoryToolbar=view.findViewById(R.id.categoryToolbar)

        shimmerRecyclerView =
            view.findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        categoryrecycle = view.findViewById(R.id.albumList)
        txtMessage = view.findViewById(R.id.txtMessage)
        layAdd = view.findViewById(R.id.layAdd)
        layDelete = view.findViewById(R.id.layDelete)

        imgCartBtn = view.findViewById(R.id.imgCartBtn)
        backBtn = view.findViewById(R.id.backBtn)
        imgAddBtn = view.findViewById(R.id.imgAddBtn)
        txHeader =  view.findViewById(R.id.txtHeader)


        categoryrecycle!!.layoutManager = LinearLayoutManager(activity)

        // A fresh list is built each time the view is created and handed to the adapter below, so
        // the fragment and the adapter edit one instance.
        arrayCategoryList = ArrayList()
        deleteDataList = ArrayList()
        if (type == 1) {
            myAllCategoryAdapter = MyAllCategoryAdapter(
                activity!!,
                arrayCategoryList as ArrayList<ShopCategoryListBean>,
                isFriendAlbum
            )
            myAllCategoryAdapter!!.setCallback(callBacks)
            categoryrecycle!!.adapter = myAllCategoryAdapter
            (arrayCategoryList as ArrayList<ShopCategoryListBean>).clear()
            myAllCategoryAdapter!!.notifyDataSetChanged()
            // The shimmer stays visible until a server response or a database read hides it.
            shimmerRecyclerView!!.visibility = View.VISIBLE
        } else {
            publicCategoryAdapter = PublicShopCategoryAdapter(
                activity!!,
                arrayCategoryList,
                isFriendAlbum
            )
            publicCategoryAdapter!!.setPublicShopCallBack(publicCallBacks)
            categoryrecycle!!.adapter = publicCategoryAdapter
            (arrayCategoryList as ArrayList<ShopCategoryListBean>).clear()
            publicCategoryAdapter!!.notifyDataSetChanged()
            shimmerRecyclerView!!.visibility = View.VISIBLE
        }
        setSwipeToRefresh()
        lazyLoading()
    }

    override fun setUIData() {
        super.setUIData()
        // The toolbar shows only when the creator asked for it. The header always shows the shop
        // tab title, and the back button is always hidden.
        categoryToolbar!!.visibility=if (toolbarVisibility)View.VISIBLE else View.GONE
        txHeader!!.text=getString(R.string.tab_shop)
        backBtn!!.visibility=View.GONE

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // The fragment itself handles these clicks in onClick, which switches on the view id.
        imgAddBtn!!.setOnClickListener(this)
        imgCartBtn!!.setOnClickListener(this)
        backBtn!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.selectallBtn -> selectDeselectAll()
            R.id.backBtn -> activity!!.finish()
            R.id.imgAddBtn ->{
                val intent = Intent(getContext(), AddCategoryActivity::class.java)
                intent.putExtra("CategoryMode", "add")
                intent.putExtra("UserId", friendId)
                // In onActivityResult, any RESULT_OK reloads page 1; the request code is not
                // checked there.
                startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
            }
            R.id.imgCartBtn ->{

            val intent = Intent(getContext(), SoldUnsoldlistActivity::class.java)
            intent.putExtra("UserId", friendId)
            startActivity(intent)}
            else -> {

            }

        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the fragment is resumed, so broadcasts sent while
        // it is paused are missed; each register here is paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            broadcast, IntentFilter(
                Constant.SWIPE_TO_REFRESH_ENABLE
            )
        )
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)
    }

    private fun lazyLoading() {
        categoryrecycle!!.clearOnScrollListeners()
        categoryrecycle!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Example: after pages 1 and 2, reaching the end raises pageNo to 3 and requests
                // it. If page 3 comes back empty, isLoadMore turns false and later scrolls send
                // nothing.
                if (isLoadMore) {
                    pageNo++
                    getcategoryListApi(pageNo)
                }
            }
        })
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {
            // While a delete is under way, the pull is undone at once and no request is sent.
            if (isDeleteOnGoing) {
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
            } else {
                // A pull reloads from page 1 and turns paging back on, since an earlier empty page
                // may have turned it off.
                isLoadMore = true
                pageNo = 1

                getcategoryListApi(pageNo)
                lazyLoading()
            }
        }
    }

    private fun selectDeselectAll() {
        // The flag is flipped before the loop, so an empty list still toggles it even though the
        // adapter is never called.
        this.isSelectAllContact = !this.isSelectAllContact

        run {
            var i = 0
            val categoryListSize = arrayCategoryList!!.size
            while (i < categoryListSize) {
                val category = arrayCategoryList!![i]
                // The adapter's selectAll or unselectall runs once for each row, and each bean's
                // isSelected is set to match the new flag.
                if (this.isSelectAllContact) {
                    myAllCategoryAdapter!!.selectAll()
                } else {
                    myAllCategoryAdapter!!.unselectall()
                }
                category.isSelected = this.isSelectAllContact
                arrayCategoryList!![i] = category
                i++
            }
        }
    }

    private fun getcategoryListApi(pageNo: Int) {
        // Any earlier empty-list or error message is hidden before the request is sent.
        txtMessage!!.visibility = View.GONE
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // friendId must be non-null here. Each value is sent as a string, for example Page "3" for
        // the third page.
        params["FriendId"] = friendId!!
        params["Page"] = "" + pageNo
        params["Type"] = "" + type

        Logger.e(TAG, "CategoryList hashmap ::: $params")


            ShopCategoryListAPI.getShopCategoryList(
                requireContext(),
                params,
                object : ShopCategoryListAPI.StringRequestHandler() {
                    override fun onSuccess(fullResponse: String, status: Boolean, message: String, dataList: List<ShopCategoryListBean>) {
                        shimmerRecyclerView!!.visibility = View.GONE
                        swipeToRefresh!!.isRefreshing = false

                        // An empty page ends paging; only an empty first page clears the list, and
                        // the database fallback below then refills it.
                        if (dataList!!.isNotEmpty()) {
                            // pageNo here is this function's parameter, the page that was asked
                            // for, not the fragment's field.
                            if (pageNo == 1) {
                                arrayCategoryList!!.clear()

                                arrayCategoryList!!.addAll(dataList)

                                // The database copy is written only while the fragment is
                                // attached; page 1 passes true to addDataInPMCategoryTable and
                                // later pages pass false.
                                if (context != null) {

                                    LocalStorageShopCategoryList(context!!).addDataInPMCategoryTable(context!!, friendId!!.toInt(), dataList, true)

                                }
                            } else {
                                arrayCategoryList!!.addAll(dataList)
                                if (context != null)   {

                                    LocalStorageShopCategoryList(context!!).addDataInPMCategoryTable(context!!, friendId!!.toInt(), dataList, false)

                                }
                            }
                            // Picks are dropped once the list has been rebuilt from the server.
                            deleteDataList!!.clear()
                            isLoadMore = true
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) arrayCategoryList!!.clear()
                        }
                        // Only one adapter exists in each mode, so the call on the null one is
                        // skipped by ?.
                        publicCategoryAdapter?.setCategoryList(arrayCategoryList!!)
                        publicCategoryAdapter?.notifyDataSetChanged()
                        txtMessage!!.visibility = if (arrayCategoryList!!.isEmpty()) View.VISIBLE else View.GONE
                        myAllCategoryAdapter?.setCategoryList(arrayCategoryList!!)
                        myAllCategoryAdapter?.notifyDataSetChanged()
                        txtMessage!!.visibility = if (arrayCategoryList!!.isEmpty()) View.VISIBLE else View.GONE


                        // If the list is still empty, the database is read using the fragment's
                        // pageNo and without the shimmer; this is the path taken by an empty first
                        // page.
                        if (arrayCategoryList!!.isEmpty()
                        ) getCategoryListFromDB(
                            requireContext(),
                            false,
                            friendId!!.toInt(),
                            this@NewShopCategoryFragment.pageNo
                        )
                    }

                    // A response error carries no ErrorBean, so onFail receives null.
                    override fun onResponseError(message: String) = onFail(null, message)
                    fun onFail(errorBean: ErrorBean?, message: String) {
                        shimmerRecyclerView!!.visibility = View.GONE
                        swipeToRefresh!!.isRefreshing = false
                        // Only a failed first page falls back to the database, and the shimmer may
                        // show during that read; a failed later page leaves the list as it was.
                        if (pageNo == 1) getCategoryListFromDB(
                            requireContext(),
                            true,
                            friendId!!.toInt(),
                            this@NewShopCategoryFragment.pageNo
                        )
                        // An empty message falls back to errorBean's message, and to no text
                        // when errorBean is null.
                        if (message.isEmpty()) {
                            txtMessage!!.text = errorBean?.message
                        } else {
                            txtMessage!!.text = message
                        }
                        // The message shows only when nothing is listed; a database read that
                        // finishes later hides it again.
                        txtMessage!!.visibility = if (arrayCategoryList!!.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
            )


    }

    /**
     * A Unit property whose getter opens the dialog, so each read shows a new dialog.
     */
    val confirmationforDelete: Unit
        get() {
            AlertHelper.showAlertDialogOKCancel(
                context, getString(R.string.delete_category),
                "Are you sure you want to delete category from list?",
                true,
                true,
                "DELETE",
                "CANCEL",
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        // A copy of the picks is passed because deleteDataList is cleared on
                        // success while the delete callback still reads deleteList.
                        callDeleteCategoryApi(
                            deleteDataList?.toList()
                        )

                    }

                    override fun onNegative() {}
                })
        }

    /**
     * deleteList must be non-null, and each categoryId must parse as an Int or toInt throws.
     * Example: ids "5" and "12" give "5,12" once the trailing comma is cut; an empty list sends an
     * empty CategoryId.
     */
    private fun callDeleteCategoryApi(deleteList: List<ShopCategoryListBean>?) {
        var id = StringBuilder()
        var i = 0
        val deleteListSize = deleteList!!.size
        while (i < deleteListSize) {
            id.append(deleteList[i].categoryId!!.toInt())
            id.append(",")
            i++
        }

        if (id.toString().endsWith(",")) {
            id = StringBuilder(id.substring(0, id.length - 1))
        }
        Logger.e("delete albumlist", deleteDataList!!.size.toString() + "==" + deleteList)

        // The list itself is not changed until the server confirms the delete.
        myAllCategoryAdapter!!.notifyDataSetChanged()
        txtMessage!!.visibility = View.GONE

        val map = LinkedHashMap<String, String>()

        //Add params to hashmap
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["CategoryId"] = "" + id.toString()

        Logger.e(TAG, "delete Category hashmap :: $map")

        // The progress dialog is hidden again in both onSuccess and onFail.
        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java)
            .deleteShopCategory(map)

        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(dataList: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    // Because isDeleteOnGoing is reset here, a later pull reloads instead of being
                    // undone, without waiting for the broadcast.
                    isSelectAllContact = false
                    isDeleteOnGoing = false

                    // The local list and the local database are changed only after the server
                    // confirms the delete; the adapter is then given the list, which also drops
                    // its picks of the deleted categories.
                    arrayCategoryList!!.removeAll(deleteList)
                    myAllCategoryAdapter!!.setCategoryList(arrayCategoryList!!)
                    deleteDataList!!.clear()
                    // Here the raw categoryId strings are joined, for example "5,12", for the
                    // local queries; the server request used the parsed Int values.
                    var categoryIds = ""
                    for (bean in deleteList) {
                        categoryIds = categoryIds + bean.categoryId + ","
                    }
                    if (categoryIds.endsWith(","))
                        categoryIds = categoryIds.substring(0, categoryIds.length - 1)
                    deleteFromDatabase(categoryIds)
                    // The cached item rows of the deleted categories are removed as well.
                    deleteMediaFromDatabase(categoryIds)
                    // No toast is shown when the delete list was empty.
                    if (!deleteList.isEmpty()) {

                        showToast("Category deleted successfully")


                    }
                }

                override fun onResponseError(message: String) = onFail(null, message)
                // On failure the list and picks stay as they were. A non-empty message is shown
                // both as a toast and in txtMessage, whose visibility is not changed here.
                fun onFail(errorBean: ErrorBean?, message: String) {
                    isDeleteOnGoing = false
                    myAllCategoryAdapter!!.notifyDataSetChanged()
                    AppUtils.hideProgressDialog()
                    if (message.isEmpty()) {
                        txtMessage!!.text = errorBean?.message
                    } else {
                        showToast(message)
                        txtMessage!!.text = message
                    }
                }
            }
        )


    }

    /**
     * The public adapter must exist, since it is dereferenced with !!. The list is emptied and the
     * shimmer stays visible until page 1 comes back.
     */
    private fun performSearch() {
        hideSoftKeyBoard(activity)
        pageNo = 1
        arrayCategoryList!!.clear()
        publicCategoryAdapter!!.notifyDataSetChanged()
        shimmerRecyclerView!!.visibility = View.VISIBLE
        getcategoryListApi(pageNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (isAdded) {
                pageNo = 1
                getcategoryListApi(1)
            }
        }
    }

    /**
     * pageNo is the page to read; inside the callbacks it is this value, not the callback's
     * pageNumber, that decides between replacing and appending.
     */
    private fun getCategoryListFromDB(
        context: Context,
        isLoader: Boolean,
        myUserId: Int,
        pageNo: Int
    ) {
        LocalStorageShopCategoryList(context).getCategoryListFromDB(
            myUserId,
            pageNo,
            object : LocalStorageShopCategoryList.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    // The shimmer appears only on the failure path, where isLoader is true, and
                    // only for page 1.
                    if (isLoader && pageNo == 1)
                        shimmerRecyclerView!!.visibility = View.VISIBLE

                }

                override fun onNoRecordFound() {
                    // With no rows found, the list and message are left as they are; only the
                    // shimmer is hidden.
                    shimmerRecyclerView!!.visibility = View.GONE

                }

                override fun onSuccessCategoryList(
                    pageNumber: Int,
                    dataList: List<ShopCategoryListBean>
                ) {
                    Logger.d("getttCatlist", "" + dataList)

                    shimmerRecyclerView!!.visibility = View.GONE

                    // Page 1 replaces the list and later pages append, matching the server paging.
                    // Whichever adapter this mode created is refreshed.
                    if (pageNo == 1) {
                        arrayCategoryList!!.clear()
                    }
                    arrayCategoryList!!.addAll(dataList!!)
                    txtMessage!!.visibility = View.GONE
                    publicCategoryAdapter?.setCategoryList(arrayCategoryList!!)
                    publicCategoryAdapter?.notifyDataSetChanged()
                    myAllCategoryAdapter?.setCategoryList(arrayCategoryList!!)
                    myAllCategoryAdapter?.notifyDataSetChanged()


                }

                override fun onDataLoadingFinished() {
                    shimmerRecyclerView!!.visibility = View.GONE

                }
            })
    }

    private fun deleteFromDatabase(ids: String) {
        // Example: friendId "42" with ids "5,12" gives the clause user_id = 42 AND category_id in
        // (5,12 ); friendId and ids are placed into the text as they stand.
        val query = "user_id = $friendId AND category_id in  ($ids )"
        Logger.d(TAG, "deleteCategoryFromLocal :: $query")
        // The database is reached through DatabaseHelper.getInstance(PortalApp.context), not
        // through the fragment's context field, which is null after onDetach.
        DatabaseHelper.getInstance(PortalApp.context)
            .deleteRecordByCustomQuery("pm_shop_category_list", query)
    }

    private fun deleteMediaFromDatabase(ids: String) {
        // The same clause is applied to the item table, removing cached item rows of the deleted
        // categories.
        val query = "user_id = $friendId AND category_id in  ($ids )"
        Logger.d(TAG, "deleteCategoryItemFromLocal :: $query")
        DatabaseHelper.getInstance(PortalApp.context)
            .deleteRecordByCustomQuery("pm_shop_category_item_list", query)
    }

    companion object {
        private val TAG = NewShopCategoryFragment::class.java.simpleName
        /**
         * Delegates to the constructor that stores the values in the fragment's arguments.
         */
        fun newInstance(friendUserId: String?, catType: Int, toolbarVisibility: Boolean) = NewShopCategoryFragment(friendUserId, catType, toolbarVisibility)
    }
}
