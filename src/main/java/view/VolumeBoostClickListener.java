/*
 * Toggles the volume booster on click: the flag flips first, then the icon and the native enable
 * or disable call follow the new value. The hide timer is reset so the controls stay visible.
 */
package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.view.View;

final class VolumeBoostClickListener implements View.OnClickListener
{
	private AMIDesignerForVideoActivity activity;

	VolumeBoostClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		//Toggle volume boost...
		activity.volumeBoostOn = !activity.volumeBoostOn;

		//Reset hiding controls timer, we clicked on some control which should stay visible a bit more time...
		activity.resetHideTimer();

		if (activity.volumeBoostOn)
		{
			// The icon and the native call are always switched together, so the icon matches the
			// booster state after each click.
			activity.volumeBoosterIcon.setImageResource(R.drawable.volumeboost_s);
			activity.nativeEnableVolumeBooster();
		}
		else
		{
			//Turn off volume booster...
			activity.volumeBoosterIcon.setImageResource(R.drawable.volumeboost);
			activity.nativeDisableVolumeBooster();
		}
	}
}
