/*
 * Long-click handler that pops the sync string as a short toast just below the pressed view's
 * parent. The offsets are measured from the root view's centre and applied with CENTER gravity.
 * When the parent is not visible on screen, the toast falls back to dead centre.
 */
package com.brisalio.driverdiary.home;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.brisalio.driverdiary.R;

class ShowSyncTooltipListener implements OnLongClickListener {
  
  final HomeFragment outer;
  
  ShowSyncTooltipListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public boolean onLongClick(View v) {
    int xOffset = 0;
    int yOffset = 0;

    // determine the offset of the toast from the center of the screen
    Rect viewRect = new Rect();
    // The parent is cast straight to View, so it must be one.
    View viewParent = (View) v.getParent();
    if (viewParent.getGlobalVisibleRect(viewRect)) {
      View view = v.getRootView();
      // These two values are half the root's right and bottom edges, giving the screen centre
      // point.
      int screenWidth = view.getRight() / 2;
      int screenHeight = view.getBottom() / 2;
      int viewCenterX = viewRect.left + (viewRect.right - viewRect.left) / 2;
      // give some spacing between the bottom of the view and the toast
      int viewBottomY = viewRect.bottom + 10;
      // A positive offset moves the toast down or right of centre. For example, centre y 400 and
      // parent bottom 500 give viewBottomY 510 and yOffset 110, which puts the toast centre 10 px
      // under the parent.
      yOffset = viewBottomY > screenHeight ? viewBottomY - screenHeight : -(screenHeight - viewBottomY);
      xOffset = viewCenterX < screenWidth ? -(screenWidth - viewCenterX) : viewCenterX - screenWidth;
    }

    Toast toolTip = Toast.makeText(outer.getSherlockActivity(), R.string.sync,
        Toast.LENGTH_SHORT);
    toolTip.setGravity(Gravity.CENTER, xOffset, yOffset);
    toolTip.show();
    // Consuming the long click keeps it from also firing as a click.
    return true;
  }
}
