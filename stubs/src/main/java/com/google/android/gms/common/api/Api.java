// Stand-in for Google Play services (com.google.android.gms.common.api.Api): an API a GoogleApiClient
// connects to. Whether it needs a signed-in account is part of the stand-in; an API may follow its
// clients' connections (Games counts sessions this way).
package com.google.android.gms.common.api;

public class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
    }

    private final String mName;
    private final boolean mRequiresSignIn;

    public Api(String aName, boolean aRequiresSignIn) {
        mName = aName;
        mRequiresSignIn = aRequiresSignIn;
    }

    public String getName() {
        return mName;
    }

    public boolean requiresSignIn() {
        return mRequiresSignIn;
    }

    /** Called when a client with this API has connected. */
    public void onClientConnected(GoogleApiClient aClient) {
    }

    /** Called when a connected client with this API disconnects. */
    public void onClientDisconnected(GoogleApiClient aClient) {
    }
}
