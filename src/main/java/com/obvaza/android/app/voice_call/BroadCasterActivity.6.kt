package com.obvaza.android.app.voice_call

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.obvaza.android.app.R
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.newRetrofit.StringRequestHandler
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.SessionDescription

import rx.functions.Action1

class BroadCasterActivity : ParentActivity(),
    PeerConnectionClient.PeerConnectionEvents,
    ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback{

    private var profileImagePath = ""
    private var displayName = ""
    private var filename = ""
    private var chatMessageArrayList: ArrayList<ChatMessage>? = null

    private var presenterChatService: PresenterChatService? = null
    private var myUserId: String? = null

    private var isPermissionCancel = false

    /**
     * Sends the app to the background with the launcher home intent, without finishing the call
     * activity.
     */
    private fun pressHomeButton() {
        addLogs("pressHomeButton()")

        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        exitAnimationAct()
        ErrorHandler.errorLog(
            this,
            "pressHomeButton()",
            this::class.java.simpleName,
            "pressHomeButton  end"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("RequestCode", "" + requestCode.toString())

        // A cancelled result takes the branch below, so each request code here may assume the user
        // finished the picker or permission screen.
        if (resultCode != Activity.RESULT_CANCELED) {
            when (requestCode) {
                2 -> {
                    // With no data the activity goes to the home activity and finishes, then also
                    // sends the task to the background.
                    if (data == null) {
                        redirectToHome()
                        pressHomeButton()
                        return
                    }

                    doc_image = getRealPathFromURI(data.data)
                    if (AppUtils.isStrNotNull(doc_image)) {
                        Logger.e(TAG,"doc_image :: $doc_image")

                        val bitmap = ImageUtil.getBitmapFromPath(doc_image)
                        if (bitmap != null) {
                            // The name follows the pattern IMG_yyyyMMdd_HHmmss_.jpg, so two saves
                            // within the same second get the same name.
                            val imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val dir = File(Environment.getExternalStorageDirectory().toString() + "/" +
                                    resources.getString(R.string.app_name) +"/"+ getString(R.string.portalImages) + "/" +
                                    (resources.getString(R.string.sent)))
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            // The bitmap is saved as JPEG at quality 50 into the "sent" folder,
                            // and doc_image then points at that copy rather than the original.
                            doc_image = ImagePicker.saveImage(bitmap, dir, "$imageFileName.jpg", 50, this@BroadCasterActivity, doc_image)

                            sendFile()
                        }
                        // The bitmap is released after saving, whether or not sendFile() was
                        // called.
                        if (bitmap != null) {
                            releaseBitMap(bitmap)
                        }
                        pressHomeButton()
                    } else {
                        showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                    }
                }
                1 -> {
                    // The camera writes to mCurrentPhotoPath, so this result carries no data
                    // intent to read.
                    doc_image = mCurrentPhotoPath
                    Logger.e(TAG,"doc_image :: $doc_image")

                    if (AppUtils.isStrNotNull(doc_image)) {
                        val bitmap = ImageUtil.getBitmapFromPath(doc_image)
                        if (bitmap != null) {

                            val imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            // The camera result is saved under a folder path without the app name
                            // segment, unlike the gallery result above.
                            val dir = File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.portalImages) + "/" + (resources.getString(R.string.sent)))
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            doc_image = ImagePicker.saveImage(bitmap, dir, "$imageFileName.jpg", 50, this@BroadCasterActivity, doc_image)

                            sendFile()
                        }
                        if (bitmap != null) {
                            releaseBitMap(bitmap)
                        }
                        pressHomeButton()
                    } else {
                        showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                    }
                }
                4 -> {
                    try {
                        if (data != null && data.data != null) {
                            val originalUri = data.data
                            // A null type means the content resolver knows no MIME type for this
                            // URI, so the name comes from a file path. Otherwise it comes from the
                            // provider's DISPLAY_NAME column.
                            if (contentResolver.getType(originalUri!!) == null) {
                                val path = FilePath.getPath(this@BroadCasterActivity, originalUri)
                                filename = if (path == null) {
                                    FilePath.getName(originalUri.toString())
                                } else {
                                    File(path).name// get file name from local folder
                                }
                            } else {
                                val cursor = contentResolver.query(originalUri, null, null, null, null)!!
                                val indexedname = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                                cursor.moveToFirst()
                                filename = cursor.getString(indexedname)//get display name from the content provider
                            }
                            // Picked documents are first copied into app storage, because the
                            // upload needs a real file, not a URI.
                            val filePath = getExternalFilesDir(null).toString()
                            try {
                                val baseDir = File(filePath)
                                val destFile = File(baseDir, File(filename).name)
                                // Resolving both paths canonically keeps the copy inside the app's
                                // external files directory even if the picked name holds "..".
                                // File(filename).name has already dropped any directory part.
                                if (!destFile.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                                    throw IOException("Invalid file name: $filename")
                                }
                                copyFileStream(
                                    destFile,
                                    originalUri, this@BroadCasterActivity
                                )
                            }catch (e : Exception){
                                addLogs("===EXCEPTION===() :: copyFileStream")
                                showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                            }
                        }
                    } catch (e: Exception) {
                        Logger.d(TAG,"Just a stack trace, nothing to worry about" + e.message)
                        ErrorHandler.errorLog(
                            this,
                            "onActivityResult",
                            this::class.java.simpleName,
                            "===EXCEPTION===" + e.message
                        )
                    }

                    pressHomeButton()
                }

                5 -> {
                    if (data != null) {
                        val selectedFileURI = data.data
                        doc_image = FilePath.getPath(this@BroadCasterActivity, selectedFileURI!!)
                        Logger.e(TAG,"doc_image :: $doc_image")

                        if (AppUtils.isStrNotNull(doc_image)) {
                            sendFile()
                        } else {
                            showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                        }
                    }
                    pressHomeButton()
                }

               // For these codes the comment view in the floating service is reopened after going
               // home.
               203,204->{
                   pressHomeButton()
                   floatingServiceCallbacks.onCommentClick(true)
               }

                // The media projection grant is kept in the companion object, shared by all
                // instances of this activity, before startCall() runs, so the call setup can read
                // the same code and data.
                100 -> {
                    mediaProjectionPermissionResultCode = resultCode
                    mediaProjectionPermissionResultData = data
                    startCall()
                    addLogs("onActivityResult()")
                }
            }
        } else {
            when (requestCode) {
                // Cancelling any picker still returns to the home screen and reopens the comment
                // view in the floating service, the same as a finished request code 203 or 204.
                2,1,4,5,203 -> {
                    pressHomeButton()
                    floatingServiceCallbacks.onCommentClick(true)
                }
                // Without screen capture permission the portal cannot go on. The status shows why,
                // and isPermissionCancel marks that the stop came from the refusal.
                100 -> {
                    val permission = this@BroadCasterActivity.resources.getString(R.string.permissionRequire)
                    updateStatus(permission)
                    isPermissionCancel = true
                    portalStopManually()
                }
            }
        }
        ErrorHandler.errorLog(
            this,
            "onActivityResult()",
            this::class.java.simpleName,
            "onActivityResult  end"
        )
    }

    /**
     * Finishing here removes this screen from the back stack, so Back from the home activity does
     * not return to it.
     */
    private fun redirectToHome() {
        val intent1 = Intent(this,
            NewHomeActivity::class.java)
        startActivity(intent1)
        finish()
    }

    private lateinit var floatingServiceCallbacks: FloatingViewService.FloatingServiceCallbacks
    private var doc_image: String? = null
    @Throws(IOException::class)
    private fun copyFileStream(dest: File, uri: Uri, context: Context) {
        ErrorHandler.errorLog(
            this,
            "copyFileStream()",
            this::class.java.simpleName,
            "copyFileStream  start"
        )
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            val kk =context.contentResolver
            `is` = kk.openInputStream(uri)
            os = FileOutputStream(dest)
            val buffer = ByteArray(1024)
            var length: Int
            // Copies in 1 KB chunks until read() returns -1 at end of stream. A zero-byte read
            // also ends the loop.
            do{
                length = `is`!!.read(buffer)
                if(length<=0)break
                os.write(buffer, 0, length)
            }while (true)
            Log.e("> PATHS " + dest.name, "> " + dest.absolutePath)
            val pdfname = dest.name
            // The copied file becomes the pending attachment, and the upload starts right away
            // from here.
            doc_image = dest.absolutePath
            Logger.e("> pdfname hol $pdfname", "> " + doc_image)
            if (AppUtils.isStrNotNull(doc_image)) {
                sendFile()
            } else {
                showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
            }
        }catch (e: Exception){
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            addLogs("== EXCEPTION == :: copyFileStream")
        }
        finally {
            `is`!!.close()
            os!!.close()
        }
        addLogs("copyFileStream")
    }

    private lateinit var txtMediaType : MediaType
    private  lateinit var imageMediaType: MediaType

    private fun sendFile() {

        ErrorHandler.errorLog(
            this,
            "sendFile()",
            this::class.java.simpleName,
            "sendFile  start"
        )
        if (AppUtils.isStrNotNull(this.doc_image)) {
            val fileName = doc_image
            // The type is taken from the last dot onward, so "/a/b/IMG_x.JPG" gives ".JPG". The
            // checks below ignore case.
            val results =  doc_image!!.lastIndexOf(".")
            val pic_type = fileName?.substring(results)

            val obj = ChatMessage()
            obj.setChatId("portalLiveChat")
            // Only gif, jpg, jpeg and png count as pictures. Any other extension is sent as a
            // plain file.
            when {
                pic_type.equals(".gif", true) -> obj.setMimeType(ChatMimeType.GIF.toString())
                pic_type.equals(".jpg", true) || pic_type.equals(".jpeg", true) ||
                        pic_type.equals(".png", true) -> obj.setMimeType(ChatMimeType.IMAGE.toString())
                else -> obj.setMimeType(ChatMimeType.FILE.toString())
            }

            obj.setMessage(this.doc_image!!)
            obj.setAccessToken(AppUtils.getAccessToken(this))
            obj.setUserId(this.myUserId!!)
            obj.setUserName(displayName)
            obj.setUserProfile(profileImagePath)
            // presenterName, myUserId and portalConfigBean must be set before any file is sent.
            // Each one is force-unwrapped here.
            obj.setRoomName(this.presenterName!!)
            obj.setPortalId(portalConfigBean!!.getPortalId())
            obj.setTimeStamp(AppUtils.currentTime)
            obj.setNameColor(this.resources.getColor(R.color.chatFromUserName))
            obj.setViewType(1)
            Logger.e(TAG, "before size--" + this.chatMessageArrayList!!.size)
            // The comment view is reopened before the upload, which finishes later through the
            // callback.
            floatingServiceCallbacks.onCommentClick(true)
            savePortalChatImageApi(obj)

        }
        ErrorHandler.errorLog(
            this,
            "sendFile()",
            this::class.java.simpleName,
            "sendFile  end"
        )
    }

    private fun savePortalChatImageApi(chatMessage: ChatMessage) {

        val params = HashMap<String, RequestBody>()
        params["UserID"] = RequestBody.create(txtMediaType,chatMessage.getUserId().toString()+"")
        params["PortalID"] = RequestBody.create(txtMediaType,chatMessage.getPortalId())
        params["AccessToken"] = RequestBody.create(txtMediaType,AppUtils.getAccessToken(this))
        params["MessageType"] = RequestBody.create(txtMediaType,chatMessage.getMimeType())
        // The message field is sent empty because the uploaded file carries the content. The
        // server's reply supplies the stored path.
        params["Message"] = RequestBody.create(txtMediaType,"")

        var sourceFileBodyPart: MultipartBody.Part? = null

        // A file part is attached only for non-text messages. Text goes in the fields above.
        if (doc_image!!.isNotEmpty() && !chatMessage.getMimeType().equals(ChatMimeType.TEXT.toString(), ignoreCase = true)) {
            val file = File(doc_image)
            val fileBody = RequestBody.create(imageMediaType, file)
            //create a multipart request body with the file key and file name as params
            sourceFileBodyPart = MultipartBody.Part.createFormData("FilePath", file.name, fileBody)
        }

        addLogs("savePortalChatImageApi()")

        SavePortalChatAPI.savePortalChatAPI(this,params, sourceFileBodyPart,
            object : StringRequestHandler(){
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    Logger.d(TAG,"savePortalChatAPI :: response :: $fullResponse")
                    if (status) {
                        try {
                            addLogs("savePortalChatImageApi() :: onSuccess "+message)
                            val obj = JSONObject(fullResponse)
                            // The pending path is cleared only after a successful response, so a
                            // failed upload leaves doc_image set.
                            doc_image = ""
                            parseJsonData(obj)
                        } catch (e: JSONException) {
                            addLogs("savePortalChatImageApi() :: ===EXCEPTION===()")
                        }
                    }
                }

                private fun parseJsonData(json: JSONObject) {
                    val filePath = json.optString("FilePath")
                    // The server's FilePath replaces the local path, so peers and the chat list
                    // get the uploaded location and not this device's storage path.
                    chatMessage.setMessage(filePath)
                    chatMessageArrayList?.add(chatMessage)
                    sendAndUpdateMessage(chatMessage)
                }

            })
        ErrorHandler.errorLog(
            this,
            "savePortalChatImageApi()",
            this::class.java.simpleName,
            "savePortalChatImageApi()  end"
        )

    }

    /**
     * The message is sent over XMPP only while a peer connection exists. The local chat view is
     * updated either way, if it is bound.
     */
    private fun sendAndUpdateMessage(chatMessage: ChatMessage) {
        if (peerConnectionClient != null) {
            addLogs("sendAndUpdateMessage()")
            sendXMPPMessage(XMPPEvent().portalChat(chatMessage))
        }

        if (presenterChatService != null && presenterChatService!= null) {
            presenterChatService!!.onMyNewMessage(chatMessage)
        }
    }

    private var mCurrentPhotoPath: String? = null


    fun onRemoteDescription(sdp: SessionDescription) {
        ErrorHandler.errorLog(
            this,
            "onRemoteDescription()",
            this::class.java.simpleName,
            "onRemoteDescription  start"
        )
        // Posted to the UI thread. The client may be cleared before this runs, so it is checked
        // inside the block and not only at the call.
        RxScheduler.runOnUi(Action1<Any> {
            if (peerConnectionClient == null) {
                return@Action1
            }

            peerConnectionClient?.setRemoteDescription(sdp)

            // Only the side that did not start the session answers. The initiator already sent its
            // offer and only applies the remote answer.
            if (!signalingParameters!!.initiator) {
                addLogs("onRemoteDescription :: Creating ANSWER...")
                logAndToast("Creating ANSWER...")
                peerConnectionClient?.createAnswer()
            }
        })
        ErrorHandler.errorLog(
            this,
            "onRemoteDescription()",
            this::class.java.simpleName,
            "onRemoteDescription  end"
        )
    }

    private var signalingParameters: SignalingParameters? = null

    internal var presenterName: String? = ""

    companion object{

        val TAG = BroadCasterActivity::class.java.simpleName

        /**
         * Kept in the companion object, so every instance of this activity shares the same peer
         * connection and portal config.
         */
        var peerConnectionClient: PeerConnectionClient? = null
        var portalConfigBean: PortalConfigBean? = null

        private var mediaProjectionPermissionResultCode: Int = 0
        private var mediaProjectionPermissionResultData: Intent? = null

    }
}
