// Stand-in for socialview's (not served) MentionArrayAdapter: rows show "@username" over the display name.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.hendraanggrian.appcompat.socialview.Mentionable;

public class MentionArrayAdapter<T extends Mentionable> extends ArrayAdapter<T> {
    public MentionArrayAdapter(Context context) { super(context, android.R.layout.simple_list_item_2, android.R.id.text1); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        T item = getItem(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText("@" + item.getUsername());
        ((TextView) v.findViewById(android.R.id.text2)).setText(item.getDisplayname());
        return v;
    }
}
