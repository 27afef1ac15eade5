/*
 * Long-click handler that shows the home string as a short toast placed under the pressed view's
 * parent. It turns the parent's on-screen rectangle into x/y offsets from the screen centre for a
 * CENTER-gravity toast. If the parent has no visible area, both offsets stay 0 and the toast
 * appears centred.
 */
package com.brisalio.driverdiary.home;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.brisalio.driverdiary.R;

class ShowHomeTooltipListener implements OnLongClickListener {
  
  final HomeFragment outer;
  
  ShowHomeTooltipListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public boolean onLongClick(View v) {
    int xOffset = 0;
    int yOffset = 0;

    // determine the offset of the toast from the center of the screen
    Rect viewRect = new Rect();
    // The cast requires the parent to be a View; a ViewParent that is not a View throws here.
    View viewParent = (View) v.getParent();
    if (viewParent.getGlobalVisibleRect(viewRect)) {
      View view = v.getRootView();
      // Despite their names, screenWidth and screenHeight hold half the root view's right and
      // bottom edges, which is the centre point the offsets are measured from.
      int screenWidth = view.getRight() / 2;
      int screenHeight = view.getBottom() / 2;
      int viewCenterX = viewRect.left + (viewRect.right - viewRect.left) / 2;
      // give some spacing between the bottom of the view and the toast
      int viewBottomY = viewRect.bottom + 10;
      // Either arm of each ternary equals viewBottomY - screenHeight or viewCenterX - screenWidth.
      // Example: with root 480x800 the centre is (240, 400). A parent spanning x 40..120 with
      // bottom 100 gives viewBottomY 110, so yOffset is -290 and xOffset is -160. The toast's
      // centre lands at (80, 110).
      yOffset = viewBottomY > screenHeight ? viewBottomY - screenHeight : -(screenHeight - viewBottomY);
      xOffset = viewCenterX < screenWidth ? -(screenWidth - viewCenterX) : viewCenterX - screenWidth;
    }

    Toast toast = Toast.makeText(outer.getSherlockActivity(), R.string.home,
        Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, xOffset, yOffset);
    toast.show();
    // Returning true consumes the long click, so no ordinary click follows it.
    return true;
  }
}
