// Stand-in for the MoEngage Android SDK's APIFailedException (com.moe.pushlibrary.exceptions,
// GCM-era SDK): a MoEngage API call that the server answered with an error.
package com.moe.pushlibrary.exceptions;

public class APIFailedException extends Exception {
    public APIFailedException(String message) {
        super(message);
    }
}
