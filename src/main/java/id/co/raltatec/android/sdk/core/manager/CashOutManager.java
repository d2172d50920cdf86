/*
 * Runs the cash-out flow: it checks for a token and a selected server, sends guests to credential
 * verification, and shows a dialog for dialing code and phone number. From that dialog it fetches
 * the phone's operators and finally posts the cash-out request. Each reply returns to OnComplete
 * with a task index, which hides the loading dialog, validates the reply and hands it to a
 * handler. The operator handler reopens the dialog, and because one is already open it refreshes
 * that dialog with the operator list instead of creating another. The shared instance's activity
 * and listener are replaced on every public call, so replies go to the most recent caller.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.DialingCodeListResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.OperatorListResponse;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CashOutManager
{
    private static final String KTag = "CashOutManager";

    /**
     * Task indexes that OnComplete switches on; KHttpTaskIndexCheckCashOutRate has no case there.
     */
    private static final int KHttpTaskIndexGetSupportedDialingCode = 0;
    private static final int KHttpTaskIndexGetCashOutOperator = 1;
    private static final int KHttpTaskIndexExecuteCashOut = 2;
    private static final int KHttpTaskIndexCheckCashOutRate = 3;

    private Activity mActivity;
    private SharedPreferencesManager mPrefsManager;
    private CashOutListener mListener;
    /**
     * Dialog currently shown, or null after dismissal; it decides between refreshing an open
     * dialog and creating a new one.
     */
    private DialogFragment mOpenedDialog;

    private List<String> mDialingCodeList;
    private List<SOperator> mOperatorList;

    /**
     * Accepts 6 to 12 digits and nothing else: "81234567" passes, while "12345" and "+6281234567"
     * fail.
     */
    private final static String KPhoneRegex = "^[0-9]{6,12}$";

    private static CashOutManager mInstance;

    /**
     * Creates the instance lazily from the application context; later calls return that first
     * instance whatever context they pass.
     */
    public static CashOutManager getInstance(Context aContext)
    {
        if (null == mInstance)
        {
            mInstance = new CashOutManager(aContext.getApplicationContext());
        }

        return mInstance;
    }

    public CashOutManager(Context aContext)
    {
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);
    }

    /**
     * Without a saved server the request is still sent, with server id -1; its reply is routed as
     * an execute task.
     */
    public void doExecuteCashOut(Activity aActivity, CashOutListener aListener, String aTransactionId, String aSku, String aDialingCode, String aPhoneNumber)
    {
        mActivity = aActivity;
        mListener = aListener;

        SGameServer server = mPrefsManager.loadLastServer();
        long serverId = -1;

        if (null != server)
        {
            serverId = server.getServerId();
        }
        else
        {
            NLog.e(KTag, "server hasn't been set yet");
        }

        SdkUtils.showConnectingToPlatformDialog(aActivity, false);
        MgSdkOkHttp3RequestFactory.getInstance(mActivity).postExecuteCashOutRequestPckg(serverId, mPrefsManager.loadMgToken(), aDialingCode, aPhoneNumber,
                aTransactionId, aSku, new MgSdkOkHttp3RequestFactory.MOkHttpListener()
                {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse)
                    {
                        OnComplete(KHttpTaskIndexExecuteCashOut, aStatusCode, aResponse);
                    }
                });
    }

    /**
     * Guests are sent to the welcome activity in update-credentials mode, and onActivityResult
     * reruns this method when that activity returns RESULT_OK.
     */
    public void openCashOutDialog(Activity aActivity, CashOutListener aListener)
    {
        mActivity = aActivity;
        mListener = aListener;

        if (!checkAndResume())
        {
            return;
        }

        final boolean bIsGuestUser = mPrefsManager.loadIsTemporaryGuest();

        // WE CANNOT ALLOW A GUEST TO CASHOUT
        if (bIsGuestUser)
        {
            Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
            intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
            intent.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnCashOutVerifyGuestRequestCode);
            mActivity.startActivityForResult(intent, Constants.KMgOnCashOutVerifyGuestRequestCode);
            return;
        }

        // Dialing codes are set locally here rather than fetched, and this list is what a newly
        // created dialog receives.
        mDialingCodeList = new ArrayList<String>();
        mDialingCodeList.add("+62");
        mDialingCodeList.add("+86");
        openCashOutDialog(aListener, null);
    }

    private void openCashOutDialog(CashOutListener listener, List<SOperator> aOperatorList)
    {
        NLog.d(KTag, "openCashOutDialog() Called");

        // Closes any loading dialog left by the operator request before the dialog is shown or
        // refreshed.
        SdkUtils.hideLoadingDialog(mActivity);

        final String tag = "CashOutDialogFragment";

        // On the second pass, after operators arrive, the open dialog is refreshed with them
        // instead of being recreated.
        if (isDialogAlreadyOpened(mOpenedDialog, tag))
        {
            NLog.d(KTag, "dialogAlreadyOpen. RefreshView");
            CashOutDialogFragment popupDialog = (CashOutDialogFragment) mOpenedDialog;
            popupDialog.refreshView(aOperatorList);
        }
        else
        {
            NLog.d(KTag, "dialog is not opened.");
            final CashOutDialogFragment popupDialog = CashOutDialogFragment.newInstance(mActivity, (ArrayList) mDialingCodeList);

            popupDialog.setClickHandler(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    NLog.d(KTag, "onClick Called()");
                    if (view == popupDialog.getSubmitButton())
                    {
                        // GATE KEEP
                        final String dialingCode = popupDialog.getDialingCode();
                        final String phoneNumber = popupDialog.getPhoneNumber();
                        SOperator selectedOperator = popupDialog.getOperator();

                        // The phone number is checked before any request; a failure shows a
                        // message and leaves the dialog open.
                        if (phoneNumber == null || phoneNumber.isEmpty() || !Pattern.matches(KPhoneRegex, phoneNumber))
                        {
                            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgPhoneNumberRequired), false);
                            return;
                        }

                        // With no operator chosen, submit fetches operators for this number
                        // instead of cashing out, and the user submits again once the dialog is
                        // refreshed.
                        if (selectedOperator == null)
                        {
                            SdkUtils.showConnectingToPlatformDialog(mActivity, false);
                            NLog.d(KTag, "sending request to postCashOutOperatorPckg");

                            MgSdkOkHttp3RequestFactory.getInstance(mActivity).postCashOutOperatorPckg(mPrefsManager.loadMgToken(), dialingCode, phoneNumber, new MgSdkOkHttp3RequestFactory.MOkHttpListener()
                            {
                                @Override
                                public void OnOkComplete(int aStatusCode, byte[] aResponse)
                                {
                                    OnComplete(KHttpTaskIndexGetCashOutOperator, aStatusCode, aResponse);
                                }
                            });
                            return;
                        }

                        // An operator without amounts leaves nothing to cash out.
                        SNominal nominal = popupDialog.getNominal();
                        if (nominal == null) return;
                        doExecuteCashOut(mActivity, mListener, "TestCashoutTransaction", nominal.getSku(), dialingCode, phoneNumber);
                    }
                }
            });
            // Clearing mOpenedDialog on dismiss makes the next open create a fresh dialog rather
            // than refresh a closed one.
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener()
            {
                @Override
                public void onDismiss()
                {
                    NLog.d(KTag, "popupDialog.MGDialogFragmentListener.onDismiss() Called");
                    mOpenedDialog = null;
                }
            });
            popupDialog.showDialog(mActivity.getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    /**
     * Returns false for null; otherwise compares the dialog's tag with aTag by reference (==), not
     * by equals.
     */
    protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag)
    {
        if (aOpenedDialog == null)
        {
            return false;
        }
        if (aOpenedDialog.getTag() == aTag)
        {
            return true;
        }
        return false;
    }

    /**
     * Shows a status dialog and returns false when the stored token is empty or no server was
     * selected, and the public opener stops there.
     */
    private boolean checkAndResume()
    {
        // GATEKEEP
        String token = mPrefsManager.loadMgToken();
        if (token.length() == 0)
        {
            NLog.d(KTag, "Authentication token is null, disallow topup.");
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgInvalidToken), false);
            return false;
        }

        // PLEASE MAKE SURE SERVER ID HAS BEEN SET
        SGameServer gs = mPrefsManager.loadLastServer();
        if (gs == null)
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgServerNotSelected), false);
            return false;
        }

        return true;
    }

    public void OnComplete(int aRequestCode, int aStatusCode, byte[] aResponse)
    {
        NLog.d(KTag, "OnComplete, requestCode: " + aRequestCode);
        // Hidden for every reply, including those that then fail validation.
        SdkUtils.hideLoadingDialog(mActivity);

        // A non-null result is a message to show, and the flow stops there without calling the
        // listener.
        String validateStatus = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
        if (validateStatus != null)
        {
            SdkUtils.showStatusDialog(mActivity, validateStatus, false);
            return;
        }

        switch (aRequestCode)
        {
            case KHttpTaskIndexGetSupportedDialingCode:
                handleGetSupportedDialingCode(aResponse);
                break;
            case KHttpTaskIndexGetCashOutOperator:
                handleGetCashOutOperator(aResponse);
                break;
            case KHttpTaskIndexExecuteCashOut:
                handleExecuteCashout(aResponse);
                break;
        }
    }

    /**
     * Replaces the local dialing code list with the server's and reopens the dialog; a missing
     * list shows the no-options message instead.
     */
    private void handleGetSupportedDialingCode(byte[] aResponse)
    {
        NLog.d(KTag, "handleGetSupportedDialingCode");

        DialingCodeListResponse resp = MgSdkResponseParser.ToResponse(aResponse, DialingCodeListResponse.class);

        // GATECKEEP
        if (null == resp)
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
            return;
        }
        if (null == resp.getDialingCodeList())
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            return;
        }

        // ON SUCCESS OPERATION
        mDialingCodeList = resp.getDialingCodeList();
        openCashOutDialog(mListener, null);
    }

    /**
     * Stores the operator list and reopens the dialog, which refreshes the open one; a missing
     * list shows the no-options message instead.
     */
    private void handleGetCashOutOperator(byte[] aResponse)
    {
        NLog.d(KTag, "handleGetCashOutOperator");

        OperatorListResponse resp = MgSdkResponseParser.ToResponse(aResponse, OperatorListResponse.class);

        // GATECKEEP
        if (null == resp)
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
            return;
        }
        if (resp.getOperatorList() == null)
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgNoTopupOptions), false);
            return;
        }

        // ON SUCCESS OPERATION
        mOperatorList = resp.getOperatorList();
        openCashOutDialog(mListener, mOperatorList);
    }

    private void handleExecuteCashout(byte[] aResponse)
    {
        NLog.d(KTag, "handleExecuteCashout");

        MgBaseResponse resp = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);

        // GATEKEEP
        if (null == resp)
        {
            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgFailedToConnectPleaseTryAgain), false);
            return;
        }

        // A non-zero server error shows the server's own message and reports KErrGeneral;
        // otherwise a thank-you message is shown and KErrNone is reported.
        if (resp.getError() != TError.KErrNone.Number())
        {
            SdkUtils.showStatusDialog(mActivity, resp.getMessage(), false);
            mListener.onCashOutFinished(TError.KErrGeneral, "");
            return;
        }

        // ON SUCCESS OPERATION
        NLog.d(KTag, "errorCode: " + resp.getError());
        SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgTopupThankyou), false);
        mListener.onCashOutFinished(TError.KErrNone, "");
    }

    /**
     * Only the guest verification result is handled: RESULT_OK reruns the public opener, which
     * checks token, server and guest flag again, and any other result reports KErrCancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == Constants.KMgOnCashOutVerifyGuestRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                openCashOutDialog(mActivity, mListener);
            }
            else
            {
                mListener.onCashOutFinished(TError.KErrCancel, "");
            }
        }
    }

    /**
     * Within this class onCashOutFinished receives KErrNone, KErrGeneral or KErrCancel, always
     * with an empty message.
     */
    public interface CashOutListener
    {
        public void onCashOutOperatorSubmit(String aDialingCode, String aPhoneNumber, String aOperatorCode, String aOperatorHelp, long aOperatorId, String aTransactionId);

        public void onCashOutFinished(TError aError, String aMessage);
    }
}
