/*
 * compress runs transcode on a new thread and posts progress and the final result to the main
 * looper. transcode decodes the first video track into YUV images and copies every f-th sample
 * into encoder input images. It then drains the H.264 encoder into an MP4 muxer. The muxer starts
 * only when the encoder reports its output format, which is also when the video and audio tracks
 * are added. After the video ends, the audio track's compressed samples are copied into the same
 * muxer unchanged.
 */
package com.obvaza.android.app.video_compressor

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.nio.ByteBuffer

/**
 * Re-encodes a video to H.264 at a lower size and bit rate (audio copied) on a worker thread;
 * callbacks come on the main thread. Where no codec or video track can be used, the source is
 * copied to the destination (onSuccess), or onFail when even that is impossible.
 */
object VideoCompress {
    private const val TAG = "VideoCompress"
    /**
     * MediaCodec dequeue timeouts are in microseconds, so this is 10 ms.
     */
    private const val TIMEOUT = 10_000L

    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    @JvmStatic
    fun compressVideoLow(srcPath: String?, destPath: String?, listener: CompressListener) =
        compress(srcPath, destPath, 640, 600_000, listener)

    @JvmStatic
    fun compressVideoMedium(srcPath: String?, destPath: String?, listener: CompressListener) =
        compress(srcPath, destPath, 1280, 1_500_000, listener)

    private fun compress(src: String?, dest: String?, maxSide: Int, bitRate: Int, listener: CompressListener) {
        val main = Handler(Looper.getMainLooper())
        listener.onStart()
        Thread {
            // A null path skips both the transcode and the copy, and failure is reported.
            val ok = src != null && dest != null && try {
                transcode(src, dest, maxSide, bitRate) { p -> main.post { listener.onProgress(p) } }
                true
            } catch (e: Exception) {
                Log.w(TAG, "transcode failed, copying instead: $e")
                try {
                    // overwrite true replaces any partial output left by the failed transcode.
                    File(src).copyTo(File(dest), true)
                    true
                } catch (e2: Exception) {
                    false
                }
            }
            main.post { if (ok) listener.onSuccess() else listener.onFail() }
        }.start()
    }

    private fun transcode(src: String, dest: String, maxSide: Int, bitRate: Int, progress: (Float) -> Unit) {
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(src)
            val tracks = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
            // The first track whose MIME type starts with "video/" is used.
            val video = tracks.indexOfFirst { it.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }
            check(video >= 0) { "no video track" }
            val audio = tracks.indexOfFirst { it.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }
            val inFormat = tracks[video]
            val w = inFormat.getInteger(MediaFormat.KEY_WIDTH)
            val h = inFormat.getInteger(MediaFormat.KEY_HEIGHT)
            val duration = if (inFormat.containsKey(MediaFormat.KEY_DURATION)) inFormat.getLong(MediaFormat.KEY_DURATION) else 0L
            var f = 1
            // f is the smallest whole divisor that fits the longer side. For 1920×1080 with
            // maxSide 640, f = 3 gives 640×360. Both sizes are then rounded down to even numbers
            // by and −2, so 155 becomes 154.
            while (maxOf(w, h) / f > maxSide) f++
            val ow = w / f and -2
            val oh = h / f and -2
            val yuv = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
            extractor.selectTrack(video)
            // Requesting the flexible YUV 4:2:0 layout from the decoder lets getOutputImage return
            // planes that copyPlanes can read.
            inFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, yuv)
            val dec = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME)!!)
            decoder = dec
            dec.configure(inFormat, null, null, 0)
            dec.start()
            val outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, ow, oh)
            outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, yuv)
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)
            val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder = enc
            enc.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            enc.start()
            val mux = MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = mux
            // The source rotation tag is passed on, so the output is shown with the same
            // orientation.
            if (inFormat.containsKey("rotation-degrees")) mux.setOrientationHint(inFormat.getInteger("rotation-degrees"))
            val info = MediaCodec.BufferInfo()
            val encInfo = MediaCodec.BufferInfo()
            var inputDone = false
            var decodeDone = false
            var encodeDone = false
            var videoOut = -1
            var audioOut = -1
            // drain moves finished encoder output into the muxer. It polls without waiting until
            // the decoder has ended, then waits up to TIMEOUT, and returns as soon as no buffer is
            // ready.
            fun drain() {
                while (!encodeDone) {
                    val o = enc.dequeueOutputBuffer(encInfo, if (decodeDone) TIMEOUT else 0)
                    if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        videoOut = mux.addTrack(enc.outputFormat)
                        // Audio is added with its source format because its samples are copied as
                        // they are; mux.start must follow every addTrack call.
                        if (audio >= 0) audioOut = mux.addTrack(tracks[audio])
                        mux.start()
                    } else if (o >= 0) {
                        // Codec config data already travels in the track format, so it is not
                        // written as a sample.
                        if (encInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && encInfo.size > 0) {
                            mux.writeSampleData(videoOut, enc.getOutputBuffer(o)!!, encInfo)
                        }
                        enc.releaseOutputBuffer(o, false)
                        encodeDone = encInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    } else return
                }
            }
            while (!encodeDone) {
                if (!inputDone) {
                    val i = dec.dequeueInputBuffer(TIMEOUT)
                    if (i >= 0) {
                        val n = extractor.readSampleData(dec.getInputBuffer(i)!!, 0)
                        // readSampleData returns a negative count at the end of the track; an
                        // empty end-of-stream buffer then tells the decoder that no more input
                        // will come.
                        inputDone = n < 0
                        if (inputDone) dec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        else dec.queueInputBuffer(i, 0, n, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
                if (!decodeDone) {
                    val o = dec.dequeueOutputBuffer(info, TIMEOUT)
                    if (o >= 0) {
                        decodeDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        var e = enc.dequeueInputBuffer(TIMEOUT)
                        // When the encoder has no free input buffer, draining its output frees
                        // buffers before the next try.
                        while (e < 0) {
                            drain()
                            e = enc.dequeueInputBuffer(TIMEOUT)
                        }
                        val flags = if (decodeDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                        if (info.size > 0) {
                            copyPlanes(dec.getOutputImage(o)!!, enc.getInputImage(e)!!, f)
                            // A w×h YUV 4:2:0 frame holds w·h luma bytes plus w·h/2 chroma bytes,
                            // so 640×360 gives 345,600.
                            enc.queueInputBuffer(e, 0, ow * oh * 3 / 2, info.presentationTimeUs, flags)
                        } else {
                            enc.queueInputBuffer(e, 0, 0, info.presentationTimeUs, flags)
                        }
                        dec.releaseOutputBuffer(o, false)
                        // Progress is the decoded time over the track duration as a percent,
                        // capped at 100; with no duration, nothing is reported.
                        if (duration > 0) progress(minOf(100f, info.presentationTimeUs * 100f / duration))
                    }
                }
                drain()
            }
            // audioOut is set only once the encoder's output format has started the muxer, so
            // audio is written only after video output has reached the muxer.
            if (audioOut >= 0) {
                extractor.unselectTrack(video)
                extractor.selectTrack(audio)
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                // A 1 MiB buffer; each sample is read at offset 0 and written before the next
                // read.
                val buf = ByteBuffer.allocate(1 shl 20)
                while (true) {
                    val n = extractor.readSampleData(buf, 0)
                    if (n < 0) break
                    // Only the sync bit of the extractor's sample flags is kept.
                    info.set(0, n, extractor.sampleTime, extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC)
                    mux.writeSampleData(audioOut, buf, info)
                    extractor.advance()
                }
            }
            mux.stop()
        } finally {
            // The extractor and codecs are released on success and on failure alike; an error from
            // releasing the muxer is ignored.
            extractor.release()
            decoder?.release()
            encoder?.release()
            try {
                muxer?.release()
            } catch (e: Exception) {
            }
        }
    }

    // Copies Y, U and V, keeping every f-th sample to scale down.
    private fun copyPlanes(src: Image, dst: Image, f: Int) {
        for (p in 0 until 3) {
            val s = src.planes[p]
            val d = dst.planes[p]
            val div = if (p == 0) 1 else 2
            // The U and V planes have half the width and height, so div halves the loop ranges for
            // them.
            for (y in 0 until dst.height / div) {
                for (x in 0 until dst.width / div) {
                    // Target pixel (x, y) reads source pixel (x·f, y·f) within the same plane,
                    // using each plane's own row and pixel strides.
                    d.buffer.put(y * d.rowStride + x * d.pixelStride, s.buffer.get(y * f * s.rowStride + x * f * s.pixelStride))
                }
            }
        }
    }
}
