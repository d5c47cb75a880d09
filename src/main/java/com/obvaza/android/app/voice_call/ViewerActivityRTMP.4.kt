package com.obvaza.android.app.voice_call

import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.PortalViewerEmojiBean
import com.obvaza.android.app.newdesign.ui.adapter.EmojiListAdapter
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.animation.Direction
import com.obvaza.android.app.utils.animation.ZeroGravityAnimation
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class ViewerActivityRTMP : ParentActivity() {

    internal var myUserId: String? = null

    private var portalId: String? = null
    private var profileImagePath = ""
    private var displayName = ""

    private var portalCreatorName: String? = null

    private var recyclerChatView: RecyclerView? = null
    private var editChat: EmojiconEditText? = null
    private var imgChatSend: ImageView? = null
    private var liveBtn: TextView? = null

    private var rlConnectingLive: RelativeLayout? = null

    private var relativeChatLayout: FrameLayout? = null

    private var emojiList: RecyclerView? = null
    private var emojiBeans: ArrayList<PortalViewerEmojiBean>? = null

    private var tvConnectingUser: TextView? = null
    private var tvConnectingUserLive: TextView? = null

    internal var presenterName: String? = null

    private var mainLayout: RelativeLayout? = null

    private var rlLive: RelativeLayout? = null

    private var layoutPIP: LinearLayout? = null
    private var layoutExit: LinearLayout? = null
    private var layoutScreensShot: LinearLayout? = null
    private var layoutChat: LinearLayout? = null
    private var layoutFrontCamera: LinearLayout? = null
    private var layoutSwitchCamera: LinearLayout? = null

    internal var vGLSurfaceViewPresenterFace: PortalSurfaceViewRenderer? = null
    internal var vGLSurfaceViewPresenterFaceLive: PortalSurfaceViewRenderer? = null
    internal var vGLSurfaceViewPresenterFaceNormal: PortalSurfaceViewRenderer? = null
    internal var vGLSurfaceViewPresenterFaceLiveNormal: PortalSurfaceViewRenderer? = null

    private var rlPublicNormal: RelativeLayout? = null

    private var rlPrivate: RelativeLayout? = null
    internal var rlPrivateNormal: RelativeLayout? = null

    internal var llPrivateOptions: LinearLayout? = null
    private var llPublicOptions: LinearLayout? = null

    internal var rlConnecting: RelativeLayout? = null
    private var switchCam: Switch? = null
    internal var switchFrontCamera: Switch? = null

    private var btnSwitchCam: ImageView? = null

    private var imgMenu: ImageView? = null
    private var llMenuItem: LinearLayout? = null

    private var imgEmoji: ImageView? = null

    private var portalLiveAdapter: PortalLiveAdapter? = null


    private var imgCloseChat: ImageView? = null
    private var imgAttachment: ImageView? = null
    private var attachmentLayout: CardView? = null
    private var cameraLayout: LinearLayout? = null
    private var galleryLayout: LinearLayout? = null
    private var gifLayout: LinearLayout? = null
    private var docLayout: LinearLayout? = null

    private var overlay: View? = null

    private var viewConnecting: View? = null
    private var viewConnectingPrivate: View? = null

    private var tvOrientation: TextView? = null
    private var tvFrontBackCam: TextView? = null


    private var layoutAudio: LinearLayout? = null
    private var switchOnAudio: Switch? = null

    internal var variationNo: Int = 0

    override fun initUIView() {
        addLogs("initUIView()")

        vGLSurfaceViewPresenterFace =
            findViewById(R.id.vGLSurfaceViewPresenterFace)
        vGLSurfaceViewPresenterFaceNormal =
            findViewById(R.id.vGLSurfaceViewPresenterFaceNormal)
        vGLSurfaceViewPresenterFaceLive =
            findViewById(R.id.vGLSurfaceViewPresenterFaceLive)
        vGLSurfaceViewPresenterFaceLiveNormal =
            findViewById(R.id.vGLSurfaceViewPresenterFaceLiveNormal)

        imgMenu = findViewById(R.id.imgMenu)

        llMenuItem = findViewById(R.id.llMenuItem)
        llMenuItem?.visibility = View.GONE
        layoutChat = findViewById(R.id.layoutChat)
        layoutScreensShot = findViewById(R.id.layoutScreensShot)
        layoutScreensShot?.setVisibility(View.GONE)
        layoutPIP = findViewById(R.id.layoutPIP)
        layoutExit = findViewById(R.id.layoutExit)
        switchFrontCamera = findViewById(R.id.switchFrontCamera)

        rlLive = findViewById(R.id.rlLive)
        rlPrivate = findViewById(R.id.rlPrivate)

        layoutPIP = findViewById(R.id.layoutPIP)
        layoutFrontCamera = findViewById(R.id.layoutFrontCamera)
        layoutSwitchCamera = findViewById(R.id.layoutSwitchCamera)
        layoutExit = findViewById(R.id.layoutExit)
        switchCam = findViewById(R.id.switchCam)
        btnSwitchCam = findViewById(R.id.btnSwitchCam)

        rlLive = findViewById(R.id.rlLive)
        rlPublicNormal = findViewById(R.id.rlPublicNormal)
        rlPrivate = findViewById(R.id.rlPrivate)
        rlPrivateNormal = findViewById(R.id.rlPrivateNormal)
        llPrivateOptions = findViewById(R.id.llPrivateOptions)
        llPublicOptions = findViewById(R.id.llPublicOptions)
        rlConnecting = findViewById(R.id.rlConnecting)

        imgEmoji = findViewById(R.id.imgEmoji)

        relativeChatLayout = findViewById(R.id.relativeChatLayout)
        relativeChatLayout?.visibility = View.GONE
        // The chat panel is stretched to the full device width before it is first shown, so
        // opening it needs no re-measure.
        relativeChatLayout?.layoutParams?.width = AppUtils.deviceWidth(this)

        imgCloseChat = findViewById(R.id.imgCloseChat)

        editChat = findViewById(R.id.editChat)

        // setEmojis runs after editChat is looked up and before the emoji strip is built by
        // setEmojiList below.
        setEmojis()

        imgChatSend = findViewById(R.id.imgChatSend)

        recyclerChatView = findViewById(R.id.recyclerChatView)

        val manager = LinearLayoutManager(this)
        recyclerChatView?.layoutManager = manager
        // stackFromEnd keeps the newest chat messages anchored at the bottom, so the view opens at
        // the latest entry instead of the oldest.
        manager.stackFromEnd = true
        // The adapter is read here while portalLiveAdapter is still null in this method, so the
        // list stays empty until an adapter is set later.
        recyclerChatView?.adapter = portalLiveAdapter

        val mSpace = resources.getDimension(R.dimen._5sdp).toInt()
        recyclerChatView?.addItemDecoration(EqualSpacingItemDecoration(mSpace, 1))

        imgAttachment = findViewById(R.id.imgAttachment)
        attachmentLayout = findViewById(R.id.attachmentLayout)
        attachmentLayout?.visibility = View.GONE
        cameraLayout = findViewById(R.id.camera_layout)
        galleryLayout = findViewById(R.id.gallery_layout)
        gifLayout = findViewById(R.id.gif_layout)
        docLayout = findViewById(R.id.doc_layout)
        overlay = findViewById(R.id.overlay)


        rlConnectingLive = findViewById(R.id.rlConnectingLive)

        tvConnectingUser = findViewById(R.id.tvConnectingUser)
        tvConnectingUserLive = findViewById(R.id.tvConnectingUserLive)
        viewConnectingPrivate = findViewById(R.id.viewConnectingPrivate)
        viewConnecting = findViewById(R.id.viewConnecting)

        // portalCreatorName is read before anything here assigns it; if it is still null, string
        // concatenation prints the word "null" in the title.
        tvConnectingUser?.setText(portalCreatorName + "'s Live Portal\n\n Connecting...")
        tvConnectingUserLive?.setText(portalCreatorName + "'s Live Portal\n\n Connecting...")

        Logger.d(TAG, "Build.VERSION.SDK_INT :: ${Build.VERSION.SDK_INT}")
        // Picture-in-picture needs API 26 and is not offered for some variations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Variations 2, 3, 4, 7 and 8 never get the picture-in-picture option, even on API 26
            // and above.
            if (variationNo == 2 || variationNo == 3 || variationNo == 4 || variationNo == 7 || variationNo == 8) {
                layoutPIP?.setVisibility(View.GONE)

            } else {
                layoutPIP?.setVisibility(View.VISIBLE)
            }

        } else {
            layoutPIP?.setVisibility(View.GONE)
        }


        mainLayout = findViewById(R.id.mainLayout)

        tvOrientation = findViewById(R.id.tvOrientation)
        tvFrontBackCam = findViewById(R.id.tvFrontBackCam)

        layoutAudio = findViewById(R.id.layoutAudio)
        switchOnAudio = findViewById(R.id.switchOnAudio)

        layoutAudio?.setVisibility(View.GONE)
        // The audio switch is shown only for variation 0; every other variation keeps it hidden
        // from the GONE set just above.
        if (variationNo == 0) {
            layoutAudio?.setVisibility(View.VISIBLE)
        }

        liveBtn = findViewById(R.id.liveBtn)

        // The spacing is rounded rather than truncated, so a 4.6px dimension becomes 5px here but
        // 4px in the chat list above.
        val mEmojiSpace = Math.round(resources.getDimension(R.dimen._5sdp))
        emojiList = findViewById(R.id.emojiList)
        emojiList?.visibility = View.VISIBLE
        emojiList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        emojiList?.addItemDecoration(EqualSpacingItemDecoration(mEmojiSpace, 0))
        emojiList?.isHorizontalScrollBarEnabled = false

        // This must run after emojiList has its layout manager, since setEmojiList attaches the
        // adapter with a non-null assertion on emojiList.
        setEmojiList()

        setImage1()
        setImage2()
        setImage3()

    }

    /**
     * Builds the seven reaction buttons in a fixed order with ids 1 to 7; the click callback
     * indexes this list by adapter position, so order here is the order shown.
     */
    private fun setEmojiList() {
        emojiBeans = ArrayList<PortalViewerEmojiBean>()
        val emojiBean1 = PortalViewerEmojiBean()
        emojiBean1.setId(1)
        emojiBean1.setEmojiName(getString(R.string.emoji_like))

        val emojiBean2 = PortalViewerEmojiBean()
        emojiBean2.setId(2)
        emojiBean2.setEmojiName(getString(R.string.emoji_love))

        val emojiBean3 = PortalViewerEmojiBean()
        emojiBean3.setId(3)
        emojiBean3.setEmojiName(getString(R.string.emoji_care))

        val emojiBean4 = PortalViewerEmojiBean()
        emojiBean4.setId(4)
        emojiBean4.setEmojiName(getString(R.string.emoji_haha))

        val emojiBean5 = PortalViewerEmojiBean()
        emojiBean5.setId(5)
        emojiBean5.setEmojiName(getString(R.string.emoji_surprise))

        val emojiBean6 = PortalViewerEmojiBean()
        emojiBean6.setId(6)
        emojiBean6.setEmojiName(getString(R.string.emoji_sad))

        val emojiBean7 = PortalViewerEmojiBean()
        emojiBean7.setId(7)
        emojiBean7.setEmojiName(getString(R.string.emoji_anger))

        // emojiBeans was just assigned, so these assertions cannot fail inside this method.
        emojiBeans!!.add(emojiBean1)
        emojiBeans!!.add(emojiBean2)
        emojiBeans!!.add(emojiBean3)
        emojiBeans!!.add(emojiBean4)
        emojiBeans!!.add(emojiBean5)
        emojiBeans!!.add(emojiBean6)
        emojiBeans!!.add(emojiBean7)

        val mAdapter = EmojiListAdapter(this, emojiBeans!!)
        mAdapter.callback = clickCallback
        emojiList!!.adapter = mAdapter
    }

    /**
     * Positions come from the adapter built on emojiBeans, so a position is valid only while that
     * list is not replaced with a shorter one.
     */
    var clickCallback: EmojiListAdapter.ClickCallback = object : EmojiListAdapter.ClickCallback {
        override fun onClick(position: Int) {
            sendEmoji(emojiBeans!!.get(position).getEmojiName())
        }
    }


    /**
     * Maps a received reaction name to its drawable by comparing against the same localized
     * strings used to send it, ignoring case; a name matching none of the seven plays no
     * animation.
     */
    private fun setFlyingEmoji(emojiName: String) {
        addLogs("setFlyingEmoji :: emojiName " + emojiName)

        if (emojiName.equals(getString(R.string.emoji_like), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_like)
        } else if (emojiName.equals(getString(R.string.emoji_love), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_love)
        } else if (emojiName.equals(getString(R.string.emoji_care), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_care)
        } else if (emojiName.equals(getString(R.string.emoji_haha), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_haha)
        } else if (emojiName.equals(getString(R.string.emoji_surprise), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_surprise)
        } else if (emojiName.equals(getString(R.string.emoji_sad), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_sad)
        } else if (emojiName.equals(getString(R.string.emoji_anger), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_anger)
        }
    }

    /**
     * Sends one reaction as an EMOJI chat message; myUserId, presenterName, portalId and message
     * must be set first, or the non-null assertions throw.
     */
    private fun sendEmoji(message: String?) {

        val chat = ChatMessage()
        // Every reaction uses the same fixed chat id, so receivers can tell reactions apart from
        // ordinary chat by this id as well as by mime type.
        chat.setChatId("portalLiveEmojiChat")
        chat.setMimeType(ChatMimeType.EMOJI.toString())
        chat.setMessage(message!!)
        chat.setAccessToken(AppUtils.getAccessToken(this))
        chat.setUserId(myUserId!!)
        chat.setUserName(displayName)
        chat.setUserProfile(profileImagePath)
        chat.setRoomName(presenterName!!)
        chat.setPortalId(portalId!!)
        chat.setTimeStamp(AppUtils.getCurrentTime())
        chat.setNameColor(resources.getColor(R.color.chatFromUserName))
        // View type 1 is the value given to every outgoing reaction here.
        chat.setViewType(1)

        Logger.e(TAG, "chat json emoji : " + chat)

        val chatJson = XMPPEvent().portalChat(chat)
        // Nothing is animated locally here; the flying emoji plays only when setFlyingEmoji is
        // called with a name.
        sendXMPPMessage(chatJson)

    }

    /**
     * Plays one icon rising from the bottom to the top edge over mainLayout at 40% scale;
     * mainLayout is null until initUIView has looked it up.
     */
    private fun flyEmoji(icon: Int) {
        val animation = ZeroGravityAnimation()
        animation.count = 1
        animation.scalingFactor = 0.4f
        animation.originationDirection = Direction.BOTTOM
        animation.destinationDirection = Direction.TOP
        animation.image = icon
        animation.play(this, mainLayout)
    }

}
