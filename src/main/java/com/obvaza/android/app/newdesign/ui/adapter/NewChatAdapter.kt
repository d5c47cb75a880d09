/*
 * Renders a chat conversation in a RecyclerView, one row per MessageBean in the list passed in.
 * getItemViewType turns each message's mimeType name and its userType (0 for the local user) into
 * one of 23 integer view types. onCreateViewHolder inflates the matching layout into an inner
 * holder, and onBindViewHolder hands the bean to that holder's bind method. Holders report taps
 * through ChatCallback, but while isDeleteOnGoing is true, own-message rows instead toggle the
 * bean's membership in deletedBeanArrayList. Selection must start with initialSelectionForDelete,
 * because selectionForDelete ignores calls while nothing is selected.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.os.Environment
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.views.GifView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.customclass.CircularProgressBar
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.ChatMimeType.*
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.RoundedImageView
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import java.io.File

/**
 * Keeps the caller's list instance, not a copy, and reads it by position in getItemViewType,
 * onBindViewHolder and every click handler. The caller must therefore notify the adapter after
 * changing it. Every element must have a non-null chatMessage, since each access uses !! and
 * throws otherwise.
 */
class NewChatAdapter(private val context: Context, private val beanArrayList: ArrayList<MessageBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Computed from the class's simple name on first access and cached by lazy.
     */
    private val TAG: String by lazy { NewChatAdapter::class.java.simpleName }

    /**
     * Voice rows compare the suffix of attachmentUrl, taken from its last dot, against the two
     * voice extensions while ignoring case, so both .3gp and .M4A count. The two text view types
     * are public here, while the other view types are private members below.
     */
    companion object {
        val VOICE_CHAT_FILE_EXT = ".3gp"
        val VOICE_CHAT_FILE_EXT_M4A = ".m4a"
        val VIDEO_FILE_EXT_MKV = ".mkv"
        val VIDEO_FILE_EXT_MP4 = ".mp4"

        /**
         * Every view type value in this adapter must be distinct, because onCreateViewHolder maps
         * each integer back to a layout by equality. Values run from 0 for dates to 22, with odd
         * numbers for own messages and even numbers for other users' messages.
         */
        val VIEW_TYPE_TEXT_MESSAGE_SELF = 1
        val VIEW_TYPE_TEXT_MESSAGE_OTHER = 2
    }

    /**
     * Date rows use 0 whether or not the message is the user's own, so both branches of
     * getItemViewType return it and a single DateViewHolder layout serves them all.
     */
    private var VIEW_TYPE_DATE = 0

    private val VIEW_TYPE_IMAGE_SELF = 3
    private val VIEW_TYPE_IMAGE_OTHER = 4

    private val VIEW_TYPE_GIPHY_SELF = 5
    private val VIEW_TYPE_GIPHY_OTHER = 6

    private val VIEW_TYPE_VIDEO_SELF = 7
    private val VIEW_TYPE_VIDEO_OTHER = 8

    private val VIEW_TYPE_DOCUMENT_SELF = 9
    private val VIEW_TYPE_DOCUMENT_OTHER = 10

    private val VIEW_TYPE_VOICE_SELF = 11
    private val VIEW_TYPE_VOICE_OTHER = 12

    private val VIEW_TYPE_GALLERY_SELF = 13
    private val VIEW_TYPE_GALLERY_OTHER = 14

    private val VIEW_TYPE_ALBUM_SELF = 15
    private val VIEW_TYPE_ALBUM_OTHER = 16

    private val VIEW_TYPE_SHOP_SELF = 17
    private val VIEW_TYPE_SHOP_OTHER = 18

    private val VIEW_TYPE_GIF_SELF = 19
    private val VIEW_TYPE_GIF_OTHER = 20

    private val VIEW_TYPE_DELETED_SELF = 21
    private val VIEW_TYPE_DELETED_OTHER = 22

    /**
     * When this is null, every click and long-click handler does nothing beyond consuming the long
     * press, and mention links call nothing. Each use checks it first or goes through a safe call.
     */
    var chatCallback: ChatCallback? = null
    /**
     * Read inside the listeners at tap time rather than captured at bind time, so changing it
     * takes effect on the next tap without a rebind. Only own-message holders consult it, and
     * neither selection method changes it.
     */
    var isDeleteOnGoing = false
    /**
     * Holds the beans currently marked for deletion, in the order they were picked. The same
     * instance is handed to isDeleteAvailable after every change, and whether it is empty decides
     * which of the two selection methods acts.
     */
    val deletedBeanArrayList = ArrayList<MessageBean>()
    /**
     * Resolved once when the adapter is built. Other users' image, video and GIF rows join it with
     * the last path segment of attachmentUrl, so a message whose URL ends in photo_9.jpg counts as
     * downloaded when photo_9.jpg exists in this folder.
     */
    private val offlineDirectory: File =
        File(Environment.getExternalStorageDirectory(), "/" + context.resources.getString(R.string.app_name) + "/" + context.getString(R.string.portalImages))

    /**
     * Same effect as assigning chatCallback directly; passing null turns off every callback.
     */
    fun setCallback(chatCallback: ChatCallback?) {
        this.chatCallback = chatCallback
    }

    /**
     * Maps each view type from getItemViewType to its layout and holder. A type that matches no
     * branch, such as the -1 returned for an unknown mimeType, falls through to the own-text
     * layout at the end. Each layout is inflated against parent with attachToRoot false, because
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == VIEW_TYPE_DATE) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_date, parent, false)
            return DateViewHolder(view)
        }
        // Viewholder Message (Both Self and Other)
        else if (viewType == VIEW_TYPE_TEXT_MESSAGE_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_text, parent, false)
            return SelfMessageViewHolder(view)
        } else if (viewType == VIEW_TYPE_TEXT_MESSAGE_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_text, parent, false)
            return OtherMessageViewHolder(view)
        }
        // Viewholder Giphy(Both Self and Other)
        else if (viewType == VIEW_TYPE_GIPHY_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_giphy, parent, false)
            return SelfGiphyViewHolder(view)
        } else if (viewType == VIEW_TYPE_GIPHY_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_giphy, parent, false)
            return OtherGiphyViewHolder(view)
        }
        // Viewholder Image(Both Self and Other)
        else if (viewType == VIEW_TYPE_IMAGE_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_image, parent, false)
            return SelfImageViewHolder(view)
        } else if (viewType == VIEW_TYPE_IMAGE_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_image, parent, false)
            return OtherImageViewHolder(view)
        }
        // Viewholder Video (Both Self and Other)
        else if (viewType == VIEW_TYPE_VIDEO_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_video, parent, false)
            return SelfVideoViewHolder(view)
        } else if (viewType == VIEW_TYPE_VIDEO_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_video, parent, false)
            return OtherVideoViewHolder(view)
        }
        // Viewholder Document(Both Self and Other)
        else if (viewType == VIEW_TYPE_DOCUMENT_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_document, parent, false)
            return SelfDocumentViewHolder(view)
        } else if (viewType == VIEW_TYPE_DOCUMENT_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_document, parent, false)
            return OtherDocumentViewHolder(view)
        }
        // Viewholder Voice (Both Self and Other)
        else if (viewType == VIEW_TYPE_VOICE_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_voice, parent, false)
            return SelfVoiceViewHolder(view)
        } else if (viewType == VIEW_TYPE_VOICE_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_voice, parent, false)
            return OtherVoiceViewHolder(view)
        }
        // Viewholder Gallery (Both Self and Other)
        else if (viewType == VIEW_TYPE_GALLERY_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_gallery, parent, false)
            return SelfGalleryViewHolder(view)
        } else if (viewType == VIEW_TYPE_GALLERY_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_gallery, parent, false)
            return OtherGalleryViewHolder(view)
        }
        // Viewholder Album (Both Self and Other)
        else if (viewType == VIEW_TYPE_ALBUM_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_album, parent, false)
            return SelfAlbumViewHolder(view)
        } else if (viewType == VIEW_TYPE_ALBUM_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_album, parent, false)
            return OtherAlbumViewHolder(view)
        }
        // Viewholder GIF (Both Self and Other)
        else if (viewType == VIEW_TYPE_GIF_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_gif, parent, false)
            return SelfGIFViewHolder(view)
        } else if (viewType == VIEW_TYPE_GIF_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_gif, parent, false)
            return OtherGIFViewHolder(view)
        }
        // Viewholder Shop (Both Self and Other)
        else if (viewType == VIEW_TYPE_SHOP_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_shop, parent, false)
            return SelfShopViewHolder(view)
        } else if (viewType == VIEW_TYPE_SHOP_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_shop, parent, false)
            return OtherShopViewHolder(view)
        }
        // Viewholder DELETED (Both Self and Other)
        else if (viewType == VIEW_TYPE_DELETED_SELF) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_delete, parent, false)
            return SelfDeletedViewHolder(view)
        } else if (viewType == VIEW_TYPE_DELETED_OTHER) {
            val view = LayoutInflater.from(context).inflate(R.layout.single_chat_other_delete, parent, false)
            return OtherDeletedViewHolder(view)
        }

        // Fallback for any unmatched type, so every type yields a holder. onBindViewHolder then
        // binds this holder with setMyData, showing the message field as text.
        val view = LayoutInflater.from(context).inflate(R.layout.single_chat_self_text, parent, false)
        return SelfMessageViewHolder(view)

    }

    /**
     * Dispatches on the holder's class rather than the view type, so each holder is bound by the
     * method that matches how it was created. Text holders use setMyData and setOtherData, every
     * other holder uses setData, and all receive the bean at the same position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is DateViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfMessageViewHolder) {
            viewHolder.setMyData(beanArrayList[position])
        } else if (viewHolder is OtherMessageViewHolder) {
            viewHolder.setOtherData(beanArrayList[position])
        } else if (viewHolder is SelfGiphyViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherGiphyViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfImageViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherImageViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfVideoViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherVideoViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfDocumentViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherDocumentViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfVoiceViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherVoiceViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfGalleryViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherGalleryViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfAlbumViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherAlbumViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfGIFViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherGIFViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfShopViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherShopViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is SelfDeletedViewHolder) {
            viewHolder.setData(beanArrayList[position])
        } else if (viewHolder is OtherDeletedViewHolder) {
            viewHolder.setData(beanArrayList[position])
        }
    }

    /**
     * The local user's messages have userType 0; any other value counts as someone else's.
     */
    private fun isMine(position: Int): Boolean {
        return beanArrayList[position].chatMessage!!.userType == 0
    }

    /**
     * This returns the raw enum name. getItemViewType matches it against the ChatMimeType constant
     * names, and any string that is not an exact constant name maps to -1.
     */
    private fun getMimeType(position: Int): String {
        return beanArrayList[position].chatMessage!!.mimeType
    }

    /**
     * Example: a bean with mimeType IMAGE and userType 0 yields 3, the same bean with userType 2
     * yields 4, and DATE_TITLE yields 0 either way. When no branch returns, execution reaches the
     * -1 at the end.
     */
    override fun getItemViewType(position: Int): Int {
        val mimeType = getMimeType(position)
        if (isMine(position)) {
            // Scans the ChatMimeType constants for one whose name equals the string exactly. No
            // match gives null, which the else branch passes over.
            when (ChatMimeType.values().firstOrNull { it.name == mimeType }) {
                DATE_TITLE -> return VIEW_TYPE_DATE
                TEXT -> return VIEW_TYPE_TEXT_MESSAGE_SELF
                IMAGE -> return VIEW_TYPE_IMAGE_SELF
                GIPHY -> return VIEW_TYPE_GIPHY_SELF
                VIDEO -> return VIEW_TYPE_VIDEO_SELF
                FILE -> return VIEW_TYPE_DOCUMENT_SELF
                VOICE -> return VIEW_TYPE_VOICE_SELF
                GALLERY -> return VIEW_TYPE_GALLERY_SELF
                ALBUM -> return VIEW_TYPE_ALBUM_SELF
                SHOP -> return VIEW_TYPE_SHOP_SELF
                GIF -> return VIEW_TYPE_GIF_SELF
                DELETED -> return VIEW_TYPE_DELETED_SELF
                else -> {}
            }
        } else {
            when (ChatMimeType.values().firstOrNull { it.name == mimeType }) {
                DATE_TITLE -> return VIEW_TYPE_DATE
                TEXT -> return VIEW_TYPE_TEXT_MESSAGE_OTHER
                IMAGE -> return VIEW_TYPE_IMAGE_OTHER
                GIPHY -> return VIEW_TYPE_GIPHY_OTHER
                VIDEO -> return VIEW_TYPE_VIDEO_OTHER
                FILE -> return VIEW_TYPE_DOCUMENT_OTHER
                VOICE -> return VIEW_TYPE_VOICE_OTHER
                GALLERY -> return VIEW_TYPE_GALLERY_OTHER
                ALBUM -> return VIEW_TYPE_ALBUM_OTHER
                SHOP -> return VIEW_TYPE_SHOP_OTHER
                GIF -> return VIEW_TYPE_GIF_OTHER
                DELETED -> return VIEW_TYPE_DELETED_OTHER
                else -> {}
            }
        }
        // Reached only when the mimeType matched none of the constants listed above;
        // onCreateViewHolder then treats the row like an own text message.
        return -1
    }

    override fun getItemCount(): Int {
        return beanArrayList.size
    }

    /**
     * Delegates to RecyclerView.Adapter's default, which returns NO_ID, so rows carry no stable
     * ids.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Chooses the delivery icon by precedence: read over delivered over sent. Read gives
     * ic_deliver tinted colorAccent, delivered gives ic_deliver tinted grayDateBg, sent gives
     * ic_done, and not sent gives message_unsent. Example: isSent true, isDelivered true and
     * isRead false shows the gray ic_deliver.
     */
    fun setSentMessageImage(iv_status: ImageView, isSent: Boolean, isDelivered: Boolean, isRead: Boolean) {
        // Visibility is forced on first because the same ImageView is reused across binds of
        // different messages.
        iv_status.visibility = View.VISIBLE
        // Gray is applied before the branches so that a recycled status icon that last showed a
        // read message does not keep the accent tint. Only the read branch overrides it.
        iv_status.setColorFilter(ContextCompat.getColor(context, R.color.grayDateBg))
        if (isRead) {
            iv_status.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent))
            iv_status.setImageResource(R.drawable.ic_deliver)
        } else if (isDelivered) {
            iv_status.setImageResource(R.drawable.ic_deliver)
        } else if (isSent) {
            iv_status.setImageResource(R.drawable.ic_done)
        } else if (!isSent) {
            iv_status.setImageResource(R.drawable.message_unsent)
        } else {
            iv_status.visibility = View.GONE
        }
    }

    /**
     * Starts a delete selection and acts only while nothing is selected. It marks the bean, adds
     * it, redraws every row so the highlight shows, and reports the one-item list. Later taps must
     * go through selectionForDelete. This method does not set isDeleteOnGoing, so holders route
     * taps to selectionForDelete only once that flag is true.
     */
    internal fun initialSelectionForDelete(bean: MessageBean) {
        if (deletedBeanArrayList.isEmpty()) {
            bean.isSelected = true
            deletedBeanArrayList.add(bean)
            notifyDataSetChanged()
            if (chatCallback != null) {
                chatCallback!!.isDeleteAvailable(deletedBeanArrayList)
            }
        }
    }

    /**
     * Toggles one bean while a selection exists and does nothing when the list is empty. Example:
     * after initialSelectionForDelete(A), tapping B gives [A, B], tapping A gives [B], and tapping
     * B gives [], so isDeleteAvailable receives the empty list. From then on this method ignores
     * taps until initialSelectionForDelete runs again.
     */
    internal fun selectionForDelete(bean: MessageBean) {
        if (!deletedBeanArrayList.isEmpty()) {
            if (bean.isSelected) {
                bean.isSelected = false
                // ArrayList.remove drops the first element equal to bean, so MessageBean equality
                // decides which entry leaves the list.
                deletedBeanArrayList.remove(bean)
            } else {
                bean.isSelected = true
                deletedBeanArrayList.add(bean)
            }
            // A full rebind is used because the change flips isSelected, which each own-message
            // holder reads to paint its background.
            notifyDataSetChanged()
            if (chatCallback != null) {
                chatCallback!!.isDeleteAvailable(deletedBeanArrayList)
            }
        }
    }

    /** Shows [text] with each @name as a link that hands the name to onUserNameClick. */
    private fun setMentions(txtMessage: TextView, text: String) {
        val spans = SpannableString(text)
        // IntRange.last is inclusive while setSpan's end is exclusive, hence the +1. For "hi
        // @sam_7!" the match covers indices 3 to 8 and the span runs from 3 to 9. Because \w stops
        // at punctuation, "@sam.lee" links only "@sam". Each span's lambda reads chatCallback at
        // tap time through a safe call.
        Regex("@\\w+").findAll(text).forEach { spans.setSpan(CalloutLink(context) { name -> chatCallback?.onUserNameClick(name) }, it.range.first, it.range.last + 1, 0) }
        txtMessage.text = spans
        // The link movement method is installed only when the text contains an @. Otherwise it is
        // cleared, so a recycled TextView drops the one a previous message set.
        txtMessage.movementMethod = if (text.contains('@')) LinkMovementMethod.getInstance() else null
    }

    /**
     * Binds an own text message: mention-linked text, time, selection highlight and delivery icon.
     * Taps either join the delete selection or reach the host.
     */
    inner class SelfMessageViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * Gives code that holds only this holder a way back to the enclosing adapter instance.
         */
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val txtMessage: TextView = itemLayoutView.findViewById(R.id.tv_message) as TextView
        private val tvTime: TextView = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setMyData(bean: MessageBean) {
            setMentions(txtMessage, bean.chatMessage!!.message)
            tvTime.text = bean.chatMessage!!.time

            // Both branches set a background, so a recycled row never keeps the highlight of the
            // message it showed before.
            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            // Listeners are replaced on every bind. The selection toggle uses the bean captured at
            // this bind, while the date check and the callback use adapterPosition read at tap
            // time.
            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                // Returning true consumes the long press, so Android does not also deliver a click
                // after it.
                true
            }

            // While isDeleteOnGoing is true, a plain tap also feeds the delete selection.
            // Otherwise the host receives the position and the tapped row layout.
            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' text rows set no listeners and no selection background, so they take no part in
     * delete selection or row taps. Only the mention spans react to touch.
     */
    inner class OtherMessageViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val txtMessage: TextView = itemLayoutView.findViewById(R.id.tv_message) as TextView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView
        private val tvTime: TextView = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setOtherData(bean: MessageBean) {
            setMentions(txtMessage, bean.chatMessage!!.message)
            tvTime.text = bean.chatMessage!!.time
            // The sender name shows only in group chats, and the else branch hides it again for
            // recycled rows.
            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }
        }
    }

    /**
     * Binds an own gallery share: creator avatar and name, optional caption, gallery image,
     * highlight, and taps that open the gallery through onGalleryClick. Outside the gallery null
     * check, only the time is written.
     */
    inner class SelfGalleryViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val galleryImage = itemLayoutView.findViewById(R.id.iv_gallery) as ImageView
        private val caption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            if (bean.chatMessage!!.gallery != null) {
                creatorUserName.text = bean.chatMessage!!.gallery!!.displayName
                // The fifth argument is a fixed 141 here, 121 in the album holders, and the shop's
                // creatorId in the shop holders. default_user fills both trailing drawable slots.
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.gallery!!.profileImage,
                    bean.chatMessage!!.gallery!!.displayName,
                    141,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                // The caption is shown only when AppUtils.isStrNotNull accepts it and is hidden
                // otherwise, so an earlier caption does not linger on a recycled row.
                if (AppUtils.isStrNotNull(bean.chatMessage!!.gallery!!.caption)) {
                    caption.visibility = View.VISIBLE
                    caption.text = bean.chatMessage!!.gallery!!.caption
                } else {
                    caption.visibility = View.GONE
                }
                AppUtils.loadImage(
                    context,
                    galleryImage,
                    bean.chatMessage!!.gallery!!.image + "",
                    R.color.color_off_white,
                    R.color.color_off_white
                )
                if (bean.isSelected) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                mainLayout.setOnLongClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                chatCallback!!.onLongClick(adapterPosition)
                            }
                        }
                    }
                    true
                }
                mainLayout.setOnClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                // Outside delete mode, a tap opens the gallery at this position
                                // rather than calling onClick.
                                chatCallback!!.onGalleryClick(adapterPosition)
                            }
                        }
                    }
                }
                setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
            }
        }
    }

    /**
     * Other users' gallery shares show the same content as the own version, plus the sender name
     * in group chats. The tap listener sits on the whole itemView, and there is no long press,
     * highlight or delete selection.
     */
    inner class OtherGalleryViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val galleryImage = itemLayoutView.findViewById(R.id.iv_gallery) as ImageView
        private val caption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            if (bean.chatMessage!!.gallery != null) {
                creatorUserName.text = bean.chatMessage!!.gallery!!.displayName
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.gallery!!.profileImage,
                    bean.chatMessage!!.gallery!!.displayName,
                    141,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                if (AppUtils.isStrNotNull(bean.chatMessage!!.gallery!!.caption)) {
                    caption.visibility = View.VISIBLE
                    caption.text = bean.chatMessage!!.gallery!!.caption
                } else {
                    caption.visibility = View.GONE
                }
                AppUtils.loadImage(
                    context,
                    galleryImage,
                    bean.chatMessage!!.gallery!!.image + "",
                    R.color.color_off_white,
                    R.color.color_off_white
                )
            }
            // Unlike the content above, the sender name and the click listener are set whether or
            // not gallery is null.
            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }
            itemView.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onGalleryClick(adapterPosition)
                    }
                }
            }
        }
    }

    /**
     * Binds an own album share with avatar, name and cover image. Outside delete mode, taps go to
     * onAlbum. As with galleries, everything except the time depends on album being non-null.
     */
    inner class SelfAlbumViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val albumImage = itemLayoutView.findViewById(R.id.iv_album_image) as ImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time

            if (bean.chatMessage!!.album != null) {
                creatorUserName.text = bean.chatMessage!!.album!!.displayName
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.album!!.profileImage,
                    bean.chatMessage!!.album!!.displayName,
                    121,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                AppUtils.loadImage(context, albumImage, "" + bean.chatMessage!!.album!!.image, R.color.color_off_white, R.color.color_off_white)

                if (bean.isSelected) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }

                mainLayout.setOnLongClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                chatCallback!!.onLongClick(adapterPosition)
                            }
                        }
                    }
                    true
                }

                mainLayout.setOnClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                chatCallback!!.onAlbum(adapterPosition)
                            }
                        }
                    }
                }
                setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
            }
        }
    }

    /**
     * Other users' albums show no sender name and no highlight. The itemView click listener is
     * installed only inside the album check.
     */
    inner class OtherAlbumViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val albumImage = itemLayoutView.findViewById(R.id.iv_album_image) as ImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            if (bean.chatMessage!!.album != null) {
                creatorUserName.text = bean.chatMessage!!.album!!.displayName
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.album!!.profileImage,
                    bean.chatMessage!!.album!!.displayName,
                    121,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                AppUtils.loadImage(context, albumImage, "" + bean.chatMessage!!.album!!.image, R.color.color_off_white, R.color.color_off_white)

                itemView.setOnClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            chatCallback!!.onAlbum(adapterPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds an own shop share: avatar, shop image, and title, description and price lines, each
     * hidden when isStrNotNull rejects it. Here even the time is written only when shop is
     * non-null, unlike the gallery and album holders.
     */
    inner class SelfShopViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile: ImageView = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName: TextView = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val shopImage: ImageView = itemLayoutView.findViewById(R.id.iv_shop_image) as ImageView
        private val txtTitle: TextView = itemLayoutView.findViewById(R.id.tv_title) as TextView
        private val descriptionShop: TextView = itemLayoutView.findViewById(R.id.tv_description_shop) as TextView
        private val priceShop: TextView = itemLayoutView.findViewById(R.id.tv_price_shop) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout
        private val tvTime: TextView = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            if (bean.chatMessage!!.shop != null) {
                creatorUserName.text = bean.chatMessage!!.shop!!.displayName

                tvTime.text = bean.chatMessage!!.time

                if (bean.isSelected) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }

                // creatorId fills the argument slot that gallery and album rows fill with a fixed
                // number.
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.shop!!.profileImage,
                    bean.chatMessage!!.shop!!.displayName,
                    bean.chatMessage!!.shop!!.creatorId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                AppUtils.loadImage(context, shopImage, bean.chatMessage!!.shop!!.shopImage + "", R.color.color_off_white, R.color.color_off_white)

                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.shopTitle)) {
                    txtTitle.text = bean.chatMessage!!.shop!!.shopTitle
                    txtTitle.visibility = View.VISIBLE
                } else txtTitle.visibility = View.GONE
                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.shopDesc)) {
                    descriptionShop.text = bean.chatMessage!!.shop!!.shopDesc
                    descriptionShop.visibility = View.VISIBLE
                } else descriptionShop.visibility = View.GONE
                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.price)) {
                    // The first $ is literal because a space follows it; only ${...} is a
                    // template. A price of 25 shows as "$ 25".
                    priceShop.text = "$ ${bean.chatMessage!!.shop!!.price}"
                    priceShop.visibility = View.VISIBLE
                } else priceShop.visibility = View.GONE

                mainLayout.setOnLongClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                chatCallback!!.onLongClick(adapterPosition)
                            }
                        }
                    }
                    true
                }
                mainLayout.setOnClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            if (isDeleteOnGoing) {
                                selectionForDelete(bean)
                            } else {
                                // Outside delete mode, the tap goes to the host's shop callback
                                // with this position.
                                chatCallback!!.shop(adapterPosition)
                            }
                        }
                    }
                }
                setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
            }

        }
    }

    /**
     * Other users' shop shares mirror the own version without highlight, status icon or long
     * press. The itemView click listener is set only when shop is non-null.
     */
    inner class OtherShopViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val creatorUserProfile: ImageView = itemLayoutView.findViewById(R.id.iv_creator_user_profile) as ImageView
        private val creatorUserName: TextView = itemLayoutView.findViewById(R.id.tv_creator_user_name) as TextView
        private val shopImage: ImageView = itemLayoutView.findViewById(R.id.iv_shop_image) as ImageView
        private val txtTitle: TextView = itemLayoutView.findViewById(R.id.tv_title) as TextView
        private val descriptionShop: TextView = itemLayoutView.findViewById(R.id.tv_description_shop) as TextView
        private val priceShop: TextView = itemLayoutView.findViewById(R.id.tv_price_shop) as TextView
        private val tvTime: TextView = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            if (bean.chatMessage!!.shop != null) {
                tvTime.text = bean.chatMessage!!.time
                creatorUserName.text = bean.chatMessage!!.shop!!.displayName
                AppUtils.loadUserImageCircleWithName(
                    context,
                    creatorUserProfile,
                    bean.chatMessage!!.shop!!.profileImage,
                    bean.chatMessage!!.shop!!.displayName,
                    bean.chatMessage!!.shop!!.creatorId,
                    R.drawable.default_user,
                    R.drawable.default_user
                )
                AppUtils.loadImage(context, shopImage, bean.chatMessage!!.shop!!.shopImage + "", R.color.color_off_white, R.color.color_off_white)

                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.shopTitle)) {
                    txtTitle.text = bean.chatMessage!!.shop!!.shopTitle
                    txtTitle.visibility = View.VISIBLE
                } else txtTitle.visibility = View.GONE
                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.shopDesc)) {
                    descriptionShop.text = bean.chatMessage!!.shop!!.shopDesc
                    descriptionShop.visibility = View.VISIBLE
                } else descriptionShop.visibility = View.GONE
                if (AppUtils.isStrNotNull(bean.chatMessage!!.shop!!.price)) {
                    priceShop.text = "$ ${bean.chatMessage!!.shop!!.price}"
                    priceShop.visibility = View.VISIBLE
                } else priceShop.visibility = View.GONE

                itemView.setOnClickListener {
                    if (chatCallback != null) {
                        if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                            chatCallback!!.clickOutside()
                        } else {
                            chatCallback!!.shop(adapterPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * Own Giphy messages keep the Giphy media id in the message field and show it in the original
     * rendition. Outside delete mode, taps go to onChatImageClick.
     */
    inner class SelfGiphyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val gifView = itemLayoutView.findViewById(R.id.gif_view) as GifView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            // message is passed as a Giphy media id here, not shown as text.
            gifView.setMediaWithId(bean.chatMessage!!.message, RenditionType.original)
            tvTime.text = bean.chatMessage!!.time

            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onChatImageClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' Giphy messages add the group-chat sender name. Only the GifView takes taps,
     * which are reported through onClick rather than onChatImageClick, and there is no long press.
     */
    inner class OtherGiphyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val gifView = itemLayoutView.findViewById(R.id.gif_view) as GifView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            gifView.setMediaWithId(bean.chatMessage!!.message, RenditionType.original)
            tvTime.text = bean.chatMessage!!.time

            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }

            gifView.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onClick(adapterPosition, it)
                    }
                }

            }
        }
    }

    /**
     * Own voice notes show a play icon. Outside delete mode, taps ask the host to handle the media
     * at this position through onMediaDownload, with both view arguments null.
     */
    inner class SelfVoiceViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val progressVoice: SpinKitView = itemLayoutView.findViewById(R.id.progress_voice) as SpinKitView
        private val imgVoiceFile: ImageView = itemLayoutView.findViewById(R.id.img_voice_file) as ImageView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time

            // Hidden on every bind, so a spinner shown by a previous bind does not survive.
            progressVoice.visibility = View.GONE
            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            // With an attachment URL, the play icon is set only for .3gp or .m4a, compared
            // ignoring case; any other suffix leaves whatever drawable the view already had.
            // Without a URL, the play icon is set unconditionally.
            if (AppUtils.isStrNotNull(bean.chatMessage!!.attachmentUrl)) {
                imgVoiceFile.visibility = View.VISIBLE
                val attachmentUrl = bean.chatMessage!!.attachmentUrl
                // Expects a dot in the URL, since lastIndexOf would return -1 and substring(-1)
                // would throw. For a URL ending in note_4.M4A, the suffix is .M4A, which matches
                // the m4a constant.
                val dotIndex = attachmentUrl!!.lastIndexOf(".")
                val extension = attachmentUrl.substring(dotIndex)
                if (extension.equals(VOICE_CHAT_FILE_EXT, ignoreCase = true) || extension.equals(VOICE_CHAT_FILE_EXT_M4A, ignoreCase = true)) {
                    imgVoiceFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_audio))
                }
            } else {
                imgVoiceFile.visibility = View.VISIBLE
                imgVoiceFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_audio))
            }
            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            // Both view arguments are null because this holder has no
                            // CircularProgressBar or download button to pass.
                            chatCallback!!.onMediaDownload(adapterPosition, null, null)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' voice notes attach both listeners to the play icon rather than the row. The
     * long press goes straight to onLongClick with no delete-mode check.
     */
    inner class OtherVoiceViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val progressVoice: SpinKitView = itemLayoutView.findViewById(R.id.progress_voice) as SpinKitView
        private val imgVoiceFile: ImageView = itemLayoutView.findViewById(R.id.img_voice_file) as ImageView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time

            progressVoice.visibility = View.GONE
            if (AppUtils.isStrNotNull(bean.chatMessage!!.attachmentUrl)) {
                imgVoiceFile.visibility = View.VISIBLE
                val attachmentUrl = bean.chatMessage!!.attachmentUrl
                val dotIndex = attachmentUrl!!.lastIndexOf(".")
                val extension = attachmentUrl.substring(dotIndex)
                if (extension.equals(VOICE_CHAT_FILE_EXT, ignoreCase = true) || extension.equals(VOICE_CHAT_FILE_EXT_M4A, ignoreCase = true)) {
                    imgVoiceFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_audio))
                }
            } else {
                imgVoiceFile.visibility = View.VISIBLE
                imgVoiceFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_audio))
            }
            imgVoiceFile.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onMediaDownload(adapterPosition, null, null)
                    }
                }
            }

            imgVoiceFile.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onLongClick(adapterPosition)
                    }
                }
                true
            }

            // Shown in group chats and hidden otherwise, as in the other group-aware rows.
            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }

        }
    }

    /**
     * Own document messages pick a file-type icon from the suffix of attachmentUrl and report taps
     * through onClick outside delete mode.
     */
    inner class SelfDocumentViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val chatFile = itemLayoutView.findViewById(R.id.iv_chat_file) as ImageView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time

            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            if (AppUtils.isStrNotNull(bean.chatMessage!!.attachmentUrl)) {
                val attachmentUrl = bean.chatMessage!!.attachmentUrl
                val dotIndex = attachmentUrl!!.lastIndexOf(".")
                // The same dot requirement applies as in the voice rows. Example: report.PDF gives
                // .PDF, which matches .pdf ignoring case and shows ic_pdf; notes.txt falls through
                // to the generic document icon.
                val extension = attachmentUrl.substring(dotIndex)
                if (extension.equals(".doc", ignoreCase = true) || extension.equals(".docx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_doc))
                } else if (extension.equals(".xls", ignoreCase = true) || extension.equals(".xlsx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_xlsx_file_format))
                } else if (extension.equals(".ppt", ignoreCase = true) || extension.equals(".pptx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ppt_file_format))
                } else if (extension.equals(".pdf", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pdf))
                } else {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document))
                }
            } else {
                // Visibility is set only on this no-URL branch; with a URL, the icon keeps
                // whatever visibility it already had.
                chatFile.visibility = View.VISIBLE
                chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document))
            }

            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' documents reuse the same icon choice and add the sender name. Taps on the whole
     * row go through onClick, and there is no long press.
     */
    inner class OtherDocumentViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val chatFile = itemLayoutView.findViewById(R.id.iv_chat_file) as ImageView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            if (AppUtils.isStrNotNull(bean.chatMessage!!.attachmentUrl)) {
                val attachmentUrl = bean.chatMessage!!.attachmentUrl
                val dotIndex = attachmentUrl!!.lastIndexOf(".")
                val extension = attachmentUrl.substring(dotIndex)
                if (extension.equals(".doc", ignoreCase = true) || extension.equals(".docx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_doc))
                } else if (extension.equals(".xls", ignoreCase = true) || extension.equals(".xlsx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_xlsx_file_format))
                } else if (extension.equals(".ppt", ignoreCase = true) || extension.equals(".pptx", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ppt_file_format))
                } else if (extension.equals(".pdf", ignoreCase = true)) {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pdf))
                } else {
                    chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document))
                }
            } else {
                chatFile.visibility = View.VISIBLE
                chatFile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document))
            }

            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }
            itemView.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onClick(adapterPosition, it)
                    }
                }
            }
        }
    }

    /**
     * Deleted messages show only their time. With no listeners, they ignore taps and cannot enter
     * a delete selection.
     */
    inner class SelfDeletedViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
        }
    }

    inner class OtherDeletedViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
        }
    }

    /**
     * Own GIF attachments load from attachmentUrl through loadGIFImage, with the message field as
     * an optional caption. Outside delete mode, taps go to onChatImageClick.
     */
    inner class SelfGIFViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        internal val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as ImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val txtCaption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            // No offline-folder check is made here; own GIFs always load directly from
            // attachmentUrl.
            AppUtils.loadGIFImage(context, chatImage, bean.chatMessage!!.attachmentUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            tvTime.text = bean.chatMessage!!.time

            // The message field serves as the caption and is hidden when isStrNotNull rejects it.
            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }
            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onChatImageClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' GIF attachments add a download flow. A progress overlay follows the bean's
     * download fields, a blurred preview shows until a local copy exists, and a download button
     * hands the host this holder's progress ring and button.
     */
    inner class OtherGIFViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        internal val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as ImageView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView
        private val txtCaption: TextView = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        internal val downloadBtn: ImageView = itemLayoutView.findViewById(R.id.btn_download) as ImageView
        private val downloadLay: RelativeLayout = itemLayoutView.findViewById(R.id.rl_download_lay) as RelativeLayout
        internal val circularProgress: CircularProgressBar = itemLayoutView.findViewById(R.id.circular_progress)
        private val relativeProgress: RelativeLayout = itemLayoutView.findViewById(R.id.rl_progress) as RelativeLayout

        /**
         * Runs once per holder, not per bind. It styles the ring with color_off_colorAccent, no
         * text, and a stroke of _2sdp rounded to whole pixels, and starts with the overlay hidden.
         */
        init {
            circularProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_off_colorAccent))
            circularProgress.showProgressText(false)
            circularProgress.setProgressWidth(Math.round(context.resources.getDimension(R.dimen._2sdp)))
            relativeProgress.visibility = View.GONE
        }

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            // Becomes true only when the bean is flagged as downloading and its message is not yet
            // marked downloaded. This value chooses the preview below and is captured by the
            // download click listener.
            var downloading = false
            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }

            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }

            // Example: isDownloading true, isDownloaded false and downloadProgress 40 shows the
            // overlay at 40; any other combination hides it.
            if (bean.isDownloading) {
                if (!bean.chatMessage!!.isDownloaded) {
                    Logger.d("VideoDownloadProgress", bean.chatMessage!!.downloadProgress)
                    circularProgress.setProgress(bean.chatMessage!!.downloadProgress)
                    relativeProgress.visibility = View.VISIBLE
                    downloading = true
                } else {
                    relativeProgress.visibility = View.GONE
                }
            } else {
                relativeProgress.visibility = View.GONE
            }

            val attachmentUrl = bean.chatMessage!!.attachmentUrl
            // Only the last path segment is kept, so /media/2/clip_3.gif becomes clip_3.gif.
            val fileName = File(attachmentUrl).name
            // Blur image if not downloaded
            val file = File(offlineDirectory, fileName)
            // There are three outcomes. File present and downloading: show the blur and mark not
            // downloaded. File present and idle: show the full GIF and mark downloaded. File
            // absent: show the blur, mark not downloaded, and show the button unless downloading.
            if (file.exists()) {
                //  if the image is the currently being download then show the blur image.
                if (downloading) {
                    downloadLay.visibility = View.GONE
                    AppUtils.loadBlurImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.attachmentUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    // Binding writes isDownloaded back into the message, and the next bind's
                    // downloading test reads it. While isDownloading stays true, this branch keeps
                    // resetting the flag, so the full GIF appears only after isDownloading is
                    // cleared or isDownloaded is set true before the next bind.
                    bean.chatMessage!!.isDownloaded = false
                } else {
                    AppUtils.loadGIFImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.attachmentUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    downloadLay.visibility = View.GONE
                    // Marked downloaded because a local copy exists and no download is in progress
                    // for this bean.
                    bean.chatMessage!!.isDownloaded = true
                }
            } else {
                AppUtils.loadBlurImage(
                    context,
                    chatImage,
                    bean.chatMessage!!.attachmentUrl,
                    R.drawable.portal_placeholder,
                    R.drawable.portal_placeholder
                )
                bean.chatMessage!!.isDownloaded = false
                // The button stays hidden while the progress overlay is shown, so the two never
                // appear together.
                if (downloading) downloadLay.visibility = View.GONE else downloadLay.visibility = View.VISIBLE
            }

            // Passes the position together with this holder's progress ring and button, whether or
            // not a download is already running.
            downloadLay.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (downloading) {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        } else {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        }
                    }
                }
            }


            // Image taps are separate from the download button and go to onChatImageClick.
            chatImage.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onChatImageClick(adapterPosition, it)
                    }
                }
            }
        }
    }

    /**
     * Own videos show the thumbnail from thumbUrl with an optional caption. Outside delete mode,
     * taps go to onChatImageClick.
     */
    inner class SelfVideoViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as RoundedImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val txtCaption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            AppUtils.loadChatImage(context, chatImage, bean.chatMessage!!.thumbUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            tvTime.text = bean.chatMessage!!.time
            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }
            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }
            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onChatImageClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' videos follow the GIF download flow, but both the blurred and the plain preview
     * load thumbUrl; only the local-file check uses attachmentUrl.
     */
    inner class OtherVideoViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        internal val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as RoundedImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val txtCaption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val tvMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView
        internal val downloadBtn: ImageView = itemLayoutView.findViewById(R.id.btn_download) as ImageView
        private val downloadLay: RelativeLayout = itemLayoutView.findViewById(R.id.rl_download_lay) as RelativeLayout

        internal val circularProgress: CircularProgressBar = itemLayoutView.findViewById(R.id.progress_circular)
        private val relativeProgress: RelativeLayout = itemLayoutView.findViewById(R.id.rl_progress) as RelativeLayout

        init {
            circularProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_off_colorAccent))
            circularProgress.showProgressText(false)
            // The stroke here comes from _1sdp, where the image and GIF rows use _2sdp.
            circularProgress.setProgressWidth(Math.round(context.resources.getDimension(R.dimen._1sdp)))
            relativeProgress.visibility = View.GONE
        }

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            var downloading = false

            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }

            if (bean.chatMessage!!.isGroupChat) {
                tvMessageSenderName.visibility = View.VISIBLE
                tvMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                tvMessageSenderName.visibility = View.GONE
            }

            // The overlay is shown only for a bean flagged as downloading whose message is not yet
            // marked downloaded.
            if (bean.isDownloading) {
                if (!bean.chatMessage!!.isDownloaded) {
                    Logger.d("VideoDownloadProgress", bean.chatMessage!!.downloadProgress)
                    circularProgress.setProgress(bean.chatMessage!!.downloadProgress)
                    relativeProgress.visibility = View.VISIBLE
                    downloading = true
                } else {
                    relativeProgress.visibility = View.GONE
                }
            } else {
                relativeProgress.visibility = View.GONE
            }

            val attachmentUrl = bean.chatMessage!!.attachmentUrl
            // Example: an attachmentUrl ending in trip_5.mp4 is looked up as trip_5.mp4 in
            // offlineDirectory, while the picture shown still comes from thumbUrl.
            val fileName = File(attachmentUrl).name
            // Blur image if not downloaded
            val file = File(offlineDirectory, fileName)
            if (file.exists()) {
                //  if the image is the currently being download then show the blur image.
                if (downloading) {
                    downloadLay.visibility = View.GONE
                    AppUtils.loadBlurImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.thumbUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    bean.chatMessage!!.isDownloaded = false
                } else {
                    // A local copy switches from the blurred loader to the plain thumbnail loader;
                    // the video file itself is not loaded here.
                    AppUtils.loadChatImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.thumbUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    downloadLay.visibility = View.GONE
                    bean.chatMessage!!.isDownloaded = true
                }
            } else {
                AppUtils.loadBlurImage(
                    context,
                    chatImage,
                    bean.chatMessage!!.thumbUrl,
                    R.drawable.portal_placeholder,
                    R.drawable.portal_placeholder
                )
                // As with GIFs, binding writes isDownloaded back, and the next bind's overlay test
                // reads it.
                bean.chatMessage!!.isDownloaded = false
                if (downloading) downloadLay.visibility = View.GONE else downloadLay.visibility = View.VISIBLE
            }

            downloadLay.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (downloading) {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        } else {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        }
                    }
                }
            }


            chatImage.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onChatImageClick(adapterPosition, it)
                    }
                }
            }
        }
    }

    /**
     * Own images load attachmentUrl through loadChatImage, with caption, highlight and status
     * icon; no offline-folder check is made.
     */
    inner class SelfImageViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        private val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as RoundedImageView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        private val txtCaption = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val imgStatus: ImageView = itemLayoutView.findViewById(R.id.iv_status) as ImageView
        private val mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.ll_main_layout) as RelativeLayout

        fun setData(bean: MessageBean) {
            AppUtils.loadChatImage(context, chatImage, bean.chatMessage!!.attachmentUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            tvTime.text = bean.chatMessage!!.time
            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }

            if (bean.isSelected) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.selectionChatMyBGColor))
            } else {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

            mainLayout.setOnLongClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onLongClick(adapterPosition)
                        }
                    }
                }
                true
            }

            mainLayout.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (isDeleteOnGoing) {
                            selectionForDelete(bean)
                        } else {
                            chatCallback!!.onChatImageClick(adapterPosition, it)
                        }
                    }
                }
            }
            setSentMessageImage(imgStatus, bean.isSent, bean.isDelivered, bean.isRead)
        }
    }

    /**
     * Other users' images follow the GIF download flow, using loadChatImage for the sharp version.
     * They also set the ring's own visibility from downloadProgress.
     */
    inner class OtherImageViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val adapter: NewChatAdapter get() = this@NewChatAdapter
        internal val chatImage = itemLayoutView.findViewById(R.id.iv_chat_image) as RoundedImageView
        private val txtMessageSenderName: TextView = itemLayoutView.findViewById(R.id.tv_message_sender_name) as TextView
        private val txtCaption: TextView = itemLayoutView.findViewById(R.id.tv_caption) as TextView
        private val tvTime = itemLayoutView.findViewById(R.id.tv_time) as TextView
        internal val downloadBtn: ImageView = itemLayoutView.findViewById(R.id.btn_download) as ImageView
        private val downloadLay: RelativeLayout = itemLayoutView.findViewById(R.id.rl_download_lay) as RelativeLayout
        internal val circularProgress: CircularProgressBar = itemLayoutView.findViewById(R.id.progress_circular)
        private val relativeProgress: RelativeLayout = itemLayoutView.findViewById(R.id.rl_progress) as RelativeLayout

        init {
            circularProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_off_colorAccent))
            circularProgress.showProgressText(false)
            circularProgress.setProgressWidth(Math.round(context.resources.getDimension(R.dimen._2sdp)))
            relativeProgress.visibility = View.GONE
        }

        fun setData(bean: MessageBean) {
            tvTime.text = bean.chatMessage!!.time
            var downloading = false
            if (AppUtils.isStrNotNull(bean.chatMessage!!.message)) {
                txtCaption.text = bean.chatMessage!!.message
                txtCaption.visibility = View.VISIBLE
            } else {
                txtCaption.visibility = View.GONE
            }

            if (bean.chatMessage!!.isGroupChat) {
                txtMessageSenderName.visibility = View.VISIBLE
                txtMessageSenderName.text = bean.chatMessage!!.displayNameSender
            } else {
                txtMessageSenderName.visibility = View.GONE
            }

            if (bean.isDownloading) {
                if (!bean.chatMessage!!.isDownloaded) {
                    Logger.d("VideoDownloadProgress", bean.chatMessage!!.downloadProgress)
                    circularProgress.setProgress(bean.chatMessage!!.downloadProgress)
                    relativeProgress.visibility = View.VISIBLE
                    downloading = true
                } else {
                    relativeProgress.visibility = View.GONE
                }
            } else {
                relativeProgress.visibility = View.GONE
            }

            val attachmentUrl = bean.chatMessage!!.attachmentUrl
            val fileName = File(attachmentUrl).name
            // Blur image if not downloaded
            val file = File(offlineDirectory, fileName)
            if (file.exists()) {
                //  if the image is the currently being download then show the blur image.
                if (downloading) {
                    downloadLay.visibility = View.GONE
                    AppUtils.loadBlurImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.attachmentUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    bean.chatMessage?.isDownloaded = false
                } else {
                    AppUtils.loadChatImage(
                        context,
                        chatImage,
                        bean.chatMessage!!.attachmentUrl,
                        R.drawable.portal_placeholder,
                        R.drawable.portal_placeholder
                    )
                    downloadLay.visibility = View.GONE
                    bean.chatMessage?.isDownloaded = true
                }
            } else {
                AppUtils.loadBlurImage(
                    context,
                    chatImage,
                    bean.chatMessage!!.attachmentUrl,
                    R.drawable.portal_placeholder,
                    R.drawable.portal_placeholder
                )
                bean.chatMessage?.isDownloaded = false
                if (downloading) downloadLay.visibility = View.GONE else downloadLay.visibility = View.VISIBLE
            }

            // This is separate from the overlay container above. The ring shows only for progress
            // strictly between 0 and 100 and hides at 0 or at 100 and above. Example: 40 shows the
            // ring at 40, and 100 hides it.
            if (bean.chatMessage!!.downloadProgress > 0) {
                if (bean.chatMessage!!.downloadProgress < 100) {
                    circularProgress.setProgress(bean.chatMessage!!.downloadProgress)
                    circularProgress.visibility = View.VISIBLE
                } else {
                    circularProgress.visibility = View.GONE
                }
            } else {
                circularProgress.visibility = View.GONE
            }

            downloadLay.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        if (downloading) {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        } else {
                            chatCallback!!.onMediaDownload(adapterPosition, circularProgress, downloadBtn)
                        }
                    }
                }
            }


            chatImage.setOnClickListener {
                if (chatCallback != null) {
                    if (beanArrayList[adapterPosition].chatMessage!!.mimeType == ChatMimeType.DATE_TITLE.name) {
                        chatCallback!!.clickOutside()
                    } else {
                        chatCallback!!.onChatImageClick(adapterPosition, it)
                    }
                }
            }
        }
    }

    /**
     * Date separators show the message's time field as their date text.
     */
    inner class DateViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val txtDisplayDate: TextView = itemLayoutView.findViewById(R.id.tv_display_date) as TextView

        fun setData(bean: MessageBean) {
            txtDisplayDate.text = bean.chatMessage!!.time
        }
    }

    /**
     * These are the events the host screen handles. clickOutside is called when a click resolves
     * to a date row. onDeleteForMe is never called from this adapter.
     */
    interface ChatCallback {

        /**
         * Sent from own rows outside delete mode and from other users' voice icons, always with
         * the adapter position read at press time.
         */
        fun onLongClick(position: Int)

        /**
         * Reached from the mention spans built in setMentions.
         */
        fun onUserNameClick(userName: String)

        /**
         * Used by own text and document rows and by other users' document and Giphy rows, together
         * with the view that was tapped.
         */
        fun onClick(position: Int, view: View)

        /**
         * Own Giphy, GIF, video and image rows pass their row layout. Other users' GIF, video and
         * image rows pass the image view.
         */
        fun onChatImageClick(pos: Int, view: View)

        /**
         * Voice rows pass null for both views, while other users' image, video and GIF rows pass
         * their progress ring and download button.
         */
        fun onMediaDownload(adapterPosition: Int, circularProgress: CircularProgressBar?, downloadBtn: ImageView?)

        /**
         * Both gallery holders call this; only the own one suppresses it in delete mode.
         */
        fun onGalleryClick(adapterPosition: Int)

        /**
         * Both album holders call this; only the own one suppresses it in delete mode.
         */
        fun onAlbum(adapterPosition: Int)

        /**
         * Both shop holders call this; only the own one suppresses it in delete mode.
         */
        fun shop(adapterPosition: Int)

        /**
         * Receives the adapter's live selection list, not a snapshot, after every selection
         * change. The list may be empty once the last bean is deselected.
         */
        fun isDeleteAvailable(deleteMessageArrayList: ArrayList<MessageBean>)

        fun clickOutside()

        fun onDeleteForMe(position: Int)
    }
}
