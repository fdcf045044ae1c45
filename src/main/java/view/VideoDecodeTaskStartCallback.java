/*
 * On any message, starts activity.videoDecodeTask on the thread pool executor with no parameters.
 * Returning false passes the message on to the Handler's own handleMessage, and a second message
 * for the same task instance throws IllegalStateException.
 */
package view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

final class VideoDecodeTaskStartCallback implements Handler.Callback
{
	private AMIDesignerForVideoActivity activity;

	VideoDecodeTaskStartCallback(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean handleMessage(Message msg)
	{
		activity.videoDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		return false;
	}
}
