/*
 * Builds JSON signalling messages for a portal streaming session and writes each one, as a string,
 * through the single SocketService passed to the constructor. Every message carries an "id" naming
 * the action. Most also carry an access token and a user id, taken either from stored preferences
 * and AppUtils or from a JSONObject the caller supplies. Join messages carry the local SDP offer,
 * and ICE candidates go out nested under "candidate". Pause, resume, voice-call, mute and
 * forwarding messages act on a session that is already set up. Before a payload is logged,
 * withoutAccessToken strips the token from a copy, so the object that is sent keeps it.
 */
package com.obvaza.android.app.voice_call.krnt;

import android.content.Context;

import com.obvaza.android.app.utils.AppUtils;
import com.obvaza.android.app.utils.Logger;
import com.obvaza.android.app.utils.PreferenceManager;
import com.obvaza.android.app.voice_call.utils.SocketCallBack;
import com.obvaza.android.app.voice_call.utils.SocketService;
import com.obvaza.android.app.voice_call.webrtc.RTCPStats;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class PortalRTCClient {
    private final static String TAG = PortalRTCClient.class.getSimpleName();
    /**
     * This is the only transport for every message. connectToRoom opens it and close shuts it.
     * None of the send methods check its state; each one hands its string straight to sendMessage.
     */
    private SocketService socketService;

    public PortalRTCClient(SocketService socketService) {
        this.socketService = socketService;
    }

    // Copy of the payload for logging, without the access token.
    private static String withoutAccessToken(JSONObject payload) {
        try {
            // Round-tripping through toString makes an independent object, so removing the key
            // here never changes the payload the caller has already sent or is about to send.
            JSONObject copy = new JSONObject(payload.toString());
            copy.remove("accessToken");
            return copy.toString();
        } catch (JSONException e) {
            // If the text cannot be parsed again, the result is an empty string rather than the
            // original text, so the token still stays out of the log.
            return "";
        }
    }

    public void connectToRoom(String serverURL, SocketCallBack socketCallBack) {
        socketService.connect(serverURL, socketCallBack);
    }

    /**
     * Sends portalPause for the stored user, then records the same action through the user-log
     * API. The sent message keeps its token because only the copy is stripped. A JSONException
     * thrown by put comes before the send, so it skips both the message and the log entry.
     */
    public void portalPause(Context context) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "portalPause");
            // The user id is read fresh on each call from the int preference "userID", and the
            // token comes from AppUtils; neither is cached in this class.
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            socketService.sendMessage(payload.toString());
            // The JSON string goes to the user log API filtered through withoutAccessToken, as
            // Logger output is.
            AppUtils.callInsertUserLogAPI(context, "INFO", "Presenter Portal", "portalPause", withoutAccessToken(payload), "");
        } catch (JSONException e) {

        }
    }

    /**
     * Same shape as portalPause with id portalResume. The user-log entry uses the same "Presenter
     * Portal" category with the action name portalResume.
     */
    public void portalResume(Context context) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "portalResume");
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            socketService.sendMessage(payload.toString());
            AppUtils.callInsertUserLogAPI(context, "INFO", "Presenter Portal", "portalResume", withoutAccessToken(payload), "");
        } catch (JSONException e) {

        }
    }

    /**
     * Sends one quality report built from the static fields of RTCPStats, each under a key spelled
     * like the field. It carries no token or user id and writes nothing to the log. The values are
     * whatever RTCPStats holds at the moment of the call.
     */
    public void qualityReporMessage(RTCPStats rtcpStats){
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "qualityReportMessage");
            // Keys are case-sensitive and match the field names exactly. Most are capitalised,
            // unlike the keys in the other messages here; roomName and userType are the
            // exceptions.
            payload.put("roomName", RTCPStats.roomName);
            payload.put("userType", RTCPStats.userType);
            payload.put("ActualEncBitrate", RTCPStats.ActualEncBitrate);
            payload.put("ReceiveBandwidth", RTCPStats.ReceiveBandwidth);
            payload.put("SendBandwidth", RTCPStats.SendBandwidth);
            payload.put("BucketDelay", RTCPStats.BucketDelay);
            payload.put("RetransmitBitrate", RTCPStats.RetransmitBitrate);
            payload.put("TargetEncBitrate", RTCPStats.TargetEncBitrate);
            payload.put("TransmitBitrate", RTCPStats.TransmitBitrate);
            payload.put("BytesReceived", RTCPStats.BytesReceived);
            payload.put("BytesSent", RTCPStats.BytesSent);
            payload.put("PacketsSent", RTCPStats.PacketsSent);
            payload.put("PacketsReceived", RTCPStats.PacketsReceived);
            payload.put("PacketsLost", RTCPStats.PacketsLost);
            payload.put("CodecName", RTCPStats.CodecName);
            payload.put("NacksReceived", RTCPStats.NacksReceived);
            payload.put("PlisReceived", RTCPStats.PlisReceived);
            payload.put("Rtt", RTCPStats.Rtt);
            payload.put("FirsReceived", RTCPStats.FirsReceived);
            payload.put("CurrentDelay", RTCPStats.CurrentDelay);
            payload.put("FirsSent", RTCPStats.FirsSent);
            payload.put("JitterBufferMs", RTCPStats.JitterBufferMs);
            payload.put("NacksSent", RTCPStats.NacksSent);
            payload.put("PlisSent", RTCPStats.PlisSent);
            payload.put("RenderDelayMs", RTCPStats.RenderDelayMs);
            payload.put("TargetBR", RTCPStats.TargetBR);
            payload.put("ActualBR", RTCPStats.ActualBR);
            socketService.sendMessage(payload.toString());
        }catch (JSONException e){

        }
    }

    /**
     * Asks the server to forward a portal's RTP stream to a streaming server, with id forwardRTP
     * and a fixed RTMessage text. Unlike the JSON-only catches elsewhere, this one catches any
     * Exception, so a failure from preferences, AppUtils or the socket is logged instead of being
     * thrown to the caller.
     */
    public void sendRTPForwardMessage(Context context, String videoCodec, String portalId, String streamServer, String streamDomain) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "forwardRTP");
            payload.put("RTMessage", "RTP FORWARD");
            payload.put("VideoCodec", videoCodec);
            payload.put("PortalId", portalId);
            payload.put("StreamServer", streamServer);
            payload.put("StreamDomain", streamDomain);
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            socketService.sendMessage(payload.toString());
            // This is logged only after sendMessage returns, so a send that throws is reported
            // only by the catch below.
            Logger.d(TAG, "sendRTPForwardMessage :: " + withoutAccessToken(payload));
        } catch(Exception e) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
            Logger.d(TAG, "sendRTPForwardMessage :: Exception :: " + e.getMessage());
        }
    }

    /**
     * Joins a room as presenter, copying media flags and identity from the caller's jsonObject.
     * Each getBoolean, getString or getInt throws if its key is missing or cannot be converted;
     * the message is then not sent and nothing is logged. For example, a jsonObject that lacks
     * isChat sends nothing at all.
     */
    public void joinRoomPresenter(SessionDescription sdpOffer, String roomName, String userName, JSONObject jsonObject) {
        try {

            // The offer's description passes through AppUtils.getSdpString before it is placed
            // under sdpOffer, unlike PresenterRTCClient, which sends the raw description.
            String sdpString = AppUtils.getSdpString(sdpOffer.description);
            JSONObject joinRoomObject = new JSONObject();
            joinRoomObject.put("id", "joinRoomPresenter");
            joinRoomObject.put("name", userName);
            joinRoomObject.put("roomName", roomName);
            joinRoomObject.put("sdpOffer", sdpString);

            boolean isFrontCamera = jsonObject.getBoolean("isFrontCamera");
            joinRoomObject.put("isFrontCamera", isFrontCamera);

            boolean isMicroPhone = jsonObject.getBoolean("isMicroPhone");
            joinRoomObject.put("isMicroPhone", isMicroPhone);

            boolean isPhoneAudio = jsonObject.getBoolean("isPhoneAudio");
            joinRoomObject.put("isPhoneAudio", isPhoneAudio);

            boolean isChat = jsonObject.getBoolean("isChat");
            joinRoomObject.put("isChat", isChat);

            String accessToken = jsonObject.getString("accessToken");
            joinRoomObject.put("accessToken", accessToken);

            // getInt also accepts a numeric string, so a userId given as "42" is sent as the
            // number 42.
            int userId = jsonObject.getInt("userId");
            joinRoomObject.put("userId", userId);

            String fileName = jsonObject.getString("fileName");
            joinRoomObject.put("fileName", fileName);

            String portalId = jsonObject.getString("portalId");
            joinRoomObject.put("portalId", portalId);

            String personName = jsonObject.getString("personName");
            joinRoomObject.put("personName", personName);

            String photoURL = jsonObject.getString("photoURL");
            joinRoomObject.put("photoURL", photoURL);

            // isOneToOneSession is sent as the string "false", not as a JSON boolean, in all three
            // presenter join variants.
            joinRoomObject.put("isOneToOneSession", "false");

            // opt returns null when videoCodec is absent, and put with a null value removes the
            // key, so the message then has no videoCodec at all. A value that is present is copied
            // with its original type and case.
            Object videoCodec = jsonObject.opt("videoCodec");
            joinRoomObject.put("videoCodec", videoCodec);

            Logger.d(TAG, "joinRoomPresenter :: " + withoutAccessToken(joinRoomObject));
            socketService.sendMessage(joinRoomObject.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * sdpAnswer holds the local answer SDP. Its description is sent under "sdpAnswer".
     */
    public void sendAnswerSdpViewer(SessionDescription sdpAnswer, String roomName, String userName, JSONObject messageViewer) {
        // Only accessToken, userId, personName and photoURL are read from messageViewer. If any of
        // them is missing, a JSONException is thrown and no answer is sent.
        try {
            String sdpAnswerString = AppUtils.getSdpString(sdpAnswer.description);

            JSONObject payload = new JSONObject();
            payload.put("id", "viewerAnswerSDP");
            payload.put("name", userName);
            payload.put("roomName", roomName);
            payload.put("sdpAnswer", sdpAnswerString);

            String accessToken = messageViewer.getString("accessToken");
            payload.put("accessToken", accessToken);

            int userId = messageViewer.getInt("userId");
            payload.put("userId", userId);

            String personName = messageViewer.getString("personName");
            payload.put("personName", personName);

            String photoURL = messageViewer.getString("photoURL");
            payload.put("photoURL", photoURL);

            Logger.d(TAG, "viewerAnswerSDP :: " + withoutAccessToken(payload));
            socketService.sendMessage(payload.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Closes the shared SocketService. The client holds no other state, so there is nothing else
     * to reset.
     */
    public void close() {
        socketService.close();
    }

    /**
     * Sends a locally gathered ICE candidate tagged with type presenter, plus serverSessionID for
     * the server-side session. The viewer variant below differs only in its type value and in
     * leaving out serverSessionID.
     */
    public void sendLocalIceCandidatePresenter(Context context, IceCandidate localIceCandidate, String serverSessionID) {
        try {
            JSONObject iceCandidate = new JSONObject();
            iceCandidate.put("id", "onIceCandidate");
            iceCandidate.put("type", "presenter");

            // The nested object copies the IceCandidate fields sdp, sdpMid and sdpMLineIndex, and
            // sends sdp under the key "candidate".
            JSONObject candidatePayload = new JSONObject();
            candidatePayload.put("candidate", localIceCandidate.sdp);
            candidatePayload.put("sdpMid", localIceCandidate.sdpMid);
            candidatePayload.put("sdpMLineIndex", localIceCandidate.sdpMLineIndex);

            iceCandidate.put("candidate", candidatePayload);
            iceCandidate.put("serverSessionID", serverSessionID);

            int userId = PreferenceManager.getIntPreference(context, "userID");
            iceCandidate.put("accessToken", AppUtils.getAccessToken(context));
            iceCandidate.put("userId", userId);

            socketService.sendMessage(iceCandidate.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Viewer-side candidate; the token and user id come from preferences, as in the presenter
     * variant.
     */
    public void sendLocalIceCandidateViewer(Context context, IceCandidate localIceCandidate) {
        try {
            JSONObject iceCandidate = new JSONObject();
            iceCandidate.put("id", "onIceCandidate");
            iceCandidate.put("type", "viewer");

            JSONObject candidatePayload = new JSONObject();
            candidatePayload.put("candidate", localIceCandidate.sdp);
            candidatePayload.put("sdpMid", localIceCandidate.sdpMid);
            candidatePayload.put("sdpMLineIndex", localIceCandidate.sdpMLineIndex);

            iceCandidate.put("candidate", candidatePayload);

            int userId = PreferenceManager.getIntPreference(context, "userID");
            iceCandidate.put("accessToken", AppUtils.getAccessToken(context));
            iceCandidate.put("userId", userId);

            socketService.sendMessage(iceCandidate.toString());
        } catch (JSONException e) {

        }
    }


    /**
     * The room name is sent as "roomName".
     */
    public void voiceCallConnect(Context context, String roomName) {
        // The payload is logged to Logger before it is sent and to the user-log API after it is
        // sent; both copies have the token removed.
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "voiceCallConnect");
            payload.put("roomName", roomName);
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            Logger.d(TAG, "voiceCallConnect :: " + withoutAccessToken(payload));
            socketService.sendMessage(payload.toString());
            AppUtils.callInsertUserLogAPI(context, "INFO", "Voice Call", "voiceCallConnect", withoutAccessToken(payload), "");
        } catch (JSONException e) {

        }
    }

    /**
     * Same shape as voiceCallConnect but with id voiceCallDisconnect, and it writes its own
     * user-log entry under the "Voice Call" category.
     */
    public void voiceCallDisconnect(Context context, String roomName) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "voiceCallDisconnect");
            payload.put("roomName", roomName);
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            Logger.d(TAG, "voiceCallConnect :: " + withoutAccessToken(payload));
            socketService.sendMessage(payload.toString());
            AppUtils.callInsertUserLogAPI(context, "INFO", "Voice Call", "voiceCallDisconnect", withoutAccessToken(payload), "");
        } catch (JSONException e) {

        }
    }

    /**
     * status is forwarded unchanged as audioStatus and no value is checked here, so the caller
     * decides what the allowed values are. Unlike connect and disconnect, this action writes no
     * user-log entry.
     */
    public void muteUnmuteStatus(Context context, String roomName, String status) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "setAudioStatus");
            payload.put("roomName", roomName);
            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);
            payload.put("audioStatus", status);
            Logger.d(TAG, "voiceCallConnect :: " + withoutAccessToken(payload));
            socketService.sendMessage(payload.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Screen-sharing presenter join. It needs the same fields as joinRoomPresenter and adds
     * deviceType "android" and a fixed streamType "video". Here videoCodec is required and is
     * lowercased, so "H264" is sent as "h264"; if the codec is missing, getString throws and
     * nothing is sent.
     */
    public void joinRoomScreenPresenter(SessionDescription sdpOffer, String roomName, String userName, JSONObject jsonObject) {

        try {

            String sdpString = AppUtils.getSdpString(sdpOffer.description);
            JSONObject joinRoomObject = new JSONObject();
            joinRoomObject.put("id", "joinRoomScreenPresenter");
            joinRoomObject.put("name", userName);
            joinRoomObject.put("roomName", roomName);


            boolean isFrontCamera = jsonObject.getBoolean("isFrontCamera");
            joinRoomObject.put("isFrontCamera", isFrontCamera);

            boolean isMicroPhone = jsonObject.getBoolean("isMicroPhone");
            joinRoomObject.put("isMicroPhone", isMicroPhone);

            boolean isPhoneAudio = jsonObject.getBoolean("isPhoneAudio");
            joinRoomObject.put("isPhoneAudio", isPhoneAudio);

            boolean isChat = jsonObject.getBoolean("isChat");
            joinRoomObject.put("isChat", isChat);

            String accessToken = jsonObject.getString("accessToken");
            joinRoomObject.put("accessToken", accessToken);

            int userId = jsonObject.getInt("userId");
            joinRoomObject.put("userId", userId);

            String fileName = jsonObject.getString("fileName");
            joinRoomObject.put("fileName", fileName);

            String portalId = jsonObject.getString("portalId");
            joinRoomObject.put("portalId", portalId);

            String personName = jsonObject.getString("personName");
            joinRoomObject.put("personName", personName);

            String photoURL = jsonObject.getString("photoURL");
            joinRoomObject.put("photoURL", photoURL);

            joinRoomObject.put("isOneToOneSession", "false");

            joinRoomObject.put("videoCodec", jsonObject.getString("videoCodec").toLowerCase());

            joinRoomObject.put("deviceType", "android");
            joinRoomObject.put("streamType", "video");

            joinRoomObject.put("sdpOffer", sdpString);

            Logger.d(TAG, "joinRoomPresenter :: " + withoutAccessToken(joinRoomObject));
            socketService.sendMessage(joinRoomObject.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Viewer join for a screen stream. Unlike the presenter joins, it sends no SDP offer, and
     * streamType is a parameter rather than a fixed value or a jsonObject key.
     */
    public void joinRoomScreenViewer(String roomName, String userName, JSONObject jsonObject, String streamType) {
        try {
            JSONObject joinRoomObjectViewer = new JSONObject();
            joinRoomObjectViewer.put("id", "joinRoomScreenViewer");
            joinRoomObjectViewer.put("name", userName);
            joinRoomObjectViewer.put("roomName", roomName);

            String accessToken = jsonObject.getString("accessToken");
            joinRoomObjectViewer.put("accessToken", accessToken);

            int userId = jsonObject.getInt("userId");
            joinRoomObjectViewer.put("userId", userId);

            String personName = jsonObject.getString("personName");
            joinRoomObjectViewer.put("personName", personName);

            String photoURL = jsonObject.getString("photoURL");
            joinRoomObjectViewer.put("photoURL", photoURL);

            joinRoomObjectViewer.put("deviceType","android");
            joinRoomObjectViewer.put("streamType",streamType);

            Logger.d(TAG, "joinRoomViewer :: " + withoutAccessToken(joinRoomObjectViewer));
            socketService.sendMessage(joinRoomObjectViewer.toString());
        } catch (JSONException e) {
        }
    }


    /**
     * A variant of joinRoomScreenPresenter in which streamType is read from jsonObject and is
     * required, and containsDualAudio is added. The id, joinRoomScreenPresenterWithDualAudio,
     * tells the server which handling applies.
     */
    public void joinRoomScreenPresenterWithDualAudio(SessionDescription sdpOffer, String roomName, String userName, JSONObject jsonObject) {

        try {

            String sdpString = AppUtils.getSdpString(sdpOffer.description);
            JSONObject joinRoomObject = new JSONObject();
            joinRoomObject.put("id", "joinRoomScreenPresenterWithDualAudio");
            joinRoomObject.put("name", userName);
            joinRoomObject.put("roomName", roomName);


            boolean isFrontCamera = jsonObject.getBoolean("isFrontCamera");
            joinRoomObject.put("isFrontCamera", isFrontCamera);

            boolean isMicroPhone = jsonObject.getBoolean("isMicroPhone");
            joinRoomObject.put("isMicroPhone", isMicroPhone);

            boolean isPhoneAudio = jsonObject.getBoolean("isPhoneAudio");
            joinRoomObject.put("isPhoneAudio", isPhoneAudio);

            boolean isChat = jsonObject.getBoolean("isChat");
            joinRoomObject.put("isChat", isChat);

            String accessToken = jsonObject.getString("accessToken");
            joinRoomObject.put("accessToken", accessToken);

            int userId = jsonObject.getInt("userId");
            joinRoomObject.put("userId", userId);

            String fileName = jsonObject.getString("fileName");
            joinRoomObject.put("fileName", fileName);

            String portalId = jsonObject.getString("portalId");
            joinRoomObject.put("portalId", portalId);

            String personName = jsonObject.getString("personName");
            joinRoomObject.put("personName", personName);

            String photoURL = jsonObject.getString("photoURL");
            joinRoomObject.put("photoURL", photoURL);

            joinRoomObject.put("isOneToOneSession", "false");

            joinRoomObject.put("videoCodec", jsonObject.getString("videoCodec").toLowerCase());

            joinRoomObject.put("deviceType", "android");

            joinRoomObject.put("streamType", jsonObject.getString("streamType"));

            // optBoolean returns false when containsDualAudio is absent or cannot be converted, so
            // this key is always present. It is the only optional input among otherwise required
            // fields.
            joinRoomObject.put("containsDualAudio", jsonObject.optBoolean("containsDualAudio"));

            joinRoomObject.put("sdpOffer", sdpString);

            Logger.d(TAG, "joinRoomPresenter :: " + withoutAccessToken(joinRoomObject));
            socketService.sendMessage(joinRoomObject.toString());
        } catch (JSONException e) {

        }
    }



    /**
     * Requests forwarding of the microphone audio. The fields match sendRTPForwardMessage except
     * for the id, the RTMessage text and an added deviceType. The message is sent before the log
     * line, and any Exception is caught and logged.
     */
    public void forwardRTPAudio2(Context context, String videoCodec, String portalId, String streamServer, String streamDomain) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "forwardRTPAudio2");
            payload.put("RTMessage", "RTP FORWARD microphone audio");

            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);

            payload.put("VideoCodec", videoCodec);
            payload.put("PortalId", portalId);
            payload.put("StreamServer", streamServer);
            payload.put("StreamDomain", streamDomain);

            payload.put("deviceType", "android");

            socketService.sendMessage(payload.toString());

            Logger.d(TAG, "forwardRTPAudio2 :: " + withoutAccessToken(payload));
        } catch(Exception e) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
            Logger.d(TAG, "forwardRTPAudio2 :: Exception :: " + e.getMessage());
        }
    }

    /**
     * Same as forwardRTPAudio2 except for the id forwardRTPWithDualAudio and its RTMessage text.
     */
    public void forwardRTPWithDualAudio(Context context, String videoCodec, String portalId, String streamServer, String streamDomain) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", "forwardRTPWithDualAudio");
            payload.put("RTMessage", "RTP FORWARD dual audio");

            int userId = PreferenceManager.getIntPreference(context, "userID");
            payload.put("accessToken", AppUtils.getAccessToken(context));
            payload.put("userId", userId);

            payload.put("VideoCodec", videoCodec);
            payload.put("PortalId", portalId);
            payload.put("StreamServer", streamServer);
            payload.put("StreamDomain", streamDomain);

            payload.put("deviceType", "android");

            socketService.sendMessage(payload.toString());
            Logger.d(TAG, "forwardRTPWithDualAudio  :: " + withoutAccessToken(payload));

        } catch(Exception e) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
            Logger.d(TAG, "forwardRTPWithDualAudio :: Exception :: " + e.getMessage());
        }
    }

    /**
     * Sends a bare keepAlive message with no token or user id. How often it runs is up to the
     * caller.
     */
    public void keepAliveServer() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("id", "keepAlive");
        } catch (JSONException e) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
        }
        // This sits outside the try, so the send runs even if put failed; in that case an empty
        // object is sent.
        socketService.sendMessage(payload.toString());
    }
}
