/*
 * Shows a list of call records in a RecyclerView, with paging driven by scrolling and a
 * swipe-to-refresh that resets paging, and routes taps on rows to a profile screen, call details,
 * a group call sheet or a permission-gated audio or video call. onViewCreated runs view lookup,
 * adapter setup, click registration and performSearch in that order, and initObject must follow
 * initIUView because it sets the adapter on recyclerCall. The adapter and the callback share
 * userCallArrayList, so every position the adapter reports indexes into that list. When the called
 * user is blocked, an alert offers to unblock through BlockUnblockUserAPI, and on success the
 * local pm_friend row gets is_block_by_me = 0.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.Manifest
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
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.UserCallBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchCallModuleAdapter
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.CallDetailsActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.ui.fragment.BottomSheetGroupCallFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import java.io.Serializable

import okhttp3.ResponseBody

import retrofit2.Call

// Fragment listing the calls of a search
class SearchCallsModuleFragment() : BaseFragment() {
    /**
     * Read from the argument Bundle on each access; requireArguments throws if no Bundle was set,
     * and the !! throws if the key is missing.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt yields 0 when the key is absent.
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Values go into the argument Bundle rather than fields, so they are still there when the
     * system recreates the fragment through the no-argument constructor.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var deleteBtn: ImageView
    private lateinit var selectallBtn: ImageView
    /**
     * Holds the Context handed to onAttach.
     */
    private var context: Context? = null

    private lateinit var userCallArrayList: ArrayList<UserCallBean>
    private lateinit var userCallAdapter: SearchCallModuleAdapter
    /**
     * One-based page counter: onLoadMore raises it and swipe-to-refresh puts it back to 1.
     */
    private var pageNo = 1
    /**
     * Gates onLoadMore; swipe-to-refresh sets it back to true.
     */
    private var isLoadMore = true

    // UI variable
    private lateinit var recyclerCall: RecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_calls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initObject needs recyclerCall from initIUView, and performSearch runs
        // only after the adapter is attached.
        initIUView(view)
        initObject()
        registerForClickEvent()
        performSearch()
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        txHeader = view.findViewById(R.id.txHeader)
        backBtn = view.findViewById(R.id.backBtn)
        deleteBtn = view.findViewById(R.id.deleteBtn)
        selectallBtn = view.findViewById(R.id.selectallBtn)
        // The header is always the calls tab title; the delete and select-all buttons are hidden
        // here and again on each refresh.
        txHeader.text = getString(R.string.tab_calls)
        deleteBtn.visibility = View.GONE
        selectallBtn.visibility = View.GONE

        shimmerRecyclerView = view.findViewById(R.id.shimmerRecyclerView)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerCall = view.findViewById(R.id.recyclerCall)
        // The scroll listener added by lazyLoading below needs this layout manager and
        // recyclerCall to be already assigned.
        recyclerCall.layoutManager = LinearLayoutManager(activity)
        recyclerCall.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        txtMessage = view.findViewById(R.id.txtMessage)
        backBtn.visibility = View.GONE

        lazyLoading()

        setSwipeToRefresh()
    }

    override fun initObject() {
        super.initObject()
        userCallArrayList = ArrayList()
        // activity!! throws if the fragment has no host; here it runs from onViewCreated.
        userCallAdapter = SearchCallModuleAdapter(activity!!, userCallArrayList)
        // callback is a property set when the fragment is constructed, so it already exists at
        // this point.
        userCallAdapter.setCallBack(callback)
        recyclerCall.adapter = userCallAdapter
    }

    // Load the next page when the list is scrolled to its end
    private fun lazyLoading() {
        // Clearing first keeps listeners from stacking up, because the refresh handler calls
        // lazyLoading again and adds a fresh listener each time.
        recyclerCall.clearOnScrollListeners()
        recyclerCall.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The page is raised before the search, so the first end-of-list scroll moves
                    // from page 1 to page 2 and then calls performSearch.
                    pageNo += 1
                    performSearch()
                }
            }
        })
    }

    // On swipe refresh start again from the first page
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            deleteBtn.visibility = View.GONE
            selectallBtn.visibility = View.GONE
            // Reset paging before searching, so the refresh asks again from page 1, then replace
            // the scroll listener with a new one.
            isLoadMore = true
            pageNo = 1
            performSearch()
            lazyLoading()
        }
    }

    // Call Interface for perform operation on call and when user click on call icon
    var callback: SearchCallModuleAdapter.Callback = object : SearchCallModuleAdapter.Callback {
        override fun isDeleteAvailable(deleteCallList: ArrayList<UserCallBean>) {}
        override fun onProfileClick(position: Int) {
            val onProfilelayout = Intent(activity as Context?, UserProfileActivity::class.java)
            // The position comes from the adapter and indexes userCallArrayList; the user id is
            // passed as a String under "UserID".
            onProfilelayout.putExtra("displayName", userCallArrayList[position].userName)
            onProfilelayout.putExtra("userPhoto", userCallArrayList[position].userProfile)
            onProfilelayout.putExtra("UserID", userCallArrayList[position].userId.toString())
            onProfilelayout.putExtra("isFriendProfile", true)
            startActivity(onProfilelayout)

        }

        override fun onCallClick(position: Int) {
            val userCallBean = userCallArrayList[position]
            // Only a call type equal to "AudioCall", ignoring case, takes the audio path; any
            // other value goes to the camera and video path.
            if (userCallArrayList[position].callType.equals("AudioCall", ignoreCase = true)) {
                audioPermissionRequire(userCallBean)
            } else {
                cameraPermission(userCallBean)
            }
        }

        override fun onViewRecord(position: Int) {
            val userCallBean = userCallArrayList[position]
            val intent = Intent(activity as Context?, CallDetailsActivity::class.java)
            intent.putExtra("User call bean", userCallBean as Serializable?)
            // Opens call details with the whole record as a Serializable extra, under request code
            // 300.
            startActivityForResult(intent, 300)
        }

        override fun onGroupCallClick(position: Int) {
            // "GroupAudioCall" in any case maps to 1 and every other type maps to 2, so
            // "GroupVideoCall" gives 2.
            val groupCallType: Int = if (!userCallArrayList[position].callType.equals("GroupAudioCall", ignoreCase = true)) {
                2
            } else {
                1
            }
            val groupMemberBean = userCallArrayList[position].groupMembers
            val bottomSheetGroupCallFragment = BottomSheetGroupCallFragment()
            val bundle = Bundle()
            // The group members, type, id, name and icon travel to the bottom sheet in its
            // argument Bundle.
            bundle.putSerializable("GroupMemberBean", groupMemberBean as Serializable?)
            bundle.putInt("groupCallType", groupCallType)
            bundle.putInt("groupId", userCallArrayList[position].groupId)
            bundle.putString("groupName", userCallArrayList[position].groupName)
            bundle.putString("GroupProfile", userCallArrayList[position].groupIcon)
            bottomSheetGroupCallFragment.arguments = bundle
            val manager = requireActivity().supportFragmentManager
            bottomSheetGroupCallFragment.show(manager, bottomSheetGroupCallFragment.tag)
        }
    }

    // Handle the camera permission perform the video call
    private fun cameraPermission(userCallBean: UserCallBean) {
        // Checks only CAMERA and requests it with code 510 when needed; the call itself starts
        // only from the already-granted branch.
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
            }

            override fun onPermissionAlreadyGranted() {
                // The true argument selects a video call; a blocked user gets the unblock alert
                // instead of a call.
                if (!userCallBean.isBlocked) {
                    AppUtils.getAudioVideoCallIntent(
                        requireContext(), userCallBean.userName,
                        userCallBean.userProfile,
                        userCallBean.userId, true, "User Search Gallery"
                    )
                } else {
                    displayAlertForBlockUser(
                        activity,
                        "Unblock " + userCallBean.userName + " to make a video call", userCallBean.userId.toString(), userCallBean.userName
                    )
                }
            }
        })
    }

    // Handle the permission of record audio permission and perform audio call
    private fun audioPermissionRequire(userCallBean: UserCallBean) {
        // Same flow as cameraPermission but for RECORD_AUDIO with request code 504.
        PermissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            // Only delegates to the default behaviour.
            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }

            override fun onPermissionAlreadyGranted() {
                if (!userCallBean.isBlocked) {
                    // false here selects an audio call, against true in the camera path.
                    AppUtils.getAudioVideoCallIntent(
                        requireContext(), userCallBean.userName,
                        userCallBean.userProfile,
                        userCallBean.userId, false, "User Search Gallery"
                    )
                } else {
                    displayAlertForBlockUser(
                        activity,
                        "Unblock " + userCallBean.userName + " to make a audio call", userCallBean.userId.toString(), userCallBean.userName
                    )
                }
            }
        })
    }

    // Alert offering to unblock a blocked user before calling
    fun displayAlertForBlockUser(context: Context?, message: String?, userID: String, userDisplayName: String?) {
        // Empty title; UNBLOCK starts the unblock request with ACTION_UNBLOCK_USER, and CANCEL
        // does nothing.
        AlertHelper.showAlertDialogOKCancel(context, "", message, true, true, "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(context, SearchCallsModuleFragment.ACTION_UNBLOCK_USER, userID, userDisplayName)
            }

            override fun onNegative() {}
        })
    }

    // Call API to unblock the user and update the local record
    private fun callBlockUnblockUser(context: Context?, action: String, userid: String, displayName: String?) {
        // Calling BlockUnblock user API
        // Create post params
        val allParam: LinkedHashMap<String, String> = LinkedHashMap()
        // LinkedHashMap keeps the parameters in insertion order: token, action, then the user to
        // unblock.
        allParam["AccessToken"] = AppUtils.getAccessToken(requireContext())
        allParam["action"] = action
        allParam["blockUserId"] = userid
        // The progress dialog shown here is hidden by each callback below, except isInternetFast
        // and a reachable network.
        AppUtils.showProgress(requireContext())
        BlockUnblockUserAPI.blockUnBlockUser(requireContext(), allParam, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // When status is false the dialog is hidden, but no toast or database change
                // follows.
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    // 0 marks the user as not blocked by me; userid came from an Int's toString,
                    // so toInt turns "42" back into 42.
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

            override fun onResponseError(message: String) {
                // The error and failure paths hide the dialog only while the fragment is still
                // added.
                if (isAdded) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Hides the dialog only when the network is reported as unavailable.
                if (isAdded && !isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
            }
        })
    }

    // Update blocking and unblocking for particular user
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        val contentValues = ContentValues()
        // Writes the given flag into is_block_by_me, which is 0 after an unblock.
        contentValues.put("is_block_by_me", isUserblock)
        // The id is joined straight into the clause, so friendUserId 42 gives "friend_user_id =
        // 42" and updates every pm_friend row with that id.
        val whereClause = "friend_user_id = " + friendUserId
        DatabaseHelper.getInstance(PortalApp.context).updateRow("pm_friend", contentValues, whereClause)
    }

    companion object {
        /**
         * The action value sent to BlockUnblockUserAPI for an unblock.
         */
        val ACTION_UNBLOCK_USER = "unblock"
    }


    /**
     * Called from onViewCreated, from each load-more and from each refresh, with pageNo already
     * set to the page wanted.
     */
    private fun performSearch() {
    }
}
