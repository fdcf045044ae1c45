/*
 * Handles a tap in the smart-device list: the label shows the consEffectNames entry at the tapped
 * position, then applyConsEffect receives the same position and label. The position must be a
 * valid index into consEffectNames.
 */
package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ComboListClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	private TextView label;

	ComboListClickListener(AMIDesignerForVideoActivity activity, TextView label)
	{
		this.activity = activity;
		this.label = label;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		//set text of the selected entry...
		label.setText(activity.consEffectNames[position]);

		//Apply effect specified by position...
		activity.applyConsEffect(position, label);
	}
}
