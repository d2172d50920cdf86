// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer, a vendor AAR; no plain jar is served):
// the AppsFlyerLib singleton with the members AppsFlyerLogChannel calls. It keeps what it is given
// (dev key, GCM project, currency, customer id, hashed emails, app id, device ids) and records every
// call in memory and in logcat. In-app events are tracked only after startTracking gave a dev key,
// as the real SDK drops them before that. Nothing is sent anywhere.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    /** Each recorded call: element 0 is the member's name, the rest are the arguments it kept. */
    private final List<Object[]> mCalls = new CopyOnWriteArrayList<Object[]>();

    private String mDevKey;
    private String mGcmProjectId;
    private String mCurrencyCode;
    private String mCustomerUserId;
    private List<String> mUserEmails = new ArrayList<String>();
    private String mAppId;
    private String mImei;
    private String mAndroidId;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    private void record(Object... aCall) {
        mCalls.add(aCall);
        Log.d(TAG, Arrays.deepToString(aCall));
    }

    /** The calls this SDK was given, oldest first (a live list). */
    public List<Object[]> getRecordedCalls() {
        return mCalls;
    }

    public void startTracking(Application aApplication, String aDevKey) {
        if (aApplication == null || aDevKey == null || aDevKey.isEmpty()) {
            Log.e(TAG, "startTracking: an application and a dev key are needed");
            return;
        }
        mDevKey = aDevKey;
        record("startTracking", aApplication.getPackageName(), aDevKey);
    }

    public void setGCMProjectID(String aProjectId) {
        mGcmProjectId = aProjectId;
        record("setGCMProjectID", aProjectId);
    }

    public void setCurrencyCode(String aCurrencyCode) {
        mCurrencyCode = aCurrencyCode;
        record("setCurrencyCode", aCurrencyCode);
    }

    public void setCustomerUserId(String aUserId) {
        mCustomerUserId = aUserId;
        record("setCustomerUserId", aUserId);
    }

    /** Keeps each email hashed with the given crypt type (lower-case hex), as the SDK sends them. */
    public void setUserEmails(AppsFlyerProperties.EmailsCryptType aCryptType, String... aEmails) {
        List<String> emails = new ArrayList<String>();
        for (String email : aEmails) {
            emails.add(hash(aCryptType, email));
        }
        mUserEmails = emails;
        record("setUserEmails", aCryptType, emails);
    }

    private static String hash(AppsFlyerProperties.EmailsCryptType aCryptType, String aValue) {
        if (aValue == null || aCryptType == null || aCryptType.getAlgorithm() == null) {
            return aValue;
        }
        try {
            byte[] digest = MessageDigest.getInstance(aCryptType.getAlgorithm()).digest(aValue.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "hash: " + e);
            return aValue;
        }
    }

    public void setAppId(String aAppId) {
        mAppId = aAppId;
        record("setAppId", aAppId);
    }

    public void setImeiData(String aImei) {
        mImei = aImei;
        record("setImeiData", aImei);
    }

    public void setAndroidIdData(String aAndroidId) {
        mAndroidId = aAndroidId;
        record("setAndroidIdData", aAndroidId);
    }

    /**
     * Records the event with a copy of its values and the customer id and currency in force.
     * Before startTracking there is no dev key, and the event is dropped.
     */
    public void trackEvent(Context aContext, String aEventName, Map<String, Object> aEventValues) {
        if (mDevKey == null) {
            Log.w(TAG, "trackEvent " + aEventName + " dropped: tracking was not started with a dev key");
            return;
        }
        Map<String, Object> values = aEventValues == null ? new HashMap<String, Object>() : new HashMap<String, Object>(aEventValues);
        record("trackEvent", aEventName, values, mCustomerUserId, mCurrencyCode);
    }
}
