/*
 * Turns search results into gallery post rows and chooses each row's holder by the type of its
 * first media item; binding is delegated to the holder's setMyData. PostHolder fills the parts
 * both row kinds share: the poster and viewer avatars, the caption and up to two comments with
 * tappable #tag and @name spans, the like summary with liker avatars, and a row tap that opens the
 * post detail screen. MyViewHolder then pages through every media item, while VideoHolder plays
 * only the first one, adds single and double tap gestures, and shows a volume icon taken from the
 * shared isMute flag.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Intent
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
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.ui.adapter.AlbumMediaViewPageAdapter
import com.obvaza.android.app.ui.adapter.GalleryMemberPhotoAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.WrapContentHeightViewPager
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.videoMaster.MasterExoPlayer
import com.obvaza.android.app.video_call.adapter.OverlapItemDecorator
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import java.util.regex.Pattern

/**
 * Gallery posts found by search, shown like the gallery feed (GalleryListAdapter): rows whose
 * first media is a "Video" use VideoHolder, the others MyViewHolder. The row clicks go through
 * the MyViewHolder* / Video* listeners of this package to galleryCallback.
 */
class SearchGalleryModuleAdapter(
    val context: Activity,
    private val beanArrayList: ArrayList<SearchGalleryListBean>,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The span click objects read this field when tapped, not when built, so a callback set after
     * binding is still reached. While it is null, those taps are ignored.
     */
    var galleryCallback: GalleryCallback? = null
    /**
     * Shared by all video rows: each VideoHolder picks its volume icon from this flag when bound,
     * and changeIcon rebinds the other video rows so they pick it up again.
     */
    var isMute = true
    /**
     * These three values are read once when the adapter is built and are used for the viewer
     * avatar shown on every row and as the fallback liker name.
     */
    private val myImage = PreferenceManager.getStringPreference(context, "userProfileImage")
    private val myDisplayName = PreferenceManager.getStringPreference(context, "displayName")
    private val myUserId = PreferenceManager.getIntPreference(context, "userID")

    fun setCallBack(callBack: GalleryCallback) {
        galleryCallback = callBack
    }

    /**
     * This is true only when the list is non-null and non-empty and its first entry's mediaType
     * equals "Video" exactly, so a mixed post is classed by its first item.
     */
    private fun isVideo(position: Int) = beanArrayList[position].searchMediaList?.firstOrNull()?.mediaType == "Video"

    override fun getItemViewType(position: Int): Int = if (isVideo(position)) VIEW_TYPE_VIDEO else VIEW_TYPE_IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == VIEW_TYPE_VIDEO) VideoHolder(inflater.inflate(R.layout.single_gallery_post_video, parent, false))
        else MyViewHolder(inflater.inflate(R.layout.single_gallery_post_list, parent, false))
    }

    /**
     * Both holder types extend PostHolder, so the cast holds for every view type this adapter
     * creates. setMyData then dispatches to the image or video override.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PostHolder).setMyData(beanArrayList[position])
    }

    override fun getItemCount(): Int = beanArrayList.size

    /**
     * Rebinds every other video row so its volume icon follows the shared mute flag.
     */
    fun changeIcon(position: Int) {
        // Rows that are not videos and the row at position are skipped. For example, with videos
        // at 0, 2 and 5 and position 2, only rows 0 and 5 are rebound.
        for (i in beanArrayList.indices) if (i != position && isVideo(i)) notifyItemChanged(i)
    }

    private fun spans(body: String, prefix: Char): List<IntArray> {
        val matcher = Pattern.compile(prefix + "\\w+").matcher(body)
        val tags = ArrayList<IntArray>()
        while (matcher.find()) tags.add(intArrayOf(matcher.start(), matcher.end()))
        return tags
    }

    /**
     * "name text" with the name bold and white and #tags / @names clickable.
     */
    private fun nameAndText(userName: String, text: String): SpannableStringBuilder {
        // Tag spans are set on the text alone, and append copies them into the result after
        // userName and a space, so their offsets shift by userName.length + 1. With the name
        // "ann", a tag at [3, 11] ends up at [7, 15].
        val body = SpannableString(text)
        for (t in spans(text, '#')) body.setSpan(HashtagColor(context, hashtagClick), t[0], t[1], 0)
        for (t in spans(text, '@')) body.setSpan(CalloutLink(context, click), t[0], t[1], 0)
        val result = SpannableStringBuilder(userName).append(" ").append(body)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the white bold style from spreading to text inserted at
        // the edges of the name.
        result.setSpan(ForegroundColorSpan(Color.WHITE), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }

    /**
     * Built once with the adapter and shared by every caption and comment span. It is initialised
     * before any binding, even though it is declared after nameAndText.
     */
    private val hashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(hashtag: String) {
            galleryCallback?.onHasgtagClick(hashtag)
        }
    }

    private val click = CalloutLink.Click { userName -> galleryCallback?.onUserNameClick(userName) }

    /**
     * Views and binding shared by image and video rows.
     */
    abstract inner class PostHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * Lets code that is handed only this holder, such as the listeners built in setMyData,
         * reach the adapter's galleryCallback and isMute.
         */
        val adapter: SearchGalleryModuleAdapter = this@SearchGalleryModuleAdapter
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

        /**
         * Runs once per holder rather than on each bind, since each addItemDecoration call would
         * stack another decoration.
         */
        init {
            imageRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(context.resources.getDimension(R.dimen._5sdp))))
        }

        /**
         * Subclasses call this first and then bind their media and their own listeners.
         */
        open fun setMyData(bean: SearchGalleryListBean) {
            AppUtils.loadUserImageCircleWithName(context, image, bean.profileImage, bean.userName, bean.userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, userImage, myImage, myDisplayName, myUserId, R.drawable.default_user, R.drawable.default_user)
            tvUserName.text = bean.userName
            // The caption text is set even when the caption is hidden. LinkMovementMethod is what
            // lets its tag spans respond to taps.
            txtCaption.visibility = if (AppUtils.isStrNotNull(bean.caption)) View.VISIBLE else View.GONE
            txtCaption.movementMethod = LinkMovementMethod.getInstance()
            txtCaption.text = nameAndText(bean.userName, bean.caption)
            // An extreme like takes precedence: when isExtremeLike is true, the fire icon shows
            // whatever isLike is.
            btnLike.setImageResource(if (bean.isExtremeLike) R.drawable.ic_fire else if (bean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
            btnSaved.setImageResource(if (bean.isSave) R.drawable.nw_ic_bookmark_selected else R.drawable.nw_ic_bookmark)
            // The share button appears only for galleryType 1.
            btnShare.visibility = if (bean.galleryType == 1) View.VISIBLE else View.GONE
            val likers = bean.likeDetails.orEmpty()
            like_layout.visibility = if (bean.likeCount > 0) View.VISIBLE else View.GONE
            // The liker avatars and the like text follow the like row, so all three hide together
            // when likeCount is 0 or less.
            imageRecycler.visibility = like_layout.visibility
            txtLike.visibility = like_layout.visibility
            // When likeCount is 0, the text and avatar adapter left from a recycled row stay set
            // but hidden.
            if (bean.likeCount > 0) {
                // If no liker details came back, the viewer's own display name is used.
                val name = likers.firstOrNull()?.userName ?: myDisplayName
                // With likeCount 3 and first liker "ann", the text is liked_by, two spaces, then
                // "ann and 2 others". With likeCount 1, the suffix is dropped.
                val others = bean.likeCount - 1
                txtLike.text = context.getString(R.string.liked_by) + "  " + name + if (others > 0) " and $others others" else ""
                // Each liker is copied into a LikeDetailBean, the element type this photo adapter
                // is given.
                imageRecycler.adapter = GalleryMemberPhotoAdapter(context, ArrayList(likers.map {
                    LikeDetailBean().apply { userId = it.userId; userName = it.userName; profileImage = it.profileImage }
                }))
            }
            val comments = bean.commentList.orEmpty()
            txtCommentMsg.visibility = if (comments.isNotEmpty()) View.VISIBLE else View.GONE
            txtCommentMsg2.visibility = if (comments.size > 1) View.VISIBLE else View.GONE
            txtCommentMsg.movementMethod = LinkMovementMethod.getInstance()
            txtCommentMsg2.movementMethod = LinkMovementMethod.getInstance()
            // txtCommentMsg shows the last comment, and txtCommentMsg2 shows the first one only
            // when there are two or more. With comments [a, b, c], c and a are shown and b is not.
            if (comments.isNotEmpty()) txtCommentMsg.text = nameAndText(comments.last().userName, comments.last().commentMsg)
            if (comments.size > 1) txtCommentMsg2.text = nameAndText(comments[0].userName, comments[0].commentMsg)
            txtGalleryDate.text = bean.createdDateTime
            // The ids are sent as String extras by concatenating them with an empty string.
            itemView.setOnClickListener {
                context.startActivity(Intent(context, SingleGalleryDetailActivity::class.java)
                    .putExtra("GalleryId", "" + bean.galleryId).putExtra("UserId", "" + bean.userId))
            }
        }
    }

    inner class MyViewHolder(itemLayoutView: View) : PostHolder(itemLayoutView) {
        val indicatorLay: LinearLayout = itemLayoutView.findViewById(R.id.indicatorLay)
        val viewpager: WrapContentHeightViewPager = itemLayoutView.findViewById(R.id.viewpager)
        val pager_indicator: BubblePageIndicator = itemLayoutView.findViewById(R.id.pager_indicator)

        override fun setMyData(bean: SearchGalleryListBean) {
            super.setMyData(bean)
            val images = ArrayList<AlbumDetailBean>()
            // Every media item, image or video, becomes one page, and its tagged users become
            // TagUser entries. A null taggedUser list gives an empty tag list.
            for (media in bean.searchMediaList.orEmpty()) {
                images.add(AlbumDetailBean().apply {
                    imageUrl = media.mediaUrl
                    imageId = media.mediaId.toString()
                    mediaType = media.mediaType
                    width = media.mediaWidth
                    height = media.mediaHeight
                    colorCode = media.colorCode
                    tagToBeTaggeds = ArrayList(media.taggedUser.orEmpty().map { t ->
                        TagUser().apply {
                            tagId = t.tagId; userId = t.userId; userName = t.userName; userProfileImage = t.userProfileImage
                            positionX = t.positionX; positionY = t.positionY; width = t.width; height = t.height
                        }
                    })
                })
            }
            // Albums of two or more pages get a fixed _300sdp height, while single items wrap
            // their content. The layout params are changed in place, so requestLayout is needed.
            viewpager.layoutParams.height = if (images.size > 1) context.resources.getDimension(R.dimen._300sdp).toInt() else LinearLayout.LayoutParams.WRAP_CONTENT
            viewpager.requestLayout()
            // Position + 1 gives each bound pager a different positive id; row 0 gets 1.
            viewpager.id = adapterPosition + 1
            viewpager.adapter = AlbumMediaViewPageAdapter(context, fragmentManager, images, 1, adapterPosition)
            pager_indicator.setViewPager(viewpager)
            // The indicator shows only when there is more than one page to swipe through.
            indicatorLay.visibility = if (images.size > 1) View.VISIBLE else View.GONE
            btnMenu.setOnClickListener(MyViewHolderMenuClickListener(this))
            image.setOnClickListener(MyViewHolderViewProfileClickListener(this))
            btnLike.setOnClickListener(MyViewHolderLikeUnlikeClickListener(this))
            txtLike.setOnClickListener(MyViewHolderLikeTextClickListener(this))
            btnComment.setOnClickListener(MyViewHolderWriteCommentClickListener(this))
            btnSend.setOnClickListener(MyViewHolderPostSendClickListener(this))
            txtCommentNo.setOnClickListener(MyViewHolderCommentClickListener(this))
            txtCommentMsg.setOnClickListener(MyViewHolderCommentIconClickListener(this))
            btnSaved.setOnClickListener(MyViewHolderSavePostClickListener(this))
            // Share is the only listener given the bean as well as the holder.
            btnShare.setOnClickListener(MyViewHolderShareClickListener(this, bean))
            commentLay.setOnClickListener(MyViewHolderCommentPostClickListener(this))
        }
    }

    inner class VideoHolder(itemLayoutView: View) : PostHolder(itemLayoutView) {
        val thumbnail: ImageView = itemLayoutView.findViewById(R.id.imageShow)
        val fireImg: ImageView = itemLayoutView.findViewById(R.id.fireImg)
        val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.mainLayout)
        val frame: MasterExoPlayer = itemLayoutView.findViewById(R.id.frame)
        val ivVolume: ImageView = itemLayoutView.findViewById(R.id.ivVolume)
        var gestureDetector: GestureDetector? = null

        override fun setMyData(bean: SearchGalleryListBean) {
            super.setMyData(bean)
            // A new detector is made on every bind. onDown returns true so the detector receives
            // the rest of the gesture. A single tap is reported only once it cannot become a
            // double tap, and a double tap animates fireImg before calling back.
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    galleryCallback?.onClick(adapterPosition)
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    AppUtils.animateHeart(fireImg)
                    galleryCallback?.onDoubleTap(adapterPosition)
                    return true
                }
            })
            // The icon reflects the shared isMute flag at bind time, which is why changeIcon
            // rebinds the other video rows.
            ivVolume.setImageResource(if (isMute) R.drawable.ic_volume_off_grey_24dp else R.drawable.ic_volume_up_grey_24dp)
            // The !! holds because this holder is only created for rows whose first media is a
            // Video, which needs a non-empty list.
            val media = bean.searchMediaList!![0]
            frame.setImageView(thumbnail)
            // Glide shows coverpic while the thumbnail loads and when loading fails.
            Glide.with(context).load(media.mediaThumbnail).placeholder(R.drawable.coverpic).error(R.drawable.coverpic).into(thumbnail)
            frame.setUrl(media.mediaUrl)
            mainLayout.setOnTouchListener(VideoHolderTouchListener(this))
            ivVolume.setOnClickListener(VideoHolderMuteIconClickListener(this))
            btnMenu.setOnClickListener(VideoHolderMenuClickListener(this))
            image.setOnClickListener(VideoHolderViewProfileClickListener(this))
            btnLike.setOnClickListener(VideoLikeUnlikeClickListener(this))
            txtLike.setOnClickListener(VideoLikeTextClickListener(this))
            btnComment.setOnClickListener(VideoWriteCommentClickListener(this))
            btnSend.setOnClickListener(VideoPostSendClickListener(this))
            txtCommentNo.setOnClickListener(VideoHolderCommentClickListener(this))
            txtCommentMsg.setOnClickListener(VideoCommentClickListener(this))
            btnSaved.setOnClickListener(VideoHolderSavePostClickListener(this))
            btnShare.setOnClickListener(VideoHolderShareClickListener(this, bean))
            commentLay.setOnClickListener(VideoHolderCommentPostClickListener(this))
        }
    }

    /**
     * Positions passed here come from adapterPosition at the moment of the tap or gesture.
     */
    interface GalleryCallback {
        fun onHasgtagClick(tag: String)
        fun onUserNameClick(tag: String)
        fun onDoubleTap(position: Int)
        fun onMenuClick(position: Int)
        fun onViewProfile(position: Int)
        fun onLikeUnlikeClick(position: Int)
        fun onLikeTextClick(position: Int)
        /**
         * The default does nothing, so implementers need to override it only to react to single
         * taps on video rows.
         */
        fun onClick(position: Int) {}
        fun onWriteComment(position: Int)
        fun onPostSend(position: Int)
        fun onComment(position: Int)
        fun onCommentPost(position: Int)
        fun onSavePost(position: Int)
    }

    companion object {
        /**
         * The values only need to differ: getItemViewType produces them and onCreateViewHolder
         * branches on them.
         */
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_VIDEO = 1
    }
}
