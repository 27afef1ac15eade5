// Stand-in for the Dropbox SDK: a session, linked while it holds an access token pair.
package com.dropbox.client2.session;

public abstract class Session {

    public enum AccessType { APP_FOLDER, DROPBOX }

    /**
     * Kept but never read here, while the real SDK signs its requests with the app key.
     */
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;

    protected Session(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void unlink() {
        accessTokenPair = null;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    protected void setAccessTokenPair(AccessTokenPair pair) {
        accessTokenPair = pair;
    }
}
