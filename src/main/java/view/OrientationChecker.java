/*
 * When run, reads the application's current configuration and asks the activity to hide its
 * controls only if the device is in landscape; any other orientation leaves them unchanged.
 */
package view;

import android.content.res.Configuration;

final class OrientationChecker implements Runnable {
    private AMIDesignerForVideoActivity activity;

    OrientationChecker(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.hideControls();
        }
    }
}
