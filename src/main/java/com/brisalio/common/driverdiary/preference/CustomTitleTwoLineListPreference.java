package com.brisalio.common.driverdiary.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

/**
 * Single-choice list whose rows show a title, a subtitle and a radio button. Tapping a row saves
 * it at once, with no OK button.
 */
public class CustomTitleTwoLineListPreference extends ListPreference {

	/**
	 * Listener that is notified when the dialog is opened
	 */
	protected OnDialogOpenListener mOnDialogOpenListener;

	/**
	 * define how to respond when the dialog is opened
	 */
	public interface OnDialogOpenListener {
		void onDialogOpen(Boolean status);
	}

	/**
	 * A setter that allows the owning activity to listen for change to the
	 * dialog status
	 *
	 * @param listener
	 */
	public void setOnDialogOpenListener(OnDialogOpenListener listener) {
		this.mOnDialogOpenListener = listener;
	}

	private int mDialogImage;
	private CharSequence mDialogText;
	private int mDialogTextResId;

	private ImageButton btn;
	private TextView txt;

	private Context ctx;
	private View v;

	CharSequence[] mEntries;
	CharSequence[] mEntriesSubtitles;
	private CharSequence[] mEntryValues;
	int mClickedDialogEntryIndex;

	private String mValue;

	public CustomTitleTwoLineListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		final LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = mInflater.inflate(Layout.preference_title, null);

		// The arrays and the current value are read again on every open, so the adapter and the
		// checked row follow the latest state.
		mEntries = getEntries();
		mEntryValues = getEntryValues();
		mEntriesSubtitles = getEntriesSubtitles();
		mValue = getValue();
		// -1 when the stored value is not among the entry values, so no radio button is checked.
		mClickedDialogEntryIndex = getValueIndex();

		// Subtitles must be supplied through setEntriesSubtitles before the dialog opens. Rows
		// index them by entry position, so they need at least as many items as entries.
		if (mEntries == null || mEntryValues == null || mEntriesSubtitles == null) {
			throw new IllegalStateException(
					"Two Line ListPreference requires an entries array, subtitles array and an entryValues array.");
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				ctx, Layout.list_preference_two_line_row, mEntries) {

			RowHolder holder;

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				 // Recycled rows reuse the holder kept in their tag instead of looking up views
				 // again.
				 if (row == null) {
					 row = mInflater
							 .inflate(Layout.list_preference_two_line_row, null);

					 holder = new RowHolder();

					 holder.text = (TextView) row.findViewById(DriverDiaryViewIds.custom_list_view_row_text_view);
					 holder.subtext = (TextView) row.findViewById(DriverDiaryViewIds.custom_list_view_row_subtext_view);
					 holder.radio = (RadioButton) row.findViewById(DriverDiaryViewIds.custom_list_view_radio);

					 row.setTag(holder);
				 } else {
					 holder = (RowHolder)row.getTag();
				 }

				 holder.text.setText(mEntries[position]);
				 holder.subtext.setText(mEntriesSubtitles[position]);
				 holder.subtext.setSelected(true);
				 boolean checked = (position == mClickedDialogEntryIndex);
				 holder.radio.setChecked(checked);

				return row;
			}

			class RowHolder {
				TextView text;
				TextView subtext;
				RadioButton radio;
			}
		};

		// Reporting BUTTON_POSITIVE before dismissing makes the close count as positive, so
		// onDialogClosed saves the tapped index.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mClickedDialogEntryIndex = which;
				CustomTitleTwoLineListPreference.this.onClick(dialog,
						DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});

		// No OK button, because a tap already commits the choice.
		builder.setPositiveButton(null, null);

		builder.setCustomTitle(v);
		btn = (ImageButton) v.findViewById(DriverDiaryViewIds.alertTitleButton);
		txt = (TextView) v.findViewById(DriverDiaryViewIds.alertTitle);

		if (!TextUtils.isEmpty(mDialogText)) {
			txt.setText(mDialogText);
		} else if (mDialogTextResId > 0) {
			txt.setText(mDialogTextResId);
		}
		btn.setImageResource(mDialogImage);

        if(mOnDialogOpenListener != null) {
            mOnDialogOpenListener.onDialogOpen(true);
        }
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Nothing is saved on a negative close or when no row is selected (index -1). The value is
		// only stored if the change listener accepts it.
		if (positiveResult && mClickedDialogEntryIndex >= 0
				&& mEntryValues != null) {
			String value = mEntryValues[mClickedDialogEntryIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	public void setDialogTitle(CharSequence dialogTitle) {
		super.setDialogTitle(dialogTitle);
		mDialogText = dialogTitle;
	}

	@Override
	public void setDialogTitle(int dialogTitleResId) {
		super.setDialogTitle(dialogTitleResId);
		mDialogTextResId = dialogTitleResId;
	}

	public void setDialogImage(int res) {
		mDialogImage = res;
	}

	public ImageView getDialogImage() {
		return btn;
	}

	@Override
	public int findIndexOfValue(String value) {
		if (value != null && mEntryValues != null) {
			// Searches from the end, so with duplicate values the last match wins. A null value or
			// null values array gives -1.
			for (int i = mEntryValues.length - 1; i >= 0; i--) {
				if (mEntryValues[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Looks up the value snapshot taken when the dialog was prepared.
	 */
	private int getValueIndex() {
		return findIndexOfValue(mValue);
	}

	public CharSequence[] getEntriesSubtitles() {
		return mEntriesSubtitles;
	}

	public void setEntriesSubtitles(CharSequence[] entriesSubtitles) {
		mEntriesSubtitles = entriesSubtitles;
	}

	public void setEntriesSubtitlesColor(Color color) {
		mEntriesSubtitles = mEntriesSubtitles;
	}
}
