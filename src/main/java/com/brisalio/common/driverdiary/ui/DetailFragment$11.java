/*
 * Long-click handler on an attachment label. It records the label's tag in the fragment, starts
 * the delete action mode and marks the pressed view selected.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.TextView;

class DetailFragment$11
  implements View.OnLongClickListener
{
  final DetailFragment fragment;
  final TextView textView;

  DetailFragment$11(DetailFragment paramDetailFragment, TextView paramTextView)
  {
    this.fragment = paramDetailFragment;
    this.textView = paramTextView;
  }

  @Override
  public boolean onLongClick(View paramView)
  {
    boolean bool = true;
    // Only one action mode at a time
    if (this.fragment.actionMode != null)
    {
      // Returning false leaves the long click unconsumed when a mode is already open.
      bool = false;
    }
    else
    {
      this.fragment.pendingFileName = this.textView.getTag().toString();
      this.fragment.actionMode = this.fragment.getSherlockActivity().startActionMode(new DeleteAttachCallback(this.fragment));
      paramView.setSelected(true);
    }
    return bool;
  }
}
