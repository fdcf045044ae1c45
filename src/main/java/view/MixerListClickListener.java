/*
 * Handles a tap in the mixer list: the label shows the specEffectNames entry at the tapped
 * position, then applySpecEffectFor receives that position and label.
 */
package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class MixerListClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	private TextView label;

	MixerListClickListener(AMIDesignerForVideoActivity activity, TextView label)
	{
		this.activity = activity;
		this.label = label;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
	{
		label.setText(activity.specEffectNames[position]);
		AMIDesignerForVideoActivity.applySpecEffectFor(activity, position, label);
	}
}
