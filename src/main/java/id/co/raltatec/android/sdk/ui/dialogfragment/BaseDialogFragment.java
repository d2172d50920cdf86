/*
 * Common base for the SDK's popups. It inflates a layout whose id subclasses put in the arguments
 * and turns the window into a borderless, transparent, full-screen dialog with a rounded
 * background. It sizes the dialog from the screen width and density: once from a one-shot global
 * layout listener, then again on each configuration change. Subclasses may replace the height
 * rule. It also owns a nested loading dialog that is shown or removed on the UI thread. It
 * forwards dismissal to an optional listener, and its show adds the fragment only when the tag is
 * free.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable;

public class BaseDialogFragment extends DialogFragment {

	private final String KTag = "BaseDialogFragment";

	// resources
	public static final String mLayoutResourceKey = "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource";
	private static final int mLlLayoutContainerId = ViewUtil.getId("llLayoutContainer");

	// attributes
	private final int mContainerMinWidth =400; // base container width, scaled by screen density

	// view
	protected LinearLayout mLlLayoutContainer;
	protected View mView;

	// set from outside
	protected int mLayoutResource;

	// listener needed for dismiss event
	protected MGDialogFragmentListener mListener;
	protected View.OnClickListener mClickHandler;

	// loading dialog 
	private LoadingDialogFragment mLoadingDialog;

	protected SupportedPlatforms.Platform mPlatform;

	/**
	 * Only subclasses can construct it, and they go through factory methods that fill in the
	 * arguments.
	 */
	protected BaseDialogFragment() {}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		NLog.d(KTag,"onCreate");
		super.onCreate(aSavedInstanceState);
		setRetainInstance(true);

		// Read this early so that getPlatform and the logo setters work inside subclass
		// onCreateView code.
		mPlatform = ManifestData.getPlatform(getActivity());

		Bundle args = getArguments();
		// Subclasses must put the layout id in the arguments before the fragment is added, because
		// onCreateView inflates it.
		if (args != null)
			mLayoutResource = args.getInt(mLayoutResourceKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is the inflated layout that subclasses search for their own views after calling
		// this method.
		mView = inflater.inflate(mLayoutResource,container);
		mLlLayoutContainer = (LinearLayout)mView.findViewById(mLlLayoutContainerId);


		// view attributes
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // make dialog transparent
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
		// Touches outside do not close the dialog, but back still cancels it, and a cancel ends up
		// in onDismiss.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(true);


		// add globallayoutlistener to view's observer - to calculate its size basing on parent view width (to accomodate full screen mode in some devices)
		configureLayoutSize(mLlLayoutContainer);

		// set customized style
		mLlLayoutContainer.setBackground(new MgRoundedDrawable(BitmapFactory.decodeResource(getResources(),
				SdkUtils.imgBgDialog),10));

		// Subclasses discard this return value and return mView themselves.
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onDestroyView() {
		NLog.d(KTag,"onDestroyView() called");
		if (getDialog() != null && getRetainInstance() )
			getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}


	@Override
	public void onDismiss(DialogInterface aDialog) {
		NLog.d(KTag,"onDismiss(dialog) called");
		super.onDismiss(aDialog);
		// The listener hears about every dismissal, including cancel by back. It may be null.
		if (mListener != null)
			mListener.onDismiss();
	}


	@Override
	public void onResume() {
		NLog.d(KTag,"onResume() called");
		
		super.onResume();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getDialog() != null) {
			// Width is computed first because the height rule takes it as input.
			int thisViewWidth = adjustWidthSize();
			int thisViewHeight = adjustHeightSize(thisViewWidth);
			getDialog().getWindow().setLayout(adjustWidthSize(), thisViewHeight);
		}
	}

	// adjust width, limited by the base container width (scaled by density) and the screen width
	protected int adjustWidthSize() {
		// Example: a 1080-pixel-wide screen at 480 dpi gives a ratio of 3.0. min(400, 1080) = 400
		// is scaled to 1200, then capped to 1080. At 160 dpi or less nothing is scaled, so the
		// result is 400 or the screen width if that is smaller.
		int actualScreenWidth = NAppUtils.GetDisplayResolution(getActivity()).x;
		double screenDensityRatio = getResources().getDisplayMetrics().densityDpi / 160.0;

		int calculatedWidth = (mContainerMinWidth > actualScreenWidth ? actualScreenWidth : mContainerMinWidth);
		if (screenDensityRatio > 1.0) // supports hi-res device
			calculatedWidth = (int)(calculatedWidth*screenDensityRatio);

		calculatedWidth = calculatedWidth > actualScreenWidth ? actualScreenWidth : calculatedWidth;

		return calculatedWidth;
	}

	protected int adjustHeightSize(int aWidth) {
		// adjustWidthSize returns a pixel count, so this default gives WRAP_CONTENT unless an
		// override returns MATCH_PARENT for the width.
		if (aWidth == ViewGroup.LayoutParams.MATCH_PARENT)
			return aWidth;
		else 
			return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	// set callback from outside
	public void setListener (MGDialogFragmentListener aListener) {
		mListener = aListener;
	}

	public void setClickHandler(View.OnClickListener aClickHandler) {
		NLog.d(KTag,"setClickHandler Called()");

		// Only stored here. Subclasses attach it to their views in onCreateView, so it must be set
		// before the view is created.
		mClickHandler = aClickHandler;
	}

	public void setPlatformLogo(ImageView aImgView) {
		// The drawable name is built from the platform key, for example key "x" gives "ic_x".
		// mPlatform must already be set by onCreate.
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_"+getPlatform().getKey()));
	}

	public void setPlatformLogoSmall(ImageView aImgView) {
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_icon_"+getPlatform().getKey()));
	}

	public void setPlatformLogoBig(ImageView aImgView) {
		aImgView.setImageResource(ViewUtil.getDrawableId("ic_"+getPlatform().getKey()+"_login"));
	}

	// set game logo image that loads from resources/drawable(mdpi, hdpi, etc)
	public void setGameLogo(ImageView aImgView) {
		String gameLogoUri = ManifestData.getGameLogoImg(this.getActivity());
		int gameLogoLocationId = this.getResources().getIdentifier(gameLogoUri, "drawable", this.getActivity().getApplicationContext().getPackageName());
		// getIdentifier returns 0 when the app's package has no drawable with that name, and the
		// platform logo is used in that case.
		if (gameLogoLocationId != 0)
			aImgView.setImageResource(gameLogoLocationId);
		else 
			setPlatformLogo(aImgView);

		NLog.d(KTag, "gameLogoUri: "+gameLogoUri+"\n, mGameLogoLocationId: "+gameLogoLocationId);
	}

	// private loading dialog show implementation
	private TError showLoadingDialogPrivate(final String aMessage,boolean aInterruptIfExists) {
		// An earlier loading dialog that still has a Dialog is dismissed, unless it is showing and
		// interruption was not asked for. In that case KErrInUse is returned and nothing new is
		// shown.
		if (mLoadingDialog != null && mLoadingDialog.getDialog()!=null) {
			if (mLoadingDialog.getDialog().isShowing()&&!aInterruptIfExists) {
				return TError.KErrInUse; // the loading dialog is showing and it is not intended to be interrupted
			} else if (mLoadingDialog.getDialog().isShowing()&&aInterruptIfExists)
				mLoadingDialog.dismissAllowingStateLoss();
			else 
				mLoadingDialog.dismissAllowingStateLoss();
		}
		// Each successful call replaces mLoadingDialog with a fresh instance carrying the new
		// message.
		mLoadingDialog = LoadingDialogFragment.newInstance(getActivity(),aMessage);
		mLoadingDialog.showDialog(getFragmentManager());
		return TError.KErrNone;
	}

	protected void showLoadingDialog(final String aMessage,final boolean aInterruptIfExists) {
		// Posted to the UI thread so it can be called from background callbacks. The TError result
		// is dropped here.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				showLoadingDialogPrivate(aMessage,aInterruptIfExists);
			}
		});
	}

	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		// The message is a format string filled with the platform name.
		String message = String.format(getString(SdkUtils.msgConnectingToRaltatec), SdkUtils.getPlatformName(getActivity()));
		showLoadingDialog(message,aInterruptIfExists);
	}

	// private loading dialog hide implementation
	private void hideLoadingDialogPrivate() {
		if (mLoadingDialog != null)
			getFragmentManager().beginTransaction().remove(mLoadingDialog).commitAllowingStateLoss();
	}

	protected void hideLoadingDialog() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				hideLoadingDialogPrivate();
			}
		});
	}



	protected void configureLayoutSize(final LinearLayout aLayout) {
		// A layout without the container view gets no size adjustment.
		if(aLayout != null) {
			aLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// getResources needs an attached fragment, so sizing is skipped if it was
					// detached before the first layout pass.
					if (isAdded()) {
					// update the dialog size
					onConfigurationChanged(getResources().getConfiguration());
					}
					// The listener removes itself after its first call, so sizing runs once per
					// view creation. Later changes come through onConfigurationChanged.
					aLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Because the instance is retained, these references are cleared only at final
		// destruction, not on rotation.
		mLlLayoutContainer = null;
		mClickHandler = null;
		mListener = null;
		mPlatform = null;
		mLoadingDialog = null;
		mView = null;

		super.onDestroy();
	}

	
	public SupportedPlatforms.Platform getPlatform() {
		return mPlatform;
	}
	

	@Override
	public void show(FragmentManager manager, String tag) {
		NLog.d(KTag,"show(manager, tag) called");
		// A fragment already registered under the tag blocks a second add, so repeated calls do
		// not stack dialogs.
		if (manager.findFragmentByTag(tag) != null)
			return;
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			// Allowing state loss lets the dialog be added after the activity saved its state. Any
			// exception is only logged.
			ft.commitAllowingStateLoss();
			
		} catch (Exception e) {
			NLog.e(KTag, e.getMessage());
		}
	}

		@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
			NLog.d(KTag,"onSaveInstanceState()");
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// dialog fragment listener interface to be used in including class
	public interface MGDialogFragmentListener {
		/**
		 * Called from onDismiss above and, in AccountListDialogFragment, by the back button.
		 */
		public void onDismiss();
	}
}
