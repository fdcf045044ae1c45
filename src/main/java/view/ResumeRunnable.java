/*
 * Posted by onResume when resumeReady is false: resumes the playback paused by onPause.
 */
package view;

final class ResumeRunnable implements Runnable
{
	private AMIDesignerForVideoActivity activity;

	ResumeRunnable(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.resumeAfterPause();
	}
}
