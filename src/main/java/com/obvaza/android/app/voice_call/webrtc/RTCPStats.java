/*
 * Keeps the latest value of each known WebRTC stats entry as a static string and fills them by
 * name through reflection. update walks every value of every report, strips a leading "goog",
 * upper-cases the first letter and renames the three entries in ALIASES. It then sets the public
 * static field with exactly that name. Values whose name matches no field are dropped. Fields not
 * named in a batch keep their earlier values.
 */
package com.obvaza.android.app.voice_call.webrtc;

import java.lang.reflect.Field;

import org.webrtc.StatsReport;

/**
 * The last WebRTC stats report in flat static fields (read by PortalRTCClient.qualityReporMessage).
 * PeerConnectionClient fills them from every stats report.
 */
public class RTCPStats {
    /**
     * update upper-cases the first letter of every name before looking up a field, and getField is
     * case-sensitive, so update never writes roomName or userType.
     */
    public static String roomName = "";
    public static String userType = "";
    public static String ActualEncBitrate = "";
    public static String ReceiveBandwidth = "";
    public static String SendBandwidth = "";
    public static String BucketDelay = "";
    public static String RetransmitBitrate = "";
    public static String TargetEncBitrate = "";
    public static String TransmitBitrate = "";
    public static String BytesReceived = "";
    public static String BytesSent = "";
    public static String PacketsSent = "";
    public static String PacketsReceived = "";
    public static String PacketsLost = "";
    public static String CodecName = "";
    public static String NacksReceived = "";
    public static String PlisReceived = "";
    public static String Rtt = "";
    public static String FirsReceived = "";
    public static String CurrentDelay = "";
    public static String FirsSent = "";
    public static String JitterBufferMs = "";
    public static String NacksSent = "";
    public static String PlisSent = "";
    public static String RenderDelayMs = "";
    public static String TargetBR = "";
    public static String ActualBR = "";

    // Stats value name (without the "goog" prefix) to field, where they differ.
    private static final String[][] ALIASES = {{"AvailableReceiveBandwidth", "ReceiveBandwidth"},
            {"AvailableSendBandwidth", "SendBandwidth"}, {"CurrentDelayMs", "CurrentDelay"}};

    /**
     * Synchronized on the class, so two reports never interleave their writes to the fields.
     */
    public static synchronized void update(StatsReport[] reports) {
        for (StatsReport report : reports) {
            for (StatsReport.Value value : report.values) {
                // For example, "googRtt" becomes "Rtt" and "googAvailableSendBandwidth" becomes
                // "AvailableSendBandwidth".
                String name = value.name.startsWith("goog") ? value.name.substring(4) : value.name;
                // For example, "bytesSent" becomes "BytesSent", which matches the field name.
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (String[] a : ALIASES) if (a[0].equals(name)) name = a[1];
                try {
                    // When no public field has this name, getField throws, and the catch skips
                    // just this value.
                    Field f = RTCPStats.class.getField(name);
                    f.set(null, value.value);
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        // This runs after all reports are processed. If the batch had no TargetEncBitrate,
        // TargetBR gets the value kept from an earlier update.
        TargetBR = TargetEncBitrate;
        ActualBR = ActualEncBitrate;
    }
}
