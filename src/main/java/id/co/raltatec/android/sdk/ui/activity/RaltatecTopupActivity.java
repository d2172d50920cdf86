/*
 * Runs an in-app top-up from channel choice through Google purchase and platform confirmation. On
 * create it checks the stored token and server, sends temporary guests to a credentials screen,
 * then asks the platform for supported payment channels. Channels are sorted, their icons cached,
 * then shown in a dialog, or opened directly when only one exists. Picking the default channel
 * loads rates, and picking a denomination either resumes a stored pending transaction or starts a
 * new one. The Google purchase is then verified, confirmed with the platform through an express
 * request with retries, and consumed. Every HTTP reply comes back through OnComplete with a task
 * index, and the steps hand each other the selected denomination, the platform transaction ID and
 * the held purchase through shared fields.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.payment.IPaymentResult;
import id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.payment.google.IGoogleWalletPaymentListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.model.STransaction;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDialogFragment;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Activity used in showing topup item and performing topup.
 */
@SuppressLint("UseSparseArrays")
public class RaltatecTopupActivity extends BaseFragmentActivity
	implements IPaymentResult, AdapterView.OnItemClickListener 
{
	/**
	 * Log tag, also passed as the screen name to the SDK resume event.
	 */
	private static final String KTag = "TopupActivity";

    /**
     * Task indexes handed back to OnComplete so one method can route every HTTP reply; each
     * listener passes its own constant.
     */
    private static final int KHttpTaskInitGoogleTopup = 0;
    private static final int KHttpTaskInitDifferReferenceGoogleTopup = 1;
    private static final int KHttpTaskGetItems = 2;
    private static final int KHttpTaskConfirmGplayTransaction = 3;
    private static final int KHttpTaskFetchingSupportedChannels = 4;
     
    /**
     * Icon downloads take indexes 10, 11, 12 and so on, in sorted channel order, so any aIndex at
     * or above this value is treated as an image reply; the fixed task indexes above must stay
     * below it.
     */
    private static final int KHttpTaskFetchingChannelImageStartingIndex = 10;

    /**
     * Dialog most recently shown by this activity; each open method replaces it and passes it to
     * isDialogAlreadyOpened to avoid stacking a second copy of the same dialog.
     */
    private DialogFragment mOpenedDialog;

    /**
     * Every request started here is added so onDestroy can cancel it; entries are not removed once
     * added.
     */
    private List<Call> mCallList;
    /**
     * Set to 15 when the default channel is chosen; mapPaymentProcedureHttpTask turns it into a
     * task index, and it is sent with rate and init requests.
     */
    private short mPaymentProcedure;
    /**
     * Loaded from the last stored server by checkAndResume and sent with channel and init
     * requests.
     */
    private long mServerId;
    /**
     * Denomination being bought; its SKU is checked against the Google purchase, looked up for
     * stored pending transactions and cleared from them after consumption.
     */
    private STopUpDenomination mSelectedTopup;
    /**
     * When true, one back press only clears it instead of finishing the activity.
     */
    private boolean mBackStatus;
    /**
     * Intent extra; value 1 makes dismissing the top-up or denomination dialog finish the activity
     * instead of going back to the channel list.
     */
    private int mShowedPaymentChannels = 0;
    /**
     * Sent with channel, rate and init requests and stored with pending transactions; the intent
     * extra overwrites the empty default and is null when absent.
     */
    private String mOtherParam = "";
    /**
     * With a non-empty SKU and a positive point amount the matching rate is bought directly;
     * otherwise the user picks from the denomination grid.
     */
    private String mSku;
    private int mPointAmount;
    /**
     * Sent as the "level" criterion of the channel request.
     */
    private int mCharLevel;
    /**
     * Sent as the "description" criterion only when non-empty, and passed to the channel dialog.
     */
    private String mDescription = null;
    /**
     * Adapter for the denomination grid, created in openDenominationDialog over the rates list
     * below.
     */
    private TopupDenominationAdapter ratesAdapterList;
    /**
     * Backing list of the grid; filled by handleGetRateItems and cleared on back and when the
     * denomination dialog opens.
     */
    private List<STopUpDenomination> rates = new ArrayList<STopUpDenomination>();
    // GOOGLE WALLET //
    private GoogleWalletPaymentExecutor mGoogleWallet;
    /**
     * Random payload made per purchase and compared to the payload returned in the purchase.
     */
    private String mGoogleDevPayload;
    /**
     * Read from the manifest in processGoogleWalletPayment; still null when onCreate first builds
     * the executor, and used later for signature checks.
     */
    private String mGoogleLicenseKey;
    /**
     * Random source for genGoogleDevPayload.
     */
    private SecureRandom mRandom = new SecureRandom();
    /**
     * Appended as the last field of the express confirmation reference.
     */
    private String mPackageName = null;
    /**
     * Platform transaction ID, taken from an init reply, a stored pending transaction or an error
     * reply; it keys the express request and is appended to failure messages.
     */
    private String mToWalletTxnId;
    /**
     * Retry limit for express confirmation; see doRetryExpress for how many requests it allows.
     */
    private final int mMaxTopupAttempts = 3;
    private int mTopupAttemtps = 0; 
    /**
     * Verified Google purchase waiting for platform confirmation and consumption;
     * topupUserOnGooglePurchase does nothing while it is null.
     */
    private Purchase mPendingGooglePurchase = null;
    /**
     * Set while an express retry or consumption runs so back presses are ignored; cleared at the
     * start of every OnComplete.
     */
    private boolean mBackDisallowed = false;
    /**
     * Channels from the platform, sorted by descending priority; each carries a ready flag and a
     * download index used by the icon phase.
     */
    private List<SSupportedChannel> mSupportedChannelList = new ArrayList<SSupportedChannel>();

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate - called");

        super.onCreate(savedInstanceState);
        
        // Layout is looked up by name and is an empty host; all visible content comes from dialog
        // fragments.
        int layoutStyle = ViewUtil.getLayoutId(this, "activity_blank");
		setContentView(layoutStyle);

		mPackageName = this.getApplicationContext().getPackageName();

		mCallList = new ArrayList<Call>();
        
        Intent i = getIntent();

		if (i != null) {
			// Reads launch extras; without an intent every field keeps its declared default.
			mShowedPaymentChannels = i.getIntExtra(
		    		"id.co.raltatec.android.sdk.paymentchannels", 0);
			mOtherParam = i.getStringExtra("id.co.raltatec.android.sdk.topup.otherParam");
			mSku = i.getStringExtra("id.co.raltatec.android.sdk.topup.sku");
			mPointAmount = i.getIntExtra("id.co.raltatec.android.sdk.topup.pointAmount", 0);
			mCharLevel = i.getIntExtra("id.co.raltatec.android.sdk.topup.characterLevel", 0);
			mDescription = i.getStringExtra("id.co.raltatec.android.sdk.topup.description");
		}
		
		// Stops when the token is empty or no server is stored; checkAndResume has already shown
		// the status dialog.
		if (!checkAndResume()) {
			return;
		}
		
		// Temporary guests must register first; onActivityResult repeats the channel request once
		// the welcome activity returns RESULT_OK.
		boolean bIsGuestUser = SharedPreferencesManager.getInstance(this).loadIsTemporaryGuest();
		
        if (bIsGuestUser) {
        	Intent intent = new Intent(this, RaltatecWelcomeActivity.class);
			intent.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", true);
			intent.putExtra("id.co.raltatec.android.sdk.requestCode", Constants.KMgOnTopupVerifyGuestRequestCode);
			startActivityForResult(intent, Constants.KMgOnTopupVerifyGuestRequestCode);
        	return;
        }

		// Removes any earlier dialog before the connecting dialog appears.
		dismissOpenedDialog();
		
        showConnectingToPlatformDialog(false);

		// Google Wallet
		mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(this, mGoogleLicenseKey, null, mGoogleDevPayload, mGwListener);

		// Level is always sent; description only when it has text.
		Map<String, String> criterias = new HashMap<String, String>();
		criterias.put("level", String.valueOf(mCharLevel));
		
		if (mDescription != null && !mDescription.isEmpty()) {
			criterias.put("description", mDescription);
		}

		// Market comes from manifest data and selects which channels the platform returns.
		String market = ManifestData.getMarket(this);
		
        // Reply routed as task 4, which builds the channel list and starts icon downloads.
        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(getPlatform(), mServerId, getMgToken(), mSku, mOtherParam, mPointAmount, market, criterias, 
        		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						RaltatecTopupActivity.this.OnComplete(KHttpTaskFetchingSupportedChannels, aStatusCode, aResponse);
					}
        		}));
	}

	/**
	 * Check if authentication token is valid. Returns false if it is invalid.
	 * Also loads stored server ID.
	 * 
	 * @return	true if token format is valid, false if it is invalid.
	 */
	private boolean checkAndResume() {
		// An empty stored token blocks the top-up and returns false before the server is read.
		String token = mPrefsManager.loadMgToken();
		
		if (token.length() == 0) { // invalid token
			NLog.d(KTag, "Authentication token is null, disallow topup.");
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidToken), true);
			return false;
		}
		
		// Without a stored server no top-up request can name a server, so false is returned after
		// a message.
		SGameServer gs = mPrefsManager.loadLastServer();
		
		if (gs != null) {
			mServerId = gs.getServerId();
			return true;
		}
		else {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgServerNotSelected), true);
			return false;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

        // Log activity
		RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);
	}
	
	@Override
	public void onBackPressed() {
		NLog.d(KTag, "Back button pressed.");
		
		// Ignored while express retries or consumption are pending, so the activity does not
		// finish mid-confirmation.
		if (mBackDisallowed) {
			NLog.d(KTag, "Back action is disallowed, ignoring action.");
			return;
		}
		
		// Rates are cleared so a reopened grid does not show duplicated entries.
		rates.clear();

		if (mBackStatus) {
			mBackStatus = false;
		} else {
			finish();
		}
	}
	
	/**
	 * Dispatches every HTTP reply by aIndex: 3 goes to express handling, 4 builds channels, 10 and
	 * above are icon images, 2 fills rates, and 0 or 1 are init replies carrying the platform
	 * transaction ID.
	 */
	public void OnComplete(int aIndex, int aStatusCode, byte[] aResponse) {
		NLog.d(KTag, "OnComplete - " + aIndex);

		// Any reply re-enables back; doRetryExpress and the consume steps set the flag again when
		// they start new work.
		mBackDisallowed = false;
		
		// Process Google Wallet transaction
        if (aIndex == KHttpTaskConfirmGplayTransaction) {
        	handleGoogleWalletTransactionResult(aStatusCode, aResponse);
        	return;
        }
		else if (aIndex == KHttpTaskFetchingSupportedChannels){

			// A non-null string is the message to show for a bad status or body.
			String sError = SdkUtils.validateResponse(this, aStatusCode, aResponse);

			if (sError != null) {
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, sError, true);
				return;
            }

            NLog.d(KTag, "JHttpTask Index: " + aIndex + ", Response content: " + new String(aResponse));
            final SupportedChannelListResponse resp = MgSdkResponseParser.ToResponse(aResponse, SupportedChannelListResponse.class);
            
            if (resp == null) {
            	hideLoadingDialog();
                SdkUtils.showStatusDialog(this, getString(SdkUtils.msgFailedToConnectPleaseTryAgain), true);
                return;
            }

            // An empty or missing channel list ends the flow with the no-options message.
            if (resp.getChannels() != null && resp.getChannels().size()>0){
            	mSupportedChannelList.clear();
            	mSupportedChannelList.addAll(resp.getChannels());

            	// Sorting compares rhs to lhs, giving descending priority: priorities 1, 5, 3
            	// become 5, 3, 1.
            	Collections.sort(mSupportedChannelList, new Comparator<SSupportedChannel>() {
            	    @Override
            	    public int compare(SSupportedChannel lhs, SSupportedChannel rhs) {
            	    	// notice the order of lhs and rhs in following line.
            	        return Integer.compare(rhs.getPriority(), lhs.getPriority());
            	    }
            	});
            	
        		// Only channels whose icon file is missing get an index; cached icons and channels
        		// without an icon URL are marked ready at once.
        		int index = KHttpTaskFetchingChannelImageStartingIndex;
            	for (SSupportedChannel channel : mSupportedChannelList){
            		if (channel.getIconUrl() != null
            			&& channel.getIconUrl().length() > 0) {
	                	// File name taken from the URL is the cache key, matching the name used
	                	// when the image is saved.
	                	String iconName = SdkUtils.getFileNameFromUrl(channel.getIconUrl());
	                	
	                	if (SdkUtils.isFileExist(this, iconName)) {
	                		channel.setReady(true);
	                	}
	                	else {
	                		//Use index for picking queue
	                		NLog.d(KTag, "Fetching index " + index + " for image: " + channel.getIconUrl());
	                		// Copy needed because the anonymous listener can only capture an
	                		// effectively final value.
	                		final int indexTemp = index;
	                		mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getImageRequestPckg(channel.getIconUrl(), new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
							    @Override
							    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
							    	RaltatecTopupActivity.this.OnComplete(indexTemp, aStatusCode, aResponse);
							    }
	                		}));
	                		// Channel remembers its download index so the image reply can be
	                		// matched back to it.
	                		channel.setIndex(index++);
	                	}
            		}
            		else {
            			channel.setReady(true);
            		}
            	}
            	
            	// Index unchanged means nothing was downloaded, so the dialog opens now; otherwise
            	// the last image reply opens it.
            	if (index == KHttpTaskFetchingChannelImageStartingIndex) {
            		hideLoadingDialog();
            		openPaymentChannelsDialog();
            	}
            }
            else {
            	hideLoadingDialog();
            	SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
                return;
            }
            	
            return;
		}
		else if (KHttpTaskFetchingChannelImageStartingIndex <= aIndex){
			
			// Each image reply decodes the bytes for the channel with the matching index, saves
			// them and marks it ready, then recounts; with 3 channels and 2 downloads the dialog
			// opens after the second reply.
			int channelsReady = 0;
			NLog.d(KTag, "Image fetching index: " + aIndex);

			for (SSupportedChannel channel : mSupportedChannelList){
				if(aIndex == channel.getIndex()){
	            	byte[] img = aResponse;
	        		NLog.d(KTag, "asd: " + img);
	        		NLog.d(KTag, "asd: " + img.length);

	        		// Saved under the same URL-derived file name that the cache check uses on
	        		// later runs.
	        		Bitmap image = BitmapFactory.decodeByteArray(img, 0, img.length);
	        		SdkUtils.saveImageToInternal(this, image, SdkUtils.getFileNameFromUrl(channel.getIconUrl()));
	        		channel.setReady(true);
				}

				if (channel.isReady()){
					channelsReady++;
				}
			}
			NLog.d(KTag, "NumOf Ready channels: " + channelsReady);

			if (channelsReady == mSupportedChannelList.size()){
				NLog.d(KTag, "all image is ready");
				hideLoadingDialog();
            	openPaymentChannelsDialog();
			}
			
			return;
		}

        // Tasks 0, 1 and 2 reach this point; the loading dialog is hidden before any of them is
        // processed.
        hideLoadingDialog();

        String sError = SdkUtils.validateResponse(this, aStatusCode, aResponse);
		
		if (sError != null) {
            SdkUtils.showStatusDialog(this, sError, false);
			return;
		}
		
		NLog.d(KTag, "JHttpTask Index: " + aIndex + ", Response content: " + new String());
		
		// item list
        if (aIndex == KHttpTaskGetItems) {
			handleGetRateItems(aStatusCode, aResponse);
			return;
        }

		// Tasks 0 and 1 share the init reply format.
		final TopupInitResponse resp = MgSdkResponseParser.ToResponse(aResponse, TopupInitResponse.class);

		if (resp == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgFailedToConnectPleaseTryAgain), true);
			return;
		}

		// Error -405 stops with the method-not-supported message.
		if (resp.getError() == -405) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgMethodNotSupported), true);
			return;
		}

        String txnId = resp.getTxnId();
        
        // Without a transaction ID there is nothing to confirm later, so the flow stops.
        if (txnId == null || txnId.length() == 0) {
        	hideLoadingDialog();
        	SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransNotFound), true);
        	return;
        }

        // Task 0: a fresh transaction, so the Google purchase starts with the waiting message
        // rather than the pending one.
        if (aIndex == KHttpTaskInitGoogleTopup) {
        	mToWalletTxnId = txnId;
			processGoogleWalletPayment(false);
        }
        else if (aIndex == KHttpTaskInitDifferReferenceGoogleTopup) {
			// Task 1 follows a purchase whose order ID differed from the stored one; the purchase
			// is already held, so it is confirmed under the new ID with a fresh retry count.
			NLog.d(KTag, "KHttpTaskInitDifferReferenceGoogleTopup triggered");
        	mToWalletTxnId = txnId;
        	mTopupAttemtps = 0; // Reset
			topupUserOnGooglePurchase();
        }
    }
	
	/**
	 * Result callback: success shows a status dialog, abort shows a toast, anything else shows
	 * aMessage.
	 */
	public void onTransactionComplete(TError aError, String aMessage) {
		NLog.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		NLog.d(KTag, "onTransactionComplete - aMessage: " + aMessage);

		hideLoadingDialog();

		if (aError == TError.KErrNone) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblTxnSuccessStr), true);
		}
		else if (aError == TError.KErrAbort) {
			int duration = 2000; // time in milliseconds
			SdkUtils.showBelowToast(getApplicationContext(), getString(SdkUtils.msgTransCancelled, duration));
		}
		else
		{
			SdkUtils.showStatusDialog(this, aMessage, false);
		}
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		NLog.d(KTag, String.format("onActivityResult - Request code: %d  Result code: %d", 
					aRequestCode, aResultCode));
		
		// Payment executor gets the result first; when it claims the request code, only the
		// payment outcome below is handled.
		boolean gwEvent = (mGoogleWallet != null) ? mGoogleWallet.handleActivityResult(aRequestCode, aResultCode, aData) : false;
		
		// Google Wallet event occured
		if (gwEvent)
		{
			if (aResultCode == RESULT_OK) {
				NLog.d(KTag, "Google payment is successful.");
			}
			else {
				NLog.d(KTag, "Google payment failed. Result code: " + aResultCode);
				
				// Failed or cancelled payment returns to the denomination grid when no item was
				// preset, otherwise finishes.
				if ((mSku == null || mSku.isEmpty()) && mPointAmount == 0) {
					openDenominationDialog();
				}
				else {
					finish();
				}
			}
			
			return;
		}
		
		super.onActivityResult(aRequestCode, aResultCode, aData);

		// Guest registration returned: on RESULT_OK the token and server are reloaded and the same
		// channel request as onCreate is sent.
		if (aRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode) {
			// Registration successful
		    if (aResultCode == RESULT_OK) {
		    	this.checkAndResume();
				
				Map<String, String> criterias = new HashMap<String, String>();
				criterias.put("level", String.valueOf(mCharLevel));
				if (mDescription != null && !mDescription.isEmpty()) {
					criterias.put("description", mDescription);
				}
				String market = ManifestData.getMarket(this);
		    	
		        showConnectingToPlatformDialog(false);
		        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postSupportedChannelsPckg(getPlatform(), mServerId, getMgToken(), mSku, mOtherParam, mPointAmount, market, criterias, 
		        		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
							@Override
							public void OnOkComplete(int aStatusCode, byte[] aResponse) {
								RaltatecTopupActivity.this.OnComplete(KHttpTaskFetchingSupportedChannels, aStatusCode, aResponse);
							}
		        		}));
		    }
		    else {
		    	//cancel
		    	this.setResult(RESULT_CANCELED);
		    	this.finish();
		    }
		}
		else if (aRequestCode == Constants.KMgTopupWebViewRequestCode)
		{
			// Returning from a web channel reopens the channel list.
			openPaymentChannelsDialog();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		// Grid tap; only procedure 15 moves on, to the pending transaction check.
		STopUpDenomination ui = (STopUpDenomination)aParent.getItemAtPosition(aPosition);

		if (ui == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgCantExecTrans), false);
		}
		else if (mPaymentProcedure == 15) {
			checkGoogleWalletTxnExists(ui);
		}		
	}

	/**
	 * Records the choice, then sends an init request only when the procedure maps to a payment
	 * task; procedure 15 maps to task 0, any other value to -1, which sends nothing.
	 */
	private void initTopup(final STopUpDenomination aTopup) {
	    	NLog.d(KTag, "Executing purchase to wallet for value: " + 
	                    aTopup.getValue() + " - sku: " + aTopup.getSku());

        mSelectedTopup = aTopup;

        final int task = mapPaymentProcedureHttpTask(mPaymentProcedure);

        // Create HTTP task for transaction
		if (isPaymentTask(task)) {
		    mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postTopupInitiationRequestPckg(mServerId, mPaymentProcedure, getMgToken(), 
		    		(int)aTopup.getId(), aTopup.getSku(), mOtherParam, 
		    		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
						@Override
						public void OnOkComplete(int aStatusCode, byte[] aResponse) {
							RaltatecTopupActivity.this.OnComplete(task, aStatusCode, aResponse);
						}
		    		}));
		}
	}
	
	/**
	 * Same init request as initTopup, but the reply goes to task 1, so the held purchase is
	 * confirmed instead of a new purchase being launched.
	 */
	private void initGWDifferReferenceTopup(final STopUpDenomination aTopup) {
		NLog.d(KTag, "Executing purchase to wallet for value: " + 
				aTopup.getValue() + " - sku: " + aTopup.getSku());

		mSelectedTopup = aTopup;

		// Create HTTP task for transaction
	    mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postTopupInitiationRequestPckg(mServerId, mPaymentProcedure, getMgToken(), 
	    		(int)aTopup.getId(), aTopup.getSku(), mOtherParam, 
	    		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						RaltatecTopupActivity.this.OnComplete(KHttpTaskInitDifferReferenceGoogleTopup, aStatusCode, aResponse);
					}
	    		}));
	}

	/**
	 * Procedure 15 maps to task 0; every other value maps to -1.
	 */
	private int mapPaymentProcedureHttpTask(short paymentProcedure) {
		switch (paymentProcedure) {
		case 15: // Google Wallet
			return KHttpTaskInitGoogleTopup;
		default:
			return -1;
		}
	}
	
	/**
	 * Only task 0 counts as a payment task.
	 */
	private Boolean isPaymentTask(int task) {
		switch (task) {
		case KHttpTaskInitGoogleTopup:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A stored pending transaction for the SKU is resumed with its own ID and the pending-payment
	 * message; otherwise a new platform transaction is requested.
	 */
	private void checkGoogleWalletTxnExists(STopUpDenomination aSelectedTopup) {
		NLog.d(KTag, "checkGoogleWalletTxnExists()");

		mSelectedTopup = aSelectedTopup;
		
		STransaction lastTransaction = mPrefsManager.getTransactionFromSku(mSelectedTopup.getSku());

		if (lastTransaction != null) {
			NLog.d(KTag, "Processing Google Wallet Pending Transaction");
			mToWalletTxnId = lastTransaction.getTxnId();
			processGoogleWalletPayment(true);
		}
		else {
			dismissOpenedDialog();
			NLog.d(KTag, "go to initTopup()");
			initTopup(mSelectedTopup);
		}
	}

	/**
	 * Removal is committed allowing state loss so it does not fail after state is saved; the field
	 * keeps the old reference.
	 */
	private void dismissOpenedDialog() {
		if (mOpenedDialog != null) {
			getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
		}
	}

	/**
	 * License key is reread from the manifest each time and a null key stops the purchase; a fresh
	 * payload and a new executor for the chosen SKU are made before execute, then a loading dialog
	 * shows the pending or waiting message.
	 */
	private void processGoogleWalletPayment(boolean aOldTxn) {
		NLog.d(KTag, "processGoogleWalletPayment() aOldTxn: " + aOldTxn);

		mGoogleLicenseKey = ManifestData.getGplusLicenseKey(this);

		if (mGoogleLicenseKey == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgAppNoOpPerm), false);
            return;
		}

		mGoogleDevPayload = genGoogleDevPayload();
		
		NLog.d(KTag, String.format("Executing Google Wallet payment - SKU: %s  Dev Payload: %s  License: %s",
									mSelectedTopup.getSku(),
									mGoogleDevPayload,
									mGoogleLicenseKey));

		mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(this, mGoogleLicenseKey,
													mSelectedTopup.getSku(), mGoogleDevPayload,
													mGwListener);
		mGoogleWallet.execute();
		
		
		String msg = "";
		if (aOldTxn) {
			msg = getString(SdkUtils.msgProcessingPendingTxn);
		}
		else {
			msg = getString(SdkUtils.lblWaitThirdPartyStr);
		}
		
		showLoadingDialog(msg, true);
	}

	/**
	 * Generates a random developer payload.
	 * 
	 * @return	Developer payload
	 */
	private String genGoogleDevPayload() {
		// 130 random bits written in base 32 give at most 26 characters.
		return new BigInteger(130, mRandom).toString(32);
	}

	private boolean madeItFail = false;
	/**
	 * Executor callback per payment state; the boolean returned is handed back to the executor.
	 */
	private IGoogleWalletPaymentListener mGwListener = new IGoogleWalletPaymentListener() {

		@Override
		public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor,
										byte aGwState, TError aError, Purchase aPurchase) {
			switch (aGwState) {
				case 0: { // Setup
					NLog.d(KTag, "EGwStateSetup - err: " + aError.toString());
					return true;
				}
				case 1: { // Query inventory
					NLog.d(KTag, "EGwStateQueryInventory - err: " + aError.toString());
					return true;
				}
				case 4: { // Purchase available
					NLog.d(KTag, "EGwStatePurchaseAvailable - err: " + aError.toString());
					return true;
				}
				case 2: { // Purchase complete
					NLog.d(KTag,
					"EGwStatePurchaseComplete - err: " + aError.toString());
					if (aError == TError.KErrNone || aError == TError.KErrAlreadyExists) {
						// Checks run in order: SKU match, then payload (skipped for
						// KErrAlreadyExists), then signature with the license key; SKU or payload
						// mismatch returns false, a bad signature returns true after the dialog.
						String selectedSku = mSelectedTopup.getSku();
						String sku = aPurchase.getSku();
						String orderId = aPurchase.getOrderId();
						String devPayload = aPurchase.getDeveloperPayload();

						NLog.d(KTag, String.format("SKU: %s  order id: %s  payload: %s", sku, orderId, devPayload));

						// Verify item state. Make sure it matches ours.
						if (selectedSku.compareTo(sku) != 0) {
							NLog.e(KTag, String
								.format("Mismatched SKU - Expected: %s  Found: %s",
										mSelectedTopup.getSku(), sku));
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransInvalid), true);
							return false;
						}

						// Verify developer payload. Make sure it matches ours.
						if (aError != TError.KErrAlreadyExists && mGoogleDevPayload.compareTo(devPayload) != 0) {
							NLog.e(KTag, String
									.format("Mismatched dev payload - Expected: %s  Found: %s",
											mGoogleDevPayload, devPayload));
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransInvalid), true);
							return false;
						}

						// Verify signature.
						String json = aPurchase.getOriginalJson();
						String signature = aPurchase.getSignature();

						boolean verified = GoogleWalletSignatureVerification.verify(mGoogleLicenseKey, json, signature);
						
						if (!verified) {
							NLog.e(KTag, "Google Wallet transaction response signature mismatch");
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransVerifyFail), true);
							return true;
						}
						else {
							STransaction lastTransaction = mPrefsManager.getTransactionFromSku(mSelectedTopup.getSku());

							// When a stored transaction holds another order id, it is removed and a
							// fresh platform transaction is started. The purchase is kept so it
							// can be confirmed once the task 1 reply arrives.
							if (lastTransaction != null) {
								NLog.d(KTag, "MPG is exists, check reference");
								
								String lastGoogleOrderId = lastTransaction.getGoogleOrderId();
								
								// An empty stored order ID is not treated as different, so the
								// purchase is confirmed under the transaction ID already in
								// mToWalletTxnId.
								if (!lastGoogleOrderId.isEmpty() && !lastGoogleOrderId.equals(aPurchase.getOrderId())) {
									NLog.d(KTag, "Google Wallet order id is different, create new init and delete old transaction");
									mPrefsManager.removePendingTransactionFromSku(lastTransaction.getSku());
									
									mPendingGooglePurchase = aPurchase;
									
			                        // Creates a new transaction
									initGWDifferReferenceTopup(mSelectedTopup);
									return false;
								}
							}
							
						}

						// Success. Confirm the purchase with the platform
						mPendingGooglePurchase = aPurchase;
						// Reset gives each new confirmation the full retry budget.
						mTopupAttemtps = 0; // Reset
						topupUserOnGooglePurchase();
					} 
					else if (aError == TError.KErrGeneral) {
						NLog.e(KTag, "Google Wallet transaction error");
						SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgNoTopupOptions), true);
						return false;
					}
					return true;
				}
				case 3: // Consume
					NLog.d(KTag, "EGwStateConsume - err: " + aError.toString());

                    // Remove pending transaction in preference

						mPrefsManager
								.removePendingTransactionFromSku(mSelectedTopup
										.getSku());

						// After the SKU's pending record is removed, the success dialog opens for
						// KErrAlreadyExists and every other consume result alike.
						hideLoadingDialog();

						if (aError == TError.KErrAlreadyExists) {
							dismissOpenedDialog();
							openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
						} else {
							// the consume step is done, immediately proceed to the next process
							dismissOpenedDialog();
							openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
						}
						return true;
			}

			return false;
		}
	};
   
    /**
     * Saves the pending transaction before sending, so if confirmation does not finish, selecting
     * the same SKU again finds it in checkGoogleWalletTxnExists; the reference joins SKU, order
     * ID, payload, purchase token and package name with "|".
     */
    private void topupUserOnGooglePurchase() {
    	String reference;
    	STransaction transaction;

        if (mPendingGooglePurchase != null) {
        	NLog.d(KTag, String.format("topupUserOnGooglePurchase - attempt %d of %d...", mTopupAttemtps, mMaxTopupAttempts));
        	
        	// Create a copy of transaction
        	transaction = new STransaction(mToWalletTxnId,
        									mPendingGooglePurchase.getOrderId(),
        									mPendingGooglePurchase.getSku(),
        									mSelectedTopup.getValue(),
        									mOtherParam);
        	
        	// Persist the transaction
            mPrefsManager.savePendingTransaction(transaction);
            
            // Build reference in compliant with Raltatec Platform format
            reference = String.format("%s|%s|%s|%s|%s",
                    mPendingGooglePurchase.getSku(), mPendingGooglePurchase.getOrderId(),
                    mPendingGooglePurchase.getDeveloperPayload(), mPendingGooglePurchase.getToken(),
                    mPackageName);
            
    		if (madeItFail){
    			hideLoadingDialog();
            	SdkUtils.showStatusDialog(this, "Test Error", true);
            	return;
            }
            
            // Express confirmation keyed by the platform transaction ID; the reply returns as task
            // 3.
            mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).postExpressTopupRequestPckg(mToWalletTxnId, reference, getMgToken(),
            		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
						@Override
						public void OnOkComplete(int aStatusCode, byte[] aResponse) {
							RaltatecTopupActivity.this.OnComplete(KHttpTaskConfirmGplayTransaction, aStatusCode, aResponse);
						}
            		}));
        }
	}

    /**
     * Reply returns as task 2; the connecting dialog is shown after the request is queued.
     */
    public void getBillingRates(String aOtherParam) {
        
        mCallList.add(MgSdkOkHttp3RequestFactory.getInstance(this).getBillingRates(mPaymentProcedure, getMgToken(), mSku, aOtherParam, 
        		new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
					@Override
					public void OnOkComplete(int aStatusCode, byte[] aResponse) {
						RaltatecTopupActivity.this.OnComplete(KHttpTaskGetItems, aStatusCode, aResponse);
					}
        		}));

        showConnectingToPlatformDialog(false);
    }
    
    @Override
	public void onDestroy() {
		NLog.d(KTag, "onDestroy()");
				
		super.onDestroy();

		// Cancel pending HTTP calls
		for (Call call : mCallList) {
			// Cancels every recorded request, including finished ones, then releases the payment
			// executor.
			call.cancel();
		}
		
		// Clean up Google Wallet payment
    	if (mGoogleWallet != null) {
    		mGoogleWallet.dispose();
    	}
	}

	private void openPaymentChannelsDialog()
	{
		NLog.d(KTag, "openPaymentChannelsDialog()");

		// Returns early when the channel dialog is already showing.
		if (isDialogAlreadyOpened(mOpenedDialog, "PaymentChannelsDialogFragment")) {
			return;
		}

		if (mSupportedChannelList != null && mSupportedChannelList.size() > 0){
			// With one channel there is no list: default starts the Google flow, web opens a web
			// view.
			if (mSupportedChannelList.size() == 1){
				NLog.d(KTag, "Only one web channel is supported. Immediately open the view.");
				final SSupportedChannel chan = mSupportedChannelList.get(0);

				// Log page event
				RaltatecAndroidSdk.getInstance(this).events().onNavigate(chan.getLabel());

				if (chan.getType().equals("default")) {
					NLog.d(KTag, "Only default channel is supported. Open Google Wallet");
		    		mPaymentProcedure = 15;
		    		// A preset SKU and amount load rates and buy the matching one directly;
		    		// otherwise the grid opens.
		    		if (mSku != null && !mSku.isEmpty() && mPointAmount > 0) {
		    			this.getBillingRates(mOtherParam);
		    		}
		    		else {
		    			openDenominationDialog();
		    		}
		    	}
				else if (chan.getType().equals("web")){
					NLog.d(KTag, "Launching other topup page - url: " + chan.getUrl());
					// With a single web channel, closing the web view finishes the activity, since
					// there is no list to return to.
					launchWebviewActivity(chan.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
		            	@Override
		            	public void onDismiss() {
		            		finish();							
		            	}
		            });	
				}
			}
			else {
				final PaymentChannelsDialogFragment popupDialog = PaymentChannelsDialogFragment.newInstance(this, mShowedPaymentChannels, mSku, mDescription);
				popupDialog.setPaymentChannelsDialogFragmentListener(new PaymentChannelsDialogFragment.PaymentChannelsDialogFragmentListener(){
			    	@Override
					public void onChannelSelected(SSupportedChannel channel) {
						NLog.d(KTag, "onChannelSelected: " + channel.getLabel());

			    		// Log page event
						RaltatecAndroidSdk.getInstance(RaltatecTopupActivity.this).events().onNavigate(channel.getLabel());

			    		// Channel dialog closes only when no item is preset; with a preset item it
			    		// stays while rates load.
			    		if ((mSku == null || mSku.isEmpty()) || mPointAmount == 0) {
							popupDialog.dismiss();
			    		}

			    		if (channel.getType().equals("default")){
			    			mPaymentProcedure = 15;
				    		if (mSku != null && !mSku.isEmpty() && mPointAmount > 0) {
				    			getBillingRates(mOtherParam);
				    		}
				    		else {
				    			openDenominationDialog();
				    		}
			    		}
			    		else if (channel.getType().equals("web")){
			    			NLog.d(KTag, "Launching other topup page - url: " + channel.getUrl());
			    			// From the list, closing the web view reopens the channel list.
			    			launchWebviewActivity(channel.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
				            	@Override
				            	public void onDismiss() {
				            		openPaymentChannelsDialog();
				            	}
				            });	
			            }
			    	}
			    });
				
				// Channel list is set before showing; the previous dialog is removed and the new
				// one recorded.
				popupDialog.setSupportedChannelList(mSupportedChannelList);
				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());
				mOpenedDialog = popupDialog;
			}
		}
	}

	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem)
	{
		// Shorthand without a member.
		openTopupDialog(aTopupEnum, aItem, false, null);
	}
	
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem, boolean aTopupFromMGWallet, SMember aMember)
	{
		if (isDialogAlreadyOpened(mOpenedDialog, "TopupDialogFragment")) {
			return;
		}

		final TopupDialogFragment popupDialog = TopupDialogFragment.newInstance(this, aTopupEnum, aItem, aMember);
        // Buy Now sends a new init for the item; Cancel returns RESULT_OK with the selected item's
        // SKU, other param, point value and in-game value, then finishes.
        popupDialog.setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOpenedDialog();
				
				if (v == popupDialog.getBtnBuyNow()) {
					initTopup(aItem);
				}
				else if (v == popupDialog.getBtnCancel()) {
					Intent intent = new Intent();
			        intent.putExtra("id.co.raltatec.android.sdk.topup.sku", mSelectedTopup.getSku());
			        intent.putExtra("id.co.raltatec.android.sdk.topup.otherParam", mOtherParam == null ? "" : mOtherParam);
			        intent.putExtra("id.co.raltatec.android.sdk.topup.pointAmount", mSelectedTopup.getValue());
			        intent.putExtra("id.co.raltatec.android.sdk.topup.inGameValue", mSelectedTopup.getInGameValue());
			        setResult(RESULT_OK, intent);
			        finish();
				}
			}
		});

		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
        	@Override
        	public void onDismiss() {
        		// Dismissal finishes when mShowedPaymentChannels is 1; otherwise it returns to the
        		// grid without a preset item, or to the channel list with one.
        		if (mShowedPaymentChannels == 1) {
					finish();
				}
        		else {
        			if ((mSku == null || mSku.isEmpty()) || mPointAmount == 0) {
						openDenominationDialog();
        			}
        			else {
        				openPaymentChannelsDialog();
        			}
				}
        	}
        });
		
		dismissOpenedDialog();
		popupDialog.showDialog(getFragmentManager());
		mOpenedDialog = popupDialog;
	}
	
	private void openDenominationDialog(){

		NLog.d(KTag, "Open Topup Denomination Dialog");

		if (isDialogAlreadyOpened(mOpenedDialog, "TopupDenominationDialogFragment")) {
			return;
		}

		// Cleared before reuse, because handleGetRateItems appends to the list.
		rates.clear();

		final TopupDenominationDialogFragment popupDialog = TopupDenominationDialogFragment.newInstance(this);
        
		// On dismiss, mode 1 returns to the list only when more than one channel exists, otherwise
		// finishes; other modes clear rates and reopen the list.
		popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
			@Override
			public void onDismiss() {
				if (mShowedPaymentChannels == 1) {
					if (mSupportedChannelList.size() > 1){
						openPaymentChannelsDialog();
					}
					else {
						finish();
					}
				}
				else {
					rates.clear();
					openPaymentChannelsDialog();
				}
			}
		});

		// Grid and adapter are created only without a preset item; handleGetRateItems relies on
		// this adapter when it fills rates.
		if ((mSku == null || mSku.isEmpty()) || mPointAmount == 0) {
			ratesAdapterList = new TopupDenominationAdapter(this, rates);
			popupDialog.setGvDenominationAdapter(ratesAdapterList);
			popupDialog.setGvDenominationItemClickListener(this);
			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());
			mOpenedDialog = popupDialog;
		}

		// Rates are requested in both cases; with a preset item the reply picks the matching rate
		// with no grid shown.
		this.getBillingRates(mOtherParam);
	}
	
	/**
	 * Retries topup for Google purchase attempts. Retry stops if max attempts
	 * has been reached.
	 */
	private boolean doRetryExpress() {
		// Counter is checked before sending and incremented after: starting at 0, three failures
		// retry and the fourth stops, so four requests in total.
		if (mTopupAttemtps >= mMaxTopupAttempts || mPendingGooglePurchase == null) {
			NLog.d(KTag, "Google purchase topup failed, max attempts reached, will not retry.");
			return false;
		}
		else {
			NLog.d(KTag, "Google purchase topup failed, retrying...");
			// Back is blocked until the retried request replies.
			mBackDisallowed = true;
			topupUserOnGooglePurchase();
			mTopupAttemtps++;
			return true;
		}
	}
	
	/**
	 * Consumes and confirms the Google purchase from last transaction.
	 * 
	 * @param aStatusCode	Status code of the response
	 * @param aResponse		Response array
	 */
	private void handleGoogleWalletTransactionResult(int aStatusCode, byte[] aResponse) {
		NLog.d(KTag, "Google Play topup transaction response...");
		
		// Basic response validation
		String sError = SdkUtils.validateResponse(this, aStatusCode, aResponse);

		// Validation failure retries first and shows the message only once retries run out.
		if (sError != null) {
			if (!doRetryExpress()) {
				SdkUtils.showStatusDialog(this, sError, true);
			}
			
			return;
		}

        if (aResponse != null) {
        	TopupExpressResponse resp = MgSdkResponseParser.ToResponse(aResponse, TopupExpressResponse.class);

        	if (resp == null) {
        		hideLoadingDialog();
        		SdkUtils.showStatusDialog(this, getString(SdkUtils.msgFailedToConnectPleaseTryAgain), true);
        		return;
        	}

			// KErrNone consumes normally; -2202 and 999999 consume through the pending path; -405
			// shows method-not-supported; any other code shows the failure message.
			if (resp.getError() == TError.KErrNone.Number()) {
				// Consume success transaction
				NLog.d(KTag, "OnComplete - Consuming Success Transaction");
				mBackDisallowed = true;
				mGoogleWallet.consumePurchase(mPendingGooglePurchase);
			}
			else if (resp.getError() == -2202) {
				// Consume pending transaction
				NLog.d(KTag, "OnComplete - Consuming Pending Success Transaction");
				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			}
			else if (resp.getError() == 999999) {
				// Consume "test item" transaction
				NLog.d(KTag, "OnComplete - Consuming Test Transaction Succeed");
				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			}
			else if (resp.getError() == -405) {
				NLog.d(KTag, "OnComplete - Operation not supported");
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgMethodNotSupported), true);
			}
			else {
				NLog.d(KTag, String.format("OnComplete - error: %s, message: %s", 
											resp.getError(), resp.getMessage()));
				
				// Transaction ID from the error reply replaces the stored one, so getErrorMessage
				// shows it.
				if (resp.getResult() != null && resp.getResult().getTxnId() != null) {
					mToWalletTxnId = resp.getResult().getTxnId();
				}
				
				hideLoadingDialog();
				
				SdkUtils.showStatusDialog(this, getErrorMessage(resp.getErrorCode()), true);
			}
        }
        else if (!doRetryExpress()) {
        	mPendingGooglePurchase = null;
        	hideLoadingDialog();
        	
        	SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransInvalid), true);
        }
    }

	private void handleGetRateItems(int aStatusCode, byte[] aResponse) {
		// The response is not about fetching SKU / product information, it's about 
		// fetching the topup denominations
		RateListResponse resp = MgSdkResponseParser.ToResponse(aResponse, RateListResponse.class);
		
		if(resp != null){
			if(resp.getRates() != null){
				if((mSku == null || mSku.isEmpty()) || mPointAmount == 0) {
					NLog.d(KTag, "No Item Choosed before, fill in rates");
					rates.addAll(resp.getRates());
					ratesAdapterList.notifyDataSetChanged();
				}
				else {
					for (STopUpDenomination rate : resp.getRates()) {
						// For mSku "x" and mPointAmount 100, only a rate with SKU "x" and value
						// 100 matches; the method returns after the first match.
						if (rate.getSku().equals(mSku) && rate.getValue() == mPointAmount) {

							final int task = mapPaymentProcedureHttpTask(mPaymentProcedure);
							if (isPaymentTask(task)) {
								if (task == KHttpTaskInitGoogleTopup) {
									checkGoogleWalletTxnExists(rate);
								}
							}
							return;
						}
					}
					NLog.d(KTag, "Item Not Found");
					// No rate matched the preset item, so the dialog is removed and the no-options
					// message shown.
					dismissOpenedDialog();
					SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
				}
			}
			else{
				// A reply without a rate list is reported as no options, unlike a reply that
				// cannot be parsed.
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
			}
		}
		else{
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgFailedToConnectPleaseTryAgain), true);
		}
	}

	/**
	 * Uses the default failure text and appends "\nID: " and the transaction ID whenever one is
	 * known.
	 */
	private String getErrorMessage(int aErrorCode) {
		int stringId = SdkUtils.msgTransactionFailedDefault;
		
		if (mToWalletTxnId != null && !mToWalletTxnId.isEmpty()) {
			return getString(stringId) + "\nID: " + mToWalletTxnId;
		}
		
		return getString(stringId);
	}
}
