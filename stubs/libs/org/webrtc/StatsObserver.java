// Stand-in for org.webrtc.StatsObserver (native WebRTC engine, legacy stats callback).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
