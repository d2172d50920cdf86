// Stand-in for Google Play services auth (com.google.android.gms.auth.api.Auth): the Credentials API
// (Smart Lock for Passwords); it needs Play services but no signed-in account.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<Api.ApiOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API", false);
    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
