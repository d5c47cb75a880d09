/*
 * Manages call audio routing on the platform AudioManager between start and stop. start saves the
 * mode, speakerphone and microphone-mute settings, takes transient voice-call focus, switches to
 * communication mode and listens for headset plug broadcasts; stop undoes these and restores the
 * saved values. Each broadcast and each default change re-runs updateAudioDeviceState. That method
 * picks the device, sets the speakerphone to match, and notifies the listener only when the choice
 * or the available set has changed.
 */
package com.obvaza.android.app.voice_call.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes call audio between speakerphone, earpiece and a wired headset (a plugged headset wins), and reports
 * every change of the selected or available devices.
 */
public class RTCAudioManager {
    private static final String TAG = "RTCAudioManager";

    /**
     * Only SPEAKER_PHONE, WIRED_HEADSET and EARPIECE are ever selected or listed. NONE marks the
     * state before start and after stop.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new LinkedHashSet<>();
    private boolean running;
    private int savedMode;
    private boolean savedSpeakerphone;
    private boolean savedMicrophoneMute;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            updateAudioDeviceState();
        }
    };

    private RTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RTCAudioManager create(Context context) {
        return new RTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        // The running flag makes repeated start or stop calls do nothing, so the receiver is
        // registered and unregistered at most once each.
        if (running) return;
        Log.d(TAG, "start");
        events = audioManagerEvents;
        running = true;
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // RECEIVER_EXPORTED exists from API 33, so older releases use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(headsetReceiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(headsetReceiver, filter);
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) return;
        Log.d(TAG, "stop");
        running = false;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        events = null;
        // Resetting to NONE makes the first update after a later start always notify, even if the
        // devices are unchanged.
        selectedAudioDevice = AudioDevice.NONE;
    }

    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        // A device without telephony is taken to have no earpiece, so an EARPIECE default becomes
        // SPEAKER_PHONE. A BLUETOOTH or NONE default is kept but is never available, so selection
        // falls back to the speakerphone.
        defaultAudioDevice = defaultDevice == AudioDevice.EARPIECE && !hasEarpiece() ? AudioDevice.SPEAKER_PHONE : defaultDevice;
        if (running) updateAudioDeviceState();
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        boolean headset = audioManager.isWiredHeadsetOn();
        Set<AudioDevice> available = new LinkedHashSet<>();
        if (headset) available.add(AudioDevice.WIRED_HEADSET);
        else {
            available.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) available.add(AudioDevice.EARPIECE);
        }
        // A plugged headset always wins. With no headset, telephony present and an EARPIECE
        // default, the set is {SPEAKER_PHONE, EARPIECE}, EARPIECE is selected and the speakerphone
        // is turned off.
        AudioDevice selected = headset ? AudioDevice.WIRED_HEADSET
                : available.contains(defaultAudioDevice) ? defaultAudioDevice : AudioDevice.SPEAKER_PHONE;
        // Repeated broadcasts with nothing changed end here, with no event.
        if (selected == selectedAudioDevice && available.equals(audioDevices)) return;
        audioDevices = available;
        selectedAudioDevice = selected;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        Log.d(TAG, "selected: " + selected + ", available: " + available);
        if (events != null) events.onAudioDeviceChanged(selected, Collections.unmodifiableSet(available));
    }
}
