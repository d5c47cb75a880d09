// Stand-in for org.webrtc.StatsReport (native WebRTC engine, legacy stats): id, type and name/value pairs. No
// statistics are measured here, so no report is ever made (getStats answers an empty array).
package org.webrtc;

public class StatsReport {
    public static class Value {
        public String name;
        public String value;
    }

    /**
     * This stub has no timestamp field, unlike WebRTC's StatsReport.
     */
    public String id;
    public String type;
    public Value[] values;
}
