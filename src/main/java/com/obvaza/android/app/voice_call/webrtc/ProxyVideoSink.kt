package com.obvaza.android.app.voice_call.webrtc

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * Forwards frames to a target that can be swapped or cleared at any time; frames with no target are dropped.
 */
class ProxyVideoSink : VideoSink {
    private var target: VideoSink? = null

    /**
     * onFrame and setTarget lock the same monitor. Once setTarget(null) returns, no further frame
     * reaches the old target.
     */
    @Synchronized
    override fun onFrame(frame: VideoFrame) {
        target?.onFrame(frame)
    }

    @Synchronized
    fun setTarget(target: VideoSink?) {
        this.target = target
    }
}
