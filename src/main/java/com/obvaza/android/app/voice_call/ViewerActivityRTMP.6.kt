package com.obvaza.android.app.voice_call

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import androidx.cardview.widget.CardView
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.dailog.PortalMessageDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import org.json.JSONException
import org.json.JSONObject

class ViewerActivityRTMP : ParentActivity() {
    internal var variationNo = 0
    private var portalId: String? = null
    private var isOne2OnePrivate = false
    private var displayPIP = false
    internal var displayUsingRTMP = false
    private var senderDeviceType = ""
    internal var presenterNameViewerFace: String? = null
    internal var peerConnectionClient: PeerConnectionClient? = null
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    private var relativeChatLayout: FrameLayout? = null
    private var attachmentLayout: CardView? = null
    private var layoutFrontCamera: LinearLayout? = null
    private var switchOnAudio: Switch? = null

    private var portalMessageDialog: PortalMessageDialog? = null

    /**
     * Shows or hides the viewer's front-camera toggle from session flags set elsewhere in this
     * class.
     */
    private fun enableDisableViewerFrontCam() {
        ErrorHandler.errorLog(
            this, "enableDisableViewerFrontCam()",
            javaClass.simpleName, "enableDisableViewerFrontCam  start"
        )

        //For PIP
        if ((isOne2OnePrivate || displayPIP) && senderDeviceType.equals(
                "Android",
                ignoreCase = true
            )
        ) layoutFrontCamera?.visibility =
            View.VISIBLE
        else layoutFrontCamera?.visibility = View.GONE
        ErrorHandler.errorLog(
            this,
            "enableDisableViewerFrontCam()",
            javaClass.simpleName,
            "enableDisableViewerFrontCam  end"
        )
    }

    /**
     * Shows a modal pause notice and silences this viewer's outgoing media until the user leaves
     * the portal.
     */
    private fun portalPauseDialog() {
        ErrorHandler.errorLog(
            this, "portalPauseDialog()",
            javaClass.simpleName, "portalPauseDialog  start"
        )
        portalMessageDialog = PortalMessageDialog(this)
        // The dialog's window is read before show(). The double bang throws if the dialog has no
        // window at this point.
        val window = portalMessageDialog!!.window
        // A transparent background lets the dialog's own layout define its visible shape, instead
        // of the default window frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog cannot be dismissed by back or outside touch. The only way out from here is
        // the exitPortal callback, which tears the whole session down.
        portalMessageDialog?.setCancelable(false)
        portalMessageDialog?.show()
        // The keyboard and chat panel are closed so no input stays open behind the blocking pause
        // dialog.
        hideSoftKeyBoard(this)
        showHideChatLayout(false)
        portalMessageDialog!!.setCallback(object : PortalMessageDialog.ClickEvent {
            override fun exitPortal() {
                disConnectAll()
            }
        })
        // variationNo 0 is the voice-call path, so only the two-way audio channel is muted and the
        // audio switch is unchecked to match. Any other value is the face-to-face path, which
        // turns off both video and audio on the shared viewer-face client.
        if (variationNo == 0) {
            //Voice call
            portalTwoWayCommunication?.setAudioEnable(false)
            switchOnAudio?.isChecked = false
        } else if (peerConnectionClient != null) {
            //Face to Face Call
            peerConnectionClientViewerFace?.setVideoEnabled(false)
            peerConnectionClientViewerFace?.setAudioEnabled(false)
        }
        ErrorHandler.errorLog(
            this,
            "portalPauseDialog()",
            javaClass.simpleName,
            "portalPauseDialog  end"
        )
    }

    override fun onClick(view: View) {
        when (view.id) {
            // PIP first minimises the view, then toggles the menu so it does not stay open over
            // the small window.
            R.id.layoutPIP -> {
                minimise()
                showHideMenu()
            }

            // Tapping the main area closes both the menu and chat, then toggles the main overlay.
            R.id.mainLayout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "mainLayout_click  start"
                )
                hideMenu()
                hideChatLayout()
                showHideMainLayout()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "mainLayout_click  end"
                )
            }

            // The player tap does not touch the menu, unlike the main-layout tap.
            R.id.simpleExoPlayer -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "simpleExoPlayer_click  start"
                )
                hideChatLayout()
                showHideMainLayout()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "simpleExoPlayer_click  end"
                )
            }

            R.id.vGLSurfaceViewCall -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "vGLSurfaceViewCall_click  start"
                )
                // The double bang throws if the chat layout reference was never assigned before a
                // surface tap.
                if (relativeChatLayout!!.visibility == View.VISIBLE) {
                    showHideChatLayout(false)
                }
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "vGLSurfaceViewCall_click  end"
                )
            }

            R.id.vGLSurfaceViewCallNormal -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "vGLSurfaceViewCallNormal_click  start"
                )
                if (relativeChatLayout!!.visibility == View.VISIBLE) {
                    showHideChatLayout(false)
                }
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "vGLSurfaceViewCallNormal_click  end"
                )
            }

            R.id.layoutChat -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutChat_click  start"
                )
                // The menu is toggled after opening chat, so the menu closes behind the new panel.
                startChat()
                showHideMenu()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutChat_click  end"
                )
            }

            R.id.imgCloseChat -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgCloseChat_click  start"
                )
                hideSoftKeyBoard(this)
                showHideChatLayout(false)
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgCloseChat_click  end"
                )
            }

            R.id.imgMenu -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgMenu_click  start"
                )
                showHideMenu()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgMenu_click  end"
                )
            }

            R.id.layoutScreensShot -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutScreensShot_click  start"
                )
                // The menu is hidden before capture, so the menu itself does not end up in the
                // screenshot.
                showHideMenu()
                // The capture method follows the active renderer. RTMP playback is drawn by the
                // player view, and otherwise frames come from the surface view.
                if (displayUsingRTMP) takeScreenshotExoPlayer() else takeScreenshotsSurfaceView()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutScreensShot_click  end"
                )
            }

            R.id.layoutExit -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutExit_click  start"
                )
                // Exit takes the same teardown path as the pause dialog's exitPortal callback.
                disConnectAll()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutExit_click  end"
                )
            }

            R.id.imgChatSend -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgChatSend_click  start"
                )
                // The chat panel is hidden before sending, so the layout is already closed
                // whatever sendMessage does.
                hideChatLayout()
                sendMessage()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgChatSend_click  end"
                )
            }

            R.id.imgAttachment -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgAttachment_click  start"
                )
                // Toggles the attachment picker. The camera, gallery, document and GIF entries
                // below act only while it is shown.
                hideShowLayout(attachmentLayout)
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgAttachment_click  end"
                )
            }

            /*** AttachmentLayout Click Event***/
            R.id.camera_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "camera_layout_click  start"
                )
                openCamera()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "camera_layout_click  end"
                )
            }

            R.id.gallery_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "gallery_layout_click  start"
                )
                openGallery()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "gallery_layout_click  end"
                )
            }

            R.id.doc_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "doc_layout_click  start"
                )
                openDocument()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "doc_layout_click  end"
                )
            }

            R.id.gif_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "gif_layout_click  start"
                )
                selectGIF()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "gif_layout_click  end"
                )
            }
        }
    }

    private fun dismiss(dialog: Dialog?) {
        ErrorHandler.errorLog(this, "dismiss()", javaClass.simpleName, "dismiss  start")
        // Only the pause dialog held in portalMessageDialog is closed. The argument serves purely
        // as a null gate.
        if (dialog != null) portalMessageDialog?.dismiss()
        ErrorHandler.errorLog(this, "dismiss()", javaClass.simpleName, "dismiss  end")
    }

    /*******************  Chat functionalities  ********************/

    private fun showHideChatLayout(showHideLayout: Boolean) {
        ErrorHandler.errorLog(
            this, "showHideChatLayout()",
            javaClass.simpleName, "showHideChatLayout  start"
        )
        if (showHideLayout) relativeChatLayout?.visibility = View.VISIBLE
        else relativeChatLayout?.visibility = View.GONE
        ErrorHandler.errorLog(
            this,
            "showHideChatLayout()",
            javaClass.simpleName,
            "showHideChatLayout  end"
        )
    }

    /**
     * Builds the session payload for sharing a portal. Every media and chat capability is reported
     * off, and the codec string passed in is carried through unchanged, null included.
     */
    internal fun getJsonForPortalSharing(hwCodec: String?): JSONObject {
        logAndToast("getJsonForPortalSharing :: $hwCodec")
        val jsonObject = JSONObject()
        try {
            jsonObject.put("portalName", presenterNameViewerFace)
            jsonObject.put("isFrontCamera", false)
            jsonObject.put("isMicroPhone", false)
            jsonObject.put("isPhoneAudio", false)
            jsonObject.put("isChat", false)
            jsonObject.put("isOneToOneSession", false)
            jsonObject.put("accessToken", AppUtils.getAccessToken(this))
            // A missing preference comes back as whatever default getIntPreference returns. It is
            // not checked here.
            jsonObject.put("userId", PreferenceManager.getIntPreference(this, "userID"))
            // String concatenation turns a null portalId or presenter name into the literal text
            // "null". For example, portalId "42" and name "Ann" give "42_Ann".
            jsonObject.put("fileName", "" + portalId + "_" + presenterNameViewerFace)
            // The empty-string prefix forces a String value even when portalId is null. A plain
            // put of null would remove the key instead.
            jsonObject.put("portalId", "" + portalId)
            jsonObject.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
            jsonObject.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
            jsonObject.put("videoCodec", hwCodec)
        } catch (e: JSONException) {
            logAndToast("getJsonForPortalSharing :: Exception :: " + e.message)
        }
        return jsonObject
    }

    companion object {
        /**
         * This is held at class level, so it outlives any single activity instance and is shared
         * by all of them. The pause path reaches it directly and not through an instance field.
         */
        internal var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
    }
}
