/*
 * Fetches and deletes GCM push tokens and routes incoming GCM messages, serving as the
 * PushManager.PushHandler implementation. For tokens, canUseInstanceID chooses between the
 * InstanceID API and the older GoogleCloudMessaging register and unregister calls. A fetched token
 * goes to PushManager.refreshToken. A failed fetch is logged as a push failure event, and a later
 * device registration call is scheduled. Payloads arriving on the main thread are passed to the
 * MoEPushWorker service, while payloads on other threads go straight to PushManager's message
 * listener.
 */
package com.moengage.push.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.internal.MoEController;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.PushManager;

public class PushHandlerImpl implements PushManager.PushHandler
{

    /**
     * Read once when the class loads, so debug logging here follows the setting at that moment.
     */
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();
    /**
     * Sender Id for the app
     */
    final private String SENDER_ID = "SENDER_ID";
    /**
     * Google Play Services 7.5.0
     */
    private static final long GOOGLE_PLAY_SERVICES_75 = 7500000;

    /**
     * Register For Gcm
     *
     * @see PushManager.PushHandler#registerForGCM(android.content.Context)
     */
    @Override
    public String registerForGCM(Context context)
    {
        // Delegates to registerForPushToken, so both names share one token flow and return value.
        return registerForPushToken(context);
    }

    /**
     * handles gcm payload
     *
     * @see PushManager.PushHandler#handleGCMPayload(android.content.Context, android.content.Intent)
     */
    @Override
    public void handleGCMPayload(Context context, Intent intent)
    {
        // Both GCM-named payload overloads only forward to the matching handlePushPayload
        // overload.
        handlePushPayload(context, intent);
    }

    /**
     * handles gcm payload
     *
     * @see PushManager.PushHandler#handleGCMPayload(android.content.Context, android.os.Bundle)
     */
    @Override
    public void handleGCMPayload(Context context, Bundle gcmBundle)
    {
        handlePushPayload(context, gcmBundle);
    }

    /**
     * Returns the new token, or null when no token was obtained because of an empty token, a
     * missing sender id or an exception.
     */
    @Override
    public String registerForPushToken(Context context)
    {
        final ConfigurationProvider configProvider = ConfigurationProvider.getInstance();
        // The registered flag is cleared before any token attempt, including attempts that later
        // fail or return null.
        configProvider.setDeviceRegistered(context,false);
        if (canUseInstanceID()) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : registerForGCM will use instance ID");
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                // Requests a token for the configured sender id with the "GCM" scope. An empty
                // result falls through to return null with no retry scheduled.
                final String token = instanceID.getToken(configProvider.getSenderIdIfAny(context),"GCM",null);
                if(!TextUtils.isEmpty(token))
                {
                    PushManager.getInstance(context).refreshToken(context, token);
                    return token;
                }
            } catch (Exception e) {
                // On any exception, the error message is recorded as a push failure event and
                // device registration is scheduled to run again.
                MoEHelper.getInstance(context).getDelegate().logPushFailureEvent(context, e.getMessage());
                MoEController.scheduleDeviceRegistrationCall(context);
                if (DEBUG)
                    Log.e(MoEHelper.TAG,"PushHandlerImpl : registerForGCM ",e);
            }
        }
        else
        {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : registerForGCM is not using instance ID");
            try {
                final String senderId = configProvider.getSenderIdIfAny(context);
                // Without a sender id the register call is skipped, and the method returns null
                // with no retry scheduled.
                if (!TextUtils.isEmpty(senderId)) {
                    GoogleCloudMessaging messaging = GoogleCloudMessaging
                            .getInstance(context);
                    // Sender Id's
                    String[] senderIds = {senderId};
                    // register takes an array of sender ids, and only the single configured id is
                    // passed.
                    String registrationId = messaging.register(senderIds);
                    PushManager.getInstance(context).refreshToken(context, registrationId);
                    return registrationId;
                }
            } catch (Exception e) {
                MoEHelper.getInstance(context).getDelegate().logPushFailureEvent(context, e.getMessage());
                MoEController.scheduleDeviceRegistrationCall(context);
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl:registerForGCM ", e);
            }
        }
        return null;
    }

    /**
     * The payload reaches the message listener only when this is called off the main thread. A
     * call on the main thread does nothing, just as a null bundle does.
     */
    @Override
    public void handlePushPayload(Context context, Bundle payloadBundle)
    {
        if(null == payloadBundle)
        {
            return;
        }
        if( Looper.myLooper() != Looper.getMainLooper())
        {
            PushManager.getInstance(context).getMessageListener().onMessagereceived(context, payloadBundle);
        }
    }

    @Override
    public void handlePushPayload(Context context, Intent intent)
    {
        if(null == intent)
        {
            return;
        }
        String action = intent.getAction();

        // Registration broadcasts carry the new token in the "registration_id" extra.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
        {
            final String registrationId = intent.getStringExtra("registration_id");
            // On the main thread the token is passed to MoEPushWorker as a service extra instead
            // of being refreshed inline.
            if( Looper.myLooper() == Looper.getMainLooper())
            {
                Intent gcmWorkerIntent = new Intent(context,MoEPushWorker.class);
                gcmWorkerIntent.putExtra("registration_id", registrationId);
                context.startService(gcmWorkerIntent);
            }
            else
            {
                PushManager.getInstance(context).refreshToken(context, registrationId);
            }
        }
        else
        {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging messaging = GoogleCloudMessaging.getInstance(context);
            String messageType = messaging.getMessageType(intent);

            // Only non-empty extras whose message type is "gcm" are handled. Other message types
            // and actions are ignored.
            if (null != extras && !extras.isEmpty() && "gcm".equals(messageType))
            {
                if( Looper.myLooper() == Looper.getMainLooper())
                {
                    // The same intent is redirected to MoEPushWorker and started as a wakeful
                    // service, which holds a wake lock that the library expects to be released
                    // through completeWakefulIntent.
                    ComponentName comp = new ComponentName(context.getPackageName(), MoEPushWorker.class.getName());
                    intent.setComponent(comp);
                    WakefulBroadcastReceiver.startWakefulService(context, (intent.setComponent(comp)));
                }
                else
                {
                    PushManager.getInstance(context).getMessageListener().onMessagereceived(context, extras);
                }
            }
        }
    }

    /**
     * A null senderId falls back to the configured sender id. Exceptions are only logged and never
     * rethrown.
     */
    @Override
    public void deleteGCMToken(Context context, String senderId) {
        final ConfigurationProvider configProvider = ConfigurationProvider.getInstance();
        if (canUseInstanceID()) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : delete token will use instance ID");
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                if(null == senderId)
                {
                    senderId = configProvider.getSenderIdIfAny(context);
                }
                // Deletes the token for the same "GCM" scope that registerForPushToken requests.
                instanceID.deleteToken(senderId,"GCM");
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG,"PushHandlerImpl : delete GCM Token ",e);
            }
        }
        else
        {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : delete token is not using instance ID");
            try {
                if(null == senderId)
                {
                    senderId = configProvider.getSenderIdIfAny(context);
                }
                GoogleCloudMessaging messaging = GoogleCloudMessaging
                        .getInstance(context);
                // The older path unregisters the whole app rather than one sender, and then clears
                // the stored GCM token.
                messaging.unregister();
                configProvider.setGCMToken(context, null);
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl:unregister() for GCM ", e);
            }
        }
    }

    /**
     * Compares the Play Services client library version code constant against the 7.5.0 threshold.
     * Being static, it needs no instance.
     */
    public static boolean canUseInstanceID() {
        return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= GOOGLE_PLAY_SERVICES_75;
    }
}
