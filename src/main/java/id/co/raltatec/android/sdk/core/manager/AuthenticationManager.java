/*
 * Authenticates the player with a stored token, a play-now token or a Smartlock password, and
 * reports the result through one listener callback. Requests go out through doAuthenticate, and
 * each HTTP reply returns to OnComplete with a task index that picks the token handler or the
 * profile-picture handler. A successful token reply closes the old session, replaces stored user
 * data with the new member and fires the login event. It may then start a picture download and
 * starts a Google Play Games stats check before answering the listener. mMember and mLoginSource
 * carry state between these steps, so the picture handler relies on the token handler having run
 * first.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.auth.api.credentials.Credential;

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

import java.nio.channels.NotYetBoundException;

/**
 * Also receives Smartlock callbacks, so a retrieved credential can feed the same token request.
 */
public class AuthenticationManager implements SmartlockManagerListener
{
    private static final String KTag = "AuthenticationManager";
    /**
     * Task indexes passed to OnComplete so one shared handler can tell a token reply from a
     * picture download.
     */
    private static final int KHttpTaskIndexAuthenticateMgToken = 0;
    private static final int KHttpTaskIndexDownloadProfilePicture = 1;

    private Activity mActivity;
    private AuthenticationManagerListener mAuthListener;
    private SharedPreferencesManager mPrefsManager;
    private SharedSettingsManager mSharedSettingsMgr;

    /**
     * Token that authenticateMgTokenL actually sends; it stays empty until a stored or play-now
     * token is found.
     */
    private String mFirstMgToken = "";
    /**
     * Null until a Smartlock login sets it or handleAuthenticateMgToken resolves it, after which
     * later logins on this instance keep the same value.
     */
    private String mLoginSource;
    /**
     * Set only by authenticateForLogin; the wrapping listener checks it to decide whether to hide
     * the loading dialog.
     */
    private boolean mForLogin = false;
    /**
     * Member from the last successful token reply, kept so the later picture download can attach
     * its bitmap.
     */
    private SMember mMember;

    public AuthenticationManager(Activity aActivity, AuthenticationManagerListener aListener)
    {
        mActivity = aActivity;
        mAuthListener = aListener;
        mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
        mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);

        // Replaces the listener stored just above with a wrapper, so in login mode every result
        // first closes the loading dialog and then reaches the caller's listener unchanged.
        mAuthListener = new AuthenticationManagerListener()
        {
            @Override
            public void onAuthenticated(TError aError, String aMessage, SMember aMember)
            {
                if (mForLogin)
                {
                    SdkUtils.hideLoadingDialog(mActivity);
                }
                aListener.onAuthenticated(aError, aMessage, aMember);
            }
        };
    }

    /**
     * Shows the connecting dialog and posts the token; the reply arrives later and is routed to
     * OnComplete as a token task.
     */
    private void doAuthenticate(String aToken)
    {
        NLog.d(KTag, "authenticateMgTokenL - sending request");
        SdkUtils.showConnectingToPlatformDialog(mActivity, true);
        MgSdkOkHttp3RequestFactory.getInstance(mActivity).postMgTokenAuthenticationRequestPckg(aToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener()
        {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse)
            {
                OnComplete(KHttpTaskIndexAuthenticateMgToken, aStatusCode, aResponse);
            }
        });
    }

    /**
     * Users whose stored login source is "line" get KErrGeneral at once with no request; all
     * others go through the token lookup.
     */
    public void authenticateForLogin()
    {
        mForLogin = true;

        String loginSource = mPrefsManager.loadLoginSource();
        ManifestData.getLineAppId(mActivity);

        if (loginSource != null && loginSource.equals("line"))
        {
            mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);    // @note: if user login via Line
        }
        else
        {
            authenticateMgTokenL();
        }
    }

    /**
     * Throws NotYetBoundException when no listener is set, before any token is read.
     */
    public void authenticateMgTokenL()
    {
        if (mAuthListener == null)
        {
            NLog.d(KTag, "authenticateMgTokenL - mAuthListener is null");
            throw new NotYetBoundException();
        }

        mFirstMgToken = mPrefsManager.loadMgToken();
        NLog.d(KTag, "authenticateMgTokenL - mFirstMgToken is empty: " + (mFirstMgToken == null || mFirstMgToken.isEmpty()));

        // A missing stored token falls back to the play-now token, e.g. an empty mg token with
        // play-now token "abc" sends "abc".
        if (mFirstMgToken == null || mFirstMgToken.isEmpty())
        {
            String playNowToken = mPrefsManager.loadPlayNowToken();

            NLog.d(KTag, "authenticateMgTokenL - playNowToken is empty: " + (playNowToken == null || playNowToken.isEmpty()));

            if (playNowToken != null && !playNowToken.isEmpty())
            {
                mFirstMgToken = playNowToken;
            }
        }

        // With neither token present the listener gets KErrAccessDenied and no request is made.
        if (mFirstMgToken == null || mFirstMgToken.length() == 0)
        {
            NLog.d(KTag, "authenticateMgTokenL - mg_token is null");
            mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
        }
        else
        {
            doAuthenticate(mFirstMgToken);
        }
    }

    public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse)
    {
        NLog.d(KTag, "OnComplete");

        // A token response that fails validation is reported as KErrBadDescriptor. A failed
        // picture download is not reported, since the login was already answered.
        String validateStatus = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
        if (validateStatus != null)
        {
            if (aIndex != KHttpTaskIndexDownloadProfilePicture)
            {
                mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            }
            return;
        }

        // Any index other than the two task indexes falls to default and is ignored.
        switch (aIndex)
        {
            case KHttpTaskIndexAuthenticateMgToken:
                handleAuthenticateMgToken(aResponse);
                break;
            case KHttpTaskIndexDownloadProfilePicture:
                handleDownloadProfilePictureRequest(aResponse);
                break;
            default:
                break;
        }
    }

    private void handleAuthenticateMgToken(byte[] aResponse)
    {
        NLog.d(KTag, "handleAuthenticateMgToken()");

        // PARSE THE AUTHENTICATION RESPONSE
        AuthenticationResponse taResponse = MgSdkResponseParser.ToResponse(aResponse, AuthenticationResponse.class);

        NLog.d(KTag, "taResponse=" + taResponse);

        if (taResponse == null)
        {
            mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
            return;
        }

        NLog.d(KTag, "taResponse.error=" + taResponse.getError());

        // Server error numbers map to listener errors: access denied and unknown pass through as
        // the same TError, and any other non-zero number becomes KErrGeneral.
        if (taResponse.getError() != TError.KErrNone.Number())
        {
            if (taResponse.getError() == TError.KErrAccessDenied.Number())
            {
                mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
            }
            else if (taResponse.getError() == TError.KErrUnknown.Number())
            {
                mAuthListener.onAuthenticated(TError.KErrUnknown, "", null);
            }
            else
            {
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
            return;
        }

        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - error: " + taResponse.getError());
        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - message: " + taResponse.getMessage());
        SMember m = taResponse.getMember();

        // A reply without a member is reported as KErrCorrupt and nothing is stored.
        if (m == null)
        {
            NLog.d(KTag, "member==null");
            mAuthListener.onAuthenticated(TError.KErrCorrupt, "", null);
            return;
        }
        // For play-now logins the temporary-guest flag comes from preferences and overrides the
        // value parsed from the reply.
        if (mPrefsManager.loadIsLoginFromPlayNow())
        {
            m.setIsTemporaryGuest(mPrefsManager.loadPlayNowIsTemporaryGuest());
        }

        // A value already set, such as "smartlock", wins over the stored login source; with
        // neither, "unknown" is used.
        String loginSource = mPrefsManager.loadLoginSource();
        if (mLoginSource == null && loginSource != null)
        {
            mLoginSource = loginSource;
        }
        else if (mLoginSource == null)
        {
            mLoginSource = "unknown";
        }
        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete = login_source: " + mLoginSource);
        m.setLoginSource(mLoginSource);

        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.id: " + m.getId());
        NLog.d(KTag, "handleAuthenticateMgToken::OnComplete - member.token received");

        // The previous session is closed before user data is cleared, and the login event fires
        // only after the new member is saved and the last server reset, so a server chosen by an
        // earlier user is not carried over.
        RaltatecAndroidSdk
                .getInstance(mActivity)
                .events()
                .onFinishUserSession();

        // CLEARING ANY USER DATA
        mPrefsManager.clearUserData();

        // STORE USER DATA
        mPrefsManager.saveMember(m);
        mPrefsManager.saveLastServer(null);

        RaltatecAndroidSdk
                .getInstance(mActivity)
                .events()
                .onLogin(mLoginSource);

        // Counts successful logins; onCredentialStored increments the same counter.
        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

        // Publishes this account to shared settings with the current time, built from the member
        // just saved.
        mSharedSettingsMgr.saveSharedAccount(new SAccount(
          m.getUsername()
        , m.getToken()
        , ManifestData.getGameName(mActivity)
        , NDateTimeUtils.GetCurrentDateTime()
        , m.isTemporaryGuest()
        , mPrefsManager.loadIsLoginFromPlayNow()
        , mPrefsManager.loadLoginSource()
        ));

        NLog.d(KTag, "OnComplete - finishing");

        // The full name is read back from preferences, so it reflects the member saved above.
        SdkUtils.showTopToast(mActivity, String.format(mActivity.getString(SdkUtils.msgWelcomeUsername), mPrefsManager.loadLastFullname()));

        // Set before the download starts, because handleDownloadProfilePictureRequest reads its
        // image URL and stores the bitmap on it.
        mMember = m;
        if (m.getImageUrl() != null && m.getImageUrl().length() > 0)
        {
            String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
            // Downloads only when no file with the URL's file name exists yet; an existing file is
            // kept as it is.
            if (!SdkUtils.isFileExist(mActivity, pictureName))
            {
                NLog.d(KTag, "Download profile picture for GET url - " + m.getImageUrl());
                MgSdkOkHttp3RequestFactory.getInstance(mActivity).getImageRequestPckg(m.getImageUrl(), new MgSdkOkHttp3RequestFactory.MOkHttpListener()
                {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse)
                    {
                        OnComplete(KHttpTaskIndexDownloadProfilePicture, aStatusCode, aResponse);
                    }
                });
            }
            else
            {
                NLog.d(KTag, "Profile picture already exist");
            }
        }
        else
        {
            NLog.d(KTag, "Server does not provide profile picture");
        }

        // The stats check runs asynchronously and raises its event only when stats come back; it
        // does not hold up the listener call below.
        GooglePlayGameServicesExecutor.getInstance(mActivity).checkPlayerStats(new GooglePlayGameServicesExecutor.CheckGPGSPlayerStatsCallback()
        {
            public void onResult(MgPlayerStats stats)
            {
                if (stats != null)
                {
                    RaltatecAndroidSdk
                    .getInstance(mActivity)
                    .events()
                    .onGooglePlayGamesLoggedIn(stats);
                }
            }
        });

        // Success is reported before the picture download or stats check finish, so the member may
        // not have its bitmap yet.
        mAuthListener.onAuthenticated(TError.KErrNone, taResponse.getMessage(), m);
    }

    /**
     * Decodes the reply, saves it under the file name taken from the member's image URL, and
     * attaches the bitmap to mMember.
     */
    private void handleDownloadProfilePictureRequest(byte[] aResponse)
    {
        NLog.d(KTag, "Profile Picture downloaded: ");

        Bitmap image = BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length);
        String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
        SdkUtils.saveImageToInternal(mActivity, image, pictureName);

        // STORE IMAGE TO MEMBER
        mMember.setImageBitmap(image);
    }

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential)
    {
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode)
    {
        NLog.d(KTag, "onCredentialRetrieved() called");

        // A retrieved Smartlock credential logs in by sending its password as the token with login
        // source "smartlock"; a failed retrieval reports KErrGeneral.
        if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode)
        {
            if (aError == TError.KErrNone)
            {
                NLog.d(KTag, "Login with smartlock credentials");
                mLoginSource = "smartlock";
                doAuthenticate(aCredential.getPassword());
            }
            else
            {
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
        }
        else if (aRequestCode == Constants.KMgSmartlockStoreRequestCode)
        {
            String id = null;
            if (aError == TError.KErrNone)
            {
                id = aCredential.getId();
            }
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential)
    {
        NLog.d(KTag, "onCredentialStored() called");

        // Counts a login and reports KErrNone with the member last saved in preferences; aError is
        // not checked.
        mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);
        SdkUtils.showTopToast(mActivity, String.format("Welcome %s", mPrefsManager.loadLastFullname()));
        mAuthListener.onAuthenticated(TError.KErrNone, "", mPrefsManager.loadLastMember());
    }
}
