// Stand-in for the quick-action popup library: a popup next to a view that shows its action items
// as icon+title buttons and reports the tapped one to its listener. Obfuscated names as the code
// calls them: a(item) add, f() clear, b(view) show, c() dismiss, a(long)/d() the row id,
// c(int)/e() the row position, d(int) the animation style (kept), a(listener).
package net.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class c {

    private final Context context;
    private final int orientation;
    private final List<a_2> items = new ArrayList<a_2>();
    private final PopupWindow window;
    private d listener;
    private long id;
    private int position;
    private int animationStyle;

    /** orientation 0: items side by side, 1: one above the other. */
    public c(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE222222")));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    public void a(a_2 item) {
        items.add(item);
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(long id) {
        this.id = id;
    }

    public long d() {
        return id;
    }

    public void c(int position) {
        this.position = position;
    }

    public int e() {
        return position;
    }

    public void d(int style) {
        animationStyle = style;
    }

    /** Removes all action items. */
    public void f() {
        items.clear();
    }

    /** Shows the items in a popup below the anchor. */
    public void b(View anchor) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final a_2 item = items.get(i);
            final int pos = i;
            TextView button = new TextView(context);
            button.setText(item.title);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            if (item.icon != null) {
                item.icon.setBounds(0, 0, item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight());
                button.setCompoundDrawables(null, item.icon, null, null);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(c.this, pos, item.actionId);
                    }
                }
            });
            row.addView(button);
        }
        window.setContentView(row);
        window.showAsDropDown(anchor);
    }

    public void c() {
        window.dismiss();
    }
}
