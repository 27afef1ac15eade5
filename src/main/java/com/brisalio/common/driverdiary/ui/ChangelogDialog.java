/*
 * Builds a dialog that shows the changelog with a single OK button and a title passed in at
 * creation. The changelog is read as HTML from a raw resource. Showing it has effects beyond
 * display: creating the fragment constructs a DataMigrator, and building the dialog clears the
 * stored sync times. Failures in either step are reported to ACRA without crashing.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DataMigrator;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.Raw;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.storage.FileUtils;

import org.acra.ACRA;

/**
 * Shows the changelog dialog
 */
public class ChangelogDialog extends DialogFragment {
	
	private View dialogView;
	private LayoutInflater inflater;

	private TextView changelogText;

	/**
	 * The title is a string resource id stored in the arguments bundle under "title", so it
	 * survives fragment re-creation; onCreateDialog reads it back under the same key.
	 */
	public static ChangelogDialog newInstance(int title) {
		ChangelogDialog frag = new ChangelogDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);

		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from the migrator is reported silently, so the fragment still goes on to
		// build its dialog if migration fails.
		try{
			//Constructed only for its side effects
			new DataMigrator(getActivity());
		}catch(Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		try{
			Dialog changelogDialog = super.onCreateDialog(savedInstanceState);

			changelogDialog.setCancelable(true);
			changelogDialog.setCanceledOnTouchOutside(true);

			int title = getArguments().getInt("title");

			inflater = (LayoutInflater) getActivity().getSystemService(
					Service.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(Layout.dialog_changelog, null);

			changelogText = (TextView) dialogView
					.findViewById(DriverDiaryViewIds.txtChangeLogText);
			// LinkMovementMethod lets anchors in the rendered HTML be tapped, instead of the links
			// showing as plain styled text.
			changelogText.setMovementMethod(LinkMovementMethod.getInstance());
			String changelogHtml = FileUtils.readRawResource(this.getActivity(), Raw.changelog).toString();
			Spanned spHtml = Html.fromHtml(changelogHtml);
			changelogText.setText(spHtml);
			
			//Clear last sync times
			SyncHelper.clearSyncTimes();

			// The OK listener is empty, so tapping OK only closes the dialog through the
			// AlertDialog's default button handling.
			dialog = new AlertDialog.Builder(getActivity()).setTitle(title)
					.setCancelable(false).setView(dialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}catch(Exception e){
			// On any failure, the exception is reported and the method returns null instead of a
			// dialog.
			dialog = null;
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		return dialog;
	}
}
