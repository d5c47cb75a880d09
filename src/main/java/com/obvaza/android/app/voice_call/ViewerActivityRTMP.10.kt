package com.obvaza.android.app.voice_call

import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.ui.dailog.PortalMessageDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPMessageResponse
import org.json.JSONObject
import rx.functions.Action1

class ViewerActivityRTMP : ParentActivity() {
    internal var gson: Gson? = null
    internal var portalType: String? = null
    internal var variationNo: Int = 0

    internal var displayUsingRTMP: Boolean = false
    private var isPortalChatEnable: Boolean = false


    internal var myUserId: String? = null
    private var accessUserID: String? = null
    private var portalMessageDialog: PortalMessageDialog? = null

    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    private var switchOnAudio: Switch? = null
    private var portalLiveAdapter: PortalLiveAdapter? = null
    private var recyclerChatView: RecyclerView? = null
    private var relativeChatLayout: FrameLayout? = null
    private var simpleExoPlayerView: PlayerView? = null

    /**
     * Dispatches one XMPP payload by its "id" field; a null or empty payload, or an id matching no
     * case, does nothing. Parsing runs on the calling thread, and every view change is posted
     * through RxScheduler.runOnUi.
     */
    fun handleXMPPMessage(xmppMessageStr: String?) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage()", javaClass.simpleName, "handleXMPPMessage start")
        try {
            // Returning here skips the closing "end" log, so only messages that pass this check
            // log both start and end.
            if (!AppUtils.isStrNotNull(xmppMessageStr)) {
                return
            }
            addLogs("handleXMPPMessage $xmppMessageStr")
            val xmppResponseData = gson?.fromJson(xmppMessageStr, XMPPMessageResponse::class.java)
            Logger.d("xmppResponseData", xmppResponseData.toString())
            // toString() on a null id gives "null", which matches no case, so a payload without an
            // id is ignored rather than thrown on.
            when (xmppResponseData?.id.toString()) {
                "presenterFrontPIP" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_FRONT_CAMERA_PIP")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, " case XMPPEvent.PRESENTER_FRONT_CAMERA_PIP:", javaClass.simpleName, " case XMPPEvent.PRESENTER_FRONT_CAMERA_PIP:")

                    RxScheduler.runOnUi(PresenterFrontPipAction(this, xmppResponseData))
                }
                "portalLiveChat" -> {
                    addLogs("handleXMPPMessage :: PORTAL_LIVE_CHAT")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.PORTAL_LIVE_CHAT:", javaClass.simpleName, "case XMPPEvent.PORTAL_LIVE_CHAT:")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            if (AppUtils.isStrNotNull(xmppMessageStr)) {
                                // The payload is parsed again here, inside the UI action; a null
                                // result throws inside the posted action, outside the try block
                                // around the dispatch.
                                val liveChat = getChatMessageFromJson(xmppMessageStr)!!
                                // Messages echoed back with our own user id are dropped, compared
                                // without regard to case, so the sender never sees its own message
                                // twice.
                                if (liveChat.userId.equals(myUserId, true))
                                    return
                                liveChat.timeStamp = AppUtils.getCurrentTime()
                                liveChat.nameColor = resources.getColor(R.color.chatToUserName)
                                // incoming message from another user
                                liveChat.viewType = 2
                                chatMessageArrayList!!.add(liveChat)
                                // The position passed is the new size, one past the index of the
                                // item just added; the scroll below uses size - 1, the real last
                                // index.
                                portalLiveAdapter!!.notifyItemInserted(chatMessageArrayList!!.size)
                                recyclerChatView!!.scrollToPosition(chatMessageArrayList!!.size - 1)

                                // The toast preview appears only while chat is enabled and the
                                // chat panel is hidden, so a user who has the panel open is not
                                // notified twice.
                                if (isPortalChatEnable && relativeChatLayout!!.visibility == View.GONE) {
                                    val stringBuffer = StringBuffer(liveChat.userName)
                                    stringBuffer.append(" : ")
                                    // Text messages show their body in the preview; any other mime
                                    // type shows the type name in its place.
                                    if (liveChat.mimeType.equals(ChatMimeType.TEXT.toString(), true)) {
                                        stringBuffer.append(liveChat.message)
                                    } else {
                                        stringBuffer.append(liveChat.mimeType)
                                    }
                                    showCustomToast(this@ViewerActivityRTMP, stringBuffer.toString(), "")
                                }
                            }
                        }
                    })
                }

                "portalLiveEmojiChat" -> {
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT:", javaClass.simpleName, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            if (AppUtils.isStrNotNull(xmppMessageStr)) {
                                var chatMessage = getChatMessageFromJson(xmppMessageStr)!!
                                if(chatMessage.userId.equals(myUserId, true))
                                    return

                                // The flying emoji is shown whether or not the chat panel is
                                // visible; only the name toast depends on the panel.
                                setFlyingEmoji(chatMessage!!.message)

                                if (isPortalChatEnable && relativeChatLayout!!.visibility == View.GONE) {
                                    // The emoji toast shows only the sender name and separator,
                                    // with the emoji itself shown by the flying animation.
                                    val stringBuffer = StringBuffer(chatMessage.userName).append(" : ")
                                    showCustomToast(this@ViewerActivityRTMP, stringBuffer.toString(), "")
                                }
                            }
                        }
                    })
                }

                "presenterPortalResume" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_PORTAL_RESUME")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Private sessions draw on the GL surface; every other portal type
                            // draws through the ExoPlayer view, so only the view in use is shown
                            // or hidden.
                            if (portalType.equals(getString(R.string.privateSession), true)) {
                                vGLSurfaceViewCall?.visibility = View.VISIBLE
                            } else {
                                simpleExoPlayerView?.visibility = View.VISIBLE
                            }
                            dismiss(portalMessageDialog)
                            peerConnectionClientViewerFace?.setVideoEnabled(true)
                            // Audio is turned back on only for variations 2, 3 and 4; video is
                            // turned on for all.
                            if (variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                peerConnectionClientViewerFace?.setAudioEnabled(true)
                            }
                            showToast(resources.getString(R.string.portalResumedByPresenter))
                        }
                    })
                }

                "presenterPortalPause" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_PORTAL_PAUSE")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Pause hides the video view and turns video off but leaves audio
                            // alone, so resume only turns audio on again for the variations above.
                            if (portalType.equals(getString(R.string.privateSession), true))
                                vGLSurfaceViewCall?.visibility = View.GONE
                            else
                                simpleExoPlayerView?.visibility = View.GONE

                            // Any open portal dialog is dismissed before the pause dialog is
                            // shown, so two dialogs are never stacked.
                            dismiss(portalMessageDialog)
                            portalPauseDialog()
                            peerConnectionClientViewerFace?.setVideoEnabled(false)
                        }
                    })
                }

                "viewer_camera_pip" -> {
                    addLogs("handleXMPPMessage :: VIEWER_CAMERA_PIP")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            doUnbindServiceViewer()
                            setFrontCameraOn()
                        }
                    })
                }

                "presenterOrientationChanged" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_ORIENTATION_CHANGED")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // The message field holds the new orientation; a null message throws
                            // inside the UI action.
                            presenterOrientation = xmppResponseData?.message!!
                            // The orientation is applied to whichever renderer is in use: the RTMP
                            // player or the surface view.
                            if (displayUsingRTMP) {
                                rampPlayerOrientation()
                            } else {
                                surfaceViewOrientation()
                            }
                        }
                    })
                }

                "audio_permission_denied" -> {
                    addLogs("handleXMPPMessage :: AUDIO_PERMISSION_DENIED")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.AUDIO_PERMISSION_DENIED:", javaClass.simpleName, "case XMPPEvent.AUDIO_PERMISSION_DENIED:")

                    // accessUserID is written on the calling thread and read later on the UI
                    // thread, so a second permission message arriving before the first action runs
                    // overwrites it.
                    accessUserID = JSONObject(xmppMessageStr).getString("userId")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Only the user named in the message is muted; other viewers ignore
                            // the denial.
                            if (myUserId.equals(accessUserID, true)) {
                                Toast.makeText(this@ViewerActivityRTMP, "Permission denied for audio", Toast.LENGTH_SHORT).show()
                                portalTwoWayCommunication!!.setAudioEnable(false)
                                switchOnAudio!!.isChecked = false
                            }
                        }
                    })
                }

                "audio_permission_given" -> {
                    addLogs("handleXMPPMessage :: AUDIO_PERMISSION_GIVEN")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.AUDIO_PERMISSION_GIVEN:", javaClass.simpleName, "case XMPPEvent.AUDIO_PERMISSION_GIVEN:")

                    accessUserID = JSONObject(xmppMessageStr).getString("userId")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // A grant to another user turns off this viewer's audio and its
                            // switch, so at most one viewer holds the audio permission at a time.
                            if (myUserId.equals(accessUserID, true)) {
                                Toast.makeText(this@ViewerActivityRTMP, "Permission given for audio", Toast.LENGTH_SHORT).show()
                                portalTwoWayCommunication?.setAudioEnable(true)
                            } else {
                                portalTwoWayCommunication?.setAudioEnable(false)
                                switchOnAudio!!.isChecked = false
                            }
                        }
                    })
                }

                //Will be called while we are closing the portal
                "presenterPortalStop" -> {
                    RxScheduler.runOnUi(PresenterPortalStopAction(this))
                }
            }
        } catch (e: Exception) {
            // Any parse or lookup failure in this method, such as malformed JSON or a missing
            // "userId", is logged and swallowed, so one bad message never stops the handling of
            // later ones.
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage()", javaClass.simpleName, "handleXMPPMessage end")
    }
}
