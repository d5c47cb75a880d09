package com.obvaza.android.app.voice_call.head

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.utils.AppUtils

/**
 * Floating live-chat window for the portal presenter, shown over the shared screen. It lists the portal's
 * chat (handed over in the bind intent as "chatMessageArrayList", then kept up to date by the presenter) and
 * hands typed messages, attachment picks and taps back to the presenter through PresenterServiceCallback.
 */
class PresenterChatService : Service() {
    private val mBinder: IBinder = LocalBinder()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mWindowManager: WindowManager? = null
    private var mFloatingView: View? = null
    private var rvPresenterChat: RecyclerView? = null
    private var edtPresenterChat: EditText? = null
    private var portalLiveAdapter: PortalLiveAdapter? = null
    private var chatMessageArrayList = ArrayList<ChatMessage>()
    private var serviceCallbacks: PresenterServiceCallback? = null
    private var activity: Activity? = null

    interface PresenterServiceCallback {
        fun onNewChatSend(message: String)
        fun stopSelfPresenterChatService()
        fun addAttachment(type: String)
        fun onViewMedia(filePath: String)
        fun onViewUserProfile(userName: String)
    }

    inner class LocalBinder : Binder() {
        fun getService(): PresenterChatService = this@PresenterChatService
    }

    override fun onCreate() {
        super.onCreate()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_presenter_chat, null)
        mFloatingView = view
        val params = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.START or Gravity.BOTTOM
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        mWindowManager!!.addView(view, params)

        rvPresenterChat = view.findViewById(R.id.rvPresenterChat)
        edtPresenterChat = view.findViewById(R.id.edtPresenterChat)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.stackFromEnd = true
        rvPresenterChat?.layoutManager = layoutManager
        setAdapter()

        view.findViewById<ImageView>(R.id.imgCloseChat).setOnClickListener { serviceCallbacks?.stopSelfPresenterChatService() }
        view.findViewById<ImageView>(R.id.imgSendChat).setOnClickListener {
            val text = edtPresenterChat?.text.toString().trim()
            if (AppUtils.isStrNotNull(text)) {
                edtPresenterChat?.setText("")
                serviceCallbacks?.onNewChatSend(text)
            }
        }
        view.findViewById<ImageView>(R.id.imgChatGif).setOnClickListener { serviceCallbacks?.addAttachment("GIF") }
        view.findViewById<ImageView>(R.id.imgChatCamera).setOnClickListener { serviceCallbacks?.addAttachment("Camera") }
        view.findViewById<ImageView>(R.id.imgChatGallery).setOnClickListener { serviceCallbacks?.addAttachment("Gallery") }
        view.findViewById<ImageView>(R.id.imgChatDocument).setOnClickListener { serviceCallbacks?.addAttachment("Document") }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onBind(intent: Intent): IBinder {
        val list = intent.getSerializableExtra("chatMessageArrayList") as? ArrayList<ChatMessage>
        if (list != null) {
            chatMessageArrayList = list
            setAdapter()
        }
        return mBinder
    }

    private fun setAdapter() {
        portalLiveAdapter = PortalLiveAdapter(this, chatMessageArrayList)
        portalLiveAdapter?.setChatCallback(object : PortalLiveAdapter.PortalLiverCallback {
            override fun onItemClick() {}

            override fun onViewMedia(filePath: String?) {
                serviceCallbacks?.onViewMedia(filePath ?: "")
            }

            override fun onUserNameClick(userName: String) {
                serviceCallbacks?.onViewUserProfile(userName)
            }
        })
        rvPresenterChat?.adapter = portalLiveAdapter
        scrollToBottom()
    }

    fun setCallbacks(callbacks: PresenterServiceCallback?) {
        serviceCallbacks = callbacks
    }

    fun setActivityContext(activity: Activity) {
        this.activity = activity
    }

    fun onNewChatMessage(chatMessage: ChatMessage) = addMessage(chatMessage)

    fun onNewEmojiChatMessage(chatMessage: ChatMessage) = addMessage(chatMessage)

    fun onMyNewMessage(chatMessage: ChatMessage) = addMessage(chatMessage)

    // The presenter may share its own list with this window; a message already in it is only shown.
    private fun addMessage(chatMessage: ChatMessage) {
        mainHandler.post {
            if (!chatMessageArrayList.contains(chatMessage)) chatMessageArrayList.add(chatMessage)
            portalLiveAdapter?.notifyDataSetChanged()
            scrollToBottom()
        }
    }

    private fun scrollToBottom() {
        if (chatMessageArrayList.isNotEmpty()) rvPresenterChat?.scrollToPosition(chatMessageArrayList.size - 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        mFloatingView?.let { mWindowManager?.removeView(it) }
        mFloatingView = null
        activity = null
    }
}
