/*
 * Receives the Box login result registered by BackupDialog and opens the Box OAuth screen when the
 * login failed or left the shared client unauthenticated; BackupDialog.onActivityResult handles
 * the 620 result.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BooleanCallback;
import com.brisalio.common.driverdiary.helpers.BoxAccount;

class BackupBoxAuthCallback implements BooleanCallback {
	BackupDialog owner;
	
	BackupBoxAuthCallback(BackupDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(Boolean success) {
		if(success) {
			// A successful login with an already authenticated client needs nothing more, so no
			// screen is started.
			if(!BoxAccount.getClient().isAuthenticated()) {
				Intent oauthActivity = OAuthActivity.createOAuthActivityIntent(owner.getSherlockActivity(), owner.getString(StringResources.box_client_id), owner.getString(StringResources.box_client_secret));
				owner.startActivityForResult(oauthActivity, 620);
			}
		} else {
			Intent oauthActivity = OAuthActivity.createOAuthActivityIntent(owner.getSherlockActivity(), owner.getString(StringResources.box_client_id), owner.getString(StringResources.box_client_secret));
			owner.startActivityForResult(oauthActivity, 620);
		}
	}
}
