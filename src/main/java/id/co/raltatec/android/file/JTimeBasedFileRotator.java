package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Time based file rotation
 *
 */
public class JTimeBasedFileRotator implements IFileRotator {

	/** Class tag */
	private static final String	KTag			= "JTimeBasedFileRotator";

	/** For synchronization */
	private static Lock			mRotateMutex	= new ReentrantLock();

	/** Context */
	protected Context			mContext;

	/** Max rotation */
	private int					mMaxRotation;

	/**
	 * aMaxRotation is how many rotated files are kept, including the one created by this call.
	 */
	public JTimeBasedFileRotator(Context aContext, int aMaxRotation) {
		mContext = aContext;
		mMaxRotation = aMaxRotation;
	}

	@Override
	public TError rotate(String aBaseFilename) {
		if(!NFileUtils.IsExist(mContext, aBaseFilename))
			return TError.KErrNotFound;

		// Because we search using regex, so we have to replace it into something more 'friendly'
		//
		String replacedDot = aBaseFilename.replaceAll("[\\.]", "[\\\\.]");
		NLog.d(KTag, "rotate - replacedDot: " + replacedDot);

		// Lock mutex
		//
		mRotateMutex.lock();

		// The lock is static, shared by every instance of this class.
		NLog.d(KTag, "rotate - lock acquired");

		// Rotate file
		//
		NFileUtils.RenameFileInInternalStorage(mContext, aBaseFilename, aBaseFilename + "." + NDateTimeUtils.GetCurrentDateTime());

		// Search other rotated files using regex
		//
		File[] files = NFileUtils.FilterFiles(mContext, replacedDot + "[\\.][0-9]+", FileSorter.BasedOnLastModifiedTime(FileSorter.KDirectionAsc));

		// Delete all oldest files from current rotation index into mMaxRotation
		//
		if(files.length > mMaxRotation) {
			// Loop from 0 into (files.length - mMaxRotation - 1)
			//
			for(int i = 0; i < files.length - mMaxRotation; i++) {
				// Files are ordered oldest modification first, so the first (length - max) files
				// are the oldest. With 7 files and max 5, indices 0 and 1 are deleted.
				NFileUtils.DeleteFromInternalStorage(mContext, files[i].getName());
			}
		}

		// Unlock mutex
		//
		mRotateMutex.unlock();

		NLog.d(KTag, "rotate - lock released");

		return TError.KErrNone;
	}
}
