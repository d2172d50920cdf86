// Stand-in for the Facebook SDK 4.x (com.facebook.GraphRequest): a POST to "<path>" (e.g. "feed") is
// kept in memory as an object of the token's user and answered with its new id "<userId>_<n>";
// a missing or expired token is answered with an OAuth error. No network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the request on the main looper with no network, whereas the SDK's executeAsync runs it on a
 * background task and returns that task.
 */
public class GraphRequest {
    private static final String TAG = "GraphRequest";
    private static final List<Bundle> sPosted = new ArrayList<>();

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken aAccessToken, String aGraphPath, Bundle aParameters, HttpMethod aHttpMethod,
                        Callback aCallback) {
        mAccessToken = aAccessToken;
        mGraphPath = aGraphPath;
        mParameters = aParameters == null ? new Bundle() : aParameters;
        mHttpMethod = aHttpMethod;
        mCallback = aCallback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (mAccessToken == null || mAccessToken.isExpired()) {
            return new GraphResponse(null, "OAuthException: An active access token must be used");
        }
        Bundle object = new Bundle(mParameters);
        object.putString("path", mAccessToken.getUserId() + "/" + mGraphPath);
        String id;
        synchronized (sPosted) {
            sPosted.add(object);
            // Unlike Graph API post ids, n is just the running count of all users' posts, starting
            // at 1.
            id = mAccessToken.getUserId() + "_" + sPosted.size();
        }
        Log.d(TAG, mHttpMethod + " " + object.getString("path") + " -> " + id);
        try {
            return new GraphResponse(new JSONObject().put("id", id), null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
    }
}
