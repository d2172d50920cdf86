/*
 * Forwards analytics calls to the MobileAppTracker SDK as bare named events. The constructor reads
 * the AD_ID and DEV_KEY entries from the configuration Bundle and initialises the tracker, and
 * activate records a session. Every log overload, with or without a Context, ends in a single
 * measureEvent call that carries only the event name.
 */
package id.co.raltatec.android.analytics.mat;

import android.content.Context;
import android.os.Bundle;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import id.co.raltatec.android.analytics.BaseChannel;

import java.util.List;

public class MATLogChannel extends BaseChannel {

    /**
     * Bundle keys for the two configuration values; a missing key makes Bundle.getString return
     * null, and that null goes straight into init.
     */
    private final String DEV_KEY = "id.co.raltatec.android.analytics.mat.DEV_KEY";
    private final String AD_ID = "id.co.raltatec.android.analytics.mat.AD_ID";
    private final String TAG = "MATLogChannel";
    private MobileAppTracker mMat = null;
    private String mDevKey;
    private String mAdId;
    private Context mAppContext = null;

    public MATLogChannel(Context context, Bundle configuration) {
        super(context, configuration);
        mAppContext = context;
        String devKey = configuration.getString(DEV_KEY);
        String adId = configuration.getString(AD_ID);
        // The adId value is passed before the devKey value, the reverse of the order in which they
        // are read.
        mMat = MobileAppTracker.init(context, adId, devKey);
    }

    @Override
    public void log(Context applicationContext, String event) {
        log(event);
    }

    @Override
    public void log(Context applicationContext, String event, Bundle parameters) {
        log(event, parameters);
    }

    /**
     * The items list is dropped here, and log(String, Bundle) does not send the parameters either.
     */
    @Override
    public void log(Context applicationContext, String event, Bundle parameters, List<Bundle> items) {
        log(event, parameters);
    }

    @Override
    public void log(Context applicationContext, String event, double valueToSum) {
        log(event, valueToSum);
    }

    @Override
    public void log(Context applicationContext,String event, double valueToSum, Bundle parameters) {
        log(event, valueToSum, parameters);
    }

    @Override
    public void log(Context applicationContext,String event, double valueToSum, Bundle parameters, List<Bundle> items) {
        log(event, valueToSum, parameters);
    }

    public void activate(Context context) {
        // Each activate call records one session with the tracker; deactivate does nothing, so
        // sessions are only started here.
        mMat.measureSession();
    }

    public void deactivate(Context context) {

    }

    public void log(String event) {
        mMat.measureEvent(new MATEvent(event));
    }

    /**
     * In this overload and the next two, parameters and valueToSum never reach the SDK; the
     * MATEvent is built from the event name alone.
     */
    public void log(String event, Bundle parameters) {
        mMat.measureEvent(new MATEvent(event));
    }

    public void log(String event, double valueToSum) {
        mMat.measureEvent(new MATEvent(event));
    }

    public void log(String event, double valueToSum, Bundle parameters){
        mMat.measureEvent(new MATEvent(event));
    }
}
