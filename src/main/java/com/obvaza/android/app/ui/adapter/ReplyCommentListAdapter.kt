/*
 * Shows the replies under one parent comment as list rows, one row per ReplyCommentBean, each with
 * avatar, styled text, time, like count and action buttons. onBindViewHolder decides which buttons
 * each row shows from setData's postType and isFriendGallery flags, the row's replyId and the
 * stored user id. It builds the text through setCommentText, which uses getSpans to find hashtag
 * and @name ranges. Every tap is sent to the Callback set by setCallBack, along with the row
 * position and the constructor's mainPosition. When no callback is set, taps do nothing.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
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

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ReplyCommentBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * mainPosition is never used for layout. Every callback passes it back so the receiver can tell
 * which parent comment the tapped reply belongs to.
 */
class ReplyCommentListAdapter(
    private val context: Context,
    private val commentBeans: ArrayList<ReplyCommentBean>,
    private val mainPosition: Int
) :
    RecyclerView.Adapter<ReplyCommentListAdapter.MyViewHolder?>() {
    private val TAG = ReplyCommentListAdapter::class.java.simpleName

    private var callback: Callback? = null

    fun setCallBack(callback: Callback?) {
        this.callback = callback
    }

    /**
     * These two fields stay false and null until setData is called. Until then, every row shows
     * its delete button, unless its replyId is 0.
     */
    private var isFriendGallery: Boolean = false
    private var postType: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.single_gallery_reply, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The position passed to onBindViewHolder always comes from getItemCount, so it is in
        // range for commentBeans.
        val commentBean: ReplyCommentBean = commentBeans.get(position)!!

        AppUtils.loadUserImageCircleWithName(context, holder.image,
            commentBean.profileImage, commentBean.displayName, commentBean.userId,
            R.drawable.default_user, R.drawable.default_user
        )

        setCommentText(holder.txtComment, commentBean.displayName, commentBean.replyMsg)

        holder.txtCommentTime.setText(commentBean.replyDateAndTime)

        // Outside a friend gallery or a "saved" post, every reply can be deleted. Inside one, only
        // replies whose userId equals the stored "userID" preference can. For example, with
        // postType "Saved" and userId 7 against a stored 9, the button is hidden.
        if (!(isFriendGallery || "saved".equals(postType, ignoreCase = true))) {
            holder.btnDelete.setVisibility(View.VISIBLE)
        } else {
            if (commentBean.userId == PreferenceManager.getIntPreference(
                    context, "userID"
                )
            ) {
                holder.btnDelete.setVisibility(View.VISIBLE)
            } else {
                holder.btnDelete.setVisibility(View.GONE)
            }
        }

        // A replyId of 0 overrides the choice above. Such rows lose delete, like and reply, and
        // their text turns greyed.
        if (commentBean.replyId == 0) {
            holder.btnDelete.setVisibility(View.GONE)
            holder.btnCommentLike.setVisibility(View.GONE)
            holder.btnReply.setVisibility(View.GONE)
            // Rows with a non-zero id get these colours and visibilities restored below, so a
            // holder rebound at the same position does not keep them.
            holder.txtCommentTime.setTextColor(context.getResources().getColor(R.color.floatLabelColor))
            holder.txtComment.setTextColor(context.getResources().getColor(R.color.floatLabelColor))
        } else {
            holder.btnCommentLike.setVisibility(View.VISIBLE)
            holder.btnReply.setVisibility(View.VISIBLE)
            holder.txtCommentTime.setTextColor(holder.defaultTimeColors)
            holder.txtComment.setTextColor(holder.defaultCommentColors)
        }

        // The count picks its wording: 1 gives "1 Like", 3 gives "3 Likes", and 0 or less hides
        // the label.
        if (commentBean.totalReplyLikeCount > 0) {
            val likeText = if (commentBean.totalReplyLikeCount > 1) " Likes" else " Like"
            holder.txtLIkeCommentNo.setText(commentBean.totalReplyLikeCount.toString() + likeText)
            holder.txtLIkeCommentNo.setVisibility(View.VISIBLE)
        } else {
            holder.txtLIkeCommentNo.setVisibility(View.GONE)
        }

        holder.btnCommentLike.setImageResource(
            if (commentBean.isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big
        )

        // Each listener captures the position from bind time. Because getItemViewType gives each
        // position its own view type, a holder is not moved to another position and that value
        // stays matched to its row.
        holder.btnCommentLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callback != null) {
                    callback!!.OnReplyCommentLike(position, mainPosition)
                }
            }
        })

        holder.btnDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callback != null) {
                    callback!!.OnReplyCommentDelete(position, mainPosition)
                }
            }
        })

        holder.btnReply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callback != null) {
                    callback!!.OnReply(position, mainPosition)
                }
            }
        })

        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (callback != null) {
                    callback!!.onProfileView(position, mainPosition)
                }
            }
        })
    }


    private fun setCommentText(txtComment: TextView, userName: String?, commentMsg: String?) {
        val hashTagSpans = getSpans(commentMsg, '#')
        val unameSpans = getSpans(commentMsg, '@')

        val commentSpan = SpannableString(commentMsg)
        setSpanComment(commentSpan, hashTagSpans)
        setSpanUname(commentSpan, unameSpans)

        val span = SpannableStringBuilder()

        span.append(userName)
        span.append(" ")
        span.append(commentSpan)

        val color: ForegroundColorSpan = ForegroundColorSpan(Color.rgb(255, 255, 255))
        // userName must not be null here. Only the name prefix, positions 0 to its length, is
        // coloured white and bolded.
        span.setSpan(color, 0, userName!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, userName!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is set so that clickable spans in the text receive taps.
        txtComment.setMovementMethod(LinkMovementMethod.getInstance())
        txtComment.setText(span)
    }

    /**
     * Returns a [start, end) pair for each run of the prefix followed by one or more word
     * characters. In "a #b #cd", '#' yields [2,4] and [5,8]. The prefix is put into the regex
     * unescaped, which works for '#' and '@'. A prefix alone, as in "# x", gives no match.
     */
    fun getSpans(body: String?, prefix: Char): ArrayList<IntArray?> {
        val spans = ArrayList<IntArray?>()

        val pattern: Pattern = Pattern.compile(prefix.toString() + "\\w+")
        val matcher: Matcher = pattern.matcher(body)

        // Check all occurrences
        while (matcher.find()) {
            spans.add(intArrayOf(matcher.start(), matcher.end()))
        }

        return spans
    }

    /**
     * Each range gets its own HashtagColor span, bound to hashtagClick. The flags value 0 sets no
     * special inclusive/exclusive behaviour.
     */
    private fun setSpanComment(commentsContent: SpannableString?, hashtagSpans: ArrayList<IntArray?>) {
        for (span in hashtagSpans) {
            val start = span!![0]
            val end = span[1]

            commentsContent!!.setSpan(HashtagColor(context, hashtagClick), start, end, 0)
        }
    }

    /**
     * Works like setSpanComment, but attaches CalloutLink spans bound to click.
     */
    private fun setSpanUname(commentsUname: SpannableString?, calloutSpans: ArrayList<IntArray?>) {
        for (span in calloutSpans) {
            val start = span!![0]
            val end = span[1]

            commentsUname!!.setSpan(CalloutLink(context, click), start, end, 0)
        }
    }

    override fun getItemCount(): Int {
        return if (commentBeans.size > 0) commentBeans.size else 0
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    fun setData(postType: String?, isFriendGallery: Boolean) {
        this.postType = postType
        this.isFriendGallery = isFriendGallery
    }

    /**
     * Returning the position makes each row its own view type. RecyclerView therefore pools
     * holders separately per position and inflates a fresh one for every new position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Hashtag taps are forwarded to the callback. A null callback drops them.
     */
    var hashtagClick: HashtagColor.HashtagClick =
        object : HashtagColor.HashtagClick {
            override fun onHAshtag(theWord: String) {
                if (callback != null) {
                    callback!!.onHasgtagClick(theWord)
                }
            }
        }

    /**
     * Name taps are forwarded to the callback in the same way, and the word may be null.
     */
    var click: CalloutLink.Click =
        object : CalloutLink.Click {
            override fun onUserName(theWord: String?) {
                if (callback != null) {
                    callback!!.onUserNameClick(theWord)
                }
            }
        }

    /**
     * The views are looked up once per inflated row.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val commentLikeLay: LinearLayout
        val image: ImageView
        val txtComment: TextView
        val txtLIkeCommentNo: TextView
        val txtCommentTime: TextView
        val btnDelete: TextView
        val btnReply: TextView
        val btnCommentLike: ImageView
        /**
         * These are the layout's original text colours, saved before any greying. onBindViewHolder
         * puts them back on rows whose replyId is non-zero.
         */
        val defaultCommentColors: ColorStateList
        val defaultTimeColors: ColorStateList

        init {
            image = itemLayoutView.findViewById(R.id.image)
            txtComment = itemLayoutView.findViewById(R.id.txtComment)
            txtLIkeCommentNo = itemLayoutView.findViewById(R.id.txtLIkeCommentNo)
            txtCommentTime = itemLayoutView.findViewById(R.id.txtCommentTime)
            btnDelete = itemLayoutView.findViewById(R.id.btnDelete)
            btnCommentLike = itemLayoutView.findViewById(R.id.btnCommentLike)
            commentLikeLay = itemLayoutView.findViewById(R.id.commentLikeLay)
            btnReply = itemLayoutView.findViewById(R.id.btnReply)
            defaultCommentColors = txtComment.textColors
            defaultTimeColors = txtCommentTime.textColors

        }
    }

    /**
     * Each action method receives the reply's index in commentBeans and the parent's mainPosition.
     * The two click methods receive the text that was tapped.
     */
    interface Callback {
        fun OnReplyCommentDelete(position: Int, mainPosition: Int)
        fun OnReplyCommentLike(position: Int, mainPosition: Int)
        fun OnReply(position: Int, mainPosition: Int)
        fun onProfileView(position: Int, mainPosition: Int)
        fun onHasgtagClick(theWord: String)
        fun onUserNameClick(theWord: String?)
    }
}
