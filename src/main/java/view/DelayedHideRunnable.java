/*
 * Hides the player controls when run, first removing any pending posts of orientationChecker so
 * it does not fire again.
 */
package view;

final class DelayedHideRunnable implements Runnable
{
	private AMIDesignerForVideoActivity activity;

	DelayedHideRunnable(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.hideHandler.removeCallbacks(activity.orientationChecker);
		activity.hideControls();
	}
}
