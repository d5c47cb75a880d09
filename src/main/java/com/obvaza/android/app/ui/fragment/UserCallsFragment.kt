/*
 * Shows the signed-in user's call history as a paged list fetched from the server. From each row
 * the user can open a profile, call again, view call details or start a group call, select rows
 * and delete them, and unblock a blocked user before calling. onViewCreated wires the views,
 * adapter and click handlers, then requests page 1. Scrolling asks for later pages.
 * Swipe-to-refresh, a successful delete and a RESULT_OK from call details all reload from page 1.
 * pageNo, isLoadMore and userCallArrayList are shared by the scroll listener, the refresh handler,
 * the delete flow and every response callback, so each of them must keep these three values
 * consistent.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.UserCallBean
import com.obvaza.android.app.modal.UserCallList
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.CallDetailsActivity
import com.obvaza.android.app.ui.adapter.UserCallAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The no-argument constructor lets the system recreate the fragment. All configuration travels in
 * its arguments Bundle, never in constructor fields.
 */
class UserCallsFragment() : BaseFragment() {
    /**
     * Read from the arguments on each access. requireArguments throws if the fragment was built
     * with the no-argument constructor and no Bundle was set. It only decides whether the back
     * button is shown.
     */
    private val visibility: Boolean get() = requireArguments().getBoolean("visibility")

    /**
     * Storing the flag in the arguments Bundle, rather than in a field, keeps it after the system
     * recreates the fragment through the no-argument constructor.
     */
    constructor(visibility: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("visibility", visibility) }
    }

    private var context: Context? = null
    /**
     * One-based page number sent as "Page". It is advanced by the scroll listener, lowered by
     * rollBackPage, and reset to 1 by refresh, delete success and a call-details result.
     */
    private var pageNo = 1
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var txtMessage: TextView
    private var userCallAdapter: UserCallAdapter? = null
    /**
     * Becomes false once a page comes back with no call history. The scroll listener then stops
     * requesting until a refresh or a call-details result sets it to true again.
     */
    private var isLoadMore = true
    private var scrollListener: EndlessRecyclerOnScrollListener? = null
    private var userCallArrayList: ArrayList<UserCallBean> = ArrayList()
    /**
     * Selection last reported by the adapter through isDeleteAvailable. It stays null until that
     * first report. The delete button becomes visible only inside isDeleteAvailable, in the same
     * call that assigns this field.
     */
    private var deleteCallHistoryList: ArrayList<UserCallBean>? = null

    private lateinit var backBtn: ImageView
    private lateinit var deleteBtn: ImageView
    private lateinit var selectallBtn: ImageView
    private lateinit var txHeader: TextView
    private lateinit var recyclerCall: RecyclerView
    /**
     * Flipped on each press of the select-all button. Its new value decides whether every loaded
     * row is selected or cleared.
     */
    var isSelectAllContact = false //boolean which we will use to select/deselect all data
    var flagSelectAll = false


    companion object {
        private val TAG = UserCallsFragment::class.java.simpleName
        const val ACTION_UNBLOCK_USER = "unblock"
    }

    /**
     * The adapter reports rows by position. Every handler indexes userCallArrayList directly, so
     * adapter positions must match this list's order.
     */
    var callback = object : UserCallAdapter.Callback {
        // The user id is sent as a String extra, and isFriendProfile is always true from this
        // screen.
        override fun onProfileClick(position: Int) {
            val userName = userCallArrayList[position].userName
            val userProfile = userCallArrayList[position].userProfile
            val intent = Intent(activity, UserProfileActivity::class.java).apply {
                putExtra("displayName", userName)
                putExtra("userPhoto", userProfile)
                putExtra("UserID", "" + userCallArrayList[position].userId)
                putExtra("isFriendProfile", true)
            }
            startActivity(intent)
        }

        override fun onCallClick(position: Int) {
            val bean = userCallArrayList[position]
            // A case-insensitive "AudioCall" goes through the record-audio permission. Every other
            // call type, including group types, takes the camera path and starts a video call.
            if (userCallArrayList[position].callType.equals("AudioCall", ignoreCase = true)) {
                audioPermissionRequire(bean)
            } else {
                cameraPermission(bean)
            }
        }

        // The bean travels as a Serializable extra. onActivityResult reloads page 1 only when this
        // screen returns RESULT_OK.
        override fun onViewRecord(position: Int) {
            val bean = userCallArrayList[position]
            val intent = Intent(activity, CallDetailsActivity::class.java).apply {
                putExtra("User call bean", bean as Serializable)
            }
            startActivityForResult(intent, Constant.REQ_CALL_DETAIL)
        }

        // Shows the delete and select-all buttons while at least one row is selected and hides
        // both when the selection is empty.
        override fun isDeleteAvailable(deleteCallList: ArrayList<UserCallBean>) {
            if (deleteCallList.size > 0) {
                deleteBtn.visibility = View.VISIBLE
                selectallBtn.visibility = View.VISIBLE
                // Compares the selection with the loaded rows only. For example, 5 of 5 loaded
                // rows selected shows the checked icon, while 3 of 5 shows the unchecked one, even
                // if more pages exist on the server.
                when (deleteCallList.size) {
                    userCallArrayList.size -> {
                        selectallBtn.setImageResource(R.drawable.ic_chek)
                    }
                    else -> {
                        selectallBtn.setImageResource(R.drawable.ic_uncheck)
                    }
                }
            } else {
                deleteBtn.visibility = View.GONE
                selectallBtn.visibility = View.GONE
            }
            deleteCallHistoryList = deleteCallList
        }

        override fun onGroupCallClick(position: Int) {
            val bottomSheetFragment: BottomSheetGroupCallFragment?
            val i = if (userCallArrayList[position].callType.equals("GroupAudioCall", ignoreCase = true)) {
                1 // audio call
            } else {
                2 // video call
            }
            val groupMembers = userCallArrayList[position].groupMembers
            bottomSheetFragment = BottomSheetGroupCallFragment()
            val bundle = Bundle()
            bundle.putSerializable("GroupMemberBean", groupMembers)
            bundle.putInt("groupCallType", i)
            bundle.putInt("groupId", userCallArrayList[position].groupId)
            bundle.putString("groupName", userCallArrayList[position].groupName)
            bundle.putString("GroupProfile", userCallArrayList[position].groupIcon)
            bottomSheetFragment.arguments = bundle
            // activity!! throws if the fragment is no longer attached when the row is tapped.
            bottomSheetFragment.show(activity!!.supportFragmentManager, bottomSheetFragment.tag)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_calls, container, false)

    }

    /**
     * The order matters: initObject sets the adapter on recyclerCall, which initIUView finds, and
     * registerForClickEvent needs the buttons. Only this first load passes isLoader true to show
     * the shimmer placeholder.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        initObject()
        registerForClickEvent()

        getUserCallListApi(pageNo, true)
    }

    /**
     * Both selection buttons start hidden and appear only through isDeleteAvailable. The scroll
     * and refresh listeners are attached here, once the list view exists.
     */
    override fun initIUView(view: View) {
        super.initIUView(view)
        txHeader = view.findViewById(R.id.txHeader)
        backBtn = view.findViewById(R.id.backBtn)
        deleteBtn = view.findViewById(R.id.deleteBtn)
        selectallBtn = view.findViewById(R.id.selectallBtn)

        txHeader.text = getString(R.string.tab_calls)
        deleteBtn.visibility = View.GONE
        selectallBtn.visibility = View.GONE

        shimmerRecyclerView = view.findViewById(R.id.shimmerRecyclerView)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerCall = view.findViewById(R.id.recyclerCall)
        val llm = LinearLayoutManager(activity)
        recyclerCall.layoutManager = llm
        recyclerCall.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        txtMessage = view.findViewById(R.id.txtMessage)
        backBtn.visibility = if (visibility) View.VISIBLE else View.GONE
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Starts with a fresh list and gives it to a new adapter. Every later load mutates this list
     * and then calls notifyDataSetChanged.
     */
    override fun initObject() {
        super.initObject()
        userCallArrayList = ArrayList()
        userCallAdapter = UserCallAdapter(requireContext(), userCallArrayList).apply {
            setCallBack(callback)
        }
        recyclerCall.adapter = userCallAdapter
    }

    /**
     * Removing existing listeners first means only one load-more listener is active. The listener
     * is kept in scrollListener so rollBackPage can reach it.
     */
    private fun lazyLoading() {
        recyclerCall.clearOnScrollListeners()
        recyclerCall.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The page counter is advanced before the request and rolled back if that
                    // request fails, so the next scroll asks for that page again.
                    pageNo++
                    getUserCallListApi(pageNo, false)
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Undoes a failed page advance, but only when the failed page is above 1 and is still the
     * current page. Example: scrolling moved pageNo to 3 and page 3 fails, so pageNo becomes 2. If
     * a refresh has already reset pageNo to 1, then 1 ≠ 3 and nothing changes. Page 1 is never
     * rolled back.
     */
    private fun rollBackPage(failedPage: Int) {
        if (failedPage > 1 && pageNo == failedPage) {
            pageNo = failedPage - 1
            scrollListener?.setLoading(true)
        }
    }

    /**
     * A refresh clears the selection buttons, allows load-more again and requests page 1 without
     * the shimmer. The page-1 success then replaces the whole list.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            deleteBtn.visibility = View.GONE
            selectallBtn.visibility = View.GONE
            isLoadMore = true
            pageNo = 1
            getUserCallListApi(pageNo, false)
            // Each call replaces the registered scroll listeners with one, so a refresh keeps a
            // single load-more callback per scroll event.
            lazyLoading()
        }
    }


    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        deleteBtn.setOnClickListener(this)
        selectallBtn.setOnClickListener(this)
    }

    /**
     * Back closes the whole host activity. Delete sends the last selection the adapter reported.
     * Select-all toggles every loaded row.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn ->  activity!!.finish()
            R.id.deleteBtn -> deleteCallRecordFromHistory(deleteCallHistoryList!!)
            R.id.selectallBtn -> selectDeselectAll()
        }
    }

    /**
     * Flips the flag and icon first, then marks every loaded row with the new value. The adapter's
     * selectAll or unselectall is called once per row, not once in total. With zero rows the icon
     * still flips, but the adapter is never called.
     */
    private fun selectDeselectAll() {
        var size: Int = userCallArrayList.size
        if (isSelectAllContact) {
            isSelectAllContact = false
            selectallBtn.setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelectAllContact = true
            selectallBtn.setImageResource(R.drawable.ic_chek)
        }

        for (i in 0 until size) {
            val bean = userCallArrayList[i]
            if (isSelectAllContact) {

                userCallAdapter!!.selectAll()

            } else {

                userCallAdapter!!.unselectall()
            }
            bean.isSelected = isSelectAllContact
            userCallArrayList[i] = bean
        }

    }

    /**
     * The parameter pageNo shadows the field. Inside the callbacks, pageNo is the page this
     * request asked for, even if the field has since changed. This is what lets rollBackPage
     * compare the two.
     */
    private fun getUserCallListApi(pageNo: Int, isLoader: Boolean) {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Page"] = "" + pageNo

        // Only the first load shows the shimmer. Refresh, scroll and reload calls pass false.
        if (isLoader)
            shimmerRecyclerView.showShimmerAdapter()

        txtMessage.visibility = View.GONE
        val call = ApiClient.getClient().create(APIInterface::class.java).getUserCallList(hashMap)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerRecyclerView.hideShimmerAdapter()
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                // "Data" is read as a string and parsed by Gson into UserCallList. A JSONException
                // leaves userCallList null, and the response then changes nothing on screen.
                if (status) {
                    var userCallList: UserCallList? = null
                    try {
                        val json = JSONObject(fullResponse)
                        val data = json.getString("Data")
                        userCallList = GsonBuilder().create().fromJson(data, UserCallList::class.java)
                    } catch (ignored: JSONException) {
                    }
                    if (userCallList!=null) {
                        val callHistory = userCallList.callHistory
                        if (callHistory!!.size > 0) {
                            // A non-empty page 1 replaces the list, and any later page appends to
                            // it. An empty page stops load-more. Only an empty page 1 hides the
                            // list and shows the no-history message. For example, an empty page 4
                            // keeps the rows already shown.
                            if (pageNo == 1) {
                                userCallArrayList.clear()
                            }
                            recyclerCall.visibility = View.VISIBLE
                            userCallArrayList.addAll(userCallList.callHistory!!)
                            userCallAdapter!!.notifyDataSetChanged()
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                recyclerCall.visibility = View.GONE
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.no_history_found)
                            }
                        }
                    }
                }
            }

            // Stops the refresh spinner and rolls back the page. An error message replaces the
            // list view only when page 1 failed, so a failed later page leaves the loaded rows
            // visible.
            override fun onResponseError(message: String) {
                swipeToRefresh.isRefreshing = false
                rollBackPage(pageNo)
                if (pageNo == 1) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh.isRefreshing = false
                rollBackPage(pageNo)
                if (pageNo == 1) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                }
            }

            // Runs only when there is no connection, and follows the same rollback and page-1 rule
            // as the error paths but shows the no-internet text.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    swipeToRefresh.isRefreshing = false
                    rollBackPage(pageNo)
                    if (pageNo == 1) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noInternetConnection)
                    }
                }
            }

            // A slow connection only produces a toast. The list and paging state are not touched.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            // Unlike the other failure paths, this one leaves pageNo as it is. It shows the
            // message view with whatever text it last held, plus a toast.
            override fun onException(exceptionMessage: String) {
                swipeToRefresh.isRefreshing = false
                shimmerRecyclerView.hideShimmerAdapter()
                txtMessage.visibility = View.VISIBLE
                showToast(getString(R.string.ADMIN_ERROR))
            }

        })
    }

    /**
     * Requests CAMERA with code 510 when needed. Once the permission is granted, it starts a video
     * call (flag true) for an unblocked user, or offers to unblock a blocked one first.
     */
    private fun cameraPermission(userCallBean: UserCallBean) {
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
            }

            override fun onPermissionAlreadyGranted() {
                if (!userCallBean.isBlocked) {
                    AppUtils.getAudioVideoCallIntent(requireContext()
                            , userCallBean.userName
                            , userCallBean.userProfile
                            , userCallBean.userId
                            , true
                            , "from_call_details")
                } else {
                    displayAlertForBlockUser(activity,
                            "Unblock " + userCallBean.userName + " to make a video call", userCallBean.userId.toString() + "", userCallBean.userName)
                }
            }
        })
    }

    /**
     * Same flow as cameraPermission but for RECORD_AUDIO with code 504. It passes false to start
     * an audio call instead of a video call.
     */
    private fun audioPermissionRequire(userCallBean: UserCallBean) {
        PermissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }

            override fun onPermissionAlreadyGranted() {
                if (!userCallBean.isBlocked) {
                    AppUtils.getAudioVideoCallIntent(requireContext()
                            , userCallBean.userName
                            , userCallBean.userProfile
                            , userCallBean.userId
                            , false
                            , "from_call_details")
                } else {
                    displayAlertForBlockUser(activity
                            , "Unblock " + userCallBean.userName + " to make a audio call", userCallBean.userId.toString() + "",
                            userCallBean.userName)
                }
            }
        })
    }

    /**
     * Joins the selected record ids with commas and strips the trailing comma. For example, ids 7,
     * 9 and 12 give "7,9,12". The buttons are hidden before the request is sent.
     */
    private fun deleteCallRecordFromHistory(deleteList: ArrayList<UserCallBean>) {
        val sb = StringBuilder()
        for (i in 0 until deleteList.size) {
            sb.append(deleteList[i].id)
            sb.append(",")
        }
        var id = sb.toString()
        if (id.endsWith(",")) {
            id = sb.substring(0, sb.length - 1)
        }
        Logger.e("delete call", "" + deleteList.size)

        userCallAdapter!!.notifyDataSetChanged()
        deleteBtn.visibility = View.GONE
        selectallBtn.visibility = View.GONE

        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["CallId"] = "" + id
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).getDeleteCallHistory(hashMap)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // On success the deleted rows are removed locally and page 1 is requested again.
                // Any other outcome only shows a toast, and the rows stay.
                if (status) {
                    userCallArrayList.removeAll(deleteList)
                    pageNo = 1
                    getUserCallListApi(pageNo, false)
                    userCallAdapter!!.clearData()
                    userCallAdapter!!.notifyDataSetChanged()
                    deleteBtn.visibility = View.GONE
                    selectallBtn.visibility = View.GONE
                } else {
                    showToast(message)
                }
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
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exceptionMessage: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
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
     * Only RESULT_OK for REQ_CALL_DETAIL reloads, restarting from page 1 with load-more allowed.
     * Other results and request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.REQ_CALL_DETAIL -> {
                    isLoadMore = true
                    pageNo = 1
                    getUserCallListApi(pageNo, false)
                    lazyLoading()
                }
            }
        }
    }

    /**
     * Writes is_block_by_me into the pm_friend row for this friend through the app-wide context.
     * For example, passing 0 and 42 updates rows matching "friend_user_id = 42".
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        val values = ContentValues()
        values.put("is_block_by_me", isUserblock)
        val whereClause = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(PortalApp.context).updateRow("pm_friend", values, whereClause)
    }

    /**
     * Positive sends the unblock action for this user, and cancel does nothing. The call itself is
     * not retried, so the user taps call again once isBlocked is cleared.
     */
    fun displayAlertForBlockUser(context: Context?, message: String?, userID: String, userDisplayName: String?) {
        AlertHelper.showAlertDialogOKCancel(context, "", message, true, true, "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
            }

            override fun onNegative() {}
        })
    }

    /**
     * Sends AccessToken, action and blockUserId in insertion order. userid arrives as a String and
     * is parsed back with toInt to match local rows and the database.
     */
    private fun callBlockUnblockUser(context: Context?, action: String, userid: String, displayName: String?) {
        val localVars = linkedMapOf<String, String>()
        localVars["AccessToken"] = AppUtils.getAccessToken(requireContext())
        localVars["action"] = action
        localVars["blockUserId"] = userid
        AppUtils.showProgress(requireContext())
        BlockUnblockUserAPI.blockUnBlockUser(requireContext(),localVars, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // The local friend row and this user's loaded call rows are updated only when the
                // server reports success; on any failure the local block state is left as it was.
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                    userCallArrayList.filter { it.userId == userid.toInt() }.forEach { it.isBlocked = false }
                }
            }

            // Every failure path here only hides the progress dialog, without a message, and the
            // block state stays unchanged.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
            }
        })
    }
}
