package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;

/**
 * This class is responsible to read a bunch of files and output its
 * content into a single stream.
 *
 */
public class JFilesTraveller {

	/** Class tag for logging */
	private static final String	KTag			= "JFilesTraveller";

	/** By default, stream buffer size value is 512 */
	private final int			KStreamBufSize	= 512;

	/** Context which will be used by AsyncFileReaderTask to read file */
	private Context				iContext;

	/** Available filenames */
	private String[]			iFilenames;

	/** Event will be delivered to this object */
	private MFilesTravellerObserver	iObserver;

	/** Index of currently processed file */
	private int					iProcessedIndex	= 0;

	/** The separator of each files */
	private String				iSeparator;

	/**
	 * Async file reader observer
	 */
	private final MAsyncFileReaderObserver iFileReaderObserver = new MAsyncFileReaderObserver() {

		// The separator is emitted before every file except the first, giving file0, sep, file1,
		// sep, file2.
		@Override
		public void onStart(JAsyncFileReaderTask aTask) {
			NLog.d(KTag, "We are starting!");

			// Notify observer
			//
			if(iObserver != null && iProcessedIndex > 0) {

				// Only if we've supplied the separator
				//
				if(iSeparator != null && iSeparator.length() > 0) {
					iObserver.onTravelling(JFilesTraveller.this, iProcessedIndex, iSeparator.getBytes(), iSeparator.getBytes().length);
				}

			}
		}

		@Override
		public void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength) {
			NLog.d(KTag, "onReading - aLength: " + aLength);

			// Notify the observer
			//
			if(iObserver != null) {
				iObserver.onTravelling(JFilesTraveller.this, iProcessedIndex, aContent, aLength);
			}

			NLog.d(KTag, "onReading: " + new String(aContent, 0, aLength));
		}

		@Override
		public void onFinish(JAsyncFileReaderTask aTask, TError aError) {
			// An error on a single file is not passed on. The next file is still read, and the
			// final result is KErrNone.
			NLog.d(KTag, "We are done with error: " + aError.toString());

			// Check file index
			//
			if(iProcessedIndex < iFilenames.length - 1) {
				// Not reach end of file yet, so we can proceed
				//
				JFilesTraveller.this.execute(++iProcessedIndex, KStreamBufSize);

			}else {
				// Now, since all done, we can dispatch signal to the observer
				//
				if(iObserver != null)
					iObserver.onFinish(JFilesTraveller.this, TError.KErrNone);
			}
		}

	};

	/**
	 * Constructor
	 *
	 * @param aContext used to read file. This value should not be <code>null</code>
	 * @param aObserver will be used to receive event sent by this class.
	 * 		The observer will be used to deliver event from AsyncFileReaderTask
	 * @param aFilenames list of files to be read. This value should not be <code>null</code>
	 * @param aSeparator the separator of each files the caller wanted to insert
	 */
	public JFilesTraveller(Context aContext, MFilesTravellerObserver aObserver, String[] aFilenames, String aSeparator) {
		iContext = aContext;
		iObserver = aObserver;
		iFilenames = aFilenames;
		iSeparator = aSeparator;
	}

	/**
	 * Constructor
	 *
	 * @param aContext used to read file files. This value should not be <code>null</code>
	 * @param aObserver will be used to receive event sent by this class.
	 * 		The observer will be used to deliver event from AsyncFileReaderTask
	 * @param aRegex filter files with this regex
	 * @param aSeparator the separator of each files the caller wanted to insert
	 */
	public JFilesTraveller(Context aContext, MFilesTravellerObserver aObserver, String aRegex, String aSeparator) {
		iContext = aContext;
		iObserver = aObserver;
		// Reads every internal-storage file whose name matches aRegex. A null list makes execute()
		// report KErrArgument.
		iFilenames = getListOfFilenames(NFileUtils.FilterFiles(aContext, aRegex, null));
		iSeparator = aSeparator;
	}

	/**
	 * Return array of string filenames base on the supplied array of File
	 *
	 * @param aFileList array of File instance
	 *
	 * @return an array of string filenames
	 */
	private static String[] getListOfFilenames(File[] aFileList) {
		// A null list stays null, and execute() turns it into KErrArgument.
		if(aFileList == null) return null;

		String[] fileList = new String[aFileList.length];

		// Loop through the array
		//
		for(int i = 0; i < fileList.length; i++) {
			// Store the filename
			//
			fileList[i] = aFileList[i].getName();

			NLog.d(KTag, "getListOfFilenames - file: " + fileList[i]);
		}

		return fileList;
	}

	/**
	 * Execute travelling used current settings
	 */
	public void execute() {
		// Before process, check if there is any observer
		//
		if(iObserver != null)
			iObserver.onStart(JFilesTraveller.this);

		// Check valid filenames
		//
		if(iFilenames == null || iFilenames.length == 0) {
			// onStart has already fired, so the observer sees onStart followed by onFinish with
			// KErrArgument.
			if(iObserver != null)
				iObserver.onFinish(this, TError.KErrArgument);

			return;
		}

		// Reset index, and reset read
		//
		iProcessedIndex = 0;
		// Resetting the index lets execute() be called again to re-read the whole list.
		execute(iProcessedIndex, KStreamBufSize);
	}

	/**
	 * Execute travelling
	 *
	 * @param aIndex file index which will be read
	 * @param aStreamBufSize stream buffer size for read function
	 */
	private void execute(int aIndex, int aStreamBufSize) {
		// Check index
		//
		if(aIndex >= iFilenames.length && iObserver != null) {
			// Notify observer
			//
			iObserver.onFinish(this, TError.KErrNotFound);

			return;
		}

		// Reading file
		//
		JAsyncFileReaderTask task = new JAsyncFileReaderTask(iContext, iFileReaderObserver, iFilenames[aIndex], aStreamBufSize);

		// Each file gets its own task, because an AsyncTask instance can only be executed once.
		task.execute();
	}
}
