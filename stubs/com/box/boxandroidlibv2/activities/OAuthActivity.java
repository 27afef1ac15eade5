// Stand-in for the Box SDK: the sign-in screen. It asks nothing: it returns RESULT_OK with fresh
// tokens for this machine's stand-in store in the extra "boxAndroidClient_oauth", and closes.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;

import java.util.UUID;

public class OAuthActivity extends Activity {

    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret) {
        return new Intent(context, OAuthActivity.class)
                .putExtra("client_id", clientId)
                .putExtra("client_secret", clientSecret);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxAndroidOAuthData data = new BoxAndroidOAuthData(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient_oauth", data));
        finish();
    }
}
