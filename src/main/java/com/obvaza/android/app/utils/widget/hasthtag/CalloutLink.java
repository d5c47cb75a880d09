/*
 * The span stores no text of its own. On click it looks up its own start and end in the TextView's
 * Spanned text and passes that slice to the Click callback. When drawn, it paints its range in
 * R.color.tagUser with the underline turned off.
 */
package com.obvaza.android.app.utils.widget.hasthtag;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvaza.android.app.R;

/**
 * Clickable "@name" span in the tag colour; a click passes the name without "@". Java so Click
 * overrides may take String or String?.
 */
public class CalloutLink extends ClickableSpan {

    public interface Click {
        void onUserName(String userName);
    }

    private final Context context;
    private final Click click;

    public CalloutLink(Context context, Click click) {
        this.context = context;
        this.click = click;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.tagUser));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        CharSequence text = ((TextView) widget).getText();
        if (!(text instanceof Spanned)) return;
        Spanned spanned = (Spanned) text;
        int start = spanned.getSpanStart(this);
        int end = spanned.getSpanEnd(this);
        // A span no longer attached reports −1, and an empty range has end equal to start; both
        // clicks are ignored.
        if (start < 0 || end <= start) return;
        String word = spanned.subSequence(start, end).toString();
        // Only a leading "@" is removed, so "@ann" gives "ann" and "ann" passes through unchanged.
        click.onUserName(word.startsWith("@") ? word.substring(1) : word);
    }
}
