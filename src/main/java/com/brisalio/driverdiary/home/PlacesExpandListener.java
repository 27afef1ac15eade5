/*
 * Keeps the icon on an expandable panel's handle in step with the panel's state: collapsing shows
 * ic_expand and expanding shows ic_collapse. Both handlers cast the handle to TextView, so a
 * handle of any other view type throws ClassCastException.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.widget.TextView;

import com.brisalio.common.driverdiary.view.ExpandablePanel.OnExpandListener;
import com.brisalio.driverdiary.R;

class PlacesExpandListener implements OnExpandListener {
  
  final HomeFragment outer;
  
  PlacesExpandListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onCollapse(View handle, View content) {
    TextView summaryHandle = (TextView) handle;
    // Arguments are left, top, right, bottom. Only the right slot gets a drawable, and the nulls
    // clear any drawable on the other three sides. outer.getActivity() is dereferenced, so the
    // fragment must be attached.
    summaryHandle
        .setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            outer.getActivity().getResources()
                .getDrawable(R.drawable.ic_expand), null);
  }
  
  @Override
  public void onExpand(View handle, View content) {
    TextView summaryHandle = (TextView) handle;
    summaryHandle
        .setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            outer.getActivity().getResources()
                .getDrawable(R.drawable.ic_collapse), null);
  }
}
