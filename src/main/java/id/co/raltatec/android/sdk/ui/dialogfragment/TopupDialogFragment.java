/*
 * Shows a top-up denomination either as a purchase confirmation or as a purchase-success notice.
 * newInstance puts the layout id, the denomination and the member in the arguments, and keeps the
 * mode enum only in a field. onCreate reads the two parcelables back, and setRetainInstance(true)
 * keeps that field across configuration changes. onCreateView binds every view, fills the pack
 * name and description, then hides rows and buttons to suit the mode. The top-up wallet and
 * buy-now buttons share the inherited mClickHandler, and the getters let a handler tell which
 * button was pressed.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.util.Locale;

public class TopupDialogFragment extends BaseDialogFragment
{
	public static final String KTag = "TopupDialogFragment";
	/**
	 * Modes read by onCreateView: ConfirmationPurchaseGW shows the price with Buy Now and Cancel,
	 * and PurchaseSuccess shows only the pack text and a Close button.
	 */
	public static enum TopupDialogEnum{ConfirmationPurchaseGW, PurchaseSuccess}
	
	private static final String mItemKey 		= "id.co.raltatec.android.sdk.ui.dialogfragment.item";
    private static final String mMemberKey 		= "id.co.raltatec.android.sdk.ui.dialogfragment.member";
    
    /**
     * These ids are instance fields, so each new dialog resolves them by name again.
     */
    private final int mTxtTopupDialogTitleId 	= ViewUtil.getId("txtTopupDialogTitle");
    private final int mTxtTopupDialogPackNameId = ViewUtil.getId("txtTopupDialogPackName");
    private final int mTxtTopupDialogPackDescId = ViewUtil.getId("txtTopupDialogPackDesc");
    private final int mTxtTopupDialogPriceId 	= ViewUtil.getId("txtTopupDialogPrice");
    private final int mTxtTopupDialogWalletPointId = ViewUtil.getId("txtTopupDialogWalletPoint");
    private final int mBtnTopupDialogTopupWalletId = ViewUtil.getId("btnTopupWallet");
    private final int mBtnTopupDialogBuyNowId 	= ViewUtil.getId("btnBuyNow");
    private final int mBtnTopupDialogCancelId 	= ViewUtil.getId("btnCancel");
    
    private final int mllTopupDialogPriceId = ViewUtil.getId("llTopupDialogPrice");
    private final int mllTopupDialogWalletPointId = ViewUtil.getId("llTopupDialogWallet");
    private final int mViewSeparator1Id = ViewUtil.getId("viewSeparator1");
    private final int mViewSeparator2Id = ViewUtil.getId("viewSeparator2");
    
    /**
     * Green background given to the Close button in PurchaseSuccess mode.
     */
    private final int mBgBtnGreenId = ViewUtil.getDrawableId("bg_button_green");
    
    private LinearLayout llTopupDialogPrice;
    private LinearLayout llTopupDialogWallet;
    private View viewSeparator1;
    private View viewSeparator2;
    
    
    private TextView txtTopupDialogTitle;
    private TextView txtTopupDialogPackName;
    private TextView txtTopupDialogPackDesc;
    private TextView txtTopupDialogPrice;
    private TextView txtTopupDialogWalletPoint;
    private Button btnTopupWallet;
    private Button btnBuyNow;
    private Button btnCancel; // used as the close button on PurchaseSuccess
    private STopUpDenomination mItem;
    private TopupDialogEnum mTopupEnum;
    private SMember mMember;
    
    public static TopupDialogFragment newInstance(Context aContext, TopupDialogEnum aTopupEnum, STopUpDenomination aItem, SMember aMember)
	{
    	TopupDialogFragment dialog	= new TopupDialogFragment();
		final int layoutResId				= ViewUtil.getLayoutId(aContext, "popup_raltatec_topup_dialog");

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResId);
		args.putParcelable(mItemKey, aItem);
		args.putParcelable(mMemberKey, aMember);
		dialog.setArguments(args);
		// The mode is not part of the arguments. If the fragment is ever rebuilt from its
		// arguments alone, mTopupEnum is null and onCreateView runs neither mode branch.
		dialog.mTopupEnum = aTopupEnum;
		
        return dialog;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Bundle bundle = getArguments();
		// mItem stays null without arguments, and onCreateView would then throw when it reads
		// mItem.getItem(), so the dialog must be created through newInstance.
		if (bundle != null)
		{
			this.mItem = bundle.getParcelable(mItemKey);
			this.mMember = bundle.getParcelable(mMemberKey);
		}
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	NLog.d(KTag, "onCreateView");
    	
    	super.onCreateView(inflater,container,savedInstanceState);
    	this.llTopupDialogPrice = (LinearLayout)mView.findViewById(mllTopupDialogPriceId);
    	this.llTopupDialogWallet = (LinearLayout)mView.findViewById(mllTopupDialogWalletPointId);
    	this.viewSeparator1 = mView.findViewById(mViewSeparator1Id);
    	this.viewSeparator2 = mView.findViewById(mViewSeparator2Id);
    	
    	this.txtTopupDialogTitle =(TextView)mView.findViewById(mTxtTopupDialogTitleId);
    	this.txtTopupDialogPackName = (TextView)mView.findViewById(mTxtTopupDialogPackNameId);
    	this.txtTopupDialogPackDesc = (TextView)mView.findViewById(mTxtTopupDialogPackDescId);
    	this.txtTopupDialogPrice	= (TextView)mView.findViewById(mTxtTopupDialogPriceId);
    	this.txtTopupDialogWalletPoint	= (TextView)mView.findViewById(mTxtTopupDialogWalletPointId);
    	this.btnTopupWallet	= (Button)mView.findViewById(mBtnTopupDialogTopupWalletId);
    	this.btnBuyNow	= (Button)mView.findViewById(mBtnTopupDialogBuyNowId);
    	this.btnCancel	= (Button)mView.findViewById(mBtnTopupDialogCancelId);
    	
    	// Name and description are both filled from mItem.getItem().
    	this.txtTopupDialogPackName.setText(this.mItem.getItem());
    	this.txtTopupDialogPackDesc.setText(this.mItem.getItem());
    	// Both buttons report to the same handler, and it can compare the clicked view against
    	// getBtnTopupWallet() and getBtnBuyNow().
    	this.btnTopupWallet.setOnClickListener(mClickHandler);
    	this.btnBuyNow.setOnClickListener(mClickHandler);
    	// The default Cancel only asks mListener to dismiss. In PurchaseSuccess mode this listener
    	// is replaced further down.
    	this.btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				mListener.onDismiss();
			}
		});
    	
    	//Different scenario
      Locale locale = this.getActivity().getResources().getConfiguration().locale; 
      DecimalFormat currencyFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
      // Confirmation mode shows the locale-formatted price, hides the wallet row with its
      // separator and the top-up wallet button, and leaves Buy Now and Cancel visible.
      if (mTopupEnum == TopupDialogEnum.ConfirmationPurchaseGW)
      {
    	  NLog.d(KTag, "  - ConfirmationPurchaseGW");
    	  this.txtTopupDialogPrice.setText(this.mItem.toDenominationString(locale));
    	  this.viewSeparator2.setVisibility(View.GONE);
    	  this.llTopupDialogWallet.setVisibility(View.GONE);
    	  
    	  this.btnTopupWallet.setVisibility(View.GONE);
    	  
      }
      else if (mTopupEnum == TopupDialogEnum.PurchaseSuccess)
      {
    	  // Success mode retitles the dialog, turns Cancel into a green Close button, and hides
    	  // the price row, the wallet row, both separators and the other two buttons.
    	  NLog.d(KTag, "Open Topup Checkout Dialog - PurchaseSuccess");
    	  this.txtTopupDialogTitle.setText(this.getString(SdkUtils.lblPurchaseSuccess));
    	  this.btnCancel.setText(this.getString(SdkUtils.lblClose));
    	  this.btnCancel.setBackgroundDrawable(getResources().getDrawable(mBgBtnGreenId));
    	  
    	  this.viewSeparator1.setVisibility(View.GONE);
    	  this.llTopupDialogPrice.setVisibility(View.GONE);
    	  
    	  this.viewSeparator2.setVisibility(View.GONE);
    	  this.llTopupDialogWallet.setVisibility(View.GONE);
    	  this.btnTopupWallet.setVisibility(View.GONE);
    	  this.btnBuyNow.setVisibility(View.GONE);
    	  
    	  // setOnClickListener replaces the earlier dismiss listener, so Close goes to the shared
    	  // mClickHandler instead of calling mListener.onDismiss().
    	  this.btnCancel.setOnClickListener(mClickHandler);
      }
    	return mView;
	}
    
    
    @Override
    public void onDestroy()
    {
    	// View references, item and member are cleared, but mTopupEnum is kept.
    	this.llTopupDialogPrice = null;
    	this.llTopupDialogWallet = null;
    	this.viewSeparator1 = null;
    	this.viewSeparator2 = null;
    	this.txtTopupDialogTitle = null;
    	this.txtTopupDialogPackName = null;
    	this.txtTopupDialogPackDesc = null;
    	this.txtTopupDialogPrice = null;
    	this.txtTopupDialogWalletPoint = null;
    	this.btnTopupWallet = null;
    	this.btnBuyNow = null;
    	this.btnCancel = null;
    	this.mItem = null;
    	this.mMember = null;
    	
    	super.onDestroy();
    }
    
    //============================================
    //==================Public====================
    //============================================
    public void showDialog(FragmentManager aFrgMgr)
    {
    	show(aFrgMgr, KTag);
    }
    
    //============================================
    //==================Getter====================
    //============================================
    public Button getBtnTopupWallet()
    {
    	// Each getter returns null before onCreateView has run and after onDestroy.
    	return this.btnTopupWallet;
    }
    
    public Button getBtnBuyNow()
    {
    	return this.btnBuyNow;
    }
    
    public Button getBtnCancel()
    {
    	return this.btnCancel;
    }
    
}
