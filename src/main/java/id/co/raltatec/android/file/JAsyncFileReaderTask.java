package id.co.raltatec.android.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Asynchronous file reader
 *
 */
public class JAsyncFileReaderTask extends AsyncTask<Void, Double, TError> {

	/** Logging tag */
	private static final String	KTag	= "JAsyncFileReaderTask";

	/** Will be used to read file contents */
	private final Context			 	iContext;

	/** Will be used to deliver event */
	private final MAsyncFileReaderObserver	iObserver;

	/** Filename */
	private final String 				iFilename;

	/** Stream buffer size */
	private final int					iStreamBufSize;

	/**
	 * Constructor
	 *
	 * @param aContext used to read file contents
	 * @param aObserver which will be responsible to receive
	 * 		event sent by this class. This parameter may be
	 * 		<code>null</code>
	 * @param aFilename requested file
	 * @param aStreamBufSize read buffer size
	 */
	public JAsyncFileReaderTask(Context aContext, MAsyncFileReaderObserver aObserver, String aFilename, int aStreamBufSize) {
		iContext = aContext;
		iObserver = aObserver;
		iFilename = aFilename;
		iStreamBufSize = aStreamBufSize;
	}
	
	@Override
	protected void onPreExecute() {
		NLog.d(KTag, "onPreExecute - start");

		// Notify observer that we will start now
		//
		if(iObserver != null) {
			NLog.d(KTag, "onPreExecute - propagating to observer");
			
			iObserver.onStart(JAsyncFileReaderTask.this);
		}

		NLog.d(KTag, "onPreExecute - exit");
	}

	@Override
	protected TError doInBackground(Void... params) {
		NLog.d(KTag, "doInBackground - start");
		
		// First thing first, check if it already cancelled
		//
		if(isCancelled()) {

			// A task cancelled before it starts returns KErrCancel without opening the file.
			return handleBelowGingerbreadCancel();
		}

		// First, check the filename parameter
		//
		NLog.d(KTag, "doInBackground - check if file name parameter is null");
		
		// A null or empty name is rejected with KErrArgument before any file is opened.
		if(iFilename == null)
			return TError.KErrArgument;

		NLog.d(KTag, "doInBackground - check the length of file name parameter: " + iFilename.length());
		
		if(iFilename.length() == 0)
			return TError.KErrArgument;

		// Initialize
		//
		FileInputStream fis = null;
		TError err = TError.KErrNone;

		// Now run main procedure
		//
		try {
			// Open file
			//
			NLog.d(KTag, "doInBackground - opening file: " + iFilename);
			
			// The name is resolved inside the app's private files directory, not as a path.
			fis = iContext.openFileInput(iFilename);

			// Prepare reading buffer
			//
			NLog.d(KTag, "doInBackground - creating stream buffer with size: " + iStreamBufSize);
			
			// The buffer is reused for every read. With a size of 0, each read returns 0, so the
			// loop ends only on cancel.
			byte[] buffer = new byte[iStreamBufSize];
			int readCount = 0; // Single read

			// Read from stream
			//
			NLog.d(KTag, "doInBackground - streaming...");
			
			do {
				// Check for interrupt flag
				//
				if(isCancelled()) {
					err = TError.KErrCancel;
					break;
				}

				// Cleanup buffer
				//
				stdc.memset(buffer, 0, buffer.length);
				
				// Now read something from it
				//
				readCount = fis.read(buffer, 0, buffer.length);
				
				// -1 means end of stream. A read may fill less than the buffer, so observers must
				// use readCount and not buffer.length.
				if(readCount == -1) {
					
					NLog.d(KTag, "doInBackground - end of streaming");
					
					break;
				}

				// Here, time to deliver the event to the observer
				//
				if(iObserver != null) {
					
					// Runs on the background thread. The buffer is cleared and refilled on the
					// next pass, so observers must copy what they keep.
					iObserver.onReading(JAsyncFileReaderTask.this, buffer, readCount);
				}

				// Finally, before reading again, check the cancel flag
				//
				if(isCancelled()) {
					err = TError.KErrCancel;
					break;
				}

				// And repeat again
				//

			} while(true);

		}catch(FileNotFoundException fne) {
			err = TError.KErrNotFound;
			
			NLog.d(KTag, "doInBackground - FileNotFoundException raised with message: " + fne.getMessage());
			
		}catch(IOException ioe) {
			// Every read failure other than a missing file maps to KErrBadHandle.
			err = TError.KErrBadHandle;
			
			NLog.d(KTag, "doInBackground - IOException raised with message: " + ioe.getMessage());
			
		}finally {
			try {
				if(fis != null)
					fis.close();
				
			}catch(Exception e) {
				// A close failure only replaces a successful result
				//
				if(err == TError.KErrNone)
					err = TError.KErrBadDescriptor;
			}
		}

		// Cancellation goes through handleBelowGingerbreadCancel so older platforms still reach
		// onCancelled.
		if(err == TError.KErrCancel)
			return handleBelowGingerbreadCancel();

		if(err != TError.KErrNone)
			return err;
		
		NLog.d(KTag, "doInBackground - exit");
		
		return err;
	}
	
	@Override
	public void onPostExecute(TError aError) {
		// Calling super
		//
		super.onPostExecute(aError);
		
		NLog.d(KTag, "onPostExecute - called");
		
		// Now propagate to caller
		//
		if(iObserver != null) {
			
			NLog.d(KTag, "onPostExecute - propagating error to observer: " + aError.toString());
			
			iObserver.onFinish(JAsyncFileReaderTask.this, aError);
		}
	}
	
	@Override
	protected void onCancelled(TError aError) {
		NLog.d(KTag, "onCancelled - called");
		
		// Always reports KErrCancel, whatever value it is given.
		if(iObserver != null)
			iObserver.onFinish(JAsyncFileReaderTask.this, TError.KErrCancel);
	}
	
	/**
	 * On SDK_INT 10 or lower, onCancelled is called directly from here, so it runs on the
	 * background thread.
	 */
	protected final TError handleBelowGingerbreadCancel() {
		NLog.d(KTag, "handleBelowGingerbreadCancel - start");
	
		// Gingerbread deprecate effect - Cancellation process at android version below Gingerbread
		// API level below 10 (GingerBread) nobody call onCancelled, so we have to call it manually
		//
		if(Build.VERSION.SDK_INT <= 10)
			onCancelled(TError.KErrCancel);
	
		NLog.d(KTag, "handleBelowGingerbreadCancel - exit");
		
		return TError.KErrCancel;
	}
}
