package com.obvaza.android.app.voice_call.webrtc;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * The app's video render view. It remembers its scaling type so callers can also read it as a property.
 */
public class PortalSurfaceViewRenderer extends SurfaceViewRenderer {
    /**
     * Starts as SCALE_ASPECT_BALANCED, so the getter has a value before setScalingType is ever
     * called.
     */
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public PortalSurfaceViewRenderer(Context context) {
        super(context);
    }

    public PortalSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        // Recorded before it is forwarded, so getScalingType returns the value last passed to the
        // base renderer.
        this.scalingType = scalingType;
        super.setScalingType(scalingType);
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }
}
