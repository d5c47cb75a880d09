// Stand-in for org.webrtc.StatsReport (native WebRTC engine, legacy stats): id, type and name/value pairs.
package org.webrtc;

public class StatsReport {
    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + ": " + value;
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("id: ").append(id).append(", type: ").append(type);
        for (Value v : values) b.append(", ").append(v);
        return b.toString();
    }
}
