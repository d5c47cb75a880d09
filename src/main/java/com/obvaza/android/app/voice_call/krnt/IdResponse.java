package com.obvaza.android.app.voice_call.krnt;

/**
 * The "id" of a signalling server message.
 */
public enum IdResponse {
    ICE_CANDIDATE("iceCandidate"),
    JOINROOM_SCREEN_VIEWER_RESPONSE("joinRoomScreenViewerResponse"),
    JOINROOM_SCREEN_PRESENTER_RESPONSE("joinRoomScreenPresenterResponse"),
    JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE("joinRoomScreenPresenterWithDualAudioResponse"),
    JOINROOM_PRESENTER_RESPONSE("joinRoomPresenterResponse"),
    STOP_COMMUNICATION("stopCommunication"),
    PUBLISHER_JOINED("publisherJoined"),
    VOICE_CALL_CONNECTED("voiceCallConnected"),
    VOICE_CALL_DISCONNECTED("voiceCallDisconnected"),
    GET_ALL_PORTAL_VIEWERS("getAllPortalViewers"),
    PORTAL_STOP("portalStop"),
    UN_KNOWN("");

    private final String id;

    IdResponse(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IdResponse getIdRes(String id) {
        for (IdResponse r : values()) if (r.id.equals(id)) return r;
        return UN_KNOWN;
    }
}
