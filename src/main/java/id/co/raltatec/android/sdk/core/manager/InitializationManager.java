/*
 * Looks up the device advertising ID in a background task, stores it, and then posts requests to
 * the server to register install data and fetch initialization data. doSendInstallData is the
 * entry point: if preferences say install data was already sent, it goes straight to
 * getInitializationData. Otherwise it gathers device build details and referrer campaign fields,
 * posts them, marks the install as sent on success, and then chains into getInitializationData.
 * Both paths report to InitializationManagerListener.onInitComplete, with KErrNone on success or
 * KErrGeneral on any failed validation, parse or server error code. The sent flag, advertising ID
 * and reward types are kept in SharedPreferencesManager, where RewardManager reads the reward
 * types.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.InitResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

public class InitializationManager {
	private static final String KTag = "InitializationManager";
	
    /**
     * Overwritten on every getInstance call, so the callbacks use whichever context was passed
     * last; onPostExecute casts it to Activity, so the context must be an Activity when a task
     * completes.
     */
    private Context mContext;
    private SharedPreferencesManager mPrefsManager;
    /**
     * Receives the Call returned by the request factory, one entry per request posted through this
     * instance.
     */
    private ArrayList<Call> mCallList;

    private static InitializationManager mInstance = null;
    /**
     * Creates the single instance on the first call only, so the preferences manager stays bound
     * to that first context; mContext is refreshed on every call.
     */
    public static InitializationManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new InitializationManager(aContext);
		}
		mInstance.mContext = aContext;
		return mInstance;
	}
    
    /**
     * mContext is not set here; getInstance assigns it right after construction, before the
     * instance is returned.
     */
    private InitializationManager(Context aContext) {
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
		mCallList = new ArrayList<Call>();
	}

    
    /**
     * Fetches the advertising ID off the main thread, then posts the initialization request; on
     * success it records the install as sent, saves the server's reward types and reports KErrNone
     * with an empty string.
     */
    public void getInitializationData(InitializationManagerListener aListener) {
    	NLog.d(KTag, "getInitializationData() called");
    	AsyncTask<Void, Void, String> lRetrieveIdTask = new AsyncTask<Void, Void, String>() {
    		
        	@Override
        	protected String doInBackground(Void... params) {
        		NLog.d(KTag, "doInBackground()");
				AdvertisingIdClient.Info lAdvertisingIdInfo = null;
        		try {
					lAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        		
        		String lAdvertisingId = null;
        		try {
        			lAdvertisingId = lAdvertisingIdInfo.getId();
        		} catch (NullPointerException e) {
        			e.printStackTrace();
        		}
        		return lAdvertisingId;
        	}

        	@Override
        	protected void onPostExecute(String aAdvertisingId) {
        		NLog.d(KTag, "onPostExecute()");
        		mPrefsManager.saveAdvertisingId(aAdvertisingId);
        		RaltatecAndroidSdk.getInstance((Activity) mContext).events().setLoggerDeviceTracking(aAdvertisingId);

        		// request data to server 
        		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgInitializationRequestPckg(
        				new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
        					
        					@Override
        					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
        						// validateResponse returns null when status and body pass; any
        						// non-null string means failure, reported here as KErrGeneral with
        						// no message.
        						String lInitResult = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
        				    	if (lInitResult != null) { // failed
        				    		aListener.onInitComplete(TError.KErrGeneral, null);
        				    		return;
        				    	}
        						 	
        						InitResponse lInitResponse = MgSdkResponseParser.ToResponse(aResponse, InitResponse.class);
        						if (lInitResponse == null) {
        							NLog.d(KTag, "installResponse == null");
        							aListener.onInitComplete(TError.KErrGeneral, null);
        							return;
        						}
     
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - error: " + lInitResponse.getError());
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - message: " + lInitResponse.getMessage());
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - additional_error_code: " + lInitResponse.getErrorCode());
        					
        						// The body can parse and still carry a server error; only an error
        						// field equal to KErrNone's number counts as success.
        						int lResult = lInitResponse.getError();
        						if (lResult != TError.KErrNone.Number()) { // failed
        							aListener.onInitComplete(TError.KErrGeneral, null);
        							return;
        						}

        						// Setting the flag here as well means later doSendInstallData
        						// calls skip straight to this method.
        						mPrefsManager.saveSentInstallReferrer(true);
        						mPrefsManager.saveRewardTypes(lInitResponse.getRewardTypes());

        						aListener.onInitComplete(TError.KErrNone, "");
        					}
        				}));
        		// end of request data to server
        	}

        };
        // end of google play service async task
        lRetrieveIdTask.execute();
    }
    
    /**
     * Sends install data at most until it is accepted once, as tracked by the sent flag, and then
     * always continues into getInitializationData, which delivers the final result to the same
     * listener.
     */
    public void doSendInstallData(InitializationManagerListener aListener) {
    	NLog.d(KTag, "doSendInstallData() called");

    	if (mPrefsManager.hasSentInstallReferrer() == true) {
    		NLog.d(KTag, "hasSentInstallReferrer() is true");
    		getInitializationData(aListener);
    		return;
    	}
    	
    	// Google play service async task
    	AsyncTask<Void, Void, String> lRetrieveIdTask = new AsyncTask<Void, Void, String>() {
        	@Override
        	protected String doInBackground(Void... params) {
        		NLog.d(KTag, "doInBackground()");
				AdvertisingIdClient.Info lAdvertisingIdInfo = null;
        		try {
					lAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        		
        		String lAdvertisingId = null;
        		try {
        			lAdvertisingId = lAdvertisingIdInfo.getId();
        		} catch (NullPointerException e) {
        			e.printStackTrace();
        		}
        		return lAdvertisingId;
        	}

        	@Override
        	protected void onPostExecute(String aAdvertisingId) {
        		NLog.d(KTag, "onPostExecute()");
        		mPrefsManager.saveAdvertisingId(aAdvertisingId);
        		// Same ID handling as in getInitializationData; it happens before any device data
        		// is gathered.
        		RaltatecAndroidSdk.getInstance((Activity) mContext).events().setLoggerDeviceTracking(aAdvertisingId);
        		
        		String lDeviceManufacturer = Build.MANUFACTURER;
        		String lDeviceModel = Build.MODEL;
        		String lDeviceBrand = Build.BRAND;
        		String lDeviceProduct = Build.PRODUCT;
        		String lOsVersionName = null;
        		// Finds the VERSION_CODES constant whose value equals the running SDK_INT and
        		// keeps its field name, e.g. SDK_INT 26 gives "O"; the null test keeps the first
        		// match, and fields that can't be read as int are ignored.
        		for (java.lang.reflect.Field lField : android.os.Build.VERSION_CODES.class.getFields()) {
        			try {
        				if (lOsVersionName == null && lField.getInt(null) == android.os.Build.VERSION.SDK_INT) lOsVersionName = lField.getName();
        			} catch (Exception e) { }
        		}
        		int lOsVersionCode = android.os.Build.VERSION.SDK_INT;

        		String lUtmCampaign, lUtmSource, lUtmMedium, lUtmTerm, lUtmContent;
        		String lDecodedReferrer = mPrefsManager.loadInstallReferrer();
        		// Only logged; the parameter lookups below still run with the null or empty
        		// referrer.
        		if (lDecodedReferrer == null || lDecodedReferrer.isEmpty() == true) {
        			NLog.d(KTag, "decodedReferrer is null");
        		}
        		lUtmCampaign = SdkUtils.getQueryParameter(lDecodedReferrer, "utm_campaign");
        		lUtmSource = SdkUtils.getQueryParameter(lDecodedReferrer, "utm_source");
        		lUtmMedium = SdkUtils.getQueryParameter(lDecodedReferrer, "utm_medium");
        		lUtmContent = SdkUtils.getQueryParameter(lDecodedReferrer, "utm_content");
        		lUtmTerm = SdkUtils.getQueryParameter(lDecodedReferrer, "utm_term");

        		// When the referrer gives no utm_source, the market value from the manifest is
        		// used as the source.
        		if (lUtmSource == null || lUtmSource.isEmpty() == true) {
        			lUtmSource = ManifestData.getMarket(mContext);
        		}
        		
        		NLog.i(KTag, "utmSource: " + lUtmSource + ", utmCampaign: " + lUtmCampaign + ", utmMedium: " + lUtmMedium
        				+ ", utmContent: " + lUtmContent + ", utmTerm: " + lUtmTerm);
        		NLog.d(KTag, "device_manufacturer: " + lDeviceManufacturer + ", device_model: " + lDeviceModel + ", "
        				+ "device_brand: " + lDeviceBrand + ", device_product: " + lDeviceProduct + ", "
        				+ "os_version_name: " + lOsVersionName + ", os_version_code: " + lOsVersionCode + ", ga_id: " + aAdvertisingId);
        		// send the request
        		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(mContext).postMgInstallDataRequestPckg(
        				lUtmCampaign, lUtmSource, lDeviceModel, lDeviceManufacturer, 
        				lDeviceBrand, lDeviceProduct, lOsVersionCode, lOsVersionName, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
        					
        					// Failures at any step stop here with KErrGeneral, so
        					// getInitializationData is never reached and the sent flag stays
        					// false, letting the next call retry the install request.
        					@Override
        					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
        						String lSendInstallReferrerResult = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
        				    	if (lSendInstallReferrerResult != null) { // failed
        				    		aListener.onInitComplete(TError.KErrGeneral, null);
        				    		return;
        				    	}
        						 	
        						MgBaseResponse lInstallResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
        						if (lInstallResponse == null) {
        							NLog.d(KTag, "installResponse == null");
        							aListener.onInitComplete(TError.KErrGeneral, null);
        							return;
        						}
     
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - error: " + lInstallResponse.getError());
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - message: " + lInstallResponse.getMessage());
        						NLog.d(KTag, "sendInstallDataRequest::OnComplete - additional_error_code: " + lInstallResponse.getErrorCode());
        					
        						int lResult = lInstallResponse.getError();
        						if (lResult != TError.KErrNone.Number()) { // failed
        							aListener.onInitComplete(TError.KErrGeneral, null);
        							return;
        						}

        						// The flag is saved before chaining so a later doSendInstallData
        						// skips the install request even if initialization then fails.
        						mPrefsManager.saveSentInstallReferrer(true);

        						getInitializationData(aListener);
        					}
        				}));
        		// end of request data to server
        	}

        };
        // end of google play service async task
        lRetrieveIdTask.execute();
    }
}
