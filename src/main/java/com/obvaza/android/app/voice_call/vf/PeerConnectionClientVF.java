/*
 * Adapts the base PeerConnectionClient to a second listener interface. The constructor hands the
 * parent an anonymous PeerConnectionEvents that forwards each callback, with the same arguments,
 * to the matching VF-suffixed method. All connection work and threading stay in the parent, so the
 * VF events arrive on the same executor thread the parent uses for every instance. A screen
 * implementing both interfaces can tell the two connections apart by which method fires.
 */
package com.obvaza.android.app.voice_call.vf;

import android.content.Context;

import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient;
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * The second peer connection, for the viewer-face (front camera) stream: the same client, reporting through
 * the VF-named events so one screen can listen to both connections.
 */
public class PeerConnectionClientVF extends PeerConnectionClient {

    /**
     * Mirrors PeerConnectionEvents method for method. The serverSessionID passed to the
     * description and candidate callbacks comes from the parent's sid(), so it is "" rather than
     * null when no id was set.
     */
    public interface PeerConnectionEventsVF {
        void onLocalDescriptionVF(SessionDescription sdp, String serverSessionID);

        void onIceCandidateVF(IceCandidate candidate, String serverSessionID);

        void onIceCandidatesRemovedVF(IceCandidate[] candidates);

        void onIceConnectedVF();

        void onIceDisconnectedVF();

        void onConnectedVF();

        void onDisconnectedVF();

        void onPeerConnectionClosedVF();

        void onPeerConnectionStatsReadyVF(StatsReport[] reports);

        void onPeerConnectionErrorVF(String description);
    }

    public PeerConnectionClientVF(Context appContext, EglBase eglBase, PeerConnectionParameters parameters,
                                  PeerConnectionEventsVF events, boolean audioDeviceEnabled) {
        // The adapter captures the constructor argument rather than a field, because instance
        // fields cannot be read before super returns.
        super(appContext, eglBase, parameters, new PeerConnectionEvents() {
            @Override public void onLocalDescription(SessionDescription sdp, String id) { events.onLocalDescriptionVF(sdp, id); }

            @Override public void onIceCandidate(IceCandidate candidate, String id) { events.onIceCandidateVF(candidate, id); }

            @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { events.onIceCandidatesRemovedVF(candidates); }

            @Override public void onIceConnected() { events.onIceConnectedVF(); }

            @Override public void onIceDisconnected() { events.onIceDisconnectedVF(); }

            @Override public void onConnected() { events.onConnectedVF(); }

            @Override public void onDisconnected() { events.onDisconnectedVF(); }

            @Override public void onPeerConnectionClosed() { events.onPeerConnectionClosedVF(); }

            @Override public void onPeerConnectionStatsReady(StatsReport[] reports) { events.onPeerConnectionStatsReadyVF(reports); }

            @Override public void onPeerConnectionError(String description) { events.onPeerConnectionErrorVF(description); }
        }, audioDeviceEnabled);
    }
}
