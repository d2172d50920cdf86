package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class implements a file rotation that increase rotation index
 * from 1 until max supported
 *
 */
public class JSequentialFileRotator implements IFileRotator {

	/** Class tag */
	private static final String	KTag	 	= "JSequentialFileRotator";

	/** For mutex */
	private static Lock			mRotateMutex = new ReentrantLock();

	/** Context used to access internal storage */
	protected Context			mContext;

	/** Max rotation */
	private int					mMaxRotation;

	/**
	 * Indices at or above aMaxRotation are deleted before shifting. With 3, files .1 to .5 become:
	 * .3 to .5 deleted, then .1 and .2 moved to .2 and .3, then the base file to .1.
	 */
	public JSequentialFileRotator(Context aContext, int aMaxRotation) {
		mContext = aContext;
		mMaxRotation = aMaxRotation;
	}

	@Override
	public TError rotate(String aBaseFilename) {
		// Nothing is rotated unless the base file exists.
		if(!NFileUtils.IsExist(mContext, aBaseFilename))
			return TError.KErrNotFound;

		// Because we search using regex, so we have to replace it into something more 'friendly'
		//
		String replacedDot = aBaseFilename.replaceAll("[\\.]", "[\\\\.]");
		NLog.d(KTag, "rotate - replacedDot: " + replacedDot);

		// Lock mutex
		//
		mRotateMutex.lock();

		// The lock is static, so it serialises rotations across all instances of this class.
		NLog.d(KTag, "rotate - lock acquired");

		// Search rotated files using regex
		//
		File[] files = NFileUtils.FilterFiles(mContext, replacedDot + "[\\.][0-9]+", FileSorter.BasedOnRotationIndex(FileSorter.KDirectionDesc));

		// Files are ordered highest rotation index first.
		String[] filenames = new String[files.length];

		for(int i = 0; i < filenames.length; i++)
			filenames[i] = files[i].getName();

		NLog.d(KTag, "Rearrange indexes");

		// While rearrange the index, if found any mismatch, rename it so we can rotate whole files
		// smoothly
		//
		for(int i = filenames.length - 1; i >= 0; i--) {
			// Renumbers the files so the list holds n down to 1 with no gaps. The lowest index goes
			// first, so each target name is already free.
			String toName = aBaseFilename + "." + (filenames.length - i);

			if(!filenames[i].equals(toName)) {
				NLog.d(KTag, "renaming from " + filenames[i] + " to: " + toName + "...");

				NFileUtils.RenameFileInInternalStorage(mContext, filenames[i], toName);

				// Change also the value in array
				//
				filenames[i] = toName;
			}
		}

		// Now remove all files which has index that higher than MaxRotation
		//
		for(int i = 0; i < filenames.length; i++) {
			// Parsed from the renamed names, so every index is between 1 and n.
			int index = Integer.parseInt(filenames[i].substring(filenames[i].lastIndexOf('.') + 1));

			if(index >= mMaxRotation) {
				// Delete file
				//
				NFileUtils.DeleteFromInternalStorage(mContext, filenames[i]);

				// Need to delete entry too
				//
				filenames[i] = null;
			}
		}

		// Ready for additional rotation
		//
		NLog.d(KTag, "Start rotating");

		// Entries run from the highest index down, so each rename to index + 1 targets a name
		// already vacated or deleted.
		for(String filename : filenames) {
			// Check for null entry
			//
			if(filename == null) continue;

			// Extract the rotation index
			//
			int index = Integer.parseInt(filename.substring(filename.lastIndexOf('.') + 1));

			// Prepare to write to
			//
			String toName = aBaseFilename + "." + (index + 1);

			NLog.d(KTag, "renaming from " + filename + " to: " + toName + "...");

			NFileUtils.RenameFileInInternalStorage(mContext, filename, toName);
		}

		// Now rotate base file
		//
		NFileUtils.RenameFileInInternalStorage(mContext, aBaseFilename, aBaseFilename + ".1");

		// Unlock mutex
		//
		mRotateMutex.unlock();

		NLog.d(KTag, "rotate - lock released");

		return TError.KErrNone;
	}

}
