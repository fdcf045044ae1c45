/*
 * Handles a tap on an effect row by sending the row's position and its txt_row label to the apply
 * method matching activity.effectCategory. The hide timer is reset first so the controls stay on
 * screen after any tap. Convolution effects are skipped while convolutionLoading is set, and an
 * unknown category does nothing.
 */
package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ModeRowClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;

	ModeRowClickListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		//passed view is the clicked view itself...
		RelativeLayout conv = (RelativeLayout) v;

		//get text view from the clicked row... 
		TextView label = (TextView) conv.findViewById(R.id.txt_row);

		//reset hiding controls timer, we clicked on some control which should stay visible a bit more time...
		activity.resetHideTimer();

		// The category is compared by exact string, and a null effectCategory throws here.
		if (activity.effectCategory.equals("convolution"))
		{
			if (!activity.convolutionLoading)
			{
				//Apply effect specified by position...
				activity.applyConvEffect(position, label);
			}
		}
		else if (activity.effectCategory.equals("mixer"))
		{
			AMIDesignerForVideoActivity.applySpecEffectFor(activity, position, label);
		}
		else if (activity.effectCategory.equals("smartdevices"))
		{
			//Apply smart device effect specified by position...
			activity.applyConsEffect(position, label);
		}
	}
}
