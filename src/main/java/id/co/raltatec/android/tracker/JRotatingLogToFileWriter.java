package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;
import id.co.raltatec.android.tracker.model.SMgLogEvent;

/**
 * JLogToFileWriter that rotates its file through an IFileRotator once the file has reached the
 * page-break size.
 */
public class JRotatingLogToFileWriter extends JLogToFileWriter
{
	private static final String KTag = "JRotatingLogToFileWriter";

	private final long mPageBreakSize;
	private final IFileRotator mRotator;
	private boolean mRotated = false;

	/**
	 * Public constructor
	 */
	public JRotatingLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator)
	{
		super(aContext, aFilename, aFormatter);
		mPageBreakSize = aPageBreakSize;
		mRotator = aRotator;
	}

	/**
	 * Writes the event (an SMgLogEvent through its own overload), then rotates the file if it has
	 * reached the page-break size. isRotated() tells whether this write rotated it.
	 */
	@Override
	protected void writeToFile(SLogEvent aEvent)
	{
		if (aEvent instanceof SMgLogEvent)
			super.writeToFile((SMgLogEvent) aEvent);
		else
			super.writeToFile(aEvent);

		mRotated = false;
		if (NFileUtils.GetFileSize(mContext, mFilename) >= mPageBreakSize)
		{
			NLog.d(KTag, "writeToFile - page break reached, rotating: " + mFilename);
			mRotated = (mRotator.rotate(mFilename) == TError.KErrNone);
		}
	}

	/**
	 * Goes through writeToFile(SLogEvent), so a subclass that overrides that overload (JRaltatecTracker
	 * queues the write and sends on rotation) handles these events the same way.
	 */
	@Override
	protected void writeToFile(SMgLogEvent aEvent)
	{
		writeToFile((SLogEvent) aEvent);
	}

	/**
	 * True if the last write rotated the file.
	 */
	public boolean isRotated()
	{
		return mRotated;
	}

	/**
	 * Rotates the file whatever its size.
	 */
	public void forceRotate()
	{
		NLog.d(KTag, "forceRotate: " + mFilename);
		mRotator.rotate(mFilename);
	}
}
