// Stand-in for org.webrtc.SurfaceViewRenderer (native WebRTC engine's GL renderer, a renderer): a SurfaceView
// that takes the render settings and lays itself out again when the frame size changes; it draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RendererCommon.RendererEvents {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The events given here are never called, unlike in WebRTC.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {}

    public void release() {}

    public void setMirror(boolean mirror) {}

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        requestLayout();
    }

    public void setEnableHardwareScaler(boolean enabled) {}

    @Override
    public void onFrame(VideoFrame frame) {}

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        post(this::requestLayout);
    }
}
