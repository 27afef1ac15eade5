// Stand-in for the SlidingMenu library: a frame that holds the content view and, over its left edge,
// a behind (menu) view that is shown, hidden or toggled; a swipe from the left edge opens it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout above;
    private final FrameLayout behind;
    private final View shadow;
    private int behindWidth;
    private float fadeDegree;
    private int touchModeAbove;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        shadow = new View(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        behind.setClickable(true);
        a();
    }

    /** Puts the view above (the activity's content). */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view behind (the menu). */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        Drawable d = getResources().getDrawable(resId, getContext().getTheme());
        shadow.setBackground(d);
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        behind.getLayoutParams().width = behindWidth;
        ((LayoutParams) shadow.getLayoutParams()).leftMargin = behindWidth;
        behind.requestLayout();
    }

    /** How much the content dims while the menu shows (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** 0: a swipe from the left margin opens the menu; 1: a swipe anywhere; 2: no swipe. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /** showContent(): hides the menu. */
    public void a() {
        show(false);
    }

    /** isMenuShowing() */
    public boolean c() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        show(!c());
    }

    private void show(boolean menu) {
        behind.setVisibility(menu ? View.VISIBLE : View.GONE);
        shadow.setVisibility(menu ? View.VISIBLE : View.GONE);
        above.setAlpha(menu ? 1f - fadeDegree : 1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (c()) {
            // a touch on the content beside the open menu closes it
            return ev.getAction() == MotionEvent.ACTION_DOWN && behindWidth > 0 && ev.getX() > behindWidth;
        }
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean inZone = touchModeAbove == 1 || (touchModeAbove == 0 && ev.getX() <= margin);
                downX = inZone ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > margin) {
                    downX = -1;
                    show(true);
                    return true;
                }
                break;
            default:
                downX = -1;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (c() && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > behindWidth) {
            a();
        }
        return true;
    }
}
