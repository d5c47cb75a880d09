// Stand-in for socialview's (not served) HashtagArrayAdapter: rows show "#id" and the post count if known.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.hendraanggrian.appcompat.socialview.Hashtagable;

public class HashtagArrayAdapter<T extends Hashtagable> extends ArrayAdapter<T> {
    public HashtagArrayAdapter(Context context) { super(context, android.R.layout.simple_list_item_1); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        T item = getItem(position);
        v.setText("#" + item.getId() + (item.getCount() != null ? "  " + item.getCount() : ""));
        return v;
    }
}
