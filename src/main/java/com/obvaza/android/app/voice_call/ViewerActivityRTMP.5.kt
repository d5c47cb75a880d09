package com.obvaza.android.app.voice_call

import android.os.Build
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.R
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.StringRequestHandler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class ViewerActivityRTMP : ParentActivity() {
    private var layoutSwitchCamera: LinearLayout? = null
    private var imgMenu: ImageView? = null
    private var switchFrontCamera: Switch? = null
    private var switchCam: Switch? = null
    private var mainLayout: RelativeLayout? = null
    private var layoutChat: LinearLayout? = null
    private var layoutScreensShot: LinearLayout? = null
    private var layoutExit: LinearLayout? = null
    private var imgChatSend: ImageView? = null
    private var imgCloseChat: ImageView? = null
    private var imgAttachment: ImageView? = null
    private var cameraLayout: LinearLayout? = null
    private var galleryLayout: LinearLayout? = null
    private var gifLayout: LinearLayout? = null
    private var docLayout: LinearLayout? = null
    private var switchOnAudio: Switch? = null
    private var layoutPIP: LinearLayout? = null
    var variationNo = 0
    private var profileImagePath = ""
    private var displayName = ""
    private var editChat: EmojiconEditText? = null
    private var imgEmoji: ImageView? = null
    private var relativeChatLayout: FrameLayout? = null
    private var portalLiveAdapter: PortalLiveAdapter? = null
    private var recyclerChatView: RecyclerView? = null
    private lateinit var chatMessageArrayList: ArrayList<ChatMessage>
    var myUserId: String? = null
    var presenterName: String? = null
    var gson: Gson? = null

    var doubleBackToExitPressedOnce = false
    private var portalId: String? = null
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    private val logBuilder = StringBuilder()

    override fun registerForClickEvent() {
        addLogs("registerForClickEvent()")
        mainLayout?.setOnClickListener(this)
        imgMenu?.setOnClickListener(this)
        layoutChat?.setOnClickListener(this)
        layoutScreensShot?.setOnClickListener(this)
        layoutExit?.setOnClickListener(this)
        layoutPIP?.setOnClickListener(this)
        imgChatSend?.setOnClickListener(this)
        // Wires the keyboard send action on the chat box; it needs editChat to be assigned before
        // this method runs.
        onLoginDone()
        imgCloseChat?.setOnClickListener(this)
        imgAttachment?.setOnClickListener(this)
        cameraLayout?.setOnClickListener(this)
        galleryLayout?.setOnClickListener(this)
        gifLayout?.setOnClickListener(this)
        docLayout?.setOnClickListener(this)
        switchFrontCamera?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, z: Boolean) {
                showHideMenu()
                addLogs("switchFrontCamera() :: $z")
                // Turning the switch on needs the camera permission; without it a request with
                // code 6 is made and the face stream is not started here.
                if (z) {
                    if (PermissionHelper.checkPermissionGiven(this@ViewerActivityRTMP, "android.permission.CAMERA")) {
                        addLogs("switchFrontCamera() PERMISSION_CAMERA:: Given")
                        setFrontCameraOn()
                        // Both assume layoutSwitchCamera and switchCam are non-null once the front
                        // camera switch is used.
                        layoutSwitchCamera!!.visibility = View.VISIBLE
                        // In variation 4 the switchCam toggle is checked too, which fires its own
                        // listener and switches the capture camera.
                        if (variationNo == 4) {
                            switchCam!!.isChecked = true
                        }
                    } else {
                        addLogs("switchFrontCamera() PERMISSION_CAMERA:: Not given")
                        PermissionHelper.requestPermission(this@ViewerActivityRTMP, "android.permission.CAMERA", 6)
                    }
                } else {
                    layoutSwitchCamera!!.visibility = View.GONE
                    // Unchecking switchCam first keeps it from staying checked while the switch
                    // row is hidden.
                    if (switchCam != null) switchCam!!.isChecked = false
                    setFrontCameraOff()
                }
            }
        })
        switchCam?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, z: Boolean) {
                showHideMenu()
                // Only the change to checked switches the camera; unchecking does nothing.
                if (z) {
                    switchCameraVideoCapture()
                }
            }
        })
        layoutSwitchCamera?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                showHideMenu()
                switchCameraVideoCapture()
            }
        })
        switchOnAudio?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                addLogs("switchOnAudio :: isChecked $isChecked")
                ErrorHandler.errorLog(mContext, "onClick()",
                    javaClass.simpleName, "switchOnAudio_click  start")
                // Below API 23 the audio permission is granted at install time, so the request
                // goes straight out as an XMPP event; from API 23 the runtime permission path runs
                // first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (isChecked) {
                        val xmppEvent =
                            XMPPEvent().setAudioPermissionON(myUserId, PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName"))
                        sendXMPPMessage(xmppEvent)
                    } else {
                        // Turning audio off needs no permission and only disables the two-way
                        // channel, if one exists.
                        portalTwoWayCommunication?.setAudioEnable(false)
                    }
                } else {
                    if (isChecked) {
                        audioRecordPermission(isChecked)
                    } else {
                        portalTwoWayCommunication?.setAudioEnable(false)
                    }

                }

                ErrorHandler.errorLog(mContext, "onClick()",
                    javaClass.simpleName, "switchOnAudio_click  end")
            }
        })
    }

    // set front camera
    private fun setFrontCameraOn() {
        addLogs("setFrontCameraOn()")
        initPortalViewerFace()
    }

    private fun setFrontCameraOff() {
        addLogs("setFrontCameraOff()")
        // The other side is told the front camera is off before the local face stream stops.
        val xmppEvent: JSONObject = XMPPEvent().frontCameraOFF()
        sendXMPPMessage(xmppEvent)
        stopViewerFace()
    }

    private fun onLoginDone() {
        ErrorHandler.errorLog(this, "onLoginDone()", javaClass.simpleName, "onLoginDone  start")
        if (editChat != null) {
            // Returning true consumes the send action; any other action falls through to the
            // default handling.
            editChat!!.setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyBoard(this)
                    sendMessage()
                    return@setOnEditorActionListener true
                }
                false
            }
        }
        ErrorHandler.errorLog(this, "onLoginDone()", javaClass.simpleName, "onLoginDone  end")
    }

    private fun sendMessage() {
        ErrorHandler.errorLog(this, "sendMessage()", javaClass.simpleName, "sendMessage  start")
        var body = editChat!!.text.toString()
        // Strip leading and trailing whitespace and control characters
        var i = 0
        var i1 = body.length - 1
        var flag = false
        while (i <= i1) {
            val c = body[if (flag) i1 else i]
            val flag1 = c.code <= ' '.code
            if (!flag) {
                if (!flag1) {
                    flag = true
                } else {
                    i++
                }
            } else {
                if (!flag1) {
                    break
                }
                i1--
            }
        }
        // When the text is all whitespace or empty, i ends at length and i1 at i-1, so the
        // subsequence is empty and nothing is sent.
        body = body.subSequence(i, i1 + 1).toString()
        // Only non-empty text is added locally, sent over XMPP and saved; whitespace-only input
        // leaves the edit box untouched.
        if (AppUtils.isStrNotNull(body)) {
            val chatMessage = ChatMessage()
            chatMessage.setChatId("portalLiveChat")
            chatMessage.setMimeType(ChatMimeType.TEXT.toString())
            chatMessage.setMessage(body)
            chatMessage.setAccessToken(AppUtils.getAccessToken(this))
            // myUserId, presenterName and portalId must be set before a message is sent, otherwise
            // these !! calls throw.
            chatMessage.setUserId(myUserId!!)
            chatMessage.setUserName(displayName)
            chatMessage.setUserProfile(profileImagePath);
            chatMessage.setRoomName(presenterName!!)
            chatMessage.setPortalId(portalId!!);
            chatMessage.setTimeStamp(AppUtils.getCurrentTime())
            chatMessage.setNameColor(resources.getColor(R.color.chatFromUserName))
            chatMessage.setViewType(1)
            // The local list is appended before the XMPP send, so the sender sees the message even
            // if the send fails.
            chatMessageArrayList!!.add(chatMessage)
            // The notified position is the new size, one past the index of the item just added
            // (size - 1).
            if (portalLiveAdapter != null) portalLiveAdapter!!.notifyItemInserted(
                chatMessageArrayList!!.size
            )
            // Scrolls to the last index so the newly added message is visible.
            if (recyclerChatView != null) recyclerChatView!!.scrollToPosition(
                chatMessageArrayList!!.size - 1
            )
            val xmppEvent: JSONObject = XMPPEvent().portalChat(chatMessage)
            sendXMPPMessage(xmppEvent)
            // The box is cleared only after the chat event is built, since the event reads the
            // message text from chatMessage rather than the field.
            editChat!!.setText("")
            // The save call's success and failure callbacks are empty, so a failed save is not
            // shown or retried.
            savePortalChat(chatMessage)
        }
        ErrorHandler.errorLog(this, "sendMessage()", javaClass.simpleName, "sendMessage  end")
    }

    /**
     * Saves the sent chat message through the save portal chat API.
     * @param chatMessage
     */

    private fun savePortalChat(chatMessage: ChatMessage) {
        ErrorHandler.errorLog(this, "savePortalChat()",
            javaClass.simpleName, "savePortalChat  start")
        // Each field is sent as a text/plain part keyed by the server's parameter name.
        val userInputs = HashMap<String, RequestBody>()
        userInputs["UserID"] =
            RequestBody.create(txtMediaType, "" + chatMessage.getUserId())
        userInputs["PortalID"] =
            RequestBody.create(txtMediaType, chatMessage.getPortalId())
        userInputs["AccessToken"] =
            RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
        userInputs["MessageType"] =
            RequestBody.create(txtMediaType, chatMessage.getMimeType())
        userInputs["Message"] =
            RequestBody.create(txtMediaType, chatMessage.getMessage())
        SavePortalChatAPI.savePortalChatAPI(
            this,
            userInputs, null, object : StringRequestHandler {
                override fun onSuccess(response: String?) {
                }

                override fun onFailure(error: String?) {
                }
            }
        )

        ErrorHandler.errorLog(this, "savePortalChat()",
            javaClass.simpleName, "savePortalChat  end")
    }

    /**
     * Resolves to null if the type string cannot be parsed; the parts are then created without a
     * content type.
     */
    private val txtMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
    private fun setEmojis() {
        ErrorHandler.errorLog(this, "setEmojis()", javaClass.simpleName, "setEmojis  start")
        val emojIconActions = EmojIconActions(this, relativeChatLayout, editChat, imgEmoji)
        emojIconActions.ShowEmojIcon()
        emojIconActions.setIconsIds(
            R.drawable.ic_keyboard,
            R.drawable.ic_tag_faces
        )
        ErrorHandler.errorLog(this, "setEmojis()", javaClass.simpleName, "setEmojis  end")
    }

    fun logAndToast(msg: String) {
        Logger.d(TAG, msg)
        // Every message is also collected in memory and uploaded as one summary when the activity
        // is destroyed.
        logBuilder.append(msg).append("\n")
    }

    override
    fun onDestroy() {

        // The log is uploaded after super.onDestroy(), using this activity as the context.
        super.onDestroy()
        ErrorHandler.errorLog(this, "onDestroy()",
            javaClass.simpleName, "onDestroy Data  $logBuilder  end")
        val logString = logBuilder.toString()
        AppUtils.callInsertUserLogAPI(
            this,
            "INFO",
            "View Portal Streaming screen",
            "Viewer log summary",
            logString,
            ""
        )
    }

    override fun onBackPressed() {
        ErrorHandler.errorLog(this, "onBackPressed()",
            javaClass.simpleName, "onBackPressed  start")
        // A second back press within 2 seconds of the first disconnects everything before leaving;
        // the first only shows a prompt.
        if (doubleBackToExitPressedOnce) {
            disConnectAll()
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(
            this,
            "Please click back again to close",
            Toast.LENGTH_LONG
        ).show()
        // Resets the flag after 2000 ms so a later single press prompts again. The handler uses
        // the thread's looper, here the main one.
        Handler().postDelayed(
            {
                doubleBackToExitPressedOnce = false
            }, 2000
        )
        ErrorHandler.errorLog(this, "onBackPressed()",
            javaClass.simpleName, "onBackPressed  end")
    }

    private fun getChatMessageFromJson(jsonChat: String): ChatMessage? {
        ErrorHandler.errorLog(this, "ChatMessage()",
            javaClass.simpleName, "getChatMessageFromJson  start")
        try {
            // A new Gson is made on every call and stored in the shared gson field.
            gson = Gson()
            return gson!!.fromJson(jsonChat, ChatMessage::class.java)
        } catch (e: Exception) {
            ErrorHandler.errorLog(
                mContext, "getChatMessageFromJson()",
                javaClass.simpleName, "===EXCEPTION===()" + e.message
            )
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
        ErrorHandler.errorLog(this, "ChatMessage()",
            javaClass.simpleName, "getChatMessageFromJson  end")
        return null
    }
}
