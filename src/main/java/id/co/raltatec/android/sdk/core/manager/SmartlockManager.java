/*
 * Wraps the Google Play services Credentials API so an activity can save, delete and fetch a
 * username and password credential, reporting every outcome to a SmartlockManagerListener with a
 * TError code. Each public operation first checks that Play services is recent enough and that the
 * context is a FragmentActivity. It then records itself as the pending task with its arguments and
 * asks initApiClient for a connected client; if a connect had to start, onConnected replays the
 * task. Save and retrieve may open a system dialog, whose outcome comes back only when the host
 * activity forwards onActivityResult here. All this state lives on one shared instance handed out
 * by getInstance.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;

public class SmartlockManager implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    //<editor-fold desc="Private Variables">

    private final static String KTag = "SmartlockManager";

    /**
     * Built on the first initApiClient call and then kept, so it stays bound by auto-manage to
     * whichever activity was in mContext at that time, even after later getInstance calls.
     */
    private GoogleApiClient mCredentialsApiClient;
    /**
     * Request code of the last retrieve; onConnected replays it, and onActivityResult reports it
     * back for the picker's result.
     */
    private int mRetrievedRequestCode;
    /**
     * Credential of the last store or delete, whether built from fields or passed in ready.
     * onConnected replays it, and onActivityResult reports it when a save dialog succeeds.
     */
    private Credential mTempCredential;
    private Context mContext;
    /**
     * Receives every result; each getInstance call replaces it, so only the most recent caller's
     * listener is notified.
     */
    private SmartlockManagerListener mListener;
    private static SmartlockManager mInstance;
    /**
     * When true, a failed retrieve reports KErrNotFound instead of opening the account picker.
     */
    private boolean mRetrieveLastAccountOnly = false;

    public enum SmartLockTask {
        RETRIEVE,
        STORE,
        DELETE
    }

    /**
     * Operation waiting for the client to connect, cleared once it runs on a connected client. The
     * connection callbacks use it to pick which listener method gets the result.
     */
    private SmartLockTask mSmartLockTask;
    //</editor-fold>

    //<editor-fold desc="Some methods that should be called by activity to make this manager work properly">

    private SmartlockManager() {
    }

    /**
     * Creates the single instance lazily and overwrites its context and listener on every call.
     * The context passed last is the one cast to FragmentActivity and Activity and used to start
     * dialogs.
     */
    public static SmartlockManager getInstance(Context aContext, SmartlockManagerListener aListener) {
        if (mInstance == null) {
            mInstance = new SmartlockManager();
        }
        mInstance.mContext = aContext;
        mInstance.mListener = aListener;
        return mInstance;
    }

    /**
     * Returns true only when the client is already connected. A false return means a connect was
     * started, and onConnected then reruns the pending task, so callers set mSmartLockTask before
     * calling this. A true return clears the pending task, as the caller runs it at once.
     */
    public boolean initApiClient() {
        if (mCredentialsApiClient == null) {
            // enableAutoManage casts mContext to FragmentActivity, which is why
            // isSmartLockAvailable insists on that type; this object is both the connection and
            // the failure listener.
            mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .enableAutoManage((FragmentActivity) mContext, 0, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }
        //if not connected, then connect.
        // after onConnected(), the pending task is run again from this flow.
        if (!mCredentialsApiClient.isConnected()) {
            NLog.d(KTag, "connecting");
            mCredentialsApiClient.connect();

            return false;
        }
        mSmartLockTask = null;
        return true;
    }


    private void stopAutoManage() {
        NLog.d(KTag, "stopAutoManage()");
        if (mCredentialsApiClient != null) {
            if (mCredentialsApiClient.isConnected()) {
                NLog.d(KTag, "stopAutoManage() called");

                mCredentialsApiClient.stopAutoManage((FragmentActivity) mContext);
                mCredentialsApiClient = null;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Implementation of GoogleApiClient and Callbacks">
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        NLog.d(KTag, "onConnectionFailed: getErrorCode: " + connectionResult.getErrorCode());
        NLog.d(KTag, "onConnectionFailed: getErrorMessage: " + connectionResult.getErrorMessage());

        // The listener method chosen matches the task that started the connect; with no pending
        // task the failure goes unreported.
        if (mSmartLockTask == SmartLockTask.RETRIEVE) {
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        } else if (mSmartLockTask == SmartLockTask.DELETE) {
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        } else if (mSmartLockTask == SmartLockTask.STORE) {
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Replays the pending task with the arguments saved by its last call. Delete and store
        // replay mTempCredential, the credential of their last call.
        if (mSmartLockTask == SmartLockTask.RETRIEVE) {
            // Each replayed call reaches initApiClient again, which now finds the client
            // connected, clears the task and lets the call go on to the API request.
            retrieveSmartlockCredentials(mRetrieveLastAccountOnly, mRetrievedRequestCode);
        } else if (mSmartLockTask == SmartLockTask.DELETE) {
            deleteSmartLockCredential(mTempCredential);
        } else if (mSmartLockTask == SmartLockTask.STORE) {
            storeSmartlockCredential(mTempCredential);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        NLog.d(KTag, "onConnectionSuspended()");
        // Uses the same mapping as onConnectionFailed: a suspended connection fails the pending
        // task with KErrCouldNotConnect.
        if (mSmartLockTask == SmartLockTask.RETRIEVE) {
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        } else if (mSmartLockTask == SmartLockTask.DELETE) {
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        } else if (mSmartLockTask == SmartLockTask.STORE) {
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }
    }

    private boolean isSmartLockAvailable() {
        // SmartLock needs a minimum Google Play services version and a FragmentActivity context.
        long smartLockVersion = 8298000;
        // Stays 0 when the Play services package is not installed, which is below the threshold,
        // so the method returns false.
        long playServiceVersion = 0;
        try {
            playServiceVersion = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both conditions must hold. For example, a version at or above the threshold still fails
        // if the context is a plain Activity rather than a FragmentActivity.
        if (playServiceVersion >= smartLockVersion && mContext instanceof FragmentActivity) {
            NLog.d(KTag, "Smart lock available");
            return true;
        } else {
            NLog.d(KTag, "Smart lock not available");
            return false;
        }
    }

    public void deleteSmartLockCredential(String id, String password, String accountType, Uri profilePictureUri) {
        // A null or empty id or password fails at once with KErrNotReady, before the availability
        // check.
        if (id == null || password == null || id.length() == 0 || password.length() == 0) {
            mListener.onCredentialDeleted(TError.KErrNotReady, null);
            return;
        }

        if (!isSmartLockAvailable()) {
            mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
            return;
        }

        // The id doubles as the display name here, unlike store, where the name is a separate
        // argument.
        Credential.Builder credentialBuilder = new Credential.Builder(id)
                .setName(id)
                .setPassword(password);
        if (accountType != null) {
            credentialBuilder.setAccountType(accountType);
        }
        if (profilePictureUri != null) {
            credentialBuilder.setProfilePictureUri(profilePictureUri);
        }

        // Saved so that a replay in onConnected deletes this same credential.
        mTempCredential = credentialBuilder.build();

        deleteSmartLockCredential(mTempCredential);
    }

    private void deleteSmartLockCredential(final Credential aCredentials) {
        // Checked again because onConnected calls this overload directly.
        if (!isSmartLockAvailable()) {
            mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
            return;
        }

        //First, prepare the task
        mSmartLockTask = SmartLockTask.DELETE;

        // The task is set before this call, since a false return defers the delete to onConnected.
        if (!initApiClient()) {
            //it will init and will continue automatically to delete after connected
            // about CredentialApiClient
            return;
        }


        // Checked only once the client is ready, so when a connect was needed this KErrNotFound
        // comes from the replay.
        if (aCredentials == null) {
            NLog.d(KTag, "nothing to delete");
            mListener.onCredentialDeleted(TError.KErrNotFound, aCredentials);
            return;
        }

        Auth.CredentialsApi.delete(mCredentialsApiClient, aCredentials).setResultCallback(
                new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        Status status = result.getStatus();
                        // Both outcomes pass back the credential that was asked to be deleted.
                        if (status.isSuccess()) {
                            NLog.d(KTag, "delete the requested credentials success");
                            mListener.onCredentialDeleted(TError.KErrNone, aCredentials);
                        } else {
                            NLog.d(KTag, "delete the requested credentials failed");
                            mListener.onCredentialDeleted(TError.KErrGeneral, aCredentials);
                        }
                    }
                }
        );

    }

    public void storeSmartlockCredential(String id, String name, String password){
        // Same as the full overload, with no account type and no profile picture.
        storeSmartlockCredential(id, name, password, null, null);
    }

    public void storeSmartlockCredential(String id, String name, String password, String accountType, Uri profilePictureUri) {
        // A null id falls back to the name. For example, id null and name "user1" build a
        // credential whose id is "user1".
        if(id == null) {
            id = name;
        }

        // Validation looks at the name and password, not the id, after the fallback above.
        if (name == null || password == null || name.length() == 0 || password.length() == 0) {
            mListener.onCredentialStored(TError.KErrNotReady, null);
            return;
        }

        if (!isSmartLockAvailable()) {
            mListener.onCredentialStored(TError.KErrAccessDenied, null);
            return;
        }

        Credential.Builder credentialBuilder = new Credential.Builder(id)
                .setName(name)
                .setPassword(password);
        if (accountType != null) {
            credentialBuilder.setAccountType(accountType);
        }
        if (profilePictureUri != null) {
            credentialBuilder.setProfilePictureUri(profilePictureUri);
        }

        mTempCredential = credentialBuilder.build();

        storeSmartlockCredential(mTempCredential);
    }

    /**
     * Store username and password to SmartLock
     */
    public void storeSmartlockCredential(final Credential aCredential) {
        // Callers can reach this directly with a ready Credential, so the availability check
        // repeats here.
        if (!isSmartLockAvailable()) {
            mListener.onCredentialStored(TError.KErrAccessDenied, null);
            return;
        }

        NLog.d(KTag, "do save smartlock");

        mSmartLockTask = SmartLockTask.STORE;
        // Kept for the onConnected replay and for reporting a successful save dialog in
        // onActivityResult.
        mTempCredential = aCredential;

        if (!initApiClient()) {
            //it will init and will continue automatically to save after connected
            // about CredentialApiClient
            return;
        }

        Auth.CredentialsApi.save(mCredentialsApiClient, aCredential).setResultCallback(
                new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        NLog.d(KTag, "Auth.CredentialsApi.save: onResult");
                        Status status = result.getStatus();
                        if (status.isSuccess()) {
                            NLog.d(KTag, "Auth.CredentialsApi.save: onResult Success");
                            mListener.onCredentialStored(TError.KErrNone, aCredential);
                        } else {
                            NLog.d(KTag, "Auth.CredentialsApi.save: onResult Not Success");
                            // Try to resolve the save request.
                            if (status.hasResolution()) {
                                try {
                                    NLog.d(KTag, "status.hasResolution()");
                                    // mContext must be an Activity to start the dialog and receive
                                    // its result.
                                    status.startResolutionForResult((Activity) mContext, Constants.KMgSmartlockStoreRequestCode);
                                } catch (IntentSender.SendIntentException e) {
                                    NLog.e(KTag, "STATUS: Failed to send resolution.", e);
                                    mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                                }
                            } else {
                                mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                            }
                        }
                    }
                });
    }

    /**
     * This method retrieves a credential from SmartLock
     */
    public void retrieveSmartlockCredentials(final boolean aLastAccountOnly,
                                             final int aRequestCode) {

        if (!isSmartLockAvailable()) {
            mListener.onCredentialRetrieved(TError.KErrAccessDenied, null, aRequestCode);
            return;
        }

        // Flag and code are saved before connecting, so onConnected can replay this call with the
        // same arguments.
        mRetrieveLastAccountOnly = aLastAccountOnly;
        mRetrievedRequestCode = aRequestCode;
        //First, prepare the task
        mSmartLockTask = SmartLockTask.RETRIEVE;

        // 19 and 18 only change the log line here. Any picker below starts under 19, whose result
        // onActivityResult reports with this code.
        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            NLog.d(KTag, "retrieve SmartLock Credentials");
        } else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            NLog.d(KTag, "retrieve for storing SmartLock Credentials");
        }
        if (!initApiClient()) {
            //it will init and will continue automatically to retrieve after connected
            // about CredentialApiClient
            return;
        }

        //Build parameter and request
        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        Auth.CredentialsApi.request(mCredentialsApiClient, credentialRequest).setResultCallback(
                new ResultCallback<CredentialRequestResult>() {
                    @Override
                    public void onResult(CredentialRequestResult credentialRequestResult) {
                        if (credentialRequestResult.getStatus().isSuccess()) {
                            // Read the credential without any user interaction.

                            NLog.d(KTag, "retrieve Old SmartLock Credentials success");
                            mListener.onCredentialRetrieved(
                                    TError.KErrNone,
                                    credentialRequestResult.getCredential(),
                                    aRequestCode);

                        } else {
                            // With aLastAccountOnly true, any failure skips the picker and falls
                            // through to KErrNotFound.
                            if (!aLastAccountOnly) {
                                NLog.d(KTag, "doLoginSmartlock is not success");
                                Status status = credentialRequestResult.getStatus();
                                // Only RESOLUTION_REQUIRED opens the picker; any other failing
                                // status is logged and falls through to KErrNotFound.
                                if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                    // Prompt the user to choose a saved credential.
                                    NLog.d(KTag, "need resolution");
                                    try {
                                        status.startResolutionForResult((Activity) mContext, Constants.KMgSmartlockRetrieveRequestCode);
                                        // Returning here stops the KErrNotFound report below from
                                        // firing while the picker is open; the choice arrives
                                        // later in onActivityResult.
                                        return;
                                    } catch (IntentSender.SendIntentException e) {
                                        NLog.e(KTag, "STATUS: Failed to send resolution." + e);
                                        mListener.onCredentialRetrieved(
                                                TError.KErrNotFound,
                                                null,
                                                aRequestCode);
                                        return;
                                    }
                                } else {
                                    NLog.e(KTag, "STATUS: Unsuccessful credential request.");
                                }
                            }
                            NLog.d(KTag, "retrieve Old SmartLock Credentials failed");
                            mListener.onCredentialRetrieved(
                                    TError.KErrNotFound,
                                    null,
                                    aRequestCode);
                        }
                    }
                });
    }

    /**
     * Call this in {@code Activity#onActivityResult(int, int, Intent)}.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(KTag, "onActivityResult Called");

        // Code 18 is the save's resolution and 19 the picker's. On success 18 reports
        // mTempCredential.
        if (requestCode == Constants.KMgSmartlockStoreRequestCode) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Success");
                // The result Intent is not read on this path; the credential reported is the one
                // last given to a store call.
                mListener.onCredentialStored(
                        TError.KErrNone,
                        mTempCredential);
            } else {
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Abort");
                mListener.onCredentialStored(TError.KErrGeneral, null);
            }
        } else if (requestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // The chosen credential comes back in the result Intent under
                // Credential.EXTRA_KEY.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                // Reports the code saved by retrieveSmartlockCredentials, not requestCode, so the
                // caller sees the value it passed in.
                mListener.onCredentialRetrieved(
                        TError.KErrNone,
                        credential,
                        mRetrievedRequestCode);
            } else {
                mListener.onCredentialRetrieved(
                        TError.KErrNotFound,
                        null,
                        mRetrievedRequestCode);
            }
        } else {
            // Other request codes are ignored, so the activity may forward every result here.
            return;
        }
    }
//</editor-fold>
}
