// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.CredentialRequest).
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {
    private final boolean mPasswordLoginSupported;

    private CredentialRequest(boolean aPasswordLoginSupported) {
        mPasswordLoginSupported = aPasswordLoginSupported;
    }

    public boolean isPasswordLoginSupported() {
        return mPasswordLoginSupported;
    }

    public static final class Builder {
        private boolean mPasswordLoginSupported;

        public Builder setPasswordLoginSupported(boolean aSupported) {
            mPasswordLoginSupported = aSupported;
            return this;
        }

        /**
         * Accepts password login off with nothing else; the library's build() then throws.
         */
        public CredentialRequest build() {
            return new CredentialRequest(mPasswordLoginSupported);
        }
    }
}
