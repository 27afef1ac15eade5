// Stand-in for the SlideExpandableListView library: wraps a ListAdapter; in each row a tap on the
// toggle view shows or hides the row's expandable view (one row open at a time).
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SlideExpandableListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    private int openPosition = -1;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        View toggle = row.findViewById(toggleButtonId);
        View expandable = row.findViewById(expandableViewId);
        if (toggle != null && expandable != null) {
            // The expandable view is shown or hidden at once; the library slides it open and
            // closed with an animation.
            expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPosition = position == openPosition ? -1 : position;
                    notifyDataSetChanged();
                }
            });
        }
        return row;
    }
}
