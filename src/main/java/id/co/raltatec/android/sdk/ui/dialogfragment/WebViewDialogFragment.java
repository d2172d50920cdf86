/*
 * Shows a full-width dialog whose WebView loads a URL given through fragment arguments, by GET or
 * POST, and intercepts some navigations. newInstance packs the request code, HTTP method, URL,
 * cache flag and post body into a Bundle, and onCreate copies them into fields. onCreateView
 * builds the web view, its progress bar and clients and checks the URL, and onResume then issues
 * the load once. The URL interceptor handles mailto links, an SMS action carried as URL-encoded
 * JSON and a top-up end page, setting mFinish before dismissing so that onDismiss skips the base
 * handling. A static helper deletes old files from the app cache directory.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SWebviewAction;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

/**
 * A DialogFragment class custom for SDK to display a web view.
 */
public class WebViewDialogFragment extends BaseDialogFragment {
    public final static String KTag = WebViewDialogFragment.class.getSimpleName();

    /**
     * newInstance writes these keys and onCreate reads them back, so both sides must use the same
     * constants.
     */
    private static final String mRequestCodeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.request_code";
    private static final String mHttpMethodKey = "id.co.raltatec.android.sdk.ui.dialogfragment.http_method";
    private static final String mUrlKey = "id.co.raltatec.android.sdk.ui.dialogfragment.url";
    private static final String mEnableCacheKey = "id.co.raltatec.android.sdk.ui.dialogfragment.enable_cache";
    private static final String mPostDataKey = "id.co.raltatec.android.sdk.ui.dialogfragment.post_data";

    // Resource ID for view
    private static final int mWebViewResId = ViewUtil.getId("wvTopupOther");
    private static final int mPbProgressBar = ViewUtil.getId("pbProgressBar");
    /**
     * Matched with contains anywhere in the URL, and only while the request code is the top-up
     * one.
     */
    private final String mTopupWebViewEndRedirect = "thankyou";
    private final String mTakeOverActionMessage = "mg_message:";
    private final String mTakeOverActionCall = "mg_call:";
    private final String mTakeOverActionClipboard = "mg_clipboard:";

    // variable declaration
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    /**
     * Set true only in onCreateView when the URL starts with "http", and never reset; onResume
     * loads nothing while it is false.
     */
    private boolean mValidUrl = false;
    /**
     * Starts true so that the first onResume loads the URL; onResume clears it after every call.
     */
    private boolean mReload = true;
    private boolean mEnableCache;
    private int mHttpMethod = Constants.KHttpMethodGet;
    private byte[] mPostData;
    private int mRequestCode;
    private WebSettings settings;
    /**
     * Set just before the fragment dismisses itself or finishes the activity from an intercepted
     * URL, so that onDismiss skips the base class handling.
     */
    private boolean mFinish = false;

    /**
     * aPostData is only sent when aHttpMethod is the POST constant, and it may be null for GET
     * requests.
     */
    public static WebViewDialogFragment newInstance(Context context, int aRequestCode, int aHttpMethod, String aUrl, boolean aEnableCache, byte[] aPostData) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        int mWebViewLayoutId = ViewUtil.getLayoutId(context, "web_view");
        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWebViewLayoutId);
        args.putInt(mRequestCodeKey, aRequestCode);
        args.putInt(mHttpMethodKey, aHttpMethod);
        args.putString(mUrlKey, aUrl);
        args.putBoolean(mEnableCacheKey, aEnableCache);
        args.putByteArray(mPostDataKey, aPostData);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so onCreate runs once and fields
        // like mValidUrl and mFinish keep their values when the view is rebuilt.
        setRetainInstance(true);

        // Without arguments the fields keep their defaults: GET, no request code and a null URL,
        // which onCreateView then reports as invalid.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRequestCode = bundle.getInt(mRequestCodeKey);
            mHttpMethod = bundle.getInt(mHttpMethodKey);
            mUrl = bundle.getString(mUrlKey);
            mEnableCache = bundle.getBoolean(mEnableCacheKey);
            mPostData = bundle.getByteArray(mPostDataKey);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");

        // The lookups below read mView, so the base call must run first; its return value is not
        // used because mView is returned at the end.
        super.onCreateView(inflater, container, savedInstanceState);
        mWebView = (WebView) mView.findViewById(mWebViewResId);
        mWebView.clearCache(true);
        mProgressBar = (ProgressBar) mView.findViewById(mPbProgressBar);
        Drawable draw = getResources().getDrawable(SdkUtils.pbWebViewProgressbarId);
        // The layout height is in pixels, which keeps the bar as a thin strip above the page.
        mProgressBar.getLayoutParams().height = 5;
        mProgressBar.setProgressDrawable(draw);

        // Overriding the WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // A new load reopens a hidden bar. For example, progress 30 shows the bar at 30,
                // and progress 100 sets it to 100 and hides it again.
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }

                mProgressBar.setProgress(progress);

                if (progress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (mWebView != null) {
            // Overriding the WebViewClient
            WebViewClient webViewClient = new WebViewClient() {
                // Returning true stops the web view from loading the URL and false lets it load.
                // The checks run in order: ymsgr, mailto, the message action, then the top-up end
                // page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    NLog.d(KTag, "redirecting to: " + url);

                    if (url.contains("ymsgr:")) {
                        // Do not load Yahoo Messenger links in the web view
                        return true;
                    }

                    if (url.contains("mailto:")) {
                        String email = url.replace("mailto:", "");
                        if (!email.isEmpty()) {
                            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                            getActivity().startActivity(Intent.createChooser(emailIntent, getString(SdkUtils.msgSendMail)));
                            return true;
                        }
                    }

                    // Everything from the first "mg_message:" onward is kept, the prefix is
                    // removed, and the rest is URL-decoded as UTF-8 before Gson parses it. For
                    // example, "x?mg_message:%7B%7D" becomes "{}".
                    if (url.contains(mTakeOverActionMessage)) {
                        String failMsg = "";
                        try {
                            String message = url.substring(url.indexOf(mTakeOverActionMessage));
                            NLog.d(KTag, "Success removing unnecessary message: " + message);
                            String json = message.replace(mTakeOverActionMessage, "");
                            NLog.d(KTag, "Json value to be parsed: " + json);
                            json = URLDecoder.decode(json, "UTF-8");
                            NLog.d(KTag, "URLDecode json: " + json);
                            Gson gson = new Gson();
                            final SWebviewAction action = gson.fromJson(json, SWebviewAction.class);
                            final String phone = action.getPhone();
                            final String messageBody = action.getMessage();

                            // A missing phone or message body gives the default failure text, and
                            // the formatted text is used when both are empty.
                            if (phone == null || phone.isEmpty() || messageBody == null || messageBody.isEmpty()) {
                                failMsg = getString(SdkUtils.msgWebviewActionSmsFailedDefault);
                                if (phone.isEmpty() && messageBody.isEmpty()) {
                                    failMsg = String.format(getString(SdkUtils.msgWebviewActionSmsFailed), phone, messageBody);
                                }
                            } else {
                                // With both values present the user must confirm. OK composes the
                                // SMS, marks the fragment finished and closes the host activity,
                                // while Cancel leaves the current page shown.
                                ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(getActivity(), getString(SdkUtils.msgWebviewActionSmsOpenQuestion));
                                confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                                    @Override
                                    public void onOK() {
                                        NLog.d(KTag, String.format("Compose sms message to phone: %s  with message: %s", phone, messageBody));
                                        SdkUtils.composeSmsMessage(getActivity(), phone, messageBody);
                                        mFinish = true;
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Do nothing
                                    }
                                });
                                confirmDialog.showDialog(getActivity().getFragmentManager());

                                return true;
                            }
                        } catch (Exception e) {
                            // A decoding or parsing failure, or a failure while reading the
                            // action, ends in the default failure text and the same dismissal as
                            // an invalid action.
                            NLog.e(KTag, String.format("Exception occured when process %s action", mTakeOverActionMessage), e);
                            failMsg = getString(SdkUtils.msgWebviewActionSmsFailedDefault);
                        }

                        // mFinish must be set before dismiss because dismiss calls onDismiss,
                        // which reads it. The status dialog is then shown on the host activity.
                        mFinish = true;
                        WebViewDialogFragment.this.dismiss();
                        SdkUtils.showStatusDialog(getActivity(), failMsg, true);

                        return true;
                    }

                    // Request code 11: top-up flow finished
                    if (mRequestCode == Constants.KMgTopupWebViewRequestCode && url.contains(mTopupWebViewEndRedirect)) {
                        // Same order as the failure path: flag first, then dismiss, then the
                        // thank-you status dialog.
                        mFinish = true;
                        WebViewDialogFragment.this.dismiss();
                        SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgTopupThankyou), true);

                        return true;
                    }

                    // No rule matched, so the web view loads the URL itself.
                    return false;
                }
            };

            mWebView.setWebViewClient(webViewClient);
            settings = mWebView.getSettings();

            // Create String for old default user-agent with addition keyword
            settings.setUserAgentString(settings.getUserAgentString() + " raltatec-sdk");

            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            // The cache flag only picks the load mode; the cache itself is cleared each time the
            // view is created.
            settings.setCacheMode(mEnableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

            // The "http" prefix accepts both http and https URLs. Any other URL, or null, leaves
            // mValidUrl false, so the error alert below is shown.
            if (mUrl != null && mUrl.startsWith("http")) {
                NLog.d(KTag, "Web view URL is valid - " + mUrl);
                mValidUrl = true;

                // A web view made anew, as after a rotation, has not loaded the page yet.
                if (mWebView.getUrl() == null || mUrl.compareTo(mWebView.getUrl()) != 0) {
                    mReload = true;
                }
            } else {
                NLog.e(KTag, "Web view URL is invalid - " + mUrl);
            }

            // In this case the page is never loaded, because onResume also checks mValidUrl.
            if (!mValidUrl) {
                // @TODO: Need to define proper error message here
                String message = getString(SdkUtils.msgLaunchError);
                SdkUtils.displayAlertDialog(getActivity(), SdkUtils.AlertType.ERROR, message, true);
            }
        }

        return mView;
    }

    /**
     * The walk is depth-first: a subdirectory's old files are deleted before the subdirectory
     * itself is checked. File.delete fails on a directory that is not empty, so the count only
     * grows for entries actually removed.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;

        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    // 86400000 is the number of milliseconds in a day, and the L suffix keeps the
                    // product in long arithmetic. For numDays 2 the cutoff is now minus
                    // 172,800,000 ms, and for 0 it is anything modified before now.
                    if (child.lastModified() < new Date().getTime() - numDays * 86400000L) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                // An exception ends the scan of this directory, and the count reached so far is
                // still returned to the caller.
                NLog.e(KTag, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }

        return deletedFiles;
    }

    public static void clearCache(final Context context, final int numDays) {
        NLog.i(KTag, String.format("Starting cache prune, deleting files older than %d days", numDays));
        // Prunes the app's cache directory and logs how many entries were deleted.
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        NLog.i(KTag, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.d(KTag, "onResume");

        // HTTP method 2 is POST, anything else is GET
        if (mWebView != null && mValidUrl && mReload) {
            NLog.d(KTag, String.format("Launching webview with %s request to %s...", mHttpMethod == Constants.KHttpMethodPost ? "POST" : "GET", mUrl));
            // POST sends mPostData as the request body; every other method value does a plain GET.
            if (mHttpMethod == Constants.KHttpMethodPost) {
                mWebView.postUrl(mUrl, mPostData);
            } else {
                mWebView.loadUrl(mUrl);
            }
        }

        // Only the first onResume after a web view is made loads the URL; later resumes, such as
        // returning from the mail chooser or SMS app, keep the current page.
        mReload = false;
    }

    @Override
    protected int adjustWidthSize() {
        // Overrides the base width so the dialog spans the full screen width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onDestroy() {
        NLog.d(KTag, "onDestroy");

        // Because the instance is retained, this runs only when the fragment is really destroyed.
        // Loading a blank page first stops any running page before the history is cleared and the
        // view is destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.clearHistory();
        mWebView.destroy();
        mWebView = null;

        // Overwrites the token cookie with an empty value for the platform domain. The leading dot
        // makes the cookie cover its subdomains too.
        CookieManager.getInstance().setCookie(String.format(".%s", this.getPlatform().getDomainName()), "token=");

        super.onDestroy();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        // Uses the same tag string as KTag.
        show(aFrgMgr, WebViewDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When mFinish is set, the base class onDismiss is skipped.
        if (!mFinish) {
            super.onDismiss(dialog);
        }
    }

}
