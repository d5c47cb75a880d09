/*
 * Carries the settings PeerConnectionClient reads when it builds tracks and media constraints, as
 * a plain value holder whose fields are fixed at construction.
 */
package com.obvaza.android.app.voice_call.webrtc;

/**
 * Immutable peer-connection settings, made by DefaultConfig.createPeerConnectionParams.
 */
public class PeerConnectionParameters {
    /**
     * RECV_ONLY adds no local tracks, and SEND_ONLY asks the remote side for no incoming media.
     */
    public final StreamMode streamMode;
    public final boolean videoCallEnabled;
    public final boolean audioCallEnabled;
    public final boolean useScreencapture;
    /**
     * A zero width or height makes PeerConnectionClient capture at 1280x720, and a zero fps makes
     * it capture at 30.
     */
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoMaxBitrate;
    /**
     * When true, PeerConnectionClient stores the video codec names from each created description
     * in supportedHWCodec.
     */
    public final boolean videoCodecHwAcceleration;
    public final boolean micEnabled;
    public final boolean noAudioProcessing;
    public final boolean enableRtcEventLog;

    public PeerConnectionParameters(StreamMode streamMode, boolean videoCallEnabled, boolean audioCallEnabled, boolean useScreencapture,
                                    int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, boolean videoCodecHwAcceleration,
                                    boolean micEnabled, boolean noAudioProcessing, boolean enableRtcEventLog) {
        this.streamMode = streamMode;
        this.videoCallEnabled = videoCallEnabled;
        this.audioCallEnabled = audioCallEnabled;
        this.useScreencapture = useScreencapture;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoMaxBitrate = videoMaxBitrate;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.micEnabled = micEnabled;
        this.noAudioProcessing = noAudioProcessing;
        this.enableRtcEventLog = enableRtcEventLog;
    }
}
