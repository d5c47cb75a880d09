/*
 * Holds call settings as mutable fields and turns them into an immutable PeerConnectionParameters.
 * The only derived value is the capture size, which falls back to a "<height>p" resolution label
 * when an explicit width or height is missing.
 */
package com.obvaza.android.app.voice_call.webrtc;

/**
 * Mutable settings that build PeerConnectionParameters. Callers use both the public fields and the
 * is/set accessors, so both exist.
 */
public class DefaultConfig {
    public boolean hwCodec = true;
    public boolean videoCallEnabled = true;
    public boolean audioCallEnabled = true;
    public boolean useScreencapture;
    public boolean enableRtcEventLog;
    public boolean micEnabled;
    public boolean noAudioProcessing;
    /**
     * Carried into PeerConnectionParameters as videoMaxBitrate.
     */
    public int videoBitrateValue;
    /**
     * Carried as videoFps; zero makes PeerConnectionClient capture at 30 fps.
     */
    public int cameraFps;
    public int videoWidth;
    public int videoHeight;
    public String resolution;

    public boolean isHwCodec() { return hwCodec; }

    public void setHwCodec(boolean hwCodec) { this.hwCodec = hwCodec; }

    public boolean isVideoCallEnabled() { return videoCallEnabled; }

    public void setVideoCallEnabled(boolean videoCallEnabled) { this.videoCallEnabled = videoCallEnabled; }

    public boolean isAudioCallEnabled() { return audioCallEnabled; }

    public void setAudioCallEnabled(boolean audioCallEnabled) { this.audioCallEnabled = audioCallEnabled; }

    public boolean isUseScreencapture() { return useScreencapture; }

    public void setUseScreencapture(boolean useScreencapture) { this.useScreencapture = useScreencapture; }

    public boolean isEnableRtcEventLog() { return enableRtcEventLog; }

    public void setEnableRtcEventLog(boolean enableRtcEventLog) { this.enableRtcEventLog = enableRtcEventLog; }

    public void setVideoBitrateValue(int videoBitrateValue) { this.videoBitrateValue = videoBitrateValue; }

    public void setCameraFps(int cameraFps) { this.cameraFps = cameraFps; }

    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }

    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }

    public void setMicEnabled(boolean micEnabled) { this.micEnabled = micEnabled; }

    public void setNoAudioProcessing(boolean noAudioProcessing) { this.noAudioProcessing = noAudioProcessing; }

    /** A "<height>p" label (e.g. "720p"); used for the capture size when width and height are not set. */
    public void setResolution(String resolution) { this.resolution = resolution; }

    /**
     * Both dimensions are replaced when either one is zero, with the width taken as 16:9 of the
     * height using integer division: "720p" gives 1280x720, "1080p" gives 1920x1080 and "480p"
     * gives 853x480. A null label, or one that is not digits followed by "p", leaves the values as
     * set. Zeros then reach PeerConnectionClient, which captures at 1280x720.
     */
    public PeerConnectionParameters createPeerConnectionParams(StreamMode streamMode) {
        int width = videoWidth;
        int height = videoHeight;
        if ((width == 0 || height == 0) && resolution != null && resolution.matches("\\d+p")) {
            height = Integer.parseInt(resolution.substring(0, resolution.length() - 1));
            width = height * 16 / 9;
        }
        // Arguments are positional and must follow the constructor's order; hwCodec becomes
        // videoCodecHwAcceleration.
        return new PeerConnectionParameters(streamMode, videoCallEnabled, audioCallEnabled, useScreencapture, width, height,
                cameraFps, videoBitrateValue, hwCodec, micEnabled, noAudioProcessing, enableRtcEventLog);
    }
}
