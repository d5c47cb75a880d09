// Stand-in for org.webrtc.RendererCommon (native WebRTC engine's renderer helpers).
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public interface RendererEvents {
        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
