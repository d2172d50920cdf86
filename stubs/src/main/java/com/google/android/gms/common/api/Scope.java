// Stand-in for Google Play services (com.google.android.gms.common.api.Scope): an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String aUri) {
        mUri = aUri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
