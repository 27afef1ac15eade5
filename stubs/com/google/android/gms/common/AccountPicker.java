// Stand-in for Google Play services: the account chooser. newChooseAccountIntent opens this
// activity, which picks without asking: the selected account, else the first allowed one, else the
// device's first Google account, else "user@example.com"; it returns it as AccountManager's
// KEY_ACCOUNT_NAME/KEY_ACCOUNT_TYPE.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker extends Activity {

    public static final String ACTION = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(ACTION);
        if (selectedAccount != null) {
            intent.putExtra("selectedAccount", selectedAccount);
        } else if (allowableAccounts != null && !allowableAccounts.isEmpty()) {
            intent.putExtra("selectedAccount", allowableAccounts.get(0));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = getIntent().getParcelableExtra("selectedAccount");
        if (account == null) {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            account = accounts.length > 0 ? accounts[0] : new Account("user@example.com", "com.google");
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        finish();
    }
}
