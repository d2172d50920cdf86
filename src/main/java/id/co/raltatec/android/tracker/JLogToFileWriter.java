package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.log.ILogWriter;
import id.co.raltatec.android.tracker.model.SLogEvent;
import id.co.raltatec.android.tracker.model.SMgLogEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * ILogWriter implementation that appends formatted log events to a file.
 * 
 * @param aContext
 *            context of the main thread or activity
 * @param aFilename
 *            base file name
 * @param aFormatter
 *            formatter for the log message
 * 
 */
public class JLogToFileWriter implements ILogWriter
{
	private static final String KTag = "JLogToFileWriter";

	/**
	 * Static: one permit is shared by every writer instance, including subclasses.
	 */
	private static Semaphore mWriteMutex = new Semaphore(1);
	private ILogFormatter mFormatter;

	protected String mFilename;
	protected Context mContext;

	/**
	 * Public constructor
	 */
	public JLogToFileWriter(Context aContext, String aFilename, ILogFormatter aFormatter)
	{
		mContext = aContext;
		mFilename = aFilename;
		mFormatter = aFormatter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void log(String aEvent)
	{
		// A null or empty event name is dropped silently.
		if (aEvent == null)
			return;

		if (aEvent.length() == 0)
			return;

		SLogEvent event = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent);
		writeToFile(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void log(String aEvent, double aValue)
	{
		if (aEvent == null)
			return;

		if (aEvent.length() == 0)
			return;

		SLogEvent event = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue);
		writeToFile(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void log(String aEvent, Map<String, String> aParams)
	{
		if (aEvent == null)
			return;

		if (aEvent.length() == 0)
			return;

		// Null or empty params fall back to the overload without params.
		if (aParams == null)
		{
			log(aEvent);
			return;
		}
		if (aParams.size() == 0)
		{
			log(aEvent);
			return;
		}

		SLogEvent event = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aParams);
		writeToFile(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void log(String aEvent, double aValue, Map<String, String> aParams)
	{
		if (aEvent == null)
			return;

		if (aEvent.length() == 0)
			return;

		if (aParams == null)
		{
			log(aEvent, aValue);
			return;
		}
		if (aParams.size() == 0)
		{
			log(aEvent, aValue);
			return;
		}

		SLogEvent event = new SLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue, aParams);
		writeToFile(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void log(String aEvent, double aValue, Map<String, Object> aParams, Map<String, Object> aUser, List<Map<String, Object>> aItems)
	{
		if (aEvent == null)
			return;

		if (aEvent.length() == 0)
			return;

		// Only the event name is checked here; the maps and list are passed on as given, including
		// null or empty.
		SMgLogEvent event = new SMgLogEvent(NDateTimeUtils.GetCurrentDateTime(), aEvent, aValue, aParams, aUser, aItems);
		writeToFile(event);
	}

	/**
	 * Flush all log created by this instance of from target file
	 * 
	 */
	public void flush()
	{
		// Deletes only the file named mFilename.
		mWriteMutex.acquireUninterruptibly();

		NLog.d(KTag, "flush - deleting: " + mFilename);
		NFileUtils.DeleteFromInternalStorage(mContext, mFilename);

		mWriteMutex.release();
	}

	/**
	 * Write a log event to file
	 * 
	 */
	protected void writeToFile(SLogEvent aEvent)
	{
		try
		{
			String text = "";

			mWriteMutex.acquireUninterruptibly();
			NLog.d(KTag, "writeToFile - lock acquired");

			// A separator is written only when the file already has content, so events are joined
			// with no leading or trailing separator, e.g. {a},{b}.
			long size = NFileUtils.GetFileSize(mContext, mFilename);

			// Separator between log events
			if (size > 0)
			{
				text += mFormatter.separator();
			}

			text += mFormatter.format(aEvent);

			NLog.d(KTag, "writeToFile - text: " + text);

			NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);

			mWriteMutex.release();

			NLog.d(KTag, "writeToFile - lock released");
		}
		catch (Exception e)
		{
			// On an exception the event is only logged and is not written. Only formatting can
			// throw, and it runs while the permit is held, so the permit is given back here.
			mWriteMutex.release();
			NLog.d(KTag, "writeToFile - Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Write a log event to file
	 * 
	 */
	protected void writeToFile(SMgLogEvent aEvent)
	{
		try
		{
			// Formatted before taking the permit. A null or empty result leaves the file
			// untouched.
			String eventText = mFormatter.format(aEvent);
			if (eventText == null || eventText.isEmpty())
			{
				return;
			}

			String text = "";

			mWriteMutex.acquireUninterruptibly();
			NLog.d(KTag, "writeToFile - lock acquired");

			long size = NFileUtils.GetFileSize(mContext, mFilename);

			// Separator between log events
			if (size > 0)
			{
				text += mFormatter.separator();
			}

			text += eventText;

			NLog.d(KTag, "writeToFile - text: " + text);

			NFileUtils.SaveToInternalStorage(mContext, mFilename, text, true);

			mWriteMutex.release();

			NLog.d(KTag, "writeToFile - lock released");
		}
		catch (Exception e)
		{
			NLog.d(KTag, "writeToFile - Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
}
