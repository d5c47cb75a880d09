/*
 * After every edit the whole text is scanned again: old tag spans are removed and each "#" or "@"
 * word gets a new colour span. Completion goes through TagTokenizer, which marks only the word
 * behind a sign. performFiltering then swaps in the adapter for that sign before filtering.
 * convertSelectionToString turns a picked item into its id or user name.
 */
package com.obvaza.android.app.utils.widget.hasthtag;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.hendraanggrian.appcompat.socialview.Hashtagable;
import com.hendraanggrian.appcompat.socialview.Mentionable;
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter;
import com.hendraanggrian.appcompat.widget.MentionArrayAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caption/comment editor that colours "#tag" and "@name" words and, while such a word is typed,
 * suggests from the hashtag or the mention adapter; a pick replaces the word. Java so the colours
 * and adapters work both as properties and as set... calls.
 */
public class SocialAutoCompleteText extends AppCompatMultiAutoCompleteTextView {

    /**
     * A sign followed by one or more letters, digits or underscores; a lone "#" stays uncoloured.
     */
    private static final Pattern TAGS = Pattern.compile("[#@]\\w+");
    private int hashtagColor = Color.BLUE;
    private int mentionColor = Color.BLUE;
    private HashtagArrayAdapter<Hashtagable> hashtagAdapter;
    private MentionArrayAdapter<Mentionable> mentionAdapter;

    /**
     * A private subclass lets colorTags find and remove only the spans it added, leaving any other
     * spans in place.
     */
    private static class TagSpan extends ForegroundColorSpan {
        TagSpan(int color) {
            super(color);
        }
    }

    public SocialAutoCompleteText(Context context) {
        this(context, null);
    }

    public SocialAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Suggestions start after one typed character past the sign.
        setThreshold(1);
        setTokenizer(new TagTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colorTags(s);
            }
        });
    }

    private void colorTags(Editable s) {
        // Clearing first stops spans from piling up on each keystroke, and drops the colour from
        // words that are no longer tags.
        for (TagSpan span : s.getSpans(0, s.length(), TagSpan.class)) s.removeSpan(span);
        Matcher m = TAGS.matcher(s);
        while (m.find()) {
            int color = s.charAt(m.start()) == '#' ? hashtagColor : mentionColor;
            // Exclusive spans do not grow when text is typed at either end; the next rescan covers
            // the longer word.
            s.setSpan(new TagSpan(color), m.start(), m.end(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public int getHashtagColor() {
        return hashtagColor;
    }

    public void setHashtagColor(int color) {
        hashtagColor = color;
        colorTags(getText());
    }

    public int getMentionColor() {
        return mentionColor;
    }

    public void setMentionColor(int color) {
        mentionColor = color;
        colorTags(getText());
    }

    public HashtagArrayAdapter<Hashtagable> getHashtagAdapter() {
        return hashtagAdapter;
    }

    public void setHashtagAdapter(HashtagArrayAdapter<Hashtagable> adapter) {
        hashtagAdapter = adapter;
        // The first adapter given becomes the active one; later ones are only stored until
        // performFiltering picks them.
        if (getAdapter() == null) setAdapter(adapter);
    }

    public void setMentionAdapter(MentionArrayAdapter<Mentionable> adapter) {
        mentionAdapter = adapter;
        if (getAdapter() == null) setAdapter(adapter);
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // The character just before the token start decides: "@" picks the mention adapter,
        // anything else the hashtag adapter. A missing adapter means no filtering.
        ArrayAdapter<?> adapter = start > 0 && text.charAt(start - 1) == '@' ? mentionAdapter : hashtagAdapter;
        if (adapter == null) return;
        if (getAdapter() != adapter) setAdapter(adapter);
        super.performFiltering(text, start, end, keyCode);
    }

    @Override
    protected CharSequence convertSelectionToString(Object item) {
        if (item instanceof Hashtagable) return ((Hashtagable) item).getId();
        if (item instanceof Mentionable) return ((Mentionable) item).getUsername();
        return super.convertSelectionToString(item);
    }

    /** A token is the word right after a "#" or "@"; other words are not completed. */
    private static class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && isWord(text.charAt(i - 1))) i--;
            // For "hi #fo" with the cursor at the end, i walks back to just after "#" and that
            // index is returned. For a word with no sign the cursor itself is returned, which
            // gives an empty token.
            return i > 0 && (text.charAt(i - 1) == '#' || text.charAt(i - 1) == '@') ? i : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && isWord(text.charAt(i))) i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // A picked completion gets a trailing space, so typing goes on in a new word.
            return text + " ";
        }

        private static boolean isWord(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }
    }
}
