/*
 * Shows a grid of top-up denominations in a dialog, with a back button. The caller hands in the
 * grid adapter and the item click handler through the two setters, and onCreateView attaches them
 * to the grid once, so both must be set before the view is created. The back button does not
 * dismiss by itself; it calls mListener.onDismiss(). The dialog height follows the screen through
 * adjustHeightSize.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;

public class TopupDenominationDialogFragment extends BaseDialogFragment
{
	public static final String KTag = "TopupDenominationDialogFragment";
	
	/**
	 * Both view ids are looked up by resource name once, when the class loads, and shared by every
	 * instance.
	 */
	private static final int mGvNominalId			= ViewUtil.getId("gvNominal");
	private static final int mBtnDenominationBackId	= ViewUtil.getId("btnBack");
	
	private GridView mGvDenomination;
	private Button mBtnDenominationBack;
	
	private TopupDenominationAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickHandler;
	
	public static TopupDenominationDialogFragment newInstance(Context aContext)
	{
		TopupDenominationDialogFragment dialog		= new TopupDenominationDialogFragment();
		// The layout is found by name through the given Context and travels in the arguments
		// bundle, so creating the dialog through newInstance is what supplies its layout.
		final int layoutResId								= ViewUtil.getLayoutId(aContext, "popup_topup_denomination");

		Bundle args = new Bundle();
		args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", layoutResId);
		dialog.setArguments(args);

        return dialog;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	NLog.d(KTag, "onCreateView");
    	
    	// super.onCreateView must run first, because the lookups below read mView from it.
    	super.onCreateView(inflater,container,savedInstanceState);
    	this.mGvDenomination 		= (GridView)mView.findViewById(mGvNominalId);
    	this.mBtnDenominationBack 	= (Button)mView.findViewById(mBtnDenominationBackId);
    	
    	// Adapter and handler are read only here, so setting them after the view exists does not
    	// reach the grid until the view is created again.
    	mGvDenomination.setAdapter(mAdapter);
    	mGvDenomination.setOnItemClickListener(mItemClickHandler);
    	
    	mBtnDenominationBack.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				mListener.onDismiss();				
			}
		});
    	
    	return mView;
    }
    
    @Override
    public void onDestroy()
    {
    	// onDestroy also drops the adapter and the click handler, so a new instance of this dialog
    	// needs both set again before it is shown.
    	this.mGvDenomination 		= null;
    	this.mBtnDenominationBack 	= null;
    	
    	this.mAdapter = null;
    	this.mItemClickHandler 		= null;
    	
    	super.onDestroy();
    }
    
    //============================================
    //==================Public====================
    //============================================
    public void setGvDenominationAdapter(TopupDenominationAdapter aAdapter)
    {
    	this.mAdapter = aAdapter;
    }
    
    //============================================
    //==================Handler===================
    //============================================
    public void setGvDenominationItemClickListener(AdapterView.OnItemClickListener aItemClickHandler)
    {
    	this.mItemClickHandler = aItemClickHandler;
    }
    
    //============================================
    //============Overide Base class==============
    //============================================
    public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}
    
    @Override
    protected int adjustHeightSize(int aDefHeightSize)
    {
    	// Example: default height 800 on a 1920-pixel-high display keeps 800, while on a
    	// 600-pixel-high display the result is WRAP_CONTENT.
    	int heightResult = ViewGroup.LayoutParams.WRAP_CONTENT;
		Point resolutionDisplay	= NAppUtils.GetDisplayResolution(this.getActivity());
		/*Wrap content if screen height is smaller than dialog height*/
		if(resolutionDisplay.y >= aDefHeightSize)
		{
			heightResult = aDefHeightSize;
		}
		
    	return heightResult;
    }
}
