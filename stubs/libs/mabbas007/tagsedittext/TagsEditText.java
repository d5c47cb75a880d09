// Stand-in for TagsEditText (not served): an EditText whose tags are its space-separated words.
package mabbas007.tagsedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;

public class TagsEditText extends EditText {
    public TagsEditText(Context context) { super(context); }

    public TagsEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public TagsEditText(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (String t : getText().toString().trim().split("\\s+")) if (!t.isEmpty()) tags.add(t);
        return tags;
    }
}
