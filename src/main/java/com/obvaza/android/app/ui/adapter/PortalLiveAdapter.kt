/*
 * Displays live chat messages in a RecyclerView. Each row shows the sender's name in the message's
 * colour, an avatar, a timestamp, and one body. The body is either text with tappable @mentions or
 * an image view that shows a file-type icon, a GIF or a picture, depending on the message's mime
 * type. Taps go out through the PortalLiverCallback stored by setChatCallback: a row tap calls
 * onItemClick, a media tap calls onViewMedia and a mention tap calls onUserNameClick. Every
 * handler reads the callback when the tap happens, so the callback can be set before or after rows
 * are bound.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import java.util.regex.Pattern

class PortalLiveAdapter(
    private val context: Context,
    chatMessageArrayList: ArrayList<ChatMessage>) : RecyclerView.Adapter<PortalLiveAdapter.MyViewHolder>() {
    private val TAG = PortalLiveAdapter::class.java.simpleName
    /**
     * Holds the same list object the caller passed in; both getItemCount and onBindViewHolder read
     * from it directly.
     */
    private val chatMessageArrayList: ArrayList<ChatMessage>? = chatMessageArrayList
    /**
     * Stays null until setChatCallback is called; while it is null, every tap handler below does
     * nothing.
     */
    private var portalLiverCallback: PortalLiverCallback? = null

    fun setChatCallback(portalLiverCallback: PortalLiverCallback?) {
        this.portalLiverCallback = portalLiverCallback
    }

    /**
     * Looks up the row's views once per inflated layout so that later binds reuse them.
     */
    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        val txtMessage: TextView
        val image: ImageView
        val txtUserName: TextView
        val imgProfile: ImageView
        val txtTime: TextView

        init {
            txtMessage = itemLayoutView.findViewById(R.id.txtMessage)
            txtUserName = itemLayoutView.findViewById(R.id.txtUserName)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            txtTime = itemLayoutView.findViewById(R.id.txtTime)

            // Shared by every non-text message kind: file icons, GIFs and pictures all go into
            // this one view.
            image = itemLayoutView.findViewById(R.id.image)
        }
    }

    init {
        Logger.e(TAG, " size onBind PortalLiveAdapter --" + chatMessageArrayList.size)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.single_portal_live_chat, parent,
            false
        )

        return MyViewHolder(v)
    }

    /**
     * Picks the body layout from mimeType, then fills in the name, avatar and time and attaches
     * the tap listeners for this position's message.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = chatMessageArrayList!![position]
        if (bean != null) {
            holder.txtUserName.setTextColor(bean.nameColor)
            if (bean.mimeType != null) {
                // The mime type is compared case-insensitively against the enum's string form, so
                // "text" and "TEXT" both select the text body.
                if (bean.mimeType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true)) {
                    holder.txtMessage.visibility = View.VISIBLE
                    holder.image.visibility = View.GONE
                    holder.txtMessage.text = getSpannableString(bean.message, context.resources.getColor(R.color.linkColor))
                    // ClickableSpan only receives touches when the TextView has
                    // LinkMovementMethod; without it, mentions would be coloured but could not be
                    // tapped.
                    holder.txtMessage.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    // For every non-text kind, message holds the media path or URL rather than
                    // display text.
                    holder.txtMessage.visibility = View.GONE
                    holder.image.visibility = View.VISIBLE
                    if (AppUtils.isStrNotNull(bean.message)) {
                        if (bean.mimeType.equals(ChatMimeType.FILE.toString(), ignoreCase = true)) {
                            // The extension is taken from the last dot. For example,
                            // "q3.final.PDF" gives ".PDF", which matches ".pdf" ignoring case and
                            // shows the PDF icon.
                            val i = bean.message!!.lastIndexOf(".")
                            val extension = bean.message!!.substring(i)
                            when {
                                extension.equals(".doc", ignoreCase = true) || extension.equals(".docx", ignoreCase = true) -> {
                                    holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_doc))
                                }
                                extension.equals(".xls", ignoreCase = true) || extension.equals(".xlsx", ignoreCase = true) -> {
                                    holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_xlsx_file_format))
                                }
                                extension.equals(".ppt", ignoreCase = true) || extension.equals(".pptx", ignoreCase = true) -> {
                                    holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_ppt_file_format))
                                }
                                extension.equals(".pdf", ignoreCase = true) -> {
                                    holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_pdf))
                                }
                                else -> {
                                    holder.image.setImageDrawable(context.resources.getDrawable(R.drawable.document))
                                }
                            }
                        } else if (bean.mimeType.equals(ChatMimeType.GIF.toString(), ignoreCase = true)) {
                            val i = bean.message!!.lastIndexOf(".")
                            val value = bean.message!!.substring(i)
                            if (value.equals(".gif", ignoreCase = true)) {
                                AppUtils.loadGIFImage(
                                    context,
                                    holder.image,
                                    bean.message,
                                    R.drawable.chat_thumbnail_,
                                    R.drawable.chat_thumbnail_
                                )
                            }
                        } else if (bean.mimeType.equals(ChatMimeType.IMAGE.toString(), ignoreCase = true)) {
                            val i = bean.message!!.lastIndexOf(".")
                            val value = bean.message!!.substring(i)
                            // Only .jpg, .jpeg and .png are loaded; any other extension shows the
                            // placeholder thumbnail.
                            if (value.equals(".jpg", ignoreCase = true) || value.equals(
                                    ".jpeg",
                                    ignoreCase = true
                                ) || value.equals(".png", ignoreCase = true)
                            ) {
                                AppUtils.loadChatImage(
                                    context,
                                    holder.image,
                                    bean.message,
                                    R.drawable.chat_thumbnail_,
                                    R.drawable.chat_thumbnail_
                                )
                            } else {
                                holder.image.setImageResource(R.drawable.chat_thumbnail_)
                            }
                        }
                    }
                }
            }
            // The name is set after its colour, which was already applied at the top of the bind.
            holder.txtUserName.text = bean.userName
            // Draws the sender's avatar from the profile URL, passing the name and the numeric
            // user id; default_user serves as both the placeholder and the error image.
            AppUtils.loadUserImageCircleWithName(
                context,
                holder.imgProfile,
                bean.userProfile, bean.userName,
                bean.userId.toInt(),
                R.drawable.default_user, R.drawable.default_user
            )
            // A missing timestamp blanks the field so that a recycled row does not keep another
            // message's time.
            if (AppUtils.isStrNotNull(bean.timeStamp)) {
                holder.txtTime.text = bean.timeStamp
            } else {
                holder.txtTime.text = ""
            }
            // Both listeners are replaced on every bind and capture this position's bean, so a tap
            // always reports the message currently shown.
            holder.image.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // Media taps on text messages, or on messages with an empty path, are ignored.
                if (bean.mimeType != null) {
                    if (!bean.mimeType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true) && portalLiverCallback != null &&
                        AppUtils.isStrNotNull(bean.message)
                    ) {
                        portalLiverCallback!!.onViewMedia(bean.message)
                    }
                }
            }
            holder.itemView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (portalLiverCallback != null) {
                    portalLiverCallback!!.onItemClick()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return if (chatMessageArrayList != null) chatMessageArrayList.size else 0
    }

    private fun getSpannableString(inputMessage: String?, color: Int): SpannableString {
        val deadline = SpannableString(inputMessage)
        val p = Pattern.compile("(@[a-zA-Z0-9_]+)")
        val m = p.matcher(deadline)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            deadline.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            deadline.setSpan(RelativeSizeSpan(1.2f), start, end, 0)
            val username = m.group()
            // The matched text, including its leading "@", becomes the name reported on tap.
            deadline.setSpan(MyClickableSpan(username), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return deadline
    }

    /**
     * Forwards the tapped mention to onUserNameClick, with the "@" still attached.
     */
    inner class MyClickableSpan(var userName: String) : ClickableSpan() {

        override fun onClick(tv: View) {
            if (portalLiverCallback != null) {
                portalLiverCallback!!.onUserNameClick(userName)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // super is not called, so ClickableSpan's default link colour and underline are never
            // applied; the ForegroundColorSpan colour shows instead, with no underline.
            ds.isUnderlineText = false
        }
    }

    /**
     * Implemented by the screen hosting the list, which decides what a row tap, a media tap or a
     * mention tap does.
     */
    interface PortalLiverCallback {
        fun onItemClick()
        fun onViewMedia(filePath: String?)
        fun onUserNameClick(userName: String)
    }
}
