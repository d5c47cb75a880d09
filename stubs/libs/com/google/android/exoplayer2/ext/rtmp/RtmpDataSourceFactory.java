// Stand-in for ExoPlayer's RTMP extension (extension-rtmp, native librtmp, not served): RTMP streams are a device/stream
// service here, so open() fails with an IOException that the player reports through onPlayerError.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri uri;

            @Override public void addTransferListener(TransferListener listener) {}

            @Override public long open(DataSpec spec) throws IOException {
                uri = spec.uri;
                throw new IOException("RTMP playback is not available: " + uri);
            }

            @Override public int read(byte[] buffer, int offset, int length) throws IOException { throw new IOException("not open"); }

            @Override public Uri getUri() { return uri; }

            @Override public void close() { uri = null; }
        };
    }
}
