// Stand-in for the Facebook SDK 4.x (com.facebook.internal.CallbackManagerImpl): keeps one callback
// per request code; LOGIN and APP_INVITE are the SDK's request codes (0xface + offset).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int APP_INVITE_REQUEST_CODE = 0xface + 7;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int aRequestCode, Callback aCallback) {
        mCallbacks.put(aRequestCode, aCallback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
