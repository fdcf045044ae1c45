/*
 * On any message, starts activity.playbackTask on the thread pool executor so it runs alongside other
 * tasks. An AsyncTask executes only once, so a second message for the same task throws
 * IllegalStateException.
 */
package view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

final class PlaybackTaskStartCallback implements Handler.Callback
{
	private AMIDesignerForVideoActivity activity;

	PlaybackTaskStartCallback(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean handleMessage(Message msg)
	{
		activity.playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
