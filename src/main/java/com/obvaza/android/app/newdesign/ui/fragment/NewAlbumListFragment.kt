/*
 * Shows a two-column staggered grid of one user's albums, fetched page by page from the album-list
 * API by type, and lets the viewer switch type, refresh, open, edit or delete albums.
 * onViewCreated decides whether the list belongs to someone else, builds the views and adapter,
 * and requests page 1; after that the scroll listener asks for further pages while isLoadMore
 * stays true. Fetches, filter switches, refreshes and deletes all share pageNo, searchType,
 * isLoadMore and arrayAlbumList, which is the same list object the adapter was built with.
 * Choosing the third type may first hide the grid behind a FingerPrintDialog or a security prompt.
 * Deletes are confirmed in a dialog before the delete API is called and the local database rows
 * are removed.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.modal.ApiResponse
import com.obvaza.android.app.newdesign.ui.adapter.NewMyAllAlbumAdapter
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.dailog.FingerPrintDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageAlbumList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import retrofit2.Call

class NewAlbumListFragment : BaseFragment {

    internal lateinit var shimmerRecyclerView: ShimmerFrameLayout
    internal lateinit var swipeToRefresh: SwipeRefreshLayout
    internal lateinit var albumList: RecyclerView
    internal lateinit var txtMessage: TextView
    internal lateinit var txtFilter: TextView
    /**
     * Page last requested. Every refresh, filter switch, authentication cancel and activity result
     * resets it to 1, and only the scroll listener in lazyLoading raises it.
     */
    private var pageNo = 1
    /**
     * Set to false when a page comes back empty or with a false status. While it is false the
     * scroll listener requests nothing more, until a refresh, filter switch or authentication
     * cancel sets it true again.
     */
    internal var isLoadMore = true
    /**
     * Replaced in initIUView by the list handed to the adapter, so in-place changes here are what
     * the grid shows after notifyDataSetChanged.
     */
    internal var arrayAlbumList: MutableList<AlbumListModel> = arrayListOf()
    internal lateinit var myAllAlbumAdapter: NewMyAllAlbumAdapter
    /**
     * Albums waiting for delete confirmation. The adapter callbacks fill it, DELETE passes it to
     * callDeleteAlbumApi, and it is emptied on CANCEL or after a successful delete.
     */
    var deleteDataList: ArrayList<AlbumListModel>? = null
    /**
     * While true, a pull-to-refresh gesture is stopped at once instead of reloading.
     */
    private var isDeleteOnGoing: Boolean = false
    /**
     * True when userId differs from the logged-in user. It is set in onViewCreated before
     * initIUView because the adapter reads it once, at construction.
     */
    internal var isFriendAlbum = false
    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    /**
     * Album type sent as Type: 1, 2 or 3, matching the public_mode, album_friend_mode and
     * album_onlyMe labels shown on txtFilter.
     */
    private var searchType = 1
    /**
     * Set once the FingerPrintDialog succeeds or the security prompt is declined; while true,
     * switching to the third type asks for nothing.
     */
    var isFingerGiven: Boolean = false
    /**
     * Local broadcasts with the SWIPE_TO_REFRESH_ENABLE action turn pull-to-refresh on or off from
     * their boolean extra; a missing extra or a null intent leaves it enabled.
     */
    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            swipeToRefresh.isEnabled = intent?.getBooleanExtra(Constant.SWIPE_TO_REFRESH_ENABLE, true) ?: true
        }
    }

    constructor()

    internal var userId: String? = null
    private var friendFlag = 0
    /**
     * Sets the fields directly for this instance and writes the same three values under the
     * FriendId, FriendFlag and SearchType keys that onCreate reads back.
     */
    constructor(friendId: String?, friendFlag: Int, searchType: Int) : this() {
        userId = friendId
        this.friendFlag = friendFlag
        this.searchType = searchType
        arguments = Bundle().apply { putString("FriendId", friendId); putInt("FriendFlag", friendFlag); putInt("SearchType", searchType) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system rebuilds (rotation, process restore) comes back through the
        // no-argument constructor; the arguments carry what the other constructor was given.
        arguments?.let {
            userId = it.getString("FriendId")
            friendFlag = it.getInt("FriendFlag")
            searchType = it.getInt("SearchType")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Logger.e(TAG, "on create")

        // userId is compared, ignoring case, with the stored integer userID turned into text: with
        // userID 42, "42" gives false (own albums) and "43" gives true. A null userId never
        // matches, so it also counts as a friend's album.
        isFriendAlbum = if (userId.equals(PreferenceManager.getIntPreference(requireActivity(), "userID").toString(),
                true
            )
        )
            false
        else
            true

        // Order matters: initIUView creates the views and adapter that registerForClickEvent and
        // setUIData use, and getAlbumListApi needs the shimmer and the list to be in place.
        initIUView(view)
        registerForClickEvent()
        setUIData()

        pageNo = 1
        getAlbumListApi(1, true)

    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the receiver toggles refresh only while
        // the fragment is resumed.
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

    override fun initIUView(view: View) {
        super.initIUView(view)

        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        albumList = view.findViewById(R.id.albumList)
        txtMessage = view.findViewById(R.id.txtMessage)
        txtFilter = view.findViewById(R.id.txtFilter)

        // Must exist before lazyLoading runs, because its scroll listener is built around this
        // layout manager.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        albumList.setLayoutManager(mLayoutManager)

        val spacing = Math.round(resources.getDimension(R.dimen._10sdp))
        // A fresh list each time the view is built. The adapter below receives this very object,
        // and the cast succeeds because arrayListOf returns an ArrayList.
        arrayAlbumList = arrayListOf()
        deleteDataList = arrayListOf()

        myAllAlbumAdapter =
            NewMyAllAlbumAdapter(
                activity!!,
                arrayAlbumList as ArrayList<AlbumListModel>,
                isFriendAlbum,
                searchType
            )
        myAllAlbumAdapter.setCallback(callBacks)
        albumList.adapter = myAllAlbumAdapter
        arrayAlbumList.clear()
        myAllAlbumAdapter.notifyDataSetChanged()

        lazyLoading()
        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        txtFilter.setOnClickListener { view: View ->
            openPopupMenu(view)
        }
    }

    override fun setUIData() {
        super.setUIData()
        // The filter is hidden only for a friend's albums whose friendFlag is not 2; own albums
        // always show it.
        val isHidden = (isFriendAlbum && friendFlag != 2)
        Logger.e(TAG, "friendFlag :: $friendFlag : isFriendAlbum : $isFriendAlbum ? $isHidden")
        txtFilter.visibility = if (isFriendAlbum && friendFlag != 2) View.GONE else View.VISIBLE

        // The label follows searchType; any value other than 1, 2 or 3 leaves the layout's text
        // unchanged.
        if (searchType == 1) {
            txtFilter.text = getString(R.string.public_mode)
        } else if (searchType == 2) {
            txtFilter.text = getString(R.string.album_friend_mode)
        } else if (searchType == 3) {
            txtFilter.text = getString(R.string.album_onlyMe)
        }
    }

    private fun openPopupMenu(view: View) {

        // Own albums offer three types and a friend's albums only the first two, so position 2
        // below can only be chosen on own albums.
        val album = ArrayList<String>()
        if (!isFriendAlbum) {
            album.add(getString(R.string.public_mode))
            album.add(getString(R.string.album_friend_mode))
            album.add(getString(R.string.album_onlyMe))
        } else {
            album.add(getString(R.string.public_mode))
            album.add(getString(R.string.album_friend_mode))
        }

        val menu = CustomPopupDialog(context!!, album)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(txtFilter)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(
                position: Int,
                category: String
            ) {
                // Every choice first empties the grid, re-enables paging and replaces the scroll
                // listener, then requests page 1 of the chosen type.
                arrayAlbumList.clear()
                myAllAlbumAdapter.notifyDataSetChanged()
                txtMessage.visibility = View.GONE
                isLoadMore = true
                lazyLoading()

                if (position == 0) {
                    txtFilter.text = category
                    searchType = 1
                    pageNo = 1
                    getAlbumListApi(pageNo, true)
                } else if (position == 1) {
                    txtFilter.text = category
                    searchType = 2
                    pageNo = 1
                    getAlbumListApi(pageNo, true)
                } else if (position == 2) {
                    // The stored isPrivateAlbumAuthenticated value decides the prompt: 1 opens the
                    // FingerPrintDialog, 0 shows albumSecurityInfo, and any other value, such as
                    // -1, opens neither. Either dialog hides the grid, but the fetch below still
                    // runs, so the albums load behind it and appear once clickEvent or the prompt
                    // shows the grid again.
                    if (!isFingerGiven) {
                        val isAuthenticated = PreferenceManager.getIntPreference(
                            requireActivity(),
                            "isPrivateAlbumAuthenticated"
                        )
                        if (isAuthenticated == 1) {
                            fingerPrint()
                        } else if (isAuthenticated == 0) {
                            albumSecurityInfo()
                        }
                    }
                    txtFilter.text = category
                    searchType = 3
                    pageNo = 1
                    getAlbumListApi(pageNo, true)
                }
                menu.dismiss()
            }
        })
    }

    //region Pagination Handling
    fun lazyLoading() {
        // Clearing first keeps a single listener, so repeated calls from filter switches,
        // refreshes or cancels do not stack listeners that would each request pages.
        albumList.clearOnScrollListeners()
        albumList.addOnScrollListener(object :
            EndlessStaggeredViewScrollListener(mLayoutManager) {


            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView?
            ) {
                // pageNo is raised before any reply arrives. With pages 1 and 2 loaded the next
                // call asks for page 3; if page 3 comes back empty, isLoadMore turns false and
                // further scrolling requests nothing.
                if (isLoadMore) {
                    pageNo++
                    getAlbumListApi(pageNo, true)
                }
            }

        })
    }

    //endregion
    //region Swipe To Refresh
    fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // While a delete is running the gesture is ignored and its spinner stopped, so the
            // list is not reloaded in the middle of a delete.
            if (isDeleteOnGoing) {
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                return@setOnRefreshListener
            }
            // Refresh keeps the current type, resets the label and paging, and reloads page 1,
            // which replaces the list on success.
            isLoadMore = true
            if (searchType == 1) {
                txtFilter.text = getString(R.string.public_mode)
            } else if (searchType == 2) {
                txtFilter.text = getString(R.string.album_friend_mode)
            } else if (searchType == 3) {
                txtFilter.text = getString(R.string.album_onlyMe)
            }
            pageNo = 1
            getAlbumListApi(pageNo, true)
            lazyLoading()
        }
    }

    //endregion

    //region All Selection Here
    //for selecting all the albums from the list...
    fun selectDeselectAllFun(isSelectedAll: Boolean) {
        // Sets isSelected on each model in place and asks the adapter to select or unselect all;
        // an empty list does nothing.
        if (arrayAlbumList.isNotEmpty()) {

            for (i in 0 until arrayAlbumList.size) {
                val model = arrayAlbumList[i]
                if (isSelectedAll) {
                    myAllAlbumAdapter.selectAll()
                } else {
                    myAllAlbumAdapter.unselectall()
                }
                model.isSelected = isSelectedAll
                arrayAlbumList[i] = model
            }

            Logger.e("selected size", "${deleteDataList!!.size}--${arrayAlbumList.size}")

        }
    }

    //endregion

    fun getAlbumListApi(pageNo: Int, isLoader: Boolean) {

        // isLoader controls only the shimmer; the request is sent either way.
        if (isLoader)
            shimmerRecyclerView.visibility = View.VISIBLE

        val postData: HashMap<String, String> = LinkedHashMap()
        postData["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // userId must be set, by the constructor or from arguments, before any fetch, or this line
        // throws.
        postData["FriendId"] = userId!!
        postData["Type"] = "$searchType"
        postData["Page"] = "$pageNo"
        // The map minus operator returns a copy without AccessToken, so the token stays out of the
        // log while the posted map keeps it.
        Logger.e(TAG, "AlbumList hashmap ::: ${postData - "AccessToken"}")

        val callAlbums: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java)
            .albumList(postData)

        RetrofitHelper(requireContext()).callAPI(callAlbums, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(responseBody: String, status: Boolean, message: String) {
                shimmerRecyclerView.visibility = View.GONE
                swipeToRefresh.isRefreshing = false
                val base = Gson().fromJson(responseBody, ApiResponse::class.java)
                // A false status stops paging and keeps whatever is already shown.
                if (!base.status) {
                    isLoadMore = false
                    return
                }
                val arrayList = base.albums

                if (arrayList != null && arrayList.isNotEmpty()) {
                    // The parameter pageNo, not the field, decides here: page 1 replaces the list
                    // (refresh or new type), and later pages are appended.
                    if (pageNo == 1) arrayAlbumList.clear()
                    arrayAlbumList.addAll(arrayList)

                    txtMessage.visibility = View.GONE
                    albumList.visibility = View.VISIBLE

                    myAllAlbumAdapter.setAlbumList(arrayAlbumList as ArrayList<AlbumListModel>)
                    myAllAlbumAdapter.notifyDataSetChanged()

                    if (arrayAlbumList.isNotEmpty()) {
                        txtMessage.visibility = View.GONE
                    } else {
                        txtMessage.visibility = View.VISIBLE
                        albumList.visibility = View.GONE
                    }
                } else {
                    // A missing or empty page ends paging. The empty message appears only if
                    // nothing was loaded before, so an empty page 4 keeps pages 1 to 3 on screen.
                    isLoadMore = false
                    if (arrayAlbumList.isNullOrEmpty()) {
                        txtMessage.visibility = View.VISIBLE
                        albumList.visibility = View.GONE
                    }
                }
            }

            fun onLogOut(isLogOut: Boolean) {
                isLoadMore = false
            }

            fun onError(responseCode: Int, errorMsg: String?) {
                isLoadMore = false
                shimmerRecyclerView.visibility = View.GONE
                if (responseCode != 0)
                    Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each position indexes arrayAlbumList, the list last passed to the adapter.
     */
    var callBacks: NewMyAllAlbumAdapter.AlbumCallBacks = object : NewMyAllAlbumAdapter.AlbumCallBacks {
        override fun onAlbumEdit(position: Int) {
            val album = arrayAlbumList[position]
            val intent = Intent(activity, AddAlbumActivity::class.java)
            intent.putExtra("AlbumMode", AddAlbumActivity.ALBUM_EDIT)
            intent.putExtra("AlbumId", album.albumId)
            intent.putExtra("AlbumName", album.albumName)
            intent.putExtra("Album Description", album.albumDescription)
            intent.putExtra("Main Mode", album.mode)
            intent.putExtra("Sub Mode", album.subMode)
            // Request code 110 makes onActivityResult reload page 1 when this screen returns.
            startActivityForResult(intent, 110)
        }

        override fun onAlbumDelete(position: Int) {
            // Builds a one-item delete list; reading confirmationforDelete then shows the dialog.
            deleteDataList = arrayListOf(arrayAlbumList[position])
            confirmationforDelete
        }

        override fun onAlbumClick(position: Int) {
            val album = arrayAlbumList[position]
            val intent = Intent(activity, AlbumDetailsActivity::class.java)
            intent.putExtra("AlbumId", album.albumId)
            intent.putExtra("AlbumName", album.albumName)
            intent.putExtra("AlbumDescription", album.albumDescription)
            intent.putExtra("AlbumMode", "1")
            intent.putExtra("IsFriendAlbum", isFriendAlbum)
            startActivityForResult(intent, 110)
        }

        // The row menu's Delete marks the album and hands the marked list here.
        override fun isDeleteAvailable(deleteGalleryList: java.util.ArrayList<AlbumListModel>?) {
            deleteDataList = deleteGalleryList
            // Nothing is asked when the adapter passes null or an empty list.
            if (!deleteGalleryList.isNullOrEmpty()) confirmationforDelete
        }
    }

    //region Method used to delete the selected album(s)
    val confirmationforDelete: Unit
        get() = AlertHelper.showAlertDialogOKCancel(context,
            getString(R.string.delete_album),
            "Are you sure you want to delete album from list?",
            true, true, "DELETE", "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                // Each read of confirmationforDelete builds and shows this dialog anew. DELETE
                // sends deleteDataList as it stands at that moment; CANCEL empties it.
                override fun onPositive() {
                    callDeleteAlbumApi(deleteDataList)
                }

                override fun onNegative() {
                    deleteDataList?.clear()
                }

            })

    /**
     * Joins the album ids, each parsed as an integer, with commas: ids "12" and "7" build "12,7,"
     * and the trailing comma is cut, leaving "12,7". A null list or a null or non-numeric id
     * throws before any request is sent, and an empty list sends an empty AlbumId.
     */
    fun callDeleteAlbumApi(deleteList: ArrayList<AlbumListModel>?) {
        var builder = StringBuilder()
        for (i in deleteList!!.indices) {
            builder.append("${Integer.parseInt(deleteList[i].albumId!!)}").append(",")
        }

        if (builder.toString().endsWith(",")) {
            builder = StringBuilder(builder.substring(0, builder.length - 1))
        }
        Logger.e("delete albumlist", "${deleteDataList!!.size}==$deleteList")

        myAllAlbumAdapter.notifyDataSetChanged()
        txtMessage.visibility = View.GONE

        val map: HashMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["AlbumId"] = "${builder.toString()}"
        Logger.e(TAG, "delete Album hashmap :: ${map - "AccessToken"}")

        // The progress dialog stays up until onSuccess hides it.
        AppUtils.showProgress(requireContext())
        val callAlbums: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).deleteAlbum(map)
        RetrofitHelper(requireActivity()).callAPI(callAlbums, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(responseBody: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                val base = Gson().fromJson(responseBody, ApiResponse::class.java)
                swipeToRefresh.isRefreshing = false
                // A false status leaves both the list and the database untouched.
                if (!base.status) {
                    isDeleteOnGoing = false
                    return
                }

                // For each deleted id the local media rows go first, then the album row, before
                // the in-memory list is updated.
                for (model in deleteList) {
                    deleteMediaFromDatabase(model.albumId!!)
                    deleteFromDatabase(model.albumId!!)
                }
                // Removes every item equal to one in deleteList. When this is called from the
                // dialog, deleteList is deleteDataList itself, so clear() also empties the pending
                // list.
                arrayAlbumList.removeAll(deleteList)
                deleteList.clear()

                myAllAlbumAdapter.setAlbumList(arrayAlbumList as ArrayList<AlbumListModel>)
                myAllAlbumAdapter.notifyDataSetChanged()

                if (arrayAlbumList.isNotEmpty()) {
                    txtMessage.visibility = View.GONE
                } else {
                    txtMessage.visibility = View.VISIBLE
                }
                Toast.makeText(requireContext(), base.apiMessage, Toast.LENGTH_SHORT).show()
                isDeleteOnGoing = false
            }

            fun onLogOut(isLogOut: Boolean) {
                AppUtils.hideProgressDialog()
            }

            fun onError(responseCode: Int, errorMsg: String?) {
                isDeleteOnGoing = false
                AppUtils.hideProgressDialog()
                if (responseCode != 0) Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show()
            }

        })
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the editor or the details screen (request 110) reloads page 1, whatever
        // the resultCode is.
        if (requestCode == 110) {
            pageNo = 1
            getAlbumListApi(pageNo, true)
        }
    }

    //region SQLiteOperation Here
    private fun getAlbumListFromDB(context: Context, isLoader: Boolean, myUserId: Int, pageNo: Int, searchType: Int) {
        LocalStorageAlbumList(context).getAlbumListFromDB(
            myUserId,
            pageNo,
            searchType,
            object : LocalStorageAlbumList.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    if (isLoader && pageNo == 1) shimmerRecyclerView.visibility = View.VISIBLE
                }

                override fun onNoRecordFound() {
                    shimmerRecyclerView.visibility = View.GONE
                }

                override fun onSuccessAlbumList(pageNumber: Int, list: ArrayList<AlbumListModel>) {
                    shimmerRecyclerView.visibility = View.GONE
                    if (pageNo == 1) arrayAlbumList.clear()
                    arrayAlbumList.addAll(list!!)
                    txtMessage.visibility = View.GONE
                    myAllAlbumAdapter.setAlbumList(arrayAlbumList as ArrayList<AlbumListModel>)
                    myAllAlbumAdapter.notifyDataSetChanged()
                }

                override fun onDataLoadingFinished() {
                    shimmerRecyclerView.visibility = View.GONE
                }

            })
    }

    internal fun deleteFromDatabase(albumId: String): Int {
        // Matches rows for the list owner's userId and the given album id, both written directly
        // into the where-clause text.
        val whereClause = "user_id = $userId AND album_id = $albumId"
        Logger.d(TAG, "deleteAlbumFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(PortalApp.context)
            .deleteRecordByCustomQuery("pm_album_list", whereClause)
    }
    /**
     * Applies the same filter to the media table; callDeleteAlbumApi runs it before
     * deleteFromDatabase.
     */
    internal fun deleteMediaFromDatabase(albumId: String): Int {
        val whereClause = "user_id = $userId AND album_id = $albumId"
        Logger.d(TAG, "deleteAlbumMediaFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(PortalApp.context)
            .deleteRecordByCustomQuery("pm_album_media_list", whereClause)
    }
    //endregion

    var clickEvent: FingerPrintDialog.ClickEvent = object : FingerPrintDialog.ClickEvent {
        // Both PIN outcomes are handled the same way as a successful authentication.
        override fun onPINAuthenticated() = onAuthenticated()
        override fun onPINAuthenticatedNewPINCreated() = onAuthenticated()
        override fun onAuthenticated() {
            albumList.visibility = View.VISIBLE
            // From now on, switching to the third type skips the dialog for this fragment
            // instance.
            isFingerGiven = true
        }

        override fun onAuthenticationCancel() {
            albumList.visibility = View.VISIBLE
            // not authenticated: drop the private albums already fetched and go back to the public ones
            arrayAlbumList.clear()
            myAllAlbumAdapter.notifyDataSetChanged()
            txtFilter.text = getString(R.string.public_mode)
            searchType = 1
            isLoadMore = true
            lazyLoading()
            pageNo = 1
            getAlbumListApi(pageNo, true)
        }
    }

    fun fingerPrint() {
        // The grid stays hidden until one of clickEvent's callbacks shows it again. The dialog is
        // not cancelable, so back or an outside touch does not dismiss it and those callbacks are
        // the way out.
        albumList.visibility = View.GONE
        Logger.d(TAG, "fingerPrintDialog")
        val dialog = FingerPrintDialog(activity!!)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCallback(clickEvent)
        dialog.show()
    }

    fun albumSecurityInfo() {
        albumList.visibility = View.GONE
        AlertHelper.showAlertDialogOKCancel(activity, "Enable private album security",
            resources.getString(R.string.privateAlbumSecurityInformation),
            true,
            true,
            getString(
                R.string.strEnable
            ),
            getString(R.string.strNotNow),
            object : AlertHelper.AlertButtonCallBacks() {
                // Stores 1 so that later switches to the third type open the FingerPrintDialog
                // directly, and opens it now.
                override fun onPositive() {
                    PreferenceManager.setIntPreference(
                        requireActivity(),
                        "isPrivateAlbumAuthenticated",
                        1
                    )
                    fingerPrint()
                }

                // Stores -1, which matches neither branch in openPopupMenu, so the prompt does not
                // appear again and the grid is shown without any check.
                override fun onNegative() {
                    isFingerGiven = true
                    albumList.visibility = View.VISIBLE
                    PreferenceManager.setIntPreference(
                        requireActivity(),
                        "isPrivateAlbumAuthenticated",
                        -1
                    )
                }

            })
    }

    /**
     * Reapplies the filter visibility at once. Call it only after onViewCreated, because setUIData
     * uses the lateinit txtFilter and throws before that view is set.
     */
    fun setFriendFlag(friendFlag: Int) {
        this.friendFlag = friendFlag
        setUIData()
    }

    companion object {
        internal val TAG = NewAlbumListFragment::class.java.simpleName
        /**
         * Same as the three-argument constructor, which also fills arguments for a recreated
         * fragment.
         */
        fun newInstance(friendId: String?, friendFlag: Int, searchType: Int) = NewAlbumListFragment(friendId, friendFlag, searchType)
    }
}
