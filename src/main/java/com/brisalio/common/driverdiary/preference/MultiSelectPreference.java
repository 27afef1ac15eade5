package com.brisalio.common.driverdiary.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.ResourceStyleable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A ListPreference that allows for multiple choices to be displayed and selected.
 *
 * MultiSelectPreference.java
 */
public class MultiSelectPreference extends ListPreference {
	/**
	 * Stored selections are split on this separator. It must not occur inside any entry value.
	 */
	private static final String DEFAULT_SEPARATOR = "OV=I=XseparatorX=I=VO";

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

	/**
	 * Used as a regular expression by String.split, so regex metacharacters in a custom separator
	 * change how stored values split.
	 */
	private String separator;
	/**
	 * One flag per entry, kept in the same order as the entries and entry values.
	 */
	boolean[] mClickedDialogEntryIndices;
	private String checkAllKey = null;

	public MultiSelectPreference(Context context) {
		this(context, null);
	}

	public MultiSelectPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		// Styleable index 0 holds the key of the "check all" entry and index 1 holds the
		// separator.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleable.MultiSelectPreference);
		checkAllKey = a.getString(0);
		final String sep = a.getString(1);
		if(sep != null)
			separator = sep;
		else
			separator = DEFAULT_SEPARATOR;

		// The array is sized from the entries the super constructor read. It has length 0 when
		// there are none.
		final CharSequence[] entries = getEntries();
		final int numItems = entries != null ? entries.length : 0;
		mClickedDialogEntryIndices = new boolean[numItems];
		a.recycle();
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		// Replacing the entries clears every check. Entries must not be null here.
		mClickedDialogEntryIndices = new boolean[entries.length];
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// super is not called, so ListPreference's single-choice items and its removal of the OK
		// button are not applied. Selections are only saved on a positive close.
		LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = mInflater.inflate(Layout.preference_title, null);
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

		final CharSequence[] entries = getEntries();
		final CharSequence[] entryValues = getEntryValues();

		// Entries, values and check flags share indices, so the two arrays must have equal length.
		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		// Stored values are marked before the array is given to the dialog as its initial state.
		restoreCheckedEntries();
		// The same array is both the initial state and the one the listener updates, so it follows
		// what the dialog shows.
		builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean val) {
						// Toggling the "check all" row sets every row, including itself, to the
						// new state.
						if (isCheckAllValue(which)) {
							checkAll(dialog, val);
						}
						mClickedDialogEntryIndices[which] = val;
					}
				}
		);
	}

	final boolean isCheckAllValue(int which) {
		final CharSequence[] entryValues = getEntryValues();
		// Always false when no "check all" key is configured.
		return checkAllKey != null
				? (entryValues[which]).equals(checkAllKey)
				: false;
	}

	final void checkAll(DialogInterface dialog, boolean val) {
		ListView listview = ((AlertDialog)dialog).getListView();
		int cnt = listview.getCount();
		for (int i=0; i<cnt; i++) {
			listview.setItemChecked(i, val);
			mClickedDialogEntryIndices[i] = val;
		}
	}

	/**
	 * Returns null for null or empty input. Otherwise the value must be a String. Trailing empty
	 * tokens are dropped by split.
	 */
	public String[] parseStoredValue(CharSequence val) {
		if (TextUtils.isEmpty(val)) {
			return null;
		}
		else {
			return ((String)val).split(separator);
		}
	}

	private void restoreCheckedEntries() {
		CharSequence[] entryValues = getEntryValues();
		// Ticks left by a cancelled dialog are dropped, so the dialog opens with the stored value.
		Arrays.fill(mClickedDialogEntryIndices, false);

		String[] vals = parseStoredValue(getValue());
		if (vals != null) {
			List<String> valuesList = Arrays.asList(vals);
			for (int i = 0; i < entryValues.length; i++) {
				CharSequence entry = entryValues[i];
				if (valuesList.contains(entry)) {
					mClickedDialogEntryIndices[i] = true;
				}
			}
		}
	}

	@Override
	public void setValue(String value) {
		// A value restored before the entries are loaded only sets the stored string.
		if (!TextUtils.isEmpty(value) && getEntryValues() != null) {
			CharSequence[] entryValues = getEntryValues();
			List<String> valuesList = Arrays.asList(value.split(separator));
			for (int i = 0; i < entryValues.length; i++) {
				CharSequence entry = entryValues[i];
				if (valuesList.contains(entry)) {
					mClickedDialogEntryIndices[i] = true;
				}
			}
		}
		// The string is stored unchanged. Only the check flags are derived from it.
		super.setValue(value);
	}

	@Override
	public void setDefaultValue(Object value) {
		CharSequence[] entryValues = getEntryValues();
		// The value may be a stored-form String or a List, which is joined into the stored form.
		List<String> valuesList;
		if (value instanceof String) {
			String[] vals = parseStoredValue((String) value);
			valuesList = vals != null ? Arrays.asList(vals) : new ArrayList<String>();
		} else {
			valuesList = (List<String>) value;
			if (valuesList != null) {
				value = join(valuesList, separator);
			}
		}
		if (entryValues != null && valuesList != null) {
			for (int i = 0; i < entryValues.length; i++) {
				CharSequence entry = entryValues[i];
				if (valuesList.contains(entry)) {
					mClickedDialogEntryIndices[i] = true;
				}
			}
		}
		super.setDefaultValue(value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		ArrayList<String> values = new ArrayList<String>();
		CharSequence[] entries = getEntryValues();

		// A negative close or missing entry values leaves the stored value unchanged.
		if(positiveResult && entries != null) {
			for(int i = 0; i < entries.length; i++) {
				if(mClickedDialogEntryIndices[i]) {
					String val = (String)entries[i];
					// The "check all" entry itself is never stored.
					if(checkAllKey != null && (val).equals(checkAllKey)) {
						continue;
					}
					values.add(val);
				}
			}

			// The listener gets the list. The stored form is the joined string, for example
			// ["a","b"] with separator ";" gives "a;b", and no selection gives "".
			if(callChangeListener(values)) {
				String val = join(values, separator);
				setValue(val);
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

   /**
    * Returns a String which is made up of the contents of pColl separated
    * by separator.
    *
    * @param pColl
    * @param separator
    * @return String
    */
   protected static String join( Iterable< ? extends Object > pColl, String separator )
   {
       Iterator< ? extends Object > oIter;
       // A null or empty collection gives "". One item gives just that item, with no separator.
       if ( pColl == null || ( !( oIter = pColl.iterator() ).hasNext() ) )
           return "";
       StringBuilder oBuilder = new StringBuilder( String.valueOf( oIter.next() ) );
       while ( oIter.hasNext() )
           oBuilder.append( separator ).append( oIter.next() );
       return oBuilder.toString();
   }

   /**
    * Whole-token match, so "ab" is not found in "abc;d" with separator ";". storedValue must not
    * be null. A null separator falls back to the default.
    */
   public static boolean contains( String search, String storedValue, String separator )
   {
       if ( separator == null ) separator = DEFAULT_SEPARATOR;
       boolean ret = false;
       String[] values = storedValue.split( separator );
       // Stops at the first match.
       for ( int i = 0; i < values.length && !ret; i++ )
       {
           ret = values[ i ].equals( search );
       }
       return ret;
   }
}
