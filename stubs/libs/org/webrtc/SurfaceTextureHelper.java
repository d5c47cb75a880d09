// Stand-in for org.webrtc.SurfaceTextureHelper (native WebRTC engine's capture texture thread): nothing to hold.
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {}
}
