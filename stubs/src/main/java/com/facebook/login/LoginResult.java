// Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginResult).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
