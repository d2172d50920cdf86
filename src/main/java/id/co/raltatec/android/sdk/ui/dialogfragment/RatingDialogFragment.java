/*
 * Builds a rating dialog from the popup_raltatec_rating layout, passing the layout id and the
 * message through the arguments Bundle so a recreated fragment can rebuild them. The instance is
 * retained across configuration changes. onCreate reads the message, onCreateView wires the two
 * buttons, and the listener set through setRatingDialogFragmentListener gets onSubmit with the
 * bar's rating, or onCancel for the Cancel button or a back press. The listener is dropped in
 * onDestroy, so it has to be set again on any new instance.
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
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Star rating dialog: shows a message and reports the chosen rating, or the cancel, to an
 * optional RatingDialogFragmentListener.
 */
public class RatingDialogFragment extends BaseDialogFragment {
	private final String KTag = "RatingDialogFragment";
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	/**
	 * These ids are looked up by name each time an instance is constructed. A missing name gives
	 * 0, which ViewUtil logs.
	 */
	private final int buttonSubmitId = ViewUtil.getId("btnSubmit");
	private final int buttonCancelId = ViewUtil.getId("btnCancel");
	private final int labelMessageId = ViewUtil.getId("txtLabel");
	private final int ratingBarId = ViewUtil.getId("rbRating");

	public abstract static class RatingDialogFragmentListener {
		public abstract void onSubmit(float rating);
		public abstract void onCancel();
	}

	private RatingDialogFragmentListener mOnClickListener;
	private String mMessage;

	public static RatingDialogFragment newInstance(Context context, String aMessage) {
		RatingDialogFragment f = new RatingDialogFragment();
		int layoutResourceId = ViewUtil.getLayoutId(context, "popup_raltatec_rating");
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
		// Retaining keeps mOnClickListener across rotation, which matters because the listener is
		// not in the arguments and would otherwise be lost.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null) {
			this.mMessage = args.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super.onCreateView has to run first: it leaves the inflated layout in mView, which the
		// lookups below search.
		super.onCreateView(inflater, container, savedInstanceState);

		final Button btnSubmit = (Button) this.mView.findViewById(buttonSubmitId);
		final Button btnCancel = (Button) this.mView.findViewById(buttonCancelId);
		final TextView tvMessage = (TextView) this.mView.findViewById(labelMessageId);
		final RatingBar rbRating = (RatingBar) this.mView.findViewById(ratingBarId);
		// mMessage is null when no arguments were given, and the TextView then shows empty text.
		tvMessage.setText(mMessage);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss() does not go through onCancel, so submitting reports only onSubmit.
				RatingDialogFragment.this.dismiss();
				if (RatingDialogFragment.this.mOnClickListener != null)
					RatingDialogFragment.this.mOnClickListener.onSubmit(rbRating.getRating());
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the listener runs, so the callback always sees it
				// closing.
				RatingDialogFragment.this.dismiss();
				if (RatingDialogFragment.this.mOnClickListener != null)
					RatingDialogFragment.this.mOnClickListener.onCancel();
			}
		});
		return this.mView;
	}

	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		// Clearing the dismiss message keeps a retained dialog from being dismissed when its view
		// is destroyed during rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Dropping the listener here keeps callbacks from reaching a host that has gone away with
		// the fragment.
		this.mOnClickListener = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press counts as the Cancel button.
		if (mOnClickListener != null)
			mOnClickListener.onCancel();
	}

	public void showDialog(FragmentManager aFrgMgr) {
		// Shown under the tag "RatingDialogFragment", which findFragmentByTag can use to find it.
		show(aFrgMgr, KTag);
	}

	public void setRatingDialogFragmentListener(RatingDialogFragmentListener aOnClickListener) {
		this.mOnClickListener = aOnClickListener;
	}

	// Keeps the dialog sized to its content after a configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
