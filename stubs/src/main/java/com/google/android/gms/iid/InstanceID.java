// Stand-in for Google Play services InstanceID (play-services-iid, com.google.android.gms.iid): the
// app instance's identity and the tokens it is issued. Nothing talks to Google: a token is derived
// from the sender (authorized entity), the scope and the app's package plus a serial number, and is
// kept in memory until deleteToken / deleteInstanceID. As GCM requires, the sender must be a numeric
// project number (several joined by commas), otherwise getToken fails with IOException("INVALID_SENDER").
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class InstanceID {
    private static final String TAG = "InstanceID";
    private static final Map<String, InstanceID> sInstances = new HashMap<String, InstanceID>();

    private final String mPackageName;
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private String mId;
    private int mSerial;

    private InstanceID(String packageName) {
        mPackageName = packageName;
    }

    public static synchronized InstanceID getInstance(Context context) {
        String pkg = context.getApplicationContext() != null ? context.getApplicationContext().getPackageName() : context.getPackageName();
        InstanceID iid = sInstances.get(pkg);
        if (iid == null) {
            iid = new InstanceID(pkg);
            sInstances.put(pkg, iid);
        }
        return iid;
    }

    /** The instance's id, made when first asked for and kept until deleteInstanceID. */
    public synchronized String getId() {
        if (mId == null) {
            mId = digest(mPackageName + "#" + (++mSerial)).substring(0, 11);
        }
        return mId;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken(authorizedEntity, scope, null);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        if (!authorizedEntity.matches("[0-9]+(,[0-9]+)*")) {
            Log.e(TAG, "getToken: sender is not a project number: " + authorizedEntity);
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = getId() + ":" + digest(key + "|" + mPackageName + "|" + (++mSerial));
            mTokens.put(key, token);
        }
        Log.d(TAG, "getToken(" + authorizedEntity + ", " + scope + ") = " + token);
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        Log.d(TAG, "deleteToken(" + authorizedEntity + ", " + scope + ")");
        mTokens.remove(authorizedEntity + "|" + scope);
    }

    /** Drops the instance id and every token it was issued. */
    public synchronized void deleteInstanceID() throws IOException {
        Log.d(TAG, "deleteInstanceID");
        mTokens.clear();
        mId = null;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
