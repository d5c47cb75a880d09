package com.obvaza.android.app.voice_call.webrtc;

/**
 * Media direction of a peer connection.
 */
public enum StreamMode {
    /**
     * Order of the constants: receive only, send only, both.
     */
    RECV_ONLY, SEND_ONLY, SENDRECV
}
