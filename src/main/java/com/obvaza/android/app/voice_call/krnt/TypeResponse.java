package com.obvaza.android.app.voice_call.krnt;

/**
 * The "response" of a signalling server reply.
 */
public final class TypeResponse {
    public static final TypeResponse ACCEPTED = new TypeResponse("accepted");
    public static final TypeResponse REJECTED = new TypeResponse("rejected");

    private final String type;

    private TypeResponse(String type) {
        this.type = type;
    }

    public static TypeResponse getType(String type) {
        if (ACCEPTED.type.equalsIgnoreCase(type)) return ACCEPTED;
        if (REJECTED.type.equalsIgnoreCase(type)) return REJECTED;
        return null;
    }

    @Override
    public String toString() {
        return type;
    }
}
