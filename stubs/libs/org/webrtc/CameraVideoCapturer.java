// Stand-in for org.webrtc.CameraVideoCapturer (native WebRTC engine's camera capture; the camera is a device):
// Device keeps the capture state and the device names; it yields no frames.
package org.webrtc;

import android.content.Context;
import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchHandler);

    class Device implements CameraVideoCapturer {
        private final CameraEnumerator enumerator;
        private final CameraEventsHandler handler;
        private String name;
        private CapturerObserver observer;
        private boolean capturing;

        Device(CameraEnumerator enumerator, String name, CameraEventsHandler handler) {
            this.enumerator = enumerator;
            this.name = name;
            this.handler = handler;
        }

        @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            this.observer = observer;
        }

        @Override public void startCapture(int width, int height, int framerate) {
            capturing = true;
            if (handler != null) handler.onCameraOpening(name);
            if (observer != null) observer.onCapturerStarted(true);
        }

        @Override public void stopCapture() {
            if (!capturing) return;
            capturing = false;
            if (observer != null) observer.onCapturerStopped();
            if (handler != null) handler.onCameraClosed();
        }

        @Override public void changeCaptureFormat(int width, int height, int framerate) {}

        @Override public void dispose() {
            stopCapture();
        }

        @Override public boolean isScreencast() {
            return false;
        }

        @Override public void switchCamera(CameraSwitchHandler switchHandler) {
            List<String> names = java.util.Arrays.asList(enumerator.getDeviceNames());
            if (names.size() < 2) {
                if (switchHandler != null) switchHandler.onCameraSwitchError("No camera to switch to.");
                return;
            }
            name = names.get((names.indexOf(name) + 1) % names.size());
            if (switchHandler != null) switchHandler.onCameraSwitchDone(enumerator.isFrontFacing(name));
        }
    }
}
