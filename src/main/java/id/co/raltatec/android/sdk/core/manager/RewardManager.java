/*
 * Checks, claims and confirms rewards against the server, using the reward types saved during
 * initialization as a local gate. The types are kept as one string: a type counts as available
 * when that string contains it, and it is removed by string replacement once the server confirms a
 * claim. Claimed character IDs are appended per reward type, each in parentheses. Every request
 * sends the stored token and last server ID from SharedPreferencesManager, and results reach
 * listeners as TError codes.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.CheckRewardResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.NotifyRewardResponse;

public class RewardManager {
	private static final String KTag = "RewardManager";

	private Context mContext;
	private SharedPreferencesManager mPrefsManager;

	private static RewardManager mInstance = null;
	/**
	 * Builds the instance with the application context, so the preferences manager is not tied to
	 * an activity, while mContext still takes the caller's context on every call.
	 */
	public static RewardManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new RewardManager(aContext.getApplicationContext());
		}

		mInstance.mContext = aContext;
		return mInstance;
	}
	
	private RewardManager(Context aContext) {
		mPrefsManager = SharedPreferencesManager.getInstance(aContext);
	}

	/**
	 * Claims a reward for a character; it reports KErrNotFound without any request when the type
	 * is not stored, and on server success clears the type locally, records the character and
	 * passes on the server's reward message.
	 */
	public void doNotifyReward(String aCharId, String aRewardType, String aParams, RewardManagerListener listener) {
		NLog.d(KTag, "doNotifyReward() called.");
    	
		// validate reward type
		String lRewardTypes = mPrefsManager.loadRewardTypes();
		// Loaded before the request and captured by the callback, which appends to this snapshot.
		String lReceivedRewardMembers = mPrefsManager.loadReceivedRewardMembers(aRewardType);
    	// Membership is a substring test, so a stored "dailyweekly" accepts "daily".
    	if (lRewardTypes == null || lRewardTypes.isEmpty() == true || lRewardTypes.contains(aRewardType) != true) {
    		NLog.d(KTag, "rewardTypes: " + lRewardTypes);
    		listener.onFinished(TError.KErrNotFound, "Reward type not found");
    		return;
    	}

    	String lToken = mPrefsManager.loadMgToken();
    	long lLastServerId = mPrefsManager.loadLastServerId();
    	MgSdkOkHttp3RequestFactory.getInstance(mContext).postNotifyRewardRequestPckg(
    			lLastServerId, aCharId, lToken, aRewardType, aParams, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						NLog.d(KTag, "doNotifyReward() complete ");
			    		String lNotifyResult = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
				    	if (lNotifyResult != null) { // failed
				    		// Unlike the other failures, this passes the validation text itself to
				    		// the listener.
				    		listener.onFinished(TError.KErrGeneral, lNotifyResult);
				    		return;
				    	}
				    	 
				    	NotifyRewardResponse nrResponse = MgSdkResponseParser.ToResponse(aResponse, NotifyRewardResponse.class);
				    	if (nrResponse == null) {
				    		NLog.d(KTag, "nrResponse == null");
				    		listener.onFinished(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
				    		return;
				    	}
				    
				    	NLog.d(KTag, "doNotifyReward::OnComplete - error: " + nrResponse.getError());
				    	NLog.d(KTag, "doNotifyReward::OnComplete - message: " + nrResponse.getMessage());
				    
				    	int lResult = nrResponse.getError();
				    	if (lResult != TError.KErrNone.Number()) { // failed
				    		listener.onFinished(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailAccessServer));				    		
				    		return;
				    	}
				    	// String.replace removes every occurrence, e.g. "dailyweekly" minus
				    	// "daily" becomes "weekly", so the check above then rejects "daily"
				    	// without contacting the server.
				    	String lNewRewardTypes = lRewardTypes.replace(aRewardType, "");
				    	mPrefsManager.saveRewardTypes(lNewRewardTypes);
				    	
				    	// Appends to the snapshot loaded before the request, e.g. "(a1)" plus
				    	// character b2 saves "(a1)(b2)".
				    	String lNewReceivedRewardMembers = lReceivedRewardMembers + "(" + aCharId + ")";
				    	mPrefsManager.saveReceivedRewardMembers(aRewardType, lNewReceivedRewardMembers);
				    
				    	listener.onFinished(TError.KErrNone, nrResponse.getRewardMessage());
					}
    	});
	}
	
	/**
	 * Asks the server whether the reward can be claimed and hands back its reward object on
	 * success; every failure passes null with an error code.
	 */
	public void doCheckRewardAvailable(String aCharId, String aRewardType, NotifyRewardListener aListener) {
		NLog.d(KTag, "doCheckRewardAvailable() called.");
    	
		// validate reward type
		String lRewardTypes = mPrefsManager.loadRewardTypes();
    	if (lRewardTypes == null || lRewardTypes.isEmpty() == true || lRewardTypes.contains(aRewardType) != true) {
    		NLog.d(KTag, "rewardTypes: " + lRewardTypes);
    		aListener.onFinished(TError.KErrNotFound, null);
    		return;
    	}

    	String lToken = mPrefsManager.loadMgToken();
    	long lLastServerId = mPrefsManager.loadLastServerId();
    	MgSdkOkHttp3RequestFactory.getInstance(mContext).postCheckRewardAvailableRequestPckg(
    			lLastServerId, aCharId, lToken, aRewardType, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {

					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						NLog.d(KTag, "doCheckRewardAvailable() complete ");
			    		String lNotifyResult = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
				    	if (lNotifyResult != null) { // failed
				    		aListener.onFinished(TError.KErrGeneral, null);
				    		return;
				    	}
				    	 
				    	CheckRewardResponse crResponse = MgSdkResponseParser.ToResponse(aResponse, CheckRewardResponse.class);
				    	if (crResponse == null) {
				    		NLog.d(KTag, "nrResponse == null");
				    		aListener.onFinished(TError.KErrGeneral, null);
				    		return;
				    	}
				    
				    	NLog.d(KTag, "doNotifyReward::OnComplete - error: " + crResponse.getError());
				    	NLog.d(KTag, "doNotifyReward::OnComplete - message: " + crResponse.getMessage());
				    
				    	int lResult = crResponse.getError();
				    	if (lResult != TError.KErrNone.Number()) { // failed
				    		// A server error of -1 also drops the type from the local string, so
				    		// later checks fail locally without a request; other error codes leave
				    		// it in place.
				    		if (lResult == -1) {
				    			String lNewRewardTypes = lRewardTypes.replace(aRewardType, "");
				    			mPrefsManager.saveRewardTypes(lNewRewardTypes);
				    		}
				    		
		    				aListener.onFinished(TError.KErrGeneral, null);				    		
				    		return;
				    	}
				    	
				    	// A success code without a reward object is still reported as a failure.
				    	if (crResponse.getReward() == null) {
				    		aListener.onFinished(TError.KErrGeneral, null);
				    		return;
				    	}
				    
				    	aListener.onFinished(TError.KErrNone, crResponse.getReward());
					}
    		});
	}

	/**
	 * Has no listener: every failure simply returns, and only a confirmed success updates the
	 * stored reward types and the member list.
	 */
	public void doNotifyRewardSuccess(String aCharId, String aRewardType, String aRewardId) {
		NLog.d(KTag, "doNotifyRewardSuccess() called.");

    	String lToken = mPrefsManager.loadMgToken();
    	long lLastServerId = mPrefsManager.loadLastServerId();
    	String lReceivedRewardMembers = mPrefsManager.loadReceivedRewardMembers(aRewardType);
    	// The callback builds the new values from these snapshots taken before the request, not
    	// from a fresh read of preferences.
    	final String lRewardTypes = mPrefsManager.loadRewardTypes();
    	MgSdkOkHttp3RequestFactory.getInstance(mContext).postNotifyRewardSuccessRequestPckg(
    			lLastServerId, aCharId, lToken, aRewardType, aRewardId, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
    					
    					@Override
    					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
    						NLog.d(KTag, "doNotifyRewardSuccess() complete ");
    			    		String lNotifyResult = SdkUtils.validateResponse(mContext, aStatusCode, aResponse);
    				    	if (lNotifyResult != null) { // failed
    				    		return;
    				    	}
    				    	 
    				    	MgBaseResponse nrResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
    				    	if (nrResponse == null) {
    				    		NLog.d(KTag, "nrResponse == null");
    				    		return;
    				    	}
    				    
    				    	NLog.d(KTag, "doNotifyReward::OnComplete - error: " + nrResponse.getError());
    				    	NLog.d(KTag, "doNotifyReward::OnComplete - message: " + nrResponse.getMessage());
    				    
    				    	int lResult = nrResponse.getError();
    				    	if (lResult != TError.KErrNone.Number()) { // failed
    				    		return;
    				    	}
    				    	
    				    	String lNewRewardTypes = lRewardTypes.replace(aRewardType, "");
    				    	mPrefsManager.saveRewardTypes(lNewRewardTypes);
    				    	
    				    	String lNewReceivedRewardMembers = lReceivedRewardMembers + "(" + aCharId + ")";
    				    	mPrefsManager.saveReceivedRewardMembers(aRewardType, lNewReceivedRewardMembers);
    					}
    			});
	}
}
