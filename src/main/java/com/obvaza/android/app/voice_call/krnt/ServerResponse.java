package com.obvaza.android.app.voice_call.krnt;

import com.google.gson.annotations.SerializedName;

/**
 * A signalling server message (JSON): its id, the accepted/rejected response, an SDP (answer, or the
 * server's offer to a subscriber), an ICE candidate, and the room/session details.
 */
public class ServerResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("response")
    private String response;
    @SerializedName("message")
    private String message;
    @SerializedName("serverRoomId")
    private String serverRoomId;
    @SerializedName("sdpAnswer")
    private String sdpAnswer;
    @SerializedName("candidate")
    private CandidateModel candidate;
    @SerializedName("userId")
    private String userId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("streamType")
    private String streamType;
    @SerializedName("containsDualAudio")
    private boolean containsDualAudio;

    public IdResponse getIdRes() {
        return IdResponse.getIdRes(id);
    }

    public TypeResponse getTypeRes() {
        return TypeResponse.getType(response);
    }

    public String getMessage() {
        return message;
    }

    public String getServerRoomId() {
        return serverRoomId;
    }

    public String getSdpAnswer() {
        return sdpAnswer;
    }

    public CandidateModel getCandidate() {
        return candidate;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getStreamType() {
        return streamType;
    }

    public boolean isContainsDualAudio() {
        return containsDualAudio;
    }

    @Override
    public String toString() {
        return "ServerResponse{id=" + id + ", response=" + response + ", message=" + message + ", serverRoomId=" + serverRoomId
                + ", candidate=" + candidate + ", userId=" + userId + ", deviceType=" + deviceType + ", streamType=" + streamType + "}";
    }
}
