/*
 * Shows a yes/no dialog with a message and reports the choice through an optional
 * ConfirmDialogFragmentClickListener. The message comes from the arguments and is written into the
 * label in onCreateView. The instance is retained, so the fragment and its listener live on across
 * configuration changes. OK and Cancel dismiss the dialog first and then call onOK or onCancel.
 * Cancelling with back or an outside touch reaches onCancel through the dialog instead.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class ConfirmDialogFragment extends BaseDialogFragment {
	/**
	 * Also passed as the fragment tag in showDialog.
	 */
	private final String KTag = "ConfirmDialogFragment";
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private final int buttonOkId = ViewUtil.getId("btnOk");
	private final int buttonCancelId = ViewUtil.getId("btnCancel");
	private final int labelStatusId = ViewUtil.getId("txtLabel");

	/**
	 * Callers subclass this to receive the two outcomes; a missing listener is allowed, and each
	 * call site checks for null.
	 */
	public abstract static class ConfirmDialogFragmentClickListener {
		public abstract void onOK();
		public abstract void onCancel();
	}

	private ConfirmDialogFragmentClickListener mOnClickListener;
	private String mMessage;

	public static ConfirmDialogFragment newInstance(Context context, String aMessage) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		int layoutResourceId = ViewUtil.getLayoutId(context, "popup_raltatec_yes_no");
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResourceId);
		args.putString(mMessageKey, aMessage);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mMessage and the listener set through
		// setConfirmDialogFragmentClickListener when the activity is recreated.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null) {
			this.mMessage = args.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final Button btnOk = (Button) this.mView.findViewById(buttonOkId);
		final Button btnCancel = (Button) this.mView.findViewById(buttonCancelId);
		final TextView tvStatus = (TextView) this.mView.findViewById(labelStatusId);
		tvStatus.setText(mMessage);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismiss runs before the callback, so the dialog is already closing when the
				// listener reacts.
				ConfirmDialogFragment.this.dismiss();
				if(ConfirmDialogFragment.this.mOnClickListener != null)
					ConfirmDialogFragment.this.mOnClickListener.onOK();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfirmDialogFragment.this.dismiss();
				if(ConfirmDialogFragment.this.mOnClickListener != null)
					ConfirmDialogFragment.this.mOnClickListener.onCancel();
			}
		});
		return this.mView;
	}

	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		this.mOnClickListener = null;
		super.onDestroy();
	}
	
	/**
	 * Button clicks call dismiss, which does not pass through onCancel, so each path calls the
	 * listener's onCancel only once.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(mOnClickListener != null)
			mOnClickListener.onCancel();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows the dialog under KTag in the given manager.
	 */
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	public void setConfirmDialogFragmentClickListener(ConfirmDialogFragmentClickListener aOnClickListener) {
		this.mOnClickListener = aOnClickListener;
	}

	// Keeps the dialog sized to its content after a configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
