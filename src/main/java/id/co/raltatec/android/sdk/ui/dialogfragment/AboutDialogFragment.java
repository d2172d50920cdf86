package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class AboutDialogFragment extends BaseDialogFragment {

	public static final String KTag = "AboutDialogFragment";
	
	// resources
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	private final int mTxtSdkVersionId = ViewUtil.getId("txtSdkVersion");
	private final int mTxtGameVersionId = ViewUtil.getId("txtGameVersion");
	private final int mTxtCopyrightId = ViewUtil.getId("txtCopyright");
	
	// UI View
	private ImageView mImgPlatform;
	private TextView mTxtSdkVersion;
	private TextView mTxtGameVersion;
	private TextView mTxtCopyright;
	
	
	public static AboutDialogFragment newInstance(Context aContext,String aMessage) {
		AboutDialogFragment aboutDialog = new AboutDialogFragment();
		int aboutDialogId = ViewUtil.getLayoutId(aContext, "popup_raltatec_about");
		
		Bundle args = new Bundle();
		// This key must equal BaseDialogFragment.mLayoutResourceKey, because the base onCreate
		// reads the layout id back under it.
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource",aboutDialogId);
		aboutDialog.setArguments(args);
		return aboutDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag,"onCreate");
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so the same fragment and its fields
		// outlive rotation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call must run first because it inflates mView and styles the window. Its return
		// value is ignored, and mView is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find views
		mImgPlatform = (ImageView)mView.findViewById(mImgPlatformId);
		mTxtSdkVersion = (TextView)mView.findViewById(mTxtSdkVersionId);
		mTxtGameVersion = (TextView)mView.findViewById(mTxtGameVersionId);
		mTxtCopyright = (TextView)mView.findViewById(mTxtCopyrightId);
		
		// init view 
		setPlatformLogo(mImgPlatform);

		// Each version line is a resource format string filled with one version name: the SDK's
		// here and the host app's on the next line.
		mTxtSdkVersion.setText(String.format(getString(SdkUtils.msgSdkVersionId), RaltatecAndroidSdk.getInstance(getActivity()).getVersionName()));

		mTxtGameVersion.setText(String.format(getString(SdkUtils.msgGameVersionId), NAppUtils.GetVersionName(getActivity())));

		// getPlatform returns the value the base onCreate read from the manifest, so this depends
		// on onCreate having run.
		mTxtCopyright.setText(getPlatform().getCopyright());
		
		return mView;
	}
	

	@Override
	public void onDestroyView() {
		NLog.d(KTag,"onDestroyView");
		// For a retained dialog, clearing the dismiss message stops a dismiss from being sent
		// while the view is torn down, so the dialog is not closed by a rotation.
		if (getDialog() != null && getRetainInstance() )
		      getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	// show dialog
	public void showDialog (FragmentManager aFrgMgr) {
		// Goes through the base show, which does nothing if a fragment with this tag is already
		// registered.
		show(aFrgMgr, KTag);
	}
	
}
