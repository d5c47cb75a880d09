package com.obvaza.android.app.videoMaster

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Feed item frame for a video: holds its url, thumbnail and mute flag. MasterExoPlayerHelper
 * moves its one shared PlayerView into the frame that is in view.
 */
class MasterExoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    internal var videoUrl: String? = null
    internal var thumbView: ImageView? = null
    internal var helper: MasterExoPlayerHelper? = null

    // Written both as `isMute = x` and `setMute(x)`, so the property setter is renamed on the JVM.
    var isMute = true
        @JvmName("changeMute") set(value) {
            field = value
            // helper is set only once MasterExoPlayerHelper.check() has seen this frame; before
            // that, changes are only stored.
            helper?.onMuteChanged(this)
        }

    fun setMute(mute: Boolean) {
        isMute = mute
    }

    fun setUrl(url: String) {
        // Rebinding the same url does not restart playback.
        if (url == videoUrl) return
        videoUrl = url
        helper?.onUrlChanged(this)
    }

    fun setImageView(imageView: ImageView) {
        // The helper shows this view while no video frame covers it and hides it after the first
        // rendered frame.
        thumbView = imageView
    }
}
