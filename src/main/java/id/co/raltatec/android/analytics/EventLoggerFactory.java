/*
 * Builds an analytics EventLogger whose channels are picked by a bit mask. newLogger reads the
 * app's manifest meta-data once. It then tests each channel flag in a fixed order, Facebook first
 * and Amplitude last, and builds each matching channel from the app context and that bundle. Each
 * channel is added under its own flag, and failures are caught per channel, so one backend that
 * cannot start does not stop the rest. The caller gets the logger back with whatever channels were
 * added, possibly none.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

import id.co.raltatec.android.analytics.amplitude.AmplitudeLogChannel;
import id.co.raltatec.android.analytics.appsflyer.AppsFlyerLogChannel;
import id.co.raltatec.android.analytics.chartboost.ChartBoostLogChannel;
import id.co.raltatec.android.analytics.facebook.FacebookLogChannel;
import id.co.raltatec.android.analytics.firebase.FirebaseLogChannel;
import id.co.raltatec.android.analytics.flurry.FlurryAnalyticsLogChannel;
import id.co.raltatec.android.analytics.google.GAnalyticsLogChannel;
import id.co.raltatec.android.analytics.mainspring.MainspringLogChannel;
import id.co.raltatec.android.analytics.mat.MATLogChannel;
import id.co.raltatec.android.analytics.moengage.MoEAnalyticsLogChannel;
import id.co.raltatec.android.analytics.talkingdata.TalkingDataLogChannel;
import id.co.raltatec.android.analytics.valuepotion.ValuePotionLogChannel;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Builds an EventLogger and registers one channel for each bit set in a channel mask.
 */
public class EventLoggerFactory
{
    /**
     * One tag for every debug and error message this factory writes, so all channel setup output
     * can be filtered together.
     */
    private static final String TAG = "EventLoggerFactory";

    /**
     * Each channel owns one bit, so masks combine with OR. For example, FACEBOOK | FIREBASE is 1 |
     * 2048 = 2049. A new channel needs a bit not yet used and its own block in newLogger.
     */
    public static final int EVENT_LOG_CHANNEL_NONE              = 0;
    /**
     * Bit 0. Flags must stay distinct powers of two so that each single-bit test in newLogger
     * picks out exactly one channel.
     */
    public static final int EVENT_LOG_CHANNEL_FACEBOOK          = 1 << 0;
    public static final int EVENT_LOG_CHANNEL_APPSFLYER         = 1 << 1;
    public static final int EVENT_LOG_CHANNEL_MAINSPRING        = 1 << 2;
    public static final int EVENT_LOG_CHANNEL_GOOGLE            = 1 << 3;
    public static final int EVENT_LOG_CHANNEL_FLURRY            = 1 << 4;
    public static final int EVENT_LOG_CHANNEL_MAT               = 1 << 5;
    public static final int EVENT_LOG_CHANNEL_PARTY             = 1 << 6;
    public static final int EVENT_LOG_CHANNEL_VALUEPOTION       = 1 << 7;
    public static final int EVENT_LOG_CHANNEL_MOENGAGE          = 1 << 8;
    public static final int EVENT_LOG_CHANNEL_TALKING_DATA      = 1 << 9;
    public static final int EVENT_LOG_CHANNEL_CHARTBOOST        = 1 << 10;
    public static final int EVENT_LOG_CHANNEL_FIREBASE          = 1 << 11;
    /**
     * This is the highest flag in use, 4096. The thirteen flags from 1 to 4096 sum to 8191.
     */
    public static final int EVENT_LOG_CHANNEL_AMPLITUDE         = 1 << 12;
    /**
     * Sets bits 0 through 30, so it covers every flag above while staying a positive int.
     */
    public static final int EVENT_LOG_CHANNEL_ALL               = 0x7FFFFFFF;

    /**
     * Creates a bare logger with no channels. Each call makes a new instance, and nothing is
     * cached here.
     */
    public static EventLogger newLogger(Context appContext)
    {
        return new EventLogger(appContext);
    }

    /**
     * Each requested channel is built and added inside its own try block. A constructor that
     * throws drops only that channel, and the remaining channels are still tried. A mask of 0
     * matches no block and returns the logger from the one-argument overload as is.
     */
    public static EventLogger newLogger(Context appContext, int channels)
    {
        // Starts from a fresh, empty logger, so the channels added below belong only to the logger
        // this call returns.
        EventLogger logger = newLogger(appContext);

        // Every channel constructor below receives the game's meta-data bundle.
        Bundle initContext = ManifestReader.getMetaData(appContext);

        // Only Exception is caught. An Error thrown while building a channel still leaves this
        // method, and no later channel is added.
        try {
            // For a single-bit flag, masking and comparing to the flag is the same as testing that
            // the bit is nonzero. With channels = 2049, 2049 & 1 = 1, so Facebook is added, while
            // 2049 & 2 = 0 skips AppsFlyer in the next block.
            if ((channels & EVENT_LOG_CHANNEL_FACEBOOK) == EVENT_LOG_CHANNEL_FACEBOOK) {
                NLog.d(TAG, "Initializing Facebook log channel...");
                // The channel is constructed before addChannel runs. A constructor that throws
                // therefore leaves the logger without that flag rather than holding a half-built
                // entry.
                logger.addChannel(EVENT_LOG_CHANNEL_FACEBOOK, new FacebookLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            // The exception is logged and swallowed, and execution falls through to the next
            // channel's check.
            NLog.e(TAG, "Failed to initialize Facebook log channel.", e);
        }

        // Every block from here on repeats the same steps: test the flag, log, build the channel
        // with the shared meta-data bundle, then add it under that flag.
        try {
            if ((channels & EVENT_LOG_CHANNEL_APPSFLYER) == EVENT_LOG_CHANNEL_APPSFLYER) {
                NLog.d(TAG, "Initializing AppsFlyer log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_APPSFLYER, new AppsFlyerLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            // As with Facebook, a failure here is only logged, and the Mainspring check below
            // still runs.
            NLog.e(TAG, "Failed to initialize AppsFlyer log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_MAINSPRING) == EVENT_LOG_CHANNEL_MAINSPRING) {
                NLog.d(TAG, "Initializing Mainspring log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_MAINSPRING, new MainspringLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize Mainspring log channel.", e);
        }


        try {
            if ((channels & EVENT_LOG_CHANNEL_GOOGLE) == EVENT_LOG_CHANNEL_GOOGLE) {
                NLog.d(TAG, "Initializing GoogleAnalytics log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_GOOGLE, new GAnalyticsLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize GoogleAnalytics log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_FLURRY) == EVENT_LOG_CHANNEL_FLURRY) {
                NLog.d(TAG, "Initializing Flurry log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_FLURRY, new FlurryAnalyticsLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize Flurry log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_MAT) == EVENT_LOG_CHANNEL_MAT) {
                NLog.d(TAG, "Initializing MAT log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_MAT, new MATLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize MAT log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_VALUEPOTION) == EVENT_LOG_CHANNEL_VALUEPOTION) {
                NLog.d(TAG, "Initializing ValuePotion log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_VALUEPOTION, new ValuePotionLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize ValuePotion log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_MOENGAGE) == EVENT_LOG_CHANNEL_MOENGAGE) {
                NLog.d(TAG, "Initializing MoEngage log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_MOENGAGE, new MoEAnalyticsLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize MoEngage log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_TALKING_DATA) == EVENT_LOG_CHANNEL_TALKING_DATA) {
                NLog.d(TAG, "Initializing TalkingData log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_TALKING_DATA, new TalkingDataLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize TalkingData log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_CHARTBOOST) == EVENT_LOG_CHANNEL_CHARTBOOST) {
                NLog.d(TAG, "Initializing ChartBoost log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_CHARTBOOST, new ChartBoostLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize ChartBoost log channel.", e);
        }

        try {
            if ((channels & EVENT_LOG_CHANNEL_FIREBASE) == EVENT_LOG_CHANNEL_FIREBASE) {
                NLog.d(TAG, "Initializing Firebase log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_FIREBASE, new FirebaseLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            NLog.e(TAG, "Failed to initialize Firebase log channel.", e);
        }

        try {
            // With EVENT_LOG_CHANNEL_ALL, 0x7FFFFFFF & 4096 = 4096, so this block and every block
            // above it match. Bits above 4096 in the mask reach no block and are ignored.
            if ((channels & EVENT_LOG_CHANNEL_AMPLITUDE) == EVENT_LOG_CHANNEL_AMPLITUDE) {
                NLog.d(TAG, "Initializing Amplitude log channel...");
                logger.addChannel(EVENT_LOG_CHANNEL_AMPLITUDE, new AmplitudeLogChannel(appContext, initContext));
            }
        }
        catch (Exception e) {
            // This is the last catch. After it no further channel is tried, and only the summary
            // count below is logged.
            NLog.e(TAG, "Failed to initialize Amplitude log channel.", e);
        }

        // The count covers only channels whose constructor returned and that were added. A channel
        // that failed shows up only in the error logged above.
        NLog.d(TAG, String.format("Initialized %d log channels.", logger.getNumChannels()));
        // The logger is returned even if every requested channel failed to build, in which case it
        // holds no channels.
        return logger;
    }
}
