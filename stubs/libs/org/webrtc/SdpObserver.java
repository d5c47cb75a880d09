// Stand-in for org.webrtc.SdpObserver (native WebRTC engine): results of SDP create/set calls.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
