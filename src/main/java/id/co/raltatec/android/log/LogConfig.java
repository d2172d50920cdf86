/*
 * Supplies this logging package's debug flag, read as a boolean manifest entry through
 * ManifestReader and held in one shared instance.
 */
package id.co.raltatec.android.log;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;

public final class LogConfig extends ManifestReader {
	
	private static final String PACKAGE_NAME = "id.co.raltatec.android.log";
	
	private static final String DEBUG_STATE                   = "is_debug";
	
	private static LogConfig    sInstance             = null;
		
	private Context    mContext;
	/**
	 * Null means the flag has not been read yet.
	 */
	private Boolean    mDebugState            = null;

	private LogConfig(Context aContext) {
		mContext = aContext;	
	}
	
	/**
	 * The first call creates the instance; every call then stores its context, which only affects
	 * the flag until it is first read.
	 */
	public static LogConfig getInstance(Context aContext) {
		if(sInstance == null) {
			sInstance = new LogConfig(aContext);
		}
		sInstance.mContext = aContext;
		return sInstance;
	}
	
	public boolean getDebugState() {
		// Read once from manifest key "id.co.raltatec.android.log.is_debug", then kept for the
		// process lifetime.
		if(mDebugState == null) {
			mDebugState = getBoolean(mContext, PACKAGE_NAME + "." + DEBUG_STATE);
		}
		return mDebugState;
	}
	
}//class
