// Stand-in for org.webrtc.EglBase (native WebRTC engine's EGL context): no GL here, a plain context object.
package org.webrtc;

public class EglBase {
    public interface Context {}

    private final Context context = new Context() {};

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * This frees nothing, unlike WebRTC, whose release destroys the EGL context.
     */
    public void release() {}
}
