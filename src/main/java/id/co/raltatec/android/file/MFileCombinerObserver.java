package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Receives the combined content once JFileCombiner has read every file.
 */
public interface MFileCombinerObserver {

	void onComplete(JFileCombiner aCombiner, TError aError, byte[] aBytes);
}
