package com.obvaza.android.app.voice_call

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.ui.service.AppCloseService
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.StringRequestHandler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.xmpp.MyXMPP
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatException
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.jxmpp.stringprep.XmppStringprepException
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class ViewerActivityRTMP : ParentActivity() {
   private var portalId: String? = null
   private var portalLiveAdapter: PortalLiveAdapter? = null
   private lateinit var chatMessageArrayList: ArrayList<ChatMessage>
   private var docImage: String? = null
   var myUserId: String? = null
   var presenterName: String? = null
   private var recyclerChatView: RecyclerView? = null
   private var profileImagePath = ""
   private var displayName = ""
  private val txtMediaType = "text/plain".toMediaTypeOrNull()
   private val imageMediaType = "image/jpeg".toMediaTypeOrNull()
  lateinit var EVENT_PORTAL_VIEW: String
  private lateinit var ACTION_XMPP_ROOM_JOINED: String


   private fun sendFile() {
    ErrorHandler.errorLog(this, "sendFile()", this::class.java.simpleName, "sendFile  start")

    if (AppUtils.isStrNotNull(docImage)) {
      // The extension is everything from the last dot, so "/x/photo.JPG" gives ".JPG". Matching
      // ignores case. docImage must contain a dot, or substring(-1) throws.
      val docType = docImage!!.substring(docImage!!.lastIndexOf("."))
      Logger.d(TAG, "extension :: $docType")
      val chatMessage = ChatMessage()
      chatMessage.setChatId("portalLiveChat")
      if (docType.equals(".gif", ignoreCase = true)) {
        chatMessage.setMimeType(ChatMimeType.GIF.toString())
      } else if (docType.equals(".jpg", ignoreCase = true) ||
        docType.equals(".jpeg", ignoreCase = true) ||
        docType.equals(".png", ignoreCase = true)
      ) {
        chatMessage.setMimeType(ChatMimeType.IMAGE.toString())
      } else {
        chatMessage.setMimeType(ChatMimeType.FILE.toString())
      }

      chatMessage.setMessage(docImage!!)
      chatMessage.setAccessToken(AppUtils.getAccessToken(this))
      // myUserId, presenterName and portalId must be set before sending, or the !! calls throw.
      chatMessage.setUserId(myUserId!!)
      chatMessage.setUserName(displayName)
      chatMessage.setUserProfile(profileImagePath)
      chatMessage.setRoomName(presenterName!!)
      chatMessage.setPortalId(portalId!!)
      chatMessage.setTimeStamp(AppUtils.getCurrentTime())
      chatMessage.setNameColor(resources.getColor(R.color.chatFromUserName))
      chatMessage.setViewType(1)
      chatMessageArrayList.add(chatMessage)
      portalLiveAdapter!!.notifyItemInserted(chatMessageArrayList.size)
      recyclerChatView!!.scrollToPosition(chatMessageArrayList.size - 1)
      // The message is shown in the list at once, before the upload. Sending to the room happens
      // only after the upload succeeds.
      savePortalChatImageApi(chatMessage)
    }
    ErrorHandler.errorLog(this, "sendFile()", this::class.java.simpleName, "sendFile  end")
  }

  private fun savePortalChatImageApi(sendMessage: ChatMessage) {
    ErrorHandler.errorLog(this, "savePortalChatImageApi()", this::class.java.simpleName, "savePortalChatImageApi  start")
    // Each field is its own plain-text form part. The server reads them by these exact keys.
    val partMap: MutableMap<String, RequestBody?> = HashMap()
    partMap["UserID"] = RequestBody.create(txtMediaType, "" + sendMessage.getUserId())
    partMap["PortalID"] = RequestBody.create(txtMediaType, sendMessage.getPortalId())
    partMap["AccessToken"] = RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
    partMap["MessageType"] = RequestBody.create(txtMediaType, sendMessage.getMimeType())
    // Message is sent empty because the content travels as the FilePath part.
    partMap["Message"] = RequestBody.create(txtMediaType, "")

    var imagePart: MultipartBody.Part? = null
    if (docImage!!.isNotEmpty() && sendMessage.getMimeType() !== ChatMimeType.TEXT.toString()) {
      val imageFile = File(docImage)
      // The file is always sent as image/jpeg, whatever its extension or the mime type chosen in
      // sendFile.
      val requestBody = RequestBody.create(imageMediaType, imageFile)
      imagePart = MultipartBody.Part.createFormData("FilePath", imageFile.name, requestBody)
    }

    SavePortalChatAPI.savePortalChatAPI(
      this, partMap, imagePart,
      object : StringRequestHandler() {
        override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

            Logger.d(TAG, "savePortalChatAPI :: response :: $fullResponse")
            if (status) {
              try {
                val jObj = JSONObject(fullResponse)
                // docImage is cleared only when status is true and the response parses as JSON.
                // Otherwise it keeps the local path.
                docImage = ""
                parseJsonData(jObj)
              } catch (e: JSONException) {
                ErrorHandler.errorLog(mContext, "SavePortalChatAPI.savePortalChatAPI", this::class.java.simpleName, "===EXCEPTION===" + e.message)
              }
            }

        }

        // Puts the uploaded file path into the last chat message and sends it to the room
        private fun parseJsonData(json: JSONObject) {
          // optString returns "" when the response has no FilePath, so the message is then set to
          // an empty path.
          val path = json.optString("FilePath")
          // Takes the last list entry, which is the message sendFile appended, as long as nothing
          // else was added before the upload returned.
          val message : ChatMessage = chatMessageArrayList[chatMessageArrayList.size - 1]
          message.setMessage(path)
          sendAndUpdateMessage(sendMessage)
        }
      })

    ErrorHandler.errorLog(this, "savePortalChatImageApi()", this::class.java.simpleName, "savePortalChatImageApi  end")
  }


   private fun sendAndUpdateMessage(sendMessage: ChatMessage) {
    addLogs("sendAndUpdateMessage() ")
    ErrorHandler.errorLog(this, "sendAndUpdateMessage()", this::class.java.simpleName, "sendAndUpdateMessage  start")
    portalLiveAdapter!!.notifyItemInserted(chatMessageArrayList.size)
    recyclerChatView!!.scrollToPosition(chatMessageArrayList.size - 1)
    val xmppEventData = XMPPEvent().portalChat(sendMessage)
    sendXMPPMessage(xmppEventData)
    ErrorHandler.errorLog(this, "sendAndUpdateMessage()", this::class.java.simpleName, "sendAndUpdateMessage  end")
  }

   override fun onResume() {
    super.onResume()
    addLogs("onResume() ")
    ErrorHandler.errorLog(this, "onResume()", this::class.java.simpleName, "onResume start")
    // Set on every resume, marking the viewer screen as the one in front.
    Constant.IS_VIEWER_ACTIVITY = true
    ErrorHandler.errorLog(this, "onResume()", this::class.java.simpleName, "onResume end")
  }


  /**
   * These fields are static, so they are shared by every instance of this activity.
   */
  companion object {
    private var multiUserChat: MultiUserChat? = null
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    var mContext: Context? = null
    lateinit var TAG: String

  }

  @Throws(XmppStringprepException::class, XMPPException.XMPPErrorException::class, MultiUserChatException.NotAMucServiceException::class,
    SmackException.NotConnectedException::class, InterruptedException::class, SmackException.NoResponseException::class,
    MultiUserChatException.MucAlreadyJoinedException::class)
  private fun joinRoom(roomName: String?): MultiUserChat? {
    Logger.e(TAG, "Presenter name ::: $roomName")
    ErrorHandler.errorLog(this, "MultiUserChat()", this::class.java.simpleName, "joinRoom start")
    // Only the empty string is rejected here. A null roomName goes on into the JID as the text
    // "null".
    if (roomName == "") {
      logAndToast("Enter room name")
      return null
    } else if (MyXMPP.getConnection() != null && MyXMPP.getConnection()!!.isAuthenticated) {
      val manager =
        MultiUserChatManager.getInstanceFor(MyXMPP.getConnection() as XMPPConnection?)
      val jid =
        JidCreate.bareFrom(roomName + "@conference." + "xmpp.example") as EntityBareJid
      val multiUserChat = manager.getMultiUserChat(jid)
      // The nickname in the room is the stored firstName preference. Resourcepart.from throws
      // XmppStringprepException if it is not a valid resource part.
      val builder = multiUserChat.getEnterConfigurationBuilder(
          Resourcepart.from(PreferenceManager.getStringPreference(this,"firstName"))
      )
      // Join without receiving the room's earlier messages
      builder.requestNoHistory()
      multiUserChat.join(builder.build())
      return multiUserChat
    }
    ErrorHandler.errorLog(this, "MultiUserChat()", this::class.java.simpleName, "joinRoom end")
    return null
  }

  private fun joinRoom() {
    ErrorHandler.errorLog(this, "joinRoom()", this::class.java.simpleName, "joinRoom start")
    try {
      addLogs("joinRoom ")
      // Spaces are removed from presenterName to form the room's local part. The result is kept in
      // the shared companion field.
      multiUserChat = joinRoom(AppUtils.removeSpace(presenterName!!))
      if (multiUserChat != null) {
        // The listener is attached before the isJoined check, so room messages are handled even on
        // the not-joined branch.
        multiUserChat?.addMessageListener(object : MessageListener {
          override fun processMessage(message: Message) {
            Logger.d("authenticate", "message send")
            handleXMPPMessage(message.body)
          }
        })

        if (multiUserChat!!.isJoined) {
          logAndToast("join xmpp room successfully")
          fabricCustomLog(EVENT_PORTAL_VIEW, "Info", ACTION_XMPP_ROOM_JOINED, "XMPP room join successfully")
          // Once joined, the pause state is announced to the room, and AppCloseService is started
          // with Status 0 for this portal.
          val xmppEventData = XMPPEvent().isPortalPause()
          sendXMPPMessage(xmppEventData)
          // The service is started only when portalId is known.
          if (portalId!= null) {
            val serviceIntent = Intent(this, AppCloseService::class.java)
            serviceIntent.putExtra("Status", 0)
            serviceIntent.putExtra("portalID",portalId)
            startService(serviceIntent)
          }
        } else {
          logAndToast("join xmpp room not joined")
        }
      }
    } catch (e : MultiUserChatException.MucAlreadyJoinedException) {
      ErrorHandler.errorLog(this, "MultiUserChatException.MucAlreadyJoinedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    } catch (e: XmppStringprepException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "XmppStringprepException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: SmackException.NotConnectedException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "SmackException.NotConnectedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: MultiUserChatException.NotAMucServiceException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "MultiUserChatException.NotAMucServiceException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: XMPPException.XMPPErrorException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "XMPPException.XMPPErrorException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: SmackException.NoResponseException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "SmackException.NoResponseException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: InterruptedException) {
      Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
      ErrorHandler.errorLog(this, "InterruptedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }

    ErrorHandler.errorLog(this, "joinRoom()", this::class.java.simpleName, "joinRoom end")
  }
}
