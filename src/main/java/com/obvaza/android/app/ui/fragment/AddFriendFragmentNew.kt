/*
 * Shows one user list inside AddFriendActivity and lets the user act on each row: send, cancel or
 * answer friend requests, follow, unfollow, invite and unblock. The rows come from one of three
 * endpoints chosen by pos. callAllUserListAPI sends the shared hashMap of parameters, and its
 * handler parses lstContact, moves nameless or numeric names to the end, inserts letter headers
 * and hands userModelArrayList to AddFriendAdapter. Row actions come back through
 * addFriendsCallbacks with a position, call their own endpoint, then change that entry of
 * userModelArrayList and notify the adapter. Setup has to follow the order in onViewCreated:
 * objects first, then views, then listeners, then the first search.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.api.GetFriendNotificationIdAPI
import com.obvaza.android.app.modal.AlphabetItem
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.UserModel
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.AddFriendActivity
import com.obvaza.android.app.ui.adapter.AddFriendAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.IndexFastScrollRecyclerView
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * Hosts one list of users. pos picks the data source: 0 loads my contacts with letter section
 * headers, 1 loads pending requests, and -1 loads the full user list page by page. searchName holds
 * the search text, and searchView is 0 only where the index bar may be shown.
 */
class AddFriendFragmentNew() : BaseFragment() {
    /**
     * Read from the arguments bundle on every access, so the value survives the fragment being
     * rebuilt through the no-argument constructor; getInt gives 0 when the key is absent.
     */
    private val pos: Int get() = requireArguments().getInt("pos")
    /**
     * The setter writes back into the arguments, so a cleared search stays cleared after
     * recreation; the getter throws if the bundle holds no searchName string.
     */
    private var searchName: String
        get() = requireArguments().getString("searchName")!!
        set(value) = requireArguments().putString("searchName", value)
    /**
     * Only 0 lets parseJsonObject show the index bar, and then only when pos is also 0.
     */
    private val searchView: Int get() = requireArguments().getInt("searchView")

    /**
     * Stores the three values in arguments rather than in fields, so the framework can recreate
     * the fragment with the empty constructor and still read them.
     */
    constructor(pos: Int, searchName: String, searchView: Int) : this() {
        arguments = Bundle().apply { putInt("pos", pos); putString("searchName", searchName); putInt("searchView", searchView) }
    }

    private val TAG = AddFriendFragmentNew::class.java.simpleName

    private lateinit var friendList: IndexFastScrollRecyclerView
    /**
     * Holds the list-loading calls made by callAllUserListAPI so that cancelAllRequest can cancel
     * them. It is created in onAttach and set to null in onDestroy, after which adding to it does
     * nothing.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null

    private var activity: AddFriendActivity? = null
    /**
     * Page of the current request for pos -1. Every fresh search, refresh or broadcast reload sets
     * it back to 1, and each load-more raises it by one.
     */
    private var pageNo = 1
    private lateinit var progress: SpinKitView
    private lateinit var progressBottom: SpinKitView
    /**
     * Request parameters shared by the first load, refresh, load-more and the broadcast reload.
     * callAllUserListAPI writes AccessToken and Page into this same map, so later pages repeat the
     * Name filter of the last search.
     */
    private var hashMap: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Cleared when a page comes back empty. This stops onLoadMore from asking for more pages until
     * a page-1 response or a new search sets it again.
     */
    private var isLoadMore = true
    /**
     * Letter of the last section header added. It is kept across pages, so a new page that starts
     * with the same letter as the end of the previous page gets no second header.
     */
    private var lastHeader = ""
    private lateinit var addFriendAdapter: AddFriendAdapter
    /**
     * Backing list shared with addFriendAdapter. Positions passed by the adapter callbacks index
     * straight into it, header rows included.
     */
    private lateinit var userModelArrayList: ArrayList<UserModel>
    private lateinit var mScrollListener: EndlessRecyclerOnScrollListener
    private lateinit var txtMessage: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var etSearchContact: EditText
    private lateinit var imgSearch: ImageView
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView
    private lateinit var imgClose: ImageView
    private lateinit var editSearch: EditText
    private lateinit var mRegistrationBroadcastReceiver: BroadcastReceiver
    /**
     * Set once the showcase prompt has been shown, so later layout passes do not show it again.
     */
    private var isShown: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casts the host context; attaching this fragment to any other activity type throws
        // ClassCastException.
        activity = context as AddFriendActivity?
        apiRequestList = ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset here because a fragment whose view is rebuilt keeps its old field values.
        pageNo = 1
        // initObject must come first because initIUView sets addFriendAdapter on friendList.
        // registerForClickEvent needs editSearch, which initIUView looks up.
        initObject()
        initIUView(view)
        registerForClickEvent()
        if (pos == -1) {
            // Only the full user list listens for updateFriend broadcasts; onDestroyView
            // unregisters the receiver.
            broadcastReceiver()
        }
        shimmer_recycler_view.showShimmerAdapter()
        // With isLoader true, the shimmer placeholder stays up until the first response or error
        // arrives.
        performSearch(true)
    }

    /**
     * Runs before any view exists. It resets the parameter map and creates a new list and adapter,
     * so every new view starts empty.
     */
    override fun initObject() {
        hashMap = LinkedHashMap()
        hashMap["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID")
        userModelArrayList = ArrayList()
        // The adapter is built over the same list object that later loads fill in place, and it is
        // also given pos.
        addFriendAdapter = AddFriendAdapter(requireContext(), userModelArrayList, pos)
        addFriendAdapter.setCallback(addFriendsCallbacks)
    }


    /**
     * Looks up the views, wires the list and its adapter, and attaches the close, scroll and
     * refresh handlers.
     */
    override fun initIUView(view: View) {
        progress = view.findViewById(R.id.progress)
        progressBottom = view.findViewById(R.id.progressBottom)
        imgClose = view.findViewById(R.id.imgClose)
        friendList = view.findViewById<IndexFastScrollRecyclerView>(R.id.friendList)
        friendList.layoutManager = LinearLayoutManager(getActivity())
        friendList.adapter = addFriendAdapter
        // The index bar starts hidden; parseJsonObject turns it on only for pos 0 with searchView
        // 0.
        friendList.setIndexBarVisibility(false)
        if (pos == -1) {
            // Endless scrolling is only set up for pos -1, the only source that is sent a Page
            // parameter.
            lazyLoading()
        }
        txtMessage = view.findViewById(R.id.txtMessage)
        imgSearch = view.findViewById(R.id.imgSearch)
        imgSearch.setColorFilter(resources.getColor(R.color.grayOREmail))
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view);
        editSearch = view.findViewById(R.id.editSearch)
        // Clearing the field starts a fresh search with the current searchName, which resets to page 1.
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                editSearch.visibility = View.VISIBLE
                imgClose.visibility = View.GONE
                editSearch.setText("")
                performSearch(false)
            }
        })
        initLocalView(view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Hides the soft keyboard whenever the list scrolls down, that is when scrollY grows.
            // This listener needs API 23, so on older devices the keyboard stays open while the
            // list scrolls.
            friendList.setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int -> if (scrollY > oldScrollY) hideSoftKeyBoard(getActivity()) }
        }
    }

    private var addFriendsCallbacks: AddFriendAdapter.AddFriendsCallbacks = object : AddFriendAdapter.AddFriendsCallbacks {
        // Maps the row's current state to the Type sent to the server: ADD_FRIEND gives 1,
        // REQUEST_SENT gives 2, and any other state gives 0. After success,
        // callSendFriendRequestAPI sets the row to REQUEST_SENT for 1 and back to ADD_FRIEND for 2
        // or 0.
        override fun onAddFriendClick(position: Int) {
            val friendId = userModelArrayList[position].userId
            var requestType = 1
            if (userModelArrayList[position].addRequestedFriends != AddFriendAdapter.ADD_FRIEND) {
                requestType = if (userModelArrayList[position].addRequestedFriends == AddFriendAdapter.REQUEST_SENT) 2 else 0
            }
            callSendFriendRequestAPI(friendId, position, requestType)
        }

        override fun onRespondRequestClick(position: Int) {
            // Answering a request needs the notification id first, so this fetches it and only
            // then shows the accept or reject dialog.
            friendNotificationIDAPI(position)
        }

        override fun onViewProfile(position: Int) {
            // Passes the name, the photo and the user id, as a string, to the profile screen,
            // which is told that this is a friend profile.
            val displayName = userModelArrayList[position].displayName
            val userImage = userModelArrayList[position].userImage
            val viewProfileIntent = Intent(activity, UserProfileActivity::class.java)
            viewProfileIntent.putExtra("displayName", displayName)
            viewProfileIntent.putExtra("userPhoto", userImage)
            viewProfileIntent.putExtra("UserID", "" + userModelArrayList[position].userId)
            viewProfileIntent.putExtra("isFriendProfile", true)
            requireActivity().startActivity(viewProfileIntent)
        }

        override fun onSubscribe(position: Int) {
            callFollowUserAPI(position)
        }

        override fun onUnSubscribe(position: Int) {
            callUnFollowUserAPI(position)
        }

        override fun onInviteClick(position: Int) {
            inviteUserAPI(position)
        }

    }

    /**
     * Looks up imgSearch again and makes this fragment its click handler, so taps arrive in
     * onClick.
     */
    override fun initLocalView(view: View) {
        imgSearch = view.findViewById(R.id.imgSearch)
        imgSearch.setOnClickListener(this)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // For the full list, the parameters are rebuilt without any Name filter, paging
                // restarts at page 1, and lazyLoading installs a new scroll listener in place of
                // the old one.
                if (pos == -1) {
                    mScrollListener.setLoading(true)
                    hashMap = LinkedHashMap()
                    hashMap["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID")
                    isLoadMore = true
                    activity!!.clearSearch()
                    searchName = ""
                    pageNo = 1
                    callAllUserListAPI(pageNo, hashMap, false, false)
                    lazyLoading()
                } else {
                    activity!!.clearSearch()
                    searchName = ""
                    hashMap["Name"] = searchName
                    callAllUserListAPI(pageNo, hashMap, false, false)
                }
            }
        })
    }

    override fun registerForClickEvent() {
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Shows the close icon instead of the search icon while the field has text, and the
            // search icon again when it is empty; typing by itself starts no request.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    imgSearch.visibility = View.GONE
                    imgClose.visibility = View.VISIBLE
                } else {
                    imgSearch.setVisibility(View.VISIBLE)
                    imgClose.setVisibility(View.GONE)
                }
            }
        })
    }


    /*********
     * Search logic
     */
    private fun performSearch(isLoader: Boolean) {
        // Cancels any list call still running first, so an older response cannot clear or append
        // to the list after the new search starts.
        cancelAllRequest()
        isLoadMore = true
        pageNo = 1
        hashMap = LinkedHashMap()
        hashMap["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID")
        if (pos == -1) {
            hashMap["Page"] = "" + pageNo
        }
        // The search string comes from searchName, not from editSearch.
        hashMap["Name"] = searchName
        callAllUserListAPI(pageNo, hashMap, isLoader, false)
    }

    /*********
     * Lazy loading
     */
    private fun lazyLoading() {
        // Each time this runs, the earlier listener is removed and a new one is added to
        // friendList.
        if (::mScrollListener.isInitialized) friendList.removeOnScrollListener(mScrollListener)
        mScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Each load-more raises the shared pageNo before the call, so after page 1,
                // reaching the end sends Page 2, then Page 3. While isLoadMore is false, scrolling
                // requests nothing.
                if (isLoadMore) {
                    pageNo++
                    callAllUserListAPI(pageNo, hashMap, false, true)
                }
            }
        }
        // Only the newest listener is attached, so one scroll end triggers one load-more.
        friendList.addOnScrollListener(mScrollListener)
    }


    /*********
     * Button click
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.imgSearch -> {
                // A tap on the search icon reruns the page-1 search without the shimmer
                // placeholder.
                performSearch(false)
            }
        }
    }

    /**
     * The pageNo and hashMap parameters shadow the fields. The handlers below therefore test the
     * page of this request, not the current field value, and the map passed in, usually the
     * hashMap field, is changed in place.
     */
    private fun callAllUserListAPI(pageNo: Int, hashMap: LinkedHashMap<String, String>, isLoader: Boolean, bottomLoader: Boolean) {
        txtMessage.visibility = View.GONE
        // The token is written on every call, so a reused map always carries the current one.
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // isLoader shows the full-list shimmer for a first load; bottomLoader shows the small
        // spinner at the foot of the list during load-more.
        if (isLoader) shimmer_recycler_view.showShimmerAdapter() else shimmer_recycler_view.hideShimmerAdapter()
        if (bottomLoader) progressBottom.setVisibility(View.VISIBLE) else progressBottom.setVisibility(View.GONE)
        var call: Call<ResponseBody>? = null
        // pos must be 0, 1 or -1. Any other value leaves call null, and call!! below throws
        // NullPointerException.
        if (pos == 0) {
            call = ApiClient.getClient().create(APIInterface::class.java).getMyContacts(hashMap)
        } else if (pos == 1) {
            call = ApiClient.getClient().create(APIInterface::class.java).getRequested(hashMap)
        } else if (pos == -1) {
            // Only the full user list is paged, so only it is sent the Page value of this request.
            hashMap["Page"] = "" + pageNo
            call = ApiClient.getClient().create(APIInterface::class.java).userList(hashMap)
        }
        // the access token is left out of the log
        Logger.d(TAG, "Requested" + hashMap.filterKeys { it != "AccessToken" })
        // Tracked so that the next performSearch or onDestroy can cancel this call.
        apiRequestList?.add(call!!)

        val helper = RetrofitHelper(requireContext())
        helper.callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progressBottom.setVisibility(View.GONE)
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                try {
                    // clear the previous data
                    if (pageNo == 1) {
                        userModelArrayList.clear()
                        addFriendAdapter.notifyDataSetChanged()
                        // Page 1 also turns load-more back on, since an earlier search may have
                        // reached its last page.
                        isLoadMore = true
                    }
                    if (status) {
                        // Parse the fetched JSON
                        val myJsonResponse = JSONObject(fullResponse)
                        val dataJsonObject = myJsonResponse.getJSONObject("Data")
                        // Expects Data.lstContact. A missing key throws JSONException, which is
                        // caught below and leaves the list as it was cleared above.
                        val resultArray = dataJsonObject.getJSONArray("lstContact")
                        // A non-empty array is parsed and appended, so for pos -1 each later page
                        // adds rows after those already shown. An empty array clears isLoadMore,
                        // so scrolling stops asking for pages.
                        if (resultArray.length() > 0) {
                            getHeaderListLetter(parseJsonObject(resultArray))

                        } else isLoadMore = false

                        // An empty first page shows the no-results text instead of a blank list.
                        if (pageNo == 1 && resultArray.length() <= 0) {
                            userModelArrayList.clear()
                            addFriendAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noResultFound)


                        }

                        // hideShow on the host is only called while a search name is set.
                        if (AppUtils.isStrNotNull(searchName)) activity!!.hideShow()
                    } else if (pageNo == 1) {
                        // A false status on page 1 shows the server's message; on later pages it
                        // is ignored and the rows already shown stay.
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = message
                    }
                } catch (e: JSONException) {
                }
            }

            // Keeps the server's order within two groups. Names that start with something other
            // than a digit or + come first, then empty, digit or + names. Example: Bob, +4412,
            // Ann, 007 becomes Bob, Ann, +4412, 007.
            private fun parseJsonObject(resultArray: JSONArray?): ArrayList<UserModel> {
                val list = ArrayList<UserModel>()
                val unKnownList = ArrayList<UserModel>()
                if (resultArray != null && resultArray.length() > 0) {
                    for (i in 0 until resultArray.length()) {
                        val myJsonContact = resultArray.optJSONObject(i)
                        val user = UserModel()
                        user.userId = myJsonContact.optInt("UserID")
                        // Characters up to and including space are trimmed from both ends, so the
                        // first-character test below sees the first visible character.
                        user.displayName = myJsonContact.optString("DisplayName").trim { it <= ' ' }
                        user.userImage = myJsonContact.optString("UserImage")
                        user.addRequestedFriends = myJsonContact.optInt("AddRequestedFriends")
                        user.isSubscribed = myJsonContact.optBoolean("IsSubscribe")
                        user.subscriptionId = myJsonContact.optInt("SubscriptionId")
                        user.isInvited = myJsonContact.optBoolean("IsInvited")
                        user.isPmAppUser = myJsonContact.optBoolean("IsPmAppUser")
                        user.isBlockedByMe = myJsonContact.optBoolean("IsBlockedByMe")
                        user.isBlockedByReceiver = myJsonContact.optBoolean("IsBlockedByReceiver")
                        user.mobileNo = myJsonContact.optString("MobileNo")
                        user.countryCode = myJsonContact.optString("CountryCode")
                        if (AppUtils.isStrNotNull(user.displayName) &&
                                !user.displayName[0].isDigit() && !"+".equals(user.displayName[0].toString(), ignoreCase = true))
                            list.add(user)
                        else
                            unKnownList.add(user)


                    }
                    if (!unKnownList.isEmpty()) {
                        list.addAll(unKnownList)
                    }

                    // The index bar shows only for contacts (pos 0) outside search view
                    // (searchView 0), and only once a non-empty page has arrived.
                    if ((searchView == 0) && (pos == 0)) {
                        friendList.setIndexBarVisibility(true)
                    } else {
                        friendList.setIndexBarVisibility(false)
                    }


                }
                // A null or empty array returns an empty list and leaves the index bar unchanged.
                return list
            }

            // Error text only replaces a first load; a failed later page just hides the spinners
            // and keeps the rows. The isAdded and activity checks keep getString away from a
            // detached fragment.
            override fun onResponseError(message: String) {
                progressBottom.setVisibility(View.GONE)
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                if (pageNo == 1) {
                    txtMessage.visibility = View.VISIBLE
                    if (isAdded && activity != null) txtMessage.setText(activity!!.getString(R.string.ADMIN_ERROR))
                }

            }

            // A cancelled call, such as one stopped by cancelAllRequest during a new search, shows
            // no error text.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                super.onFailure(call, t, isRequestCancel)
                if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                progressBottom.setVisibility(View.GONE)
                if (pageNo == 1 && !isRequestCancel) {
                    txtMessage.visibility = View.VISIBLE
                    if (isAdded && activity != null) {
                        if (isAdded && activity != null) txtMessage.setText(activity!!.getString(R.string.ADMIN_ERROR))
                    }
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Being offline on page 1 shows the no-connection text; on a later page the
                // handler changes nothing.
                if (pageNo == 1 && !isInternetConnected) {
                    if (swipeToRefresh.isRefreshing) swipeToRefresh.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()
                    txtMessage.visibility = View.VISIBLE
                    progressBottom.setVisibility(View.GONE)
                    if (isAdded && activity != null) txtMessage.setText(activity!!.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    // A slow connection only adds a toast; the request goes on.
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })

    }

    /**
     * Shows a one-time tap-target prompt on the first row. It waits for a layout pass in which the
     * adapter has items, and isShown prevents a second prompt from this fragment instance.
     */
    private fun showShowcaseView() {
        friendList.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Ensure you call it only once :
            override fun onGlobalLayout() {
                if (!isShown) {
                    if (addFriendAdapter.itemCount > 0) {
                        // Targets the subscribe label of the first visible row, so the row layout
                        // must contain txtUserSubscribe.
                        val viewAtZero = friendList.getChildAt(0)
                        val txtUserSubscribe: TextView = viewAtZero.findViewById(R.id.txtUserSubscribe)
                        MaterialTapTargetPrompt.Builder(getActivity()!!)
                                .setTarget(txtUserSubscribe)
                                .setBackgroundColour(ContextCompat.getColor(getActivity()!!, R.color.shimmer_base_color))
                                .setFocalColour(ContextCompat.getColor(getActivity()!!, R.color.blackTransparent1))
                                .setPrimaryText(getString(R.string.showcase_userlist_header))
                                .setSecondaryText(getString(R.string.showcase_userlist_secondary))
                                .setPromptStateChangeListener { _, _ -> }
                                .show()
                        isShown = true
                    }

                }
            }
        })
    }

    /**
     * Appends the users to userModelArrayList. For pos 0 only, a header row goes before each
     * change of first letter. Example with lastHeader empty: Ann, Bob, Ben, 123 gives A, Ann, B,
     * Bob, Ben, #, 123. Names that are empty or begin with a digit or + share the # header, and
     * parseJsonObject has already moved them to the end of the batch.
     */
    private fun getHeaderListLetter(users: ArrayList<UserModel>) {
        var letter = ""

        for (i in 0 until users.size) {
            val user: UserModel = users[i]

            letter = if (AppUtils.isStrNotNull(user.displayName) && !user.displayName[0].isDigit() && !"+".equals(user.displayName[0].toString(), ignoreCase = true)) {
                // Uppercased with the default locale, so names starting with a or A share one
                // header.
                user.displayName[0].toString().uppercase(Locale.getDefault())
            } else {
                "#"
            }

            // add a section header whenever the first letter changes
            if (pos == 0 && !TextUtils.equals(lastHeader, letter)) {
                lastHeader = letter
                val contactHeaderModel = UserModel()
                contactHeaderModel.displayName = letter
                // isSection marks a header row, which blockAndUnblockUserUpdate and initialiseData
                // skip.
                contactHeaderModel.isSection = true
                userModelArrayList.add(contactHeaderModel)

            }
            userModelArrayList.add(user)


        }
        // The adapter only learns of the new rows through initialiseData.
        initialiseData()
    }

    /**
     * Pushes the updated list to the adapter. For the full user list it also schedules the
     * showcase, unless the UserList preference is true.
     */
    private fun initialiseData() {
        val alphabetItems: ArrayList<AlphabetItem> = java.util.ArrayList<AlphabetItem>()
        val strAlphabets: ArrayList<String> = java.util.ArrayList()
        for (i in userModelArrayList.indices) {
            val name: String? = userModelArrayList[i].displayName
            if (name != null) {
                if (name.trim { it <= ' ' }.isEmpty()) continue
                val alphabet = name.substring(0, 1)
                if (!strAlphabets.contains(alphabet)) {
                    if (!userModelArrayList.get(i).isSection) {
                        strAlphabets.add(alphabet)
                        alphabetItems.add(AlphabetItem(i, alphabet, false))
                    }
                }
            }
        }

        addFriendAdapter.updateData(userModelArrayList)
        if ((pos == -1) && !PreferenceManager.getBooleanPreference(requireContext(), "UserList")) {
            showShowcaseView()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles request code 204 with RESULT_OK. The returned UserId must match the row still at
        // Position, so a list reloaded in the meantime is not changed by mistake. A missing UserId
        // makes !! throw, and a non-numeric one makes toInt throw.
        if (resultCode == Activity.RESULT_OK && requestCode == 204) {
            val position: Int = data!!.getIntExtra("Position", -1)
            if (position != -1) {
                val isFollowing: Boolean = data.getBooleanExtra("isFollowing", false)
                val isBlocked: Boolean = data.getBooleanExtra("isBlocked", false)
                val isFriend: Int = data.getIntExtra("isFriend", 0)
                val userId: String = data.getStringExtra("UserId")!!
                val model: UserModel = userModelArrayList.get(position)
                if (model.userId == userId.toInt()) {
                    model.isSubscribed = isFollowing
                    model.addRequestedFriends = isFriend
                    model.isBlockedByMe = isBlocked
                    userModelArrayList[position] = model
                    addFriendAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /*****
     * Get Friend Notification Id
     */
    private fun friendNotificationIDAPI(position: Int) {
        // Asks the server for the notification tied to this requester. On success, PkNotification
        // and PKFriend from the response become NotificationID and contactId in the answer
        // parameters. The spinner is hidden on every outcome except a slow-connection notice.
        val friendId = userModelArrayList[position].userId
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["FriendID"] = "" + friendId
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        progress.setVisibility(View.VISIBLE)

        GetFriendNotificationIdAPI.friendNotificationId(requireActivity(), hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.setVisibility(View.GONE)
                if (status) {
                    try {
                        val notificationIDStr: String
                        val myJsonObject = JSONObject(fullResponse)
                        notificationIDStr = myJsonObject.optString("PkNotification")
                        val contactIdStr = myJsonObject.optString("PKFriend")
                        val respondParams: java.util.LinkedHashMap<String, String> = java.util.LinkedHashMap()
                        respondParams["FriendID"] = "" + friendId
                        respondParams["contactId"] = contactIdStr
                        respondParams["NotificationID"] = notificationIDStr
                        displayRespondRequestAlert(position, respondParams)
                    } catch (e: JSONException) {
                    }

                } else {
                    showToast(message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                progress.setVisibility(View.GONE)
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                progress.setVisibility(View.GONE)
            }


            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.setVisibility(View.GONE)
                    showToast(resources.getString(R.string.noInternetConnection))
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

    /******
     * Create Alert to option for Accept and Decline
     */
    private fun displayRespondRequestAlert(position: Int, linkedHashMap: LinkedHashMap<String, String>) {
        // Accept and reject both write RequestType into the same map and then call
        // acceptFriendRequestAPICall; the dialog text begins with the row's displayName.
        AlertHelper.showAlertDialogOKCancel(activity, getString(R.string.titleRespond), userModelArrayList[position].displayName +
                " send you a friend request.", true,
                true, getString(R.string.btnAcceptFriendRequest), getString(R.string.btnRejectFriendRequest),
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        linkedHashMap["RequestType"] = "accept"
                        acceptFriendRequestAPICall(position, linkedHashMap)

                    }

                    override fun onNegative() {
                        linkedHashMap["RequestType"] = "reject"
                        acceptFriendRequestAPICall(position, linkedHashMap)
                    }
                })
    }

    /**
     * Saves an accepted friend in the local friends table under the current user id. The display
     * name is also used as the user name, and strProfile must not be null or !! throws.
     */
    private fun insertFriendInLocal(friendId: Int, displayName: String, strProfile: String?) {
        val contactBeanArrayList = java.util.ArrayList<ContactBean>()
        val contactBean = ContactBean()
        contactBean.userId = friendId
        contactBean.userDisplayName = displayName
        contactBean.userImage = strProfile!!
        contactBean.userName = displayName
        contactBeanArrayList.add(contactBean)
        val uId = PreferenceManager.getIntPreference(requireContext(), "userID")
        LocalStorage(requireContext()).addDataInPMFriendTable(getActivity(), uId, contactBeanArrayList, false)
    }

    /****
     * Accept and Reject Friend Request API Call
     */
    private fun acceptFriendRequestAPICall(position: Int, linkedHashMap: LinkedHashMap<String, String>) {
        // On success, accept marks the row REQUEST_ACCEPTED and copies the user into local
        // storage, and reject marks it REQUEST_REJECTED. Error paths only close the progress
        // dialog.
        Logger.d(TAG, "acceptFriendRequestAPICall hashMap :: $linkedHashMap")
        AppUtils.showProgress(requireContext())
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(requireContext(), linkedHashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    if (AppUtils.isStrNotNull(linkedHashMap["RequestType"])) {
                        when {
                            linkedHashMap["RequestType"].equals("accept", ignoreCase = true) -> {
                                userModelArrayList[position].addRequestedFriends = AddFriendAdapter.REQUEST_ACCEPTED //Accept request
                                insertFriendInLocal(userModelArrayList[position].userId, userModelArrayList[position].displayName,
                                        userModelArrayList[position].userImage)

                            }
                            linkedHashMap["RequestType"].equals("reject", ignoreCase = true) -> userModelArrayList[position].addRequestedFriends = AddFriendAdapter.REQUEST_REJECTED //Rejected request
                        }
                        // The row is removed after either answer, so a handled request leaves the
                        // list.
                        userModelArrayList.removeAt(position)
                        addFriendAdapter.notifyDataSetChanged()
                    }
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
                    showToast(resources.getString(R.string.noInternetConnection))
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
     * On success, the requests list (pos 1) drops the row; other lists set it to REQUEST_SENT for
     * type 1 and to ADD_FRIEND otherwise. Every failure path closes the dialog and shows a toast.
     */
    private fun callSendFriendRequestAPI(requestedFriendId: Int, position: Int, requestType: Int) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["FriendID"] = "" + requestedFriendId
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Type"] = "" + requestType
        // the access token is left out of the log
        Logger.e(TAG, "hashmap ::" + hashMap.filterKeys { it != "AccessToken" })
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).sendFriendRequest(hashMap)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // removeAt shifts later rows, so the whole list is redrawn rather than one
                    // item.
                    if (pos == 1) userModelArrayList.removeAt(position) else {
                        if (requestType == 1) userModelArrayList[position].addRequestedFriends = AddFriendAdapter.REQUEST_SENT else userModelArrayList[position].addRequestedFriends = AddFriendAdapter.ADD_FRIEND
                    }
                    addFriendAdapter.notifyDataSetChanged()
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

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * The server's FollowerId is kept as the row's subscriptionId, and the row is redrawn as
     * subscribed. optInt gives 0 if the key is absent, and a JSON error leaves the row unchanged.
     */
    private fun callFollowUserAPI(position: Int) {
        val followUserId = userModelArrayList[position].userId
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["SubscribeId"] = "" + followUserId
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).followUser(hashMap)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        val dataObject = JSONObject(fullResponse)
                        val followerId = dataObject.optInt("FollowerId")
                        userModelArrayList[position].subscriptionId = followerId
                        userModelArrayList[position].isSubscribed = true
                        addFriendAdapter.notifyItemChanged(position)
                    } catch (e: JSONException) {
                    }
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

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Only isSubscribed is cleared on success; subscriptionId keeps its old value.
     */
    private fun callUnFollowUserAPI(position: Int) {
        val followUserId = userModelArrayList[position].userId
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["SubscribeId"] = "" + followUserId
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).unfollowUser(hashMap)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    userModelArrayList[position].isSubscribed = false
                    addFriendAdapter.notifyItemChanged(position)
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

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /*********
     * Broadcast receiver methods
     *
     */
    private fun broadcastReceiver() {

        // On an updateFriend broadcast the list is emptied and page 1 is fetched again with the
        // current hashMap, so the Name filter of the last search stays. lazyLoading then installs
        // a new scroll listener. Any exception, such as a null action, is logged and dropped.
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {

                    val broadcastType: String = intent.getAction()!!
                    if (broadcastType.equals("updateFriend", ignoreCase = true)) {
                        userModelArrayList.clear()
                        pageNo = 1
                        callAllUserListAPI(pageNo, hashMap, false, false)
                        lazyLoading()
                    }

                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                }
            }
        }
        // Registered with a filter for updateFriend only, through the local broadcast manager, so
        // only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRegistrationBroadcastReceiver, IntentFilter("updateFriend"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The isInitialized check is needed because only pos -1 registers the receiver; other
        // lists have nothing to unregister.
        if (::mRegistrationBroadcastReceiver.isInitialized) LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRegistrationBroadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /*********
     * For Cancel all Api Request
     */
    private fun cancelAllRequest() {
        // Only callAllUserListAPI adds calls to this list, so follow, invite and friend request
        // calls keep running. The list is emptied after cancelling.
        if (apiRequestList != null) {
            for (item in apiRequestList!!) {
                if (item != null) {
                    RetrofitHelper.cancelRequest(item)
                }
            }
            apiRequestList!!.clear()
        }

    }

    /********
     * Cancel pending requests when the fragment is destroyed
     */
    override fun onDestroy() {
        super.onDestroy()
        // After this, apiRequestList is null, and the ?. in callAllUserListAPI skips tracking for
        // any later call.
        cancelAllRequest()
        apiRequestList = null
    }


    /*********
     * Use for Block And Unblock
     */
    fun blockAndUnblockUserUpdate(context: Context?, isUserblock: Int, friendUserId: Int) {
        // The row is found by friendUserId, and isBlockedByMe is set to false. The isUserblock
        // argument is ignored.
        val index = userModelArrayList.indexOfFirst { !it.isSection && it.userId == friendUserId }
        // Only the contacts and requests lists are updated; in the full user list (pos -1) nothing
        // changes. The row is redrawn alone, since no rows move.
        if (pos != -1 && index != -1) {
            val model = userModelArrayList[index]
            model.isBlockedByMe = false
            userModelArrayList[index] = model
            addFriendAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Action value sent to the block endpoint to unblock a user.
     */
    private val ACTION_UNBLOCK_USER = "unblock"
    fun getACTION_UNBLOCK_USER(): String {
        return ACTION_UNBLOCK_USER
    }

    /**
     * Asks for confirmation first. Only the positive button calls the unblock endpoint, passing
     * userID and userDisplayName through for the row update and the success toast.
     */
    fun displayAlertForBlockUser(context: Context, message: String, userID: String, userDisplayName: String) {
        AlertHelper.showAlertDialogOKCancel(context, "Portal", message, true, true,
                "UNBLOCK", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(context, getACTION_UNBLOCK_USER(), userID, userDisplayName)
            }

            override fun onNegative() {
            }
        })
    }

    /**
     * userid must hold a number. On success it is converted with toInt to find the row, and toInt
     * throws otherwise. Failures only close the progress dialog.
     */
    private fun callBlockUnblockUser(context: Context, action: String, userid: String, displayName: String) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(context)
        hashMap["action"] = action
        hashMap["blockUserId"] = userid
        AppUtils.showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast("$displayName has been unblocked")
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }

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

    /**
     * On success the row is marked INVITED_CONTACT. The server message is shown whether status is
     * true or false, and this handler also closes the dialog on onException.
     */
    private fun inviteUserAPI(position: Int) {
        val params: LinkedHashMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["InviteeId"] = "" + userModelArrayList[position].userId + ""
        AppUtils.showProgress(requireContext())
        val call = ApiClient.getClient().create(APIInterface::class.java).inviteUser(params)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    userModelArrayList[position].addRequestedFriends = AddFriendAdapter.INVITED_CONTACT
                    addFriendAdapter.notifyItemChanged(position)
                }
                showToast(message)
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }
        })
    }

    /**
     * Returns the callback object that initObject gave to the adapter.
     */
    public fun getAddFriendsCallbacks(): AddFriendAdapter.AddFriendsCallbacks {
        return addFriendsCallbacks
    }

    /**
     * Reaches the adapter only if called before initObject runs in onViewCreated, because that is
     * where the adapter receives the callback.
     */
    fun setAddFriendsCallbacks(addFriendsCallbacks: AddFriendAdapter.AddFriendsCallbacks) {
        this.addFriendsCallbacks = addFriendsCallbacks
    }

    /**
     * super always receives true, whatever is passed in. When the fragment is already visible and
     * is told it is becoming visible, it reruns the page-1 search with the stored searchName.
     * Calls made before the view exists do nothing, because isVisible is false then.
     */
    override fun setUserVisibleHint(isFragmentVisible: Boolean) {
        super.setUserVisibleHint(true)
        if (this.isVisible) {
            // we check that the fragment is becoming visible
            if (isFragmentVisible) {
                performSearch(false)
            }
        }
    }
}
