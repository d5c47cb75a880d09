// Stand-in for Zoomy's (not served) DoubleTapListener.
package com.ablanco.zoomy;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View v);
}
