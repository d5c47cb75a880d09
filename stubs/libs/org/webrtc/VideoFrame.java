// Stand-in for org.webrtc.VideoFrame (native WebRTC engine): a video frame; none is produced here.
package org.webrtc;

public class VideoFrame {}
