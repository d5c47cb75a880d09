/*
 * Shows a single media post looked up by the MediaId extra. onCreate reads that id, binds the
 * views, wires the clicks, shows a shimmer placeholder and requests the post detail. A successful
 * response is parsed into bean, and setGalleryDetailUI fills every view from it, including the
 * galleryId and userId that the later clicks rely on. Like taps and the "com.data.likePost" local
 * broadcast change bean, redraw at once and then send a like request. Hashtag and @name spans in
 * the caption and comments look up an id by name before opening a detail screen. Returning from
 * the comment screen with RESULT_OK fetches the post again.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.gson.GsonBuilder
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.modal.SingleMediaDetailBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.adapter.AlbumMediaViewPageAdapter
import com.obvaza.android.app.ui.adapter.GalleryMemberPhotoAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.ExpandableTextView
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.video_call.adapter.OverlapItemDecorator
import com.shuhart.bubblepagerindicator.BubblePageIndicator

import java.io.Serializable
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SingleMediaDetailActivity : ParentActivity() {
    /**
     * Copied from bean.galleryId on each redraw, so it stays null until the first successful
     * fetch; like, like-list and comment actions use it.
     */
    private var galleryId: String? = null
    private var backBtn: ImageView? = null
    private var shimmerRecyclerView: ShimmerRecyclerView? = null
    private lateinit var contentLayout: LinearLayout
    private var image: ImageView? = null
    private var tvUserName: TextView? = null
    private var viewpager: ViewPager? = null
    private var pager_indicator: BubblePageIndicator? = null
    private var indicatorLay: LinearLayout? = null
    /**
     * Passed unchanged to AlbumMediaViewPageAdapter each time the pager is rebuilt.
     */
    var SLIDER = 1
    private var btnLike: ImageView? = null
    private var btnComment: ImageView? = null
    private var btnSend: ImageView? = null
    private lateinit var btnSaved: ImageView
    private var txtCommentMsg: TextView? = null
    private var txtCommentMsg2: TextView? = null
    private lateinit var imageRecycler: RecyclerView
    private var txtLike: TextView? = null
    private var txtCaption: ExpandableTextView? = null
    private var txtGalleryDate: TextView? = null
    private var txtCommentNo: TextView? = null
    /**
     * Read from the launching intent; sent as the MediaId request field and reused as the imageId
     * of the single pager item.
     */
    private var mediaId: String? = null
    /**
     * Copied from bean.userId on each redraw and passed to the profile and comment screens.
     */
    private var userId: String? = null
    /**
     * Null until a detail response parses; the click handlers and likePostReceiver dereference it
     * with !!, so they throw if they fire before the first load succeeds.
     */
    private var bean: SingleMediaDetailBean? = null
    private var like_layout: LinearLayout? = null
    private var btnShare: ImageView? = null
    /**
     * Replaced by bean.taggedUser on every redraw and handed to the pager item.
     */
    private var tagToBeTaggeds: ArrayList<TagUser>? = null
    var fromView = 0
    private var isFriendGallery = false
    /**
     * Holds this activity so isFinishing can be checked before image loads and progress dialogs.
     */
    private var activity: Activity? = null

    /**
     * Order matters: mediaId must be read before the request, and views must be bound before
     * listeners are attached to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_gallery_detail)
        activity = this
        getIntentData()
        initUIView()
        registerForClickEvent()
        /*call gallery detail API*/
        shimmerRecyclerView!!.showShimmerAdapter()
        getMediaDetailAPI()
    }

    /**
     * Throws if the intent has no extras; a missing "MediaId" key leaves mediaId null, and
     * getMediaDetailAPI then fails on mediaId!!.
     */
    fun getIntentData() {
        mediaId = intent.extras!!.getString("MediaId")
    }

    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        shimmerRecyclerView = findViewById(R.id.shimmer_recycler_view)
        contentLayout = findViewById(R.id.contentLayout)
        // Content stays hidden behind the shimmer until a post has been parsed.
        contentLayout.visibility = View.GONE
        image = findViewById(R.id.image)
        tvUserName = findViewById(R.id.tvUserName)
        viewpager = findViewById(R.id.viewpager)
        pager_indicator = findViewById(R.id.pager_indicator1)
        indicatorLay = findViewById(R.id.indicatorLay)
        btnLike = findViewById(R.id.btnLike)
        btnComment = findViewById(R.id.btnComment)
        btnSend = findViewById(R.id.btnSend)
        btnShare = findViewById(R.id.btnShare)
        btnSaved = findViewById(R.id.btnSaved)
        // The saved button is hidden on every load; nothing here shows it again.
        btnSaved.visibility = View.GONE

        imageRecycler = findViewById(R.id.imageRecycler)
        imageRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The 5sdp dimension is rounded to whole pixels and negated before it reaches
        // OverlapItemDecorator for the horizontal liker avatars.
        val itemSpacingPx = Math.round(resources.getDimension(R.dimen._5sdp))
        imageRecycler.addItemDecoration(OverlapItemDecorator(-itemSpacingPx))
        txtLike = findViewById(R.id.txtLike)
        txtCaption = findViewById(R.id.txtCaption)
        txtCommentNo = findViewById(R.id.txtCommentNo)
        like_layout = findViewById(R.id.like_layout)
        txtCommentMsg = findViewById(R.id.txtCommentMsg)
        txtCommentMsg2 = findViewById(R.id.txtCommentMsg2)
        txtGalleryDate = findViewById(R.id.txtGalleryDate)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        image!!.setOnClickListener(this)
        btnLike!!.setOnClickListener(this)
        btnComment!!.setOnClickListener(this)
        btnSend!!.setOnClickListener(this)
        txtCommentNo!!.setOnClickListener(this)
        like_layout!!.setOnClickListener(this)
        btnShare!!.setOnClickListener(this)
        // Lets another screen trigger an extreme like on this post; onDestroy unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(likePostReceiver,
                IntentFilter("com.data.likePost"))
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Runs before dispatch, so every handled view goes through AppUtils.preventTwoClick.
        AppUtils.preventTwoClick(v)
        when (v.id) {
            R.id.backBtn -> {
                /*redirect to Home*/
                if (fromView == Constant.FROM_VIEW_PUSH_NOTIFICATION) {
                    val homeIntent = Intent(this, NewHomeActivity::class.java)
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(homeIntent)
                }
                finish()
            }
            R.id.image -> {
                /*redirect to profile page*/
                val profileDetailIntent = Intent(this, com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity::class.java)
                profileDetailIntent.putExtra("UserID", userId)
                profileDetailIntent.putExtra("isFriendProfile", true)
                startActivityForResult(profileDetailIntent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
            }
            // Picks the status to send: 2 (remove) if the post has either an extreme like or a
            // plain like, otherwise 1 (like).
            R.id.btnLike -> {
                /*1 = like, 2 = dislike*/
                var likeStatus = 0
                if (!bean!!.isExtremeLike) {
                    if (!bean!!.isLike) {
                        likeStatus = 1
                    } else likeStatus = 2
                } else likeStatus = 2
                // Removing clears both flags. For example, isExtremeLike=true and likeCount=3
                // gives status 2, both flags false and a count of 2.
                if (likeStatus == 2) {
                    bean!!.isExtremeLike = false
                    bean!!.isLike = false
                } else {
                    bean!!.isLike = likeStatus == 1
                }
                val likeCount = bean!!.likeCount
                // isExtremeLike is always false here when likeStatus is 1, so this branch runs for
                // every new like. For example, likeCount 4 becomes 5 and a LikeDetailBean built
                // from the stored profile image, display name and user id is appended.
                if (likeStatus == 1 && !bean!!.isExtremeLike) {
                    bean!!.likeCount = likeCount + 1
                    val likebean = LikeDetailBean()
                    likebean.profileImage = PreferenceManager.getStringPreference(this, "userProfileImage")
                    likebean.userName = PreferenceManager.getStringPreference(this, "displayName")
                    likebean.userId = PreferenceManager.getIntPreference(this, "userID")
                    bean!!.likeDetails!!.add(likebean)
                } else {
                    // Removes only the first liker whose userId matches the stored "userID"; the
                    // break stops the loop right after removeAt, so indices are not reused after
                    // the list shrinks. The count is decremented even if no entry matched.
                    if (bean!!.likeDetails!!.size > 0) {
                        for (i in bean!!.likeDetails!!.indices) {
                            if (bean!!.likeDetails!![i].userId == PreferenceManager.getIntPreference(this, "userID")) {
                                bean!!.likeDetails!!.removeAt(i)
                                break
                            }
                        }
                    }
                    bean!!.likeCount = likeCount - 1
                }
                // Redraws from the locally changed bean before the request is sent; no callback of
                // the request restores the previous state.
                setGalleryDetailUI(bean!!)
                galleryPostLikeDislikeApi(galleryId!!, likeStatus)
            }
            R.id.btnComment -> redirectionCommentList()
            R.id.txtCommentNo -> redirectionCommentList()
            R.id.like_layout -> {
                val intent = Intent(this, GalleryPostLikeListActivity::class.java)
                intent.putExtra("GalleryId", galleryId)
                intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                startActivity(intent)
            }
            R.id.btnShare -> shareContent()
        }
    }

    /*share post button*/
    private fun shareContent() {
        var desc: String? = ""
        // Prefixes "Caption :" and the caption only when a caption is present; both forms end with
        // the poster's name and the share_app_content string.
        desc = if (AppUtils.isStrNotNull(bean!!.caption)) ("Caption :" + bean!!.caption + "\n\nLook at the shared Gallery  created by " + bean!!.userName + " with PM APP!" + getString(R.string.share_app_content)) else "Look at the shared Gallery  created by " + bean!!.userName + " with PM APP!" + getString(R.string.share_app_content)
        AppUtils.shareAndDownloadMedia(this, bean!!.mediaUrl, desc)
    }

    /*redirection to comment list screen*/
    private fun redirectionCommentList() {
        // Passes the post's caption, poster image and name, the numeric gallery id and the whole
        // bean under "array" with selectedPosition 0. The REQ_GALLERY_COMMENT result triggers a
        // refetch in onActivityResult.
        var caption = ""
        var profileImageUrl: String? = ""
        caption = bean!!.caption
        profileImageUrl = bean!!.profileImage
        val UserName = bean!!.userName
        val intent = Intent(this, GalleryCommentListActivity::class.java)
        intent.putExtra("Comment Activity", "view")
        intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
        intent.putExtra("isFriendGallery", isFriendGallery)
        intent.putExtra("UserId", userId)
        intent.putExtra("GalleryId", galleryId!!.toInt())
        intent.putExtra("Caption", caption)
        intent.putExtra("ProfileImage", profileImageUrl)
        intent.putExtra("UserName", UserName)
        intent.putExtra("array", bean as Serializable?)
        intent.putExtra("selectedPosition", 0)
        intent.putExtra("Post Type", "Gallery")
        startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
    }

    /*call gallery detail API*/
    private fun getMediaDetailAPI() {
        // Sends AccessToken and MediaId. On success, the JSON path Data.Gallery_List is parsed
        // into bean, and the content layout is shown and filled only when bean is non-null.
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["MediaId"] = mediaId!!
        Logger.d(TAG, "getGalleryDetailAPI :: hashmap :: $hashMap")
        val getGalleryDetailCall: Call<ResponseBody> = ApiClient.getClient()!!.create(APIInterface::class.java).getMediaDetail(hashMap)
        RetrofitHelper(this).callAPI(getGalleryDetailCall, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val obj = JSONObject(fullResponse)
                        val objData = obj.getJSONObject("Data")
                        val GalleryList = objData.getString("Gallery_List")
                        // A JSONException is swallowed. On the first load this leaves bean null
                        // and the content hidden; on a refetch the previous bean is redrawn.
                        bean = GsonBuilder().create().fromJson(GalleryList, SingleMediaDetailBean::class.java)
                    } catch (e: JSONException) {
                    }
                    // Every outcome hides the shimmer, so the placeholder never stays up after the
                    // call ends.
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    if (bean != null) {
                        contentLayout.visibility = (View.VISIBLE)
                        setGalleryDetailUI(bean!!)
                    }
                } else {
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    showToast(message)
                }
            }

            override fun onResponseError(message: String) {
                shimmerRecyclerView!!.hideShimmerAdapter()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerRecyclerView!!.hideShimmerAdapter()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // Only a false connectivity report acts here; a true report leaves the shimmer up and
            // does nothing else.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    shimmerRecyclerView!!.hideShimmerAdapter()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun onException(exception: String) {
                super.onException(exception)
                shimmerRecyclerView!!.hideShimmerAdapter()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }
        })
    }

    /**
     * Only REQ_GALLERY_COMMENT with RESULT_OK refreshes the post; the profile screen's result is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Constant.REQ_GALLERY_COMMENT -> {
                    getMediaDetailAPI()
                }
            }
        }
    }


    /*set gallery detail data to UI */
    private fun setGalleryDetailUI(bean: SingleMediaDetailBean) {
        // Called after each fetch, like toggle and extreme like, so it rebuilds every view, the
        // pager adapter and the liker adapter from scratch each time.
        galleryId = bean.galleryId.toString()
        userId = bean.userId.toString()
        if (!activity!!.isFinishing) AppUtils.loadChatImage(this@SingleMediaDetailActivity, image!!, bean.profileImage, R.drawable.default_user, R.drawable.default_user)
        tvUserName!!.text = (bean.userName)
        /*set caption*/txtCaption!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                txtCaption!!.toggle()
            }
        })
        if (!AppUtils.isStrNotNull(bean.caption)) {
            txtCaption!!.visibility = View.GONE
        } else {
            txtCaption!!.visibility = View.VISIBLE
            setTags(txtCaption!!, bean.caption, bean.userName)
        }
        // share post
        btnShare!!.visibility = (if (bean.galleryType == 1) View.VISIBLE else View.GONE)
        /*set like*/if (!bean.isExtremeLike) {
            btnLike!!.setImageResource(if (bean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
        } else {
            btnLike!!.setImageResource(R.drawable.ic_fire)
        }
        val userName = PreferenceManager.getStringPreference(this, "displayName")
        // With one like, the text names the first liker, or the stored display name if the liker
        // list is empty. With more likes, it names the first liker plus likeCount-1 others, so
        // likeCount 5 reads "…and 4 others". If the list is empty with several likes, the text is
        // left as it was.
        if (bean.likeCount == 0) {
            like_layout!!.visibility = View.GONE
            imageRecycler.visibility = View.GONE
            txtLike!!.visibility = View.GONE
        } else if (bean.likeCount == 1) {
            like_layout!!.visibility = View.VISIBLE
            imageRecycler.visibility = View.VISIBLE
            txtLike!!.visibility = View.VISIBLE
            if (bean.likeDetails!!.size > 0) {
                setLikeText(txtLike!!, bean.likeDetails!![0].userName, 0)
            } else setLikeText(txtLike!!, userName, 0)
        } else {
            like_layout!!.visibility = View.VISIBLE
            imageRecycler.visibility = View.VISIBLE
            txtLike!!.visibility = View.VISIBLE
            if (bean.likeDetails!!.size > 0) {
                setLikeText(txtLike!!, bean.likeDetails!![0].userName, bean.likeCount - 1)
            }
        }
        /*set date of posted*/txtGalleryDate!!.text = (bean.createdDateTime)
        /*set comment count*/if (bean.commentCount == 0) {
            txtCommentNo!!.visibility = View.GONE
        } else {
            txtCommentNo!!.visibility = View.VISIBLE
            txtCommentNo!!.text = (resources.getString(R.string.view_comments))
        }
        // With two or more comments, txtCommentMsg shows comment 1 and txtCommentMsg2 shows
        // comment 0; later comments are not shown.
        if (bean.commentList!!.size == 0) {
            txtCommentMsg!!.visibility = View.GONE
            txtCommentMsg2!!.visibility = View.GONE
        } else if (bean.commentList!!.size == 1) {
            txtCommentMsg!!.visibility = View.VISIBLE
            setCommentText(txtCommentMsg, bean.commentList!![0].userName, bean.commentList!![0].commentMsg)
            txtCommentMsg2!!.visibility = View.GONE
        } else {
            txtCommentMsg!!.visibility = View.VISIBLE
            setCommentText(txtCommentMsg, bean.commentList!![1].userName, bean.commentList!![1].commentMsg)
            txtCommentMsg2!!.visibility = View.VISIBLE
            setCommentText(txtCommentMsg2, bean.commentList!![0].userName, bean.commentList!![0].commentMsg)
        }
        // The pager always receives exactly one item built from this post's media, so the
        // indicator branch below always hides it.
        var alldata: ArrayList<AlbumDetailBean> = ArrayList()
        tagToBeTaggeds = ArrayList()
        tagToBeTaggeds = bean.taggedUser
        val albumDetailBean = AlbumDetailBean()
        albumDetailBean.imageUrl = bean.mediaUrl
        albumDetailBean.imageId = mediaId!!
        albumDetailBean.mediaType = bean.mediaType
        albumDetailBean.height = bean.mediaHeight
        albumDetailBean.width = bean.mediaWidth
        albumDetailBean.tagToBeTaggeds = tagToBeTaggeds
        alldata.add(albumDetailBean)
        val mediaPagerAdapter = AlbumMediaViewPageAdapter(this, supportFragmentManager,
                alldata, SLIDER, 0)
        viewpager!!.adapter = mediaPagerAdapter
        pager_indicator!!.setViewPager(viewpager!!)
        if (alldata.size > 1) {
            indicatorLay!!.visibility = View.VISIBLE
        } else {
            indicatorLay!!.visibility = View.GONE
        }
        // Receives bean.likeDetails itself, the same list that like taps add to and remove from.
        var likeAdapter = GalleryMemberPhotoAdapter(this, bean.likeDetails)
        imageRecycler.adapter = likeAdapter
    }

    /**
     * Builds "<name>  <message>": the # and @ spans are set on the message first and move with it
     * when appended. For example, user "ann" and message "hi #cat" give the hashtag span 3..7 in
     * the message and 8..12 in the result, with "ann" bold over 0..3.
     */
    private fun setCommentText(txtCommentMsg: TextView?, user_name: String?, message: String) {
        AppUtils.preventTwoClick(txtCommentMsg!!)
        /*get  span hashtag*/
        val hashtagSpans = getSpans(message, '#')
        /*get  span user Name */
        val calloutSpans = getSpans(message, '@')
        val commentsContent = SpannableString(message)
        setSpanComment(commentsContent, hashtagSpans)
        setSpanUname(commentsContent, calloutSpans)
        /*Create spannable string from message_body*/
        val commentBuilder = SpannableStringBuilder(user_name).append("  ").append(commentsContent)
        /*Make user name bold*/
        val boldSpan = StyleSpan(Typeface.BOLD)
        commentBuilder.setSpan(boldSpan, 0, user_name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtCommentMsg.setText(commentBuilder)
    }

    /**
     * Same layout as setCommentText but with a single space. The LinkMovementMethod is what lets
     * the span links in the caption react to taps.
     */
    private fun setTags(pTextView: ExpandableTextView, pTagString: String, user_name: String?) {
        AppUtils.preventTwoClick(pTextView)
        /*Get  span hashtag*/
        val hashtagSpans = getSpans(pTagString, '#')
        /*get span user name */
        val calloutSpans = getSpans(pTagString, '@')
        val addcapation = SpannableString(pTagString)
        setSpanComment(addcapation, hashtagSpans)
        setSpanUname(addcapation, calloutSpans)
        val commentBuilder = SpannableStringBuilder(user_name).append(" ").append(addcapation)
        val boldSpan = StyleSpan(Typeface.BOLD)
        commentBuilder.setSpan(boldSpan, 0, user_name!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        pTextView.movementMethod = LinkMovementMethod.getInstance()
        pTextView.setText(commentBuilder)
    }

    /**
     * With count 0 the bold run starts at like_text.length+1, so it covers the second space and
     * the name. Otherwise the bold run is just the name, then " and N others" is appended with the
     * last "N others" characters bolded; for example, count 3 makes "3 others" bold.
     */
    private fun setLikeText(txt_like: TextView, like_username: String, count: Int) {
        val like_text = getString(R.string.liked_by)
        var commentBuilder: SpannableStringBuilder
        if (count == 0) {
            commentBuilder = SpannableStringBuilder(like_text).append("  ").append(like_username)
            val boldSpan = StyleSpan(Typeface.BOLD)
            commentBuilder.setSpan(boldSpan, like_text.length + 1, commentBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            var builder = StringBuilder()
            builder.append(count.toString())
            builder.append(" others")
            commentBuilder = SpannableStringBuilder(like_text).append("  ").append(like_username)
            val boldSpan = StyleSpan(Typeface.BOLD)
            commentBuilder.setSpan(boldSpan, like_text.length + 2, commentBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            commentBuilder.append(" and ").append(builder)
            commentBuilder.setSpan(StyleSpan(Typeface.BOLD), commentBuilder.length - builder.toString().length, commentBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        txt_like.setText(commentBuilder)
    }

    /**
     * Returns [start, end) pairs for every prefix followed by one or more word characters
     * (letters, digits, underscore). For example, "go #big_day now" with '#' gives [[3, 11]]; a
     * lone "#" gives nothing.
     */
    fun getSpans(body: String, prefix: Char): ArrayList<IntArray> {
        val spans = ArrayList<IntArray>()
        val pattern = Pattern.compile(prefix.toString() + "\\w+")
        val matcher = pattern.matcher(body)
        /*Check all occurrences*/
        while (matcher.find()) {
            val currentSpan = intArrayOf(matcher.start(), matcher.end())
            spans.add(currentSpan)
        }
        return spans
    }

    /**
     * Each match gets its own HashtagColor that reports taps through hashtagClick.
     */
    private fun setSpanComment(commentsContent: SpannableString, hashtagSpans: ArrayList<IntArray>) {
        for (i in hashtagSpans.indices) {
            val hashtagSpan = hashtagSpans[i]
            commentsContent.setSpan(
                    HashtagColor(this, hashtagClick),
                    hashtagSpan[0],
                    hashtagSpan[1], 0)
        }
    }

    /*set span for user names*/
    private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
        // Each @ match gets a CalloutLink that reports taps through click.
        for (i in calloutSpans.indices) {
            val calloutSpan = calloutSpans[i]
            commentsUname.setSpan(
                    CalloutLink(this,
                            click),
                    calloutSpan[0],
                    calloutSpan[1], 0)
        }
    }

    /**
     * Prepends "#" to the received name and looks up that hashtag's id.
     */
    var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(hashtag: String) {
            val tag = java.lang.StringBuilder()
            tag.append("#")
            tag.append(hashtag)
            getHashtagIdApi(tag)
        }
    }
    /**
     * Prepends "@" to the received name and looks up that user's id.
     */
    var click: CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(username: String) {
            val uname = java.lang.StringBuilder()
            uname.append("@")
            uname.append(username)
            getUserIdApi(uname)
        }
    }

    /**
     * Sends the tag with Type "2" behind a progress dialog. On success, Data.HashtagDetail is
     * parsed and HashTagDetailActivity is opened with its id, name, picture URL and post count. A
     * false status only hides the dialog, and parse errors are swallowed.
     */
    private fun getHashtagIdApi(tagName: java.lang.StringBuilder) {
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["HashTag"] = "" + tagName.toString()
        hashMap["Type"] = "2"

        AppUtils.showProgress(this)
        GetHashtagIdFromNameAPI.getHashtagId(this, hashMap, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    val objData: JSONObject
                    try {
                        objData = JSONObject(fullResponse)
                        val dataObj = objData.getJSONObject("Data")
                        val HashtagDetail = dataObj.getString("HashtagDetail")
                        val bean = GsonBuilder().create().fromJson(HashtagDetail, HashtagListBean::class.java)
                        val intent = Intent(this@SingleMediaDetailActivity, HashTagDetailActivity::class.java)
                        intent.putExtra("HashtagId", "" + bean.hashTagId.toString())
                        intent.putExtra("HashtagName", bean.hashTagName)
                        intent.putExtra("HashtagUrl", bean.randomPicUrl)
                        intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                        intent.putExtra("HashtagPost", bean.hashTagPostCountStr)
                        startActivity(intent)
                    } catch (e: JSONException) {
                    }
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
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

    /*call get user ID from name API */
    private fun getUserIdApi(tag: java.lang.StringBuilder) {
        Logger.e(TAG, "user name :: $tag")
        val hashMap = LinkedHashMap<String, String>()
        hashMap["FriendUsername"] = "" + tag.toString()
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")
        GetUserIdFromNameAPI.callAPIUserId(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, success: Boolean, message: String) {
                if (success) {
                    try {
                        val obj = JSONObject(fullResponse)
                        val objData = obj.getJSONObject("Data")
                        val friendID = objData.optString("FriendId")
                        val intent = Intent(this@SingleMediaDetailActivity, com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity::class.java)
                        intent.putExtra("UserID", friendID)
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (e: JSONException) {
                    }
                } else showToast(getString(R.string.user_not_found))
            }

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

    /*gallery ids with a like/dislike request in progress*/
    var likeList: MutableList<String> = ArrayList()
    /**
     * Skips the call while a request for the same gallery id is still pending, so rapid taps send
     * at most one request per gallery at a time; the caller's local bean change has already been
     * made. Each completion callback removes the id again.
     */
    private fun galleryPostLikeDislikeApi(galleryId: String, likeStatus: Int) {
        if (likeList.contains(galleryId)) return
        likeList.add(galleryId)
        var newRequest: Call<ResponseBody>? = null
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["GalleryId"] = galleryId
        // Callers in this class pass 1, 2 or 3, so the request is always built and newRequest!!
        // holds.
        if (likeStatus != -1) {
            hashMap["Status"] = "" + likeStatus.toString()
            newRequest = ApiClient.getClient()!!.create(APIInterface::class.java).galleryPostLikeDislike(hashMap)
        }
        Logger.e(TAG, "gallery post like dislike hashmap:: $hashMap")

        // The progress dialog is skipped if the activity is already finishing; every completion
        // path hides it.
        if (!activity!!.isFinishing) AppUtils.showProgress(this)

        RetrofitHelper(this).callAPI(newRequest!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
            }

            override fun onResponseError(message: String) {
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
            }

            override fun onException(exception: String) {
                likeList.remove(galleryId)
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    likeList.remove(galleryId)
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }
        })
    }

    /**
     * Acts only when no extreme like is set. The count goes up only if the post was not already
     * plainly liked, because a plain like was already counted; for example, likeCount 2 with
     * isLike true stays 2. The UI is then redrawn and status 3 is sent.
     */
    var likePostReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (bean!!.isExtremeLike == false) {
                bean!!.isExtremeLike = true
                if (bean!!.isLike == false) bean!!.likeCount = bean!!.likeCount + 1
                setGalleryDetailUI(bean!!)
                /*3 = extreme like*/
                galleryPostLikeDislikeApi(galleryId!!, 3)
            }
        }
    }



    override fun onDestroy() {
        // Matches the registration in registerForClickEvent, so the receiver cannot fire into a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(likePostReceiver)
        super.onDestroy()
    }

    companion object {
        /**
         * Log tag for the request and lookup logging.
         */
        private val TAG = SingleMediaDetailActivity::class.java.simpleName
    }
}
