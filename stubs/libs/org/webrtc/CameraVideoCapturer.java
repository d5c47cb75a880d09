// Stand-in for org.webrtc.CameraVideoCapturer (native WebRTC engine's camera capture; the camera is a device):
// Device keeps which of the device's cameras it captures from; it yields no frames.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;
import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {}

    interface CameraSwitchHandler {}

    void switchCamera(CameraSwitchHandler switchHandler);

    class Device implements CameraVideoCapturer {
        private final CameraEnumerator enumerator;
        private String name;

        Device(CameraEnumerator enumerator, String name) {
            this.enumerator = enumerator;
            this.name = name;
        }

        @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

        @Override public void startCapture(int width, int height, int framerate) {}

        @Override public void stopCapture() {}

        @Override public void dispose() {}

        @Override public boolean isScreencast() {
            return false;
        }

        /**
         * The switch handler is never called here, unlike WebRTC, which reports either done or an
         * error through it.
         */
        @Override public void switchCamera(CameraSwitchHandler switchHandler) {
            List<String> names = Arrays.asList(enumerator.getDeviceNames());
            if (names.size() > 1) name = names.get((names.indexOf(name) + 1) % names.size());
        }
    }
}
