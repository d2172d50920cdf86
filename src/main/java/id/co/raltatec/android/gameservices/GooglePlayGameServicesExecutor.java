package id.co.raltatec.android.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.example.games.basegameutils.BaseGameUtils;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Singleton around one GoogleApiClient for Games sign-in, achievements, leaderboards and player
 * stats. Results go to the listener, and the host activity must pass its onActivityResult calls to
 * this class so that sign-in resolutions can finish.
 */
public class GooglePlayGameServicesExecutor implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	// Constant 
	private static final String KTag = "GooglePlayGameServicesExecutor";
	// Request code to use when launching the resolution activity
	private static final int RC_SIGN_IN = 9001;
	// Request code when using for displaying automatic Google Play Services Activity Result
	// like achievement list, Leaderboard list, etc
	public static final int RC_DISPLAY_ACHIEVEMENTS = 9002;
	public static final int RC_DISPLAY_LEADERBOARDS = 9003;
	
	// Variable
	private static GooglePlayGameServicesExecutor mInstance;
	
	private boolean mResolvingConnectionFailure = false;
	private boolean mSignInClicked = false;
	
	// helper variable
	private Context mContext;
	private MGooglePlayGameServicesExecutorListener mListener;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Passed back in onSignedIn so the listener can tell which action started the sign-in.
	 */
	private int mRequestCode = RC_SIGN_IN;
	private String mLeaderboardId;
	
	/**
	 * Default constructor
	 */
	private GooglePlayGameServicesExecutor(){
		
	}
	
	/**
	 * Singleton instance method
	 * @return instance of this class
	 */
	public static GooglePlayGameServicesExecutor getInstance(Context aContext){
		NLog.d(KTag, "getInstance()");
		if(mInstance == null){
			mInstance = new GooglePlayGameServicesExecutor();
		}
		
		// Every call replaces the stored context. The sign-in and display paths cast it to
		// Activity, so the latest caller must pass an Activity.
		mInstance.mContext = aContext;
		
		return mInstance;
	}	
	
	/**
	 * Alternative singleton instance method
	 * @return instance of this class
	 */
	public static GooglePlayGameServicesExecutor getInstance(Context aContext, MGooglePlayGameServicesExecutorListener aListener){
		GooglePlayGameServicesExecutor.getInstance(aContext);
		// The listener is replaced on every call, even with null. The one-argument getInstance
		// keeps the existing listener.
		mInstance.mListener = aListener;
		
		return mInstance;
	}
	
	/**
	 * Are we signed in for google play game service ?
	 * @return true if the api client is connected
	 */
	public boolean isSignedIn(){
		NLog.d(KTag, "isSignedIn() called");
		
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			// Player already signed in.
			return true;
		}
		
		// Player hasn't signed in yet.
		return false;
	}
	
	/**
	 * Attempt sign into Google Play Game Service
	 */
	private void signIn(int aRequestCode){
		// Stored before connecting so onConnected reports the display request that needed sign-in.
		mRequestCode = aRequestCode;
		signIn(true);
	}

	public void signIn(){
		mRequestCode = RC_SIGN_IN;
		signIn(true);
	}
	
	/**
	 * Attempt sign into Google Play Game Service
	 */
	public void signIn(boolean aSignInClicked){
		NLog.d(KTag, "signIn() called");
		
		// The client is built once and reused by every later sign-in.
		if(mGoogleApiClient == null){
			NLog.d(KTag, "mGoogleApiClient init");
			mGoogleApiClient = new GoogleApiClient.Builder(mContext, this, this)
		 		// add other APIs and scopes here as needed
			    .addApi(Games.API, Games.GamesOptions.builder().setShowConnectingPopup(true).build()).addScope(Games.SCOPE_GAMES)
			    .build();
			mResolvingConnectionFailure = false;
		}
		
    	// Remember whether sign-in was explicitly requested
    	mSignInClicked = aSignInClicked;

		// start the sign-in flow
		mGoogleApiClient.connect();
		
	}
	
	/**
	 * SignOut of game service 
	 */
	public void signOut(){
		NLog.d(KTag, "signOut() called");
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			// Cleared so a later connection failure is not treated as a sign-in the user asked
			// for.
			mSignInClicked = false;
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
		
		if(mListener != null){
			// The listener is notified even when there was no connection to sign out of.
			mListener.onSignedOut(TError.KErrNone);
		}
	}
	
	/**
	 * Unlock a certain achievement
	 * @param aAchievementId The achievement id you want to unlock
	 */
	public void unlockAchievement(String aAchievementId){
		// Ignored when not signed in; the unlock is not queued for later.
		if(isSignedIn()){
			Games.Achievements.unlock(mGoogleApiClient, aAchievementId);
		}
	}
	
	public void unlockIncrementalAchievement(String aAchievementId, int aIncrementValue){
		if(isSignedIn()){
			// Adds aIncrementValue to the current progress instead of setting it.
			Games.Achievements.increment(mGoogleApiClient, aAchievementId, aIncrementValue);
		}
	}
	
	/**
	 * Display achievement list
	 */
	public void displayAchievements(){
		if(!isSignedIn()){
			// Only starts sign-in. The achievement list is not opened afterwards; the listener
			// gets RC_DISPLAY_ACHIEVEMENTS and can call this method again.
			signIn(RC_DISPLAY_ACHIEVEMENTS);
		}else{
			((Activity) mContext).startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_DISPLAY_ACHIEVEMENTS);
		}
	}
	
	/**
	 * Set Leaderboard score
	 * @param aLeaderboardId The leaderboard id id you want to set the score
	 * @param aScore The score that you want to set to $leaderboard_id
	 */
	public void setLeaderboard(String aLeaderboardId, int aScore){
		if(isSignedIn()){
			Games.Leaderboards.submitScore(mGoogleApiClient, aLeaderboardId, aScore);
		}
	}
	
	/**
	 * Display leaderboard list
	 */
	public void displayLeaderboards(String aLeaderboardId){
		if(!isSignedIn()){
			// Same as displayAchievements: only sign-in runs, and RC_DISPLAY_LEADERBOARDS is
			// reported to the listener.
			signIn(RC_DISPLAY_LEADERBOARDS);
		}else{
			((Activity) mContext).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, aLeaderboardId), RC_DISPLAY_LEADERBOARDS);
		}
	}
	
	/**
	 * Receiving onActivityResult Message; only RC_SIGN_IN results are handled
	 * @param aRequestCode
	 * @param aResultCode
	 * @param aIntent
	 */
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		// Results for RC_DISPLAY_ACHIEVEMENTS and RC_DISPLAY_LEADERBOARDS are ignored.
		if(aRequestCode == RC_SIGN_IN){
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if(aResultCode == Activity.RESULT_OK){
				// The resolution succeeded, so reconnect; success is reported through onConnected.
				mGoogleApiClient.connect();
			}else{
				if(mListener != null){
					// Failed to sign in to google play!..Return immediately
		            mListener.onSignedIn(TError.KErrGeneral, mRequestCode, "Failed to sign in, Please try again");
				}
			}
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		NLog.d(KTag, "onConnectionFailed :: error code: " + result.getErrorCode());
		NLog.d(KTag, "onConnectionFailed :: error message: " + result.getErrorMessage());
		
		// A failure with a resolution always returns here. The mResolvingConnectionFailure and
		// mSignInClicked checks below run only for failures without one.
		if(result.hasResolution()){
			NLog.d(KTag, "onConnectionFailed :: hasResolution");
			try{
				// The outcome comes back through onActivityResult with RC_SIGN_IN.
				result.startResolutionForResult((Activity) mContext, RC_SIGN_IN);
			}catch(IntentSender.SendIntentException ex){
				// The listener is not called on this path, so the caller gets no sign-in result.
				NLog.d(KTag, "onConnectionFailed :: startResolutionForResult :: Intent Exception");
				ex.printStackTrace();
			}
			return;
		}
		
	    // Check if in the midst of resolving a connection failure
	    if (mResolvingConnectionFailure) {
	      NLog.d(KTag, "onConnectionFailed :: Already resolving");
	      return;
	    }
	    
	    // if the sign-in button was clicked, launch the sign-in flow
	    if (mSignInClicked) {
	      mSignInClicked = false;
	      // Set before starting the flow so repeated failures do not open a second one.
	      mResolvingConnectionFailure = true;
	      
	      NLog.d(KTag, "onConnectionFailed :: launch the sign-in flow");
	      // Attempt to resolve the connection failure using BaseGameUtils.
	      if (!BaseGameUtils.resolveConnectionFailure((Activity) mContext,
	    		  mGoogleApiClient, result,
	              RC_SIGN_IN, "There was an issue with sign in, please try again later.")) {
	    	// Since the error could not be resolved,
	  		// it's best to consider the user 'signed out' and let them try again.
	          NLog.d(KTag, "onConnectionFailed :: resolveConnectionFailure() called");
	        // Cleared so the next signIn can try to resolve again.
	        mResolvingConnectionFailure = false;
	      }
	    }
	}

	@Override
	public void onConnected(Bundle aBundle) {
		NLog.d(KTag, "onConnected()");
				
		if(mListener != null){
			mListener.onSignedIn(TError.KErrNone, mRequestCode, "");
		}
	}

	@Override
	public void onConnectionSuspended(int aCause) {
		NLog.d(KTag, "onConnectionSuspended()");
		// Reconnects right away on every suspension.
		mGoogleApiClient.connect();
	}

	public static interface CheckGPGSPlayerStatsCallback{
		public void onResult(MgPlayerStats aStats);
	}

	public void checkPlayerStats(final CheckGPGSPlayerStatsCallback listener){
		NLog.d(KTag, "checkPlayerStats() Called");

		if (!isSignedIn()){
			NLog.d(KTag, "Player haven't logged google play yet. Immediately return null stats");
			// When not signed in, the callback runs synchronously on the caller's thread;
			// otherwise it runs later. The callback must accept null.
			listener.onResult(null);
			return;
		}

		// false allows cached stats instead of forcing a server reload.
		PendingResult<Stats.LoadPlayerStatsResult> result = Games.Stats.loadPlayerStats(mGoogleApiClient, false);

		result.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
			@Override
			public void onResult(Stats.LoadPlayerStatsResult result) {
				NLog.d(KTag, "checkPlayerStats()onResult");
				Status status = result.getStatus();
				if (status.isSuccess()) {
					PlayerStats stats = result.getPlayerStats();
					if (stats != null) {
						NLog.d(KTag, "Player stats loaded");
						// These threshold checks only log and do not change what the callback
						// receives.
						if (stats.getDaysSinceLastPlayed() > 7) {
							NLog.d(KTag, "It's been longer than a week");
						}
						if (stats.getNumberOfSessions() > 1000) {
							NLog.d(KTag, "Veteran player");
						}
						if (stats.getChurnProbability() == 1) {
							NLog.d(KTag, "Player is at high risk of churn");
						}
					}

					// null when the load succeeded but returned no stats.
					listener.onResult(stats != null ? new MgPlayerStats(stats) : null);

				}else{
					NLog.d(KTag, "Failed to fetch Stats Data status: " + status.getStatusMessage());
					listener.onResult(null);
				}
			}
		});
	}

}
