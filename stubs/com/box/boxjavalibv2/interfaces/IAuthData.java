// Stand-in for the Box SDK: a sign-in's tokens (what BoxAccount saves and restores).
package com.box.boxjavalibv2.interfaces;

public interface IAuthData {

    String getAccessToken();

    String getRefreshToken();
}
