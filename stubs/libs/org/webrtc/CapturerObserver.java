// Stand-in for org.webrtc.CapturerObserver (native WebRTC engine): where a capturer delivers frames (none here).
package org.webrtc;

public interface CapturerObserver {}
