// Stand-in for rfab's RapidFloatingActionHelper: a button tap (or toggleContent) shows or hides the content above it.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class RapidFloatingActionHelper {
    private final RapidFloatingActionLayout layout;
    private final RapidFloatingActionButton button;
    private final View content;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout, RapidFloatingActionButton button, View content) {
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    public RapidFloatingActionHelper build() {
        if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, button.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT, button.getId());
        content.setVisibility(View.GONE);
        if (content.getParent() == null) layout.addView(content, lp);
        button.setOnClickListener(v -> toggleContent());
        return this;
    }

    public void toggleContent() {
        boolean show = content.getVisibility() != View.VISIBLE;
        content.setVisibility(show ? View.VISIBLE : View.GONE);
        button.animate().rotation(show ? 45 : 0).setDuration(150).start();
    }
}
