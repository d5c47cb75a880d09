// Stand-in for StickyHeaderGrid's (codewaves, not served) StickyHeaderGridAdapter: sections, each a header row followed
// by its items, flattened into one RecyclerView adapter.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {
    static final int TYPE_HEADER = 0, TYPE_ITEM = 1;
    private int[] sectionStart;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) { super(itemView); }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) { super(itemView); }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) { super(itemView); }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    public void notifyAllSectionsDataSetChanged() {
        sectionStart = null;
        notifyDataSetChanged();
    }

    private int[] starts() {
        if (sectionStart == null) {
            int n = getSectionCount();
            sectionStart = new int[n + 1];
            for (int s = 0; s < n; s++) sectionStart[s + 1] = sectionStart[s] + 1 + getSectionItemCount(s);
        }
        return sectionStart;
    }

    /** Section of an adapter position. */
    int getAdapterPositionSection(int position) {
        int[] st = starts();
        for (int s = st.length - 2; s >= 0; s--) if (position >= st[s]) return s;
        return -1;
    }

    /** Index inside its section of an adapter position; -1 for the header. */
    int getItemSectionOffset(int section, int position) { return position - starts()[section] - 1; }

    @Override
    public int getItemCount() {
        sectionStart = null;
        int[] st = starts();
        return st[st.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int s = getAdapterPositionSection(position);
        return getItemSectionOffset(s, position) < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item view types are always passed as 0 here; the library passes the section's
        // own header or item view type.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int s = getAdapterPositionSection(position), offset = getItemSectionOffset(s, position);
        if (offset < 0) onBindHeaderViewHolder((HeaderViewHolder) holder, s);
        else onBindItemViewHolder((ItemViewHolder) holder, s, offset);
    }
}
