package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Observer which will receive event from JAsyncFileReaderTask class
 *
 */
public interface MAsyncFileReaderObserver {

	/**
	 * Called at the start of execution
	 *
	 * @param aTask instance
	 */
	void onStart(JAsyncFileReaderTask aTask);

	/**
	 * Called when there is available bytes
	 *
	 * @param aTask instance
	 * @param aContent byte bunch
	 * @param aLength how much it is read
	 */
	void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength);

	/**
	 * Called when finished
	 *
	 * @param aTask instance
	 * @param aError indicate if there were any error during process
	 */
	void onFinish(JAsyncFileReaderTask aTask, TError aError);
}
