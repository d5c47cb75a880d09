/*
 * Feeds a RecyclerView with one row per PublicPostBean. Each row is either an image row or a video
 * row, chosen by mediaType, and is filled from the bean's gallery_List. Binding runs from
 * onBindViewHolder to the holder's setMyData, which sets the avatars, caption, like line, up to
 * two comments and the like and save icons, then routes clicks to the optional
 * SingleMediaCallBack. Captions and comments go through getSpans and the two setSpan helpers,
 * which mark #word and @word runs with HashtagColor and CalloutLink spans whose taps also reach
 * the callback. Video rows share the adapter-wide isMute and tapped flags, and a GestureDetector
 * turns double taps on the player area into a heart animation and an onDoubleTap call.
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
import androidx.viewpager.widget.ViewPager
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.videoMaster.MasterExoPlayer
import com.obvaza.android.app.video_call.adapter.OverlapItemDecorator
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import java.util.regex.Pattern

/**
 * Reads postBeans by index on each bind and for the item count, so changes to that list appear
 * once the adapter is notified. The context Activity is used for inflation, resources, preferences
 * and image loading, and fragmentManager is handed to each image row's pager adapter.
 */
class SingleMediaListAdapter(
    val context: Activity,
    private val postBeans: ArrayList<PublicPostBean>,
    private val fragmentManager: FragmentManager,
    private val post:String,
) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemViewType only ever returns one of these two ids, so the else branch in
     * onCreateViewHolder acts as a fallback to the image row.
     */
    private val VIEW_TYPE_VIDEO = 1
    private val VIEW_TYPE_IMAGE = 0
    /**
     * Optional listener. The row click handlers call it with ?. and do nothing while it is null,
     * but hashtagClick and click use !! and throw if a tag is tapped before it is set.
     */
    var mediaCallBack: SingleMediaCallBack? = null
    var tapped = false
    private var tagToBeTaggeds: ArrayList<TagUser>? = null
    /**
     * Passed unchanged to every AlbumMediaViewPageAdapter built in MyViewHolder.
     */
    var SLIDER = 1
    /**
     * Mute state shared by the whole adapter: every VideoHolder bind picks its volume icon from
     * it, and the volume button of any row flips it.
     */
    var isMute: Boolean = true
    /**
     * The viewer's own image, display name and id are read once, when the adapter is built. They
     * are reused for the small own avatar in every row and for hiding the menu on own posts, while
     * the like-line code rereads the same preferences on each bind.
     */
    var myImage= PreferenceManager.getStringPreference(context, "userProfileImage")
    var myDisplayName= PreferenceManager.getStringPreference(context, "displayName")
    var myUserId=PreferenceManager.getIntPreference(context, "userID")

    /**
     * Same effect as assigning mediaCallBack directly; passing null detaches the listener.
     */
    fun setCallBack(callBack: SingleMediaCallBack?) {
        mediaCallBack = callBack
    }


    /**
     * Any mediaType other than "Video", null included, maps to the image row; for example "Gif"
     * gets VIEW_TYPE_IMAGE.
     */
    override fun getItemViewType(position: Int): Int {
        return when (postBeans[position].mediaType) {
            "Image" -> VIEW_TYPE_IMAGE
            "Video" -> VIEW_TYPE_VIDEO
            else -> VIEW_TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_TYPE_IMAGE -> {
                // Here we inflate the corresponding layout of the viewType and return the holder

                val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_list, parent, false)
                MyViewHolder(view)
            }

            // Video rows inflate a separate layout that holds the player, the thumbnail and the
            // volume button.
            VIEW_TYPE_VIDEO -> {
                // Here we inflate the corresponding layout of the viewType and return the holder

                val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_video, parent, false)
                VideoHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.single_gallery_post_list, parent, false)
                MyViewHolder(view)
            }
        }
    }

    /**
     * Both holder types expose setMyData; a holder of any other type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {

            val bean = postBeans[position]
            holder.setMyData(bean)

        } else if (holder is VideoHolder) {
            val bean = postBeans[position]
            holder.setMyData(bean)
        }
    }


    /**
     * Builds "userName  comment" with two spaces between the parts. Hashtag and callout spans are
     * set on the comment alone and keep their place when it is appended. For userName "ana" and
     * commentMsg "hi #sun", the result is "ana  hi #sun", with the name bold and white over 0..3
     * and the hashtag span over 8..12. userName must not be null, or the !! throws.
     */
    private fun setCommentText(txtCommentMsg: TextView, userName: String?, commentMsg: String?) {

        val hashtagSpans = getSpans(commentMsg, '#')
        val calloutSpans = getSpans(commentMsg, '@')

        val commentsContent = SpannableString(commentMsg)
        setSpanComment(commentsContent, hashtagSpans)
        setSpanUname(commentsContent, calloutSpans)


        val commentText = SpannableStringBuilder(userName).append("  ").append(commentsContent)
        commentText.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), 0, userName!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        commentText.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        txtCommentMsg.setText(commentText)


    }


    override fun getItemCount(): Int {
        return if (postBeans.size > 0) postBeans.size else 0
    }


    /**
     * Requests a rebind of every Video row except the one at position, so those rows re-read
     * isMute and redraw their volume icon. With rows Image, Video, Video and position 1, only row
     * 2 is notified.
     */
    fun changeIcon(position: Int) {
        var i = 0
        for (bean in postBeans) {
            if (postBeans != null && postBeans[i].mediaType == "Video" && position != i) {
                notifyItemChanged(i)
            }
            i++
        }
    }

    /**
     * Row for image posts. The media is shown by a ViewPager backed by AlbumMediaViewPageAdapter,
     * while the header, like line, comments and action buttons are filled from the bean's
     * gallery_List.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: SingleMediaListAdapter get() = this@SingleMediaListAdapter
        val like_layout: LinearLayout = itemLayoutView.findViewById(R.id.like_layout)
        val indicatorLay: LinearLayout = itemLayoutView.findViewById(R.id.indicatorLay)
        val image: ImageView = itemLayoutView.findViewById(R.id.image)
        val tvUserName: TextView = itemLayoutView.findViewById(R.id.tvUserName)
        val btnMenu: ImageView = itemLayoutView.findViewById(R.id.btnMenu)

        val viewpager: ViewPager = itemLayoutView.findViewById(R.id.viewpager)
        val txtCount: TextView = itemLayoutView.findViewById(R.id.txtCount)
        val pager_indicator: BubblePageIndicator = itemLayoutView.findViewById(R.id.pager_indicator)
        val btnLike: ImageView = itemLayoutView.findViewById(R.id.btnLike)
        val btnComment: ImageView = itemLayoutView.findViewById(R.id.btnComment)
        val btnSend: ImageView = itemLayoutView.findViewById(R.id.btnSend)
        val btnSaved: ImageView = itemLayoutView.findViewById(R.id.btnSaved)
        val imageRecycler: RecyclerView = itemLayoutView.findViewById(R.id.imageRecycler)
        val txtLike: TextView = itemLayoutView.findViewById(R.id.txtLike)
        val txtCaption: ReadMoreTextView = itemLayoutView.findViewById(R.id.txtCaption)
        val txtCommentNo: TextView = itemLayoutView.findViewById(R.id.txtCommentNo)

        val txtCommentMsg: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg)
        val txtCommentMsg2: TextView = itemLayoutView.findViewById(R.id.txtCommentMsg2)

        val txtGalleryDate: TextView = itemLayoutView.findViewById(R.id.txtGalleryDate)
        val commentLay: LinearLayout = itemLayoutView.findViewById(R.id.commentLay)
        val userImage: ImageView = itemLayoutView.findViewById(R.id.userImage)
        val btnShare: ImageView = itemLayoutView.findViewById(R.id.btnShare)

        init {
            // Horizontal, slightly overlapping row of liker avatars
            imageRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The negative offset taken from _5sdp pulls each avatar over its neighbour. It is
            // added once per holder in init because decorations stack, so adding it on every bind
            // would repeat it.
            imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(context.resources.getDimension(R.dimen._5sdp))))
        }


        /**
         * Rewrites every view it touches on each bind, since holders are recycled across posts.
         * The gallery_List fields isExtremeLike, isLike and isSave are read with !! and must be
         * non-null.
         */
        fun setMyData(bean: PublicPostBean) {


            AppUtils.loadUserImageCircleWithName(context, image, bean.gallery_List?.profileImage, bean.gallery_List?.userName, bean.gallery_List?.userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, userImage, myImage, myDisplayName, myUserId, R.drawable.default_user, R.drawable.default_user)

            // Hides the menu on the viewer's own posts, found by comparing the stored userID with
            // the post owner's userId.
            val isOwnPost = myUserId == bean.gallery_List?.userId
            btnMenu.visibility = if (isOwnPost) View.GONE else View.VISIBLE


            tvUserName.text = bean.gallery_List?.userName

            // Hides the caption when isStrNotNull rejects it; otherwise setTags prefixes it with
            // the owner's name.
            if (!AppUtils.isStrNotNull(bean.gallery_List?.caption)) {
                txtCaption.visibility = View.GONE
            } else {
                txtCaption.visibility = View.VISIBLE
                setTags(txtCaption, bean.gallery_List?.caption, bean.gallery_List?.userName)
            }


            btnSaved.visibility = View.VISIBLE
            btnLike.visibility = View.VISIBLE
            btnComment.visibility = View.VISIBLE
            btnSend.visibility = View.VISIBLE


            // isExtremeLike wins: when it is true the fire icon shows whatever isLike holds,
            // otherwise isLike picks the selected or plain like icon.
            if (!(bean.gallery_List?.isExtremeLike !!)) {
                btnLike.setImageResource(if (bean.gallery_List?.isLike!!) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
            } else {
                btnLike.setImageResource(R.drawable.ic_fire)
            }

            val myName = PreferenceManager.getStringPreference(context, "displayName")

            // Sets the like line from likeCount. At 0 the line is hidden. At 1 it names the first
            // liker, or the viewer's display name (reread from preferences) when likeDetails is
            // empty, and sets a one-avatar row for the viewer. Above 1 it reads "name and N
            // others" with N = likeCount - 1, so 5 likes gives "and 4 others". likeDetails must be
            // non-null whenever likeCount is not 0.
            if (bean.gallery_List?.likeCount == 0) {
                like_layout.visibility = View.GONE
                imageRecycler.visibility = View.GONE
                txtLike.visibility = View.GONE
            } else if (bean.gallery_List?.likeCount == 1) {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.gallery_List?.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.gallery_List?.likeDetails!![0].userName, 0)
                } else {
                    setLikeText(txtLike, myName, 0)

                }
                val likeDetails = ArrayList<LikeDetailBean>()
                val likeDetail = LikeDetailBean()
                likeDetail.profileImage = PreferenceManager.getStringPreference(context, "userProfileImage")
                likeDetail.userName = PreferenceManager.getStringPreference(context, "displayName")
                likeDetail.userId = PreferenceManager.getIntPreference(context, "userID")
                likeDetails.add(likeDetail)
                imageRecycler.setAdapter(GalleryMemberPhotoAdapter(context, likeDetails))
            } else {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.gallery_List?.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.gallery_List?.likeDetails!![0].userName, bean.gallery_List?.likeCount!! - 1)
                }

            }

            // A non-empty likeDetails replaces any avatar adapter set above, so the viewer-only
            // avatar remains only when likeDetails is empty.
            if (bean.gallery_List?.likeDetails != null && !bean.gallery_List?.likeDetails!!.isEmpty()) {
                imageRecycler.setAdapter(GalleryMemberPhotoAdapter(context, bean.gallery_List?.likeDetails))
            }



            // With two or more comments, the upper view shows commentList[1] and the lower one
            // shows commentList[0]; with one comment, only the upper view shows commentList[0].
            // Entries past index 1 are not shown.
            if (bean.gallery_List?.commentList != null && !bean.gallery_List?.commentList!!.isEmpty()) {
                if (bean.gallery_List?.commentList!!.size == 1) {
                    txtCommentMsg.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg, bean.gallery_List?.commentList!![0].userName, bean.gallery_List?.commentList!![0].commentMsg)
                    txtCommentMsg2.visibility = View.GONE
                } else {
                    txtCommentMsg.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg, bean.gallery_List?.commentList!![1].userName, bean.gallery_List?.commentList!![1].commentMsg)
                    txtCommentMsg2.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg2, bean.gallery_List?.commentList!![0].userName, bean.gallery_List?.commentList!![0].commentMsg)

                }
            } else {
                txtCommentMsg.visibility = View.GONE
                txtCommentMsg2.visibility = View.GONE
            }
            txtGalleryDate.text = bean.gallery_List?.createdDateTime

            // The pager gets a one-item list built from the bean's own media fields and its
            // taggedUser. So the WRAP_CONTENT branch below applies and indicatorLay stays hidden.
            indicatorLay.visibility = View.GONE
            val albumDetailBeans = ArrayList<AlbumDetailBean>()
            tagToBeTaggeds = ArrayList()
            val imageId = bean.mediaId.toString()
            val imageUrl = bean.mediaUrl
            val mediaType = bean.mediaType
            val colorCode = bean.colorCode
            val width = bean.mediaWidth
            val height = bean.mediaHeight

            tagToBeTaggeds = bean.taggedUser

            val albumDetailBean = AlbumDetailBean()
            albumDetailBean.imageUrl = imageUrl
            albumDetailBean.imageId = imageId
            albumDetailBean.mediaType = mediaType
            albumDetailBean.width = width
            albumDetailBean.height = height
            albumDetailBean.colorCode = colorCode
            albumDetailBean.tagToBeTaggeds = tagToBeTaggeds
            albumDetailBeans.add(albumDetailBean)


            if (albumDetailBeans.size > 1) {


                val param = viewpager.layoutParams
                param.height = UIUtils.getResources().getDimension(R.dimen._300sdp).toInt()
            } else {

                viewpager.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                viewpager.requestLayout()
            }
            // The pager adapter receives this holder's adapterPosition as it is at bind time,
            // together with SLIDER and the shared fragmentManager.
            val adapter = AlbumMediaViewPageAdapter(context, fragmentManager, albumDetailBeans, SLIDER, adapterPosition)
            viewpager.setAdapter(adapter)
            pager_indicator.setViewPager(viewpager)

            // Each row's pager gets an id equal to the holder position plus one, so row 0 gets 1
            // and rows bound at different positions carry different ids.
            viewpager.setId(position + 1)

            if (albumDetailBeans.size > 1) {
                indicatorLay.visibility = View.VISIBLE
            }

            btnShare.visibility = if (bean.gallery_List?.galleryType == 1) View.VISIBLE else View.GONE

            // Click handlers read adapterPosition when clicked rather than when bound, so they
            // report the row's current position. The comment button, comment count, first comment
            // and comment area all lead to onComment.
            btnMenu.setOnClickListener {
                mediaCallBack?.onMenuClick(adapterPosition)
            }

            image.setOnClickListener {
                mediaCallBack?.onViewProfile(adapterPosition)
            }

            btnLike.setOnClickListener {
                mediaCallBack?.onLikeUnlikeClick(adapterPosition)
            }

            txtLike.setOnClickListener {
                mediaCallBack?.onLikeTextClick(adapterPosition)
            }


            btnComment.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }
            btnSend.setOnClickListener {
                mediaCallBack?.onPostSend(adapterPosition)
            }

            txtCommentNo.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }
            txtCommentMsg.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }


            btnSaved.setOnClickListener {
                mediaCallBack?.onSavePost(adapterPosition)
            }

            // The share link is mediaUrl with user, gallery and post query values appended. For
            // mediaUrl "m", userId 7, galleryId 3 and mediaId 9 it gives
            // "m?user=7&gallery=3&post=9". The share button is visible only when galleryType is 1.
            btnShare.setOnClickListener {
                val shareLink = bean.mediaUrl + "?user=" + bean.gallery_List?.userId + "&gallery=" + bean.gallery_List?.galleryId + "&post=" + bean.mediaId

                AppUtils.shareAndDownloadMedia(context, bean.mediaUrl, shareLink)

            }

            commentLay.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }

            itemView.setOnClickListener {
            }

            // The bookmark icon follows isSave, which must be non-null.
            if (bean.gallery_List?.isSave!!) {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark_selected)
            } else {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark)
            }
        }

    }

    /**
     * Builds "name caption" the same way setCommentText does, but with a single space after the
     * name, then configures the ReadMoreTextView. It sets trim mode 1 with a trim length of 85,
     * the more and less labels from resources, and grayDateBg for the toggle text.
     * LinkMovementMethod is set so that clickable spans in the text receive taps. user_name must
     * not be null.
     */
    private fun setTags(pTextView: ReadMoreTextView, pTagString: String?,user_name:String?) {

        val hashtagSpans = getSpans(pTagString, '#')
        val calloutSpans = getSpans(pTagString, '@')

        val commentsContent = SpannableString(pTagString)
        setSpanComment(commentsContent, hashtagSpans)
        setSpanUname(commentsContent, calloutSpans)
        val commentText = SpannableStringBuilder(user_name).append(" ").append(commentsContent)
        commentText.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), 0, user_name!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        commentText.setSpan(StyleSpan(Typeface.BOLD), 0, user_name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        pTextView.setMovementMethod(LinkMovementMethod.getInstance())
        pTextView.setTrimCollapsedText(context.resources.getString(R.string.more))
        pTextView.setTrimExpandedText(context.resources.getString(R.string.less))
        pTextView.setTrimMode(1)
        pTextView.setTrimLength(85)
        pTextView.setColorClickableText(context.resources.getColor(R.color.grayDateBg))

        pTextView.text = commentText

    }



    /**
     * Row for video posts: a MasterExoPlayer frame with a Glide-loaded thumbnail, a volume toggle
     * tied to isMute, and a double-tap detector over mainLayout. The rest of the row is filled
     * with the same rules as MyViewHolder.
     */
    inner class VideoHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: SingleMediaListAdapter get() = this@SingleMediaListAdapter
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
        var mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var frame: MasterExoPlayer = itemLayoutView.findViewById(R.id.frame)
        var ivVolume: ImageView = itemLayoutView.findViewById(R.id.ivVolume)
        /**
         * Rebuilt on every bind so its listener holds the current fireImg and position. The touch
         * listener reads it with !!, which requires setMyData to have run first.
         */
        var gestureDetector: GestureDetector? = null

        init {
            // Horizontal, slightly overlapping row of liker avatars
            imageRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(context.resources.getDimension(R.dimen._5sdp))))
        }




        fun setMyData(bean: PublicPostBean) {
            mainLayout.visibility = View.VISIBLE

            // GestureListener captures adapterPosition at bind time, unlike the click handlers,
            // which read it on each click.
            gestureDetector = GestureDetector(context, GestureListener(fireImg, adapterPosition))

            val isOwnPost = myUserId == bean.gallery_List?.userId
            btnMenu.visibility = if (isOwnPost) View.GONE else View.VISIBLE


            // The icon shows the shared isMute value at bind time; changeIcon triggers this rebind
            // for the other video rows.
            if (isMute) {
                ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
            } else {
                ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
            }



            // The empty click listener makes mainLayout clickable, so it takes the down event and
            // receives the rest of each touch sequence. The touch listener below feeds those
            // events to the gesture detector.
            mainLayout.setOnClickListener {
            }

            // isMute is adapter-wide; toggling here sets this row's player and swaps its icon, and
            // other bound rows show the new state after they are rebound.
            ivVolume.setOnClickListener {
                isMute = !isMute
                frame.isMute = isMute
                ivVolume.setImageResource(if (isMute) R.drawable.ic_volume_off_grey_24dp else R.drawable.ic_volume_up_grey_24dp)
            }


            AppUtils.loadUserImageCircleWithName(context, image, bean.gallery_List?.profileImage, bean.gallery_List?.userName, bean.gallery_List?.userId, R.drawable.default_user, R.drawable.default_user)
            AppUtils.loadUserImageCircleWithName(context, userImage, myImage, myDisplayName, myUserId, R.drawable.default_user, R.drawable.default_user)

            tvUserName.text = bean.gallery_List?.userName



            if (!AppUtils.isStrNotNull(bean.gallery_List?.caption)) {
                txtCaption.visibility = View.GONE
            } else {
                txtCaption.visibility = View.VISIBLE
                setTags(txtCaption, bean.gallery_List?.caption, bean.gallery_List?.userName)
            }


            btnSaved.visibility = View.VISIBLE
            btnLike.visibility = View.VISIBLE
            btnComment.visibility = View.VISIBLE
            btnSend.visibility = View.VISIBLE


            // Same icon precedence as the image row: isExtremeLike first, then isLike.
            if (!(bean.gallery_List?.isExtremeLike!!)) {
                btnLike.setImageResource(if (bean.gallery_List?.isLike!!) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
            } else {
                btnLike.setImageResource(R.drawable.ic_fire)
            }

            val myName = PreferenceManager.getStringPreference(context, "displayName")

            // Same like-line rules as MyViewHolder.setMyData, including rereading the display name
            // and the avatar replacement that follows.
            if (bean.gallery_List?.likeCount == 0) {
                like_layout.visibility = View.GONE
                imageRecycler.visibility = View.GONE
                txtLike.visibility = View.GONE
            } else if (bean.gallery_List?.likeCount == 1) {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.gallery_List?.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.gallery_List?.likeDetails!![0].userName, 0)
                } else {
                    setLikeText(txtLike, myName, 0)

                }
                val likeDetails = ArrayList<LikeDetailBean>()
                val likeDetail = LikeDetailBean()
                likeDetail.profileImage = PreferenceManager.getStringPreference(context, "userProfileImage")
                likeDetail.userName = PreferenceManager.getStringPreference(context, "displayName")
                likeDetail.userId = PreferenceManager.getIntPreference(context, "userID")
                likeDetails.add(likeDetail)
                imageRecycler.setAdapter(GalleryMemberPhotoAdapter(context, likeDetails))
            } else {
                like_layout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.gallery_List?.likeDetails!!.isEmpty()) {
                    setLikeText(txtLike, bean.gallery_List?.likeDetails!![0].userName, bean.gallery_List?.likeCount!! - 1)
                }

            }

            if (bean.gallery_List?.likeDetails != null && !bean.gallery_List?.likeDetails!!.isEmpty()) {
                imageRecycler.setAdapter(GalleryMemberPhotoAdapter(context, bean.gallery_List?.likeDetails))
            }



            // Same comment order as the image row: commentList[1] on the upper view,
            // commentList[0] on the lower one.
            if (bean.gallery_List?.commentList != null && !bean.gallery_List?.commentList!!.isEmpty()) {
                if (bean.gallery_List?.commentList!!.size == 1) {
                    txtCommentMsg.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg, bean.gallery_List?.commentList!![0].userName, bean.gallery_List?.commentList!![0].commentMsg)
                    txtCommentMsg2.visibility = View.GONE
                } else {
                    txtCommentMsg.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg, bean.gallery_List?.commentList!![1].userName, bean.gallery_List?.commentList!![1].commentMsg)
                    txtCommentMsg2.visibility = View.VISIBLE
                    setCommentText(txtCommentMsg2, bean.gallery_List?.commentList!![0].userName, bean.gallery_List?.commentList!![0].commentMsg)

                }
            } else {
                txtCommentMsg.visibility = View.GONE
                txtCommentMsg2.visibility = View.GONE
            }
            txtGalleryDate.text = bean.gallery_List?.createdDateTime


            // The thumbnail view is handed to the player before loading. The video URL and
            // thumbnail come from the first gallery_List.mediaList entry rather than from
            // bean.mediaUrl, and a missing entry or null URL throws through !!. Glide shows
            // coverpic while loading and on error, and caches both the source and the transformed
            // image on disk.
            frame.setImageView(thumbnail)
            Glide.with(context).setDefaultRequestOptions(
                    RequestOptions().placeholder(R.drawable.coverpic).error(R.drawable.coverpic))
                    .load(bean.gallery_List?.mediaList?.get(0)?.mediaThumbnail!!)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail)
            frame.setUrl(bean.gallery_List?.mediaList?.get(0)?.mediaUrl!!)


            btnShare.visibility = if (bean.gallery_List?.galleryType == 1) View.VISIBLE else View.GONE

            btnMenu.setOnClickListener {
                mediaCallBack?.onMenuClick(adapterPosition)
            }

            image.setOnClickListener {
                mediaCallBack?.onViewProfile(adapterPosition)
            }

            btnLike.setOnClickListener {
                mediaCallBack?.onLikeUnlikeClick(adapterPosition)
            }

            txtLike.setOnClickListener {
                mediaCallBack?.onLikeTextClick(adapterPosition)
            }


            btnComment.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }
            btnSend.setOnClickListener {
                mediaCallBack?.onPostSend(adapterPosition)
            }

            txtCommentNo.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }
            txtCommentMsg.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }


            btnSaved.setOnClickListener {
                mediaCallBack?.onSavePost(adapterPosition)
            }

            btnShare.setOnClickListener {


                val shareLink = bean.mediaUrl + "?user=" + bean.gallery_List?.userId + "&gallery=" + bean.gallery_List?.galleryId + "&post=" + bean.mediaId

                AppUtils.shareAndDownloadMedia(context, bean.mediaUrl, shareLink)

            }

            commentLay.setOnClickListener {
                mediaCallBack?.onComment(adapterPosition)
            }

            itemView.setOnClickListener {
            }

            // Every touch is passed to the detector, and false is returned so that mainLayout's
            // own touch handling still runs.
            mainLayout.setOnTouchListener { v, event ->

                gestureDetector!!.onTouchEvent(event)
                false
            }

            if (bean.gallery_List?.isSave!!) {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark_selected)
            } else {
                btnSaved.setImageResource(R.drawable.nw_ic_bookmark)
            }


        }


    }

    /**
     * Built on each video bind with that row's fire image and its bind-time position; onDown
     * returns true for every press.
     */
    inner class GestureListener(private val fireImg: ImageView,private val adapterPosition: Int) : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // tapped is shared by the whole adapter and set by every double tap, so each double
            // tap animates and reports onDoubleTap.
            tapped = true
            if (tapped) {
                AppUtils.animateHeart(fireImg)
                if (mediaCallBack != null)
                    mediaCallBack!!.onDoubleTap(adapterPosition)
            }
            return true
        }



    }


    /**
     * Builds the like line. For num 0 it is liked_by, two spaces and userName, with white bold
     * from liked_by.length + 1 to the end, which covers the second space and the name. For num
     * above 0, the name span starts at liked_by.length + 2; then " and N others" is appended and
     * its last postfix.length characters are styled too. With num 4, postfix "4 others" has 8
     * characters, so the last 8 become bold and white.
     */
    private fun setLikeText(txtLike: TextView, userName: String?, num: Int) {

        val liked_by = context.getString(R.string.liked_by)

        val likeText: SpannableStringBuilder
        if (num == 0) {
            likeText = SpannableStringBuilder(liked_by).append("  ").append(userName)
            likeText.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), liked_by.length + 1, likeText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            likeText.setSpan(StyleSpan(Typeface.BOLD), liked_by.length + 1, likeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val postfix = StringBuilder(num.toString())
            postfix.append(" others")
            likeText = SpannableStringBuilder(liked_by)
                    .append("  ").append(userName)

            likeText.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), liked_by.length + 2, likeText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            likeText.setSpan(StyleSpan(Typeface.BOLD), liked_by.length + 2, likeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            likeText.append(" and ").append(postfix)
            likeText.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), likeText.length - postfix.length, likeText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            likeText.setSpan(StyleSpan(Typeface.BOLD), likeText.length - postfix.length, likeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        txtLike.text = likeText
    }

    /**
     * Returns the start and exclusive end offsets of each run made of the prefix followed by one
     * or more letters, digits or underscores. For "#a b #c_1!" and '#', it gives [0,2] and [5,9].
     * A lone prefix with no word character after it is skipped.
     */
    fun getSpans(body: String?, prefix: Char): ArrayList<IntArray> {
        val positions = ArrayList<IntArray>()
        val matcher = Pattern.compile(prefix + "\\w+").matcher(body)
        // Check all occurrences
        while (matcher.find()) {
            val pos = intArrayOf(matcher.start(), matcher.end())
            positions.add(pos)
        }
        return positions
    }

    /**
     * Puts a HashtagColor span over each range from getSpans, with all spans sharing the one
     * hashtagClick handler and span flags 0.
     */
    private fun setSpanComment(commentsContent: SpannableString, hashtagSpans: ArrayList<IntArray>) {
        var span: IntArray
        var start: Int
        var end: Int

        // Loop and color spans
        var i = 0
        val len = hashtagSpans.size
        while (i < len) {
            span = hashtagSpans[i]
            start = span[0]
            end = span[1]

            commentsContent.setSpan(HashtagColor(context, hashtagClick), start, end, 0)
            i++
        }
    }

    /**
     * Works like setSpanComment for the @ ranges, using CalloutLink with the shared click handler.
     */
    private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
        var span: IntArray
        var start: Int
        var end: Int

        // Loop and color spans
        var i = 0
        val len = calloutSpans.size
        while (i < len) {
            span = calloutSpans[i]
            start = span[0]
            end = span[1]

            commentsUname.setSpan(CalloutLink(context, click), start, end, 0)
            i++
        }
    }

     /**
      * Forwards hashtag taps to mediaCallBack through !!, so a tap made while no callback is set
      * throws.
      */
     var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(s: String) {
            mediaCallBack!!.onHasgtagClick(s)
        }
    }

     /**
      * Forwards callout taps to mediaCallBack through !!, so a tap made while no callback is set
      * throws.
      */
     var click: CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(s: String) {
            mediaCallBack!!.onUserNameClick(s)
        }
    }

    /**
     * Listener implemented by the host. Position arguments are the holder's adapterPosition, and
     * the two String methods receive whatever HashtagColor and CalloutLink pass to their handlers.
     */
    interface SingleMediaCallBack {
         fun onMenuClick(position: Int)
         fun onDoubleTap(position: Int)
         fun onUserNameClick(theWord: String)
         fun onHasgtagClick(theWord: String)
         fun onViewProfile(position: Int)
         fun onLikeUnlikeClick(position: Int)
         fun onLikeTextClick(position: Int)
         fun onComment(position: Int)
         fun onPostSend(position: Int)
         fun onSavePost(position: Int)
         fun onWriteComment(position: Int)
         fun onCommentPost(position: Int)

    }
}
