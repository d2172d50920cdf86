/*
 * Defines what an analytics channel must implement: activation and deactivation against the
 * application context with a millisecond timestamp held as a double, callbacks that mirror an
 * activity's lifecycle, push-notification opens, event logging and flushing.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public interface IChannel
{
    void activate(Context appContext, double timeStampMillis);
    void deactivate(Context appContext, double timeStampMillis);

    void onStart(Context currentActivity);
    void onResume(Context currentActivity);
    void onPause(Context currentActivity);
    void onStop(Context currentActivity);

    void onDestroy(Context currentActivity);

    void onBackPressed(Context currentActivity);

    void onSaveInstanceState(Context currentActivity, Bundle outState);
    void onRestoreInstanceState(Context currentActivity, Bundle savedInstanceState);

    void onNewIntent(Context currentActivity, Intent newIntent);

    void onPushNotificationOpen(Context currentActivity, Bundle payloadBundle, String action);

    /**
     * The log overloads range from a bare event name up to a summed value, a parameter Bundle and
     * a list of item Bundles. Whether an overload forwards to another is up to each
     * implementation.
     */
    void log(Context currentActivity, String eventName);
    void log(Context currentActivity, String eventName, Bundle parameters);
    void log(Context currentActivity, String eventType, Bundle parameters, List<Bundle> items);
    void log(Context currentActivity, String eventName, double valueToSum);
    void log(Context currentActivity, String eventType, double valueToSum, Bundle parameters);
    void log(Context currentActivity, String eventType, double valueToSum, Bundle parameters, List<Bundle> items);

    void flush();
}
