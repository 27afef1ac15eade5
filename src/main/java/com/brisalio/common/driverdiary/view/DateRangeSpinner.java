/*
 * Action bar spinner offering chart date ranges from a string array resource. Picking "Custom"
 * opens a DateRangeDialog and moves the selection back to the first entry. Any other pick sends
 * its label to a static listener shared by every instance. The view's context must be a
 * SherlockFragmentActivity.
 */
package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.ui.DateRangeDialog;

import org.acra.ACRA;

/**
 * Date range chart filter spinner
 */
public class DateRangeSpinner extends IcsSpinner {

	/**
	 * The spinner itself always passes null for customRange.
	 */
	public interface OnDateRangeChangeCompleteListener {
		public void onDateRangeChangeComplete(Boolean result, String rangeLabel, String[] customRange);
	}

	// class-level static
	public static OnDateRangeChangeCompleteListener mOnDateRangeChangeCompleteListener;

	/**
	 * Replaces the single listener used by every spinner, so the last caller wins.
	 */
	public static void setOnDateRangeChangeCompleteListener(OnDateRangeChangeCompleteListener listener) {
		mOnDateRangeChangeCompleteListener = listener;
	}

	public DateRangeSpinner(Context context) {
		this(context, null);
	}

	public DateRangeSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateRangeSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Throws ClassCastException from the constructor when the view is built in any other kind
		// of context; this is outside the try block below.
		final SherlockFragmentActivity activity = (SherlockFragmentActivity) getContext();

		// ActionBar passes a special themed context to modify the list style and text
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity.getSupportActionBar().getThemedContext(), ChartRangeResources.chartRange,
				Layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(Layout.sherlock_spinner_dropdown_item);

		setAdapter(adapter);
		setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
				try {
					String categoryName = (String) parent.getSelectedItem();
					// Case-sensitive comparison with the literal text "Custom", not with a
					// resource string.
					if (categoryName.equals("Custom")) {
						DateRangeDialog df = new DateRangeDialog();
						df.show(activity.getSupportFragmentManager(), "daterange");

						// Puts the selection back on the first entry while the dialog is showing.
						parent.setSelection(0);
					} else {
						// If no listener has been set, the NullPointerException is caught and
						// reported silently through ACRA.
						mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, categoryName, null);
					}
				} catch (Exception e) {
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}
		});
	}

}
