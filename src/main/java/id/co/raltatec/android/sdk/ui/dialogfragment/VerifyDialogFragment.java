/*
 * Asks the user to verify an account, either through Facebook or through email and password. An
 * optional message comes in the arguments and a platform logo is set through the base class. Each
 * choice dismisses the dialog first and then calls the matching method of the listener set through
 * setVerifyDialogFragmentClickListener, if one is set. The instance is retained across
 * configuration changes, and cancelling the dialog finishes the host activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class VerifyDialogFragment extends BaseDialogFragment
{
	/**
	 * Also used as the fragment-manager tag in showDialog.
	 */
	private final String KTag = "VerifyDialogFragment";

	/**
	 * Callbacks for the two verification choices, run after the dialog has been dismissed.
	 */
	public static abstract class VerifyDialogFragmentClickListener {
		public abstract void onVerifyFacebook();
		public abstract void onVerifyEmailAndPassword();
	}

	private static final String mMessageKey	= "id.co.raltatec.android.sdk.ui.verifydialogfragment.message";

	private final int btnVerifyFacebookId = ViewUtil.getId("btnVerifyFacebook");
	private final int btnVerifyEmailAndPasswordId = ViewUtil.getId("btnVerifyEmailAndPassword");
	private final int txtMessageId = ViewUtil.getId("txtMessage");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

	private ImageView mImgPlatform;
	private String mMessage;
	private VerifyDialogFragmentClickListener mOnClickListener;

	public static VerifyDialogFragment newInstance(Context aContext, String aMessage)
	{
		VerifyDialogFragment dialog	= new VerifyDialogFragment();
		final int layoutResId			= ViewUtil.getLayoutId(aContext, "popup_verify");

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResId);
		// The message is optional; a null or empty message hides the text view.
		args.putString(mMessageKey, aMessage);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			this.mMessage = bundle.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.mImgPlatform = (ImageView)mView.findViewById(mImgPlatformId);
		RelativeLayout btnVerifyFacebook = (RelativeLayout)mView.findViewById(btnVerifyFacebookId);
		RelativeLayout btnVerifyEmailAndPassword = (RelativeLayout)mView.findViewById(btnVerifyEmailAndPasswordId);
		TextView tvStatus = (TextView)mView.findViewById(txtMessageId);

		this.setGameLogo(mImgPlatform);

		// Example: a message of "" takes the else branch, so the text view is GONE and takes up no
		// space in the layout.
		if(this.mMessage != null && !this.mMessage.isEmpty()){
			tvStatus.setText(this.mMessage);
		}else{
			tvStatus.setVisibility(View.GONE);
		}

		btnVerifyFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set before or after the dialog
				// is shown; with no listener set, the click only closes the dialog.
				VerifyDialogFragment.this.dismiss();
				if (mOnClickListener != null) mOnClickListener.onVerifyFacebook();
			}
		});

		btnVerifyEmailAndPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyDialogFragment.this.dismiss();
				if (mOnClickListener != null) mOnClickListener.onVerifyEmailAndPassword();
			}
		});
		return mView;
	}

	@Override
	public void onDestroyView() {
		NLog.d(KTag,"onDestroyView");
		// For a retained dialog, clearing the dismiss message stops the dialog's teardown during a
		// configuration change from dismissing the retained fragment.
		if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// Dropping the listener here means a click after destruction calls nothing.
		this.mOnClickListener = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, by back press or an outside touch, closes the whole host activity and not
		// just the dialog. The two verification buttons use dismiss() instead, so they do not
		// reach this method.
		this.getActivity().finish();
	}

	//============================================
	//==================Public====================
	//============================================
	public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}

	public void setVerifyDialogFragmentClickListener(VerifyDialogFragmentClickListener aOnClickListener){
		this.mOnClickListener = aOnClickListener;
	}
}
