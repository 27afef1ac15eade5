// Stand-in for the quick-action popup library: one action item (a(int) id, a(String) title,
// a(Drawable) icon).
package net.a.a;

import android.graphics.drawable.Drawable;

public class a_2 {

    int actionId;
    String title;
    Drawable icon;

    public void a(int actionId) {
        this.actionId = actionId;
    }

    public void a(String title) {
        this.title = title;
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }
}
