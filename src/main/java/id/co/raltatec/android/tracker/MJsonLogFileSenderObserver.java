package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.TError;

/**
 * Receives the result of one JJsonLogFileSender send.
 */
public interface MJsonLogFileSenderObserver
{
	public void onComplete(JJsonLogFileSender aSender, TError aError);
}
