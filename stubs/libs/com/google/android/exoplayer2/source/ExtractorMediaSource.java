// Stand-in for ExoPlayer 2.9 ExtractorMediaSource (removed in the served 2.14.2): its Factory hands on to ProgressiveMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) { factory = new ProgressiveMediaSource.Factory(dataSourceFactory); }

        public MediaSource createMediaSource(Uri uri) { return factory.createMediaSource(MediaItem.fromUri(uri)); }
    }
}
