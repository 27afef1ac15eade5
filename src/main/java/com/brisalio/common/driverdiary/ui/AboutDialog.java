package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;

import org.acra.ACRA;

/**
 * The About dialog: the app's version and, for free accounts, the way to Pro: its store page, and
 * a new licence check through the Pro key app, whose result goes to the main screen like the
 * check at startup.
 */
public class AboutDialog extends SherlockDialogFragment {

	public static AboutDialog newInstance(int title) {
		AboutDialog frag = new AboutDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		try {
			View aboutView = getActivity().getLayoutInflater().inflate(Layout.dialog_about, null);
			((TextView) aboutView.findViewById(DriverDiaryViewIds.txtAboutVersionText))
					.setText(getString(StringResources.version_num));

			Button goPro = (Button) aboutView.findViewById(DriverDiaryViewIds.btnAboutGoPro);
			if (Global.isProAccount()) {
				goPro.setText(StringResources.about_purchased_pro);
				goPro.setEnabled(false);
				aboutView.findViewById(DriverDiaryViewIds.btnValidatePro).setVisibility(View.GONE);
			} else {
				goPro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/pro")));
					}
				});
				aboutView.findViewById(DriverDiaryViewIds.btnValidatePro).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						validatePro();
					}
				});
			}

			dialog = new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("title"))
					.setView(aboutView).setPositiveButton(android.R.string.ok, null).create();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return dialog;
	}

	/**
	 * Asks the Pro key app for the licence again (request code 0, as at startup). Without the key
	 * app there is nothing to ask, and the user is told so.
	 */
	private void validatePro() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.brisalio.driverdiarypro",
				"com.brisalio.driverdiarypro.DriverDiaryPro"));
		intent.setAction("com.brisalio.driverdiary.DRIVERDIARYPRO_CHECK_LICENSE");
		if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
			MessageDialog.newInstance(StringResources.license_validate, StringResources.pro_not_validated)
					.show(getSherlockActivity().getSupportFragmentManager(), "dialogNotValidated");
		} else {
			getActivity().startActivityForResult(intent, 0);
			dismiss();
		}
	}
}
