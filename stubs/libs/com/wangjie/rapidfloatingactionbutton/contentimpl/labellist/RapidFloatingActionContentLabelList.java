// Stand-in for rfab's RapidFloatingActionContentLabelList: a column of rows, each a label and a round icon; taps go to
// the listener with the row's position and item.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;

public class RapidFloatingActionContentLabelList extends LinearLayout {
    public interface OnRapidFloatingActionContentLabelListListener<T> {
        void onRFACItemLabelClick(int position, RFACLabelItem<T> item);

        void onRFACItemIconClick(int position, RFACLabelItem<T> item);
    }

    private OnRapidFloatingActionContentLabelListListener listener;

    public RapidFloatingActionContentLabelList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RapidFloatingActionContentLabelList setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener l) {
        listener = l;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RapidFloatingActionContentLabelList setItems(List<RFACLabelItem<?>> items) {
        removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            RFACLabelItem item = items.get(i);
            int position = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            TextView label = new TextView(getContext());
            label.setText(item.label);
            label.setTextColor(item.labelColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.labelSizeSp);
            if (item.labelBackgroundDrawable != null) label.setBackground(item.labelBackgroundDrawable);
            label.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
            label.setOnClickListener(v -> { if (listener != null) listener.onRFACItemLabelClick(position, item); });
            ImageView icon = new ImageView(getContext());
            if (item.resId != 0) icon.setImageResource(item.resId);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{item.iconPressedColor, item.iconNormalColor}));
            icon.setBackground(bg);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setOnClickListener(v -> { if (listener != null) listener.onRFACItemIconClick(position, item); });
            row.addView(label);
            LayoutParams lp = new LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.setMargins((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
            row.addView(icon, lp);
            addView(row);
        }
        return this;
    }
}
