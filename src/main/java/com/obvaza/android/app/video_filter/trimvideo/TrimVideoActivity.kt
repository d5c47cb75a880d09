package com.obvaza.android.app.video_filter.trimvideo

import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.slider.RangeSlider
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.activity.GalleryPostActivity
import java.io.File
import java.nio.ByteBuffer

/**
 * Trims the picked video ("array"[0].imageUrl) to the range chosen on the slider by copying its
 * samples with MediaExtractor/MediaMuxer, then hands the clip on to GalleryPostActivity and
 * returns its path as "path". A file that cannot be remuxed is passed on whole.
 */
class TrimVideoActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var videoView: VideoView
    private lateinit var rangeSlider: RangeSlider
    private lateinit var txtTrimRange: TextView
    private lateinit var progressTrim: ProgressBar
    private var media: ArrayList<AlbumDetailBean> = ArrayList()
    private var mediaType: String? = null
    private var source = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_video)
        @Suppress("UNCHECKED_CAST")
        media = intent.getSerializableExtra("array") as? ArrayList<AlbumDetailBean> ?: ArrayList()
        mediaType = intent.getStringExtra("MediaType")
        source = media.firstOrNull()?.imageUrl ?: ""
        videoView = findViewById(R.id.videoView)
        rangeSlider = findViewById(R.id.rangeSlider)
        txtTrimRange = findViewById(R.id.txtTrimRange)
        progressTrim = findViewById(R.id.progressTrim)
        findViewById<View>(R.id.imgTrimBack).setOnClickListener(this)
        findViewById<View>(R.id.txtTrimDone).setOnClickListener(this)
        videoView.setOnClickListener(this)
        videoView.setVideoPath(source)
        // Slider values are in seconds. An unreadable duration (0) hides the slider, and Done then
        // passes the whole file.
        val seconds = durationMs(source) / 1000f
        if (seconds > 0f) {
            rangeSlider.valueFrom = 0f
            rangeSlider.valueTo = seconds
            rangeSlider.values = listOf(0f, seconds)
            rangeSlider.addOnChangeListener { slider, _, _ ->
                showRange()
                // The preview follows the start handle in milliseconds: 2.5 s -> 2500.
                videoView.seekTo((slider.values[0] * 1000).toInt())
            }
            showRange()
        } else {
            rangeSlider.visibility = View.GONE
        }
    }

    private fun showRange() {
        val v = rangeSlider.values
        txtTrimRange.text = String.format("%.1fs - %.1fs", v[0], v[1])
    }

    /**
     * Returns 0 on any failure, including an empty path.
     */
    private fun durationMs(path: String): Long = try {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        retriever.release()
        d
    } catch (e: Exception) {
        0L
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgTrimBack -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.videoView -> if (videoView.isPlaying) videoView.pause() else videoView.start()
            R.id.txtTrimDone -> {
                videoView.pause()
                progressTrim.visibility = View.VISIBLE
                view.isEnabled = false
                // With the slider hidden, the end is Long.MAX_VALUE, so only end of stream stops
                // the copy.
                val whole = rangeSlider.visibility != View.VISIBLE
                // Seconds to microseconds: 1.5 s -> 1,500,000.
                val startUs = if (whole) 0L else (rangeSlider.values[0] * 1_000_000).toLong()
                val endUs = if (whole) Long.MAX_VALUE else (rangeSlider.values[1] * 1_000_000).toLong()
                // A timestamped name in cacheDir keeps repeated trims from overwriting one
                // another.
                val out = File(cacheDir, "trim_" + System.currentTimeMillis() + ".mp4")
                Thread {
                    // If the trim fails, the untouched source path is passed on instead.
                    val path = if (trim(source, out, startUs, endUs)) out.path else source
                    runOnUiThread { done(path) }
                }.start()
            }
        }
    }

    /**
     * The first bean's imageUrl is replaced with the result path before the list is passed to
     * GalleryPostActivity.
     */
    private fun done(path: String) {
        progressTrim.visibility = View.GONE
        media.firstOrNull()?.imageUrl = path
        startActivity(
            Intent(this, GalleryPostActivity::class.java).putExtra("array", media)
                .putExtra("MediaType", mediaType).putExtra("AlbumMode", GalleryPostActivity.POST_ADD)
        )
        setResult(RESULT_OK, Intent().putExtra("path", path))
        finish()
    }

    companion object {
        // Copies every track's samples from the sync frame before startUs up to endUs, shifted to
        // start at 0.
        fun trim(src: String, dest: File, startUs: Long, endUs: Long): Boolean {
            val extractor = MediaExtractor()
            var muxer: MediaMuxer? = null
            return try {
                extractor.setDataSource(src)
                // Returns false before any output file is created.
                if (extractor.trackCount == 0) return false
                val mux = MediaMuxer(dest.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                muxer = mux
                val tracks = IntArray(extractor.trackCount) {
                    val format = extractor.getTrackFormat(it)
                    // The orientation hint must be set before start. If several tracks carry
                    // rotation, the last one read wins.
                    if (format.containsKey("rotation-degrees")) mux.setOrientationHint(format.getInteger("rotation-degrees"))
                    // All tracks are selected, so samples come back interleaved in file order.
                    extractor.selectTrack(it)
                    mux.addTrack(format)
                }
                mux.start()
                // Starts at the sync frame at or before startUs so the clip decodes from its first
                // frame. It may begin slightly before the chosen start.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                // Every written timestamp is shifted by the first sample's time. If there is no
                // sample (-1), the shift is 0.
                val first = maxOf(0L, extractor.sampleTime)
                val buf = ByteBuffer.allocate(1 shl 21)
                val info = MediaCodec.BufferInfo()
                while (true) {
                    val n = extractor.readSampleData(buf, 0)
                    // Stops at the first sample past endUs on any track.
                    if (n < 0 || extractor.sampleTime > endUs) break
                    // Example: sync frame at 4.8 s, sample at 5.3 s -> 500,000 us. maxOf keeps
                    // samples of other tracks that precede first at 0.
                    info.set(0, n, maxOf(0L, extractor.sampleTime - first), extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC)
                    mux.writeSampleData(tracks[extractor.sampleTrackIndex], buf, info)
                    extractor.advance()
                }
                mux.stop()
                true
            } catch (e: Exception) {
                false
            } finally {
                extractor.release()
                try {
                    muxer?.release()
                } catch (e: Exception) {
                }
            }
        }
    }
}
