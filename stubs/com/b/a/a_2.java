// Stand-in for the badge view library (com.b.a.a_2): a small text badge laid over a target view.
// a(h, v) sets the badge margins, a(animate) shows it; setBadgePosition: 1 top left, 2 top right,
// 3 bottom left, 4 bottom right, 5 centre.
package com.b.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class a_2 extends TextView {

    private final View target;
    private int position = 2;
    private int horizontalMargin;
    private int verticalMargin;

    public a_2(Context context, View target) {
        super(context);
        this.target = target;
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void a(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    /** Puts the badge over the target (wrapping the target in a frame in its parent) and shows it. */
    public void a(boolean animate) {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            parent.addView(frame, index, params);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, badgeParams());
        }
        setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    private FrameLayout.LayoutParams badgeParams() {
        int gravity;
        switch (position) {
            case 1: gravity = Gravity.LEFT | Gravity.TOP; break;
            case 3: gravity = Gravity.LEFT | Gravity.BOTTOM; break;
            case 4: gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
            case 5: gravity = Gravity.CENTER; break;
            default: gravity = Gravity.RIGHT | Gravity.TOP;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return lp;
    }
}
