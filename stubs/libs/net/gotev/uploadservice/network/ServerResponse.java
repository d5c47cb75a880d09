// Stand-in for upload service 4.x ServerResponse.
package net.gotev.uploadservice.network;

import java.nio.charset.StandardCharsets;

public class ServerResponse {
    public final int code;
    public final byte[] body;

    public ServerResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public String getBodyString() { return new String(body, StandardCharsets.UTF_8); }
}
