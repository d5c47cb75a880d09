// Stand-in for Giphy UI SDK GifView: an ImageView that loads a GIPHY media id's rendition with Glide (asGif) from the
// media host, a setting (system property giphy.media.url, default on loopback).
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.enums.RenditionType;

public class GifView extends ImageView {
    public static String mediaUrl = System.getProperty("giphy.media.url", "http://127.0.0.1:8080/giphy/media");

    public GifView(Context context) { super(context); }

    public GifView(Context context, AttributeSet attrs) { super(context, attrs); }

    public GifView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setMediaWithId(String id, RenditionType rendition) {
        Glide.with(this).asGif().load(mediaUrl + "/" + id + "/" + fileName(rendition)).into(this);
    }

    private static String fileName(RenditionType r) {
        switch (r) {
            case fixedWidthSmall: return "100w.gif";
            case fixedWidth: return "200w.gif";
            case fixedHeightSmall: return "100.gif";
            case fixedHeight: return "200.gif";
            // Every other rendition loads the original file here, while the SDK serves each
            // rendition's own file.
            default: return "giphy.gif";
        }
    }
}
