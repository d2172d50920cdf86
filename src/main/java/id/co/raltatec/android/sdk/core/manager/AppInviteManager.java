/*
 * Runs Facebook app invites for a game SDK: it asks the backend for invite content and shows the
 * Facebook App Invite dialog, picks up a referral promo code from an incoming or deferred app
 * link, and reports a completed invite to the backend. A single shared instance holds the activity
 * passed most recently, plus the preferences and shared-settings managers that store the promo
 * code and a "done invite" flag. doHandleAppInviteIncomingLinks saves the code that
 * doRegisterAppInviteEvent later sends. A successful or finally rejected registration sets the
 * done flag, which stops later registrations. The host activity must forward onActivityResult so
 * the dialog callback registered in doAppinvite can fire.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AppInvitesResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.util.ArrayList;
import java.util.Set;

import okhttp3.Call;

public class AppInviteManager {
    private static final String KTag = "AppInviteManager";

    /**
     * Replaced on every getInstance call. The network and Facebook callbacks read this field when
     * they run, not when the request is made, so they show dialogs on whichever activity was
     * passed most recently.
     */
    private Activity mActivity;
    private SharedPreferencesManager mPrefsManager;
    private SharedSettingsManager mSharedSettingsMgr;
    /**
     * Collects each OkHttp Call returned by the request factory for the requests this manager
     * starts.
     */
    private ArrayList<Call> mCallList;
    /**
     * Stays null until doAppinvite shows its first dialog, so onActivityResult does nothing before
     * then. Each new dialog replaces it.
     */
    private CallbackManager mCallbackManager;

    /********************
     * static construction
     ********************/
    private static AppInviteManager mInstance;

    /**
     * Creates the instance lazily on first use and rebinds mActivity on every call. The
     * preferences and settings managers stay bound to the activity given on the first call.
     */
    public static AppInviteManager getInstance(Activity aActivity) {
        if (mInstance == null) {
            mInstance = new AppInviteManager(aActivity);
        }

        mInstance.mActivity=  aActivity;
        return mInstance;
    }

    /**
     * mActivity is not set here. getInstance assigns it right after construction, before any
     * method can use it.
     */
    private AppInviteManager(Activity aActivity) {
        mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
        mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);

        mCallList = new ArrayList<Call>();
    }


    /***********************
     * private area
     ***********************/
    private void registerAppInviteEvent(String aMemberId, String aServerId,
                                        String aCharId, String aPromoCode, String aToken, String aSerialNumber) {
        // Posts the invite-registration event. A rejected response or an unreadable body only logs
        // and leaves the stored state as it is, so the next doRegisterAppInviteEvent tries again.
        // A server error with a negative additional code is treated like success. For example,
        // error code -5 marks the invite done, while error code 3 leaves it pending.
        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mActivity).postRegisterAppInviteEventRequestPckg(
                aServerId, aCharId, aPromoCode, aToken, aSerialNumber,
                new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        NLog.d(KTag, "OnOkComplete - start");

                        // check error
                        String tErrMsg = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
                        // A non-null message means the status or body failed validation. No dialog
                        // is shown on this background path.
                        if (tErrMsg != null) {
                            NLog.e(KTag, "status not valid");
                            return;
                        }

                        // read response here
                        MgBaseResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
                        if (regResponse == null) {
                            NLog.e(KTag, "regResponse==null");
                            return;
                        }

                        NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - error: " + regResponse.getError());
                        NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - message: " + regResponse.getMessage());
                        NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - additional_error_code: " + regResponse.getErrorCode());

                        // Any error value other than KErrNone's number counts as failure. Only a
                        // negative additional error code inside a failure still closes the invite.
                        if (regResponse.getError() != TError.KErrNone.Number()) {

                            // Some error happened
                            if (regResponse.getErrorCode() < 0) {
                                // negative additional error code: mark the app invite as done anyway
                                mPrefsManager.saveAppInvitePromotionCode("");
                                // Both the preferences flag and the product-keyed shared setting
                                // are written, because doRegisterAppInviteEvent reads one store or
                                // the other depending on storage permission.
                                mPrefsManager.saveDoneInvite(true);
                                mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
                        }
                        NLog.e(KTag, "doRegisterAppInviteEvent::error");
                        return;
                    }

                    // SUCCESS
                    mPrefsManager.saveAppInvitePromotionCode("");
                    // Same three writes as the negative-code branch: clear the stored promo code,
                    // set the preferences flag, and record the product as done in shared settings.
                    mPrefsManager.saveDoneInvite(true);
                    mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
                }
            }
        ));
    }


    /***********************
     * public area
     ***********************/
    public void doAppinvite(String aCharId, final AppInviteListener aListener) {
            // Reads the token and last server id, shows a blocking loading dialog, and requests
            // invite content for the character. The response callback then maps errors to status
            // dialogs or builds and shows the invite dialog with a result callback.
            NLog.d(KTag, "doAppInvite() Called");

            // build request
            String tMemberToken = mPrefsManager.loadMgToken();
            Long tServerId = mPrefsManager.loadLastServerId();

            // make request to get the data
            String messageTxt = String.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec),
                    SdkUtils.getPlatformName(mActivity));
            SdkUtils.showLoadingDialog(mActivity, messageTxt, false);

            mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mActivity).postAppInviteDataRequestPckg(
                    tServerId, aCharId, tMemberToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                            NLog.d(KTag, "OnOkComplete - start");
                            // Hidden before any branch, so the loading dialog is dismissed on
                            // every outcome, including errors.
                            SdkUtils.hideLoadingDialog(mActivity);

                            // check error
                            String tErrMsg = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
                            if (tErrMsg != null) {
                                NLog.e(KTag, "status not valid");
                                SdkUtils.showStatusDialog(mActivity, tErrMsg, false);
                                return;
                            }

                            // read response here
                            AppInvitesResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, AppInvitesResponse.class);
                            if (regResponse == null) {
                                NLog.e(KTag, "regResponse==null");
                                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.lblCantReadMessage), false);
                                return;
                            }

                            NLog.d(KTag, "doAppinvite::OnComplete - error: " + regResponse.getError());
                            NLog.d(KTag, "doAppinvite::OnComplete - message: " + regResponse.getMessage());
                            NLog.d(KTag, "doAppinvite::OnComplete - additional_error_code: " + regResponse.getErrorCode());

                            // Error mapping: KErrUnknown shows the server-error message. Any other
                            // error is chosen by its additional code, so -101 shows password
                            // changed, -102 shows signature timeout, and any other code shows
                            // unknown problem.
                            if (regResponse.getError() != TError.KErrNone.Number()) {
                                if (regResponse.getError() == TError.KErrUnknown.Number()) {
                                    SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgErrorServer), false);
                                } else {
                                    if (regResponse.getErrorCode() == -101) {
                                        SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgPasswordChanged), false);
                                    } else if (regResponse.getErrorCode() == -102) {
                                        SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgSignatureTimeout), false);
                                    } else {
                                        SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgUnknownProblem), false);
                                    }

                                }
                                return;
                            }

                            // Falls back to the game name when the server's promotion message is
                            // null or empty.
                            String tPromoMsg = ManifestData.getGameName(mActivity);
                            if (regResponse.getPromotionMessage() != null &&
                                    !regResponse.getPromotionMessage().isEmpty()) {
                                tPromoMsg = regResponse.getPromotionMessage();
                            }

                            // show the dialog
                            if (AppInviteDialog.canShow()) {
                                // If the dialog cannot be shown, nothing is marked done and
                                // aListener is never called, because the listener is only reached
                                // from the dialog callbacks.
                                AppInviteContent content = new AppInviteContent.Builder()
                                        .setApplinkUrl(regResponse.getAppLinkUrl())
                                        .setPreviewImageUrl(regResponse.getPreviewImageUrl())
                                        .setPromotionDetails(tPromoMsg, regResponse.getPromoCode())
                                        .build();

                                // TODO: is this the the best place to mark app invite as done?
                                mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
                                // Marked done before the user acts, so a cancelled or failed
                                // invite still counts as done. Unlike registerAppInviteEvent, the
                                // stored promo code is kept.
                                mPrefsManager.saveDoneInvite(true);

                                // show the app invite dialog
                                final AppInviteDialog dialog = new AppInviteDialog(mActivity);

                                // A fresh callback manager per dialog. Results forwarded through
                                // onActivityResult reach only the callback of the latest dialog.
                                mCallbackManager = CallbackManager.Factory.create();

                                // The callback is tied to
                                // Constants.KMgFacebookAppInvitesRequestCode, which identifies
                                // this dialog's activity result when the host forwards it.
                                dialog.registerCallback(mCallbackManager,
                                    new FacebookCallback<AppInviteDialog.Result>() {
                                        @Override
                                        public void onSuccess(AppInviteDialog.Result result) {
                                            NLog.d(KTag, "Invite Success");
                                            // The result bundle is only logged, key by key.
                                            // Nothing from it is stored or passed on.
                                            Bundle data = result.getData();
                                            Set<String> keys = data.keySet();
                                            for (String key : keys) {
                                                Object obj = data.get(key);
                                                NLog.d(KTag, "key: " + key + ", value: " + obj);
                                            }

                                            // The listener may be null. The three outcomes map to
                                            // KErrNone, KErrGeneral and KErrCancel, each with an
                                            // empty message.
                                            if (aListener != null) {
                                                aListener.onFinished(TError.KErrNone, "");
                                            }
                                        }

                                        @Override
                                        public void onError(FacebookException e) {
                                            NLog.d(KTag, "Invite Error");

                                            if (aListener != null) {
                                                aListener.onFinished(TError.KErrGeneral, "");
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            NLog.d(KTag, "Invite Canceled");

                                            if (aListener != null) {
                                                aListener.onFinished(TError.KErrCancel, "");
                                            }
                                        }
                                    },
                                        Constants.KMgFacebookAppInvitesRequestCode);
                                dialog.show(content);
                            }
                        }
                    }
            ));

    }

    /**
     * Shows the invite dialog straight from the given values without a backend request. It uses
     * the static show with no callback, so mCallbackManager is not involved. Only the shared
     * setting is marked done, not the preferences flag, so when storage permission is denied
     * doRegisterAppInviteEvent will still send.
     */
    public void doAppInvite(String aAppLinkUrl, String aPreviewImageUrl,
                            String aPromoMessage, String aMemberId,
                            String aServerId, String aCharId) {
        NLog.d(KTag, "doAppInvite() Called");

        // The member id is used as the promo code in the invite.
        String tPromoId = aMemberId;

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(aAppLinkUrl)
                    .setPreviewImageUrl(aPreviewImageUrl)
                    .setPromotionDetails(aPromoMessage, tPromoId)
                    .build();

            // TODO: is this the the best place to mark app invite as done?
            mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));

            // show the app invite dialog
            AppInviteDialog.show(mActivity, content);
        }
    }

    /**
     * Captures a referral promo code at app start. It reads it from the inbound app link if there
     * is one, otherwise it asks Facebook for deferred app link data. Only a non-empty code is
     * saved, so a missing or empty one leaves any previously stored code in place. For example, a
     * target URI whose query is referral=ABC12 saves "ABC12".
     */
    public void doHandleAppInviteIncomingLinks() {
        NLog.d(KTag, "doHandleAppInviteIncomingLinks Called");

        // init facebook if not already inited
        if (!FacebookSdk.isInitialized()) {
            // Initializes the Facebook SDK first so the app link calls below run against an
            // initialized SDK.
            FacebookSdk.sdkInitialize(mActivity);
        }

        // Handle other incoming app links here
        // verify intent existence and do request for deferred app link data
        // when we open the app after we receive link from other party, this block is called
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());
        if (targetUrl != null) {

            NLog.i(KTag, "App Link Target URL: " + targetUrl.toString());
            // The promo code is carried in the "referral" query parameter of the target URL.
            String promoCode = targetUrl.getQueryParameter("referral");
            if (promoCode != null && !promoCode.isEmpty()) {
                NLog.i(KTag, "promoCode: " + promoCode);

                // save inside preference
                mPrefsManager.saveAppInvitePromotionCode(promoCode);
            }
            else {
                NLog.i(KTag, "promoCode is null");
            }
        }
        else {
            // Use this when we have installed the app from the google play
            // Install app and then open it, we get the deep link first time
            Log.i(KTag, "fetchDeferredAppLinkData... ");
            // The handler runs later and asynchronously. A registration sent before it arrives
            // uses whatever code was stored before.
            AppLinkData.fetchDeferredAppLinkData(mActivity, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    NLog.i(KTag, "onDeferredAppLinkDataFetched... ");

                    // appLinkData is null when there is no deferred link for this install. In that
                    // case nothing is saved.
                    if (appLinkData != null) {
                        Uri targetUrl = appLinkData.getTargetUri();
                        NLog.i(KTag, "App Link Target URL: " + targetUrl);
                        // Here the code comes from the app link data's promotion code, not from a
                        // query parameter.
                        String promoCode = appLinkData.getPromotionCode();
                        if (promoCode != null && !promoCode.isEmpty()) {
                            NLog.i(KTag, "promoCode: " + promoCode);
                            mPrefsManager.saveAppInvitePromotionCode(promoCode);
                        } else {
                            NLog.i(KTag, "promoCode is null");
                        }
                    } else {
                        NLog.i(KTag, "appLinkData is null");
                    }

                }
            });
        }

    }

    /**
     * Sends the registration once per product. Without READ_EXTERNAL_STORAGE it checks the
     * preferences flag. With that permission it checks the shared setting keyed by product id. If
     * not done, it gathers the last server id, user id, token, device serial and stored promo code
     * and posts the event.
     */
    public void doRegisterAppInviteEvent(String aCharId) {

        if (!SdkUtils.isPermissionGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            NLog.d(KTag, "READ_EXTERNAL_STORAGE denied, so use Shared Preferences instead");

            boolean hasDoneInvite = mPrefsManager.hasDoneInvites();
            if (hasDoneInvite) {
                NLog.d(KTag, "Has done invites.");
                return;
            }
        }
        else {
            SGameSetting gameSetting = mSharedSettingsMgr.getGameSettingFromProductId(ManifestData.getProductId(mActivity));
            // A null setting means this product was never recorded, which counts as not done.
            if (gameSetting != null && gameSetting.hasDoneInvites()) {
                NLog.d(KTag, "Has done invites.");
                    return;
            }
        }

        // save this somewhere in this phone then next time the application will not call this
        String tServerId = Long.toString(mPrefsManager.loadLastServerId());
        String tMemberId = Long.toString(mPrefsManager.loadLastUserId());
        String tToken = mPrefsManager.loadMgToken();
        String tSerialNumber = Build.SERIAL;
        String tPromoCode = mPrefsManager.loadAppInvitePromotionCode();

        registerAppInviteEvent(tMemberId, tServerId,
                aCharId, tPromoCode, tToken, tSerialNumber);
    }

    /**
     * Same backend fetch as doAppinvite but with a null character id. It saves the server's promo
     * code as if it came in from a link, so testRegisterAppInvite can send it. It shows the dialog
     * without a result callback and without marking anything done.
     */
    public void testInitAppInvite() {
        NLog.d(KTag, "doAppInvite() Called");

        // build request
        String tMemberToken = mPrefsManager.loadMgToken();
        long tServerId = mPrefsManager.loadLastServerId();

        // make request to get the data
        String messageTxt = String.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec),
                SdkUtils.getPlatformName(mActivity));
        SdkUtils.showLoadingDialog(mActivity, messageTxt, false);

        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mActivity).postAppInviteDataRequestPckg(
                tServerId, null, tMemberToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        NLog.d(KTag, "OnOkComplete - start");
                        SdkUtils.hideLoadingDialog(mActivity);

                        // check error
                        String tErrMsg = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
                        if (tErrMsg != null) {
                            NLog.e(KTag, "status not valid");
                            SdkUtils.showStatusDialog(mActivity, tErrMsg, false);
                            return;
                        }

                        // read response here
                        AppInvitesResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, AppInvitesResponse.class);
                        if (regResponse == null) {
                            NLog.e(KTag, "regResponse==null");
                            SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.lblCantReadMessage), false);
                            return;
                        }

                        NLog.d(KTag, "doAppinvite::OnComplete - error: " + regResponse.getError());
                        NLog.d(KTag, "doAppinvite::OnComplete - message: " + regResponse.getMessage());
                        NLog.d(KTag, "doAppinvite::OnComplete - additional_error_code: " + regResponse.getErrorCode());

                        if (regResponse.getError() != TError.KErrNone.Number()) {
                            if (regResponse.getError() == TError.KErrUnknown.Number()) {
                                SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgErrorServer), false);
                            } else {
                                if (regResponse.getErrorCode() == -101) {
                                    SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgPasswordChanged), false);
                                } else if (regResponse.getErrorCode() == -102) {
                                    SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgSignatureTimeout), false);
                                } else {
                                    SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.msgUnknownProblem), false);
                                }

                            }
                            return;
                        }

                        String tPromoMsg = ManifestData.getGameName(mActivity);
                        if (regResponse.getPromotionMessage() != null &&
                                !regResponse.getPromotionMessage().isEmpty()) {
                            tPromoMsg = regResponse.getPromotionMessage();
                        }

                        NLog.d(KTag, "Saving test promo code: " + regResponse.getPromoCode());
                        // Overwrites any promo code captured by doHandleAppInviteIncomingLinks.
                        mPrefsManager.saveAppInvitePromotionCode(regResponse.getPromoCode());

                        // show the dialog
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl(regResponse.getAppLinkUrl())
                                    .setPreviewImageUrl(regResponse.getPreviewImageUrl())
                                    .setPromotionDetails(tPromoMsg, regResponse.getPromoCode())
                                    .build();

                            // show the app invite dialog
                            AppInviteDialog.show(mActivity, content);
                        }
                    }
                }
        ));
    }

    /**
     * Sends the registration directly with a null character id, skipping both done checks, so it
     * can repeat.
     */
    public void testRegisterAppInvite() {

        String tServerId = Long.toString(mPrefsManager.loadLastServerId());
        String tMemberId = Long.toString(mPrefsManager.loadLastUserId());
        String tToken = mPrefsManager.loadMgToken();
        String tSerialNumber = Build.SERIAL;
        String tPromoCode = mPrefsManager.loadAppInvitePromotionCode();

        registerAppInviteEvent(tMemberId, tServerId,
                null, tPromoCode, tToken, tSerialNumber);
    }


    /**
     * The host activity must call this from its own onActivityResult. The callback manager matches
     * the request code registered in doAppinvite and dispatches to that dialog's callback.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // FB app invite
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData);
        }

    }
}
