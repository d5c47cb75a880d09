package com.obvaza.android.app.voice_call.utils;

import android.app.Application;

import com.obvaza.android.app.utils.Logger;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket client for the signalling server (Java-WebSocket). The host the backend hands out (ServerIp,
 * "host" or "host:port") becomes ws://host:port/; a full ws:// or wss:// URL is used as given.
 */
public class SocketService {
    private static final String TAG = "SocketService";
    private static final int DEFAULT_PORT = 8443;
    private final Application application;
    private WebSocketClient client;

    public SocketService(Application application) {
        this.application = application;
    }

    static URI uri(String host) {
        if (host.contains("://")) return URI.create(host);
        return URI.create("ws://" + host + (host.contains(":") ? "" : ":" + DEFAULT_PORT) + "/");
    }

    public void connect(String host, SocketCallBack socketCallBack) {
        close();
        client = new WebSocketClient(uri(host)) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                socketCallBack.onOpen(handshakedata);
            }

            @Override
            public void onMessage(String message) {
                socketCallBack.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                socketCallBack.onClose(code, reason == null ? "" : reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                socketCallBack.onError(ex);
            }
        };
        Logger.d(TAG, "connect " + client.getURI());
        client.connect();
    }

    public void sendMessage(String message) {
        if (client != null && client.isOpen()) client.send(message);
        else Logger.e(TAG, "sendMessage: socket not open, dropped " + message);
    }

    public void close() {
        if (client != null) client.close();
        client = null;
    }
}
