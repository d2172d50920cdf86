/*
 * Chartboost runs as an analytics channel. The constructor reads the credentials, starts the SDK
 * and sets mStarted. Each lifecycle callback checks that flag before it calls Chartboost, and
 * every callback except onBackPressed also checks that its context is an Activity. Every log
 * overload ends in the two-argument log, which writes only the event name at debug level.
 */
package id.co.raltatec.android.analytics.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.common.NLog;

import java.util.List;

/**
 * Starts Chartboost with the app id and signature from ChartBoostConfig and passes it the host
 * activity's lifecycle, which that SDK needs. Chartboost takes no analytics events, so the log
 * calls are only written to the log.
 */
public class ChartBoostLogChannel extends BaseChannel {
    private static final String TAG = "ChartBoostLogChannel";

    /**
     * Set only after startWithAppId returns, so a failed credential read leaves every Chartboost
     * forward below turned off.
     */
    private boolean mStarted = false;

    /**
     * A missing app id or signature is logged and Chartboost is not started; the channel still
     * exists and then passes nothing on.
     */
    public ChartBoostLogChannel(Context context, Bundle initContext) {
        super(context, initContext);
        String appId;
        String appSignature;
        try {
            // An IllegalArgumentException from either read ends the constructor before the SDK is
            // started.
            appId = ChartBoostConfig.getInstance(context).getAppId();
            appSignature = ChartBoostConfig.getInstance(context).getAppSignature();
        } catch (IllegalArgumentException e) {
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            return;
        }
        Chartboost.startWithAppId(context, appId, appSignature);
        mStarted = true;
        // With a non-Activity context the SDK is still started, but onCreate is not called here.
        if (context instanceof Activity) {
            Chartboost.onCreate((Activity) context);
        }
        NLog.d(TAG, "ChartBoostLogChannel initialization successful");
    }

    /**
     * True only when the SDK was started and the context is an Activity, so the casts in the
     * callers cannot fail. An application context gives false, and nothing is called.
     */
    private boolean hasActivity(Context context) {
        return mStarted && context instanceof Activity;
    }

    @Override
    public void onStart(Context activity) {
        if (hasActivity(activity)) {
            Chartboost.onStart((Activity) activity);
        }
    }

    @Override
    public void onResume(Context activity) {
        if (hasActivity(activity)) {
            Chartboost.onResume((Activity) activity);
        }
    }

    @Override
    public void onPause(Context activity) {
        if (hasActivity(activity)) {
            Chartboost.onPause((Activity) activity);
        }
    }

    @Override
    public void onStop(Context activity) {
        if (hasActivity(activity)) {
            Chartboost.onStop((Activity) activity);
        }
    }

    @Override
    public void onDestroy(Context activity) {
        if (hasActivity(activity)) {
            Chartboost.onDestroy((Activity) activity);
        }
    }

    @Override
    public void onBackPressed(Context activity) {
        // onBackPressed takes no activity, so only the started flag is checked.
        if (mStarted) {
            Chartboost.onBackPressed();
        }
    }

    @Override
    public void log(Context context, String eventName) {
        NLog.d(TAG, "log - event: " + eventName + " (not passed on)");
    }

    @Override
    public void log(Context context, String eventName, Bundle eventParams) {
        // The parameter bundle is dropped. The same holds for the value and product list in the
        // overloads below.
        log(context, eventName);
    }

    @Override
    public void log(Context context, String eventName, Bundle eventParams, List<Bundle> products) {
        log(context, eventName);
    }

    @Override
    public void log(Context context, String eventName, double value) {
        log(context, eventName);
    }

    @Override
    public void log(Context context, String eventName, double value, Bundle eventParams) {
        log(context, eventName);
    }

    @Override
    public void log(Context context, String eventName, double value, Bundle eventParams, List<Bundle> products) {
        log(context, eventName);
    }
}
