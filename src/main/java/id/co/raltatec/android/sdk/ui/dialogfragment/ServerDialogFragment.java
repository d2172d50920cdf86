/*
 * Shows a server picker: when its view is created it posts the saved token to request the server
 * list. From the reply it fills a recent slot, a recommended slot and a grid of other servers. A
 * tap posts a server-selection request for that server. Both replies come back through OnComplete,
 * where index 0 means the list and 1 means the selection. The tapped server waits in
 * mSelectedServer until the selection reply; on success it is saved as the last server, returned
 * with RESULT_OK, and the activity finishes.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;
import id.co.raltatec.android.sdk.ui.adapter.ServerAdapter;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

public class ServerDialogFragment extends BaseDialogFragment 
{
	public static final String KTag = "ServerDialogFragment";
	
	/**
	 * Only stores the resolved popup_server layout id in the arguments under the layout_resource
	 * key; the views are looked up from that layout later, in onCreateView.
	 */
	public static ServerDialogFragment newInstance( Context aContext ) 
	{
		ServerDialogFragment f = new ServerDialogFragment();
		int resId = ViewUtil.getLayoutId( aContext, "popup_server" );
			
		// layout resource to inflate
		Bundle args = new Bundle();
		args.putInt( "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", resId );		
		f.setArguments( args );

		return f;
	}

	/**
	 * View ids resolved by name, once per instance; they must match ids in the popup_server layout
	 * for the lookups in onCreateView to find anything.
	 */
	private final int mLlServerId = ViewUtil.getId( "llLayoutContainer" );
	private final int mLlServerTopId = ViewUtil.getId( "llServerTop" );
	private final int mLlServerBottomId = ViewUtil.getId( "llServerBottom" );
	private final int mRecentLayoutId = ViewUtil.getId( "layoutRecent" );
	private final int mRecommendedLayoutId = ViewUtil.getId( "layoutRecommended" );
	private final int mGridViewServerId = ViewUtil.getId( "gvServer" );
	
	private LinearLayout mLlServer;
	private LinearLayout mLlServerTop;
	private LinearLayout mLlServerBottom;
	private FrameLayout recentLayout;
	private FrameLayout recommendedLayout;
	private GridView gvServer;
	
	/**
	 * Filled from the server-list reply: the last-used server (from the reply or, failing that,
	 * from preferences), the recommended server, and the rest for the grid.
	 */
	private SGameServer mLastServer;
	private SGameServer mRecommendedServer;
	private List<SGameServer> mOtherServers;
	
	/**
	 * Server picked by a tap, held until the selection reply arrives so it can be saved and
	 * returned; reset to null each time the view is created.
	 */
	private SGameServer mSelectedServer;
	private SharedPreferencesManager mPrefsManager;
	
	@Override
	public View onCreateView( LayoutInflater inf, ViewGroup container, Bundle savedState ) 
	{
		// Must come first, because the lookups below read mView after this call.
		super.onCreateView( inf, container, savedState );

    	mLlServer = (LinearLayout) mView.findViewById( mLlServerId );
    	mLlServerTop = (LinearLayout) mView.findViewById( mLlServerTopId );
    	mLlServerBottom = (LinearLayout) mView.findViewById( mLlServerBottomId );
    	
    	recentLayout = (FrameLayout) mView.findViewById( mRecentLayoutId );
    	recommendedLayout = (FrameLayout) mView.findViewById( mRecommendedLayoutId );
    	
    	gvServer = (GridView) mView.findViewById( mGridViewServerId );
    	
    	// Must be set before getServerList, which reads the token through it.
    	mPrefsManager = SharedPreferencesManager.getInstance( getActivity() );
    	mSelectedServer = null;
    	
    	// The request is asynchronous, so the slots and grid stay empty until OnComplete with
    	// index 0 runs handleServerListResponse.
    	getServerList();
    	
		// apply layout for the current orientation
		onConfigurationChanged( getResources().getConfiguration() );
				
		return mView;
	}
	
	/**
	 * A null token and an empty token both take the same path: RESULT_CANCELED on the activity
	 * plus an invalid-token status dialog. Only a non-empty token posts the list request.
	 */
	public void getServerList()
	{
		String mgToken = mPrefsManager.loadMgToken();
		NLog.d( KTag, "getServerList - mgToken present: " + ( mgToken != null ) );
		
		if ( mgToken != null)
    	{
			if ( mgToken.length() > 0 )
			{
				NLog.d( KTag, "token is available" );
		    	
		    	// request game server list
		    	MgSdkOkHttp3RequestFactory.getInstance( getActivity() )
				.postServerListRequestPckg( mgToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener()
				{
					@Override
					public void OnOkComplete( int statusCode, byte[] response )
	    			{
	    				// Index 0 tells OnComplete that this reply belongs to the server-list
	    				// request.
	    				ServerDialogFragment.this.OnComplete( 0, statusCode, response );
	    			}
				});
			}
			else
			{
				NLog.d( KTag, "token is null" );
				
	    		getActivity().setResult( Activity.RESULT_CANCELED, null );
	    		SdkUtils.showStatusDialog( getActivity(), getString( SdkUtils.msgInvalidToken ), true );
			}
    	}
    	else
    	{
    		NLog.d( KTag, "token is null" );
    		
    		getActivity().setResult( Activity.RESULT_CANCELED, null );
    		SdkUtils.showStatusDialog( getActivity(), getString( SdkUtils.msgInvalidToken ), true );
    	}
	}
	
	/**
	 * Adds one item view for mLastServer to the recent slot. The slot is enabled and clickable
	 * only when that server is not under maintenance. The item reports taps to
	 * onSingleClickHandler, which expects the server as the clicked view's tag.
	 */
	private void addRecentServer()
	{
		if ( mLastServer == null )
			return;
		
		recentLayout.addView( new ServerItemView( getActivity(), mLastServer, onSingleClickHandler )  );
		
		if ( mLastServer.isUnderMaintenance() == false )
		{
			recentLayout.setEnabled( true );
			recentLayout.setClickable( true );
		}
		else
		{
			recentLayout.setEnabled( false );
			recentLayout.setClickable( false );
		}
	}
	
	/**
	 * Unlike the recent slot, the recommended slot is not disabled for a server under maintenance.
	 */
	private void addRecommendedServer()
	{
		if ( mRecommendedServer == null )
			return;
		
		recommendedLayout.addView( new ServerItemView( getActivity(), mRecommendedServer, onSingleClickHandler )  );
	}
	
	/**
	 * A null or empty list leaves the grid with no adapter and no click listener, so it shows no
	 * items.
	 */
	private void addOtherServers()
	{
		if ( mOtherServers == null )
			return;
		
		if ( mOtherServers.size() == 0 )
			return;
		
		gvServer.setAdapter( new ServerAdapter( getActivity(), mOtherServers ) );		
		gvServer.setOnItemClickListener( onOthersClickHandler );		
	}
	
	/**
	 * Posts the selection request for aId with the current token, filling the other fields with
	 * two empty strings and 0L. A null token hides the loading dialog and shows the invalid-token
	 * message instead. An empty token, unlike in getServerList, is still sent. Index 1 routes the
	 * reply to handleServerSelectionResponse.
	 */
	public void loginToServer( long aId ) 
    {
		SharedPreferencesManager spManager = SharedPreferencesManager.getInstance( getActivity() );
		String mgToken = spManager.loadMgToken();
		
		if ( mgToken == null )
		{			
			hideLoadingDialog();
			
    		SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgInvalidToken ), true );
		}
		else
		{
			MgSdkOkHttp3RequestFactory.getInstance( getActivity() )
			.postServerSelectionRequestPckg( aId, "", "", 0L, mgToken, new MgSdkOkHttp3RequestFactory.MOkHttpListener()
			{
				@Override
	    		public void OnOkComplete( int statusCode, byte[] byteResponse )
	    		{
	    			ServerDialogFragment.this.OnComplete( 1, statusCode, byteResponse );
	    		}
	    	} );
		}	
    }
	
	private AdapterView.OnItemClickListener onOthersClickHandler = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView< ? > aParent, View v, int aPosition, long aId )
		{
			// The server comes from the grid's adapter by position; a null item shows the
			// fail-access message and sends no request.
			SGameServer server = (SGameServer) aParent.getItemAtPosition( aPosition );			
			if ( server == null )
			{
				SdkUtils.showStatusDialog( ServerDialogFragment.this.getActivity(), ServerDialogFragment.this.getString( SdkUtils.msgFailAccessServer ), false );
				
				return;
			}			
			
			NLog.d( KTag, "server id: " + server.getId() );
			mSelectedServer = server;
			// Sends getServerId, not the getId value logged above.
			loginToServer( server.getServerId() );
			// Shown after the request is posted; the reply paths call hideLoadingDialog again.
			showConnectingToPlatformDialog( false );
		}
	};
	
	private View.OnClickListener onSingleClickHandler = new View.OnClickListener( ) 
	{		
		@Override
		public void onClick( View v ) 
		{
			NLog.d( KTag, "onSingleClickHandler - onClick" );
			
			// Handler for the recent and recommended item views. It follows the grid handler's
			// flow, but reads the server from the clicked view's tag.
			SGameServer server = (SGameServer) v.getTag();
			if ( server == null )
			{
				SdkUtils.showStatusDialog( ServerDialogFragment.this.getActivity(), ServerDialogFragment.this.getString( SdkUtils.msgFailAccessServer ), false );
				
				return;
			}			
			
			NLog.d( KTag, "server id: " + server.getId() );
			mSelectedServer = server;
			loginToServer( server.getServerId() );
			showConnectingToPlatformDialog( false );
		}
	};
	
	/**
	 * Parses the list reply. A parse failure, or any error code other than KErrNone, hides the
	 * loading dialog, shows a message and fills nothing. The message is chosen by code: not found
	 * means no server is available, unknown means a server error, and any other code a general
	 * problem.
	 */
	private void handleServerListResponse( int aStatusCode, byte[] aResponse )
	{
		ServerListResponse slResponse = MgSdkResponseParser.ToResponse( aResponse, ServerListResponse.class );
		if ( slResponse == null )		
		{
			NLog.d( KTag, "slResponse==null" );
			
			hideLoadingDialog();			
			SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgUnrecognizedResponse ), true );
			return;
		}
		
		int retnum = slResponse.getError();
		if ( retnum != TError.KErrNone.Number() )
		{
			hideLoadingDialog();
			if ( retnum == TError.KErrNotFound.Number() )
			{
				// no active server available
				SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgNoServerAvailable ), true );
			}
			else if ( retnum == TError.KErrUnknown.Number() ) 
			{
				// unknown error in server				
				SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgErrorServer ), true);
			}
			else
			{
				SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgUnknownProblem ), true );
			}
			
			return;
		}
		
		NLog.d( KTag, "handleServerListResponse::OnComplete - error: " + slResponse.getError() );
		NLog.d( KTag, "handleServerListResponse::OnComplete - message: " + slResponse.getMessage() );
		
		// The reply's last-used server wins. Only when it is null is the server saved in
		// preferences by an earlier successful selection used.
		mLastServer = slResponse.getLastUsed();
		
		if ( mLastServer != null )
		{
			NLog.d( KTag, "last server is available" );
			addRecentServer();
		}			
		else
		{
			NLog.d( KTag, "last server is null. Getting from shared preferences" );
			
			mLastServer = mPrefsManager.loadLastServer();
			if ( mLastServer != null )
			{
				NLog.d( KTag, "reading last server from shared preferences." );
				
				addRecentServer();
			}
			else
			{
				NLog.d( KTag, "last server is unavailable." );
			}
		}
		
	    mRecommendedServer = slResponse.getRecommended();
	    
	    if ( mRecommendedServer != null )
	    {
	    	NLog.d( KTag, "recommended server is available" );
	    	addRecommendedServer();
	    }	    
	    else
	    {
	    	NLog.d( KTag, "recommended server is null" );
	    }
	    
	    // An empty list passes the null check below, but addOtherServers then returns early.
	    mOtherServers = slResponse.getOthers();
	    
	    if ( mOtherServers != null )
	    {
	    	NLog.d( KTag, "other servers are available" );
	    	addOtherServers();
	    }	    
	    else
	    {
	    	NLog.d( KTag, "other servers are null" );
	    }	    
		
		// Hidden only after every slot is filled, so the loading dialog covers the whole update.
		hideLoadingDialog();
	}
	
	/**
	 * Parses the selection reply; on failure it hides the loading dialog and shows a status dialog
	 * with false as the last argument. KErrAccessDenied maps to the expired-token message and any
	 * other error code to a general problem.
	 */
	public void handleServerSelectionResponse( int aStatusCode, byte[] aResponse )
	{		
		NLog.d( KTag, "handleServerSelectionResponse" );
		
		MgBaseResponse mbResponse = MgSdkResponseParser.ToResponse( aResponse, MgBaseResponse.class );
		if ( mbResponse == null )		
		{
			NLog.d( KTag, "slResponse==null" );
			
			hideLoadingDialog();			
			SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgUnrecognizedResponse ), false );
			return;
		}
		
		int retnum = mbResponse.getError();
		
		if ( retnum != TError.KErrNone.Number() )
		{
			hideLoadingDialog();
			if ( retnum == TError.KErrAccessDenied.Number() )
			{
				SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgExpiredToken ), false );
			}
			else
			{
				SdkUtils.showStatusDialog( getActivity(), this.getString( SdkUtils.msgUnknownProblem ), false );
			}
			
			return;
		}
		
		// On success the order is: save mSelectedServer as the last server, fire the game-start
		// event, then call setResult before finish so the host receives the RESULT_OK intent.
		hideLoadingDialog();						
			
		mPrefsManager.saveLastServer( mSelectedServer );
			
		RaltatecAndroidSdk.getInstance( getActivity() ).events().onGameStart();
			
		// return selected server here
		Intent i = MgSdkIntentFactory.GetServerSelectionResultIntent( mSelectedServer );			
		getActivity().setResult( Activity.RESULT_OK, i );			
		getActivity().finish();
	}
	
	/**
	 * Rebuilds the split for the orientation. Portrait stacks top over bottom with the grid in one
	 * column. Landscape puts them side by side at width 0 with weights 1 and 2 of a sum of 3, so
	 * the top gets a third of the width and the two-column grid two thirds. Other orientations
	 * change nothing. The null check skips the work before the views are looked up or after
	 * onDestroy clears them.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) 
	{
	    super.onConfigurationChanged( newConfig );

	    if ( mLlServer != null )
	    {
	    	if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
		    {
	    		mLlServer.setOrientation( LinearLayout.VERTICAL );
	    		mLlServer.setWeightSum( 0 );
	    		
	    		LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(
					    LinearLayout.LayoutParams.MATCH_PARENT,
					    LinearLayout.LayoutParams.WRAP_CONTENT 
					);
	    		mLlServerTop.setLayoutParams( lpTop );
	    		
	    		LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT,
				    LinearLayout.LayoutParams.MATCH_PARENT 
					);
			    mLlServerBottom.setLayoutParams( lpBottom );
			    
			    gvServer.setNumColumns( 1 );
		    }
		    else if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
		    {
		    	mLlServer.setOrientation( LinearLayout.HORIZONTAL );
		    	mLlServer.setWeightSum( 3 );
		    	
		    	LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(
			    0,
			    LinearLayout.LayoutParams.MATCH_PARENT );
		    	lpTop.weight = 1;
				mLlServerTop.setLayoutParams( lpTop );
				
				LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
					    0,
					    LinearLayout.LayoutParams.MATCH_PARENT );
					lpBottom.weight = 2;
				mLlServerBottom.setLayoutParams( lpBottom );
				
				gvServer.setNumColumns( 2 );	    	
		    }
	    }	    
	}
	
	@Override
	protected int adjustWidthSize()
	{
		return WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Shared callback for both requests. It returns at once when the fragment is no longer added,
	 * since getActivity would then give no host. A non-null result from validateResponse is
	 * treated as an error text: the loading dialog is hidden and the text is shown. Otherwise
	 * index 0 goes to the list handler and 1 to the selection handler; any other index is ignored.
	 */
	public void OnComplete( int aIndex, int statusCode, byte[] response )
	{
		NLog.d( KTag, "OnComplete" );
		
		// A dialog cancelled while the request was pending is no longer attached: nothing to show.
		if ( !isAdded() )
			return;
		
		String status = SdkUtils.validateResponse( getActivity(), statusCode, response );
    	
    	if ( status != null ) 			
    	{    		    		
    		hideLoadingDialog();
    		
    		SdkUtils.showStatusDialog( this.getActivity(), status, false );

    		return;
    	}
    	    	
    	if ( aIndex == 0 )
    	{    	
    		this.handleServerListResponse( statusCode, response );
    	}
    	else if ( aIndex == 1 )
    	{
    		this.handleServerSelectionResponse( statusCode, response );
    	}
	}
	
	@Override
	public void onCancel( DialogInterface dialog ) 
	{
	      // Cancelling the picker ends the host activity with RESULT_CANCELED.
	      super.onCancel( dialog );
	      
	      // set result to activity and finish after dismiss or cancel the dialog
	      getActivity().setResult( Activity.RESULT_CANCELED );
	      getActivity().finish();
	}		
	
	public void showDialog( FragmentManager childFragMgr )
	{
		show( childFragMgr, KTag );
	}
	
	@Override
	public void onDestroy() 
	{
		// Clearing mLlServer makes any later onConfigurationChanged call a no-op through its null
		// check.
		mLlServer = null;
		mLlServerTop = null;
		mLlServerBottom = null;
		recentLayout = null;
		recommendedLayout = null;
		gvServer = null;

		mPrefsManager = null;
		
		super.onDestroy();		    
	}
}
