/*
 * Builds the SDK's signed HTTP requests to a configurable API host, and also returns web URLs that
 * carry the same signature. A single instance, created by getInstance, derives every endpoint URL
 * from the manifest's API address. Most request methods fill a LinkedHashMap in a fixed order and
 * pass it to signParams, which adds app_id, timestamp, sign and possibly advert_id. The map then
 * goes to okHttpPost, okHttpGet or getSignedUrl. okHttp attaches the version headers, picks a
 * client with topup or default timeouts, enqueues the call and posts the status code and body, or
 * -1, to an MOkHttpListener on the main thread.
 */
package id.co.raltatec.android.sdk.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MgSdkOkHttp3RequestFactory {
    private static final String KTag = "MgSdkOkHttp3Request";

    private static final String KCacheControl = "Cache-Control";

    /**
     * Header that carries the formatted KVersionHeaderTemplate string; getheaders sends the same
     * string under Authorization as well.
     */
    private static final String KVersionHeaderName = "MGSDK-Version";
    /**
     * Sixteen placeholders, filled strictly by position in constructVersionHeader. Adding,
     * removing or reordering a slot here needs the same change to the argument list there, or
     * String.format mismatches values or throws. versionName and versionCode are this SDK's own
     * values, not the host app's.
     */
    private static final String KVersionHeaderTemplate = "versionName=%s; " +
            "versionCode=%d; " +
            "pid=%s; " +
            "gver=%s; " +
            "gverid=%s; " +
            "loc=%s; " +
            "did=%s; " +
            "dmid=%s; " +
            "dbid=%s; " +
            "dpid=%s; " +
            "osv=%s; " +
            "osvid=%s; " +
            "uid=%s; " +
            "svr=%s; " +
            "tim=%s; " +
            "advid=%s";

    private static final String KContentTypeHeader = "Content-Type";
    private static final String KContentTypeValue = "application/x-www-form-urlencoded";

    private static final String KAuthorizationHeaderName = "Authorization";

    /**
     * Placeholder only: initApiAddress overwrites it with the manifest address before any request
     * URL is built.
     */
    private String KHost = "https://api.sdkhost.example/v1";
    /**
     * Every endpoint field below stays null until initApiAddress runs; getInstance calls it right
     * after construction, so they are only usable through getInstance.
     */
    private String KMgTokenAuthenticationUrl;
    private String KMgMemberProfileUrl;
    private String KMgAuthenticationUrl;
    private String KFbAuthenticationUrl;
    private String KGpAuthenticationUrl;
    private String KAkAuthenticationUrl;
    private String KRegistrationUrl;
    private String KPasswordResetRequestUrl;
    private String KUpdateCredentialsUrl;
    private String KGetSecretQuestionUrl;
    private String KMgContactSupportUrl;
    private String KMgTopupHistoryUrl;
    private String KMgBindFacebookUrl;
    private String KMgBindAccountKitUrl;
    private String KMgAppInvitesInitUrl;
    private String KMgAppInvitesExecuteUrl;
    private String KServerListUrl;
    private String KServerSelectionUrl;
    private String KClientUpdateCheckUrl;
    private String KMgInitSdkRequestUrl;
    private String KMgInstallGameRequestUrl;
    private String KMgNotifyRewardRequestUrl;
    private String KMgCheckRewardAvailableRequestUrl;
    private String KMgNotifyRewardSuccessRequestUrl;
    private String KTopupInitiationRequestUrl;
    private String KExpressTopupRequestUrl;
    private String KBillingRatesRequestUrl;
    private String KTopupOtherWebUrl;
    private String KMgFetchSupportedChannelUrl;
    private String KSupportedDialingCodeRequestUrl;
    private String KCashOutOperatorRequestUrl;
    private String KExecuteCashOutRequestUrl;
    private String KMgEULAUrl;
    private String KLineAuthenticationUrl;

    /**
     * This SDK's own version; it fills the first two slots of the version header, separately from
     * the host app's version read through NAppUtils.
     */
    private static final String KVersionName = "2.10.3";
    private static final int KVersionCode = 90;

    /**
     * Kept as the Activity the singleton was first created with; the constructor's cast makes
     * passing a non-Activity Context fail.
     */
    private final Activity mActivity;
    /**
     * Application context, used for preferences, manifest data and signing so the work does not
     * depend on the Activity's lifetime.
     */
    private final Context mContext;
	
	/**
	 * Callback for every request. A status code of -1 with a one-byte array marks any failure:
	 * network error, unreadable body, request build error or an exception thrown by the listener
	 * itself.
	 */
	public interface MOkHttpListener 
	{
        void OnOkComplete(int aStatusCode, byte[] aBytes);
	}

	/**
	 * Base client. getClient and getBillingClient derive per-request clients from it with
	 * newBuilder, which in OkHttp share this client's connection pool and dispatcher.
	 */
	private OkHttpClient mOkHttpClient;
    private static MgSdkOkHttp3RequestFactory mInstance = null;
    /**
     * Lazily creates the single instance on the first call and ignores aContext on later calls.
     * That first context must be an Activity, because the constructor casts it. The API address
     * comes from ManifestData's platform entry and is applied before the instance is returned, so
     * callers never see unset endpoint URLs.
     */
    public static MgSdkOkHttp3RequestFactory getInstance(Context aContext)
    {
        if(mInstance == null)
        {
            mInstance = new MgSdkOkHttp3RequestFactory(aContext);

            // Check special Api Address if used
            String apiAddress = ManifestData.getPlatform(aContext).getApiAddress();

            // Try to set special Api Address
            mInstance.initApiAddress(apiAddress);
        }

        return mInstance;
    }

    private void initApiAddress(String aApiAddress)
    {
        KHost = aApiAddress;
        KMgTokenAuthenticationUrl = KHost + "/member";
        KMgMemberProfileUrl = KHost + "/member/profile";
        KMgAuthenticationUrl = KHost + "/member/auth";
        KFbAuthenticationUrl = KHost + "/member/facebook";
        KGpAuthenticationUrl = KHost + "/member/googleplus";
        KAkAuthenticationUrl = KHost + "/member/fbAccountKit";
        KRegistrationUrl = KHost + "/member/register";
        KPasswordResetRequestUrl = KHost + "/member/forgotpassword";
        KUpdateCredentialsUrl = KHost + "/member/credentials/update";
        KGetSecretQuestionUrl = KHost + "/member/getSecretQuestion";
        KMgContactSupportUrl = KHost + "/member/support";
        KMgTopupHistoryUrl = KHost + "/member/topupHistory";
        KMgBindFacebookUrl = KHost + "/member/bindFacebook";
        KMgBindAccountKitUrl = KHost + "/member/bindFbAccountKit";
        KMgAppInvitesInitUrl = KHost + "/member/invite/init";
        KMgAppInvitesExecuteUrl = KHost + "/member/invite/execute";
        KServerListUrl = KHost + "/game/server/list";
        KServerSelectionUrl = KHost + "/game/server/login";
        KClientUpdateCheckUrl = KHost + "/game/client/update";
        KMgInitSdkRequestUrl = KHost + "/game/init";
        KMgInstallGameRequestUrl = KHost + "/game/install";
        KMgNotifyRewardRequestUrl = KHost + "/game/reward";
        KMgCheckRewardAvailableRequestUrl = KHost + "/game/checkReward";
        KMgNotifyRewardSuccessRequestUrl = KHost + "/game/checkReward/success";
        KTopupInitiationRequestUrl = KHost + "/billing/topup/init";
        KExpressTopupRequestUrl = KHost + "/billing/topup/express";
        KBillingRatesRequestUrl = KHost + "/billing/rates";
        KTopupOtherWebUrl = KHost + "/billing/product/other";
        KMgFetchSupportedChannelUrl = KHost + "/billing/product/channels";
        KSupportedDialingCodeRequestUrl = KHost + "/cashout/countrycodes";
        KCashOutOperatorRequestUrl = KHost + "/cashout/operators";
        KExecuteCashOutRequestUrl = KHost + "/cashout/execute";
        KLineAuthenticationUrl = KHost + "/member/line";
        KMgEULAUrl = KHost + "/game/eula";
    }

	/**
	 * Private so only getInstance creates the object.
	 */
	private MgSdkOkHttp3RequestFactory(Context aContext)
	{
		// Throws ClassCastException when the context is not an Activity.
		mActivity = (Activity) aContext;
        mContext = aContext.getApplicationContext();
		mOkHttpClient = new OkHttpClient();
	}
	
	public static String getVersionName()
	{
		return KVersionName;
	}
	
	public static int getVersionCode()
	{
		return KVersionCode;
	}

    /**
     * Gathers SDK, app, device, OS, stored user/server and time data into the version header
     * string, filling KVersionHeaderTemplate by position. Any exception during collection or
     * formatting is logged and turns the result into null; getheaders passes that null on.
     */
    private String constructVersionHeader() {
        try {
            String versionName = MgSdkOkHttp3RequestFactory.getVersionName();
            int versionCode = MgSdkOkHttp3RequestFactory.getVersionCode();
            SharedPreferencesManager SPref = SharedPreferencesManager.getInstance(mContext);
            String gameVersionName = NAppUtils.GetVersionName(mContext);
            int gameVersionCode = NAppUtils.GetVersionCode(mContext);
            // Product id from the manifest, rendered as a decimal string.
            String productId = Long.toString(ManifestData.getProductId(mContext));
            // Only the country part of the default locale is sent, for example "ID" for an
            // Indonesian locale, not the language.
            String locale = Locale.getDefault().getCountry();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String brand = Build.BRAND;
            String product = Build.PRODUCT;
            // Looks up a constant name by using SDK_INT as an index into the reflective field list
            // of Build.VERSION_CODES. If the index is beyond the array, the exception lands in the
            // catch below and the whole header becomes null.
            String osVersionName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
            String osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
            // Last stored member and server ids from SharedPreferencesManager, formatted as
            // decimal strings.
            String memberId = Long.toString(SPref.loadLastUserId());
            String serverId = Long.toString(SPref.loadLastServerId());

            long uTimeStamp = NDateTimeUtils.GetCurrentDateTime();
            // Converts milliseconds to seconds with rounding, not truncation: 1234567 ms gives
            // 1234.567, which rounds to 1235.
            uTimeStamp = Math.round(uTimeStamp / 1000.0); // to second
            String timestamp = String.valueOf(uTimeStamp);
            String advertisingId = SPref.loadAdvertisingId();

            // Argument order must match the template slots one to one. For example, model fills
            // did and manufacturer fills dmid, as positioned here.
            return String.format(KVersionHeaderTemplate,
                    versionName,
                    versionCode,
                    productId,
                    gameVersionName,
                    gameVersionCode,
                    locale,
                    model,
                    manufacturer,
                    brand,
                    product,
                    osVersionName,
                    osVersionCode,
                    memberId,
                    serverId,
                    timestamp,
                    advertisingId);
        } catch (Exception e) {
            // Null signals failure to getheaders, which cannot add a null header value.
            NLog.e(KTag, "Failed to extract version from manifest.", e);
            return null;
        }
    }
	
	/**
	 * Builds the fixed header set sent with every request, GET included. The version string is
	 * computed anew on each call, so its tim field reflects the moment the request is built.
	 */
	private Headers getheaders() {
        String version = constructVersionHeader();
        // OkHttp's Headers.Builder.add rejects a null value, so a failed constructVersionHeader
        // throws here. okHttp's catch then reports -1 to the listener synchronously.
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(KContentTypeHeader, KContentTypeValue)
                .add(KVersionHeaderName, version)
                .add(KCacheControl, "no-cache")
                .add(KAuthorizationHeaderName, version);
		return headerBuilder.build();
	}

	/**
	 * Default client for all requests except express topup. Timeouts come from Constants in
	 * milliseconds. Disabling the cache here, together with FORCE_NETWORK on each request, keeps
	 * responses from being served from disk.
	 */
	private OkHttpClient getClient()
	{
        NLog.d(KTag, "set connection timeout: 15000ms");
		return mOkHttpClient.newBuilder()
				.connectTimeout(Constants.KMgHttpConnectionTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(Constants.KMgHttpReadTimeout, TimeUnit.MILLISECONDS)
				.writeTimeout(Constants.KMgHttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
				.build();
	}

    /**
     * Client used only for KExpressTopupRequestUrl. It takes its connect and read timeouts from
     * the topup constants but reuses the default write timeout.
     */
    private OkHttpClient getBillingClient()
    {
        NLog.d(KTag, "set connection timeout: 15000ms");
        return mOkHttpClient.newBuilder()
                .connectTimeout(Constants.KMgTopupHttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.KMgTopupHttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.KMgHttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }


    /**
     * Selects between a form-encoded POST body and a bodiless GET inside okHttp.
     */
    private enum HttpMethod
    {
        GET,
        POST
    }

	/**
	 * Overload for requests with no form body; okHttpGet routes through it with its query already
	 * in the URL.
	 */
	private Call okHttp(final HttpMethod aMethod, String aUrl, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener)
	{
		return okHttp(aMethod, aUrl, null, aLastUpdate, aAdditionalAuthorizationParam, aListener);
	}

    /**
     * Core sender that builds the request, picks a client, enqueues it and routes the outcome to
     * aListener. For POST, aParams must be non-null; a null map throws in the loop and ends in the
     * catch. Returns the enqueued Call so callers can cancel it, or null when building failed.
     */
    private Call okHttp(final HttpMethod aMethod, final String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener)
    {
        Call call = null;
        try
        {
            Request.Builder req = new Request.Builder();
            // Only POST gets a body; a GET relies on its URL alone, so GET parameters must already
            // be appended to aUrl.
            if(aMethod==HttpMethod.POST)
            {
                FormBody.Builder formBody = new FormBody.Builder();
                // FormBody url-encodes each pair and keeps the map's iteration order, so the
                // LinkedHashMap order built by the callers reaches the server unchanged.
                for(Map.Entry<String, String> param : aParams.entrySet())
                {
                    NLog.d(KTag, "params: " + param.getKey());
                    formBody.add(param.getKey(), param.getValue());
                }

                req.post(formBody.build());
            }
            req.url(aUrl);
            req.headers(getheaders());
            // Bypasses any HTTP cache on top of the client-level cache(null), so every request
            // hits the server.
            req.cacheControl(CacheControl.FORCE_NETWORK);
            final Request request = req.build();
            // Captured before enqueue so both callbacks can log the elapsed round-trip time.
            final long startTime = System.currentTimeMillis();
            // Reference comparison: only the same String object held in KExpressTopupRequestUrl,
            // as passed by postExpressTopupRequestPckg, selects the billing client. An equal URL
            // built elsewhere would go to the default client.
            if(aUrl == KExpressTopupRequestUrl)
                call = getBillingClient().newCall(request);
            else
                call = getClient().newCall(request);
            // Asynchronous: enqueue returns at once, and OkHttp runs the callbacks on its own
            // worker threads.
            call.enqueue(new Callback()
            {
                // One handler per call, bound to the main looper, so every listener invocation
                // from the callbacks runs on the UI thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                // Covers connection, timeout and cancellation failures; no response exists, so the
                // listener gets -1 and a one-byte array.
                @Override
                public void onFailure(Call call, IOException e)
                {
                    long endTime = System.currentTimeMillis();
                    NLog.d(KTag, "response time: " + (endTime-startTime));
                    NLog.d(KTag, "onFailure: " + aUrl);
                    NLog.d(KTag, "IOException: " + e.toString());
                    e.printStackTrace();
                    if (aListener != null)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                aListener.OnOkComplete(-1,new byte[1]);
                            }
                        });
                    }
                }

                // Reached for every HTTP response, including 4xx and 5xx. The raw status code is
                // forwarded, so the listener must check it, and only body-read failures become -1.
                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    long endTime = System.currentTimeMillis();
                    NLog.d(KTag, "response time: " + (endTime-startTime));
                    NLog.d(KTag, "onResponse: " + aUrl);
                    NLog.d(KTag, "statusCode: " + response.code());
                    NLog.d(KTag, "isSuccessful: " + response.isSuccessful());
                    NLog.d(KTag, "message: " + response.message());
                    NLog.d(KTag, "header: ");
                    // Logs every response header; toMultimap groups repeated header names under
                    // one key.
                    Map<String, List<String>> header = response.headers().toMultimap();
                    for(Map.Entry<String, List<String>> it : header.entrySet())
                    {
                        NLog.d(KTag, "  " + it.getKey() + "=" + it.getValue().toString());
                    }

                    // With no listener, the body is never read.
                    if (aListener != null)
                    {
                        try
                        {
                            int code = response.code();
                            // Reads the whole body on the OkHttp worker thread, because reading is
                            // blocking I/O. Only the finished byte array crosses to the main
                            // thread. A null body or a read error jumps to the Exception2 branch.
                            final byte[] body = response.body().source().readByteArray();

                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // If the listener throws while handling a real response, it is
                                    // invoked a second time with -1. A listener must therefore
                                    // tolerate being called twice for one request.
                                    try {
                                        aListener.OnOkComplete(code, body);
                                    } catch (Exception e) {
                                        NLog.d(KTag, "Exception1: " + e.getMessage());

                                        aListener.OnOkComplete(-1,new byte[1]);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Reading the body failed, so a -1 result is still posted to the main
                            // thread, so the listener always gets exactly one result.
                            NLog.d(KTag, "Exception2: " + e.getMessage());

                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.OnOkComplete(-1,new byte[1]);
                                }
                            });
                        }


                    }
                }
            });
        }
        catch (Exception e)
        {
            NLog.d(KTag, "okHttpGet Exception: " + aUrl);
            NLog.d(KTag, "Exception: " + e.toString());
            e.printStackTrace();
            // Reached when building the request fails, for example from a null POST map or a null
            // header value.
            call = null;
            // Unlike the callback paths, this result is delivered at once on the caller's thread,
            // before okHttp returns, and not through the main handler.
            if (aListener != null)
            {
                aListener.OnOkComplete(-1,new byte[1]);
            }
        }

        return call;
    }

    /**
     * Plain GET to a full URL with no added parameters, as used for image downloads.
     */
    private Call okHttpGet(String aUrl, MOkHttpListener aListener)
    {
        return okHttpGet(aUrl, null, aListener);
    }

    /**
     * GET whose parameters are turned into a query string.
     */
    private Call okHttpGet(String aUrl, Map<String, String> aParams, MOkHttpListener aListener)
    {
        return okHttpGet(aUrl, aParams, null, null, aListener);
    }
	
	private Call okHttpGet(String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, MOkHttpListener aListener)
	{
        if(aParams!=null)
        {
            aUrl = String.format("%s?%s", aUrl, processGetParams(aParams));
        }
        NLog.d(KTag, "okHttpGet: " + aUrl);
		return okHttp(HttpMethod.GET, aUrl, aLastUpdate, aAdditionalAuthorizationParam, aListener);
	}

    /**
     * Short form for the signed POST calls; it passes no last-update value or extra authorization
     * parameters.
     */
    private Call okHttpPost(String aUrl, Map<String, String> aParams, MOkHttpListener aListener)
    {
        return okHttpPost(aUrl, aParams, null, null, aListener);
    }
	
	/**
	 * Logs the target and forwards to okHttp as a POST carrying aParams as the form body.
	 */
	private Call okHttpPost(String aUrl, Map<String, String> aParams, String aLastUpdate, Map<String, String> aAdditionalAuthorizationParam, MOkHttpListener aListener)
	{
        NLog.d(KTag, "okHttpPost: " + aUrl);
		return okHttp(HttpMethod.POST, aUrl, aParams, aLastUpdate, aAdditionalAuthorizationParam, aListener);
	}

    /**
     * Builds a URL string, not a request, for pages opened elsewhere. It always adds "?", so the
     * parameters must not already contain a query.
     */
    private String getSignedUrl(String aUrl, LinkedHashMap<String, String> aParamList) {
        aUrl += "?" + processGetParams(aParamList);

        return aUrl;
    }

    /**
     * Serialises a map into "key=value&" pairs in iteration order, keeping the trailing "&". Only
     * values are URL-encoded; keys are inserted raw. A null map gives an empty string.
     */
    private String processGetParams(Map<String, String> aParamList) {
        String iParams = "";
        if(aParamList!=null)
        {
            for(Map.Entry<String, String> entry : aParamList.entrySet())
            {
                try
                {
                    String key = entry.getKey();
                    // Entries with an empty key are dropped entirely.
                    if("".equals(key))
                    {
                        continue;
                    }
                    String val = entry.getValue();
                    // A null value is sent as the literal text "null", matching how signParams
                    // concatenates null values into the signed text.
                    if(val==null)
                    {
                        val="null";
                    }
                    // URLEncoder uses form encoding, so a space becomes "+", "&" becomes "%26" and
                    // "=" becomes "%3D". UTF-8 is always available in Java, so the catch below is
                    // not expected to run.
                    iParams += String.format("%s=%s&", key, URLEncoder.encode(val, "UTF-8"));
                }
                catch(UnsupportedEncodingException e){}
            }
        }
        return iParams;
    }

    // caller is responsible to prevent from NPE
    private static LinkedHashMap<String, String> signParams(Context aContext, LinkedHashMap<String, String> aParams) {
        // A null map gives null. Each caller passes a freshly built map, so this path does not
        // occur in this class.
        if(aParams == null){
            return null;
        }

        // Alias, not a copy: the caller's map is mutated in place, and the same map is returned.
        LinkedHashMap<String, String> mapPtr = aParams;

        long uTimeStamp = NDateTimeUtils.GetCurrentDateTime();
        uTimeStamp = Math.round(uTimeStamp / 1000.0); // to second

        String timestamp = String.valueOf(uTimeStamp);
        String plainText = "";
        // The signed text is every value in insertion order with no separators or keys. Reordering
        // the puts in a caller, or skipping an optional one, changes the signature. For token
        // "abc" and product "7", the text starts "abc7"; with put order swapped it starts "7abc".
        for(Map.Entry<String, String> entry : mapPtr.entrySet())
        {
            plainText += entry.getValue();
        }

        SharedPreferencesManager SPref = SharedPreferencesManager.getInstance(aContext);
        String advert_id = SPref.loadAdvertisingId();
        // advert_id is added only when stored and non-empty, and then both joins the map and is
        // appended to the signed text, right after the caller's values.
        if( advert_id!=null && !advert_id.isEmpty() )
        {
            mapPtr.put("advert_id", advert_id);
            plainText += advert_id;
        }

        // Then the rounded seconds timestamp, and last the app secret from the manifest. The
        // secret is part of the hashed text but is never put into the map, so it is not sent.
        plainText += timestamp;

        plainText += ManifestData.getAppSecret(aContext);

        // app_id is sent but is not part of the signed text. Putting timestamp here keeps the sent
        // value identical to the one just hashed.
        mapPtr.put("app_id", ManifestData.getAppId(aContext));
        mapPtr.put("timestamp", timestamp);


        // MD5 of the full text. For values "abc" then "7", no advert id, timestamp 100 and secret
        // S, this hashes "abc7100S".
        String sign = NCryptoUtils.Md5(plainText);
        mapPtr.put("sign", sign);

        return mapPtr;
    }

    public Call postMgTokenAuthenticationRequestPckg(String aMgToken, MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The only caller value; the signed text is the token followed by the timestamp and
        // secret.
        params.put("token", aMgToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgTokenAuthenticationUrl;
        // The log label differs from the method's purpose; the request goes to the member token
        // endpoint.
        NLog.d(KTag, "postReadCount: " + url);

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postMgAuthenticationRequestPckg(String aUsername, String aPassword, MOkHttpListener aListener) {

        // Username is put before password, and the signature depends on that order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgAuthenticationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postFbAuthenticationRequestPckg(String aAccessToken, MOkHttpListener aListener) {

        // ref_product is the manifest product id, added after the access token so it follows it in
        // the signed text.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KFbAuthenticationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postGpAuthenticationRequestPckg(String aAccessToken, MOkHttpListener aListener) {

        // Same parameters and order as the Facebook login, sent to the googleplus member endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KGpAuthenticationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postLineAuthenticationRequestPckg(String aAccessToken, MOkHttpListener aListener) {

        // Same parameters and order as the Facebook login, sent to the line member endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KLineAuthenticationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postRegistrationRequestPckg(String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {

        // Four values in fixed order; null username, password or email values would be signed and
        // sent as "null".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);
        params.put("email", aEmail);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);
        // Then, determine the request URL.
        String url = KRegistrationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postServerListRequestPckg(String aToken, MOkHttpListener aListener) {

        // Product id is put before the token here, unlike the login calls, and the signature
        // follows this order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KServerListUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postServerSelectionRequestPckg(long aServerId, String aCharId, String aCharName, long aLevel, String aToken, MOkHttpListener aListener) {

        // Server id is sent as its decimal string.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("server_id", String.valueOf(aServerId));
        params.put("char_id", aCharId);

        // char_name is optional: when null it is left out of both the form and the signed text.
        if(aCharName!=null)
        {
            params.put("char_name", aCharName);
        }
        params.put("char_level", String.valueOf(aLevel));
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KServerSelectionUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postClientUpdateCheckRequestPckg(MOkHttpListener aListener) {

        // platform is SUpdateInformation's Android constant and version is the host app's version
        // code, so the server compares against the installed build.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("platform", String.valueOf(SUpdateInformation.EPlatformAndroid));
        params.put("version", String.valueOf(NAppUtils.GetVersionCode(mContext)));
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KClientUpdateCheckUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postPasswordResetRequestPckg(String aEmail, String aSecretQuestionId, String aAnswer, MOkHttpListener aListener)
    {
        // The secret question id and answer are each included only when non-null, so a plain email
        // reset signs just email, product_id and the appended fields.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("email", aEmail);
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if(aSecretQuestionId!=null)
        {
            params.put("question_id", aSecretQuestionId);
        }
        if(aAnswer!=null)
        {
            params.put("question_answer", aAnswer);
        }

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KPasswordResetRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postTopupInitiationRequestPckg(long aServerId, short aPaymentChannelId, String aToken, int aValue, String aSku, String aOtherParam, MOkHttpListener aListener) {

        // The IP address and analytics values are read before the map is built; each is sent only
        // when non-null.
        String ipAddr = NNetUtils.GetIpAddress();
        String analyticsAuth = RaltatecAndroidSdk.getEvents().getAnalyticsAuthHeader();
        String analyticsUser = RaltatecAndroidSdk.getEvents().getAnalyticsUserParameter();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("channel_id", String.valueOf(aPaymentChannelId));
        params.put("token", aToken);
        if(ipAddr!=null) {
            params.put("ip_address", ipAddr);
        }
        // aValue is sent as rate_id.
        params.put("rate_id", String.valueOf(aValue));
        if(aSku!=null) {
            params.put("sku", aSku);
        }
        if(aOtherParam!=null) {
            params.put("params", aOtherParam);
        }
        if(analyticsAuth!=null) {
            params.put("analytics_auth", analyticsAuth);
        }
        if(analyticsUser!=null) {
            params.put("analytics_user", analyticsUser);
        }

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KTopupInitiationRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postExpressTopupRequestPckg(String aTxnId, String aReference, String aToken, MOkHttpListener aListener) {

        // The only request that uses the billing client. okHttp selects it by the identity of the
        // URL field passed below.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("txn_id", aTxnId);
        if(aReference!=null) {
            params.put("reference", aReference);
        }
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KExpressTopupRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call getBillingRates(short aPaymentChannelId, String aToken, String aSku, String aOtherParam, MOkHttpListener aListener) {

        // A channel id of 0 is treated as absent and omitted, so 0 cannot be requested explicitly.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if(aPaymentChannelId!=0) {
            params.put("channel_id", String.valueOf(aPaymentChannelId));
        }
        params.put("token", aToken);
        if(aSku!=null) {
            params.put("sku", aSku);
        }
        if(aOtherParam!=null) {
            params.put("params", aOtherParam);
        }
        // Posted as a form despite the method's get prefix.
        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KBillingRatesRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    public String getUserProfileWebUrl(SupportedPlatforms.Platform platform, String token) {

        // Returns a URL string instead of sending a request. The result looks like
        // KMgMemberProfileUrl followed by
        // "?site=..&product_id=..&token=..&app_id=..&timestamp=..&sign=..&", with advert_id after
        // token when it is stored.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);


        // Then, determine the request URL.
        return getSignedUrl(KMgMemberProfileUrl, params);
    }

    public String getContactSupportWebUrl(SupportedPlatforms.Platform platform, String token)
    {

        // Same parameters, order and URL shape as getUserProfileWebUrl, on the support endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);

        // Then, determine the request URL.
        return getSignedUrl(KMgContactSupportUrl, params);
    }

    public String getTopupHistoryWebUrl(SupportedPlatforms.Platform platform, String token) {

        // Same parameters, order and URL shape as getUserProfileWebUrl, on the topup history
        // endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", platform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", token);
        params = signParams(mContext, params);

        // Then, determine the request URL.
        return getSignedUrl(KMgTopupHistoryUrl, params);
    }

    public Call getTopupOtherWebUrl(Context aContext, SupportedPlatforms.Platform aPlatform, long aServerId, String aToken, String aSku, String aOtherParam, int amount, int charLevel, MOkHttpListener aListener)
    {
        // Sends a POST despite the method name. The product id comes from aContext, while signing
        // uses mContext.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", aPlatform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(aContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        // charLevel and amount are included only when positive, so 0 and negative values are
        // omitted.
        if(charLevel>0)
        {
            params.put("char_level", String.valueOf(charLevel));
        }
        if(amount>0)
        {
            params.put("amount", String.valueOf(amount));
        }
        if(aSku!=null) {
            params.put("sku", aSku);
        }
        if(aOtherParam!=null) {
            params.put("params", aOtherParam);
        }
        // Signed after all optional fields are decided, so the signature covers exactly the values
        // sent.
        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KTopupOtherWebUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postUpdateCredentialsRequestPckg(String aUsername, String aPassword, String aEmail, String aToken, MOkHttpListener aListener) {

        // Email and token follow the credentials, in that signed order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("password", aPassword);

        params.put("email", aEmail);

        params.put("token", aToken);

        params = signParams(mContext, params);
        // Then, determine the request URL.
        String url = KUpdateCredentialsUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postUpdateLineCredentialsRequestPckg(String aUsername, String aEmail, String aToken, MOkHttpListener aListener) {

        // Like postUpdateCredentialsRequestPckg but without a password, and with change_password
        // set to the text "false" from String.valueOf.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", aUsername);
        params.put("email", aEmail);
        params.put("token", aToken);
        params.put("change_password", String.valueOf(false));

        params = signParams(mContext, params);
        // Then, determine the request URL.
        String url = KUpdateCredentialsUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postSecretQuestionPckg( MOkHttpListener aListener)
    {
        // Empty map: the signed text is just the optional advert id, the timestamp and the app
        // secret.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KGetSecretQuestionUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postSupportedChannelsPckg(SupportedPlatforms.Platform aPlatform, long aServerId, String aToken, String aSku, String aOtherParam, int amount, String market, Map<String,String> criterias, MOkHttpListener aListener) {
        // site, platform and product_id always lead, so they come first in the signed text.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", aPlatform.getKey());
        params.put("platform", "android");
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        if(amount>0)
        {
            params.put("amount", String.valueOf(amount));
        }
        // Reads only the "level" and "description" keys from criterias and renames "level" to
        // "criteria"; any other keys are ignored.
        if(criterias!=null && criterias.size()>0)
        {
            String criteria = criterias.get("level");
            String description = criterias.get("description");
            if(criteria!=null) {
                params.put("criteria", criteria);
            }
            if(description!=null) {
                params.put("description", description);
            }
        }
        params.put("token", aToken);
        if(aSku!=null) {
            params.put("sku", aSku);
        }
        if(aOtherParam!=null) {
            params.put("params", aOtherParam);
        }
        // market is sent only when non-empty; server_id always goes last.
        if(market!=null && market.length()>0) {
            params.put("market", market);
        }
        params.put("server_id", String.valueOf(aServerId));

        params = signParams(mContext, params);
        // Determine the request URL.
        String url = KMgFetchSupportedChannelUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call getBindFacebookRequestPckg(String aAccessToken, String aToken, MOkHttpListener aListener) {

        // Sent as a GET, so okHttpGet moves the signed map, including sign, into the query string
        // rather than a form body.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", aAccessToken);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgBindFacebookUrl;

        // Start the request.
        return okHttpGet(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call getBindFbAccountKitRequestPckg(String aAuthorizationCode, String aMethod, String aToken, MOkHttpListener aListener) {

        // GET like the Facebook bind. The parameter order, authorization code, product, method and
        // token, fixes the signed text.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("method", aMethod);
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgBindAccountKitUrl;

        // Start the request.
        return okHttpGet(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postLoginAccountKitRequestPckg(String aAuthorizationCode, String aMethod, MOkHttpListener aListener) {

        // Same fields as the Account Kit bind, minus the token, sent as a POST login.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("authorization_code", aAuthorizationCode);
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("method", aMethod);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KAkAuthenticationUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postSupportedDialingCodePckg(String aToken, MOkHttpListener aListener) {

        // Product id then token, posted to the country-codes endpoint.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KSupportedDialingCodeRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postCashOutOperatorPckg(String aToken, String aDialingCode, String aPhoneNumber, MOkHttpListener aListener) {

        // Dialing code and phone are sent as given; null values would be sent and signed as
        // "null".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KCashOutOperatorRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postCheckCashOutRatePckg(String aToken, String aSku, MOkHttpListener aListener) {

        // Posts to the same operators endpoint as postCashOutOperatorPckg, with sku in place of
        // dialing_code and phone.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("sku", aSku);
        params.put("token", aToken);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KCashOutOperatorRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postExecuteCashOutRequestPckg(long aServerId, String aToken, String aDialingCode, String aPhoneNumber, String aTransactionId, String aSku, MOkHttpListener aListener) {

        // The IP address is included only when NNetUtils returns a non-null value.
        String ipAddr = NNetUtils.GetIpAddress();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));
        params.put("server_id", String.valueOf(aServerId));
        params.put("token", aToken);
        if(ipAddr!=null) {
            params.put("ip_address", ipAddr);
        }
        params.put("dialing_code", aDialingCode);
        params.put("phone", aPhoneNumber);
        // The caller's transaction id is sent as dev_txn_id.
        params.put("dev_txn_id", aTransactionId);
        params.put("sku", aSku);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KExecuteCashOutRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postRegisterAppInviteEventRequestPckg(String aServerId, String aCharId, String aPromoCode, String aToken, String aSerialNumber, MOkHttpListener aListener) {

        // Server id arrives as a String here. char_id and serial_number are optional and dropped
        // when null or empty.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", aServerId);
        if(aCharId!=null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        // The promo code is sent under the inviter_id key.
        params.put("inviter_id", aPromoCode);
        if(aSerialNumber!=null && !aSerialNumber.isEmpty()) {
            params.put("serial_number", aSerialNumber);
        }
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgAppInvitesExecuteUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postAppInviteDataRequestPckg(Long aServerId, String aCharId, String aToken, MOkHttpListener aListener) {

        // aServerId is a boxed Long, unboxed for Long.toString, so a null value throws here before
        // any request is made.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId!=null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgAppInvitesInitUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postMgInstallDataRequestPckg(String installCampaign, String installSource, String deviceModel, String deviceManufacturer, String deviceBrand, String deviceProduct, int osVersionCode, String osVersionName, MOkHttpListener aListener) {

        // Missing or empty campaign and source are replaced by "organic", so both keys are always
        // present.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if(installCampaign!=null && !installCampaign.isEmpty()) {
            params.put("ref_campaign", installCampaign);
        } else {
            params.put("ref_campaign", "organic");
        }
        if(installSource!=null && !installSource.isEmpty()) {
            params.put("ref_source", installSource);
        } else {
            params.put("ref_source", "organic");
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        // The device fields are each omitted when null or empty, which shortens the signed text
        // accordingly.
        if(deviceModel!=null && !deviceModel.isEmpty()) {
            params.put("device_model", deviceModel);
        }
        if(deviceManufacturer!=null && !deviceManufacturer.isEmpty()) {
            params.put("device_manufacturer", deviceManufacturer);
        }
        if(deviceBrand!=null && !deviceBrand.isEmpty()) {
            params.put("device_brand", deviceBrand);
        }
        if(deviceProduct!=null && !deviceProduct.isEmpty()) {
            params.put("device_product", deviceProduct);
        }
        params.put("os_version_code", String.valueOf(osVersionCode));
        // String.valueOf turns a null OS version name into the text "null", so this key is always
        // sent.
        params.put("os_version_name", String.valueOf(osVersionName));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgInstallGameRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);

    }

    /**
     * Posts only the product id; the server's answer, delivered through aListener, is the SDK
     * initialization result.
     */
    public Call postMgInitializationRequestPckg(MOkHttpListener aListener){

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgInitSdkRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call postNotifyRewardRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, String aParams, MOkHttpListener aListener) {

        // params is added only when non-empty, ahead of ref_product and type in the signed order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId!=null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        if(aParams!=null && !aParams.isEmpty()) {
            params.put("params", aParams);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgNotifyRewardRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    /**
     * Same fields as postNotifyRewardRequestPckg without params, posted to the check endpoint.
     */
    public Call postCheckRewardAvailableRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, MOkHttpListener aListener)
    {

        // Token and server id lead; char_id is optional when null or empty.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId!=null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgCheckRewardAvailableRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    /**
     * Like the availability check, plus reward_id as the last signed value.
     */
    public Call postNotifyRewardSuccessRequestPckg(long aServerId, String aCharId, String aToken, String aRewardType, String aRewardId, MOkHttpListener aListener)
    {
        // A null aRewardId would be sent and signed as "null".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", aToken);
        params.put("server_id", Long.toString(aServerId));
        if(aCharId!=null && !aCharId.isEmpty()) {
            params.put("char_id", aCharId);
        }
        params.put("ref_product", Long.toString(ManifestData.getProductId(mContext)));
        params.put("type", aRewardType);
        params.put("reward_id", aRewardId);

        params = signParams(mContext, params);

        // Then, determine the request URL.
        String url = KMgNotifyRewardSuccessRequestUrl;

        // Start the request.
        return okHttpPost(url, params, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public Call getImageRequestPckg(String aUrl, MOkHttpListener aListener) {

        // Start the request.
        return okHttpGet(aUrl, aListener);
    }

    //----------------------------------------------------------------------------------------------
    public String getEULAWebUrl(SupportedPlatforms.Platform aPlatform) {

        // Only site and product_id plus the signing fields. The result is the EULA URL with a
        // signed query ending in "&", such as
        // ".../game/eula?site=..&product_id=..&app_id=..&timestamp=..&sign=..&".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("site", aPlatform.getKey());
        params.put("product_id", Long.toString(ManifestData.getProductId(mContext)));

        params = signParams(mContext, params);

        // Then, determine the request URL.
        return getSignedUrl(KMgEULAUrl, params);
    }
}
