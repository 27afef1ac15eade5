// Stand-in for the Dropbox SDK: the Android session. Sign-in is a plain stand-in:
// startAuthentication opens AuthActivity, which grants a token pair at once; after that
// authenticationSuccessful() is true and finishAuthentication() links the session.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession extends Session {

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        super(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        super(appKeyPair, accessType, accessTokenPair);
    }

    public void startAuthentication(Context context) {
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null;
    }

    /** Links the session with the granted pair; throws IllegalStateException when none was granted. */
    public void finishAuthentication() throws IllegalStateException {
        AccessTokenPair granted = AuthActivity.result;
        if (granted == null) {
            throw new IllegalStateException("authentication was not completed");
        }
        AuthActivity.result = null;
        setAccessTokenPair(granted);
    }
}
