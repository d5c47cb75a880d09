// Stand-in for rfab's RFACLabelItem: one menu entry (label, icon, colors, wrapped value).
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.graphics.drawable.Drawable;

public class RFACLabelItem<T> {
    String label;
    int resId, iconNormalColor = 0xFFFF4081, iconPressedColor = 0xFFC51162, labelColor = 0xFF000000, labelSizeSp = 14;
    Drawable labelBackgroundDrawable;
    private T wrapper;

    public RFACLabelItem<T> setLabel(String label) { this.label = label; return this; }

    public RFACLabelItem<T> setResId(int resId) { this.resId = resId; return this; }

    public RFACLabelItem<T> setIconNormalColor(int color) { iconNormalColor = color; return this; }

    public RFACLabelItem<T> setIconPressedColor(int color) { iconPressedColor = color; return this; }

    public RFACLabelItem<T> setLabelColor(int color) { labelColor = color; return this; }

    public RFACLabelItem<T> setLabelSizeSp(int sp) { labelSizeSp = sp; return this; }

    public RFACLabelItem<T> setLabelBackgroundDrawable(Drawable d) { labelBackgroundDrawable = d; return this; }

    public RFACLabelItem<T> setWrapper(T wrapper) { this.wrapper = wrapper; return this; }
}
