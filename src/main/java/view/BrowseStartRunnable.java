/*
 * Starts the media browser: drops any pending post of itself, points the folder at external
 * storage, queries the media cursors and runs a new MediaLoadTask with the argument "start".
 */
package view;

import android.os.Environment;

final class BrowseStartRunnable implements Runnable
{
	private AMIDesignerForVideoActivity activity;

	BrowseStartRunnable(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		/*remove callbacks on the waiting handler...*/
		activity.taskHandler.removeCallbacks(activity.taskRunnable);

		/*Set current folder to external storage...*/
		activity.rootFolder = Environment.getExternalStorageDirectory();

		//Query media...
		activity.queryMediaCursors();

		if (activity.mediaLoadTask != null)
			activity.mediaLoadTask = null;

		// A fresh task is made each time because an AsyncTask instance can execute only once.
		activity.mediaLoadTask = new MediaLoadTask(activity);

		//Start async task to load browse view elements...
		activity.mediaLoadTask.execute("start");
	}
}
