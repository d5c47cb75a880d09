/*
 * Maps layouts to binding classes for data binding, and only fragment_activity is known. Any other
 * layout id, any array of root views and any other tag give null or 0, and local id 0 is named
 * "_all".
 */
package androidx.databinding;

import android.view.View;
import com.obvaza.android.app.R;
import com.obvaza.android.app.databinding.FragmentActivityBinding;

/** The mapper DataBindingUtil instantiates; data binding generates it per app (one layout here). */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.fragment_activity ? new FragmentActivityBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // equals is called on the literal, so a null tag gives 0 instead of throwing.
        return "layout/fragment_activity_0".equals(tag) ? R.layout.fragment_activity : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }
}
