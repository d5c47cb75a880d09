// Stand-in for StickyHeaderGrid's StickyHeaderGridLayoutManager: a grid where each section header spans the full row and
// item spans come from the section-aware SpanSizeLookup (headers are not pinned); a header's bottom overlaps the next row by the overlap margin.
package com.codewaves.stickyheadergrid;

import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private StickyHeaderGridAdapter adapter;
    private SpanSizeLookup lookup;
    private int headerOverlap;

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null) return 1;
                int s = adapter.getAdapterPositionSection(position), offset = adapter.getItemSectionOffset(s, position);
                return offset < 0 ? getSpanCount() : lookup == null ? 1 : Math.min(getSpanCount(), lookup.getSpanSize(s, offset));
            }
        });
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) { lookup = spanSizeLookup; }

    public void setHeaderBottomOverlapMargin(int margin) { headerOverlap = margin; }

    public int getLastVisibleHeaderPosition() {
        for (int p = findLastVisibleItemPosition(); p >= 0 && adapter != null; p--) {
            if (adapter.getItemSectionOffset(adapter.getAdapterPositionSection(p), p) < 0) return p;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) newAdapter : null;
    }

    private final RecyclerView.ItemDecoration overlap = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            int p = parent.getChildAdapterPosition(view);
            if (adapter != null && p >= 0 && adapter.getItemSectionOffset(adapter.getAdapterPositionSection(p), p) < 0) out.bottom = -headerOverlap;
        }
    };

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        onAdapterChanged(null, view.getAdapter());
        view.removeItemDecoration(overlap);
        view.addItemDecoration(overlap);
    }
}
