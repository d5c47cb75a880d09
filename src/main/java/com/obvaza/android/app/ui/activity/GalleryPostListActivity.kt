/*
 * Shows a paged, scrollable feed of gallery posts from one of two sources. When the "from" extra
 * is "User Gallery" or "User Search Gallery", it loads one user's gallery by FriendId; any other
 * value loads a public search by GalleryId and search text. Each page is parsed with Gson into
 * galleryListBean and merged into allGalleryList, the one list the GalleryListAdapter draws.
 * Swipe-to-refresh, a successful inline comment and the endless-scroll listener all feed the same
 * pageNo and isLoadMore state. Row actions arrive through galleryCallback and the option dialog's
 * galleryCallBack, and usually change allGalleryList and notify the adapter before or while the
 * server call runs. Results from the edit and comment screens, and like broadcasts, are written
 * back into that list by position, and back() hands the whole list to the caller.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ArchiveGalleryPostRequestAPI
import com.obvaza.android.app.api.GalleryListAPI
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SaveGalleryPostRequestAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.GalleryListBean
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.adapter.GalleryListAdapter
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.ui.dailog.GalleryOptionDialog
import com.obvaza.android.app.ui.dailog.ReportGalleryDialog
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ShareMedia
import com.obvaza.android.app.utils.database.LocalStorageGalleryList
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.hasthtag.SocialAutoCompleteText
import com.obvaza.android.app.videoMaster.MasterExoPlayerHelper

import java.io.Serializable
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * The init hooks it overrides (initObject, initUIView, registerForClickEvent, setUIData) and the
 * click dispatch through onClick come from ParentActivity. onCreate calls them in a fixed order,
 * so a new hook must be placed with its dependencies in mind.
 */
class GalleryPostListActivity : ParentActivity() {

    /**
     * Placeholder list shown in onCreate before the first request. Every success and error handler
     * of both list loaders hides it again.
     */
    private lateinit var shimmer_recycler_view: ShimmerRecyclerView
    /**
     * True when the UserId extra differs from the stored user id. A missing UserId also gives
     * true, because a null String's equals returns false. It is passed to the adapter, the comment
     * screen and the profile screen.
     */
    private var IS_FRIEND_GALLERY = false
    /**
     * Created in initObject and attached to the recycler in initUIView, so initObject must run
     * first or this lateinit property throws.
     */
    lateinit var masterExoPlayerHelper: MasterExoPlayerHelper
    private lateinit var recyclerGallery: RecyclerView
    private var galleryListAdapter: GalleryListAdapter? = null
    private lateinit var back_btn: ImageView
    private var txtHeader: TextView? = null
    private lateinit var settingBtn: ImageView
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var txtMessage: TextView? = null
    private var progress: SpinKitView? = null

    /**
     * Only list behind the adapter. It is handed over once in initObject and afterwards only
     * cleared, appended, edited or shrunk in place, never reassigned, so positions here match
     * adapter positions.
     */
    private var allGalleryList: ArrayList<GalleryDetailBean>? = null
    /**
     * Sent as SearchName and SearchByType on the public path. Both are read with !!, so these
     * extras must be present whenever "from" is not one of the two user-gallery values.
     */
    private var searchName: String? = null
    private var searchByName: String? = null
    private var commentLay: LinearLayout? = null
    private var userImage: ImageView? = null
    private var editComment: SocialAutoCompleteText? = null
    private var txtPost: TextView? = null
    /**
     * Index of the row that the inline comment box belongs to, with -1 meaning no row.
     * onCommentPost sets it, and a successful postComment resets it.
     */
    private var commentPosition = -1
    /**
     * Cleared when a page comes back empty so that later onLoadMore calls send nothing. Refresh
     * and a successful comment set it back to true.
     */
    private var isLoadMore = true
    /**
     * One-based page counter. onLoadMore increments it before each request, so the first load-more
     * asks for page 2.
     */
    private var pageNo = 1
    /**
     * Kept so that lazyLoading can remove the previous listener before adding a new one. Without
     * that, each refresh would stack another listener and fire duplicate page requests.
     */
    private var endlessScrollListener: EndlessRecyclerOnScrollListener? = null

    //received intent data
    private var friendId: String? = null
    /**
     * Chooses the data source, the header text and which extras getIntentData reads. It is always
     * compared ignoring case.
     */
    private var from: String? = null
    /**
     * Read from the intent only on the public path and sent as GalleryId. On the user-gallery
     * paths it stays 0.
     */
    private var galleryId = 0
    /**
     * Sent as Type only when from is "User Search Gallery".
     */
    private var searchType = 0
    /**
     * Row to scroll to once the first page is shown. It defaults to 0 when the extra is absent.
     */
    private var selectedPos = 0

    /**
     * Last page parsed by either list loader. The success handlers read its galleryList after the
     * parse step.
     */
    private var galleryListBean: GalleryListBean? = null

    /**
     * Row sent to the edit screen. onActivityResult replaces this row with the edited item for
     * REQUEST_EDIT_GALLERY.
     */
    private var editPosition = -1
    private var myUserId = 0
    /**
     * Row picked for sending. clickEvent reads it after the contact dialog returns, so it must
     * still point at the same post.
     */
    private var selectedMediaPos = 0
    /**
     * Gallery id of that row as text. It is parsed with toInt() when sharing, so it must be
     * numeric.
     */
    private var selectedGalleryId: String? = null

    companion object {
        private val TAG = GalleryPostListActivity::class.java.simpleName
    }

    /**
     * Order matters here. getIntentData fills from and IS_FRIEND_GALLERY, which initObject passes
     * to the adapter. initObject builds the adapter and the player helper that initUIView wires to
     * the recycler. The first page request goes last, so its callbacks find every view ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_post_list)
        // Stored user id, later passed to ShareMedia when a post is sent to contacts.
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        shimmer_recycler_view.showShimmerAdapter()
        // Both user-gallery sources share the FriendId endpoint. Any other value, null included,
        // takes the public path, because a null String's equals with ignoreCase returns false.
        if (from.equals("User Gallery", ignoreCase = true) || from.equals("User Search Gallery", ignoreCase = true)) {
            getGalleryListAPI(pageNo, "onCreate")
        } else {
            getPublicGalleryListAPI(pageNo, "onCreate")
        }
    }

    /**
     * Reads only the extras that belong to the current source. For example, with from "User Search
     * Gallery" it reads searchType and selectedPosition, while galleryId stays 0 and searchName
     * stays null.
     */
    fun getIntentData() {
        if (intent != null) {
            friendId = intent.getStringExtra("UserId")
            from = intent.getStringExtra("from")
            if (from.equals("User Gallery", ignoreCase = true)) {
                selectedPos = intent.getIntExtra("selectedPosition", 0)
            } else if (from.equals("User Search Gallery", ignoreCase = true)) {
                searchType = intent.getIntExtra("searchType", 0)
                selectedPos = intent.getIntExtra("selectedPosition", 0)
            } else {
                galleryId = intent.getIntExtra("GalleryId", 0)
                searchName = intent.getStringExtra("SearchName")
                searchByName = intent.getStringExtra("SearchByType")
            }
            // Compares as text. A UserId of "42" with a stored id of 42 gives false, meaning the
            // gallery is the user's own.
            IS_FRIEND_GALLERY = !friendId.equals(PreferenceManager.getIntPreference(this, "userID").toString(), ignoreCase = true)
        }
    }

    override fun initUIView() {
        back_btn = findViewById(R.id.backBtn)
        settingBtn = findViewById(R.id.settingBtn)
        shimmer_recycler_view = findViewById(R.id.shimmer_recycler_view)
        txtHeader = findViewById(R.id.tvHeader)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        // The layout manager must be set before the adapter is attached and before
        // scrollToPosition is called on it.
        recyclerGallery.layoutManager = LinearLayoutManager(this)
        recyclerGallery.adapter = galleryListAdapter
        val layoutManager = recyclerGallery.layoutManager
        // At this point the list is still empty, so the scroll is repeated in getGalleryListAPI
        // once page 1 arrives.
        layoutManager?.scrollToPosition(selectedPos)
        recyclerGallery.addItemDecoration(SimpleDividerItemDecoration(this))
        // Gives the player helper built in initObject this recycler, so it must run after the
        // adapter and layout manager are set.
        masterExoPlayerHelper.attachToRecyclerView(recyclerGallery)
        txtMessage = findViewById(R.id.txtMessage)
        progress = findViewById(R.id.progress)
        settingBtn.setVisibility(View.GONE)

        commentLay = findViewById(R.id.commentLay)
        userImage = findViewById(R.id.userImage)
        editComment = findViewById(R.id.editComment)
        txtPost = findViewById(R.id.txtPost)

        // A tap on the toolbar closes the inline comment box and discards its text through
        // forcehideKeyBoard.
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            forcehideKeyBoard()
        }

        // The endless-scroll listener is attached only after 5000 ms. Scrolling during the first
        // five seconds therefore triggers no page request, because no listener exists yet. The
        // Handler uses the looper of the main thread, where onCreate runs.
        Handler().postDelayed({
            lazyLoading()
        }, 5000)
        setSwipeToRefresh()

        // Like broadcasts on the "com.data.likePostlist" action reach likePostReceiver while the
        // activity exists. onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(likePostReceiver, IntentFilter("com.data.likePostlist"))
    }

    override fun initObject() {
        allGalleryList = ArrayList()
        // Player helper bound to this activity, using the frame view id R.id.frame inside each row
        // as the video parent.
        masterExoPlayerHelper = MasterExoPlayerHelper(
                this,
                R.id.frame,
                isVideoParentFrame = true
        )
        masterExoPlayerHelper.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        // Ties the player to this activity's lifecycle, so no explicit release call appears here.
        masterExoPlayerHelper.makeLifeCycleAware(this)
        // Requires from to be set, since from!! throws otherwise, and requires IS_FRIEND_GALLERY
        // to be final, so getIntentData must already have run.
        galleryListAdapter = GalleryListAdapter(this, allGalleryList!!, supportFragmentManager, IS_FRIEND_GALLERY, from!!)
        galleryListAdapter?.setCallBack(galleryCallback)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        back_btn.setOnClickListener(this)
        txtPost!!.setOnClickListener(this)
        // Starting a drag closes the inline comment box and clears any text typed in it.
        recyclerGallery.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dismiss the comment box once the list is dragged
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    forcehideKeyBoard()
                }
            }
        })
    }

    /**
     * Replaces any earlier listener with a new one, so at most one load-more listener is ever
     * attached. Each onLoadMore first increments pageNo and then requests that page from the same
     * source that onCreate chose.
     */
    private fun lazyLoading() {
        endlessScrollListener?.let { recyclerGallery.removeOnScrollListener(it) }
        endlessScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // When isLoadMore is false, nothing is sent and pageNo stays unchanged.
                if (isLoadMore) {
                    pageNo++
                    if (from.equals("User Gallery", ignoreCase = true) || from.equals("User Search Gallery", ignoreCase = true)) {
                        getGalleryListAPI(pageNo, "lazy")
                    } else {
                        getPublicGalleryListAPI(pageNo, "lazy")
                    }
                }
            }
        }
        recyclerGallery.addOnScrollListener(endlessScrollListener!!)
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting both values before the request means the success handler clears the
                // list on page 1. It also re-enables load-more after an empty page had disabled
                // it.
                isLoadMore = true
                pageNo = 1
                if (from.equals("User Gallery", ignoreCase = true) || from.equals("User Search Gallery", ignoreCase = true)) {
                    getGalleryListAPI(pageNo, "swipe to refresh")
                } else {
                    getPublicGalleryListAPI(pageNo, "swipe to refresh")
                }
                // Each refresh replaces the endless-scroll listener on the list with a fresh one.
                lazyLoading()
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> back()
            R.id.txtPost -> {

                // Text typed in the inline comment box under the row stored in commentPosition.
                val strComment = editComment?.text.toString()

                // Sends only when there is text and a row has been chosen. Otherwise nothing
                // happens and the box stays open.
                if (AppUtils.isStrNotNull(strComment) && commentPosition != -1) {
                    postComment(strComment, allGalleryList!![commentPosition].galleryId, commentPosition)

                    hideSoftKeyBoard(editComment!!, this)
                    editComment!!.setText("")
                    editComment!!.clearFocus()
                    // The box closes right away, before the server answers, so the typed text is
                    // gone even if the post fails.
                    commentLay!!.visibility = View.GONE
                }
            }
        }
    }

    private fun postComment(commentMsg: String, galleryId: Int, position: Int) {

        val hashMap = HashMap<String, String?>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["CommentMsg"] = commentMsg
        hashMap["GalleryId"] = "" + galleryId

        if (AppUtils.isStrNotNull(commentMsg)) {
            val hashtag = getCommaHashtag(commentMsg)
            // Uses the comma-joined tags, and the key is added only when isStrNotNull accepts that
            // text, which a message without any # tag may not give.
            if (AppUtils.isStrNotNull(hashtag.toString() + "")) {
                hashMap["HashTag"] = hashtag.toString() + ""
            }
        }
        if (AppUtils.isStrNotNull(commentMsg)) {
            val mentionUser = getCommaUserName(commentMsg)
            if (AppUtils.isStrNotNull(mentionUser.toString() + "")) {
                hashMap["MentionUser"] = mentionUser.toString() + ""
            }
        }
        val call = ApiClient.getClient().create(APIInterface::class.java).galleryPostComment(hashMap)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                super.onSuccess(fullResponse, status, message)
                // On success it reloads from page 1 rather than patching one row, so the row
                // reflects the server's copy with the new comment. The other overrides only call
                // the base handlers.
                if (status) {
                    commentPosition = -1
                    isLoadMore = true
                    pageNo = 1
                    if (from.equals("User Gallery", ignoreCase = true) || from.equals("User Search Gallery", ignoreCase = true)) {
                        getGalleryListAPI(pageNo, "swipe to refresh")
                    } else {
                        getPublicGalleryListAPI(pageNo, "swipe to refresh")
                    }
                    // Same listener swap as in swipe-to-refresh, so load-more starts again from
                    // the reset page counter.
                    lazyLoading()
                }
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
            }

            override fun onException(exception: String) {
                super.onException(exception)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
            }

            override fun isInternetConnected(connected: Boolean) {
                super.isInternetConnected(connected)
            }
        })
    }

    /**
     * Collects each "#" followed by letters, digits or underscores, in order, and joins them with
     * commas. For example, "#a x #b_c!" gives "#a,#b_c", and text without tags gives an empty
     * builder.
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        var hashTag: StringBuilder = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(#\\w+)")
            val matcherCaption = pattern.matcher(caption)
            while (matcherCaption.find()) {
                hashTag.append(matcherCaption.group(1)).append(",")
            }
            // Each match appends a trailing comma, so the last one is cut off here.
            if (hashTag.toString().endsWith(",")) {
                hashTag = StringBuilder(hashTag.substring(0, hashTag.length - 1))
            }
            Logger.e(TAG, "final hashtag :: $hashTag")
        }
        return hashTag
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        var userName: StringBuilder = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(@\\w+)")
            val matcherCaption = pattern.matcher(caption)
            while (matcherCaption.find()) {
                userName.append(matcherCaption.group(1)).append(",")
            }
            if (userName.toString().endsWith(",")) {
                userName = StringBuilder(userName.substring(0, userName.length - 1))
            }
            Logger.e(TAG, "final userName :: $userName")
        }
        return userName
    }

    /**
     * Returns the current list, with any like, save, edit or removal made here, wrapped in a new
     * GalleryListBean under "galleryBean" with RESULT_OK, then finishes.
     */
    private fun back() {

        val galleryListBean = GalleryListBean()
        galleryListBean.galleryList = allGalleryList
        val intent = Intent()
        intent.putExtra("galleryBean", galleryListBean as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * back() sets the result and calls finish(), and then the default back handling runs.
     */
    override fun onBackPressed() {
        back()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Matches the registration in initUIView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(likePostReceiver)
        super.onDestroy()
    }

    override fun setUIData() {
        super.setUIData()
        // Only "User Gallery" gets the galleryPost header. "User Search Gallery" and the public
        // path both show publicPost.
        if (from.equals("User Gallery", ignoreCase = true)) {
            txtHeader!!.setText(R.string.galleryPost)
        } else {
            txtHeader!!.setText(R.string.publicPost)
        }

        // Draws the signed-in user's picture, or their display name, next to the inline comment
        // box.
        userImage?.let {
            AppUtils.loadUserImageCircleWithName(
                this,
                it,
                PreferenceManager.getStringPreference(this, "userProfileImage"),
                PreferenceManager.getStringPreference(this, "displayName"),
                PreferenceManager.getIntPreference(this, "userID"),
                0,
                0
            )
        }
    }

    /**
     * Loads one page of a user's gallery. The calledFrom argument is not sent. friendId is read
     * with !!, so the UserId extra must be present on this path.
     */
    private fun getGalleryListAPI(page: Int, calledFrom: String) {
        Logger.d(TAG, "getGalleryListAPI from :: $from :: page :: $page")
        val hashmap = HashMap<String, String?>()
        hashmap["FriendId"] = friendId!!
        hashmap["Page"] = "" + page
        Logger.e(TAG, "from :: $from")
        if (from.equals("User Search Gallery", ignoreCase = true)) {
            hashmap["Type"] = "" + searchType
        }
        Logger.e(TAG, "gllerypost list hashmap :: $hashmap")
        GalleryListAPI.getGalleryList(this, hashmap, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Refresh and shimmer stop on every successful call, whatever the status flag
                // says.
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                shimmer_recycler_view.hideShimmerAdapter()
                if (status) {

                    try {
                        // The Data field is read as a string and parsed by Gson into
                        // GalleryListBean. A JSONException is caught and galleryListBean keeps
                        // whatever it held before.
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getString("Data")
                        val gson = GsonBuilder().create()
                        galleryListBean = gson.fromJson(jsonData, GalleryListBean::class.java)
                    } catch (e: JSONException) {
                    }

                    // A non-empty page replaces the list on page 1 and is appended on later pages.
                    // For example, a 10-item page 1 followed by a 10-item page 2 shows 20 rows.
                    if (galleryListBean!!.galleryList!!.size > 0) {
                        if (page == 1) allGalleryList!!.clear()
                        txtMessage!!.visibility = View.GONE
                        recyclerGallery.visibility = View.VISIBLE
                        allGalleryList!!.addAll(galleryListBean!!.galleryList!!)
                        galleryListAdapter!!.notifyDataSetChanged()

                        // Scrolls to the position passed in the intent when the first page loads.
                        if (page == 1 && selectedPos <= allGalleryList!!.size) {
                            val layoutManager = recyclerGallery.layoutManager
                            layoutManager!!.scrollToPosition(selectedPos)
                        }
                    } else {
                        // An empty page stops further load-more requests. On page 1 it also swaps
                        // the list for the empty-state message.
                        isLoadMore = false
                        if (page == 1) {
                            txtMessage!!.visibility = View.VISIBLE
                            recyclerGallery.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onResponseError(message: String) {
                // Every failure path clears the refresh spinner and shimmer and shows a generic
                // error toast, leaving the current rows in place.
                swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    swipeToRefresh!!.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isFast: Boolean) {
                // Only warns the user, and it does not touch the spinner or the list.
                if (!isFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Loads one page of public posts. The LinkedHashMap keeps the insertion order, so the log
     * shows the keys in the order they were added.
     */
    private fun getPublicGalleryListAPI(pageNo: Int, calledFrom: String) {

        val hashMap = LinkedHashMap<String, String?>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Page"] = "" + pageNo
        hashMap["GalleryId"] = "" + galleryId
        // Both values are read with !!, so the public path needs the SearchName and SearchByType
        // extras.
        hashMap["SearchName"] = searchName!!
        hashMap["SearchByType"] = searchByName!!

        Logger.d(TAG, "getGalleryPublicList :: $hashMap")
        Logger.d(TAG, "public post page no :: $pageNo")

        val call = ApiClient.getClient().create(APIInterface::class.java).getGalleryPublicList(hashMap)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getString("Data")
                        val gson = GsonBuilder().create()
                        galleryListBean = gson.fromJson(jsonData, GalleryListBean::class.java)
                    } catch (e: JSONException) {
                    }
                    // Same merge rules as the user gallery, except that no scroll to selectedPos
                    // happens here.
                    if (galleryListBean != null) {
                        if (galleryListBean!!.galleryList!!.size > 0) {
                            if (pageNo == 1) allGalleryList!!.clear()
                            txtMessage?.visibility = View.GONE
                            recyclerGallery.visibility = View.VISIBLE
                            allGalleryList?.addAll(galleryListBean!!.galleryList!!)
                            galleryListAdapter?.notifyDataSetChanged()
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                recyclerGallery.visibility = View.GONE
                            }
                        }
                    }
                }
            }

            // On this path, response errors and failures end the loading state without a toast.
            // onException is not overridden, so the base handler deals with it.
            override fun onResponseError(message: String) {
                swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh!!.isRefreshing = false
                shimmer_recycler_view.hideShimmerAdapter()
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    swipeToRefresh!!.isRefreshing = false
                    shimmer_recycler_view.hideShimmerAdapter()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    var galleryCallback: GalleryListAdapter.GalleryCallback = object : GalleryListAdapter.GalleryCallback {
        // Opens the option dialog for the row. isMyGallery compares the stored user id with the
        // post owner. The dialog reports back through galleryCallBack with the same position.
        override fun onMenuClick(position: Int) {
            var isArchive = allGalleryList!![position].isArchive
            var userId = allGalleryList!![position].userId
            val isMyGallery: Boolean = PreferenceManager.getIntPreference(this@GalleryPostListActivity, "userID") == userId
            val dialog = GalleryOptionDialog(this@GalleryPostListActivity, position)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setGalleryCallback(galleryCallBack, isMyGallery)
            dialog.setGalleryArchive(isArchive)
            dialog.setCancelable(true)
            dialog.show()
        }

        // Updates the row before calling the server. A post that is neither liked nor
        // extreme-liked gets status 1: isLike becomes true, the count goes up by one and the
        // user's LikeDetailBean is added. Any other post gets status 2: both flags are cleared,
        // the count goes down by one and the user's entry is removed. For example, a liked post
        // with 5 likes shows 4.
        override fun onLikeUnlikeClick(position: Int) {

            val galleryId = allGalleryList!![position].galleryId.toString()
            var isLiked = allGalleryList!![position].isLike
            val isExtremeLike = allGalleryList!![position].isExtremeLike
            val userId = allGalleryList!![position].userId
            val myUserId = PreferenceManager.getIntPreference(this@GalleryPostListActivity, "userID")
            val likeStatus = if (!isExtremeLike && !isLiked) 1 else 2
            if (likeStatus == 2) {
                allGalleryList!![position].isExtremeLike = false
                allGalleryList!![position].isLike = false
            } else {
                val galleryBean = allGalleryList!![position]
                galleryBean.isLike = likeStatus == 1
            }
            var likeCount = allGalleryList!![position].likeCount
            if (likeStatus == 1) {
                if (!isExtremeLike) allGalleryList!![position].likeCount = likeCount + 1

                //Add Like Detail
                val bean = LikeDetailBean()
                bean.profileImage = PreferenceManager.getStringPreference(this@GalleryPostListActivity, "userProfileImage")
                bean.userName = PreferenceManager.getStringPreference(this@GalleryPostListActivity, "displayName")
                bean.userId = PreferenceManager.getIntPreference(this@GalleryPostListActivity, "userID")
                allGalleryList!![position].likeDetails!!.add(bean)
            } else {
                //Remove Like Detail
                if (allGalleryList!![position].likeDetails!!.isNotEmpty()) {
                    // Removes only the first entry carrying this user's id. The break matters
                    // because removeAt shifts the later indices.
                    for (i in allGalleryList!![position].likeDetails!!.indices) {
                        if (allGalleryList!![position].likeDetails!![i].userId == myUserId) {
                            allGalleryList!![position].likeDetails!!.removeAt(i)
                            break
                        }
                    }
                }
                allGalleryList!![position].likeCount = likeCount - 1
            }
            galleryListAdapter!!.notifyDataSetChanged()
            // Called after the row is updated. If a request for this gallery id is still pending,
            // the call returns without sending.
            galleryPostLikeDislikeAndDeleteApi(galleryId, likeStatus, position)
        }

        // Remembers the row and its id, then opens the contact picker. clickEvent does the sending
        // once contacts are chosen.
        override fun onPostSend(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()
            selectedMediaPos = position
            selectContactDialog(galleryId)
        }

        override fun onHasgtagClick(hashTag: String) {
            Logger.e(TAG, "on hashtag click")
            // The adapter passes the tag without "#", and the lookup expects it with the prefix.
            getHashtagIdApi("#$hashTag")
        }

        override fun onUserNameClick(userName: String) {
            Logger.e(TAG, "on tag user click")
            // The adapter passes the name without "@", and the lookup expects it with the prefix.
            getUserIdApi("@$userName")
        }

        // Sends the current saved state first and only then flips isSave on the row. For example,
        // an unsaved post sends IsSave "1" and is then shown as saved.
        override fun onSavePost(position: Int) {

            val galleryId = allGalleryList!![position].galleryId.toString()
            val isSaved = allGalleryList!![position].isSave
            val userId = allGalleryList!![position].userId
            val myUserId = PreferenceManager.getIntPreference(this@GalleryPostListActivity, "userID")

            savePostAPI(galleryId, isSaved)

            val galleryItem = allGalleryList!![position]
            allGalleryList!![position].isSave = !isSaved
            galleryListAdapter!!.notifyDataSetChanged()
        }

        override fun onLikeTextClick(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()

            val toLikeList = Intent(this@GalleryPostListActivity, GalleryPostLikeListActivity::class.java)
            toLikeList.putExtra("GalleryId", galleryId)
            toLikeList.putExtra(Constant.FROMVIEW, Constant.OTHER)
            startActivity(toLikeList)
        }

        // Opens the owner's profile with this screen's friend flag, not a flag worked out for the
        // post's owner.
        override fun onViewProfile(position: Int) {
            val userId = allGalleryList!![position].userId
            val callToUserProfile = Intent(this@GalleryPostListActivity, UserProfileActivity::class.java)
            callToUserProfile.putExtra("UserID", "" + userId)
            callToUserProfile.putExtra("isFriendProfile", this@GalleryPostListActivity.IS_FRIEND_GALLERY)
            startActivityForResult(callToUserProfile, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

        // onComment and onWriteComment differ only in the "Comment Activity" extra, "view" here
        // and "comment" there. Both pass the row and its position, so onActivityResult can replace
        // that row when REQ_GALLERY_COMMENT returns.
        override fun onComment(position: Int) {
            val toComment = Intent(this@GalleryPostListActivity, GalleryCommentListActivity::class.java)
            toComment.putExtra("Comment Activity", "view")
            toComment.putExtra(Constant.FROMVIEW, Constant.OTHER)

            toComment.putExtra("isFriendGallery", IS_FRIEND_GALLERY)
            toComment.putExtra("UserId", allGalleryList!![position].userId)
            toComment.putExtra("GalleryId", allGalleryList!![position].galleryId)
            toComment.putExtra("Caption", allGalleryList!![position].caption)
            toComment.putExtra("ProfileImage", allGalleryList!![position].profileImage)
            toComment.putExtra("UserName", allGalleryList!![position].userName)
            toComment.putExtra("array", allGalleryList!![position] as Serializable)
            toComment.putExtra("selectedPosition", position)
            toComment.putExtra("Post Type", "Gallery")
            startActivityForResult(toComment, Constant.REQ_GALLERY_COMMENT)
        }

        override fun onWriteComment(position: Int) {
            val toComment = Intent(this@GalleryPostListActivity, GalleryCommentListActivity::class.java)
            toComment.putExtra("Comment Activity", "comment")
            toComment.putExtra(Constant.FROMVIEW, Constant.OTHER)

            toComment.putExtra("isFriendGallery", IS_FRIEND_GALLERY)
            toComment.putExtra("UserId", allGalleryList!![position].userId)
            toComment.putExtra("GalleryId", allGalleryList!![position].galleryId)
            toComment.putExtra("Caption", allGalleryList!![position].caption)
            toComment.putExtra("ProfileImage", allGalleryList!![position].profileImage)
            toComment.putExtra("UserName", allGalleryList!![position].userName)
            toComment.putExtra("array", allGalleryList!![position] as Serializable)
            toComment.putExtra("selectedPosition", position)
            toComment.putExtra("Post Type", "Gallery")
            startActivityForResult(toComment, Constant.REQ_GALLERY_COMMENT)
        }

        // Opens the inline comment box with the keyboard and ties it to this row until onClick
        // sends or closes it.
        override fun onCommentPost(position: Int) {
            commentLay!!.visibility = View.VISIBLE
            editComment!!.requestFocus()
            AppUtils.showSoftKeyboard(this@GalleryPostListActivity, editComment!!)
            commentPosition = position
        }

        // Closes the inline box and drops its text, the same steps as forcehideKeyBoard.
        override fun onClick(position: Int) {
            hideSoftKeyBoard(editComment!!, this@GalleryPostListActivity)
            editComment!!.setText("")
            editComment!!.clearFocus()
            commentLay!!.visibility = View.GONE
        }

        // Ignores positions past the end of the list. It acts only when the post is not already
        // extreme-liked. The count rises only if the post was not liked, so a liked post with 5
        // likes stays at 5. Status 3 is then sent.
        override fun onDoubleTap(position: Int) {
            if(position<allGalleryList!!.size) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val isExtremeLike = allGalleryList!![position].isExtremeLike
                if (!isExtremeLike) {
                    allGalleryList!![position].isExtremeLike = true

                    val isLiked = allGalleryList!![position].isLike
                    if (!isLiked) {
                        allGalleryList!![position].likeCount = allGalleryList!![position].likeCount + 1
                    }
                    galleryListAdapter!!.notifyItemChanged(position)
                    galleryPostLikeDislikeAndDeleteApi(galleryId, 3, position)
                }
            }
        }

    }

    /**
     * A post already saved sends IsSave "2", any other sends "1". The progress view is visible
     * until a callback hides it.
     */
    private fun savePostAPI(galleryId: String, isSave: Boolean) {
        val requestMap = LinkedHashMap<String, String>()
        requestMap["GalleryId"] = galleryId
        if (isSave) {
            requestMap["IsSave"] = "2"
        } else {
            requestMap["IsSave"] = "1"
        }
        progress!!.visibility = View.VISIBLE
        SaveGalleryPostRequestAPI.saveGalleryPost(this, requestMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    progress!!.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                // Only warns. The progress view is left as it is until another callback hides it.
                if (!isFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * A post already archived sends Status "2", any other sends "1". The row itself is removed by
     * onArchivePost, not here.
     */
    private fun archivePostAPI(galleryId: String, isArchive: Boolean) {

        val requestMap = LinkedHashMap<String, String>()
        requestMap["GalleryId"] = galleryId
        if (isArchive) {
            requestMap["Status"] = "2"
        } else {
            requestMap["Status"] = "1"
        }
        progress!!.visibility = View.VISIBLE

        ArchiveGalleryPostRequestAPI.archiveGalleryPost(this, requestMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                progress!!.visibility = View.GONE
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    progress!!.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * likeList holds the gallery ids with a like, extreme-like or delete request already sent, and
     * a second request for the same id returns here without calling the server. The id is removed
     * when the server answers, on a failure, on an unreadable reply or with no connection, so later
     * requests are sent.
     */
    private fun galleryPostLikeDislikeAndDeleteApi(galleryId: String, likeStatus: Int, position: Int) {
        if (likeList.contains(galleryId))
            return
        likeList.add(galleryId)

        val hashmapLike = LinkedHashMap<String, String?>()
        hashmapLike["AccessToken"] = AppUtils.getAccessToken(this)
        hashmapLike["GalleryId"] = galleryId

        val call: Call<ResponseBody>
        // A likeStatus of -1 selects the delete endpoint and sends no Status. Every other value,
        // such as 1, 2 or 3, goes to the like endpoint with that Status.
        if (likeStatus != -1) {
            hashmapLike["Status"] = "" + likeStatus
            call = ApiClient.getClient().create(APIInterface::class.java).galleryPostLikeDislike(hashmapLike)
        } else {
            call = ApiClient.getClient().create(APIInterface::class.java).galleryPostDelete(hashmapLike)
        }

        Logger.e(TAG, "gallery post like dislike hashmap:: $hashmapLike")
        // The blocking progress dialog appears only for a delete and only while the activity is
        // not finishing. Every outcome still calls hideProgressDialog.
        if (!isFinishing) {
            if (likeStatus == -1) AppUtils.showProgress(this)
        }
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                likeList.remove(galleryId)
                if (status) {
                    if (likeStatus == -1) {
                        // Removes by the position captured when the delete was requested, then
                        // shows the empty-state message if no rows remain.
                        allGalleryList!!.removeAt(position)
                        galleryListAdapter!!.notifyItemRemoved(position)
                        if (allGalleryList!!.isNotEmpty()) {
                            txtMessage!!.visibility = View.GONE
                            recyclerGallery.visibility = View.VISIBLE
                        } else {
                            txtMessage!!.visibility = View.VISIBLE
                            recyclerGallery.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onResponseError(message: String) {
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                likeList.remove(galleryId)
            }

            override fun onException(exception: String) {
                AppUtils.hideProgressDialog()
                likeList.remove(galleryId)
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    AppUtils.hideProgressDialog()
                    likeList.remove(galleryId)
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Pending gallery ids, compared as text. As a property it is initialised with the instance,
     * before any callback can use it.
     */
    var likeList: MutableList<String> = ArrayList()
    /**
     * Sends the post at selectedMediaPos once to each chosen contact. The owner name, picture,
     * caption and first media URL come from that row, so a post with an empty mediaList cannot be
     * shared here. selectedGalleryId must hold a numeric id.
     */
    var clickEvent: ContactDialog.ClickEvent = object : ContactDialog.ClickEvent {
        override fun onContactClick(contactList: List<ChatMemberBean>) {
            for (i in contactList!!.indices) {
                val contactType = contactList[i].contactType

                val displayName = contactList[i].userDisplayName
                val userImage = contactList[i].userImage!!
                val ejjaberUserName = contactList[i].ejjaberUserName
                val userId = contactList[i].userId
                val shareMedia = ShareMedia(this@GalleryPostListActivity, myUserId, ChatMimeType.GALLERY, displayName, userImage, userId)

                shareMedia.shareGallery(
                        allGalleryList!![selectedMediaPos].userName, allGalleryList!![selectedMediaPos].profileImage,
                        selectedGalleryId!!.toInt(),
                        allGalleryList!![selectedMediaPos].mediaList!![0].mediaUrl,
                        allGalleryList!![selectedMediaPos].caption,
                        contactType,
                        userId,
                        ejjaberUserName

                )
            }
        }
    }

    var galleryCallBack: GalleryOptionDialog.GalleryCallBack = object : GalleryOptionDialog.GalleryCallBack {
        // Copies the row's media into AlbumDetailBeans and remembers the row in editPosition. It
        // opens the editor in POST_EDIT mode with the first media's type and the whole row, and
        // the result comes back under REQUEST_EDIT_GALLERY.
        override fun onEditPost(position: Int) {
            val dataList = getAlbumListBean(allGalleryList!![position].mediaList)
            editPosition = position
            val toEditPost = Intent(this@GalleryPostListActivity,
                GalleryPostActivity::class.java
            )
            toEditPost.putExtra("AlbumMode", GalleryPostActivity.POST_EDIT)
            toEditPost.putExtra("array", dataList as Serializable)
            toEditPost.putExtra("MediaType", allGalleryList!![position].mediaList!![0].mediaType)
            toEditPost.putExtra("GalleryId", allGalleryList!![position].galleryId)
            toEditPost.putExtra("Caption", "" + allGalleryList!![position].caption)
            toEditPost.putExtra("galleryType", allGalleryList!![position].galleryType)
            toEditPost.putExtra("galleryItem", allGalleryList!![position] as Serializable)
            startActivityForResult(toEditPost, Constant.REQUEST_EDIT_GALLERY)
        }

        // Sends the current archive flag and removes the row at once, without waiting for the
        // server. When the list becomes empty, the message text switches to noRecordsFound.
        override fun onArchivePost(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()
            val isArchive = allGalleryList!![position].isArchive
            archivePostAPI(galleryId, isArchive)

            allGalleryList!!.removeAt(position)
            galleryListAdapter!!.notifyDataSetChanged()
            if (allGalleryList!!.size <= 0) {
                txtMessage!!.visibility = View.VISIBLE
                txtMessage!!.text = resources.getString(R.string.noRecordsFound)
            }
        }

        // Deletion starts only after the user confirms. The row then stays until the server
        // reports success.
        override fun onDeletePost(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()
            confirmationDialogue(galleryId, position)
        }

        override fun onReportPost(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()
            // The report dialog receives only the gallery id and handles the rest itself.
            val dialog = ReportGalleryDialog(this@GalleryPostListActivity, galleryId)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    /**
     * Builds one unselected AlbumDetailBean per media item, keeping its id both as text and as a
     * number along with its tagged users. mediaList must not be null, and an empty list gives an
     * empty result.
     */
    private fun getAlbumListBean(mediaList: ArrayList<MediaListBean>?): ArrayList<AlbumDetailBean> {
        val tempAlbumList = ArrayList<AlbumDetailBean>()
        for (i in mediaList!!.indices) {
            val mediaItem = mediaList[i]
            val bean = AlbumDetailBean()
            bean.imageId = mediaItem.mediaId.toString()
            bean.imageUrl = mediaItem.mediaUrl
            bean.mediaType = mediaItem.mediaType
            bean.mediaId = mediaItem.mediaId
            bean.tagToBeTaggeds = mediaItem.taggedUser
            bean.isSelected = false
            tempAlbumList.add(bean)
        }
        return tempAlbumList
    }

    private fun selectContactDialog(galleryId: String?) {
        // Stored before the dialog opens, because clickEvent reads it when contacts are chosen.
        // The dialog cannot be dismissed by tapping outside.
        selectedGalleryId = galleryId
        val contactDialog = ContactDialog(this)
        contactDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contactDialog.setCancelable(false)
        contactDialog.setCallback(clickEvent)
        contactDialog.show()
    }

    /**
     * Applies the same extreme-like as onDoubleTap to the row given in the "Position" extra, which
     * is 0 when the extra is missing. Out-of-range positions are ignored.
     */
    var likePostReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val position = intent.getIntExtra("Position", 0)

            if(position < allGalleryList!!.size) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val isExtremeLike = allGalleryList!![position].isExtremeLike
                if (!isExtremeLike) {
                    allGalleryList!![position].isExtremeLike = true

                    val isLiked = allGalleryList!![position].isLike
                    if (!isLiked) {
                        allGalleryList!![position].likeCount = allGalleryList!![position].likeCount + 1
                    }
                    galleryListAdapter!!.notifyItemChanged(position)
                    galleryPostLikeDislikeAndDeleteApi(galleryId, 3, position)
                }
            }
        }
    }

    private fun getHashtagIdApi(tagName: String) {
        val hashMap = HashMap<String, String>()
        hashMap["HashTag"] = tagName + ""
        // Sent as given with every hashtag lookup from this screen.
        hashMap["Type"] = "2"
        progress!!.visibility = View.VISIBLE
        GetHashtagIdFromNameAPI.getHashtagId(this, hashMap, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress!!.visibility = View.GONE
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // Data is read as an object here, and its HashtagDetail field is passed to
                        // Gson as a string. A JSONException is caught, and then no screen opens.
                        val mDataObject = jsonObject.getJSONObject("Data")
                        val data = mDataObject.getString("HashtagDetail")
                        val gson = GsonBuilder().create()
                        val bean = gson.fromJson(data, HashtagListBean::class.java)
                        val toChallenge = Intent(this@GalleryPostListActivity, HashTagDetailActivity::class.java)
                        toChallenge.putExtra("HashtagId", "" + bean.hashTagId)
                        toChallenge.putExtra("HashtagName", bean.hashTagName)
                        toChallenge.putExtra("HashtagUrl", bean.randomPicUrl)
                        toChallenge.putExtra(Constant.FROMVIEW, Constant.OTHER)
                        toChallenge.putExtra("HashtagPost", bean.hashTagPostCountStr)
                        startActivity(toChallenge)
                    } catch (e: JSONException) {
                    }
                }
            }

            override fun onResponseError(message: String) {
                progress!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    progress!!.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                progress!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isFast: Boolean) {
                if (!isFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * Looks up the user id for an "@" name. A true status opens that profile, and a false status
     * shows user_not_found.
     */
    private fun getUserIdApi(userName: String) {
        Logger.e(TAG, "user name :: $userName")
        val hashMap = LinkedHashMap<String, String>()
        hashMap["FriendUsername"] = userName + ""

        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")

        GetUserIdFromNameAPI.callAPIUserId(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val dataObject = jsonObject.getJSONObject("Data")
                        val friendId = dataObject.optString("FriendId")

                        val intent = Intent(this@GalleryPostListActivity, UserProfileActivity::class.java)
                        intent.putExtra("UserID", friendId)
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (e: JSONException) {
                    }

                } else {
                    showToast(getString(R.string.user_not_found))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(connected: Boolean) {
                if (!connected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                super.isInternetFast(isFast)
                if (!isFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    private fun confirmationDialogue(galleryId: String, position: Int) {
        // onPositive sends the delete as likeStatus -1. The "No" button does nothing.
        AlertHelper.showAlertDialogOKCancel(this, resources.getString(R.string.delete_gallery_title), resources.getString(R.string.remove_gallery_confirmation), true, true, "Yes", "No",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    galleryPostLikeDislikeAndDeleteApi(galleryId, -1, position)
                }

                override fun onNegative() {}
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are used. Anything thrown while reading them, such as a missing
        // or wrongly typed extra, is caught and logged through ErrorHandler.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == Constant.REQUEST_EDIT_GALLERY) {
                    val mGalleryDetailBean = data!!.getSerializableExtra("galleryItem") as GalleryDetailBean
                    // Replaces the row that onEditPost stored in editPosition with the edited copy
                    // and redraws only that row.
                    allGalleryList!![editPosition] = mGalleryDetailBean
                    recyclerGallery.adapter!!.notifyItemChanged(editPosition)
                } else if (requestCode == Constant.REQ_GALLERY_COMMENT) {
                    val mGalleryDetailBean = data!!.getSerializableExtra("array") as GalleryDetailBean
                    // The comment screen returns the position it was given, with 0 if absent, and
                    // that row is replaced by its copy of the post.
                    val mSelectedPosition = data.getIntExtra("selectedPosition", 0)
                    allGalleryList!![mSelectedPosition] = mGalleryDetailBean
                    recyclerGallery.adapter!!.notifyItemChanged(mSelectedPosition)
                }
            } catch (e: Exception) {
                ErrorHandler.errorLog(this, "===EXCEPTION===", "" + javaClass.simpleName, "onActivityResult " + e.message)
            }
        }
    }

    // Loads a page of the gallery list from the local database
    private fun getGalleryFromDB(isLoader: Boolean, context: Context, myUserId: Int, pageNo: Int, listType: Int) {
        // Shows the shimmer only when isLoader is set and the page is 1. Page 1 clears the list
        // before adding the stored rows. Unlike the network loader, every page here scrolls back
        // to selectedPos.
        LocalStorageGalleryList(context).getGalleryListListFromDB(myUserId, pageNo, listType,
                object : LocalStorageGalleryList.LocalDataBaseCallBack() {
                    override fun onLoadingStart(pageNumber: Int) {
                        if (isLoader && pageNo == 1) {
                            shimmer_recycler_view.visibility = View.VISIBLE
                        }
                    }

                    override fun onNoRecordFound() {
                    }

                    override fun onDataLoadingFinished() {
                        shimmer_recycler_view.visibility = View.GONE
                    }

                    override fun onSuccessGalleryList(pageNumber: Int, galleryListFromDB: ArrayList<GalleryDetailBean>) {

                        shimmer_recycler_view.visibility = View.GONE


                        if (pageNo == 1) allGalleryList!!.clear()
                        recyclerGallery.visibility = View.VISIBLE
                        allGalleryList!!.addAll(galleryListFromDB!!)
                        galleryListAdapter!!.notifyDataSetChanged()

                        if (selectedPos <= allGalleryList!!.size) {
                            val layoutManager = recyclerGallery.layoutManager
                            layoutManager!!.scrollToPosition(selectedPos)
                        }
                    }
                }
            )
    }

    /**
     * Closes the inline comment box and discards any typed text. It runs on toolbar taps and at
     * the start of a drag.
     */
    override fun forcehideKeyBoard() {
        hideSoftKeyBoard(editComment!!, this)
        editComment!!.setText("")
        editComment!!.clearFocus()
        commentLay!!.visibility = View.GONE
    }
}
