// Stand-in for Zoomy's (not served) LongPressListener.
package com.ablanco.zoomy;

import android.view.View;

public interface LongPressListener {
    void onLongPress(View v);
}
