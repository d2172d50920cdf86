/*
 * Shows a popup with a grid of accounts, a back button and an optional create-new-account button.
 * onCreateView wires whatever has been stored at that moment: the adapter from
 * setGvAccountListAdapter, the click handler from the base setClickHandler and the listener from
 * the base setListener. The caller must therefore set all three before the view is created. The
 * play-now flag travels in the arguments, so it survives re-creation, and it decides whether the
 * create button stays visible.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;

/**
 * this class represents an account list dialog
 *
 */
public class AccountListDialogFragment extends BaseDialogFragment {

	public static final String KTag = "AccountListDialogFragment";
	/**
	 * Arguments key for the play-now flag, written in newInstance and read back in onCreate.
	 */
	private static final String mPlayNowKey = "id.co.raltatec.android.sdk.ui.dialogfragment.play_now";
	
	// resources id
	private static final int mGvAccountListId = ViewUtil.getId("gvAccountList");
	private static final int mBtnBackId = ViewUtil.getId("btnBack");
	private static final int mBtnCreateNewAccountId = ViewUtil.getId("btnCreateNewAccount");
	
	// attributes:
	private boolean mPlayNow;
	private AdapterView.OnItemClickListener mItemClickHandler; // item click event handler

	// UI Views
	private GridView mGvAccountList;
	private Button mBtnBack;
	private FrameLayout mBtnCreateNewAccount;
	private AccountListAdapter mAdapter;
	
	/**
	 * 
	 * @param aPlayNow is a boolean value to determine whether to show 'create new account' button or not
	 */
	public static AccountListDialogFragment newInstance(Context aContext,boolean aPlayNow) {
		AccountListDialogFragment frg = new AccountListDialogFragment();
		int accountListLayoutId = ViewUtil.getLayoutId(aContext, "popup_account_list");
		
		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource",accountListLayoutId);
		args.putBoolean(mPlayNowKey, aPlayNow);
		frg.setArguments(args);
		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		
		// With no arguments mPlayNow stays false, and the create button is then hidden.
		if (args != null) 
			mPlayNow = args.getBoolean(mPlayNowKey);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call inflates mView, which must exist before the findViewById calls below.
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find views
		mGvAccountList = (GridView)mView.findViewById(mGvAccountListId);
		mBtnBack = (Button)mView.findViewById(mBtnBackId);
		mBtnCreateNewAccount = (FrameLayout)mView.findViewById(mBtnCreateNewAccountId);
		
		// init view
		mGvAccountList.setAdapter(mAdapter);
		mGvAccountList.setOnItemClickListener(mItemClickHandler);
		// The create button shares the generic click handler from the base class.
		// getBtnCreateNewAccount exposes the same view, so a handler can compare against it.
		mBtnCreateNewAccount.setOnClickListener(mClickHandler);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back only notifies the listener and does not dismiss the dialog itself.
				// mListener therefore has to be set before the user can press it.
				mListener.onDismiss();
			}
		});
		
		// Hiding with GONE also removes the button's space from the layout, not just its drawing.
		if (!mPlayNow)
			mBtnCreateNewAccount.setVisibility(View.GONE);
		
		return mView;
	}
	

	@Override
	public void onDestroy() {
		// A retained fragment is not destroyed on rotation, so these references are dropped only
		// at final destruction.
		mGvAccountList = null;
		mBtnBack = null;
		mBtnCreateNewAccount = null;
		mAdapter = null;
		mItemClickHandler = null;
		
		super.onDestroy();
	}

	// this method should be called before onCreateView & show method
	// set from outside
	public void setGvAccountListAdapter(AccountListAdapter aAdapter) {
		mAdapter = aAdapter;
	}
	
	public void showDialog (FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	
	/**
	 * Returns null before onCreateView has run and after onDestroy.
	 */
	public FrameLayout getBtnCreateNewAccount() {
		return mBtnCreateNewAccount;
	}
	
	@Override
	protected int adjustHeightSize(int aWidth) {
		// The height equals the width, giving a square dialog, when the display's y resolution is
		// at least that width. Example: a width of 600 with y 1280 gives 600, while y 540 gives
		// WRAP_CONTENT.
		if (NAppUtils.GetDisplayResolution(getActivity()).y >= aWidth)
			return aWidth;
		else 
			return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

}
