// Stand-in for Google Play services auth (com.google.android.gms.auth.GoogleAuthException).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String aMessage) {
        super(aMessage);
    }
}
