/*
 * Shows gallery posts as a RecyclerView feed with two kinds of rows, picked by the type of each
 * post's first media item: an image row with a swipeable media pager, and a video row that drives
 * a MasterExoPlayer. Binding a row fills the author header, the caption and the comments, with
 * #hashtag and @mention spans, then a like summary with liker avatars and the save and share
 * icons. Every tap goes to the host through GalleryCallback, mostly with the row's adapter
 * position. setCallBack must run before the user taps, because the listeners dereference
 * galleryCallback with !!. All rows share the mute flag, the double-tap flag and the signed-in
 * user's profile data, which is read from preferences when the adapter is built.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.borjabravo.readmoretextview.ReadMoreTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.WrapContentHeightViewPager
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.videoMaster.MasterExoPlayer
import com.obvaza.android.app.video_call.adapter.OverlapItemDecorator
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.shuhart.bubblepagerindicator.BubblePageIndicator

import java.util.regex.Pattern

/**
 * postType is compared case-insensitively with "Archive" to hide the interaction buttons, and it
 * is passed to the share-count call. fragmentManager is handed to the pager adapter of each image
 * row, and beanArrayList is read by index on every bind.
 */
class GalleryListAdapter(val context: Activity, private val beanArrayList: ArrayList<GalleryDetailBean>, private val fragmentManager: FragmentManager, private val IS_FRIEND_GALLERY: Boolean, private val postType: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed unchanged as a mode argument to every AlbumMediaViewPageAdapter that an image row
     * creates.
     */
    var SLIDER = 1
    /**
     * Shared by all rows and set by the first double tap. Every double tap animates and reports.
     */
    var tapped = false
    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder: 0 inflates the image
     * layout and 1 inflates the video layout.
     */
    private var VIEW_TYPE_IMAGE = 0
    private val VIEW_TYPE_VIDEO = 1

    /**
     * The signed-in user's avatar, name and id. They are loaded once in init and used for the
     * small own-avatar view (userImage) in every row.
     */
    var myImage: String? = null
    var myDisplayName: String? = null
    var myUserId: Int = 0
    var galleryCallback: GalleryCallback? = null
    /**
     * One flag for all video rows. Binding uses it only to choose the volume icon, and tapping the
     * icon flips it and pushes the new value to that row's player.
     */
    var isMute = true
    /**
     * Shared by all rows and reassigned while a row binds. After the media loop it holds the
     * tagged users of the last media item that was bound.
     */
    private var tagToBeTaggeds: ArrayList<TagUser>? = null

    /**
     * Reads the preferences once, so a later change to the stored profile is not seen by userImage
     * until a new adapter is built.
     */
    init {
        myImage = PreferenceManager.getStringPreference(context, "userProfileImage")
        myDisplayName = PreferenceManager.getStringPreference(context, "displayName")
        myUserId = PreferenceManager.getIntPreference(context, "userID")
    }

    fun setCallBack(callBack: GalleryCallback) {
        this.galleryCallback = callBack
    }

    /**
     * Any view type other than 0 or 1 falls back to the image layout, so every row gets a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_IMAGE) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_list, parent, false)
            return MyViewHolder(view)
        } else if (viewType == VIEW_TYPE_VIDEO) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_video, parent, false)
            return VideoHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_list, parent, false)
            return MyViewHolder(view)
        }
    }

    /**
     * The holder's class, not the view type, decides which setMyData runs, so each holder binds
     * with its own layout's views.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            holder.setMyData(beanArrayList[position])
        } else if (holder is VideoHolder) {
            holder.setMyData(beanArrayList[position])
        }
    }

    /**
     * Equal to the list size, so an empty list gives 0 rows.
     */
    override fun getItemCount(): Int {
        return if (beanArrayList.size > 0) beanArrayList.size else 0
    }

    /**
     * The first media item's mediaType decides the row type, and the comparison is case-sensitive.
     * "Video" gives a video row, while "Image", a null type (turned into ""), any other string
     * such as "video", or an empty media list gives an image row.
     */
    override fun getItemViewType(position: Int): Int {
        if (beanArrayList != null) {
            val mediaType: String?
            val mediaListSize = beanArrayList[position].mediaList?.size
            if (mediaListSize!! > 0) {
                if (beanArrayList[position].mediaList?.get(0)?.mediaType != null) {
                    mediaType = beanArrayList[position].mediaList?.get(0)?.mediaType
                } else {
                    mediaType = ""
                }
                if (mediaType != null) {
                    when (mediaType) {
                        "Image" -> return VIEW_TYPE_IMAGE
                        "Video" -> return VIEW_TYPE_VIDEO
                        else -> return VIEW_TYPE_IMAGE
                    }
                } else {
                    return VIEW_TYPE_IMAGE
                }
            } else {
                return VIEW_TYPE_IMAGE
            }
        } else {
            return VIEW_TYPE_IMAGE
        }
    }

    /**
     * Walks the whole list and calls notifyItemChanged for every post whose first media item is a
     * "Video", except the one at position. Rebinding those rows runs VideoHolder.setMyData again,
     * which redraws their volume icon from the shared isMute flag. For example, with videos at 1,
     * 3 and 4 and position 3, only rows 1 and 4 are rebound.
     */
    fun changeIcon(position: Int) {

        for (i in beanArrayList.indices) {
            var type = ""

            if (beanArrayList != null) {
                val mediaListSize = beanArrayList[i].mediaList?.size
                if (mediaListSize!! > 0) {

                    if (beanArrayList[i].mediaList?.get(0)?.mediaType != null) {
                        type = beanArrayList[i].mediaList?.get(0)?.mediaType.toString()
                    }
                    if (type == "Video")
                        if (position != i) {
                            notifyItemChanged(i) // change icon here
                        }
                }
            }
        }
    }

    /**
     * Builds "userName  comment" with two spaces. Hashtag and mention spans are first placed on
     * the comment alone, and appending it to the builder shifts them by the prefix length. For
     * example, for "bob" and "nice #trip" the hashtag span [5,10] becomes [10,15] in "bob  nice
     * #trip". The name, characters 0 to 3, is made white and bold.
     */
    private fun setCommentText(txtCommentMsg: TextView, userName: String?, commentMsg: String?) {
        AppUtils.preventTwoClick(txtCommentMsg)
        val hashtagSpans = getSpans(commentMsg, '#')
        val calloutSpans = getSpans(commentMsg, '@')
        val spannable = SpannableString(commentMsg)
        setSpanComment(spannable, hashtagSpans)
        setSpanUname(spannable, calloutSpans)
        val commentText = SpannableStringBuilder(userName).append("  ").append(spannable)
        val displayNameColor = ForegroundColorSpan(Color.rgb(255, 255, 255))
        commentText.setSpan(displayNameColor, 0, userName!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        commentText.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod lets clickable spans in the text receive taps. Without it the hashtag
        // and mention spans would show but not react.
        txtCommentMsg.movementMethod = LinkMovementMethod.getInstance()
        txtCommentMsg.text = commentText
    }

    /**
     * Builds the caption the same way as setCommentText, but with a single space after the name.
     * It also sets the ReadMoreTextView so a long caption collapses, with the "more" and "less"
     * strings as the toggle text in grayDateBg color.
     */
    private fun setTags(pTextView: ReadMoreTextView, pTagString: String?, user_name: String?) {
        AppUtils.preventTwoClick(pTextView)
        val hashtagSpans = this.getSpans(pTagString, '#')
        val calloutSpans = getSpans(pTagString, '@')
        val spannable = SpannableString(pTagString)
        setSpanComment(spannable, hashtagSpans)
        setSpanUname(spannable, calloutSpans)
        val commentText = SpannableStringBuilder(user_name).append(" ").append(spannable)
        val displayNameColor = ForegroundColorSpan(Color.rgb(255, 255, 255))
        commentText.setSpan(displayNameColor, 0, user_name!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        commentText.setSpan(StyleSpan(Typeface.BOLD), 0, user_name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        pTextView.movementMethod = LinkMovementMethod.getInstance()
        pTextView.setTrimCollapsedText(context.resources.getString(R.string.more))
        pTextView.setTrimExpandedText(context.resources.getString(R.string.less))
        // trim by character length
        pTextView.setTrimMode(1)
        // In character mode, text longer than 85 characters shows collapsed, with the toggle text
        // appended.
        pTextView.setTrimLength(85)
        pTextView.setColorClickableText(context.resources.getColor(R.color.grayDateBg))
        pTextView.text = commentText
    }

    /**
     * Builds "liked_by  userName", optionally followed by " and N others". The name part is white
     * and bold, and when num is above 0 the "N others" part is white and bold too. num is the
     * number of likers besides userName, so 0 means a single liker.
     */
    private fun setLikeText(txtLike: TextView, userName: String?, num: Int) {

        val likeBy = context.getString(R.string.liked_by)
        val spannableStringBuilder: SpannableStringBuilder
        if (num == 0) {
            spannableStringBuilder = SpannableStringBuilder(likeBy).append("  ").append(userName)
            val displayNameColor = ForegroundColorSpan(Color.rgb(255, 255, 255))
            // Starts one character after likeBy, so the span also covers the second of the two
            // spaces. If liked_by were "Liked by" (8 chars) and the name "ann", the span would run
            // from 9 to 13, covering " ann".
            val start = likeBy.length + 1
            spannableStringBuilder.setSpan(displayNameColor, start, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        } else {
            val othersText = StringBuilder()
            othersText.append(num.toString())
            othersText.append(" others")

            spannableStringBuilder = SpannableStringBuilder(likeBy).append("  ").append(userName)
            var displayNameColor = ForegroundColorSpan(Color.rgb(255, 255, 255))
            // Starts two characters after likeBy, exactly at the name. With an 8-char liked_by and
            // "ann" that is 10 to 13; the builder then grows to "… ann and 4 others".
            var start = likeBy.length + 2
            spannableStringBuilder.setSpan(displayNameColor, start, spannableStringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


            spannableStringBuilder.append(" and ").append(othersText)
            displayNameColor = ForegroundColorSpan(Color.rgb(255, 255, 255))
            // Measured back from the end, because the counter is last. For example, with
            // othersText "4 others" (8 chars), start = length - 8.
            start = spannableStringBuilder.length - othersText.length
            spannableStringBuilder.setSpan(displayNameColor, start, spannableStringBuilder.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        txtLike.setText(spannableStringBuilder)
    }

    fun getSpans(body: String?, prefix: Char): ArrayList<IntArray> {
        val tags = ArrayList<IntArray>()
        // Pattern to match words starting with the prefix
        val pattern = Pattern.compile(prefix + "\\w+")
        val matcher = pattern.matcher(body)

        // Check if pattern matches
        while (matcher.find()) {

            // The offsets index the same string that is later wrapped in a SpannableString, so
            // they can be used as span bounds without adjustment.
            val matchStart = matcher.start()
            val matchEnd = matcher.end()
            // store the tag location
            tags.add(intArrayOf(matchStart, matchEnd))

        }
        return tags
    }

    //set hashtags in post Comment
    private fun setSpanComment(commentsContent: SpannableString, hashtags: ArrayList<IntArray>) {
        var end: Int
        var start: Int
        for (tagLocation in hashtags) {
            start = tagLocation[0]
            end = tagLocation[1]
            commentsContent.setSpan(HashtagColor(context, hashtagClick), start, end, 0)
        }
    }

    //set user name callouts in post Comment
    private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
        var end: Int
        var start: Int
        for (tagLocation in calloutSpans) {
            start = tagLocation[0]
            end = tagLocation[1]
            commentsUname.setSpan(CalloutLink(context, click), start, end, 0)
        }
    }

    /**
     * Forwards the tag text from a hashtag span to the host. galleryCallback must already be set
     * when the span is tapped.
     */
    var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(tag: String) {
            galleryCallback!!.onHasgtagClick(tag)
        }
    }


    /**
     * Forwards the tag text from a mention span to the host through onUserNameClick.
     */
    var click: CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(tag: String) {
            galleryCallback!!.onUserNameClick(tag)

        }
    }

    /**
     * Holder for image posts. Views are looked up once at creation, and setMyData resets their
     * content, visibility and listeners on every bind, because recycled holders keep the state of
     * the post they showed before.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: GalleryListAdapter get() = this@GalleryListAdapter

        val like_layout: LinearLayout = itemLayoutView.findViewById(R.id.like_layout)
        val indicatorLay: LinearLayout = itemLayoutView.findViewById(R.id.indicatorLay)
        val image: ImageView = itemLayoutView.findViewById(R.id.image)
        val tvUserName: TextView = itemLayoutView.findViewById(R.id.tvUserName)
        val btnMenu: ImageView = itemLayoutView.findViewById(R.id.btnMenu)
        val viewpager: WrapContentHeightViewPager = itemLayoutView.findViewById(R.id.viewpager)
        val txtCount: TextView = itemLayoutView.findViewById(R.id.txtCount)
        val pager_indicator: BubblePageIndicator = itemLayoutView.findViewById(R.id.pager_indicator)
        val btnLike: ImageView = itemLayoutView.findViewById(R.id.btnLike)
        val btnComment: ImageView = itemLayoutView.findViewById(R.id.btnComment)
        val btnSend: ImageView = itemLayoutView.findViewById(R.id.btnSend)
        val btnSaved: ImageView = itemLayoutView.findViewById(R.id.btnSaved)
        val btnShare: ImageView = itemLayoutView.findViewById(R.id.btnShare)
        val imageRecycler: RecyclerView = itemLayoutView.findViewById(R.id.imageRecycler)
        val txtLike: TextView = itemLayoutView.findViewById(R.id.txtLike)
        val txtCaption: ReadMoreTextView = itemLayoutView.findViewById(R.id.txtCaption)
        val txtCommentNo: TextView = itemLayoutView.findViewById(R.id.txtCommentNo)
        val txtCommentMsg: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg)
        val txtCommentMsg2: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg2)
        val txtGalleryDate: TextView = itemLayoutView.findViewById(R.id.txtGalleryDate)
        val commentLay: LinearLayout = itemLayoutView.findViewById(R.id.commentLay)
        val userImage: ImageView = itemLayoutView.findViewById(R.id.userImage)

        /**
         * The liker-avatar strip scrolls horizontally, and the decorator gets the negative of the
         * _5sdp dimension.
         */
        init {
            imageRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(context.resources.getDimension(R.dimen._5sdp))))
        }

        /**
         * Binds one post into this holder. The order is: header avatars and name, caption, action
         * buttons, like summary and liker avatars, up to two comments, the media pager, then
         * listeners and the save icon.
         */
        fun setMyData(bean: GalleryDetailBean) {

            AppUtils.loadUserImageCircleWithName(context, image, bean.profileImage,
                    bean.userName, bean.userId, R.drawable.default_user, R.drawable.default_user)

            AppUtils.loadUserImageCircleWithName(context, userImage, myImage,
                    myDisplayName, myUserId, R.drawable.default_user, R.drawable.default_user)
            tvUserName.text = bean.userName

            // A caption that AppUtils.isStrNotNull rejects hides the caption view instead of
            // leaving the previous post's text visible.
            if (!AppUtils.isStrNotNull(bean.caption)) {
                txtCaption.visibility = View.GONE
            } else {
                txtCaption.visibility = View.VISIBLE
                setTags(txtCaption, bean.caption, bean.userName)
            }

            // Archived posts hide save, like, comment, send and the comment row. The other branch
            // shows the four buttons again but leaves commentLay as it is.
            if (postType.equals("Archive", ignoreCase = true)) {
                btnSaved.visibility = View.GONE
                btnLike.visibility = View.GONE
                btnComment.visibility = View.GONE
                btnSend.visibility = View.GONE
                commentLay.visibility = View.GONE
            } else {
                btnSaved.visibility = View.VISIBLE
                btnLike.visibility = View.VISIBLE
                btnComment.visibility = View.VISIBLE
                btnSend.visibility = View.VISIBLE
            }
            // An extreme like shows the fire icon whatever isLike says. Otherwise isLike chooses
            // between the selected and plain heart.
            if (!bean.isExtremeLike) {
                btnLike.setImageResource(if (bean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
            } else {
                btnLike.setImageResource(R.drawable.ic_fire)
            }
            // Read at bind time and used only as the liker name when a post has one like and
            // likeDetails is empty.
            val name = PreferenceManager.getStringPreference(context, "displayName")
            // likeCount chooses the summary. 0 hides the like area, 1 names one liker with num 0,
            // and above 1 names the first liker plus likeCount-1 others; for example 5 likes show
            // "… and 4 others". The likeCount 1 and above-1 branches call likeDetails with !!, so
            // it must not be null there.
            if (bean.likeCount == 0) {
                like_layout.visibility = View.GONE
                imageRecycler.visibility = View.GONE
                txtLike.visibility = View.GONE
            } else if (bean.likeCount == 1) {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.likeDetails!![0].userName, 0)
                } else {
                    setLikeText(txtLike, name, 0)
                }

                // A one-item avatar list built from the signed-in user's stored profile. The check
                // below replaces it whenever likeDetails has entries, so it stays visible only
                // when likeDetails is empty.
                val list = ArrayList<LikeDetailBean>()
                val likeDetail = LikeDetailBean()
                likeDetail.profileImage = PreferenceManager.getStringPreference(context,
                        "userProfileImage")
                likeDetail.userName = PreferenceManager.getStringPreference(context,
                        "displayName")
                likeDetail.userId = PreferenceManager.getIntPreference(context, "userID")
                list.add(likeDetail)
                imageRecycler.adapter = GalleryMemberPhotoAdapter(context, list)
            } else {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                // With likeCount above 1 and an empty likeDetails, setLikeText is not called and
                // txtLike keeps whatever text it had before.
                if (!bean.likeDetails!!.isEmpty()) {

                    setLikeText(txtLike, bean.likeDetails!![0].userName, bean.likeCount - 1)
                }
            }
            // Runs after the likeCount branches on purpose, so the server's liker list wins over
            // the one-item list built above.
            if (bean.likeDetails != null && !bean.likeDetails!!.isEmpty()) {
                imageRecycler.adapter = GalleryMemberPhotoAdapter(context, bean.likeDetails)
            }
            // At most two comments are shown. With one comment it goes in txtCommentMsg. With two
            // or more, index 1 goes in txtCommentMsg and index 0 in txtCommentMsg2, and indexes
            // from 2 on are ignored.
            if (bean.commentList != null && !bean.commentList!!.isEmpty()) {

                if (bean.commentList!!.size == 1) {
                    txtCommentMsg.visibility = View.VISIBLE

                    setCommentText(txtCommentMsg, bean.commentList!![0].userName,
                            bean.commentList!![0].commentMsg)
                    txtCommentMsg2.visibility = View.GONE
                } else {
                    txtCommentMsg.visibility = View.VISIBLE

                    setCommentText(txtCommentMsg, bean.commentList!![1].userName,
                            bean.commentList!![1].commentMsg)
                    txtCommentMsg2.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg2, bean.commentList!![0].userName,
                            bean.commentList!![0].commentMsg)

                }
            } else {
                txtCommentMsg.visibility = View.GONE
                txtCommentMsg2.visibility = View.GONE
            }

            txtGalleryDate.text = bean.createdDateTime

            // The indicator starts hidden and is shown again below only when there is more than
            // one media item.
            indicatorLay.visibility = View.GONE
            // Copies each media item's id, URL, type, size, color code and tagged users into the
            // bean shape that AlbumMediaViewPageAdapter takes.
            val imageArrayList = ArrayList<AlbumDetailBean>()
            if (bean.mediaList != null && !bean.mediaList!!.isEmpty()) {
                tagToBeTaggeds = ArrayList()
                for (i in bean.mediaList!!.indices) {
                    val imageId = bean.mediaList!![i].mediaId.toString()
                    val imageUrl = bean.mediaList!![i].mediaUrl
                    val mediaType = bean.mediaList!![i].mediaType
                    val colorCode = bean.mediaList!![i].colorCode
                    val mwidth = bean.mediaList!![i].mediaWidth
                    val mHeight = bean.mediaList!![i].mediaHeight
                    // Overwrites the shared field on each pass. Each AlbumDetailBean still gets
                    // the tagged users of its own item, because the value is copied into it on the
                    // same pass.
                    tagToBeTaggeds = bean.mediaList!![i].taggedUser
                    val albumDetailBean = AlbumDetailBean()
                    albumDetailBean.imageUrl = imageUrl
                    albumDetailBean.imageId = imageId
                    albumDetailBean.mediaType = mediaType
                    albumDetailBean.width = mwidth
                    albumDetailBean.height = mHeight
                    albumDetailBean.colorCode = colorCode
                    albumDetailBean.tagToBeTaggeds = tagToBeTaggeds
                    imageArrayList.add(albumDetailBean)
                }

                // Several items get a fixed pager height of _300sdp so that pages of different
                // heights do not change the row's height. A single item uses WRAP_CONTENT and asks
                // for a new layout so the pager fits that item.
                if (imageArrayList.size > 1) {
                    val params = viewpager.layoutParams
                    params.height = UIUtils.getResources().getDimension(R.dimen._300sdp).toInt()
                } else {
                    val params = viewpager.layoutParams
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    viewpager.requestLayout()
                }

                // A new pager adapter is made on each bind, with the position read at bind time,
                // and the bubble indicator is bound to the same pager.
                val adapter = AlbumMediaViewPageAdapter(context, fragmentManager, imageArrayList,
                        SLIDER, adapterPosition)
                viewpager.adapter = adapter
                pager_indicator.setViewPager(viewpager)
                // Gives each row's pager its own nonzero view id; for example row 0 gets 1 and row
                // 4 gets 5.
                viewpager.id = position + 1
            }
            // Checked after the media block, so a post with no media keeps the indicator hidden.
            if (imageArrayList.size > 1) {
                indicatorLay.visibility = View.VISIBLE
            }
            // The share button appears only for galleryType 1, and its listener checks the same
            // condition again before it updates the count.
            btnShare.visibility = if (bean.galleryType == 1)
                android.view.View.VISIBLE
            else
                android.view.View.GONE

            // Listeners read adapterPosition when the tap happens rather than when the row binds,
            // so a row that moved reports its current index.
            btnMenu.setOnClickListener {
                galleryCallback!!.onMenuClick(adapterPosition)

            }
            image.setOnClickListener {
                galleryCallback!!.onViewProfile(adapterPosition)
            }

            btnLike.setOnClickListener {
                galleryCallback!!.onLikeUnlikeClick(adapterPosition)
            }

            txtLike.setOnClickListener {
                galleryCallback!!.onLikeTextClick(adapterPosition)
            }

            btnComment.setOnClickListener {
                galleryCallback!!.onWriteComment(adapterPosition)
            }

            btnSend.setOnClickListener {
                galleryCallback!!.onPostSend(adapterPosition)
            }
            txtCommentNo.setOnClickListener {
                galleryCallback!!.onComment(adapterPosition)
            }

            txtCommentMsg.setOnClickListener {
                galleryCallback!!.onComment(adapterPosition)
            }
            btnSaved.setOnClickListener {
                galleryCallback!!.onSavePost(adapterPosition)
            }
            // Passes the post's galleryId and this adapter's postType to Common's share-count
            // update. Nothing goes to galleryCallback here.
            btnShare.setOnClickListener {
                if (bean.galleryType == 1)
                    Common().updateSharedCount(bean.galleryId, postType, context)
            }

            commentLay.setOnClickListener {
                galleryCallback!!.onCommentPost(adapterPosition)
            }

            // An empty listener makes the whole row clickable, so taps on its background are taken
            // by the row and do nothing.
            itemView.setOnClickListener { }

            // The bookmark icon is set on every bind, so a recycled row does not keep the previous
            // post's saved state.
            if (bean.isSave) {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark_selected)
            } else {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark)
            }
        }
    }

    /**
     * Holder for video posts. It shows the same header, caption, likes and comments as
     * MyViewHolder, but instead of a pager it has a MasterExoPlayer, a thumbnail, a volume toggle
     * and double-tap detection on mainLayout.
     */
    inner class VideoHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: GalleryListAdapter get() = this@GalleryListAdapter

        val like_layout: LinearLayout = itemLayoutView.findViewById(R.id.like_layout)
        val image: ImageView = itemLayoutView.findViewById(R.id.image)
        val tvUserName: TextView = itemLayoutView.findViewById(R.id.tvUserName)
        val btnMenu: ImageView = itemLayoutView.findViewById(R.id.btnMenu)
        val btnLike: ImageView = itemLayoutView.findViewById(R.id.btnLike)
        val btnComment: ImageView = itemLayoutView.findViewById(R.id.btnComment)
        val btnSend: ImageView = itemLayoutView.findViewById(R.id.btnSend)
        val btnSaved: ImageView = itemLayoutView.findViewById(R.id.btnSaved)
        val btnShare: ImageView = itemLayoutView.findViewById(R.id.btnShare)
        val imageRecycler: RecyclerView = itemLayoutView.findViewById(R.id.imageRecycler)
        val txtLike: TextView = itemLayoutView.findViewById(R.id.txtLike)
        val txtCaption: ReadMoreTextView = itemLayoutView.findViewById(R.id.txtCaption)
        val txtCommentNo: TextView = itemLayoutView.findViewById(R.id.txtCommentNo)
        val txtCommentMsg: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg)
        val txtCommentMsg2: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg2)
        val txtGalleryDate: TextView = itemLayoutView.findViewById(R.id.txtGalleryDate)
        val commentLay: LinearLayout = itemLayoutView.findViewById(R.id.commentLay)
        val userImage: ImageView = itemLayoutView.findViewById(R.id.userImage)
        val thumbnail: ImageView = itemLayoutView.findViewById(R.id.imageShow)
        val fireImg: ImageView = itemLayoutView.findViewById(R.id.fireImg)
        var mainLayout: RelativeLayout
        var frame: MasterExoPlayer
        /**
         * Created again on every bind, so it always holds a listener for the post this holder
         * shows now.
         */
        var gestureDetector: GestureDetector? = null
        var ivVolume: ImageView

        /**
         * Uses the same horizontal, overlapping liker-avatar strip as the image holder.
         */
        init {
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout)
            frame = itemLayoutView.findViewById(R.id.frame)
            ivVolume = itemLayoutView.findViewById(R.id.ivVolume)
            imageRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(context.resources.getDimension(R.dimen._5sdp))))
        }

        /**
         * Binds one video post. The GestureListener gets adapterPosition as a fixed number at bind
         * time, while the click listeners below read it when the tap happens.
         */
        fun setMyData(bean: GalleryDetailBean) {
            mainLayout.visibility = View.VISIBLE
            // Gesture Detection
            gestureDetector = GestureDetector(context, GestureListener(fireImg, adapterPosition))

            // Only the icon follows the shared flag here. frame.isMute is set only when the user
            // taps the volume button.
            if (isMute)
                ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
            else
                ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)

            // A confirmed single tap on mainLayout also goes to onClick, through
            // GestureListener.onSingleTapConfirmed.
            mainLayout.setOnClickListener(View.OnClickListener { galleryCallback!!.onClick(adapterPosition) })
            // Flips the adapter-wide flag, hands it to this row's player and redraws only this row's icon.
            ivVolume.setOnClickListener {
                isMute = !isMute
                frame.isMute = isMute
                if (isMute)
                    ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
                else
                    ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)

            }

            AppUtils.loadUserImageCircleWithName(context, image, bean.profileImage,
                    bean.userName, bean.userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, userImage, myImage,
                    myDisplayName, myUserId, R.drawable.default_user, R.drawable.default_user)
            tvUserName.text = bean.userName

            if (!AppUtils.isStrNotNull(bean.caption)) {
                txtCaption.visibility = View.GONE
            } else {
                txtCaption.visibility = View.VISIBLE
                setTags(txtCaption, bean.caption, bean.userName)
            }

            if (postType.equals("Archive", ignoreCase = true)) {
                btnSaved.visibility = View.GONE
                btnLike.visibility = View.GONE
                btnComment.visibility = View.GONE
                btnSend.visibility = View.GONE
                commentLay.visibility = View.GONE
            } else {
                btnSaved.visibility = View.VISIBLE
                btnLike.visibility = View.VISIBLE
                btnComment.visibility = View.VISIBLE
                btnSend.visibility = View.VISIBLE
            }
            if (!bean.isExtremeLike) {
                btnLike.setImageResource(if (bean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
            } else {
                btnLike.setImageResource(R.drawable.ic_fire)
            }
            val name = PreferenceManager.getStringPreference(context, "displayName")
            // The same like summary rules as the image holder. One like names the single liker
            // with num 0, more likes name the first liker plus likeCount-1 others, and a non-empty
            // likeDetails replaces the one-item self list.
            if (bean.likeCount == 0) {
                like_layout.visibility = View.GONE
                imageRecycler.visibility = View.GONE
                txtLike.visibility = View.GONE
            } else if (bean.likeCount == 1) {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.likeDetails!![0].userName, 0)
                } else {
                    setLikeText(txtLike, name, 0)
                }

                val list = ArrayList<LikeDetailBean>()
                val likeDetail = LikeDetailBean()
                likeDetail.profileImage = PreferenceManager.getStringPreference(context,
                        "userProfileImage")
                likeDetail.userName = PreferenceManager.getStringPreference(context,
                        "displayName")
                likeDetail.userId = PreferenceManager.getIntPreference(context, "userID")
                list.add(likeDetail)
                imageRecycler.adapter = GalleryMemberPhotoAdapter(context, list)
            } else {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.likeDetails!!.isEmpty()) {

                    setLikeText(txtLike, bean.likeDetails!![0].userName, bean.likeCount - 1)
                }
            }
            if (bean.likeDetails != null && !bean.likeDetails!!.isEmpty()) {
                imageRecycler.adapter = GalleryMemberPhotoAdapter(context, bean.likeDetails)
            }
            if (bean.commentList != null && !bean.commentList!!.isEmpty()) {

                // As in the image holder, index 1 goes in the top comment view, index 0 in the
                // second, and only the first two comments are used.
                if (bean.commentList!!.size == 1) {
                    txtCommentMsg.visibility = View.VISIBLE

                    setCommentText(txtCommentMsg, bean.commentList!![0].userName, bean.commentList!![0].commentMsg)
                    txtCommentMsg2.visibility = View.GONE
                } else {
                    txtCommentMsg.visibility = View.VISIBLE

                    setCommentText(txtCommentMsg, bean.commentList!![1].userName, bean.commentList!![1].commentMsg)
                    txtCommentMsg2.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg2, bean.commentList!![0].userName, bean.commentList!![0].commentMsg)

                }
            } else {
                txtCommentMsg.visibility = View.GONE
                txtCommentMsg2.visibility = View.GONE
            }

            txtGalleryDate.text = bean.createdDateTime

            /* following code is for image thumbnail view*/
            frame.setImageView(thumbnail)
            // The first media item's thumbnail goes into the view handed to the player. coverpic
            // is shown while loading and on error, and DiskCacheStrategy.ALL caches both the
            // source and the resized image on disk.
            val options = RequestOptions().placeholder(R.drawable.coverpic)
                    .error(R.drawable.coverpic)
            Glide.with(context)
                    .setDefaultRequestOptions(options)
                    .load(bean.mediaList?.get(0)?.mediaThumbnail!!)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnail)
            // Only the first media item is played. Both its thumbnail and its URL are read with
            // !!, so a video post needs a first item with both set.
            frame.setUrl(bean.mediaList?.get(0)?.mediaUrl!!)


            btnShare.visibility = if (bean.galleryType == 1)
                View.VISIBLE
            else
                View.GONE
            btnMenu.setOnClickListener {
                galleryCallback!!.onMenuClick(adapterPosition)

            }
            image.setOnClickListener {
                galleryCallback!!.onViewProfile(adapterPosition)
            }

            btnLike.setOnClickListener {
                galleryCallback!!.onLikeUnlikeClick(adapterPosition)
            }

            txtLike.setOnClickListener {
                galleryCallback!!.onLikeTextClick(adapterPosition)
            }

            btnComment.setOnClickListener {
                galleryCallback!!.onWriteComment(adapterPosition)
            }

            btnSend.setOnClickListener {
                galleryCallback!!.onPostSend(adapterPosition)
            }
            txtCommentNo.setOnClickListener {
                galleryCallback!!.onComment(adapterPosition)
            }

            txtCommentMsg.setOnClickListener {
                galleryCallback!!.onComment(adapterPosition)
            }
            btnSaved.setOnClickListener {
                galleryCallback!!.onSavePost(adapterPosition)
            }
            btnShare.setOnClickListener {
                if (bean.galleryType == 1)
                    Common().updateSharedCount(bean.galleryId, postType, context)
            }

            commentLay.setOnClickListener {
                galleryCallback!!.onCommentPost(adapterPosition)
            }

            itemView.setOnClickListener { }

            // Every touch on mainLayout goes to the GestureDetector, and its result says whether
            // the event was consumed. The gesture listener answers true to onDown, which keeps the
            // detector receiving the rest of the gesture.
            mainLayout.setOnTouchListener(View.OnTouchListener { _, motionEvent ->
                gestureDetector!!.onTouchEvent(motionEvent)
            })

            // The saved icon is reset on every bind, as in the image holder.
            if (bean.isSave) {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark_selected)
            } else {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark)
            }
        }
    }

    /**
     * Turns raw touches on a video row into a single tap, which calls onClick, or a double tap,
     * which plays the heart animation on fireImg and calls onDoubleTap. adapterPosition is a value
     * captured at bind time, not the holder's live position.
     */
    inner class GestureListener(private val fireImg: ImageView, private val adapterPosition: Int) : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true on the first down is what lets the detector go on to report taps and
         * double taps for this gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Called only after the double-tap timeout passes with no second tap, so a double tap
         * never also sends onClick.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            galleryCallback!!.onClick(adapterPosition)
            return true
        }

        /**
         * Sets the shared flag and then runs the animation and onDoubleTap; galleryCallback is
         * null-checked here rather than dereferenced with !!.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            tapped = true
            if (tapped) {
                AppUtils.animateHeart(fireImg)
                if (galleryCallback != null)
                    galleryCallback!!.onDoubleTap(adapterPosition)
            }
            return true
        }
    }

    /**
     * Contract the host implements to react to taps in the feed. Position arguments are row
     * indexes into the adapter's list, and tag arguments carry the text of the span that was
     * tapped.
     */
    interface GalleryCallback {
        fun onHasgtagClick(tag: String)
        fun onUserNameClick(tag: String)
        fun onDoubleTap(adapterPosition: Int)
        fun onMenuClick(position: Int)
        fun onViewProfile(position: Int)
        fun onLikeUnlikeClick(position: Int)
        fun onLikeTextClick(position: Int)
        /**
         * The only member with a default body, so hosts that ignore row and video taps need not
         * implement it.
         */
        fun onClick(position: Int) {}
        fun onWriteComment(position: Int)
        fun onPostSend(position: Int)
        fun onComment(position: Int)
        fun onCommentPost(adapterPosition: Int)
        fun onSavePost(position: Int)
    }
}
