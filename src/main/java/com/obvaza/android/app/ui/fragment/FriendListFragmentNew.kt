/*
 * Shows the signed-in user's friends as a list grouped under one-letter header rows, with a
 * horizontal strip of recent contacts above it, and starts chats, voice and video calls,
 * unfriending, unblocking and one-to-one portal sessions from those rows. On view creation it
 * draws a cached first page from a preference string, then loads pages from the local database
 * through LocalStorage and FriendsFromDbCallback. Typed search text goes to the paged server API
 * in getUserFriendList instead. Every source feeds getHeaderListLatter, which appends header beans
 * and contacts into the one contactBeanArrayList that FriendListAdapter renders, while pageNo,
 * isLoadMore and lastHeader carry paging state between calls. Calls and chats from the recent
 * strip first ask the server for block status, and portal sharing runs permission preferences, an
 * optional dialog, the overlay check, createPortal, the audio permission and finally
 * BroadCasterActivity, in that order.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.florent37.tutoshowcase.TutoShowcase
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.api.RemovePortalFriendAPI
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.AlphabetItem
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.AddFriendActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.adapter.FavouriteListAdapter
import com.obvaza.android.app.ui.adapter.FriendListAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.IndexFastScrollRecyclerView
import com.obvaza.android.app.utils.widget.SwipeLayout
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.utils.RxScheduler

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Overrides initObject, initIUView and onClick from BaseFragment; onViewCreated calls initObject
 * before initIUView because initIUView attaches friendListAdapter to the RecyclerView, so the
 * adapter must already exist.
 */
class FriendListFragmentNew : BaseFragment() {

    /**
     * Sent as the "action" parameter by callBlockUnblockUser when the user confirms the unblock
     * alert from displayAlertForBlockUser.
     */
    val ACTION_UNBLOCK_USER = "unblock"
    /**
     * Created in onAttach and set to null in onDetach, so it is null outside the attached period;
     * getUserFriendList adds its server call here only when the list exists, and cancelAllRequest
     * cancels every stored call.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null
    lateinit var btnAddFriend: TextView
    /**
     * Built once in initObject around contactBeanArrayList; header rows and contact rows share its
     * positions, so any position the adapter reports indexes contactBeanArrayList directly.
     */
    var friendListAdapter: FriendListAdapter? = null
    var favouriteListAdapter: FavouriteListAdapter? = null
    /**
     * The single list instance handed to FriendListAdapter; it mixes section beans (isSection
     * true, name holding one letter) with contacts, and is cleared and refilled in place so the
     * adapter keeps seeing the same object.
     */
    var contactBeanArrayList: ArrayList<ContactBean>? =null
    lateinit var friendList: IndexFastScrollRecyclerView
    /**
     * Assigned only when the recent-list request succeeds; the favourites adapter, whose callbacks
     * read this list by position, is created only after that assignment and only when the list is
     * non-empty.
     */
    lateinit var recentList: ArrayList<FriendSuggestionBean>
    /**
     * getFriendData in friendsListCallback does its block update only while this is true and
     * resets it to false first, so each time it is set to true allows exactly one update.
     */
    var isShown: Boolean = false
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Read from the "userID" preference in onViewCreated before the first database page is
     * requested, because getFriendsFromDB queries friends by this id; also recorded by
     * insertPortalEnter.
     */
    var myUserId: Int = 0
    /**
     * The friend chosen for a portal share, set in getDataFromPortalConfig and sent as the
     * "InviteViewers" parameter by getHashKeyParams.
     */
    private var userId: Int = 0
    /**
     * Mirrors the "keyDialogue" preference while the screen-sharing dialog is open: 1 means the
     * checkbox is ticked; it starts at 0, which matches the preference because the dialog only
     * opens when that preference is 0.
     */
    private var btnClick: Int = 0
    private var searchWatcher: TextWatcher? = null
    /**
     * Tells the block-status response in getUserBlockedStatus which list pos indexes: true for the
     * friend list, false for the recent strip; the chat branch resets it to false once used.
     */
    var isFromChat: Boolean = false
    /**
     * Set when a row action starts and read again only when the block-status response arrives, so
     * it must still index the same row of the same list at that moment.
     */
    var pos: Int = 0
    lateinit var progress: SpinKitView
    lateinit var swipeToRefresh: SwipeRefreshLayout
    /**
     * One-based page counter shared by the scroll listener, performSearch, onActivityResult,
     * removeFriendAPI and FriendsFromDbCallback; every reload sets it back to 1 before requesting.
     */
    var pageNo: Int = 1
    /**
     * Gates the endless-scroll listener; performSearch and initialiseData set it to true, and an
     * empty server page in getUserFriendList sets it to false.
     */
    var isLoadMore: Boolean = true



    private lateinit var txtRecent: TextView
    private lateinit var recycleFav: RecyclerView
    /**
     * Call types passed by friendsListCallback to checkCallPermission, which routes VOICE_CALL to
     * the audio permission and VIDEO_CALL to the camera permission.
     */
    private val VOICE_CALL = 1
    private val VIDEO_CALL = 2
    val TAG = FriendListFragmentNew::class.java.simpleName


    override fun onAttach(context: Context) {
        // Creating the request list here pairs with onDetach nulling it, so server calls made
        // while attached can be cancelled together.
        super.onAttach(context)
        apiRequestList = arrayListOf()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stops the window from resizing when the keyboard opens and keeps the keyboard hidden on
        // entry, so the list and the recent strip keep their layout while the shared search field
        // is used.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return inflater.inflate(R.layout.fragment_friend_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getFriendsFromDB below, which passes myUserId to the database query; a
        // missing preference leaves it at whatever getIntPreference returns for an absent key.
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        initObject()
        // Assigns every lateinit view; getFriendData, setSearch and the shimmer calls below touch
        // those views, so this call has to come first.
        initIUView(view)
        // Creates the receiver before onResume runs, since onResume registers it with a non-null
        // assertion.
        broadcastReceiver()
        // Draws the cached first page, if any, before any database or network result arrives; the
        // later first-page results clear the list and lastHeader before appending, so cached rows
        // are replaced rather than duplicated.
        getFriendData()
        pageNo = 1
        setSearch()
        startShimmer(shimmerRecycler)
        startShimmer(shimmerRVRecent)
        // The recent strip loads from the server on every view creation, independently of the
        // friend list source.
        getRecentFriendListApi()
        // Page 1 with empty search text and no loader; FriendsFromDbCallback will clear the list
        // and rebuild headers from this page.
        getFriendsFromDB(context, pageNo, "", false)



        // Every touch on the list refreshes the favourites adapter; returning false leaves the
        // event unconsumed so scrolling and swipe-to-refresh still receive it.
        friendList.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
               favouriteListAdapter?.notifyDataSetChanged()

                return false
            }

        });
        swipeToRefresh.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                favouriteListAdapter?.notifyDataSetChanged()

                return false
            }

        })


    }



    /**
     * First letter of the last header appended; it survives across pages so a page that starts
     * with the same letter as the previous page ends adds no duplicate header. Example: page 1
     * ends with "Mia" and page 2 starts with "Max", both give "M", so no new header. Reset to ""
     * whenever the list is cleared for a first page.
     */
    private var lastHeader: String = ""

    /**
     * Runs a fresh server search from the text in NewFriendGroupFragment's shared search field;
     * paging resets to page 1 and isLoadMore to true, and isLoader false means no spinner is
     * shown.
     */
    private fun performSearch(isHideKeyboard: Boolean){
        val searchText: String
        if (isHideKeyboard) {
            hideSoftKeyBoard(NewFriendGroupFragment.etSearch, activity as Context?)
            NewFriendGroupFragment.etSearch?.clearFocus()
        }
        isLoadMore = true
        pageNo = 1
        // The search goes to getUserFriendList, the server path, not the local database path used
        // for initial and scrolled loading.
        searchText = NewFriendGroupFragment.etSearch?.text.toString()
        getUserFriendList(pageNo, searchText, false)
    }
    /**
     * Creates the list and the adapter that share it, and wires the adapter's row actions to
     * friendsListCallback.
     */
    override fun initObject() {
        contactBeanArrayList = arrayListOf()
        friendListAdapter = FriendListAdapter(context!!, contactBeanArrayList!!)
        friendListAdapter?.setFriendsListCallback(friendsListCallback)
    }
    /**
     * Attaches listeners to fields owned by NewFriendGroupFragment, reached statically, so they
     * are only wired when those fields are already set when this fragment's view is created; the
     * TextWatcher is saved so onDestroyView can detach it.
     */
    private  fun setSearch(){
        if (NewFriendGroupFragment.etSearch != null) {
            NewFriendGroupFragment.etSearch!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                    // Only the keyboard's search action is consumed; other editor actions return
                    // false and keep their default handling.
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch(true)
                        return true
                    }
                    return false
                }
            })

            NewFriendGroupFragment.etSearch!!.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                // Every edit triggers a new page-1 server search, so typing "ab" sends two
                // requests, for "a" and then "ab"; clearing the text hides the cancel button and
                // also hides the keyboard.
                override fun afterTextChanged(editable: Editable) {
                    if (editable.toString().length > 0) {
                        if (NewFriendGroupFragment.cancelBtn != null)
                            NewFriendGroupFragment.cancelBtn!!.visibility = View.VISIBLE
                        performSearch(false)
                    } else {
                        if (NewFriendGroupFragment.cancelBtn != null)
                            NewFriendGroupFragment.cancelBtn!!.visibility = View.GONE
                        performSearch(true)
                    }
                }
            }.also { searchWatcher = it })
        }

        // The cancel button clears the search; setting the text to "" also fires the watcher's
        // empty-text branch, which runs performSearch(true) on its own before the explicit call
        // below.
        try {
            if (NewFriendGroupFragment.cancelBtn != null) {
                NewFriendGroupFragment.cancelBtn!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (NewFriendGroupFragment.etSearch != null)
                            NewFriendGroupFragment.etSearch!!.setVisibility(View.VISIBLE)
                        if (NewFriendGroupFragment.cancelBtn != null)
                            NewFriendGroupFragment.cancelBtn!!.setVisibility(View.GONE)
                        if (NewFriendGroupFragment.etSearch != null)
                            NewFriendGroupFragment.etSearch!!.setText("")
                        performSearch(true)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Opens AddFriendActivity tagged with "from" = "FriendFlag"; returning with
        // ADD_NEW_FRIEND_REQ_CODE makes onActivityResult reload page 1 and the recent strip.
        btnAddFriend.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(context, AddFriendActivity::class.java)
                intent.putExtra("from", "FriendFlag")
                startActivityForResult(intent, Constant.ADD_NEW_FRIEND_REQ_CODE)
            }
        })
    }



    lateinit var shimmerRecycler: ShimmerRecyclerView
    private lateinit var shimmerRVRecent: ShimmerRecyclerView
    /**
     * Binds views and configures both lists; the index bar stays hidden until a page with contacts
     * arrives, and swipe-to-refresh and lazy loading listeners are attached last, after friendList
     * is set.
     */
    override fun initIUView(view: View) {
        shimmerRVRecent=view.findViewById(R.id.shimmerRVRecent)
        progress = view.findViewById(R.id.progress)
        friendList = view.findViewById(R.id.friendList)
        friendList.setIndexBarVisibility(false)
        friendList.setLayoutManager(LinearLayoutManager(context))
        friendList.setAdapter(friendListAdapter)
        btnAddFriend=view.findViewById(R.id.btnAddFriend)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        // getDimension returns pixels as a float; rounding gives the whole-pixel gap
        // EqualSpacingItemDecoration uses between recent-strip items.
        val itemSpacingPx = Math.round(resources.getDimension(R.dimen._5sdp))
        shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view)
        txtRecent = view.findViewById(R.id.txtRecent)
        recycleFav = view.findViewById(R.id.recycleFav)
        // The recent strip scrolls horizontally, unlike the vertical friend list.
        recycleFav.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recycleFav.addItemDecoration(EqualSpacingItemDecoration(itemSpacingPx, 0))
        setSwipeToRefresh()
        lazyLoading()
    }

    /**
     * Pull-to-refresh does not reset pageNo; it asks LocalStorage to fetch all friends from the
     * server and reports through databaseAPICallback, whose handlers replace the list and stop the
     * spinner, and it also reloads the recent strip.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                // The index bar is hidden while refreshing and shown again once
                // databaseAPICallback receives a non-empty list.
                friendList.setIndexBarVisibility(false)
                val localStorage = LocalStorage(requireContext())
                localStorage.setAPICallback(databaseAPICallback)
                localStorage.getAllFriendsFromAPI(requireContext())
                getRecentFriendListApi()
        })
    }


    /**
     * Reaching the end of the list increments pageNo and loads that page while isLoadMore is set.
     */
    fun lazyLoading() {
        friendList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // The next page is always read from the local database with empty search text,
                    // whichever source filled page 1.
                    pageNo++
                    getFriendsFromDB(context, pageNo, "", false)
                }
            }

        })
    }


    /**
     * Posts only the access token; on success it replaces recentList and builds a new
     * FavouriteListAdapter each time, and every outcome stops the recent shimmer or the refresh
     * spinner.
     */
    private fun getRecentFriendListApi() {

        val params: MutableMap<String, String> =
            LinkedHashMap()
        params.put("AccessToken", AppUtils.getAccessToken(requireContext()))
        val call: Call<ResponseBody> =
            ApiClient.getClient().create(APIInterface::class.java)
                .getRecentList(params)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    // The response can arrive after the fragment has left its activity; returning
                    // here avoids touching views and requireActivity with no host.
                    if (!isAdded || context == null) return
                    if (status) {
                        try {
                            val responseJSONObject =
                                JSONObject(fullResponse)
                            recentList = parseJSONObject(responseJSONObject)
                            // An empty recent list hides both the strip and its label instead of
                            // showing an empty row.
                            if(recentList.isNotEmpty()){
                                recycleFav.visibility = View.VISIBLE
                                txtRecent.visibility = View.VISIBLE
                                // A new adapter per response means the strip always shows the
                                // latest list; the callback is set before attaching so item clicks
                                // reach callback from the first frame.
                                favouriteListAdapter =
                                    FavouriteListAdapter(
                                        requireActivity() as Context,
                                        recentList
                                    )
                                favouriteListAdapter?.setCallBack(callback)
                                recycleFav.adapter = favouriteListAdapter
                            }else{
                                recycleFav.visibility = View.GONE
                                txtRecent.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        // A false status hides the strip but leaves the label's visibility as it
                        // was.
                        recycleFav.visibility = View.GONE
                    }
                    // Reached after a success, a false status, or a caught JSON error, so the
                    // shimmer stops in all three cases.
                    stopShimmer(shimmerRVRecent)
                }

                // Reads Data.RecentList entries into FriendSuggestionBean; each field uses an opt
                // getter, so a missing key gives 0 or "" instead of throwing. Example: an entry
                // without "ProfileImage" yields a bean with an empty image string.
                fun parseJSONObject(jsonObject: JSONObject?): ArrayList<FriendSuggestionBean> {
                    val recentFriends =
                        ArrayList<FriendSuggestionBean>()
                    if (jsonObject != null) {
                        val dataObject = jsonObject.optJSONObject("Data")
                        val jsonArray = dataObject.optJSONArray("RecentList")
                        val recentCount = jsonArray.length()
                        for (i in 0 until recentCount) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            val recentFriend =
                                FriendSuggestionBean()
                            recentFriend.userId = jsonObject.optInt("UserId")
                            recentFriend.userName = jsonObject.optString("UserName")
                            recentFriend.profileImage = jsonObject.optString("ProfileImage")
                            recentFriend.ejjaberUserName = jsonObject.optString("ejjaberUserName")
                            recentFriends.add(recentFriend)
                        }
                    }
                    return recentFriends
                }

                // Server-side error: hides the strip and stops both loading indicators, only while
                // still attached.
                override fun onResponseError(message: String) {
                    if (isAdded && context != null) {
                        stopShimmer(shimmerRVRecent)
                        swipeToRefresh.isRefreshing = false
                        recycleFav.visibility = View.GONE
                    }
                }

                // A cancelled request keeps whatever strip is currently shown; only a real failure
                // hides it.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                    if (isAdded && context != null) {
                        stopShimmer(shimmerRVRecent)
                        if(!isRequestCancel){
                            recycleFav.visibility = View.GONE
                        }
                        swipeToRefresh.isRefreshing = false
                    }
                }

                // Without a connection the strip is hidden; with one, only the refresh spinner is
                // stopped here and the result arrives through onSuccess.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded && context != null) {
                        swipeToRefresh.isRefreshing = false
                        if (!isInternetConnected) {
                            recycleFav.visibility = View.GONE
                        }
                    }
                }

                 // A slow connection only shows a toast; the request still continues.
                 override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast);

                    if(!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow));
                    }
                }

            })

    }
    /**
     * These three flags stay false unless "saveAsDefaultPermission" is set, in which case
     * getDataFromPortalConfig copies the saved defaults into them before getHashKeyParams reads
     * them.
     */
    private var permission_camera = false
    private var permission_microphone = false
    private var permission_chat = false
    /**
     * Starts a portal share with the friend at position in contactBeanArrayList; the preference
     * reads run in doInBackground and the UI branch in onPostExecute, so the flags are set before
     * getHashKeyParams uses them.
     */
    fun getDataFromPortalConfig(position: Int) {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg voids: Void?): Void? {
                if (PreferenceManager.getBooleanPreference(requireContext(), "saveAsDefaultPermission")) {
                    permission_camera = PreferenceManager.getBooleanPreference(requireContext(), "isPIP")
                    permission_microphone = PreferenceManager.getBooleanPreference(requireContext(), "isMicrophone")
                    permission_chat = PreferenceManager.getBooleanPreference(requireContext(), "isChat")
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The friend id is resolved from position only after the background step, so the
                // row must still be there when onPostExecute runs.
                userId = contactBeanArrayList!![position].userId
                // "keyDialogue" 0 shows the screen-sharing dialog, whose checkbox can store 1; any
                // non-zero value skips the dialog and goes straight to the session parameters.
                if (PreferenceManager.getIntPreference(
                        requireContext(),
                        "keyDialogue"
                    ) == 0) {
                    showScreenSharingAlertDialogue()
                } else {
                    getHashKeyParams()
                }
            }
        }.execute()
    }



    /**
     * Only R.id.img_add is handled here; it opens AddFriendActivity without a request code, so its
     * return does not trigger a reload.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.img_add -> startActivity(Intent(context, AddFriendActivity::class.java))
        }
    }

    /**
     * EventBus registration is tied to onStart and onStop, so onEvent only receives events while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reacts to one string event, compared case-insensitively, by opening AddFriendActivity for a
     * result.
     */
    @Subscribe
    fun onEvent(event: String) {
        if (AppUtils.isStrNotNull(event)) {
            if (event.equals(Events.EVENT_START_ADD_FRIEND_ACTIVITY.toString(), ignoreCase = true)) {
                // Stops this same post from reaching further subscribers, so only this fragment
                // handles the request to open the add-friend screen.
                EventBus.getDefault().cancelEventDelivery(event)
                val intent = Intent(context, AddFriendActivity::class.java)
                startActivityForResult(intent, Constant.REQUEST_ADD_FRIEND)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any of these three request codes reloads page 1 and the recent strip; the result code is
        // not checked, so a cancelled return reloads too.
        if(requestCode == Constant.REQUEST_ADD_FRIEND || requestCode == Constant.ADD_NEW_FRIEND_REQ_CODE || requestCode == 204){
            pageNo=1
            getRecentFriendListApi()
            getFriendsFromDB(context, pageNo, "", false)
        }

    }


    /**
     * position indexes contactBeanArrayList; the call itself only starts when the needed
     * permission is already granted, otherwise the permission request is made and nothing else
     * happens here.
     */
    fun checkCallPermission(position: Int, callTpe: Int) {
        val friendData = contactBeanArrayList!![position]
        if(callTpe==VOICE_CALL){
            audioPermissionRequire(friendData)
        }else if(callTpe==VIDEO_CALL){
            cameraPermission(friendData)
        }
        // Redraws the tapped row after the action so its state matches the list item.
        friendListAdapter?.notifyItemChanged(position)
    }

    /**
     * Unfriends on the server, then updates locally in three steps: the row leaves the list
     * immediately, the pm_friend row is deleted, and page 1 plus the recent strip are reloaded so
     * headers are rebuilt from the database.
     */
    fun removeFriendAPI(friendId: Int, position: Int) {
        val mParams = LinkedHashMap<String, String>()
        mParams["AccessToken"] = AppUtils.getAccessToken(requireContext())
        mParams["FriendID"] = "" + friendId
        // The blocking progress dialog is hidden in every handler below, except
        // isInternetConnected with a live connection, where the result still arrives through
        // onSuccess or onFailure.
        AppUtils.showProgress(requireContext())
        RemovePortalFriendAPI.deletePortalFriend(requireContext(), mParams,
            object : StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        showToast(resources.getString(R.string.friendDeleteSuccessfully))
                        // Removing only the contact can leave its header row with no contacts
                        // under it until the page-1 reload below rebuilds the list.
                        contactBeanArrayList!!.removeAt(position)
                        friendListAdapter!!.notifyItemRemoved(position)
                        // Deletes only the record pairing this friend with the current user, so
                        // the next database page no longer contains the friend.
                        deleteFriendFromLocal(friendId)
                        pageNo=1
                        getRecentFriendListApi()
                        getFriendsFromDB(getContext(), pageNo, "", false)
                        // Records the unfriend with the friend id as detail.
                        AppUtils.callInsertUserLogAPI(requireContext(),"INFO","FriendList Screen","Friendlist Screen","User unfriend successfully","User Id : $friendId")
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
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast);

                    if(!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow));
                    }
                }
            })
    }

    /**
     * Builds the where clause from two integers, the friend id and the "userID" preference, and
     * returns what deleteRecordByCustomQuery returns.
     */
    private fun deleteFriendFromLocal(friendId: Int): Int {
        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery(
            "pm_friend",
            "friend_user_id = $friendId AND user_id = ${PreferenceManager.getIntPreference(requireContext(), "userID")}"
        )
    }

    /**
     * Server-side paged search: the request sends the token, the page and, when present,
     * SearchName; the result is appended through getHeaderListLatter, first pages are cached, and
     * the call is stored so onDetach can cancel it.
     */
    private fun getUserFriendList(pageNo: Int, searchString: String, isLoader: Boolean) {
        // Both guards return before any UI change, so a detached fragment or a page number of 0 or
        // below sends no request.
        if (!isAdded) {
            return
        }
        if (pageNo <= 0) {
            return
        }
        // The add-friend button is hidden at the start of every request; the success and error
        // branches decide whether it comes back.
        RxScheduler.runOnUi {
            btnAddFriend.visibility = View.GONE
            if (isLoader) {
                progress.visibility = View.VISIBLE
            } else {
                progress.visibility = View.GONE
            }
        }
        val mParams = HashMap<String, String>()
        mParams["AccessToken"] = "" + AppUtils.getAccessToken(requireContext())
        mParams["Page"] = "" + pageNo
        // An empty search string sends no SearchName, which makes this an unfiltered page and lets
        // setFriendDataToCache store it.
        if (AppUtils.isStrNotNull(searchString)) {
            mParams["SearchName"] = searchString
        }
        val apiCall = PortalFriendListAPI.getUserFriends(requireContext(), mParams,
            object : PortalFriendListAPI.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String, contactBeanArrayList: ArrayList<ContactBean>) {
                    // pageNo inside this callback is the function parameter captured at request
                    // time, not the field, so a later change to the field does not affect how this
                    // response is merged.
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    stopShimmer(shimmerRecycler)
                    progress.visibility = View.GONE
                    if (status) {
                        if (contactBeanArrayList.size > 0) {
                            // A non-empty first page replaces the list and restarts headers; later
                            // pages append after the existing rows and continue from lastHeader.
                            if (pageNo == 1) {
                                this@FriendListFragmentNew.contactBeanArrayList?.clear()
                                lastHeader = ""
                            }
                            friendList.setIndexBarVisibility(true)
                            getHeaderListLatter(contactBeanArrayList)
                        } else {
                            // An empty page stops lazy loading; if it is page 1 the list is
                            // emptied and the add-friend button is shown in its accent colour.
                            isLoadMore = false
                            if (pageNo == 1) {
                                if (this@FriendListFragmentNew.contactBeanArrayList!!.size > 0) {
                                    this@FriendListFragmentNew.contactBeanArrayList?.clear()
                                    friendListAdapter!!.notifyDataSetChanged()
                                }
                                if (isAdded) {
                                    btnAddFriend.visibility = View.VISIBLE
                                    btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                                    btnAddFriend.setClickable(true)
                                }
                            }
                        }
                        // Runs for empty and non-empty pages alike once status is true, so an
                        // empty unfiltered first page is cached too.
                        setFriendDataToCache(pageNo, fullResponse, searchString)
                    } else {
                        // A false status turns the add-friend button into a disabled error label
                        // in white.
                        if (isAdded) {
                            btnAddFriend.visibility = View.VISIBLE
                            btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                            btnAddFriend.text = resources.getString(R.string.ADMIN_ERROR)
                            btnAddFriend.setClickable(false)
                        }
                    }
                }

                // Errors on later pages only stop the loaders and keep the rows already shown;
                // only page 1 swaps the button for the disabled error label.
                override fun onResponseError(message: String) {
                    progress.visibility = View.GONE
                    stopShimmer(shimmerRecycler)
                    if (pageNo == 1) {
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        if (isAdded) {
                            btnAddFriend.visibility = View.VISIBLE
                            btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                            btnAddFriend.text = resources.getString(R.string.ADMIN_ERROR)
                            btnAddFriend.setClickable(false)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progress.visibility = View.GONE
                    stopShimmer(shimmerRecycler)
                    if (pageNo == 1) {
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        if (isAdded) {
                            btnAddFriend.visibility = View.VISIBLE
                            btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                            btnAddFriend.text = resources.getString(R.string.ADMIN_ERROR)
                            btnAddFriend.setClickable(false)
                        }
                    }
                }

                // Without a connection only the loading indicators stop; the button and list are
                // left unchanged.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        progress.visibility = View.GONE
                        stopShimmer(shimmerRecycler)
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                    }
                }
            })
        // Tracking the call lets cancelAllRequest cancel it if the fragment detaches first.
        if (apiRequestList != null) {
            apiRequestList!!.add(apiCall)
        }
    }

    /**
     * - Check The Portal Showcase View Is Display Or NOt
     * - If Not Then Show User To This Side
     */
    fun checkShowView() {
        //Show Showcase View When User First Time Come In App
        try {
            // The preference becomes true in showRightSwipeShowcase's onDismissed, so the tutorial
            // keeps appearing on each call until it has been dismissed once.
            if (!PreferenceManager.getBooleanPreference(requireActivity(), "ShowcaseView Friend")) {
                showShowcaseView()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * - Show Showcase View
     */
    private fun showShowcaseView() {
        // The row views only exist after layout, so the showcase waits for the next global layout
        // pass.
        val observer = friendList.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first limits the attempt to a single layout pass; later
                // layouts do not re-run it.
                friendList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // the first friend row follows its section header
                val swipeLayout = friendList.layoutManager?.findViewByPosition(1) as? SwipeLayout ?: return
                // The first child of the row's SwipeLayout is taken as the highlight target; if
                // either cast fails the method returns, nothing is shown and the preference stays
                // unset.
                val rightLay = swipeLayout.getChildAt(0) as? LinearLayout ?: return
                showRightSwipeShowcase(rightLay, swipeLayout)
            }
        })
    }


    /**
     * Shows the right-swipe tutorial circled around rightLay; the empty click listener keeps taps
     * on the highlight from doing anything, so only dismissal ends it.
     */
    fun showRightSwipeShowcase(rightLay: LinearLayout, swipeLayout: SwipeLayout) {
        TutoShowcase.from(requireActivity() as Activity)
            .setListener(object : TutoShowcase.Listener {
                override fun onDismissed() {
                    PreferenceManager.setBooleanPreference(
                        requireActivity(),
                        "ShowcaseView Friend",
                        true
                    )
                    //For Swipe Layout Open Close
                    val swipeanim =
                        ObjectAnimator()
                    // ObjectAnimator resolves "offset" to the target's setOffset setter, and with
                    // a zero duration and a single value 0 it sets the row straight back to offset
                    // 0 on dismissal.
                    swipeanim.setTarget(swipeLayout)
                    swipeanim.propertyName = "offset"
                    swipeanim.interpolator =
                        LinearInterpolator() as TimeInterpolator
                    swipeanim.setIntValues(0)
                    swipeanim.duration = 0
                    swipeanim.start()
                }
            })
            .setContentView(R.layout.tuto_showcase_friends_rightswipe).setFitsSystemWindows(true)
            .on(rightLay)
            .addCircle(6f).withBorder()
            .onClick(View.OnClickListener { })
            .show()
    }

    /**
     * Appends contacts into the fragment's list, inserting a section bean whenever the uppercased
     * first letter differs from lastHeader. Example: with lastHeader "" and names "amy", "Ann",
     * "Bob", the list gains header "A", amy, Ann, header "B", Bob. Only the previous letter is
     * compared, so unsorted input such as "Ann", "Bob", "Al" yields two "A" headers.
     */
    fun getHeaderListLatter(contactBeanArrayList: ArrayList<ContactBean>) {
        for (i in contactBeanArrayList.indices) {
                val contactBean = contactBeanArrayList[i]
                // An empty display name gives an empty header key; callers pass server or cache
                // data and do not filter those out.
                var headerKey: String? = contactBean.userDisplayName.take(1)
                // Uppercasing uses the device locale, so the header letter follows that locale's
                // case rules.
                headerKey = headerKey!!.uppercase(Locale.getDefault())
                if (!TextUtils.equals(lastHeader, headerKey)) {
                    lastHeader = headerKey!!
                    val sectionBean = ContactBean()
                    sectionBean.userDisplayName = lastHeader
                    sectionBean.isSection = true
                    // The section bean only carries the letter and isSection; every other field
                    // keeps ContactBean's defaults.
                    this@FriendListFragmentNew.contactBeanArrayList!!.add(sectionBean)
                }
                this@FriendListFragmentNew.contactBeanArrayList!!.add(contactBean)
        }
        // Each append ends with a full adapter refresh through initialiseData.
        initialiseData()
    }

    /**
     * Collects, once per distinct first character, the index and character of non-section rows
     * with non-blank names into local lists, then refreshes the whole adapter and re-enables lazy
     * loading.
     */
    private fun initialiseData() {
        val mAlphabetItems =
            ArrayList<AlphabetItem>()
        val strAlphabets =
            ArrayList<String>()
        for (i in contactBeanArrayList!!.indices) {
            val name: String? = contactBeanArrayList!![i].userDisplayName
            // trim with { it <= ' ' } removes spaces and control characters, so a name made only
            // of those is skipped like a null one.
            if (name == null || name.trim { it <= ' ' }.isEmpty()) continue
            val word = name.substring(0, 1)
            // The distinct check compares the raw first character, so "a" and "A" count as
            // different entries here even though their headers match.
            if (!strAlphabets.contains(word)) {
                if(!contactBeanArrayList!![i].isSection){
                    strAlphabets.add(word)
                    mAlphabetItems.add(AlphabetItem(i, word, false))
                }
            }
        }
        // A full refresh is used because header and contact rows may have been inserted anywhere,
        // including after a clear.
        friendListAdapter!!.notifyDataSetChanged()
        isLoadMore=true
    }



    /**
     * Broadcast receiver for friend list updates
     */
    private fun broadcastReceiver() {
        // Must exist before onResume, which registers it for "updateFriend" with a non-null
        // assertion; onPause unregisters the same instance.
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
    }

    /**
     * - let broadcast manager unregister with mRegistrationBroadcastReceiver.
     *
     * @see .broadcastReceiver
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!)
            .unregisterReceiver(mRegistrationBroadcastReceiver!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // etSearch is reached through NewFriendGroupFragment, not through this view, so the
        // watcher is removed here; left attached, typing would keep calling performSearch on this
        // fragment after its views are gone.
        searchWatcher?.let { NewFriendGroupFragment.etSearch?.removeTextChangedListener(it) }
        searchWatcher = null
    }

    /**
     * - let broadcast manager register
     * - set mRegistrationBroadcastReceiver to receive friend update broadcasts
     *
     * @see .broadcastReceiver
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
            mRegistrationBroadcastReceiver!!,
            IntentFilter("updateFriend")
        )
    }





    /**
     * The camera permission check only gates the video call: when granted and the friend is not
     * marked blocked locally, a video call intent starts (true means video); when blocked, the
     * unblock alert is shown instead.
     */
    private fun cameraPermission(item: ContactBean) {
        PermissionHelper.checkPermission(
            context, Manifest.permission.CAMERA,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    // The permission is requested with code 510, and the call is not started from
                    // here in that case.
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
                }

                override fun onPermissionAlreadyGranted() {
                    // Uses the local isBlockedByMe flag, unlike the recent strip, which asks the
                    // server through getUserBlockedStatus.
                    if(!item.isBlockedByMe){
                        AppUtils.getAudioVideoCallIntent(
                            requireContext(),
                            item.userDisplayName,
                            item.userImage,
                            item.userId,
                            true,
                            "from_friends"
                        )
                    }else{
                        displayAlertForBlockUser(context, "Unblock "+item.userDisplayName+" first to start video call.", ""+item.userId,item.userDisplayName )
                    }
                }
            })
    }

    /**
     * Same flow as cameraPermission for voice calls: RECORD_AUDIO gates the call, false selects
     * audio, and a locally blocked friend gets the unblock alert.
     */
    private fun audioPermissionRequire(item: ContactBean) {


        PermissionHelper.checkPermission(
            context, Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    // The permission is requested with code 504; the call does not start from this
                    // branch.
                    requestPermissions(arrayOf( Manifest.permission.RECORD_AUDIO), 504)
                }

                // Keeps PermissionHelper's default handling for a previously denied permission.
                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }

                override fun onPermissionAlreadyGranted() {
                    if(!item.isBlockedByMe){
                        AppUtils.getAudioVideoCallIntent(
                            requireContext(),
                            item.userDisplayName,
                            item.userImage,
                            item.userId,
                            false,
                            "from_friends"
                        )
                    }else{
                        displayAlertForBlockUser(context, "Please unblock "+item.userDisplayName+" first to call.", ""+item.userId,item.userDisplayName )
                    }

                }
            })
    }


    /**
     * Asks whether to stop showing this dialog: the checkbox and its row both toggle btnClick and
     * write "keyDialogue" at once; OK continues to getHashKeyParams, while Cancel only dismisses.
     */
    private fun showScreenSharingAlertDialogue() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialogue_screen_sharing)
        val window = dialog.window
        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnCheck = dialog.findViewById<CheckBox>(R.id.btnCheck)
        val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)
        val layout = dialog.findViewById<LinearLayout>(R.id.checkLayout)
        // While ticked, Cancel is disabled and greyed, so the choice to stop showing the dialog
        // can only be confirmed through OK.
        btnCheck.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                btnClick = 1
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    btnClick
                )
            } else {
                btnClick = 0
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    btnClick
                )
            }
        }
        // Tapping the row sets btnCheck.isChecked, which also fires the checked-change listener
        // above with the same writes, so both paths end in the same state and preference value.
        layout.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            if (btnClick == 0) {
                btnClick = 1
                btnCheck.isChecked = true
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    btnClick
                )
            } else {
                btnClick = 0
                btnCheck.isChecked = false
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(
                    requireContext(),
                    "keyDialogue",
                    btnClick
                )
            }
        }
        // preventTwoClick guards against a double tap starting two portal requests.
        btnOk.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            dialog.dismiss()
            getHashKeyParams()
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Builds the session request for a private one-to-one portal with the selected friend and a
     * matching PortalConfigBean; a "userID" preference of 0 stops here with a login warning.
     * Example: saved defaults camera true, microphone false, chat true give FrontCamara "true",
     * Microphone "false" and Chat "true".
     */
    private fun getHashKeyParams() {
        if (PreferenceManager.getIntPreference(requireContext(), "userID") == 0) {
            showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
        } else {
            val hashmap = HashMap<String, String>()
            hashmap["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID")
            hashmap["PortalName"] = ""
            hashmap["tags"] = ""
            // Fixed values for this share path: private session, 1080p quality, no phone audio,
            // variation 0, not a video call.
            hashmap["sessionType"] = "Private"
            hashmap["Viewers"] = ""
            hashmap["VideoQuality"] = "1080p"
            hashmap["FrontCamara"] = "" + permission_camera
            hashmap["Microphone"] = "" + permission_microphone
            hashmap["PhoneAudio"] = "false"
            hashmap["Chat"] = "" + permission_chat
            // The only invitee is the friend chosen in getDataFromPortalConfig.
            hashmap["InviteViewers"] = "" + userId
            hashmap["AccessToken"] = AppUtils.getAccessToken(requireContext())
            hashmap["VariationNo"] = "0"
            hashmap["IsVideoCall"] = false.toString()
            // Below API 21 no request is sent and a minimum-version toast is shown instead.
            if (Build.VERSION.SDK_INT >= 21) {
                val portalConfigBean = PortalConfigBean()
                portalConfigBean.portalName = ""
                portalConfigBean.isPermissionFrontCamera = permission_camera
                portalConfigBean.isPermissionMicroPhone = permission_microphone
                portalConfigBean.isPermissionPhoneAudio = false
                portalConfigBean.isPermissionChat = permission_chat
                portalConfigBean.accessToken = AppUtils.getAccessToken(requireContext())
                portalConfigBean.userId = PreferenceManager.getIntPreference(
                    requireContext(),
                    "userID"
                )
                portalConfigBean.isOneToOneSession = true
                portalConfigBean.sessionType = getString(R.string.privateSession)
                portalConfigBean.variationNo = 0
                portalConfigBean.variationName = "None"
                portalConfigBean.isVideoVCall = false


                // Microphone and phone audio are tied together: phone audio starts false, so after
                // these two checks both equal the microphone flag. Example: microphone true gives
                // both true, microphone false gives both false. The hashmap sent to the server
                // still says PhoneAudio "false".
                if (portalConfigBean.isPermissionMicroPhone)
                    portalConfigBean.isPermissionPhoneAudio =true

                if (portalConfigBean.isPermissionPhoneAudio)
                    portalConfigBean.isPermissionMicroPhone = true

                // Without overlay permission the user is sent towards settings and this share
                // stops; it has to be started again afterwards.
                if (requirePermissionForChatHead()) {
                    createPortal(portalConfigBean, hashmap)
                }
            } else {
                showToast(resources.getString(R.string.minimumVersionPortalShare))
            }
        }
    }

    /**
     * Returns true below API 23 or when drawing over other apps is allowed; otherwise it shows an
     * alert whose OK opens this app's overlay settings screen and returns false.
     */
    private fun requirePermissionForChatHead(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                // An empty negative text leaves the alert with only the OK button.
                AlertHelper.showAlertDialogOKCancel(
                    context,
                    resources.getString(R.string.systemAlertTitle),
                    resources.getString(R.string.systemAlertDescription),
                    true,
                    false,
                    "OK",
                    "",
                    object : AlertHelper.AlertButtonCallBacks() {
                        override fun onPositive() {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context!!.packageName)
                            )
                            // Request code 2084 is not among the codes onActivityResult reacts to,
                            // so returning from settings does not resume the share.
                            startActivityForResult(
                                intent,
                                2084
                            )
                        }
                    })
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Posts the session parameters with header params and, on success, fills the config bean with
     * stream server, domain, name and id, records the portal locally, logs, and moves on to the
     * audio permission check.
     */
    private fun createPortal(portalConfigBean: PortalConfigBean, hashmap: HashMap<String, String>) {
        Logger.d(TAG, "createPortal :: $hashmap")
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(
            APIInterface::class.java
        ).createPortal(AppUtils.getHeaderParams(), hashmap)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    try {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            val responseJson = JSONObject(fullResponse)
                            // getJSONObject throws when "Data" is missing; the catch below then
                            // logs the message and hides the progress dialog.
                            val data = responseJson.getJSONObject("Data")
                            val portalId =
                                AppUtils.properString(data.optString("PortalID"))
                            // The portal name is properString(FileName) with
                            // properString(PortalID) appended.
                            val portalName =
                                AppUtils.properString(data.optString("FileName")) + portalId
                            val dynemicServerIP = data.optString("ServerIp")
                            val rtmpServer = data.optString("StreamServer")
                            val rtmpDomain = data.optString("StreamDomain")
                            portalConfigBean.rtmpServer = rtmpServer
                            portalConfigBean.rtmpDomain = rtmpDomain
                            // Runs before the ServerIp check, so the portal id is recorded locally
                            // even when no server IP comes back and no session starts.
                            insertPortalEnter(portalId)
                            // Without a ServerIp the method ends with no further action and no
                            // message; with one, AppUtils.setDynemicServer receives it before the
                            // session starts.
                            if (AppUtils.isStrNotNull(dynemicServerIP)) {
                                AppUtils.setDynemicServer(dynemicServerIP)
                                portalConfigBean.fileName = portalName
                                portalConfigBean.portalName = portalName
                                portalConfigBean.portalId = portalId
                                AppUtils.fabricCustomLog(
                                    requireContext(),
                                    "Portal Create",
                                    "Portal Create Success",
                                    TAG,
                                    "SUCCESS",
                                    "" + myUserId,
                                    PreferenceManager.getStringPreference(
                                        requireContext(),
                                        "displayName"
                                    ),
                                    "Portal Successfully created",
                                    AppUtils.deviceInfo()
                                )
                                AppUtils.callInsertUserLogAPI(requireContext(),"INFO","Create Portal screen","Portal shared successfully.  Portal id is $portalId","","")

                                // The session starts only through audioRecordPermission, and only
                                // when RECORD_AUDIO is already granted.
                                audioRecordPermission(portalConfigBean)

                            }
                        } else {
                            // A false status shows the server's message and nothing is started.
                            showToast(message)
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the response is logged and the progress
                        // dialog is hidden, so the screen is not left blocked.
                        Logger.d(TAG, "" + e.message)
                        AppUtils.hideProgressDialog()
                    }
                }

                // Errors and failures hide the progress dialog and are logged through
                // fabricCustomLog with the user's id and display name; no toast is shown for them.
                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    AppUtils.fabricCustomLog(
                        requireContext(),
                        "Portal Create",
                        "Portal Error",
                        TAG,
                        "ERROR",
                        "" + PreferenceManager.getIntPreference(
                            requireContext(),
                            "userID"
                        ),
                        PreferenceManager.getStringPreference(
                            requireContext(),
                            "displayName"
                        ),
                        message,
                        AppUtils.deviceInfo()
                    )
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    AppUtils.fabricCustomLog(
                        requireContext(),
                        "Portal Create",
                        "Portal Failure",
                        TAG,
                        "FAILURE",
                        "" + PreferenceManager.getIntPreference(
                            requireContext(),
                            "userID"
                        ),
                        PreferenceManager.getStringPreference(
                            requireContext(),
                            "displayName"
                        ),
                        t.message ?: t.toString(),
                        AppUtils.deviceInfo()
                    )

                }

                // Without a connection the progress dialog is hidden and a no-connection toast is
                // shown.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(resources.getString(R.string.noInternetConnection))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast);

                    if(!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow));
                    }
                }

            })
    }


    /**
     *
     * - Request Audio Record permission
     * - Start Portal
     *
     * @param portalConfigBean
     * @see PortalConfigBean
     */
    private fun audioRecordPermission(portalConfigBean: PortalConfigBean) {
        PermissionHelper.checkPermission(
            context, Manifest.permission.RECORD_AUDIO,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
                }

                override fun onPermissionAlreadyGranted() {
                    // Only an already-granted permission starts the portal; when asked, the
                    // request goes out with code 504 and nothing starts here.
                    startPortal(portalConfigBean)
                }

                override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }
            })
    }

    /**
     * To launch broadcaster activity.
     *
     * @param portalConfigBean configuration of the portal to start
     */
    private fun startPortal(portalConfigBean: PortalConfigBean) {
        // Launches the broadcaster with the portal name and the full config bean.
        val intent = Intent(context, BroadCasterActivity::class.java)
        intent.putExtra("sPresenterName", portalConfigBean.portalName)
        // The explicit Serializable cast selects the putExtra overload that serialises the bean
        // into the intent.
        intent.putExtra("portalConfigBean", portalConfigBean as Serializable)
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the broadcaster becomes
        // the task's root activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // The host activity is finished after starting the broadcaster, so back navigation does
        // not return to this screen.
        activity!!.finish()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels pending server friend-list calls before the list is dropped, so their callbacks
        // are no longer expected.
        cancelAllRequest()
        apiRequestList = null
    }

    /**
     * - Insert PortalID Into Database
     */
    private fun insertPortalEnter(sPortalID: String) {
        // The database insert runs in doInBackground, off the main thread; onPostExecute only
        // calls the default implementation.
        object : AsyncTask<Void?, Void?, String?>() {
            override fun doInBackground(vararg voids: Void?): String? {
                DatabaseHelper.getInstance(PortalApp.context)
                    .insertPortalEntry(myUserId, sPortalID)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
            }
        }.execute()
    }

    /**
     * Only unfiltered first pages are cached, so searches and later pages never overwrite the
     * cache. Example: a search for "jo" on page 1 is not stored, while page 1 with empty search
     * text replaces "userFriendData".
     */
    private fun setFriendDataToCache(page: Int, friendData: String, searchString: String) {
        if (page == 1) {
            if (!AppUtils.isStrNotNull(searchString)) {
                PreferenceManager.setStringPreference(
                    context!!,
                    "userFriendData",
                    friendData
                )
            }
        }
    }

    /**
     * Shows the cached page immediately when one exists; otherwise the list shimmer keeps running
     * until a database or server result stops it.
     */
    private fun getFriendData() {
        val cacheDataFriend = PreferenceManager.getStringPreference(
            requireContext(),
            "userFriendData"
        )
        if (AppUtils.isStrNotNull(cacheDataFriend)) {
            stopShimmer(shimmerRecycler)
            try {
                // A cache that fails to parse is ignored silently, leaving the shimmer stopped and
                // the list empty until fresh data arrives.
                val cachedContacts = parseJsonObject(cacheDataFriend)
                getHeaderListLatter(cachedContacts)
            } catch (e: JSONException) {
            }
        } else {
            startShimmer(shimmerRecycler)
        }
    }

    /**
     * Parses the same response shape that getUserFriendList caches; a missing "Data" object throws
     * JSONException to the caller, while a missing or empty "lstContact" gives an empty list.
     */
    @Throws(JSONException::class)
    private fun parseJsonObject(fullResponse: String): ArrayList<ContactBean> {
        val dataObject = JSONObject(fullResponse).getJSONObject("Data")
        val contactArray =
            dataObject.optJSONArray("lstContact")
        val contactList =
            ArrayList<ContactBean>()
        // The index bar is shown only when the cached array has entries.
        if (contactArray != null && contactArray.length() > 0) {
            for (i in 0 until contactArray.length()) {
                val jsonObject = contactArray.optJSONObject(i)
                // Non-object entries are skipped; each contact takes only id, display name, image
                // and the rejected flag, and other fields keep ContactBean's defaults.
                if (jsonObject != null) {
                    val contactBean = ContactBean()
                    contactBean.userId = jsonObject.optInt("UserID")
                    contactBean.userDisplayName = jsonObject.optString("DisplayName")
                    contactBean.userImage = jsonObject.optString("UserImage")
                    contactBean.isRejectedFriend = jsonObject.optBoolean("RejectedFriend")
                    contactList.add(contactBean)
                }
            }
            friendList.setIndexBarVisibility(true)
        }
        return contactList
    }



    /**
     * Connects the adapter's row actions to this fragment; every position is an index into
     * contactBeanArrayList, which is the same list the adapter shows.
     */
    var friendsListCallback: FriendListAdapter.FriendsListCallback =
        object : FriendListAdapter.FriendsListCallback {
            /**
             * - Set Blocked Value In Data Base And Update The List
             */
            fun getFriendData(position: Int) {
                // Flips the friend's block state in the database and in the matching row, but only
                // while isShown is true and the database returns a non-empty friend id list; the
                // flag is cleared before the update.
                val friendId = contactBeanArrayList!![position].userId
                val isUserBlock = contactBeanArrayList!![position].isBlockedByMe
                if (isShown) {
                    isShown = false
                    val storedFriendIds = DatabaseHelper.getInstance(PortalApp.context)
                        .getFriendId(this@FriendListFragmentNew.activity!!)
                    if (storedFriendIds.size > 0) {
                        // A friend id absent from the stored ids marks the row blocked; a present
                        // one marks it unblocked; both branches write the inverse of the current
                        // isBlockedByMe to the database.
                        if (!storedFriendIds.contains(friendId)) {
                            DatabaseHelper.getInstance(
                                PortalApp.context
                            )
                                .putBlockedOrUnBlockedUser(
                                    !isUserBlock,
                                    friendId
                                )

                            // Only the first row with a matching user id is updated; the loop
                            // stops there.
                            val size = this@FriendListFragmentNew.contactBeanArrayList!!.size
                            for (i in 0..size - 1) {
                                val userId = this@FriendListFragmentNew.contactBeanArrayList!![i].userId
                                if (userId == friendId) {
                                    this@FriendListFragmentNew.contactBeanArrayList!![i].isBlockedByMe = true
                                    break
                                }
                            }
                        } else {
                            DatabaseHelper.getInstance(
                                PortalApp.context
                            )
                                .putBlockedOrUnBlockedUser(
                                    !isUserBlock,
                                    friendId
                                )

                            val size = this@FriendListFragmentNew.contactBeanArrayList!!.size
                            for (i in 0..size - 1) {
                                val userId = this@FriendListFragmentNew.contactBeanArrayList!![i].userId
                                if (userId == friendId) {
                                    this@FriendListFragmentNew.contactBeanArrayList!![i].isBlockedByMe = false
                                    break
                                }
                            }
                        }
                    }
                    // Runs whenever isShown was true, even if the stored id list was empty and
                    // nothing changed.
                    friendListAdapter!!.notifyDataSetChanged()
                }
            }

            fun clickListener(position: Int) {}
            fun getList(containBeanArrayList: ArrayList<ContactBean>) {
                this@FriendListFragmentNew.contactBeanArrayList = containBeanArrayList
            }
            // Unfriending uses the row's user id together with its adapter position, so
            // removeFriendAPI can remove that exact row.
            override fun onDeleteFriends(position: Int) { removeFriendAPI(contactBeanArrayList!![position].userId, position) }
            // Chat from the friend list goes through the server block check; isFromChat and pos
            // tell the response to build the chat bean from this list.
            override fun onChat(position: Int) {
                pos = position
                isFromChat = true
                val friend = contactBeanArrayList!![position]
                getUserBlockedStatus(friend.userId, friend.userDisplayName, friend.userImage, false, true)
            }
            // Voice and video rows share checkCallPermission and differ only in the call type
            // constant.
            override fun onVoiceCall(position: Int) { checkCallPermission(position, VOICE_CALL) }
            override fun onVideoCall(position: Int) { checkCallPermission(position, VIDEO_CALL) }
            // Portal sharing starts from the row's position and reads the friend id after the
            // background preference read.
            override fun onPortalShare(position: Int) { getDataFromPortalConfig(position) }
            override fun onProfileClick(position: Int) {}
            override fun onSwipe() {}
        }

    /**
     *
     * - Cancel All Request
     * - Clear All List
     */
    private fun cancelAllRequest() {
        if (apiRequestList == null) {
            return
        }
        // Every call recorded by getUserFriendList is cancelled, then the list is emptied.
        for (call in apiRequestList!!) {
            RetrofitHelper.cancelRequest(call)
        }
        apiRequestList!!.clear()
    }

    /**
     * Reads friends from the local database, 200 rows per page; context is unused. Results come
     * back through FriendsFromDbCallback.
     */
    fun getFriendsFromDB(context: Context?, pageNo: Int, searchText: String, isShowLoader: Boolean) {
        val localStorage = LocalStorage(requireContext())
        // Each request gets a new FriendsFromDbCallback holding the fragment weakly, plus the
        // loader flag for how the result is shown.
        localStorage.getFriendFromDB(
            myUserId,
            pageNo,
            searchText,
            LocalStorage.FRIEND_LIMIT_200,
            FriendsFromDbCallback(this, isShowLoader)
        )
    }

    /**
     * - Button Callback For View and Member
     * - Listen to button click event in item view
     */
    var callback: FavouriteListAdapter.Callback = object : FavouriteListAdapter.Callback {
        // Recent-strip actions index recentList by position and always check block status on the
        // server first; isFromChat is false so the chat branch reads from recentList.
        override fun videoCallClick(position: Int) {
            pos=position
            isFromChat=false

            getUserBlockedStatus(recentList[pos].userId, recentList[pos].userName,recentList[pos].profileImage, true, false)

        }

        // Sends isVideoCall false and is_chat false, so a not-blocked answer starts a voice call.
        override fun audioCallClick(position: Int) {
            pos=position
            getUserBlockedStatus(recentList[pos].userId, recentList[pos].userName,recentList[pos].profileImage, false, false)
        }

        // is_chat true sends the not-blocked answer to the chat branch, which builds the chat bean
        // from recentList at pos.
        override fun onChatClick(position: Int) {
            pos=position
            isFromChat=false
            getUserBlockedStatus(recentList[pos].userId, recentList[pos].userName,recentList[pos].profileImage, false, true)

        }
    }

    /**
     * - Unblock the user
     */
    fun blockAndUnblockUserUpdate(context: Context?, blockStatus: Int, friendID: Int) {
        // Writes blockStatus into is_block_by_me; callBlockUnblockUser passes 0 after a successful
        // unblock.
        val updatedValues = ContentValues()
        updatedValues.put("is_block_by_me", blockStatus)
        // The where clause matches on friend_user_id only, so every pm_friend row for that friend
        // is updated.
        val whereClause = "friend_user_id = $friendID"
        val updatedColumn = DatabaseHelper.getInstance(PortalApp.context).updateRow("pm_friend", updatedValues, whereClause)
        Logger.d("DATA_UPDATED", "" + updatedColumn)

        // Only the first row with a matching user id has its flag cleared; the adapter then
        // receives the whole list again.
        for (i in contactBeanArrayList!!.indices) {
            val contactBean = contactBeanArrayList!![i]
            if (contactBean.userId == friendID) {
                contactBean.isBlockedByMe = false
                break
            }
        }
        friendListAdapter!!.updateContactList(contactBeanArrayList!!)
    }



    /**
     * Receives the results of the pull-to-refresh server reload started in setSwipeToRefresh.
     */
    var databaseAPICallback: LocalDatabaseAPICallback =
        object : LocalDatabaseAPICallback() {
            fun onShowLoader() {
                stopShimmer(shimmerRecycler)
            }

            // A non-empty result replaces the whole list and restarts headers from scratch; an
            // empty or null result, while attached, hides the index bar and shows the clickable
            // add-friend button in the accent colour.
            fun onFriendData(
                isShowLoader: Boolean,
                friendsMembersArrayList: ArrayList<ContactBean>?
            ) {
                stopShimmer(shimmerRecycler)
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                if (friendsMembersArrayList != null && friendsMembersArrayList.isNotEmpty()) {
                    contactBeanArrayList!!.clear()
                    lastHeader = ""
                    friendList.setIndexBarVisibility(true)
                    getHeaderListLatter(friendsMembersArrayList)
                } else if (isAdded) {
                    friendList.setIndexBarVisibility(false)
                    btnAddFriend.visibility = View.VISIBLE
                    btnAddFriend.setClickable(true)
                    btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                }
            }

            // Shows the no-connection text on a clickable add-friend button and stops the loaders;
            // exceptions while updating the button are swallowed.
            fun onNoDataAvailable() {
                friendList.setIndexBarVisibility(false)
                stopShimmer(shimmerRecycler)
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                try {
                    if (isAdded) {
                        btnAddFriend.visibility = View.VISIBLE
                        btnAddFriend.setClickable(true)
                        btnAddFriend.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                        btnAddFriend.text = resources.getString(R.string.noInternetConnection)
                    }
                } catch (e: Exception) {
                }
            }

            fun onTotalCount(totalCount: Int) {
            }
        }


        /**
         * Holds the fragment through a WeakReference so a pending database read does not keep a
         * destroyed fragment alive; every callback returns early when the fragment has been
         * collected.
         */
        private class FriendsFromDbCallback(fragment: FriendListFragmentNew?, isShowLoader: Boolean) :
        LocalStorage.LocalDataBaseCallBack() {
        private val isShowLoader: Boolean = isShowLoader
        private var reference: WeakReference<FriendListFragmentNew?>? = WeakReference(fragment)
        override fun onLoadingStart(pageNumber: Int) {}
        override fun onDataLoadingFinished() {}
        /**
         * With isShowLoader the shimmer stops and the progress spinner shows while the add button
         * hides; the spinner and shimmer are then turned off again at the end of this method.
         */
        override fun onSuccessFriendList(pageNumber: Int, data: ArrayList<ContactBean>) {
            if (reference != null) {
                val fragment = reference!!.get()
                if (fragment != null) {
                    if (isShowLoader) {
                        fragment.stopShimmer(fragment.shimmerRecycler)
                    }
                    if (isShowLoader) {
                        fragment.progress.visibility = View.VISIBLE
                        fragment.btnAddFriend.visibility = View.GONE
                    } else {
                        fragment.progress.visibility = View.GONE
                    }
                    if (data != null) {
                        // A page shorter than the 200-row page size passed in getFriendsFromDB is
                        // the last one, so paging stops. Example: 137 rows returned means no
                        // further page is asked for.
                        if (data.size < LocalStorage.FRIEND_LIMIT_200) {
                            fragment.isLoadMore = false
                        }

                        // The field pageNo decides clearing here: on page 1 the list and
                        // lastHeader reset so headers start over, and later pages append below the
                        // existing rows.
                        if(fragment.pageNo==1){
                            fragment.contactBeanArrayList?.clear()
                            fragment.lastHeader = ""
                        }
                        fragment.getHeaderListLatter(data)


                    } else if (fragment.pageNo == 1) {
                        // On page 1 with no data the list is emptied, refreshing the adapter only
                        // if it had rows, and the add-friend button is shown and clickable.
                        if (fragment.contactBeanArrayList!!.isNotEmpty()) {
                            fragment.contactBeanArrayList!!.clear()
                            fragment.friendListAdapter!!.notifyDataSetChanged()
                        }
                        if (fragment.isAdded) {
                            fragment.btnAddFriend.visibility = View.VISIBLE
                            fragment.btnAddFriend.isClickable = true
                            fragment.btnAddFriend.setTextColor(
                                ContextCompat.getColor(
                                    fragment.requireActivity(),
                                    R.color.colorAccent
                                )
                            )
                        }
                    }
                    fragment.stopShimmer(fragment.shimmerRecycler)
                    fragment.progress.visibility = View.GONE
                    if (!fragment.swipeToRefresh.isRefreshing) {
                        fragment.swipeToRefresh.isRefreshing = false
                    }
                }
            }
        }

        /**
         * No records on page 1 empties the list and turns the add-friend button into a disabled
         * error label; on later pages only the loaders stop and the shown rows stay.
         */
        override fun onNoRecordFound() {
            if (reference != null) {
                val fragment = reference!!.get()
                if (fragment != null) {
                    fragment.progress.visibility = View.GONE
                    fragment.swipeToRefresh.isRefreshing = false
                    if (fragment.pageNo == 1) {
                        if (fragment.contactBeanArrayList!!.isNotEmpty()) {
                            fragment.contactBeanArrayList!!.clear()
                            fragment.friendListAdapter!!.notifyDataSetChanged()
                        }
                        if (fragment.isAdded) {
                            fragment.btnAddFriend.visibility = View.VISIBLE
                            fragment.btnAddFriend.isClickable = false
                            fragment.btnAddFriend.setTextColor(
                                ContextCompat.getColor(
                                    fragment.requireActivity(),
                                    R.color.white
                                )
                            )
                            fragment.btnAddFriend.text = fragment.resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                    fragment.stopShimmer(fragment.shimmerRecycler)
                }
            }
        }
    }


    /**
     * Get blocked user status get from server before start video or audio call
     */
    fun getUserBlockedStatus(friendId: Int, userName: String, profileImage: String, isVideoCall: Boolean, is_chat: Boolean) {
        // Sends the access token and friend id; the reply decides between starting the call or
        // chat and offering an unblock.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["FriendId"] = "$friendId"
        val call = ApiClient.getClient().create(APIInterface::class.java).checkeBlockedUserStatus(params)
        RetrofitHelper(requireContext()).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponce: String,
                    status: Boolean,
                    message: String
                ) {
                    // A false status hides the recent strip, whatever list the action came from.
                    if (status) {
                        try {
                            val responceJSONObject = JSONObject(fullResponce)
                            // IsBlockedByMe false, or absent since optBoolean defaults to false,
                            // lets the action go ahead.
                            if (!responceJSONObject.optJSONObject("Data")
                                    .optBoolean("IsBlockedByMe")
                            ) {
                                // Calls go straight to the call intent with the name and image
                                // passed in; chats first build a ChatMemberBean.
                                if(!is_chat){
                                    AppUtils.getAudioVideoCallIntent(
                                        requireContext(),
                                        userName,
                                        profileImage,
                                        friendId,
                                        isVideoCall,
                                        "from_friends"
                                    )
                                }else{
                                    // isFromChat is true only from the friend list's chat action,
                                    // so the bean is then filled from the friend list at pos.
                                    var mBean = ChatMemberBean()
                                    if (isFromChat) {
                                        mBean.contactType=ChatMemberBean.CONTACT_TYPE_CONTACT
                                        mBean.userId=contactBeanArrayList!![pos].userId
                                        mBean.userDisplayName=contactBeanArrayList!![pos].userDisplayName
                                        mBean.userImage=contactBeanArrayList!![pos].userImage
                                        mBean.isFriend=true
                                        mBean.ejjaberUserName=contactBeanArrayList!![pos].ejjaberUserName
                                        isFromChat = false;
                                    } else {
                                        mBean.contactType=ChatMemberBean.CONTACT_TYPE_CONTACT
                                        mBean.userId=recentList[pos].userId
                                        mBean.userDisplayName=recentList[pos].userName
                                        mBean.userImage=recentList[pos].profileImage
                                        mBean.ejjaberUserName=recentList[pos].ejjaberUserName
                                        mBean.isFriend=true
                                    }
                                    // A chat bean without ejjaberUserName shows the admin error
                                    // toast and stops before opening ChatActivity.
                                    if (mBean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT && !AppUtils.isStrNotNull(mBean.ejjaberUserName)) {
                                        showToast(getString(R.string.ADMIN_ERROR))
                                        return
                                    }
                                    // The bean travels to ChatActivity as a Serializable extra
                                    // under "chatMemberBean".
                                    val intent = Intent(context, ChatActivity::class.java)
                                    intent.putExtra("chatMemberBean", mBean as Serializable)
                                    startActivity(intent)

                                }

                            } else {
                                // The alert text names the action being blocked, call or chat, and
                                // offers an unblock through displayAlertForBlockUser.
                                var msg="Unblock "+userName+" first to start call"
                                if(is_chat)
                                     msg="Unblock "+userName+" first to start chat"
                                displayAlertForBlockUser(context,msg,""+friendId,userName)
                            }
                            Logger.d(TAG, "IsBlock$responceJSONObject")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        recycleFav.visibility = View.GONE
                    }
                }

                // Errors, missing connection and failures take no action in these handlers, so the
                // tap ends silently.
                override fun onResponseError(message: String) {
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast);
                    if(!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow));
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable,
                    isRequestCancel: Boolean
                ) {
                }
            })
    }

    /**
     * Shows a two-button alert; UNBLOCK runs the unblock request for userID, while CANCEL only
     * closes it.
     */
    fun displayAlertForBlockUser(context: Context?, message: String, userID: String, userDisplayName: String) {
        AlertHelper.showAlertDialogOKCancel(context, "", message, true, true, "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                // need to call unblock user api.
                callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
            }

            override fun onNegative() {}
        })
    }


    /**
     * Sends the action and the user id as "blockUserId"; a true status shows a toast and updates
     * the database and the matching row, while any other outcome only hides the progress dialog.
     */
    private fun callBlockUnblockUser(context: Context?, action: String, userid: String, displayName: String) {
        val mParams = LinkedHashMap<String, String>()
        mParams["AccessToken"] = AppUtils.getAccessToken(requireContext())
        mParams["action"] = action
        mParams["blockUserId"] = userid
        AppUtils.showProgress(requireContext())
        BlockUnblockUserAPI.blockUnBlockUser(requireContext(), mParams, object : StringRequestHandler() {
            override fun onSuccess(fullResponce: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    Toast.makeText(context, "$displayName has been unblocked", Toast.LENGTH_SHORT).show()
                    // userid was built from an Int by the callers shown, so toInt parses it back
                    // to the same id.
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(t: Call<ResponseBody>, error: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()

                }
            }
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast);
                if(!isInternetFast)
                    showToast(getString(R.string.internetIsSlow));
            }
        })
    }

    /**
     * Expects a non-null view and only switches the shimmer adapter on; it does not change the
     * view's visibility.
     */
    private fun startShimmer(shimmer: ShimmerRecyclerView?) {
        shimmer!!.showShimmerAdapter()
    }

    /**
     * Besides hiding the shimmer adapter, the whole view is set to GONE.
     */
    fun stopShimmer(shimmer: ShimmerRecyclerView?) {
        shimmer!!.hideShimmerAdapter()
        shimmer.visibility = View.GONE
    }

}
