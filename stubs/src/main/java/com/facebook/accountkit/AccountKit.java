// Stand-in for Facebook AccountKit (com.facebook.accountkit.AccountKit): initialisation state in
// memory. Logins run through AccountKitActivity with ResponseType.CODE, which leaves no token on
// the device, so getCurrentAccessToken stays null unless a token was kept.
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static boolean sInitialized;
    private static AccessToken sCurrentAccessToken;

    private AccountKit() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static void initialize(Context aContext, final InitializeCallback aCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountKit.class) {
                    sInitialized = true;
                }
                if (aCallback != null) {
                    aCallback.onInitialized();
                }
            }
        });
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }
}
