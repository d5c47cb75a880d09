package com.obvaza.android.app.voice_call.utils;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Events of the signalling WebSocket. They arrive on the socket's own thread.
 */
public interface SocketCallBack {
    void onOpen(ServerHandshake serverHandshake);

    void onMessage(String serverResponse);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception e);
}
