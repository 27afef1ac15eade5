/*
 * Caches a row's check view so the adapters skip repeated lookups, and links the row to its owning
 * export dialog.
 */
package com.brisalio.common.driverdiary.ui;

import android.widget.CheckedTextView;

public class ExportRowHolder  {
	final ExportDialogFragment owner;
	
    protected ExportRowHolder(ExportDialogFragment owner) {
    	this.owner = owner;
    }
        
    CheckedTextView  checkedText;
}
