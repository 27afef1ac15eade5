package com.brisalio.common.driverdiary.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

/**
 * ListPreference whose dialog shows an inflated custom title with the stored title text and an
 * image button. It also tells a listener when the dialog is being built.
 */
public class CustomTitleListPreference extends ListPreference {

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

	public CustomTitleListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new title view is inflated every time the dialog is prepared, so btn and txt always
		// point at the latest dialog.
		v = mInflater.inflate(Layout.preference_title, null);
		builder.setCustomTitle(v);
		btn = (ImageButton) v.findViewById(DriverDiaryViewIds.alertTitleButton);
		txt = (TextView) v.findViewById(DriverDiaryViewIds.alertTitle);

		// Text set as a CharSequence wins over a resource id. The id is only used when it is
		// greater than 0.
		if (!TextUtils.isEmpty(mDialogText)) {
			txt.setText(mDialogText);
		} else if (mDialogTextResId > 0) {
			txt.setText(mDialogTextResId);
		} else {
			txt.setText(getDialogTitle());
		}
		btn.setImageResource(mDialogImage);

        // Fires each time the dialog is prepared, always with true.
        if(mOnDialogOpenListener != null) {
            mOnDialogOpenListener.onDialogOpen(true);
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

	/**
	 * Null until the dialog has been prepared once.
	 */
	public ImageView getDialogImage() {
		return btn;
	}
}
