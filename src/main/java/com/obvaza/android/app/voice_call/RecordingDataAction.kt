/*
 * Turns raw recorded PCM bytes into 16-bit samples in native byte order and pushes them to the
 * peer connection's audio device module in frames.
 */
package com.obvaza.android.app.voice_call

import java.nio.ByteBuffer
import java.nio.ByteOrder

import rx.functions.Action1

class RecordingDataAction(private val data: ByteArray) : Action1<Any?> {
    override fun call(`object`: Any?) {
        // One sample per two bytes, so an odd trailing byte is dropped.
        val samples = ShortArray(data.size / 2)

        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples)
        // Push the samples to the audio device module in frames of FRAME_SIZE; the last frame may be shorter
        val FRAME_SIZE = 1323
        // Ceiling division, for example 3000 samples give (3000 + 1322) / 1323 = 3 frames; the
        // loop sends the first two full frames.
        val length = (samples.size + FRAME_SIZE - 1) / FRAME_SIZE
        for (i in 1 until length) {
            val range = samples.copyOfRange(FRAME_SIZE * (i - 1), FRAME_SIZE * (i - 1) + FRAME_SIZE)
            BroadCasterActivity.peerConnectionClient!!.pushAudioFramesToADM(range)
        }
        // For 3000 samples the remainder is 354, so the last frame is 2646 until 3000; a zero
        // remainder means the last frame is full and runs to the end.
        val remaining = samples.size % FRAME_SIZE
        val range = samples.copyOfRange(
            FRAME_SIZE * (length - 1),
            if (remaining != 0) FRAME_SIZE * (length - 1) + remaining else samples.size
        )
        BroadCasterActivity.peerConnectionClient!!.pushAudioFramesToADM(range)

    }

}
