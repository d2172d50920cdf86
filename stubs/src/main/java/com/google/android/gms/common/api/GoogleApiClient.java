// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): connect()
// answers on the main thread. It fails with SERVICE_MISSING / SERVICE_VERSION_UPDATE_REQUIRED when
// Play services is not on the device, with SIGN_IN_REQUIRED (resolution: SignInHubActivity) while
// an added API that needs an account has none signed in, and connects otherwise.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.PlayServicesOnDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class with a private constructor here, where Play services declares GoogleApiClient
 * abstract; onConnectionSuspended is never called, since nothing here drops a connection.
 */
public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<Api<?>> mApis;
    private final ArrayList<String> mScopes;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;
    private String mAccountName;

    private GoogleApiClient(Builder aBuilder) {
        mContext = aBuilder.mContext;
        mApis = new ArrayList<>(aBuilder.mApis);
        mScopes = new ArrayList<>(aBuilder.mScopes);
        mCallbacks = new ArrayList<>(aBuilder.mCallbacks);
        mFailedListeners = new ArrayList<>(aBuilder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    /** The account the client is connected with (null without a signed-in API). */
    public String getAccountName() {
        return mAccountName;
    }

    public boolean hasConnectedApi(Api<?> aApi) {
        return mConnected && mApis.contains(aApi);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        if (!mConnecting) {
            return;
        }
        mConnecting = false;
        int availability = PlayServicesOnDevice.availability(mContext);
        if (availability != ConnectionResult.SUCCESS) {
            fail(new ConnectionResult(availability, null, "Google Play services is missing or out of date"));
            return;
        }
        ArrayList<String> notSignedIn = new ArrayList<>();
        String account = null;
        for (Api<?> api : mApis) {
            if (api.requiresSignIn()) {
                String signedIn = PlayServicesOnDevice.signedInAccount(mContext, api.getName());
                if (signedIn == null) {
                    notSignedIn.add(api.getName());
                } else {
                    account = signedIn;
                }
            }
        }
        if (!notSignedIn.isEmpty()) {
            PendingIntent resolution = PendingIntent.getActivity(mContext, 0,
                    SignInHubActivity.newSignInIntent(mContext, notSignedIn, mScopes),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution, "Sign-in required for " + notSignedIn));
            return;
        }
        mConnected = true;
        mAccountName = account;
        Log.d(TAG, "connected " + account + " to " + apiNames());
        for (Api<?> api : mApis) {
            api.onClientConnected(this);
        }
        for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    private void fail(ConnectionResult aResult) {
        Log.d(TAG, "connection failed: " + aResult.getErrorCode() + " " + aResult.getErrorMessage());
        for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
            listener.onConnectionFailed(aResult);
        }
    }

    public void disconnect() {
        mConnecting = false;
        if (mConnected) {
            mConnected = false;
            for (Api<?> api : mApis) {
                api.onClientDisconnected(this);
            }
            mAccountName = null;
        }
    }

    public void stopAutoManage(FragmentActivity aActivity) {
        disconnect();
    }

    private List<String> apiNames() {
        List<String> names = new ArrayList<>();
        for (Api<?> api : mApis) {
            names.add(api.getName());
        }
        return names;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api<?>> mApis = new ArrayList<>();
        private final List<String> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private boolean mAutoManage;

        public Builder(Context aContext) {
            mContext = aContext;
        }

        public Builder(Context aContext, ConnectionCallbacks aCallbacks, OnConnectionFailedListener aListener) {
            this(aContext);
            addConnectionCallbacks(aCallbacks);
            addOnConnectionFailedListener(aListener);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks aCallbacks) {
            mCallbacks.add(aCallbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener aListener) {
            mFailedListeners.add(aListener);
            return this;
        }

        public Builder addApi(Api<?> aApi) {
            mApis.add(aApi);
            return this;
        }

        /**
         * The options are dropped; the library hands them to the API.
         */
        public <O extends Api.ApiOptions> Builder addApi(Api<O> aApi, O aOptions) {
            return addApi(aApi);
        }

        public Builder addScope(Scope aScope) {
            mScopes.add(aScope.toString());
            return this;
        }

        /** The client connects as soon as it is built (the activity is running) and stops with stopAutoManage. */
        public Builder enableAutoManage(FragmentActivity aActivity, int aClientId, OnConnectionFailedListener aListener) {
            // The activity and client id are ignored: the client connects once at build(), is not
            // tied to the activity's start and stop, and failures with a resolution only reach the
            // listener, whereas the library's auto-manage connects on start, disconnects on stop
            // and starts resolutions itself.
            mAutoManage = true;
            return addOnConnectionFailedListener(aListener);
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }
}
