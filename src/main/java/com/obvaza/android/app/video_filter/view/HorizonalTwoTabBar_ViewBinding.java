/*
 * Wires the four bound fields of HorizonalTwoTabBar to views found by id under a source view, and
 * clears them again on unbind. The one-argument constructor searches inside the bar itself.
 */
package com.obvaza.android.app.video_filter.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvaza.android.app.R;

public class HorizonalTwoTabBar_ViewBinding implements Unbinder {
  private HorizonalTwoTabBar target;

  public HorizonalTwoTabBar_ViewBinding(HorizonalTwoTabBar target) {
    this(target, target);
  }

  public HorizonalTwoTabBar_ViewBinding(HorizonalTwoTabBar target, View source) {
    this.target = target;

    // The required lookups throw if an id is absent from the inflated layout, so that layout must
    // contain all four views.
    target.mTabOne = Utils.findRequiredViewAsType(source, R.id.tab_one, "field 'mTabOne'", TextView.class);
    target.mTabOneBg = Utils.findRequiredView(source, R.id.tab_one_bg, "field 'mTabOneBg'");
    target.mTabTwo = Utils.findRequiredViewAsType(source, R.id.tab_two, "field 'mTabTwo'", TextView.class);
    target.mTabTwoBg = Utils.findRequiredView(source, R.id.tab_two_bg, "field 'mTabTwoBg'");
  }

  @Override
  public void unbind() {
    HorizonalTwoTabBar target = this.target;
    // unbind can run once per binding; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabOne = null;
    target.mTabOneBg = null;
    target.mTabTwo = null;
    target.mTabTwoBg = null;
  }
}
