/*
 * Builds and runs the SDK's login welcome dialog, either as a full-screen layout or as a popup,
 * chosen once in newInstance. newInstance packs the layout id, a bit mask of enabled login methods
 * and the mode into the fragment arguments, and onCreate reads the mask and mode back.
 * onCreateView looks up views in the inherited mView, hides buttons whose bit is clear, routes
 * clicks to the inherited mClickHandler and, in full-screen mode, loads backgrounds and takes over
 * the back key. onConfigurationChanged re-lays out the views that onCreateView found, so it relies
 * on that having run.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

public class WelcomeDialogFragment extends BaseDialogFragment {

	/**
	 * Used both as the log tag and as the fragment tag in showDialog.
	 */
	public static final String KTag = "WelcomeDialogFragment";
	
	/**
	 * Argument keys; the values stored under them are restored with the arguments when the
	 * fragment is re-created.
	 */
	private static final String mFlagsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.flag";
	private static final String mFullScreenKey = "id.co.raltatec.android.sdk.ui.dialogfragment.fullscreen";
	
	private static final int mllLayoutParentContainerId = ViewUtil.getId("llParentContainer");
	
	private static final int mllLayoutContainerTopId = ViewUtil.getId("llLayoutContainerTop");
	
	private static final int mllLayoutEmptyContainerId = ViewUtil.getId("llLayoutEmptyContainer");
	
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	
	private final int mllPlayNowSeparatorId = ViewUtil.getId("llPlayNowSeparator");
	
	private final int mBtnLoginPlayNowId = ViewUtil.getId("btnLoginPlayNow");
	private final int mBtnLoginGPlusId = ViewUtil.getId("btnLoginGplus");
	private final int mBtnLoginFBId = ViewUtil.getId("btnLoginFB");
	private final int mBtnLoginMGId = ViewUtil.getId("btnLoginMG");
	private final int mIcLoginMGId = ViewUtil.getId("icLoginMG");
	private final int mTxtLoginMGId = ViewUtil.getId("txtLoginMG");
	private final int mBtnLoginLineId = ViewUtil.getId("btnLoginLine");
	private final int mTxtContactSupportId = ViewUtil.getId("txtContactSupport");
	
	/**
	 * Set only in full-screen mode and read only by the full-screen branch of
	 * onConfigurationChanged; otherwise it stays 0.
	 */
	private int mFrameImgId;
	
	private LinearLayout mLlEmptyContainer;
	private LinearLayout mLlParentContainer;
	private LinearLayout mLlLayoutContainerTop;
	
	private ImageView mImgPlatform;
	
	private LinearLayout mSeparatorPlayNow;
	private RelativeLayout mBtnPlayNow;
	
	private RelativeLayout mBtnGPLogin;
	private RelativeLayout mBtnFBLogin;
	private RelativeLayout mBtnMGLogin;
	private ImageView mIcMGLogin;
	private TextView mTxtMGLogin;
	private RelativeLayout mBtnLineLogin;
	
	private TextView mTxtContactSupport;
	
	/**
	 * Bit mask of Constants.KEnableLogin* values; a clear bit hides the matching button in
	 * onCreateView.
	 */
	private int mFlags;
	private boolean mIsFullScreen;
	
	//Counts clicks on the logo; enough clicks toggle the log on or off
	private int imageClickCount = 0;		

	//----------------------------------- FULL SCREEN WELCOME BACKGROUNDS --------------------------
	private Drawable mLandBackgroundImg;
	/**
	 * Null when the manifest name does not resolve to a drawable in the app package.
	 */
	private Drawable mPortBackgroundImg;
	
	
	/*
	 * | Creates the welcome dialog
	 */
	public static WelcomeDialogFragment newInstance(Context context, int aFlags, boolean aIsFullScreen) {
		WelcomeDialogFragment dialog = new WelcomeDialogFragment();
		Bundle args = new Bundle();
		if (aIsFullScreen) {
			int mWelcomeActivityFullscreenLayoutId = ViewUtil.getLayoutId(context, "fullscreen_welcome");
			// Only the layout id differs between the two modes; flags and mode are stored the same
			// way for both.
			args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWelcomeActivityFullscreenLayoutId);
		} else {
			int mWelcomeActivityPopupLayoutId = ViewUtil.getLayoutId(context, "popup_welcome");
			args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWelcomeActivityPopupLayoutId);
		}
		
		args.putInt(mFlagsKey, aFlags);
		args.putBoolean(mFullScreenKey, aIsFullScreen);
		
		dialog.setArguments(args);

		return dialog;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate() savedInstanceState");
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as mFlags and
		// imageClickCount survive rotation; onDestroyView relies on this.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		// Without arguments mFlags stays 0, so every login button is hidden and the popup mode is
		// used.
		if (bundle != null) {
			mFlags = bundle.getInt(mFlagsKey);
			mIsFullScreen = bundle.getBoolean(mFullScreenKey);
		}

	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d(KTag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        
// -----------------------------------------START INITIALIZE UI ------------------------------------------------------------------
	    mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		
		mSeparatorPlayNow = (LinearLayout) mView.findViewById(mllPlayNowSeparatorId);
	    mBtnPlayNow = (RelativeLayout) mView.findViewById(mBtnLoginPlayNowId);
		
        mBtnGPLogin = (RelativeLayout) mView.findViewById(mBtnLoginGPlusId);
        mBtnFBLogin = (RelativeLayout) mView.findViewById(mBtnLoginFBId);
        mBtnMGLogin = (RelativeLayout) mView.findViewById(mBtnLoginMGId);
        mIcMGLogin = (ImageView) mView.findViewById(mIcLoginMGId);
        mTxtMGLogin = (TextView) mView.findViewById(mTxtLoginMGId);
        
        mTxtContactSupport = (TextView) mView.findViewById(mTxtContactSupportId);
        mBtnLineLogin = (RelativeLayout) mView.findViewById(mBtnLoginLineId);
	    
	    // -----------------------------------------END INITIALIZE UI ------------------------------------------------------------------
	    
	    //Set game logo and set platform logo small
	    setGameLogo(mImgPlatform);
	    setPlatformLogoSmall(mIcMGLogin);
	    
	    // Hide the login buttons whose flag bit is not set
	    if ((mFlags & Constants.KEnableLoginRaltatec) == 0) {
	    	mBtnMGLogin.setVisibility(View.GONE);
	    }
		
		if ((mFlags & Constants.KEnableLoginFacebook) == 0) {
			mBtnFBLogin.setVisibility(View.GONE);
		}
		
		if ((mFlags & Constants.KEnableLoginGooglePlus) == 0) {
			mBtnGPLogin.setVisibility(View.GONE);
		}
		
	    // Play Now also hides its separator so no divider is left over. For example, with mFlags =
	    // KEnableLoginFacebook | KEnableLoginGooglePlus, the Raltatec, Play Now and Line buttons
	    // are all hidden.
	    if ((mFlags & Constants.KEnableLoginPlayNow) == 0) {
	    	mBtnPlayNow.setVisibility(View.GONE);
	    	mSeparatorPlayNow.setVisibility(View.GONE);
	    }
	    
	    if ((mFlags & Constants.KEnableLoginLine) == 0) {
	    	mBtnLineLogin.setVisibility(View.GONE);
	    }
	    
	    // Hidden buttons still get the shared handler, which must tell the buttons and the
	    // contact-support text apart by view.
	    mBtnMGLogin.setOnClickListener(mClickHandler);
		mBtnFBLogin.setOnClickListener(mClickHandler);
		mBtnGPLogin.setOnClickListener(mClickHandler);
		mBtnPlayNow.setOnClickListener(mClickHandler);
		mBtnLineLogin.setOnClickListener(mClickHandler);
		mTxtContactSupport.setOnClickListener(mClickHandler);

		//Clicking the logo 20 times toggles the log on or off
		mImgPlatform.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.d(KTag, "click count: "+ imageClickCount);
				imageClickCount++;
				// The count lives on the retained fragment, so clicks add up across rotations. The
				// 20th click toggles the log and resets the count, and 20 more clicks toggle it
				// back.
				if(imageClickCount >= 20) {
					SharedPreferencesManager.getInstance(WelcomeDialogFragment.this.getActivity()).switchLogOnOff();
					imageClickCount = 0;
				}
			}
		});
		
		// String.format never returns null, so the generic login text is used only when the
		// formatted label comes out empty.
		String label = String.format(getString(SdkUtils.lblRaltatecLogin), getPlatform().getName());
		if (label != null && !label.isEmpty()) {
			mTxtMGLogin.setText(label);
		} else {
			mTxtMGLogin.setText(getString(SdkUtils.actLogin));
		}
		
		if (mIsFullScreen) {
			setRetainInstance(true);
			mLlEmptyContainer = (LinearLayout)mView.findViewById(mllLayoutEmptyContainerId);
			mLlParentContainer = (LinearLayout)mView.findViewById(mllLayoutParentContainerId);
			mLlLayoutContainerTop = (LinearLayout)mView.findViewById(mllLayoutContainerTopId);
		    
			String packageName = getActivity().getApplicationContext().getPackageName();
			
			String frameImgUri = "bg_frame";
			if (frameImgUri != null && !frameImgUri.isEmpty()) {
				// The frame drawable is applied later as the container background in
				// onConfigurationChanged.
				mFrameImgId = ViewUtil.getDrawableId(frameImgUri);
			}
			
			// The manifest holds drawable names that are resolved in the app's own package;
			// getDrawableFromManifest returns null when a name does not resolve.
			mLandBackgroundImg = getDrawableFromManifest(ManifestData.getFullLandscapeBackgroundImg(getActivity()), packageName);
			mPortBackgroundImg = getDrawableFromManifest(ManifestData.getFullPortraitBackgroundImg(getActivity()), packageName);
			// Lock the orientation when only one background is available
			if (mLandBackgroundImg == null && mPortBackgroundImg != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (mLandBackgroundImg != null && mPortBackgroundImg == null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			// In full-screen mode the back key asks for confirmation instead of closing the
			// dialog; onCancel is also suppressed for this mode.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// The confirm dialog opens only on ACTION_DOWN, but the key is consumed
						// for both down and up, so the dialog never sees a back press.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							NLog.d(KTag, "on full screen welcome dialog fragment");
							ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(getActivity(), getString(SdkUtils.msgCloseApplication));
							confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
								
								@Override
								public void onOK() {
									// Confirming forwards to the inherited listener's onDismiss;
									// cancelling leaves the welcome dialog showing.
									if (mListener != null) {
										mListener.onDismiss();
									}
								}
								
								@Override
								public void onCancel() {
								}
							});
							confirmDialog.showDialog(getFragmentManager());
						}
						return true;
					}
					return false;
				}
			
			});
			
		}
        return mView;
    }	

    @Override
    public void onDestroy() {
        NLog.d(KTag, "onDestroy() called");
        // Releases view references; after this the button getters return null.
        mLlEmptyContainer = null;
        mLlParentContainer = null;
        mLlLayoutContainerTop = null;
        mSeparatorPlayNow = null;
        mBtnMGLogin = null;
        mBtnFBLogin = null;
        mBtnGPLogin = null;
        mBtnPlayNow = null;
        mBtnLineLogin = null;
        mSeparatorPlayNow = null;
        mTxtMGLogin = null;
        mTxtContactSupport = null;
        mIcMGLogin = null;
        mImgPlatform = null;
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
    	NLog.d(KTag, "onDestroyView() called");
	    // Keep a retained dialog from being dismissed when its view is destroyed
	    if ((getDialog() != null) && getRetainInstance())
	        getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Full-screen mode ignores cancellation; popup mode cancels as usual.
    	if (!mIsFullScreen) {
    		super.onCancel(dialog);
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		NLog.d(KTag, "onConfigurationChanged(newConfig) called");
        super.onConfigurationChanged(newConfig);
        
        if (getDialog() != null) {
        	if (mIsFullScreen) {
        		// The full-screen window fills the display, and adjustWidthSize, an inherited
        		// method, supplies the content width.
        		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        		
        		int width = this.adjustWidthSize();
        		mLlLayoutContainer.setBackgroundResource(mFrameImgId);
        		
        		// Portrait stacks the top area above the buttons. The empty container gets height
        		// 0 so it takes no space.
        		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        			mView.setBackgroundDrawable(mPortBackgroundImg);
            		mLlParentContainer.setOrientation(LinearLayout.VERTICAL);
            		mLlParentContainer.setWeightSum(1);

            		//Set to visible to make separator drawn, when play now is shown
            		if ((mFlags & Constants.KEnableLoginPlayNow) != 0) {
            			// The separator is made visible only when Play Now is enabled, because
            			// landscape hides it unconditionally.
            			mSeparatorPlayNow.setVisibility(View.VISIBLE);
            		}
                    mBtnPlayNow.setPadding(10, 10, 10, 10);        			
        			
            		LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams)mLlLayoutContainerTop.getLayoutParams();
        			topLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        			topLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        			
            		LinearLayout.LayoutParams emptyLp = (LinearLayout.LayoutParams)mLlEmptyContainer.getLayoutParams();
        			emptyLp.height = 0;
        			emptyLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// The display width decides the landscape layout. For example, a width of 1920
					// gives a half width of 960.
					Point windowSize = NAppUtils.GetDisplayResolution(getActivity()); 
					int halfScreenWidth = windowSize.x / 2;
					
            		mView.setBackgroundDrawable(mLandBackgroundImg);        			
        			mLlParentContainer.setOrientation(LinearLayout.HORIZONTAL);
        			
            		//Hide to prevent separator drawn
            		mSeparatorPlayNow.setVisibility(View.GONE);
        			mBtnPlayNow.setPadding(0, 0, 0, 0);
        			
            		LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams)mLlLayoutContainerTop.getLayoutParams();
            		topLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            		
            		// With a half width of 960, a width of 1200 shrinks to 840 and the top area
            		// wraps its content. A width of 800 instead sets weightSum 2 and gives the top
            		// area weight 1 with width 0.
            		if (halfScreenWidth < width) {
            			//If the width of landscape dialog is more than half of screen width,
            			//make it smaller, only 7 / 10
            			width = (width * 7) / 10;
            			topLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            		} else {
	        			mLlParentContainer.setWeightSum(2);
	            		topLp.width = 0;
	        			topLp.weight = 1f;            			
            		}
            		
        			LinearLayout.LayoutParams emptyLp = (LinearLayout.LayoutParams)mLlEmptyContainer.getLayoutParams();
        			emptyLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        			emptyLp.width = 0;
        		}
        		
        		// Twenty is subtracted to leave room for the 10-pixel margins on each side, so 840
        		// becomes 820.
        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mLlLayoutContainer.getLayoutParams();
        		lp.width = width - 20;
        		lp.setMargins(10, 0, 10, 0);
        	} else {
        		//Call adjustWidthSize to get any custom layout width set
	        	int width = this.adjustWidthSize();
	        	// The popup size comes from the inherited adjustWidthSize and adjustHeightSize;
	        	// the height is computed from the width.
	        	getDialog().getWindow().setLayout(adjustWidthSize(), adjustHeightSize(width));
        	}
        }
    }
    
	/**
	 * Shows the dialog under KTag, so it can be looked up by that tag.
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	/**
	 * The button getters return null before onCreateView has run and after onDestroy.
	 */
	public RelativeLayout getBtnMgLogin() {
		return mBtnMGLogin;
	}

	public RelativeLayout getBtnFbLogin() {
		return mBtnFBLogin;
	}

	public RelativeLayout getBtnGpLogin() {
		return mBtnGPLogin;
	}

	public RelativeLayout getBtnPlayNow() {
		return mBtnPlayNow;
	}

	public RelativeLayout getBtnLineLogin() {
		return mBtnLineLogin;
	}

	@Override
	public void onStart() {
		super.onStart();
		NLog.d(KTag, "onStart() Called");
		
		if (mIsFullScreen) {
			//clear dim
			Window window = getDialog().getWindow();  
			WindowManager.LayoutParams windowParams = window.getAttributes();  
			// A zero dim amount with FLAG_DIM_BEHIND set keeps the dim flag on while making it
			// fully transparent.
			windowParams.dimAmount = 0.0f;  
			windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
			window.setAttributes(windowParams);
		}
		// Runs on every start, not only the first, so the SDK may hear more than once that the
		// login UI is ready.
		RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
	}

	@Override
	public void onResume() {
		super.onResume();
		NLog.d(KTag, "onResume() Called");
	}

	@Override
	public void onPause() {
		super.onPause();
		NLog.d(KTag, "onPause() Called");
	}

	@Override
	public void onStop() {
		super.onStop();
		NLog.d(KTag, "onStop() Called");
	}
	
	public TextView getTxtContactSupport() {
		return mTxtContactSupport;
	}
	
	private Drawable getDrawableFromManifest(String aImageName, String aPackageName) {
		// getIdentifier returns 0 when the name is not found, which becomes a null Drawable.
		int imageId = getResources().getIdentifier(aImageName, "drawable", aPackageName);
		if (imageId != 0) {
			return getResources().getDrawable(imageId);
		}
		return null;
	}

}
