// Stand-in for rfab's (built on the unserved support library) RapidFloatingActionLayout: the RelativeLayout holding the
// button, in which the helper shows the content above the button.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RapidFloatingActionLayout extends RelativeLayout {
    public RapidFloatingActionLayout(Context context) { super(context); }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
