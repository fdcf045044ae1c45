/*
 * Sends a click on its view to the activity's handleBack.
 */
package view;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
	private AMIDesignerForVideoActivity activity;

	BackClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.handleBack();
	}
}
