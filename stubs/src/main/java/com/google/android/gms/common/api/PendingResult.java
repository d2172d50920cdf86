// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult): the result is
// worked out when the call is made and handed to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R aResult) {
        mResult = aResult;
    }

    public void setResultCallback(final ResultCallback<? super R> aCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aCallback.onResult(mResult);
            }
        });
    }
}
