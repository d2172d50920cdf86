// Stand-in for the Facebook SDK 4.x (com.facebook.applinks.AppLinkData): a deferred app link is one
// that an install was attributed to before its first start. The stand-in keeps such links in
// memory per package (registerDeferredAppLink, the attribution step) and hands each out once;
// an install with none gets null, like an organic install.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLinkData {
    private static final Map<String, AppLinkData> sDeferred = new HashMap<>();

    private final Uri mTargetUri;
    private final String mPromotionCode;

    private AppLinkData(Uri aTargetUri, String aPromotionCode) {
        mTargetUri = aTargetUri;
        mPromotionCode = aPromotionCode;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /** Attributes the next first start of aPackageName to an app link (e.g. an app invite). */
    public static void registerDeferredAppLink(String aPackageName, Uri aTargetUri, String aPromotionCode) {
        synchronized (sDeferred) {
            sDeferred.put(aPackageName, new AppLinkData(aTargetUri, aPromotionCode));
        }
    }

    public static void fetchDeferredAppLinkData(Context aContext, final CompletionHandler aHandler) {
        final AppLinkData data;
        synchronized (sDeferred) {
            data = sDeferred.remove(aContext.getPackageName());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                aHandler.onDeferredAppLinkDataFetched(data);
            }
        }).start();
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public String getPromotionCode() {
        return mPromotionCode;
    }
}
