/*
 * Persists the Facebook access token in a private SharedPreferences file through one lazily
 * created instance. getInstance has to succeed before any save or load, because the preferences
 * handle is only set there. It returns null for a null context, or when binding fails. Writes go
 * through apply, so they finish in the background. Reads default to an empty string.
 */
package id.co.raltatec.android.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton. The context it holds is replaced on every getInstance call, so
 * getContext returns the application context of the most recent one passed in.
 */
public class JFbSharedPreferencesManager {
	private static JFbSharedPreferencesManager mInstance =null;
	private Context mContext = null;
	private SharedPreferences mSharedPrefs=null;
		
    private static final String KName = "id.co.raltatec.android.social.facebook.shared_prefs";
    private static final String KAccessToken = "id.co.raltatec.android.social.facebook.access_token";
    private static final String KRealName = "id.co.raltatec.android.social.facebook.real_name";
	
	private JFbSharedPreferencesManager() {
	}
	
	private void initL(Context aContext) 	 {
		if (aContext == null) {
			throw new NullPointerException ("Context is not ready.");
		}
		mContext = aContext.getApplicationContext();
		mSharedPrefs = mContext.getSharedPreferences(KName,Context.MODE_PRIVATE);
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public static JFbSharedPreferencesManager getInstance(Context aContext) {
		if (aContext == null) {
			return null;
		}
		
		if (mInstance == null) {
			mInstance = new JFbSharedPreferencesManager();
			try {
				mInstance.initL(aContext);
			} catch (Exception e) {
				// A failed bind also discards the shared instance, so the next successful call
				// builds a fresh one.
				mInstance = null;
				return mInstance;
			}		
			return mInstance;
		}
		
		try {
			mInstance.initL(aContext);
		} catch (Exception e) {
			mInstance = null;
			return mInstance;
		}
		return mInstance;
	}
	
	public void saveAccessToken(String aAccessToken){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(KAccessToken, aAccessToken);
		editor.apply();
		return;
	}
	
	public String loadAccessToken(){
		try {
			// Returns "" when nothing was ever saved. It returns null only if the read itself
			// throws.
			return mSharedPrefs.getString(KAccessToken, "");
		}
		catch (Exception ex){
			return null;
		}
	}
	
	/**
	 * Writes "" instead of removing the key, so after clearing, loadAccessToken returns the same
	 * "" as for a token never saved.
	 */
	public void clearAccessToken(){
		saveAccessToken("");
	}
}
