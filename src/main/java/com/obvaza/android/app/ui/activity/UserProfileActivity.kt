/*
 * Shows a profile screen for either the signed-in user or another user; which one is decided by
 * comparing the UserID extra with the stored user id. onCreate wires the views, pager and tabs,
 * paints any cached own-profile JSON, and then requests fresh details from the server. Each
 * successful response passes through parseJsonObject, which fills the header, caches own-profile
 * fields and repaints the follow, friend and call controls. The fields friendFlag, isFollowing,
 * isBlocked and isPrivate are written by that parse and by the success callbacks of the follow,
 * friend and block requests; the button helpers read them to redraw. Own profiles get five tabs
 * and a floating add menu, while other profiles get three tabs and a report/block popup.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AcceptFriendRequestAPI
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.api.GetFriendNotificationIdAPI
import com.obvaza.android.app.api.RemovePortalFriendAPI
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.kt.channel.SeasonCategoryListFragment
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.CustomCalViewActivity
import com.obvaza.android.app.newdesign.ui.activity.EditProfileActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.SettingActivity
import com.obvaza.android.app.newdesign.ui.activity.UserInfoActivity
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.ui.fragment.NewAlbumListFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewUserPortalList
import com.obvaza.android.app.newdesign.ui.fragment.UserGalleryListFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.URLSpanNoUnderline
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.ColorGenerator
import com.obvaza.android.app.utils.widget.TextDrawable
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Acts as its own listener for the floating label menu (both label and icon clicks) and for app
 * bar offset changes, which drive the header title and the shared swipe-to-refresh flag.
 */
class UserProfileActivity : ParentActivity(), RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Any>, AppBarLayout.OnOffsetChangedListener {
    /**
     * Holds the pager pages in tab order. setupViewPager fills it through TabAdapter.addFragment,
     * and TabAdapter.instantiateItem replaces entries with the fragment instances actually
     * attached. In friend mode, index 1 is the albums page, which parseJsonObject updates with the
     * friend flag.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private lateinit var backBtn: ImageView
    private lateinit var tvHeader: TextView
    private lateinit var settingBtn: ImageView
    private lateinit var menuBtn: ImageView
    private lateinit var shareBtn: ImageView
    private lateinit var coverPic: ImageView
    private lateinit var profileImage: ImageView
    private lateinit var appbar: AppBarLayout

    private lateinit var callLayout: LinearLayout
    private lateinit var audioCallBtn: ImageView
    private lateinit var videoCallBtn: ImageView
    private lateinit var chatBtn: ImageView

    private lateinit var editBtn: ImageView
    private lateinit var shopBtn: ImageView
    private lateinit var calendarBtn: ImageView

    private lateinit var txtDisplayName: TextView
    private lateinit var txtUserName: TextView
    private lateinit var txtLocation: TextView
    private lateinit var txtFollowers: TextView
    private lateinit var txtUserInfo: TextView
    private lateinit var txtBiography: ReadMoreTextView
    private lateinit var otherUserLay: LinearLayout
    private lateinit var txtBtnFollow: TextView
    private lateinit var txtBtnRequest: TextView

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabOne: TextView
    private lateinit var tabTwo: TextView
    private lateinit var tabThree: TextView
    private lateinit var tabFour: TextView
    private lateinit var tabFive: TextView

    private lateinit var shimmerLayout: ShimmerFrameLayout

    /**
     * These fields hold the most recently parsed profile values and stay null until the first
     * parse. The chat, call and local-friend paths read displayName and strProfile with !!, so
     * they require a profile to have loaded first.
     */
    private var displayName: String? = null
    private var strProfile: String? = null
    private var strCover: String? = null
    /**
     * Kept as decimal text: parseJsonObject writes it from an int, and followClick parses it to
     * add or subtract one.
     */
    private var followers: String? = null
    private var biography: String? = null
    private var userName: String? = null
    private var userId: String? = null
    private var isFollowing = false
    private var isFriendRejected = false
    private var isPrivate = false
    private var isBlocked = false
    /**
     * Relationship code read from the server's "isFriend" field and changed locally after friend
     * requests succeed. It picks the friend button state, call visibility and private-profile
     * hiding; a value of 2 means the users are friends.
     */
    private var friendFlag = 0

    /**
     * Id of the profile being shown, kept as text. It is sent with every request, and several
     * paths parse it to an int, so it is expected to hold digits.
     */
    private lateinit var friendId: String
    /**
     * True when the shown profile is not the signed-in user's. It is fixed in getIntentData before
     * any views are set up and selects the tab set, the menu kind, and whether data is cached to
     * preferences.
     */
    private var isFriendProfile = false

    /**
     * Value of the "Add From" extra. On the user's own profile, setUIData uses it to choose which
     * tab opens first.
     */
    private var fromView = 0
    private lateinit var rFabHelper: RapidFloatingActionHelper
    private lateinit var rapidFloatingLay: RapidFloatingActionLayout
    private lateinit var rapidFloatingBtn: RapidFloatingActionButton
    private lateinit var adapter: TabAdapter
    private lateinit var mainLayout: RelativeLayout

    /**
     * Value of the Constant.FROMVIEW extra. The back button checks it to choose between returning
     * a result and opening the home screen.
     */
    private var redirectionFrom = 0

    var isFingerGiven = false

    /**
     * Order matters here. getIntentData must run before initUIView, because setupViewPager and
     * setUpTab read friendId and isFriendProfile. setUIData must run after initUIView, because
     * setUI colors the tab views that setUpTab inflates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_user_profile)
        getIntentData()
        initUIView()
        registerForClickEvent()
        setUIData()
        startShimmer(shimmerLayout)
        // Cached own-profile data is painted first so the screen is not empty. The network reply
        // then overwrites it through the same parse.
        getMyProfileDataFromPreference()
        getUserProfileDetails()
    }

    /**
     * Registers the app bar listener, which onPause removes again, and reloads the profile each
     * time the screen resumes. This includes the resume that directly follows onCreate, so both
     * calls issue the request.
     */
    override fun onResume() {
        super.onResume()
        appbar.addOnOffsetChangedListener(this)
        getUserProfileDetails()
    }

    override fun onPause() {
        super.onPause()
        appbar.removeOnOffsetChangedListener(this)
    }

    /**
     * Reads the launch extras. When there are no extras, every field keeps its default and
     * friendId stays unassigned.
     */
    fun getIntentData() {
        val extras = intent.extras
        if (extras != null) {
            // getString returns a nullable value, so a missing UserID key turns into the text
            // "null" here.
            friendId = extras.getString("UserID").toString()
            isFriendProfile = extras.getBoolean("isFriendProfile")
            // The boolean extra read above is overwritten by a direct comparison. For example,
            // with a stored userID of 42, friendId "42" gives false (own profile), while "57"
            // gives true.
            isFriendProfile = !friendId.equals("" + PreferenceManager.getIntPreference(this, "userID"))
            if (extras.containsKey("Add From")) {
                fromView = extras.getInt("Add From")
            }
            if (extras.containsKey(Constant.FROMVIEW)) {
                redirectionFrom = extras.getInt(Constant.FROMVIEW)
            }
        }
    }

    /**
     * Looks up every view and then builds the pager. setupViewPager has to come before setUpTab,
     * because setupWithViewPager creates the tabs that setUpTab fills with custom views.
     */
    override fun initUIView() {
        super.initUIView()
        mainLayout = findViewById<View>(R.id.mainLayout) as RelativeLayout
        shimmerLayout = findViewById(R.id.shimmerLayout)
        backBtn = findViewById(R.id.backBtn)
        tvHeader = findViewById(R.id.tvHeader)
        settingBtn = findViewById(R.id.settingBtn)
        menuBtn = findViewById(R.id.menuBtn)
        shareBtn = findViewById(R.id.shareBtn)
        coverPic = findViewById(R.id.coverPic)
        profileImage = findViewById(R.id.profileImage)
        appbar = findViewById(R.id.appbar)

        callLayout = findViewById(R.id.callLayout)
        audioCallBtn = findViewById(R.id.audioCallBtn)
        videoCallBtn = findViewById(R.id.videoCallBtn)
        chatBtn = findViewById(R.id.chatBtn)

        editBtn = findViewById(R.id.editBtn)
        shopBtn = findViewById(R.id.shopBtn)
        calendarBtn = findViewById(R.id.calendarBtn)

        txtDisplayName = findViewById(R.id.txtDisplayName)
        txtUserName = findViewById(R.id.txtUserName)
        txtLocation = findViewById(R.id.txtLocation)
        txtFollowers = findViewById(R.id.txtFollowers)
        txtBiography = findViewById(R.id.txtBiography)
        txtUserInfo = findViewById(R.id.txtUserInfo)
        otherUserLay = findViewById(R.id.otherUserLay)
        txtBtnFollow = findViewById(R.id.txtBtnFollow)
        txtBtnRequest = findViewById(R.id.txtBtnRequest)

        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)

        rapidFloatingLay = findViewById(R.id.rapidFloatingLay)
        rapidFloatingBtn = findViewById(R.id.rapidFloatingBtn)
        setupViewPager()
        setUpTab()
    }

    /**
     * Every listed view routes through onClick in this class. Tab selection only recolors the
     * custom tab labels; the TabLayout itself handles the page change.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn.setOnClickListener(this)
        settingBtn.setOnClickListener(this)
        shopBtn.setOnClickListener(this)
        calendarBtn.setOnClickListener(this)
        coverPic.setOnClickListener(this)
        profileImage.setOnClickListener(this)
        chatBtn.setOnClickListener(this)
        videoCallBtn.setOnClickListener(this)
        audioCallBtn.setOnClickListener(this)
        editBtn.setOnClickListener(this)
        menuBtn.setOnClickListener(this)
        shareBtn.setOnClickListener(this)
        txtUserInfo.setOnClickListener(this)

        txtBtnFollow.setOnClickListener(this)
        txtBtnRequest.setOnClickListener(this)
        txtFollowers.setOnClickListener(this)

        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position: Int = tabLayout.getSelectedTabPosition()
                setUI(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Picks the starting tab and shows the controls for the current mode. The share button is
     * hidden in both modes.
     */
    override fun setUIData() {
        super.setUIData()
        shareBtn.visibility = View.GONE
        if (!isFriendProfile) {
            // On the user's own profile the tab order is Portals, Gallery, Albums, Shop, Channel,
            // so fromView 1, 2, 3 and 4 open Albums, Shop, Channel and Gallery. Any other value
            // leaves the pager on its default page without recoloring a tab.
            when (fromView) {
                0 -> {
                    setUI(0)
                }
                1 -> {
                    setUI(2)
                    tabLayout.setScrollPosition(2, 0f, true)
                    viewPager.setCurrentItem(2)
                }
                2 -> {
                    setUI(3)
                    tabLayout.setScrollPosition(3, 0f, true)
                    viewPager.setCurrentItem(3)
                }
                3 -> {
                    setUI(4)
                    tabLayout.setScrollPosition(4, 0f, true)
                    viewPager.setCurrentItem(4)
                }
                4 -> {
                    setUI(1)
                    tabLayout.setScrollPosition(1, 0f, true)
                    viewPager.setCurrentItem(1)
                }
            }
        } else {
            setUI(0)
        }
        if (!isFriendProfile) {
            menuBtn.visibility = View.GONE
            settingBtn.visibility = View.VISIBLE
            editBtn.visibility = View.VISIBLE
            chatBtn.visibility = View.GONE
            callLayout.visibility = View.GONE
            rapidFloatingLay.visibility = View.VISIBLE
            calendarBtn.visibility = View.VISIBLE
            shopBtn.visibility = View.VISIBLE
            // The floating menu is built only here, so rFabHelper is initialized only on the
            // user's own profile. That is also the only mode in which the floating menu is
            // visible.
            setFloatingButton()
        } else {
            menuBtn.visibility = View.VISIBLE
            settingBtn.visibility = View.GONE
            editBtn.visibility = View.GONE
            calendarBtn.visibility = View.GONE
            shopBtn.visibility = View.GONE
            rapidFloatingLay.visibility = View.GONE
        }
    }

    /**
     * Restores the signed-in user's last stored profile response, which storeMyProfileData saved.
     * It does nothing for other users' profiles or when nothing is stored; bad JSON is ignored.
     */
    private fun getMyProfileDataFromPreference() {
        // The shimmer started in onCreate is stopped before any data check, so it also disappears
        // when no cached data exists.
        stopShimmer(shimmerLayout)
        if (!isFriendProfile) {
            val myProfileData = PreferenceManager.getStringPreference(this, "userProfileData")
            if (AppUtils.isStrNotNull(myProfileData)) {
                stopShimmer(shimmerLayout)
                try {
                    val jsonObject = JSONObject(myProfileData)
                    val dataJsonObject = jsonObject.optJSONObject("Data")
                    // The false flag skips writing image and biography preferences again, because
                    // this data came from preferences in the first place.
                    parseJsonObject(dataJsonObject, false)
                } catch (ignored: JSONException) {
                }
            }
        }
    }

    /**
     * Highlights the label at the given position with the accent color and dims the others. The
     * own-profile branch colors five tabs and the friend branch colors three.
     */
    private fun setUI(position: Int) {
        if (!isFriendProfile) {
            if (position == 0) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFour.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFive.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else if (position == 1) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFour.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFive.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else if (position == 2) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabFour.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFive.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else if (position == 3) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFour.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabFive.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFour.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabFive.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            }
        } else {
            if (position == 0) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else if (position == 1) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            } else if (position == 2) {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            } else {
                tabOne.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabTwo.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
                tabThree.setTextColor(ContextCompat.getColor(this, R.color.color_off_colorAccent))
            }
        }
    }

    /**
     * Dispatches clicks by view id. The base class's onClick runs first, before the switch.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> {
                // When the screen was opened from a notification, back opens the home screen at
                // view 0 and closes this one. Otherwise it closes with RESULT_OK and an empty
                // intent.
                if (redirectionFrom != 0 && redirectionFrom == Constant.FROM_NOTIFICATION_VIEW){
                    val intent = Intent(this@UserProfileActivity, NewHomeActivity::class.java)
                    intent.putExtra("fromView", 0)
                    startActivity(intent)
                    finish()
                } else {
                    val intent=Intent()
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

            R.id.settingBtn -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }

            // The cover and profile images open full-screen only when a URL was parsed. Before the
            // first load, or when the URL is empty, a toast is shown instead.
            R.id.coverPic ->
                if (AppUtils.isStrNotNull(strCover)) {
                    val intentCover = Intent(this, PhotoZoomActivity::class.java)
                    intentCover.putExtra("filePath", strCover)
                    intentCover.putExtra("title", displayName)
                    startActivity(intentCover)
                } else {
                    showToast(resources.getString(R.string.coverNotFound))
                }

            R.id.profileImage ->
                if (AppUtils.isStrNotNull(strProfile)) {
                    val intentProfile = Intent(this, PhotoZoomActivity::class.java)
                    intentProfile.putExtra("filePath", strProfile)
                    intentProfile.putExtra("title", displayName)
                    startActivity(intentProfile)
                } else {
                    showToast(resources.getString(R.string.profileNotFound))
                }

            // The result code of this request is checked in onActivityResult, which reloads the
            // profile after editing.
            R.id.editBtn -> {
                val intentEditProfile = Intent(this, EditProfileActivity::class.java)
                startActivityForResult(intentEditProfile, Constant.REQ_EDIT_PROFILE)
            }

            // The shop button is visible only on the user's own profile, so friendId here is the
            // signed-in user's id.
            R.id.shopBtn -> {
                val intentShop = Intent(this, SoldUnsoldlistActivity::class.java)
                intentShop.putExtra("UserId", friendId)
                startActivity(intentShop)
            }

            R.id.calendarBtn -> {
                val intentCalender = Intent(this, CustomCalViewActivity::class.java)
                intentCalender.putExtra("Add From", 0)
                startActivity(intentCalender)
            }

            // The request type follows the current isFollowing value. The button and count change
            // only after the server confirms success.
            R.id.txtBtnFollow -> {
                if (isFollowing) {
                    followUnfollowApi(UNFOLLOW)
                } else {
                    followUnfollowApi(FOLLOW)
                }
            }

            R.id.menuBtn -> {
                openPopupMenu()
            }

            // Both call buttons check the runtime permission first. The call itself starts only
            // when the permission is already granted and the user is not blocked.
            R.id.audioCallBtn -> {
                audioPermissionRequire()
            }

            R.id.videoCallBtn -> {
                cameraPermission()
            }

            R.id.txtBtnRequest -> {
                addFriendClick()
            }

            R.id.txtFollowers -> {
                val intentFollowers = Intent(this, ViewAllFollowersActivity::class.java)
                intentFollowers.putExtra("UserID", friendId)
                startActivity(intentFollowers)
            }

            R.id.txtUserInfo -> {
                val intentUserInfo = Intent(this, UserInfoActivity::class.java)
                intentUserInfo.putExtra("friendId", friendId)
                startActivity(intentUserInfo)
            }

            // Builds the chat target from the loaded profile. isFriend is true only for friendFlag
            // 2, and the raw flag is passed on as isRequested.
            R.id.chatBtn -> {
                var isFriend = false
                if (friendFlag == 2) {
                    isFriend = true
                }
                val chatMemberBean = ChatMemberBean()
                chatMemberBean.contactType = 1
                // toInt throws when friendId is not numeric, and the !! reads below throw when the
                // profile has not loaded yet.
                chatMemberBean.userId = friendId.toInt()
                chatMemberBean.userDisplayName = displayName!!
                chatMemberBean.userImage = strProfile!!
                chatMemberBean.isFriend = isFriend
                chatMemberBean.isRequested = friendFlag

                val intent = Intent(this@UserProfileActivity, ChatActivity::class.java)
                intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
                startActivity(intent)
            }

            else -> {}
        }
    }

    /**
     * Puts one inflated TextView into each tab created by setupWithViewPager. getTabAt returns
     * null for a missing index, in which case the safe call skips that tab. The labels follow the
     * same page order that setupViewPager uses for each mode.
     */
    private fun setUpTab() {
        if (!isFriendProfile) {
            tabOne = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabOne.setText(getString(R.string.tab_portals))
            val itemOne = tabLayout.getTabAt(0)
            itemOne?.customView = tabOne

            tabTwo = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabTwo.setText(getString(R.string.tab_gallery))
            val itemTwo = tabLayout.getTabAt(1)
            itemTwo?.customView = tabTwo

            tabThree = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabThree.setText(getString(R.string.tab_albums))
            val itemThree = tabLayout.getTabAt(2)
            itemThree?.customView = tabThree

            tabFour = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabFour.setText(getString(R.string.tab_shop))
            val itemFour = tabLayout.getTabAt(3)
            itemFour?.customView = tabFour

            tabFive = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabFive.setText(getString(R.string.tab_channel))
            val itemFive = tabLayout.getTabAt(4)
            itemFive?.customView = tabFive
        } else {
            tabOne = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabOne.setText(getString(R.string.tab_gallery))
            val itemOne = tabLayout.getTabAt(0)
            itemOne?.customView = tabOne

            tabTwo = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabTwo.setText(getString(R.string.tab_albums))
            val itemTwo = tabLayout.getTabAt(1)
            itemTwo?.customView = tabTwo

            tabThree = LayoutInflater.from(this@UserProfileActivity).inflate(R.layout.custom_tab_home, null) as TextView
            tabThree.setText(getString(R.string.tab_shop))
            val itemThree = tabLayout.getTabAt(2)
            itemThree?.customView = tabThree
        }
    }

    /**
     * Adds the pages in the order that setUpTab labels and setUI colors them. Friend mode drops
     * the portals and channel pages, so its albums page sits at index 1.
     */
    private fun setupViewPager() {
        adapter = TabAdapter(supportFragmentManager)
        if (!isFriendProfile) {
            adapter.addFragment(NewUserPortalList())
            adapter.addFragment(UserGalleryListFragment(friendId))
            adapter.addFragment(NewAlbumListFragment.newInstance(friendId, friendFlag, 1))
            adapter.addFragment(NewShopCategoryFragment.newInstance(friendId, 1, false))
            adapter.addFragment(SeasonCategoryListFragment(false))
        } else {
            adapter.addFragment(UserGalleryListFragment(friendId))
            adapter.addFragment(NewAlbumListFragment.newInstance(friendId, friendFlag, 1))
            adapter.addFragment(NewShopCategoryFragment.newInstance(friendId, 1, false))
        }
        viewPager.adapter = adapter
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept alive.
        viewPager.offscreenPageLimit = 0
        // Creates one tab for each adapter page. The TabLayout's own tabs are cleared, so the
        // custom views must be attached afterwards.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Builds the five-item floating add menu and connects it to the layout and button. Item order
     * matters: the click callbacks receive the item's list position and map 0 to 4 onto portal,
     * gallery, album, shop and channel actions.
     */
    private fun setFloatingButton() {
        val rfaContent = RapidFloatingActionContentLabelList(this)
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this)
        val items: MutableList<RFACLabelItem<*>?> = java.util.ArrayList()

        val colorWhite = -0x1
        // The value is passed to setLabelSizeSp and so is used as sp.
        val labelSizeSp = 14
        items.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.new_portal))
                .setResId(R.drawable.nw_user_floating_portal)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.topBar2))
                .setLabelColor(colorWhite)
                .setLabelSizeSp(labelSizeSp)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.flag_transparent))
                .setWrapper(0))

        items.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.label_gallery))
                .setResId(R.drawable.nw_ic_gallery)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.topBar2))
                .setLabelColor(colorWhite)
                .setLabelSizeSp(labelSizeSp)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.flag_transparent))
                .setWrapper(1))

        items.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.label_album))
                .setResId(R.drawable.nw_ic_album)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.topBar2))
                .setLabelColor(colorWhite)
                .setLabelSizeSp(labelSizeSp)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.flag_transparent))
                .setWrapper(2))

        items.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.label_shop))
                .setResId(R.drawable.nw_user_floating_shop)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.topBar2))
                .setLabelColor(colorWhite)
                .setLabelSizeSp(labelSizeSp)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.flag_transparent))
                .setWrapper(3))

        items.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.label_channel))
                .setResId(R.drawable.nw_tab_channel)
                .setIconNormalColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.topBar2))
                .setLabelColor(colorWhite)
                .setLabelSizeSp(labelSizeSp)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.flag_transparent))
                .setWrapper(4))

        rfaContent.setItems(items)
        // build() attaches the content to the floating layout. toggleContent in the click
        // callbacks relies on this helper.
        rFabHelper = RapidFloatingActionHelper(this, rapidFloatingLay, rapidFloatingBtn, rfaContent)
            .build()
    }

    /**
     * Label clicks and icon clicks share one mapping from position to action. Each click then
     * collapses the menu again through toggleContent.
     */
    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Any>?) {
        when (position) {
            0 -> {
                redirectToCreatePortalActivity()
            }
            1 -> {
                openBottomSheetForGallery()
            }
            2 -> {
                openCreateAlbumActivity()
            }
            3 -> {
                redirectToAddShopCategoryActivity()
            }
            4 -> {
                redirectToAddChannelCategoryActivity()
            }
        }
        rFabHelper.toggleContent()
    }

    /**
     * Kept identical to onRFACItemLabelClick so that tapping the icon or the label of an item does
     * the same thing.
     */
    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Any>?) {
        when (position) {
            0 -> {
                redirectToCreatePortalActivity()
            }
            1 -> {
                openBottomSheetForGallery()
            }
            2 -> {
                openCreateAlbumActivity()
            }
            3 -> {
                redirectToAddShopCategoryActivity()
            }
            4 -> {
                redirectToAddChannelCategoryActivity()
            }
        }
        rFabHelper.toggleContent()
    }

    /**
     * The result of this request reaches the current pager page through onActivityResult.
     */
    private fun redirectToAddChannelCategoryActivity() {
        val add_squareIntent = Intent(this, SeasonCategoryActivity::class.java)
        startActivityForResult(add_squareIntent, Constant.REQUEST_CREATE_SEASON)
    }

    private fun redirectToAddShopCategoryActivity() {
        val intent = Intent(this, AddCategoryActivity::class.java)
        intent.putExtra("CategoryMode", "add")
        startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
    }

    /**
     * Unlike the other add actions, this one also closes the profile screen.
     */
    private fun redirectToCreatePortalActivity() {
        val intent = Intent(this, CreatePortalActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun openCreateAlbumActivity() {
        val createAlbumIntent = Intent(this, AddAlbumActivity::class.java)
        createAlbumIntent.putExtra("AlbumMode", "add")
        startActivityForResult(createAlbumIntent, Constant.REQUEST_ADD_ALBUM)
    }

    /**
     * The bottom sheet receives this activity and a "Gallery Callback" tag for its callback.
     */
    private fun openBottomSheetForGallery() {
        val bottomSheetChooseMediaOptionFragment = BottomSheetChooseMediaOptionFragment("Gallery Callback", this)
        bottomSheetChooseMediaOptionFragment.show(supportFragmentManager, bottomSheetChooseMediaOptionFragment.tag)
    }

    /**
     * Called on every app bar scroll step while the listener is registered, that is between
     * onResume and onPause.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Swipe-to-refresh is allowed only while the bar is fully expanded (offset 0). The value
        // is stored in the shared companion flag and also broadcast locally for any listeners.
        isEnable = verticalOffset == 0
        val scrollIntent = Intent(Constant.SWIPE_TO_REFRESH_ENABLE)
        scrollIntent.putExtra(Constant.IS_ENABLE, isEnable)
        LocalBroadcastManager.getInstance(this).sendBroadcast(scrollIntent)
        val offset = Math.abs(verticalOffset)
        // The difference is 0 only when the bar is fully collapsed. For example, with a scroll
        // range of 300 and an offset of -300, 300 - 300 = 0, so the name is shown; at an offset of
        // -120 the generic profile label is shown.
        val diff = offset - appBarLayout.totalScrollRange
        if (diff == 0) {
            if (AppUtils.isStrNotNull(displayName)) {
                tvHeader.text = displayName
            } else {
                tvHeader.text = getString(R.string.label_profile)
            }
        } else {
            tvHeader.text = getString(R.string.label_profile)
        }
    }

    /**
     * Requests the profile of friendId with the user's access token. Success replies are parsed
     * into the views, blocked or failed replies show an alert that closes the screen, and
     * transport errors show a toast. Each path stops the shimmer.
     */
    private fun getUserProfileDetails() {
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["FriendId"] = friendId
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val apiCall = apiInterface.getUserDetail(hashMap)
        RetrofitHelper(this).callAPI(apiCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                stopShimmer(shimmerLayout)
                try {
                    // A failed status and an IsBlocked reply both end in displayAlert, whose OK
                    // button finishes the activity. A JSON error leaves the screen as it was,
                    // without any message.
                    if (status) {
                        val jsonObject = JSONObject(fullResponse)
                        val blockStatus = jsonObject.optBoolean("IsBlocked")
                        if (blockStatus) {
                            displayAlert(message)
                        } else {
                            // The raw reply is stored before parsing. storeMyProfileData keeps it
                            // only for the user's own profile.
                            storeMyProfileData(fullResponse)
                            val dataJsonObject = jsonObject.optJSONObject("Data")
                            parseJsonObject(dataJsonObject, true)
                        }
                    } else {
                        displayAlert(message)
                    }
                } catch (ignored: JSONException) {
                }
            }

            override fun onResponseError(message: String) {
                stopShimmer(shimmerLayout)
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                stopShimmer(shimmerLayout)
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // The no-connection toast appears only on other users' profiles; the own profile keeps
            // showing its cached data without a message.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected && isFriendProfile) {
                    stopShimmer(shimmerLayout)
                    showToast(getString(R.string.noInternetConnection))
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
     * Shows the placeholder animation. stopShimmer undoes both the animation and the visibility.
     */
    private fun startShimmer(shimmerLayout: ShimmerFrameLayout) {
        shimmerLayout.startShimmer()
        shimmerLayout.visibility = View.VISIBLE
    }

    private fun stopShimmer(shimmerLayout: ShimmerFrameLayout) {
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE
    }

    /**
     * Copies one "Data" object into the fields and views and then reapplies all dependent
     * controls. A null object skips everything except the event post. isSaveImageAndBio is true
     * only for network replies, so cached data is never written back to the image and biography
     * preferences.
     */
    private fun parseJsonObject(jsonObject: JSONObject?, isSaveImageAndBio: Boolean) {
        // Posted before the null check, so every parse, including a cached or empty one, notifies
        // EventBus subscribers.
        EventBus.getDefault().post(Events.PROFILE_SETTING.toString())
        if (jsonObject != null) {
            val name = jsonObject.optString("Name")
            displayName = name
            val userProfile = jsonObject.optString("ProfileImage")
            val userCover = jsonObject.optString("CoverPic")
            strProfile = userProfile
            strCover = userCover
            val city = jsonObject.optString("City")
            val state = jsonObject.optString("State")
            val country = jsonObject.optString("Country")
            // optInt gives 0 for a missing or non-numeric field, so followers is at least "0"
            // after a parse.
            followers = jsonObject.optInt("followers")
                    .toString() + ""
            biography = jsonObject.optString("Biography")
            isBlocked = jsonObject.optBoolean("IsBlocked")
            friendFlag = jsonObject.optInt("isFriend")
            // Index 1 in friend mode is the albums page, so the type check matches there and the
            // fragment learns the new flag.
            if (isFriendProfile) {
                val fragment: Fragment = mFragmentList[1]
                if (fragment is NewAlbumListFragment)
                    fragment.setFriendFlag(friendFlag)
            }
            isFollowing = jsonObject.optBoolean("isFollowing")
            isFriendRejected = jsonObject.optBoolean("RejectedFriend")
            val userName = jsonObject.optString("UserName")
            txtDisplayName.setText(AppUtils.properString(name))
            Logger.e(TAG, "username :$name")
            txtUserName.setText(AppUtils.properString(userName))
            txtUserInfo.visibility = View.VISIBLE
            txtUserInfo.text = "See $name's About Info"
            isPrivate = jsonObject.optBoolean("IsPrivate")
            // With no profile URL, a rectangle with the name's initials is drawn instead. Its
            // color comes from ColorGenerator keyed by friendId, so the same user always gets the
            // same color.
            if (AppUtils.isStrNotNull(strProfile)) {
                profileImage.scaleType = ImageView.ScaleType.CENTER_CROP
                AppUtils.loadChatImage50sdp(applicationContext, profileImage, strProfile!!, R.color.colorPrimary, R.color.colorPrimary)
            } else {
                val initials = AppUtils.getInitials(name)
                // Integer.parseInt throws when friendId is not numeric.
                val color = ColorGenerator.MATERIAL?.getColor(Integer.parseInt(friendId))
                val drawable = TextDrawable.builder().buildRect(initials, color!!)
                profileImage.scaleType = ImageView.ScaleType.FIT_XY
                profileImage.setImageDrawable(drawable)
            }
            // The cover is loaded twice with the same URL: first as a plain image and then through
            // the GIF check.
            AppUtils.loadChatImage(applicationContext, coverPic, strCover!!, R.color.colorPrimary, R.color.colorPrimary)
            AppUtils.checkGifImage(applicationContext, coverPic, userCover, R.color.colorPrimary, R.color.colorPrimary)
            setCallingUI()
            // Only the user's own network data updates the stored image and biography. On other
            // profiles the follow and friend controls are shown and drawn from the fresh flags
            // instead.
            if (!isFriendProfile && isSaveImageAndBio) {
                PreferenceManager.setStringPreference(this, "userProfileImage", userProfile)
                PreferenceManager.setStringPreference(this, "userCoverImage", userCover)
                PreferenceManager.setStringPreference(this, "biography", biography!!)
            } else if (isFriendProfile) {
                otherUserLay.visibility = View.VISIBLE
                setFriendButton()
                setFollowButton()
            }
            // The location is shown only when city, state and country are all non-empty. This
            // method never hides it again, so a location shown earlier stays visible after a later
            // reply without one.
            if (city.isNotEmpty() && state.isNotEmpty() && country.isNotEmpty()) {
                txtLocation.text = "$city, $state, $country"
                txtLocation.visibility = View.VISIBLE
            }
            txtFollowers.visibility = View.VISIBLE
            txtFollowers.text = AppUtils.properString(followers) + " Followers"
            setBioViewMore()
            if (AppUtils.isStrNotNull(biography)) {
                txtBiography.visibility = View.VISIBLE
                txtBiography.text = AppUtils.properString(biography)
                try {
                    // The cast fails when the view's text is not Spannable; that exception is
                    // caught and only logged.
                    URLSpanNoUnderline.removeUnderlines(txtBiography.text as Spannable)
                } catch (e: Exception) {
                    Logger.d(TAG, "" + e)
                }
            } else {
                txtBiography.visibility = View.GONE
            }
            // The DND flag is saved only for the signed-in user's own profile.
            val blockDnd = jsonObject.optBoolean("IsDND")
            if (!isFriendProfile)
                PreferenceManager.setBooleanPreference(this, PreferenceManager.IS_DND_ENABLE, blockDnd)
            // Verification and password-strength flags are stored only for the signed-in user's
            // own profile.
            if (!isFriendProfile) {
                PreferenceManager.setBooleanPreference(this, "isEmailVerified", jsonObject.optBoolean("IsVerified"))
                PreferenceManager.setBooleanPreference(this, "isMobileVerified", jsonObject.optBoolean("IsMobileVerified"))
                PreferenceManager.setBooleanPreference(this, "isStrongPassword", jsonObject.optBoolean("IsStrongPassword"))
            }
            // Runs last so that it can hide the details, tabs and pages that were just made
            // visible.
            checkPrivateProfile()
        }
    }

    private fun checkPrivateProfile() {
        // A private profile hides details, tabs and pages unless friendFlag is 2 (friends).
        // Nothing here makes these views visible again once hidden.
        if (isPrivate && isFriendProfile) {
            if (friendFlag != 2) {
                txtUserInfo.visibility = View.GONE
                txtBiography.visibility = View.GONE
                txtLocation.visibility = View.GONE
                txtFollowers.visibility = View.GONE
                tabLayout.visibility = View.GONE
                viewPager.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the collapse and expand labels, the trim settings and the color of the clickable label.
     * It runs before the biography text is set on each parse.
     */
    fun setBioViewMore() {
        txtBiography.setTrimCollapsedText(resources.getString(R.string.more))
        txtBiography.setTrimExpandedText(resources.getString(R.string.less))
        txtBiography.setTrimMode(1)
        txtBiography.setTrimLength(85)
        txtBiography.setColorClickableText(ContextCompat.getColor(this, R.color.grayUnBlock))
    }

    /**
     * Saves the full reply for getMyProfileDataFromPreference to show on the next launch. Other
     * users' replies are never stored.
     */
    private fun storeMyProfileData(profileData: String) {
        if (!isFriendProfile) {
            PreferenceManager.setStringPreference(this, "userProfileData", profileData)
        }
    }

    /**
     * The call controls appear only on another user's profile with friendFlag 2. Every branch
     * hides the chat button.
     */
    private fun setCallingUI() {
        if (isFriendProfile) {
            if (friendFlag != 2 && isFollowing) {
                callLayout.visibility = View.GONE
                chatBtn.visibility = View.GONE
            } else if (friendFlag == 2) {
                callLayout.visibility = View.VISIBLE
                chatBtn.visibility = View.GONE
            } else {
                callLayout.visibility = View.GONE
                chatBtn.visibility = View.GONE
            }
        } else {
            callLayout.visibility = View.GONE
            chatBtn.visibility = View.GONE
        }
    }

    /**
     * Shows an OK-only alert whose positive action closes the screen. It is used for blocked or
     * failed profile loads.
     */
    private fun displayAlert(message: String) {
        AlertHelper.showAlertDialogOKCancel(this, "", message, true, false, "OK", "", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                finish()
            }

            override fun onNegative() {}
        })
    }

    /**
     * Sends either unfollowUser or followUser for friendId depending on status, with a progress
     * dialog shown while the request runs. On success, followClick flips the local state instead
     * of reloading the profile.
     */
    private fun followUnfollowApi(status: Int) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["SubscribeId"] = friendId
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        AppUtils.showProgress(this)
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val apiCall: Call<ResponseBody>
        if (status == UNFOLLOW) {
            apiCall = apiInterface.unfollowUser(hashMap)
        } else {
            apiCall = apiInterface.followUser(hashMap)
        }
        RetrofitHelper(this).callAPI(apiCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // A reply with a false status only closes the progress dialog and shows no
                // message.
                if (status) {
                    followClick()
                    setCallingUI()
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
     * Flips the follow state locally and adjusts the visible count by one. For example, followers
     * "10" becomes "11" and the button switches to unfollow; a second call turns it back into "10"
     * and shows follow.
     */
    private fun followClick() {
        if (!isFollowing) {
            followers = (Integer.parseInt(followers!!) + 1).toString()
            txtFollowers.text = followers + " Followers"
            isFollowing = true
            txtBtnFollow.text = resources.getString(R.string.strUnfollow)
            txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.color_top_bar_background))
            txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
            return
        }
        followers = (Integer.parseInt(followers!!) - 1).toString()
        txtFollowers.text = followers + " Followers"
        isFollowing = false
        txtBtnFollow.text = resources.getString(R.string.strFollow)
        txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)
    }

    /**
     * Draws the follow button from isFollowing on other users' profiles. When the user is not
     * following and friendFlag is 2, it also shows the call controls. On the own profile it only
     * hides the call and chat controls.
     */
    private fun setFollowButton() {
        if (isFriendProfile) {
            if (isFollowing) {
                txtBtnFollow.text = resources.getString(R.string.strUnfollow)
                txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.color_top_bar_background))
                txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
                if (friendFlag != 2 && isFollowing) {
                    callLayout.visibility = View.GONE
                    chatBtn.visibility = View.GONE
                }
            } else {
                txtBtnFollow.text = resources.getString(R.string.strFollow)
                txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)
                if (friendFlag == 2) {
                    callLayout.visibility = View.VISIBLE
                    chatBtn.visibility = View.GONE
                }
            }
        } else {
            callLayout.visibility = View.GONE
            chatBtn.visibility = View.GONE
        }
    }

    /**
     * Checks the camera permission. When the permission has to be asked for, a request is made,
     * and the call does not start on this pass. When it is already granted, a video call starts
     * unless the user is blocked.
     */
    private fun cameraPermission() {
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
            }

            override fun onPermissionAlreadyGranted() {
                if (!isBlocked) {
                    // The true argument marks a video call; audioPermissionRequire passes false
                    // for the same helper.
                    AppUtils.getAudioVideoCallIntent(this@UserProfileActivity, displayName!!, strProfile!!, friendId.toInt(), true, "Profile Activity")
                } else {
                    // A blocked user gets the unblock alert, and accepting it unblocks the user
                    // rather than starting the call.
                    val message = "Unblock $displayName first to start video call."
                    displayAlertForBlockUser(message, applicationContext.resources.getString(R.string.UnBlock))
                }
            }
        })
    }

    /**
     * Same flow as cameraPermission, but for the microphone permission and an audio call.
     */
    private fun audioPermissionRequire() {
        PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionPreviouslyDenied() {
                /**call back when there was denied permission once**/
                super.onPermissionPreviouslyDenied()
            }

            override fun onPermissionAlreadyGranted() {
                if (!isBlocked) {
                    AppUtils.getAudioVideoCallIntent(this@UserProfileActivity, displayName!!, strProfile!!, friendId.toInt(), false, "Profile Activity")
                } else {
                    val message = "Unblock $displayName first to start audio call."
                    displayAlertForBlockUser(message, applicationContext.resources.getString(R.string.UnBlock))
                }
            }
        })
    }

    /**
     * A return from profile editing reloads the profile. Any other result re-highlights the
     * current tab and is handed to the fragment on the current page, whichever request code
     * started it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQ_EDIT_PROFILE) {
            getUserProfileDetails()
        } else {
            val position: Int = viewPager.currentItem
            setUI(position)
            tabLayout.setScrollPosition(position, 0f, true)
            // getFragment returns the instance recorded by instantiateItem, which is the fragment
            // attached to the pager.
            adapter.getFragment(position).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds a two-entry popup under the menu button: report at index 0, and block or unblock at
     * index 1, labelled from the current isBlocked value. The selection listener dispatches on
     * that index and then dismisses the popup.
     */
    private fun openPopupMenu() {
        val popUpItems: MutableList<String> = ArrayList()
        popUpItems.add(getString(R.string.reportUser))

        val blockItemLabel = if (!isBlocked) getString(R.string.blockUser) else getString(R.string.UnBlock)
        popUpItems.add(blockItemLabel)


        val popupDialog = CustomPopupDialog(this, popUpItems)
        popupDialog.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupDialog.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupDialog.isOutsideTouchable = true
        popupDialog.isFocusable = true
        popupDialog.showAsDropDown(menuBtn)
        popupDialog.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    getConfirmationReportUser()
                } else if (position == 1) {
                    checkForBlockUser()
                }
                popupDialog.dismiss()
            }
        })
    }

    /**
     * Unblocking runs at once without confirmation, while blocking asks for confirmation first.
     */
    private fun checkForBlockUser() {
        if (isBlocked) {
            callBlockUnblockUser(ACTION_UNBLOCK_USER)
        } else {
            val message = "Block $displayName? ${getString(R.string.message)}"
            displayAlertForBlockUser(message, applicationContext.resources.getString(R.string.Block))
        }
    }

    /**
     * Shows a confirm dialog with the given button label. The positive action chooses block or
     * unblock from isBlocked at tap time, so the call, friend-request and block paths all share
     * this helper.
     */
    private fun displayAlertForBlockUser(message: String, buttonString: String) {
        AlertHelper.showAlertDialogOKCancel(this, "", message, true, true, buttonString, "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(if (isBlocked) ACTION_UNBLOCK_USER else ACTION_BLOCK_USER)
            }

            override fun onNegative() {}
        })
    }

    /**
     * Sends the block or unblock action for friendId. On success it updates isBlocked and passes 1
     * for block or 0 for unblock to blockAndUnblockUserUpdate; a false status shows the server's
     * message.
     */
    private fun callBlockUnblockUser(action: String) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["action"] = action
        hashMap["blockUserId"] = friendId
        AppUtils.showProgress(this)
        BlockUnblockUserAPI.blockUnBlockUser(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // The branch follows the action string that was sent, so the local state
                    // matches the request that succeeded. The next popup label is rebuilt from
                    // isBlocked.
                    if (action.equals(ACTION_BLOCK_USER, ignoreCase = true)) {
                        showToast("$displayName has been blocked")
                        isBlocked = true
                        AppUtils.blockAndUnblockUserUpdate(this@UserProfileActivity, 1, friendId.toInt())
                    } else {
                        showToast("$displayName has been unblocked")
                        AppUtils.blockAndUnblockUserUpdate(this@UserProfileActivity, 0, friendId.toInt())
                        isBlocked = false
                    }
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
                    showToast(getString(R.string.noInternetConnection))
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
     * Asks for confirmation before reporting; cancelling does nothing.
     */
    private fun getConfirmationReportUser() {
        AlertHelper.showAlertDialogOKCancel(this, getString(R.string.reportUserTitle), getString(R.string.reportUserMsg), true, true, "REPORT", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                Logger.e(TAG, "friendId ::: $friendId")
                callReportUserFunctionality()
            }

            override fun onNegative() {}
        })
    }

    /**
     * Sends a report for friendId and shows whatever message the server returns on success, with
     * no change to local state.
     */
    private fun callReportUserFunctionality() {
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["FriendID"] = friendId
        AppUtils.showProgress(this)
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val apiCall = apiInterface.reportUser(hashMap)
        RetrofitHelper(this).callAPI(apiCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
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

            // Unlike the other requests, a missing connection here shows the generic admin error
            // text.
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

    /**
     * Routes a tap on the friend button by friendFlag. Every branch ends either in a dialog or in
     * a request whose success callback updates friendFlag and redraws the button.
     */
    private fun addFriendClick() {
        // friendFlag meanings, as shown by setFriendButton: 1 means a request is already sent, 2
        // means already friends, and 4 means this user sent a request awaiting a reply. 0, 3 or
        // any other value shows "Add Friend". Type 2 withdraws a pending request, and type 1 sends
        // a new one.
        if (friendFlag == 1) {
            sendFriendRequestAPI(2)
        } else if (friendFlag == 4) {
            friendNotificationIDAPI()
        } else if (friendFlag == 2) {
            confirmationDialogue()
        } else {
            // Blocked users cannot be sent a request; the alert offers unblocking instead.
            if (!isBlocked) {
                sendFriendRequestAPI(1)
            } else {
                val message = "Unblock $displayName" + " before sending friend request."
                displayAlertForBlockUser(message, applicationContext.resources.getString(R.string.UnBlock))
            }
        }
    }

    /**
     * Sends a friend request (type 1) or withdraws a pending one (any other type, called with 2).
     * On success the flag becomes 1 or 0, and the friend and call controls are redrawn.
     */
    private fun sendFriendRequestAPI(type: Int) {
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["FriendID"] = "$friendId"
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Type"] = "" + type.toString()
        // the access token is left out of the log
        Logger.e(TAG, "friend request hashmap ::${hashMap.filterKeys { it != "AccessToken" }}")
        AppUtils.showProgress(this)
        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val apiCall = apiInterface.sendFriendRequest(hashMap)
        RetrofitHelper(this).callAPI(apiCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    if (type == 1) {
                        friendFlag = 1
                        setFriendButton()
                    } else {
                        friendFlag = 0
                        setFriendButton()
                    }
                    // Redrawn because a flag of 1 or 0 always hides the call controls in
                    // setCallingUI.
                    setCallingUI()
                    AppUtils.callInsertUserLogAPI(this@UserProfileActivity, "INFO", "User Profile Screen", "Friend Request sent", "Friend Request sent successfully", friendId)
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
     * Fetches the notification and friendship ids needed to answer this user's pending request,
     * then opens the accept/reject dialog with them. JSON errors are swallowed and a false status
     * shows the server's message.
     */
    private fun friendNotificationIDAPI() {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["FriendID"] = "$friendId"
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        AppUtils.showProgress(this)
        GetFriendNotificationIdAPI.friendNotificationId(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    val linkedHashMap: LinkedHashMap<String, String>
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // Missing fields become empty strings through optString and are still
                        // passed on to the dialog.
                        val PkNotif = jsonObject.optString("PkNotification")
                        val PkContact = jsonObject.optString("PKFriend")
                        linkedHashMap = LinkedHashMap()
                        linkedHashMap["FriendID"] = "" + friendId
                        linkedHashMap["contactId"] = PkContact
                        linkedHashMap["NotificationID"] = PkNotif
                        displayRespondRequestAlert(linkedHashMap)
                    } catch (ignored: JSONException) {
                    }
                } else {
                    showToast(message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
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
     * Offers accept and reject for the incoming request. Each button adds its RequestType to the
     * shared map before sending it; dismissing the dialog sends nothing.
     */
    private fun displayRespondRequestAlert(linkedHashMap: LinkedHashMap<String, String>) {
        val message: String
        message = "$displayName sends you a friend request."
        AlertDialog.Builder(this@UserProfileActivity)
            .setTitle(resources.getString(R.string.titleRespond))
            .setMessage(message)
            .setPositiveButton(getString(R.string.btnAcceptFriendRequest)) { dialog: DialogInterface?, which: Int ->
                linkedHashMap["RequestType"] = "accept"
                acceptFriendRequestAPICall(linkedHashMap)
            }
            .setNegativeButton(resources.getString(R.string.btnRejectFriendRequest)) { dialog: DialogInterface?, which: Int ->
                linkedHashMap["RequestType"] = "reject"
                acceptFriendRequestAPICall(linkedHashMap)
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Adds the signed-in user's id and submits the answer. On success, accept sets friendFlag to 2
     * and stores the friend locally, reject sets it to 3 (drawn as Add Friend), and only the
     * friend button is redrawn here. The call controls catch up on the next profile load.
     */
    private fun acceptFriendRequestAPICall(linkedHashMap: LinkedHashMap<String, String>) {
        linkedHashMap["UserID"] = "" + PreferenceManager.getIntPreference(this, "userID").toString()
        AppUtils.showProgress(this)
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(this, linkedHashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    if (linkedHashMap["RequestType"].equals("accept", ignoreCase = true)) {
                        friendFlag = 2
                        insertFriendInLocal()
                    } else if (linkedHashMap["RequestType"].equals("reject", ignoreCase = true)) {
                        friendFlag = 3
                    }
                    setFriendButton()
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
     * Adds the shown user as one contact to the local friend table for the signed-in user. The
     * display name is also used as the username, and the method does nothing on the user's own
     * profile.
     */
    private fun insertFriendInLocal() {
        if (isFriendProfile) {
            val contactList = ArrayList<ContactBean>()
            val contactBean = ContactBean()
            contactBean.userId = Integer.valueOf(friendId)
            contactBean.userDisplayName = displayName!!
            contactBean.userImage = strProfile!!
            contactBean.userName = displayName!!
            contactList.add(contactBean)
            val userId = PreferenceManager.getIntPreference(this, "userID")
            LocalStorage(this).addDataInPMFriendTable(this, userId, contactList, false)
        }
    }

    /**
     * Asks for confirmation before unfriending; only "Yes" sends the request.
     */
    private fun confirmationDialogue() {
        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.friendDeleteTitle), resources.getString(R.string.deleteFriendConfirmation), true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                removeFriendAPI()
            }

            override fun onNegative() {}
        })
    }

    /**
     * Removes the friendship for friendId. On success it resets friendFlag to 0, redraws the
     * friend and call controls, reapplies private-profile hiding and deletes the local friend row;
     * a false status shows the server's message.
     */
    private fun removeFriendAPI() {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["FriendID"] = friendId
        AppUtils.showProgress(this)
        RemovePortalFriendAPI.deletePortalFriend(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(resources.getString(R.string.unfriendSuccessfully))
                    friendFlag = 0
                    setFriendButton()
                    setCallingUI()
                    // With friendFlag no longer 2, a private profile's details and pages are
                    // hidden again right away.
                    checkPrivateProfile()
                    deleteFriendFromLocal(friendId)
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
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Deletes the local friend row linking the signed-in user and friendId, and returns whatever
     * deleteRecordByCustomQuery reports.
     */
    private fun deleteFriendFromLocal(friendId: String): Int {
        // The clause is built only from parsed numbers. For example, " 57 " trims and parses to
        // 57, which with a stored userID of 42 gives "friend_user_id = 57 AND user_id = 42"; text
        // that does not parse returns 0 without touching the database.
        val friendUserId = friendId.trim().toLongOrNull() ?: return 0
        val whereClause = "friend_user_id = " + friendUserId + " AND user_id = " + PreferenceManager.getIntPreference(this, "userID")
        Logger.d(TAG, "deleteFriendFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(this).deleteRecordByCustomQuery("pm_friend", whereClause)
    }

    /**
     * Draws the friend button for flags 1, 2 and 4, and shows Add Friend for any other value.
     * Every branch keeps the button enabled.
     */
    private fun setFriendButton() {
        if (friendFlag == 1) {
            txtBtnRequest.text = resources.getString(R.string.strRequested)
            txtBtnRequest.setTextColor(ContextCompat.getColor(this, R.color.white))
            txtBtnRequest.background = ContextCompat.getDrawable(this, R.drawable.new_red_btn_bg)
            txtBtnRequest.isEnabled = true
        } else if (friendFlag == 2) {
            txtBtnRequest.text = getString(R.string.strUnfreind)
            txtBtnRequest.setTextColor(ContextCompat.getColor(this, R.color.color_top_bar_background))
            txtBtnRequest.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)
            txtBtnRequest.isEnabled = true
        } else if (friendFlag == 4) {
            txtBtnRequest.text = getString(R.string.strRespond)
            txtBtnRequest.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            txtBtnRequest.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)
            txtBtnRequest.isEnabled = true
        } else {
            txtBtnRequest.text = getString(R.string.strAddFriend)
            txtBtnRequest.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            txtBtnRequest.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)
            txtBtnRequest.isEnabled = true
        }
    }

    /**
     * A pager adapter that reads and writes the activity's mFragmentList directly, so the list and
     * the adapter always share one set of pages. Pages are added only through addFragment, before
     * the adapter is attached.
     */
    inner class TabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun getFragment(pos: Int): Fragment {
            return mFragmentList[pos]
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        /**
         * The fragment returned by the base class may be an instance the FragmentManager already
         * holds rather than the list entry. Storing it back keeps getFragment and parseJsonObject
         * pointing at the live page.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            mFragmentList[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the data set is
         * reported as changed, so all pages are rebuilt.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    /**
     * Shared constants and state. UNFOLLOW and FOLLOW select the request in followUnfollowApi, and
     * the action strings are sent as the "action" field of the block request.
     */
    companion object {
        private val TAG = UserProfileActivity::class.java.simpleName
        private const val UNFOLLOW = 1
        private const val FOLLOW = 2

        /**
         * Last expanded-state value from onOffsetChanged. It is shared by all instances, readable
         * from anywhere, and written only by this class.
         */
        var isEnable = false
            private set

        const val ACTION_BLOCK_USER = "block"
        const val ACTION_UNBLOCK_USER = "unblock"
    }
}
