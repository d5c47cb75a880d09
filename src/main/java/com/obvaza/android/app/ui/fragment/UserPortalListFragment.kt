/*
 * Shows the signed-in user's portal videos in a two-column staggered grid, fetched page by page
 * from the userVideoList endpoint and filtered by the searchType argument. onViewCreated builds
 * the adapter, finds the views and requests page 1 behind a shimmer placeholder. After that, a
 * scroll listener asks for later pages while isLoadMore holds, and pull-to-refresh cancels the
 * tracked calls and starts again at page 1. Every response, delete and selection change edits
 * getLstVideos and then notifies the adapter. Adapter callbacks open the video slider, share,
 * delete, save or download a row, and a local broadcast toggles refresh and sends back the
 * selected portals.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalList
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.SharePortalActivity
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.PortalAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStoragePortalList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class UserPortalListFragment : BaseFragment {
    private lateinit var portalToolbar: Toolbar
    private lateinit var imgCartBtn: ImageView
    private lateinit var imgAddBtn: ImageView
    private lateinit var backBtn: ImageView
    private lateinit var txHeader: TextView
    private lateinit var portalList: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var portalAdapter: PortalAdapter
    /**
     * Every list call from getUserVideoList is added here so that cancelAllRequest can cancel it
     * on refresh and on detach. Delete calls are never added. Entries stay until cancelAllRequest
     * clears the list.
     */
    private var apiRequestList = ArrayList<Call<*>>()

    private lateinit var mLayoutManager: StaggeredGridLayoutManager

    /**
     * Page of the latest list request. It is reset to 1 on first load, on refresh and when a
     * delete empties the list, and the scroll listener raises it by one for each further page.
     */
    private var pageNo = 1
    /**
     * Gate for the scroll listener. It is cleared when a page comes back empty or the server
     * reports a false status, and only pull-to-refresh sets it back to true.
     */
    private var isLoadMore = true

    private lateinit var mScrollListener: EndlessStaggeredViewScrollListener

    private lateinit var progressBottom: SpinKitView

    private lateinit var shimmer_recycler_view: ShimmerRecyclerView

    /**
     * Read from the arguments on every access, so it stays correct after the system recreates the
     * fragment. requireArguments throws if no arguments were ever set.
     */
    private val toolbarVisibility: Boolean get() = requireArguments().getBoolean("visibility")

    private lateinit var swipeToRefresh: SwipeRefreshLayout

    /**
     * Read from the "userID" preference in onViewCreated and stays 0 until then. It scopes the
     * local-database rows that this fragment inserts and deletes.
     */
    private var myUserId = 0

    /**
     * The double-bang throws if the "searchType" entry is missing, so the fragment must be built
     * through the two-argument constructor or newInstance.
     */
    private val searchType: String get() = requireArguments().getString("searchType")!!

    /**
     * Set in onAttach. The success handlers use it to build the no-portal message.
     */
    lateinit var mContext: Context

    constructor()

    /**
     * Every list request sends searchType as "Type". Both values are kept in the arguments, so a
     * fragment rebuilt by the system through the no-argument constructor gets them back.
     */
    constructor(visibility: Boolean, searchType: String) {
        arguments = Bundle().apply { putBoolean("visibility", visibility); putString("searchType", searchType) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_portal_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")

        // The order matters. initObject creates portalAdapter, which initIUView attaches to the
        // RecyclerView. setUIData and registerForClickEvent then use views that initIUView has
        // found.
        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()

        // Each new view starts again at page 1 with the empty list made by initObject. The shimmer
        // stays visible until the first response or error hides it.
        pageNo = 1
        shimmer_recycler_view.showShimmerAdapter()
        getUserVideoList(pageNo, false)
    }

    /**
     * Rows loaded so far, in page order. It is passed to PortalAdapter, and every change made here
     * is followed by a notify call on that adapter.
     */
    internal lateinit var getLstVideos: ArrayList<VideoBean>

    override fun initObject() {

        getLstVideos = ArrayList()

        // Called from onViewCreated, while the fragment is attached, so context is non-null here.
        portalAdapter = PortalAdapter(
            context!!,
            getLstVideos,
            videoClick
        )
    }

    override fun initIUView(view: View) {
        super.initIUView(view)

        backBtn = view.findViewById(R.id.backBtn)
        txHeader = view.findViewById(R.id.txHeader)
        imgCartBtn = view.findViewById(R.id.imgCartBtn)
        imgAddBtn = view.findViewById(R.id.imgAddBtn)

        portalToolbar = view.findViewById(R.id.portalToolbar)
        portalList = view.findViewById(R.id.portalList)

        Math.round(resources.getDimension(R.dimen._10sdp))

        // Two vertical columns. lazyLoading builds its scroll listener on this same manager, so
        // the manager must be set before lazyLoading runs.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        portalList.layoutManager = mLayoutManager
        portalList.adapter = portalAdapter

        txtMessage = view.findViewById(R.id.txtMessage)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)

        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        progressBottom = view.findViewById(R.id.progressBottom)

        // GONE also removes the toolbar from the layout, so the list moves up when the visibility
        // argument is false.
        portalToolbar.visibility = if (toolbarVisibility) View.VISIBLE else View.GONE

        // Both calls need swipeToRefresh and portalList, which are found just above.
        setSwipeToRefresh()
        lazyLoading()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the fragment is resumed and is removed again in
        // onPause, so broadcasts sent while it is paused are not received.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // txtMessage acts as a link only while it shows the no-portal text. The comparison ignores
        // case and is made on the HTML-stripped string, which is the form used when that text is
        // set. Error texts do not match, so tapping them does nothing.
        txtMessage.setOnClickListener {
            if (txtMessage.text.toString().equals(
                    Html.fromHtml(getString(R.string.noPortalPosted)).toString(),
                    true
                )
            ) {
                val intent = Intent(activity, CreatePortalActivity::class.java)
                startActivity(intent)
            }
        }
        imgAddBtn.setOnClickListener {
            val intent = Intent(activity, CreatePortalActivity::class.java)
            startActivity(intent)
        }
    }

    override fun setUIData() {
        super.setUIData()
        backBtn.visibility = View.GONE
        txHeader.text = getString(R.string.tab_portals)
        imgCartBtn.visibility = View.GONE
        imgAddBtn.setImageResource(R.drawable.nw_ic_plus)
        // SRC_IN paints the whole plus icon in the accent colour and keeps its shape.
        imgAddBtn.setColorFilter(
            ContextCompat.getColor(
                context!!,
                R.color.colorAccent
            ), PorterDuff.Mode.SRC_IN
        )

    }

    /**
     * Select-all flag that selectDeselectFunctionality copies into every row. It is set back to
     * false after a successful delete.
     */
    private var isSelected: Boolean = false

    /**
     * Copies isSelected into every loaded row and then asks the adapter to select or deselect all
     * rows to match. For example, with isSelected false and three rows, all three end up with
     * isSelected false and the adapter's deSelectAll runs. The grid is redrawn afterwards.
     */
    private fun selectDeselectFunctionality() {
        for (i in 0 until getLstVideos.size) {
            val videoBean = getLstVideos[i]
            videoBean.isSelected = isSelected
            getLstVideos[i] = videoBean
        }
        if (isSelected) {
            portalAdapter.selectAll()
        } else {
            portalAdapter.deSelectAll()
        }
        portalAdapter.notifyDataSetChanged()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener( object:SwipeRefreshLayout.OnRefreshListener{

            override fun onRefresh() {
                // Pending page calls are cancelled first, so their responses are not merged into
                // the list rebuilt from page 1.
                cancelAllRequest()
                pageNo = 1
                // Resetting the flag opens paging again even after an earlier page came back
                // empty.
                isLoadMore = true
                getUserVideoList(pageNo, false)
                // A new listener instance is created, with its own page tracking, and replaces
                // the listener already attached to portalList.
                lazyLoading()
            }
        })
    }

    private fun lazyLoading() {
        // The old listener is removed before the new one is added, so only one listener is
        // attached. Without this, every refresh would add another listener, and a single scroll
        // would request several pages.
        if (::mScrollListener.isInitialized) portalList.removeOnScrollListener(mScrollListener)
        mScrollListener = object : EndlessStaggeredViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                if (isLoadMore) {
                    // Uses the fragment's own pageNo rather than the listener's page argument. For
                    // example, after page 3 has loaded, the next call requests page 4.
                    pageNo++
                    getUserVideoList(pageNo, true)
                }


            }

        }
        // Adds the scroll listener to RecyclerView
        portalList.addOnScrollListener(mScrollListener)
    }

    /**
     * isBottomLoader is true only for scroll pages, which show the bottom spinner. Page 1 relies
     * on the shimmer or the refresh indicator instead. The pageNo parameter shadows the field, and
     * the handlers test this parameter.
     */
    private fun getUserVideoList(pageNo: Int, isBottomLoader: Boolean) {

        if (isBottomLoader) {
            progressBottom.visibility = View.VISIBLE
        } else {
            progressBottom.visibility = View.GONE
        }

        // Hidden when the request starts. Only an empty first page or an error shows it again.
        txtMessage.visibility = View.GONE

        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // The request form carries the access token, the page number as text and searchType under
        // "Type".
        map["Page"] = pageNo.toString() + ""
        map["Type"] = searchType


        val authService = ApiClient.getClient().create(APIInterface::class.java)
        val call = authService.userVideoList(map)
        // Tracked so that refresh or onDetach can cancel the call before it completes.
        apiRequestList.add(call)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {


                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }

                    // A page 1 response replaces the list and later pages append to it. For
                    // example, a refresh with 20 rows loaded whose page 1 returns 10 rows leaves
                    // 10 rows.
                    if (pageNo == 1) {
                        getLstVideos.clear()
                    }
                    shimmer_recycler_view.hideShimmerAdapter()


                    if (status) {
                        // The "Data" field is read as a string and parsed by Gson into PortalList.
                        // If the body is not valid JSON, the JSONException is swallowed,
                        // portalList stays null and the response is handled as an empty page.
                        var portalList: PortalList? = null
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val data = jsonObject.optString("Data")
                            portalList =
                                GsonBuilder().create().fromJson(data, PortalList::class.java)
                        } catch (e: JSONException) {

                        }

                        // A null PortalList or a null lstVideos counts as size 0 and takes the
                        // empty branch.
                        if ((portalList?.lstVideos?.size ?: 0) > 0) {

                            txtMessage.visibility = View.GONE
                            this@UserPortalListFragment.portalList.visibility = View.VISIBLE
                            getLstVideos.addAll(portalList!!.lstVideos!!)
                            portalAdapter.notifyDataSetChanged()

                            // insert data in local database

                            LocalStoragePortalList(requireContext()).addDataInPMPortalListTable(
                                context,
                                myUserId,
                                getLstVideos,
                                true
                            )
                        } else {
                            // An empty page stops paging. The list is cleared and the message
                            // shown only for page 1, so if page 3 comes back empty with 40 rows
                            // loaded, those 40 rows stay on screen.
                            isLoadMore = false
                            if (pageNo == 1) {
                                getLstVideos.clear()
                                portalAdapter.notifyDataSetChanged()
                                txtMessage.visibility = View.VISIBLE

                                txtMessage.text =
                                    Html.fromHtml(mContext.getString(R.string.noPortalPosted))
                            }

                        }
                    } else {
                        // A false status also stops paging, and the server's message is shown as a
                        // toast.
                        isLoadMore = false
                        showToast(message)
                    }

                    // The bottom spinner is hidden after every successful response, whatever its
                    // status.
                    progressBottom.visibility = View.GONE
                }

                override fun onResponseError(message: String) {
                    progressBottom.visibility = View.GONE
                    shimmer_recycler_view.hideShimmerAdapter()


                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }

                    // Any server error clears every loaded row, even on a later page. For example,
                    // an error on page 2 also removes the rows of page 1 and shows the error text
                    // in their place.
                    getLstVideos.clear()
                    portalAdapter.notifyDataSetChanged()
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable,isRequestCancel:Boolean) {
                    // A cancelled call returns before touching any view, so a call cancelled by
                    // refresh or onDetach changes nothing on screen.
                    if(isRequestCancel){
                        return
                    }
                    progressBottom.visibility = View.GONE
                    shimmer_recycler_view.hideShimmerAdapter()


                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }

                    getLstVideos.clear()
                    portalAdapter.notifyDataSetChanged()
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)

                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    // Only the disconnected case acts here, replacing the list with the
                    // no-internet message. When the value is true, this method does nothing.
                    if (!isInternetConnected) {
                        progressBottom.visibility = View.GONE
                        shimmer_recycler_view.hideShimmerAdapter()


                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }

                        getLstVideos.clear()
                        portalAdapter.notifyDataSetChanged()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)

                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    // A slow connection only shows a toast. The list and the loaders are left as
                    // they are.
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })

    }


    /**
     * click listener for portal adapter
     */
    var videoClick = object : PortalAdapter.VideoClick {
        override fun onPlay(position: Int) {
            // The slider gets every loaded row and opens at the tapped one, as the other portal lists do.
            val livePortalList = ArrayList<PortalVideoSliderModel>()
            for (bean in getLstVideos) livePortalList.add(PortalVideoSliderModel().apply {
                // userName comes from the displayName preference and is the same for every entry.
                // The portal ID is turned into a string.
                portalID = bean.portalID.toString(); videoURL = bean.videoURL; portalName = bean.portalName; thumbPortalVideo = bean.thumbPortalVideo
                portalSessionType = bean.sessionType; userName = PreferenceManager.getStringPreference(requireContext(), "displayName")
            })
            startActivity(Intent(context, VideoSliderViewActivity::class.java)
                .putExtra("portalId", "" + getLstVideos[position].portalID).putExtra("livePortalList", livePortalList))
        }

        // The deletePortalList argument is not read. The callback only reapplies isSelected to
        // every row.
        override fun isDeleteAvailable(deletePortalList: java.util.ArrayList<VideoBean>) {
            selectDeselectFunctionality()
        }

        override fun onDelete(position: Int) {
            // Deletion runs only when the positive button is pressed. The lambda passes the tapped
            // position to DeletePortalApi.
            showConfirmationDialog(
                getString(R.string.deletePortalMsg),
                getString(R.string.yes),
                getString(R.string.no)
            ) { DeletePortalApi(position) }
        }

        override fun onPortalSaved(position: Int) {
            // The row is marked saved by DownloadReceiver once the "save" download completes.
            AppUtils.insertPortalDB(requireContext(), myUserId, "" + getLstVideos[position].portalID, getLstVideos[position].portalName, getLstVideos[position].videoURL)
            // isSave is true here, which sets this apart from the plain download path.
            downloadPortal(position, true)
        }
        override fun onShare(pos: Int) {
            // The tapped row's VideoBean is sent to SharePortalActivity, which is started for a
            // result with SHARE_PORTAL_ACTIVITY_RESULT_CODE.
            startActivityForResult(Intent(activity, SharePortalActivity::class.java)
                .putExtra(Constant.INTENT_KEY_VIDEO_BEAN, getLstVideos[pos]), Constant.SHARE_PORTAL_ACTIVITY_RESULT_CODE)
        }
        override fun onDownload(position: Int) {
            // Android Q and later go through writeExternalStorage. Below M, permissions are
            // granted at install time, so the download starts at once. From M up to P, the runtime
            // permission is checked here and, if it is missing, requested with code 503. This
            // method does not start the download after that request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                writeExternalStorage(position)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                downloadPortal(position, false)
            } else {
                val hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    writeExternalStorage(position)
                } else {

                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        503
                    )
                }
            }

        }
    }


    private fun showConfirmationDialog(message: String, yes: String, no: String, onYes: () -> Unit) {
        // Only onPositive is overridden, so only the positive button runs onYes. The dialog is
        // shown without a title.
        AlertHelper.showAlertDialogOKCancel(context, null, message, true, true, yes, no, object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() = onYes()
        })
    }

    /**
     * Deletes the portal at position on the server. On success it removes the row, updates the
     * empty state and deletes the matching local-database row. A progress dialog is shown before
     * the call, and every outcome hides it.
     */
    internal fun DeletePortalApi(position: Int) {

        val portalId = getLstVideos[position].portalID.toString() + ""

        val map: MutableMap<String, String> = LinkedHashMap()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["PortalID"] = portalId

        // "map - key" builds a copy without the access token, so the token is left out of the log
        // line.
        Logger.e(TAG, "Delete portal hashmap:; ${map - "AccessToken"}")

        AppUtils.showProgress(requireContext())
        val authService = ApiClient.getClient().create(APIInterface::class.java)

        val call: Call<ResponseBody> = authService.portalDelete(map)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                    AppUtils.hideProgressDialog()

                    if (status) {

                        // A position of -1 skips removing the row from the list, but the
                        // local-database delete still runs.
                        if (position != -1) {
                            getLstVideos.removeAt(position)
                            portalAdapter.notifyItemRemoved(position)
                        }

                        portalAdapter.notifyDataSetChanged()

                        isSelected = false

                        // When the last row is deleted, the no-portal message is shown and page 1
                        // is fetched again. getUserVideoList hides the message at the start, and
                        // portalList becomes visible again only if that response has rows.
                        if (getLstVideos.size == 0) {
                            txtMessage.visibility = View.VISIBLE
                            portalList.visibility = View.GONE

                            txtMessage.text =
                                Html.fromHtml(mContext.getString(R.string.noPortalPosted))

                            pageNo = 1
                            getUserVideoList(pageNo, false)
                        }

                        // The local row is deleted only after the server reports success.
                        getDeleteFromDB(portalId)

                    }

                    // The server's message is shown as a toast for both true and false status.
                    showToast(message)
                }

                override fun onResponseError(message: String) {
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
                        showToast(resources.getString(R.string.ADMIN_ERROR))

                    }


                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }

                }
            })
    }

    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent?) {
            // The whole intent is ignored when the SWIPE_TO_REFRESH_ENABLE extra is missing. A
            // value equal to the key, ignoring case, enables pull-to-refresh, and any other value
            // disables it.
            if (intent!!.getStringExtra(Constant.SWIPE_TO_REFRESH_ENABLE) != null) {
                if (intent.getStringExtra(Constant.SWIPE_TO_REFRESH_ENABLE)
                        .equals(Constant.SWIPE_TO_REFRESH_ENABLE, true)
                ) {
                    swipeToRefresh.isEnabled = true
                } else {
                    swipeToRefresh.isEnabled = false
                }
                // When the PORTAL_SELECTION_MODE extra equals its own key, the fragment replies
                // with a PORTAL_SELECTION_MODE broadcast that carries the selected portal ids.
                if (intent.getStringExtra(Constant.PORTAL_SELECTION_MODE)
                        .equals(Constant.PORTAL_SELECTION_MODE, true)
                ) {

                    // Each pair is named by its 1-based position. For example, ids [a, b] become
                    // (Portal1, a) and (Portal2, b). indexOf returns the first match, so a
                    // repeated id takes the number of its first occurrence.
                    val pairList: ArrayList<Pair<String, String>> = ArrayList()
                    portalAdapter.selecteditemLst.forEach {
                        val pair: Pair<String, String> = Pair(
                            "Portal${portalAdapter.selecteditemLst.indexOf(it) + 1}",
                            it
                        )
                        pairList.add(pair)
                    }
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(
                        Intent(Constant.PORTAL_SELECTION_MODE).putExtra(
                            Constant.PORTAL_LIST_ARRAY,
                            pairList
                        )
                    )
                }
            }
        }
    }

    //-------------SAVE PORTAL FUNCTION / DOWNLOAD PORTAL-------------

    private fun downloadPortal(position: Int, isSave: Boolean) {
        // Nothing happens when AppUtils.isStrNotNull rejects videoURL. Otherwise, a non-empty
        // result from AppUtils.downloadPortal shows the portalStartDownloading toast, and an empty
        // result shows portalAlreadyDownloaded.
        val videoURL = getLstVideos[position].videoURL
        val portalName: String = getLstVideos[position].portalName
        if (AppUtils.isStrNotNull(videoURL)) {
            if (AppUtils.isStrNotNull(
                    AppUtils.downloadPortal(videoURL, portalName, isSave, requireContext())
                )
            ) {
                showToast(resources.getString(R.string.portalStartDownloading))
            } else {
                showToast(resources.getString(R.string.portalAlreadyDownloaded))
            }
        }
    }


    //for saving portal in file/gallery
    internal fun writeExternalStorage(position: Int) {
        // When PermissionHelper asks for the permission, the request uses code 503, as onDownload
        // does. When the permission is already granted, the download starts with isSave false.
        PermissionHelper.checkPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {

                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        503
                    )

                }

                override fun onPermissionAlreadyGranted() {
                    downloadPortal(position, false)
                }
            })
    }

    override fun onDetach() {
        super.onDetach()

        //To cancel all api when fragment detach.
        cancelAllRequest()
    }

    private fun cancelAllRequest() {
        apiRequestList.forEach {

            RetrofitHelper.cancelRequest(it)
        }
        // Clearing the list means a later refresh does not cancel these calls a second time.
        apiRequestList.clear()
    }

    /**
     * For downloading portal from server
     *
     * @param filePath
     */
    internal fun downloadContent(mContext: Context, filePath: String): String {

        // The double-bang throws if getFileNameFromURL returns null for filePath.
        val fileName: String = AppUtils.getFileNameFromURL(filePath)!!
        val mgr: DownloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val downloadUri = Uri.parse(filePath)
        val request = DownloadManager.Request(downloadUri)

        request.apply {
            // Downloads may use Wi-Fi or mobile data, but not while roaming.
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setAllowedOverRoaming(false)
            setTitle(mContext.resources.getString(R.string.app_name))
            setDescription("Saving Portal - $fileName")
            setVisibleInDownloadsUi(true)
        }


        val path =
            "/" + resources.getString(R.string.app_name) + "/" + resources.getString(R.string.dirSavePortal)
        // The directory lies under the app's external files directory, at a path built from
        // app_name and dirSavePortal.
        val root = File(mContext.getExternalFilesDir(path), "") // directory where the portal is saved
        if (!root.exists()) {
            root.mkdir()
        }

        // Leading and trailing characters up to the space (control characters and spaces) are
        // trimmed from the file name before it becomes part of the destination.
        val localDownloadPath = File(root, fileName.trim { it <= ' ' })
        request.setDestinationUri(Uri.fromFile(localDownloadPath))

        request.setDestinationInExternalFilesDir(
            context, root.toString() + "", fileName.trim { it <= ' ' }
        )


        mgr.enqueue(request)

        // enqueue only queues the download, so the returned path points at a file that appears
        // only once DownloadManager finishes.
        return localDownloadPath.toString()
    }


    /**
     * Reads one page of the user's portals from local storage and appends it to getLstVideos. The
     * shimmer is shown only when isLoader is true and pageNo is 1.
     */
    private fun getPortalFromDb(
        context: Context,
        isLoader: Boolean,
        myUserId: Int,
        pageNo: Int
    ) {
        LocalStoragePortalList(context).getPortalListFromDB(
            myUserId, pageNo,
            object : LocalStoragePortalList.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    if (isLoader && pageNo == 1) {
                        shimmer_recycler_view.visibility = View.VISIBLE
                    }
                }

                override fun onSuccessPortalList(
                    pageNumber: Int,
                    list: java.util.ArrayList<VideoBean>
                ) {
                    shimmer_recycler_view.visibility = View.GONE
                    getLstVideos.addAll(list)
                    portalAdapter.notifyDataSetChanged()

                    // A page with fewer than 50 rows is taken as the last one. For example, a page
                    // of 30 rows sets isLoadMore to false.
                    if (list.size < 50) //for pagination {50 records }
                        isLoadMore = false
                }

                override fun onDataLoadingFinished() {
                    shimmer_recycler_view.visibility = View.GONE
                }

                override fun onNoRecordFound() {
                }
            })
    }


    /**
     * Remove data from local database
     *
     * @param portalId : id of the portal to remove
     * @return : result of the delete query
     */
    private fun getDeleteFromDB(portalId: String): Int {

        // portalId goes inside IN(...). For example, user 12 and portal 345 give "user_id = 12 AND
        // portal_id in  (345 )".
        val where: String = "user_id = $myUserId AND portal_id in  (" + portalId + " )"
        Logger.d(TAG, "deletePortalFromLocal :: $where")
        return DatabaseHelper.getInstance(PortalApp.context)
            .deleteRecordByCustomQuery("pm_portal_list", where)
    }

    companion object {
        private val TAG: String = UserPortalListFragment::class.java.simpleName
        /**
         * Same result as calling the two-argument constructor, which stores both values in the
         * arguments.
         */
        fun newInstance(visibility: Boolean, searchType: String) = UserPortalListFragment(visibility, searchType)
    }
}
