/*
 * Shows the user's saved or archived gallery posts as a paged list, picked by the "Post Type"
 * intent extra ("saved" or "Archive"). onCreate reads the extras, builds the adapter and video
 * helper, wires the views and requests page 1. Further pages come from an endless scroll listener,
 * and swipe-to-refresh starts again at page 1. Row actions arrive through two callback objects.
 * Most of them update allGalleryList at once and send their request alongside, while deleting
 * waits for the server. allGalleryList is the state shared by the adapter, the network callbacks,
 * the broadcast receiver and the activity result handler, so each change to it is followed by an
 * adapter notify.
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
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SaveGalleryPostRequestAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.GalleryListBean
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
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
import java.util.Objects
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SavedPostActivity : ParentActivity() {
    private val TAG = SavedPostActivity::class.java.simpleName
    private var progress: SpinKitView? = null;

    private var backBtn: ImageView? = null

    private var txtHeader: TextView? = null

    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var galleryListBean: GalleryListBean? = null
    /**
     * Read from the "userID" preference in onCreate and passed to ShareMedia when a post is shared
     * to contacts.
     */
    private var myUserId: Int = 0
    private var allListGalleryBean: GalleryListBean? = null
    private var shimmerRecyclerView: ShimmerRecyclerView? = null
    /**
     * Page counter for the list endpoint, starting at 1. The endless listener increments it before
     * each load-more request, and both swipe-to-refresh and a successful inline comment reset it
     * to 1.
     */
    private var pageNo: Int = 1
    private lateinit var recyclerGallery: RecyclerView
    /**
     * Stays false in this class. It is forwarded to the adapter, to the comment screen and to the
     * profile screen opened from a row.
     */
    private var IS_FRIEND_GALLERY: Boolean = false
    private var userGalleryAdapter: GalleryListAdapter? = null
    /**
     * Backing list for the adapter and the source every row callback indexes by position. Page 1
     * responses replace its contents, later pages append to it, and removals happen here before
     * the adapter is notified.
     */
    private var allGalleryList: ArrayList<GalleryDetailBean>? = null
    private var commentLay: LinearLayout? = null
    /**
     * Gate for load-more. It is cleared when a page comes back empty, which stops further
     * requests, and set again whenever the list restarts from page 1.
     */
    private var isLoadMore = true
    private var endlessScrollListener: EndlessRecyclerOnScrollListener? = null

    private var userImage: ImageView? = null
    private var editComment: SocialAutoCompleteText? = null
    private var txtPost: TextView? = null
    /**
     * Index of the post that the inline comment bar writes to, or -1 when none is chosen.
     * onCommentPost sets it, and it goes back to -1 only after the server accepts the comment.
     */
    private var commentPosition = -1

    /**
     * Set by selectContactDialog before the contact dialog opens, because clickEvent reads it
     * later and converts it with toInt, so it must hold a numeric id.
     */
    private var selectedGalleryId: String? = null

    /**
     * Compared against "Archive" and "saved" to pick the header text, the list endpoint and
     * whether saving or archiving removes a row from this screen.
     */
    private var postType: String? = null
    /**
     * Taken from the "Position" extra. After page 1 loads, the list scrolls to this index.
     */
    private var selectedPosition: Int = 0
    private var editPosition = -1

    private var txtMessage: TextView? = null
    /**
     * Index of the post being shared. onPostSend sets it so that clickEvent can read the author,
     * image, first media URL and caption of that row.
     */
    private var selectedMediaPos: Int = 0

    lateinit var masterExoPlayerHelper: MasterExoPlayerHelper

    /**
     * The order of calls matters. getIntentData must run first because initObject passes
     * postType!! to the adapter. initObject must run before initUIView because initUIView sets
     * that adapter on the RecyclerView and attaches the lateinit player helper to it. The first
     * load then shows the shimmer placeholder.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_post)
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        setUIData()
        getArchivedSavedPostListAPI(pageNo, true)
    }

    fun getIntentData() {
        // The activity needs extras. A missing "Position" gives 0, while a missing "Post Type"
        // leaves postType null, and initObject then fails on postType!!.
        val bundle = intent.extras!!
        postType = bundle.getString("Post Type")
        selectedPosition = bundle.getInt("Position")
    }

    override fun initObject() {
        allListGalleryBean = GalleryListBean()
        allGalleryList = ArrayList()

        if (userImage != null) {
            AppUtils.loadUserImageCircleWithName(
                this,
                userImage!!,
                PreferenceManager.getStringPreference(this, "userProfileImage"),
                PreferenceManager.getStringPreference(this, "displayName"),
                PreferenceManager.getIntPreference(this, "userID"), 0, 0
            )
        }

        // The player helper must exist before initUIView calls attachToRecyclerView.
        // makeLifeCycleAware ties it to this activity's lifecycle.
        masterExoPlayerHelper = MasterExoPlayerHelper(
            this@SavedPostActivity, R.id.frame, false, 0f, 0, true, false, 0, 0
        )
        masterExoPlayerHelper.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        masterExoPlayerHelper.makeLifeCycleAware(this@SavedPostActivity)

        Logger.e("GalleryListAdapter", "===" + IS_FRIEND_GALLERY + postType)

        // The adapter is built over allGalleryList, and every later change to that list in this
        // class is followed by a notify call on the adapter.
        userGalleryAdapter = GalleryListAdapter(
            this, allGalleryList!!, supportFragmentManager, IS_FRIEND_GALLERY,
            postType!!
        )
        // Routes row events such as like, comment, share, save and menu taps to
        // galleryListCallback.
        userGalleryAdapter!!.setCallBack(galleryListCallback)
    }

    override fun initUIView() {
        progress = findViewById(R.id.progress)

        backBtn = findViewById(R.id.back_btn)
        txtHeader = findViewById(R.id.txtHeader)

        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)

        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        txtMessage = findViewById(R.id.txtMessage)
        recyclerGallery.layoutManager = LinearLayoutManager(this)
        recyclerGallery.adapter = userGalleryAdapter
        recyclerGallery.addItemDecoration(SimpleDividerItemDecoration(this))
        masterExoPlayerHelper.attachToRecyclerView(recyclerGallery)

        commentLay = findViewById(R.id.commentLay)
        userImage = findViewById(R.id.userImage)
        editComment = findViewById(R.id.editComment)
        txtPost = findViewById(R.id.txtPost)

        // Only the two known post types set a header string; any other value leaves the layout's
        // own text.
        if (postType == "Archive") {
            txtHeader!!.setText(R.string.ArchivedPost)
        } else if (postType == "saved") {
            txtHeader!!.setText(R.string.SavedPost)
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Tapping the toolbar closes the keyboard and also clears and hides the inline comment bar
        // through forcehideKeyBoard.
        toolbar.setOnClickListener {
            forcehideKeyBoard()
        }

        lazyLoading()
        setSwipeToRefresh()

        // Listens for like broadcasts with this action while the activity is alive. onDestroy
        // unregisters the same receiver object.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            likePostReceiver, IntentFilter("com.data.likePostlist")
        )
    }

    override fun registerForClickEvent() {
        backBtn!!.setOnClickListener(this)
        txtPost!!.setOnClickListener(this)
        recyclerGallery.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * The back button returns RESULT_OK. The post button sends the inline comment only when the
     * text is non-empty and a row has been chosen by onCommentPost.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.back_btn -> {
                back()
            }
            R.id.txtPost -> {
                val comment = editComment?.text.toString()
                // commentPosition is not cleared here. It is reset to -1 in postComment's success
                // callback, so a failed send keeps the same target row for another try.
                if (AppUtils.isStrNotNull(comment) && commentPosition != -1) {
                    postComment(comment, allGalleryList!![commentPosition].galleryId, commentPosition)
                    hideSoftKeyBoard(editComment!!, this)
                    editComment!!.setText("")
                    editComment!!.clearFocus()
                    commentLay!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK with an empty intent, so the caller can react to the screen closing
     * but receives no data.
     */
    private fun back() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }


    override fun onBackPressed() {
        back()
        super.onBackPressed()
    }

    /**
     * Removes the previous endless listener before adding a new one, so repeated calls from
     * refresh and from a successful comment leave exactly one such listener attached.
     */
    private fun lazyLoading() {
        endlessScrollListener?.let { recyclerGallery.removeOnScrollListener(it) }
        endlessScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // When isLoadMore is false, scrolling to the end does nothing. pageNo is advanced
                // before the request, so from page 1 the next request asks for page 2, and the
                // counter stays advanced even if that request fails.
                if (isLoadMore) {
                    pageNo++
                    getArchivedSavedPostListAPI(pageNo, false)
                }
            }
        }
        recyclerGallery.addOnScrollListener(endlessScrollListener!!)
    }

    /**
     * A pull resets paging and reloads page 1 without the shimmer placeholder, since the refresh
     * spinner is already showing, and then rebuilds the endless listener.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            getArchivedSavedPostListAPI(pageNo, false)
            lazyLoading()
        }
    }

    private fun postComment(commentText: String, galleryId: Int, position: Int) {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["CommentMsg"] = commentText
        hashMap["GalleryId"] = "" + galleryId

        if (AppUtils.isStrNotNull(commentText)) {
            val tags: StringBuilder = getCommaHashtag(commentText)
            if (AppUtils.isStrNotNull("" + tags.toString())) {
                hashMap["HashTag"] = "" + tags.toString()
            }
        }

        if (AppUtils.isStrNotNull(commentText)) {
            val userName: StringBuilder = getCommaUserName(commentText)
            if (AppUtils.isStrNotNull("" + userName.toString())) {
                hashMap["MentionUser"] = "" + userName.toString()
            }
        }

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.galleryPostComment(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                super.onResponseError(message)
            }

            override fun onException(exception: String) {
                super.onException(exception)
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                super.onSuccess(fullResponse, status, message)
                if (status) {
                    commentPosition = -1
                    isLoadMore = true
                    pageNo = 1
                    getArchivedSavedPostListAPI(pageNo, true)
                    lazyLoading()
                }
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
     * Collects every "#" followed by word characters (letters, digits, underscore) and joins them
     * with commas, dropping the last comma. For "#a-b #c" the hyphen ends the first match, so the
     * result is "#a,#c". Text with no tags gives an empty builder.
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        var hashtags = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            //~~ With Comma Separated
            val MY_PATTERN: String = "(#\\w+)"
            val p: Pattern = Pattern.compile(MY_PATTERN)
            val m: Matcher = p.matcher(caption)
            while (m.find()) {
                hashtags.append(m.group(1)).append(",")
            }

            if (hashtags.toString().endsWith(",")) {
                hashtags = StringBuilder(hashtags.substring(0, hashtags.length - 1))
            }
            Logger.e(TAG, "final hashtag :: $hashtags")
        }
        return hashtags
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        var userName = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            //~~ With Comma Separated

            val MY_PATTERN: String = "(@\\w+)"
            val p: Pattern = Pattern.compile(MY_PATTERN)
            val m: Matcher = p.matcher(caption)
            while (m.find()) {
                userName.append(m.group(1)).append(",")
            }

            if (userName.toString().endsWith(",")) {
                userName = StringBuilder(userName.substring(0, userName.length - 1))
            }
            Logger.e(TAG, "final userName :: $userName")
        }
        return userName
    }

    //~~================================================~~//
    //                      APIs integration
    //~~================================================~~//

    private fun getArchivedSavedPostListAPI(pageNo: Int, isLoader: Boolean) {
        // Loads one page of saved or archived posts, depending on postType. Inside the callbacks,
        // pageNo means this parameter, not the field, so the first-page checks follow the page
        // that was actually requested. Every outcome hides the shimmer, and all outcomes except
        // the internet-speed check also stop the refresh spinner.
        val hashMap: MutableMap<String, String> = HashMap()

        hashMap["Page"] = "" + pageNo
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)

        // isLoader is true only for the first load and after a comment. Refresh and load-more pass
        // false and hide any shimmer still showing.
        if (isLoader) {
            shimmerRecyclerView!!.showShimmerAdapter()
        } else {
            shimmerRecyclerView!!.hideShimmerAdapter()
        }

        var call: Call<ResponseBody>? = null
        // Picks the endpoint from postType. call stays null for any other value, and the call!!
        // below then throws.
        if (postType == "Archive") {
            call = ApiClient.getClient()?.create(APIInterface::class.java)!!.getMyArchivePost(hashMap)
        } else if (postType == "saved") {
            call = ApiClient.getClient()?.create(APIInterface::class.java)!!.getMySavedPost(hashMap)
        }
        // Subtracting the key logs a copy of the request map without the access token.
        Logger.d(TAG, "My $postType :: hashmap :: ${hashMap - "AccessToken"}")
        RetrofitHelper(this).callAPI(
            call!!, object : RetrofitHelper.StringRequestHandler() {
                override fun onResponseError(message: String) {
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    swipeToRefresh!!.isRefreshing = false
                }

                // The "Data" field of the response is read as a string and parsed by Gson into a
                // GalleryListBean. A JSONException is caught silently, which leaves
                // galleryListBean with whatever value it had before this call.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (swipeToRefresh!!.isRefreshing) {
                        swipeToRefresh!!.isRefreshing = false
                    }
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val jsonData = jsonObject.getString("Data")
                            val gson = GsonBuilder().create()

                            galleryListBean = gson.fromJson(
                                "" + jsonData, GalleryListBean::class.java
                            )
                        } catch (e: JSONException) {
                        }

                        // A non-empty page on page 1 replaces the list, and on later pages it
                        // appends. An empty page turns load-more off, for example page 3 coming
                        // back empty keeps the rows already shown and stops further requests. Only
                        // an empty page 1 swaps the list for the "no records" message. A false
                        // status changes nothing besides hiding the loaders.
                        if (galleryListBean!!.galleryList!!.size > 0) {
                            if (pageNo == 1) {
                                allGalleryList!!.clear()
                            }
                            txtMessage?.visibility = View.GONE
                            recyclerGallery.visibility = View.VISIBLE
                            allGalleryList?.addAll(galleryListBean!!.galleryList!!)
                            userGalleryAdapter?.notifyDataSetChanged()
                            // Only the first page scrolls to the position passed in the intent.
                            // A position equal to the list size still passes this check.
                            if (pageNo == 1 && selectedPosition <= allGalleryList!!.size) {
                                recyclerGallery.layoutManager!!.scrollToPosition(selectedPosition)
                            }
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                txtMessage!!.visibility = View.VISIBLE
                                recyclerGallery.visibility = View.GONE
                                txtMessage!!.text = resources.getString(R.string.noRecordsFound)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    swipeToRefresh!!.isRefreshing = false
                }

                override fun onException(exception: String) {
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    swipeToRefresh!!.isRefreshing = false

                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    // Without a connection, the shimmer is hidden and a toast is shown.
                    if (!isInternetConnected) {
                        shimmerRecyclerView!!.hideShimmerAdapter()
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }
            })
    }

    /**
     * Receives the contacts picked in ContactDialog and shares the post at selectedMediaPos with
     * each one in turn. Each share uses the post's first media URL, so that post needs at least
     * one media item. Every contact must have a display name, image and chat user name, or the !!
     * operators throw.
     */
    var clickEvent: ContactDialog.ClickEvent = object : ContactDialog.ClickEvent {
        override fun onContactClick(mContactList: List<ChatMemberBean>) {
            for (i in mContactList!!.indices) {
                val contactType = mContactList[i].contactType
                val contactDisplayName = mContactList[i].userDisplayName
                val profilePic = mContactList[i].userImage
                val ejjaberId = mContactList[i].ejjaberUserName
                val toUserId = mContactList[i].userId
                val mediaType = ChatMimeType.GALLERY
                val shareMedia = ShareMedia(
                    this@SavedPostActivity, myUserId, mediaType, contactDisplayName!!, profilePic!!, toUserId
                )
                shareMedia.shareGallery(
                    allGalleryList!![selectedMediaPos].userName,
                    allGalleryList!![selectedMediaPos].profileImage,
                    selectedGalleryId!!.toInt(),
                    allGalleryList!![selectedMediaPos].mediaList!![0].mediaUrl,
                    allGalleryList!![selectedMediaPos].caption,
                    contactType,
                    toUserId,
                    ejjaberId!!
                )
            }
        }
    }

    /**
     * Stores the id before showing the dialog, because the dialog reports back later through
     * clickEvent. The dialog cannot be dismissed by tapping outside or pressing back.
     */
    private fun selectContactDialog(galleryId: String) {
        selectedGalleryId = galleryId
        val contactDialog = ContactDialog(this)
        Objects.requireNonNull(contactDialog.window)!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contactDialog.setCancelable(false)
        contactDialog.setCallback(clickEvent)
        contactDialog.show()
    }

    private fun sendChatMsg(
        mParamMap: HashMap<String, RequestBody>, body: MultipartBody.Part,
        body2: MultipartBody.Part, chatMemberBean: ChatMemberBean
    ) {
        AppUtils.showProgress(this)

        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val call: Call<ResponseBody>? = apiInterface.saveChat(mParamMap, body, body2)
        RetrofitHelper(this).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    val intent = Intent(this@SavedPostActivity, ChatActivity::class.java)
                    intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
                    startActivityForResult(intent, Constant.REQUEST_CHAT_ACTIVITY)
                } else {
                    showToast(message)
                }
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
        })
    }

    /**
     * Gallery ids with a like, super-like or delete request still pending. It is public and
     * mutable, and the id is removed in every completion callback of
     * galleryPostLikeDislikeAndDeleteApi.
     */
    var likeList: MutableList<String> = ArrayList()
    /**
     * A likeStatus of -1 deletes the post. Any other value is sent as "Status" to the like
     * endpoint: 1 and 2 come from onLikeUnlikeClick, and 3 from double tap and from the like
     * broadcast. The like paths have already updated the row locally, so success only refreshes
     * the adapter. A delete removes the row only after the server confirms, at the position
     * captured when the request started.
     */
    private fun galleryPostLikeDislikeAndDeleteApi(galleryId: String, likeStatus: Int, position: Int) {
        // This keeps at most one request in flight per gallery id. Repeated taps are dropped while
        // one is pending, and the id is removed from likeList once the request finishes.
        if (likeList.contains(galleryId)) {
            return
        }
        likeList.add(galleryId)
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["GalleryId"] = galleryId

        var call: Call<ResponseBody>? = null
        if (likeStatus != -1) {
            hashMap["Status"] = "" + likeStatus
            call = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostLikeDislike(hashMap)
        } else {
            call = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostDelete(hashMap)
        }

        Logger.e(TAG, "gallery post like dislike hashmap:: ${hashMap - "AccessToken"}")
        // The progress spinner stays visible until one of the completion callbacks hides it. The
        // slow-internet callback only shows a toast.
        progress!!.visibility = View.VISIBLE

        RetrofitHelper(this).callAPI(call!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                likeList.remove(galleryId)
                progress!!.visibility = View.GONE
                if (status) {
                    if (likeStatus == -1) {
                        // If this removes the last row, the list view is hidden and the "no post
                        // found" message is shown instead.
                        allGalleryList!!.removeAt(position)
                        if (allGalleryList!!.size > 0) {
                            txtMessage!!.visibility = View.GONE
                            recyclerGallery.visibility = View.VISIBLE
                        } else {
                            txtMessage!!.visibility = View.VISIBLE
                            txtMessage!!.setText(R.string.no_post_found)
                            recyclerGallery.visibility = View.GONE
                        }
                    }

                    userGalleryAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onResponseError(message: String) {
                likeList.remove(galleryId)
                progress!!.visibility = View.GONE
            }

            override fun onException(exception: String) {
                likeList.remove(galleryId)
                progress!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                likeList.remove(galleryId)
                progress!!.visibility = View.GONE

            }
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    likeList.remove(galleryId)
                    progress!!.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * Handles events from the list rows. Each position is an index into allGalleryList as the
     * adapter currently shows it.
     */
    var galleryListCallback: GalleryListAdapter.GalleryCallback = object : GalleryListAdapter.GalleryCallback {
        override fun onMenuClick(position: Int) {
            // The post's archive flag is passed to the options dialog, whose choices come back
            // through galleryCallBack.
            val isArchive = allGalleryList!![position].isArchive
            val galleryOptionDialog = GalleryOptionDialog(this@SavedPostActivity, position)
            galleryOptionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            galleryOptionDialog.setGalleryCallback(galleryCallBack, true)
            galleryOptionDialog.setGalleryArchive(isArchive)
            galleryOptionDialog.setCancelable(true)
            galleryOptionDialog.show()
        }

        // Works out the status to send from the current flags. A super-liked or liked post gets 2,
        // which clears both flags. Any other post gets 1, which sets isLike. For example, a liked
        // post with 5 likes drops to 4 and loses the user's own entry in likeDetails, while an
        // unliked post with 5 likes rises to 6. The row is redrawn before the request, and a
        // second tap while that request is pending changes the row but sends nothing new.
        override fun onLikeUnlikeClick(position: Int) {
            val galleryId = allGalleryList!![position].galleryId.toString()
            val isLike = allGalleryList!![position].isLike
            val likeStatus: Int = if (allGalleryList!![position].isExtremeLike) {
                2
            } else if (isLike) {
                2
            } else {
                1
            }

            if (likeStatus == 2) {
                allGalleryList!![position].isExtremeLike = false
                allGalleryList!![position].isLike = false
            } else {
                allGalleryList!![position].isLike = likeStatus == 1
            }

            val userId: Int = PreferenceManager.getIntPreference(this@SavedPostActivity, "userID")
            val countInt: Int = allGalleryList!![position].likeCount
            if (likeStatus == 1) {
                allGalleryList!![position].likeCount = countInt + 1
            } else {
                // On status 2, likeDetails must not be null. The loop removes only the first entry
                // whose userId matches the preference user id, then stops.
                if (allGalleryList!![position].likeDetails!!.size > 0) {
                    for (i in 0 until allGalleryList!![position].likeDetails!!.size) {
                        if (allGalleryList!![position].likeDetails!![i].userId == userId) {
                            allGalleryList!![position].likeDetails!!.removeAt(i)
                            break
                        }
                    }
                }
                allGalleryList!![position].likeCount = countInt - 1
            }
            userGalleryAdapter!!.notifyDataSetChanged()

            galleryPostLikeDislikeAndDeleteApi(galleryId, likeStatus, position)
        }

        // Opens the comment list in "view" mode. The whole row bean and its position travel with
        // the intent, and onActivityResult writes the returned bean back to that position.
        override fun onComment(position: Int) {
            val userId = allGalleryList!![position].userId
            val galleryId: Int = allGalleryList!![position].galleryId
            val caption = allGalleryList!![position].caption
            val profileImage = allGalleryList!![position].profileImage
            val userName = allGalleryList!![position].userName

            val intent = Intent(this@SavedPostActivity, GalleryCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "view")
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            intent.putExtra("isFriendGallery", IS_FRIEND_GALLERY)
            intent.putExtra("UserId", userId)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra("Caption", caption)
            intent.putExtra("ProfileImage", profileImage)
            intent.putExtra("UserName", userName)
            intent.putExtra("array", allGalleryList!![position] as Serializable)
            intent.putExtra("selectedPosition", position)
            intent.putExtra("Post Type", postType)
            startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
        }

        // Remembers which row is being shared before opening the contact picker.
        override fun onPostSend(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()
            selectedMediaPos = position
            selectContactDialog(galleryId)
        }


        // Same as onComment but opens the comment screen with "comment" as the "Comment Activity"
        // extra.
        override fun onWriteComment(position: Int) {
            val userId = allGalleryList!![position].userId
            val galleryId: Int = allGalleryList!![position].galleryId
            val caption = allGalleryList!![position].caption
            val profileImage = allGalleryList!![position].profileImage
            val userName = allGalleryList!![position].userName

            val intent = Intent(this@SavedPostActivity, GalleryCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "comment")
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            intent.putExtra("isFriendGallery", IS_FRIEND_GALLERY)
            intent.putExtra("UserId", userId)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra("Caption", caption)
            intent.putExtra("ProfileImage", profileImage)
            intent.putExtra("UserName", userName)
            intent.putExtra("array", allGalleryList!![position] as Serializable)
            intent.putExtra("selectedPosition", position)
            intent.putExtra("Post Type", postType)
            startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
        }

        // The adapter passes the bare tag, so "#" is added back before the lookup; for example
        // "sun" becomes "#sun".
        override fun onHasgtagClick(tagName: String) {
            val tagValue: StringBuilder = StringBuilder("#").append(tagName)
            getHashtagIdApi(tagValue)
        }

        // Puts the "@" back in front of the name before looking up the user id, for example "ann"
        // becomes "@ann".
        override fun onUserNameClick(userName: String) {
            val userNames: StringBuilder = StringBuilder("@").append(userName)
            getUserIdApi(userNames)
        }

        // Flips isSave locally and sends the old value, so a saved post (true) is sent as IsSave
        // "2" and an unsaved one as "1". On the saved screen, toggling always removes the row at
        // once, and the message shows when the list empties. The server reply does not restore the
        // row.
        override fun onSavePost(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()
            val isSaved = allGalleryList!![position].isSave
            allGalleryList!![position].isSave = !isSaved
            val galleryItem: GalleryDetailBean = allGalleryList!![position]
            savePostAPI(galleryId, isSaved)

            if (postType == "saved") {
                allGalleryList!!.removeAt(position)

                if (allGalleryList!!.size == 0) {
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noRecordsFound)
                }
            }
            userGalleryAdapter!!.notifyDataSetChanged()
        }

        // Opens the list of users who liked the post. No result is expected back.
        override fun onLikeTextClick(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()
            val intent = Intent(this@SavedPostActivity, GalleryPostLikeListActivity::class.java)
            intent.putExtra("GalleryId", galleryId)
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            startActivity(intent)
        }

        // The user id is sent as a string extra, and the screen is opened for a result with the
        // profile request code.
        override fun onViewProfile(position: Int) {
            val userId: Int = allGalleryList!![position].userId
            val intent = Intent(this@SavedPostActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", "" + userId)
            intent.putExtra("isFriendProfile", IS_FRIEND_GALLERY)
            startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

        // The inline comment bar opens only on the saved screen. On the archive screen this event
        // does nothing.
        override fun onCommentPost(position: Int) {
            if (postType == "saved") {
                commentLay!!.visibility = View.VISIBLE
                editComment!!.requestFocus()
                AppUtils.showSoftKeyboard(this@SavedPostActivity, editComment!!)

                commentPosition = position
            }
        }

        // A tap on a row closes the inline comment bar and discards any text typed into it.
        override fun onClick(position: Int) {
            hideSoftKeyBoard(editComment!!, this@SavedPostActivity)
            editComment!!.setText("")
            editComment!!.clearFocus()
            commentLay!!.visibility = View.GONE
        }

        // Acts only for a valid index and only when the post is not yet super-liked, so a second
        // double tap does nothing. With 5 likes and isLike false the count becomes 6, and with
        // isLike true it stays 5. Then status 3 is sent.
        override fun onDoubleTap(position: Int) {
            if (position < allGalleryList!!.size) {
                val galleryId = allGalleryList!![position].galleryId.toString()
                val isExtremeLike = !allGalleryList!![position].isExtremeLike

                if (isExtremeLike) {
                    allGalleryList!![position].isExtremeLike = true

                    // If already liked like to supper like that time,
                    // do not need to +1 count in like text
                    if (!allGalleryList!![position].isLike) {
                        val countInt = allGalleryList!![position].likeCount
                        allGalleryList!![position].likeCount = countInt + 1
                    }
                    userGalleryAdapter!!.notifyItemChanged(position)
                    galleryPostLikeDislikeAndDeleteApi(galleryId, 3, position)
                }
            }
        }
    }

    /**
     * Looks up a hashtag by name, with a fixed "Type" of "2". On success it reads
     * Data.HashtagDetail into a HashtagListBean and opens the hashtag screen with its id, name,
     * picture URL and post count. A false status only hides the spinner, and a JSONException is
     * dropped without a message.
     */
    private fun getHashtagIdApi(tagName: StringBuilder) {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["HashTag"] = "" + tagName.toString()
        hashMap["Type"] = "2"
        progress!!.visibility = View.VISIBLE

        GetHashtagIdFromNameAPI.getHashtagId(this@SavedPostActivity, hashMap, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                progress!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress!!.visibility = View.GONE
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        val hashTagDetail = jsonData.getString("HashtagDetail")

                        val gson = GsonBuilder().create()
                        val hashtagBean: HashtagListBean = gson.fromJson(hashTagDetail, HashtagListBean::class.java)
                        val hashTagIdInt = hashtagBean.hashTagId

                        val intent = Intent(this@SavedPostActivity, HashTagDetailActivity::class.java)
                        intent.putExtra("HashtagId", "" + hashTagIdInt)
                        intent.putExtra("HashtagName", hashtagBean.hashTagName)
                        intent.putExtra("HashtagUrl", hashtagBean.randomPicUrl)
                        intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                        intent.putExtra("HashtagPost", hashtagBean.hashTagPostCountStr)

                        startActivity(intent)
                    } catch (e: JSONException) {
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress!!.visibility = View.GONE
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress!!.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                progress!!.visibility = View.GONE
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
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["FriendUsername"] = "" + tag.toString()
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")

        GetUserIdFromNameAPI.callAPIUserId(this@SavedPostActivity, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    var friendId: String? = null
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        val jsonData = jsonObject.getJSONObject("Data")
                        friendId = jsonData.optString("FriendId")


                        val intent = Intent(this@SavedPostActivity, UserProfileActivity::class.java)
                        intent.putExtra("UserID", friendId)
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (e: JSONException) {
                    }
                } else {
                    showToast(getString(R.string.user_not_found))
                }
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
        // Here friend id is friend name with @ (at) symbol
    }

    /**
     * Receives the choice made in the post options dialog for the row at the given position.
     */
    var galleryCallBack: GalleryOptionDialog.GalleryCallBack = object : GalleryOptionDialog.GalleryCallBack {
        // Converts the post's media into album items and opens the post editor in edit mode. The
        // media type sent is the first item's, so mediaList must be non-null and non-empty. The
        // result is requested with REQUEST_EDIT_GALLERY.
        override fun onEditPost(position: Int) {
            val albumDetailList: ArrayList<AlbumDetailBean> = getAlbumListBean(allGalleryList!![position].mediaList)
            editPosition = position
            val intent = Intent(
                this@SavedPostActivity, GalleryPostActivity::class.java
            )
            intent.putExtra("AlbumMode", GalleryPostActivity.POST_EDIT)
            intent.putExtra("array", albumDetailList as Serializable)
            intent.putExtra("MediaType", allGalleryList!![position].mediaList!![0].mediaType)
            intent.putExtra("GalleryId", allGalleryList!![position].galleryId)
            intent.putExtra("Caption", "" + allGalleryList!![position].caption)
            intent.putExtra("galleryType", allGalleryList!![position].galleryType)
            intent.putExtra("galleryType", allGalleryList!![position].galleryType)
            intent.putExtra("galleryItem", allGalleryList!![position] as Serializable)
            startActivityForResult(intent, Constant.REQUEST_EDIT_GALLERY)
        }

        // Sends the current archive flag and removes the row right away on both screens, without
        // waiting for the server. The empty-list message is shown only on the archive screen.
        override fun onArchivePost(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()
            val isArchive = allGalleryList!![position].isArchive
            archivePostAPI(galleryId, isArchive)

            allGalleryList!!.removeAt(position)
            userGalleryAdapter!!.notifyDataSetChanged()

            if (postType == "Archive") {
                if (allGalleryList!!.size == 0) {
                    txtMessage!!.visibility = View.VISIBLE
                    txtMessage!!.text = resources.getString(R.string.noRecordsFound)
                }
            }
        }


        // Deletion goes through a Yes/No dialog first. Only Yes reaches the server call, which
        // uses status -1.
        override fun onDeletePost(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()
            confirmationDialogue(galleryId, position)
        }

        // Opens the report dialog for this gallery id. The dialog can be dismissed.
        override fun onReportPost(position: Int) {
            val galleryId: String = allGalleryList!![position].galleryId.toString()

            val galleryOptionDialog = ReportGalleryDialog(this@SavedPostActivity, galleryId)
            galleryOptionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            galleryOptionDialog.setCancelable(true)
            galleryOptionDialog.show()
        }
    }

    /**
     * Maps the post's previous saved state to the request value: true sends IsSave "2" and false
     * sends "1". The success callback only hides the spinner, and every failure path shows the
     * same admin error toast.
     */
    private fun savePostAPI(galleryId: String, isSaved: Boolean) {
        val requestMap = LinkedHashMap<String, String>()
        requestMap["GalleryId"] = galleryId
        if (isSaved) {
            requestMap["IsSave"] = "2"
        } else {
            requestMap["IsSave"] = "1"
        }

        progress!!.visibility = View.VISIBLE

        SaveGalleryPostRequestAPI.saveGalleryPost(this@SavedPostActivity, requestMap, object : StringRequestHandler() {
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

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress!!.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Builds editor items from the post's media. The numeric media id becomes a string, and every
     * item starts unselected. A null list throws, and an empty list gives an empty result.
     */
    private fun getAlbumListBean(mediaList: ArrayList<MediaListBean>?): ArrayList<AlbumDetailBean> {
        val list: ArrayList<AlbumDetailBean> = ArrayList()
        for (i in mediaList!!.indices) {
            val mediaItem = mediaList[i]
            val albumItem = AlbumDetailBean()
            val mediaIdStr = mediaItem.mediaId.toString()
            albumItem.imageId = mediaIdStr
            albumItem.imageUrl = mediaItem.mediaUrl
            albumItem.mediaType = mediaItem.mediaType
            albumItem.isSelected = false
            list.add(albumItem)
        }
        return list
    }

    /**
     * Yes calls the shared like/delete method with -1, which requests deletion. No does nothing.
     */
    private fun confirmationDialogue(galleryId: String, position: Int) {
        AlertHelper.showAlertDialogOKCancel(
            this, resources.getString(R.string.delete_gallery_title),
            resources.getString(R.string.remove_gallery_confirmation),
            true, true, "Yes",
            "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    galleryPostLikeDislikeAndDeleteApi(galleryId, -1, position)
                }

                override fun onNegative() {}
            })
    }

    /**
     * Maps the current archive flag to the request: true sends Status "2" and false sends "1". As
     * with saving, a successful reply only hides the spinner, because the row has already been
     * removed.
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

        ArchiveGalleryPostRequestAPI.archiveGalleryPost(this@SavedPostActivity, requestMap, object : StringRequestHandler() {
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

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress!!.visibility = View.GONE
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * Only OK results from the comment screen are handled. The returned bean replaces the row at
     * the returned position, which defaults to 0, and only that row is redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.REQ_GALLERY_COMMENT) {
                val bean = data!!.getSerializableExtra("array") as GalleryDetailBean
                val position = data.getIntExtra("selectedPosition", 0)
                allGalleryList!![position] = bean
                recyclerGallery.adapter!!.notifyItemChanged(position)
            }
        }
    }

    /**
     * Applies a super-like sent by broadcast to the row at the "Position" extra, which defaults to
     * 0, on the saved screen only. It follows the same rules as onDoubleTap: nothing happens if
     * the row is already super-liked, and the count rises only when the row was not already liked.
     * Status 3 is then sent.
     */
    var likePostReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (postType.equals("saved", ignoreCase = true)) {
                val position = intent.getIntExtra("Position", 0)
                Logger.e(TAG, "Position :: $position")

                val galleryId = allGalleryList!![position].galleryId.toString()
                if (!allGalleryList!![position].isExtremeLike) {
                    allGalleryList!![position].isExtremeLike = true
                    // If already liked like to supper like that time,
                    // do not need to +1 count in like text
                    if (!allGalleryList!![position].isLike) {
                        val countInt = allGalleryList!![position].likeCount
                        allGalleryList!![position].likeCount = countInt + 1
                    }
                    recyclerGallery.adapter!!.notifyDataSetChanged()
                    galleryPostLikeDislikeAndDeleteApi(galleryId, 3, position)
                }
            }
        }
    }

    /*
    LOCAL STORAGE
     */
    private fun getGalleryFromDB(isLoader: Boolean, context: Context, myUserId: Int, pageNo: Int, type: String) {
        var listType = 2
        if (type.equals("Archive", ignoreCase = true)) {
            listType = 3
        }
        val localStorageGalleryList: LocalStorageGalleryList = LocalStorageGalleryList(context)
        localStorageGalleryList.getGalleryListListFromDB(
            myUserId,
            pageNo,
            listType,
            object : LocalStorageGalleryList.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    if (isLoader && pageNo == 1) {
                        shimmerRecyclerView!!.visibility = View.VISIBLE
                    }

                }

                override fun onDataLoadingFinished() {
                    shimmerRecyclerView!!.visibility = View.GONE
                }

                override fun onSuccessGalleryList(pageNumber: Int, list: ArrayList<GalleryDetailBean>) {
                    shimmerRecyclerView!!.visibility = View.GONE
                    if (pageNo == 1) {
                        allGalleryList!!.clear()
                    }
                    recyclerGallery.visibility = View.VISIBLE
                    allGalleryList!!.addAll(list!!)
                    userGalleryAdapter!!.notifyDataSetChanged()
                    if (selectedPosition <= allGalleryList!!.size) {
                        recyclerGallery.layoutManager!!.scrollToPosition(selectedPosition)
                    }
                }

                override fun onNoRecordFound() {

                }
            })
    }

    /**
     * Also called from a toolbar tap. It hides the keyboard, throws away the typed comment and
     * hides the comment bar.
     */
    override fun forcehideKeyBoard() {
        hideSoftKeyBoard(editComment!!, this@SavedPostActivity)
        editComment!!.setText("")
        editComment!!.clearFocus()
        commentLay!!.visibility = View.GONE
    }

    override fun onDestroy() {
        // Unregisters the receiver added in initUIView before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(likePostReceiver)
        super.onDestroy()
    }


}
