// Stand-in for the Box SDK: told when the client's tokens are renewed.
package com.box.boxjavalibv2.authorization;

import com.box.boxjavalibv2.interfaces.IAuthData;

public interface OAuthRefreshListener {

    void onRefresh(IAuthData authData);
}
