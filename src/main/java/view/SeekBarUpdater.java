/*
 * Runs on seekBarThread while the controls show: once a second it hands the time-bar update to
 * the UI thread, until hideControls, toggleControls or handleBack interrupts it.
 */
package view;

final class SeekBarUpdater implements Runnable
{
	private AMIDesignerForVideoActivity activity;

	SeekBarUpdater(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			activity.taskHandler.post(activity.taskRunnable);
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
