/*
 * Shows the comment thread for one gallery or album item and lets the user post comments and
 * replies, like or unlike them, delete them, and jump from hashtags and @names to other screens.
 * onCreate binds the views and listeners, then getIntentData reads the launch extras. Those extras
 * pick between an album path (MediaId, album endpoints) and a gallery path (GalleryId, gallery
 * endpoints), and they trigger the first page load. Each page from getCommentListApi lands in
 * galleryCommentList, the one list the adapter renders; the adapter callbacks change it first and
 * then call the server. Shared fields carry the pending reply target (isReply, commentId,
 * mainPosition, subPosition) and the reply flag for likes and deletes (isReplyAction); the network
 * handlers clear these flags. Going back returns the possibly updated detail bean and its selected
 * position to the caller.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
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
import com.obvaza.android.app.modal.CommentBean
import com.obvaza.android.app.modal.CommentList
import com.obvaza.android.app.modal.CommentListBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.HashtagList
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.modal.ReplyCommentBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.GalleryCommentListAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant.ALBUM
import com.obvaza.android.app.utils.Constant.FROMVIEW
import com.obvaza.android.app.utils.Constant.OTHER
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
 * Screen activity built on ParentActivity; it passes itself as the click listener for the back
 * button, avatar and post button, so its onClick override dispatches those by view id.
 */
class GalleryCommentListActivity : ParentActivity() {
    /**
     * Owner of the shown post, read from the "UserId" extra on the gallery path; the avatar click
     * opens this user's profile. Local values in getIntentData shadow it without changing it.
     */
    private var userId = 0
    private var galleryId = 0
    /**
     * Read from "isFriendGallery" and passed unchanged to the adapter constructor; it stays false
     * on the album path.
     */
    private var IS_FRIEND_GALLERY = false
    /**
     * Decides which bean is read from and returned under "array": "Gallery", "saved" and "Archive"
     * (case-insensitive) use galleryDetailBean, anything else uses postBean. The album path sets
     * it to "album".
     */
    private var postType: String? = null
    private lateinit var back_btn: ImageView
    private lateinit var txtPost: TextView
    private lateinit var tvHeader: TextView
    private lateinit var progress: SpinKitView
    private lateinit var txtMessage: TextView
    /**
     * Nullable, so every use goes through a safe call, except forcehideKeyBoard, which asserts it
     * is present.
     */
    private var editComment: SocialAutoCompleteText? = null
    private lateinit var captionLay: LinearLayout
    private lateinit var image: ImageView
    private lateinit var userImage: ImageView
    private lateinit var txtCaption: ReadMoreTextView
    private lateinit var recyclerCommentList: RecyclerView
    private lateinit var shimmerRecyclerView: ShimmerRecyclerView
    /**
     * The single backing list shared with galleryCommentListAdapter. It is only changed in place
     * (clear, add, set, removeAt), so the adapter keeps seeing the same instance.
     */
    private lateinit var galleryCommentList: ArrayList<CommentListBean>
    private lateinit var galleryCommentListAdapter: GalleryCommentListAdapter
    /**
     * Last parsed page of comments; getCommentListApi reads its commentList right after parsing.
     */
    private lateinit var commentList: CommentList
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    /**
     * One-based page counter. The swipe refresh resets it to 1 and the load-more listener
     * increments it before each request.
     */
    private var pageNo = 1
    /**
     * Bottom composer bar, hidden for archived posts so they accept no new comments.
     */
    private var rlBottom: LinearLayout? = null
    /**
     * Album media id kept as text; the album path converts it with toInt, so it must be numeric
     * there.
     */
    private var mediaId: String? = null
    /**
     * Origin code from the FROMVIEW extra. getIntentData compares it with ALBUM, while the network
     * methods compare it with OTHER to choose keys and endpoints.
     */
    private var fromView = 0
    /**
     * Optional bean from the "publicPostBean" extra; its mediaId and hashTagId are sent as
     * HashtagPostId and HashtagId on the gallery endpoints.
     */
    private var publicPostBean: PublicPostBean? = null
    /**
     * Pending-reply flag. It is set when the user picks a comment or reply to answer, read by
     * sendMessage and postCommentOnGallery to choose reply over comment, and reset in
     * postCommentOnGallery's handlers.
     */
    private var isReply = false
    /**
     * Set by the adapter callbacks just before a like or delete, so
     * galleryCommentLikeDislikeAndDeleteApi sends ReplyId and calls the reply endpoints instead of
     * the comment ones.
     */
    private var isReplyAction = false
    /**
     * Parent comment id sent as CommentId when posting a reply; OnCommentReply and
     * OnReplyOfReplyComment both take it from the top-level comment.
     */
    private var commentId = 0
    /**
     * Index of the top-level comment a new reply goes under; the post success handler replaces the
     * last reply of this item.
     */
    private var mainPosition = 0
    /**
     * Index inside the reply list. The delete success handler uses it to remove the chosen reply,
     * and OnCommentReply resets it to 0.
     */
    private var subPosition = 0
    private var postBean: PublicPostBean? = null
    private var userName: String? = null
    /**
     * When it equals "view", the composer starts without focus; any other value, including null,
     * requests focus.
     */
    private var commentActivity: String? = null
    /**
     * initUIView must run first because registerForClickEvent and getIntentData use the views it
     * binds. getIntentData comes last because it starts the first request and fills the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_comment_list)
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()
        back_btn = findViewById(R.id.backBtn)
        captionLay = findViewById(R.id.captionLay)
        image = findViewById(R.id.image)
        txtCaption = findViewById(R.id.txtCaption)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        recyclerCommentList = findViewById(R.id.recyclerCommentList)
        // The list needs a layout manager before the adapter set in getIntentData can lay out
        // rows.
        recyclerCommentList.setLayoutManager(LinearLayoutManager(this))
        userImage = findViewById(R.id.userImage)
        txtPost = findViewById(R.id.txtPost)
        tvHeader = findViewById(R.id.txHeader)
        editComment = findViewById(R.id.editComment)
        rlBottom = findViewById(R.id.rlBottom)
        progress = findViewById(R.id.progress)
        txtMessage = findViewById(R.id.txtMessage)
        tvHeader.setText(resources.getString(R.string.comment))
        // Attaches the load-more listener at once; it only fires requests, using mediaId or
        // galleryId as filled in later by getIntentData.
        lazyLoading()
        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        back_btn.setOnClickListener(this)
        image.setOnClickListener(this)
        txtPost.setOnClickListener(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Tapping the toolbar dismisses the keyboard and clears the composer's focus.
        toolbar.setOnClickListener {
            forcehideKeyBoard()
        }
        // Any change of scroll state, including the start of a drag, hides the keyboard so the
        // list is not covered while the user browses.
        recyclerCommentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                forcehideKeyBoard()
            }
        })
        val scrollView: ScrollView = findViewById(R.id.scrollView)
        // Hides the keyboard on every down, up and move event over the scroll view. It returns
        // false so the ScrollView still handles the touch and scrolls.
        scrollView.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            private var startY = 0f
            // Distance in event coordinates, which are pixels, that a touch may travel on each
            // axis and still count as a click.
            private val CLICK_ACTION_THRESHOLD = 200

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        forcehideKeyBoard()
                        // The down position is remembered so the up event can measure how far the
                        // finger moved.
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        forcehideKeyBoard()
                        val endX = event.x
                        val endY = event.y
                        if (isAClick(startX, endX, startY, endY)) {
                            forcehideKeyBoard()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        forcehideKeyBoard()
                        // Each move event also calls performClick on the scroll view.
                        v.performClick()
                    }
                    // On cancel, ancestors may intercept touch events again.
                    MotionEvent.ACTION_CANCEL -> v.parent.requestDisallowInterceptTouchEvent(false)
                    R.id.imgBack -> finish()
                }
                return false
            }

            // A touch counts as a click when it moved no more than the threshold on both axes
            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = Math.abs(startX - endX)
                val differenceY = Math.abs(startY - endY)
                // Example: a down at (10, 10) and an up at (150, 300) differ by 140 and 290, so
                // the Y distance exceeds 200 and the touch is not a click; an up at (150, 180)
                // would be one.
                return !(differenceX > CLICK_ACTION_THRESHOLD) && !(differenceY > CLICK_ACTION_THRESHOLD)
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> back()
            // The avatar in the caption header opens the profile of the post owner taken from the
            // extras, not of the signed-in user.
            R.id.image -> redirectToProfileScreen(userId)
            R.id.txtPost -> sendMessage()
        }
    }

    /**
     * Adds the typed text to the list straight away and then sends it. An empty field does
     * nothing. The new entry is built from the signed-in user's stored profile values and marked
     * "Posting..." with id 0; postCommentOnGallery later swaps it for the server copy.
     */
    private fun sendMessage() {
        val commentText = editComment?.text.toString()
        if (commentText.length > 0) {
            hideSoftKeyBoard(this@GalleryCommentListActivity)
            if (!isReply) {
                // The placeholder is appended at the end because the post success handler replaces
                // the last element of galleryCommentList.
                val commentListBean = CommentListBean()
                commentListBean.commentMsg = commentText
                commentListBean.commentId = 0
                commentListBean.isLike = false
                commentListBean.profileImage = (
                    PreferenceManager.getStringPreference(
                        this@GalleryCommentListActivity,
                        "userProfileImage"
                    )
                )
                commentListBean.totalCommentLikeCount = 0
                commentListBean.totalCommentLikeCountStr = "0 Like"
                commentListBean.userId = (
                    PreferenceManager.getIntPreference(
                        this@GalleryCommentListActivity,
                        "userID"
                    )
                )
                commentListBean.displayName = (
                    PreferenceManager.getStringPreference(
                        this@GalleryCommentListActivity,
                        "displayName"
                    )
                )
                commentListBean.commentDateAndTime = "Posting..."
                galleryCommentList.add(commentListBean)
                // Shows the list and hides the empty message, since an earlier page with no
                // comments may have switched them the other way.
                if (recyclerCommentList.getVisibility() == View.GONE) {
                    recyclerCommentList.setVisibility(View.VISIBLE)
                }
                if (txtMessage.getVisibility() == View.VISIBLE) {
                    txtMessage.setVisibility(View.GONE)
                }
                galleryCommentListAdapter.notifyDataSetChanged()
            } else {
                // Reply branch: the placeholder goes at the end of replyList of the comment at
                // mainPosition. The parent is flagged isReply, and the post success handler
                // replaces this last reply.
                val replyCommentBean = ReplyCommentBean()
                replyCommentBean.replyMsg = commentText
                replyCommentBean.replyId = 0
                replyCommentBean.isLike = false
                replyCommentBean.profileImage = (
                    PreferenceManager.getStringPreference(
                        this@GalleryCommentListActivity,
                        "userProfileImage"
                    )
                )
                replyCommentBean.totalReplyLikeCount = 0
                replyCommentBean.totalReplyLikeCountStr = "0 Like"
                replyCommentBean.userId = (
                    PreferenceManager.getIntPreference(
                        this@GalleryCommentListActivity,
                        "userID"
                    )
                )
                replyCommentBean.displayName = (
                    PreferenceManager.getStringPreference(
                        this@GalleryCommentListActivity,
                        "displayName"
                    )
                )
                replyCommentBean.replyDateAndTime = "Posting..."
                galleryCommentList.get(mainPosition).isReply = true
                galleryCommentList.get(mainPosition).replyList.add(replyCommentBean)
                if (recyclerCommentList.getVisibility() == View.GONE) {
                    recyclerCommentList.setVisibility(View.VISIBLE)
                }
                if (txtMessage.getVisibility() == View.VISIBLE) {
                    txtMessage.setVisibility(View.GONE)
                }
                galleryCommentListAdapter.notifyDataSetChanged()
            }
            // The field is cleared before the request; the text itself is passed on as an
            // argument.
            editComment?.setText("")
            postCommentOnGallery(commentText)
        }
    }

    /**
     * Opens UserProfileActivity with the id as a string extra; the result comes back under
     * REQUEST_CODE_USER_PROFILE.
     */
    private fun redirectToProfileScreen(userId: Int) {
        // isFriendProfile is true when the id differs from the signed-in user.
        val isFriendProfile = userId != PreferenceManager.getIntPreference(
            this@GalleryCommentListActivity,
            "userID"
        )
        val intent =
            Intent(this@GalleryCommentListActivity, UserProfileActivity::class.java)
        intent.putExtra("UserID", "" + userId)
        intent.putExtra("isFriendProfile", isFriendProfile)
        startActivityForResult(intent, REQUEST_CODE_USER_PROFILE)
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Always ends with RESULT_OK and hands back the bean read from "array" together with
     * selectedPosition. Gallery, saved and Archive types return galleryDetailBean; other types,
     * including the album path where nothing is read into postBean, return postBean, which may be
     * null.
     */
    private fun back() {
        if (postType.equals("Gallery", ignoreCase = true) || postType.equals(
                "saved",
                ignoreCase = true
            ) || postType.equals("Archive", ignoreCase = true)
        ) {
            val intent = Intent()
            intent.putExtra("array", galleryDetailBean)
            intent.putExtra("selectedPosition", selectedPosition)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("array", postBean)
            intent.putExtra("selectedPosition", selectedPosition)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private var galleryDetailBean: GalleryDetailBean? = null
    private var selectedPosition = 0
    /**
     * Reads the launch extras and sets up the screen. It asserts the extras exist, so launching
     * without any throws. Album launches need "MediaId"; other launches carry the owner, gallery
     * id, caption and the bean to update. Both paths show the shimmer and request page 1. After
     * that, this method builds the adapter, loads the composer avatar and the suggestion adapters,
     * and fetches hashtags and friends for autocomplete.
     */
    fun getIntentData() {
        val bundle = getIntent().getExtras()
        fromView = bundle!!.getInt(FROMVIEW)
        commentActivity = bundle.getString("Comment Activity")
        userName = bundle.getString("UserName")
        if (commentActivity == "view") {
            editComment?.clearFocus()
        } else {
            editComment?.requestFocus()
        }
        if (fromView == ALBUM) {
            mediaId = bundle.getString("MediaId")
            captionLay.setVisibility(View.GONE)
            postType = "album"
            shimmerRecyclerView.showShimmerAdapter()
            // MediaId must be a numeric string here, or toInt throws.
            getCommentListApi(mediaId!!.toInt(), pageNo)
        } else {
            commentActivity = bundle.getString("Comment Activity")
            IS_FRIEND_GALLERY = bundle.getBoolean("isFriendGallery")
            userId = bundle.getInt("UserId")
            galleryId = bundle.getInt("GalleryId")
            val caption = bundle.getString("Caption")
            val profileImage = bundle.getString("ProfileImage")
            val displayName = bundle.getString("UserName")
            postType = bundle.getString("Post Type")
            if (AppUtils.isStrNotNull(postType)) {
                // Archived posts hide the composer bar, so no comment can be typed.
                if (postType.equals("Archive", ignoreCase = true)) {
                    rlBottom!!.setVisibility(View.GONE)
                }
            }
            publicPostBean = bundle.getSerializable("publicPostBean") as? PublicPostBean
            if (postType.equals("Gallery", ignoreCase = true) || postType.equals(
                    "saved",
                    ignoreCase = true
                ) || postType.equals("Archive", ignoreCase = true)
            ) {
                // Only one of galleryDetailBean and postBean is filled, matching the postType
                // check that back() and the post success handler repeat.
                galleryDetailBean = bundle.getSerializable("array") as? GalleryDetailBean
            } else {
                postBean = bundle.getSerializable("array") as? PublicPostBean
            }
            // Index of the item in the caller's list, returned unchanged by back().
            selectedPosition = bundle.getInt("selectedPosition")
            // The caption header is shown only when a caption exists; its text is the bold poster
            // name followed by the caption with clickable tags. In that case both strings are
            // asserted non-null.
            if (AppUtils.isStrNotNull(caption)) {
                captionLay.setVisibility(View.VISIBLE)
                AppUtils.loadUserImageCircleWithName(
                    this@GalleryCommentListActivity,
                    image,
                    profileImage,
                    displayName,
                    userId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                setTag(txtCaption, displayName!!, caption!!)
            } else {
                captionLay.setVisibility(View.GONE)
            }
            shimmerRecyclerView.showShimmerAdapter()
            getCommentListApi(galleryId, pageNo)
        }
        // The list and adapter are created after the first page request has been issued; the
        // response handler fills this same list instance.
        galleryCommentList = ArrayList<CommentListBean>()
        galleryCommentListAdapter = GalleryCommentListAdapter(
            this@GalleryCommentListActivity,
            galleryCommentList,
            IS_FRIEND_GALLERY
        )
        recyclerCommentList.setAdapter(galleryCommentListAdapter)
        // The callback object below receives every row action (like, reply, delete, profile and
        // tag taps).
        galleryCommentListAdapter.setCallBack(callback)
        galleryCommentListAdapter.setPostType(postType)
        // These locals describe the signed-in user for the composer avatar and shadow the fields
        // of the same name, so the fields userName and userId are left unchanged.
        val profileImage = PreferenceManager.getStringPreference(
            this@GalleryCommentListActivity,
            "userProfileImage"
        )
        val userName =
            PreferenceManager.getStringPreference(this@GalleryCommentListActivity, "displayName")
        val userId = PreferenceManager.getIntPreference(this@GalleryCommentListActivity, "userID")
        AppUtils.loadUserImageCircleWithName(
            this@GalleryCommentListActivity, userImage,
            profileImage, userName, userId, R.drawable.default_user, R.drawable.default_user
        )
        // Both suggestion adapters start empty; getHashtagListApi and getFriendListApi fill them
        // and attach them to the composer.
        defaultHashtagAdapter = HashtagArrayAdapter(this@GalleryCommentListActivity)
        defaultMentionAdapter = MentionArrayAdapter(this@GalleryCommentListActivity)
        editComment?.setMentionColor(resources.getColor(R.color.tagUser))
        editComment?.setHashtagColor(resources.getColor(R.color.colorAccent))
        getHashtagListApi()
        getFriendListApi()
    }

    /**
     * Replaces the load-more listener. Removing the previous one first stops a refresh from
     * stacking several listeners that would each request the next page. Loading stops once
     * isLoadMore is false, after a page comes back empty. Example: after page 1, reaching the end
     * sets pageNo to 2 and requests it.
     */
    private fun lazyLoading() {
        loadMoreListener?.let { recyclerCommentList.removeOnScrollListener(it) }
        loadMoreListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo++
                    if (fromView == ALBUM) {
                        getCommentListApi(mediaId!!.toInt(), pageNo)
                    } else {
                        getCommentListApi(galleryId, pageNo)
                    }
                }
            }
        }
        recyclerCommentList.addOnScrollListener(loadMoreListener!!)
    }

    private var isLoadMore = true
    private var loadMoreListener: EndlessRecyclerOnScrollListener? = null
    /**
     * A pull resets paging to page 1, re-enables load-more and installs a fresh listener. The page
     * 1 response clears the list before adding, so the old rows are replaced rather than
     * duplicated.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener {
            isLoadMore = true
            pageNo = 1
            if (fromView == ALBUM) {
                getCommentListApi(mediaId!!.toInt(), pageNo)
            } else {
                getCommentListApi(galleryId, pageNo)
            }
            lazyLoading()
        }
    }

    private fun setTag(txtCaption: ReadMoreTextView, userName: String, caption: String) {
        val hashtagSpan = getSpans(caption, '#')
        val calloutSpan = getSpans(caption, '@')
        val spannableCaption = SpannableString(caption)
        setSpanComment(spannableCaption, hashtagSpan)
        setSpanUname(spannableCaption, calloutSpan)
        val spannableNew = SpannableStringBuilder(userName).append(" ").append(spannableCaption)
        spannableNew.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtCaption.setMovementMethod(LinkMovementMethod.getInstance())
        txtCaption.setTrimCollapsedText(getResources().getString(R.string.more))
        txtCaption.setTrimExpandedText(getResources().getString(R.string.less))
        txtCaption.setTrimMode(1)
        txtCaption.setTrimLength(85)
        txtCaption.setColorClickableText(getResources().getColor(R.color.grayDateBg))
        txtCaption.setText(spannableNew)
    }

    /**
     * Returns [start, end) index pairs for every run of the prefix followed by one or more word
     * characters (letters, digits, underscore). Example: in "hi #summer_2 and #x!" with '#', the
     * pairs are [3, 12] and [17, 19]. A lone '#' with no word after it gives nothing.
     */
    fun getSpans(body: String, prefix: Char): ArrayList<IntArray> {
        val spans = ArrayList<IntArray>()
        val matcher = Pattern.compile(prefix.toString() + "\\w+").matcher(body)
        while (matcher.find()) {
            spans.add(intArrayOf(matcher.start(), matcher.end()))
        }
        return spans
    }

    var click: CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(s: String) {
            getUserIdApi(StringBuilder("@").append(s))
        }
    }
    /**
     * Handler for hashtag spans in the caption: adds a leading "#" to the text it receives and
     * looks up that hashtag's id.
     */
    var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(s: String) {
            getHashtagIdApi(StringBuilder("#").append(s))
        }
    }

    /**
     * Attaches one HashtagColor span per pair. Flag 0 is the same value as
     * SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private fun setSpanComment(
        commentsContent: SpannableString,
        hashtagSpans: ArrayList<IntArray>) {
        for (hashtagSpan in hashtagSpans) {
            commentsContent
                .setSpan(
                    HashtagColor(
                        this@GalleryCommentListActivity,
                        hashtagClick
                    ), hashtagSpan[0], hashtagSpan[1],
                    0
                )
        }
    }

    private fun setSpanUname(
        commentsUname: SpannableString,
        calloutSpans: ArrayList<IntArray>
    ) {
        for (calloutSpan in calloutSpans) {
            commentsUname
                .setSpan(
                    CalloutLink(
                        this@GalleryCommentListActivity,
                        click
                    ), calloutSpan[0], calloutSpan[1], 0
                )
        }
    }

    /**
     * Requests one page of comments. The first argument is the gallery id, or the media id on the
     * album path. With fromView OTHER it sends GalleryId and the hashtag post ids to
     * galleryCommentList; otherwise it sends MediaId to albumCommentList. A null publicPostBean
     * makes the hashtag values the text "null", because toString on a null receiver returns that.
     */
    private fun getCommentListApi(galleryId: Int, pageNo: Int) {
        val map = LinkedHashMap<String, String>()
        if (fromView == OTHER) {
            map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
            map["GalleryId"] = "" + galleryId
            map["Page"] = "" + pageNo
            val hashtagPostId: String = publicPostBean?.mediaId.toString()
            val hashTagId: String = publicPostBean?.hashTagId.toString()
            map["HashtagPostId"] = hashtagPostId
            map["HashtagId"] = hashTagId
        } else {
            map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
            map["MediaId"] = "$galleryId"
            map["Page"] = "" + pageNo
        }
        // Logs the request map without the AccessToken entry.
        Logger.d(TAG, "getCommentListApi hashmap :: ${map - "AccessToken"}")
        val call: Call<ResponseBody> = if (fromView == OTHER) {
            ApiClient.getClient().create(APIInterface::class.java).galleryCommentList(map)
        } else {
            ApiClient.getClient().create(APIInterface::class.java).albumCommentList(map)
        }
        RetrofitHelper(this@GalleryCommentListActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                // Page 1 clears the list before adding rows, so a refresh starts over. A page with
                // no rows turns load-more off, and if it is page 1 it shows the empty message.
                // Here pageNo is this method's parameter, not the field.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    shimmerRecyclerView.hideShimmerAdapter()
                    if (swipeToRefresh.isRefreshing()) {
                        swipeToRefresh.setRefreshing(false)
                    }
                    if (status) {
                        if (pageNo == 1) {
                            galleryCommentList.clear()
                        }
                        try {
                            val jsonObj = JSONObject(fullResponse)
                            val dataJson = jsonObj.getString("Data")
                            val gson = GsonBuilder().create()
                            commentList = gson.fromJson(dataJson, CommentList::class.java)
                        } catch (e: JSONException) {
                        }
                        if (commentList.commentList!!.size > 0) {
                            recyclerCommentList.setVisibility(View.VISIBLE)
                            txtMessage.setVisibility(View.GONE)
                            galleryCommentList.addAll(commentList.commentList!!)
                            galleryCommentListAdapter.notifyDataSetChanged()
                        } else {
                            isLoadMore = false
                            if (pageNo == 1) {
                                recyclerCommentList.setVisibility(View.GONE)
                                txtMessage.setVisibility(View.VISIBLE)
                                txtMessage.setText(getString(R.string.no_comments_yet))
                            }
                        }
                    } else {
                        if (pageNo == 1) {
                            recyclerCommentList.setVisibility(View.GONE)
                            txtMessage.setVisibility(View.VISIBLE)
                            txtMessage.setText(getString(R.string.no_comments_yet))
                        }
                    }
                }

                // Transport failures, error responses and a missing connection only change the
                // screen for page 1; a failed later page keeps the list and message as they were.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    swipeToRefresh.setRefreshing(false)
                    if (pageNo == 1) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        recyclerCommentList.setVisibility(View.GONE)
                        txtMessage.setVisibility(View.VISIBLE)
                        txtMessage.setText(getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun onResponseError(message: String) {
                    swipeToRefresh.setRefreshing(false)
                    if (pageNo == 1) {
                        shimmerRecyclerView.hideShimmerAdapter()
                        recyclerCommentList.setVisibility(View.GONE)
                        txtMessage.setVisibility(View.VISIBLE)
                        txtMessage.setText(getString(R.string.ADMIN_ERROR))
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        swipeToRefresh.setRefreshing(false)
                        if (pageNo == 1) {
                            shimmerRecyclerView.hideShimmerAdapter()
                            recyclerCommentList.setVisibility(View.GONE)
                            txtMessage.setVisibility(View.VISIBLE)
                            txtMessage.setText(getString(R.string.noInternetConnection))
                        }
                    }
                }
            })
    }

    /**
     * Request code used for every profile screen opened from here.
     */
    private val REQUEST_CODE_USER_PROFILE = 204
    /**
     * Handles row actions from GalleryCommentListAdapter. Likes change the row and counter at once
     * and then call the server. Deletes go through a confirmation dialog and change the list only
     * after the server agrees. Reply actions store their target in the shared fields that
     * sendMessage and the delete handler read.
     */
    var callback: GalleryCommentListAdapter.CommentCallback = object : GalleryCommentListAdapter.CommentCallback {
        // Status 1 likes, 2 removes the like
        override fun OnCommentLike(position: Int) {
            val commentId: String = galleryCommentList[position].commentId.toString()
            isReplyAction = false
            // Example: a liked comment with 5 likes sends status 2 and shows as unliked with 4; an
            // unliked one with 5 sends status 1 and shows as liked with 6.
            val likeStatus: Int = if (galleryCommentList[position].isLike) 2 else 1
            galleryCommentList[position].isLike = likeStatus == 1
            val likeCounter: Int = galleryCommentList[position].totalCommentLikeCount
            if (likeStatus == 1) {
                galleryCommentList[position].totalCommentLikeCount = likeCounter + 1
            } else {
                galleryCommentList[position].totalCommentLikeCount = likeCounter - 1
            }
            galleryCommentListAdapter.notifyDataSetChanged()
            galleryCommentLikeDislikeAndDeleteApi(
                galleryId,
                commentId,
                likeStatus,
                position
            )
        }

        override fun OnReplyCommentLike(sub: Int, main: Int) {
            // isReplyAction makes galleryCommentLikeDislikeAndDeleteApi send ReplyId and use the
            // reply endpoints; mainPosition is left to a pending reply.
            isReplyAction = true
            // The reply id is asserted non-null and sent as the id, while the main index goes in
            // as the position.
            val commentId: String =
                galleryCommentList.get(main).replyList.get(sub)?.replyId!!.toString()
            val likeStatus: Int =
                if (galleryCommentList.get(main).replyList.get(sub)?.isLike == true) 2 else 1
            galleryCommentList[main].replyList.get(sub)?.isLike = likeStatus == 1
            galleryCommentList[main].isReply = true
            // A missing reply counts from 0. With 3 likes, liking sends status 1 and shows 4.
            val likeCounter: Int =
                galleryCommentList.get(main).replyList.get(sub)?.totalReplyLikeCount ?: 0
            if (likeStatus == 1) {
                galleryCommentList.get(main).replyList.get(sub)
                    ?.totalReplyLikeCount = likeCounter + 1
            } else {
                galleryCommentList.get(main).replyList.get(sub)
                    ?.totalReplyLikeCount = likeCounter - 1
            }
            galleryCommentListAdapter.notifyDataSetChanged()
            galleryCommentLikeDislikeAndDeleteApi(
                galleryId,
                commentId,
                likeStatus,
                main
            )
        }

        override fun onClick(position: Int) {
            forcehideKeyBoard()
        }

        override fun OnProfileView(position: Int) {
            val userId: Int = galleryCommentList.get(position).userId
            val isFriendProfile =
                userId != PreferenceManager.getIntPreference(
                    this@GalleryCommentListActivity,
                    "userID"
                )
            val intent =
                Intent(this@GalleryCommentListActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", "" + userId)
            intent.putExtra("isFriendProfile", isFriendProfile)
            startActivityForResult(intent, REQUEST_CODE_USER_PROFILE)
        }

        // Prepares a reply to a top-level comment: the field is filled with that user's name and a
        // space, the cursor is put at the end, and the keyboard opens. The next send becomes a
        // reply under this comment.
        override fun OnCommentReply(position: Int) {
            val replyUserName: String =
                galleryCommentList.get(position).userName + " "
            commentId = galleryCommentList.get(position).commentId
            mainPosition = position
            subPosition = 0
            isReply = true
            editComment?.setText(replyUserName)
            editComment?.requestFocus()
            editComment?.setSelection(replyUserName.length)
            openKeyBoard()
        }

        // Clears the reply flag so the delete goes to the comment endpoint, then asks for
        // confirmation.
        override fun OnCommentDelete(position: Int) {
            val commentId = galleryCommentList[position].commentId.toString()
            isReplyAction = false
            confirmationDialogue(galleryId, commentId, position)
        }

        override fun OnReplyCommentDelete(sub: Int, main: Int) {
            // Stored because the delete success handler takes the inner index from this field
            // rather than from a parameter.
            subPosition = sub
            isReplyAction = true
            val commentId: String =
                galleryCommentList.get(main).replyList.get(sub)!!.replyId.toString()
            confirmationDialogue(galleryId, commentId, main)
        }

        // Replying to a reply still posts under the top-level comment's id; only the prefilled
        // name comes from the chosen reply.
        override fun OnReplyOfReplyComment(sub: Int, main: Int) {
            val replyUserName =
                StringBuilder().append(galleryCommentList.get(main).replyList.get(sub)
                    ?.userName).append(" ").toString()
            commentId = galleryCommentList[main].commentId
            mainPosition = main
            subPosition = sub
            isReply = true
            editComment?.setText(replyUserName)
            editComment?.requestFocus()
            editComment?.setSelection(replyUserName.length)
            openKeyBoard()
        }

        // Opens the profile of the author of one reply; like the other profile openers, it
        // compares the id with the signed-in user to set isFriendProfile.
        override fun OnReplyOfViewProfile(subPosition: Int, mainPosition: Int) {
            val userId = galleryCommentList[mainPosition].replyList.get(subPosition)!!.userId
            val isFriendProfile =
                userId != PreferenceManager.getIntPreference(
                    this@GalleryCommentListActivity,
                    "userID"
                )
            val intent =
                Intent(this@GalleryCommentListActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", "" + userId)
            intent.putExtra("isFriendProfile", isFriendProfile)
            startActivityForResult(intent, REQUEST_CODE_USER_PROFILE)
        }

        override fun onHasgtagClick(tag: String) {
            getHashtagIdApi(StringBuilder("#").append(tag))
        }

        override fun onUserNameClick(theWord: String) {
            getUserIdApi(StringBuilder("@").append(theWord))
        }
    }

    /**
     * Shows the keyboard by toggling soft input with SHOW_FORCED on the main layout's window
     * token.
     */
    private fun openKeyBoard() {
        val mainLayout = findViewById<RelativeLayout>(R.id.mainLayout)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInputFromWindow(mainLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Shows a Yes/No dialog; only Yes sends the request, with a like status of -1, and No does
     * nothing.
     */
    private fun confirmationDialogue(galleryId: Int, commentId: String, position: Int) {
        AlertHelper.showAlertDialogOKCancel(
            this@GalleryCommentListActivity,
            resources.getString(R.string.project), resources.getString(
                R.string.delete_gallery_comment
            ), true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    // A like status of -1 requests deletion
                    galleryCommentLikeDislikeAndDeleteApi(
                        galleryId,
                        commentId,
                        -1,
                        position
                    )
                }

                override fun onNegative() {}
            })
    }

    /**
     * Sends a like, unlike or delete for a comment or reply. The reply flag is copied into a local
     * when called, so the handlers below use that value even after the field is cleared. This
     * local isReply shadows the pending-reply field. Endpoints depend on three choices: gallery or
     * album (fromView OTHER), like or delete (status -1), and comment or reply.
     */
    private fun galleryCommentLikeDislikeAndDeleteApi(
        galleryId: Int,
        commentId: String,
        likeStatus: Int,
        position: Int
    ) {
        val isReply = isReplyAction
        val map = LinkedHashMap<String, String>()
        if (fromView == OTHER) {
            map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
            map["GalleryId"] = "" + galleryId
            if (!isReply) {
                map["CommentId"] = commentId
            } else {
                map["ReplyId"] = commentId
            }
        } else {
            map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
            // On the album path the media id string is sent even when it is null, which gives the
            // text "null".
            map["MediaId"] = "" + mediaId
            if (!isReply) {
                map["CommentId"] = commentId
            } else {
                map["ReplyId"] = commentId
            }
        }
        val call: Call<ResponseBody>
        if (fromView == OTHER) {
            // Status is sent only for likes and unlikes; delete requests carry only the ids.
            if (likeStatus != -1) {
                map["Status"] = "" + likeStatus
                call = if (!isReply) {
                    ApiClient.getClient().create(APIInterface::class.java)
                        .likeDislikeGalleryComment(map)
                } else {
                    ApiClient.getClient().create(APIInterface::class.java)
                        .likeDislikeGalleryReplyComment(map)
                }
            } else {
                call = if (!isReply) {
                    ApiClient.getClient().create(APIInterface::class.java).deleteGalleryComment(map)
                } else {
                    ApiClient.getClient().create(APIInterface::class.java)
                        .deleteGalleryReplyComment(map)
                }
            }
        } else {
            if (likeStatus != -1) {
                map["Status"] = "" + likeStatus
                call = if (!isReply) {
                    ApiClient.getClient().create(APIInterface::class.java).likeAlbumComment(map)
                } else {
                    ApiClient.getClient().create(APIInterface::class.java).likeAlbumReplyComment(map)
                }
            } else {
                call = if (!isReply) {
                    ApiClient.getClient().create(APIInterface::class.java).deleteAlbumComment(map)
                } else {
                    ApiClient.getClient().create(APIInterface::class.java).deleteReplyComment(map)
                }
            }
        }
        Logger.e(TAG, "gallery post like dislike hashmap:: ${map - "AccessToken"}")
        progress.setVisibility(View.VISIBLE)
        RetrofitHelper(this@GalleryCommentListActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.setVisibility(View.GONE)
                    if (status) {
                        // Deletes are applied only here, after success. For a reply, the outer
                        // index is the position argument and the inner one is subPosition.
                        // Example: reply 1 under comment 3 removes replyList[1] of item 3.
                        if (likeStatus == -1) {
                            if (!isReply) {
                                galleryCommentList.removeAt(position)
                            } else {
                                galleryCommentList[position].replyList.removeAt(subPosition)
                                galleryCommentList[position].isReply = true
                            }
                            // When the last top-level comment is gone, the empty message replaces
                            // the list.
                            if (galleryCommentList.size == 0) {
                                recyclerCommentList.setVisibility(View.GONE)
                                txtMessage.setVisibility(View.VISIBLE)
                                txtMessage.setText(getString(R.string.no_comments_yet))
                            }
                        }
                        galleryCommentListAdapter.notifyDataSetChanged()
                    }
                    // The action's reply flag is cleared after every outcome, so the next like or
                    // delete is top-level unless a reply handler sets the flag again.
                    isReplyAction = false
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    isReplyAction = false
                    progress.setVisibility(View.GONE)
                }

                override fun onResponseError(message: String) {
                    isReplyAction = false
                    progress.setVisibility(View.GONE)
                }

                // Only a missing connection is handled here; a connected report changes nothing.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        isReplyAction = false
                        progress.setVisibility(View.GONE)
                        showToast(getString(R.string.noInternetConnection))
                    }
                }
            })
    }

    private fun postCommentOnGallery(comment: String) {
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
        if (AppUtils.isStrNotNull(comment)) {
            val hashtags = getCommaHashtag(comment)
            if (AppUtils.isStrNotNull("" + hashtags.toString())) {
                map["HashTag"] = "" + hashtags.toString()
            }
        }
        if (AppUtils.isStrNotNull(comment)) {
            val userNames = getCommaUserName(comment)
            if (AppUtils.isStrNotNull("" + userNames.toString())) {
                map["MentionUser"] = "" + userNames.toString()
            }
        }
        // The gallery endpoints also get the gallery id and the hashtag post ids from
        // publicPostBean, using "null" text when that bean is absent.
        if (fromView == OTHER) {
            map["GalleryId"] = "" + galleryId
            val hashtagPostId: String = publicPostBean?.mediaId.toString()
            val hashTagId: String = publicPostBean?.hashTagId.toString()
            map["HashtagPostId"] = hashtagPostId
            map["HashtagId"] = hashTagId
            if (!isReply) {
                map["CommentMsg"] = comment
            } else {
                map["ReplyMsg"] = comment
                map["CommentId"] = "" + commentId
            }
        } else {
            map["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
            map["MediaId"] = "" + mediaId
            if (!isReply) {
                map["CommentMsg"] = comment
            } else {
                map["ReplyMsg"] = comment
                map["CommentId"] = "" + commentId
            }
        }
        Logger.e(TAG, "post comment hashmap :: ${map - "AccessToken"}")
        val call: Call<ResponseBody> = if (fromView == OTHER) {
            if (!isReply) {
                ApiClient.getClient().create(APIInterface::class.java).galleryPostComment(map)
            } else {
                ApiClient.getClient().create(APIInterface::class.java).galleryPostReplyComment(map)
            }
        } else {
            if (!isReply) {
                ApiClient.getClient().create(APIInterface::class.java).postAlbumMediaComment(map)
            } else {
                ApiClient.getClient().create(APIInterface::class.java).postAlbumMediaReplyComment(map)
            }
        }
        RetrofitHelper(this@GalleryCommentListActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                // Replaces the "Posting..." placeholder with the server copy: the last list item
                // for a comment, or the last reply of mainPosition for a reply. On the gallery
                // path, a new top-level comment also updates the count and list on the bean that
                // back() returns.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (status) {
                        try {
                            val jsonObj = JSONObject(fullResponse)
                            val dataJsonObject = jsonObj.getJSONObject("Data")
                            var commentBean: CommentBean? = null
                            if (!isReply) {
                                val commentJson = dataJsonObject.getString("CommentData")
                                val gson = GsonBuilder().create()
                                val postedComment = gson
                                    .fromJson(commentJson, CommentListBean::class.java)
                                // Assumes the placeholder is still last; a page loaded during the
                                // post would have appended rows after it.
                                galleryCommentList.set(
                                    galleryCommentList.size - 1,
                                    postedComment
                                )
                                galleryCommentListAdapter.notifyItemChanged(
                                    galleryCommentList
                                        .size - 1
                                )
                                // Copies the server comment into the smaller CommentBean kept in
                                // the caller's bean. The comment's like count is copied into the
                                // count fields.
                                commentBean = CommentBean()
                                commentBean.commentId = postedComment.commentId
                                commentBean.userId = postedComment.userId
                                commentBean.userName = postedComment.displayName
                                commentBean.profileImage = postedComment.profileImage
                                commentBean.commentMsg = postedComment.commentMsg
                                commentBean.totalCommentCount =
                                    postedComment.totalCommentLikeCount
                                commentBean
                                    .totalCommentCountStr = postedComment.totalCommentLikeCountStr
                                commentBean.isLike = postedComment.isLike
                            } else {
                                val replyJson = dataJsonObject.getString("ReplyData")
                                val gson = GsonBuilder().create()
                                val replyCommentBean = gson
                                    .fromJson(replyJson, ReplyCommentBean::class.java)
                                galleryCommentList.get(mainPosition).replyList
                                    .set(
                                        galleryCommentList.get(mainPosition)
                                            .replyList.size - 1, replyCommentBean
                                    )
                                galleryCommentListAdapter.notifyItemChanged(mainPosition)
                            }
                            if (fromView == OTHER) {
                                if (!isReply) {
                                    if (postType.equals(
                                            "Gallery",
                                            ignoreCase = true
                                        ) || postType.equals(
                                            "saved",
                                            ignoreCase = true
                                        ) || postType.equals("Archive", ignoreCase = true)
                                    ) {
                                        val previousCount: Int = galleryDetailBean!!.commentCount
                                        val afterPostCount: Int = galleryDetailBean!!.commentCount + 1
                                        // Example: 0 comments becomes "1 Comment"; 4 becomes 5
                                        // with "5 Comments". The previous count only chooses
                                        // between the singular and plural form.
                                        if (previousCount == 0) {
                                            galleryDetailBean!!.commentCountStr = "1 Comment"
                                        } else {
                                            galleryDetailBean!!
                                                .commentCountStr = afterPostCount.toString() + " Comments"
                                        }
                                        galleryDetailBean!!.commentCount = afterPostCount
                                        galleryDetailBean!!.commentList!!
                                            .add(commentBean!!)
                                    } else {
                                        val previousCount: Int =
                                            postBean!!.gallery_List!!.commentCount
                                        val afterPostCount: Int =
                                            postBean!!.gallery_List!!.commentCount + 1
                                        if (previousCount == 0) {
                                            postBean!!.gallery_List!!.commentCountStr = "1 Comment"
                                        } else {
                                            postBean!!.gallery_List!!
                                                .commentCountStr = afterPostCount.toString() + " Comments"
                                        }
                                        postBean!!.gallery_List!!.commentCount = afterPostCount
                                        postBean!!.gallery_List!!.commentList!!
                                            .add(commentBean!!)
                                    }
                                }
                            }
                            // Reset here so the next send is a top-level comment unless a reply
                            // target is chosen again.
                            isReply = false
                        } catch (e: JSONException) {
                        }
                    } else {
                        isReply = false
                    }
                }

                // Transport failures and error responses only reset the reply flag; the
                // placeholder row stays in the list.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    isReply = false
                }

                override fun onResponseError(message: String) {
                    isReply = false
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        isReply = false
                        showToast(getString(R.string.noInternetConnection))
                    }
                }
            })
    }

    /**
     * Suggestion sources for the composer, created empty in getIntentData and attached once their
     * lists arrive.
     */
    private var defaultHashtagAdapter: HashtagArrayAdapter<Hashtagable>? = null
    private var defaultMentionAdapter: MentionArrayAdapter<Mentionable>? = null
    /* Hashtag adapter method start*/
    private fun getHashtagIdApi(tag: StringBuilder) {
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["HashTag"] = "" + tag
        if (fromView == ALBUM) {
            hashMap["Type"] = "1"
        } else {
            hashMap["Type"] = "2"
        }
        progress.setVisibility(View.VISIBLE)
        GetHashtagIdFromNameAPI.getHashtagId(
            this@GalleryCommentListActivity,
            hashMap,
            object :
                RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    progress.setVisibility(View.GONE)
                    if (status) {
                        try {
                            val jsonObj = JSONObject(fullResponse)
                            val dataJsonObject = jsonObj.getJSONObject("Data")
                            val hashtagJson = dataJsonObject.getString("HashtagDetail")
                            val gson = GsonBuilder().create()
                            val hashtagListBean = gson
                                .fromJson(hashtagJson, HashtagListBean::class.java)
                            val intent = Intent(
                                this@GalleryCommentListActivity,
                                HashTagDetailActivity::class.java
                            )
                            intent.putExtra("HashtagId", hashtagListBean.hashTagId.toString())
                            intent.putExtra("HashtagName", hashtagListBean.hashTagName)
                            intent.putExtra("HashtagUrl", hashtagListBean.randomPicUrl)
                            intent.putExtra(FROMVIEW, fromView)
                            intent.putExtra(
                                "HashtagPost",
                                hashtagListBean.hashTagPostCountStr
                            )
                            startActivity(intent)
                        } catch (e: JSONException) {
                        }
                    }
                }

                override fun onResponseError(message: String) {
                    progress.setVisibility(View.GONE)
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progress.setVisibility(View.GONE)
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        progress.setVisibility(View.GONE)
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun onException(exception: String) {
                    progress.setVisibility(View.GONE)
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            })
    }

    /**
     * Fetches the hashtag list and adds each name, with every '#' removed, to the hashtag
     * suggestion adapter. For example "#travel" becomes "travel". The adapter is attached to the
     * composer only after a successful response, and a failed or empty response leaves the
     * composer without hashtag suggestions.
     */
    private fun getHashtagListApi() {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this@GalleryCommentListActivity)
        Logger.e(TAG, "hashtag list hashmap ::: ${hashMap - "AccessToken"}")
        HashtagListAPI.getHashtagList(
            this@GalleryCommentListActivity,
            HashMap<String, String>(hashMap),
            object :
                HashtagListAPI.StringRequestHandler() {
                override fun onResponseError(message: String) {}
                override fun onSuccess(
                    fullResponse: String, status: Boolean, message: String,
                    hashTagList: HashtagList
                ) {
                    if (status) {
                        // Asserts the list and each name are non-null.
                        for (i in hashTagList.hashtagList!!.indices) {
                            defaultHashtagAdapter?.addAll(
                                Hashtag(
                                    hashTagList.hashtagList!!.get(i).hashTagName!!
                                        .replace("#".toRegex(), "")
                                )
                            )
                        }
                        editComment?.setHashtagAdapter(defaultHashtagAdapter)
                    }
                }

                override fun onException(exception: String) {
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        showToast(getString(R.string.noInternetConnection))
                    }
                }
            })
    }

    /**
     * Fetches the friend list and adds each friend to the mention adapter as username without '@',
     * display name and image. The "" + prefix turns a null into the text "null". The adapter is
     * attached only when at least one friend arrives.
     */
    private fun getFriendListApi() {
        val hashMap = HashMap<String, String>()
        hashMap["AccessToken"] = "" + AppUtils.getAccessToken(this@GalleryCommentListActivity)
        AllFriendListAPI.getAllFriendList(
            this@GalleryCommentListActivity,
            hashMap,
            object :
                PortalFriendListAPI.StringRequestHandler() {
                override fun onResponseError(message: String) {}
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                override fun onSuccess(
                    fullResponse: String, status: Boolean, message: String,
                    listFriend: ArrayList<ContactBean>
                ) {
                    if (status) {
                        if (listFriend.size > 0) {
                            for (i in listFriend.indices) {
                                defaultMentionAdapter?.add(
                                    Mention(
                                        "" + listFriend.get(i).userName.replace(
                                            "@".toRegex(), ""
                                        ),
                                        "" + listFriend.get(i).userDisplayName,
                                        "" + listFriend.get(i).userImage
                                    )
                                )
                            }
                            editComment?.setMentionAdapter(defaultMentionAdapter)
                        }
                    }
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        showToast(getString(R.string.ADMIN_ERROR))
                    }
                }
            })
    }

    /**
     * Looks up a user by the name including "@" sent as FriendUsername and opens their profile.
     * isFriendProfile is always true here, without comparing the id with the signed-in user. A
     * missing FriendId gives an empty string through optString.
     */
    private fun getUserIdApi(userName: StringBuilder) {
        Logger.e(TAG, "user name :: $userName")
        val hashMap = LinkedHashMap<String, String>()
        hashMap["FriendUsername"] = "" + userName
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")
        GetUserIdFromNameAPI.callAPIUserId(
            this@GalleryCommentListActivity,
            HashMap<String, String>(hashMap), object :
                StringRequestHandler() {
                override fun onResponseError(message: String) {
                    super.onResponseError(message)
                    showToast(getString(R.string.ADMIN_ERROR))
                }

                override fun isInternetConnected(isConnected: Boolean) {
                    if (!isConnected) {
                        showToast(getString(R.string.noInternetConnection))
                    }
                }

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val dataObject = jsonObject.getJSONObject("Data")
                            val id = dataObject.optString("FriendId")
                            val intent =
                                Intent(this@GalleryCommentListActivity, UserProfileActivity::class.java)
                            intent.putExtra("UserID", id)
                            intent.putExtra("isFriendProfile", true)
                            startActivityForResult(intent, REQUEST_CODE_USER_PROFILE)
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
            })
    }

    /* Hashtag adapter method end*/
    private fun getCommaHashtag(caption: String): StringBuilder {
        val mainHashTag = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val matcher = Pattern.compile("(#\\w+)").matcher(caption)
            while (matcher.find()) {
                mainHashTag.append(matcher.group(1)).append(",")
            }
            if (mainHashTag.toString().endsWith(",")) {
                mainHashTag.deleteCharAt(mainHashTag.length - 1)
            }
            Logger.e(TAG, "final hashtag :: $mainHashTag")
        }
        return mainHashTag
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        val mainUserName = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val matcher = Pattern.compile("(@\\w+)").matcher(caption)
            while (matcher.find()) {
                mainUserName.append(matcher.group(1)).append(",")
            }
            if (mainUserName.toString().endsWith(",")) {
                mainUserName.deleteCharAt(mainUserName.length - 1)
            }
            Logger.e(TAG, "final userName :: $mainUserName")
        }
        return mainUserName
    }

    /**
     * Hides the keyboard for the composer and drops its focus. The composer is asserted present,
     * so this throws if the view is missing. The toolbar, scroll and touch listeners and row
     * clicks all call it.
     */
    override fun forcehideKeyBoard() {
        hideSoftKeyBoard(editComment!!, this@GalleryCommentListActivity)
        editComment?.clearFocus()
    }

    companion object {
        /**
         * Log tag from the class's simple name.
         */
        private val TAG = GalleryCommentListActivity::class.java.getSimpleName()
    }
}
