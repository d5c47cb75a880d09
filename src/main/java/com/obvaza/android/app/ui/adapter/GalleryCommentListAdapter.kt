/*
 * Binds a list of gallery comments to RecyclerView rows, each showing an avatar, the display name
 * followed by the comment with clickable hashtag and @mention spans, a time, a like count, action
 * buttons and a nested list of replies. Row taps, span taps and reply-adapter events are all
 * forwarded to one CommentCallback supplied through setCallBack. The isFriendGallery flag and the
 * postType set through setPostType decide which controls are shown on each bind. The span handlers
 * dereference the callback with !!, so setCallBack must run before any hashtag or name can be
 * tapped.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.CommentListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor

import java.util.regex.Pattern

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so changes to that list
 * show up only after the caller notifies the adapter.
 */
class GalleryCommentListAdapter(activity: Activity, list: ArrayList<CommentListBean>, private val isFriendGallery: Boolean) :
        RecyclerView.Adapter<GalleryCommentListAdapter.MyViewHolder>() {
    private val context: Context = activity
    private val commentListBeans: ArrayList<CommentListBean> = list
    /**
     * Stays null until setCallBack is called. Button listeners check it for null first, but the
     * span and reply-name handlers below do not.
     */
    private var commentCallback: CommentCallback? = null
    /**
     * Compared without case against "saved" and "Archive". A null value matches neither.
     */
    private var postType: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.single_gallery_comment, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * A single instance is shared by every HashtagColor span that setSpanComment creates, and it
     * passes the tapped word on to the callback.
     */
    var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
        override fun onHAshtag(s: String) {
            commentCallback!!.onHasgtagClick(s)
        }
    }

    var click: com.obvaza.android.app.utils.widget.hasthtag.CalloutLink.Click = object : CalloutLink.Click {
        override fun onUserName(s: String) {
            commentCallback!!.onUserNameClick(s)
        }
    }

    fun setPostType(post: String?) {
        this.postType = post
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val mainBean: CommentListBean = commentListBeans[position]
        AppUtils.loadUserImageCircleWithName(context, holder.image, mainBean.profileImage, mainBean.displayName, mainBean.userId, R.drawable.default_user, R.drawable.default_user)
        setCommentText(holder.txtComment, mainBean.displayName, mainBean.commentMsg)

        holder.txtCommentTime.text = mainBean.commentDateAndTime
        // Delete shows for any comment in the user's own gallery unless postType is "saved".
        // Otherwise it shows only on comments whose userId equals the stored "userID" preference.
        // For example, in a friend's gallery a comment by user 5 shows delete only if the stored
        // id is also 5.
        if (!isFriendGallery && !postType.equals("saved", ignoreCase = true)) {
            holder.btnDelete.visibility = View.VISIBLE
        } else if (mainBean.userId == PreferenceManager.getIntPreference(context, "userID")) {
            holder.btnDelete.visibility = View.VISIBLE
        } else
            holder.btnDelete.visibility = View.GONE

        // A commentId of 0 hides delete, like and reply and greys the text. This overrides the
        // delete visibility set above. In the other case like, reply and the holder's original
        // text colours are restored.
        if (mainBean.commentId == 0) {
            holder.btnDelete.visibility = View.GONE
            holder.btnCommentLike.visibility = View.GONE
            holder.btnReply.visibility = View.GONE
            holder.txtCommentTime.setTextColor(context.resources.getColor(R.color.floatLabelColor))
            holder.txtComment.setTextColor(context.resources.getColor(R.color.floatLabelColor))
        } else {
            holder.btnCommentLike.visibility = View.VISIBLE
            holder.btnReply.visibility = View.VISIBLE
            holder.txtCommentTime.setTextColor(holder.defaultTimeColors)
            holder.txtComment.setTextColor(holder.defaultCommentColors)
        }

        // A count of 1 gives "1 Like" and a count of 3 gives "3 Likes". A count of 0 hides the
        // label.
        if (mainBean.totalCommentLikeCount > 0) {
            val likeText: String = if (mainBean.totalCommentLikeCount > 1) " Likes" else " Like"
            holder.txtLIkeCommentNo.text = mainBean.totalCommentLikeCount.toString() + likeText
            holder.txtLIkeCommentNo.visibility = View.VISIBLE
        } else holder.txtLIkeCommentNo.visibility = View.GONE

        // This only ever hides the like layout; no branch here sets it back to visible.
        if (postType.equals("Archive", ignoreCase = true)) {
            holder.commentLikeLay.visibility = View.GONE
        }

        holder.btnCommentLike.setImageResource(if (mainBean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)

        // A new reply adapter is built on every bind. It gets the row's adapterPosition, and the
        // relay callback is attached to it, so reply events reach this adapter's callback.
        if (mainBean.replyList != null && !mainBean.replyList.isEmpty()) {
            val replyCommentListAdapter = ReplyCommentListAdapter(context, mainBean.replyList, holder.adapterPosition)
            holder.replyList.adapter = replyCommentListAdapter
            replyCommentListAdapter.setCallBack(callback)
            replyCommentListAdapter.setData(postType, isFriendGallery)
        }

        // With no replies the toggle and list are hidden. With two or more, the bean's isReply
        // flag picks expanded or collapsed. With exactly one, the list is always shown expanded.
        if (mainBean.replyList == null || mainBean.replyList.isEmpty()) {
            holder.txtViewReply.visibility = View.GONE
            holder.replyList.visibility = View.GONE
        } else if (mainBean.replyList != null && mainBean.replyList.size >= 2) {
            if (mainBean.isReply) {
                holder.txtViewReply.text = context.getString(R.string.hideReply)
                holder.txtViewReply.visibility = View.VISIBLE
                holder.replyList.visibility = View.VISIBLE
            } else {
                holder.txtViewReply.text = context.getString(R.string.viewReply)
                holder.replyList.visibility = View.GONE
                holder.txtViewReply.visibility = View.VISIBLE
            }
        } else {
            holder.txtViewReply.text = context.getString(R.string.hideReply)
            holder.txtViewReply.visibility = View.VISIBLE
            holder.replyList.visibility = View.VISIBLE
        }
        // Recomputes the label from the list's actual visibility, so the text always matches what
        // is on screen whichever branch ran.
        holder.txtViewReply.text = if (holder.replyList.visibility == View.VISIBLE) context.getString(R.string.hideReply) else context.getString(R.string.viewReply)
        // Each listener captures the position passed to this bind and reports that value when
        // tapped.
        holder.btnCommentLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.preventTwoClick(v!!)
                if (commentCallback != null)
                    commentCallback!!.OnCommentLike(position)
            }
        })
        // Toggles only the views and leaves mainBean.isReply unchanged, so the next bind of this
        // row falls back to the rule above.
        holder.txtViewReply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.preventTwoClick(v!!)
                if (holder.replyList.visibility == View.VISIBLE) {
                    holder.txtViewReply.text = context.getString(R.string.viewReply)
                    holder.replyList.visibility = View.GONE
                } else {
                    holder.txtViewReply.text = context.getString(R.string.hideReply)
                    holder.replyList.visibility = View.VISIBLE
                }
            }
        })
        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.preventTwoClick(v!!)
                if (commentCallback != null)
                    commentCallback!!.OnCommentDelete(position)
            }
        })
        holder.btnReply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.preventTwoClick(v!!)
                if (commentCallback != null)
                    commentCallback!!.OnCommentReply(position)
            }
        })
        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.preventTwoClick(v!!)
                if (commentCallback != null)
                    commentCallback!!.OnProfileView(position)
            }
        })

        // Unlike the other listeners, the whole-row tap is not passed through preventTwoClick.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (commentCallback != null) commentCallback!!.onClick(position)
            }
        })
    }

    /**
     * Hashtag and mention offsets are computed on the message alone. Appending the SpannableString
     * to the builder carries the spans over, shifted past the name and the space. For example,
     * with name "Ann" and message "hi #cat", the tag span [3,7) ends up at [7,11) in the full
     * text.
     */
    private fun setCommentText(txtComment: TextView, DisplayName: String?, CommentMsg: String?) {
        val commentHashTag = getSpans(CommentMsg, '#')
        val commentUname = getSpans(CommentMsg, '@')
        val Comments = SpannableString(CommentMsg)
        setSpanComment(Comments, commentHashTag)
        setSpanUname(Comments, commentUname)
        val ssb = SpannableStringBuilder(DisplayName).append(" ").append(Comments)
        val fcs = ForegroundColorSpan(Color.rgb(255, 255, 255))
        // The name is coloured white and made bold over [0, name length). The !! means a null
        // display name throws at this point.
        ssb.setSpan(fcs, 0, DisplayName!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val bss = StyleSpan(Typeface.BOLD)
        ssb.setSpan(bss, 0, DisplayName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for clickable spans in the TextView to react to touches.
        txtComment.movementMethod = LinkMovementMethod.getInstance()
        txtComment.text = ssb
    }

    fun getSpans(body: String?, prefix: Char): ArrayList<IntArray> {
        val spans = ArrayList<IntArray>()
        val pattern = Pattern.compile(prefix.toString() + "\\w+")
        val matcher = pattern.matcher(body)
        // check all occurrences
        while (matcher.find()) {
            val currentSpan = IntArray(2)
            currentSpan[0] = matcher.start()
            currentSpan[1] = matcher.end()
            spans.add(currentSpan)
        }
        return spans
    }

    /**
     * Creates a separate HashtagColor span for each match, and all of them share the hashtagClick
     * listener.
     */
    private fun setSpanComment(commentsContent: SpannableString, hashtagSpans: ArrayList<IntArray>) {
        for (span in hashtagSpans) {
            val flag = 0
            val hspan = HashtagColor(context, hashtagClick)
            commentsContent.setSpan(hspan, span[0], span[1], flag)
        }
    }

    /**
     * Creates a separate CalloutLink span for each match, and all of them share the click
     * listener.
     */
    private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
        for (span in calloutSpans) {
            val flag = 0
            val calloutLink = CalloutLink(context, click)
            commentsUname.setSpan(calloutLink, span[0], span[1], flag)
        }
    }

    override fun getItemCount(): Int {
        return if (commentListBeans.size > 0) commentListBeans.size else 0
    }

    /**
     * Relays events from each nested reply adapter to commentCallback. OnReply and onProfileView
     * arrive under other names, as OnReplyOfReplyComment and OnReplyOfViewProfile.
     */
    var callback: ReplyCommentListAdapter.Callback = object : ReplyCommentListAdapter.Callback {
        override fun OnReplyCommentLike(subPosition: Int, mainPosition: Int) {
            if (commentCallback != null) commentCallback!!.OnReplyCommentLike(subPosition, mainPosition)
        }

        override fun OnReplyCommentDelete(subPosition: Int, mainPosition: Int) {
            if (commentCallback != null) commentCallback!!.OnReplyCommentDelete(subPosition, mainPosition)
        }

        override fun onUserNameClick(theWord: String?) {
            commentCallback!!.onUserNameClick(theWord!!)
        }

        override fun onHasgtagClick(theWord: String) {
            commentCallback!!.onHasgtagClick(theWord)
        }

        override fun OnReply(subPosition: Int, mainPosition: Int) {
            if (commentCallback != null) commentCallback!!.OnReplyOfReplyComment(subPosition, mainPosition)
        }

        override fun onProfileView(subPosition: Int, mainPosition: Int) {
            if (commentCallback != null) commentCallback!!.OnReplyOfViewProfile(subPosition, mainPosition)
        }
    }

    /**
     * Passing null turns off every callback that has a null check. The span and reply-name
     * handlers would then throw on a tap.
     */
    fun setCallBack(commentCallback: CommentCallback?) {
        this.commentCallback = commentCallback
    }

    /**
     * Declared inner so that init can use the adapter's context for the reply list's
     * LinearLayoutManager.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val image: ImageView = itemLayoutView.findViewById(R.id.image)
        val txtComment: TextView = itemLayoutView.findViewById(R.id.txtComment)
        val txtLIkeCommentNo: TextView = itemLayoutView.findViewById(R.id.txtLIkeCommentNo)
        val txtCommentTime: TextView = itemLayoutView.findViewById(R.id.txtCommentTime)
        val btnDelete: TextView = itemLayoutView.findViewById(R.id.btnDelete)
        val btnCommentLike: ImageView = itemLayoutView.findViewById(R.id.btnCommentLike)
        val commentLikeLay: LinearLayout = itemLayoutView.findViewById(R.id.commentLikeLay)
        val btnReply: TextView = itemLayoutView.findViewById(R.id.btnReply)
        val txtViewReply: TextView = itemLayoutView.findViewById(R.id.txtViewReply)
        val replyList: RecyclerView = itemLayoutView.findViewById(R.id.replyList)
        /**
         * Captures the layout's own text colours when the holder is created. A holder that was
         * greyed for a comment with commentId 0 gets these colours back when it is rebound to a
         * normal comment.
         */
        val defaultCommentColors = txtComment.textColors
        val defaultTimeColors = txtCommentTime.textColors

        init {
            replyList.layoutManager = LinearLayoutManager(context)
        }

        val mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
    }

    /**
     * Methods that take a single position refer to top-level comment rows. The
     * subPosition/mainPosition pairs refer to a reply's index within the replies of the comment at
     * mainPosition.
     */
    interface CommentCallback {
        fun OnReplyCommentLike(subPosition: Int, mainPosition: Int)
        fun OnReplyCommentDelete(subPosition: Int, mainPosition: Int)
        fun OnReplyOfReplyComment(subPosition: Int, mainPosition: Int)
        fun OnReplyOfViewProfile(subPosition: Int, mainPosition: Int)
        fun OnCommentLike(position: Int)
        fun OnCommentDelete(position: Int)
        fun OnCommentReply(position: Int)
        fun OnProfileView(position: Int)
        fun onUserNameClick(theWord: String)
        fun onHasgtagClick(tag: String)
        fun onClick(position: Int)
    }

}
