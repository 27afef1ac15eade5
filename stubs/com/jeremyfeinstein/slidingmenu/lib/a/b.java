// Stand-in for the SlidingMenu library: the base activity with a behind view (ActionBarSherlock
// fragment-activity variant). Obfuscated names as the code calls them: a(int) sets the behind view,
// a() gives the SlidingMenu, b() toggles it.
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class b extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    /** getSlidingMenu() */
    public SlidingMenu a() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    /** setBehindContentView(int) */
    public void a(int layoutResId) {
        a().setMenu(getLayoutInflater().inflate(layoutResId, a(), false));
    }

    /** toggle() */
    public void b() {
        a().toggle();
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, a(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        a().setContent(view);
        if (a().getParent() == null) {
            super.setContentView(a(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
