package com.obvaza.android.app.voice_call.utils;

import com.obvaza.android.app.utils.Logger;

import org.java_websocket.handshake.ServerHandshake;

/**
 * SocketCallBack that only logs; subclasses override what they handle and call super.
 */
public class BaseSocketCallback implements SocketCallBack {
    private static final String TAG = "BaseSocketCallback";

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Logger.d(TAG, "onOpen: " + serverHandshake.getHttpStatus());
    }

    @Override
    public void onMessage(String serverResponse) {
        Logger.d(TAG, "onMessage: " + serverResponse);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Logger.d(TAG, "onClose: " + code + " " + reason + " remote " + remote);
    }

    @Override
    public void onError(Exception e) {
        Logger.e(TAG, "onError: " + e.getMessage());
    }
}
