/*
 * Saves refreshed Box OAuth data through BoxAccount.saveAuth whenever the client that
 * AccountLinkDialog attaches it to renews its tokens; the owner reference is kept but not read.
 */
package com.brisalio.common.driverdiary.ui;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.brisalio.common.driverdiary.helpers.BoxAccount;

class AccountBoxRefreshListener implements OAuthRefreshListener {
	AccountLinkDialog owner;
	
	AccountBoxRefreshListener(AccountLinkDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onRefresh(IAuthData authData) {
		BoxAccount.saveAuth(authData);
	}
}
