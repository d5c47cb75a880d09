// Stand-in for MaterialEditText 2.1.4 (built on the unserved support library): a plain AppCompatEditText.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * A plain AppCompatEditText, so MaterialEditText's own features, such as the floating label,
 * underline colors and character counter, and its met_ attributes, have no effect here.
 */
public class MaterialEditText extends AppCompatEditText {
    public MaterialEditText(Context context) { super(context); }

    public MaterialEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
