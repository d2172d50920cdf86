/*
 * Gathers static helpers that the SDK's screens share: resource IDs looked up by name when the
 * class loads, alert, status and loading dialogs, toasts, bitmap conversion and storage,
 * permission and settings shortcuts, JSON resource parsing, query-string parsing and an SMS
 * intent. The status and loading dialog helpers post their work to the activity's UI thread and
 * fall back to a bottom toast built by showToast when posting or showing fails. The loading dialog
 * is one shared StaticLoadingDialogFragment instance, so showLoadingDialog and hideLoadingDialog
 * act on whichever instance is current rather than one the caller holds. Network, file and parsing
 * helpers report the failures they catch through null, TError codes or messages rather than by
 * throwing.
 */
package id.co.raltatec.android.sdk.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SAchievementList;
import id.co.raltatec.android.sdk.core.model.SLeaderboardList;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable;
import id.co.raltatec.android.sdk.ui.dialogfragment.StaticLoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Holds only static members, so callers use it without an instance; every resource ID field below
 * is resolved once, during static initialization, in the order written.
 */
public final class SdkUtils {
// Data Members =====================================================================================
    private static final String KTag = "SdkUtils"; // For logging
    // The R class to retrieve resource from application using the game SDK to compile
    private static final Class<?> mResourceClass = R.class;
    //  Message Type ---------------------------------------------------------------------
    public static enum AlertType {
        /**
         * Chooses the title string in getAlertDialogTitle; INFO is also what any value not matched
         * there falls back to.
         */
        INFO, WARNING, ERROR
    }
    //  Strings Resource ID ---------------------------------------------------------------
    public static final  int msgWrongUsernameOrPassword = 
            ViewUtil.getStringId("mg_wrong_password");
    
    /**
     * String resource IDs for user-facing messages, resolved by resource name through ViewUtil so
     * the constants follow whatever resources are packaged with the app; callers pass them to
     * getString, some as format strings.
     */
    public static final  int msgBlankUsernamePassword = 
            ViewUtil.getStringId("mg_blank_username_and_password");
    public static final  int msgUsernameNotExist = 
            ViewUtil.getStringId("mg_username_not_exist");
    public static final  int msgErrorServer = 
            ViewUtil.getStringId("mg_error_from_server");
    /**
     * Used as a format string: showConnectingToPlatformDialog fills it with the name from
     * getPlatformName.
     */
    public static final  int msgConnectingToRaltatec = 
            ViewUtil.getStringId("mg_connecting_to_platform");
    public static final  int msgConnecting = 
            ViewUtil.getStringId("mg_connecting");
    public static final  int msgUnknownProblem = 
            ViewUtil.getStringId("mg_unknown_problem");
    public static final  int msgEmailAlreadyUsed = 
            ViewUtil.getStringId("mg_email_already_used");
    public static final  int msgInvalidToken = 
            ViewUtil.getStringId("mg_invalid_token");
    public static final  int msgNoServerAvailable = 
            ViewUtil.getStringId("mg_no_server_available");
    public static final  int msgFailAccessServer = 
            ViewUtil.getStringId("mg_fail_access_server");
    public static final  int msgExpiredToken = 
            ViewUtil.getStringId("mg_expired_token");
    public static final  int msgServerNotSelected = 
            ViewUtil.getStringId("mg_server_not_selected");
    public static final  int msgTransNotFound = 
            ViewUtil.getStringId("mg_trans_not_found");
    public static final  int msgTransCancelled = 
            ViewUtil.getStringId("mg_trans_cancelled");
    public static final  int msgTransInvalid = 
            ViewUtil.getStringId("mg_trans_invalid");
    public static final  int msgTransVerifyFail = 
            ViewUtil.getStringId("mg_trans_verification_failed");
    public static final  int msgCantExecTrans = 
            ViewUtil.getStringId("mg_cant_exec_trans");
    public static final  int msgNoTopupOptions = 
            ViewUtil.getStringId("mg_no_topup_options");
    public static final  int msgAppNoOpPerm = 
            ViewUtil.getStringId("mg_app_no_op_perm");
    public static final  int msgUnrecognizedResponse = 
            ViewUtil.getStringId("mg_unrecognized_response");
    public static final  int msgConnectingToFb = 
            ViewUtil.getStringId("mg_connect_fb");
    public static final  int msgConnectingToGoogle = 
            ViewUtil.getStringId("mg_connect_google");
    public static final  int msgConnectingToLine = 
            ViewUtil.getStringId("mg_connect_line");
    public static final  int msgFailConnectFb =
            ViewUtil.getStringId("mg_facebook_connect_fail");
    public static final  int msgFailConnectGoogle = 
            ViewUtil.getStringId("mg_google_connect_fail");
    public static final  int msgFailConnectLine = 
            ViewUtil.getStringId("mg_line_connect_fail");
    public static final  int msgMethodNotSupported= 
            ViewUtil.getStringId("mg_method_not_supported");
    public static final  int msgLogoutConfirm = 
            ViewUtil.getStringId("mg_logout_confirm");
    public static final  int msgUpdateRequired = 
            ViewUtil.getStringId("mg_update_required");
    public static final  int msgUpdateAvailable = 
            ViewUtil.getStringId("mg_update_available");
    public static final  int msgLaunchError = 
            ViewUtil.getStringId("mg_topup_external_error");
    public static final  int msgCancelUpdateVerifyId = 
            ViewUtil.getStringId("mg_cancel_update_credentials");
    public static final  int msgProcessingPendingTxn = 
            ViewUtil.getStringId("mg_processing_pending_txn");
    public static final  int msgTransactionFailedDefault = 
            ViewUtil.getStringId("mg_transaction_failed_default");
    public static final  int msgTopupThankyou = 
            ViewUtil.getStringId("mg_topup_thankyou");
    public static final  int msgEulaLink = 
            ViewUtil.getStringId("mg_eula_link");
    public static final  int msgRemoveAccount = 
            ViewUtil.getStringId("mg_remove_account");
    public static final  int msgSendMail = 
            ViewUtil.getStringId("mg_send_mail");
    public static final  int msgCloseApplication = 
            ViewUtil.getStringId("mg_close_application");
    public static final  int msgPermissionsNeeded = 
            ViewUtil.getStringId("mg_permissions_needed");
    public static final  int msgRatingMessage = 
            ViewUtil.getStringId("mg_rating_message");
    public static final  int msgRatingMessageFinish = 
            ViewUtil.getStringId("mg_rating_message_finish");
    public static final  int msgRetryConnect = 
            ViewUtil.getStringId("mg_retry_connect");
    public static final  int msgPasswordChanged = 
            ViewUtil.getStringId("mg_password_changed");
    public static final  int msgWelcomeUsername = 
            ViewUtil.getStringId("mg_welcome_username");
    public static final  int msgFbBindFailed = 
            ViewUtil.getStringId("mg_fb_bind_failed");
    public static final  int msgSdkVersionId = 
            ViewUtil.getStringId("mg_sdk_version");
    public static final  int msgGameVersionId = 
            ViewUtil.getStringId("mg_game_version");
    public static final  int msgAskingStoragePermissions = 
            ViewUtil.getStringId("mg_asking_storage_permissions");
    public static final  int msgAskingPhonePermissions = 
            ViewUtil.getStringId("mg_asking_phone_permissions");
    /**
     * validateResponse returns this text for both of its failure cases, a negative status code and
     * a null body.
     */
    public static final  int msgFailedToConnectPleaseTryAgain = 
            ViewUtil.getStringId("mg_failed_to_connect_please_try_again");
    public static final  int msgSignatureTimeout = 
            ViewUtil.getStringId("mg_signature_timeout");
    public static final  int msgPhoneNumberRequired = 
            ViewUtil.getStringId("mg_phone_number_required");
    public static final  int msgAccountSuspended = 
            ViewUtil.getStringId("mg_account_has_been_suspended");
    public static final  int msgWebviewActionSmsOpenQuestion = 
            ViewUtil.getStringId("mg_webview_action_sms_open_question");
    public static final  int msgWebviewActionSmsFailedDefault = 
            ViewUtil.getStringId("mg_webview_action_sms_failed_default");
    public static final  int msgWebviewActionSmsFailed = 
            ViewUtil.getStringId("mg_webview_action_sms_failed");

    //  Labels Resource ID ---------------------------------------------------------------
    public static final  int lblSuccessfulResetPassword = 
            ViewUtil.getStringId("label_successful_reset_password");
    /**
     * Label resource IDs; lblInfo, lblWarning and lblError give the alert titles and lblOK the
     * alert button text.
     */
    public static final  int lblCantSaveLoginStatus = 
            ViewUtil.getStringId("label_cant_save_login_status");
    public static final  int lblCantSaveLoginStatus2 = 
            ViewUtil.getStringId("label_cant_save_login_status2");
    public static final  int lblWaitThirdPartyStr = 
            ViewUtil.getStringId("label_waiting_third_party");
    public static final  int lblTxnSuccessStr = 
            ViewUtil.getStringId("label_transaction_success");
    public static final  int lblConnectionProblem = 
            ViewUtil.getStringId("label_problem_with_connection");
    public static final  int lblCantReadMessage = 
            ViewUtil.getStringId("label_cant_read_a_message_from_server");
    public static final  int lblPleaseEnterAnEmail = 
            ViewUtil.getStringId("label_please_enter_an_email");
    public static final  int lblEmailIsNotValid = 
            ViewUtil.getStringId("label_email_is_not_valid");
    public static final  int lblAllFieldsRequired = 
            ViewUtil.getStringId("label_all_fields_required");
    public static final  int lblPasswordDoNotMatch = 
            ViewUtil.getStringId("label_password_do_not_match");
    public static final  int lblUsernameAlreadyExist = 
            ViewUtil.getStringId("label_username_already_exist");
    public static final  int lblUsernameOrPasswordTooShort = 
            ViewUtil.getStringId("label_username_or_password_too_short");
    public static final  int lblUsernameOrPasswordTooLong = 
            ViewUtil.getStringId("label_username_or_password_too_long");
    public static final  int lblUsernameOrPasswordNotAllowed = 
            ViewUtil.getStringId("label_username_or_password_not_allowed");
    public static final  int lblInfo = ViewUtil.getStringId("label_info");
    public static final  int lblWarning = ViewUtil.getStringId("label_warning");
    public static final  int lblError = ViewUtil.getStringId("label_error");
    public static final  int lblOK = ViewUtil.getStringId("action_ok");
    public static final  int lblClose = ViewUtil.getStringId("action_close");
    public static final  int lblPurchaseSuccess = ViewUtil.getStringId("label_purchase_success");
    public static final  int lblRaltatecLogin = ViewUtil.getStringId("action_platform_login");
    public static final  int lblRegisterAccount = ViewUtil.getStringId("label_register_mg_account");
    public static final  int lblUpdateVerify = ViewUtil.getStringId("label_update_verify");
    public static final  int lblUpdate = ViewUtil.getStringId("action_update");
    public static final  int lblWelcomeFullname = ViewUtil.getStringId("label_welcome_fullname");
    public static final  int lblWelcomeUsername = ViewUtil.getStringId("label_id");
    public static final int lblPlatformAccount = ViewUtil.getStringId("label_my_account");
    public static final int lblNeedTopupVerification = 
            ViewUtil.getStringId("label_need_topup_verification");
    public static final int lblSigninGPGS = 
            ViewUtil.getStringId("label_signin_gpgs");
    public static final int lblSignoutGPGS = 
            ViewUtil.getStringId("label_signout_gpgs");
    //  Actions Resource ID ---------------------------------------------------------------
    public static final  int actLogin = ViewUtil.getStringId("action_login");
    //  Data Resource ID ---------------------------------------------------------------
    public static final  int mgReloginConfirm = 
            ViewUtil.getStringId("mg_relogin_confirm");
    //  Drawable Resource ID ---------------------------------------------------------------
    public static final  int pbWebViewProgressbarId = 
            ViewUtil.getDrawableId("pb_webview_progress_bar");
    /**
     * Decoded into a bitmap and wrapped in a rounded drawable as the background of every toast
     * showToast builds.
     */
    public static final  int imgBgDialog = ViewUtil.getDrawableId("bg_dialog");
    public static final int bgDrawerShadowId =
            ViewUtil.getDrawableId("drawer_shadow");
    //  Layout : Toast --------------------------------------------------------------------
    private static final int mLlToastBackground = 
            ViewUtil.getId("llToastBackground");
    /**
     * View IDs inside the toast_welcome layout; showToast finds the background, platform icon and
     * message views through them after inflating it.
     */
    private static final int mImgToastPlatform = 
            ViewUtil.getId("imgToastPlatform");
    private static final int mTxtToastWelcome = 
            ViewUtil.getId("txtToastWelcome");
    //  GPGS ---------------------------------------------------------------
    public static final int mgGpgsAchievementLevel = 
            ViewUtil.getStringId("mg_gpgs_achievement_level");
    public static final int mgGpgsAchievementVip = 
            ViewUtil.getStringId("mg_gpgs_achievement_vip");
    public static final int mgGpgsLeaderboard = 
            ViewUtil.getStringId("mg_gpgs_leaderboard");
// Methods ============================================================================================
    //  Dialogs ---------------------------------------------------------------------------------------- 
    private static String getAlertDialogTitle(Activity aActivity, AlertType aType) {
        // Maps the alert type to a localized title; only WARNING and ERROR have their own cases,
        // so INFO gets the info label through the default branch.
        switch (aType) {
        case WARNING:
            return aActivity.getString(lblWarning);
        case ERROR:
            return aActivity.getString(lblError);
        default:
            return aActivity.getString(lblInfo);
        }
    }
    
    /**
     * Displays an alert dialog.
     *
     * @param aActivity The activity is associated with the dialog
     * @param aType The type of the alert dialog
     * @param aMessage The message displayed in the dialog
     * @param aExitActivityOnOK Whether or not to finish the activity when OK is clicked
     */
    public static void displayAlertDialog(final Activity aActivity, AlertType aType, 
            String aMessage, 
            final boolean aExitActivityOnOK) {
        // Builds and shows the dialog on the calling thread, unlike showStatusDialog, so the
        // caller must already be on the UI thread.
        String title = getAlertDialogTitle(aActivity, aType);
        String ok = aActivity.getString(lblOK);
        AlertDialog dialog = new AlertDialog.Builder(aActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(aMessage);
        // A single neutral button both dismisses the dialog and, when asked, finishes the
        // activity, so closing the alert can also close the screen behind it.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (aExitActivityOnOK) {
                    aActivity.finish();
                }
            }
        });
        dialog.show();
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showStatusDialog(final Activity aActivity, final String aMessage, 
            final boolean aExitActivityWhenClicked) {
        // The dialog is created inside a Runnable posted to the UI thread, so callers on
        // background threads can use this method.
        try {
            aActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Any exception while building or showing the fragment, for example after
                        // the activity has saved its state, is logged and the same message is
                        // shown as a bottom toast instead.
                        StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(
                                aActivity, aMessage,
                                aExitActivityWhenClicked);
                        statusDialog.showDialog(aActivity.getFragmentManager());
                    } 
                    catch (Exception aE) {
                        NLog.e(KTag, aE.getMessage());
                        showBelowToast(aActivity, aMessage);
                    }
                }
            });
            // Returning after a successful post keeps the fallback toast below for cases where
            // posting itself threw.
            return;
        }
        catch (NoSuchMethodError aError) {
            NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
        }
        catch (Exception aE) {
            NLog.e(KTag, aE.getMessage());
        }
        // Reached only when runOnUiThread threw; the message still reaches the user as a toast,
        // posted from the current thread.
        showBelowToast(aActivity, aMessage);
    }

    /**
     * Returns null when the response looks usable and a localized error message otherwise, so
     * callers test for null before parsing. Only negative status codes are rejected: a 404 with a
     * body passes and is left to the caller's own parsing.
     */
    public static String validateResponse(Context aContext, int aStatusCode, byte[] aResponse) {
        if (aStatusCode < 0) {
            NLog.e(KTag, "Invalid HTTP status code: " + aStatusCode);
            return aContext.getString(SdkUtils.msgFailedToConnectPleaseTryAgain);
        }
        if (aResponse == null) {
            NLog.e(KTag, "HTTP response content is empty");
            return aContext.getString(SdkUtils.msgFailedToConnectPleaseTryAgain);
        }
        // The body is decoded with the platform default charset only for the debug log; the bytes
        // returned to nobody are left untouched.
        NLog.d(KTag, "Response body: " + new String(aResponse));
        return null;
    }
    
    /**
     * Check if the permission granted.
     * @param aContext The instance of the application context.
     * @param permission The permission that needed to check.
     * @return
     *     <tt>true</tt> if the permission granted. <tt>false</tt> if otherwise.
     */
    public static boolean isPermissionGranted(Context aContext, String permission) {
        // The permission is checked once for the log line and again for the result, so the two
        // calls can differ if the grant changes in between.
        NLog.d(KTag, "permission " + permission + " is " +
                (PermissionChecker.checkSelfPermission(aContext, permission)
                        == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        if (PermissionChecker.checkSelfPermission(aContext, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    
    /**
     * Opens the system screen showing this app's details, such as its permissions;
     * startActivityForResult lets the caller react in onActivityResult under aRequestCode once the
     * user comes back.
     */
    public static void openApplicationDetails(Activity aActivity, int aRequestCode){
        final String SCHEME = "package";
        final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
        final String APP_PKG_NAME_22 = "pkg";
        final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
        final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 the public settings action with a package: URI is used; older releases need
        // an explicit component and an extra whose key depends on the release.
        if (apiLevel >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts(SCHEME, aActivity.getPackageName(), null);
            intent.setData(uri);
        } else {
            // android.os.Build.VERSION_CODES.FROYO == 8
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, aActivity.getPackageName());
        }
        aActivity.startActivityForResult(intent, aRequestCode);
    }
    
    /**
     * Turns any Drawable into a Bitmap, reusing the bitmap a BitmapDrawable already holds and
     * otherwise drawing the drawable onto a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as plain colours reporting -1, get a 1x1
        // bitmap so createBitmap never receives a zero or negative size.
        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw because a drawable paints only inside its bounds; here
        // they cover the whole new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * A null image returns KErrNotFound without touching storage; otherwise the result is whatever
     * NFileUtils reports for the write.
     */
    public static TError saveImageToInternal(Context aContext, Bitmap aImg, String aFilename) {
        if (aImg == null) {
            return TError.KErrNotFound;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect and the saved file keeps
        // every pixel, including transparency.
        aImg.compress(Bitmap.CompressFormat.PNG, 100, stream); 
        byte[] byteArray = stream.toByteArray();
        return NFileUtils.SaveByteArrayToInternal(aContext, byteArray, aFilename);
    }
    
    /**
     * Counterpart of saveImageToInternal: returns null when no bytes can be loaded, and
     * BitmapFactory also returns null when the bytes are not a decodable image.
     */
    public static Bitmap getImageBitmapFromFile(Context aContext, String aFilename) {
        byte[] byteArray;
        byteArray = NFileUtils.LoadByteArrayFromInternal(aContext, aFilename);
        if (byteArray == null)
            return null;
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
    
    /**
     * Draws the source through a BitmapShader into a same-sized ARGB_8888 bitmap, so pixels
     * outside the rounded rectangle stay transparent; pixels is used as both the horizontal and
     * vertical corner radius, e.g. 10 rounds each corner with a 10 px radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final float roundPx = pixels;

        BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setShader(shader);
        RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());

        // Anti-aliasing on the paint smooths the curved edges that drawRoundRect produces.
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);

        return output;
    }
    
    public static boolean isFileExist(Context aContext, String aFilename) {
        return NFileUtils.IsExist(aContext, aFilename);
    }
    
    public static String getFileNameFromUrl(String url) {
        int start = url.lastIndexOf("/") + 1;
        int pos = url.lastIndexOf(".");
        // An empty string gives start 0 and pos -1, so pos becomes 0 and the result is ""; a null
        // url throws NullPointerException.
        if (pos < start)
            pos = url.length();
        
      return url.substring(start, pos);
    }
    
    public static void showToast(Context aContext, int aGravity, String aMessage, 
            int aDuration) {
        // The application context is used for inflation, resources and the Toast, so the toast
        // does not hold a reference to the activity passed in.
        Context ctx = aContext.getApplicationContext();
        // Fetch Layout ID
        int toastWelcomeLayoutId = 
                ViewUtil.getLayoutId(aContext, "toast_welcome");
        // Setup Layout Inflater
        LayoutInflater inflater = 
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a toast's view has no container; the layout's own
        // root attributes decide its size.
        View layout = inflater.inflate(toastWelcomeLayoutId, null);
        // Fetch View Components from Layout
        LinearLayout ll;
        ll = (LinearLayout) layout.findViewById(mLlToastBackground);
        TextView txtToastWelcome = (TextView) layout.findViewById(mTxtToastWelcome);
        ImageView imgToastPlatform = (ImageView) layout.findViewById(mImgToastPlatform);
        // Set Layout attributes
        ll.setBackground(new MgRoundedDrawable(BitmapFactory.decodeResource(ctx.getResources(), 
                SdkUtils.imgBgDialog), 15f));
        txtToastWelcome.setText(aMessage);
        // Get the Platform Icon
        int icPlatformId = ViewUtil.getDrawableId(
                String.format("ic_icon_%s_color", 
                        ManifestData.getPlatform(ctx).getKey()));
        // Set the icon for imgToastPlatform
        imgToastPlatform.setImageDrawable(ctx.getResources().getDrawable(icPlatformId));
        // Setup the toast with the given gravity and duration
        Toast toast = new Toast(ctx.getApplicationContext());
        // Gravity comes from the caller, with a fixed vertical offset of 10 px from that edge and
        // no horizontal offset.
        toast.setGravity(aGravity, 0, 10);
        toast.setDuration(aDuration);
        toast.setView(layout);
        toast.show();
    }
    /**
     * The four wrappers below fix the gravity to TOP or BOTTOM and default the duration to
     * LENGTH_SHORT when none is given.
     */
    public static void showTopToast(Context aContext, String aMessage) {
        showToast(aContext, Gravity.TOP, aMessage, Toast.LENGTH_SHORT);
    }
    public static void showTopToast(Context aContext, String aMessage, int aDuration) {
        showToast(aContext, Gravity.TOP, aMessage, aDuration);
    }
    public static void showBelowToast(Context aContext, String aMessage) {
        showToast(aContext, Gravity.BOTTOM, aMessage, Toast.LENGTH_SHORT);
    }
    public static void showBelowToast(Context aContext, String aMessage, int aDuration) {
        showToast(aContext, Gravity.BOTTOM, aMessage, aDuration);
    }
    
    /**
     * Keeps at most one loading dialog on screen. A showing dialog with aInterruptIfExists false
     * is left alone and KErrInUse is returned; in every other case an existing dialog is dismissed
     * and a fresh instance is created and shown, returning KErrNone.
     */
    private static TError showLoadingDialogPrivate(final Activity aActivity, 
            final String aMessage, 
            final boolean aInterruptIfExists) {
        NLog.d(KTag, "showLoadingDialogPrivate()");
        StaticLoadingDialogFragment loadingDialog = StaticLoadingDialogFragment.getInstance();
        
        if (loadingDialog != null) {
            NLog.d(KTag, "loadingDialog != null");
            if (loadingDialog.getDialog() != null ) {
                NLog.d(KTag, "loadingDialog.getDialog() != null");
                if (loadingDialog.getDialog().isShowing() && !aInterruptIfExists ) {
                    NLog.d(KTag, "loadingDialog.getDialog().isShowing() && aInterruptIfExists == false");
                    return TError.KErrInUse;
                } else if (loadingDialog.getDialog().isShowing() && aInterruptIfExists ) {
                    NLog.d(KTag, "loadingDialog.getDialog().isShowing() && aInterruptIfExists == true");
                    // dismissAllowingStateLoss still works after the activity has saved its state,
                    // where a plain dismiss would throw.
                    loadingDialog.dismissAllowingStateLoss();
                } else {
                    NLog.d(KTag, "something else");
                    loadingDialog.dismissAllowingStateLoss();
                }
            }
        }
        // Replaces the shared instance with one carrying the new message, so later calls to the
        // no-argument getInstance see this dialog.
        loadingDialog = 
                StaticLoadingDialogFragment.getInstance(aActivity, aMessage);
        // Stores the flag on the dialog itself, passing along the interrupt choice the caller
        // made.
        loadingDialog.setInterruptIfExist(aInterruptIfExists);
        loadingDialog.showDialog(aActivity.getFragmentManager());
        return TError.KErrNone;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showLoadingDialog(final Activity aActivity,
            final String aMessage, 
            final boolean aInterruptIfExists) {
        try {
        // Posts to the UI thread; the TError result of showLoadingDialogPrivate is discarded, so
        // callers cannot tell whether the dialog was replaced or the existing one kept.
        aActivity.runOnUiThread(new Runnable() {
            public void run() {
                showLoadingDialogPrivate(aActivity, aMessage, aInterruptIfExists);
            }
        });
        return;
        }
        catch (NoSuchMethodError aError) {
            NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
        }
        catch (Exception aE) {
            NLog.e(KTag, aE.getMessage());
        }
        // Reached only if posting threw; the user still sees the message as a bottom toast.
        showBelowToast(aActivity, aMessage);
    }
    
    /**
     * Formats the connecting message with the platform name and shows it through the loading
     * dialog path, with the same interrupt behaviour.
     */
    public static void showConnectingToPlatformDialog(Activity aActivity,
            boolean aInterruptIfExists) {
        String message = String.format(aActivity.getString(SdkUtils.msgConnectingToRaltatec),
                SdkUtils.getPlatformName(aActivity));
        showLoadingDialog(aActivity, message, aInterruptIfExists);
    }
    
    /**
     * Removes the current shared dialog fragment through a transaction committed with state loss
     * allowed, so hiding works even after onSaveInstanceState; any exception from the removal is
     * ignored.
     */
    private static void hideLoadingDialogPrivate(final Activity aActivity) {
        NLog.d(KTag, "hideLoadingDialogPrivate()");
        StaticLoadingDialogFragment loadingDialog = StaticLoadingDialogFragment.getInstance();
        if (loadingDialog != null) {
            try {
                aActivity.getFragmentManager().beginTransaction()
                    .remove(loadingDialog)
                    .commitAllowingStateLoss();
            }
            catch (Exception aE) { }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void hideLoadingDialog(final Activity aActivity) {
        try {
            aActivity.runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingDialogPrivate(aActivity);
                }
            });
        }
        catch (NoSuchMethodError aError) {
            NLog.e(KTag, "API Below 17 error. aActivity.isDestroyed() could not be called");
        }
        catch (Exception aE) {
            NLog.e(KTag, aE.getMessage());
        }
        
    }
    
    /**
     * Reads a JSON string resource and parses it with Gson into SAchievementList; returns null
     * when the text is not valid JSON for that type.
     */
    public static SAchievementList getAchievements(Context aContext, int aResourceId) {
        Gson gson = new Gson();
        SAchievementList achievements = null;

        String json = aContext.getString(aResourceId);
        if(json != "") {
            NLog.d(KTag, "json: " + json);
            try {
                achievements = gson.fromJson(json, SAchievementList.class);
            }
            catch(JsonSyntaxException aE) {
                NLog.d(KTag, "Failed to Read json for List Achievements");
            }
        }
        return achievements;
    }

    /**
     * Same steps as getAchievements, parsing the string resource into SLeaderboardList and
     * returning null on a syntax error.
     */
    public static SLeaderboardList getLeaderboards(Context aContext, int aResourceId) {
        Gson gson = new Gson();
        SLeaderboardList leaderboards = null;

        String json = aContext.getString(aResourceId);
        if (json != "") {
            NLog.d(KTag, "json: " + json);
            try {
                leaderboards = gson.fromJson(json, SLeaderboardList.class);
            } catch (JsonSyntaxException aE) {
                NLog.d(KTag, "Failed to Read json for List Leaderboards");
            }
        }
        return leaderboards;
    }

    /**
     * Falls back to the literal "server" when the manifest platform has no name, so format strings
     * that expect a platform name always get text.
     */
    public static String getPlatformName(Context aContext) {
        String platformName = ManifestData.getPlatform(aContext).getName();
        if (platformName == null || platformName.isEmpty()) {
            platformName = "server";
        }
        return platformName;
    }
    
    /**
     * Scans aUrl from index 0 as name=value pairs separated by '&' and returns the first value
     * whose name equals the URL-decoded key. With "a=1&b=&c", key "b" gives "" and key "c" gives
     * "" too, since a name without '=' also yields an empty value; an absent key gives null.
     */
    public static String getQueryParameter(String aUrl, String aKey) {
        if (aUrl == null) {
            return null;
        }
        
        final String KUtf8 = "UTF-8";
        try {
            // Only the key is decoded, not aUrl, so an encoded name in the URL matches only if the
            // caller passes it encoded identically after decoding, and returned values stay
            // encoded.
            aKey = URLDecoder.decode(aKey, KUtf8);
        }
        catch (UnsupportedEncodingException aE) {
            Log.d(KTag, "getQueryParameter:UnsupportedEncodingException");
            return null;
        }

        final String KAndPattern = "&";
        final String KEqualPattern = "=";
        final char KAndCharPattern = KAndPattern.charAt(0);
        final char KEqualCharPattern = KEqualPattern.charAt(0);
        
        final int KFrom = 0;
        final int KLength = aUrl.length();
        final int KParamLength = aKey.length();
        
        int currentPos = KFrom;
        
        for (;;) {
            int nextAnd = aUrl.indexOf(KAndCharPattern, currentPos);
            int end = (nextAnd != -1 ? nextAnd : KLength);
            
            int mid = aUrl.indexOf(KEqualCharPattern, currentPos);
            
            // An '=' past the current pair's end belongs to a later pair, so mid is clamped to end
            // and the whole segment is treated as a name with no value.
            if (mid > end || mid == -1) {
                mid = end;
            }
            // Compares lengths before regionMatches so "ab" is not matched by a key "a" that is
            // only its prefix.
            if (mid - currentPos == KParamLength 
                    && aUrl.regionMatches(currentPos, aKey, 0, KParamLength)) {
                if (mid == end) {
                    return "";
                } else {
                    return aUrl.substring( mid + 1, end);  
                }
            }
            // Move the position forward.
            if (nextAnd == -1) {
                return null;
            }
            currentPos = nextAnd + 1;
        }
    }
    
    /*
     * Get Bitmap from URL
     */
    public static Bitmap getBitmapFromURL(String src) {
        NLog.d(KTag, "getBitmapFromURL: " + src);
       try {
           URL url = new URL(src);
           HttpURLConnection connection = (HttpURLConnection) url.openConnection();
           connection.setDoInput(true);
           connection.connect();
           InputStream input = connection.getInputStream();
           Bitmap myBitmap = BitmapFactory.decodeStream(input);
           input.close();
           connection.disconnect();
           return myBitmap;
       } catch (IOException e) {
           NLog.e(KTag, e.getLocalizedMessage());
           return null;
       }
    }
    
    /**
     * Opens the user's SMS app with the number and body filled in through an smsto: URI and the
     * sms_body extra; the user still sends it, and startActivity throws ActivityNotFoundException
     * when no app handles the intent.
     */
    public static void composeSmsMessage(Activity aActivity, 
            String aPhone, String aMessage) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, 
                Uri.parse("smsto:" + aPhone));  
        intent.putExtra("sms_body", aMessage);  
        aActivity.startActivity(intent);
    }
}
