/*
 * Handles account sign-in, registration, credential updates, password reset and Facebook binding
 * against the SDK server through one app-wide instance. Each entry method records the login source
 * and builds a request with MgSdkOkHttp3RequestFactory. The request's listener passes a fixed task
 * index to OnComplete, and the returned Call is kept in mCallList. OnComplete checks the reply and
 * dispatches by index to a handler, which either maps server errors to a TError and a message for
 * AccountManagerListener, or stores the SMember in SharedPreferencesManager and
 * SharedSettingsManager and fires SDK events. Facebook, Google and Line logins first get a
 * provider access token and then send it to the server. onActivityResult passes the host
 * Activity's results on to those provider helpers.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.SecretQuestionResponse;
import id.co.raltatec.android.sdk.ui.listener.AuthValidationListener;
import id.co.raltatec.android.social.facebook.IFbSessionObserver;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.IGpObserver;
import id.co.raltatec.android.social.gplus.NGpUtils;
import id.co.raltatec.android.social.line.ILineSessionObserver;
import id.co.raltatec.android.social.line.NLineFreeUtils;
import id.co.raltatec.android.social.line.NLineUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.Call;

public class AccountManager {

    private static final String KTag = "AccountManager";

    //instance
    private static AccountManager mInstance = null;

    //shared pref manager
    private SharedPreferencesManager mPrefsManager;

    //shared account manager
    private SharedSettingsManager mSharedSettingsMgr;

    //callback
    private AccountManagerListener mListener;

    //list of network Call
    private ArrayList<Call> mCallList;

    //other member
    private String mLoginSource;
    /**
     * The member from the latest successful login, registration, update or bind.
     * handleLoginRequest sets it before starting the profile picture download, and
     * handleDownloadProfilePictureRequest later writes the decoded bitmap into it.
     */
    private SMember mMember;
    /**
     * Replaced on every getInstance call with the caller's context, not the application context.
     * Many methods cast it to Activity for provider logins and SDK events, so the last caller
     * should have passed an Activity.
     */
    private Context mContext;
    /**
     * Set by doResetPassword so that handleGetSecretQuestion can return the same email with the
     * questions. The secret-question request itself is built without it.
     */
    private String mEmail;

    //others
    private static final char[] mCharacters =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789#$%^&*()_-=+,.:;|{}[]"
                    .toCharArray();

    /**
     * Task indexes that each request's listener hands to OnComplete to choose a handler, so the
     * values must stay distinct. Some indexes are shared: doAuthenticatePlatformLogin and
     * doLoginPlatform both use the MG login index, and doUpdateCredentials and
     * doUpdateLineCredentials both use the update index.
     */
    private static final int KHttpTaskIndexAuthenticateFBLogin = 0x0;
    private static final int KHttpTaskIndexAuthenticateGPlusLogin = 0x1;
    private static final int KHttpTaskIndexAuthenticateMGLogin = 0x2;
    private static final int KHttpTaskIndexAuthenticatePlayNow = 0x3;
    private static final int KHttpTaskIndexRegisterPlayNowLogin = 0x4;
    private static final int KHttpTaskIndexMGRegistration = 0x5;
    private static final int KHttpTaskIndexUpdateCredentials = 0x6;
    private static final int KHttpTaskIndexResetPassword = 0x7;
    private static final int KHttpTaskIndexGetSecretQuestion = 0x8;
    private static final int KHttpTaskIndexBindFacebookAccount = 0x9;
    private static final int KHttpTaskIndexDownloadProfilePicture = 0xA;
    private static final int KHttpTaskIndexBindFbAccountKit = 0xB;
    private static final int KHttpTaskIndexAuthenticateLineLogin = 0xC;

    /**
     * Creates the singleton on first use and then, on every call, points mContext at the given
     * context. Handlers call mListener without a null check, so at least one call must pass a
     * listener before any request completes.
     */
    public static AccountManager getInstance(Context aContext, AccountManagerListener aListener) {

        if(mInstance == null){
            // The constructor gets the application context, so the preference and shared-settings
            // managers are built from it and not from the caller's context.
            mInstance = new AccountManager(aContext.getApplicationContext());
        }

        //set context & listener
        mInstance.mContext = aContext;
        // A null listener keeps the one already set, so callers that only need the instance can
        // pass null without dropping earlier callbacks.
        if (aListener != null) {
            mInstance.mListener = aListener;
        }

        return mInstance;
    }

    /**
     * Only builds the two storage managers and the call list. The context and listener are filled
     * in by getInstance after construction.
     */
    private AccountManager(Context aContext) {
        //create SharedPreferencesManager
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);

        //create SharedSettingsManager
        mSharedSettingsMgr = SharedSettingsManager.getInstance(aContext);

        //init list of call
        mCallList = new ArrayList<>();
    }

    /**
     * Sets the login source before sending the request because handleLoginRequest reads
     * mLoginSource when the reply arrives and stores it on the member and the shared account.
     */
    private void authenticateRaltatecFromFbToken(String aFbToken) {
        this.mLoginSource = "facebook";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postFbAuthenticationRequestPckg
                (aFbToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateFBLogin, aStatusCode, aResponse);
                    }
                });
        // Kept so that cancelAllTask can cancel this request if it is still in flight.
        mCallList.add(OkHttpCall);
    }

    /**
     * Same flow as the Facebook path, with the "google" source and the Google login index, both
     * routed to handleLoginRequest.
     */
    private void authenticateRaltatecFromGpToken(String aGpToken) {
        this.mLoginSource = "google";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postGpAuthenticationRequestPckg
                (aGpToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateGPlusLogin, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * The "line" source set here can be turned into "platform" by handleLoginRequest when the
     * returned member is not a temporary guest.
     */
    private void authenticateRaltatecFromLineToken(String aLineToken) {
        this.mLoginSource = "line";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postLineAuthenticationRequestPckg
                (aLineToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateLineLogin, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Registration with a caller-chosen task index, used by doPlayNowLogin with the play-now index
     * so the handler marks the member as a temporary guest. It does not set mLoginSource, so the
     * caller must set it first.
     */
    private void register(final int aHttpTask, String aUsername, String aPassword, String aEmail) {
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postRegistrationRequestPckg
                (aUsername, aPassword, aEmail, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(aHttpTask, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Same registration request as register, but the registration index makes
     * handleRegisterCredentialRequest end the old session, clear user data and mark the new member
     * as not a guest.
     */
    public void doPlatformRegistration(String aUsername, String aPassword, String aEmail) {
        this.mLoginSource = "platform";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postRegistrationRequestPckg
                (aUsername, aPassword, aEmail, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexMGRegistration, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Re-authenticates with a stored token. The caller supplies the login source, and
     * doPlayNowLogin passes the saved one. A source of "playnow" makes handleLoginRequest save the
     * token again.
     */
    public void doAuthenticatePlayNowToken(String aToken, String aLoginSource) {
        NLog.d(KTag,"doAuthenticatePlayNowToken() - sending request");

        this.mLoginSource = aLoginSource;
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgTokenAuthenticationRequestPckg
                (aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticatePlayNow, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Uses the same token endpoint as doAuthenticatePlayNowToken but a different index. Both
     * indexes go to handleLoginRequest, so the outcome differs only by the login source given.
     */
    public void doAuthenticatePlatformLogin(String aToken, String aLoginSource) {
        NLog.d(KTag,"doAuthenticatePlatformLogin() - sending request");

        this.mLoginSource = aLoginSource;
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgTokenAuthenticationRequestPckg
                (aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateMGLogin, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Username and password login with source "platform". The reply is handled by
     * handleLoginRequest like the token logins.
     */
    public void doLoginPlatform(String aUsername, String aPassword) {
        this.mLoginSource = "platform";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgAuthenticationRequestPckg
                (aUsername, aPassword, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexAuthenticateMGLogin, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }


    /**
     * Attaches a username, password and email to the account identified by the stored token. The
     * handler keeps the existing user data, clears the guest flag and fires onVerify("platform").
     */
    public void doUpdateCredentials(String aUsername, String aPassword, String aEmail) {
        String token = this.mPrefsManager.loadMgToken();
        this.mLoginSource = "platform";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postUpdateCredentialsRequestPckg
                (aUsername, aPassword, aEmail, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexUpdateCredentials, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Shares the update index with doUpdateCredentials. Because the source is "line", the handler
     * rewrites it to "platform" when the returned member is not a temporary guest.
     */
    public void doUpdateLineCredentials(String aUsername, String aEmail) {
        String token = this.mPrefsManager.loadMgToken();
        this.mLoginSource = "line";
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postUpdateLineCredentialsRequestPckg
                (aUsername, aEmail,  token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexUpdateCredentials, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * First step of a reset that may take two rounds. If the server answers KErrAccessDenied, the
     * handler fetches the secret questions and returns them with this email through
     * onGetSecretQuestion, and the caller can then send the chosen question id and answer.
     */
    public void doResetPassword(String aEmail, String aSecretQuestionId, String aAnswer) {
        this.mEmail = aEmail;
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postPasswordResetRequestPckg
                (aEmail, aSecretQuestionId, aAnswer,
                        new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                            @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                OnComplete(KHttpTaskIndexResetPassword, aStatusCode, aResponse);
                            }
                        });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Only called from handleResetPasswordRequest. Its reply reaches handleGetSecretQuestion
     * through OnComplete.
     */
    private void getSecretQuestion() {
        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).postSecretQuestionPckg
                (new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexGetSecretQuestion, aStatusCode, aResponse);
                    }
                });

        this.mCallList.add(OkHttpCall);
    }

    /**
     * Links a Facebook token to the account identified by the stored token. Its handler reports
     * failures through onBindFacebookFailed instead of onFailed, so callers of the bind flow
     * listen on that callback.
     */
    private void bindFacebookAccount(String aFbToken, String aToken) {
        mLoginSource = "facebook";

        Call OkHttpCall = MgSdkOkHttp3RequestFactory.getInstance(mContext).getBindFacebookRequestPckg(
                aFbToken, aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexBindFacebookAccount, aStatusCode, aResponse);
                    }
                });

        mCallList.add(OkHttpCall);
    }

    /**
     * Sends an authorization code and method together with the account token. The reply comes back
     * to OnComplete under KHttpTaskIndexBindFbAccountKit.
     */
    private void doBindFbAccountKit(String aAuthorizationCode, String aMethod, String aToken) {
        Call OkHttpCall = MgSdkOkHttp3RequestFactory
                .getInstance(mContext)
                .getBindFbAccountKitRequestPckg(aAuthorizationCode, aMethod, aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        OnComplete(KHttpTaskIndexBindFbAccountKit, aStatusCode, aResponse);
                    }
                });

        mCallList.add(OkHttpCall);
    }

    /**
     * Returns KErrNone as soon as the Facebook login is started. The bind result arrives later
     * through onSuccess or onBindFacebookFailed.
     */
    public TError doBindFacebookAccount() {
        NLog.d(KTag, "doBindFacebookAccount() called");
        // mContext is cast to Activity here, so the last getInstance call must have passed an
        // Activity or this line throws ClassCastException.
        NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {

            @Override
            public void onAuthenticate(TError aError, String aAccessToken) {
                if (aError == TError.KErrNone) {
                    NLog.d(KTag, "Login OK.");
                    bindFacebookAccount(aAccessToken, mPrefsManager.loadMgToken());
                } else {
                    //log
                    NLog.d(KTag, "Login No. Error: " + aError.toString());

                    //call listener
                    mListener.onBindFacebookFailed(aError, mContext.getString(SdkUtils.msgFailConnectFb));
                }
            }
        });

        return TError.KErrNone;
    }

    /**
     * Runs in two stages: the Facebook helper returns an access token, then
     * authenticateRaltatecFromFbToken exchanges it with the server. A failure in the first stage
     * reaches onFailed with the Facebook connection message.
     */
    public void doFBLogin() {
        NLog.d(KTag, "doFBLogin() called");

        NFbUtils.Login((Activity) mContext, new IFbSessionObserver() {

            @Override
            public void onAuthenticate(TError aError, String aAccessToken) {
                if (aError == TError.KErrNone) {
                    NLog.d(KTag, "Login OK.");
                    authenticateRaltatecFromFbToken(aAccessToken);
                } else {
                    //log
                    NLog.d(KTag, "Login No. Error: " + aError.toString());

                    //call listener
                    mListener.onFailed(aError, mContext.getString(SdkUtils.msgFailConnectFb));
                }
            }
        });
    }

    public void doGPLogin() {
        NLog.d(KTag, "doGPLogin() called");

        if (NGpUtils.isLoggedIn()) {
            NGpUtils.logout((Activity) mContext);
        } else {
            // On success the app signs out of Google right away and keeps only the token, which is
            // then sent to the server for the actual sign-in.
            NGpUtils.login((Activity) mContext, new IGpObserver() {
                @Override
                public void onAuthenticate(TError aError, String aAccessToken) {
                    if (aError == TError.KErrNone) {
                        NLog.d(KTag, "Login OK.");

                        // logout from google+
                        NGpUtils.logout((Activity) mContext);

                        // send auth token to server
                        authenticateRaltatecFromGpToken(aAccessToken);
                    } else {
                        //log
                        NLog.d(KTag, "Login No. Error: " + aError.toString());

                        //call listener
                        mListener.onFailed(aError, mContext.getString(SdkUtils.msgFailConnectGoogle));
                    }
                }
            });
        }
    }

    /**
     * Reads the Line channel id from the manifest for the given activity. The login result comes
     * back through onActivityResult, which forwards to NLineFreeUtils.
     */
    public void doLineLogin(Activity aActivity) {
        NLog.d(KTag, "doLineLogin() called");

        String appId = ManifestData.getLineChannelId(aActivity);

        NLog.d(KTag, "Line appId: " + appId);

        // A null or empty channel id ends the flow with KErrNotFound before any login screen is
        // started.
        if (appId == null || appId.isEmpty()) {
            //error karena app id tidak ditemukan
            mListener.onFailed(TError.KErrNotFound, mContext.getString(SdkUtils.msgFailConnectLine));
            return;
        }

        // The request code is passed so that NLineFreeUtils.onActivityResult can match the
        // returned activity result to this login.
        NLineFreeUtils.Login(aActivity, appId, Constants.KMgLineFreeLoginRequestCode, new ILineSessionObserver() {
            @Override
            public void onAuthenticate(TError aError, String aMessage,  String aAccessToken) {
                // Success needs both KErrNone and a non-empty token. Otherwise the helper's own
                // message is preferred, and the generic Line failure string is used when that
                // message is null or empty.
                if (aError == TError.KErrNone && !aAccessToken.isEmpty()) {
                    //log
                    NLog.d(KTag, "Login OK.");

                    // send token to server
                    authenticateRaltatecFromLineToken(aAccessToken);
                } else {
                    //log
                    NLog.d(KTag, "Login No. Error: " + aError.toString());

                    //call listener
                    if(aMessage != null && !aMessage.isEmpty()) {
                        mListener.onFailed(aError, aMessage);
                    }
                    else{
                        mListener.onFailed(aError, mContext.getString(SdkUtils.msgFailConnectLine));
                    }
                }
            }
        });
    }


    /**
     * For the "line" source it asks the Line helper. For any other source it only checks that a
     * token is stored locally and makes no server call, so an empty token gives false and any
     * non-empty token gives true.
     */
    public void isAuthenticationValid(final AuthValidationListener aListener) {
        String loginSource = mPrefsManager.loadLoginSource();

        if (loginSource.equals("line")) {
            NLineUtils.isAuthValid(new ILineSessionObserver() {
                @Override
                public void onAuthenticate(TError aError, String aMessage, String aAccessToken) {
                    if (aError == TError.KErrNone) {
                        aListener.onComplete(true);
                    } else {
                        aListener.onComplete(false);
                    }
                }
            });
        } else {

            String token = mPrefsManager.loadMgToken();

            if (token == null || token.isEmpty()) {
                aListener.onComplete(false);
            } else {
                aListener.onComplete(true);
            }

        }


    }

    /**
     * Only signs out of the Facebook helper. Stored member data and tokens are not changed here.
     */
    public void doLogout(Activity aActivity) {
        NFbUtils.Logout(aActivity);
    }

    /**
     * Reuses the saved guest token unless aCreateNew is true or no token is saved. Otherwise it
     * registers a new guest whose username is the account prefix plus the first eight characters
     * of an MD5 of time and device id, upper-cased. For example, prefix "ab" and hash "3f2c9a1b…"
     * give "AB3F2C9A1B".
     */
    public void doPlayNowLogin(boolean aCreateNew) {
        // Saved before any request so that every SAccount written by the handlers records that the
        // login came from play-now.
        mPrefsManager.saveIsLoginFromPlayNow(true);

        String oldGuestToken = mPrefsManager.loadPlayNowToken();
        // All three conditions must hold for reuse. An empty saved token, or a caller asking for a
        // new guest, falls through to registration.
        if (oldGuestToken != null && !oldGuestToken.isEmpty() && !aCreateNew) {
            doAuthenticatePlayNowToken(oldGuestToken, mPrefsManager.loadLoginSource());
        } else {
            // The current time is mixed with the Android id so that two guests created on one
            // device get different hashes.
            String unix = Long.toString(NDateTimeUtils.GetCurrentDateTime());
            String deviceId = NAppUtils.GetAndroidId(mContext);
            String postfix = NCryptoUtils.Md5(unix + deviceId);

            NLog.d(KTag, String.format("postfix: %s", postfix));

            String postfixSubStr = postfix.substring(0, 8);
            String guestUsername = (ManifestData.getPlatform(mContext).getAccountPrefix() + postfixSubStr)
                    .toUpperCase();

            // The generated password is only sent with the registration. Later play-now logins
            // rely on the token that savePlayNowToken stores, not on this password.
            String password = genRandomPassword();
            mLoginSource = "playnow";
            NLog.d(KTag, String.format("Generated temporary user credential - username: %s", guestUsername));

            // The email is built as "<username>@<username>.com", and handleLoginRequest uses this
            // exact shape to recognize a temporary guest on later logins.
            register(KHttpTaskIndexRegisterPlayNowLogin,
                    guestUsername,
                    password,
                    String.format("%s@%s.com", guestUsername, guestUsername));
        }
    }

    /**
     * Generates a random password for the user.
     *
     * @return a 10 characters length random password.
     */
    private String genRandomPassword() {
        int maxLen = 10;
        // Each of the ten positions draws an index uniformly from 0 to numChars - 1, so characters
        // can repeat.
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        int numChars = mCharacters.length;

        for (int i = 0; i < maxLen; i++) {
            idx = rand.nextInt(numChars);
            sb.append(mCharacters[idx]);
        }
        return sb.toString();
    }

    /**
     * SdkUtils.validateResponse returns null when the status and body are acceptable, and an error
     * message otherwise. A non-null message becomes onFailed with KErrGeneral, and a null one
     * sends the bytes to the handler for aIndex.
     */
    public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse) {
        NLog.d(KTag, "OnComplete - start: aIndex = " + aIndex);
        String res = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);

        if (res != null) {
            // A failed picture download comes after the login was already answered.
            if (aIndex != KHttpTaskIndexDownloadProfilePicture) {
                mListener.onFailed(TError.KErrGeneral, res);
            }
        } else {
            switch (aIndex) {
                // All five authentication indexes share handleLoginRequest. The provider only
                // matters through mLoginSource, which was set when the request was sent.
                case KHttpTaskIndexAuthenticateFBLogin:
                case KHttpTaskIndexAuthenticateGPlusLogin:
                case KHttpTaskIndexAuthenticateMGLogin:
                case KHttpTaskIndexAuthenticatePlayNow:
                case KHttpTaskIndexAuthenticateLineLogin:
                    this.handleLoginRequest(aResponse);
                    break;
                case KHttpTaskIndexRegisterPlayNowLogin:
                case KHttpTaskIndexMGRegistration:
                    // Registration and credential update share one handler, which branches on
                    // aIndex for session clearing, the guest flag and the event it fires.
                    this.handleRegisterCredentialRequest(aIndex, aResponse);
                    break;
                case KHttpTaskIndexUpdateCredentials:
                    handleRegisterCredentialRequest(aIndex, aResponse);
                    break;
                case KHttpTaskIndexResetPassword:
                    handleResetPasswordRequest(aResponse);
                    break;
                case KHttpTaskIndexGetSecretQuestion:
                    handleGetSecretQuestion(aResponse);
                    break;
                case KHttpTaskIndexBindFacebookAccount:
                    handleBindFacebookAccountRequest(aIndex, aResponse);
                    break;
                case KHttpTaskIndexDownloadProfilePicture:
                    handleDownloadProfilePictureRequest(aResponse);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Results for the Google sign-in request code are handled here. RESULT_OK reconnects,
     * RESULT_CANCELED reports KErrCancel with an empty message, and any other result code does
     * nothing.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        NLog.d(KTag, "onActivityResult Called");

        if (aRequestCode == NGpUtils.RC_SIGN_IN) {
            if (aResultCode == Activity.RESULT_OK) {
                // If the error resolution was successful we should continue
                // processing errors.
                NGpUtils.reconnect();

            } else if (aResultCode == Activity.RESULT_CANCELED) {
                // If the error resolution was canceled by the user
                mListener.onFailed(TError.KErrCancel, "");
            }
        } else {
            // Every non-Google result goes to both the Facebook and the Line helper, whatever its
            // request code.
            NFbUtils.onActivityResult(aRequestCode, aResultCode, aData);

            //call by line
            NLineFreeUtils.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    /**
     * Always saves the member. When bNewMember is true it also saves null as the last server,
     * which happens after a new login or registration but not after an update or bind of the same
     * account.
     */
    protected void saveMemberToPreferences(SMember aMember, boolean bNewMember) {
        mPrefsManager.saveMember(aMember);
        if (bNewMember) {
            mPrefsManager.saveLastServer(null);
        }
    }

    /**
     * Parses a registration-style reply. It reports errors through onFailed, or on success tags
     * the member with the login source, updates the stored session depending on aIndex, writes the
     * shared account, counts the login and calls onSuccess.
     */
    private void handleRegisterCredentialRequest(int aIndex, byte[] aResponse) {
        MgRegistrationResponse regResponse = MgSdkResponseParser.ToResponse(aResponse,
                MgRegistrationResponse.class);

        if (regResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));

            //terminate
            return;
        }

        NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - error: " +
                regResponse.getError());
        NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - message: " +
                regResponse.getMessage());
        NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - additional_error_code: " +
                regResponse.getErrorCode());

        // getError is compared first against the TError numbers and the codes -40, -50, -51 and
        // -52. Only when none match is getErrorCode checked for -101 and -102. A non-empty server
        // message always wins over the local fallback string, and all four numeric getError codes
        // are reported as KErrUnknown.
        if (regResponse.getError() != TError.KErrNone.Number()) {
            //login error
            if (regResponse.getError() == TError.KErrAlreadyExists.Number()) {
                //user already exists
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrAlreadyExists, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrAlreadyExists, mContext.getString(SdkUtils.lblUsernameAlreadyExist));
                }
            } else if (regResponse.getError() == TError.KErrAccessDenied.Number()) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrAccessDenied, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
                }
            } else if (regResponse.getError() == TError.KErrUnknown.Number()) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
                }
            } else if (regResponse.getError() == -40) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooLong));
                }
            } else if (regResponse.getError() == -50) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooShort));
                }
            } else if (regResponse.getError() == -51) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordNotAllowed));
                }
            } else if (regResponse.getError() == -52) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgEmailAlreadyUsed));
                }
            } else if (regResponse.getErrorCode() == -101) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrPermissionDenied, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
                }

            } else if (regResponse.getErrorCode() == -102) {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgSignatureTimeout));
                }
            } else {
                if (regResponse.getMessage() != null && !regResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, regResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
                }
            }

            //terminate
            return;
        }

        // A success reply without a member still ends as a failure, because nothing could be
        // stored for the session.
        SMember m = regResponse.getMember();
        if (m == null) {
            NLog.d(KTag, "member==null");
            mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus));

            return;
        }

        NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - member.id: " + m.getId());
        NLog.d(KTag, "handleRegisterCredentialRequest::OnComplete - member.token received");
        // With source "line", a member who is not a temporary guest is stored as "platform". A
        // temporary guest keeps "line".
        if (mLoginSource.equals("line") && !m.isTemporaryGuest()) {
            mLoginSource = "platform";
        }
        m.setLoginSource(mLoginSource);

        // The old session is ended and user data cleared before the new member is saved, so the
        // previous account's data does not stay next to the new registration.
        if (aIndex == KHttpTaskIndexMGRegistration) {
            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
            mPrefsManager.clearUserData();
            m.setIsTemporaryGuest(false);

            saveMemberToPreferences(m, true);

            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);

        } else if (aIndex == KHttpTaskIndexRegisterPlayNowLogin) {
            // A play-now registration is a temporary guest. Its token is stored through
            // savePlayNowToken so that a later doPlayNowLogin can reuse it through
            // loadPlayNowToken.
            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
            mPrefsManager.clearUserData();
            m.setIsTemporaryGuest(true);
            savePlayNowToken(m.getToken(), m.isTemporaryGuest());

            saveMemberToPreferences(m, true);

            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);

        } else if (aIndex == KHttpTaskIndexUpdateCredentials) {
            // An update keeps the same user, so user data is not cleared and the last server is
            // kept by passing false.
            m.setIsTemporaryGuest(false);
            savePlayNowToken(m.getToken(), m.isTemporaryGuest());
            saveMemberToPreferences(m, false);

            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onVerify("platform");
        }

        // Built after the guest flag and login source are final, so the shared record matches what
        // was saved to preferences.
        mSharedSettingsMgr.saveSharedAccount(new SAccount
                (m.getUsername(),
                        m.getToken(),
                        ManifestData.getGameName(mContext),
                        NDateTimeUtils.GetCurrentDateTime(),
                        m.isTemporaryGuest(),
                        mPrefsManager.loadIsLoginFromPlayNow(),
                        m.getLoginSource())
        );

        // Incremented once per successful registration, update, bind or login.
        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

        // Set before onSuccess so that listener code calling back into this manager sees the new
        // member.
        mMember = m;

        mListener.onSuccess(TError.KErrNone, "", m);
    }

    /**
     * Mirrors the registration handler, but every failure goes to onBindFacebookFailed and the
     * server message is passed on as it came.
     */
    private void handleBindFacebookAccountRequest(int aIndex, byte[] aResponse) {
        NLog.d(KTag, "handleBindFacebookAccountRequest()");

        MgRegistrationResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, MgRegistrationResponse.class);

        if (regResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onBindFacebookFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));

            //terminate
            return;
        }

        NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - error: " + regResponse.getError());
        NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - message: " + regResponse.getMessage());
        NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - additional_error_code: " + regResponse.getErrorCode());

        if (regResponse.getError() != TError.KErrNone.Number()) {
            if (regResponse.getError() == TError.KErrAlreadyExists.Number()) {
                mListener.onBindFacebookFailed(TError.KErrAlreadyExists, regResponse.getMessage());
            } else {
                mListener.onBindFacebookFailed(TError.KErrUnknown, regResponse.getMessage());
            }

            //terminate
            return;
        }

        SMember m = regResponse.getMember();
        if (m == null) {
            NLog.d(KTag, "member==null");

            mListener.onBindFacebookFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus));

            return;
        }
        // A bound account is no longer a guest, and the token is saved again with that flag.
        m.setIsTemporaryGuest(false);
        NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - member.id: " + m.getId());
        NLog.d(KTag, "handleBindFacebookAccountRequest::OnComplete - member.token received");

        savePlayNowToken(m.getToken(), m.isTemporaryGuest());
        // mLoginSource is "facebook" here because bindFacebookAccount set it before sending.
        m.setLoginSource(mLoginSource);
        saveMemberToPreferences(m, false);

        RaltatecAndroidSdk.getInstance((Activity) mContext).events().onVerify("facebook");

        mSharedSettingsMgr.saveSharedAccount(new SAccount
                (m.getUsername(),
                        m.getToken(),
                        ManifestData.getGameName(mContext),
                        NDateTimeUtils.GetCurrentDateTime(),
                        m.isTemporaryGuest(),
                        mPrefsManager.loadIsLoginFromPlayNow(),
                        m.getLoginSource())
        );

        mMember = m;
        mListener.onSuccess(TError.KErrNone, "", m);
    }

    /**
     * Parses a login reply. On failure it maps the error to onFailed. On success it clears the old
     * session, works out the guest flag and login source, stores the member and shared account,
     * fires the login or registration event, may download the profile picture, checks Play Games
     * stats and then calls onSuccess.
     */
    public void handleLoginRequest(byte[] aResponse) {
        NLog.d(KTag, "handleLoginRequest() Called");

        AuthenticationResponse authResponse = MgSdkResponseParser.ToResponse(aResponse, AuthenticationResponse.class);

        if (authResponse == null) {
            NLog.d(KTag, "authResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailedToConnectPleaseTryAgain));

            //terminate
            return;
        }

        NLog.d(KTag, "handleLoginRequest::OnComplete - error: " + authResponse.getError());
        NLog.d(KTag, "handleLoginRequest::OnComplete - message: " + authResponse.getMessage());
        NLog.d(KTag, "handleLoginRequest::OnComplete - additional_error_code: " + authResponse.getErrorCode());

        // KErrLocked gets its own fallback message here. As in registration, getError is checked
        // before the -101 and -102 values of getErrorCode.
        if (authResponse.getError() != TError.KErrNone.Number()) {
            //login error
            if (authResponse.getError() == TError.KErrAccessDenied.Number()) {
                if (authResponse .getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrAccessDenied, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
                }
            } else if (authResponse.getError() == TError.KErrUnknown.Number()) {
                if (authResponse .getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
                }
            } else if (authResponse.getError() == TError.KErrLocked.Number()) {
                if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrLocked, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrLocked, mContext.getString(SdkUtils.msgAccountSuspended));
                }
            } else if (authResponse.getErrorCode() == -101) {
                if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrPermissionDenied, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
                }

            } else if (authResponse.getErrorCode() == -102) {
                if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgSignatureTimeout));
                }
            } else {
                if (authResponse.getMessage() != null && !authResponse.getMessage().isEmpty()) {
                    mListener.onFailed(TError.KErrUnknown, authResponse.getMessage());
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
                }
            }

            //terminate
            return;
        }
        // A null member is reported with a different fallback string from the one used by the
        // registration handler.
        SMember m = authResponse.getMember();
        if (m == null) {
            NLog.d(KTag, "member==null");
            mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus2));

            //terminate
            return;
        }

        // Always clean up user session when new user authenticated
        RaltatecAndroidSdk.getInstance((Activity) mContext).events().onFinishUserSession();
        // Runs before the member and tokens are saved below, so that those writes are not among
        // the data it clears.
        mPrefsManager.clearUserData();

        if (m.getEmail().equalsIgnoreCase(String.format("%s@%s.com", m.getUsername(), m.getUsername()))) {
            //temp guest user
            m.setIsTemporaryGuest(true);
        } else {
            //other than temp guest user then we set false
            m.setIsTemporaryGuest(false);
        }

        //if line login then we set to platform
        if (mLoginSource.equals("line") && !m.isTemporaryGuest()) {
            mLoginSource = "platform";
        }
        m.setLoginSource(mLoginSource);

        // For play-now logins, a shared account with the same username overrides the guest flag
        // with its stored value, and the token is then saved so the next play-now login can reuse
        // it.
        if (mLoginSource.equalsIgnoreCase("playnow")){
            SAccount sa = SharedSettingsManager.getInstance(mContext)
                    .getAccountFromUsername(m.getUsername());
            if (sa != null){
                m.setIsTemporaryGuest(sa.isTempAccount());
            }
            savePlayNowToken(m.getToken(), m.isTemporaryGuest());
        }

        //save member and nullify lastServer
        NLog.d(KTag, "handleLoginRequest::OnComplete - member.id: " + m.getId());
        NLog.d(KTag, "handleLoginRequest::OnComplete - member.token received");
        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete = login_source: " + m.getLoginSource());

        // Passing true saves null as the last server for every successful login.
        saveMemberToPreferences(m, true);

        // mLoginSource here has the same value that was set on the member above, after any "line"
        // to "platform" rewrite.
        mSharedSettingsMgr.saveSharedAccount
                (new SAccount(m.getUsername(),
                        m.getToken(),
                        ManifestData.getGameName(mContext),
                        NDateTimeUtils.GetCurrentDateTime(),
                        m.isTemporaryGuest(),
                        mPrefsManager.loadIsLoginFromPlayNow(),
                        mLoginSource)
        );
        NLog.d(KTag, "OnComplete - finishing");

        mMember = m;

        // The server's register flag decides whether this sign-in is reported as a registration or
        // as a login.
        if (m.getIsRegister()) {
            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
        } else {
            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onLogin(mLoginSource);
        }

        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

        // The picture is only downloaded when a URL is given and no file with the name taken from
        // that URL exists yet. mMember must already be set, because both this step and the
        // download handler read the URL from it.
        if (m.getImageUrl() != null && m.getImageUrl().length() > 0) {
            String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());

            if (!SdkUtils.isFileExist(mContext, pictureName)) {
                NLog.d(KTag, "Download profile picture for GET url - " + m.getImageUrl());

                // The reply comes back through OnComplete with the picture index. A failure there
                // is not reported, because onSuccess has already been called by then.
                MgSdkOkHttp3RequestFactory.getInstance(mContext).getImageRequestPckg(m.getImageUrl(),
                        new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                            @Override
                            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                OnComplete(KHttpTaskIndexDownloadProfilePicture, aStatusCode, aResponse);
                            }
                        });
            } else {
                NLog.d(KTag, "Profile picture already exist");
            }
        } else {
            NLog.d(KTag, "Server does not provide profile picture");
        }

        // Runs after every successful login. The Play Games event fires only when the stats
        // callback returns non-null.
        GooglePlayGameServicesExecutor.getInstance(mContext)
                .checkPlayerStats(new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback() {
                    @Override
                    public void onResult(MgPlayerStats stats) {
                        if (stats != null) {
                            RaltatecAndroidSdk.getInstance((Activity) mContext).events().onGooglePlayGamesLoggedIn(stats);
                        }
                    }
                });

        //call listener
        mListener.onSuccess(TError.KErrNone, "", m);
    }


    /**
     * Routes a reset reply. KErrAccessDenied starts the secret-question request, any other error
     * reports the server message, and success calls onResetSuccess.
     */
    private void handleResetPasswordRequest(byte[] aResponse) {
        ResetPasswordResponse resetPwResponse = MgSdkResponseParser.ToResponse(aResponse,
                ResetPasswordResponse.class);

        if (resetPwResponse == null) {
            NLog.d(KTag, "emailResetResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));

            //terminate
            return;
        }

        NLog.d(KTag, "handleResetPasswordRequest::OnComplete - error: " +
                resetPwResponse.getError());
        NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: " +
                resetPwResponse.getMessage());
        NLog.d(KTag, "handleResetPasswordRequest::OnComplete - message: " +
                resetPwResponse.getUrl());

        if (resetPwResponse.getError() != TError.KErrNone.Number()) {
            // No listener call is made here. The caller hears back later, when the secret-question
            // reply reaches handleGetSecretQuestion.
            if (resetPwResponse.getError() == TError.KErrAccessDenied.Number()) {
                    //get the secret question
                getSecretQuestion();
            } else {
                NLog.d(KTag, "error unknown");
                mListener.onFailed(TError.KErrGeneral, resetPwResponse.getMessage());
            }
        } else {
            mListener.onResetSuccess(TError.KErrNone, mContext.getString(SdkUtils.lblSuccessfulResetPassword));
        }
    }

    /**
     * Handles the http response of get the secret question
     *
     * @param aResponse the server response.
     */
    private void handleGetSecretQuestion(byte[] aResponse) {
        SecretQuestionResponse qstnResponse = MgSdkResponseParser.ToResponse(aResponse,
                SecretQuestionResponse.class);
        if (qstnResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
            return;
        }
        NLog.d(KTag, "handleGetSecretQuestion::OnComplete - error: " +
                qstnResponse.getError());
        NLog.d(KTag, "handleGetSecretQuestion::OnComplete - message: " +
                qstnResponse.getMessage());

        //check error
        if (qstnResponse.getError() != TError.KErrNone.Number()) {
            //some errors e.g. users doesn't exist
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailAccessServer));
            return;
        }

        // Returns the email remembered by doResetPassword so that the caller can send the
        // follow-up reset with the chosen question.
        mListener.onGetSecretQuestion(TError.KErrNone, mEmail, qstnResponse.getQuestions());
    }

    private void handleDownloadProfilePictureRequest(byte[] aResponse) {
        NLog.d(KTag, "Profile Picture downloaded: ");
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, and
        // that result is still passed on to be saved and set on the member.
        Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);
        // The file name comes from the current mMember's URL, so it matches the name that
        // handleLoginRequest checked before starting the download.
        String pictureName = SdkUtils.getFileNameFromUrl(this.mMember.getImageUrl());

        SdkUtils.saveImageToInternal(mContext, image, pictureName);
        this.mMember.setImageBitmap(image);
    }

    /**
     * Cancel all current task
     */
    public void cancelAllTask() {
        // Cancels every Call recorded by the request methods. Cancelling a call that has already
        // finished has no effect in OkHttp.
        for (Call call : mCallList) {
            call.cancel();
        }
    }

    /**
     * Called after a play-now registration, a play-now login, a credential update and a Facebook
     * bind to store the token that doPlayNowLogin reads.
     */
    public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest) {
        if (!SdkUtils.isPermissionGranted(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            NLog.d(KTag, "savePlayNowToken true");
            mPrefsManager.savePlayNowToken(aToken);
        } else {
            NLog.d(KTag, "savePlayNowToken with empty String");
            mPrefsManager.savePlayNowToken("");
        }

        // The guest flag is saved in both branches, so it always follows the latest call even when
        // the saved token is empty.
        mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
    }

}
