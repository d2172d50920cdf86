package id.co.raltatec.android.tracker;

import id.co.raltatec.android.tracker.model.SLogEvent;

/**
 * Turns a log event into the text written to the log file. separator() is written between two
 * events of one file.
 */
public interface ILogFormatter
{
	public String format(SLogEvent aEvent);

	public String separator();
}
