/*
 * Shows the user's activity feed as a paged, filterable list. From a row the user can delete
 * entries, answer portal, friend and event invitations, start calls, and play voice or video mail.
 * getUserActivityList fetches pages: page 1 replaces the shared activityArrayList that
 * ActivityAdapter reads, and later pages, triggered by the scroll listener, are appended to it.
 * The adapter reports row actions through activityClickCallBack, which either updates one row
 * after a server call or opens another screen or dialog. The rows picked for deletion sit in
 * deleteActivityList, handed over by the adapter, and they decide which header views are visible.
 * onViewCreated builds the adapter, listeners and receiver before onResume registers that receiver
 * and onPause unregisters it.
 */
package com.obvaza.android.app.activityModule

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.api.AcceptRejectPortalAPI
import com.obvaza.android.app.api.EventAcceptRejectAPI
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.data.responses.notification.ActivityData
import com.obvaza.android.app.data.responses.notification.GroupMember
import com.obvaza.android.app.databinding.FragmentActivityBinding
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupMemberBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.CallDetailsActivity
import com.obvaza.android.app.ui.activity.VideoMailViewActivity
import com.obvaza.android.app.ui.dailog.AudioPlayerDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.ui.fragment.BottomSheetGroupCallFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.MontseertMediumTextView
import com.obvaza.android.app.voice_call.ViewerActivityRTMP

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Overrides the setup hooks declared by BaseFragment and acts as the click listener for its own
 * header views, so every registered view ends up in onClick and is told apart by id.
 */
class ActivityFragment : BaseFragment() {
    private lateinit var binding: FragmentActivityBinding
    /**
     * Read from the "userID" int preference in onViewCreated; it stays 0 before that.
     */
    private var myUserId = 0
    /**
     * Backing list for the feed. initObject hands this same instance to ActivityAdapter, so row
     * edits here change what the adapter shows once a notify call is made. A page-1 response
     * clears it and later pages append to it.
     */
    private var activityArrayList: ArrayList<ActivityBean> = ArrayList()
    /**
     * True while the select-all checkbox is ticked; selectDeselectAll flips it and clearSelection
     * picks its branch on it.
     */
    private var isSelectAll = false
    private lateinit var activityAdapter: ActivityAdapter
    /**
     * Built by broadcastReceiver() in onViewCreated, then registered in onResume and unregistered
     * in onPause. The non-null assertions in those two methods rely on onViewCreated having run
     * first.
     */
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    private val TAG = ActivityFragment::class.java
        .simpleName
    /**
     * A new sheet is created on each openBottomSheet call; this field only keeps the latest one.
     */
    private var bottomSheetFragment: BottomSheetActivityFilterFragment? = null
    /**
     * 0 means no filter. Any other value is sent as "FilterType" with every page request until the
     * cancel button resets it to 0.
     */
    private var filterSearchType: Int = 0
    /**
     * One-based page counter. Load-more raises it, refreshAPI and the updateCounter broadcast
     * reset it to 1, rollBackPage lowers it after a failed page, and a clear-all sets it to -1.
     */
    private var pageNo: Int = 1
    /**
     * Load-more only asks for the next page while this is true. It turns false when a page comes
     * back with a null "Data" and becomes true again on refreshAPI.
     */
    private var isLoadMore: Boolean = true
    /**
     * Kept so lazyLoading can detach the previous listener before it attaches a fresh one, and so
     * rollBackPage can reach the current one.
     */
    private var scrollListener: EndlessRecyclerOnScrollListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // root. Giving the binding the view lifecycle owner ties any bound observers to the view
        // rather than to the fragment.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_activity, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Order matters here. The user id is read first, then initIUView sets the layout manager,
     * scroll and swipe listeners, initObject attaches the adapter, and the click listeners are
     * wired. Only after that is page 1 fetched with the shimmer loader, and the receiver that
     * onResume registers is created last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initIUView(view)
        initObject()
        registerForClickEvent()
        setUIData()
        binding.shimmerRecyclerView.showShimmerAdapter()
        getUserActivityList(pageNo, true)
        broadcastReceiver()
    }

    /**
     * The adapter receives the shared activityArrayList plus the callback through which rows
     * report taps and selection changes back to this fragment.
     */
    override fun initObject() {
        activityAdapter = ActivityAdapter(requireContext(), activityArrayList)
        activityAdapter.setActivityCallBack(activityClickCallBack)
        binding.activityList.adapter = activityAdapter
    }

    /**
     * Runs before initObject, so the recycler already has its layout manager, divider and scroll
     * listener when the adapter is attached.
     */
    override fun initIUView(view: View) {
        binding.activityList.layoutManager = LinearLayoutManager(context)
        binding.activityList.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * These header views are found through requireView() rather than the binding, so the call
     * needs the view to exist. The cancel button is the one that comes from the binding.
     */
    override fun registerForClickEvent() {
        requireView().findViewById<ImageView>(R.id.menuBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.deleteBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgClearAll).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgCancelAll).setOnClickListener(this)
        requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll)
            .setOnClickListener(this)

        binding.cancelBtn.setOnClickListener(this)
    }

    /**
     * The cancel button clears the filter: it resets filterSearchType to 0, hides the filter strip
     * and reloads page 1 with the shimmer.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgCancelAll -> {
                clearSelection()
            }
            R.id.deleteBtn -> {
                getConfirmationDialogueForDeleteAll()
            }
            R.id.txtClearAll -> {
                clearAllConfirmation()
            }
            R.id.imgClearAll -> {
                selectDeselectAll()
            }
            R.id.menuBtn -> {
                openBottomSheet()
            }
            R.id.cancelBtn -> {
                filterSearchType = 0
                binding.filterLay.visibility = View.GONE
                refreshAPI(true)
            }
        }
    }

    /**
     * A new filter sheet is created for each tap. The callback is set right after show is
     * requested, before the user can pick anything, and a choice arrives in bottomSheetCallback.
     */
    private fun openBottomSheet() {
        bottomSheetFragment =
            BottomSheetActivityFilterFragment(
                requireActivity()
            )
        bottomSheetFragment?.show(
            requireActivity().supportFragmentManager,
            bottomSheetFragment?.tag
        )
        bottomSheetFragment?.setCallback(bottomSheetCallback)
    }

    /**
     * On a filter choice, the id is stored so later page requests send it as "FilterType", and the
     * strip shows the matching label. The list then reloads from page 1 with the shimmer.
     */
    val bottomSheetCallback: BottomSheetActivityFilterFragment.BottomSheetCallback =
        object : BottomSheetActivityFilterFragment.BottomSheetCallback {
            override fun onSelectFilter(searchId: Int) {
                filterSearchType = searchId
                binding.filterLay.visibility = View.VISIBLE
                binding.txtFilter.text = getTextStringFromId(searchId)
                refreshAPI(true)
            }
        }

    /**
     * Asks before deleting the selected rows. Only the positive button acts, passing the current
     * deleteActivityList to deleteAllUserNotification; cancel does nothing.
     */
    private fun getConfirmationDialogueForDeleteAll() {
        AlertHelper.showAlertDialogOKCancel(
            context,
            getString(R.string.deleteActivity),
            getString(R.string.deleteSomeActivity),
            true, true,
            getString(R.string.delete),
            getString(R.string.cancel),
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    deleteAllUserNotification(deleteActivityList)
                }

                override fun onNegative() {

                }
            }
        )
    }

    /**
     * Asks before wiping the whole feed. Confirming calls clearUserAllNotification, which sends no
     * row ids, and cancel does nothing.
     */
    private fun clearAllConfirmation() {

        AlertHelper.showAlertDialogOKCancel(
            context,
            getString(R.string.deleteActivity),
            getString(R.string.deleteAllActivity),
            true, true,
            getString(R.string.deleteAll),
            getString(R.string.cancel),
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    clearUserAllNotification()
                }

                override fun onNegative() {

                }
            }
        )
    }

    /**
     * Maps a filter id from the bottom sheet to its strip label. An id not listed here leaves the
     * label as an empty string.
     */
    private fun getTextStringFromId(searchId: Int): String {
        var textString = ""
        when (searchId) {
            Constant.ACTIVITY_SEARCH_CALENDAR -> textString = getString(R.string.calendar_events)
            Constant.ACTIVITY_SEARCH_GALLERY -> textString = getString(R.string.gallery_post)
            Constant.ACTIVITY_SEARCH_WISHES -> textString = getString(R.string.wishes)
            Constant.ACTIVITY_SEARCH_PORTAL -> textString = getString(R.string.portals)
            Constant.ACTIVITY_SEARCH_APP_RELEASE -> textString = getString(R.string.app_releases)
            Constant.ACTIVITY_SEARCH_SHOP -> textString = getString(R.string.tab_shop)
            Constant.ACTIVITY_SEARCH_ALBUM -> textString = getString(R.string.album)
            Constant.ACTIVITY_SEARCH_FOLLOWING -> textString = getString(R.string.following)
            Constant.ACTIVITY_SEARCH_FRIEND_REQUEST -> textString = getString(R.string.friend_request)
            Constant.ACTIVITY_SEARCH_MENTION -> textString = getString(R.string.mention_user)
            Constant.ACTIVITY_SEARCH_CALL_HISTORY -> textString = getString(R.string.call_history)
            Constant.ACTIVITY_SEARCH_VOICE_MAIL -> textString = getString(R.string.voice_video_mail)
        }
        return textString
    }

    /**
     * Drops the current selection. If select-all is off, each row is matched by activityId against
     * deleteActivityList and its selected flag is cleared. When the delete list is found empty at
     * the start of an iteration, the normal header comes back and the loop stops. Example: with
     * rows A and B and only A selected, i=0 unselects A and empties the list, and at i=1 the
     * header is restored.
     */
    private fun clearSelection() {
        if (!isSelectAll) {
            val size = activityArrayList.size
            var i = 0

            while (i < size) {
                val bean = activityArrayList[i]
                // Re-checked on every row because the inner loop removes matches, so the list can
                // run empty part way through the scan.
                if (deleteActivityList != null && deleteActivityList!!.isNotEmpty()) {
                    val deleteListSize = deleteActivityList!!.size
                    var j = 0
                    while (j < deleteListSize) {
                        val deleteBean = deleteActivityList!![j]
                        if (bean.activityId == deleteBean.activityId) {
                            bean.isSelected = false
                            activityArrayList[i] = bean
                            // Removing the match shrinks deleteActivityList while deleteListSize
                            // was read before the inner loop, which is safe here only because the
                            // break leaves the inner loop straight after.
                            deleteActivityList?.removeAt(j)
                            break
                        }
                        j++
                    }
                    i++
                } else {
                    // Nothing selected any more: restore the normal header
                    requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility = View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility = View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility = View.VISIBLE
                    break
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility = View.GONE
            requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility = View.GONE
            requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility = View.VISIBLE
            // Select-all mode: the header resets, every pending deletion is dropped at once and
            // each row's selected flag is cleared; the adapter is redrawn below.
            deleteActivityList!!.clear()
            isSelectAll = false
            activityAdapter.unselectall()
            for (bean in activityArrayList) bean.isSelected = false
        }

        // Redraws every row in both branches so the cleared selected flags show.
        activityAdapter.notifyDataSetChanged()
    }

    /**
     * Flips select-all and swaps the checkbox icon to match. Then, for each row, it calls the
     * adapter's selectAll or unselectall and copies the new flag into the row's isSelected. With
     * three rows, the adapter method is called three times; with an empty feed it is not called at
     * all.
     */
    private fun selectDeselectAll() {
        if (isSelectAll) {
            isSelectAll = false
            requireView().findViewById<ImageView>(R.id.imgClearAll)
                .setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelectAll = true
            requireView().findViewById<ImageView>(R.id.imgClearAll)
                .setImageResource(R.drawable.ic_chek)
        }
        val size = activityArrayList.size
        for (i in 0 until size) {
            val bean: ActivityBean = activityArrayList[i]
            if (isSelectAll) {
                activityAdapter.selectAll()
            } else {
                activityAdapter.unselectall()
            }
            bean.isSelected = isSelectAll
            activityArrayList[i] = bean
        }
    }

    /**
     * Replaces any previous scroll listener with a new one, so only one listener advances pageNo.
     * Each scroll-to-end asks for pageNo + 1 without a loader, and nothing is requested once
     * isLoadMore is false.
     */
    private fun lazyLoading() {
        scrollListener?.let { binding.activityList.removeOnScrollListener(it) }
        binding.activityList
            .addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore() {
                    if (isLoadMore) {
                        pageNo += 1
                        getUserActivityList(pageNo, false)
                    }
                }
            }.also { scrollListener = it })

    }

    /**
     * Undoes the page step for a failed load so the next scroll-to-end asks for the same page.
     * Example: page 3 fails while pageNo is 3, so pageNo becomes 2 and the next load-more requests
     * 3 again. Page 1 is never rolled back, and neither is a page that refreshAPI or another load
     * has already moved past.
     */
    private fun rollBackPage(failedPage: Int) {
        if (failedPage > 1 && pageNo == failedPage) {
            pageNo = failedPage - 1
            scrollListener?.setLoading(true)
        }
    }

    /**
     * A pull-to-refresh reloads page 1 without the shimmer, since the swipe spinner already shows
     * progress; the request callbacks turn the spinner off.
     */
    private fun setSwipeToRefresh() {

        binding.swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        binding.swipeToRefresh.setOnRefreshListener {
            refreshAPI(false)
        }
    }

    /**
     * Full reload. It zeroes the notification count, leaves delete mode for the normal header,
     * hides the list and starts over from page 1 with load-more allowed. The list becomes visible
     * again only when page 1 returns a non-null "Data".
     */
    private fun refreshAPI(isLoader: Boolean) {
        AppUtils.setNotificationCount(requireContext(), 0)
        requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
        binding.activityList.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility = View.GONE
        requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility = View.GONE
        requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility = View.VISIBLE
        isLoadMore = true
        pageNo = 1
        getUserActivityList(pageNo, isLoader)
        // The scroll listener is replaced on every refresh, so only one listener bumps pageNo on
        // a scroll-to-end.
        lazyLoading()
    }


    /**
     * Fetches one page of the feed. The form map holds the access token, the page number and, when
     * a filter is set, "FilterType". Results and every failure path come back through the
     * anonymous handler, each keyed on the page number captured here.
     */
    private fun getUserActivityList(page: Int, isLoader: Boolean) {
        val data: MutableMap<String, String> = HashMap()
        data["AccessToken"] = AppUtils.getAccessToken(requireContext())
        data["Page"] = page.toString()
        if (filterSearchType != 0) {
            data["FilterType"] = filterSearchType.toString()
        }

        // Subtracting the key builds a copy of the map without "AccessToken", so the token is not
        // written to the log.
        Logger.e(
            TAG,
            "activity List list hashmap :: ${data - "AccessToken"}  pageNo :: $page"
        )
        // Only the first load, a filter change and the cancel-filter button ask for the shimmer.
        // Swipe refresh, load-more and the broadcast reload run without it.
        if (isLoader) {
            binding.shimmerRecyclerView.showShimmerAdapter()
        }

        val call = ApiClient.getClient().create(APIInterface::class.java).getUserActivity(data)

        Logger.e(TAG, "URL :: " + call.request().url.toString())
        RetrofitHelper(requireContext()).callAPI(call, object :
            RetrofitHelper.StringRequestHandler() {
            // Both loaders are stopped before anything else, whatever the status. A false status
            // changes nothing else, so the list keeps its current rows.
            override fun onSuccess(str: String, status: Boolean, message: String) {

                if (binding.swipeToRefresh.isRefreshing) binding.swipeToRefresh.isRefreshing = false
                binding.shimmerRecyclerView.hideShimmerAdapter()
                if (status) {
                    try {
                        // The "Data" field is read as text and parsed by Gson into ActivityData. A
                        // missing "Data" key throws JSONException, which is caught below and
                        // leaves the list untouched.
                        val jObj = JSONObject(str)
                        val strGetData = jObj.getString("Data")
                        val gsonBuilder = GsonBuilder()
                        val gson = gsonBuilder.create()
                        val activityData = gson.fromJson(strGetData, ActivityData::class.java)
                        Logger.e(
                            TAG,
                            "URL RESPONSE:: " + call.request().url.toString()
                        )

                        // Gson gives null when "Data" holds a JSON null. That ends paging and, on
                        // page 1, swaps the list for the empty message.
                        if (activityData != null) {
                            // Page 1 replaces the rows and brings the list back into view; any
                            // later page is appended after them.
                            if (page == 1) {
                                activityArrayList.clear()
                                binding.txtMessage.visibility = View.GONE
                                binding.activityList.visibility = View.VISIBLE
                            }
                            activityArrayList.addAll(activityData.activityList)
                            activityAdapter.notifyDataSetChanged()
                        } else {
                            isLoadMore = false

                            if (page == 1) {
                                binding.txtMessage.visibility = View.VISIBLE
                                binding.activityList.visibility = View.GONE
                            }
                        }

                    } catch (e: JSONException) {
                    }
                }
            }

            override fun onResponseError(reason: String) {
                binding.swipeToRefresh.isRefreshing = false
                binding.shimmerRecyclerView.hideShimmerAdapter()
                // Errors are shown only for page 1; a failed later page fails quietly, and pageNo
                // is rolled back, so the next scroll tries that page again.
                rollBackPage(page)
                if (page == 1)
                    showToast(getString(R.string.ADMIN_ERROR))
            }

            // A transport failure gets the same treatment as an error response: stop the loaders,
            // roll back a later page, and show a toast for page 1 only.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                binding.swipeToRefresh.isRefreshing = false
                binding.shimmerRecyclerView.hideShimmerAdapter()
                rollBackPage(page)
                if (page == 1)
                    showToast(getString(R.string.ADMIN_ERROR))
            }

            // Acts only when the handler reports no connection; a true status needs nothing here.
            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    binding.swipeToRefresh.isRefreshing = false
                    binding.shimmerRecyclerView.hideShimmerAdapter()
                    rollBackPage(page)

                    if (page == 1)
                        showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(reason: String) {
                binding.swipeToRefresh.isRefreshing = false
                binding.shimmerRecyclerView.hideShimmerAdapter()
                rollBackPage(page)
                if (page == 1)
                    showToast(getString(R.string.ADMIN_ERROR))
            }

            // A slow connection only shows a toast, and only for page 1. The request keeps going
            // and the loaders keep running.
            override fun isInternetFast(status: Boolean) {
                if (!status) {
                    if (page == 1)
                        showToast(getString(R.string.internetIsSlow))
                }
            }
        })

    }

    /**
     * Builds the receiver but does not register it; onResume does that. An "updateCounter" action,
     * matched ignoring case, reloads page 1 without a loader and keeps the current filter and
     * isLoadMore as they are.
     */
    private fun broadcastReceiver() {
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    if (intent.action.equals("updateCounter", ignoreCase = true)) {
                        pageNo = 1
                        getUserActivityList(pageNo, false)

                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Paired with onResume so the receiver listens only while the fragment is resumed.
     * LocalBroadcastManager delivers only broadcasts sent inside this app process.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(
            requireContext()
        ).unregisterReceiver(mRegistrationBroadcastReceiver!!)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(
            requireContext()
        ).registerReceiver(
            mRegistrationBroadcastReceiver!!,
            IntentFilter("updateCounter")
        )
    }

    /**
     * Copies the group members of a row into GroupMemberBean objects for the group-call sheet,
     * keeping their order; an empty input gives an empty list.
     */
    private fun getMemberList(groupList: ArrayList<GroupMember>): ArrayList<GroupMemberBean> {
        val memberList = ArrayList<GroupMemberBean>()
        val size = groupList.size
        for (index in 0 until size) {
            val groupMember: GroupMember = groupList[index]
            val bean = GroupMemberBean()
            bean.userId = groupMember.userId
            bean.userName = groupMember.userName
            bean.profileImage = groupMember.profileImage
            bean.memberType = groupMember.memberType
            bean.isBlockedByMe = groupMember.isBlockedByMe
            memberList.add(bean)
        }
        return memberList
    }

    /**
     * Receives row actions from ActivityAdapter. A position argument indexes activityArrayList, so
     * it assumes the adapter and this list hold the same rows.
     */
    val activityClickCallBack: ActivityAdapter.ActivityClickCallBack =
        object : ActivityAdapter.ActivityClickCallBack {
            // Switches the header between delete mode, when there are selected rows, and the
            // normal header, when there are none. The checkbox icon is ticked only when every row
            // is selected: with 5 rows, 5 selected shows ic_chek and 4 shows ic_uncheck. The
            // adapter's list reference is then kept for the delete and cancel actions.
            override fun isDeleteAvailable(deleteList: ArrayList<ActivityBean>) {

                if (deleteList.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility =
                        View.VISIBLE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility =
                        View.VISIBLE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility =
                        View.GONE
                    if (deleteList.size == activityArrayList.size)
                        requireView().findViewById<ImageView>(R.id.imgClearAll)
                            .setImageResource(R.drawable.ic_chek)
                    else
                        requireView().findViewById<ImageView>(R.id.imgClearAll)
                            .setImageResource(R.drawable.ic_uncheck)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility = View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility =
                        View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility =
                        View.VISIBLE

                }
                deleteActivityList = deleteList

            }

            // Checks the network before the call, because callAcceptRejectPortal may show a
            // progress dialog and change the stream server settings.
            override fun onPortalAcceptReject(position: Int, accept: String) {
                if (!NetworkUtil.isNetworkAvailable(requireContext())) {
                    val error: String = getString(R.string.noInternetConnection)
                    showToast(error)
                    return
                }
                callAcceptRejectPortal(position, accept)
            }

            // No network check up front here; the handler's isInternetConnected callback hides the
            // progress dialog and shows a toast when offline.
            override fun onFriendRequestAccept(position: Int, s: String) {
                acceptRejectFriendRequestAPI(position, s)
            }

            override fun onEventAcceptReject(position: Int, s: String) {
                acceptRejectEventAPI(position, s)
            }

            // Opens the call details for the row, sending it as a Serializable extra. If that
            // screen finishes with RESULT_OK, resultLauncher reloads page 1.
            override fun onViewRecord(position: Int) {
                val model = activityArrayList[position]
                val intent = Intent(activity, CallDetailsActivity::class.java)
                intent.putExtra("User call bean", model as Serializable)
                resultLauncher.launch(intent)
            }

            override fun onProfileClick(position: Int) {
                val uId = "" + activityArrayList[position].userId
                gotoUserProfileActivity(uId)
            }

            // A "AudioCall" callType, matched ignoring case, goes through the microphone
            // permission path; any other value is treated as a video call and goes through the
            // camera path.
            override fun onCallClick(position: Int) {
                val model = activityArrayList[position]
                if (activityArrayList[position].callType.equals("AudioCall", ignoreCase = true)) {
                    audioPermissionRequire(model)
                } else {
                    cameraPermission(model)
                }
            }

            // Any callType other than "GroupAudioCall" gives type 2. The bundle keys are what the
            // group-call sheet reads, and groupId is asserted non-null, so a row without one
            // throws here.
            override fun onGroupCallClick(position: Int) {
                val groupCallType: Int =
                    if (activityArrayList[position].callType.equals("GroupAudioCall", ignoreCase = true)
                    ) 1 else 2
                val bottomSheetFragment =
                    BottomSheetGroupCallFragment()
                val memberBeanList: ArrayList<GroupMemberBean> =
                    getMemberList(activityArrayList[position].groupMembers)
                val bundle = Bundle()
                bundle.putSerializable("GroupMemberBean", memberBeanList as Serializable)
                bundle.putInt("groupCallType", groupCallType)
                bundle.putInt("groupId", activityArrayList[position].groupId!!)
                bundle.putString("groupName", "" + activityArrayList[position].groupName)
                bundle.putString("GroupProfile", "" + activityArrayList[position].groupIcon)
                bottomSheetFragment.arguments = bundle
                bottomSheetFragment.show(
                    requireActivity()
                        .supportFragmentManager, bottomSheetFragment.tag
                )
            }

            // Plays the voice mail from a local copy, downloading it first if it is not there yet.
            override fun onVoiceMailPlay(position: Int) {
                handleVoiceChatFile(activityArrayList[position].fileName)

            }

            // The file URL is passed straight to the video viewer; nothing is stored locally.
            override fun onVideoMailPlay(position: Int) {
                val intent = Intent(
                    context,
                    VideoMailViewActivity::class.java
                )
                intent.putExtra("MediaUrl", activityArrayList[position].fileName)
                startActivity(intent)
            }

        }
    /**
     * Starts empty and is then replaced by the list the adapter reports in isDeleteAvailable. The
     * delete, cancel and select handlers work on that reference.
     */
    private var deleteActivityList: ArrayList<ActivityBean>? = ArrayList()
    /**
     * Caches voice mail under Downloads/<app_name>/<portalVoiceChat>/ in shared external storage,
     * named by AppUtils.getFileNameFromURL. An existing file plays at once; otherwise the folder
     * is created and the file is downloaded, then played. A null URL throws at the non-null
     * assertion.
     */
    private fun handleVoiceChatFile(fileUrl: String?) {
        val fileName: String = AppUtils.getFileNameFromURL(fileUrl!!)
        val mediaFile = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                R.string.app_name
            ) + "/" + getString(R.string.portalVoiceChat) + "/", fileName
        )

        if (!mediaFile.exists()) {
            val directory = File(mediaFile.parentFile.toString())
            directory.mkdirs()
            downloadFileForPlay(fileUrl, mediaFile)
        } else {
            playAudio(mediaFile.toString())
        }
    }

    /**
     * Registered when the fragment is constructed, as the activity-result API requires
     * registration before the fragment is created. Only RESULT_OK triggers a reload without the
     * shimmer.
     */
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refreshAPI(false)
        }
    }

    /**
     * Downloads on a background thread with AsyncTask. The progress dialog opens on the main
     * thread in onPreExecute and closes in onPostExecute. The task returns the saved path on
     * success and an empty string on any exception, after deleting the partial file.
     */
    private fun downloadFileForPlay(stringUrl: String, outputFile: File) {
        object : AsyncTask<Void, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                AppUtils.showProgress(requireContext())
            }

            override fun doInBackground(vararg params: Void): String {
                var count: Int
                val url: URL
                var output: FileOutputStream? = null
                var input: BufferedInputStream? = null
                try {
                    url = URL(stringUrl)
                    val connection =
                        FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                    connection.connect()

                    input = BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192)

                    output = FileOutputStream(outputFile)
                    val data = ByteArray(1024)
                    // read fills at most 1024 bytes and returns -1 at the end of the stream.
                    // Writing exactly count bytes keeps the last short chunk intact: a 2500-byte
                    // file is written as 1024, 1024 and then 452.
                    while (input.read(data).also { count = it } != -1) {
                        // writing data to file
                        output.write(data, 0, count)
                    }

                    // flushing output
                    output.flush()
                    return outputFile.toString()
                } catch (e: Exception) {
                    Logger.e("Error: ", "" + e.message)
                    outputFile.delete()
                } finally {
                    try {
                        output?.close()
                        input?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // Reached only after the catch, so an empty path means the download failed.
                return ""
            }

            override fun onPostExecute(filePath: String) {
                super.onPostExecute(filePath)
                AppUtils.hideProgressDialog()
                // A failed download only closes the progress dialog; no player opens and no
                // message is shown.
                if (AppUtils.isStrNotNull(filePath)) {
                    playAudio(filePath)
                }
            }
        }.execute()
    }

    /**
     * The transparent window background lets the dialog's own layout show without the default
     * frame. Because the dialog cannot be cancelled by back press or an outside touch, the cancel
     * listener stops playback only when the dialog is cancelled some other way.
     */
    private fun playAudio(audioPath: String) {
        val dialog = AudioPlayerDialog(requireContext(), audioPath)
        Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.show()
        dialog.setOnCancelListener {
            Logger.d(TAG, "setOnDismissListener")
            dialog.stopPlaying()
        }
    }


    /**
     * With the camera granted, a video call starts (flag true) unless the row's user is blocked,
     * in which case an unblock prompt appears. Without the permission, it is requested with code
     * 510 and no call is made now. displayName and userId are asserted non-null.
     */
    private fun cameraPermission(userCallBean: ActivityBean) {
        PermissionHelper.checkPermission(
            activity,
            Manifest.permission.CAMERA,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAlreadyGranted() {
                    if (!userCallBean.isBlocked) {
                        AppUtils.getAudioVideoCallIntent(
                            requireContext(), userCallBean.displayName!!, userCallBean.profileImage,
                            userCallBean.userId!!, true, "activity"
                        )
                    } else
                        AppUtils.displayAlertForBlockUser(
                            requireContext(),
                            "Unblock " + userCallBean.displayName!! + " to make a video call",
                            "" + userCallBean.userId,
                            userCallBean.displayName!!
                        )
                }

                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        510
                    )
                }
            }
        )
    }


    /**
     * Same flow as cameraPermission but for the microphone. A granted permission starts an audio
     * call (flag false), a missing one is requested with code 504, and a previous denial only
     * falls through to the default callback.
     */
    private fun audioPermissionRequire(userCallBean: ActivityBean) {
        PermissionHelper.checkPermission(
            activity,
            Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAlreadyGranted() {
                    if (!userCallBean.isBlocked) {
                        AppUtils.getAudioVideoCallIntent(
                            requireContext(), userCallBean.displayName!!, userCallBean.profileImage,
                            userCallBean.userId!!, false, "activity"
                        )
                    } else
                        AppUtils.displayAlertForBlockUser(
                            requireContext(),
                            "Unblock " + userCallBean.displayName!! + " to make a audio call",
                            "" + userCallBean.userId,
                            userCallBean.displayName!!
                        )
                }

                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()

                }

                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        504
                    )
                }
            }
        )
    }

    /**
     * The profile opens in friend mode unless the id matches the stored "userID". Example: stored
     * 42 and userId "42" gives isFriendProfile false.
     */
    private fun gotoUserProfileActivity(userId: String) {

        var friendProfile = true
        if (userId == ("" + PreferenceManager.getIntPreference(
                requireContext(),
                "userID"
            ))
        ) {
            friendProfile = false
        }
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("isFriendProfile", friendProfile)
        intent.putExtra("UserID", userId)
        startActivity(intent)

    }

    /**
     * Applies the row's stream server and domain first; both are asserted non-null. The API is
     * called only when serverIp passes AppUtils.isStrNotNull, and otherwise the tap does nothing
     * more. On success, "accept" sets portalKey to 1 and opens the viewer with request code 207,
     * "reject" sets it to 0, and any other value keeps the key but still redraws the row.
     */
    private fun callAcceptRejectPortal(pos: Int, accept: String) {
        val serverIp = activityArrayList[pos].serverIp
        AppUtils.setStreamServer(
            activityArrayList[pos].streamServer!!,
            activityArrayList[pos].streamDomain!!
        )

        if (AppUtils.isStrNotNull(serverIp)) {
            AppUtils.setDynemicServer(serverIp!!)
            val parameters = HashMap<String, String?>()
            parameters["RequestType"] = accept
            parameters["PortalID"] = "" + activityArrayList[pos].portalId
            parameters["AccessToken"] =
                AppUtils.getAccessToken(requireContext())
            AppUtils.showProgress(requireContext())
            AcceptRejectPortalAPI.callAcceptRejectPortal(
                requireContext(),
                parameters,
                object : StringRequestHandler() {
                    override fun onSuccess(jsonResponse: String, status: Boolean, msg: String) {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            val bean = activityArrayList[pos]
                            if (accept.equals("accept", ignoreCase = true)) {
                                bean.portalKey = 1
                                val portalName =
                                    activityArrayList[pos].portalName
                                val portalId = "" + activityArrayList[pos].portalId
                                try {
                                    // A missing or non-object "Data" throws JSONException. That
                                    // skips the viewer launch but not the log call or the row
                                    // update below.
                                    val jsObj = JSONObject(jsonResponse).getJSONObject("Data")
                                    if (jsObj != null) {
                                        // Portal JSON
                                        val isPrivate = jsObj.optBoolean("isOne2OnePrivate")
                                        val isEnable = jsObj.optBoolean("IsChatOn")
                                        val sessionType = jsObj.optString("SessionType")
                                        val deviceType = jsObj.optString("DeviceType")
                                        val variationNo = jsObj.optString("VariationNo")
                                        val displayPIP = jsObj.optBoolean("displayPIP")
                                        val userName = jsObj.optString("PortalCreator")
                                        val intent =
                                            Intent(context, ViewerActivityRTMP::class.java)
                                        intent.putExtra("sPresenterName", portalName)
                                        intent.putExtra("portalId", portalId)
                                        intent.putExtra("isOne2one", isPrivate)
                                        intent.putExtra("isChatEnable", isEnable)

                                        intent.putExtra("SessionType", sessionType)
                                        intent.putExtra("DeviceType", deviceType)
                                        intent.putExtra("VariationNo", variationNo)
                                        intent.putExtra("displayPIP", displayPIP)
                                        intent.putExtra("UserName", userName)
                                        startActivityForResult(
                                            intent,
                                            207
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                // Sent after an accept whether or not the viewer was launched.
                                AppUtils.callInsertUserLogAPI(
                                    requireContext(), "INFO",
                                    "Notification Screen",
                                    "Accept Portal",
                                    "Portal Accepted Successfully",
                                    "Accepted portal user :: " + PreferenceManager.getIntPreference(
                                        requireContext(),
                                        "userID"
                                    ) + " portalId :: " + portalId
                                )
                            } else if (accept.equals("reject", ignoreCase = true)) {
                                bean.portalKey = 0
                            }
                            activityArrayList[pos] = bean
                            activityAdapter.notifyItemChanged(pos)
                        } else {
                            showToast(msg)
                        }
                    }

                    // Only closes the progress dialog; anything else is left to the default
                    // handler behaviour called through super.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        super.onFailure(call, t)
                        AppUtils.hideProgressDialog()

                    }

                    override fun onResponseError(message: String) {
                        super.onResponseError(message)
                        AppUtils.hideProgressDialog()
                    }

                    override fun isInternetConnected(status: Boolean) {
                        if (!status) {
                            AppUtils.hideProgressDialog()
                            showToast(
                                requireContext().resources.getString(R.string.noInternetConnection)
                            )
                        }
                    }

                    override fun isInternetFast(status: Boolean) {
                        super.isInternetFast(status)
                        if (!status) {
                            showToast(getString(R.string.internetIsSlow))
                        }
                    }
                })
        }
    }

    /**
     * Saves a newly accepted friend to the local contacts under the current user's id. The display
     * name fills both the display and user name fields and is asserted non-null. A null or empty
     * image is stored as an empty string.
     */
    private fun insertFriendInLocal(
        userId: Int,
        displayName: String?,
        profileImage: String?,
        ejjaberUserName: String
    ) {
        val contactList = java.util.ArrayList<ContactBean>()
        val contactBean = ContactBean()
        contactBean.userId = userId
        contactBean.userDisplayName = displayName!!
        contactBean.userImage = if (!profileImage.isNullOrEmpty()) profileImage else ""
        contactBean.userName = displayName
        contactBean.ejjaberUserName = ejjaberUserName
        contactList.add(contactBean)
        val userID = PreferenceManager.getIntPreference(requireContext(), "userID")
        LocalStorage(requireContext()).addDataInPMFriendTable(
            context,
            userID,
            contactList,
            false
        )
    }

    /**
     * Answers a friend request. The row's activityId goes out as "NotificationId". On success,
     * "accept" sets friendKey to 1, logs it, reads "ejjaberUserName" from "Data" (empty when
     * absent) and stores the friend locally; "reject" sets friendKey to 0. Unlike the portal and
     * event handlers, a false status shows no message.
     */
    private fun acceptRejectFriendRequestAPI(pos: Int, accept: String) {
        val friendId = activityArrayList[pos].friendId
        val notificationId = activityArrayList[pos].activityId

        val parameters =
            LinkedHashMap<String, String>()
        parameters["FriendID"] = "" + friendId
        parameters["RequestType"] = accept
        parameters["NotificationId"] = "" + notificationId
        Logger.e(
            TAG,
            "friend_accept_reject :: $parameters"
        )
        AppUtils.showProgress(requireContext())
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(
            requireContext(),
            parameters,
            object : StringRequestHandler() {
                override fun onSuccess(jsonResponse: String, status: Boolean, msg: String) {
                    AppUtils.hideProgressDialog()

                    if (status) {
                        val bean = activityArrayList[pos]
                        if (accept.equals("accept", ignoreCase = true)) {
                            bean.friendKey = 1
                            AppUtils.callInsertUserLogAPI(
                                requireContext(),
                                "INFO",
                                "Notification Screen",
                                "Accept Friend Request",
                                "Friend request is accepted",
                                "Friend Id  :: $friendId"
                            )
                            // Runs after the log call, so the accept is logged even if parsing
                            // "Data" then fails.
                            val responseObject = JSONObject(jsonResponse)
                            val dataObj = responseObject.getJSONObject("Data")
                            val xmppUserName =
                                dataObj.optString("ejjaberUserName")

                            insertFriendInLocal(
                                activityArrayList[pos].friendId!!,
                                activityArrayList[pos].displayName,
                                activityArrayList[pos].profileImage,
                                xmppUserName
                            )
                        } else if (accept.equals("reject", ignoreCase = true)) {
                            bean.friendKey = 0
                        }
                        activityArrayList[pos] = bean
                        activityAdapter.notifyItemChanged(pos)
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

                override fun isInternetConnected(status: Boolean) {
                    if (!status) {
                        AppUtils.hideProgressDialog()
                        showToast(
                            requireContext().resources.getString(R.string.noInternetConnection)
                        )
                    }
                }

                override fun isInternetFast(status: Boolean) {
                    super.isInternetFast(status)
                    if (!status) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }

            }
        )
    }

    /**
     * Answers an event invitation with "EditType" fixed at "2". A null eventId, groupId or
     * multipleGroupId becomes the text "null" through string concatenation. On success, "accept"
     * sets eventKey to 1 and "reject" sets it to 0; a false status shows the server message.
     */
    private fun acceptRejectEventAPI(pos: Int, accept: String) {
        val eventId = activityArrayList[pos].eventId
        val parameters =
            LinkedHashMap<String, String>()

        parameters["Action"] = accept
        parameters["eventId"] = "" + eventId
        parameters["UserId"] =
            "" + PreferenceManager.getIntPreference(requireContext(), "userID")
                .toString()
        parameters["EditType"] = "2"
        parameters["GroupId"] = "" + activityArrayList[pos].groupId
        parameters["MultipleGroupId"] = activityArrayList[pos].multipleGroupId + ""
        AppUtils.showProgress(requireContext())
        EventAcceptRejectAPI.acceptRejectEventRequestAPI(
            requireContext(),
            parameters,
            object : StringRequestHandler() {
                override fun onSuccess(jsonResponse: String, status: Boolean, msg: String) {

                    AppUtils.hideProgressDialog()

                    if (status) {
                        val bean = activityArrayList[pos]
                        if (accept.equals("accept", ignoreCase = true)) {
                            bean.eventKey = 1
                        } else if (accept.equals("reject", ignoreCase = true)) {
                            bean.eventKey = 0
                        }
                        activityArrayList[pos] = bean
                        activityAdapter.notifyItemChanged(pos)
                    } else {
                        showToast(msg)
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

                override fun isInternetConnected(status: Boolean) {
                    if (!status) {
                        AppUtils.hideProgressDialog()
                        showToast(
                            requireContext().resources.getString(R.string.noInternetConnection)
                        )
                    }
                }

                override fun isInternetFast(status: Boolean) {
                    super.isInternetFast(status)
                    if (!status) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }


            }
        )
    }


    /**
     * Sends the selected rows' ids as one comma-joined "ActivityId"; ids 7, 9 and 12 become
     * "7,9,12", and an empty selection sends an empty string. A null list throws at the non-null
     * assertion. The server message is shown whether the call succeeded or not.
     */
    private fun deleteAllUserNotification(deleteList: ArrayList<ActivityBean>?) {
        var textString = StringBuilder()
        val size = deleteList!!.size
        for (i in 0 until size) {
            val activityBean: ActivityBean = deleteList[i]
            textString.append(activityBean.activityId)
            textString.append(",")
        }

        if (textString.toString().endsWith(",")) {
            textString = StringBuilder(textString.substring(0, textString.length - 1))
        }
        binding.txtMessage.visibility = View.GONE
        val data: MutableMap<String, String> = HashMap()
        data["AccessToken"] = AppUtils.getAccessToken(requireContext())
        data["ActivityId"] = "" + textString.toString()
        Logger.e(
            TAG,
            " delete notification :: ${data - "AccessToken"}"
        )
        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java).clearNotification(data)
        RetrofitHelper(requireContext()).callAPI(call, object :
            RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(str: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Must run before deleteActivityList is cleared below. The confirm dialog
                    // passed that same list in as deleteList, so clearing it first would leave
                    // nothing to remove.
                    activityArrayList.removeAll(deleteList)
                    activityAdapter.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.functionalityLay).visibility =
                        View.VISIBLE
                    activityAdapter.setActivityList(activityArrayList)

                    deleteActivityList?.clear()
                    activityAdapter.notifyDataSetChanged()
                    // When the last rows are gone, the empty-state text takes over; otherwise it
                    // stays hidden.
                    if (activityArrayList.isEmpty()) {
                        binding.txtMessage.visibility = View.VISIBLE
                        binding.txtMessage.text = resources.getString(R.string.noNotifications)
                    } else {
                        binding.txtMessage.visibility = View.GONE
                    }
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

            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(
                        requireContext().resources.getString(R.string.noInternetConnection)
                    )
                }
            }

            override fun isInternetFast(status: Boolean) {
                super.isInternetFast(status)
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * Deletes one row by its activityId. The position is taken when the call is made, so the row
     * at that index is removed on success. The empty-state text appears once the list runs out.
     */
    private fun deleteUserNotification(position: Int) {
        binding.txtMessage.visibility = View.GONE
        val notificationID = activityArrayList[position].activityId

        val parameters: MutableMap<String, String> = LinkedHashMap()

        parameters.put("ActivityId", "" + notificationID)
        parameters.put("AccessToken", AppUtils.getAccessToken(requireContext()))
        AppUtils.showProgress(requireContext())

        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java).clearNotification(parameters)
        RetrofitHelper(requireContext()).callAPI(call, object :
            RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(str: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog()
                if (status) {
                    activityArrayList.removeAt(position)
                    activityAdapter.notifyItemRemoved(position)
                    if (activityArrayList.isEmpty()) {
                        binding.txtMessage.visibility = View.VISIBLE
                        binding.txtMessage.text = requireContext().resources
                            .getString(R.string.noNotifications)
                    }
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

            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(
                        requireContext().resources.getString(R.string.noInternetConnection)
                    )
                }
            }

            override fun isInternetFast(status: Boolean) {
                super.isInternetFast(status)
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Sends only the access token to the same clearNotification call the row deletes use, with no
     * "ActivityId". On success every row is dropped and the header leaves delete mode. The server
     * message is shown either way.
     */
    private fun clearUserAllNotification() {
        val parameters =
            LinkedHashMap<String, String>()
        parameters["AccessToken"] = AppUtils.getAccessToken(requireContext())
        Logger.d(
            TAG,
            "notification clear all delete :: ${parameters - "AccessToken"}"
        )
        AppUtils.showProgress(requireContext())

        val call = ApiClient.getClient().create(APIInterface::class.java).clearNotification(
            parameters
        )

        RetrofitHelper(requireContext()).callAPI(call, object :
            RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(str: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    activityArrayList.clear()
                    activityAdapter.notifyDataSetChanged()
                    // rollBackPage ignores this value, since it acts only above 1. A later
                    // scroll-to-end would request page 0, until refreshAPI or the updateCounter
                    // broadcast sets pageNo back to 1.
                    pageNo = -1

                    binding.txtMessage.text = requireContext().resources
                        .getString(R.string.noNotifications)
                    binding.txtMessage.visibility = View.VISIBLE

                    requireView().findViewById<LinearLayout>(R.id.deleteLay).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgCancelAll).visibility = View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txtClearAll).visibility =
                        View.GONE
                    requireView().findViewById<MontseertMediumTextView>(R.id.txHeader).visibility =
                        View.VISIBLE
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

            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(
                        requireContext().resources.getString(R.string.noInternetConnection)
                    )
                }
            }

            override fun isInternetFast(status: Boolean) {
                super.isInternetFast(status)
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }
}
