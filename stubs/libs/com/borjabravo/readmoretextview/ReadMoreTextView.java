// Stand-in for ReadMoreTextView (borjabravo, not served): a long text is cut to trimLength characters (mode 1) or
// trimLines lines (mode 0) and followed by the clickable "read more" text; a click expands it, "read less" collapses it.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    public static final int TRIM_MODE_LINES = 0, TRIM_MODE_LENGTH = 1;
    private static final String ELLIPSIZE = "... ";
    private boolean ready, refreshing, readMore = true;
    private CharSequence text, trimCollapsedText = "Read more", trimExpandedText = "Read less";
    private BufferType bufferType = BufferType.NORMAL;
    /**
     * The clickable text defaults to plain blue here, while the library takes its default from a
     * colour resource.
     */
    private int trimLength = 240, trimLines = 2, trimMode = TRIM_MODE_LINES, colorClickableText = Color.BLUE, lineEndIndex = -1;

    public ReadMoreTextView(Context context) { this(context, null); }

    /**
     * The attrs reach only TextView. The trim settings, texts and colour are not read from them,
     * unlike the library, which takes them from its XML attributes, so here they change only
     * through the setters.
     */
    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        text = getText();
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (trimMode != TRIM_MODE_LINES || getLayout() == null) return;
            int end = getLayout().getLineCount() > trimLines && lineEndIndex < 0 ? getLayout().getLineEnd(trimLines - 1) : lineEndIndex;
            if (end != lineEndIndex) {
                lineEndIndex = end;
                refresh();
            }
        });
        refresh();
    }

    @Override
    public void setText(CharSequence t, BufferType type) {
        if (!ready || refreshing) {
            super.setText(t, type);
            return;
        }
        text = t;
        bufferType = type;
        lineEndIndex = -1;
        refresh();
    }

    private void refresh() {
        CharSequence src = text == null ? "" : text;
        int cut = trimMode == TRIM_MODE_LENGTH ? (src.length() > trimLength ? trimLength : -1)
                : lineEndIndex < 0 ? -1 : Math.max(0, lineEndIndex - ELLIPSIZE.length() - trimCollapsedText.length() - 1);
        if (cut < 0 || cut >= src.length()) {
            super.setText(src, bufferType);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (readMore) sb.append(src, 0, cut).append(ELLIPSIZE).append(trimCollapsedText);
        else sb.append(src).append(" ").append(trimExpandedText);
        int start = sb.length() - (readMore ? trimCollapsedText : trimExpandedText).length();
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                readMore = !readMore;
                refresh();
            }

            @Override
            public void updateDrawState(TextPaint ds) { ds.setColor(colorClickableText); }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        refreshing = true;
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        super.setText(sb, BufferType.SPANNABLE);
        refreshing = false;
    }

    public void setTrimLength(int length) { trimLength = length; refresh(); }

    public void setTrimMode(int mode) { trimMode = mode; refresh(); }

    public void setTrimCollapsedText(CharSequence t) { trimCollapsedText = t; refresh(); }

    public void setTrimExpandedText(CharSequence t) { trimExpandedText = t; refresh(); }

    public void setColorClickableText(int color) { colorClickableText = color; refresh(); }
}
