package com.obvaza.android.app.voice_call

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.obvaza.android.app.R
import com.obvaza.android.app.api.EndPortalAPI
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.xmpp.MyXMPP
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import okhttp3.ResponseBody
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import retrofit2.Call

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks,
        ViewerFaceServiceVF.ViewerFaceServiceCallback {

    private var mCurrentPhotoPath: String? = null

    private var isDualAudio = false
    private var entityBareJid: EntityBareJid? = null


    //=============================PortalSharing===============================================================
    private fun getJsonForPortalSharing(portalConfigBeanTemp: PortalConfigBean?): JSONObject {
        addLogs("Portal Sharing data $portalConfigBeanTemp")
        val portalDataObj = JSONObject()
        try {
            portalDataObj.put("portalName", portalConfigBeanTemp!!.portalName)
            portalDataObj.put("isFrontCamera", portalConfigBeanTemp.isPermissionFrontCamera)
            portalDataObj.put("isMicroPhone", portalConfigBeanTemp.isPermissionMicroPhone)
            portalDataObj.put("isPhoneAudio", portalConfigBeanTemp.isPermissionPhoneAudio)
            portalDataObj.put("isChat", portalConfigBeanTemp.isPermissionChat)
            portalDataObj.put("isOneToOneSession", portalConfigBeanTemp.isOneToOneSession)
            portalDataObj.put("accessToken", portalConfigBeanTemp.accessToken)
            portalDataObj.put("userId", portalConfigBeanTemp.userId)
            portalDataObj.put("fileName", portalConfigBeanTemp.fileName)
            // JSONObject.put replaces an existing key, so writing "portalName" a second time
            // leaves a single entry with the same value.
            portalDataObj.put("portalName", portalConfigBeanTemp.portalName)
            portalDataObj.put("portalId", portalConfigBeanTemp.portalId)
            portalDataObj.put("personName", PreferenceManager.getStringPreference(this, "displayName"))

            portalDataObj.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
            portalDataObj.put("videoCodec", portalConfigBeanTemp.videoCodec)
            // This sends the activity's current isDualAudio flag, not a value from the bean, so it
            // reflects whatever was set before this call.
            portalDataObj.put("containsDualAudio", isDualAudio)
            portalDataObj.put("streamType", "video")
        } catch (e: JSONException) {
            ErrorHandler.errorLog(this, "getJsonForPortalSharing()", this.javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "getJsonForPortalSharing()", this.javaClass.simpleName, "getJsonForPortalSharing end")
        return portalDataObj
    }
    //=============================PortalSharing===============================================================


    //==========================Portal API starts==============================================================
    private fun sendPortalSharingNotificationApi() {

        ErrorHandler.errorLog(this, "sendPortalSharingNotificationApi()", this.javaClass.simpleName, "sendPortalSharingNotificationApi start")

        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        // With no current portal config, the request is sent with the access token only and no
        // PortalID.
        portalConfigBean?.let {
            params["PortalID"] = it.portalId
        }

        val call = ApiClient.getClient().create(APIInterface::class.java).sendCreatePortalNotification(params)
        val helper = RetrofitHelper(this)
        // Outcomes are only logged. The user sees a toast only for no connection or a slow
        // connection.
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "onSuccess")
            }

            override fun onResponseError(message: String) {
                Logger.d(TAG, "onResponseError")
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Logger.d(TAG, "onFailure")
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // This also hides a progress dialog that may have been shown elsewhere before the
                // request.
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFastInternet: Boolean) {
                super.isInternetFast(isFastInternet)
                if (!isFastInternet) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
        ErrorHandler.errorLog(this, "sendPortalSharingNotificationApi()", this.javaClass.simpleName, "sendPortalSharingNotificationApi end")

    }

    //******************************/////Portal ENd API Start////////////********************************************
    private fun portalEndAPI(tempPortalConfigBean: PortalConfigBean?) {

        ErrorHandler.errorLog(this, "portalEndAPI()", this.javaClass.simpleName, "portalEndAPI start")

        // A blank portal id stops the call before any request is built. A null bean throws at the
        // !! instead.
        if (!AppUtils.isStrNotNull(tempPortalConfigBean!!.portalId)) {
            Logger.d(TAG, "Portal id can not be null")
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["PortalID"] = tempPortalConfigBean.portalId
        map["AccessToken"] = AppUtils.getAccessToken(this)

        // Subtracting the key produces a copy of the map without the token, so the token is kept
        // out of the log.
        Logger.d(TAG, "callPortalEndAPI :: ${map - "AccessToken"}")
        addLogs("portalEndAPI() :: ")
        EndPortalAPI.endPortalAPI(this@BroadCasterActivity, map, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                addLogs("portalEndAPI() :: onSuccess " + status + "  RESPONSE " + fullResponse)
                // The local portal entry is removed only after a successful response. On an
                // exception, a response error or a failure it stays in the database.
                DatabaseHelper.deletePortalEntry(this@BroadCasterActivity, tempPortalConfigBean.portalId)
                Logger.d(TAG, "callPortalEndAPI :: $fullResponse")
            }

            override fun onException(exception: String) {
                Logger.d(TAG, "onException :: $exception")
                addLogs("portalEndAPI() :: ===EXCEPTION===() ::  $exception")
            }

            override fun onResponseError(message: String) {
                Logger.d(TAG, "onResponseError :: $message")
                addLogs("portalEndAPI() :: onResponseError $message")
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Logger.d(TAG, "onFailure :: ")
                addLogs("portalEndAPI() :: onFailure")
            }
        })


        ErrorHandler.errorLog(this, "portalEndAPI()", this.javaClass.simpleName, "portalEndAPI end")

    }
    //******************************///// Portal ENd API End////////////********************************************


    //=============================camera Handling stars=======================================================
    private fun OpenCamera() {
        // Request code 1 ties this request to the branch in onRequestPermissionsResult that
        // resumes the camera.
        val hasCameraPermission = PermissionHelper.checkPermissionGiven(this, android.Manifest.permission.CAMERA)
        if (!hasCameraPermission) {
            PermissionHelper.requestPermission(this, android.Manifest.permission.CAMERA, 1)
        } else {
            camera()
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        addLogs("createImageFile()")
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val file = File(Environment.getExternalStorageDirectory(), "/" + resources.getString(R.string.app_name)
                + "/" + getString(R.string.portalImages) + "/" + getString(R.string.sent))
        val allDocsDir: File = file

        if (!allDocsDir.exists()) {
            allDocsDir.mkdirs()
        }
        // createTempFile inserts a unique number between the prefix and the suffix, giving a name
        // shaped like IMG_yyyyMMdd_HHmmss_<digits>.jpg. Two captures in the same second therefore
        // still get separate files.
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                allDocsDir /* directory */
        )

        // The path is kept because the camera writes straight to EXTRA_OUTPUT, so the image has to
        // be found by this path when the result comes back.
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun camera() {
        addLogs("camera()")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle ACTION_IMAGE_CAPTURE, the method returns without any message to the
        // user.
        if (cameraIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ErrorHandler.errorLog(this, "camera()", this.javaClass.simpleName, "===EXCEPTION===" + ex.message)
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared in the manifest, and the
                // photo directory must be covered by its paths. Otherwise getUriForFile throws
                // IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(this,
                        getString(R.string.content_provider),  /* authority */
                        photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Request code 1 is also the camera permission request code, but the two arrive
                // through separate callbacks.
                startActivityForResult(cameraIntent, 1)
            }
        }
    }

    //=============================camera Handling Ends=======================================================

    private fun openGallery() {
        ErrorHandler.errorLog(this, "openGallery()", this.javaClass.simpleName, "openGallery start")
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectGallery()
            }
        })
        ErrorHandler.errorLog(this, "openGallery()", this.javaClass.simpleName, "openGallery end")
    }

    /**
     * Results arrive under different request codes: 3 for the chooser on API 19 and below, and 2
     * for ACTION_PICK on newer APIs. Result handling must accept both.
     */
    private fun selectGallery() {
        val cameraIntent: Intent
        // API 19 and below use a GET_CONTENT chooser. Newer APIs pick directly from MediaStore
        // external images.
        if (Build.VERSION.SDK_INT <= 19) {
            cameraIntent = Intent()
            cameraIntent.type = "image/*"
            cameraIntent.action = Intent.ACTION_GET_CONTENT
            val chooser = Intent.createChooser(cameraIntent, "Select File")
            startActivityForResult(chooser, 3)
        } else {
            cameraIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(cameraIntent, 2)
        }
    }

    private fun selectGIF() {
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                addLogs("onPermissionAsk :: PERMISSION_READ_EXTERNAL_STORAGE ")
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                addLogs("onPermissionAlreadyGranted() ")
                val intent = Intent()
                intent.type = "image/gif"
                intent.action = Intent.ACTION_GET_CONTENT
                val chooser = Intent.createChooser(intent, "Select GIF")
                startActivityForResult(chooser, 5)
            }
        })
    }

    private fun openDocument() {
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectDocument()
            }
        })
    }

    private fun selectDocument() {
        val cameraIntent = Intent()
        cameraIntent.type = "application/*"
        cameraIntent.action = Intent.ACTION_GET_CONTENT
        val chooser = Intent.createChooser(cameraIntent, "Select Pdf")
        startActivityForResult(chooser, 4)
    }


    private fun getRealPathFromURI(_uri: Uri?): String? {
        ErrorHandler.errorLog(this, "getRealPathFromURI()", this.javaClass.simpleName, "getRealPathFromURI start")

        if (_uri == null) {
            return null
        }

        // The "_data" column holds a file-system path for MediaStore URIs.
        val filePathColumn = arrayOf("_data")
        val projection = filePathColumn
        val cursor = contentResolver.query(_uri, projection, null, null, null)
        if (cursor != null) {
            cursor.use {
                val columnIndex = it.getColumnIndexOrThrow("_data")
                it.moveToFirst()
                // Returning inside use still closes the cursor.
                return it.getString(columnIndex)
            }
        }
        ErrorHandler.errorLog(this, "getRealPathFromURI()", this.javaClass.simpleName, "getRealPathFromURI start")

        // This is reached only when the query returns no cursor, and it falls back to the URI's
        // own path component.
        return _uri.path
    }

    /**
     * Only request code 1 (camera) is handled here. A grant for 502 (storage) does not reopen the
     * gallery, GIF or document picker, so the user has to start that action again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            addLogs("onRequestPermissionsResult()")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This runs before camera() so the camera is launched only after permission is
                // granted. A denial, or an empty result from a cancelled dialog, does nothing.
                pressHomeButton()
                camera()
            }
        }


    }

    /**
     * super is never called, so the back key is consumed and does not finish the activity.
     */
    override fun onBackPressed() {
        addLogs("onBackPressed()")
    }

    private fun updatePortalName(portalId: String, videoName: String) {
        addLogs("updatePortalName()")
        val params = HashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["PortalId"] = portalId
        params["VideoName"] = videoName

        // The token is left out of the logged parameters.
        Logger.d(TAG, "setPortalName API :: ${params - "AccessToken"}")

        val call = ApiClient.getClient().create(APIInterface::class.java).updatePortalName(params)
        addLogs("updatePortalName() :: URL :: " + call.request().url().toString())
        val helper = RetrofitHelper(this)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "onSuccess()")
                addLogs("updatePortalName() :: onSuccess :: Message :: $message")
            }
        })
    }


    companion object {

        val TAG: String = BroadCasterActivity::class.java.simpleName

        /**
         * This lives in the companion object, so it is shared by every instance of this activity
         * and outlives any one of them.
         */
        var portalConfigBean: PortalConfigBean? = null

        private var multiUserChat: MultiUserChat? = null

    }

    /**
     * Exceptions from creating the room are declared rather than caught, so the caller must handle
     * them.
     */
    @Throws(Exception::class)
    private fun createXMPPRoom(roomName: String):MultiUserChat? {
        addLogs("createXMPPRoom()")
        // Only an exactly empty name is rejected. A name of spaces passes through to the JID.
        if (roomName == "") {
            logAndToast("Ejabberd room name can not be empty")
            return null
        }

        Logger.e(TAG, "Presenter name ::: $roomName")
        if (null != MyXMPP.connection) {
            if (MyXMPP.connection!!.isAuthenticated) {

                val roomManager = MultiUserChatManager.getInstanceFor(MyXMPP.connection)

                // The room JID is the room name with the conference domain appended. The cast
                // holds because a bare JID with a local part is an EntityBareJid.
                val roomMuc = JidCreate.bareFrom(roomName + "@rooms.xmpp.example")
                // Stored as a side effect even though the created room object is returned
                // separately.
                entityBareJid = roomMuc as EntityBareJid
                val multiUserChat = roomManager.getMultiUserChat(entityBareJid)

                // The nickname used in the room comes from the saved XMPP user name.
                val res: Resourcepart = Resourcepart.from(PreferenceManager.getStringPreference(this, "xmppUserName"))
                multiUserChat.create(res)

                return multiUserChat
            }
        }
        // Reached only when there is no connection or it is not authenticated. In that case the
        // result is null and no room is created.
        ErrorHandler.errorLog(this, "createXMPPRoom()", this.javaClass.simpleName, "createXMPPRoom end")
        return null
    }


}
