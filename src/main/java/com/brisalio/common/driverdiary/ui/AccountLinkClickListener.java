/*
 * Handles the link button of AccountLinkDialog, reading the dialog's isLinked flag to either open
 * the Box OAuth screen or run a logout task.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BoxLogoutTask;

class AccountLinkClickListener implements View.OnClickListener {
	AccountLinkDialog owner;
	
	AccountLinkClickListener(AccountLinkDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(!owner.isLinked) {
			Intent oauthActivity = OAuthActivity.createOAuthActivityIntent(owner.getSherlockActivity(), owner.getString(StringResources.box_client_id), owner.getString(StringResources.box_client_secret));
			// Request code 620 is the one AccountLinkDialog.onActivityResult checks before
			// building and storing the client.
			owner.startActivityForResult(oauthActivity, 620);
		} else {
			new BoxLogoutTask().execute();
		}
	}
}
