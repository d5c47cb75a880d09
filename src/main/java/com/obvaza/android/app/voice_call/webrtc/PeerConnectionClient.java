/*
 * Wraps one org.webrtc PeerConnection behind an asynchronous API. Most public calls only queue
 * work on a static single-thread executor, so they take effect in the order made and connection
 * state is touched from that one thread, which every instance, subclasses included, shares. A
 * session runs createPeerConnectionFactory, then createPeerConnection. The initiator then calls
 * createOffer and later setRemoteDescription with the answer; the answerer calls
 * setRemoteDescription with the offer and then createAnswer. SDPObserver turns each successful set
 * into an onLocalDescription event or releases the remote candidates queued meanwhile. The first
 * error sets isError, which makes most later calls do nothing until a new factory is made, and
 * close disposes everything and reports onPeerConnectionClosed.
 */
package com.obvaza.android.app.voice_call.webrtc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Drives one org.webrtc PeerConnection for the Kurento-style signalling: builds the factory, adds the local
 * microphone and camera/screen tracks the parameters ask for, makes the offer or the answer, applies the remote
 * description and candidates (queued until the descriptions are in place), switches audio and video, caps the
 * video bitrate and reports stats. All work runs on one executor thread, and the events are reported from it
 * tagged with the server session id this connection belongs to.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    /**
     * The executor is static, so all clients in the process share one thread, and the daemon flag
     * keeps that thread from holding the process open.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PeerConnectionClient");
        t.setDaemon(true);
        return t;
    });

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp, String serverSessionID);

        void onIceCandidate(IceCandidate candidate, String serverSessionID);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected();

        void onDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    private final boolean audioDeviceEnabled;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    private final List<AudioTrack> remoteAudioTracks = new ArrayList<>();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private List<VideoSink> remoteSinks = new ArrayList<>();
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource mediaVideoSource;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    /**
     * Non-null from createPeerConnection until drainCandidates runs. While it is non-null, remote
     * candidates are held here instead of being applied before the descriptions exist.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private SessionDescription localSdp;
    private boolean isInitiator;
    /**
     * Set by the first reported error and cleared only by createPeerConnectionFactory.
     */
    private boolean isError;
    /**
     * Remembered so that tracks created after a setAudioEnabled or setVideoEnabled call start in
     * the chosen state.
     */
    private boolean enableAudio = true;
    private boolean renderVideo = true;
    private boolean isPortalPresenter;
    private Timer statsTimer;
    private long pushedAudioSamples;

    /** The capturer feeding the local video track (camera or screen), if any. */
    public VideoCapturer videoCapturer;
    public String serverSessionID = "";
    public ArrayList<String> supportedHWCodec = new ArrayList<>();

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters parameters,
                                PeerConnectionEvents events, boolean audioDeviceEnabled) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.parameters = parameters;
        this.events = events;
        this.audioDeviceEnabled = audioDeviceEnabled;
    }

    public void setServerSessionID(String serverSessionID) {
        this.serverSessionID = serverSessionID;
    }

    public void setIsPortalPresenter(boolean isPortalPresenter) {
        this.isPortalPresenter = isPortalPresenter;
    }

    /**
     * Events never carry a null session id; a null id is sent as "".
     */
    private String sid() {
        return serverSessionID == null ? "" : serverSessionID;
    }

    /**
     * Resetting isError here is the only way out of the error state. The factory must exist before
     * createPeerConnection's task runs, which the shared executor's ordering guarantees when this
     * is called first.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            isError = false;
            factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory();
        });
    }

    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer,
                                     SignalingParameters signalingParameters) {
        // Assigned on the caller's thread, ahead of the queued task. A null list becomes empty so
        // that onAddStream can loop over it.
        this.remoteSinks = remoteSinks == null ? new ArrayList<>() : remoteSinks;
        executor.execute(() -> {
            // Unlike the other operations, which just return, a missing factory here is reported
            // as an error.
            if (factory == null || isError) {
                reportError("PeerConnection factory is not created.");
                return;
            }
            List<PeerConnection.IceServer> servers = new ArrayList<>();
            if (signalingParameters.iceServers != null) {
                for (PeerConnection.IceServer s : signalingParameters.iceServers) if (s != null) servers.add(s);
            }
            peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(servers), pcObserver);
            // From here on, remote candidates are queued until SDPObserver drains them.
            queuedRemoteCandidates = new ArrayList<>();
            // RECV_ONLY adds no local tracks. Every other mode adds audio when audio calls or the
            // audio device are enabled, and adds video only when video is on and a capturer is
            // given.
            if (parameters.streamMode != StreamMode.RECV_ONLY) {
                if (parameters.audioCallEnabled || audioDeviceEnabled) {
                    audioSource = factory.createAudioSource(new MediaConstraints());
                    localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
                    localAudioTrack.setEnabled(enableAudio);
                    peerConnection.addTrack(localAudioTrack, Collections.singletonList("ARDAMS"));
                }
                if (parameters.videoCallEnabled && videoCapturer != null) {
                    this.videoCapturer = videoCapturer;
                    // A null rootEglBase gives the helper a null shared context.
                    surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase == null ? null : rootEglBase.getEglBaseContext());
                    mediaVideoSource = factory.createVideoSource(videoCapturer.isScreencast());
                    videoCapturer.initialize(surfaceTextureHelper, appContext, mediaVideoSource.getCapturerObserver());
                    // Zero or negative parameters fall back to 1280x720 at 30 fps. For example,
                    // 0x0 at 15 fps captures 1280x720 at 15 fps.
                    videoCapturer.startCapture(parameters.videoWidth > 0 ? parameters.videoWidth : 1280,
                            parameters.videoHeight > 0 ? parameters.videoHeight : 720, parameters.videoFps > 0 ? parameters.videoFps : 30);
                    localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, mediaVideoSource);
                    localVideoTrack.setEnabled(renderVideo);
                    if (localRender != null) localVideoTrack.addSink(localRender);
                    peerConnection.addTrack(localVideoTrack, Collections.singletonList("ARDAMS"));
                }
            }
            Log.d(TAG, "Peer connection created, mode " + parameters.streamMode);
        });
    }

    // Receive audio/video unless this side only sends; an offer asks only for the kinds the call uses.
    private MediaConstraints constraints(boolean offer) {
        // For an offer in a receiving mode with audioCallEnabled and audioDeviceEnabled false and
        // videoCallEnabled true, OfferToReceiveAudio is "false" and OfferToReceiveVideo is "true";
        // an answer in the same mode asks for both.
        boolean receive = parameters.streamMode != StreamMode.SEND_ONLY && !isPortalPresenter;
        MediaConstraints c = new MediaConstraints();
        c.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                String.valueOf(receive && (!offer || parameters.audioCallEnabled || audioDeviceEnabled))));
        c.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(receive && (!offer || parameters.videoCallEnabled))));
        return c;
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection == null || isError) return;
            // In SDPObserver.onSetSuccess, isInitiator decides whether a set success means the
            // offer is ready to send or the answer has arrived.
            isInitiator = true;
            peerConnection.createOffer(sdpObserver, constraints(true));
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection == null || isError) return;
            // The answer needs the remote offer already set, so setRemoteDescription must be
            // queued before this call.
            isInitiator = false;
            peerConnection.createAnswer(sdpObserver, constraints(false));
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection == null || isError || sdp == null) return;
            peerConnection.setRemoteDescription(sdpObserver, sdp);
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null || isError || candidate == null) return;
            // Before both descriptions are set, the candidate waits in the queue; after
            // drainCandidates it is applied at once.
            if (queuedRemoteCandidates != null) queuedRemoteCandidates.add(candidate);
            else peerConnection.addIceCandidate(candidate);
        });
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || isError) return;
            // Queued candidates are applied first so that the removal also covers any of them.
            drainCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    /**
     * Applies queued candidates in arrival order and ends queuing for good on this connection; a
     * second call does nothing.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates == null) return;
        for (IceCandidate c : queuedRemoteCandidates) peerConnection.addIceCandidate(c);
        queuedRemoteCandidates = null;
    }

    public void setAudioEnabled(boolean enable) {
        executor.execute(() -> {
            enableAudio = enable;
            if (localAudioTrack != null) localAudioTrack.setEnabled(enable);
            // In RECV_ONLY mode there is no local track, so the switch mutes or unmutes the
            // received audio instead.
            if (parameters.streamMode == StreamMode.RECV_ONLY) for (AudioTrack t : remoteAudioTracks) t.setEnabled(enable);
        });
    }

    public void setVideoEnabled(boolean enable) {
        executor.execute(() -> {
            renderVideo = enable;
            if (localVideoTrack != null) localVideoTrack.setEnabled(enable);
            // Only the last remote video track seen in onAddStream is switched.
            if (remoteVideoTrack != null) remoteVideoTrack.setEnabled(enable);
        });
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        executor.execute(() -> {
            if (peerConnection == null || isError) return;
            // The value is given in kbps and converted to bps, so 800 becomes 800000; null is
            // passed through as null.
            peerConnection.setBitrate(null, null, maxBitrateKbps == null ? null : maxBitrateKbps * 1000);
        });
    }

    /** Receives the microphone/phone audio the app records itself (custom audio device module). */
    public void pushAudioFramesToADM(short[] frames) {
        // Runs on the caller's thread and only counts samples while audio is enabled and a local
        // track exists; close logs the total.
        if (enableAudio && localAudioTrack != null) pushedAudioSamples += frames.length;
    }

    /**
     * Any previous timer is cancelled first, so repeated calls keep a single timer. The first poll
     * runs at once and then every periodMs, which Timer requires to be positive. Each tick moves
     * onto the executor and is skipped while there is no connection or after an error.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) statsTimer.cancel();
        statsTimer = null;
        if (!enable) return;
        statsTimer = new Timer(true);
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(() -> {
                    if (peerConnection == null || isError) return;
                    peerConnection.getStats(reports -> {
                        RTCPStats.update(reports);
                        events.onPeerConnectionStatsReady(reports);
                    }, null);
                });
            }
        }, 0, periodMs);
    }

    public void close() {
        executor.execute(() -> {
            // Teardown runs in this order: the timer, then the connection, then the capturer,
            // tracks and sources, and the factory last, since the other objects were created from
            // it.
            if (statsTimer != null) statsTimer.cancel();
            statsTimer = null;
            if (peerConnection != null) peerConnection.dispose();
            peerConnection = null;
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (localAudioTrack != null) localAudioTrack.dispose();
            if (localVideoTrack != null) localVideoTrack.dispose();
            if (mediaVideoSource != null) mediaVideoSource.dispose();
            if (surfaceTextureHelper != null) surfaceTextureHelper.dispose();
            if (audioSource != null) audioSource.dispose();
            mediaVideoSource = null;
            surfaceTextureHelper = null;
            audioSource = null;
            localAudioTrack = null;
            localVideoTrack = null;
            remoteVideoTrack = null;
            remoteAudioTracks.clear();
            if (factory != null) factory.dispose();
            factory = null;
            Log.d(TAG, "Closed peer connection, " + pushedAudioSamples + " audio samples pushed.");
            // The closed event is sent even if no connection had been created.
            events.onPeerConnectionClosed();
        });
    }

    /**
     * Releases the EglBase passed to the constructor, which affects every other user of that
     * instance. It runs on the caller's thread, not on the executor.
     */
    public void clearEglBase() {
        if (rootEglBase != null) rootEglBase.release();
    }

    /**
     * Logs at once but reports from the executor, so only the first error reaches
     * onPeerConnectionError and every later one is only logged.
     */
    private void reportError(String description) {
        Log.e(TAG, "Peerconnection error: " + description);
        executor.execute(() -> {
            if (isError) return;
            isError = true;
            events.onPeerConnectionError(description);
        });
    }

    /**
     * Posts connection state changes, local candidates and added streams onto the executor before
     * reporting or storing them.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                Log.d(TAG, "IceConnectionState: " + newState);
                // ICE and DTLS FAILED states both go through reportError, so either one puts the
                // client into the error state.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) events.onIceConnected();
                else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) events.onIceDisconnected();
                else if (newState == PeerConnection.IceConnectionState.FAILED) reportError("ICE connection failed.");
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                Log.d(TAG, "PeerConnectionState: " + newState);
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) events.onConnected();
                else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) events.onDisconnected();
                else if (newState == PeerConnection.PeerConnectionState.FAILED) reportError("DTLS connection failed.");
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each local candidate is sent with the current session id for the signalling layer to
            // forward.
            executor.execute(() -> events.onIceCandidate(candidate, sid()));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
            executor.execute(() -> {
                // Every video track is enabled to match renderVideo and fed to all remote sinks.
                // With several tracks, remoteVideoTrack keeps the last one.
                for (VideoTrack t : stream.videoTracks) {
                    remoteVideoTrack = t;
                    t.setEnabled(renderVideo);
                    for (VideoSink sink : remoteSinks) t.addSink(sink);
                }
                remoteAudioTracks.addAll(stream.audioTracks);
            });
        }

        @Override
        public void onRenegotiationNeeded() {}
    }

    /**
     * Drives the offer/answer exchange: a created description becomes the local one, and each
     * successful set decides what to send or release.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            executor.execute(() -> {
                if (peerConnection == null || isError) return;
                localSdp = sdp;
                // Collects video codec names from the SDP. An "m=" line starts a section, and
                // inside the video section "a=rtpmap:96 VP8/90000" yields "VP8", the text between
                // the first space and the first slash.
                ArrayList<String> codecs = new ArrayList<>();
                boolean video = false;
                for (String line : sdp.description.split("\r?\n")) {
                    if (line.startsWith("m=")) video = line.startsWith("m=video");
                    else if (video && line.startsWith("a=rtpmap:")) codecs.add(line.substring(line.indexOf(' ') + 1, line.indexOf('/')));
                }
                // The list replaces supportedHWCodec only when hardware video codecs are enabled.
                if (parameters.videoCodecHwAcceleration) supportedHWCodec = codecs;
                peerConnection.setLocalDescription(sdpObserver, sdp);
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) return;
                // Initiator: the first success is the local offer, which is sent as
                // onLocalDescription; the next, after the answer is set, drains the queued
                // candidates. Answerer: the success for the remote offer finds no local
                // description and does nothing; the one after the answer is set sends the answer
                // and drains the queue.
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) events.onLocalDescription(localSdp, sid());
                    else drainCandidates();
                } else if (peerConnection.getLocalDescription() != null) {
                    events.onLocalDescription(localSdp, sid());
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Both failures go through reportError, so after either one the client ignores further
            // SDP steps.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
