/*
 * Stores a LINE access token in one private SharedPreferences file, reached through one shared
 * instance. getInstance builds the instance on the first call and rebinds it to the given Context
 * on every call, so save, load and clear only work after a getInstance call that was given a
 * Context. Clearing writes an empty string rather than removing the key.
 */
package id.co.raltatec.android.social.line;

import android.content.Context;
import android.content.SharedPreferences;

public class JLineSharedPreferencesManager{

	// VARIABLES
	private static JLineSharedPreferencesManager mInstance = null;
	private Context mContext = null;
	private SharedPreferences mSharedPrefs = null;


	//CONSTANTS
	private static final String KName 			= "id.co.raltatec.android.social.line.shared_prefs";
	private static final String KAccessToken 	= "id.co.raltatec.android.social.line.access_token";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private JLineSharedPreferencesManager() {

	}
	
	/**
	 * Runs on every getInstance call, so the Context of the latest caller replaces the earlier
	 * one.
	 */
	private void initL( final Context aContext ){
		if ( aContext == null ){
			throw new NullPointerException("Context is not ready.");
		}
		
		mContext		= aContext;
		mSharedPrefs 	= mContext.getSharedPreferences( KName, Context.MODE_PRIVATE );
	}
	
	public Context getContext(){
		return mContext;
	}
	
    /**
     * Returns null for a null Context. If initL throws, the shared instance is reset to null, so
     * the next call builds a fresh one.
     */
    public static JLineSharedPreferencesManager getInstance( final Context aContext ) {
    	if ( aContext == null ){
    		return null;
    	}
    	
    	if ( mInstance == null ) {
    		mInstance = new JLineSharedPreferencesManager();
    		try{
    			mInstance.initL( aContext );
    		}catch( Exception e ){
    			mInstance = null;
    		}
    	}else{
    		try{
    			mInstance.initL( aContext );
    		}catch( Exception e ){
    			mInstance = null;
    		}
    	}
    	
        return mInstance;
    }
    
	public void saveAccessToken( final String aAccessToken ){
		final SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString( KAccessToken, aAccessToken );
		// apply saves to disk in the background, but loadAccessToken sees the new value at once.
		editor.apply();
	}
	
	/**
	 * Gives "" when no token was saved or after clearAccessToken. It gives null only if the read
	 * throws.
	 */
	public String loadAccessToken(){
		try{
			return mSharedPrefs.getString( KAccessToken, "" );
		}catch( Exception e ){
			return null;
		}
	}
	
	public void clearAccessToken(){
		saveAccessToken("");
	}
}
