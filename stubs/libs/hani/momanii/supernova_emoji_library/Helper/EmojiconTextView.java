// Stand-in for SuperNova-Emoji EmojiconTextView (JitPack only): a TextView; emoji are drawn by the platform font.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) { super(context); }

    public EmojiconTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
