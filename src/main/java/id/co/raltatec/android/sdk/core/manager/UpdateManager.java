/*
 * Asks the server whether a newer client build exists and, if one does, shows a confirm dialog
 * that opens the update link. checkForUpdateL sends the request through the shared request
 * factory, whose callback hands the status and body to OnComplete. OnComplete validates and parses
 * the body, maps the server's error number to a TError, and for a valid update picks a required or
 * optional message. Failures reach the listener at once, but a successful check is reported only
 * after the user answers the dialog.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateCheckResponse;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;

import java.nio.channels.NotYetBoundException;

/**
 * This class is responsible for client Update Check
 */

public class UpdateManager {
    private static final String KTag = "UpdateManager";

    private Context mContext;
    private UpdateManagerListener mUpdateListener;

    public UpdateManager(Context aContext, UpdateManagerListener aUpdateListener) {
        mContext = aContext;
        mUpdateListener = aUpdateListener;
    }


    public void checkForUpdateL() {
        NLog.d(KTag, "checkForUpdateL - start");

        // The listener must be set before any network call; a null one throws NotYetBoundException
        // and no request is sent.
        if (mUpdateListener == null) {
            NLog.d(KTag, "checkForUpdateL - mUpdateListener is null");
            throw new NotYetBoundException();
        }

        NLog.d(KTag, "checkForUpdateL - sending request");
        //sending request
        MgSdkOkHttp3RequestFactory.getInstance(mContext)
                .postClientUpdateCheckRequestPckg(new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] bytes) {
                        // Forwards the raw status code and body unchanged.
                        UpdateManager.this.OnComplete(aStatusCode, bytes);
                    }
                });
    }

    public void OnComplete(int aStatusCode, byte[] bytes) {
        NLog.d(KTag, "OnComplete - start");
        //check HttpStatus
        String errorMessage = SdkUtils.validateResponse(mContext, aStatusCode, bytes);
        // Any non-null message means the HTTP status or body failed validation. The text itself is
        // dropped and KErrBadDescriptor is reported.
        if (errorMessage != null) {
            mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);
            return;
        }

        NLog.d(KTag, "Parsing the message");
        //Parse Response
        ClientUpdateCheckResponse cucResponse = MgSdkResponseParser
                .ToResponse(bytes, ClientUpdateCheckResponse.class);
        // A body that does not parse into the response type also counts as KErrBadDescriptor.
        if (cucResponse == null) {
            mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);
            return;
        }

        NLog.d(KTag, "Getting the error");
        //check error
        int iError = cucResponse.getError();
        // Three server codes pass through as the same TError, and any other code besides KErrNone
        // becomes KErrGeneral. For example, a code equal to KErrNotFound's number is reported as
        // KErrNotFound.
        if (iError != TError.KErrNone.Number()) {
            if (iError == TError.KErrNotFound.Number()) {
                mUpdateListener.onUpdateInformationReceived(
                        TError.KErrNotFound,
                        null);
            } else if (iError == TError.KErrUnknown.Number()) {
                mUpdateListener.onUpdateInformationReceived(
                        TError.KErrUnknown,
                        null);
            } else if (iError == TError.KErrAlreadyExists.Number()) {
                mUpdateListener.onUpdateInformationReceived(
                        TError.KErrAlreadyExists,
                        null);
            } else {
                mUpdateListener.onUpdateInformationReceived(
                        TError.KErrGeneral,
                        null);
            }
            return;
        }
        NLog.d(KTag, "OnComplete - error: " + cucResponse.getError());
        NLog.d(KTag, "OnComplete - message: " + cucResponse.getMessage());

        final SUpdateInformation info = cucResponse.getInfo();
        // A successful response without update information is reported as KErrCorrupt.
        if (info == null) {
            mUpdateListener.onUpdateInformationReceived(TError.KErrCorrupt, null);
            return;
        }

        //required?
        String updateMessage = (info.isRequired()) ?
                mContext.getString(SdkUtils.msgUpdateRequired) :
                mContext.getString(SdkUtils.msgUpdateAvailable);

        ConfirmDialogFragment confirmDialog =
                ConfirmDialogFragment.newInstance(mContext,
                        updateMessage);
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {
                // The server's update URL is opened by whatever app handles ACTION_VIEW, and only
                // then is success reported with the info.
                Intent intobj = new Intent(Intent.ACTION_VIEW);
                intobj.setData(Uri.parse(info.getUrl()));
                mContext.startActivity(intobj);
                mUpdateListener.onUpdateInformationReceived(TError.KErrNone, info);
            }

            @Override
            public void onCancel() {
                // Cancel reports KErrCancel but still passes the info, so the caller can tell
                // whether the update was required.
                mUpdateListener.onUpdateInformationReceived(TError.KErrCancel, info);
            }
        });

        // mContext must be an Activity here, to supply the fragment manager for the dialog.
        Activity activity = (Activity) mContext;
        confirmDialog.showDialog(activity.getFragmentManager());
    }
}
