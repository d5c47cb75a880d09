/*
 * Shows one combined search result for a keyword and a filter option, split into eight sections:
 * users, chats, albums, gallery posts, calendar events, shops, channels and tags. Both inputs are
 * kept in the arguments bundle. initIUView binds every section from a shared include layout,
 * initObject gives each section an empty backing list and an adapter, and getAllSearch then
 * fetches all sections in one request. Its success handler reads a positional Data array, refills
 * the backing lists in place, notifies the adapters and hides sections with no results. Click
 * callbacks read the same lists by adapter position to open detail screens, and each view-all link
 * opens AllViewAllActivity with the same keyword and option.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.newdesign.model.SearchCalendarBean
import com.obvaza.android.app.newdesign.model.SearchGalleryList
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.newdesign.model.SearchShopListBean
import com.obvaza.android.app.newdesign.model.SearchTagBean
import com.obvaza.android.app.newdesign.model.SearchTagList
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllAlbumSuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllChannelSuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllGallerySuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllShopSuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllTagsSuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchAllUserSuggestionAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchCalendarModuleAdapter
import com.obvaza.android.app.newdesign.ui.adapter.SearchChatModuleAdapter
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.activity.AllViewAllActivity
import com.obvaza.android.app.ui.activity.CategoryItemsActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.SeasonListActivity
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.io.Serializable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * Android recreates fragments through the no-argument constructor, so every input lives in the
 * arguments bundle rather than in constructor fields.
 */
class NewAllTagSearchFragment() : BaseFragment() {
    /**
     * Read from the arguments on each access. requireArguments throws IllegalStateException when
     * no bundle was set, and the !! throws when the bundle has no searchName entry.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt returns 0 when the key is absent from an existing bundle, so the search would then be
     * sent with FilterOption "0".
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Stores both values in a new Bundle so they survive the fragment being recreated through the
     * no-argument constructor.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    /**
     * Backing list of the users adapter. onSuccess changes it in place, and friendCallback reads
     * it by adapter position, so it must stay the instance that initObject handed to the adapter.
     */
    var friendArray: ArrayList<FriendSuggestionBean>? = ArrayList()
    private var friendLay: LinearLayout? = null
    private lateinit var recyclerviewUsers: RecyclerView
    private var addFriendAdapter: SearchAllUserSuggestionAdapter? = null
    private lateinit var txtViewHeadingUsers: TextView
    private lateinit var txtViewHeadingChat: TextView
    private lateinit var txtViewHeadingAlbum: TextView
    private lateinit var txtViewHeadingGallery: TextView
    private lateinit var txtViewHeadingCalendar: TextView
    private lateinit var txtViewHeadingShop: TextView
    private lateinit var txtViewHeadingChannel: TextView
    private lateinit var txtViewHeadingTags: TextView
    private lateinit var txtViewAllUsers: TextView
    private lateinit var txtViewAllChat: TextView
    private lateinit var txtViewAllAlbum: TextView
    private lateinit var txtViewAllGallery: TextView
    private lateinit var txtViewAllCalendar: TextView
    private lateinit var txtViewAllShop: TextView
    private lateinit var txtViewAllChannel: TextView
    private lateinit var txtViewAllTags: TextView
    private lateinit var shimmerHomeFriend: ShimmerFrameLayout
    private lateinit var shimmerHomeChat: ShimmerFrameLayout
    private lateinit var shimmerHomeAlbum: ShimmerFrameLayout
    private lateinit var shimmerHomeGallery: ShimmerFrameLayout
    private lateinit var shimmerHomeCalendar: ShimmerFrameLayout
    private lateinit var shimmerHomeShop: ShimmerFrameLayout
    private lateinit var shimmerHomeChannel: ShimmerFrameLayout
    private lateinit var shimmerHomeTag: ShimmerFrameLayout
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var txtMessage: TextView
    private lateinit var viewUsers: View
    private lateinit var viewChat: View
    private lateinit var viewGallery: View
    private lateinit var viewAlbum: View
    private lateinit var viewCalendar: View
    private lateinit var viewShop: View
    private lateinit var viewChannels: View
    private lateinit var viewTags: View
    private lateinit var mainLayout : LinearLayout
    private lateinit var layCollapse : LinearLayout
    private lateinit var rlUserViewAll: RelativeLayout
    private lateinit var rlChatViewAll: RelativeLayout
    private lateinit var rlAlbumViewAll: RelativeLayout
    private lateinit var llAlbumLinearlayout: LinearLayout
    private lateinit var llGalleryLinearlayout: LinearLayout
    private lateinit var rlCalendarViewAll: RelativeLayout
    private lateinit var rlShopViewAll: RelativeLayout
    private lateinit var rlChannelViewAll: RelativeLayout
    private lateinit var rlChatLayout: RelativeLayout
    private lateinit var rlAlbumLayout: RelativeLayout
    private lateinit var rlGalleryLayout: RelativeLayout
    private lateinit var rlTagViewAll: RelativeLayout
    private lateinit var recyclerviewChat: RecyclerView
    private lateinit var recyclerviewAlbum: RecyclerView
    private lateinit var recyclerviewGallery: RecyclerView
    private lateinit var recyclerviewCalendar: RecyclerView
    private lateinit var recyclerShop: RecyclerView
    private lateinit var recyclerChannel: RecyclerView
    private lateinit var recyclerviewTags: RecyclerView
    private lateinit var myHomeSwipe: SwipeRefreshLayout

    /**
     * Created in onAttach. getAllSearch appends each request to it, including every
     * pull-to-refresh request.
     */
    private var apiRequestList: ArrayList<Call<*>>? = null
    private var albumArray: ArrayList<AlbumListModel>? = ArrayList()
    private var chatMemberBeanArrayList: ArrayList<ChatMemberBean>? = ArrayList()
    /**
     * Assigned only inside onSuccess. The same block reads it again later in the no-results check.
     * Reading it anywhere before the first successful parse would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var galleryListBean: SearchGalleryList
    private var allGalleryList: ArrayList<SearchGalleryListBean>? = ArrayList()
    private var arrayCategoryList: ArrayList<SearchShopListBean>? = ArrayList()
    private var channelCategoryList: ArrayList<SeasonCategoryBean>? = ArrayList()
    private lateinit var searchAlbumAdapter: SearchAllAlbumSuggestionAdapter
    private lateinit var searchGalleryAdapter: SearchAllGallerySuggestionAdapter
    private lateinit var chatMemberAdapter: SearchChatModuleAdapter
    private lateinit var searchShopAdapter: SearchAllShopSuggestionAdapter
    private lateinit var searchChannelAdapter: SearchAllChannelSuggestionAdapter
    private lateinit var calenderEventList: List<SearchCalendarBean>
    /**
     * Sent as the Page parameter. When it is 1, onSuccess clears the user, album, chat, calendar,
     * shop, channel and tag lists before refilling them; otherwise it appends. The error callbacks
     * only hide friendLay or show a toast when it is 1.
     */
    private var friendPageNo = 1
    private var searchTagArrayList: ArrayList<SearchTagBean>? = ArrayList()
    private lateinit var searchTagsAdapter: SearchAllTagsSuggestionAdapter
    private lateinit var mLayoutManager: StickyHeaderGridLayoutManager
    private lateinit var stickyEventAdapter: SearchCalendarModuleAdapter
    /**
     * dateList and nodes are parallel lists: dateList[i] is a date key from the calendar response,
     * and nodes[i] is the event list parsed for that key. Both go to the calendar adapter by
     * reference in initObject and again through setEventList.
     */
    var dateList = mutableListOf<String>()
    var nodes = mutableListOf<MutableList<SearchCalendarBean>>()

    companion object {
        // Log tag taken from the class's simple name, used by the parse and click error logs.
        private val TAG = NewAllTagSearchFragment::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new list is made on every attach, before onViewCreated can issue the first request.
        apiRequestList = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_layout_fragment_all_tag_search, container, false)
    }

    /**
     * Order matters. initIUView binds the views that initObject puts adapters on and that
     * registerForClickEvent puts listeners on. getAllSearch runs last because its success handler
     * notifies those lateinit adapters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        initObject()
        registerForClickEvent()
        setUIData()
        getAllSearch()
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        myHomeSwipe = view.findViewById(R.id.myHomeSwipe)
        mainLayout = view.findViewById(R.id.mainLayout)
        layCollapse = view.findViewById(R.id.layCollapse)
        viewUsers = view.findViewById(R.id.viewUsers)
        viewChat = view.findViewById(R.id.viewChat)
        viewAlbum = view.findViewById(R.id.viewAlbum)
        viewGallery = view.findViewById(R.id.viewGallery)
        viewCalendar = view.findViewById(R.id.viewCalender)
        viewShop = view.findViewById(R.id.viewShop)
        viewChannels = view.findViewById(R.id.viewChannels)
        viewTags = view.findViewById(R.id.viewTags)
        txtMessage = view.findViewById(R.id.txtMessage)
        // Rounds the dimension resource to whole pixels for the spacing decorations of the
        // horizontal lists below. The chat list uses a divider instead.
        val itemSpacingPx = Math.round(resources.getDimension(R.dimen._10sdp))
        // Each section root is the same include layout, so the same ids (recyclerFriends,
        // shimmerHomeFriend, rlUserViewAll, txtUser, txtViewAll) are looked up inside that
        // section's root rather than in the fragment view.
        recyclerviewUsers = viewUsers.findViewById(R.id.recyclerFriends)
        recyclerviewUsers.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        shimmerHomeFriend = viewUsers.findViewById(R.id.shimmerHomeFriend)
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view_all_tag)

         rlChatViewAll = viewChat.findViewById(R.id.rlUserViewAll)
         rlAlbumViewAll = viewAlbum.findViewById(R.id.rlUserViewAll)
         rlGalleryLayout = viewGallery.findViewById(R.id.rlUserViewAll)
         rlCalendarViewAll = viewCalendar.findViewById(R.id.rlUserViewAll)
         rlShopViewAll = viewShop.findViewById(R.id.rlUserViewAll)
         rlChannelViewAll = viewChannels.findViewById(R.id.rlUserViewAll)
         rlTagViewAll = viewTags.findViewById(R.id.rlUserViewAll)

         // The users header row stays hidden until the first successful response sets it visible
         // in onSuccess.
         rlUserViewAll = viewUsers.findViewById(R.id.rlUserViewAll)
        rlUserViewAll.visibility = View.GONE
        rlChatLayout = view.findViewById(R.id.rlChatLayout)
        rlAlbumLayout = view.findViewById(R.id.rlAlbumLayout)
        rlGalleryLayout = view.findViewById(R.id.rlGalleryLayout)
        llAlbumLinearlayout = view.findViewById(R.id.llAlbumLinearlayout)
        llGalleryLinearlayout = view.findViewById(R.id.llGalleryLinearlayout)

        // Only the users placeholder keeps animating at start. Each other section's shimmer is
        // stopped and removed here, and the users one is stopped in onSuccess.
        shimmerHomeAlbum = viewAlbum.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeAlbum)
        recyclerviewAlbum = viewAlbum.findViewById(R.id.recyclerFriends)
        recyclerviewAlbum.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerviewAlbum.addItemDecoration(EqualSpacingItemDecoration(itemSpacingPx, 0))

        shimmerHomeChat = viewChat.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeChat)
        recyclerviewChat = viewChat.findViewById(R.id.recyclerFriends)
        // Chat is the only vertical list, and it uses a divider. The other sections scroll
        // horizontally with equal spacing.
        recyclerviewChat.layoutManager = LinearLayoutManager(activity)
        recyclerviewChat.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        shimmerHomeGallery = viewGallery.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeGallery)
        recyclerviewGallery = viewGallery.findViewById(R.id.recyclerFriends)
        recyclerviewGallery.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerviewGallery.addItemDecoration(
            EqualSpacingItemDecoration(
                itemSpacingPx,
                0
            )
        )

        shimmerHomeCalendar = viewCalendar.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeCalendar)
        recyclerviewCalendar = viewCalendar.findViewById(R.id.recyclerFriends)
        mLayoutManager = StickyHeaderGridLayoutManager(3)
        mLayoutManager.setHeaderBottomOverlapMargin(5)
        mLayoutManager.setSpanSizeLookup(object : StickyHeaderGridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(section: Int, position: Int): Int {
                return 1
            }
        })
        recyclerviewCalendar.itemAnimator = object : DefaultItemAnimator() {
            // Removals finish at once, without an animation
            override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
                dispatchRemoveFinished(holder)
                return false
            }
        }
        recyclerviewCalendar.layoutManager = mLayoutManager
        recyclerviewCalendar.layoutManager = LinearLayoutManager(activity)

        shimmerHomeShop = viewShop.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeShop)
        recyclerShop = viewShop.findViewById(R.id.recyclerFriends)
        recyclerShop.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerShop.addItemDecoration(
            EqualSpacingItemDecoration(
                itemSpacingPx,
                0
            )
        )

        shimmerHomeChannel = viewChannels.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeChannel)
        recyclerChannel = viewChannels.findViewById(R.id.recyclerFriends)
        recyclerChannel.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerChannel.addItemDecoration(
            EqualSpacingItemDecoration(
                itemSpacingPx,
                0
            )
        )

        shimmerHomeTag = viewTags.findViewById(R.id.shimmerHomeFriend)
        stopShimmer(shimmerHomeTag)
        recyclerviewTags = viewTags.findViewById(R.id.recyclerFriends)
        recyclerviewTags.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerviewTags.addItemDecoration(
            EqualSpacingItemDecoration(
                itemSpacingPx,
                0
            )
        )

        // Each shared header gets its section title. The matching txtViewAll gets its click
        // listener in registerForClickEvent.
        txtViewHeadingUsers = viewUsers.findViewById(R.id.txtUser)
        txtViewAllUsers = viewUsers.findViewById(R.id.txtViewAll)
        txtViewHeadingUsers.text = getString(R.string.users)

        txtViewHeadingChat = viewChat.findViewById(R.id.txtUser)
        txtViewAllChat = viewChat.findViewById(R.id.txtViewAll)
        txtViewHeadingChat.text = getString(R.string.tab_chat)

        txtViewHeadingAlbum = viewAlbum.findViewById(R.id.txtUser)
        txtViewAllAlbum = viewAlbum.findViewById(R.id.txtViewAll)
        txtViewHeadingAlbum.text = getString(R.string.tab_albums)

        txtViewHeadingGallery = viewGallery.findViewById(R.id.txtUser)
        txtViewAllGallery = viewGallery.findViewById(R.id.txtViewAll)
        txtViewHeadingGallery.text = getString(R.string.tab_gallery)

        txtViewHeadingCalendar = viewCalendar.findViewById(R.id.txtUser)
        txtViewAllCalendar = viewCalendar.findViewById(R.id.txtViewAll)
        txtViewHeadingCalendar.text = getString(R.string.tab_calendar)

        txtViewHeadingShop = viewShop.findViewById(R.id.txtUser)
        txtViewAllShop = viewShop.findViewById(R.id.txtViewAll)
        txtViewHeadingShop.text = getString(R.string.tab_shop)

        txtViewHeadingChannel = viewChannels.findViewById(R.id.txtUser)
        txtViewAllChannel = viewChannels.findViewById(R.id.txtViewAll)
        txtViewHeadingChannel.text = getString(R.string.tab_channel)

        txtViewHeadingTags = viewTags.findViewById(R.id.txtUser)
        txtViewAllTags = viewTags.findViewById(R.id.txtViewAll)
        txtViewHeadingTags.text = getString(R.string.tags)

        // Read only by the error callbacks, which hide it when the failure is on page 1.
        friendLay = view.findViewById(R.id.friendLay)
        // Called last, after myHomeSwipe has been bound at the top of this method.
        setSwipeToRefresh()
    }

    override fun initObject() {
        super.initObject()
        // Each section gets a new empty list that is handed straight to its adapter. After this,
        // onSuccess and the click callbacks must change these same instances rather than reassign
        // them, or the adapters would keep showing the old lists.
        friendArray = ArrayList()
        addFriendAdapter = SearchAllUserSuggestionAdapter(requireContext(), friendArray)
        recyclerviewUsers.adapter = addFriendAdapter
        // friendCallback and the other callbacks are already set here because property
        // initialisers run during construction, before this method.
        addFriendAdapter!!.setCallback(friendCallback)

        albumArray = ArrayList()
        searchAlbumAdapter = SearchAllAlbumSuggestionAdapter(requireContext(), albumArray!!)
        recyclerviewAlbum.adapter = searchAlbumAdapter
        searchAlbumAdapter.setCallback(albumCallback)

        chatMemberBeanArrayList = ArrayList()
        chatMemberAdapter = SearchChatModuleAdapter(requireContext(), chatMemberBeanArrayList, false)
        recyclerviewChat.adapter = chatMemberAdapter
        chatMemberAdapter.setClickCallback(chatMemberListCallback)

        allGalleryList = ArrayList()
        searchGalleryAdapter = SearchAllGallerySuggestionAdapter(requireActivity(), allGalleryList!!)
        recyclerviewGallery.adapter = searchGalleryAdapter
        searchGalleryAdapter.setCallback(galleryCallback)

        arrayCategoryList = ArrayList()
        searchShopAdapter = SearchAllShopSuggestionAdapter(requireActivity(), arrayCategoryList!!)
        // The shop, channel and tag adapters get their callback before being attached, while the
        // others get it after. Either order works, because no item is clicked until a response has
        // filled the lists.
        searchShopAdapter.setCallback(shopCallback)
        recyclerShop.adapter = searchShopAdapter

        channelCategoryList = ArrayList()
        searchChannelAdapter = SearchAllChannelSuggestionAdapter(requireContext(), channelCategoryList!!)
        searchChannelAdapter.setCallback(channelCallback)
        recyclerChannel.adapter = searchChannelAdapter

        searchTagArrayList = ArrayList()
        searchTagsAdapter = SearchAllTagsSuggestionAdapter(requireActivity(), searchTagArrayList!!)
        searchTagsAdapter.setCallback(tagCallback)
        recyclerviewTags.adapter = searchTagsAdapter

        // The calendar adapter is built on nodes and dateList directly. Unlike the other lists,
        // these two are not replaced here.
        stickyEventAdapter = SearchCalendarModuleAdapter(requireActivity(), nodes, dateList)
        recyclerviewCalendar.adapter = stickyEventAdapter
    }

    /**
     * A pull-to-refresh restarts at page 1, so onSuccess clears the paged lists before refilling
     * them instead of appending to them.
     */
    fun setSwipeToRefresh() {
        myHomeSwipe.setColorSchemeResources(R.color.colorAccent)
        myHomeSwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                friendPageNo = 1
                getAllSearch()
            }
        })
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // Each view-all link sends its own section key as the from extra. The keys are passed
        // exactly as written, so "user" is lower case while "Chat", "Album" and the rest are
        // capitalised.
        txtViewAllUsers.setOnClickListener {
            redirectToAllViewActivity("user")
        }
        txtViewAllChat.setOnClickListener {
            redirectToAllViewActivity("Chat")
        }
        txtViewAllAlbum.setOnClickListener {
            redirectToAllViewActivity("Album")
        }
        txtViewAllGallery.setOnClickListener {
            redirectToAllViewActivity("Gallery")
        }
        txtViewAllCalendar.setOnClickListener {
            redirectToAllViewActivity("Calendar")
        }
        txtViewAllShop.setOnClickListener {
            redirectToAllViewActivity("Shop")
        }
        txtViewAllChannel.setOnClickListener {
            redirectToAllViewActivity("Channel")
        }
        txtViewAllTags.setOnClickListener {
            redirectToAllViewActivity("Tag")
        }
    }
    /**
     * The extras carry the current arguments under the keys as written, including "Selected Index"
     * with its space, so the receiving activity must read the same strings.
     */
    private fun redirectToAllViewActivity(section: String){
        val intent = Intent(context, AllViewAllActivity::class.java)
        intent.putExtra("from", section)
        intent.putExtra("SearchName", searchName)
        intent.putExtra("Selected Index", selectedOption)
        startActivity(intent)
    }
    /**
     * Requests all eight sections in one call. The parameter map is rebuilt on each call from the
     * arguments and friendPageNo, so a refresh resends the same keyword and option with Page 1.
     */
    private fun getAllSearch() {
        val parameters: MutableMap<String, String> = HashMap()
        parameters["AccessToken"] = AppUtils.getAccessToken(requireContext())
        parameters["Keyword"] = searchName
        parameters["FilterOption"] = selectedOption.toString()
        parameters["Page"] = friendPageNo.toString()

        // A new API interface is created from ApiClient's client for every request.
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiInterface.getSearch(parameters)
        // The call is recorded before RetrofitHelper runs it.
        apiRequestList?.add(call)
        RetrofitHelper(requireContext()).callAPI(call ,object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // Callbacks can arrive after the fragment is detached. Returning early then
                    // avoids touching views and avoids requireContext or resources, which throw
                    // when the fragment is not attached.
                    if (!isAdded || context == null) return

                    // These resets run for every response, successful or not, before status is
                    // checked. The users header is shown, the users shimmer and refresh spinner
                    // stop, and the chat, album, gallery, calendar, shop, channel and tag sections
                    // are made visible again, so a refresh can bring back a section an earlier
                    // response hid. The empty checks below then hide sections again.
                    rlUserViewAll.visibility = View.VISIBLE
                    stopShimmer(shimmerHomeFriend)
                    myHomeSwipe.isRefreshing = false

                    rlChatViewAll.visibility = View.VISIBLE
                    rlChatLayout.visibility = View.GONE
                    // Removes the page-level placeholder list once any response has come back.
                    shimmerRecyclerView.hideShimmerAdapter()
                    viewChat.visibility = View.VISIBLE
                    viewAlbum.visibility = View.VISIBLE
                    rlAlbumLayout.visibility = View.GONE
                    llAlbumLinearlayout.visibility = View.GONE
                    viewGallery.visibility = View.VISIBLE
                    rlGalleryLayout.visibility = View.GONE
                    llGalleryLinearlayout.visibility = View.GONE
                    viewCalendar.visibility = View.VISIBLE
                    viewShop.visibility = View.VISIBLE
                    viewChannels.visibility = View.VISIBLE
                    viewTags.visibility = View.VISIBLE


                    // Data is read by position: index 0 users, 1 albums, 2 chats, 3 gallery, 4
                    // calendar, 5 shops, 6 channels, 7 tags. A missing index or key throws
                    // JSONException, which skips every section after the failing one. Sections
                    // parsed before the failure keep their new data.
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val dataArray = jsonObject.getJSONArray("Data")

                            val userObject = dataArray.getJSONObject(0)
                            val userListArray = userObject.getJSONArray("userList")
                            // An empty result only hides the section and leaves friendArray as it
                            // was. On page 1 the list is cleared before new users are added; on
                            // later pages they are appended.
                            if (userListArray.length() <= 0) {
                                viewUsers.visibility = View.GONE
                            } else {
                                if (friendPageNo == 1) friendArray!!.clear()
                                for (i in 0 until userListArray.length()) {
                                    val userJson = userListArray.getJSONObject(i)
                                    val userBean = FriendSuggestionBean()
                                    // getInt and getString throw when a key is missing, so one
                                    // incomplete user aborts the rest of the parse. The chat, shop
                                    // and channel sections use opt getters, which fall back to 0,
                                    // false or an empty string instead.
                                    userBean.userId = userJson.getInt("userId")
                                    userBean.userName = userJson.getString("displayName")
                                    userBean.profileImage = userJson.getString("userImage")
                                    friendArray!!.add(userBean)
                                }
                            }
                            // The adapter is notified whether or not the list changed.
                            addFriendAdapter!!.notifyDataSetChanged()

                            val albumObject = dataArray.getJSONObject(1)
                            val albumListArray = albumObject.getJSONArray("albumList")
                            if (albumListArray.length() <= 0) {
                                viewAlbum.visibility = View.GONE
                            } else {
                                if (friendPageNo == 1) albumArray!!.clear()
                                for (i in 0 until albumListArray.length()) {
                                    val albumJson = albumListArray.getJSONObject(i)
                                    val albumBean = AlbumListModel()
                                    // The integer id is stored as text, so 37 becomes "37".
                                    albumBean.albumId = albumJson.getInt("albumId").toString() + ""
                                    albumBean.albumName = albumJson.getString("albumName")
                                    albumBean.coverImage = albumJson.getString("coverImage")
                                    albumArray!!.add(albumBean)
                                }
                            }
                            searchAlbumAdapter.notifyDataSetChanged()

                            val chatObject = dataArray.getJSONObject(2)
                            val chatList = chatObject.getJSONArray("chatList")
                            if (chatList.length() <= 0) {
                                viewChat.visibility = View.GONE
                            } else {
                                if (friendPageNo == 1) chatMemberBeanArrayList!!.clear()
                                for (i in 0 until chatList.length()) {
                                    val chatJson = chatList.getJSONObject(i)
                                    val memberBean = ChatMemberBean()
                                    // Every search hit is marked as a contact that has not left,
                                    // whatever the response says. The other fields come from opt
                                    // getters, so a missing key yields 0, false or "".
                                    memberBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
                                    memberBean.userId = chatJson.optInt("userID")
                                    memberBean.userDisplayName = chatJson.optString("displayName")
                                    memberBean.userImage = chatJson.optString("apiProfileImage")
                                    memberBean.unreadCounter = chatJson.optInt("unreadCount")
                                    memberBean.lastMessage = chatJson.optString("lastChatMessage")
                                    memberBean.time = chatJson.optString("updatedChatTime")
                                    memberBean.isLeft = false
                                    memberBean.isFriend = chatJson.optBoolean("isFriend")
                                    memberBean.isBlocked = chatJson.optBoolean("isBlocked")
                                    memberBean.isRequested = chatJson.optInt("isRequested")
                                    chatMemberBeanArrayList!!.add(memberBean)
                                }
                            }
                            chatMemberAdapter.notifyDataSetChanged()

                            // Index 3 is read as a raw JSON string, and Gson maps it onto
                            // SearchGalleryList instead of reading it field by field like the
                            // other sections.
                            val galleryJson = dataArray.getString(3)
                            val gsonGalleryData = GsonBuilder().create()
                            galleryListBean = gsonGalleryData.fromJson(galleryJson, SearchGalleryList::class.java)

                            if (galleryListBean != null) {
                                // Unlike the paged sections, the gallery list is always cleared
                                // before refilling, whatever the page number.
                                if (galleryListBean.galleryList?.size!! > 0) {
                                    allGalleryList!!.clear()
                                    allGalleryList!!.addAll(galleryListBean.galleryList!!)
                                    searchGalleryAdapter.notifyDataSetChanged()
                                } else {
                                    viewGallery.visibility = View.GONE
                                }

                            }

                            // The calendar is hidden according to totalCount, not the list length.
                            // When totalCount is non-zero but calendarList is empty, nodes and
                            // dateList keep their earlier contents and the adapter is not
                            // refreshed.
                            val calendarObject = dataArray.getJSONObject(4)
                            val calendarCount = calendarObject.getInt("totalCount")
                            val calendarList = calendarObject.getJSONArray("calendarList")
                            if (calendarCount == 0) {
                                viewCalendar.visibility = View.GONE
                            } else {
                                if (calendarList.length() > 0) {
                                    if (friendPageNo == 1) {
                                        // Both parallel lists are cleared together so their
                                        // indexes stay matched.
                                        nodes.clear()
                                        dateList.clear()
                                    }
                                    // For example, calendarList [{"d1": [e1, e2], "d2": []}] adds
                                    // d1 to dateList and [e1, e2] to nodes. d2 is skipped because
                                    // its array is empty.
                                    for (i in 0 until calendarList.length()) {
                                        val calendarEntry = calendarList.getJSONObject(i)
                                        // Each calendar entry is an object keyed by date. Every
                                        // key with events is added to dateList, and that key's whole events
                                        // array becomes one node in nodes.
                                        val keys: Iterator<*> = calendarEntry.keys()
                                        while (keys.hasNext()) {
                                            val key = keys.next() as String
                                            val events = calendarEntry.getJSONArray(key)
                                            if (events.length() > 0) {
                                                dateList.add(key)
                                                for (j in 0 until events.length()) {
                                                    // Work happens only at the first index, so the whole
                                                    // events array is parsed once per key and not once
                                                    // per event.
                                                    if (j == 0) {
                                                        val gson = Gson()
                                                        // The TypeToken keeps the generic List type at
                                                        // runtime so that Gson builds SearchCalendarBean
                                                        // elements. The result is then cast to MutableList
                                                        // to be stored in nodes.
                                                        val type = object : TypeToken<List<SearchCalendarBean?>?>() {}.type
                                                        calenderEventList = gson.fromJson(events.toString(), type)
                                                        nodes.add(calenderEventList as MutableList<SearchCalendarBean>)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The mutated lists are passed again, and then every section
                                    // of the adapter is refreshed.
                                    stickyEventAdapter.setEventList(nodes, dateList)
                                    stickyEventAdapter.notifyAllSectionsDataSetChanged()
                                }
                            }

                            val shopObject = dataArray.getJSONObject(5)
                            val shopList = shopObject.getJSONArray("shopList")
                            if (shopList.length() <= 0) {
                                viewShop.visibility = View.GONE
                            } else {
                                // Same paging rule as the users section: cleared on page 1,
                                // appended on later pages, and only when the response list is
                                // non-empty.
                                if (friendPageNo == 1) arrayCategoryList!!.clear()
                                for (i in 0 until shopList.length()) {
                                    val shopJson = shopList.getJSONObject(i)
                                    val shopBean = SearchShopListBean()
                                    // The opt getters make missing fields default to 0 or an empty
                                    // string, so a partial shop entry still produces an item.
                                    shopBean.shopId = shopJson.optInt("shopId")
                                    shopBean.categoryName = shopJson.optString("categoryName")
                                    shopBean.itemCount = shopJson.optInt("itemCount")
                                    shopBean.itemImage = shopJson.optString("itemImage")
                                    shopBean.userId = shopJson.optInt("userId")
                                    shopBean.description = shopJson.optString("categoryDescription")
                                    shopBean.colorCode = shopJson.optString("colorCode")
                                    arrayCategoryList!!.add(shopBean)
                                }
                            }
                            searchShopAdapter.notifyDataSetChanged()

                            val channelObject = dataArray.getJSONObject(6)
                            val channelList = channelObject.getJSONArray("channelList")
                            if (channelList.length() <= 0) {
                                viewChannels.visibility = View.GONE
                            } else {
                                if (friendPageNo == 1) channelCategoryList!!.clear()
                                for (i in 0 until channelList.length()) {
                                    val channelJson = channelList.getJSONObject(i)
                                    val channelBean = SeasonCategoryBean()
                                    // Numeric ids become strings by prefixing an empty string, so
                                    // a missing id becomes "0".
                                    channelBean.userId = "" + channelJson.optInt("userId")
                                    channelBean.categoryName = channelJson.optString("categoryName")
                                    channelBean.categoryId = "" + channelJson.optInt("categoryId")
                                    channelBean.categoryDescription = channelJson.optString("description")
                                    channelBean.coverImage = channelJson.optString("coverImage")
                                    channelBean.categoryMode = channelJson.optString("categoryMode")
                                    channelBean.subMode = channelJson.optString("categorySubMode")
                                    channelBean.seasonCount = channelJson.optString("seasonCount")
                                    channelBean.colorCode = channelJson.optString("colorCode")
                                    channelCategoryList!!.add(channelBean)
                                }
                            }
                            searchChannelAdapter.notifyDataSetChanged()

                            // Index 7 is read twice: once as a string for Gson to map onto
                            // SearchTagList, and once as a JSONObject only to read totalCount.
                            val tagJson = dataArray.getString(7)
                            val tagListObject = dataArray.getJSONObject(7)
                            val tagCount = tagListObject.getInt("totalCount")
                            val gsonTagList = GsonBuilder().create()
                            val tagList: SearchTagList? = gsonTagList.fromJson(tagJson, SearchTagList::class.java)
                            // Like the calendar, tags are hidden according to totalCount, not the
                            // parsed list. On page 1 the list is cleared before the Gson result is
                            // added.
                            if (tagCount == 0) {
                                viewTags.visibility = View.GONE
                            } else {
                                if (friendPageNo == 1) {
                                    searchTagArrayList!!.clear()
                                }
                                if (tagList != null) {
                                    searchTagArrayList!!.addAll(tagList.tagList!!)
                                    searchTagsAdapter.notifyDataSetChanged()
                                }
                            }

                            // The no-results message appears only when all eight sections are
                            // empty. Calendar and tags are judged by totalCount, the rest by list
                            // length. For example, no users, albums, chats, gallery posts, shops
                            // or channels but a calendar totalCount of 3 still shows the results
                            // layout.
                            if (userListArray.length() <= 0 && (albumListArray.length() <= 0) && (chatList.length() <= 0) && (galleryListBean.galleryList?.size!! <= 0) && (calendarCount == 0) && (shopList.length() <= 0) && (channelList.length() <= 0) && (tagCount == 0)) {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.txtNoResultFound)
                                layCollapse.visibility = View.GONE
                            } else {
                                txtMessage.visibility = View.GONE
                                layCollapse.visibility = View.VISIBLE
                            }
                        } catch (e: JSONException) {
                            Logger.e(TAG,"exception All Tag ::"+ e.message)
                        }
                    } else {
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.txtNoResultFound)
                        layCollapse.visibility = View.GONE
                    }
                }

                // A server error is handled the same way as a network failure below: the spinner
                // stops, and friendLay is hidden when the request was for page 1.
                override fun onResponseError(message: String) {
                    if ((!isAdded || context == null)) return
                    myHomeSwipe.isRefreshing = false
                    if ((friendPageNo == 1))
                        friendLay!!.visibility = View.GONE
                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable,
                    isRequestCancel: Boolean
                ) {
                    if (!isAdded || context == null) return
                    myHomeSwipe.isRefreshing = false
                    if ((friendPageNo == 1))
                        friendLay!!.visibility = View.GONE
                }

                // Only a missing connection is reported, and only for page 1. A connected result
                // needs no action here.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isAdded || context == null) return
                    if (!isInternetConnected) {
                        myHomeSwipe.isRefreshing = false
                        if (friendPageNo == 1) {
                            showToast(getString(R.string.noInternetConnection))
                        }
                    }
                }

                // Shows a toast whenever the helper reports a slow connection, after the base
                // handling runs.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
                }

            })
    }

    /**
     * isFriendProfile is true when the id differs from the stored own user id. The two are
     * compared as strings, so a stored 42 and "42" count as the user's own profile. The hosting
     * activity starts the screen, so its onActivityResult receives
     * VIEW_PROFILE_ACTIVITY_RESULT_CODE.
     */
    private fun gotoUserProfileActivity(userId: String) {
        val isFriendProfile = userId != (PreferenceManager.getIntPreference(requireContext(), "userID").toString() + "")
        val intent = Intent(context, UserProfileActivity::class.java)
        intent.putExtra("isFriendProfile", isFriendProfile)
        intent.putExtra("UserID", userId)
        requireActivity()!!.startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
    }

    /**
     * The callbacks are properties created during construction, before initObject hands them to
     * the adapters. They index the backing lists with the adapter position, so they rely on list
     * and adapter staying in step.
     */
    var friendCallback = object : SearchAllUserSuggestionAdapter.FriendCallback {
        override fun onViewProfile(position: Int) {
            // The integer user id is turned into a string before the own-id comparison.
            gotoUserProfileActivity("" + friendArray!![position].userId)
        }
    }

    /**
     * The album name is sent as both AlbumName and AlbumDescription. AlbumMode is fixed at "1",
     * IsFriendAlbum is always true, and request code 110 is also used by the shop screen.
     */
    var albumCallback = object : SearchAllAlbumSuggestionAdapter.AlbumCallback {
        override fun onClick(position: Int) {
            val albumID = albumArray!![position].albumId
            val albumName = albumArray!![position].albumName
            val intalbumView = Intent(activity, AlbumDetailsActivity::class.java)
            intalbumView.putExtra("AlbumId", albumID)
            intalbumView.putExtra("AlbumName", albumName)
            intalbumView.putExtra("AlbumDescription", albumName)
            intalbumView.putExtra("AlbumMode", "1")
            intalbumView.putExtra("IsFriendAlbum", true)
            startActivityForResult(intalbumView, 110)
        }
    }

    var chatMemberListCallback = object : SearchChatModuleAdapter.ChatMemberListCallback {
        override fun onChatMemberClick(position: Int, unreadCounter: Int) {
            // Any exception while reading the item or starting the chat screen is logged at debug
            // level, and the click is then ignored.
            try {
                val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!![position]
                val intChatActivity = Intent(context, ChatActivity::class.java)
                // The bean is passed whole as a Serializable extra. If the cast fails, the catch
                // below handles it and no chat opens.
                intChatActivity.putExtra("chatMemberBean", chatMemberBean as Serializable)
                startActivityForResult(intChatActivity, Constant.REQUEST_CHAT_ACTIVITY)
            } catch (e: Exception) {
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            }
        }

        // Always opens the profile as a friend profile and does not compare against the own user
        // id, unlike gotoUserProfileActivity.
        override fun onProfileClick(pos: Int) {
            val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!![pos]
            val strFriendUserId: String = chatMemberBean.userId.toString() + ""
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("isFriendProfile", true)
            intent.putExtra("UserID", strFriendUserId)
            startActivityForResult(intent, Constant.REQ_VIEW_PROFILE)
        }
    }

    var galleryCallback = object : SearchAllGallerySuggestionAdapter.GalleryCallback {
        override fun onClick(position: Int) {
            // Both ids are sent as strings. notificationType, from and request code 204 match what
            // the tag callback sends for gallery-type tags.
            val strGalleryPostId: String = allGalleryList!![position].galleryId.toString()
            val strGalleryPostUserid: String = allGalleryList!![position].userId.toString()
            val intent = Intent(activity, SingleGalleryDetailActivity::class.java)
            intent.putExtra("GalleryId", strGalleryPostId)
            intent.putExtra("UserId", strGalleryPostUserid)
            intent.putExtra("notificationType", "TagGallery")
            intent.putExtra("from", 12)
            startActivityForResult(intent, 204)
        }
    }

    var shopCallback = object : SearchAllShopSuggestionAdapter.ShopCallback {
        override fun onClick(position: Int) {
            // A shop belongs to someone else when its userId differs from the stored own id. That
            // opens it in soldUnsold mode with the friend flag set, while the user's own shop
            // opens in edit mode.
            val isShopFriend: Boolean = arrayCategoryList!![position].userId != PreferenceManager.getIntPreference(requireContext(), "userID")
            val categoryItemsActIntent = Intent(activity, CategoryItemsActivity::class.java)
            categoryItemsActIntent.putExtra("CategoryId", "" + arrayCategoryList!![position].shopId.toString())
            categoryItemsActIntent.putExtra("categoryType", 2)
            categoryItemsActIntent.putExtra("CategoryName", arrayCategoryList!![position].categoryName)
            categoryItemsActIntent.putExtra("CategoryDescription", arrayCategoryList!![position].description)
            // The whole shop list is serialised into the intent, not just the clicked item, so its
            // size grows with every appended page.
            categoryItemsActIntent.putExtra("categoryArray", arrayCategoryList as Serializable?)
            categoryItemsActIntent.putExtra("CategoryMode", if (isShopFriend) "soldUnsold" else "edit")
            categoryItemsActIntent.putExtra("IsFriendAlbum", isShopFriend)
            startActivityForResult(categoryItemsActIntent, 110)
        }
    }

    var channelCallback = object : SearchAllChannelSuggestionAdapter.ChannelCallback {
        override fun onClick(position: Int) {
            val seasonListScreen = Intent(context, SeasonListActivity::class.java)
            seasonListScreen.putExtra("categoryId", channelCategoryList!![position].categoryId)
            // The whole channel list travels as categoryDetails. categoryMode is sent twice, as
            // sessionType and under the key containing a space.
            seasonListScreen.putExtra("categoryDetails", channelCategoryList as Serializable?)
            seasonListScreen.putExtra("sessionType", channelCategoryList!![position].categoryMode)
            seasonListScreen.putExtra("categoryName", channelCategoryList!![position].categoryName)
            seasonListScreen.putExtra("category Mode", channelCategoryList!![position].categoryMode)
            seasonListScreen.putExtra("category cover", channelCategoryList!![position].coverImage)
            seasonListScreen.putExtra(Constant.FROMVIEW, "ChannelHome")
            startActivityForResult(seasonListScreen, 115)
        }
    }

    var tagCallback = object : SearchAllTagsSuggestionAdapter.TagCallback {
        override fun onClick(position: Int) {
            // Ignores a click while the list is empty, for example right after a page-1 clear.
            if (searchTagArrayList!!.size == 0) return
            val tagType: Int = searchTagArrayList!![position].type
            val strGalleryPostId: String = searchTagArrayList!![position].galleryId.toString()
            val strGalleryPostUserid: String = searchTagArrayList!![position].userId.toString()
            // Type 2 is a gallery post, anything else is a portal video
            if (tagType == 2) {
                val intent = Intent(activity, SingleGalleryDetailActivity::class.java)
                intent.putExtra("GalleryId", "" + strGalleryPostId)
                intent.putExtra("UserId", strGalleryPostUserid)
                intent.putExtra("notificationType", "TagGallery")
                intent.putExtra("from", 12)
                startActivityForResult(intent, 204)
            } else {
                // Every tag of type 1 that is not flagged isStreamingCountinueForLive becomes a
                // slide, in list order, and the clicked tag's portalId is sent alongside. For
                // example, tags of types 1, 2 and 1, with the second type-1 entry flagged, give a
                // one-item list.
                val liveList = ArrayList<PortalVideoSliderModel>()
                for (x in 0 until searchTagArrayList!!.size) {
                    if (!(searchTagArrayList!![x].isStreamingCountinueForLive) && searchTagArrayList!![x].type == 1) {
                        val model = PortalVideoSliderModel()
                        val tagBean: SearchTagBean = searchTagArrayList!![x]
                        model.portalID = tagBean.portalId.toString()
                        model.videoURL = tagBean.videoURL
                        model.portalName = tagBean.portalName
                        model.thumbPortalVideo = tagBean.thumbPortalVideo
                        // Every slide is marked Public, whatever the tag holds.
                        model.portalSessionType = "Public"
                        model.userName = tagBean.userName
                        liveList.add(model)
                    }
                }
                val portalId: String = searchTagArrayList!![position].portalId.toString()
                val intent = Intent(context, VideoSliderViewActivity::class.java)
                intent.putExtra("portalId", portalId)
                intent.putExtra("livePortalList", liveList)
                // Started without a request code, so no result comes back here, unlike the gallery
                // branch.
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // setUIData runs again on every resume, in addition to its calls during onViewCreated.
        setUIData()
    }

    private fun startShimmer(shimmer: ShimmerFrameLayout) {
        shimmer.startShimmer()
        shimmer.visibility = View.VISIBLE
    }

    /**
     * Stops the animation and removes the placeholder from layout. The !! throws when given a null
     * shimmer.
     */
    private fun stopShimmer(shimmer: ShimmerFrameLayout?) {
        shimmer!!.stopShimmer()
        shimmer.visibility = View.GONE
    }
}
