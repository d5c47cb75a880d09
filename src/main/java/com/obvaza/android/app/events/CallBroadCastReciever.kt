/*
 * Receiver that, on its first broadcast with a player set, cancels the vibrator for screen-off or
 * screen-on unless the call type matches "voiceCallSender" ignoring case, then releases the
 * player; later broadcasts return early because the player has been cleared.
 */
package com.obvaza.android.app.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.Log

import java.util.Objects

class CallBroadCastReciever : BroadcastReceiver {
    private var player: MediaPlayer? = null
    private var vibrate: Vibrator? = null
    private var voiceCallType: String? = null

    /**
     * Leaves every field null, so broadcasts are ignored until setPlayer supplies a player.
     */
    constructor()
    constructor(
        voicecalltype: String?,
        vibrateRec: Vibrator?,
        mediaPlayer: MediaPlayer?
    ) {
        player = mediaPlayer
        vibrate = vibrateRec
        voiceCallType = voicecalltype
    }

    fun setPlayer(player: MediaPlayer?) {
        this.player = player
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.e(
            "------>",
            """$voiceCallType==$vibrate===$player"""
        )
        if (player == null) {
            return
        }
        // A null call type counts as not equal here, so vibration is still cancelled for it.
        if (intent.action == Intent.ACTION_SCREEN_OFF && !voiceCallType.equals("voiceCallSender", true)) {
            vibrate?.let { vibrater ->
                vibrater.cancel()
                vibrate = null
            }
        } else if (Objects.requireNonNull(intent.action) == Intent.ACTION_SCREEN_ON && !voiceCallType.equals("voiceCallSender", true)) {
            vibrate?.let { vibrater ->
                vibrater.cancel()
                vibrate = null
            }
        }
        player!!.release()
        player = null
    }
}
