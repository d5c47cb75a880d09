/*
 * Shows a user profile screen for either the signed-in user or another user, chosen by comparing
 * the UserID extra with the stored userID. onCreate reads the intent, builds a ViewPager whose
 * pages and tabs depend on that choice (five for the own profile, three otherwise) and wires the
 * clicks. It then fills the header from a cached JSON copy of the own profile and fetches fresh
 * details from the server, and onResume fetches them again. parseJsonObject is where server data
 * reaches the fields and views. Follow, friend, block, report and unfriend actions call APIs and,
 * on success, update friendFlag, isFollowing or isBlocked and re-run the button setters instead of
 * reloading.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import androidx.viewpager.widget.PagerAdapter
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
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.ui.fragment.NewAlbumListFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment
import com.obvaza.android.app.newdesign.ui.fragment.NewUserPortalList
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.PhotoZoomActivity
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.SoldUnsoldlistActivity
import com.obvaza.android.app.ui.activity.ViewAllFollowersActivity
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

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Objects

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Acts as its own floating-action menu listener and its own app bar offset listener; the offset
 * listener is attached in onResume and removed in onPause, so header changes only happen while the
 * screen is in front.
 */
class UserProfileActivity : ParentActivity(), RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Any?>,
    AppBarLayout.OnOffsetChangedListener {

    /**
     * Backing list for TabAdapter. Its order is the page order set in setupViewPager, and code
     * elsewhere indexes it by position (index 1 is the album page on a friend profile). Entries
     * are replaced by the instances the pager actually creates.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private lateinit var adapter: TabAdapter
    private lateinit var tabOne: TextView
    private lateinit var tabTwo: TextView
    private lateinit var tabThree: TextView
    private lateinit var tabFour: TextView
    private lateinit var tabFive: TextView
    /**
     * Entry point read from the "Add From" extra. On the own profile it picks the first tab (1 →
     * page 2, 2 → page 3, 3 → page 4, 0 or 4 → page 0), and 4 also sends Back to NewHomeActivity.
     */
    private var fromView: Int = 0
    /**
     * Read from the Constant.FROMVIEW extra; Back opens NewHomeActivity when it equals 55.
     */
    private var redirectionFrom: Int = 0

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    private lateinit var tvHeader: TextView
    private lateinit var mainLayout: RelativeLayout
    private lateinit var shimmerLayout: ShimmerFrameLayout

    private lateinit var backBtn: ImageView
    private lateinit var settingBtn: ImageView
    private lateinit var shopBtn: ImageView
    private lateinit var calendarBtn: ImageView
    private lateinit var coverPic: ImageView
    private lateinit var profileImage: ImageView
    private lateinit var appbar: AppBarLayout
    private lateinit var callLayout: LinearLayout
    private lateinit var audioCallBtn: ImageView
    private lateinit var videoCallBtn: ImageView
    private lateinit var chatBtn: ImageView
    private lateinit var shareBtn: ImageView
    private lateinit var editBtn: ImageView

    private lateinit var menuBtn: ImageView

    private lateinit var txtDisplayName: TextView
    private lateinit var txtUserName: TextView
    private lateinit var txtLocation: TextView
    private lateinit var txtFollowers: TextView
    private lateinit var txtBiography: ReadMoreTextView
    private lateinit var txtUserInfo: TextView

    private lateinit var otherUserLay: LinearLayout
    private lateinit var txtBtnFollow: TextView
    private lateinit var txtBtnRequest: TextView

    private lateinit var rFabHelper: RapidFloatingActionHelper
    private lateinit var rapidFloatingLay: RapidFloatingActionLayout
    private lateinit var rapidFloatingBtn: RapidFloatingActionButton

    /**
     * Filled from IsPrivate. Together with isFriendProfile and friendFlag it decides in
     * checkPrivateProfile whether profile details and tabs are hidden.
     */
    private var isPrivate: Boolean = false
    /**
     * Friend relation from the server's isFriend value or from local updates. The shown code uses
     * 1 for a sent request (button "Requested", click cancels), 2 for friends (button "Unfriend",
     * calls allowed), 3 after rejecting and 4 when a request is waiting for an answer (button
     * "Respond"). Any other value, including 0 and 3, shows "Add Friend".
     */
    private var friendFlag: Int = 0
    /**
     * Mirrors IsBlocked from the server and is flipped by callBlockUnblockUser. Calls and friend
     * requests are diverted to an unblock prompt while it is true.
     */
    private var isBlocked: Boolean = false

    /**
     * Toggled locally by followClick after a successful follow or unfollow, so the button and the
     * follower count change without a reload.
     */
    private var isFollowing: Boolean = false
    private var isFriendRejected: Boolean = false

    /**
     * optString never returns null, so once parseJsonObject has run these hold at least an empty
     * string. The !! uses below rely on the profile having been parsed first.
     */
    private var displayName: String? = null
    private var followers: String? = null
    private var biography: String? = null

    private var strProfile: String? = null
    private var strCover: String? = null


    /**
     * Id of the profile being shown, taken from the UserID extra. Several paths parse it with
     * Integer.parseInt, so it is expected to be numeric.
     */
    private lateinit var friendId: String
    /**
     * The value read from the extra is overwritten by the id comparison in getIntentData. Every
     * page, tab, button and preference decision in this class branches on it.
     */
    private var isFriendProfile: Boolean = false
    var isFingerGiven: Boolean = false
    /**
     * Third argument to NewAlbumListFragment.newInstance, derived in getIntentData from albumMode
     * and submode.
     */
    private var albumSearchType: Int = 1
    private var albumMode: Int = 0
    private  var submode: Int = 0

    /**
     * isEnable is kept in the companion, so it is one value shared by all instances of this
     * activity. It records whether the app bar is fully expanded.
     */
    companion object {
        private val TAG: String = UserProfileActivity::class.java.simpleName

        private const val UNFOLLOW = 1

        private const val FOLLOW = 2

        const val ACTION_BLOCK_USER = "block"

        const val ACTION_UNBLOCK_USER = "unblock"

        /**
         * Written only by setEnable from onOffsetChanged; it is true when the vertical offset is
         * 0.
         */
        private var isEnable:Boolean = false
        private fun setEnable(enable: Boolean) {
            this.isEnable = enable
        }

        /**
         * Public reader for the last expanded state computed in onOffsetChanged; other code can
         * query it without holding an instance.
         */
        fun isEnable(): Boolean {
            return isEnable
        }


    }
    private var userId: String? = null
    private var userName: String? = null

    /**
     * Order matters here: getIntentData sets isFriendProfile and friendId, which initUIView needs
     * to build the pages and tabs. setUIData then colours those tabs, so it must run after them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.new_activity_user_profile)

        getIntentData()
        // Also builds the pager and tab views, so the tab TextViews exist before setUIData calls
        // setUI.
        initUIView()

        registerForClickEvent()

        // Chooses the first page and which header buttons show, using fromView and
        // isFriendProfile.
        setUIData()

        // The shimmer is stopped again at the start of getMyProfileDataFromPreference and by each
        // network callback.
        startShimmer(shimmerLayout)
        // The cached copy is used only for the own profile and fills the views before the network
        // response arrives.
        getMyProfileDataFromPreference()
        // The fetch also runs in onResume, so on first start both onCreate and onResume send this
        // request.
        getUserProfileDetails()
    }

    /**
     * Re-fetches the profile each time the screen returns, so changes made in screens opened from
     * here, such as follow state or edits, show up.
     */
    override fun onResume() {

        super.onResume()
        // Attached here and removed in onPause so the header and swipe-refresh broadcast only
        // react while visible.
        appbar.addOnOffsetChangedListener(this)

        getUserProfileDetails()

    }

    override fun onPause() {
        super.onPause()
        appbar.removeOnOffsetChangedListener(this)
    }

    /**
     * Reads the launch extras. If there is no bundle, nothing is set here, and friendId stays
     * unassigned for the later code that reads it.
     */
    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            friendId = bundle.getString("UserID").toString()
            isFriendProfile = bundle.getBoolean("isFriendProfile", false)
            // Own profile only when the ids match as strings. For example, a stored userID of 42
            // and a UserID extra of "42" give false; "43" gives true.
            isFriendProfile = friendId != "" + PreferenceManager.getIntPreference(this, "userID")
            if (bundle.containsKey("Add From"))
                fromView = bundle.getInt("Add From")
            if (bundle.containsKey(Constant.FROMVIEW))
                redirectionFrom = bundle.getInt(Constant.FROMVIEW)

            if (bundle.containsKey("AlbumMode")) {
                albumMode = bundle.getInt("AlbumMode")
            }

            if (bundle.containsKey("Sub Mode")) {
                submode = bundle.getInt("Sub Mode")
            }

            // Maps the album extras to albumSearchType: AlbumMode 1 → 1; AlbumMode 2 with Sub Mode
            // 2 → 2; AlbumMode 2 with Sub Mode 1 → 3; anything else, including missing extras, →
            // 1.
            if ( albumMode == 1)
                albumSearchType = 1
            else if (albumMode==2 && submode ==2)
                albumSearchType = 2
            else if (albumMode==2 && submode ==1)
                albumSearchType = 3
            else
                albumSearchType = 1
        }
    }


    /**
     * Binds every view, then builds the pager and finally the custom tab views. The tabs come last
     * because setUpTab looks up tabs that setupWithViewPager creates from the adapter.
     */
    public override fun initUIView() {
        super.initUIView()

        mainLayout = findViewById(R.id.mainLayout)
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

        // Must precede setUpTab: tabLayout.setupWithViewPager inside it creates one tab per
        // adapter page, and setUpTab fetches those tabs by index.
        setupViewPager()
        setUpTab()
    }

    /**
     * Routes every header and button click to onClick. The tab listener keeps the tab text colours
     * in step with the selected page.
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
                // Reads the position from the layout rather than from tab, so the colour always
                // follows the currently selected tab.
                val position = tabLayout.selectedTabPosition
                setUI(position)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })

    }

    /**
     * Sets the starting tab and the header buttons. The own profile gets settings, edit, calendar,
     * shop and the floating add menu; another user's profile gets the overflow menu instead.
     */
    override fun setUIData() {
        super.setUIData()

        // Hidden for both kinds of profile.
        shareBtn.visibility = View.GONE

        if (!isFriendProfile) {
            // Only the own profile honours fromView, because it alone has five pages. A value
            // outside 0 to 4 matches no branch and leaves every tab uncoloured until the user
            // selects one.
            when (fromView) {
                0 -> setUI(0)
                1 -> {
                    setUI(2)
                    tabLayout.setScrollPosition(2, 0f, true)
                    viewPager.currentItem = 2
                }
                2 -> {
                    setUI(3)
                    tabLayout.setScrollPosition(3, 0f, true)
                    viewPager.currentItem = 3
                }
                3 ->{
                    setUI(4)
                    tabLayout.setScrollPosition(4, 0f, true)
                    viewPager.currentItem = 4
                }
                4 ->{
                    setUI(0)
                    tabLayout.setScrollPosition(0, 0f,true)
                    viewPager.currentItem = 0
                }
            }
        } else {
            setUI(0)
        }

        // Chat and call controls are only set to GONE here for the own profile. For other users
        // they are decided later by setCallingUI and setFollowButton once the profile loads.
        if (!isFriendProfile) {

            menuBtn.visibility = View.GONE
            settingBtn.visibility = View.VISIBLE
            editBtn.visibility = View.VISIBLE
            chatBtn.visibility = View.GONE
            callLayout.visibility = View.GONE
            rapidFloatingLay.visibility = View.VISIBLE
            calendarBtn.visibility = View.VISIBLE
            shopBtn.visibility = View.VISIBLE

            // Builds the floating add menu. Its items exist only on the own profile, where
            // rapidFloatingLay is visible.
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
     * Fills the own profile from the JSON cached by storeMyProfileData on an earlier successful
     * fetch. The shimmer is stopped first, so for other users' profiles it is hidden before the
     * network call returns.
     */
    private fun getMyProfileDataFromPreference() {
        stopShimmer(shimmerLayout)
        if (!isFriendProfile) {
            val response = PreferenceManager.getStringPreference(this, "userProfileData")
            // When no cached response exists, for example on the first visit, the views stay empty
            // until getUserProfileDetails answers.
            if (AppUtils.isStrNotNull(response)) {
                stopShimmer(shimmerLayout)
                try {
                    val responseObj = JSONObject(response)
                    val dataObj = responseObj.optJSONObject("Data")
                    // Passes false, so values read from the cache are not written back into the
                    // image and biography preferences.
                    parseJsonObject(dataObj, false)
                } catch (ignored: JSONException) {
                }

            }
        }
    }

    /**
     * Highlights the tab at position and dims the rest. The own profile has five tabs and a
     * friend profile has three. tabFour and tabFive are only assigned on the own profile, so the
     * friend branch must never touch them. Any position outside the listed ones falls to the last
     * branch: tab five on the own profile, and all dimmed on a friend profile.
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
        }else
        {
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
     * Dispatches every registered click by view id. Ids not listed fall through with no action
     * beyond the parent's onClick.
     */
    override fun onClick(view: View) {

        super.onClick(view)

        when (view.id) {
            R.id.backBtn -> {
                // Because && binds tighter than ||, this reads as redirectionFrom == 55 or
                // fromView == 4. The != 0 test adds nothing once the value must be 55.
                if (redirectionFrom != 0 && redirectionFrom == 55 || fromView == 4) {
                    val intent = Intent(this, NewHomeActivity::class.java)
                    intent.putExtra("fromView", 0)
                    startActivity(intent)
                    finish()
                } else {
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            }

            // Builds the chat target from the loaded profile. The !! on displayName and strProfile
            // needs parseJsonObject to have run, and friendId must parse as an int.
            R.id.chatBtn -> {

                var isFriend = false
                if (friendFlag == 2)
                    isFriend = true

                val chatMemberBean = ChatMemberBean()
                chatMemberBean.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
                chatMemberBean.userId = Integer.parseInt(friendId)
                chatMemberBean.userDisplayName = displayName!!
                chatMemberBean.userImage = strProfile!!
                chatMemberBean.isFriend = isFriend
                // isRequested carries the raw friendFlag value, while isFriend is true only for
                // flag 2.
                chatMemberBean.isRequested = friendFlag

                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
                startActivity(intent)
            }

            R.id.audioCallBtn -> audioPermissionRequire()

            R.id.videoCallBtn -> cameraPermission()

            // Opens the full-size image only when a URL was loaded; an empty string from the
            // server shows the "not found" toast.
            R.id.profileImage -> {

                if (AppUtils.isStrNotNull(strProfile)) {
                    val intent = Intent(this, PhotoZoomActivity::class.java)
                    intent.putExtra("filePath", strProfile)
                    intent.putExtra("title", displayName)
                    startActivity(intent)
                } else
                    showToast(resources.getString(R.string.profileNotFound))
            }

            R.id.coverPic -> {
                if (AppUtils.isStrNotNull(strCover)) {
                    val intent = Intent(this, PhotoZoomActivity::class.java)
                    intent.putExtra("filePath", strCover)
                    intent.putExtra("title", displayName)
                    startActivity(intent)
                } else
                    showToast(resources.getString(R.string.coverNotFound))
            }

            R.id.settingBtn -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }

            // Uses REQ_EDIT_PROFILE so onActivityResult reloads the profile instead of forwarding
            // the result to a page fragment.
            R.id.editBtn -> {
                val intent = Intent(this, EditProfileActivity::class.java)
                startActivityForResult(intent, Constant.REQ_EDIT_PROFILE)
            }

            R.id.menuBtn -> openPopupMenu()

            // The request sent depends on the current isFollowing; followClick flips that flag
            // only after the server confirms.
            R.id.txtBtnFollow -> if (isFollowing) followUnfollowApi(UNFOLLOW) else followUnfollowApi(
                FOLLOW
            )

            // What the friend button does depends on friendFlag; see addFriendClick.
            R.id.txtBtnRequest -> addFriendClick()

            R.id.txtFollowers -> {
                val viewAllFollowersIntent = Intent(this, ViewAllFollowersActivity::class.java)
                viewAllFollowersIntent.putExtra("UserID", friendId)
                startActivity(viewAllFollowersIntent)
            }

            R.id.txtUserInfo -> {
                val infoIntent = Intent(this, UserInfoActivity::class.java)
                infoIntent.putExtra("friendId", friendId)
                startActivity(infoIntent)
            }

            R.id.shopBtn -> {
                val intent = Intent(this, SoldUnsoldlistActivity::class.java)
                intent.putExtra("UserId", friendId)
                startActivity(intent)
            }
            R.id.calendarBtn -> {
                val intent = Intent(this, CustomCalViewActivity::class.java)
                intent.putExtra("Add From", 0)
                startActivity(intent)
            }
        }
    }

    /**
     * Replaces each tab's default view with an inflated TextView so setUI can recolour the label.
     * Tab indices must match the page order in setupViewPager: own profile is gallery, portals,
     * albums, shop, channel; other users get gallery, albums, shop.
     */
    private fun setUpTab() {

        if (!isFriendProfile) {
            // Inflated with a null parent, so the layout's root layout parameters are not applied;
            // the tab supplies its own container.
            tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabOne.text = getString(R.string.tab_gallery)
            Objects.requireNonNull(tabLayout.getTabAt(0))?.customView = tabOne
            tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabTwo.text = getString(R.string.tab_portals)
            Objects.requireNonNull(tabLayout.getTabAt(1))?.customView = tabTwo
            tabThree = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabThree.text = getString(R.string.tab_albums)
            Objects.requireNonNull(tabLayout.getTabAt(2))?.customView = tabThree
            tabFour = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabFour.text = getString(R.string.tab_shop)
            Objects.requireNonNull(tabLayout.getTabAt(3))?.customView = tabFour

            tabFive = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabFive.text = getString(R.string.tab_channel)
            Objects.requireNonNull(tabLayout.getTabAt(4))?.customView = tabFive
        } else {
            tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabOne.text = getString(R.string.tab_gallery)
            Objects.requireNonNull(tabLayout.getTabAt(0))?.customView = tabOne
            tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabTwo.text = getString(R.string.tab_albums)
            Objects.requireNonNull(tabLayout.getTabAt(1))?.customView = tabTwo
            tabThree = LayoutInflater.from(this).inflate(R.layout.custom_tab_home, null) as TextView
            tabThree.text = getString(R.string.tab_shop)
            Objects.requireNonNull(tabLayout.getTabAt(2))?.customView = tabThree
        }
    }

    /**
     * Adds the pages to mFragmentList in display order. The album page receives friendFlag at this
     * point, before the profile has loaded, so parseJsonObject pushes the real flag to it later on
     * a friend profile.
     */
    private fun setupViewPager() {

        adapter = TabAdapter(supportFragmentManager)
        if (!isFriendProfile) {

            adapter.addFragment(UserGalleryListFragment(friendId))
            adapter.addFragment(NewUserPortalList())

            // friendFlag is still its initial 0 here.
            adapter.addFragment(
                NewAlbumListFragment.newInstance(
                    friendId!!,
                    friendFlag,
                    albumSearchType
                )
            )

            adapter.addFragment(
                NewShopCategoryFragment.newInstance(
                    friendId!!,
                    1, false
                )
            )
            // Channel page, present only on the own profile, which is why setUpTab has a fifth tab
            // for that case alone.
            adapter.addFragment(SeasonCategoryListFragment(false))

        } else {
            adapter.addFragment(UserGalleryListFragment(friendId))

            adapter.addFragment(
                NewAlbumListFragment.newInstance(
                    friendId!!,
                    friendFlag, albumSearchType
                )
            )
            adapter.addFragment(
                NewShopCategoryFragment.newInstance(
                    friendId!!,
                    1, false
                )
            )
        }

        viewPager.adapter = adapter
        // ViewPager treats any limit below 1 as 1, so the neighbouring pages on each side are
        // still kept alive.
        viewPager.offscreenPageLimit = 0
        // Creates the tabs from the adapter's page count; it also clears any tabs that were there
        // before.
        tabLayout.setupWithViewPager(viewPager)

    }


    /**
     * Builds the floating add menu. Each item's wrapper value equals its list position, and
     * onRFACItemLabelClick and onRFACItemIconClick switch on that position: 0 portal, 1 gallery, 2
     * album, 3 shop category, 4 channel category.
     */
    private fun setFloatingButton() {
        val rfaContent = RapidFloatingActionContentLabelList(this)
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this)

        val items: MutableList<RFACLabelItem<*>> = ArrayList()

        // Every item shares the same colours, label size and transparent label background; only
        // the label, icon and wrapper differ.
        items.add(RFACLabelItem<Int?>()
                .setLabel(this.getString(R.string.new_portal))
                .setResId(R.drawable.nw_user_floating_portal)
                .setIconNormalColor(ContextCompat.getColor(this,R.color.colorAccent))
                .setIconPressedColor(ContextCompat.getColor(this,R.color.topBar2))
                .setLabelColor(Color.WHITE)
                .setLabelSizeSp(14)
                .setLabelBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.flag_transparent))
                .setWrapper(0)
        )

        items.add(RFACLabelItem<Int?>()
            .setLabel(this.getString(R.string.label_gallery))
            .setResId(R.drawable.nw_ic_gallery)
            .setIconNormalColor(ContextCompat.getColor(this,R.color.colorAccent))
            .setIconPressedColor(ContextCompat.getColor(this,R.color.topBar2))
            .setLabelColor(Color.WHITE)
            .setLabelSizeSp(14)
            .setLabelBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.flag_transparent))
            .setWrapper(1)
        )


        items.add(RFACLabelItem<Int?>()
            .setLabel(this.getString(R.string.label_album))
            .setResId(R.drawable.nw_ic_album)
            .setIconNormalColor(ContextCompat.getColor(this,R.color.colorAccent))
            .setIconPressedColor(ContextCompat.getColor(this,R.color.topBar2))
            .setLabelColor(Color.WHITE)
            .setLabelSizeSp(14)
            .setLabelBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.flag_transparent))
            .setWrapper(2)
        )

        items.add(RFACLabelItem<Int?>()
            .setLabel(this.getString(R.string.label_shop))
            .setResId(R.drawable.nw_user_floating_shop)
            .setIconNormalColor(ContextCompat.getColor(this,R.color.colorAccent))
            .setIconPressedColor(ContextCompat.getColor(this,R.color.topBar2))
            .setLabelColor(Color.WHITE)
            .setLabelSizeSp(14)
            .setLabelBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.flag_transparent))
            .setWrapper(3)
        )

        items.add(RFACLabelItem<Int?>()
            .setLabel(this.getString(R.string.label_channel))
            .setResId(R.drawable.nw_tab_channel)
            .setIconNormalColor(ContextCompat.getColor(this,R.color.colorAccent))
            .setIconPressedColor(ContextCompat.getColor(this,R.color.topBar2))
            .setLabelColor(Color.WHITE)
            .setLabelSizeSp(14)
            .setLabelBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.flag_transparent))
            .setWrapper(4)
        )

        rfaContent.setItems(items)

        // build() attaches the content to the layout and button; rFabHelper is then used to close
        // the menu after a choice.
        rFabHelper = RapidFloatingActionHelper(
            this,
            rapidFloatingLay,
            rapidFloatingBtn,
            rfaContent
        ).build()
    }


    /**
     * Label taps and icon taps run the same switch, so a change to one should be copied to the
     * other. A position outside 0 to 4 only closes the menu.
     */
    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Any?>?) {

        when (position) {
            0 -> redirectToCreatePortalActivity()

            1 -> openBottomSheetForGallery()

            2 -> openCreateAlbumActivity()

            3 -> redirectToAddShopCategoryActivity()

            4 -> redirectToAddChannelCategoryActivity()
        }
        // Closes the expanded menu after the action starts.
        rFabHelper.toggleContent()

    }

    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Any?>?) {
        when (position) {
            0 -> redirectToCreatePortalActivity()

            1 -> openBottomSheetForGallery()

            2 -> openCreateAlbumActivity()

            3 -> redirectToAddShopCategoryActivity()

            4 -> redirectToAddChannelCategoryActivity()
        }
        rFabHelper.toggleContent()
    }

    /**
     * The result returns through onActivityResult, which forwards it to the page fragment
     * currently showing.
     */
    private fun redirectToAddChannelCategoryActivity() {
        val intent = Intent(this, SeasonCategoryActivity::class.java)
        startActivityForResult(intent, Constant.REQUEST_CREATE_SEASON)
    }

    private fun redirectToAddShopCategoryActivity() {
        val intent = Intent(this, AddCategoryActivity::class.java)
        intent.putExtra("CategoryMode", "add")
        startActivityForResult(intent, Constant.REQUEST_ADD_CATEGORY)
    }

    /**
     * Finishes this screen after opening portal creation, so returning from it does not land back
     * on this profile.
     */
    private fun redirectToCreatePortalActivity() {
        val intent = Intent(this, CreatePortalActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * The "AlbumMode" extra here is the string "add", unlike the integer this class reads from its
     * own intent under the same key.
     */
    private fun openCreateAlbumActivity() {
        val intent = Intent(this, AddAlbumActivity::class.java)
        intent.putExtra("AlbumMode", "add")
        startActivityForResult(intent, Constant.REQUEST_ADD_ALBUM)
    }

    /**
     * The "Gallery Callback" string and this activity are passed to the bottom sheet.
     */
    private fun openBottomSheetForGallery() {
        val bottomSheet = BottomSheetChooseMediaOptionFragment("Gallery Callback", this)
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Runs on every app bar scroll step. It broadcasts whether the bar is fully expanded so other
     * components can allow swipe-to-refresh only at the top, and switches the header title.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        // A vertical offset of 0 means the app bar is fully expanded.
        setEnable(verticalOffset == 0)
        val refreshEnableIntent = Intent(Constant.SWIPE_TO_REFRESH_ENABLE)
        refreshEnableIntent.putExtra(Constant.IS_ENABLE, isEnable())
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshEnableIntent)

        // Fully collapsed when the absolute offset equals the total scroll range. For example, a
        // range of 300 and an offset of -300 give 300 - 300 = 0, which shows the display name;
        // -150 keeps the generic profile label.
        if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
            if (AppUtils.isStrNotNull(displayName)) tvHeader.text = displayName
            else tvHeader.text = getString(R.string.label_profile)

        } else {
            tvHeader.text = getString(R.string.label_profile)
        }
    }


    /**
     * Fetches the shown user's details. A failed status or a blocked user shows an alert whose OK
     * closes the screen. Otherwise the raw response is cached for the own profile and parsed into
     * the views.
     */
    private fun getUserProfileDetails() {
        val requestMap = LinkedHashMap<String, String>()
        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        // The same request serves both cases; for the own profile friendId is the signed-in user's
        // id.
        requestMap["FriendId"] = friendId

        val call = ApiClient.getClient().create(APIInterface::class.java).getUserDetail(requestMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                stopShimmer(shimmerLayout)
                try {
                    if (status) {
                        val responseObj = JSONObject(fullResponse)
                        // The blocked check is read from the top-level response, while the profile
                        // fields are under "Data".
                        if (responseObj.optBoolean("IsBlocked")) {
                            displayAlert(message)
                        } else {
                            // Cached before parsing, so getMyProfileDataFromPreference can show
                            // this response on the next launch.
                            storeMyProfileData(fullResponse)
                            val rootObj = responseObj.optJSONObject("Data")
                            // true lets parseJsonObject write the image, cover and biography
                            // preferences for the own profile.
                            parseJsonObject(rootObj, true)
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

            // An offline own profile keeps what the cached copy showed and reports nothing. Only a
            // friend profile stops the shimmer and shows the toast.
            override fun isInternetConnected(isInternetConnected: Boolean) {

                if (!isInternetConnected) {
                    if (isFriendProfile) {
                        stopShimmer(shimmerLayout)
                        showToast(getString(R.string.noInternetConnection))
                    }
                }
            }

            // The slow-network toast is shown for both kinds of profile.
            override fun isInternetFast(isInternetFast:Boolean) {

                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * Shown while the first profile data is loading; the layout is hidden again by stopShimmer.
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
     * Copies profile JSON into fields and views. It is called with cached data
     * (shouldUpdatePreference false) and with fresh server data (true). The PROFILE_SETTING event
     * is posted even when rootObj is null. Missing string keys become empty strings and missing
     * numbers become 0, so later !! uses on these fields do not meet null.
     */
    private fun parseJsonObject(rootObj: JSONObject?, shouldUpdatePreference: Boolean) {

        EventBus.getDefault().post(Events.PROFILE_SETTING.toString())

        if (rootObj != null) {
            // optString yields "" for a missing key, so displayName and the image fields become
            // empty rather than null.
            displayName = rootObj.optString("Name")
            strProfile = rootObj.optString("ProfileImage")
            strCover = rootObj.optString("CoverPic")
            val city = rootObj.optString("City")
            val state = rootObj.optString("State")
            val country = rootObj.optString("Country")
            // Stored as text and parsed back to an int by followClick when the count changes; a
            // missing key gives "0".
            followers = "" + rootObj.optInt("followers")
            biography = rootObj.optString("Biography")
            isBlocked = rootObj.optBoolean("IsBlocked")
            friendFlag = rootObj.optInt("isFriend")
            // On a friend profile the album page sits at index 1 and was created with flag 0 in
            // setupViewPager, so the loaded relation is pushed to it here.
            if (this.isFriendProfile) {
                val fragment = mFragmentList[1]
                if (fragment is NewAlbumListFragment)
                    fragment.setFriendFlag(friendFlag)
            }
            isFollowing = rootObj.optBoolean("isFollowing")
            isFriendRejected = rootObj.optBoolean("RejectedFriend")
            val uName = rootObj.optString("UserName")



            txtDisplayName.text = AppUtils.properString(displayName)
            Logger.e(TAG, "username :$displayName")
            txtUserName.text = AppUtils.properString(uName)
            txtUserInfo.visibility = View.VISIBLE
            txtUserInfo.text = "See $displayName's About Info"

            isPrivate = rootObj.optBoolean("IsPrivate")

            // Without a profile image URL, the avatar is a text drawable of the name's initials.
            // Its colour comes from ColorGenerator keyed by friendId, so the same user gets the
            // same colour.
            if (AppUtils.isStrNotNull(strProfile)) {
                profileImage.scaleType = ImageView.ScaleType.CENTER_CROP
                AppUtils.loadChatImage50sdp(applicationContext, profileImage, strProfile!!, R.color.colorPrimary, R.color.colorPrimary)
            } else {
                val firstChar = AppUtils.getInitials(displayName!!)
                val color = ColorGenerator.MATERIAL!!.getColor(Integer.parseInt(friendId))
                val drawable = TextDrawable.builder().buildRect(firstChar, color)
                profileImage.scaleType = ImageView.ScaleType.FIT_XY
                profileImage.setImageDrawable(drawable)
            }

            // The cover is loaded twice: once as a normal image and once through the GIF check.
            AppUtils.loadChatImage(applicationContext, coverPic, strCover!!, R.color.colorPrimary, R.color.colorPrimary)
            AppUtils.checkGifImage(applicationContext, coverPic, strCover!!, R.color.colorPrimary, R.color.colorPrimary)

            // Uses friendFlag and isFollowing just read above, so it must run after them.
            setCallingUI()

            // Only a fresh server load of the own profile updates these preferences. A friend
            // profile instead shows the follow and friend buttons set from the loaded state.
            if (!isFriendProfile && shouldUpdatePreference) {
                PreferenceManager.setStringPreference(this, "userProfileImage", strProfile!!)
                PreferenceManager.setStringPreference(this, "userCoverImage", strCover!!)
                PreferenceManager.setStringPreference(this, "biography", biography!!)
            } else if (isFriendProfile) {
                otherUserLay.visibility = View.VISIBLE
                setFriendButton()
                setFollowButton()
            }

            // The location line is set only when city, state and country are all non-empty;
            // otherwise its visibility is left unchanged.
            if (city.isNotEmpty() && state.isNotEmpty() && country.isNotEmpty()) {
                txtLocation.text = "$city, $state, $country"
                txtLocation.visibility = View.VISIBLE
            }
            txtFollowers.visibility = View.VISIBLE
            txtFollowers.text = "${AppUtils.properString(followers)} Followers"
            // The trim settings are applied before the text is set.
            setBioViewMore()
            if (AppUtils.isStrNotNull(biography)) {
                txtBiography.visibility = View.VISIBLE
                txtBiography.text = AppUtils.properString(biography)
                // The cast to Spannable throws if the view holds plain text; any such exception is
                // logged and the underlines stay.
                try {
                    val text = txtBiography.text
                    URLSpanNoUnderline.removeUnderlines(text as Spannable)
                } catch (e: Exception) {
                    Logger.d(TAG, "" + e)
                }

            } else {
                txtBiography.visibility = View.GONE
            }
            val isDND = rootObj.optBoolean("IsDND")
            // Written only for the signed-in user's own profile.
            if (!isFriendProfile)
                PreferenceManager.setBooleanPreference(this, PreferenceManager.IS_DND_ENABLE, isDND)

            // Verification and password-strength flags are cached only for the own profile.
            if (!isFriendProfile) {
                PreferenceManager.setBooleanPreference(this, "isEmailVerified", rootObj.optBoolean("IsVerified"))
                PreferenceManager.setBooleanPreference(this, "isMobileVerified", rootObj.optBoolean("IsMobileVerified"))
                PreferenceManager.setBooleanPreference(this, "isStrongPassword", rootObj.optBoolean("IsStrongPassword"))
            }
            // Runs last so it can hide views that the steps above made visible.
            checkPrivateProfile()
        }
    }

    /**
     * Hides details and all pages for a private profile when the viewer is not a friend
     * (friendFlag != 2). It only hides views and never shows them again, so views hidden here come
     * back only after a fresh parse.
     */
    private fun checkPrivateProfile() {
        if (isPrivate && isFriendProfile && friendFlag != 2) {
            txtUserInfo.visibility = View.GONE
            txtBiography.visibility = View.GONE
            txtLocation.visibility = View.GONE
            txtFollowers.visibility = View.GONE

            tabLayout.visibility = View.GONE
            viewPager.visibility = View.GONE
        }
    }

    /**
     * Configures the collapsible biography: collapsed text ends with the "more" label and expanded
     * text with "less". Trim mode 1 with a trim length of 85 is applied, and the clickable label
     * uses the grayUnBlock colour.
     */
    fun setBioViewMore() {
        txtBiography.setTrimCollapsedText(this.resources.getString(R.string.more))
        txtBiography.setTrimExpandedText(this.resources.getString(R.string.less))
        txtBiography.setTrimMode(1)
        txtBiography.setTrimLength(85)
        txtBiography.setColorClickableText(ContextCompat.getColor(this, R.color.grayUnBlock))
    }

    /**
     * Stores the full raw response for the own profile only; getMyProfileDataFromPreference reads
     * it back.
     */
    private fun storeMyProfileData(response: String) {
        if (!isFriendProfile)
            PreferenceManager.setStringPreference(this, "userProfileData", response)
    }


    /**
     * Shows the audio and video call buttons only on a friend profile with friendFlag 2. Every
     * branch sets the chat button to GONE.
     */
    private fun setCallingUI() {
        if (isFriendProfile) {
            if (friendFlag == 2) {
                callLayout.visibility = View.VISIBLE
                chatBtn.visibility = View.GONE
            } else if (isFollowing) {
                callLayout.visibility = View.GONE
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
     * Shows one OK button whose press finishes this activity, so a blocked or failed profile load
     * closes the screen.
     */
    private fun displayAlert(message: String) {
        AlertHelper.showAlertDialogOKCancel(this, "", message, true, false, "OK", "", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                finish()
            }

            override fun onNegative() {

            }
        })
    }

    /**
     * status chooses the endpoint: UNFOLLOW calls unfollowUser and any other value calls
     * followUser. The progress dialog opened here is hidden in every callback except
     * isInternetFast.
     */
    private fun followUnfollowApi(status: Int) {
        val requestMap = LinkedHashMap<String,String>()
        requestMap["SubscribeId"] = friendId
        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        AppUtils.showProgress(this)

        val call = if (status == UNFOLLOW)
            ApiClient.getClient().create(APIInterface::class.java).unfollowUser(requestMap)
        else
            ApiClient.getClient().create(APIInterface::class.java).followUser(requestMap)

        RetrofitHelper(this).callAPI(call, object: RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Flips the local follow state and count rather than reloading the profile. A
                    // false status leaves everything unchanged and shows no message.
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
     * Inverts isFollowing and adjusts the shown count by one. For example, "12" becomes "13" on
     * follow and "11" on unfollow. followers must hold an integer string, which parseJsonObject
     * ensures.
     */
    private fun followClick() {
        if (!isFollowing) {
            followers = "" + (Integer.parseInt(followers!!) + 1)
            txtFollowers.text = "$followers Followers"
            isFollowing = true

            txtBtnFollow.text = resources.getString(R.string.strUnfollow)
            txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.color_top_bar_background))
            txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)

        } else {
            followers = "" + (Integer.parseInt(followers!!) - 1)
            txtFollowers.text = "$followers Followers"
            isFollowing = false

            txtBtnFollow.text = resources.getString(R.string.strFollow)
            txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)
        }
    }


    /**
     * Starts a video call only when the camera permission is already granted. When it has to be
     * asked, the request is sent with code 510 and the call does not start from here.
     */
    private fun cameraPermission() {
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
            }

            override fun onPermissionAlreadyGranted() {
                // A blocked user gets an unblock prompt instead of the call.
                if (!isBlocked) {
                    AppUtils.getAudioVideoCallIntent(this@UserProfileActivity, displayName!!, strProfile!!, Integer.parseInt(friendId), true, "Profile Activity")
                } else
                    displayAlertForBlockUser("Unblock $displayName first to start video call.", applicationContext.resources.getString(R.string.UnBlock))
            }
        })
    }

    /**
     * Same flow as cameraPermission but for the microphone, request code 504, and an audio call
     * (the video argument is false).
     */
    private fun audioPermissionRequire() {
        PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }

            override fun onPermissionAlreadyGranted() {
                if (!isBlocked) {
                    AppUtils.getAudioVideoCallIntent(this@UserProfileActivity, displayName!!, strProfile!!, Integer.parseInt(friendId), false, "Profile Activity")
                } else
                    displayAlertForBlockUser("Unblock $displayName first to start audio call.", applicationContext.resources.getString(R.string.UnBlock))

            }
        })
    }


    /**
     * Shows a confirm dialog whose positive button blocks or unblocks. The action is chosen from
     * isBlocked when the button is pressed, so the same dialog serves both "unblock first" prompts
     * and the block confirmation.
     */
    private fun displayAlertForBlockUser(message: String, buttonText: String) {
        AlertHelper.showAlertDialogOKCancel(this, "", message, true, true, buttonText, "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                callBlockUnblockUser(if (isBlocked) ACTION_UNBLOCK_USER else ACTION_BLOCK_USER)
            }

            override fun onNegative() {

            }
        })
    }


    /**
     * Request REQ_EDIT_PROFILE is the edit-profile screen, and its result reloads the profile. Every other
     * result is forwarded to the fragment of the page now showing. The page is re-highlighted
     * first, because the tab scroll state may not match after returning.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constant.REQ_EDIT_PROFILE)
            getUserProfileDetails()
        else {
            val pos = viewPager.currentItem
            setUI(pos)
            tabLayout.setScrollPosition(pos, 0f, true)
            // TabAdapter.instantiateItem keeps mFragmentList pointing at the live page instance,
            // so the result reaches the fragment actually on screen.
            val fragment = adapter.getFragment(pos)
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Serves pages from the activity's mFragmentList, so addFragment must be called before the
     * adapter is set on the ViewPager.
     */
    inner class TabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        fun getFragment(pos: Int): Fragment {
            return mFragmentList[pos]
        }

        /**
         * FragmentStatePagerAdapter may return a restored fragment instead of calling getItem.
         * Writing it back here keeps getFragment and the friend-flag update in parseJsonObject
         * pointed at that instance.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            mFragmentList[position] = fragment
            return fragment
        }

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on each
         * notifyDataSetChanged.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }


    /**
     * Drop-down under the menu button with two entries: position 0 reports the user and position 1
     * blocks or unblocks, labelled from the current isBlocked.
     */
    private fun openPopupMenu() {

        val optionList = ArrayList<String>()
        optionList.add(getString(R.string.reportUser))

        val blockTitle = if (!isBlocked)
            getString(R.string.blockUser)
        else
            getString(R.string.UnBlock)

        optionList.add(blockTitle)

        val menu = CustomPopupDialog(this, optionList)

        menu.height = WindowManager.LayoutParams.WRAP_CONTENT
        menu.width = WindowManager.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true

        menu.showAsDropDown(menuBtn)

        // The popup is dismissed after any selection, including positions outside 0 and 1.
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0)
                    getConfirmationReportUser()
                else if (position == 1)
                    checkForBlockUser()

                menu.dismiss()
            }
        })

    }

    /**
     * Unblocking runs at once without confirmation, while blocking first asks through
     * displayAlertForBlockUser.
     */
    private fun checkForBlockUser() {
        if (this.isBlocked)
            callBlockUnblockUser(ACTION_UNBLOCK_USER)
        else {
            val optionText = "Block $displayName? ${getString(R.string.message)}"
            displayAlertForBlockUser(optionText, applicationContext.resources.getString(R.string.Block))
        }
    }

    /**
     * Sends the block or unblock request. On success it shows a toast, flips isBlocked, updates
     * local data through AppUtils (1 to block, 0 to unblock) and notifies the foreground activity,
     * if any. On a false status the server message is shown.
     */
    private fun callBlockUnblockUser(action: String) {
        val requestMap = LinkedHashMap<String, String>()

        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        requestMap["action"] = action
        requestMap["blockUserId"] = "$friendId"

        AppUtils.showProgress(this)
        BlockUnblockUserAPI.blockUnBlockUser(this, requestMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    if (action.equals(ACTION_BLOCK_USER, ignoreCase = true)) {
                        showToast("$displayName has been blocked")
                        isBlocked = true

                        AppUtils.blockAndUnblockUserUpdate(this@UserProfileActivity, 1, Integer.parseInt(friendId))
                        // The activity in front may be a different screen from this one; it is
                        // told about the change so it can react to the blocked or unblocked user.
                        val currentActivity = PortalApp.instance.currentActivity
                        if (currentActivity != null) {
                            currentActivity.onBlockByReceiverUpdate(Integer.parseInt(friendId), true)
                        }

                    } else {
                        showToast("$displayName has been unblocked")
                        AppUtils.blockAndUnblockUserUpdate(this@UserProfileActivity, 0, Integer.parseInt(friendId))
                        val currentActivity = PortalApp.instance.currentActivity
                        if (currentActivity != null) {
                            currentActivity.onBlockByReceiverUpdate(Integer.parseInt(friendId), false)
                        }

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
     * Asks for confirmation; only REPORT sends the report request.
     */
    private fun getConfirmationReportUser() {
        AlertHelper.showAlertDialogOKCancel(this, getString(R.string.reportUserTitle), getString(R.string.reportUserMsg),
            true, true, "REPORT", "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    Logger.e(TAG, "friendId ::: $friendId")
                    callReportUserFunctionality()
                }

                override fun onNegative() {

                }
            })
    }

    private fun callReportUserFunctionality() {
        val requestMap = LinkedHashMap<String, String>()

        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        requestMap["reportUserId"] = "$friendId"

        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).reportUser(requestMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                // The server message is shown whether the status is true or false.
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

    /**
     * Chooses the friend action from friendFlag: 1 cancels the sent request (type 2), 4 loads the
     * pending request and asks to accept or reject, 2 asks to unfriend. Any other flag sends a new
     * request (type 1), or asks to unblock first when the user is blocked.
     */
    private fun addFriendClick() {

        if (friendFlag == 1) { // Cancel
            sendFriendRequestAPI(2)

        } else if (friendFlag == 4) { // Respond
            friendNotificationIDAPI()

        } else if (friendFlag == 2) { // Un Friend
            confirmationDialogue()

        } else if (!isBlocked) { // ADD Friend
            sendFriendRequestAPI(1)
        } else if (isBlocked) {
            val optionText = "Unblock $displayName" + " before sending friend request."
            displayAlertForBlockUser(optionText, applicationContext.resources.getString(R.string.UnBlock))
        }
    }


    /**
     * type 1 sends a friend request and type 2 cancels one. On success friendFlag becomes 1 or 0
     * and the friend and call controls are redrawn.
     */
    private fun sendFriendRequestAPI(type: Int) {

        val requestMap = LinkedHashMap<String, String>()

        requestMap["FriendID"] = "" + friendId
        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        requestMap["Type"] = "" + type

        // The access token is filtered out before the request map is logged.
        Logger.e(TAG, "friend request hashmap ::${requestMap.filterKeys { it != "AccessToken" }}")

        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).sendFriendRequest(requestMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    if (type == 1){
                        friendFlag = 1
                        setFriendButton()
                    } else{
                        friendFlag = 0
                        setFriendButton()
                    }

                    // Calls depend on friendFlag being 2, so both outcomes hide them.
                    setCallingUI()

                    AppUtils.callInsertUserLogAPI(this@UserProfileActivity,
                            "INFO", "User Profile Screen",
                        "Friend Request sent", "Friend Request sent successfully", friendId)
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
     * Fetches the notification and friend-record ids that the accept or reject request needs, then
     * asks the user how to answer. A response that does not parse as JSON shows nothing.
     */
    private fun friendNotificationIDAPI() {
        val requestMap = LinkedHashMap<String, String>()
        requestMap["FriendID"] = "" + friendId
        requestMap["AccessToken"] = AppUtils.getAccessToken(this)

        AppUtils.showProgress(this)
        GetFriendNotificationIdAPI.friendNotificationId(this, requestMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        val responseObj = JSONObject(fullResponse)
                        val notificationId = responseObj.optString("PkNotification")
                        val friendRecordId = responseObj.optString("PKFriend")

                        // Key names here must match what acceptFriendRequestAPICall and
                        // AcceptFriendRequestAPI send; "contactId" carries the PKFriend value.
                        val reqMapResponse = LinkedHashMap<String, String>()
                        reqMapResponse["FriendID"] = "" + friendId
                        reqMapResponse["contactId"] = "" + friendRecordId
                        reqMapResponse["NotificationID"] = notificationId

                        displayRespondRequestAlert(reqMapResponse)

                    } catch (e: JSONException) {

                    }

                } else {
                    showToast(message)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {

                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            override fun onResponseError(message: String) {

                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }
        })
    }

    /**
     * Both buttons pass the same map with RequestType set to "accept" or "reject". Cancelling the
     * dialog sends nothing and leaves friendFlag at 4.
     */
    private fun displayRespondRequestAlert(reqMapResponse: LinkedHashMap<String, String>) {

        val builder = AlertDialog.Builder(this)

        builder.setTitle(resources.getString(R.string.titleRespond))
                .setMessage("$displayName sends you a friend request.")

                .setPositiveButton(getString(R.string.btnAcceptFriendRequest)) { _, _ ->
                    reqMapResponse["RequestType"] = "accept"
                    acceptFriendRequestAPICall(reqMapResponse)
                }

                .setNegativeButton(resources.getString(R.string.btnRejectFriendRequest)) { _, _ ->
                    reqMapResponse["RequestType"] = "reject"
                    acceptFriendRequestAPICall(reqMapResponse)
                }

                .setCancelable(true)
                .show()
    }


    /**
     * Adds the signed-in user's id and sends the answer. On success, accept sets friendFlag to 2
     * and stores the friend locally, and reject sets it to 3, which setFriendButton shows as "Add
     * Friend".
     */
    private fun acceptFriendRequestAPICall(reqMapResponse: LinkedHashMap<String, String>) {
        reqMapResponse["UserID"] = "" + PreferenceManager.getIntPreference(this, "userID")

        AppUtils.showProgress(this)
        AcceptFriendRequestAPI.acceptRejectFriendRequestAPI(this, reqMapResponse, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()

                if (status) {
                    if (reqMapResponse["RequestType"].equals("accept", ignoreCase = true)) {
                        friendFlag = 2
                        insertFriendInLocal()
                    } else if (reqMapResponse["RequestType"].equals("reject", ignoreCase = true)) {
                        friendFlag = 3
                    }

                    // Only the friend button is redrawn here; the call buttons are not updated on
                    // this path.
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

            override fun isInternetConnected(isInternetConnected:Boolean) {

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
     * Adds the shown user to the local friend table under the signed-in user's id. It uses the
     * loaded name and image, so the profile must have been parsed first. The display name is also
     * stored as the user name.
     */
    private fun insertFriendInLocal() {
        if (isFriendProfile) {
            val pmContactBeanList = ArrayList<ContactBean>()
            val pmContactBean = ContactBean()
            pmContactBean.userId = Integer.valueOf(friendId)
            pmContactBean.userDisplayName = displayName!!
            pmContactBean.userImage = strProfile!!
            pmContactBean.userName = displayName!!

            pmContactBeanList.add(pmContactBean)
            LocalStorage(this).addDataInPMFriendTable(this, PreferenceManager.getIntPreference(this, "userID"), pmContactBeanList, false)
        }

    }


    /**
     * Unfriending runs only after the user picks "Yes".
     */
    private fun confirmationDialogue() {

        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.friendDeleteTitle), resources.getString(R.string.deleteFriendConfirmation),
                true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                removeFriendAPI()
            }

            override fun onNegative() {

            }
        })
    }

    /**
     * On success it resets friendFlag to 0, redraws the friend and call controls, hides a private
     * profile's details again and removes the local friend row.
     */
    private fun removeFriendAPI() {
        val requestMap = LinkedHashMap<String, String>()

        requestMap["AccessToken"] = AppUtils.getAccessToken(this)
        requestMap["FriendID"] = friendId


        AppUtils.showProgress(this)
        RemovePortalFriendAPI.deletePortalFriend(this, requestMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(resources.getString(R.string.unfriendSuccessfully))
                    friendFlag = 0
                    setFriendButton()
                    setCallingUI()
                    // After unfriending, a private profile no longer has friendFlag 2, so its
                    // details and pages are hidden.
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
     * Example: friendId "17" and a stored userID of 42 give the where clause friend_user_id = 17
     * AND user_id = 42. A non-numeric friendId becomes the text null in the clause. Returns
     * whatever the database helper reports for the delete.
     */
    private fun deleteFriendFromLocal(friendId: String): Int {
        // Only a numeric id goes into the where clause
        val whereClause = "friend_user_id = " + friendId.toIntOrNull() +
                " AND user_id = " + PreferenceManager.getIntPreference(this, "userID")

        Logger.d(TAG, "deleteFriendFromLocal :: $whereClause")
        return DatabaseHelper.getInstance(PortalApp.context).deleteRecordByCustomQuery("pm_friend", whereClause)
    }

    /**
     * Sets the friend button's label and style from friendFlag: 1 is Requested (red), 2 is
     * Unfriend (filled blue), 4 is Respond (outlined), and anything else is Add Friend (outlined).
     * The button is enabled in every case.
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
     * Styles the follow button from isFollowing and also adjusts the call controls. Not following
     * while friends shows calls; following without being friends hides them. The own profile hides
     * calls and chat.
     */
    private fun setFollowButton() {
        if (isFriendProfile) {
            if (isFollowing) {
                txtBtnFollow.text = resources.getString(R.string.strUnfollow)
                txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.color_top_bar_background))
                txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_btn_bg)


                // isFollowing is already true in this branch, so only friendFlag decides.
                if (friendFlag != 2 && isFollowing) {
                    callLayout.visibility = View.GONE
                    chatBtn.visibility = View.GONE
                }

            } else {
                txtBtnFollow.text = resources.getString(R.string.strFollow)
                txtBtnFollow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                txtBtnFollow.background = ContextCompat.getDrawable(this, R.drawable.new_blue_round_border)

                // Shows calls for friends who are not followed, matching setCallingUI for
                // friendFlag 2.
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


}
