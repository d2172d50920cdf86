// Stand-in for the Facebook SDK 4.x (com.facebook.AccessToken): the current token is kept in memory;
// a refresh re-issues the same user's token with a new expiry. Tokens come only from a login
// (FacebookActivity, see there for their form).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the current token only in a static field, whereas the SDK also caches it in shared
 * preferences so that it outlives the process.
 */
public final class AccessToken {
    /** Facebook's long-lived tokens last 60 days. */
    public static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final long mExpiresAt;

    public AccessToken(String aToken, String aUserId, Collection<String> aPermissions, long aExpiresAt) {
        mToken = aToken;
        mUserId = aUserId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(aPermissions));
        mExpiresAt = aExpiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Unlike the SDK, which broadcasts the change to token trackers, this stub just stores the
     * token.
     */
    public static synchronized void setCurrentAccessToken(AccessToken aToken) {
        sCurrent = aToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAt;
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback aCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = getCurrentAccessToken();
                if (current == null) {
                    if (aCallback != null) {
                        aCallback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                    }
                    return;
                }
                AccessToken refreshed = new AccessToken(current.mToken, current.mUserId, current.mPermissions,
                        System.currentTimeMillis() + LIFETIME_MILLIS);
                setCurrentAccessToken(refreshed);
                if (aCallback != null) {
                    aCallback.OnTokenRefreshed(refreshed);
                }
            }
        });
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
