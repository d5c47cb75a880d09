/*
 * Shows a paged list of gallery posts that match a search keyword and filter option. The list
 * supports inline video and actions to like, save, comment on, share, edit, archive, delete and
 * report a post. onViewCreated builds objects, finds views and registers listeners in that order,
 * then asks for page 1. performSearch posts the keyword, filter and page number and merges each
 * reply into allGalleryList, the single list the adapter renders. Scrolling to the end and
 * swipe-to-refresh both adjust pageNo and isLoadMore and call performSearch again. Row taps arrive
 * through galleryCallback, option-dialog choices through galleryCallBack and contact picks through
 * clickEvent; most of them change allGalleryList at once and then send the matching request.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.gson.GsonBuilder
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ArchiveGalleryPostRequestAPI
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SaveGalleryPostRequestAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.newdesign.model.LikeDetailsBean
import com.obvaza.android.app.newdesign.model.SearchGalleryList
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.newdesign.model.SearchMediaListBean
import com.obvaza.android.app.newdesign.model.TaggedUserBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.SearchGalleryModuleAdapter
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.activity.GalleryCommentListActivity
import com.obvaza.android.app.ui.activity.GalleryPostActivity
import com.obvaza.android.app.ui.activity.GalleryPostLikeListActivity
import com.obvaza.android.app.ui.activity.HashTagDetailActivity
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.ui.dailog.GalleryOptionDialog
import com.obvaza.android.app.ui.dailog.ReportGalleryDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ShareMedia
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.hasthtag.SocialAutoCompleteText
import com.obvaza.android.app.videoMaster.MasterExoPlayerHelper

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * The empty constructor is the one Android uses to recreate a fragment, so the search values are
 * kept only in the arguments bundle that the two properties below read.
 */
class SearchGalleryModuleFragment() : BaseFragment() {
    /**
     * Read from the arguments on every access. requireArguments throws if no bundle was set, and
     * !! throws if the bundle lacks searchName, so the fragment must be built with the
     * two-argument constructor or given the same keys.
     */
    private val searchName: String get() = requireArguments().getString("searchName")!!
    /**
     * getInt returns 0 when the key is absent, so a missing option is sent to the server as "0"
     * instead of failing.
     */
    private val selectedOption: Int get() = requireArguments().getInt("selectedOption")

    /**
     * Stores both values under the exact keys the properties read, so they are still there when
     * the fragment is recreated through the empty constructor.
     */
    constructor(searchName: String, selectedOption: Int) : this() {
        arguments = Bundle().apply { putString("searchName", searchName); putInt("selectedOption", selectedOption) }
    }

    companion object {
        private val TAG = SearchGalleryModuleFragment::class.java.simpleName
    }

    private lateinit var progress: SpinKitView
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var recyclerGallery: RecyclerView
    private lateinit var txtMessage: TextView

    /**
     * Created in initObject and bound to the RecyclerView in initIUView, so initObject must run
     * first; touching it earlier throws because it is lateinit.
     */
    lateinit var masterExoPlayerHelper: MasterExoPlayerHelper

    /**
     * Holds only the most recently parsed page; rows from all pages are collected in
     * allGalleryList.
     */
    private var galleryListBean: SearchGalleryList? = null
    /**
     * Handed to the adapter as the same object, so every change made here needs a notify call
     * before the screen matches. Created in initObject, and every !! use below assumes that has
     * run.
     */
    private var allGalleryList: ArrayList<SearchGalleryListBean>? = null
    private lateinit var userGalleryAdapter: SearchGalleryModuleAdapter

    /**
     * Page that performSearch asks for next. Page 1 marks a fresh load, and its successful reply
     * clears the list before adding rows.
     */
    private var pageNo = 1
    /**
     * Set to false when a page comes back empty, which stops scroll-to-end from requesting more. A
     * refresh, a page with rows or a successful comment sets it back to true.
     */
    private var isLoadMore = true
    /**
     * Index of the post sent to the edit screen; -1 until onEditPost sets it.
     */
    private var editPosition = -1
    /**
     * Kept so lazyLoading can detach the previous instance before attaching a new one, leaving
     * exactly one such listener on the list.
     */
    private var loadMoreListener: EndlessRecyclerOnScrollListener? = null

    /**
     * Gallery id chosen for sharing. It is set in selectContactDialog and converted with toInt in
     * clickEvent, so it must hold a numeric string.
     */
    private var selectedGalleryId: String? = null
    /**
     * Index into allGalleryList of the post being shared; clickEvent reads the owner, image, media
     * url and caption from this row.
     */
    var selectedMediaPos = 0

    /**
     * Row that the bottom comment bar writes to. onClick posts only when this is not -1, and a
     * successful post sets it back to -1.
     */
    private var commentPosition = -1 // initially -1
    /**
     * Bottom comment bar: onCommentPost shows it, and a post or a plain row tap hides it again.
     */
    private var commentLay: LinearLayout? = null
    private var userImage: ImageView? = null
    private var editComment: SocialAutoCompleteText? = null
    private var txtPost: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_gallery_module, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. initObject creates the list, the player helper and the adapter that
        // initIUView attaches to the RecyclerView, and registerForClickEvent needs txtPost, which
        // initIUView looks up.
        initObject()
        initIUView(view)
        registerForClickEvent()
        // Passing true lets performSearch show the shimmer placeholder, because pageNo is still 1
        // here.
        performSearch(true)
    }

    override fun initObject() {
        super.initObject()
        // Initiate ArrayList
        allGalleryList = ArrayList()
        // Video View
        masterExoPlayerHelper = MasterExoPlayerHelper(requireActivity(), R.id.frame, false, 0f, 0, true)
        // The video is zoomed to fill the frame.
        masterExoPlayerHelper.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        masterExoPlayerHelper.makeLifeCycleAware(this)
        // The adapter receives the same list object that performSearch fills, plus the activity's
        // fragment manager.
        userGalleryAdapter =
            SearchGalleryModuleAdapter(
                requireActivity(),
                allGalleryList!!,
                activity!!.supportFragmentManager
            )
        // galleryCallback is a property initialized when the fragment is constructed, so it
        // already exists here. Every row action reaches the fragment through it.
        userGalleryAdapter.setCallBack(galleryCallback)
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        progress = view.findViewById(R.id.progress)
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        recyclerGallery = view.findViewById(R.id.recyclerGallery)
        txtMessage = view.findViewById(R.id.txtMessage)

        // Vertical list, one post per row, with a divider between rows.
        recyclerGallery.layoutManager = LinearLayoutManager(activity)
        recyclerGallery.adapter = userGalleryAdapter
        recyclerGallery.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        masterExoPlayerHelper.attachToRecyclerView(recyclerGallery)

        commentLay = view.findViewById(R.id.commentLay)
        userImage = view.findViewById(R.id.userImage)
        editComment = view.findViewById(R.id.editComment)
        txtPost = view.findViewById(R.id.txtPost)

        // Shows the signed-in user's avatar beside the comment box, built from the stored profile
        // image, display name and user id.
        userImage?.let {
            AppUtils.loadUserImageCircleWithName(
                requireContext(),
                it,
                PreferenceManager.getStringPreference(
                    requireContext(), "userProfileImage"
                ),
                PreferenceManager.getStringPreference(
                    requireContext(), "displayName"
                ),
                PreferenceManager.getIntPreference(
                    requireContext(), "userID"
                ),
                0,
                0
            )
        }

        // Both need recyclerGallery and swipeToRefresh, so they run only after those views have
        // been found above.
        lazyLoading()
        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // txtPost is found in initIUView, so this must run after it; !! throws if the layout has
        // no such view.
        txtPost!!.setOnClickListener(this)
        recyclerGallery.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtPost -> {
                // Posts only when the box has text, as judged by AppUtils.isStrNotNull, and a row
                // has opened the bar. The gallery id is read at click time from the stored index,
                // so it relies on the list not having shifted since onCommentPost.
                if (AppUtils.isStrNotNull(editComment?.text.toString()) && commentPosition != -1) {
                    postComment(
                        editComment?.text.toString(),
                        allGalleryList!![commentPosition].galleryId
                    )
                    // Keyboard, text, focus and bar are reset at once, without waiting for the
                    // server reply.
                    hideSoftKeyBoard(editComment!!, requireContext())
                    editComment!!.setText("")
                    editComment!!.clearFocus()
                    commentLay!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Loads the next page when the list is scrolled to its end
     */
    private fun lazyLoading() {
        // Without this removal, repeated refreshes would leave several listeners attached, and
        // each one would advance pageNo on the same scroll.
        loadMoreListener?.let { recyclerGallery.removeOnScrollListener(it) }
        loadMoreListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // After an empty page isLoadMore is false, so further scrolling sends nothing
                // until a refresh. For example, if page 3 returns empty, pageNo stays 3 and no new
                // request goes out.
                if (isLoadMore) {
                    // The page number rises before the request, and performSearch captures the new
                    // value. Passing false skips the shimmer, which is meant only for the first
                    // load.
                    pageNo++
                    performSearch(false)
                }
            }
        }
        recyclerGallery.addOnScrollListener(loadMoreListener!!)
    }

    /**
     * Swipe to refresh API Calling
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            // Paging restarts at page 1, so the success handler clears the old rows before adding
            // the fresh page.
            isLoadMore = true
            pageNo = 1
            // Passing false hides the shimmer; the swipe spinner shows progress instead.
            performSearch(false)
            // Each call replaces the scroll listener attached before.
            lazyLoading()
        }
    }

    /**
     * Gallery Post Comment API
     */
    private fun postComment(commentMsg: String, galleryId: Int) {
        // Form fields for the comment request; the gallery id is turned into a string by
        // concatenation.
        val map = HashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())
        map["CommentMsg"] = commentMsg
        map["GalleryId"] = "" + galleryId

        // HashTag is added only when the text holds at least one #word. For example, "nice #sun
        // and #sea" sends HashTag="#sun,#sea".
        if (AppUtils.isStrNotNull("" + commentMsg)) {
            val hashTag = getCommaHashtag(commentMsg)
            if (AppUtils.isStrNotNull("" + hashTag.toString())) {
                map["HashTag"] = "" + hashTag.toString()
            }
        }
        // MentionUser is added only when the text holds at least one @word. For example, "hi
        // @alpha @beta" sends MentionUser="@alpha,@beta".
        if (AppUtils.isStrNotNull(commentMsg)) {
            val userName = getCommaUserName(commentMsg)
            if (AppUtils.isStrNotNull("" + userName.toString())) {
                map["MentionUser"] = "" + userName.toString()
            }
        }

        // The request goes through the shared Retrofit client, and RetrofitHelper delivers the
        // outcome to one of the handler methods below.
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .galleryPostComment(map)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    super.onSuccess(fullResponse, status, message)
                    // After a successful post the whole list is reloaded from page 1 so the rows
                    // reflect the server state, and the scroll listener is replaced just as on a
                    // swipe refresh.
                    if (status) {
                        commentPosition = -1
                        isLoadMore = true
                        pageNo = 1
                        performSearch(false)
                        lazyLoading()
                    }
                }

                // The error paths here only call the base handler; the fragment's list and views
                // are left unchanged.
                override fun onResponseError(message: String) {
                    super.onResponseError(message)
                }

                override fun onException(exception: String) {
                    super.onException(exception)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    super.isInternetConnected(isInternetConnected)
                }
            })
    }

    /**
     * Comma separated #hashTag
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        // Collects every #word in order of appearance, joined by commas, keeping duplicates.
        // Because \w+ stops at the first non-word character, "#a-b" yields "#a".
        val hash = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val matcher: Matcher = Pattern.compile("(#\\w+)").matcher(caption)
            while (matcher.find()) {
                hash.append(matcher.group(1)).append(",")
            }
            // Removes the trailing comma the loop leaves, so "#x,#y," becomes "#x,#y". With no
            // match the builder stays empty and nothing is trimmed.
            var hashing = hash.toString()
            if (hashing.endsWith(",")) {
                hashing = hashing.substring(0, hashing.length - 1)
                hash.setLength(0)
                hash.append(hashing)
            }
            Logger.e(TAG, "final hashtag :: $hash")
        }
        return hash
    }

    /**
     * Comma separated @UserName
     */
    private fun getCommaUserName(caption: String): StringBuilder {
        // Same steps as getCommaHashtag but for @words. For example, "@alpha, @beta!" gives
        // "@alpha,@beta".
        val userName = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val matcher: Matcher = Pattern.compile("(@\\w+)").matcher(caption)
            while (matcher.find()) {
                userName.append(matcher.group(1)).append(",")
            }
            var userNameStr = userName.toString()
            if (userNameStr.endsWith(",")) {
                userNameStr = userNameStr.substring(0, userNameStr.length - 1)
                userName.setLength(0)
                userName.append(userNameStr)
            }
            Logger.e(TAG, "final userName :: $userName")
        }
        return userName
    }

    /**
     * Perform Search API
     */
    private fun performSearch(isLoader: Boolean) {
        // LinkedHashMap keeps the fields in insertion order when they are sent.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Keyword"] = searchName
        // The same constant value is sent on every search.
        hashMap["TagName"] = "5"
        hashMap["filterOption"] = selectedOption.toString()
        hashMap["Page"] = "" + pageNo
        // Captured so that the asynchronous reply can be compared with pageNo as it stands when
        // the reply arrives.
        val requestedPage = pageNo

        // The shimmer appears only for a loader request on page 1; any non-loader call hides it
        // straight away.
        if (isLoader) {
            if (pageNo == 1) {
                shimmerRecyclerView.showShimmerAdapter()
            }
        } else {
            shimmerRecyclerView.hideShimmerAdapter()
        }

        val call = ApiClient.getClient().create(APIInterface::class.java)
            .getHomeSearch(hashMap)

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    // A reply to a later page asked for before a refresh is dropped.
                    if (!isAdded || requestedPage > pageNo) return
                    shimmerRecyclerView.hideShimmerAdapter()
                    // Both loading indicators are stopped whatever the reply contains.
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                        if (status) {
                            // A page-1 reply replaces the list instead of appending to it.
                            if (requestedPage == 1) {
                                allGalleryList!!.clear()
                            }
                            try {
                                val jsonObject = JSONObject(fullResponse)
                                // Data is read as a string and parsed by Gson only when it
                                // mentions galleryList. A missing Data key throws JSONException,
                                // which is caught and only printed.
                                val responseData = jsonObject.getString("Data")
                                if (responseData.contains("galleryList")) {
                                    val gson = GsonBuilder().create()
                                    galleryListBean = gson.fromJson(responseData, SearchGalleryList::class.java)
                                    if (galleryListBean != null) {
                                        // A non-empty page is appended and keeps paging on. An
                                        // empty page turns paging off, and on page 1 it shows the
                                        // message view in place of the list.
                                        if (galleryListBean!!.galleryList!!.isNotEmpty()) {
                                            if (pageNo == 1) {
                                                allGalleryList!!.clear()
                                            }
                                            txtMessage.visibility = View.GONE
                                            recyclerGallery.visibility = View.VISIBLE
                                            allGalleryList!!.addAll(galleryListBean!!.galleryList!!)
                                            // The whole list is redrawn because the appended rows
                                            // may span several positions.
                                            userGalleryAdapter.notifyDataSetChanged()
                                            isLoadMore = true
                                        } else {
                                            isLoadMore = false
                                            if (pageNo == 1) {
                                                txtMessage.visibility = View.VISIBLE
                                                recyclerGallery.visibility = View.GONE
                                            }
                                        }
                                    }
                                } else {
                                    // A reply without galleryList counts as no results, shown only
                                    // on page 1. isLoadMore is left unchanged, so scrolling may
                                    // request the next page again.
                                    if (pageNo == 1) {
                                        txtMessage.visibility = View.VISIBLE
                                        txtMessage.text = getString(R.string.txtNoResultFound)
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            // A false status is handled the same way: only page 1 shows the
                            // no-result text.
                            if (pageNo == 1) {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = getString(R.string.txtNoResultFound)
                            }
                        }
                }

                // All three error paths share one rule: stop both loading indicators, and on page
                // 1 empty the list and show a message. On later pages the loaded rows stay, and
                // pageNo keeps the value it was raised to.
                override fun onResponseError(message: String) {
                    if (isAdded) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        if (pageNo == 1) {
                            allGalleryList!!.clear()
                            userGalleryAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        if (pageNo == 1) {
                            allGalleryList!!.clear()
                            userGalleryAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        }
                    }
                }

                // Reacts only when no connection is reported; a true value changes nothing.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded && !isInternetConnected) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        if (pageNo == 1) {
                            allGalleryList!!.clear()
                            userGalleryAdapter.notifyDataSetChanged()
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }

                // A slow-connection report only shows a toast; the request itself is not affected
                // here.
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (isAdded && !isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Receives every row action from the adapter. Positions index allGalleryList, so they must
     * match what the adapter is showing.
     */
    var galleryCallback: SearchGalleryModuleAdapter.GalleryCallback =
        object : SearchGalleryModuleAdapter.GalleryCallback {
            override fun onSavePost(position: Int) {
                // The flag is flipped locally first, while savePostAPI receives the old value,
                // which decides IsSave. For example, a saved post (true) is shown as unsaved and
                // sent IsSave="2".
                val galleryId = allGalleryList!![position].galleryId.toString()
                val isSaved = allGalleryList!![position].isSave
                allGalleryList!![position].isSave = !isSaved
                savePostAPI(galleryId, isSaved)
                userGalleryAdapter.notifyDataSetChanged()
            }

            override fun onLikeTextClick(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val intent = Intent(activity, GalleryPostLikeListActivity::class.java)
                intent.putExtra("GalleryId", galleryId)
                intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                startActivity(intent)
            }

            override fun onViewProfile(position: Int) {
                val userId = allGalleryList!![position].userId
                val intent = Intent(activity, UserProfileActivity::class.java)
                // The user id is sent as a String extra, and isFriendProfile is false for profiles
                // opened from a post header.
                intent.putExtra("UserID", userId.toString() + "")
                intent.putExtra("isFriendProfile", false)
                startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
            }

            override fun onMenuClick(position: Int) {
                val isArchive = allGalleryList!![position].isArchive
                val userId =
                    PreferenceManager.getIntPreference(requireContext(), "userID")
                // The post counts as the user's own when its owner id equals the stored user id;
                // this flag and the archive flag are passed to the dialog.
                val isMyPost = allGalleryList!![position].userId == userId

                val dialog = GalleryOptionDialog(requireActivity(), position)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The dialog reports back through galleryCallBack, the option-dialog handler, not
                // through this adapter callback.
                dialog.setGalleryCallback(galleryCallBack, isMyPost)
                dialog.setGalleryArchive(isArchive)
                dialog.setCancelable(true)
                dialog.show()
            }

            override fun onLikeUnlikeClick(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                // Status is 1 (like) when neither like flag is set; otherwise it is 2 (unlike),
                // which clears both flags. For example, tapping an extreme-liked post gets status
                // 2 and loses both flags.
                val likeStatus = if (!allGalleryList!![position].isExtremeLike
                    && !allGalleryList!![position].isLike
                ) 1 else 2

                if (likeStatus == 2) {
                    allGalleryList!![position].isExtremeLike = false
                    allGalleryList!![position].isLike = false
                } else {
                    // likeStatus is always 1 in this branch, so isLike becomes true.
                    allGalleryList!![position].isLike = likeStatus == 1
                }

                val meId =
                    PreferenceManager.getIntPreference(requireContext(), "userID")
                val likeCount = allGalleryList!![position].likeCount
                // The count changes locally before the request goes out: +1 on like, -1 on unlike.
                // For example, 10 likes becomes 11 or 9.
                if (likeStatus == 1) {
                    allGalleryList!![position].likeCount = likeCount + 1
                    val likeDetailsBean = LikeDetailsBean()
                    likeDetailsBean.profileImage = (
                        PreferenceManager.getStringPreference(requireContext(), "userProfileImage")
                    )
                    likeDetailsBean.userName = (
                        PreferenceManager.getStringPreference(requireContext(), "displayName")
                    )
                    likeDetailsBean.userId = (
                        PreferenceManager.getIntPreference(requireContext(), "userID")
                    )
                    allGalleryList!![position].likeDetails?.toMutableList()?.add(likeDetailsBean)
                } else {
                    if (allGalleryList!![position].likeDetails!!.isNotEmpty()) {
                        for (lD in allGalleryList!![position].likeDetails!!.indices) {
                            if (allGalleryList!![position].likeDetails!![lD].userId == meId) {
                                allGalleryList!![position].likeDetails?.toMutableList()?.removeAt(lD)
                                break
                            }
                        }
                    }
                    allGalleryList!![position].likeCount = likeCount - 1
                }

                // The whole list is redrawn and then the request is sent.
                // galleryPostLikeDislikeAndDeleteApi drops it if a request for the same post is
                // still pending, while this local change stays.
                userGalleryAdapter.notifyDataSetChanged()
                galleryPostLikeDislikeAndDeleteApi(galleryId, likeStatus, position)
            }

            override fun onDoubleTap(position: Int) {
                // Positions beyond the end of the list are ignored.
                if (position < allGalleryList!!.size) {
                    val galleryId = allGalleryList!![position].galleryId.toString()
                    // Only the first double tap on a post counts. The count rises only when the
                    // post was not already liked, so a liked post that is double-tapped keeps its
                    // count; isLike itself is left untouched.
                    if (!allGalleryList!![position].isExtremeLike) {
                        allGalleryList!![position].isExtremeLike = true

                        if (!allGalleryList!![position].isLike) {
                            val likeCount = allGalleryList!![position].likeCount
                            allGalleryList!![position].likeCount = likeCount + 1
                        }

                        // Only this row is redrawn, unlike the single-tap path, which redraws the
                        // whole list.
                        userGalleryAdapter.notifyItemChanged(position)
                        galleryPostLikeDislikeAndDeleteApi(galleryId, 3, position)
                    }
                }
            }

            // Opens the comment screen in "view" mode. isFriendGallery is true for other users'
            // posts, and the row position is passed along as selectedPosition.
            override fun onComment(position: Int) {
                val userId = allGalleryList!![position].userId
                val galleryId = allGalleryList!![position].galleryId
                val caption = allGalleryList!![position].caption
                val profileImage = allGalleryList!![position].profileImage
                val userName = allGalleryList!![position].userName
                val isMyPost = userId ==
                        PreferenceManager.getIntPreference(requireContext(), "userID")

                val intent = Intent(activity, GalleryCommentListActivity::class.java)
                intent.putExtra("Comment Activity", "view")
                intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                intent.putExtra("isFriendGallery", !isMyPost)
                intent.putExtra("UserId", userId)
                intent.putExtra("GalleryId", galleryId)
                intent.putExtra("Caption", caption)
                intent.putExtra("ProfileImage", profileImage)
                intent.putExtra("UserName", userName)
                intent.putExtra("selectedPosition", position)
                intent.putExtra("Post Type", "Gallery")
                startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
            }

            // Sends the same extras as onComment, except that "Comment Activity" is "comment".
            override fun onWriteComment(position: Int) {
                val userId = allGalleryList!![position].userId
                val galleryId = allGalleryList!![position].galleryId
                val caption = allGalleryList!![position].caption
                val profileImage = allGalleryList!![position].profileImage
                val userName = allGalleryList!![position].userName
                val isMyPost = userId ==
                        PreferenceManager.getIntPreference(requireContext(), "userID")

                val intent = Intent(activity, GalleryCommentListActivity::class.java)
                intent.putExtra("Comment Activity", "comment")
                intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                intent.putExtra("isFriendGallery", !isMyPost)
                intent.putExtra("UserId", userId)
                intent.putExtra("GalleryId", galleryId)
                intent.putExtra("Caption", caption)
                intent.putExtra("ProfileImage", profileImage)
                intent.putExtra("UserName", userName)
                intent.putExtra("selectedPosition", position)
                intent.putExtra("Post Type", "Gallery")
                startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
            }

            // The adapter passes the tag without its sign, so "#" is put back before the id
            // lookup; for example, "sun" becomes "#sun".
            override fun onHasgtagClick(tagName: String) {
                val hashTag = StringBuilder()
                hashTag.append("#").append(tagName)
                getHashtagIdApi(hashTag)
            }

            // Same as the hashtag case with "@"; for example, "alpha" becomes "@alpha" before the
            // user id lookup.
            override fun onUserNameClick(tag: String) {
                val userTag = StringBuilder()
                userTag.append("@").append(tag)
                getUserIdApi(userTag)
            }

            // Opens the bottom comment bar for this row and stores the index, so onClick posts to
            // that row's gallery id.
            override fun onCommentPost(position: Int) {
                commentLay!!.visibility = View.VISIBLE
                editComment!!.requestFocus()
                AppUtils.showSoftKeyboard(requireContext(), editComment!!)
                commentPosition = position
            }

            // Remembers the row and then opens the contact picker with its gallery id; clickEvent
            // reads both back.
            override fun onPostSend(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                selectedMediaPos = position
                selectContactDialog(galleryId)
            }

            // A plain row tap closes the comment bar and discards its text without posting.
            override fun onClick(position: Int) {
                hideSoftKeyBoard(editComment!!, requireContext())
                editComment!!.setText("")
                editComment!!.clearFocus()
                commentLay!!.visibility = View.GONE
            }
        }

    /**
     * Handles choices from GalleryOptionDialog; positions are the ones handed to the dialog in
     * onMenuClick.
     */
    var galleryCallBack: GalleryOptionDialog.GalleryCallBack =
        object : GalleryOptionDialog.GalleryCallBack {
            override fun onEditPost(position: Int) {
                // Converts the post's media into AlbumDetailBean items for the edit screen. !!
                // throws when searchMediaList is null, and the [0] below needs at least one media
                // item.
                val imageBeans = getAlbumListBean(
                    allGalleryList!![position].searchMediaList!!
                )

                editPosition = position
                val intent = Intent(activity, GalleryPostActivity::class.java)
                intent.putExtra("AlbumMode", GalleryPostActivity.POST_EDIT)
                intent.putExtra("array", imageBeans as Serializable)
                // MediaType is taken from the first media item only.
                intent.putExtra("MediaType", allGalleryList!![position].searchMediaList!![0].mediaType)
                intent.putExtra("GalleryId", allGalleryList!![position].galleryId)
                intent.putExtra("Caption", allGalleryList!![position].caption)
                intent.putExtra("galleryType", allGalleryList!![position].galleryType)
                intent.putExtra("galleryType", allGalleryList!![position].galleryType)
                intent.putExtra("galleryItem", allGalleryList!![position] as Serializable)
                startActivityForResult(intent, Constant.REQUEST_EDIT_GALLERY)
            }

            // archivePostAPI receives the current isArchive flag, and the row is removed locally
            // at once without waiting for the reply. If the list is now empty, the no-records
            // message is shown.
            override fun onArchivePost(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val isArchive = allGalleryList!![position].isArchive
                archivePostAPI(galleryId, isArchive)
                allGalleryList!!.removeAt(position)
                userGalleryAdapter.notifyDataSetChanged()
                if (allGalleryList!!.size <= 0) {
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noRecordsFound)
                }
            }

            // Deletion waits for the user's confirmation; the row is removed only after the server
            // reports success.
            override fun onDeletePost(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                confirmationDialogue(galleryId, position)
            }

            // Opens the report dialog for this gallery id; the fragment does nothing further with
            // the result.
            override fun onReportPost(position: Int) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val dialog = ReportGalleryDialog(activity!! as Activity, galleryId)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(true)
                dialog.show()
            }
        }

    /**
     * Gallery ids with a like, unlike or delete request in flight. A second request for the same
     * post is dropped until the first one answers.
     */
    var likeList: MutableList<String> = ArrayList()
    /**
     * Sends either a like-status change or a delete for one post, keeping at most one request in
     * flight per gallery id.
     */
    private fun galleryPostLikeDislikeAndDeleteApi(
        galleryId: String,
        likeStatus: Int,
        position: Int
    ) {
        // Check the request already in list or not
        if (likeList.contains(galleryId)) return else likeList.add(galleryId)

        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["GalleryId"] = galleryId

        // -1 deletes the post; otherwise 1 like, 2 unlike, 3 extreme like (double tap)
        val call =
            if (likeStatus != -1) {
                hashMap["Status"] = "" + likeStatus
                ApiClient.getClient().create(APIInterface::class.java).galleryPostLikeDislike(hashMap)
        } else {
                ApiClient.getClient().create(APIInterface::class.java).galleryPostDelete(hashMap)
        }
        Logger.e(TAG, "gallery post like dislike hashmap:: $hashMap")
        // Only a delete shows the blocking progress dialog; like changes run without one.
        if (isAdded && likeStatus == -1) {
            AppUtils.showProgress(requireContext())
        }

        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The pending mark is cleared on any success reply, so the same post can be acted
                // on again.
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
                // Only a successful delete changes the list: the row at the saved position is
                // removed, and the message and list views swap when the list becomes empty. The
                // position was captured when the dialog opened, so this relies on the list not
                // having changed since then.
                if (status && likeStatus == -1) {
                    allGalleryList!!.removeAt(position)
                    if (allGalleryList!!.isNotEmpty()) {
                        txtMessage.visibility = View.GONE
                        recyclerGallery.visibility = View.VISIBLE
                    } else {
                        txtMessage.visibility = View.VISIBLE
                        recyclerGallery.visibility = View.GONE
                    }
                    userGalleryAdapter.notifyDataSetChanged()
                }
            }

            // Failure paths clear the pending mark and the dialog only while the fragment is
            // attached; the local like change made by the caller is kept.
            override fun onResponseError(message: String) {
                if (isAdded) {
                    likeList.remove(galleryId)
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    AppUtils.hideProgressDialog()
                    likeList.remove(galleryId)
                }
            }

            override fun onException(exception: String) {
                if (isAdded) {
                    AppUtils.hideProgressDialog()
                    likeList.remove(galleryId)
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded && !isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    likeList.remove(galleryId)
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            // A slow-connection report only shows a toast.
            override fun isInternetFast(isInternetFast: Boolean) {
                if (isAdded && !isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Builds one AlbumDetailBean per media item, in order, copying the id (also as a string), url
     * and type. Each tagged user becomes a TagUser with the same position, size, ids, name and
     * profile image, and every item starts unselected. media.taggedUser must be non-null, or !!
     * throws.
     */
    private fun getAlbumListBean(mediaList: List<SearchMediaListBean>): ArrayList<AlbumDetailBean> {
        val imageBeans: ArrayList<AlbumDetailBean> = ArrayList()
        for (i in mediaList.indices) {
            val media = mediaList[i]
            val albumDetailBean = AlbumDetailBean()
            albumDetailBean.imageId = media.mediaId.toString()
            albumDetailBean.imageUrl = media.mediaUrl
            albumDetailBean.mediaType = media.mediaType
            albumDetailBean.mediaId = media.mediaId

            val tagUserList = java.util.ArrayList<TagUser>()
            for (t in media.taggedUser!!.indices) {

                val tagsBean = media.taggedUser!![t]
                val tagUser = TagUser()
                tagUser.setDeviceType(tagsBean.deviceType)
                tagUser.setHeight(tagsBean.height)
                tagUser.setWidth(tagsBean.width)
                tagUser.setPositionX(tagsBean.positionX)
                tagUser.setPositionY(tagsBean.positionY)
                tagUser.setTagId(tagsBean.tagId)
                tagUser.setUserId(tagsBean.userId)
                tagUser.setUserName(tagsBean.userName)
                tagUser.setUserProfileImage(tagsBean.userProfileImage)
                tagUserList.add(tagUser)

            }
            albumDetailBean.tagToBeTaggeds = tagUserList
            albumDetailBean.isSelected = false
            imageBeans.add(albumDetailBean)
        }
        return imageBeans
    }

    /**
     * Shows a Yes/No dialog. Only Yes sends the request, with status -1; No does nothing.
     */
    private fun confirmationDialogue(galleryId: String, position: Int) {
        AlertHelper.showAlertDialogOKCancel(activity,
            resources.getString(R.string.delete_gallery_title),
            resources.getString(R.string.remove_gallery_confirmation),
            true,
            true,
            "Yes","No",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    galleryPostLikeDislikeAndDeleteApi(galleryId, -1, position)
                }

                override fun onNegative() {}
            })
    }

    /**
     * Status follows the flag the caller passed: "2" when the post is already archived, "1"
     * otherwise. The caller has already removed the row by this point.
     */
    private fun archivePostAPI(galleryId: String, isArchive: Boolean) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["GalleryId"] = galleryId
        if (isArchive) {
            hashMap["Status"] = "2"
        } else {
            hashMap["Status"] = "1"
        }

        // The in-layout spinner stays visible until a reply or failure arrives.
        progress.visibility = View.VISIBLE
        ArchiveGalleryPostRequestAPI.archiveGalleryPost(requireContext(), hashMap,
            object : StringRequestHandler() {
                // Success hides the spinner whatever the status; the list is not touched again.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.visibility = View.GONE
                }

                // Every failure path hides the spinner and shows the same generic error toast; the
                // row already removed from the list is not restored.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onResponseError(message: String) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onException(exception: String) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded && !isInternetConnected) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (isAdded && !isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Receives the value from before the toggle, so IsSave is "2" for a post that was saved and
     * "1" for one that was not.
     */
    private fun savePostAPI(galleryId: String, isSaved: Boolean) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["GalleryId"] = galleryId
        if (isSaved) {
            hashMap["IsSave"] = "2"
        } else {
            hashMap["IsSave"] = "1"
        }

        progress.visibility = View.VISIBLE
        SaveGalleryPostRequestAPI.saveGalleryPost(requireContext(), hashMap,
            object : StringRequestHandler() {
                // As in archivePostAPI, replies only hide the spinner or show a toast; the local
                // isSave flip stays even when the request fails.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.visibility = View.GONE
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onResponseError(message: String) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onException(exception: String) {
                    if (isAdded) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded && !isInternetConnected) {
                        progress.visibility = View.GONE
                        showToast(resources.getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (isAdded && !isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Called by ContactDialog with the chosen contacts; sends the post at selectedMediaPos to each
     * one in turn.
     */
    var clickEvent: ContactDialog.ClickEvent =
        object : ContactDialog.ClickEvent {
            override fun onContactClick(chatMemberBeans: List<ChatMemberBean>) {
                val myUserId =
                    PreferenceManager.getIntPreference(requireContext(), "userID")
                for (index in chatMemberBeans!!.indices) {
                   // A ShareMedia is built for each contact with the sender's id and the contact's
                   // display name, image and id. shareGallery then receives the post owner,
                   // profile image, numeric gallery id, first media url and caption, plus the
                   // contact's type, id and user name.
                   val shareMedia =
                       ShareMedia(
                           activity!! as Activity,
                           myUserId,
                           ChatMimeType.GALLERY,
                           chatMemberBeans[index].userDisplayName, // displayName
                           chatMemberBeans[index].userImage.toString(), // user profile image
                           chatMemberBeans[index].userId
                           )

                        shareMedia.shareGallery(allGalleryList!![selectedMediaPos].userName,
                            allGalleryList!![selectedMediaPos].profileImage,
                            selectedGalleryId!!.toInt(),
                            allGalleryList!![selectedMediaPos].searchMediaList!![0].mediaUrl,
                            allGalleryList!![selectedMediaPos].caption,
                            chatMemberBeans[index].contactType,
                            chatMemberBeans[index].userId,
                            chatMemberBeans[index].ejjaberUserName
                           )
                }
            }
        }

    /**
     * The id is stored first so clickEvent can read it. The picker cannot be dismissed by tapping
     * outside and reports back through clickEvent.
     */
    private fun selectContactDialog(galleryId: String) {
        selectedGalleryId = galleryId
        val dialog = ContactDialog(activity!!)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCallback(clickEvent)
        dialog.show()
    }

    /**
     * Looks up the hashtag by its text, then opens its detail screen with the id, name, picture
     * url and post count taken from Data.HashtagDetail. A false status only hides the spinner, and
     * JSON errors are swallowed.
     */
    private fun getHashtagIdApi(tagName: StringBuilder) {
        val hashMap = HashMap<String, String>()
        hashMap["HashTag"] = "" + tagName.toString()
        hashMap["Type"] = "2"
        progress.visibility = View.VISIBLE
        GetHashtagIdFromNameAPI.getHashtagId(requireActivity(), hashMap,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.visibility = View.GONE
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)

                            val dataObject = jsonObject.getJSONObject("Data")
                            val hashTagObject = dataObject.getString("HashtagDetail")
                            val gson = GsonBuilder().create()
                            val hashTagBean = gson.fromJson(hashTagObject, HashtagListBean::class.java)

                            val intentHashtag = Intent(activity, HashTagDetailActivity::class.java)
                            intentHashtag.putExtra("HashtagId",
                                hashTagBean.hashTagId.toString())
                            intentHashtag.putExtra("HashtagName",
                                hashTagBean.hashTagName)
                            intentHashtag.putExtra("HashtagUrl",
                                hashTagBean.randomPicUrl)
                            intentHashtag.putExtra(Constant.FROMVIEW, Constant.OTHER)
                            intentHashtag.putExtra("HashtagPost",
                                hashTagBean.hashTagPostCountStr)
                            startActivity(intentHashtag)

                        } catch (e: JSONException) {
                        }
                    }
                }

                // Error paths hide the spinner and show the generic error toast.
                override fun onResponseError(message: String) {
                    progress.visibility = View.GONE
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progress.visibility = View.GONE
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        progress.visibility = View.GONE
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun onException(exception: String) {
                    progress.visibility = View.GONE
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    private fun getUserIdApi(tag: StringBuilder) {
        Logger.e(TAG, "user name :: $tag")
        val hashMap = LinkedHashMap<String, String>()
        hashMap["FriendUsername"] = "" + tag.toString()
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")
        GetUserIdFromNameAPI.callAPIUserId(requireActivity(), hashMap,
            object : StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val dataObject = jsonObject.getJSONObject("Data")
                            val friendId = dataObject.optString("FriendId")
                            val intent = Intent(activity, UserProfileActivity::class.java)
                            intent.putExtra("UserID", "" + friendId)
                            intent.putExtra("isFriendProfile", true)
                            startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                        } catch (e: JSONException) {
                        }
                    } else {
                        showToast(getString(R.string.user_not_found))
                    }
                }

                // Failures call the base handler first, then show a toast only while the fragment
                // is still attached.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    super.onFailure(call, t)
                    if (isAdded) {
                        showToast(getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onResponseError(message: String) {
                    super.onResponseError(message)
                    if (isAdded) {
                        showToast(getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded && !isInternetConnected) {
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (isAdded && !isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

}
