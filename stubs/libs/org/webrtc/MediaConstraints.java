// Stand-in for org.webrtc.MediaConstraints (native WebRTC engine): key/value constraint lists.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    /**
     * Unlike the library's KeyValuePair, this one has no getKey or getValue accessors; only
     * MediaConstraints.get reads its fields.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    String get(String key) {
        for (KeyValuePair p : mandatory) if (p.key.equalsIgnoreCase(key)) return p.value;
        for (KeyValuePair p : optional) if (p.key.equalsIgnoreCase(key)) return p.value;
        return null;
    }
}
