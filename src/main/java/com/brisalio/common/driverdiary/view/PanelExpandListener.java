/*
 * Implements ExpandablePanel.OnExpandListener with both callbacks left empty; the stored panel is
 * never read.
 */
package com.brisalio.common.driverdiary.view;

import android.view.View;

class PanelExpandListener implements ExpandablePanel.OnExpandListener {
	final ExpandablePanel panel;

	PanelExpandListener(final ExpandablePanel p) {
		panel = p;
	}

	@Override
	public void onCollapse(final View handle, final View content) {
		// do nothing
	}

	@Override
	public void onExpand(final View handle, final View content) {
		// do nothing
	}

}
