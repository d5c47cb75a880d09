package com.obvaza.android.app.voice_call.krnt;

/**
 * The "response" of a signalling server reply.
 */
public enum TypeResponse {
    ACCEPTED("accepted"),
    REJECTED("rejected");

    private final String type;

    TypeResponse(String type) {
        this.type = type;
    }

    public static TypeResponse getType(String type) {
        for (TypeResponse r : values()) if (r.type.equalsIgnoreCase(type)) return r;
        return null;
    }
}
