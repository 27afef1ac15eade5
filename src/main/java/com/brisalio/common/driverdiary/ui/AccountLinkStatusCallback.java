/*
 * Updates AccountLinkDialog after a Box login attempt that reaches it through BoxAccount's auth
 * listener. It sets isLinked, the button text and the status text to match, then dismisses the
 * dialog's progress dialog if it is showing.
 */
package com.brisalio.common.driverdiary.ui;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BooleanCallback;
import com.brisalio.common.driverdiary.helpers.BoxAccount;

class AccountLinkStatusCallback implements BooleanCallback {
	AccountLinkDialog owner;
	
	AccountLinkStatusCallback(AccountLinkDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(Boolean success) {
		if(success) {
			// On success the flag comes from the shared client's authentication state, so a
			// successful task with an unauthenticated client still shows unlinked.
			owner.isLinked = BoxAccount.getClient().isAuthenticated();
			if(!owner.isLinked) {
				owner.linkButton.setText(StringResources.box_link);
				owner.linkStatusText.setText(StringResources.box_unlinked);
			} else {
				owner.linkButton.setText(StringResources.box_unlink);
				owner.linkStatusText.setText(StringResources.box_linked);
			}
		} else {
			owner.isLinked = false;
			owner.linkButton.setText(StringResources.box_link);
			owner.linkStatusText.setText(StringResources.box_unlinked);
		}
		
		if(owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
	}
}
