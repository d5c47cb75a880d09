/*
 * Binds mName of PublishAdapter.AtViewHolder to the at_name text view found under the row view,
 * throwing if that view is missing; unbind nulls the field and rejects a second call with
 * IllegalStateException.
 */
package com.obvaza.android.app.video_filter.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvaza.android.app.R;

public class PublishAdapter$AtViewHolder_ViewBinding implements Unbinder {
  private PublishAdapter.AtViewHolder target;

  public PublishAdapter$AtViewHolder_ViewBinding(PublishAdapter.AtViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.at_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    PublishAdapter.AtViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
  }
}
