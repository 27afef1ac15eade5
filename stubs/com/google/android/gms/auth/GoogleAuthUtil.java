// Stand-in for Google Play services sign-in: hands out a random OAuth token per account and scope
// (the same one until it is invalidated), for this machine's stand-in Drive server.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("no account chosen");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "stub-" + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
