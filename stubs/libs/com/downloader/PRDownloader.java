// Stand-in for PRDownloader (com.mindorks.android:prdownloader): only initialize is called; no-op.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    /**
     * Does nothing here, unlike the library, which sets up its download configuration.
     */
    public static void initialize(Context context) {}
}
