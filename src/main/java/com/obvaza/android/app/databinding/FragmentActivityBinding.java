/*
 * Binding object for fragment_activity with no bound variables. The constructor looks up seven
 * views by id once and exposes them as final fields. Every data-binding hook is a no-op that
 * reports no change, no accepted variable and nothing pending.
 */
package com.obvaza.android.app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.obvaza.android.app.R;

/** Binding for R.layout.fragment_activity, as data binding generates it (no variables). */
public class FragmentActivityBinding extends ViewDataBinding {
    @NonNull public final RecyclerView activityList;
    @NonNull public final View cancelBtn;
    @NonNull public final View filterLay;
    @NonNull public final ShimmerRecyclerView shimmerRecyclerView;
    @NonNull public final SwipeRefreshLayout swipeToRefresh;
    @NonNull public final TextView txtFilter;
    @NonNull public final TextView txtMessage;

    public FragmentActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells ViewDataBinding there are no observed fields, which fits onFieldChange
        // always returning false.
        super(bindingComponent, root, 0);
        activityList = root.findViewById(R.id.activityList);
        cancelBtn = root.findViewById(R.id.cancelBtn);
        filterLay = root.findViewById(R.id.filterLay);
        shimmerRecyclerView = root.findViewById(R.id.shimmerRecyclerView);
        swipeToRefresh = root.findViewById(R.id.swipeToRefresh);
        txtFilter = root.findViewById(R.id.txtFilter);
        txtMessage = root.findViewById(R.id.txtMessage);
        // setRootTag stores this binding on the root view, which lets DataBindingUtil.getBinding
        // find it again from that view.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false means no variable id is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
