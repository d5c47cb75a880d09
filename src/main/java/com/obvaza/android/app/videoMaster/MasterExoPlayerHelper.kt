/*
 * One player and one PlayerView serve the whole list. Scrolls and newly attached rows trigger
 * check, which measures each MasterExoPlayer frame that has a url and picks the one with the
 * largest visible share. play moves the PlayerView into that frame; stop takes it out again and
 * shows the thumbnail. current is the single frame holding the view. Frames report url and mute
 * changes through their helper field, which check sets.
 */
package com.obvaza.android.app.videoMaster

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Autoplay for a RecyclerView feed: one player whose view is moved into the most visible
 * MasterExoPlayer (found by [id] in each row). playStrategy is the visible percent a frame needs
 * (0 = half); with muteStrategy the mute flag is shared by all frames; volume 0 starts muted;
 * loop 0 repeats without end, n replays n times; isVideoParentFrame measures the frame's parent.
 */
class MasterExoPlayerHelper(
    context: Context,
    private val id: Int,
    private val autoPlay: Boolean = true,
    private val volume: Float = 0f,
    private val playStrategy: Int = 0,
    private val muteStrategy: Boolean = true,
    useController: Boolean = false,
    private val thumbHideDelay: Int = 0,
    private val loop: Int = 0,
    private val isVideoParentFrame: Boolean = false
) {
    private val player = SimpleExoPlayer.Builder(context).build()
    val playerView = PlayerView(context)
    private var recyclerView: RecyclerView? = null
    private var current: MasterExoPlayer? = null
    private var muted = volume == 0f
    private var replays = 0

    init {
        playerView.useController = useController
        playerView.player = player
        playerView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        player.addListener(object : Player.Listener {
            override fun onRenderedFirstFrame() {
                val thumb = current?.thumbView ?: return
                // Hides the thumbnail after thumbHideDelay ms, but only if the same frame is still
                // current by then.
                playerView.postDelayed({ if (current?.thumbView === thumb) thumb.visibility = View.GONE }, thumbHideDelay.toLong())
            }

            override fun onPlaybackStateChanged(state: Int) {
                if (state != Player.STATE_ENDED) return
                // With loop 3 the end of playback triggers three replays, then the thumbnail shows
                // again. For loop 0, play sets REPEAT_MODE_ONE, under which playback does not
                // reach the ended state.
                if (replays < loop) {
                    replays++
                    player.seekTo(0)
                    player.play()
                } else {
                    current?.thumbView?.visibility = View.VISIBLE
                }
            }
        })
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = check()
        })
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Posted so the check runs after the new row has been laid out and can be
                // measured.
                recyclerView.post { check() }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // A row leaving the window while holding the playing frame stops playback.
                if (current != null && view.findViewById<View>(id) === current) stop()
            }
        })
        recyclerView.post { check() }
    }

    fun makeLifeCycleAware(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                Lifecycle.Event.ON_RESUME -> if (autoPlay && current != null) player.play() else check()
                Lifecycle.Event.ON_DESTROY -> {
                    stop()
                    player.release()
                }
                else -> {}
            }
        })
    }

    internal fun onMuteChanged(frame: MasterExoPlayer) {
        if (muteStrategy) muted = frame.isMute
        // When unmuted, the volume falls back to 1 if the configured volume is 0.
        if (frame === current) player.volume = if (frame.isMute) 0f else if (volume > 0f) volume else 1f
    }

    internal fun onUrlChanged(frame: MasterExoPlayer) {
        if (frame === current) {
            stop()
            // The frame is stopped first, then checked again after layout, so it can restart with
            // its new url.
            recyclerView?.post { check() }
        }
    }

    private fun check() {
        val rv = recyclerView ?: return
        var best: MasterExoPlayer? = null
        var bestShare = 0f
        for (i in 0 until rv.childCount) {
            // Rows with no frame of that id are skipped; setting helper here is what links a frame
            // back to this helper.
            val frame = rv.getChildAt(i).findViewById<View>(id) as? MasterExoPlayer ?: continue
            frame.helper = this
            if (frame.videoUrl == null || !frame.isShown) continue
            // With isVideoParentFrame the parent is measured instead, falling back to the frame
            // when the parent is not a View.
            val share = visibleShare(rv, if (isVideoParentFrame) frame.parent as? View ?: frame else frame)
            if (share > bestShare) {
                best = frame
                bestShare = share
            }
        }
        // A playStrategy of 70 requires 0.7 of the height in view; 0 or less means 0.5.
        val min = if (playStrategy > 0) playStrategy / 100f else 0.5f
        if (best == null || bestShare < min) stop() else if (best !== current) play(best)
    }

    private fun visibleShare(rv: RecyclerView, v: View): Float {
        if (v.height == 0) return 0f
        val r = Rect(0, 0, v.width, v.height)
        rv.offsetDescendantRectToMyCoords(v, r)
        // The visible part is the overlap of the view's top..bottom with 0..rv.height. A 400-pixel
        // view with its top at −100 shows 300, a share of 0.75.
        return maxOf(0, minOf(r.bottom, rv.height) - maxOf(r.top, 0)).toFloat() / v.height
    }

    private fun play(frame: MasterExoPlayer) {
        stop()
        current = frame
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        // A view can have only one parent, so the PlayerView is detached from its previous frame
        // before being inserted at index 0, beneath the frame's other children.
        frame.addView(playerView, 0)
        // With the shared mute flag, the common flag is written to the frame, whose setter calls
        // onMuteChanged. Otherwise the frame's own flag sets the volume.
        if (muteStrategy) frame.isMute = muted else onMuteChanged(frame)
        replays = 0
        player.repeatMode = if (loop == 0) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        player.setMediaItem(MediaItem.fromUri(frame.videoUrl!!))
        player.prepare()
        player.playWhenReady = autoPlay
        // Without autoplay, a tap on the frame toggles between play and pause; stop removes this
        // listener again.
        if (!autoPlay) frame.setOnClickListener { player.playWhenReady = !player.playWhenReady }
    }

    private fun stop() {
        val frame = current ?: return
        current = null
        player.stop()
        player.clearMediaItems()
        frame.removeView(playerView)
        if (!autoPlay) frame.setOnClickListener(null)
        frame.thumbView?.visibility = View.VISIBLE
    }
}
