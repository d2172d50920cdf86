// Stand-in for Google Play services Smart Lock (com.google.android.gms.auth.api.credentials.CredentialsApi):
// saved credentials are kept in memory per app package, in save order. request(): none saved ->
// SIGN_IN_REQUIRED; one -> that one; several -> RESOLUTION_REQUIRED with the picker
// (SignInHubActivity). delete() of a credential that is not saved fails (ERROR).
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A final class here, where Play services declares CredentialsApi as an interface.
 */
public final class CredentialsApi {
    private static final String TAG = "CredentialsApi";
    private final Map<String, LinkedHashMap<String, Credential>> mSaved = new HashMap<>();

    public PendingResult<Status> save(GoogleApiClient aClient, Credential aCredential) {
        LinkedHashMap<String, Credential> saved = saved(aClient);
        synchronized (mSaved) {
            saved.remove(aCredential.getId());
            saved.put(aCredential.getId(), aCredential);
        }
        Log.d(TAG, "saved " + aCredential);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> delete(GoogleApiClient aClient, Credential aCredential) {
        LinkedHashMap<String, Credential> saved = saved(aClient);
        boolean removed;
        synchronized (mSaved) {
            removed = saved.remove(aCredential.getId()) != null;
        }
        Log.d(TAG, "delete " + aCredential + ": " + removed);
        return new PendingResult<>(removed ? new Status(CommonStatusCodes.SUCCESS)
                : new Status(CommonStatusCodes.ERROR, "No such credential", null));
    }

    public PendingResult<CredentialRequestResult> request(GoogleApiClient aClient, CredentialRequest aRequest) {
        ArrayList<Credential> candidates = new ArrayList<>();
        synchronized (mSaved) {
            for (Credential credential : saved(aClient).values()) {
                // Only password credentials are matched; Play services also matches requested
                // account types, which this stub's CredentialRequest cannot set.
                if (aRequest.isPasswordLoginSupported() && credential.getPassword() != null) {
                    candidates.add(credential);
                }
            }
        }
        if (candidates.isEmpty()) {
            return new PendingResult<>(new CredentialRequestResult(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No saved credential", null), null));
        }
        if (candidates.size() == 1) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), candidates.get(0)));
        }
        Context context = aClient.getContext();
        PendingIntent picker = PendingIntent.getActivity(context, 1,
                SignInHubActivity.newPickCredentialIntent(context, candidates),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new PendingResult<>(new CredentialRequestResult(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Choose a credential", picker), null));
    }

    private LinkedHashMap<String, Credential> saved(GoogleApiClient aClient) {
        if (!aClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        String packageName = aClient.getContext().getPackageName();
        synchronized (mSaved) {
            LinkedHashMap<String, Credential> saved = mSaved.get(packageName);
            if (saved == null) {
                saved = new LinkedHashMap<>();
                mSaved.put(packageName, saved);
            }
            return saved;
        }
    }
}
