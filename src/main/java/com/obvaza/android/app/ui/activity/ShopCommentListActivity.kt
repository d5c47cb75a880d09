/*
 * Shows the comment thread of one shop item and lets the user post comments and replies, like or
 * unlike them, and delete them. It also opens profile and hashtag screens from taps. getIntentData
 * reads the item id and requests page 1. Pull-to-refresh starts over at page 1, and the scroll
 * listener asks for each next page. Sent text first appears as a placeholder, which the post
 * response overwrites. Two flags steer the requests: isReply picks the comment or reply endpoint
 * when posting, isReplyAction does the same for likes and deletes, and mainPosition and
 * subPosition point at the entry to change.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.borjabravo.readmoretextview.ReadMoreTextView
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import com.hendraanggrian.appcompat.socialview.Hashtag
import com.hendraanggrian.appcompat.socialview.Hashtagable
import com.hendraanggrian.appcompat.socialview.Mention
import com.hendraanggrian.appcompat.socialview.Mentionable
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter
import com.hendraanggrian.appcompat.widget.MentionArrayAdapter
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AllFriendListAPI
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.HashtagListAPI
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.CommentListBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.HashtagList
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.modal.ReplyCommentBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.GalleryCommentListAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.utils.widget.hasthtag.SocialAutoCompleteText

import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * onCreate calls the ParentActivity hooks initUIView, registerForClickEvent and onClick wiring in
 * that order, then getIntentData, which needs the views already bound.
 */
class ShopCommentListActivity : ParentActivity() {

    /**
     * Id of the comment that a pending reply belongs to. The two reply callbacks set it, and
     * postCommentOnGallery sends it as CommentId.
     */
    private var commentId :Int = 0

    /**
     * Index in galleryCommentList of the comment being replied to. sendMessage and the reply
     * success handler both use it, each reading it at its own time.
     */
    private var mainPosition : Int = 0

    /**
     * Index inside a comment's replyList. The reply delete success handler reads it when the
     * response arrives.
     */
    private var subPosition : Int = 0

    /**
     * Source screen constant from the extras. Only Constant.SHOP_COMMENT builds comment requests.
     */
    private var fromView : Int = 0

    /**
     * back() returns it as the "array" result extra, together with selectedPosition.
     */
    private var postBean: PublicPostBean? = null

    private var selectedPosition: Int = 0

    /**
     * Used for the image beside the input and for the profile opened by tapping image.
     */
    private var userId : Int = 0

    private var userName : String ?= null

    /**
     * Launch mode from the "Comment Activity" extra; the value "view" leaves the input unfocused.
     */
    private var commentActivity : String ?= null

    /**
     * Passed to GalleryCommentListAdapter when it is created.
     */
    private var IS_FRIEND_GALLERY: Boolean = false

    /**
     * True while typed text is meant as a reply. It decides both which placeholder sendMessage
     * adds and which endpoint postCommentOnGallery calls.
     */
    private var isReply = false

    /**
     * True while a like or delete targets a reply instead of a comment.
     * galleryCommentLikeDislikeAndDeleteApi reads it once per request.
     */
    private var isReplyAction = false

    /**
     * Kept so that lazyLoading can detach the previous listener before adding a new one.
     */
    private var scrollListener: EndlessRecyclerOnScrollListener? = null

    private lateinit var back_btn: ImageView

    private lateinit var captionLay: LinearLayout

    private lateinit var image: ImageView

    private lateinit var txtCaption: ReadMoreTextView

    private lateinit var swipeToRefresh: SwipeRefreshLayout

    private lateinit var shimmerRecyclerView: ShimmerRecyclerView

    private lateinit var recyclerCommentList: RecyclerView

    private lateinit var userImage: ImageView

    private lateinit var txtPost: TextView

    private lateinit var tvHeader: TextView

    private lateinit var editComment: SocialAutoCompleteText

    private lateinit var rlBottom: LinearLayout

    private lateinit var galleryCommentListAdapter: GalleryCommentListAdapter

    /**
     * Backing list shared with the adapter; the code edits it and then notifies the adapter.
     */
    private lateinit var galleryCommentList: ArrayList<CommentListBean>

    private lateinit var progress: SpinKitView

    private lateinit var txtMessage: TextView

    /**
     * Paging state: shopItemId comes from the extras, pageNo is the last requested page, and
     * isLoadMore says whether scrolling may request more.
     */
    private var shopItemId = 0
    private var pageNo = 1
    private var isLoadMore = true

    /**
     * Set to "shop" for SHOP_COMMENT and handed to the adapter; otherwise it stays null.
     */
    private var postType :String ?= null

    /**
     * Autocomplete sources for the input, filled by the hashtag and friend list requests.
     */
    private var defaultHashtagAdapter: HashtagArrayAdapter<Hashtagable>? = null
    private var defaultMentionAdapter: MentionArrayAdapter<Mentionable>? = null

    /**
     * Order matters: initUIView binds the views that registerForClickEvent and getIntentData use,
     * and a lateinit field throws if it is read before it is assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_comment_list)
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    /**
     * Binds the views and sets the list layout, then attaches the scroll and refresh listeners,
     * which need recyclerCommentList and swipeToRefresh bound first.
     */
    override fun initUIView() {
        super.initUIView()
        back_btn = findViewById(R.id.backBtn)
        captionLay = findViewById(R.id.captionLay)
        image = findViewById(R.id.image)
        txtCaption = findViewById(R.id.txtCaption)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        recyclerCommentList = findViewById(R.id.recyclerCommentList)
        recyclerCommentList.layoutManager = LinearLayoutManager(this)
        userImage = findViewById(R.id.userImage)
        txtPost = findViewById(R.id.txtPost)
        tvHeader = findViewById(R.id.txHeader)
        editComment = findViewById(R.id.editComment)
        rlBottom = findViewById(R.id.rlBottom)
        progress = findViewById(R.id.progress)
        txtMessage = findViewById(R.id.txtMessage)
        tvHeader.text = resources.getString(R.string.comment)
        // These calls only attach listeners; the first page is requested later, by getIntentData.
        lazyLoading()
        setSwipeToRefresh()
    }

    /**
     * Routes clicks on the back button, the header image and the post text to onClick.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        back_btn.setOnClickListener(this)
        image.setOnClickListener(this)
        txtPost.setOnClickListener(this)
    }

    /**
     * Dispatches by view id after super.onClick has run; any other id does nothing here.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.backBtn -> back()
            R.id.image -> redirectToProfileScreen(userId)
            R.id.txtPost -> sendMessage()
        }
    }

    /**
     * Only empty input is ignored; text made only of whitespace is still posted. For any other
     * text, a placeholder is added to the list at once, the box is cleared and the text is sent.
     * postCommentOnGallery later overwrites the placeholder with the server's copy.
     */
    private fun sendMessage() {
        val comment = editComment.text.toString()
        if (comment.isNotEmpty()) {
            hideSoftKeyBoard(this)
            // isReply is set by the reply callbacks and cleared when the post request finishes,
            // so it decides which endpoint postCommentOnGallery calls; likes and deletes use
            // isReplyAction instead.
            if (!isReply) {
                val commentBean = CommentListBean()
                commentBean.commentMsg = comment
                // commentId 0 and the "Posting..." date stay on the entry until the response
                // replaces it.
                commentBean.commentId = 0
                commentBean.isLike = false
                commentBean.profileImage = PreferenceManager.getStringPreference(
                        this, "userProfileImage")
                commentBean.totalCommentLikeCount = 0
                commentBean.totalCommentLikeCountStr = "0 Like"
                commentBean.userId = PreferenceManager.getIntPreference(this, "userID")
                commentBean.displayName = PreferenceManager.getStringPreference(this, "displayName")
                commentBean.commentDateAndTime = "Posting..."

                // Appended at the end, because the post success handler overwrites the last list
                // entry.
                galleryCommentList.add(commentBean)

                // Leaves the empty-state view when this is the first comment shown.
                if (recyclerCommentList.visibility == View.GONE)
                    recyclerCommentList.visibility = View.VISIBLE
                if (txtMessage.visibility == View.VISIBLE)
                    txtMessage.visibility = View.GONE

                galleryCommentListAdapter.notifyDataSetChanged()
            }else {
                val replyCommentBean = ReplyCommentBean()
                replyCommentBean.replyMsg = comment
                replyCommentBean.replyId = 0
                replyCommentBean.isLike = false
                replyCommentBean.profileImage = PreferenceManager.getStringPreference(
                        this, "userProfileImage")
                replyCommentBean.totalReplyLikeCount = 0
                replyCommentBean.totalReplyLikeCountStr = "0 Like"
                replyCommentBean.userId = PreferenceManager.getIntPreference(this, "userID")
                replyCommentBean.displayName = PreferenceManager.getStringPreference(this, "displayName")
                replyCommentBean.replyDateAndTime = "Posting..."

                // A reply is appended to the parent at mainPosition, which OnCommentReply or
                // OnReplyOfReplyComment set. The reply success handler overwrites the last entry
                // of that same replyList.
                galleryCommentList[mainPosition].isReply = true
                galleryCommentList[mainPosition].replyList.add(replyCommentBean)

                if (recyclerCommentList.visibility == View.GONE)
                    recyclerCommentList.visibility = View.VISIBLE
                if (txtMessage.visibility == View.VISIBLE)
                    txtMessage.visibility = View.GONE

                galleryCommentListAdapter.notifyDataSetChanged()
            }

            // The text was already copied into comment, so clearing the box first does not change
            // what is sent.
            editComment.setText("")
            postCommentOnGallery(comment)
        }
    }

    /**
     * Opens the profile of userId. isFriendProfile is false only when userId equals the signed-in
     * id stored under "userID".
     */
    private fun redirectToProfileScreen(userId : Int) {
        val isFriendProfile = userId != PreferenceManager.getIntPreference(
                this, "userID")

        val profileIntent = Intent(this, UserProfileActivity::class.java)
        profileIntent.putExtra("UserID", userId.toString() + "")
        profileIntent.putExtra("isFriendProfile", isFriendProfile)
        startActivityForResult(profileIntent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Every exit returns postBean and selectedPosition to the caller with RESULT_OK, including the
     * system back press, and then closes the screen.
     */
    private fun back() {
        val intent = Intent()
        intent.putExtra("array", postBean)
        intent.putExtra("selectedPosition", selectedPosition)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Reads the launch extras; intent.extras!! throws if the activity was started without any. For
     * SHOP_COMMENT the "itemId" extra must be a string that toInt can parse, or it throws. The
     * method then builds the adapter and starts the hashtag and friend list requests that feed the
     * input's autocomplete.
     */
    fun getIntentData() {
        val bundle = intent.extras!!
        fromView = bundle.getInt(Constant.FROMVIEW)

        commentActivity = bundle.getString("Comment Activity")

        userName = bundle.getString("UserName")

        // Only the exact value "view" leaves the input unfocused; any other value, null included,
        // focuses it.
        if (commentActivity == "view") {
            editComment.clearFocus()
        }else {
            editComment.requestFocus()
        }


        // Only SHOP_COMMENT sets the item id and postType and loads page 1. For any other fromView
        // nothing is fetched here and postType stays null.
        if (fromView == Constant.SHOP_COMMENT) {
            shopItemId = bundle.getString("itemId")!!.toInt()

            captionLay.visibility = View.GONE
            postType = "shop"
            shimmerRecyclerView.showShimmerAdapter()
            getCommentListApi(shopItemId, pageNo)
        }

        // The list and adapter are created after the page 1 request has been sent; the response
        // handler fills this same list.
        galleryCommentList = ArrayList()
        galleryCommentListAdapter = GalleryCommentListAdapter(this, galleryCommentList, IS_FRIEND_GALLERY)
        recyclerCommentList.adapter = galleryCommentListAdapter
        galleryCommentListAdapter.setCallBack(callback)
        galleryCommentListAdapter.setPostType(postType)

        val prof =  PreferenceManager.getStringPreference(this, "userProfileImage")
        val name =  PreferenceManager.getStringPreference(this, "displayName")

        // Shows the signed-in user's stored image and display name beside the input.
        AppUtils.loadUserImageCircleWithName(this, userImage, prof, name, userId, R.drawable.default_user,
            R.drawable.default_user)

        // Both adapters start empty. getHashtagListApi and getFriendListApi fill them and attach
        // them to editComment when their requests succeed.
        defaultHashtagAdapter = HashtagArrayAdapter(this)
        defaultMentionAdapter = MentionArrayAdapter(this)

        editComment.setMentionColor(resources.getColor(R.color.tagUser))
        editComment.setHashtagColor( resources.getColor(R.color.colorAccent))

        getHashtagListApi()
        getFriendListApi()
    }

    /**
     * Infinite scroll: each onLoadMore from the listener requests pageNo + 1 while isLoadMore
     * holds. Example: after pages 1 and 2 have been loaded, the next call raises pageNo to 3 and
     * requests page 3.
     */
    private fun lazyLoading() {
        // setSwipeToRefresh calls this again on every refresh; the previous listener is removed
        // first, so only one listener is attached.
        scrollListener?.let { recyclerCommentList.removeOnScrollListener(it) }
        recyclerCommentList.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Only the comment list handler clears isLoadMore, when the whole list is empty
                // after a successful response; refresh sets it back to true.
                if (isLoadMore) {
                    pageNo += 1
                    getCommentListApi(shopItemId, pageNo)
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Pull-to-refresh resets paging to page 1 and allows loading more again. The page 1 success
     * handler clears the list before refilling it, and the scroll listener is replaced as well.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            getCommentListApi(shopItemId, pageNo)
            lazyLoading()
        }

    }

    private fun setTag(txtCaption: ReadMoreTextView, userName: String, caption: String) {
        val hashtagSpans = getSpans(caption, '#')
        val calloutSpans = getSpans(caption, '@')
        val commentsContent = SpannableString(caption)
        setSpanComment(commentsContent, hashtagSpans)
        setSpanUname(commentsContent, calloutSpans)
        val sb = SpannableStringBuilder(userName).append(" ").append(commentsContent)
        sb.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets taps reach the clickable spans.
        txtCaption.movementMethod = LinkMovementMethod.getInstance()
        // The expand and collapse labels come from the more and less strings, and the trim length
        // is 85.
        txtCaption.setTrimCollapsedText(resources.getString(R.string.more))
        txtCaption.setTrimExpandedText(resources.getString(R.string.less))
        txtCaption.setTrimMode(1)
        txtCaption.setTrimLength(85)
        txtCaption.setColorClickableText(resources.getColor(R.color.grayDateBg))
        txtCaption.text = sb
    }

    /**
     * Span click for hashtags: it puts a '#' back in front of the received text and looks the
     * hashtag up by name.
     */
    var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(msg: String) {
            getHashtagIdApi("#$msg")
        }
    }

    /**
     * Returns [start, end) index pairs for each prefix followed by one or more word characters
     * (letters, digits, underscore). Example: "hi #cat_1 and #dog!" with '#' gives [3, 9] and [14,
     * 18]; the '!' ends the second match.
     */
    fun getSpans(body: String, prefix: Char): ArrayList<IntArray> {
        val spans = ArrayList<IntArray>()

        // The prefix goes into the pattern unescaped. '#' and '@', the values the callers pass,
        // are literal characters in a regex.
        val pattern = Pattern.compile("$prefix\\w+")
        val matcher = pattern.matcher(body)

        while (matcher.find()) {
            val currentSpan = intArrayOf(matcher.start(), matcher.end())
            spans.add(currentSpan)
        }
        return spans
    }

    /**
     * Each hashtag range gets its own HashtagColor span with flags 0, and all of them share
     * hashtagClick.
     */
    private fun setSpanComment(commentsContent: SpannableString, hashtagSpans: ArrayList<IntArray>) {
        for (i in hashtagSpans.indices) {

            val locations = hashtagSpans[i]
            val startLocation = locations[0]
            val endLocation = locations[1]
            commentsContent.setSpan(HashtagColor(this, hashtagClick), startLocation, endLocation, 0)
        }
    }

    /**
     * Span click for mentions: it puts '@' back in front and resolves the user id, which opens
     * that profile.
     */
    var click: CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(word: String) {
            getUserIdApi("@$word")
        }
    }

    /**
     * Each mention range gets its own CalloutLink span with flags 0, and all of them share click.
     */
    private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
        for (i in calloutSpans.indices) {
            val locations = calloutSpans[i]
            val startLocation = locations[0]
            val endLocation = locations[1]
            commentsUname.setSpan(CalloutLink(this, click), startLocation, endLocation, 0)
        }
    }
    /**
     * Loads one page of comments for itemId. A request is built only for SHOP_COMMENT; for any
     * other fromView callAPI stays null and callAPI!! throws. On success, page 1 replaces the list
     * and later pages append to it. Error paths change the screen only for page 1, so a failed
     * later page leaves the loaded comments shown.
     */
    private fun getCommentListApi(itemId: Int, page : Int){
        val parameters = LinkedHashMap<String , String >()

        if (fromView == Constant.SHOP_COMMENT) {
            parameters["AccessToken"] = AppUtils.getAccessToken(this)
            parameters["ItemId"] = itemId.toString() + ""
            parameters["Page"] = page.toString() + ""
        }

        // The filtered copy keeps the token out of the log; the map that is sent still contains
        // it.
        Logger.d(TAG, "getCommentListApi hashmap :: ${parameters.filterKeys { it != "AccessToken" }}")

        var callAPI: Call<ResponseBody> ?= null

        if (fromView == Constant.SHOP_COMMENT) {
            callAPI = ApiClient.getClient().create(APIInterface::class.java).shopCommentList(parameters)
        }

        val helper = RetrofitHelper(this)
        helper.callAPI(callAPI!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The shimmer and the refresh spinner stop on every successful response, whether
                // status is true or false.
                shimmerRecyclerView.hideShimmerAdapter()

                Logger.e("ShopRespo", "" + fullResponse)
                if (swipeToRefresh.isRefreshing)
                    swipeToRefresh.isRefreshing = false

                if (status) {
                    // Clearing only for page 1 makes refresh replace the list and scrolling extend
                    // it. Example: 10 loaded comments plus a page 2 with 5 more leave 15 in the
                    // list.
                    if (page == 1)
                        galleryCommentList.clear()

                    try {
                        // The JSON path is Data.commentList[], and each item carries its own
                        // replyList[]. A JSONException, for example from text that cannot be
                        // parsed, skips the rest of this block, including the adapter refresh.
                        val dataObject = JSONObject(fullResponse).optJSONObject("Data")
                        val commentList = dataObject.optJSONArray("commentList")
                        val commentListLength = commentList.length()
                        for (i in 0 until commentListLength) {
                            val commentObject = commentList.optJSONObject(i)
                            val commentBean = CommentListBean()
                            commentBean.userId = commentObject.optInt("userId")
                            commentBean.userName = commentObject.optString("userName")
                            commentBean.displayName = commentObject.optString("displayName")
                            commentBean.profileImage = commentObject.optString("profileImage")
                            commentBean.commentId = commentObject.optInt("commentId")
                            commentBean.commentMsg = commentObject.optString("commentMsg")
                            commentBean.isLike = commentObject.optBoolean("like")
                            commentBean.commentDateAndTime = commentObject.optString("commentDateAndTime")
                            // Comments read their count from likeCount and likeCountStr, while
                            // replies below use totalReplyLikeCount and totalReplyLikeCountStr.
                            commentBean.totalCommentLikeCount = commentObject.optInt("likeCount")
                            commentBean.totalCommentLikeCountStr = commentObject.optString("likeCountStr")

                            val replyList = ArrayList<ReplyCommentBean>()
                            val replyArray = commentObject.optJSONArray("replyList")
                            val replyArrayLength = replyArray.length()
                            for (j in 0 until replyArrayLength) {
                                val replyObject = replyArray.optJSONObject(j)
                                val replyBean = ReplyCommentBean()
                                replyBean.userId = replyObject.optInt("userId")
                                replyBean.userName = replyObject.optString("userName")
                                replyBean.displayName = replyObject.optString("displayName")
                                replyBean.profileImage = replyObject.optString("profileImage")
                                replyBean.replyId = replyObject.optInt("replyId")
                                replyBean.replyMsg = replyObject.optString("replyMsg")
                                replyBean.isLike = replyObject.optBoolean("like")
                                replyBean.replyDateAndTime = replyObject.optString("replyDateAndTime")
                                replyBean.totalReplyLikeCount = replyObject.optInt("totalReplyLikeCount")
                                replyBean.totalReplyLikeCountStr = replyObject.optString("totalReplyLikeCountStr")
                                replyList.add(replyBean)
                            }

                            commentBean.replyList = replyList

                            galleryCommentList.add(commentBean)
                        }

                        // The check covers the whole list, not just this page. An empty later page
                        // keeps the loaded comments on screen and leaves isLoadMore true.
                        if (galleryCommentList.isNotEmpty()) {
                            recyclerCommentList.visibility = View.VISIBLE
                            txtMessage.visibility = View.GONE

                            galleryCommentListAdapter.notifyDataSetChanged()
                        }else {
                            // Paging stops only here; refresh sets isLoadMore back to true.
                            isLoadMore = false
                            recyclerCommentList.visibility = View.GONE
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.no_comments_yet)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    // A false status on a later page changes nothing on screen.
                    if (page == 1) {
                        recyclerCommentList.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.no_comments_yet)
                    }
                }

            }

            // Response errors, failures and lost connectivity stop the refresh spinner. Only on
            // page 1 do they also hide the shimmer and replace the list with a message.
            override fun onResponseError(message: String) {
                swipeToRefresh.isRefreshing = false
                if (page == 1){
                    shimmerRecyclerView.hideShimmerAdapter()
                    recyclerCommentList.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getString(R.string.ADMIN_ERROR)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                swipeToRefresh.isRefreshing = false
                if (page == 1){
                    shimmerRecyclerView.hideShimmerAdapter()
                    recyclerCommentList.visibility = View.GONE
                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = getString(R.string.ADMIN_ERROR)
                }
            }

            // Acts only on a false value; a true report leaves the screen as it is.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected ) {
                    swipeToRefresh.isRefreshing = false
                    if (page == 1){
                        shimmerRecyclerView.hideShimmerAdapter()
                        recyclerCommentList.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = getString(R.string.noInternetConnection)
                    }
                }
            }

        })
    }

    /**
     * Adapter callbacks. A position indexes galleryCommentList; mainPosition is a comment's index
     * and subPosition is an index into that comment's replyList.
     */
    var callback: GalleryCommentListAdapter.CommentCallback = object : GalleryCommentListAdapter.CommentCallback {
        // A tap on the comment itself does nothing here.
        override fun onClick(position: Int) {

        }

        // Same profile launch as redirectToProfileScreen, for the comment's author.
        override fun OnProfileView(position: Int) {
            val profileId = galleryCommentList[position].userId

            val isFriendProfile = profileId != PreferenceManager.getIntPreference(
                    this@ShopCommentListActivity, "userID")

            val profileIntent = Intent(this@ShopCommentListActivity, UserProfileActivity::class.java)
            profileIntent.putExtra("UserID", profileId.toString() + "")
            profileIntent.putExtra("isFriendProfile", isFriendProfile)
            startActivityForResult(profileIntent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

        // Both tag callbacks put the prefix back before the lookup, as the span clicks do.
        override fun onUserNameClick(userName: String) {
            getUserIdApi("@$userName")
        }

        override fun onHasgtagClick(hashTag: String) {
            getHashtagIdApi("#$hashTag")
        }

        // Toggles the like in the list and redraws before the request is sent. Example: a liked
        // comment with count 5 gets status 2, isLike false and count 4; an unliked one with count
        // 5 gets status 1, isLike true and count 6. Only the numeric count changes;
        // totalCommentLikeCountStr keeps its old text.
        override fun OnCommentLike(position: Int) {
            val commentId = galleryCommentList[position].commentId.toString() + ""

            // 1 likes the comment, 2 removes the like
            val likeStatus = if (galleryCommentList[position].isLike) 2 else 1
            galleryCommentList[position].isLike = likeStatus == 1
            val likeCount = galleryCommentList[position].totalCommentLikeCount
            if (likeStatus == 1) {
                galleryCommentList[position].totalCommentLikeCount = likeCount + 1
            }else {
                galleryCommentList[position].totalCommentLikeCount = likeCount - 1
            }
            galleryCommentListAdapter.notifyDataSetChanged()
            // isReplyAction is read inside the request, so this like goes to the comment endpoint;
            // a reply that was started but not sent is kept.
            isReplyAction = false
            galleryCommentLikeDislikeAndDeleteApi(shopItemId, commentId, likeStatus, position)
        }

        // Prepares a reply to this comment: it stores the comment's id and index for
        // postCommentOnGallery and sets isReply, so the next send goes to the reply endpoint.
        // Example: author "sam" fills the box with "sam " and puts the cursor at 4. The name
        // carries no '@', so getCommaUserName does not send it as a mention.
        override fun OnCommentReply(position: Int) {
            val userName = galleryCommentList[position].userName + " "

            commentId = galleryCommentList[position].commentId
            mainPosition = position
            subPosition  = 0
            isReply = true
            editComment.setText(userName)
            editComment.requestFocus()
            editComment.setSelection(userName.length)
            openKeyBoard()
        }

        // Deletion waits for the dialog. isReplyAction false routes the request to the comment
        // delete endpoint and to removal by position.
        override fun OnCommentDelete(position: Int) {
            val commentId = galleryCommentList[position].commentId.toString() + ""
            isReplyAction = false
            confirmationDialogue(shopItemId, commentId, position)
        }

        // A reply to a reply is posted under the parent comment's id and appended to the end of
        // that comment's replies. The post itself sends only the parent's id.
        override fun OnReplyOfReplyComment(subPosition: Int, mainPosition: Int) {
            val userName = galleryCommentList[mainPosition].replyList[subPosition]!!.userName + " "
            commentId = galleryCommentList[mainPosition].commentId
            this@ShopCommentListActivity.mainPosition = mainPosition
            this@ShopCommentListActivity.subPosition  = subPosition
            isReply = true
            editComment.setText(userName)
            editComment.requestFocus()
            editComment.setSelection(userName.length)
            openKeyBoard()
        }

        // subPosition goes into the field because the delete success handler reads it from there
        // when the response arrives. It uses it to pick the reply to remove from
        // galleryCommentList[mainPosition].
        override fun OnReplyCommentDelete(subPosition: Int, mainPosition: Int) {
            this@ShopCommentListActivity.subPosition = subPosition
            // Sets isReplyAction before the dialog; mainPosition is left to a pending reply.
            isReplyAction = true

            val commentId = galleryCommentList[mainPosition].replyList[subPosition]!!.replyId.toString() + ""
            confirmationDialogue(shopItemId, commentId, mainPosition)
        }

        // Opens the profile of the reply's author; !! throws if that reply entry is null.
        override fun OnReplyOfViewProfile(subPosition: Int, mainPosition: Int) {
            val profileId = galleryCommentList[mainPosition].replyList[subPosition]!!.userId
            val isFriendProfile = profileId != PreferenceManager.getIntPreference(
                    this@ShopCommentListActivity, "userID")

            val profileIntent = Intent(this@ShopCommentListActivity, UserProfileActivity::class.java)
            profileIntent.putExtra("UserID", profileId.toString() + "")
            profileIntent.putExtra("isFriendProfile", isFriendProfile)
            startActivityForResult(profileIntent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

        override fun OnReplyCommentLike(subPosition: Int, mainPosition: Int) {
            // Sets isReplyAction so galleryCommentLikeDislikeAndDeleteApi sends ReplyId and calls
            // the reply endpoint; mainPosition is left to a pending reply.
            isReplyAction = true

            // Uses the reply's own id. The toggle and count arithmetic match OnCommentLike but
            // apply to totalReplyLikeCount.
            val commentId = galleryCommentList[mainPosition].replyList[subPosition]?.replyId!!.toString() + ""
            val likeStatus = if (galleryCommentList[mainPosition].replyList[subPosition]?.isLike!!) 2 else 1

            galleryCommentList[mainPosition].replyList[subPosition]?.isLike = likeStatus == 1
            galleryCommentList[mainPosition].isReply = true
            val likeCount = galleryCommentList[mainPosition].replyList[subPosition]!!.totalReplyLikeCount
            if (likeStatus == 1) {
                galleryCommentList[mainPosition].replyList[subPosition]!!.totalReplyLikeCount = likeCount + 1
            }else {
                galleryCommentList[mainPosition].replyList[subPosition]!!.totalReplyLikeCount = likeCount - 1
            }

            galleryCommentListAdapter.notifyDataSetChanged()
            // mainPosition goes in as position, which the success handler reads only for a delete.
            galleryCommentLikeDislikeAndDeleteApi(shopItemId, commentId, likeStatus, mainPosition)
        }

    }

    /**
     * Needs a RelativeLayout with id mainLayout in the layout. Its window token is used to toggle
     * the soft keyboard with SHOW_FORCED.
     */
    private fun openKeyBoard() {
        val relativeLayout = findViewById<RelativeLayout>(R.id.mainLayout)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(relativeLayout.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Asks before deleting. Only the positive button sends the request, with likeStatus -1 marking
     * a delete. Declining sends nothing, so the flags the caller set stay as they are.
     */
    private fun confirmationDialogue(itemId : Int, commentId : String, position: Int) {
        AlertHelper.showAlertDialogOKCancel(
                this,
                resources.getString(R.string.project),
                resources.getString(R.string.delete_shop_comment),
                true,
                true,
                "Yes",
                "No",
                object : AlertHelper.AlertButtonCallBacks(){
                    override fun onPositive() {
                        galleryCommentLikeDislikeAndDeleteApi(itemId, commentId, -1, position)
                    }

                    override fun onNegative() {
                    }

                }
        )
    }

    /**
     * Sends a like, unlike or delete for a comment or a reply. A likeStatus of 1 or 2 adds a
     * Status parameter and calls a like endpoint; -1 calls a delete endpoint. isReplyAction picks
     * the target: CommentId goes with the comment endpoints and ReplyId with the reply endpoints.
     * The list is edited here only after a successful delete, because the caller has already
     * applied any like.
     */
    private fun galleryCommentLikeDislikeAndDeleteApi(itemId : Int, commentId : String, likeStatus : Int, position: Int) {
        // Copied at the start, so the request and its success handler use the same value even if
        // the field changes while the request runs. This local also hides the isReply field inside
        // this method.
        val isReply = isReplyAction
        var callAPI :Call<ResponseBody> ?= null

        val parameters = LinkedHashMap<String , String >()

        if (fromView == Constant.SHOP_COMMENT) {
            parameters["AccessToken"] = AppUtils.getAccessToken(this)
            // The same id goes under CommentId or ReplyId, depending on isReplyAction when the
            // request is built.
            if (!isReply)
                parameters["CommentId"] =  ""+commentId
            else
                parameters["ReplyId"] =  ""+commentId
        }

        // For any fromView other than SHOP_COMMENT no call is built, and callAPI!! throws.
        if (fromView == Constant.SHOP_COMMENT) {
            if (likeStatus != -1) {
                parameters["Status"] = likeStatus.toString() + ""
                callAPI = if (!isReply)
                    ApiClient.getClient().create(APIInterface::class.java).likeDislikeShopComment(parameters)
                else ApiClient.getClient().create(APIInterface::class.java).likeDislikeShopReplyComment(parameters)
            }else {
                callAPI = if (!isReply)
                    ApiClient.getClient().create(APIInterface::class.java).deleteShopComment(parameters)
                else
                    ApiClient.getClient().create(APIInterface::class.java).deleteShopReplyComment(parameters)
            }
        }

        Logger.e(TAG, "gallery post like dislike hashmap:: ${parameters.filterKeys { it != "AccessToken" }}")

        // The progress indicator stays visible until one of the handlers below hides it.
        progress.visibility = View.VISIBLE

        val helper = RetrofitHelper(this)
        helper.callAPI(callAPI!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE

                if (status) {
                    // A comment is removed by position, and a reply by position plus the
                    // subPosition field. Example: deleting reply 1 of comment 2 removes
                    // galleryCommentList[2].replyList[1].
                    if (likeStatus == -1) {
                        if (!isReply)
                            galleryCommentList.removeAt(position)
                        else {
                            galleryCommentList[position].replyList.removeAt(subPosition)
                            galleryCommentList[position].isReply = true
                        }

                        // Only the top-level list size is checked, so deleting a comment's last
                        // reply keeps the list shown.
                        if (galleryCommentList.size == 0){
                            recyclerCommentList.visibility = View.GONE
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = getString(R.string.no_comments_yet)
                        }
                    }

                    // Redraws after any true status, including likes, whose change was already
                    // made in the list.
                    galleryCommentListAdapter.notifyDataSetChanged()
                }

                // Every outcome clears isReplyAction; on success it is cleared even when status
                // is false.
                isReplyAction = false
            }

            // The error and failure paths hide the progress and clear isReplyAction; only lost
            // connectivity also shows a toast.
            override fun onResponseError(message: String) {
                isReplyAction = false
                progress.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                isReplyAction = false
                progress.visibility = View.GONE
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected ) {
                    isReplyAction = false
                    progress.visibility = View.GONE
                    showToast(getString(R.string.noInternetConnection))
                }
            }

        })
    }

    private fun postCommentOnGallery(message: String) {
        val parameters = LinkedHashMap<String , String >()

        parameters["AccessToken"] = AppUtils.getAccessToken(this)

        // Each of the two keys is added only when isStrNotNull accepts the joined text.
        if (AppUtils.isStrNotNull(message)) {
            val hashtags = getCommaHashtag(message)
            if (AppUtils.isStrNotNull(hashtags.toString() + "")) {
                parameters["HashTag"] = hashtags.toString() + ""
            }
        }

        if (AppUtils.isStrNotNull(message)) {
            val userNames = getCommaUserName(message)
            if (AppUtils.isStrNotNull(userNames.toString() + "")) {
                parameters["MentionUser"] = userNames.toString() + ""
            }
        }

        // AccessToken is written again under the same key, so the map still holds one value. A
        // reply sends ReplyMsg plus the parent's CommentId; a comment sends CommentMsg.
        if (fromView == Constant.SHOP_COMMENT) {
            parameters["AccessToken"] = AppUtils.getAccessToken(this)
            parameters["ItemId"] = shopItemId.toString() + ""
            if (!isReply)
                parameters["CommentMsg"] = message
            else {
                parameters["ReplyMsg"] = message
                parameters["CommentId"] = commentId.toString() + ""
            }
        }

        Logger.e(TAG, "post comment hashmap :: ${parameters.filterKeys { it != "AccessToken" }}")

        var callApi :Call<ResponseBody> ?= null

        if (fromView == Constant.SHOP_COMMENT) {
            callApi = if (!isReply)
                ApiClient.getClient().create(APIInterface::class.java).postShopItemComment(parameters)
            else
                ApiClient.getClient().create(APIInterface::class.java).shopPostReplyComment(parameters)
        }

        val helper = RetrofitHelper(this)
        // isReply is read from the field when the response arrives, not captured at send time, so
        // the branch taken follows whatever value the field holds then.
        helper.callAPI(callApi!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        var commentObject: JSONObject? = null
                        val dataObject = JSONObject(fullResponse).getJSONObject("Data")

                        if (fromView == Constant.SHOP_COMMENT) {
                            // New comment: the parsed CommentData replaces the last list entry,
                            // where sendMessage put the placeholder. Example: with 3 loaded
                            // comments plus the placeholder at index 3, index 3 is replaced and
                            // only item 3 is redrawn.
                            if (!isReply) {
                                commentObject = dataObject.optJSONObject("CommentData")
                                val commentBean = CommentListBean()
                                commentBean.userId = commentObject.optInt("userId")
                                commentBean.userName = commentObject.optString("userName")
                                commentBean.displayName = commentObject.optString("displayName")
                                commentBean.profileImage = commentObject.optString("profileImage")
                                commentBean.commentId = commentObject.optInt("commentId")
                                commentBean.commentMsg = commentObject.optString("commentMsg")
                                commentBean.isLike = commentObject.optBoolean("like")
                                commentBean.commentDateAndTime = commentObject.optString("commentDateAndTime")
                                commentBean.totalCommentLikeCount = commentObject.optInt("likeCount")
                                commentBean.totalCommentLikeCountStr = commentObject.optString("likeCountStr")

                                galleryCommentList[galleryCommentList.size - 1] = commentBean
                                galleryCommentListAdapter.notifyItemChanged(galleryCommentList.size - 1)
                            } else {
                                val replyObject = dataObject.optJSONObject("replyData")
                                // A missing replyData leaves the placeholder reply in place, but
                                // the row is still redrawn.
                                if (replyObject != null) {
                                    val replyBean = ReplyCommentBean()
                                    replyBean.userId = replyObject.optInt("userId")
                                    replyBean.userName = replyObject.optString("userName")
                                    replyBean.displayName = replyObject.optString("displayName")
                                    replyBean.profileImage = replyObject.optString("profileImage")
                                    replyBean.replyId = replyObject.optInt("replyId")
                                    replyBean.replyMsg = replyObject.optString("replyMsg")
                                    replyBean.isLike = replyObject.optBoolean("like")
                                    replyBean.replyDateAndTime = replyObject.optString("replyDateAndTime")
                                    replyBean.totalReplyLikeCount = replyObject.optInt("totalReplyLikeCount")
                                    replyBean.totalReplyLikeCountStr = replyObject.optString("totalReplyLikeCountStr")

                                    // Example: with replies [r0, r1, placeholder] under
                                    // mainPosition 2, index 2 of that replyList gets the parsed
                                    // reply.
                                    galleryCommentList[mainPosition].replyList[galleryCommentList[mainPosition].replyList.size - 1] = replyBean
                                }

                                Logger.e("galleryCommentList", galleryCommentList.size.toString() + "")
                                galleryCommentListAdapter.notifyItemChanged(mainPosition)
                            }
                        }

                        // Clearing isReply here sends the next message to the new-comment endpoint
                        // again. The false-status and error handlers below clear it too.
                        isReply = false
                    } catch (ignored: JSONException) {
                    }
                } else {
                    isReply = false
                }
            }

            override fun onResponseError(message: String) {
                isReply = false
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                isReply = false
            }

            // Only a false value clears the flag and shows the toast.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    isReply = false
                    showToast(getString(R.string.noInternetConnection))
                }
            }

        })
    }

    /**
     * Looks up a hashtag by its name, '#' included, and opens its detail screen. Type is "1" when
     * fromView is ALBUM and "2" otherwise.
     */
    private fun getHashtagIdApi(hashtagName: String) {
        val parameters = HashMap<String, String>()
        parameters["HashTag"] = "$hashtagName"
        if (fromView == Constant.ALBUM)
            parameters["Type"] = "1"
        else
            parameters["Type"] = "2"

        progress.visibility = View.VISIBLE

        GetHashtagIdFromNameAPI.getHashtagId(this, parameters,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.visibility = View.GONE

                    // A false status only hides the progress, with no message.
                    if (status) {
                        try {
                            val resultObject = JSONObject(fullResponse).getJSONObject("Data")
                            // HashtagDetail is read as text and then parsed by Gson into
                            // HashtagListBean.
                            val hashtagDetail = resultObject.getString("HashtagDetail")

                            val hashtagBean = GsonBuilder().create().fromJson(hashtagDetail, HashtagListBean::class.java)

                            val hashTagIntent = Intent(
                                this@ShopCommentListActivity, HashTagDetailActivity::class.java)
                            hashTagIntent.putExtra("HashtagId", hashtagBean.hashTagId.toString() + "")
                            hashTagIntent.putExtra("HashtagName", hashtagBean.hashTagName)
                            hashTagIntent.putExtra("HashtagUrl", hashtagBean.randomPicUrl)
                            // fromView is passed on to the detail screen unchanged.
                            hashTagIntent.putExtra(Constant.FROMVIEW, fromView)
                            hashTagIntent.putExtra("HashtagPost", hashtagBean.hashTagPostCountStr)
                            startActivity(hashTagIntent)

                        } catch (ignored: JSONException) {
                        }

                    }
                }

                // The error, failure and exception paths hide the progress and show the admin
                // error text.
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

            })
    }

    /**
     * Loads hashtag names for autocomplete, removing the '#' from each name before it is added.
     * The adapter is attached to the input only on a true status, and a null hashtagList or name
     * throws on !!.
     */
    private fun getHashtagListApi() {
        val parameters = LinkedHashMap<String, String>()
        parameters["AccessToken"] = AppUtils.getAccessToken(this)

        Logger.e(TAG, "hashtag list hashmap ::: ${parameters.filterKeys { it != "AccessToken" }}")

        HashtagListAPI.getHashtagList(this, parameters, object : HashtagListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, hashTagList: HashtagList) {

                if (status) {
                    for (i in hashTagList.hashtagList!!.indices) {
                        if (defaultHashtagAdapter != null) {
                            defaultHashtagAdapter!!.addAll(Hashtag(hashTagList.hashtagList!![i].hashTagName!!.replace("#", "")))
                        }
                    }
                    editComment.hashtagAdapter = defaultHashtagAdapter
                }
            }

            override fun onResponseError(message: String) {}

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected)
                    showToast(getString(R.string.noInternetConnection))
            }

            override fun onException(exception: String) {
                showToast(getString(R.string.ADMIN_ERROR))
            }

        })
    }


    private fun getFriendListApi() {
        val parameters = HashMap<String, String>()
        parameters["AccessToken"] =""+ AppUtils.getAccessToken(this)

        AllFriendListAPI.getAllFriendList(this, parameters, object : PortalFriendListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, contactList: java.util.ArrayList<ContactBean>) {

                if (status && contactList.size > 0) {
                    for (i in contactList.indices) {
                        if (defaultMentionAdapter != null) {
                            defaultMentionAdapter!!.add(Mention(
                                "" + contactList[i].userName.replace("@".toRegex(), ""),
                                "" + contactList[i].userDisplayName,
                                "" + contactList[i].userImage))

                        }
                    }
                    editComment.setMentionAdapter(defaultMentionAdapter)
                }
            }

            override fun onResponseError(message: String) {}

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected)
                    showToast(getString(R.string.ADMIN_ERROR))
            }

        })
    }

    /**
     * Resolves a username, passed with its '@', to a user id and opens that profile. A false
     * status shows the user-not-found text instead.
     */
    private fun getUserIdApi(userName: String) {
        Logger.e(TAG, "user name :: $userName")
        val parameters= LinkedHashMap<String,String>()
        parameters["FriendUsername"] = userName + ""

        Logger.d(TAG, "findUserIdFromUserName hashMap :: $parameters")
        GetUserIdFromNameAPI.callAPIUserId(this, parameters, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val friendId = JSONObject(fullResponse).getJSONObject("Data").optString("FriendId")
                        val intent = Intent(
                                this@ShopCommentListActivity,
                                UserProfileActivity::class.java)
                        intent.putExtra("UserID", friendId)
                        // Always opens the screen as a friend profile, without the comparison to
                        // the stored userID that the other profile launches make.
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (ignored: JSONException) {
                    }

                } else
                    showToast(getString(R.string.user_not_found))
            }

            // The failure and response-error handlers run the base handler's behaviour before
            // showing the toast.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) showToast(getString(R.string.noInternetConnection))
            }

        })
    }

    /**
     * Joins each #word in caption with commas and drops the final comma. Example: "a #x and #y_2"
     * gives "#x,#y_2", and a text with no tags gives an empty builder. The result feeds the
     * HashTag parameter.
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        var hashTag : StringBuilder = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(#\\w+)")
            val matcher = pattern.matcher(caption)
            while (matcher.find()) {
                hashTag.append(matcher.group(1))
                hashTag.append(",")
            }

            // Cuts only the single trailing comma added after the last match.
            if (hashTag.toString().endsWith(",")) {
                hashTag = StringBuilder(hashTag.substring(0, hashTag.length - 1))
            }
            Logger.e(TAG,"final hashtag :: $hashTag")
        }
        return hashTag
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        var userName = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(@\\w+)")
            val matcher = pattern.matcher(caption)
            while (matcher.find()) {
                userName.append(matcher.group(1))
                userName.append(",")
            }

            if (userName.toString().endsWith(",")) {
                userName = StringBuilder(userName.substring(0, userName.length - 1))
            }
            Logger.e(TAG,"final userName :: $userName")
        }
        return userName
    }

    /**
     * TAG is the class's simple name and serves as the log tag throughout.
     */
    companion object {
        private val TAG = ShopCommentListActivity::class.java.simpleName
    }
}
