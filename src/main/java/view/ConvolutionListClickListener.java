package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Callback functionality for spinner item list selection
 */
final class ConvolutionListClickListener implements AdapterView.OnItemClickListener {
    private AMIDesignerForVideoActivity activity;
    private TextView label;

    ConvolutionListClickListener(final AMIDesignerForVideoActivity activity, final TextView label) {
        this.activity = activity;
        this.label = label;
    }

    /**
     * Handler function triggered on spinner item clicked by user
     * @param parent
     * @param view
     * @param pos
     * @param id
     */
    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int pos, final long id) {
        /**Set the selected item text on the label*/
        label.setText(activity.convEffectNames[pos]);
        // pos must be a valid index into convEffectNames and the same index applyConvEffect
        // expects.
        activity.applyConvEffect(pos, label);
    }
}
