// Stand-in for RealtimeBlurView (not served): covers what lies behind it with a translucent frosted overlay.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a fixed translucent white tint, while the library blurs the content behind it in
        // real time.
        setBackgroundColor(0xAAFFFFFF);
    }
}
