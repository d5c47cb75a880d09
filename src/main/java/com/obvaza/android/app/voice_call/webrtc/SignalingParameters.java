/*
 * Holds the values of one room for building a peer connection. The constructor stores its seven
 * arguments unchanged in final fields. The lists are kept as the same references, so changes made
 * to them elsewhere stay visible here.
 */
package com.obvaza.android.app.voice_call.webrtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Room parameters for createPeerConnection: ICE servers, whether this side makes the offer, and the remote
 * offer and candidates when it answers.
 */
public class SignalingParameters {
    /**
     * The wildcard accepts a list of any IceServer subtype, which makes the list read-only through
     * this field's type.
     */
    public final List<? extends PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String clientId;
    public final String wssUrl;
    public final String wssPostUrl;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SignalingParameters(List<? extends PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                               String wssUrl, String wssPostUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.clientId = clientId;
        this.wssUrl = wssUrl;
        this.wssPostUrl = wssPostUrl;
        this.offerSdp = offerSdp;
        this.iceCandidates = iceCandidates;
    }
}
