/*
 * Reacts to a Box logout result for AccountLinkDialog. Success resets the dialog to the unlinked
 * state and shows a toast; failure only shows an error toast.
 */
package com.brisalio.common.driverdiary.ui;

import android.widget.Toast;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BooleanListener;

class AccountUnlinkCallback implements BooleanListener {
	AccountLinkDialog owner;
	
	AccountUnlinkCallback(AccountLinkDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(Boolean success) {
		if(success) {
			owner.isLinked = false;
			owner.linkButton.setText(StringResources.box_link);
			owner.linkStatusText.setText(StringResources.box_unlinked);
			Toast.makeText(owner.getSherlockActivity(), StringResources.box_unlinked, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(owner.getSherlockActivity(), StringResources.box_unlinked_error, Toast.LENGTH_SHORT).show();
		}
		
		// Runs for both outcomes, so a showing progress dialog is closed either way.
		if(owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
	}
}
