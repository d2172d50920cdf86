/*
 * Shows a password-recovery dialog that collects an email address and, when secret questions are
 * supplied, a chosen question and its answer. Email and questions come through the arguments, are
 * read in onCreate and shown in onCreateView, and refreshView can replace them once the view
 * exists. The question list also acts as a switch: when it is null the question section is hidden
 * and both question getters return null. Submit goes to the inherited mClickHandler, while Back
 * and cancelling both end in mListener.onDismiss.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordDialogFragment extends BaseDialogFragment {
	public final static String KTag = "ForgotPasswordDialogFragment";
	private final static String mEmailKey = "id.co.raltatec.android.sdk.ui.dialogfragment.email";
	private final static String mQuestionListKey = "id.co.raltatec.android.sdk.ui.dialogfragment.question_list";

	private final int mBtnForgotPasswordSubmitId = ViewUtil.getId("btnForgotPasswordSubmit");
	private final int mBtnForgotPasswordBackId = ViewUtil.getId("btnForgotPasswordBack");
	private final int mEdtForgotPasswordEmailId = ViewUtil.getId("edtForgotPasswordEmail");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");
	private final int mSpinnerSecretQuestionId = ViewUtil.getId("spinnerSecretQuestion");
	private final int mEdtSecretQuestionAnswerId = ViewUtil.getId("edtSecretQuestionAnswer");
	private final int mLlSecretQuestionId = ViewUtil.getId("llSecretQuestion");

	private LinearLayout mLlSecretQuestion;

	private Button btnBack;
	private Button btnSubmit;
	private ImageView mImgPlatform;
	private Spinner mSpinnerSecretQuestion;
	private EditText edtEmail;
	private EditText mEdtSecretQuestionAnswer;

	private List<SSecretQuestion> mQuestionList;
	private String mEmail;

	/**
	 * The questions are stored as a parcelable list, so they are rebuilt from the arguments when
	 * the fragment is recreated.
	 */
	public static ForgotPasswordDialogFragment newInstance(Context context, String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		ForgotPasswordDialogFragment f = new ForgotPasswordDialogFragment();
		int layoutResourceId = ViewUtil.getLayoutId(context, "popup_raltatec_email");
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResourceId);
		args.putString(mEmailKey, aEmail);
		args.putParcelableArrayList(mQuestionListKey, aQuestionList);
		f.setArguments(args);
		return f;
	}

	/**
	 * Needs the view to exist, since it writes to the widgets. A null email leaves the current
	 * field as it is, while a null question list clears mQuestionList so the question getters
	 * return null.
	 */
	public void refreshView(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		if(aEmail != null) {
			this.mEmail = aEmail;
			edtEmail.setText(mEmail);
		}

		if(aQuestionList != null) {
			this.mQuestionList = aQuestionList;
			ArrayAdapter<SSecretQuestion> adapter = new ArrayAdapter<SSecretQuestion>(getActivity(), android.R.layout.simple_spinner_item, mQuestionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSecretQuestion.setAdapter(adapter);

			// Shown explicitly because an earlier null list may have hidden the section.
			mLlSecretQuestion.setVisibility(View.VISIBLE);
		} else {
			this.mQuestionList = null;
			mLlSecretQuestion.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			this.mEmail = args.getString(mEmailKey);
			this.mQuestionList = args.getParcelableArrayList(mQuestionListKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NLog.d(KTag, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		btnBack = (Button) mView.findViewById(mBtnForgotPasswordBackId);
		btnSubmit = (Button) mView.findViewById(mBtnForgotPasswordSubmitId);
		mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
		mSpinnerSecretQuestion = (Spinner) mView.findViewById(mSpinnerSecretQuestionId);
		edtEmail = (EditText) mView.findViewById(mEdtForgotPasswordEmailId);
		mEdtSecretQuestionAnswer = (EditText) mView.findViewById(mEdtSecretQuestionAnswerId);
		mLlSecretQuestion = (LinearLayout) mView.findViewById(mLlSecretQuestionId);

		setGameLogo(mImgPlatform);

		btnSubmit.setOnClickListener(mClickHandler);
		// Back calls onCancel directly, so it follows the same path as a system cancel and ends in
		// mListener.onDismiss.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel(getDialog());
			}
		});

		if(mEmail != null) {
			edtEmail.setText(mEmail);
		}

		if(mQuestionList != null) {
			ArrayAdapter<SSecretQuestion> adapter = new ArrayAdapter<SSecretQuestion>(getActivity(), android.R.layout.simple_spinner_item, mQuestionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSecretQuestion.setAdapter(adapter);
		} else {
			// With no questions, only email entry remains visible.
			mLlSecretQuestion.setVisibility(View.GONE);
		}

		return mView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mListener.onDismiss();
	}

	@Override
	public void onDestroy() {
		// Drops the widget references so the fragment holds no views once destroyed; getters
		// called after this would throw NullPointerException.
		this.mLlSecretQuestion = null;
		this.btnBack = null;
		this.btnSubmit = null;
		this.mImgPlatform = null;
		this.mSpinnerSecretQuestion = null;
		this.edtEmail = null;
		this.mEdtSecretQuestionAnswer = null;
		super.onDestroy();
	}

	/**
	 * Left empty, so dismissing runs no code here, including none from the superclass; the
	 * listener hears of closing only through onCancel.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	/**
	 * Reads the field as edited by the user, which may differ from the email passed in.
	 */
	public String getEmail() {
		return edtEmail.getText().toString();
	}

	public String getSecretQuestionAnswer() {
		// Null signals that no secret question applies, not an empty answer.
		if(mQuestionList == null) return null;
		return mEdtSecretQuestionAnswer.getText().toString();
	}

	public String getSecretQuestionId() {
		if(mQuestionList == null) return null;
		// Returns the id of the question selected in the spinner; the cast holds because the
		// adapter is only ever filled with SSecretQuestion items.
		return ((SSecretQuestion)mSpinnerSecretQuestion.getSelectedItem()).getId();
	}

	public Button getSubmitButton() {
		return this.btnSubmit;
	}
}
