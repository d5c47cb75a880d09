package com.obvaza.android.app.voice_call.krnt;

import com.google.gson.annotations.SerializedName;

/**
 * An ICE candidate in a signalling server message.
 */
public class CandidateModel {
    @SerializedName("candidate")
    private String sdp;
    @SerializedName("sdpMid")
    private String sdpMid;
    @SerializedName("sdpMLineIndex")
    private int sdpMLineIndex;

    public String getSdp() {
        return sdp;
    }

    public String getSdpMid() {
        return sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
