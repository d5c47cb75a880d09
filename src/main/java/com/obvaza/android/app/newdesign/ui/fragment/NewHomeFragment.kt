/*
 * Builds the home screen from five sections: friend suggestions, subscribed live portals, shops,
 * channels and a two-column explore feed. Each section has its own list, adapter, page number and
 * load-more flag. onViewCreated binds the views, builds each adapter over a fresh list, wires the
 * clicks and then calls apiCalls, which requests page 1 of every section that is not hidden in
 * preferences. Each loader clears its list on page 1, appends the parsed items, notifies the
 * adapter and shows or hides its section container. Paging listeners are attached after a delay.
 * String events on EventBus and results from started screens reload sections, and tapping a portal
 * sends an accept request before opening the viewer screen.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.FacebookSdk
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptRejectPortalAPI
import com.obvaza.android.app.api.ShopCategoryListAPI
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.modal.HomeLivePublicPortalBean
import com.obvaza.android.app.modal.PublicPortalModal
import com.obvaza.android.app.modal.SeasonCategoryModel
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeSearchActivity
import com.obvaza.android.app.newdesign.ui.activity.SingleShopItemDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.PublicChannelListAdapter
import com.obvaza.android.app.newdesign.ui.adapter.PublicShopListAdapter
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetHideView
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.ui.activity.NewChannelActivity
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.SeasonDetailViewActivity
import com.obvaza.android.app.ui.activity.SharePortalActivity
import com.obvaza.android.app.ui.activity.ShopActivity
import com.obvaza.android.app.ui.activity.ViewAllSubscriptionActivity
import com.obvaza.android.app.ui.adapter.FriendSuggestionAdapter
import com.obvaza.android.app.ui.adapter.HomeSubscriptionAdapter
import com.obvaza.android.app.ui.adapter.MyAllLivePublicAdapter
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Constants
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.EndlessStaggeredViewScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.ViewerActivityRTMP

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Overrides the BaseFragment hooks initIUView, initObject, registerForClickEvent, setUIData and
 * onClick. onViewCreated calls them in a fixed order, so each hook can rely on the work of the
 * ones before it.
 */
class NewHomeFragment : BaseFragment {
  companion object {
    /**
     * Tag for the Logger calls that record the shop list and friend request parameters.
     */
    private val TAG = NewHomeFragment::class.java.simpleName
  }

  var apiInterface: APIInterface? = null
  /**
   * Created in onAttach. getExploreList adds only its page-1 calls to it and uses !!, so that call
   * throws if it runs before attach. The portal and friend loaders add every call they make and
   * check for null first.
   */
  private var apiRequestList: ArrayList<Call<*>>? = null
  private var rootLayout: ViewGroup? = null
  private var keyboardListenersAttached = false
  interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
  }
  private lateinit var mainLayout: LinearLayout

  private lateinit var profileBtn: ImageView
  private lateinit var backBtn: ImageView
  private lateinit var searchBtn: ImageView

  private lateinit var btnAddLivePortal: ImageView
  private lateinit var btnAddShop: ImageView
  private lateinit var btnAddChannel: ImageView

  private lateinit var btnMorePortal: ImageView
  private lateinit var btnMoreShop: ImageView
  private lateinit var btnMoreChannel: ImageView

  private lateinit var mainToolbar: RelativeLayout
  private lateinit var searchToolbar: RelativeLayout
  /**
   * Section containers. Loaders set them VISIBLE when a page brings items and GONE when page 1 is
   * empty or fails. apiCalls also hides them when the matching "Hide ..." preference is set.
   */
  lateinit var portalLay: LinearLayout
  lateinit var shopLay: LinearLayout
  lateinit var channelLay: LinearLayout


  private lateinit var friendLay: LinearLayout
  /**
   * Loading placeholders. apiCalls starts them only on the first load, and the first successful
   * response of the matching loader stops and hides them. The portal section has no placeholder.
   */
  private lateinit var shimmerHomeFriend: ShimmerFrameLayout
  private lateinit var shimmerForYou: ShimmerFrameLayout
  private lateinit var shimmerShop: ShimmerFrameLayout
  private lateinit var shimmerChannel: ShimmerFrameLayout
  private lateinit var recyclerFriends: RecyclerView
  private lateinit var myHomeSwipe: SwipeRefreshLayout

  private lateinit var recyclerPortal: RecyclerView
  private lateinit var recyclerShop: RecyclerView
  private lateinit var recyclerChannel: RecyclerView
  private lateinit var recyclerExplore: RecyclerView
  private lateinit var txtViewLivePortal: TextView
  private lateinit var txtViewShop: TextView
  private lateinit var txtViewChannel: TextView

  private lateinit var rlUserViewAll: RelativeLayout
  /**
   * Two columns laid out vertically, so explore tiles of different heights can pack under each
   * other.
   */
  private lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager
  private lateinit var nsvHome: NestedScrollView
  private lateinit var progress1: SpinKitView
  private lateinit var includeHome: View

  private lateinit var searchView: SearchView

  private lateinit var friendPortalAdapter: FriendSuggestionAdapter
  private lateinit var livePortalListAdapter: HomeSubscriptionAdapter
  private lateinit var shopListAdapter: PublicShopListAdapter
  private lateinit var channelListAdapter: PublicChannelListAdapter
  private lateinit var exploreListAdapter: MyAllLivePublicAdapter
  /**
   * All five lists are created in initObject before any request is made. The loaders change them
   * in place and then notify the adapter that initObject built from them, so they are read with !!
   * throughout.
   */
  var friendPortalList: ArrayList<FriendSuggestionBean>? = null
  var livePortalLists: ArrayList<PublicPortalModal>? = null
  var shopCategoryList: ArrayList<ShopCategoryListBean>? = null
  var channelCategoryList: ArrayList<SeasonCategoryModel>? = null
  var exploreList: ArrayList<HomeLivePublicPortalBean>? = null
  /**
   * Toggled by the "ViewMore" popup option to switch the portal list between a horizontal row and
   * a two-column grid. The friend parser also reads it to choose the view type of each new
   * suggestion.
   */
  var expandedView: Boolean = false

  /**
   * Paging state for one section, and the four pairs below work the same way. The page number
   * starts at 1, apiCalls resets it to 1, and a scroll listener raises it before requesting the
   * next page. The flag turns false when a page comes back empty and true again when any page
   * brings items. For example, if page 3 returns nothing, friendLoadMore becomes false,
   * friendPageNo stays 3, and further scrolling requests nothing until a reload's page 1 brings
   * items.
   */
  var friendLoadMore: Boolean = true
  var friendPageNo: Int = 1

  var portalLoadMore: Boolean = true
  var portalPageNo: Int = 1

  var shopLoadMore: Boolean = true
  var shopPageNo: Int = 1

  var channelLoadMore: Boolean = true
  var channelPageNo: Int = 1


  var exploreLoadMore: Boolean = true
  var explorePageNo: Int = 1
  /**
   * True from the moment an explore request is sent until its success, exception, response-error
   * or failure callback runs. The scroll guard in lazyLoading checks it, so scrolling never starts
   * a second explore page while one is pending.
   */
  private var exploreLoading: Boolean = false

  /**
   * The interface members are forwarded to NewHomeFragmentForYouCallBack, which is built with this
   * fragment at construction time. gotoPlayLivePortal is declared without override, so it adds a
   * member to this object rather than replacing a forwarded one.
   */
  var forYouCallBack: MyAllLivePublicAdapter.ForYouCallBack = object :
    MyAllLivePublicAdapter.ForYouCallBack by NewHomeFragmentForYouCallBack(this@NewHomeFragment) {
    fun gotoPlayLivePortal(
      position: Int,
      model: HomeLivePublicPortalBean?,
      view: RelativeLayout
    ) {
      initGotoPlayLivePortal(model, "")
    }

  }

  /**
   * Interface members are forwarded to NewHomeFragmentChannelCallback. clickCallback opens the
   * channel detail screen with the id under KEY_INPUT_SITE_ID. onActivityResult has no branch for
   * REQUEST_OPEN_PORTAL, so returning from that screen reloads no section.
   */
  var channelCallback: PublicChannelListAdapter.ChannelCallback =
    object : PublicChannelListAdapter.ChannelCallback by NewHomeFragmentChannelCallback(this@NewHomeFragment) {
      fun clickCallback(id: Int?) {
        startActivityForResult(Intent(
          activity, SeasonDetailViewActivity::class.java
        ).putExtra(Constant.KEY_INPUT_SITE_ID, id), Constant.REQUEST_OPEN_PORTAL)
      }
    }
  /**
   * Interface members are forwarded to NewHomeFragmentShopCallback. Both extra functions pass the
   * tapped shop under "shopInfo". onActivityResult has no branch for REQUEST_OPEN_PORTAL or 8080,
   * so returning from either screen leaves the shop list as it is.
   */
  var shopCallback: PublicShopListAdapter.ShopCallback = object : PublicShopListAdapter.ShopCallback by NewHomeFragmentShopCallback(this@NewHomeFragment) {
    fun shopItemCallback(shopInfo: ShopCategoryListBean?) {
      startActivityForResult(Intent(activity,SingleShopItemDetailActivity::class.java).putExtra("shopInfo",shopInfo),
          Constant.REQUEST_OPEN_PORTAL)
    }

    fun viewAllCallback(shopInfo: ShopCategoryListBean?) {
      startActivityForResult(Intent(
          activity, ShopActivity::class.java
        ).putExtra("shopInfo",shopInfo), 8080)
    }

  }
  /**
   * Interface members are forwarded to NewHomeFragmentPortalListCallback. The extra functions turn
   * a tapped subscription into the play, share or popup flows.
   */
  var portalListCallback: HomeSubscriptionAdapter.SubscribePortalCallBack =
    (object : HomeSubscriptionAdapter.SubscribePortalCallBack by NewHomeFragmentPortalListCallback(this@NewHomeFragment) {
      fun playSubscribedPortal(position: Int, dataModel: PublicPortalModal) {
        // Copies only the user, video, name, id and viewer count into the explore bean type that
        // initGotoPlayLivePortal takes. The server fields it reads keep whatever a new bean starts
        // with. The !! calls are satisfied for items from the portal parser, since optString never
        // yields null.
        val listBean = HomeLivePublicPortalBean()
        listBean.userID = dataModel.userId
        listBean.videoURL = dataModel.videoURL!!
        listBean.portalName = dataModel.portalName!!
        listBean.portalID = dataModel.portalID
        listBean.portalViewersCount = dataModel.portalViewersCount
        initGotoPlayLivePortal(listBean, "")
      }

      fun shareViewHolder(position: Int, dataModel: PublicPortalModal) {
        // Opens the share screen only when the portal has an id.
        dataModel.portalID?.let { shareLiveEventPost(it) }
      }

      fun viewMoreBtnCallback(view: View, position: Int, isExpandView: Boolean) {
        // Offers two options. "unpin" posts a refresh event, and "ViewMore" toggles the grid
        // layout. Any other option type only closes the popup.
        PopupUtils.showListPopupWindowUnPinMenuOption(
          activity, view,
          Constants.isBlob("B", 0), isExpandView, object :
            PopupUtils.PopupPortalUnpinOption {
            override fun onPortalUnPinOptionCallback(popup: PopupWindow?, sType: String?) {
              popup?.dismiss()
              if (sType == "unpin") {
                // Posts a Constants object marked as coming from PublicPortalFragment. onEvent in
                // this fragment accepts only Strings, so the refresh is handled by other
                // subscribers.
                EventBus.getDefault().post(
                  Constants(
                    isBlob = "B",
                    isNotificationRefresh = true,
                    from = "PublicPortalFragment"
                  )
                )
              } else if (sType == "ViewMore") {
                if (!expandedView) {
                  expandedView = true
                  // Expanding switches to a two-column grid and adds horizontal and vertical
                  // spacing decorations, using 5 and 10 passed through convertDip2Pixels.
                  recyclerPortal.apply {
                    layoutManager = GridLayoutManager(activity, 2)
                    val PADDING = convertDip2Pixels(activity, 5)
                    val MARGIN = convertDip2Pixels(activity, 10)
                    addItemDecoration(HomeSpacesItemDecoration(RECYCLER_VIEW_HORIZONTAL, 0, PADDING))
                    addItemDecoration(
                      HomeSpacesItemDecoration(
                        RECYCLER_VIEW_VERTICAL,
                        MARGIN,
                        0
                      )
                    )
                  }
                } else {
                  expandedView = false
                  // Collapsing restores the horizontal linear row used in initIUView.
                  recyclerPortal.apply {
                    layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                  }
                }
                // Tells the adapter the new mode after the layout manager has changed, so its
                // items can match the layout.
                livePortalListAdapter.changeExpandedView(expandedView)
              }
            }
          })
      }
    })

  /**
   * Interface members are forwarded to NewHomeFragmentFriendCallback. The extra functions map an
   * adapter position to the user id in friendPortalList and then call the API helpers, so the
   * position must still index the same user when they run.
   */
  var friendCallback : FriendSuggestionAdapter.FriendCallback = object :FriendSuggestionAdapter.FriendCallback by NewHomeFragmentFriendCallback(this@NewHomeFragment) {
    fun cancelUserFromSuggestion(position: Int) {
      cancelUserFromSuggestionListApi(friendPortalList!![position].userId,position)
    }

    fun goToUserProfile(userId: String) {
      gotoUserProfileActivity(userId)
    }

    fun sendFriendRequest(position: Int, fromPortal: Boolean) {
      // Type 1 sends a request and type 2 withdraws it. sendFriendRequestAPI flips isRequestSent
      // for the same position once the server reports success.
      sendFriendRequestAPI(friendPortalList!![position].userId,position,fromPortal,1)
    }

    fun cancelFriendRequest(position: Int, fromPortal: Boolean) {
      sendFriendRequestAPI(friendPortalList!![position].userId,position,fromPortal,2)
    }

    fun callPrivateRequestAPI(portalName: String, portalId: String) {
      callAcceptRejectPortal(portalName,portalId)

    }
  }
  /**
   * Given to every bottom sheet opened by showBottomSheet. Its interface members are forwarded to
   * NewHomeFragmentCallback.
   */
  var callback : BottomSheetHideView.ClickCallback = object :BottomSheetHideView.ClickCallback by NewHomeFragmentCallback(this@NewHomeFragment) {
    fun clickCallback(forNoRecord: Boolean, content: String, isTag: Boolean) {
    }
  }

  private var searchName: String? = null

  constructor() : super()
  /**
   * Stores a search name passed at creation. When Android recreates a fragment it uses the
   * no-argument constructor, so this value is not restored after recreation.
   */
  constructor(name: String) {
    this.searchName = name
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A new list on every attach, made before onCreateView so the loaders can add calls to it.
    apiRequestList = ArrayList()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Registered here only when not yet registered and unregistered in onDestroy, so a view
    // recreated without destroying the fragment keeps the existing registration.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.new_layout_fragment_home, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs on every view creation. context!! throws if the fragment is not attached.
    FacebookSdk.sdkInitialize(context!!)
    // Views must be bound first. initObject sets adapters on the recycler views found here,
    // setUIData draws into profileBtn, and apiCalls writes into the lists that initObject creates.
    initIUView(view)
    setUIData()
    initObject()
    registerForClickEvent()
    setUIData()
    // true so the shimmers show while the first pages load.
    apiCalls(true)
  }

  /**
   * Each section gets a fresh list, an adapter built over it and the matching callback. Nested
   * scrolling is turned off on every list so the outer NestedScrollView owns vertical scrolling.
   * For the explore grid this means the grid lays out inside nsvHome, and its paging is driven by
   * nsvHome's scroll position in lazyLoading instead of its own.
   */
  override fun initObject() {
    friendPortalList = ArrayList()
    friendPortalAdapter = FriendSuggestionAdapter(requireContext(),friendPortalList)
    friendPortalAdapter.setCallback(friendCallback)

    recyclerFriends.apply {
      adapter = friendPortalAdapter
      isNestedScrollingEnabled = false
    }

    livePortalLists = ArrayList()
    livePortalListAdapter = HomeSubscriptionAdapter(requireContext(), livePortalLists)
    livePortalListAdapter.setCallback(portalListCallback)

    recyclerPortal.apply {
      adapter = livePortalListAdapter
      isNestedScrollingEnabled = false
    }

    shopCategoryList = ArrayList()
    shopListAdapter = PublicShopListAdapter(requireContext(), shopCategoryList!!)
    shopListAdapter.setCallback(shopCallback)

    recyclerShop.apply {
      adapter = shopListAdapter
      isNestedScrollingEnabled = false
    }

    channelCategoryList = ArrayList()
    channelListAdapter = PublicChannelListAdapter(requireContext(), channelCategoryList!!)
    channelListAdapter.setCallback(channelCallback)

    recyclerChannel.apply {
      adapter = channelListAdapter
      isNestedScrollingEnabled = false
    }

    exploreList = ArrayList()
    exploreListAdapter = MyAllLivePublicAdapter(requireContext(), exploreList)
    exploreListAdapter.setCallback(forYouCallBack)

    recyclerExplore.apply {
      adapter = exploreListAdapter
      isNestedScrollingEnabled = false
    }
  }

  /**
   * Binds every view and gives each list its layout manager and spacing before initObject attaches
   * adapters. Spacing is resolved from dimension resources and rounded to whole pixels.
   */
  override fun initIUView(view: View) {
    super.initIUView(view)
    mainLayout = view.findViewById(R.id.mainLayout)
    nsvHome = view.findViewById(R.id.nsvHome)
    includeHome = view.findViewById(R.id.includeHome)
    nsvHome = view.findViewById(R.id.nsvHome)
    shimmerHomeFriend = view.findViewById(R.id.shimmerHomeFriend)
    shimmerShop = view.findViewById(R.id.shimmerShop)
    shimmerChannel = view.findViewById(R.id.shimmerChannel)
    shimmerForYou = view.findViewById(R.id.shimmerForYou)
    mainToolbar = view.findViewById(R.id.mainToolbar)
    rlUserViewAll = view.findViewById(R.id.rlUserViewAll)
    searchToolbar = view.findViewById(R.id.searchToolbar)
    profileBtn = view.findViewById(R.id.profileBtn)
    searchBtn = view.findViewById(R.id.searchBtn)

    searchView = view.findViewById(R.id.searchView)
    backBtn = view.findViewById(R.id.backBtn)
    myHomeSwipe = view.findViewById(R.id.myHomeSwipe)

    // _5sdp spaces the friend row, and _10sdp spaces the portal, shop and channel rows.
    val SPACING = Math.round(resources.getDimension(R.dimen._5sdp))
    val HOME_ITEM_SPACING = Math.round(resources.getDimension(R.dimen._10sdp))

    /*=========Friend Lay==========*/
    friendLay = view.findViewById(R.id.friendLay)
    recyclerFriends = view.findViewById(R.id.recyclerFriends)
    recyclerFriends.apply {
      // Only the friend row declares a fixed size.
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
      addItemDecoration(
        EqualSpacingItemDecoration(
          SPACING, 0
        )
      )
    }

    /*========Portal Lay==========*/
    portalLay = view.findViewById(R.id.portalLay)
    btnAddLivePortal = view.findViewById(R.id.btnAddLivePortal)
    txtViewLivePortal = view.findViewById(R.id.txtViewLivePortal)
    btnMorePortal = view.findViewById(R.id.btnMorePortal)
    recyclerPortal = view.findViewById(R.id.recyclerPortal)
    recyclerPortal.apply {
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
      addItemDecoration(
        EqualSpacingItemDecoration(
          HOME_ITEM_SPACING, 0
        )
      )
    }

    /*==========Shop Lay========*/
    shopLay = view.findViewById(R.id.shopLay)
    btnAddShop = view.findViewById(R.id.btnAddShop)
    txtViewShop = view.findViewById(R.id.txtViewShop)
    btnMoreShop = view.findViewById(R.id.btnMoreShop)
    recyclerShop = view.findViewById(R.id.recyclerShop)
    recyclerShop.apply {
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
      addItemDecoration(
        EqualSpacingItemDecoration(
          HOME_ITEM_SPACING, 0
        )
      )
    }

    /*===========Channel Lay===========*/
    channelLay = view.findViewById(R.id.channelLay)
    btnAddChannel = view.findViewById(R.id.btnAddChannel)
    txtViewChannel = view.findViewById(R.id.txtViewChannel)
    btnMoreChannel = view.findViewById(R.id.btnMoreChannel)
    recyclerChannel = view.findViewById(R.id.recyclerChannel)
    recyclerChannel.apply {
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
      addItemDecoration(
        EqualSpacingItemDecoration(
          HOME_ITEM_SPACING, 0
        )
      )
    }

    /*======Explore Lay===========*/
    recyclerExplore = view.findViewById(R.id.recyclerExplore)
    progress1 = view.findViewById(R.id.progress1)

    // The explore grid keeps this manager in a field.
    staggeredGridLayoutManager = StaggeredGridLayoutManager(
      2, StaggeredGridLayoutManager.VERTICAL
    )

    recyclerExplore.apply {
      layoutManager = staggeredGridLayoutManager
    }
    // Hidden on every view creation, and nothing else here shows it.
    rlUserViewAll.visibility = View.GONE
    setSwipeToRefresh()

    // Attach the paging listeners once the first page had time to load
    val handler = Handler()
    // Until this runs, no section pages past page 1. Each view creation schedules its own attach,
    // so the listeners are added to the recycler views bound by that same creation.
    handler.postDelayed({
      lazyLoading()
    }, 5000)
  }

  /**
   * The fragment itself is the listener, so every tap on these views goes through onClick.
   */
  override fun registerForClickEvent() {
    super.registerForClickEvent()
    profileBtn.setOnClickListener(this)
    searchBtn.setOnClickListener(this)
    backBtn.setOnClickListener(this)

    btnAddLivePortal.setOnClickListener(this)
    txtViewLivePortal.setOnClickListener(this)
    btnMorePortal.setOnClickListener(this)

    btnAddShop.setOnClickListener(this)
    txtViewShop.setOnClickListener(this)
    btnMoreShop.setOnClickListener(this)

    btnAddChannel.setOnClickListener(this)
    txtViewChannel.setOnClickListener(this)
    btnMoreChannel.setOnClickListener(this)
  }

  /**
   * Redraws the toolbar avatar from the stored user id, display name and image path, using
   * nw_ic_user for both fallback drawables. It runs again in onResume and after the profile screen
   * returns, so changes made elsewhere appear here.
   */
  override fun setUIData() {
    super.setUIData()
    val userID = PreferenceManager.getIntPreference(requireContext(), "userID")
    val displayName = PreferenceManager.getStringPreference(requireActivity(), "displayName")

    AppUtils.loadUserImageCircleWithName(requireContext(), profileBtn,
    PreferenceManager.getStringPreference(requireContext(), "userProfileImage"),displayName,userID,
    R.drawable.nw_ic_user, R.drawable.nw_ic_user)
  }

  override fun onClick(v: View) {
    super.onClick(v)
    // Guards against a second tap on the same view before the chosen screen opens.
    AppUtils.preventTwoClick(v)
    when (v.id) {
      // onActivityResult has no branch for REQUEST_SEARCH, so returning from search reloads
      // nothing.
      R.id.searchBtn -> {
        val intent = Intent(context, NewHomeSearchActivity::class.java)
        startActivityForResult(intent, Constant.REQUEST_SEARCH)
        overridePendingTransitionEnter()
      }

      R.id.profileBtn -> {
        // The own id is turned into the same string form that gotoUserProfileActivity compares
        // against, so the profile opens with isFriendProfile false.
        gotoUserProfileActivity("" + PreferenceManager.getIntPreference(requireContext(), "userID"))
      }

      R.id.txtViewLivePortal -> {
        val intent = Intent(context, ViewAllSubscriptionActivity::class.java)
        startActivityForResult(intent, Constant.REQUEST_PORTAL)
      }
      // Both shop routes, this one and btnAddShop, use REQUEST_ADD_CATEGORY, so returning from
      // either reloads the shop list.
      R.id.txtViewShop -> {
        val intent = Intent(context, ShopActivity::class.java)
        startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
      }
      R.id.txtViewChannel -> {
        val intent = Intent(context, NewChannelActivity::class.java)
        startActivityForResult(intent, Constant.REQUEST_CHANNEL)
      }

      R.id.btnAddChannel -> {
        val intent = Intent(activity, SeasonCategoryActivity::class.java)
        startActivityForResult(intent,Constant.REQUEST_CHANNEL)
      }

      R.id.btnAddLivePortal -> {
        val intent = Intent(activity, CreatePortalActivity::class.java)
        startActivityForResult(intent,Constant.REQUEST_PORTAL)
      }

      R.id.btnAddShop -> {
        val intent = Intent(activity, AddCategoryActivity::class.java)
        intent.putExtra("CategoryMode","add")
        startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
      }

      // The three "more" buttons open the same bottom sheet and differ only in the section
      // constant they pass.
      R.id.btnMoreChannel -> {
        showBottomSheet(Constant.CHANNEL)
      }
      R.id.btnMorePortal -> {
        showBottomSheet(Constant.PORTAL)
      }
      R.id.btnMoreShop -> {
        showBottomSheet(Constant.SHOP)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with the conditional registration in onCreateView. The fragment stays subscribed while
    // its view is destroyed and recreated.
    EventBus.getDefault().unregister(this)
  }

  /**
   * Default EventBus delivery runs on the posting thread. Only a non-empty string equal to
   * DASHBOARD_SETTING_CHANGE, ignoring case, reloads the sections. apiCalls rereads the "Hide ..."
   * preferences, so sections toggled in settings appear or vanish.
   */
  @Subscribe
  fun onEvent(str: String) {
    if (AppUtils.isStrNotNull(str)) {
      Logger.d("authenticate", "true")
      if (str.equals(Events.DASHBOARD_SETTING_CHANGE.toString(), true)) {
        apiCalls(false)
      }
    }
  }

  private fun openKeyBoard(view: RelativeLayout) {
    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInputFromWindow(view.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
  }

  /**
   * Loads every home section from its first page. isFirstCall only controls the loading shimmers,
   * so a reload keeps the current content on screen until the responses arrive.
   */
  fun apiCalls(isFirstCall: Boolean) {
    // Every page goes back to 1. The load-more flags are not reset here, but the first page-1
    // response that brings items sets each one true again.
    friendPageNo = 1
    portalPageNo = 1
    shopPageNo = 1
    channelPageNo = 1
    explorePageNo = 1
    if (isFirstCall) {
      startShimmer(shimmerHomeFriend)
      startShimmer(shimmerForYou)
    }
    // The portal section stays hidden until getPortalListApi sees a positive subscriber count,
    // because portals have no shimmer to show meanwhile.
    portalLay.visibility = View.GONE
    getFriendSuggestionList()

    // Friend suggestions and explore always load. Portals, shops and channels are skipped and
    // hidden when their preference is set.
    if(!PreferenceManager.getBooleanPreference(requireContext(),"Hide Live Portals")){
      getPortalListApi()
    }else{
      portalLay.visibility = View.GONE
    }


    if(!PreferenceManager.getBooleanPreference(requireContext(),"Hide Shops")) {
      if(isFirstCall){startShimmer(shimmerShop)}
      getPublicShopList()
    }else{
      shopLay.visibility = View.GONE
    }

    if(!PreferenceManager.getBooleanPreference(requireContext(),"Hide Channels")) {
      if(isFirstCall){startShimmer(shimmerChannel)}
      getPublicChannelList()
    }else{
      channelLay.visibility = View.GONE
    }
    // Explore reloads from page 1, which was reset above.
    getExploreList(false)
  }

  /**
   * The refresh spinner is stopped only by the explore callbacks.
   */
  private fun setSwipeToRefresh() {
    myHomeSwipe.setColorSchemeResources(R.color.colorAccent)
    myHomeSwipe.setOnRefreshListener {
      // Refresh reloads every section; the spinner stops when the explore response arrives.
      portalPageNo = 1
      apiCalls(false)
    }
  }

  /**
   * Each horizontal list requests its next page only while its load-more flag is true, and raises
   * the page number first. The requests go through the same loaders that apiCalls uses, which
   * append rather than clear once the page is past 1.
   */
  fun lazyLoading() {
    recyclerFriends.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
      override fun onLoadMore() {
        if (friendLoadMore) {
          friendPageNo++
          getFriendSuggestionList()
        }
      }
    })
    // The portal list pages like the other horizontal lists, from its own layout.
    recyclerPortal.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
      override fun onLoadMore() {
        if (portalLoadMore) {
          portalPageNo++
          getPortalListApi()
        }
      }
    })
    recyclerShop.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
      override fun onLoadMore() {
        if (shopLoadMore) {
          shopPageNo++
          getPublicShopList()
        }
      }
    })
    recyclerChannel.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
      override fun onLoadMore() {
        if (channelLoadMore) {
          channelPageNo++
          getPublicChannelList()
        }
      }
    })
    // Loads the next explore page once the scroll view reaches its bottom
    nsvHome.viewTreeObserver.addOnScrollChangedListener(object :
        ViewTreeObserver.OnScrollChangedListener {
      override fun onScrollChanged() {
        // diff is how far the content's bottom edge lies below the visible area. With a child
        // bottom of 3000, a viewport height of 1800 and scrollY 1200, diff is 0 and the next page
        // loads. At scrollY 1190, diff is 10 and nothing happens.
        val view = nsvHome.getChildAt(nsvHome.childCount - 1) as View
        val diff = view.bottom - (nsvHome.height + nsvHome.scrollY)
        if (diff == 0) {
          // The exploreLoading check keeps scroll events that fire during a pending request from
          // raising the page again.
          if (exploreLoadMore && !exploreLoading) {
            explorePageNo++
            getExploreList(true)
          }
        }
      }
    })
  }

  /**
   * Fetches one explore page. The isAdded check comes first because requireContext throws once the
   * fragment is detached.
   */
  private fun getExploreList(isLoaderInBottom: Boolean) {
    if (!isAdded) {
      return
    }
    exploreLoading = true
    val _hashData = LinkedHashMap<String, String?>()
    _hashData["AccessToken"] = AppUtils.getAccessToken(requireContext())
    _hashData["Page"] = "" + explorePageNo
    val call = ApiClient.getClient().create(APIInterface::class.java)
        .publicLivePortalList(_hashData)

    // Only page-1 calls are kept in apiRequestList.
    if (explorePageNo == 1) {
      apiRequestList!!.add(call)
    }
    RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
      // Runs on any completed response. The shimmer and the refresh spinner stop before the status
      // is checked.
      override fun onSuccess(
        fullResponse: String,
        status: Boolean,
        message: String
      ) {
        exploreLoading = false
        stopShimmer(shimmerForYou)
        myHomeSwipe.setRefreshing(false)

        if (status) {
          try {
            // Parsing happens before the page-1 clear. A malformed body throws into the empty
            // catch and leaves the shown items and the flag untouched.
            val dataObject = JSONObject(fullResponse)
            val models: ArrayList<HomeLivePublicPortalBean> =
                parseJSONObject(dataObject)
            if (explorePageNo == 1) {
              exploreList!!.clear()
              // Hides the bottom spinner when the first page is short. For example, 8 items hide
              // it and 20 leave it visible for paging.
              if (models.size <= 10) {
                progress1.visibility = View.INVISIBLE
              }
            }
            if (models != null && models.size > 0) {
              recyclerExplore.visibility = View.VISIBLE
              exploreList!!.addAll(models)
              exploreListAdapter.notifyDataSetChanged()
              exploreLoadMore = true
            } else {
              exploreLoadMore = false
              if (explorePageNo == 1) {
                recyclerExplore.visibility = View.GONE
              }
              progress1.visibility = View.INVISIBLE
            }
          } catch (e: JSONException) {
          }
        } else {
          // A failed status hides the grid only on page 1. Items from earlier pages stay.
          if (explorePageNo == 1) {
            recyclerExplore.visibility = View.GONE
          }
        }
      }

      // Reads Data.lstPublicVideos. A missing Data or array gives an empty list, which the caller
      // treats as the end of paging. Absent fields take the org.json opt defaults. The size fields
      // come from mediaHeight and mediaWidth.
      @Throws(JSONException::class)
      private fun parseJSONObject(dataObject: JSONObject?): ArrayList<HomeLivePublicPortalBean> {
        val dataModelList = ArrayList<HomeLivePublicPortalBean>()
        if (dataObject != null) {
          val dataDataObj = dataObject.optJSONObject("Data")
          val videoListArray = dataDataObj?.optJSONArray("lstPublicVideos") ?: return dataModelList
          val jsonArrayLengthLives = videoListArray.length()
          for (i in 0 until jsonArrayLengthLives) {
            val dataItemObj = videoListArray.optJSONObject(i)
            val listBean = HomeLivePublicPortalBean()
            listBean.userID = dataItemObj.optInt("UserID")
            listBean.portalID = dataItemObj.optInt("PortalID")
            listBean.portalName = dataItemObj.optString("PortalName")
            listBean.videoURL = dataItemObj.optString("VideoURL")
            listBean.thumbPortalVideo = dataItemObj.optString("ThumbPortalVideo")
            listBean.portalViewersCount = dataItemObj.optInt("PortalViewersCount")
            listBean.apiProfileImage = dataItemObj.optString("APIProfileImage")
            listBean.sessionType = dataItemObj.optString("SessionType")
            listBean.isStreamingCountinueForLive =
                dataItemObj.optBoolean("IsStreamingCountinueForLive")
            listBean.streamServer = dataItemObj.optString("StreamServer")
            listBean.streamDomain = dataItemObj.optString("StreamDomain")
            listBean.serverIp = dataItemObj.optString("ServerIp")
            listBean.viewCount = dataItemObj.optString("ViewCount")
            listBean.username = dataItemObj.optString("UserName")
            listBean.galleryId = dataItemObj.optInt("GalleryId")
            listBean.mediaUrl = dataItemObj.optString("MediaUrl")
            listBean.likeCountStr = dataItemObj.optString("LikeCountStr")
            listBean.type = dataItemObj.optInt("Type")
            listBean.mediaType = dataItemObj.optInt("MediaType")
            listBean.height = dataItemObj.optInt("mediaHeight")
            listBean.width = dataItemObj.optInt("mediaWidth")
            listBean.galleryPosition = dataItemObj.optInt("GalleryPosition")
            listBean.colorCode = dataItemObj.optString("colorCode")
            dataModelList.add(listBean)
          }
        }
        return dataModelList
      }

      // Only clears the in-flight flag, so scrolling can retry. The grid and spinner are left as
      // they are.
      override fun onException(exception: String) {
        super.onException(exception)
        exploreLoading = false
      }

      override fun onResponseError(message: String) {
        // The flag is cleared before the detach check, so a response arriving after detach still
        // unblocks paging.
        exploreLoading = false
        if (!isAdded || context == null) return
        myHomeSwipe.setRefreshing(false)
        if (explorePageNo == 1) {
          recyclerExplore.visibility = View.GONE
        }
      }

      override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable,
        isRequestCancel: Boolean
      ) {
        exploreLoading = false
        if (!isAdded || context == null) return
        myHomeSwipe.setRefreshing(false)
        // A cancelled call leaves the grid as it is. Other failures hide it only on page 1.
        if (!isRequestCancel) {
          if (explorePageNo == 1) {
            recyclerExplore.visibility = View.GONE
          }
        }
      }

      // Does not touch exploreLoading. An offline page 1 hides the grid.
      override fun isInternetConnected(isInternetConnected: Boolean) {
        if (!isAdded || context == null) return
        myHomeSwipe.setRefreshing(false)
        if (!isInternetConnected) {
          if (explorePageNo == 1) {
            recyclerExplore.visibility = View.GONE
          }
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if (!isAdded) {
          return
        }
        if (!isInternetFast) {
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }

  /**
   * Fetches one channel page with the current channelPageNo. Unlike explore and shops, the page-1
   * clear happens only when the page brings items. An empty page 1 hides the section but keeps the
   * old items in the list.
   */
  private fun getPublicChannelList() {
    val hashMap = LinkedHashMap<String, String?>()
    hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
    hashMap["Page"] = "" + channelPageNo

    val call = ApiClient.getClient().create(APIInterface::class.java)
        .listLatestSeasonCategory(hashMap)
    RetrofitHelper(requireContext() ).callAPI(call,
        object : RetrofitHelper.StringRequestHandler() {
          override fun onSuccess(
            fullResponse: String,
            status: Boolean,
            message: String
          ) {
            // Stopped on every response, including failed ones and later pages. Only the first
            // stop has a visible effect.
            stopShimmer(shimmerChannel)
            if (status) {
              try {
                val dataObject = JSONObject(fullResponse)
                val channelCategories: java.util.ArrayList<SeasonCategoryModel> =
                    parseJSONObject(dataObject)
                if (channelCategories != null && channelCategories.size > 0) {
                  if (channelPageNo == 1) {
                    channelCategoryList!!.clear()
                  }
                  channelLay.visibility = View.VISIBLE
                  channelCategoryList!!.addAll(channelCategories)
                  channelListAdapter.notifyDataSetChanged()
                  channelLoadMore = true
                } else {
                  channelLoadMore = false
                  if (channelPageNo == 1) {
                    channelLay.visibility = View.GONE
                  }
                }
              } catch (e: JSONException) {
              }
            } else {
              // A failed status hides the section on any page, not only page 1.
              channelLay.visibility = View.GONE
            }
          }

          // Reads Data.category_list. If either is missing, an empty list comes back, which ends
          // paging and hides the section on page 1.
          @Throws(JSONException::class)
          private fun parseJSONObject(dataObject: JSONObject?): ArrayList<SeasonCategoryModel> {
            val dataModelList = java.util.ArrayList<SeasonCategoryModel>()
            if (dataObject != null) {
              val dataDataObj = dataObject.optJSONObject("Data")
              val categoryArray = dataDataObj?.optJSONArray("category_list")
              if (categoryArray != null) {
                val jsonArrayLengthLives = categoryArray.length()
                for (i in 0 until jsonArrayLengthLives) {
                  val categoryObj = categoryArray.optJSONObject(i)
                  val dataModel = SeasonCategoryModel()
                  dataModel.categoryId = categoryObj.optInt("CategoryId")
                  dataModel.categoryName = categoryObj.optString("CategoryName")
                  dataModel.categoryMode = categoryObj.optString("CategoryMode")
                  dataModel.categoryDescription = categoryObj.optString("CategoryDescription")
                  dataModel.coverImage = categoryObj.optString("CoverImage")
                  dataModel.colorCode = (categoryObj.optString("colorCode"))
                  dataModelList.add(dataModel)
                }
              }
            }
            return dataModelList
          }

          override fun onResponseError(message: String) {
            if (!isAdded || context == null) {
              return
            }
            if (channelPageNo == 1) {
              channelLay.visibility = View.GONE
            }
          }

          // This handler takes two parameters, so a cancelled call is treated like any other
          // failure.
          override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
          ) {
            if (!isAdded || context == null) {
              return
            }
            if (channelPageNo == 1) {
              channelLay.visibility = View.GONE
            }
          }

          // Only the offline case is handled, and only while still attached.
          override fun isInternetConnected(isInternetConnected: Boolean) {
            if (!isInternetConnected) {
              if (!isAdded || context == null) {
                return
              }
              if (channelPageNo == 1) {
                channelLay.visibility = View.GONE
              }
            }
          }

          override fun isInternetFast(isInternetFast: Boolean) {
            super.isInternetFast(isInternetFast)
            if (!isAdded) {
              return
            }
            if (!isInternetFast) {
              showToast(getString(R.string.internetIsSlow))
            }
          }
        },
    )
  }

  /**
   * Shop pages go through ShopCategoryListAPI, which delivers an already parsed list. The own user
   * id is sent as FriendId along with a fixed Type.
   */
  private fun getPublicShopList() {
    val hashMap = LinkedHashMap<String, String>()
    hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
    hashMap["FriendId"] = "${PreferenceManager.getIntPreference(requireContext(),"userID")}"
    hashMap["Page"] = "" + shopPageNo
    hashMap["Type"] = "2"

    // Subtracting the key builds a new map without AccessToken, so the token never reaches the
    // log.
    Logger.e(TAG,"CategoryList hashmap ::: "+ (hashMap - "AccessToken"))

    ShopCategoryListAPI.getShopCategoryList(requireContext(),hashMap, object :
      ShopCategoryListAPI.StringRequestHandler() {
      override fun onSuccess(
        fullResponse: String,
        status: Boolean,
        message: String,
        list: List<ShopCategoryListBean>
      ) {
        stopShimmer(shimmerShop)

        // On page 1 the list is cleared before the emptiness check, so an empty first page leaves
        // both the list and the section empty.
        if (status) {
          if (shopPageNo == 1) {
            shopCategoryList!!.clear()
          }
          if (list.isNotEmpty()) {
            shopLay.visibility = View.VISIBLE
            shopCategoryList!!.addAll(list)
            shopLoadMore = true
            shopListAdapter.notifyDataSetChanged()
          } else {
            shopLoadMore = false
            if (shopPageNo == 1) {
              shopLay.visibility = View.GONE
            }
          }
        } else {
          // A failed status hides the section on any page.
          shopLay.visibility = View.GONE
        }
      }

      override fun onResponseError(message: String) {
        if (!isAdded || context == null) return
        if (shopPageNo == 1) {
          shopLay.visibility = View.GONE
        }
      }

      override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable
      ) {
        if (!isAdded || context == null) return
        if (shopPageNo == 1) {
          shopLay.visibility = View.GONE
        }
      }

      override fun isInternetConnected(isInternetConnected: Boolean) {
        // Hides any shared progress dialog whenever connectivity is reported, whether online or
        // not.
        AppUtils.hideProgressDialog()
        if (!isInternetConnected) {
          if (!isAdded || context == null) return
          if (shopPageNo == 1) {
            shopLay.visibility = View.GONE
          }
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if (!isAdded) {
          return
        }
        if (!isInternetFast) {
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }


  /**
   * Fetches one page of subscribed portals. Every call is kept in apiRequestList when that list
   * exists.
   */
  private fun getPortalListApi() {
    val hashMap = LinkedHashMap<String, String>()
    hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
    hashMap["Page"] = "" + portalPageNo
    val call = ApiClient.getClient().create(APIInterface::class.java)
        .subScribedVideoList(hashMap)
    if (apiRequestList != null) {
      apiRequestList!!.add(call)
    }
    RetrofitHelper(requireContext() ).callAPI(call, object :
      RetrofitHelper.StringRequestHandler() {
      override fun onSuccess(
        fullResponse: String,
        status: Boolean,
        message: String
      ) {
        if (status) {
          try {
            val dataObject = JSONObject(fullResponse)
            // getJSONObject throws when Data is missing. The catch then leaves the section in the
            // hidden state set by apiCalls.
            val dataDataObject = dataObject.getJSONObject("Data")
            val subscribersCount =
              dataDataObject.optInt("SubcribersCount")
            // A zero or missing subscriber count hides the section. It does not touch the list or
            // portalLoadMore.
            if (subscribersCount <= 0) {

              portalLay.visibility = View.GONE

            } else {
              portalLay.visibility = View.VISIBLE
              val modals = parseJSONObject(dataDataObject)
              // Page 1 clears before the emptiness check, so an empty first page hides the section
              // with an empty list.
              if (portalPageNo == 1) {
                livePortalLists!!.clear()
              }
              if (modals.size > 0) {
                portalLay.visibility = View.VISIBLE
                livePortalLists!!.addAll(modals)
                livePortalListAdapter.notifyDataSetChanged()
                portalLoadMore = true
              } else {
                portalLoadMore = false
                if (portalPageNo == 1) {
                  portalLay.visibility = View.GONE
                }
              }
            }
          } catch (e: JSONException) {
          }
        } else {
          // A failed status hides the section on any page while the fragment is attached.
          if (!isAdded || context == null) return
          portalLay.visibility = View.GONE
        }
      }

      // Reads lstPublicVideos directly from the Data object passed in, not from the top level. A
      // missing array gives an empty list.
      private fun parseJSONObject(dataObject: JSONObject?): ArrayList<PublicPortalModal> {
        val dataModelList = ArrayList<PublicPortalModal>()
        if (dataObject != null) {
          val videoListArray = dataObject.optJSONArray("lstPublicVideos")
          if (videoListArray != null) {
            val jsonArrayLengthLives = videoListArray.length()
            for (i in 0 until jsonArrayLengthLives) {
              val dataItemObj = videoListArray.optJSONObject(i)
              val listBean = PublicPortalModal()
              listBean.portalID = (dataItemObj.optInt("PortalID"))
              listBean.portalName = (dataItemObj.optString("PortalName"))
              listBean.portalViewersCount = (dataItemObj.optInt("PortalViewersCount"))
              listBean.videoURL = (dataItemObj.optString("VideoURL"))
              listBean.userId = (dataItemObj.optInt("UserID"))
              listBean.userProfileImage = (dataItemObj.optString("APIProfileImage"))
              listBean.thumbPortalVideo = (dataItemObj.optString("ThumbPortalVideo"))
              listBean.viewCount = (dataItemObj.optString("ViewCount"))
              listBean.colorCode = (dataItemObj.optString("colorCode"))
              dataModelList.add(listBean)
            }
          }
        }
        return dataModelList
      }

      override fun onResponseError(message: String) {
        if (!isAdded || context == null) return
        if (portalPageNo == 1) {
          portalLay.visibility = View.GONE
        }
      }

      override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable,
        isRequestCancel: Boolean
      ) {
        if (!isAdded || context == null) return
        // A cancelled call leaves the section as it is. Other failures hide it only on page 1.
        if (!isRequestCancel) {
          if (portalPageNo == 1) {
            portalLay.visibility = View.GONE
          }
        }
      }

      override fun isInternetConnected(isInternetConnected: Boolean) {
        if (!isAdded || context == null) return
        if (!isInternetConnected) {
          if (portalPageNo == 1) {
            portalLay.visibility = View.GONE
          }
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if (!isAdded) {
          return
        }
        if (!isInternetFast) {
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }

  /**
   * Fetches one page of friend suggestions. Every call is kept in apiRequestList when that list
   * exists.
   */
  private fun getFriendSuggestionList(){
    val map = HashMap<String,String>()
    map["AccessToken"] = AppUtils.getAccessToken(requireContext())
    map["Page"] = "${friendPageNo}"

    val call = ApiClient.getClient().create(APIInterface::class.java)
        .friendSuggestionList(map)
    if(apiRequestList != null){
      apiRequestList!!.add(call)
    }

    RetrofitHelper(requireContext()).callAPI(call,object : RetrofitHelper.StringRequestHandler(){
      override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        stopShimmer(shimmerHomeFriend)
        if(status){
          try {
            val dataObject = JSONObject(fullResponse)
            val modals = parseJSONObject(dataObject)

            // The page-1 clear happens only when items arrive. An empty page 1 hides the section
            // but keeps the old items in the list.
            if(modals.isNotEmpty()){
              if(friendPageNo == 1){
                friendPortalList!!.clear()
              }
              friendLay.visibility = View.VISIBLE
              friendPortalList!!.addAll(modals)
              friendPortalAdapter.notifyDataSetChanged()
              friendLoadMore = true
            }else{
              friendLoadMore = false
              if(friendPageNo==1){
                friendLay.visibility = View.GONE
              }
            }
          }catch (e : JSONException){}
        }else{
          // A failed status hides the section on any page.
          friendLay.visibility = View.GONE
        }

      }
      // Reads Data.SuggestionList. The view type of each suggestion is fixed when it is parsed,
      // from expandedView at that moment.
      @Throws(JSONException::class)
      private fun parseJSONObject(jsonObject: JSONObject?): ArrayList<FriendSuggestionBean> {
        val dataModelList = ArrayList<FriendSuggestionBean>()
        if (jsonObject != null) {
          val dataDataObj = jsonObject.optJSONObject("Data")
          val suggestionArray = dataDataObj.optJSONArray("SuggestionList")
          if (suggestionArray != null) {
            val jsonArrayLengthLives = suggestionArray.length()
            for (i in 0 until jsonArrayLengthLives) {
              val suggestionObj = suggestionArray.optJSONObject(i)
              val listBean = FriendSuggestionBean()

              listBean.userId = suggestionObj.optInt("UserId")
              listBean.userName = suggestionObj.optString("UserName")
              listBean.profileImage = suggestionObj.optString("ProfileImage")

              listBean.vieType = if(expandedView){FriendSuggestionBean.VIEW_EXPANDED}
              else{FriendSuggestionBean.VIEW_INITIAL}

              dataModelList.add(listBean)
            }
          }
        }
        return dataModelList
      }
      override fun onResponseError(message: String) {
        if(!isAdded ||context == null){return}
        if (friendPageNo == 1) {
          friendLay.visibility = View.GONE
        }
      }

      override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable,
        isRequestCancel: Boolean
      ) {
        if(!isAdded ||context == null){return}
        if (friendPageNo == 1) {
          friendLay.visibility = View.GONE
        }
      }

      override fun isInternetConnected(isInternetConnected: Boolean) {
        if(!isAdded ||context == null){return}
        // Offline on page 1 shows a toast. The section keeps its visibility.
        if(!isInternetConnected){
          if(friendPageNo==1){
            showToast(getString(R.string.noInternetConnection))
          }
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if(!isAdded){return}
        if(!isInternetFast){
          showToast(getString(R.string.internetIsSlow))
        }
      }

    })
  }

  /**
   * Each tap builds a new sheet for the given section. The shared callback is attached right after
   * show is requested.
   */
  private fun showBottomSheet(fromView: Int){
    val bottomSheet = BottomSheetHideView(fromView)
    bottomSheet.show(activity!!.supportFragmentManager, bottomSheet.tag)
    bottomSheet.setCallback(callback)
  }

  /*--------Friend Suggestion API calls----------------*/
  fun gotoUserProfileActivity(userId : String){
    // The profile counts as a friend's whenever the id differs from the stored own id. The screen
    // is started through the activity with code 204, the code that onActivityResult answers by
    // reloading everything.
    val intent = Intent(context, UserProfileActivity::class.java)
    val isFriendProfile = userId != "${PreferenceManager.getIntPreference(requireContext(),"userID")}"

    intent.putExtra("isFriendProfile",isFriendProfile)
    intent.putExtra("UserID",userId)
    activity!!.startActivityForResult(intent,204)
  }

  /** Joins a live portal as the explore list does: point at its servers, then accept. */
  fun initGotoPlayLivePortal(model: HomeLivePublicPortalBean?, from: String) {
    // A null model does nothing. A stream server is set only when one is given, while the dynamic
    // server is set from serverIp every time. Then the portal is joined through the accept
    // request.
    if (model == null) return
    AppUtils.setDynemicServer(model.serverIp)
    if (model.streamServer.isNotEmpty()) AppUtils.setStreamServer(model.streamServer, model.streamDomain)
    callAcceptRejectPortal(model.portalName, model.portalID.toString())
  }

  fun shareLiveEventPost(portalId: Int) {
    // The share screen receives a VideoBean that carries only the portal id.
    startActivityForResult(Intent(activity, SharePortalActivity::class.java)
      .putExtra(Constant.INTENT_KEY_VIDEO_BEAN, VideoBean().apply { portalID = portalId }), Constant.SHARE_PORTAL_ACTIVITY_RESULT_CODE)
  }

  fun cancelUserFromSuggestionListApi(friendId : Int,position: Int){
    val hashMap = HashMap<String, String>()
    hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
    hashMap["SuggestedId"] = "$friendId"
    // The progress dialog stays up until a callback hides it. An offline report hides it, but a
    // slow-network report does not.
    AppUtils.showProgress(requireContext())
    val call = ApiClient.getClient().create(APIInterface::class.java)
        .removeFromFriendSuggestion(hashMap)


    RetrofitHelper(requireContext() ).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
      override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        AppUtils.hideProgressDialog()

        if(status){
          // Removes the row at the position captured when the user tapped. A status of false
          // leaves the list unchanged and shows no message.
          friendPortalList!!.removeAt(position)
          friendPortalAdapter.notifyDataSetChanged()
        }
      }

      override fun onResponseError(message: String) {
        AppUtils.hideProgressDialog()
        showToast(resources.getString(R.string.ADMIN_ERROR))
      }

      override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable
      ) {
        AppUtils.hideProgressDialog()
        showToast(resources.getString(R.string.ADMIN_ERROR))
      }

      override fun isInternetConnected(isInternetConnected: Boolean) {
        if(!isInternetConnected){
          AppUtils.hideProgressDialog()
          showToast(resources.getString(R.string.noInternetConnection))
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if(!isAdded){return}
        if(!isInternetFast){
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }

  /**
   * Always sends "accept" for the portal. On success it opens ViewerActivityRTMP, passing the
   * session settings read from Data together with the name and id it was given.
   */
  fun callAcceptRejectPortal(portalName : String, portalId: String){
    val cmdMap = HashMap<String, String?>()
    cmdMap["RequestType"] = "accept"
    cmdMap["PortalID"] = "$portalId"
    cmdMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
    AppUtils.showProgress(requireContext())

    AcceptRejectPortalAPI.callAcceptRejectPortal(requireContext(), cmdMap, object : StringRequestHandler() {
      override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        AppUtils.hideProgressDialog()
        // The progress dialog is hidden before the attach check, so it closes even when the
        // fragment is gone.
        if (!isAdded) return
        if (status) {
          try {
            val jsonObject = JSONObject(fullResponse)
            // A missing Data object throws into the empty catch, and no viewer opens.
            val dataObject = jsonObject.getJSONObject("Data")
            val isOne2OnePrivate = dataObject.optBoolean("isOne2OnePrivate")
            val isChatEnable = dataObject.optBoolean("IsChatOn")
            val sessionType = dataObject.optString("SessionType")
            val subsDeviceType = dataObject.optString("DeviceType")
            val subsVariationNo = dataObject.optString("VariationNo")
            val subsDisplayPIP = dataObject.optBoolean("displayPIP")
            val portalCreator = dataObject.optString("PortalCreator")
            val intent =Intent(context, ViewerActivityRTMP::class.java)
            intent.putExtra("sPresenterName", portalName)
            intent.putExtra("portalId", portalId)
            intent.putExtra("isOne2one", isOne2OnePrivate)
            intent.putExtra("isChatEnable", isChatEnable)
            intent.putExtra("SessionType", sessionType)
            intent.putExtra("DeviceType", subsDeviceType)
            intent.putExtra("VariationNo", subsVariationNo)
            intent.putExtra("displayPIP", subsDisplayPIP)
            intent.putExtra("UserName", portalCreator)
            startActivity(intent)
          } catch (e: JSONException) {
          }
        } else {
          // A refused request shows the server's message.
          showToast(message)
        }
      }

      override fun onException(exception: String) {
        super.onException(exception)
        AppUtils.hideProgressDialog()
        if(!isAdded){return}
        showToast(resources.getString(R.string.ADMIN_ERROR))
      }

      override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        super.onFailure(call, t)
        AppUtils.hideProgressDialog()
      }

      override fun onResponseError(exception: String) {
        super.onResponseError(exception)
        AppUtils.hideProgressDialog()
      }

      override fun isInternetConnected(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
          AppUtils.hideProgressDialog()
          if(!isAdded){return}
          showToast(resources.getString(R.string.noInternetConnection))
        }
      }

      override fun isInternetFast(isInternetFast: Boolean) {
        super.isInternetFast(isInternetFast)
        if (!isAdded) {
          return
        }
        if (!isInternetFast) {
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }

  /**
   * Sends or withdraws a friend request for the user at position. On success it updates only that
   * row.
   */
  fun sendFriendRequestAPI(friendId: Int,position: Int,isFromPortal: Boolean,requestType : Int){
    val sendReqData = LinkedHashMap<String, String?>()
    sendReqData["FriendID"] = "$friendId"
    sendReqData["AccessToken"] = AppUtils.getAccessToken(requireContext())
    sendReqData["Type"] = "$requestType"    // 1 sends the request, 2 cancels it
    Logger.e(TAG,"friend req hashmap " + (sendReqData - "AccessToken"))

    AppUtils.showProgress(requireContext())

    val call = ApiClient.getClient().create(APIInterface::class.java)
        .sendFriendRequest(sendReqData)

    RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
      override fun onSuccess(fullResponse: String, statusCode: Boolean, message: String) {
        AppUtils.hideProgressDialog()

        // For example, type 1 at position 4 marks item 4 as sent and rebinds only row 4. A status
        // of false changes nothing.
        if(statusCode){
          if(requestType == 2){
            friendPortalList!![position].isRequestSent = false
          }else{ friendPortalList!![position].isRequestSent = true}

          friendPortalAdapter.notifyItemChanged(position)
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
        if(!isAdded){
          return
        }
        if(!isInternetFast){
          showToast(getString(R.string.internetIsSlow))
        }
      }
    })
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Each branch reloads only the section the returning screen could have changed, using that
    // section's current page number. Code 204, from the profile screen, reloads every section and
    // the avatar.
    if(requestCode== Constant.REQUEST_ADD_CATEGORY){
      getPublicShopList()
    }else if(requestCode== Constant.REQUEST_CHANNEL){
      getPublicChannelList()
    }else if(requestCode== Constant.REQUEST_PORTAL){
      getPortalListApi()
    }else if(requestCode== 204){
      apiCalls(false)
      setUIData()
    }
  }

  /**
   * Shows the placeholder and starts its animation.
   */
  private fun startShimmer(shimmer: ShimmerFrameLayout) {
    shimmer.startShimmer()
    shimmer.visibility = View.VISIBLE
  }

  /**
   * Stops the animation and removes the placeholder from layout.
   */
  private fun stopShimmer(shimmer: ShimmerFrameLayout) {
    shimmer.stopShimmer()
    shimmer.visibility = View.GONE
  }

  override fun onResume() {
    super.onResume()
    // Redraws the avatar each time the fragment becomes active again.
    setUIData()
  }
}
