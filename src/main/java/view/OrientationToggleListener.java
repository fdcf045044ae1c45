package view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

/***
 * helper class definition that handles the Orientation of the Layout
 */
final class OrientationToggleListener implements View.OnClickListener{

    private AMIDesignerForVideoActivity activity;

    OrientationToggleListener(final AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    /***
     * Method to toggle the screen orientation
     * @param v
     * Event that has to be handled
     */
    @Override
    public final void onClick(final View v) {

        // Reads the current configuration, not the requested orientation, so each press flips
        // whatever is showing now.
        int currentOrientation = activity.getApplicationContext().getResources().
                getConfiguration().orientation;
        // Sensor variants let the device pick either direction within the chosen orientation.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //if current orientation is landscape, then toggle orientation to portrait
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        }else {
            //current orientation is portrait, so toggle to landscape
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }
    }
}
