// Stand-in for Facebook AccountKit (com.facebook.accountkit.AccountKitError): why a login failed.
package com.facebook.accountkit;

public final class AccountKitError {
    private final String mMessage;

    public AccountKitError(String aMessage) {
        mMessage = aMessage;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + mMessage;
    }
}
