package com.obvaza.android.app.voice_call

import android.Manifest
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Switch
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smackx.muc.MultiUserChat
import org.json.JSONObject

class ViewerActivityRTMP : ParentActivity() {

    companion object {

        lateinit var TAG: String

        var mContext: Context? = null

        private var multiUserChat: MultiUserChat? = null

        /**
         * Sends only when a room is set; with no room the message is dropped quietly. mContext
         * must be set before any call, since the error logging dereferences it with !!.
         */
        internal fun sendXMPPMessage(objMessage: JSONObject) {

            Logger.e(TAG, "xmpp json ::$objMessage")

            ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "sendXMPPMessage() start")

            // NotConnectedException is only printed and InterruptedException only logged, so a
            // failed send never reaches the caller.
            if (multiUserChat != null) {

                try {

                    multiUserChat?.sendMessage(objMessage.toString())

                    Logger.d(TAG, "sendMessage$objMessage")

                } catch (e: SmackException.NotConnectedException) {

                    e.printStackTrace()

                } catch (e: InterruptedException) {

                    ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "===EXCEPTION===()${e.message}")

                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)

                }

            }

            ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "sendXMPPMessage() end")

        }

    }

    private val logBuilder = StringBuilder()

    var myUserId: String? = null

    private var portalId: String? = null

    lateinit var touchListener: View.OnTouchListener

    private var viewConnectingPrivate: View? = null

    private var viewConnecting: View? = null

    /**
     * Reports this viewer joining (true) or leaving (false) the portal. portalId must be set first
     * or the !! throws.
     */
    private fun updateViewerCount(isViewerJoin: Boolean) {

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "updateViewerCount()", this@ViewerActivityRTMP.javaClass.simpleName, "updateViewerCount start")

        // LinkedHashMap keeps the fields in insertion order, so the log line and the request list
        // them the same way each time.
        val map: MutableMap<String, String> = LinkedHashMap()

        map["AccessToken"] = AppUtils.getAccessToken(this@ViewerActivityRTMP)

        map["UniqueDeviceId"] = AppUtils.getDeviceId(this@ViewerActivityRTMP)

        map["PortalID"] = portalId!!

        map["IsViewerJoin"] = isViewerJoin.toString()

        Logger.d(TAG, "updateViewerCount :: $map")

        val call = ApiClient.getClient().create(APIInterface::class.java).viewersCount(map)

        val objRetrofitHelper = RetrofitHelper(this@ViewerActivityRTMP)

        // Only success is handled here; the result is written to the in-memory log and nothing
        // else changes.
        objRetrofitHelper.callAPI(

            call, object : RetrofitHelper.StringRequestHandler {

                override fun onSuccess(

                    fullResponse: String,

                    status: Boolean,

                    message: String

                ) {

                    addLogs("onSuccess()")

                }

            })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "updateViewerCount()", this@ViewerActivityRTMP.javaClass.simpleName, "updateViewerCount end")

    }

    //  RECORD AUDIO PERMISSION CHECK
    private fun audioRecordPermission(isChecked: Boolean) {

        // 504 is the request code for this permission prompt, so the permission result has to be
        // matched against the same value.
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {

            override fun onPermissionAsk() {

                addLogs("onPermissionAsk()")

                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)

            }

            override fun onPermissionAlreadyGranted() {

                addLogs("onPermissionAlreadyGranted()")

                // The event is sent only when the switch was turned on and permission is already
                // held; a switch turned off only resets local state and sends nothing.
                if (isChecked) {

                    val objEvents = XMPPEvent().setAudioPermissionON(myUserId, PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName"))

                    sendXMPPMessage(objEvents)

                    addLogs("onPermissionAlreadyGranted() :: Event $objEvents")

                } else {

                    // Sets the switch back to off and turns off two-way audio so the toggle
                    // matches the audio state.
                    switchOnAudio?.isChecked = false

                    portalTwoWayCommunication?.setAudioEnable(false)

                }

            }

        })

    }

    private var switchOnAudio: Switch? = null

    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null

    /**
     * Both connecting layouts carry the same circle ids and share one animation object, so the two
     * views spin in step. One full turn takes 2.5 seconds, clockwise.
     */
    private fun setImage1() {

        val roundimageview1 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle1)

        val roundimageview11 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle1)

        // Pivot at 0.5 of the view's own width and height spins the image about its centre.
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 2500

        rotateAnimation.repeatCount = Animation.INFINITE

        roundimageview1.startAnimation(rotateAnimation)

        roundimageview11.startAnimation(rotateAnimation)

    }

    /**
     * Turns from 360 to 0, the opposite way to the first and third circles, at half their speed (5
     * seconds per turn).
     */
    private fun setImage2() {

        val roundimageview1 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle2)

        val roundimageview11 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle2)

        val rotateAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 5000

        rotateAnimation.repeatCount = Animation.INFINITE

        roundimageview1.startAnimation(rotateAnimation)

        roundimageview11.startAnimation(rotateAnimation)

    }

    /**
     * Clockwise like the first circle, but at 5 seconds per turn it runs at half that circle's
     * speed.
     */
    private fun setImage3() {

        val roundimageview1 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle3)

        val roundimageview11 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle3)

        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 5000

        rotateAnimation.repeatCount = Animation.INFINITE

        roundimageview1.startAnimation(rotateAnimation)

        roundimageview11.startAnimation(rotateAnimation)

    }

    /**
     * Stops all three circles in both layouts. Both connecting views must already be set, or the
     * !! throws.
     */
    internal fun clearAnimation() {

        val roundimageview3 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle1)

        val roundimageview2 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle2)

        val roundimageview1 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle3)

        val roundimageview113 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle1)

        val roundimageview112 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle2)

        val roundimageview111 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle3)

        roundimageview3.clearAnimation()

        roundimageview2.clearAnimation()

        roundimageview1.clearAnimation()

        roundimageview113.clearAnimation()

        roundimageview112.clearAnimation()

        roundimageview111.clearAnimation()

    }

    fun addLogs(logData: String) {

        // Each call starts its own coroutine on the IO pool, so appends can run concurrently and
        // out of call order; StringBuilder has no locking of its own.
        GlobalScope.launch(Dispatchers.IO) {

            Logger.d(TAG, "addLogs : $logData")

            logBuilder.append(logData).append("\n")

        }

    }

}
