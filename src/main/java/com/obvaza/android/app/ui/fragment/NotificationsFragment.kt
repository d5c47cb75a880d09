/*
 * Shows the signed-in user's notifications as a paged list and lets them accept or reject portal,
 * friend and event requests, delete single or selected rows, or clear everything. Pages come from
 * NotificationListAPI, starting at page 1. Endless scrolling raises pageNo, swipe-to-refresh
 * resets it, and an "updateCounter" broadcast or a return from the portal viewer reloads page 1
 * from the local pm_notification table and then from the server. notificationBeanArrayList is the
 * one list the adapter also draws from, so every change to it is followed by an adapter notify
 * call. Successful deletes are mirrored into the local table for the same user id.
 */
package com.obvaza.android.app.ui.fragment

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.api.AcceptRejectPortalAPI
import com.obvaza.android.app.api.EventAcceptRejectAPI
import com.obvaza.android.app.api.NotificationListAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.NotificationBean
import com.obvaza.android.app.newdesign.ui.activity.VoicemailListActivity
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.UserCallHistoryActivity
import com.obvaza.android.app.ui.adapter.NotificationAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.database.LocalStorageNotification
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.ViewerActivityRTMP
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class NotificationsFragment : BaseFragment() {

    val TAG: String = NotificationsFragment::class.java.simpleName

    /**
     * Signed-in user id, read from the "userID" preference in onViewCreated; used as the owner key
     * when page 1 is cached into and read back from the local notification table.
     */
    private var myUserId: Int = 0

    private var notificationList: RecyclerView? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var shimmerRecyclerView: ShimmerRecyclerView? = null
    private var notificationAdapter: NotificationAdapter? = null
    /**
     * The same instance is handed to NotificationAdapter in initObject, so the fragment and
     * adapter share it. Rows are added, removed and flagged here in place and then announced with
     * notify calls; assigning a new list to this field would leave the adapter drawing the old one
     * unless setNotificationList is called.
     */
    var notificationBeanArrayList = ArrayList<NotificationBean>()

    /**
     * 1-based page requested from the server. Load-more raises it, refresh and reload paths set it
     * back to 1, and clear-all parks it at -1 so that getUserNotification ignores it.
     */
    private var pageNo: Int = 1
    private var txtMessage: TextView? = null

    /**
     * Gate for endless scrolling: set true after a non-empty server page, false after an empty
     * page or any local-table load, and reset to true by swipe-to-refresh.
     */
    private var isLoadMore: Boolean = true

    //Delete / Menu
    private var menuBtn: ImageView? = null
    var functionalityLay: LinearLayout? = null
    var deleteLay: LinearLayout? = null
    private var deleteBtn: ImageView? = null
    var txHeader: TextView? = null
    var txtClearAll: TextView? = null
    var imgClearAll: ImageView? = null
    var imgCancelAll: ImageView? = null

    /**
     * True while the header's select-all toggle is on; it decides whether clearSelection unpicks
     * rows one by one or drops the whole selection.
     */
    private var isSelectAll = false

    /**
     * Rows picked for bulk delete. The delete button passes this very list to
     * deleteAllUserNotification, which clears it on success; a page-1 server reload also empties
     * it.
     */
    var deleteNotificationList = ArrayList<NotificationBean>()

    // Forwards the adapter's item actions to the matching API calls of this fragment
    var notificationClickCallBack: NotificationAdapter.NotificationClickCallBack = object : NotificationAdapter.NotificationClickCallBack by NotificationsClickCallBack(this@NotificationsFragment) {
        // Only these four callbacks are overridden; every other member of the adapter's callback
        // interface is served by the NotificationsClickCallBack delegate built with this fragment.
        // Each override receives the adapter position, which the API methods below use as an index
        // into notificationBeanArrayList.
        override fun onPortalAcceptReject(position: Int, requestType: String?) {
            callAcceptRejectPortal(position, requestType)
        }

        override fun onFriendRequestAccept(position: Int, requestType: String?) {
            acceptRejectFriendRequestAPI(position, requestType)
        }

        override fun onEventAcceptReject(position: Int, requestType: String?) {
            acceptRejectEventAPI(position, requestType)
        }

        override fun deleteNotificationCallback(position: Int) {
            deleteUserNotification(position)
        }
    }

    /**
     * Comma-joined ids of the last bulk delete, rebuilt at the start of deleteAllUserNotification
     * and reused after success to delete the same rows from the local table.
     */
    private var selectedIds: StringBuilder = StringBuilder()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_activity, container, false)
    }

    /**
     * Order matters: views are bound before initObject attaches the adapter to the RecyclerView,
     * and the receiver object is built here before onResume registers it. A null receiver would
     * make the `!!` in onResume throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")

        initIUView(view)

        initObject()

        registerForClickEvent()

        setUIData()

        // The shimmer placeholder stays up until one of the getUserNotification callbacks hides
        // it.
        shimmerRecyclerView!!.showShimmerAdapter()
        getUserNotification(pageNo)
        broadcastReceiver()
        // When a "from" argument was passed, page 1 is requested a second time with the shimmer
        // shown again; the page-1 branch of the success handler clears the list first, so the rows
        // are not duplicated.
        arguments?.let {
            if (it.containsKey("from")) {
                shimmerRecyclerView!!.showShimmerAdapter()
                getUserNotification(pageNo)
            }
        }
    }


    /**
     * Binds header, delete and list views and then wires scrolling and refresh. It must run before
     * initObject, which sets the adapter on the notificationList bound here.
     */
    override fun initIUView(view: View) {

        deleteLay = view.findViewById(R.id.deleteLay)
        imgClearAll = view.findViewById(R.id.imgClearAll)
        deleteBtn = view.findViewById(R.id.deleteBtn)
        txtClearAll = view.findViewById(R.id.txtClearAll)
        txHeader = view.findViewById(R.id.txHeader)
        functionalityLay = view.findViewById(R.id.functionalityLay)
        imgCancelAll = view.findViewById(R.id.imgCancelAll)
        menuBtn = view.findViewById(R.id.menuBtn)

        shimmerRecyclerView = view.findViewById(R.id.shimmerRecyclerView)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)

        notificationList = view.findViewById(R.id.activityList)
        // A vertical LinearLayoutManager is what EndlessRecyclerOnScrollListener watches when it
        // reports that the end of the list was reached.
        notificationList!!.layoutManager = LinearLayoutManager(context)
        txtMessage = view.findViewById(R.id.txtMessage)

        notificationList!!.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        // Both helpers touch the views bound above, so they are called only after every
        // findViewById has run.
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Fresh lists are created here so that the adapter built on the next line holds the same list
     * instance that later loads fill.
     */
    override fun initObject() {
        notificationBeanArrayList = ArrayList()
        deleteNotificationList = ArrayList()

        notificationAdapter = NotificationAdapter(context!!, notificationBeanArrayList)
        // The adapter reports row actions through notificationClickCallBack, so accept, reject and
        // delete taps reach this fragment's API methods.
        notificationAdapter!!.setNotificationCallBack(notificationClickCallBack)
        notificationList!!.adapter = notificationAdapter
    }

    /**
     * All five header controls share one listener, and onClick routes them by view id.
     */
    override fun registerForClickEvent() {
        deleteBtn!!.setOnClickListener(this)
        imgClearAll!!.setOnClickListener(this)
        imgCancelAll!!.setOnClickListener(this)
        menuBtn!!.setOnClickListener(this)

        txtClearAll!!.setOnClickListener(this)
    }

    /**
     * menuBtn opens the navigation popup, txtClearAll wipes everything after confirmation,
     * imgClearAll toggles select-all, imgCancelAll leaves selection mode, and deleteBtn deletes
     * the selected rows after confirmation.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.menuBtn -> openOptionPopup()
            R.id.txtClearAll -> clearAllConfirmation()
            R.id.imgClearAll -> selectDeselectAll()
            R.id.imgCancelAll -> clearSelection()
            R.id.deleteBtn -> getConfirmationDialogueForDeleteAll()
        }
    }


    private fun getConfirmationDialogueForDeleteAll() {
        // The positive button starts the bulk delete; the negative button only closes the dialog
        // and leaves the selection unchanged.
        AlertHelper.showAlertDialogOKCancel(context, getString(R.string.deleteNotification), getString(R.string.deleteSomeNotification), true, true, getString(R.string.clear), getString(R.string.cancel), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                // The field itself is passed, not a copy, so clearing deleteList on success also
                // empties the fragment's selection.
                deleteAllUserNotification(deleteNotificationList!!)

            }

            override fun onNegative() {

            }
        })
    }

    private fun clearAllConfirmation() {
        // Confirming runs clearUserAllNotification, which removes every notification for the user
        // on the server and in the local table.
        AlertHelper.showAlertDialogOKCancel(context, getString(R.string.deleteNotification), getString(R.string.deleteAllMessages), true, true, getString(R.string.clearAll), getString(R.string.cancel), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                clearUserAllNotification()
            }
            override fun onNegative() {
            }
        })
    }

    /**
     * Leaves multi-select mode. Without select-all, each row whose id is in deleteNotificationList
     * is unflagged and removed from that list; with select-all, the whole selection is reset at
     * once.
     */
    private fun clearSelection() {
        if (!isSelectAll) {
            // For each row, the inner loop finds a selected entry with the same id, clears the
            // row's flag, removes that entry and stops. Removing inside the index loop is safe
            // only because of the break right after it.
            for (position in notificationBeanArrayList!!.indices) {
                val notification: NotificationBean = notificationBeanArrayList!![position]

                if (deleteNotificationList != null && deleteNotificationList!!.isNotEmpty()) {
                    for (index in deleteNotificationList!!.indices) {
                        val selectedNotification: NotificationBean = deleteNotificationList!![index]
                        if (notification.id == selectedNotification.id) {
                            notification.isSelected = false
                            notificationBeanArrayList!![position] = notification
                            deleteNotificationList?.removeAt(index)
                            break
                        }
                    }
                } else {
                    // Reached for a row when the selection list is already empty; the header goes
                    // back to its normal state and the outer loop ends.
                    functionalityLay!!.visibility = View.VISIBLE
                    deleteLay!!.visibility = View.GONE
                    imgCancelAll!!.visibility = View.GONE
                    txtClearAll!!.visibility = View.GONE
                    txHeader!!.visibility = View.VISIBLE
                    break
                }
            }
        } else {
            // With select-all on, the selection is dropped entirely, select-all mode and each
            // row's selected flag are cleared, and the normal header is shown again.
            functionalityLay!!.visibility = View.VISIBLE
            deleteLay!!.visibility = View.GONE
            imgCancelAll!!.visibility = View.GONE
            txtClearAll!!.visibility = View.GONE
            txHeader!!.visibility = View.VISIBLE
            deleteNotificationList.clear()
            isSelectAll = false
            notificationAdapter!!.unselectall()
            for (bean in notificationBeanArrayList) bean.isSelected = false
        }
        // One full redraw at the end covers whichever branch ran, since the row flags were changed
        // without per-item notifications.
        notificationAdapter!!.notifyDataSetChanged()
    }

    /**
     * Dropdown under menuBtn with two entries. The popup reports the tapped index, so 0 opens call
     * history and 1 opens voicemail only while the entries are added in this order.
     */
    private fun openOptionPopup() {

        val categoryList: ArrayList<String> = ArrayList()
        categoryList.add(getString(R.string.call_history))
        categoryList.add(getString(R.string.voicemail))

        val menu = CustomPopupDialog(requireContext(), categoryList)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(menuBtn)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    val intent = Intent(getActivity(), UserCallHistoryActivity::class.java)
                    startActivity(intent)
                } else if (position == 1) {
                    val intent = Intent(getActivity(), VoicemailListActivity::class.java)
                    startActivity(intent)
                }
                menu.dismiss()
            }

        })
    }

    /**
     * Flips isSelectAll and swaps the checkbox icon, then writes the new value into every row's
     * isSelected flag and tells the adapter to select or unselect all.
     */
    private fun selectDeselectAll() {
        if (isSelectAll) {
            isSelectAll = false
            imgClearAll!!.setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelectAll = true
            imgClearAll!!.setImageResource(R.drawable.ic_chek)
        }

        // Rows are changed in place; the adapter's selectAll or unselectall call is what it is
        // given to redraw them.
        for (position in notificationBeanArrayList!!.indices) {
            val notification = notificationBeanArrayList!![position]
            if (isSelectAll) {
                notificationAdapter!!.selectAll()
            } else notificationAdapter!!.unselectall()

            notification.isSelected = isSelectAll
            notificationBeanArrayList!![position] = notification
        }
    }


    /**
     * Fires a load for the next page whenever the listener reports the list end and isLoadMore
     * still allows it.
     */
    private fun lazyLoading() {
        // Adding scroll listener
        notificationList!!.clearOnScrollListeners()
        // setSwipeToRefresh calls this method again on every refresh, and clearing the old
        // listeners first keeps a single listener attached instead of one per refresh.
        notificationList!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // pageNo is raised before the request. Example: with pages 1 and 2 loaded, the
                // next scroll to the end requests page 3, and an empty page 3 sets isLoadMore to
                // false.
                if (isLoadMore) {
                    pageNo++
                    getUserNotification(pageNo)
                }
            }
        })
    }

    /**
     * Pull-to-refresh resets the badge count, leaves delete mode, hides the list until page 1
     * arrives and reloads from page 1 with paging enabled again.
     */
    private fun setSwipeToRefresh() {

        // Configure the refreshing colors
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {
            // The stored notification count is set to 0 on each pull.
            AppUtils.setNotificationCount(requireContext(), 0)
            deleteLay!!.visibility = View.GONE
            notificationList!!.visibility = View.GONE
            functionalityLay!!.visibility = View.VISIBLE
            imgCancelAll!!.visibility = View.GONE
            txtClearAll!!.visibility = View.GONE
            txHeader!!.visibility = View.VISIBLE
            // Restoring isLoadMore and pageNo before the request lets scrolling page onward again
            // after an earlier empty page or a clear-all.
            isLoadMore = true
            pageNo = 1
            getUserNotification(pageNo)
            // Installs a fresh end-of-list listener for the reloaded list.
            lazyLoading()
        }
    }

    //******NotificationList API******
    private fun getUserNotification(pageNumber: Int) {
        // Rejects non-positive pages. After clear-all sets pageNo to -1, the first load-more turns
        // it into 0, which stops here; a swipe refresh sets it back to 1.
        if (pageNumber <= 0) return
        txtMessage!!.visibility = View.GONE
        val map = HashMap<String, String>()
        // The user id is read again from preferences rather than taken from myUserId; both values
        // come from the same "userID" key.
        map["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID").toString()
        map["Page"] = "" + pageNumber.toString()

        NotificationListAPI.getNotification(requireContext(), map, object : NotificationListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, notificationBeanList: ArrayList<NotificationBean>) {
                // Every response ends the refresh spinner and the shimmer, whatever the status.
                if (swipeToRefresh!!.isRefreshing)
                    swipeToRefresh!!.isRefreshing = false
                shimmerRecyclerView!!.hideShimmerAdapter()
                if (status) {
                    if (notificationBeanList.size > 0) {

                        // Page 1 replaces the list rather than adding to it, and drops any pending
                        // selection, because those rows may no longer be on screen.
                        if (pageNumber == 1) {
                            notificationBeanArrayList!!.clear()
                            deleteNotificationList!!.clear()
                        }

                        txtMessage!!.visibility = View.GONE
                        notificationList!!.visibility = View.VISIBLE
                        notificationBeanArrayList!!.addAll(notificationBeanList)
                        notificationAdapter!!.notifyDataSetChanged()
                        isLoadMore = true

                        // Only page 1 is written to the local notification table, so a later load
                        // from the table starts from the newest server page.
                        if (pageNumber == 1) {
                           LocalStorageNotification(activity!!).addDataInPMNotificationTable(activity, myUserId, notificationBeanList)
                        }
                    } else {
                        // An empty page ends paging. Only on page 1 does it also swap the list for
                        // the no-notifications message; an empty later page keeps the rows already
                        // shown.
                        isLoadMore = false
                        if (pageNumber == 1) {
                            txtMessage!!.visibility = View.VISIBLE
                            notificationList!!.visibility = View.GONE
                            txtMessage!!.text = context!!.resources.getString(R.string.noNotifications)
                        }
                    }
                } else {
                    // A false status hides the list and shows the admin error text for any page.
                    txtMessage!!.visibility = View.VISIBLE
                    notificationList!!.visibility = View.GONE
                    txtMessage!!.text = context!!.resources.getString(R.string.ADMIN_ERROR)
                }
            }

             override fun onResponseError(message: String) {
                 // Error and failure handlers change the screen only for page 1, so a failing
                 // later page leaves the rows already loaded in place. The isAdded check keeps
                 // getString off a detached fragment.
                 if (pageNumber == 1) {
                     if (swipeToRefresh!!.isRefreshing)
                         swipeToRefresh!!.isRefreshing = false
                     shimmerRecyclerView!!.hideShimmerAdapter()
                     txtMessage!!.visibility = View.VISIBLE
                     if (isAdded && context != null) {
                         txtMessage!!.text = context!!.resources.getString(R.string.ADMIN_ERROR)
                     }
                 }

             }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (pageNumber == 1) {
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    txtMessage!!.visibility = View.VISIBLE
                    if (isAdded && context != null) {
                        txtMessage!!.text = context!!.resources.getString(R.string.ADMIN_ERROR)
                    }
                }
            }

            // Only a lost connection triggers the no-internet message; a true value changes
            // nothing.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if (swipeToRefresh!!.isRefreshing)
                        swipeToRefresh!!.isRefreshing = false
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    txtMessage!!.visibility = View.VISIBLE
                    if (isAdded && context != null) {
                        txtMessage!!.text = context!!.resources.getString(R.string.noInternetConnection)
                    }
                }
            }

            // A slow connection only shows a toast; the request itself goes ahead.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Created in onViewCreated, then registered and unregistered in pairs by onResume and onPause.
     */
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    private fun broadcastReceiver() {

        // Initialize the receiver
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            // An "updateCounter" broadcast reloads page 1 twice over: first from the local table
            // for a quick refill, then from the server, whose page-1 handler replaces the list
            // again. Any exception while doing so is printed and swallowed.
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    if (intent.action.equals("updateCounter", ignoreCase = true)) {
                        pageNo = 1
                        getNotificationFromDB(context, pageNo)
                        getUserNotification(pageNo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Register to receive messages.
    override fun onResume() {
        super.onResume()
        // Registration is limited to the resumed state, so broadcasts sent while the fragment is
        // paused are not received.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRegistrationBroadcastReceiver!!, IntentFilter("updateCounter"))
    }

    // Unregister since the activity is no longer visible
    override fun onPause() {
        super.onPause()
        // Unregistering in onPause pairs each registration from onResume with exactly one removal.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRegistrationBroadcastReceiver!!)
    }


     /**
      * Accepts or rejects a portal invitation. The row's stream server, domain and server IP are
      * applied through AppUtils before the request, and nothing is sent unless
      * AppUtils.isStrNotNull accepts serverIp.
      */
     fun callAcceptRejectPortal(pos: Int, requestType: String?) {
        val portalId: String = (notificationBeanArrayList!![pos].portalId).toString()
        AppUtils.setStreamServer(notificationBeanArrayList!![pos].streamServer!!, notificationBeanArrayList!![pos].streamDomain!!)
        val serverIp = notificationBeanArrayList!![pos].serverIp

        if(AppUtils.isStrNotNull(serverIp)){
            AppUtils.setDynemicServer(serverIp)
            val param = HashMap<String, String?>()
            // RequestType is required; `!!` throws before any request if the adapter passes null.
            param["RequestType"] = requestType!!
            param["PortalID"] = portalId
            param["AccessToken"] = AppUtils.getAccessToken(requireContext())

            AppUtils.showProgress(requireContext())
            AcceptRejectPortalAPI.callAcceptRejectPortal(requireContext(), param, object : StringRequestHandler() {

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    // The progress dialog is hidden first, then the rest of the success handling
                    // is skipped if the fragment is no longer attached.
                    if (!isAdded) return
                    if (status) {
                        val notification = notificationBeanArrayList!![pos]
                        // portalKey is set to 1 on accept and 0 on reject; a requestType matching
                        // neither leaves the row's key as it was.
                        if (requestType.equals("accept", ignoreCase = true)) {
                            notification.portalKey = 1

                            val portalName = notificationBeanArrayList!![pos].portalName
                            val pId = (notificationBeanArrayList!![pos].portalId).toString()

                            var isOne2onePrivate = false
                            var IsChatOn = false
                            var sessionType = ""
                            var deviceType = ""
                            var portalCreator = ""
                            var variationNo = ""
                            var displayPIP = false

                            try {
                                // Reads the session settings from the "Data" object of the
                                // response and opens the viewer with them. A missing or malformed
                                // "Data" throws a JSONException, which is printed; the viewer is
                                // then not opened, but the row update and the log call below still
                                // run.
                                val jobj = JSONObject(fullResponse)
                                val objData = jobj.getJSONObject("Data")
                                if (objData != null) {
                                    isOne2onePrivate = objData.optBoolean("isOne2OnePrivate")
                                    IsChatOn = objData.optBoolean("IsChatOn")
                                    sessionType = objData.optString("SessionType")
                                    deviceType = objData.optString("DeviceType")
                                    variationNo = objData.optString("VariationNo")
                                    displayPIP = objData.optBoolean("displayPIP")
                                    portalCreator = objData.optString("PortalCreator")

                                    val intent = Intent(context, ViewerActivityRTMP::class.java)
                                    intent.putExtra("sPresenterName", portalName)
                                    intent.putExtra("portalId", pId)
                                    intent.putExtra("isOne2one", isOne2onePrivate)
                                    intent.putExtra("isChatEnable", IsChatOn)
                                    intent.putExtra("SessionType", sessionType)
                                    intent.putExtra("DeviceType", deviceType)
                                    intent.putExtra("VariationNo", variationNo)
                                    intent.putExtra("displayPIP", displayPIP)
                                    intent.putExtra("UserName", portalCreator)
                                    // Request code 207 is checked in onActivityResult, which
                                    // reloads page 1 when the viewer returns.
                                    startActivityForResult(intent, 207)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }


                            // After the viewer is launched, an INFO entry naming the user and the
                            // portal id is sent through AppUtils.callInsertUserLogAPI.
                            AppUtils.callInsertUserLogAPI(requireContext(), "INFO", "Notification Screen", "Accept Portal", "Portal Accepted Successfully", "Accepted portal user :: " + PreferenceManager.getIntPreference(context!!, "userID") + " portalId :: " + pId)
                        } else if (requestType.equals("reject", ignoreCase = true)) {
                            notification.portalKey = 0
                        }
                        // The updated row is written back at the same index and only that item is
                        // redrawn.
                        notificationBeanArrayList!![pos] = notification
                        notificationAdapter!!.notifyItemChanged(pos)
                    } else {
                        showToast(message)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                    AppUtils.hideProgressDialog()
                }

                override fun onResponseError(message: String) {
                    super.onResponseError(message)
                    AppUtils.hideProgressDialog()
                }

                 // Only a lost connection closes the progress dialog and shows the no-internet
                 // toast; other paths are left to the handler's superclass.
                 override fun isInternetConnected(isInternetConnected: Boolean) {
                     if (!isInternetConnected) {
                         AppUtils.hideProgressDialog()
                         showToast(context!!.resources.getString(R.string.noInternetConnection))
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
    }

    /**
     * Stores a newly accepted friend in the local friend table for the current user, using the
     * display name as both display name and user name. A null name or image makes `!!` throw
     * before anything is written.
     */
    private fun insertFriendInLocal(friendId: Int, displayName: String?, strProfile: String?, xmppUserName: String) {
        val arrContact = ArrayList<ContactBean>()
        val contactBean = ContactBean()
        contactBean.userId = friendId
        contactBean.userDisplayName = displayName!!
        contactBean.userImage = strProfile!!
        contactBean.userName = displayName
        contactBean.ejjaberUserName = xmppUserName
        arrContact.add(contactBean)
        LocalStorage(requireContext()).addDataInPMFriendTable(context, PreferenceManager.getIntPreference(requireContext(), "userID"), arrContact, false)
    }

     /**
      * Accepts or rejects a friend request, identified by the friend id and notification id of the
      * row at pos.
      */
     fun acceptRejectFriendRequestAPI(pos: Int, requestType: String?) {
        val friendId = notificationBeanArrayList!![pos].friendId
        val notificationId = notificationBeanArrayList!![pos].id

        // LinkedHashMap keeps the parameters in insertion order, which also fixes the order in the
        // logged map.
        val param = LinkedHashMap<String, String>()
        param["FriendID"] = "" + friendId.toString()
        param["RequestType"] = requestType!!
        param["NotificationId"] = "" + notificationId.toString()

        Logger.e(TAG, "friend_accept_reject :: $param")

        AppUtils.showProgress(requireContext())
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(requireContext(), param, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    val notification = notificationBeanArrayList!![pos]
                    if (requestType.equals("accept", ignoreCase = true)) {
                        notification.friendKey = 1
                        AppUtils.callInsertUserLogAPI(requireContext(), "INFO", "Notification Screen", "Accept Friend Request", "Friend request is accepted", "Friend Id  :: $friendId")
                        // An accepted friend is cached locally from the row's id, name and image,
                        // with an empty name passed as the XMPP user name.
                        insertFriendInLocal(notificationBeanArrayList!![pos].friendId, notificationBeanArrayList!![pos].name, notificationBeanArrayList!![pos].image, "")
                    } else if (requestType.equals("reject", ignoreCase = true)) {
                        notification.friendKey = 0
                    }
                    notificationBeanArrayList!![pos] = notification
                    notificationAdapter!!.notifyItemChanged(pos)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

             override fun isInternetConnected(isInternetConnected: Boolean) {
                 if (!isInternetConnected) {
                     AppUtils.hideProgressDialog()
                     showToast(context!!.resources.getString(R.string.noInternetConnection))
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


     /**
      * Answers an event invitation for the row at pos; on success eventKey is set to 1 for accept
      * or 0 for reject and only that row is redrawn, while a false status shows the server
      * message.
      */
     fun acceptRejectEventAPI(pos: Int, requestType: String?) {

        val eventId = notificationBeanArrayList!![pos].eventId
        val param = LinkedHashMap<String, String>()
        param["Action"] = requestType!!
        param["eventId"] = "" + eventId.toString()
        param["UserId"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID").toString()
        // EditType is always sent as "2" from this screen.
        param["EditType"] = "2"
        param["GroupId"] = "" + notificationBeanArrayList!![pos].groupId.toString()
        // MultipleGroupId is concatenated as it is stored on the row.
        param["MultipleGroupId"] = "" + notificationBeanArrayList!![pos].multipleGroupId

        AppUtils.showProgress(requireContext())
        EventAcceptRejectAPI.acceptRejectEventRequestAPI(requireContext(), param, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    val notification = notificationBeanArrayList!![pos]
                    if (requestType.equals("accept", ignoreCase = true)) {
                        notification.eventKey = 1
                    } else if (requestType.equals("reject", ignoreCase = true)) {
                        notification.eventKey = 0
                    }
                    notificationBeanArrayList!![pos] = notification
                    notificationAdapter!!.notifyItemChanged(pos)
                } else showToast(message)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

             override fun isInternetConnected(isInternetConnected: Boolean) {
                 if (!isInternetConnected) {
                     AppUtils.hideProgressDialog()
                     showToast(context!!.resources.getString(R.string.noInternetConnection))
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

    /**
     * Deletes the selected rows on the server with a single call, then removes them from the list,
     * the adapter and the local table.
     */
    private fun deleteAllUserNotification(deleteList: ArrayList<NotificationBean>) {

        selectedIds = StringBuilder()
        // Joins the ids with commas and then trims the last comma. Example: ids 5, 9 and 12 build
        // "5,9,12," and are trimmed to "5,9,12".
        for (i in deleteList.indices) {
            val notificationId = deleteList[i].id
            selectedIds.append(notificationId).append(",")
        }

        if (selectedIds.toString().endsWith(",")) {
            selectedIds = StringBuilder(selectedIds.substring(0, selectedIds.length - 1))
        }
        txtMessage!!.visibility = View.GONE

        val param = java.util.HashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())
        param["NotificationID"] = "" + selectedIds.toString()

        Logger.e(TAG, " delete notification :: $param")

        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java).clearNotification(param)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog()
                if (status) {
                    // The deleted beans are removed from the shared list before the adapter is
                    // told about it; setNotificationList hands the adapter the same list instance
                    // again.
                    notificationBeanArrayList!!.removeAll(deleteList)
                    notificationAdapter!!.notifyDataSetChanged()
                    deleteLay!!.visibility = View.GONE
                    functionalityLay!!.visibility = View.VISIBLE
                    notificationAdapter!!.setNotificationList(notificationBeanArrayList)
                    // deleteList is the fragment's selection list, so clearing it ends the
                    // selection.
                    deleteList.clear()
                    notificationAdapter!!.notifyDataSetChanged()

                    // The same comma-joined ids kept in selectedIds remove the matching rows from
                    // the local table.
                    setDeleteNotificationListFromLocal(selectedIds)

                    if (notificationBeanArrayList!!.isEmpty()) {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noNotifications)
                    } else {
                        txtMessage!!.visibility = View.GONE
                    }
                }
                // The server message is shown whether or not the delete succeeded.
                showToast(message)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(context!!.resources.getString(R.string.noInternetConnection))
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

    /**
     * Deletes the given ids for the current user from pm_notification. Example: ids "5,9,12" and
     * user 42 build "notification_id IN (5,9,12 ) AND user_id = 42".
     */
    private fun setDeleteNotificationListFromLocal(notificationIds: StringBuilder) {
        val idList = notificationIds.toString()
        val whereClause = "notification_id IN (" + idList + " ) AND user_id = " + PreferenceManager.getIntPreference(requireContext(), "userID")
        Logger.d(TAG, "setDeleteNotificationListFromLocal :: $whereClause")

        val deleted = DatabaseHelper.getInstance(requireContext())!!.deleteRecordByCustomQuery("pm_notification", whereClause)
        Logger.d(TAG, "setDeleteNotificationListFromLocal :: deleted : $deleted")
    }

     /**
      * Deletes one notification on the server; on success it removes the row at the same position
      * from the list and the adapter, then from the local table.
      */
     fun deleteUserNotification(position: Int) {
        txtMessage!!.visibility = View.GONE
        // The id is read before the request, so the local delete after success targets this
        // notification even though the list row is removed first.
        val notificationId = notificationBeanArrayList!![position].id

        val param = LinkedHashMap<String, String>()
        param["NotificationID"] = "" + notificationId.toString()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())

        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java).clearNotification(param)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Removes the row by the position captured at call time and animates only that
                    // removal; when the list becomes empty, the no-notifications message is shown.
                    notificationBeanArrayList!!.removeAt(position)
                    notificationAdapter!!.notifyItemRemoved(position)

                    if (notificationBeanArrayList!!.isEmpty()) {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = context!!.resources.getString(R.string.noNotifications)
                    }
                    deleteNotificationFromDB(notificationId)
                }
                showToast(message)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(context!!.resources.getString(R.string.noInternetConnection))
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

    /**
     * Clears every notification of the user. The request sends only the access token, with no
     * NotificationID, to the same clearNotification endpoint used for single and bulk deletes.
     */
    private fun clearUserAllNotification() {

        val param = LinkedHashMap<String, String>()
        param["AccessToken"] = AppUtils.getAccessToken(requireContext())

        Logger.d(TAG, "notification clear all delete :: $param")

        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java).clearNotification(param)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    notificationBeanArrayList!!.clear()
                    notificationAdapter!!.notifyDataSetChanged()
                    // pageNo is set to -1 so that getUserNotification rejects load-more requests
                    // until a refresh sets it back to 1.
                    pageNo = -1
                    txtMessage!!.text = context!!.resources.getString(R.string.noNotifications)
                    txtMessage!!.visibility = View.VISIBLE
                    deleteLay!!.visibility = View.GONE
                    imgCancelAll!!.visibility = View.GONE
                    txtClearAll!!.visibility = View.GONE
                    txHeader!!.visibility = View.VISIBLE
                }

                // The local table is cleared for the user and the server message is shown once the
                // response arrives, outside the status check.
                clearAllNotificationFromDB()
                showToast(message)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(context!!.resources.getString(R.string.noInternetConnection))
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

    /**
     * Returning from the viewer started with code 207 reloads page 1 from the local table and then
     * from the server; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 207) {
            pageNo = 1
            getNotificationFromDB(context, pageNo)
            getUserNotification(pageNo)
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Loads a page from the local notification table for myUserId and shows it. Any load from here
     * sets isLoadMore to false, except through a page of 200 or more rows.
     */
    private fun getNotificationFromDB(context: Context?, pageNumber: Int) {
        LocalStorageNotification(requireContext()).getNotificationFromDB(myUserId, pageNumber, object : LocalStorageNotification.LocalDataBaseCallBack() {
            override fun onLoadingStart(pageNumber: Int) {
                Logger.d(TAG, "getFriendsFromAPI :: onLoadingStart :: pageNumber :: $pageNumber")
            }

            // The callback parameter notificationList hides the RecyclerView field of the same
            // name, which is why the view is reached through this@NotificationsFragment below.
            override fun onSuccessNotificationList(pageNumber: Int, notificationList: ArrayList<NotificationBean>) {
                Logger.d(TAG, "getFriendsFromAPI :: onSuccessFriendList :: pageNumber :: $pageNumber :: size :: " + notificationList!!.size)
                shimmerRecyclerView!!.hideShimmerAdapter()
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false

                // Page 1 replaces the current rows; other pages are added after them.
                if (pageNumber == 1) {
                    notificationBeanArrayList.clear()
                }

                txtMessage!!.visibility = View.GONE
                this@NotificationsFragment.notificationList!!.visibility = View.VISIBLE
                notificationBeanArrayList.addAll(notificationList)
                notificationAdapter!!.notifyDataSetChanged()

                // A page with fewer than 200 rows stops paging. Example: 150 cached rows set
                // isLoadMore to false, while 200 rows leave it as it was.
                if (notificationList.size < 200) isLoadMore = false
            }

            // No cached rows stop paging, and if page 1 was asked for, the list is swapped for the
            // no-notifications message. Here notificationList refers to the RecyclerView field and
            // pageNumber to the outer method's parameter.
            override fun onNoRecordFound() {

                shimmerRecyclerView!!.hideShimmerAdapter()
                isLoadMore = false

                if (pageNumber == 1) {
                    txtMessage!!.visibility = View.VISIBLE
                    notificationList!!.visibility = View.GONE
                    txtMessage!!.text = resources.getString(R.string.noNotifications)
                }
                Logger.d(TAG, "getFriendsFromAPI :: onNoRecordFound")
            }

            // Whenever the local load finishes, the shimmer is hidden and isLoadMore is set to
            // false.
            override fun onDataLoadingFinished() {
                shimmerRecyclerView!!.hideShimmerAdapter()
                Logger.d(TAG, "getFriendsFromAPI :: onDataLoadingFinished ")
                isLoadMore = false
            }
        })
    }

    /**
     * Deletes one local row matching the notification id and the current user id, and returns the
     * value from deleteRecordByCustomQuery.
     */
    private fun deleteNotificationFromDB(notificationId: Int): Int {
        val whereClause = "notification_id = " + notificationId + " AND user_id = " + PreferenceManager.getIntPreference(requireContext(), "userID")
        Logger.d(TAG, "deleteNotificationFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(requireContext())!!.deleteRecordByCustomQuery("pm_notification", whereClause)
    }

    /**
     * Deletes every local notification row whose user_id is the current user, leaving rows of
     * other users in place.
     */
    private fun clearAllNotificationFromDB(): Int {
        val whereClause = "user_id = " + PreferenceManager.getIntPreference(requireContext(), "userID")
        Logger.d(TAG, "deleteALlNotificationFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(requireContext())!!.deleteRecordByCustomQuery("pm_notification", whereClause)
    }
}
