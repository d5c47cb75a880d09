/*
 * Holds four compile-time integer constants named for buffer and playback-start thresholds; it has
 * no logic.
 */
package com.obvaza.android.app.utils

object VideoPlayerConfig {
    const val MIN_BUFFER_DURATION = 5001
    const val MAX_BUFFER_DURATION = 5002
    const val MIN_PLAYBACK_START_BUFFER = 1500
    const val MIN_PLAYBACK_RESUME_BUFFER = 5000
}
