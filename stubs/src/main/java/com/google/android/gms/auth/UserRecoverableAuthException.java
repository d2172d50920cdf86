// Stand-in for Google Play services auth (com.google.android.gms.auth.UserRecoverableAuthException):
// the user must act on getIntent() first.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String aMessage, Intent aIntent) {
        super(aMessage);
        mIntent = aIntent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
