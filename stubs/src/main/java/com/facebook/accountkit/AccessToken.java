// Stand-in for Facebook AccountKit (com.facebook.accountkit.AccessToken).
package com.facebook.accountkit;

/**
 * Only the token string is kept, whereas AccountKit's token also carries the account and app ids.
 */
public final class AccessToken {
    private final String mToken;

    public AccessToken(String aToken) {
        mToken = aToken;
    }

    public String getToken() {
        return mToken;
    }
}
