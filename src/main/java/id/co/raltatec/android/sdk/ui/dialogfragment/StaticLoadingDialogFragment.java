package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * One shared loading dialog that is never cancelable. The two-argument getInstance reuses the same
 * fragment and only replaces its arguments, or only the message in them while it is added.
 */
public class StaticLoadingDialogFragment extends BaseDialogFragment 
{
	public static final String KTag = "StaticLoadingDialogFragment";
	
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

	private static final int mLoadingImageId = ViewUtil.getId( "imgRefreshGif" );
	private static final int mLoadingAnimId = ViewUtil.getAnimId( "loading_rotate" );
	private static final int mLabelStatusId = ViewUtil.getId( "txtLabel" );
	
	private ImageView loadingImg;
	private TextView tvStatus;	
	
	private boolean mInterruptIfExist;
	
	/**
	 * Static, so the text comes from whichever instance last ran onCreate.
	 */
	private static String mMessage;	
	private static StaticLoadingDialogFragment mInstance;	
	
	/**
	 * Returns null until the two-argument getInstance has run.
	 */
	public static StaticLoadingDialogFragment getInstance() 
	{
		// return current instance
		return mInstance;
	}
	
	public static StaticLoadingDialogFragment getInstance( Context aContext, String aMessage ) 
	{	
		if ( mInstance == null )
		{
			// construct instance
			mInstance = new StaticLoadingDialogFragment();
			// setting dialog's cancelable to false
			mInstance.setCancelable( false );
		}
		
		int resId = ViewUtil.getLayoutId( aContext, "popup_raltatec_loading" );
		// layout resource and message as arguments
		Bundle args = new Bundle();
		args.putInt( "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", resId );
		args.putString( mMessageKey, aMessage );
		// set arguments to instance; an added fragment keeps its arguments (replacing them throws
		// before Android 8), so only their message changes, read again when it is shown anew
		if ( mInstance.isAdded() )
			mInstance.getArguments().putString( mMessageKey, aMessage );
		else
			mInstance.setArguments( args );
	     
	    return mInstance;
	}
	
	@Override
	public void onCreate( Bundle savedState )
	{
		super.onCreate( savedState );
		 
		// Retained, so the same instance survives configuration changes.
		setRetainInstance( true );
		
		Bundle bundle = this.getArguments();
		if ( bundle != null )
		{
			mMessage = bundle.getString( mMessageKey );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inf, ViewGroup container, Bundle savedState ) 
	{	     	
		super.onCreateView( inf, container, savedState );
				
		// init components here
		loadingImg = (ImageView) mView.findViewById( mLoadingImageId );
		tvStatus = (TextView) mView.findViewById( mLabelStatusId );
		
		// set message here
		tvStatus.setText( mMessage );
			
		// run rotation animation to loading image
		Animation rotation = AnimationUtils.loadAnimation( getActivity(), mLoadingAnimId );	 
		// INFINITE keeps the spinner turning until the view is gone.
		rotation.setRepeatCount( Animation.INFINITE ); 
		loadingImg.startAnimation( rotation );	
		
		this.getDialog().setOnKeyListener( new DialogInterface.OnKeyListener() 
		{	
	        @Override
	        public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )   
	        {
	            // Back is always consumed, on both down and up, so it never closes the dialog by
	            // itself. Only when mInterruptIfExist is set does the down press dismiss and
	            // finish the activity. Other keys pass through.
	            if ( keyCode == KeyEvent.KEYCODE_BACK )
	            {
	            	// Capture back key pressed
	                if ( event.getAction() == KeyEvent.ACTION_DOWN )
	                {
	                	NLog.d( "StaticLoadingDialogFragment", "Back button pressed." );
	                	// when "back" key pressed
	                	// check Interrupt config to finish the activity
	                	if ( mInterruptIfExist == true )                		
	                	{
	                		dismissAllowingStateLoss();
	                		
	                		getActivity().finish();
	                	} 
	                }
	                	
	                return true;
	            } 
	            else 
	            {
	                return false; 
	            }
	        }
	    });

		return mView;
	}
	
    @Override
    public void onDestroyView() 
    {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on rotation.
        if ( getDialog() != null && getRetainInstance() )
        {
            getDialog().setDismissMessage( null );
        }
        
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
    	loadingImg = null;
		tvStatus = null;		

		super.onDestroy();
    }
    
	@Override
	public void onResume()
	{
		super.onResume();	
	}
		
	public void showDialog( FragmentManager childFragMgr )
	{   		
		show( childFragMgr, KTag );
	}
	
	public void setInterruptIfExist( boolean interruptIfExist )
	{
		mInterruptIfExist = interruptIfExist;
	}
	
	public boolean interruptIfExist()
	{
		return mInterruptIfExist;
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) 
	{
	   // Window size is reset to wrap content after a configuration change.
	   getDialog().getWindow().setLayout( 
			   		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
			   		android.view.ViewGroup.LayoutParams.WRAP_CONTENT );		
	}
}
