// Stand-in for the Dropbox SDK: the sign-in screen. It asks nothing: it grants a fresh token pair
// for this machine's stand-in store and closes, so the calling screen resumes and finishes sign-in.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

public class AuthActivity extends Activity {

    static volatile AccessTokenPair result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        finish();
    }
}
