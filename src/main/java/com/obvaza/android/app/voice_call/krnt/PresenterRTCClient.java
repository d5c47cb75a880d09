/*
 * Sends presenter-side signalling over a SocketService: the SDP offer, a room join, an orientation
 * change, a test message and local ICE candidates, each as a JSON string with an id. Unlike the
 * portal client, these messages carry no access token or user id, and the SDP description is sent
 * unprocessed. Candidates use the id onIceCandidateVF. Candidate removals are logged but never
 * sent.
 */
package com.obvaza.android.app.voice_call.krnt;

import android.util.Log;

import com.obvaza.android.app.voice_call.utils.SocketCallBack;
import com.obvaza.android.app.voice_call.utils.SocketService;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class PresenterRTCClient {
    private static final String TAG = PresenterRTCClient.class.getSimpleName();
    private SocketService socketService;

    public PresenterRTCClient(SocketService socketService) {
        this.socketService = socketService;
    }

    public void connectToRoom(String serverURL, SocketCallBack socketCallBack) {
        socketService.connect(serverURL, socketCallBack);
    }

    /**
     * Sends the raw offer description under id "presenter". A JSONException means nothing is sent.
     */
    public void sendOfferSdp(SessionDescription sdpOffer) {
        try {
            JSONObject mobileOfferSDP = new JSONObject();
            mobileOfferSDP.put("id", "presenter");
            mobileOfferSDP.put("sdpOffer", sdpOffer.description);
            socketService.sendMessage(mobileOfferSDP.toString());
        } catch (JSONException e) {

        }
    }


    /**
     * Carries only the id; no orientation value goes with it.
     */
    public void changeOrientation() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "changeOrientationPresenter");
            socketService.sendMessage(payload.toString());
        } catch (JSONException e) {

        }

    }

    /**
     * The orientation argument is sent under the key "test", not under a key named for
     * orientation.
     */
    public void sendTestMessage(String orientation) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "sendTestMessage");
            payload.put("test", orientation);
            socketService.sendMessage(payload.toString());
        } catch (JSONException e) {

        }

    }

    /**
     * A minimal presenter join with only the name, room and raw SDP offer, and no media flags or
     * identity fields.
     */
    public void joinRoomPresenter(SessionDescription sdpOffer, String roomName, String userName) {
        try {
            JSONObject joinRoomObject = new JSONObject();
            joinRoomObject.put("id", "joinRoomPresenter");
            joinRoomObject.put("name", userName);
            joinRoomObject.put("roomName", roomName);
            joinRoomObject.put("sdpOffer", sdpOffer.description);
            socketService.sendMessage(joinRoomObject.toString());

        } catch (JSONException e) {

        }
    }

    public void sendLocalIceCandidate(IceCandidate localIceCandidate) {
        try {
            JSONObject iceCandidate = new JSONObject();
            // Uses id onIceCandidateVF with type presenter, with the candidate nested under
            // "candidate" using the same sdp, sdpMid and sdpMLineIndex fields.
            iceCandidate.put("id", "onIceCandidateVF");
            iceCandidate.put("type", "presenter");

            JSONObject candidatePayload = new JSONObject();
            candidatePayload.put("candidate", localIceCandidate.sdp);
            candidatePayload.put("sdpMid", localIceCandidate.sdpMid);
            candidatePayload.put("sdpMLineIndex", localIceCandidate.sdpMLineIndex);


            iceCandidate.put("candidate", candidatePayload);

            socketService.sendMessage(iceCandidate.toString());
        } catch (JSONException e) {

        }
    }

    public void sendLocalIceCandidateRemovals(final IceCandidate[] localIceCandidates) {
        // Candidate removals are only logged, not sent to the server.
        Log.e(TAG, "sendLocalIceCandidateRemovals: " );
    }
}
