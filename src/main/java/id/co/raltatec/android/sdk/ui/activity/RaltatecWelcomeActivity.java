/*
 * Runs the SDK's login and account-verification flow inside an otherwise blank activity. It chains
 * dialog fragments (welcome, login, registration, forgot password, account list, verify, server
 * selection) and web views. onCreate reads the request code and flags from the launching intent.
 * It then either opens the verify path for updating credentials or calls onInitComplete, which
 * routes on the request code. User actions call AccountManager, whose results come back through
 * this activity's AccountManagerListener and SmartlockManagerListener callbacks; a successful
 * login stores a Smart Lock credential, and onCredentialStored returns the last member with
 * RESULT_OK. mOpenedDialog tracks the visible dialog, and each dialog's dismiss listener picks the
 * next screen or finishes the activity with RESULT_CANCELED.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the manager, adapter and item-click listener interfaces itself, so every asynchronous
 * result and every list action lands in a method of this activity. That method then decides which
 * dialog comes next or ends the activity with a result.
 */
public class RaltatecWelcomeActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        InitializationManagerListener, AccountManagerListener, AccountListAdapter.AccountListAdapterListener,
        SmartlockManagerListener {
    private static final String KTag = "WelcomeActivity";

    /**
     * Dialog last shown by the welcome, login, forgot-password, registration and account-list
     * openers. dismissOpenedDialog removes it before the next one appears, except for a
     * full-screen welcome dialog. Web views and the server, verify, status and confirm dialogs are
     * never recorded here.
     */
    private DialogFragment mOpenedDialog;
    private AccountListAdapter mAccountAdapterList;
    /**
     * Accounts loaded from SharedSettingsManager. The list is reloaded on each Smart Lock fallback
     * and each account-list open, and doDeleteAccount removes entries from it before notifying the
     * adapter.
     */
    private List<SAccount> mAccounts = new ArrayList<SAccount>();
    /**
     * Value of the enabledflags intent extra, handed unchanged to WelcomeDialogFragment; it is 0
     * when the extra is absent.
     */
    private int mFlags = 0;
    /**
     * True when launched to verify an existing account. Back then asks for confirmation, and
     * closing a verify-mode registration dialog finishes the activity instead of returning to the
     * welcome dialog.
     */
    private boolean mUpdateCredentialsMode = false;
    /**
     * Taken from the fullscreen intent extra. While true, a WelcomeDialogFragment is never removed
     * by dismissOpenedDialog, and back presses are ignored while it is the opened dialog.
     */
    private boolean mIsFullScreen = false;
    /**
     * Set to true only when the Smart Lock fallback finds several stored accounts, and cleared by
     * doAutomaticLogin. onResume reopens the welcome dialog only when this flag is true.
     */
    private boolean mShowFullScreen = false;
    /**
     * Set when exactly one stored account is logged in automatically. A dismissed login dialog
     * during automatic login then cancels the activity, and a permission-denied failure reopens
     * login with this value as exitOnBack.
     */
    private boolean mDoLoginAccount = false;
    /**
     * Last account passed to doLoginAccount, which may be null. onFailed hands it back to the
     * login dialog on KErrPermissionDenied.
     */
    private SAccount mAccount = null;
    /**
     * Request code from the intent, 0 when absent. It selects the route in onInitComplete and
     * openInitializationUI, and changes how onFailed and the login dialog's dismissal behave.
     */
    private int mRequestCode;

    private SharedSettingsManager mSharedSettingsMgr;
    private InitializationManager mInitMgr;
    private AccountManager mAccountMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate(savedInstanceState) called");
        super.onCreate(savedInstanceState);

        mSharedSettingsMgr = SharedSettingsManager.getInstance(this);
        mInitMgr = InitializationManager.getInstance(this);
        // AccountManager receives this activity as its listener, so login, bind and reset results
        // arrive at onSuccess, onFailed and the other callbacks below.
        mAccountMgr = AccountManager.getInstance(this, this);

        Intent intent = getIntent();
        // Without extras every field keeps its default (request code 0, flags 0, not full screen,
        // not update mode), so onInitComplete takes its default welcome-dialog route.
        if (intent != null && intent.getExtras() != null) {

            mRequestCode = intent.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0);
            mFlags = intent.getIntExtra("id.co.raltatec.android.sdk.login.enabledflags", 0);
            mIsFullScreen = intent.getBooleanExtra("id.co.raltatec.android.sdk.login.fullscreen", false);
            mUpdateCredentialsMode = intent.getBooleanExtra(
                    "id.co.raltatec.android.sdk.registration.updateCredentialsMode", false);

            if (mUpdateCredentialsMode) {
                NLog.d(KTag, "LoginSource = " + mPrefsManager.loadLoginSource());

                // A session whose saved login source is "line" goes straight to registration in
                // LINE-verify mode. Any other source gets the verify dialog offering Facebook or
                // email binding.
                if (mPrefsManager.loadLoginSource().equals("line")) {
                    openRegistrationDialog(Constants.KMgVerifyLineRequestCode);
                    return;
                }

                String message = ""; // Default message for opening the
                                     // Verify
                                     // dialog
                if (mRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode
                        || mRequestCode == Constants.KMgOnCashOutVerifyGuestRequestCode) {
                    // Only the top-up and cash-out guest-verification request codes replace the
                    // empty default with an explanation of why verification is needed.
                    message = getString(SdkUtils.lblNeedTopupVerification);
                }
                VerifyDialogFragment verifyDialog = VerifyDialogFragment.newInstance(this, message);
                verifyDialog
                        .setVerifyDialogFragmentClickListener(new VerifyDialogFragment.VerifyDialogFragmentClickListener() {

                            @Override
                            public void onVerifyFacebook() {
                                // A failed Facebook bind reports to onBindFacebookFailed, whose
                                // status dialog then falls back to email registration.
                                showConnectingToPlatformDialog(false);
                                mAccountMgr.doBindFacebookAccount();
                            }

                            @Override
                            public void onVerifyEmailAndPassword() {
                                openRegistrationDialog(Constants.KMgVerifyPlayNowRequestCode);
                            }

                        });
                verifyDialog.showDialog(getFragmentManager());
                // Returning here skips setContentView and onInitComplete, so update-credentials
                // mode never reaches the request-code routing.
                return;
            }
        }

        // The layout is resolved by resource name at runtime through ViewUtil rather than through
        // a generated R constant.
        int blankActivityLayoutId = ViewUtil.getLayoutId(this, "activity_blank");
        setContentView(blankActivityLayoutId);

        showConnectingToPlatformDialog(false);
        // onInitComplete is invoked directly with KErrNone, so from here only its success branch
        // runs. That branch hides the loading dialog shown on the line above.
        onInitComplete(TError.KErrNone, null);
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        NLog.d(KTag, "onItemClick() called");

        // Rows are SAccount objects from the adapter; a null row shows the username-not-exist
        // status and stops.
        SAccount account = (SAccount) aParent.getItemAtPosition(aPosition);
        if (account == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
            return;
        }

        // Remembers whether this login comes from a play-now account before authentication starts,
        // so later code reading the preference sees the current choice.
        mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());

        // Play-now accounts authenticate at once with their stored token. Other accounts open the
        // login dialog for that account with exitOnBack false.
        if (account.isPlayNowAccount()) {
            showConnectingToPlatformDialog(false);
            mAccountMgr.doAuthenticatePlayNowToken(account.getToken(), account.getLoginSource());
        } else {
            openMGLoginDialog(account, false);
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        NLog.d(KTag, "onActivityResult: " + aRequestCode + "-" + aResultCode);

        // Every activity result is passed to AccountManager and SmartlockManager unfiltered.
        mAccountMgr.onActivityResult(aRequestCode, aResultCode, aData);
        // SmartlockManager is fetched with this activity as listener on each call, so its
        // credential callbacks come back to the methods here.
        SmartlockManager.getInstance(this, this).onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    public void onInitComplete(TError aError, String aMessage) {
        NLog.d(KTag, "onInitComplete - called");

        // Error branch: shows a connection-problem status and calls doSendInstallData; no login
        // route is opened.
        if (aError != TError.KErrNone) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem), false);
            mInitMgr.doSendInstallData(this);
        } else {
            hideLoadingDialog();

            // The request code picks exactly one destination. Server selection, user profile,
            // support and top-up history all bypass the login dialogs.
            if (mRequestCode == Constants.KMgServerSelectionRequestCode) {
                ServerDialogFragment popupDialog = ServerDialogFragment.newInstance(this);
                popupDialog.showDialog(getFragmentManager());
            } else if (mRequestCode == Constants.KMgUserProfileWebViewRequestCode) {
                openUserProfileWebView();
            } else if (mRequestCode == Constants.KMgSupportWebViewRequestCode) {
                openContactSupportWebView(true);
            } else if (mRequestCode == Constants.KMgTopupHistoryWebViewRequestCode) {
                openTopupHistoryWebView(true);
            } else {
                // When askingForStoragePermissions returns true, the login UI waits.
                // onRequestPermissionsResult later calls openInitializationUI for any non-LINE
                // request code, whether or not permission was granted.
                if (!RaltatecAndroidSdk.getInstance(this).askingForStoragePermissions(this)) {
                    openInitializationUI();
                }
            }
        }
    }

    /**
     * The automatic-login request code runs the silent login chain; every other code shows the
     * welcome dialog.
     */
    private void openInitializationUI() {
        if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
            doAutomaticLogin();
        } else {
            openWelcomeDialog();
        }
    }

    /**
     * Silent login order: saved platform token first, then, via onCredentialRetrieved, a stored
     * account, then play-now. The retry dialog in onFailed also reruns this method.
     */
    private void doAutomaticLogin() {
        NLog.d(KTag, "doAutomaticLogin()");

        showConnectingToPlatformDialog(false);
        // Cleared so onResume does not reopen the welcome dialog during silent login.
        // onCredentialRetrieved sets it again if several accounts are found.
        mShowFullScreen = false;

        String lastToken = mPrefsManager.loadMgToken();
        if (lastToken != null && lastToken.length() > 0) {
            NLog.d(KTag, "Authenticate account");
            // A non-empty saved token is authenticated with the saved login source; the outcome
            // arrives at onSuccess or onFailed.
            mAccountMgr.doAuthenticatePlayNowToken(lastToken, mPrefsManager.loadLoginSource());
        } else {
            NLog.d(KTag, "retrieveSmartlockCredentials()");
            // No token: this call feeds a KErrGeneral retrieve result straight into
            // onCredentialRetrieved without querying Smart Lock, which forces its stored-account
            // and play-now fallback.
            onCredentialRetrieved(TError.KErrGeneral, null, Constants.KMgSmartlockRetrieveRequestCode);
        }
    }

    @Override
    public void onSuccess(TError aError, String aMessage, SMember aMember) {
        NLog.d(KTag, "onSuccess() called");

        // A LINE member who is still a temporary guest must finish registration in LINE-verify
        // mode, so the activity does not finish yet.
        if (aMember.getLoginSource().equals("line")
                && aMember.isTemporaryGuest()) {
            openRegistrationDialog(Constants.KMgVerifyLineRequestCode);
        } else
            // The session token is the Smart Lock password (code 19 logs in with it);
            // onCredentialStored then finishes the activity.
            SmartlockManager.getInstance(this, this).storeSmartlockCredential(null, aMember.getUsername(), aMember.getToken());
    }

    @Override
    public void onFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onFailed() called. Error: " + aError.Number() + ".\n Message: " + aMessage);

        hideLoadingDialog();

        // KErrPermissionDenied reopens the login dialog with the last doLoginAccount account and
        // mDoLoginAccount as exitOnBack. The status message below is then also shown.
        if (aError == TError.KErrPermissionDenied) {
            openMGLoginDialog(mAccount, mDoLoginAccount);
        } else if (aError == TError.KErrGeneral) {
            // KErrGeneral during automatic login shows a retry dialog whose OK restarts
            // doAutomaticLogin and returns early. Outside automatic login, KErrGeneral falls
            // through to the plain status message.
            if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
                StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(this,
                        getString(SdkUtils.msgRetryConnect), false);
                statusDialog
                        .setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {

                            @Override
                            public void onOK() {
                                doAutomaticLogin();
                            }
                        });
                statusDialog.showDialog(getFragmentManager());
                return;
            }
        } else if (aError == TError.KErrAbort || aError == TError.KErrNotFound) {
            NLog.d(KTag, "aError: " + aError + " - KMgSmartlockRetrieveRequestCode");
            openWelcomeDialog();
            return;
        }

        // Reached for permission denied, non-automatic KErrGeneral and every other error code;
        // shows aMessage unchanged.
        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onBindFacebookFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onBindFacebookFailed() called. Error: " + aError.Number()
                + ".\n Message: " + aMessage);

        hideLoadingDialog();
        // Only KErrAlreadyExists keeps the server's message; any other error replaces it with the
        // generic Facebook-bind-failed text.
        if (aError != TError.KErrAlreadyExists) {
            aMessage = getString(SdkUtils.msgFbBindFailed);
        }

        StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(this, aMessage, false);
        // After the user acknowledges, the flow moves to email and password registration in
        // play-now verify mode, the other option the verify dialog offers.
        statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {

            @Override
            public void onOK() {
                openRegistrationDialog(Constants.KMgVerifyPlayNowRequestCode);
            }
        });
        statusDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onGetSecretQuestion(TError aError, String aEmail,
            ArrayList<SSecretQuestion> aSecretQuestionList) {
        hideLoadingDialog();

        // If a forgot-password dialog is already open it is refreshed with the email and
        // questions; otherwise a new one opens pre-filled with them.
        openForgetPasswordDialog(aEmail, aSecretQuestionList);
    }

    @Override
    public void onResetSuccess(TError aError, String aMessage) {
        hideLoadingDialog();

        // The login dialog is opened first so the reset status message appears on top of it.
        openMGLoginDialog();

        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        // Logging only; a deleted credential needs no UI change here.
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");

        // For the retrieve request, success logs in with the credential and any error runs the
        // stored-account and play-now fallback.
        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            if (aError == TError.KErrNone) {
                NLog.d(KTag, "Login with smartlock credentials");
                // The credential's password is passed as the token with login source "smartlock";
                // the result arrives at onSuccess or onFailed.
                mAccountMgr.doAuthenticatePlatformLogin(aCredential.getPassword(), "smartlock");
            } else {
                // Fallback on any retrieve error. Exactly one stored account logs in
                // automatically, two or more open the welcome dialog with mShowFullScreen set, and
                // none leads to play-now.
                mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
                if (mAccounts != null && mAccounts.size() > 0) {
                    if (mAccounts.size() == 1) {
                        NLog.d(KTag, "Automatic Authenticate");
                        mDoLoginAccount = true;
                        // The list holds exactly one account here, so this loop makes a single
                        // doLoginAccount call.
                        for (SAccount account : mAccounts) {
                            doLoginAccount(account);
                        }
                    } else {
                        NLog.d(KTag, "Found more than 2 account already registered. Open normal login.");
                        mShowFullScreen = true;
                        openWelcomeDialog();
                    }
                } else {
                    // With READ_EXTERNAL_STORAGE granted, doPlayNowLogin(true) runs directly.
                    // Without it, a saved play-now token is authenticated first, and
                    // doPlayNowLogin(true) runs only when that token is null or empty.
                    if (SdkUtils.isPermissionGranted(this,
                            "android.permission.READ_EXTERNAL_STORAGE")) {
                        NLog.d(KTag, "Automatic Register Play Now");
                        mAccountMgr.doPlayNowLogin(true);
                    } else {
                        NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                        String playNowToken = mPrefsManager.loadPlayNowToken();
                        if (playNowToken != null && playNowToken.length() > 0) {
                            NLog.d(KTag, "Play now token available");
                            mAccountMgr.doAuthenticatePlayNowToken(playNowToken,
                                    mPrefsManager.loadLoginSource());
                        } else {
                            NLog.d(KTag, "Automatic Register Play Now");
                            mAccountMgr.doPlayNowLogin(true);
                        }
                    }
                }
            }
        } else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            String credentialId = null;
            if (aError == TError.KErrNone) {
                credentialId = aCredential.getId();
            }
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");

        // aError is ignored, so login completes and the activity finishes whether or not the
        // credential was stored.
        finishWelcomeActivity();
    }

    @Override
    public void onBackPressed() {
        NLog.d(KTag, "onBackPressed() Called");

        // A full-screen welcome dialog cannot be backed out of; the press is swallowed.
        if (mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment) {
            return;
        }
        // In update-credentials mode back asks before abandoning. Otherwise pending AccountManager
        // tasks are cancelled and RESULT_CANCELED is set.
        if (mUpdateCredentialsMode) {
            confirmAbandonUpdateCredentials();
        } else {
            super.onBackPressed();
            mAccountMgr.cancelAllTask();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Successful exit: cancels pending tasks, returns the last saved member in the RESULT_OK
     * intent, and shows a welcome toast with the last saved full name. setResult must run before
     * finish() for the caller to receive it.
     */
    private void finishWelcomeActivity() {
        mAccountMgr.cancelAllTask();

        Intent i = MgSdkIntentFactory.GetLoginResultIntent(mPrefsManager.loadLastMember());
        setResult(RESULT_OK, i);

        hideLoadingDialog();

        SdkUtils.showTopToast(this,
                String.format(getString(SdkUtils.msgWelcomeUsername), mPrefsManager.loadLastFullname()));
        finish();
    }

    private void dismissOpenedDialog() {
        NLog.d(KTag, "dismissOpenedDialog() called.");
        if (mOpenedDialog != null) {
            NLog.d(KTag, "mIsFullScreen: " + mIsFullScreen + ", mOpenedDialog: "
                    + mOpenedDialog.getClass());
            // A full-screen welcome dialog is kept underneath later dialogs.
            // commitAllowingStateLoss lets the removal run even when a callback arrives after
            // onSaveInstanceState.
            if (!(mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment)) {
                getFragmentManager().beginTransaction().remove(mOpenedDialog)
                        .commitAllowingStateLoss();
            }
        }
    }

    private void confirmAbandonUpdateCredentials() {
        String message = getString(SdkUtils.msgCancelUpdateVerifyId);

        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(this, message);
        confirmDialog
                .setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {

                    @Override
                    public void onOK() {
                        // do nothing
                    }

                    // Cancel finishes without calling setResult, so the caller gets Android's
                    // default RESULT_CANCELED unless a result was set earlier.
                    @Override
                    public void onCancel() {
                        finish();
                    }

                });
        confirmDialog.showDialog(getFragmentManager());
    }

    private int mCount = 0;

    private void openWelcomeDialog() {
        hideLoadingDialog();

        // Returns early when isDialogAlreadyOpened reports a welcome dialog as the opened one, so
        // repeated calls such as the one from onResume do not stack copies.
        if (isDialogAlreadyOpened(mOpenedDialog, WelcomeDialogFragment.class.getSimpleName())) {
            return;
        }

        final WelcomeDialogFragment popupDialog = WelcomeDialogFragment.newInstance(this, mFlags,
                mIsFullScreen);
        popupDialog.setClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click clears the play-now preference first; only the account-list path
                // later sets it again through doLoginAccount or onItemClick.
                mPrefsManager.saveIsLoginFromPlayNow(false);
                if (v == popupDialog.getBtnMgLogin()) {
                    openMGLoginDialog();
                } else if (v == popupDialog.getBtnFbLogin()) {
                    showLoadingDialog(getString(SdkUtils.msgConnectingToFb), true);
                    mAccountMgr.doFBLogin();
                } else if (v == popupDialog.getBtnGpLogin()) {
                    showLoadingDialog(getString(SdkUtils.msgConnectingToGoogle), true);
                    mAccountMgr.doGPLogin();
                } else if (v == popupDialog.getBtnLineLogin()) {
                    // If LINE permissions must be requested, login waits until
                    // onRequestPermissionsResult starts doLineLogin.
                    if (!RaltatecAndroidSdk.getInstance(RaltatecWelcomeActivity.this)
                            .askingForLinePermissions(RaltatecWelcomeActivity.this)) {
                        showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
                        mAccountMgr.doLineLogin(RaltatecWelcomeActivity.this);
                    }
                } else if (v == popupDialog.getBtnPlayNow()) {
                    /*
                     * Checking play now token. if play now token is available, do authenticate
                     * directly. else, we assume that android phone is a new android phone since the
                     * token is not available yet.
                     */
                    String playNowToken = mPrefsManager.loadPlayNowToken();
                    // A saved play-now token is authenticated directly; only without one does the
                    // flow look for stored accounts.
                    if (playNowToken != null && !playNowToken.isEmpty()) {
                        showConnectingToPlatformDialog(false);
                        mAccountMgr.doAuthenticatePlayNowToken(playNowToken,
                                mPrefsManager.loadLoginSource());
                    } else {
                        // openAccountListDialog returns true when stored accounts exist and the
                        // list is shown. Only when it returns false does a play-now login begin
                        // here.
                        if (!openAccountListDialog(true)) { // Check if accounts registered
                            showConnectingToPlatformDialog(false);
                            if (SdkUtils.isPermissionGranted(RaltatecWelcomeActivity.this,
                                    "android.permission.READ_EXTERNAL_STORAGE")) {
                                mAccountMgr.doPlayNowLogin(false);
                            } else {
                                NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                                if (playNowToken != null && playNowToken.length() > 0) {
                                    NLog.d(KTag, "Play now token available");
                                    mAccountMgr.doAuthenticatePlayNowToken(playNowToken,
                                            mPrefsManager.loadLoginSource());
                                } else {
                                    mAccountMgr.doPlayNowLogin(false);
                                }
                            }
                        }
                    }
                } else if (v == popupDialog.getTxtContactSupport()) {
                    openContactSupportWebView(false);
                }
            }
        });
        // Dismissing the welcome dialog cancels the whole activity.
        popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

            @Override
            public void onDismiss() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The previous dialog is removed before the new one shows, and mOpenedDialog is updated
        // last so dismissOpenedDialog acts on the old dialog.
        dismissOpenedDialog();
        popupDialog.showDialog(getFragmentManager());
        mOpenedDialog = popupDialog;
    }

    private void openMGLoginDialog() {
        openMGLoginDialog(null, false);
    }

    /**
     * aAccount is null for a blank login form; exitOnBack is passed to the fragment as given.
     */
    private void openMGLoginDialog(final SAccount aAccount, boolean exitOnBack) {
        if (isDialogAlreadyOpened(mOpenedDialog, RaltatecLoginDialogFragment.class.getSimpleName())) {
            return;
        }

        final RaltatecLoginDialogFragment popupDialog = RaltatecLoginDialogFragment.newInstance(this, aAccount,
                exitOnBack);
        popupDialog.setClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == popupDialog.getBtnLogin()) {
                    String uname = popupDialog.getUsername();
                    String pwd = popupDialog.getPassword();
                    // Blank username or password stops before any network call.
                    if (uname.isEmpty() || pwd.isEmpty()) {
                        SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                getString(SdkUtils.msgBlankUsernamePassword), false);
                        return;
                    }
                    showConnectingToPlatformDialog(false);
                    // When opened from the account list, aAccount's stored token and login source
                    // are authenticated. In that case the typed values are only checked for
                    // emptiness.
                    if (popupDialog.getFromAccountList()) {
                        mAccountMgr.doAuthenticatePlatformLogin(aAccount.getToken(),
                                aAccount.getLoginSource());
                    } else {
                        mAccountMgr.doLoginPlatform(uname, pwd);
                    }
                } else if (v == popupDialog.getBtnLoginRegistration()) {
                    openRegistrationDialog(Constants.KMgRegisterAccountRequestCode);
                } else if (v == popupDialog.getBtnAccountList()) {
                    openAccountListDialog(false);
                } else if (v == popupDialog.getTxtForgotPassword()) {
                    openForgetPasswordDialog();
                }
            }
        });
        popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

            @Override
            public void onDismiss() {
                // During automatic login with one stored account, closing the login dialog cancels
                // the activity. In every other case it returns to the welcome dialog.
                if (mRequestCode == Constants.KMgAutomaticLoginRequestCode
                        && mDoLoginAccount) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    openWelcomeDialog();
                }
            }
        });
        dismissOpenedDialog();
        popupDialog.showDialog(getFragmentManager());
        mOpenedDialog = popupDialog;
    }

    private void openForgetPasswordDialog() {
        openForgetPasswordDialog(null, null);
    }

    private void openForgetPasswordDialog(String aEmail,
            ArrayList<SSecretQuestion> aQuestionList) {
        // Second calls, such as from onGetSecretQuestion, refresh the open dialog in place rather
        // than opening another.
        if (isDialogAlreadyOpened(mOpenedDialog,
                ForgotPasswordDialogFragment.class.getSimpleName())) {
            ForgotPasswordDialogFragment popupDialog = (ForgotPasswordDialogFragment) mOpenedDialog;
            popupDialog.refreshView(aEmail, aQuestionList);
        } else {
            final ForgotPasswordDialogFragment popupDialog = ForgotPasswordDialogFragment
                    .newInstance(this, aEmail, aQuestionList);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getSubmitButton()) {
                        String email = popupDialog.getEmail();
                        if (email.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                    getString(SdkUtils.lblPleaseEnterAnEmail), false);
                            return;
                        }
                        // Both the emptiness check and the format check must pass before the
                        // loading dialog appears and the reset request is sent.
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                    getString(SdkUtils.lblEmailIsNotValid), false);
                            return;
                        }
                        showConnectingToPlatformDialog(false);
                        // Secret question id and answer come from the dialog; the response returns
                        // through AccountManager callbacks such as onGetSecretQuestion and
                        // onResetSuccess.
                        mAccountMgr.doResetPassword(email, popupDialog.getSecretQuestionId(),
                                popupDialog.getSecretQuestionAnswer());
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

                @Override
                public void onDismiss() {
                    // Closing the forgot-password dialog always leads back to the login dialog.
                    openMGLoginDialog();
                }
            });
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    /**
     * aViewMode selects the fragment's mode, whether submit updates or creates an account, and
     * where dismissal leads.
     */
    private void openRegistrationDialog(final int aViewMode) {

        if (isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            return;
        }

        final RegistrationDialogFragment popupDialog = RegistrationDialogFragment.newInstance(this, aViewMode);
        popupDialog.setClickHandler(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == popupDialog.getBtnCompleteRegistration()) {
                    String uname = popupDialog.getUsername();
                    String pwd = popupDialog.getPassword();
                    String pwdConf = popupDialog.getPasswordConf();
                    String email = popupDialog.getEmail();

                    // Email format is checked before the all-fields check. An empty email
                    // therefore reports an invalid email rather than the all-fields-required
                    // message.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                getString(SdkUtils.lblEmailIsNotValid), false);
                        return;
                    }
                    if (uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()) {
                        SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                getString(SdkUtils.lblAllFieldsRequired), false);
                        return;
                    }
                    // compareTo is non-zero for any difference, including letter case, so the
                    // passwords must match exactly.
                    if (pwd.compareTo(pwdConf) != 0) {
                        SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this,
                                getString(SdkUtils.lblPasswordDoNotMatch), false);
                        return;
                    }
                    showConnectingToPlatformDialog(true);
                    // Both verify modes upgrade the current account through doUpdateCredentials;
                    // the register mode creates a new platform account.
                    if (aViewMode == Constants.KMgVerifyPlayNowRequestCode
                            || aViewMode == Constants.KMgVerifyLineRequestCode) {
                        mAccountMgr.doUpdateCredentials(uname, pwd, email);
                    } else {
                        mAccountMgr.doPlatformRegistration(uname, pwd, email);
                    }
                } else if (v == popupDialog.getBtnEula()) {
                    // The EULA opens in a web view for the current platform, while the
                    // registration dialog stays the recorded opened dialog.
                    String eulaUrl = MgSdkOkHttp3RequestFactory.getInstance(RaltatecWelcomeActivity.this)
                            .getEULAWebUrl(getPlatform());
                    launchWebviewActivity(eulaUrl, Constants.KMgWebViewRequestCode, null);
                }
            }
        });
        popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

            @Override
            public void onDismiss() {
                NLog.d(KTag, "dismiss was called. index: " + aViewMode);
                // Closing plain registration returns to login. Closing a verify mode finishes with
                // RESULT_CANCELED in update-credentials mode, and otherwise returns to the welcome
                // dialog.
                if (aViewMode == Constants.KMgRegisterAccountRequestCode) {
                    openMGLoginDialog();
                } else {
                    if (mUpdateCredentialsMode) {
                        NLog.d(KTag, "is update credentials mode. Finish immediately");
                        setResult(RESULT_CANCELED);
                        finish();
                    } else
                        openWelcomeDialog();
                }
            }
        });
        dismissOpenedDialog();
        popupDialog.showDialog(getFragmentManager());
        mOpenedDialog = popupDialog;
    }

    private void openUserProfileWebView() {
        if (isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            return;
        }

        String token = SharedPreferencesManager.getInstance(this).loadMgToken();
        // The profile page needs a saved platform token; without one, an invalid-token status is
        // shown instead.
        if (token != null && token.length() > 0) {
            NLog.d(KTag, "token is available");

            String url = MgSdkOkHttp3RequestFactory.getInstance(this).getUserProfileWebUrl(getPlatform(),
                    token);

            NLog.d(KTag, "Launching member profile view - url: " + url);

            dismissOpenedDialog();
            // Closing the profile web view finishes the activity without setting a result.
            launchWebviewActivity(url, Constants.KMgWebViewRequestCode,
                    new BaseDialogFragment.MGDialogFragmentListener() {

                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
        } else {
            NLog.d(KTag, "token is null");
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidToken), true);
        }
    }

    private void openContactSupportWebView(final boolean aFromActivity) {
        if (isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            return;
        }

        String token = SharedPreferencesManager.getInstance(this).loadMgToken();
        // An empty saved token is passed to the URL builder as null, the same as a missing token.
        if (token != null && token.length() == 0) {
            token = null;
        }

        String url = MgSdkOkHttp3RequestFactory.getInstance(this).getContactSupportWebUrl(getPlatform(),
                token);

        NLog.d(KTag, "Launching support webview - url: " + url);

        dismissOpenedDialog();
        launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {

            @Override
            public void onDismiss() {
                // aFromActivity is true when onInitComplete routes here directly, and then closing
                // finishes the activity. From the welcome dialog's support link it is false, and
                // closing returns to that dialog.
                if (aFromActivity) {
                    finish();
                } else {
                    openWelcomeDialog();
                }
            }
        }
        );
    }

    private void openTopupHistoryWebView(final boolean aFromActivity) {
        if (isDialogAlreadyOpened(mOpenedDialog, RegistrationDialogFragment.class.getSimpleName())) {
            return;
        }

        String token = SharedPreferencesManager.getInstance(this).loadMgToken();
        // An empty saved token is passed to the URL builder as null, the same as a missing token.
        if (token != null && token.length() == 0) {
            token = null;
        }

        String url = MgSdkOkHttp3RequestFactory.getInstance(this).getTopupHistoryWebUrl(getPlatform(),
                token);

        NLog.d(KTag, "Launching topup history webview - url: " + url);

        dismissOpenedDialog();
        launchWebviewActivity(url, new BaseDialogFragment.MGDialogFragmentListener() {

            @Override
            public void onDismiss() {
                // The only caller, onInitComplete, passes true, so closing this web view finishes
                // the activity.
                if (aFromActivity) {
                    finish();
                } else {
                    openWelcomeDialog();
                }
            }
        });
    }

    /**
     * Returns true only when stored accounts exist and the list dialog was shown. It returns false
     * when that dialog is already open or no accounts are stored, which lets the play-now caller
     * fall back to a fresh login.
     */
    private boolean openAccountListDialog(final boolean aPlayNow) {
        NLog.d(KTag, "Open Account List Dialog");

        if (isDialogAlreadyOpened(mOpenedDialog, AccountListDialogFragment.class.getSimpleName())) {
            return false;
        }

        mAccounts = mSharedSettingsMgr.loadSharedAccount(true);

        if (mAccounts != null && mAccounts.size() > 0) {
            final AccountListDialogFragment popupDialog = AccountListDialogFragment.newInstance(this, aPlayNow);
            popupDialog.setClickHandler(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Create-new-account ignores the listed accounts and starts a fresh
                    // doPlayNowLogin(true).
                    if (v == popupDialog.getBtnCreateNewAccount()) {
                        showConnectingToPlatformDialog(true);
                        mAccountMgr.doPlayNowLogin(true);
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

                @Override
                public void onDismiss() {
                    // aPlayNow records the opener: the welcome dialog's play-now button passes
                    // true, the login dialog's account-list button passes false, and dismissal
                    // returns to that opener.
                    if (aPlayNow) {
                        openWelcomeDialog();
                    } else {
                        openMGLoginDialog();
                    }
                }
            });

            mAccountAdapterList = new AccountListAdapter(this, mAccounts);
            // The adapter's row callbacks are delivered to this activity through
            // AccountListAdapterListener.
            mAccountAdapterList.setAccountListAdapterListener(this);
            popupDialog.setGvAccountListAdapter(mAccountAdapterList);
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
            return true;
        }
        return false;
    }

    @Override
    public void doLoginAccount(SAccount account) {
        NLog.d(KTag, "doLoginAccount(SAccount) called");

        // mAccount is set before the null check, even to null, so a later permission-denied
        // failure uses the latest request.
        mAccount = account;
        if (account == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
            return;
        }

        mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());

        String loginSource = account.getLoginSource();
        String lineAppId = ManifestData.getLineAppId(this);

        NLog.d(KTag, "username: " + account.getUsername() + ", loginSource: " + loginSource);

        // A LINE account with a LINE app id in the manifest logs in through doLineLogin. When
        // askingForLinePermissions returns true, a permissions-needed status is shown instead, and
        // onRequestPermissionsResult starts the login once the helper reports success.
        if (loginSource != null && loginSource.equals("line")
                && lineAppId != null && !lineAppId.isEmpty()) {
            if (!RaltatecAndroidSdk.getInstance(this).askingForLinePermissions(this)) {
                showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
                mAccountMgr.doLineLogin(this);
            } else {
                SdkUtils.showStatusDialog(this, getString(SdkUtils.msgPermissionsNeeded), false);
            }
            return;
        }

        // Other accounts reuse their stored token: play-now accounts through the play-now
        // authentication, all others through platform login.
        if (account.isPlayNowAccount()) {
            showConnectingToPlatformDialog(true);
            mAccountMgr.doAuthenticatePlayNowToken(account.getToken(), account.getLoginSource());
        } else {
            showConnectingToPlatformDialog(true);
            mAccountMgr.doAuthenticatePlatformLogin(account.getToken(), account.getLoginSource());
        }
    }

    /**
     * With WRITE_EXTERNAL_STORAGE granted an empty string is saved as the play-now token; without
     * it aToken is saved. The temporary-guest flag is saved in both cases.
     */
    public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest) {
        if (SdkUtils.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            NLog.d(KTag, "savePlayNowToken with empty String");
            mPrefsManager.savePlayNowToken("");
        } else {
            NLog.d(KTag, "savePlayNowToken true");
            mPrefsManager.savePlayNowToken(aToken);
        }
        mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
    }

    @Override
    public void doDeleteAccount(final AccountListAdapter adapter, final SAccount account) {
        NLog.d(KTag,
                "doDeleteAccount(SAccount) called, mAccounts.size(): " + mAccounts.size());

        // A null account shows the username-not-exist status and no confirmation dialog.
        if (account == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
            return;
        }

        // Deletion needs confirmation. OK removes the account from shared settings and from
        // mAccounts, then refreshes the adapter that was passed in; cancel changes nothing.
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(this,
                String.format(getString(SdkUtils.msgRemoveAccount), account.getUsername()));
        confirmDialog
                .setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {

                    @Override
                    public void onOK() {
                        mSharedSettingsMgr.removeSharedAccount(account);
                        mAccounts.remove(account);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        confirmDialog.showDialog(getFragmentManager());
    }

    @Override
    protected void onResume() {
        NLog.d(KTag, "onResume() called");

        super.onResume();

        // Reports the resume to the SDK's events object, tagged with this activity's log tag.
        RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);

        // Reopens the welcome dialog only in full-screen mode, after the several-accounts path set
        // mShowFullScreen, and while no single-account login is running. onConfigurationChanged is
        // then called with the current configuration.
        if (mIsFullScreen && !mDoLoginAccount && mShowFullScreen) {
            NLog.d(KTag, "onResume, isFullScreen: true, trying to re-open the welcome dialog");
            openWelcomeDialog();
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aBundle) {
        NLog.d(KTag, "onSaveInstanceState()");
        super.onSaveInstanceState(aBundle);
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String permissions[],
            int[] grantResults) {
        // LINE permission results go to the SDK helper, and LINE login starts only when it returns
        // true.
        if (aRequestCode == Constants.KMgLinePermissionsRequestCode) {
            boolean result = RaltatecAndroidSdk.getInstance(this).onRequestPermissionsResult(aRequestCode,
                    permissions, grantResults, this, true, getString(SdkUtils.msgPermissionsNeeded));
            if (result) {
                showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
                mAccountMgr.doLineLogin(this);
            }
        } else {
            // Every other request code, including the storage request made in onInitComplete,
            // continues to openInitializationUI whatever the grant results were.
            openInitializationUI();
        }
    }
}
