// Stand-in for sharish ShimmerRecyclerView (JitPack only): while the shimmer adapter is shown, the list holds demo rows
// (the demo layout, shimmering via facebook shimmer); hiding it (or setting an adapter) puts the real adapter and layout manager back.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class ShimmerRecyclerView extends RecyclerView {
    public enum LayoutMangerType { LINEAR_VERTICAL, LINEAR_HORIZONTAL, GRID }

    private Adapter actualAdapter;
    private LayoutManager actualLayoutManager, shimmerLayoutManager;
    private boolean showing;
    private int demoChildCount = 10, demoLayout;
    private LayoutMangerType demoType = LayoutMangerType.LINEAR_VERTICAL;
    private final Adapter<ViewHolder> shimmerAdapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ShimmerFrameLayout frame = new ShimmerFrameLayout(parent.getContext());
            if (demoLayout != 0) {
                LayoutInflater.from(parent.getContext()).inflate(demoLayout, frame, true);
            } else {
                View row = new View(parent.getContext());
                row.setBackgroundColor(Color.LTGRAY);
                int h = (int) (72 * getResources().getDisplayMetrics().density);
                frame.addView(row, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
            frame.setLayoutParams(new LayoutParams(demoType == LayoutMangerType.LINEAR_HORIZONTAL ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(frame) {};
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) { ((ShimmerFrameLayout) holder.itemView).startShimmer(); }

        @Override
        public int getItemCount() { return demoChildCount; }
    };

    public ShimmerRecyclerView(Context context) { super(context); }

    /**
     * Unlike the library, which reads the shimmer demo attributes (child count, layout, layout
     * manager type) from XML, this stub never reads them; only the setters change these values.
     */
    public ShimmerRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDemoChildCount(int count) { demoChildCount = count; }

    public void setDemoLayoutReference(int layout) { demoLayout = layout; }

    public void setDemoLayoutManager(LayoutMangerType type) {
        demoType = type;
        shimmerLayoutManager = null;
    }

    public void showShimmerAdapter() {
        if (shimmerLayoutManager == null) {
            shimmerLayoutManager = demoType == LayoutMangerType.GRID ? new GridLayoutManager(getContext(), 2)
                    : new LinearLayoutManager(getContext(), demoType == LayoutMangerType.LINEAR_HORIZONTAL ? HORIZONTAL : VERTICAL, false);
        }
        showing = true;
        super.setLayoutManager(shimmerLayoutManager);
        super.setAdapter(shimmerAdapter);
    }

    public void hideShimmerAdapter() {
        if (!showing) return;
        showing = false;
        if (actualLayoutManager != null) super.setLayoutManager(actualLayoutManager);
        super.setAdapter(actualAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        actualLayoutManager = layout;
        if (!showing) super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        actualAdapter = adapter;
        if (showing) hideShimmerAdapter();
        else super.setAdapter(adapter);
    }
}
