package com.obvaza.android.app.voice_call

import android.content.Context
import android.widget.Toast
import com.obvaza.android.app.R
import com.obvaza.android.app.broadcast_receiver.PhoneCallReceiver
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import org.jivesoftware.smackx.muc.MultiUserChat
import org.json.JSONObject
import java.util.Date

// Phone-call receiver and the companion helpers that pause, resume and report
// the portal session around calls.
class BroadCasterActivity : ParentActivity(),
    PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    companion object {

        internal val TAG = BroadCasterActivity::class.java.simpleName
        internal var portalService: PortalService? = null
        internal var peerConnectionClient: PeerConnectionClient? = null
        private var mContext: Context? = null
        private var multiUserChat: MultiUserChat? = null
        private var applicationStatus = 0
        private var isAppPauseFromCall = false
        private var portalMicrophoneAudio: PortalMicrophoneAudio? = null
        internal var portalConfigBean: PortalConfigBean? = null
        var variationName: String? = null
        internal var variationNo = 0

        /**
         * Returns the stored variation number; 0 until it is assigned.
         */
        fun variationData(): Int {
            return variationNo
        }

        /**
         * Pauses video, remote audio and the microphone together, sets status to 2 and tells the
         * room; it does nothing unless both the peer connection and the service exist, so status
         * is left unchanged in that case.
         */
        fun pausePortal() {

            if (peerConnectionClient != null && portalService != null) {
                //mute the video
                peerConnectionClient!!.setVideoEnabled(false)
                //mute the remote user audio
                pauseResumePortalAudio(false)
                pauseMicrophoneAudio(false)
                // The call receiver reads this status to decide whether a pause or resume is
                // needed.
                applicationStatus = 2


                //send the application pause message
                val xmpp_message = XMPPEvent().portalPause()
                sendXMPPMessage(xmpp_message)

            }

        }

        private fun pauseMicrophoneAudio(enable: Boolean) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "pauseMicrophoneAudio()",
                    "BroadCasterActivity.java",
                    "pauseMicrophoneAudio  start"
                )

            if (portalMicrophoneAudio != null) {
                portalMicrophoneAudio?.pauseResumePortalAudio(enable)
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "pauseMicrophoneAudio()",
                    "BroadCasterActivity.java",
                    "pauseMicrophoneAudio  end"
                )
        }

        /**
         * Mirror of pausePortal: status goes back to 1 and the resume message is sent only when
         * both the peer connection and the service exist.
         */
        private fun resumePortal() {

            if (peerConnectionClient != null && portalService != null) {

                //unmute the video
                peerConnectionClient!!.setVideoEnabled(true)
                //unmute the remote user audio
                pauseResumePortalAudio(true)
                pauseMicrophoneAudio(true)

                applicationStatus = 1
                //send the application resume message
                val xmpp_message = XMPPEvent().portalResume()
                sendXMPPMessage(xmpp_message)


            }

        }

        private fun pauseResumePortalAudio(isEnable: Boolean) {
            // On resume, remote audio is turned back on only if the config allows phone audio or
            // microphone; with neither allowed it stays off.
            if (isEnable) {
                // Throws if portalConfigBean or either permission is null, so the config must be
                // loaded before any resume.
                if (portalConfigBean?.isPermissionPhoneAudio!!
                    || portalConfigBean?.isPermissionMicroPhone!!
                ) {
                    peerConnectionClient?.setAudioEnabled(true)
                } else {
                    peerConnectionClient?.setAudioEnabled(false)
                }

            } else {
                peerConnectionClient?.setAudioEnabled(false)

            }

        }


        /**
         * Messages are dropped silently when no room has been joined; send failures are logged,
         * not rethrown, so pause and resume still complete locally.
         */
        internal fun sendXMPPMessage(objMessage: JSONObject) {

            if (multiUserChat != null) {

                try {

                    multiUserChat?.sendMessage(objMessage.toString())


                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    ErrorHandler.errorLog(
                        BroadCasterActivity.mContext,
                        "sendXMPPMessage()",
                        BroadCasterActivity.mContext?.javaClass!!.simpleName,
                        "===EXCEPTION===" + e.message
                    )

                }

            }


        }

    }


    /**
     * Static nested receiver works only through the companion's shared state, so it acts on
     * whatever session was last stored there.
     */
    class CallReceiver : PhoneCallReceiver() {


        override fun onIncomingCallStarted(
            ctx: Context,
            number: String,
            start: Date
        ) {

            // Throws if mContext is null, so the receiver must not fire before the context is set;
            // the same holds for every log call below.
            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallStarted start"
                )

            // Only a running session (status 1 in this file) is paused: 0 means no session has
            // been set up here and 2 means it is already paused, so a second call while paused
            // does not send a second pause message.
            if (BroadCasterActivity.applicationStatus != 0 && BroadCasterActivity.applicationStatus != 2) {

                BroadCasterActivity.pausePortal()
                // The flag ties the later resume to this pause; without it the call-ended handlers
                // would leave the portal paused.
                isAppPauseFromCall = true
                Toast.makeText(ctx, R.string.portalPaused, Toast.LENGTH_LONG).show()


            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallStarted end"
                )

        }

        override fun onOutgoingCallStarted(
            ctx: Context,
            number: String,
            start: Date
        ) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallStarted start"
                )

            // Same guard as for incoming calls: only a running session is paused.
            if (BroadCasterActivity.applicationStatus != 0 && BroadCasterActivity.applicationStatus != 2) {

                BroadCasterActivity.pausePortal()
                isAppPauseFromCall = true
                Toast.makeText(ctx, R.string.portalPaused, Toast.LENGTH_LONG).show()

            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallStarted end"
                )

        }

        override fun onIncomingCallEnded(
            ctx: Context,
            number: String,
            start: Date,
            end: Date
        ) {


            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallEnded start"
                )

            // Resume only if this receiver did the pausing; a pause made elsewhere (status 2
            // without the flag) stays in place when the call ends.
            if (BroadCasterActivity.applicationStatus != 0 && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                // Cleared after resuming so a later ended or missed call without a matching pause
                // does not resume again.
                isAppPauseFromCall = false
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallEnded end"
                )

        }

        override fun onOutgoingCallEnded(
            ctx: Context,
            number: String,
            start: Date,
            end: Date
        ) {
            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallEnded start"
                )
            // Same rule as for incoming calls: resume only what a call paused.
            if (BroadCasterActivity.applicationStatus != 0 && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                isAppPauseFromCall = false
            }
            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallEnded end"
                )

        }

        override fun onMissedCall(
            ctx: Context,
            number: String,
            start: Date
        ) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "onMissedCall()",
                    mContext?.javaClass!!.simpleName,
                    "onMissedCall start"
                )
            // A call that rings and is never answered still went through the pause on ringing, so
            // the missed-call path must undo it the same way an ended call does.
            if (BroadCasterActivity.applicationStatus != 0 && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                isAppPauseFromCall = false
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onMissedCall()",
                    mContext?.javaClass!!.simpleName,
                    "onMissedCall end"
                )

        }
    }


}
