/*
 * Base activity for the SDK's screens. On creation it hides the title bar and runs configure,
 * which reads a modal-mode flag from the launching intent's extras and the platform from manifest
 * data. It also sets up the shared-preferences manager that the lazy getters for username, full
 * name and token read from. It tracks one loading dialog at a time, shows and hides it through
 * runOnUiThread, and opens web-view dialogs with GET or POST defaults. Each lifecycle override
 * calls the superclass first and then forwards the activity to the SDK's event object.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {

	private final static String KTag = "FragmentActivity";
	
	/**
	 * Boxed and null until configure runs, so onBackPressed and the log call in configure depend
	 * on onCreate having called configure first.
	 */
	private Boolean mModalMode;
	private SupportedPlatforms.Platform mPlatform;
	private LoadingDialogFragment mLoadingDialog;
	private String mUsername;
	private String mFullname;
	private String mMgToken;
	
	/**
	 * Assigned in configure; the three getters dereference it, so calling them before onCreate has
	 * run throws.
	 */
	protected SharedPreferencesManager mPrefsManager;
	
	/**
	 * A null or empty cached value triggers a reload from preferences on each call, while a
	 * non-empty one is kept for the life of the activity and later stored changes are not picked
	 * up.
	 */
	protected String getUsername() {
		if(mUsername == null || mUsername.length() == 0) {
			mUsername = mPrefsManager.loadLastUsername();
		}
		return mUsername;
	}
	protected String getFullname() {
		if(mFullname == null || mFullname.length() == 0) {
			mFullname = mPrefsManager.loadLastFullname();
		}
		return mFullname;
	}
	protected String getMgToken() {
		if(mMgToken == null || mMgToken.length() == 0) {
			mMgToken = mPrefsManager.loadMgToken();
		}
		return mMgToken;
	}
	
	protected void configure() {

		mPrefsManager = SharedPreferencesManager.getInstance(this);
		
		// Defaults apply first; the intent can only turn modal mode on or off when it actually
		// carries the key, so an intent without extras leaves it false.
		mModalMode = false;

		mPlatform = null;

		Intent intent = getIntent();
		if( intent != null ) {
			Bundle extras = intent.getExtras();
			if( extras != null ) {
				if( extras.containsKey("id.co.raltatec.android.sdk.modalMode") ) {
					mModalMode = extras.getBoolean("id.co.raltatec.android.sdk.modalMode");
				}
			}
		}

		// The platform is always replaced by the manifest lookup, whatever the intent contained.
		mPlatform = ManifestData.getPlatform(this);

		NLog.d(KTag, String.format("Configured base activity: modal mode: %s  platform: %s", mModalMode.toString(), SdkUtils.getPlatformName(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must run before any content view is set, so subclasses should set their layout only
		// after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		configure();

	}

	/**
	 * With no current dialog, or one without an underlying Dialog, a new one is created directly.
	 * If it is showing and interruption is off, nothing is shown and KErrInUse comes back. If it
	 * is showing and interruption is on, or it exists but is hidden, it is dismissed and replaced.
	 */
	private TError showLoadingDialogPrivate(String aMessage, boolean aInterruptIfExists) {

		if( mLoadingDialog != null && mLoadingDialog.getDialog() != null ) {
			if( mLoadingDialog.getDialog().isShowing() && aInterruptIfExists == false ) {
				return TError.KErrInUse;
			}
			else if( mLoadingDialog.getDialog().isShowing() && aInterruptIfExists == true ) {
				mLoadingDialog.dismissAllowingStateLoss();
			}
			else if( !mLoadingDialog.getDialog().isShowing() ){
				mLoadingDialog.dismissAllowingStateLoss();
			}
		}

		// The field now points only at the newest dialog, so hideLoadingDialog removes this one
		// and no earlier instance.
		mLoadingDialog = LoadingDialogFragment.newInstance(this, aMessage);
		
		mLoadingDialog.showDialog(this.getFragmentManager());

		mLoadingDialog.setInterruptIfExist(aInterruptIfExists);

		return TError.KErrNone;
	}

	protected void showLoadingDialog(final String aMessage, final boolean aInterruptIfExists) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The TError result is dropped here, so a refused show because a dialog is in use
				// passes silently to callers.
				showLoadingDialogPrivate(aMessage, aInterruptIfExists);
			}
		});
	}

	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {

		// The platform name is inserted into the localized connecting message resource before it
		// is shown.
		String message = String.format(this.getString(SdkUtils.msgConnectingToRaltatec), SdkUtils.getPlatformName(this));

		showLoadingDialog(message, aInterruptIfExists);
	}
	
	private void hideLoadingDialogPrivate() {

		// Removal uses a state-loss commit so it still works after onSaveInstanceState. The field
		// keeps its reference afterwards, and the next show decides what to do from that
		// fragment's Dialog state.
		if( mLoadingDialog != null ) {
			try {
				this.getFragmentManager()
						.beginTransaction()
						.remove(mLoadingDialog)
						.commitAllowingStateLoss();
			}
			catch(Exception e) {
				// Nothing to do here, ignoring any external error.
			}
		}
	}

	protected void hideLoadingDialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingDialogPrivate();
			}
		});
	}

	protected void launchWebviewActivity(
			final String url,
			final int httpMethod,
			final byte[] postData,
			final boolean urlCachable,
			int requestCode,
			BaseDialogFragment.MGDialogFragmentListener listener) {

		// Uses the framework fragment manager, as the loading dialog does. The request code and
		// listener let the caller tell which web view reported back.
		WebViewDialogFragment dialog = WebViewDialogFragment.newInstance( this, requestCode, httpMethod, url, urlCachable, postData );

		dialog.setListener(listener);
		dialog.showDialog(this.getFragmentManager());
	}

	// HTTP method 1 is GET, 2 is POST
	protected void launchWebviewActivity( final String url, BaseDialogFragment.MGDialogFragmentListener listener ) {
		// GET with no body, a cacheable URL and the default web-view request code.
		launchWebviewActivity( url, Constants.KHttpMethodGet, null, true, Constants.KMgWebViewRequestCode, listener );
	}

	protected void launchWebviewActivity( final String url, int requestCode, BaseDialogFragment.MGDialogFragmentListener listener ) {
		launchWebviewActivity( url, Constants.KHttpMethodGet, null, true, requestCode, listener );
	}

	public void launchWebviewActivity( final String url, final byte[] postData, int requestCode, BaseDialogFragment.MGDialogFragmentListener listener ) {
		// The POST variant is public, unlike the other overloads, and always marks the URL as not
		// cacheable since it carries a body.
		launchWebviewActivity( url, Constants.KHttpMethodPost, postData, false, requestCode, listener );
	}
	
	protected SupportedPlatforms.Platform getPlatform() {
		return mPlatform;
	}

	@Override
	public void onBackPressed() {

		// In modal mode the back key is swallowed entirely, so the screen can only close by other
		// means.
		if( !mModalMode ) {
			super.onBackPressed();
		}
	}

	/**
	 * True only when a dialog is given and its tag equals aTag; aTag must be non-null because
	 * equals is called on it.
	 */
	protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag) {

		if(aOpenedDialog == null) {
			return false;
		}
		
		if(aTag.equals(aOpenedDialog.getTag())) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		
		// This and the following overrides each call the superclass first and then pass this
		// activity to the SDK events.
		RaltatecAndroidSdk.getInstance(this).events().onStart(this);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		RaltatecAndroidSdk.getInstance(this).events().onRestoreInstanceState(this, savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		RaltatecAndroidSdk.getInstance(this).events().onNewIntent(this, intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		NLog.d(KTag, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		
		// Running after super means the SDK sees the bundle the framework has already filled in
		// and can add its own entries.
		RaltatecAndroidSdk.getInstance(this).events().onSaveInstanceState(this, outState);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		RaltatecAndroidSdk.getInstance(this).events().onPause(this);
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		RaltatecAndroidSdk.getInstance(this).events().onStop(this);
	}
}
