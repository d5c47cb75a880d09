package com.obvaza.android.app.voice_call

import android.hardware.Sensor
import android.util.Log
import com.obvaza.android.app.R
import com.obvaza.android.app.events.CallBroadCastReciever
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import java.util.LinkedList
import kotlin.jvm.internal.MutablePropertyReference0Impl
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import rx.functions.Action1

class GroupAudioCallActivity {

    /**
     * Binds the activity's broadcastReceiver field as a zero-argument mutable property reference;
     * the signature string must match the getter's JVM signature.
     */
    class CallReceiverProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "broadcastReceiver",
            "getBroadcastReceiver()Lcom/obvaza/android/app/events/CallBroadCastReciever;",
            0
        ) {
        /**
         * Casts the bound receiver back to the activity so the field can be passed around as a
         * property reference.
         */
        override operator fun get(): Any? = (receiver as GroupAudioCallActivity).broadcastReceiver

        override operator fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).broadcastReceiver = value as CallBroadCastReciever
        }
    }

    /**
     * Same pattern as CallReceiverProperty, bound to peerConnectionClient.
     */
    class DisconnectPeerConnectionProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "peerConnectionClient",
            "getPeerConnectionClient()Lcom/obvaza/android/app/voice_call/webrtc/PeerConnectionClient;",
            0
        ) {
        override operator fun get(): Any? =
            (receiver as GroupAudioCallActivity).peerConnectionClient

        override operator fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).peerConnectionClient =
                value as PeerConnectionClient
        }
    }

    /**
     * Same pattern, bound to audioManager.
     */
    class DisconnectAudioManagerProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "audioManager",
            "getAudioManager()Lcom/obvaza/android/app/voice_call/webrtc/RTCAudioManager;",
            0
        ) {
        override operator fun get(): Any? = (receiver as GroupAudioCallActivity).audioManager

        override operator fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).audioManager = value as RTCAudioManager
        }
    }

    /**
     * Same pattern, bound to accelerometer; set rejects null through the cast to Sensor.
     */
    class AccelerometerProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "accelerometer",
            "getAccelerometer()Landroid/hardware/Sensor;",
            0
        ) {
        override operator fun get(): Any? = (receiver as GroupAudioCallActivity).accelerometer

        override operator fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).accelerometer = value as Sensor
        }
    }

    /**
     * Same pattern and field as CallReceiverProperty.
     */
    class BroadcastReceiverProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "broadcastReceiver",
            "getBroadcastReceiver()Lcom/obvaza/android/app/events/CallBroadCastReciever;",
            0
        ) {
        override operator fun get(): Any? = (receiver as GroupAudioCallActivity).broadcastReceiver

        override operator fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).broadcastReceiver = value as CallBroadCastReciever
        }
    }

    // ICE servers for the presenter connection: a single public STUN server
    class IceServerList : LinkedList <PeerConnection.IceServer>(){
        init {
            this.add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
        }
    }

    // ICE servers for subscriber connections: a single public STUN server
    class SubscriberIceServerList : LinkedList <PeerConnection.IceServer>(){
        init {
            this.add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
        }
    }

    /**
     * Callbacks from PeerConnectionClient arrive off the main thread, so anything touching UI or
     * activity state is posted with RxScheduler.runOnUi.
     */
    inner class PeerConnectionEventsReceiver : PeerConnectionClient.PeerConnectionEvents {

        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            Logger.d(
                TAG,
                "recevier onPresenterServerMessage :: onLocalDescription" + serverSessionID + " type " + sdp.type
            )
            addLogs("peerConnectionEventsReceiver() :: sdpType :: " + sdp.type)
            if (sdp.type === SessionDescription.Type.OFFER) {
                // Offers go to the UI thread to join the room as presenter; answers are sent
                // straight from the callback thread; any other type is dropped.
                RxScheduler.runOnUi(Action1<Any> {
                    joinRoomPresenter(sdp)
                })
            } else if (sdp.type === SessionDescription.Type.ANSWER) {
                sendAnswerSdp(sdp, serverSessionID)
            }
        }

        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("receiver OnIceCandidate" + serverSessionID)
                addLogs("OnIceCandidate() receiver serverSessionID :: " + serverSessionID + " ")
                Logger.d(TAG, "onPresenterServerMessage :: Server_session" + serverSessionID)
                // Each candidate is sent with its serverSessionID so the server can route it to
                // the matching session.
                sendLocalCandidate(candidate, serverSessionID)
            })
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {

            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("OnIceCandidate remove true")
                addLogs("onIceCandidatesRemoved() :: ")
                localCandidateRemoval(candidates)
            })

        }

        override fun onIceConnected() {
            addLogs("onIceConnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                // The flag is written on the UI thread so code there reads it in order with other
                // UI work.
                iceConnected = true
            })
        }

        override fun onIceDisconnected() {
            addLogs("onIceDisconnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("receiver ICE disconnected")
                // Only the ICE flag is cleared; DTLS state is handled separately in
                // onDisconnected.
                iceConnected = false
            })
        }

        override fun onConnected() {

            addLogs("onConnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("RECEiver DTLS connected")
                addLogs("RECEIVER DTLS connected")


                // The slow-network check only warns; callConnected still runs either way.
                if(!NetworkUtil.isInternetFast(this@GroupAudioCallActivity)){
                    addLogs("Internet connection is slow")
                    val string = getString(R.string.internetIsSlow)
                    showToast(string)
                }
                callConnected()
            })

        }

        override fun onDisconnected() {
            addLogs("onDisconnected() :: DTLS Disconnected")
            // The disconnect is only logged and toasted; no call state changes here.
            RxScheduler.runOnUi(Action1<Any> { o ->
                logAndToast("Recevier DTLS disconnected" + o)
            })


        }

        override fun onPeerConnectionClosed() {
            addLogs("onPeerConnectionClosed() :: ")
        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {

        }

        override fun onPeerConnectionError(description: String) {
            addLogs("onPeerConnectionError() ::  :: ")
        }
    }

    /**
     * Stateless singleton that only logs device changes; it never switches the audio route itself.
     */
    private object StartCallAudioManagerEvents : RTCAudioManager.AudioManagerEvents {

        override fun onAudioDeviceChanged(
            audioDevice: RTCAudioManager.AudioDevice,
            availableAudioDevices: Set<RTCAudioManager.AudioDevice>
        ) {
            Log.d(
                TAG,
                "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                        + "selected: " + audioDevice
            )
        }
    }

    inner class AcceptCallFromNotificationRunnable : Runnable {
        override fun run() {
            runOnUiThread {
                // The flag is set before the click so the accept handler already sees a group call
                // as running.
                Constant.IS_VOICE_GROUP_CALLING_RUNNING = true
                // Accepting from a notification reuses the on-screen accept button's click path
                // instead of a separate code path.
                relativeReceiverAcceptButton.performClick()
            }
        }
    }
}
