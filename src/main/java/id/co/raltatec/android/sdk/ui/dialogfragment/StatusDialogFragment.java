/*
 * Shows a message with one OK button, whose text and click behaviour are fixed by arguments read
 * in onCreate. On OK the dialog closes if the close flag is set. An assigned listener's onOK then
 * runs; with no listener, the activity finishes if the exit flag is set. Cancelling mirrors this:
 * with a listener, onOK runs only when the close flag is set, and without one the exit flag
 * decides whether the activity finishes.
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

public class StatusDialogFragment extends BaseDialogFragment 
{
	private final String KTag = "StatusDialogFragment";
	
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private static final String mExitActivityWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exit_activity_when_clicked";
	private static final String mCloseDialogWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.close_dialog_when_clicked";
	
	private final int buttonOkId = ViewUtil.getId( "btnOk" );
	private final int labelStatusId = ViewUtil.getId( "txtLabel" );
	
	private String mMessage;
	private boolean mExitActivityWhenClicked;
	private boolean mCloseDialogWhenClicked;
	private StatusDialogFragmentClickListener mOnClickListener;
	
	public static StatusDialogFragment newInstance( Context aContext, 
			String aMessage, boolean aExitActivityWhenClicked ) 
	{
		// This form always sets the close flag to true.
		return newInstance( aContext, aMessage, true, aExitActivityWhenClicked );
	}
		
	/**
	 * Text and flags travel in the arguments and are copied into fields in onCreate.
	 */
	public static StatusDialogFragment newInstance( Context aContext, 
			String aMessage, boolean aCloseDialogWhenClicked, boolean aExitActivityWhenClicked ) 
	{
		StatusDialogFragment f = new StatusDialogFragment();
		int resId = ViewUtil.getLayoutId( aContext, "popup_raltatec_status" );
	     	
	    // layout resource, message and click behaviour as arguments
	    Bundle args = new Bundle();
	    args.putInt( "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", resId );
	    args.putString( mMessageKey, aMessage );
	    args.putBoolean( mExitActivityWhenClickedKey, aExitActivityWhenClicked );
	    args.putBoolean( mCloseDialogWhenClickedKey, aCloseDialogWhenClicked );
	    f.setArguments( args );
	     
	    return f;
	}

	@Override
	public void onCreate( Bundle savedState )
	{
		NLog.d( KTag, "onCreate" );
		
		super.onCreate( savedState ); 
		 
		// A retained instance keeps its fields, including mOnClickListener, across a configuration
		// change instead of being created anew.
		this.setRetainInstance( true );
		
		Bundle bundle = this.getArguments();
		// Without arguments the message stays null and both flags stay false.
		if ( bundle != null )
		{
			mMessage = bundle.getString( mMessageKey );
			mExitActivityWhenClicked = bundle.getBoolean( mExitActivityWhenClickedKey );
			mCloseDialogWhenClicked = bundle.getBoolean( mCloseDialogWhenClickedKey );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inf, ViewGroup container, Bundle savedState )
	{
		super.onCreateView( inf, container, savedState );
		
		Button btnOk = (Button) mView.findViewById( buttonOkId );
		TextView tvStatus = (TextView) mView.findViewById( labelStatusId );
		
		// set message here
		tvStatus.setText( mMessage );
		
		// register event
		btnOk.setOnClickListener( new View.OnClickListener()
		{		
			@Override
			public void onClick( View v ) 
			{				
				// dismissAllowingStateLoss lets the dialog close even after the activity's state
				// has been saved.
				if ( mCloseDialogWhenClicked == true )
					StatusDialogFragment.this.dismissAllowingStateLoss();
			
				// callback onOK if assigned
				if ( mOnClickListener != null )
				{
					mOnClickListener.onOK();										
				}
				else if ( mExitActivityWhenClicked == true )
				{				
					StatusDialogFragment.this.getActivity().finish();
				}
			}
		});		
	       
		return mView;
	}
	
	@Override
    public void onDestroyView() 
    {
		NLog.d( KTag, "onDestroyView" );
		
        // For a retained instance the dismiss message is cleared first, so destroying the view
        // during a configuration change does not dismiss the dialog.
        if ( getDialog() != null && getRetainInstance() )
        {
            getDialog().setDismissMessage( null );
        }
        
        super.onDestroyView();
    }
	
	@Override
    public void onDestroy()
    {
		// Drops the listener so the retained fragment holds no reference to it after destruction.
		mOnClickListener = null;
		
		super.onDestroy();
    }
	
	@Override
	public void onCancel( DialogInterface dialog ) 
	{
	      super.onCancel( dialog );		
	      
	      // callback onOK if assigned
	      if ( mOnClickListener != null )
	      {
	    	  if ( mCloseDialogWhenClicked == true )
	    	  	mOnClickListener.onOK();
	      }
	      else
	      {
	    	  if ( mExitActivityWhenClicked == true )
	    	  {
	    		// dismiss and finish activity when user closes dialog by pressing
	    		// BACK key
		      	getActivity().finish();
	    	  }
	      }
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
	
	@Override
	public void onSaveInstanceState( Bundle bundle )
	{
		NLog.d( KTag, "onSaveInstanceState()" );
		
		super.onSaveInstanceState( bundle );
	}
	
	public void setStatusDialogFragmentClickListener( StatusDialogFragmentClickListener aOnClickListener )
	{
		mOnClickListener = aOnClickListener;
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) 
	{
		// Resets the dialog window to wrap its content after each configuration change.
		getDialog().getWindow().setLayout( 
		   		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
		   		android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
	}
	
	/**
	 * Callers subclass this and pass it to setStatusDialogFragmentClickListener to replace the
	 * exit behaviour of both OK and cancel.
	 */
	public static abstract class StatusDialogFragmentClickListener 
	{
		public abstract void onOK();		
	}
}
