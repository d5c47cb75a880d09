package com.obvaza.android.app.voice_call.krnt;

/**
 * The "id" of a signalling server message. Kept as constants rather than an enum, so callers can match
 * only the ids they handle.
 */
public final class IdResponse {
    public static final IdResponse ICE_CANDIDATE = new IdResponse("ICE_CANDIDATE", "iceCandidate");
    public static final IdResponse JOINROOM_SCREEN_VIEWER_RESPONSE = new IdResponse("JOINROOM_SCREEN_VIEWER_RESPONSE", "joinRoomScreenViewerResponse");
    public static final IdResponse JOINROOM_SCREEN_PRESENTER_RESPONSE = new IdResponse("JOINROOM_SCREEN_PRESENTER_RESPONSE", "joinRoomScreenPresenterResponse");
    public static final IdResponse JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE =
            new IdResponse("JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE", "joinRoomScreenPresenterWithDualAudioResponse");
    public static final IdResponse JOINROOM_PRESENTER_RESPONSE = new IdResponse("JOINROOM_PRESENTER_RESPONSE", "joinRoomPresenterResponse");
    public static final IdResponse STOP_COMMUNICATION = new IdResponse("STOP_COMMUNICATION", "stopCommunication");
    public static final IdResponse PUBLISHER_JOINED = new IdResponse("PUBLISHER_JOINED", "publisherJoined");
    public static final IdResponse VOICE_CALL_CONNECTED = new IdResponse("VOICE_CALL_CONNECTED", "voiceCallConnected");
    public static final IdResponse VOICE_CALL_DISCONNECTED = new IdResponse("VOICE_CALL_DISCONNECTED", "voiceCallDisconnected");
    public static final IdResponse GET_ALL_PORTAL_VIEWERS = new IdResponse("GET_ALL_PORTAL_VIEWERS", "getAllPortalViewers");
    public static final IdResponse PORTAL_STOP = new IdResponse("PORTAL_STOP", "portalStop");
    public static final IdResponse UN_KNOWN = new IdResponse("UN_KNOWN", "");
    private static final IdResponse[] VALUES = {ICE_CANDIDATE, JOINROOM_SCREEN_VIEWER_RESPONSE, JOINROOM_SCREEN_PRESENTER_RESPONSE,
            JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE, JOINROOM_PRESENTER_RESPONSE, STOP_COMMUNICATION, PUBLISHER_JOINED,
            VOICE_CALL_CONNECTED, VOICE_CALL_DISCONNECTED, GET_ALL_PORTAL_VIEWERS, PORTAL_STOP};

    private final String name;
    private final String id;

    private IdResponse(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IdResponse getIdRes(String id) {
        for (IdResponse r : VALUES) if (r.id.equals(id)) return r;
        return UN_KNOWN;
    }

    @Override
    public String toString() {
        return name;
    }
}
