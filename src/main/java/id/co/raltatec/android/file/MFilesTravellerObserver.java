/*
 * Receives a traveller's events: onStart first, then byte chunks and separators from each file,
 * then onFinish.
 */
package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

public interface MFilesTravellerObserver {
	
	void onStart(JFilesTraveller aTraveller);
	
	/**
	 * Only the first aLength bytes of aContent are valid, and the buffer may be reused between
	 * calls.
	 */
	void onTravelling(JFilesTraveller aTraveller, int aFileIndex, byte[] aContent, int aLength);
	
	void onFinish(JFilesTraveller aTraveller, TError aError);
}
