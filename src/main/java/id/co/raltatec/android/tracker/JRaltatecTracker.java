/*
 * Tracker that writes log events through one worker thread and, whenever a write makes the file
 * rotate or forceSend is called, hands the rotated files to a JJsonLogFileSender. A class-wide
 * semaphore is taken before each write or send. It is given back right away when no send follows,
 * or in mHttpObserver once the sender reports. A successful send deletes the rotated files, while
 * failed sends keep them for the next attempt. The session id is set by startSession or from the
 * clock at the first send, and is cleared after a send requested with aEndSession.
 */
package id.co.raltatec.android.tracker;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.IFileRotator;
import id.co.raltatec.android.tracker.model.SLogEvent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class JRaltatecTracker extends JRotatingLogToFileWriter
{
	private final static String KTag = "JRaltatecTracker";
	public static byte SESSION_RETURNING = 0;
	public static byte SESSION_FIRST_INSTALL = 1;
	public static byte SESSION_SECOND_VISIT = 2;
	/**
	 * A single thread, so writes and forced sends run in the order they were submitted.
	 */
	ExecutorService service = Executors.newFixedThreadPool(1);

	private JJsonLogFileSender mLogSender;
	private long mSessionId;
	private boolean mEndSessionAfterSend = false;

	/**
	 * Static, so every tracker instance shares it.
	 */
	private static Semaphore mHttpMutex = new Semaphore(1);

	/**
	 * Public constructor
	 * 
	 */
	public JRaltatecTracker(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator, String aUrl, int aAppId, String aAppName,
			String aUserId, String aLocaleId)
	{
		// The application context is kept so the long-lived writer and sender do not hold an
		// activity.
		super(aContext.getApplicationContext(), aFilename, aFormatter, aPageBreakSize, aRotator);

		mLogSender = new JJsonLogFileSender(aContext.getApplicationContext(), aFilename, aUrl, aAppId, aAppName, aUserId, aLocaleId, mHttpObserver);
	}

	/**
	 * Public constructor
	 * 
	 */
	public JRaltatecTracker(Context aContext, String aFilename, ILogFormatter aFormatter, long aPageBreakSize, IFileRotator aRotator, String aUrl)
	{
		super(aContext.getApplicationContext(), aFilename, aFormatter, aPageBreakSize, aRotator);

		mLogSender = new JJsonLogFileSender(aContext.getApplicationContext(), aFilename, aUrl, mHttpObserver);
	}

	private MJsonLogFileSenderObserver mHttpObserver = new MJsonLogFileSenderObserver()
	{
		public void onComplete(JJsonLogFileSender aSender, TError aError)
		{
			NLog.d(KTag, "mHttpObserver::onComplete - error: " + aError.Number());

			// Only a successful send deletes the rotated files.
			if (aError == TError.KErrNone)
			{
				unsafeFlush();
			}

			if (mEndSessionAfterSend)
			{
				// Resetting to 0 makes the next send create a new session id.
				endSession();
				mEndSessionAfterSend = false;
			}

			// Gives back the permit taken by the write or forceSend that started this send.
			mHttpMutex.release();
			NLog.d(KTag, "Lock released");
		}
	};

	private class WriteToFileRunnable implements Runnable
	{
		private final SLogEvent mEvent;

		public WriteToFileRunnable(SLogEvent aEvent)
		{
			mEvent = aEvent;
		}

		public void run()
		{
			NLog.d(KTag, "Thread.currentThread().getId(): " + Thread.currentThread().getId());
			NLog.d(KTag, "Requesting lock");
			// Waits while a send runs. If rotation triggers a send, the permit stays held until
			// mHttpObserver releases it.
			mHttpMutex.acquireUninterruptibly();
			NLog.d(KTag, "Lock acquired");
			JRaltatecTracker.super.writeToFile(mEvent);
			// True when this write made the file rotate, which leaves a numbered file ready to
			// send.
			if (isRotated())
			{
				NLog.d(KTag, "Rotation occurs. Sending log");
				// 0 means that no session is open, so the current time becomes the session id.
				if (mSessionId == 0l)
				{
					mSessionId = System.currentTimeMillis();
				}
				mLogSender.execute(SESSION_RETURNING, mSessionId);
			}
			else
			{
				NLog.d(KTag, "Rotation does NOT occur. Not sending log");
				mHttpMutex.release();
				NLog.d(KTag, "Lock released");
			}
		}
	}

	/**
	 * Write a log event to file
	 */
	@Override
	protected synchronized void writeToFile(final SLogEvent aEvent)
	{
		// submit returns at once; an exception inside the runnable stays in the discarded Future.
		service.submit(new WriteToFileRunnable(aEvent));
	}

	/**
	 * Flush all log created by this instance of from target file
	 * 
	 */
	public void flush()
	{
		// Skipped while a write or a send holds the permit: a send's files are in use, and a
		// successful send deletes them.
		if (!mHttpMutex.tryAcquire())
			return;

		unsafeFlush();

		mHttpMutex.release();
	}

	/**
	 * Deletes only the numbered rotated files, not the base file, and takes no permit; callers
	 * must already hold it.
	 */
	private void unsafeFlush()
	{
		File[] logList = NFileUtils.FilterFiles(mContext, mFilename + "[\\.][0-9]+", null);

		for (File f : logList)
		{
			NLog.d(KTag, "unsafeFlush - deleting: " + f.getName());
			NFileUtils.DeleteFromInternalStorage(mContext, f.getName());
		}
	}

	/**
	 * The rotation and the send run on the worker thread after the writes already queued.
	 */
	public void forceSend(final byte aSessionStatus, final boolean aEndSession)
	{
		service.submit(new Runnable()
		{
			public void run()
			{
				// Waits while a send runs. Rotation runs first, then the send, both on the worker
				// thread.
				mHttpMutex.acquireUninterruptibly();
				// Set once the permit is held, so only this send's completion ends the session.
				mEndSessionAfterSend = aEndSession;
				forceRotate();
				NLog.d(KTag, "Force Send Log");
				if (mSessionId == 0l)
				{
					mSessionId = System.currentTimeMillis();
				}
				mLogSender.execute(aSessionStatus, mSessionId);
			}
		});
	}

	public void startSession()
	{
		mSessionId = System.currentTimeMillis();
	}

	private void endSession()
	{
		mSessionId = 0;
	}

	public long getCurrentSessionId()
	{
		return mSessionId;
	}

	public void setUid(String aUserId)
	{
		mLogSender.setUserId(aUserId);
	}

	/**
	 * Returns false as soon as a file matched by the base name has content. The permit is taken
	 * only if it is free and is given back on both exits, so the check never blocks.
	 */
	public boolean isLogEmpty()
	{
		boolean locked = mHttpMutex.tryAcquire();
		File[] logList = NFileUtils.FilterFiles(mContext, mFilename, null);

		for (File f : logList)
		{
			NLog.d(KTag, String.format("isLogEmpty,f.getName(): %s -- f.length() : %d", f.getName(), f.length()));

			if (f.length() > 0)

			{
				if (locked)
					mHttpMutex.release();
				return false;
			}
		}

		if (locked)
			mHttpMutex.release();
		return true;
	}

	public void setAdvertIdAndDeviceId(String aAdvertId, String aDeviceId)
	{
		mLogSender.setAdvertId(aAdvertId);
		mLogSender.setDeviceId(aDeviceId);
	}
	
	
	/**
	 * Updates the sender only when the value differs from the current one.
	 */
	public void setExtraAuth(String aVal)
	{
		if(!mLogSender.getExtraAuth().contentEquals(aVal))
		{
			mLogSender.setExtraAuth(aVal);
		}
	}
	
	
	/**
	 * Passes the value straight to the sender, which uses it for later requests.
	 */
	public void setAuth(String aAuth)
	{
		mLogSender.setAuth(aAuth);
	}
}
