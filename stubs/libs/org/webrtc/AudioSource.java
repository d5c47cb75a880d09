// Stand-in for org.webrtc.AudioSource (native WebRTC engine's microphone source, a device).
package org.webrtc;

public class AudioSource {
    /**
     * This frees nothing, unlike WebRTC, whose dispose releases the native audio source.
     */
    public void dispose() {}
}
