/*
 * Supplies the record-type rows of the export dialog. Labels come from the array given to the
 * constructor. Each row's tag is the entry at the same position in csvExportTables. Checks are
 * kept in the owner's checkedTags under that tag, so recycled rows and freshly built ones show the
 * same state.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

public class ExportTableAdapter extends ArrayAdapter<String> {    
	final ExportDialogFragment owner;
    private String[] items;
    private LayoutInflater inflater;
    
    public ExportTableAdapter(ExportDialogFragment owner, Context context, int textViewResourceId, String[] strings) {
    	super(context, textViewResourceId, strings);
    	this.owner = owner;
        items = strings;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExportRowHolder holder;
        if (convertView == null) {
        	// Only new rows get a holder and click listener; a reused convertView already carries
        	// both.
        	convertView = inflater.inflate(Layout.dialog_multiple_choice_row, null);
        	holder = new ExportRowHolder(owner);
        	holder.checkedText  = (CheckedTextView) convertView.findViewById(DriverDiaryViewIds.ctvExportRow);
        	// Tapping toggles the check mark, and the owner's checkedTags keeps it for the row's tag.
        	holder.checkedText.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			((CheckedTextView)view).toggle();
        			// The toggle runs first, so isChecked reports the new state, and that decides
        			// whether the tag is added to or removed from checkedTags.
        			if (((CheckedTextView)view).isChecked()) owner.checkedTags.add(view.getTag()); else owner.checkedTags.remove(view.getTag());
        		}
        	});
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ExportRowHolder) convertView.getTag();
        }
        // Read on every call; it must hold at least as many entries as items, or the lookup by
        // position throws.
        String[] tags = owner.getResources().getStringArray(ChartRangeResources.csvExportTables);
        holder.checkedText.setText(items[position]);
    	holder.checkedText.setTag(tags[position]);
    	// Restoring the check from checkedTags overwrites whatever check the reused view held for
    	// another row.
    	holder.checkedText.setChecked(owner.checkedTags.contains(tags[position]));
        return convertView;
    }
}
