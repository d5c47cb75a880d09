/*
 * Binds mName of PublishAdapter.SharpViewHolder to the sharp_name text view under the row view,
 * throwing if that view is absent; unbind clears the field and throws IllegalStateException when
 * called a second time.
 */
package com.obvaza.android.app.video_filter.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvaza.android.app.R;

public class PublishAdapter$SharpViewHolder_ViewBinding implements Unbinder {
  private PublishAdapter.SharpViewHolder target;

  public PublishAdapter$SharpViewHolder_ViewBinding(PublishAdapter.SharpViewHolder target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.sharp_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    PublishAdapter.SharpViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
  }
}
