package view;

import android.view.View;

/***
 * Helper class definition that handles the Playpause Image Button
 */
final class DockPlayPauseClickListener implements View.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    DockPlayPauseClickListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /***
     * Method to handle play or pause of the file
     * @param v
     * event that has to be handled
     */
    @Override
    public final void onClick(final View v) {
        // Both play and pause go through togglePlayPause, so this button holds no state of its
        // own.
        activity.togglePlayPause();
    }
}
